/**
 * Moves a point along a heading each tick and publishes it as the level origin. update() steps
 * position by the DirectionTable.rotTable pair for the current angle, scaled by speed/16. When
 * GameConfig.timer is 1 it then runs constrainToMap. Finally it copies the result to
 * Level.originX/Y and records delta as the previous position minus the new one.
 */
class PlayerMotion {
  int[] position;
  int angle;
  int speed;
  int[] lastPosition;
  int[] delta;

  public PlayerMotion() {
    this.position = new int[ 2 ];
    this.lastPosition = new int[ 2 ];
    this.delta = new int[ 2 ];
    this.position[ 0 ] = 0;
    this.position[ 1 ] = 0;
    this.angle = 0;
    this.speed = 0;
  }

  public void update() {
    this.angle %= 127;
    // rotTable holds an x,y pair per angle, so an x entry of 32 at speed 8 moves 32*8/16 = 16
    // units.
    this.position[ 0 ] += DirectionTable.rotTable[ this.angle * 2 ] * this.speed / 16;
    this.position[ 1 ] += DirectionTable.rotTable[ this.angle * 2 + 1 ] * this.speed / 16;
    if (GameConfig.timer == 1)
      constrainToMap(); 
    Level.originX = this.position[ 0 ];
    Level.originY = this.position[ 1 ];
    // delta is last minus current, which is the negated movement: moving from 10 to 16 gives a
    // delta of -6.
    this.delta[ 0 ] = this.lastPosition[ 0 ] - this.position[ 0 ];
    this.delta[ 1 ] = this.lastPosition[ 1 ] - this.position[ 1 ];
    this.lastPosition[ 0 ] = this.position[ 0 ];
    this.lastPosition[ 1 ] = this.position[ 1 ];
  }

  /**
   * grid[0][0]'s position, shifted right 4 bits, is checked against rgbLevels: [2] is a lower and
   * [3] an upper x bound, [0] a lower and [1] an upper y bound, and -99 turns a bound off.
   * Crossing a bound shifts this position by hits, or vertically by pointBuffer[1] when that is
   * nonzero, and moves grid[0][0] the opposite way.
   */
  public void constrainToMap() {
    if (GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 0 ] >> 4 < GameConfig.rgbLevels[ 2 ] && GameConfig.rgbLevels[ 2 ] != -99) {
      this.position[ 0 ] -= GameConfig.hits;
      if (this.position[ 0 ] > 0)
        GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 0 ] += GameConfig.hits; 
    } 
    if (GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 0 ] >> 4 > GameConfig.rgbLevels[ 3 ] && GameConfig.rgbLevels[ 3 ] != -99) {
      this.position[ 0 ] += GameConfig.hits;
      if (this.position[ 0 ] < GameConfig.levelSet.scrollMaxX)
        GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 0 ] -= GameConfig.hits; 
    } 
    if (GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 1 ] >> 4 < GameConfig.rgbLevels[ 0 ] && GameConfig.rgbLevels[ 0 ] != -99 && this.position[ 1 ] > 0 && (GameConfig.pointBuffer[ 1 ] == 0 || GameConfig.pointBuffer[ 1 ] < 0)) {
      this.position[ 1 ] += GameConfig.pointBuffer[ 1 ];
      if (GameConfig.pointBuffer[ 1 ] == 0)
        this.position[ 1 ] -= GameConfig.hits; 
      GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 1 ] -= GameConfig.pointBuffer[ 1 ];
      if (GameConfig.pointBuffer[ 1 ] == 0)
        GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 1 ] += GameConfig.hits; 
    } 
    if (GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 1 ] >> 4 > GameConfig.rgbLevels[ 1 ] && GameConfig.rgbLevels[ 1 ] != -99 && this.position[ 1 ] < GameConfig.levelSet.scrollMaxY - 1 && (GameConfig.pointBuffer[ 1 ] == 0 || GameConfig.pointBuffer[ 1 ] > 0)) {
      this.position[ 1 ] += GameConfig.pointBuffer[ 1 ];
      if (GameConfig.pointBuffer[ 1 ] == 0)
        this.position[ 1 ] += GameConfig.hits; 
      GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 1 ] -= GameConfig.pointBuffer[ 1 ];
      if (GameConfig.pointBuffer[ 1 ] == 0)
        GameConfig.levelManager.grid[ 0 ][ 0 ].position[ 1 ] -= GameConfig.hits; 
    } 
    // Final clamp to 0..scrollMax-1: for example, -3 becomes 0 and scrollMaxX becomes
    // scrollMaxX-1.
    if (this.position[ 0 ] < 0)
      this.position[ 0 ] = 0; 
    if (this.position[ 0 ] >= GameConfig.levelSet.scrollMaxX)
      this.position[ 0 ] = GameConfig.levelSet.scrollMaxX - 1; 
    if (this.position[ 1 ] < 0)
      this.position[ 1 ] = 0; 
    if (this.position[ 1 ] >= GameConfig.levelSet.scrollMaxY)
      this.position[ 1 ] = GameConfig.levelSet.scrollMaxY - 1; 
  }
}
