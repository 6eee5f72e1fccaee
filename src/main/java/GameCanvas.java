/*
 * Drives a full-screen Nokia canvas game: the constructor registers the canvas in GameConfig,
 * centers a fixed-size view and picks the splash state if the first splash image loads. On the
 * game thread, run() steps game logic and requests a paint, and paint() draws the splash, title,
 * play or loading screen. The two hand off through needsRepaint: paint sets it after drawing a
 * frame and run clears it after one logic step, so logic advances once per painted frame. Key
 * handlers only set GameConfig flags, which paint and the game objects read. Soft keys go through
 * handleCommand, which swaps the two soft-key commands kept by pushCommand and removeCommand.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
  /**
   * Which soft-key slot the next pushCommand fills: 0 means rightCommand, 1 means leftCommand.
   */
  int pendingCount = 0;
  MenuItem rightCommand = null;
  MenuItem leftCommand = null;
  /**
   * Cleared when a soft key fires and set again on release, so holding or auto-repeating the key
   * runs its command only once.
   */
  boolean rightKeyReady = true;
  boolean leftKeyReady = true;
  MenuItem okCommand;
  MenuItem backCommand;
  MenuItem playCommand;
  MenuItem pauseCommand;
  MenuItem menuCommand;
  boolean firstPaint = true;
  /**
   * Handshake with run(): paint sets it once a frame is drawn, run clears it after one logic step,
   * and resumeGame also sets it.
   */
  boolean needsRepaint = true;
  boolean splashDone = false;
  boolean stopped = false;
  boolean paused = false;
  long frameTimeNow;
  long frameTimeLast;
  long fps;
  Image[] splashImages = new Image[ 2 ];
  int splashFrame = 0;
  int splashIndex = 0;
  int clipWidth;
  int clipHeight;
  int clipX;
  int clipY;
  int screenWidth;
  int screenHeight;
  /**
   * True when the screen exceeds the fixed view on either axis; paint then translates drawing by
   * offsetX/offsetY and clips to the view.
   */
  boolean scaled = false;
  int offsetX = 0;
  int offsetY = 0;
  Level scene = new Level();
  Board board = new Board();
  DirectionTable tables = new DirectionTable();
  ScriptLoader scripts = new ScriptLoader();
  Enemies enemies = new Enemies();
  Hero hero = new Hero();
  GameState gameState = new GameState();
  InputHandler titleScreen = new InputHandler();
  Display display;
  Thread gameThread;
  ampe midlet;
  /**
   * Counts 0..2 while the related key is held; the derived flag is true only at phase 0, which is
   * one paint in three.
   */
  int blinkPhase = 0;
  int keyPhase = 0;

  public void pushCommand(MenuItem command) {
    // Slots alternate: the first push fills rightCommand and the second fills leftCommand. The
    // counter then wraps, so a third push overwrites rightCommand.
    if (this.pendingCount == 0)
      this.rightCommand = command; 
    else if (this.pendingCount == 1)
      this.leftCommand = command; 
    this.pendingCount++;
    if (this.pendingCount == 2)
      this.pendingCount = 0; 
  }

  public void removeCommand(MenuItem command) {
    if (command == this.rightCommand) {
      this.rightCommand = null;
    } else if (command == this.leftCommand) {
      this.leftCommand = null;
    } 
    // After the matching slot is cleared, the next push goes to leftCommand only when rightCommand
    // alone is left; otherwise it goes to rightCommand. For example, with right=A and left=B,
    // removing B sets the counter to 1, so the next push refills the left slot.
    if (this.leftCommand == null && this.rightCommand != null) {
      this.pendingCount = 1;
    } else {
      this.pendingCount = 0;
    } 
  }

  public GameCanvas(Display display) {
    GameConfig.gameController = this;
    this.display = display;
    this.display.setCurrent(this);
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    // The unclamped screen size is kept so the splash exit can blank the whole screen, not just
    // the view.
    GameConfig.scrollX = this.screenWidth;
    GameConfig.scrollY = this.screenHeight;
    // center the fixed-size view on larger screens
    if (this.screenWidth > GameConfig.viewWidth) {
      // The offset is half the spare space: a screen 20 pixels wider than the view gives offsetX
      // 10. screenWidth is then clamped to the view.
      this.offsetX = (this.screenWidth - GameConfig.viewWidth) / 2;
      this.scaled = true;
      this.screenWidth = GameConfig.viewWidth;
    } 
    if (this.screenHeight > GameConfig.viewHeight) {
      this.offsetY = (this.screenHeight - GameConfig.viewHeight) / 2;
      this.scaled = true;
      this.screenHeight = GameConfig.viewHeight;
    } 
    // Both fonts are proportional bold (FACE_PROPORTIONAL 32, STYLE_BOLD 1); the first uses
    // SIZE_MEDIUM (0) and the second SIZE_SMALL (8).
    GameConfig.smallFont = Font.getFont(32, 1, 0);
    GameConfig.largeFont = Font.getFont(32, 1, 8);
    // HUD layout values come from these font metrics, so they follow the device's font sizes.
    GameConfig.hudX = GameConfig.smallFont.getBaselinePosition();
    GameConfig.hudY = GameConfig.largeFont.getHeight();
    GameConfig.hudAlpha = GameConfig.smallFont.getHeight();
    // Labels are read from GameConfig.inputHandler, so it must exist before the canvas is built.
    this.okCommand = new MenuItem(GameConfig.inputHandler.slotNames[ 0 ], 0, 5);
    this.backCommand = new MenuItem(GameConfig.inputHandler.optionLabels[ 3 ], 0, 5);
    this.playCommand = new MenuItem(GameConfig.inputHandler.aboutLabel, 0, 5);
    this.pauseCommand = new MenuItem(GameConfig.inputHandler.newGameLabel, 0, 5);
    this.menuCommand = new MenuItem(GameConfig.inputHandler.slotNames[ 1 ], 0, 5);
    this.splashIndex = 0;
    // A missing splash image leaves a null slot instead of failing construction. The splash state
    // is entered only if the first image loads, and paint moves on to the title when it reaches a
    // null second image.
    try {
      this.splashImages[ 0 ] = Image.createImage("/title/splash1.png");
    } catch (IOException e) {
      this.splashImages[ 0 ] = null;
    } 
    try {
      this.splashImages[ 1 ] = Image.createImage("/title/splash2.png");
    } catch (IOException e) {
      this.splashImages[ 1 ] = null;
    } 
    if (this.splashImages[ 0 ] != null)
      GameConfig.stateIndex = 2; 
  }

  public void keyPressed(int keyCode) {
    // Game actions are checked first (MIDP UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8). The raw-code
    // switch runs only for keys with no game action: the soft keys -6 and -7, and the digits 0, 2,
    // 4, 6, 8 (codes 48-56). Digits 2, 4, 6 and 8 set the same flags as DOWN, LEFT, RIGHT and UP.
    switch (getGameAction(keyCode)) {
    case 0:
      switch (keyCode) {
      // Code -6 triggers rightCommand and -7 triggers leftCommand.
      case -6:
        if (this.rightKeyReady)
          handleCommand(this.rightCommand); 
        this.rightKeyReady = false;
        break;
      case -7:
        if (this.leftKeyReady)
          handleCommand(this.leftCommand); 
        this.leftKeyReady = false;
        break;
      case 56:
        GameConfig.isDirty = true;
        break;
      case 52:
        GameConfig.isRunning = true;
        break;
      case 50:
        GameConfig.isBoss = true;
        break;
      // Key 0 calls onPause only during play (stateIndex 1).
      case 48:
        if (GameConfig.stateIndex == 1)
          GameConfig.gameState.onPause(); 
        break;
      case 54:
        GameConfig.isTrail = true;
        break;
      } 
      break;
    case 1:
      GameConfig.isDirty = true;
      break;
    case 5:
      GameConfig.isTrail = true;
      break;
    case 6:
      GameConfig.isBoss = true;
      break;
    // FIRE starts a hold: during play a shot is fired at once, and paint counts the held frames
    // into shotCount until release.
    case 8:
      GameConfig.isTransition = true;
      if (GameConfig.stateIndex == 1)
        GameConfig.gameState.fireShot();
      break;
    case 2:
      GameConfig.isRunning = true;
      break;
    } 
  }

  public void keyReleased(int keyCode) {
    // Each flag that keyPressed set is cleared here, so a flag stays true exactly while its key is
    // held; key 0 has no release action.
    switch (getGameAction(keyCode)) {
    case 0:
      switch (keyCode) {
      case -6:
        this.rightKeyReady = true;
        break;
      case -7:
        this.leftKeyReady = true;
        break;
      case 52:
        GameConfig.isRunning = false;
        break;
      case 56:
        GameConfig.isDirty = false;
        break;
      case 50:
        GameConfig.isBoss = false;
        break;
      case 54:
        GameConfig.isTrail = false;
        break;
      } 
      break;
    case 1:
      GameConfig.isDirty = false;
      break;
    case 5:
      GameConfig.isTrail = false;
      break;
    case 6:
      GameConfig.isBoss = false;
      break;
    // Releasing FIRE during play passes the number of frames it was held to onTick. For example,
    // held across 5 paints gives onTick(5); the count is then reset for the next press.
    case 8:
      GameConfig.isTransition = false;
      if (GameConfig.stateIndex == 1)
        GameConfig.gameState.onTick(GameConfig.shotCount); 
      GameConfig.shotCount = 0;
      break;
    case 2:
      GameConfig.isRunning = false;
      break;
    } 
  }

  public void stop() {
    this.stopped = true;
  }

  public void setMidlet(ampe midlet) {
    this.midlet = midlet;
  }

  public void setGameThread(Thread gameThread) {
    this.gameThread = gameThread;
  }

  protected void paint(Graphics graphics) {
    // Blink flags are updated before the pause check, so they keep cycling while paused even
    // though nothing is drawn.
    if (GameConfig.stateIndex == 1 && GameConfig.isTransition)
      GameConfig.shotCount++; 
    // While isRunning is held, isDead is true on one paint in three: phases 0, 1, 2 give true,
    // false, false. Releasing resets the phase, so the next hold starts with true.
    if (GameConfig.isRunning) {
      if (this.blinkPhase == 0) {
        GameConfig.isDead = true;
      } else {
        GameConfig.isDead = false;
      } 
      this.blinkPhase++;
      if (this.blinkPhase == 3)
        this.blinkPhase = 0; 
    } else {
      GameConfig.isDead = false;
      this.blinkPhase = 0;
    } 
    // The same one-in-three pattern applies to isTrail, which drives isWin.
    if (GameConfig.isTrail) {
      if (this.keyPhase == 0) {
        GameConfig.isWin = true;
      } else {
        GameConfig.isWin = false;
      } 
      this.keyPhase++;
      if (this.keyPhase == 3)
        this.keyPhase = 0; 
    } else {
      GameConfig.isWin = false;
      this.keyPhase = 0;
    } 
    if (this.paused)
      return; 
    graphics.setFont(GameConfig.smallFont);
    // colorAccent is stepped by a fixed amount on every painted frame and wraps back to its start
    // value once past the threshold.
    if (GameConfig.colorAccent > 16711680) {
      GameConfig.colorAccent = 6316128;
    } else {
      GameConfig.colorAccent += 1052688;
    } 
    // The first paint blanks the whole clip, sets the translation for a scaled view and records
    // the clip. It also starts frame timing and sets needsRepaint so run() begins stepping logic.
    if (this.firstPaint) {
      if (this.scaled) {
        this.clipX = graphics.getClipX();
        this.clipY = graphics.getClipY();
        this.clipWidth = graphics.getClipWidth();
        this.clipHeight = graphics.getClipHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.clipWidth, this.clipHeight);
        graphics.translate(this.offsetX, this.offsetY);
        graphics.setClip(0, 0, GameConfig.viewWidth, GameConfig.viewHeight);
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = GameConfig.viewWidth;
        this.clipHeight = GameConfig.viewHeight;
      } else {
        this.clipX = graphics.getClipX();
        this.clipY = graphics.getClipY();
        this.clipWidth = graphics.getClipWidth();
        this.clipHeight = graphics.getClipHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.clipWidth, this.clipHeight);
      } 
      this.firstPaint = false;
      this.frameTimeLast = System.currentTimeMillis();
      this.needsRepaint = true;
    } else {
      // Later paints reapply the centering translation, except on the splash screen, which draws
      // at the screen origin.
      if (this.scaled && GameConfig.stateIndex != 2) {
        graphics.translate(this.offsetX, this.offsetY);
        graphics.setClip(0, 0, GameConfig.viewWidth, GameConfig.viewHeight);
      } 
      // Loading screen: draws light and dark bands centered 34 pixels above the view's bottom,
      // with tickTimer/10 black blocks inside. Each block is j/12 wide and they are spaced j/10
      // apart, so a tickTimer of 35 draws 3 blocks.
      if (GameConfig.isNewLevel) {
        int j = GameConfig.viewWidth;
        int k = GameConfig.viewHeight - 34;
        graphics.setColor(GameConfig.COLOR_BLACK);
        graphics.fillRect(0, 0, j, k + 34);
        graphics.setColor(GameConfig.COLOR_LIGHT);
        graphics.fillRect(0, k - 16, j, 32);
        graphics.setColor(GameConfig.COLOR_DARK);
        graphics.fillRect(0, k - 14, j, 28);
        graphics.setColor(0);
        for (int i = 0; i < GameConfig.tickTimer / 10; i++)
          graphics.fillRect(i * (j / 10), k - 12, j / 12, 24); 
        graphics.setColor(GameConfig.COLOR_WHITE);
        // The prompt replaces the help title once isPending is set.
        if (GameConfig.isPending) {
          graphics.drawString("按5键继续", j / 2, k - 8, 17);
        } else {
          graphics.drawString(GameConfig.inputHandler.helpTitle, j / 2, k - 8, 17);
        } 
        GameConfig.gameState.setBackgroundColor(graphics, GameConfig.currentLevel);
      } else {
        // Frame pacing: if less than frameMillis has passed since the last frame, the rest is
        // slept. Thread.sleep is static, so it pauses whichever thread is running paint.
        this.frameTimeNow = System.currentTimeMillis();
        long gap = this.frameTimeNow - this.frameTimeLast;
        if (gap < GameConfig.frameMillis)
          try {
            this.gameThread.sleep(GameConfig.frameMillis - gap);
          } catch (Exception e) {} 
        this.frameTimeNow = System.currentTimeMillis();
        // fps comes from the real frame gap, e.g. 50 ms gives 20. A zero gap is skipped so there
        // is no division by zero.
        if (this.frameTimeNow - this.frameTimeLast != 0L)
          this.fps = 1000 / (int)(this.frameTimeNow - this.frameTimeLast); 
        frameTimeLast = frameTimeNow;
        if (GameConfig.stateIndex == 2) {
          // Anchor 0x10|4 is Graphics.TOP|LEFT.
          graphics.drawImage(this.splashImages[ this.splashIndex ], 0, 0, 0x10 | 4);
          this.splashFrame++;
          // Each splash image stays for GameConfig.fps*3 frames. After the second image, or when
          // the next one is null, the state moves to the title, both images are released and the
          // whole unclamped screen is blanked.
          if (this.splashFrame == GameConfig.fps * 3) {
            this.splashFrame = 0;
            this.splashIndex++;
            if (this.splashIndex == 2) {
              GameConfig.stateIndex = 0;
              this.splashImages[ 0 ] = null;
              this.splashImages[ 1 ] = null;
              graphics.setColor(0);
              graphics.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
            } else if (this.splashImages[ this.splashIndex ] == null) {
              GameConfig.stateIndex = 0;
              this.splashImages[ 0 ] = null;
              this.splashImages[ 1 ] = null;
              graphics.setColor(0);
              graphics.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
            } 
          } 
        } else if (GameConfig.stateIndex == 1) {
          this.scene.drawMap(graphics);
          this.board.renderAll(graphics);
          this.gameState.drawHud(graphics);
          // isReady calls nextLevel on every frame while it stays set; isEnabled is one-shot and
          // is cleared before its call.
          if (GameConfig.isReady)
            GameConfig.gameState.nextLevel(); 
          if (GameConfig.isEnabled) {
            GameConfig.isEnabled = false;
            GameConfig.gameState.nextLevel();
          } 
        } else if (GameConfig.stateIndex == 0) {
          this.titleScreen.render(graphics);
        } 
      } 
      // Tells run() this frame is drawn and the next logic step may run.
      this.needsRepaint = true;
    } 
  }

  public void run() {
    while (!this.stopped) {
      // While loading, logic is skipped. Each pass adds advanceLoad's return to tickTimer, waits
      // 10 ms and paints synchronously so the progress bar updates.
      if (GameConfig.isNewLevel) {
        GameConfig.tickTimer += this.gameState.advanceLoad(GameConfig.currentLevel);
        try {
          this.gameThread.sleep(10L);
        } catch (Exception e) {}
        repaint();
        serviceRepaints();
        continue;
      } 
      // While paused, the loop polls every 100 ms without updating or painting.
      if (this.paused) {
        try {
          this.gameThread.sleep(100L);
        } catch (Exception e) {}
        continue;
      } 
      // Logic steps only after paint has set needsRepaint, which keeps one update per drawn frame;
      // serviceRepaints blocks until that paint finishes.
      if (this.needsRepaint) {
        if (GameConfig.stateIndex == 1) {
          // During play the order is: hero respawn timer, input and movement, the level script
          // against the scene assets and camera, then the camera and board objects. When isMusicOn
          // is set, visible enemies are updated last, with weaponLevel rising by one per tick.
          this.hero.updateRespawnTimer();
          this.hero.handleInput();
          this.hero.update();
          this.scripts.levelScript.runScript(this.scene.assets, Level.camera);
          Level.camera.update();
          this.board.updateAll();
          if (GameConfig.isMusicOn) {
            this.enemies.updateVisible(GameConfig.weaponLevel);
            GameConfig.weaponLevel++;
          } 
        } else if (GameConfig.stateIndex == 0) {
          this.titleScreen.update();
        } 
        this.needsRepaint = false;
        repaint();
        serviceRepaints();
      } 
    } 
    // After stop(), the display is cleared, board and scene are dropped and the midlet is
    // destroyed; any exception here is swallowed.
    try {
      this.display.setCurrent(null);
      releaseResources();
      this.midlet.notifyDestroyed();
    } catch (Exception e) {}
  }

  public void resumeGame() {
    // Setting needsRepaint lets run() step again right away instead of waiting for a paint.
    this.needsRepaint = true;
    this.paused = false;
  }

  public void pauseGame() {
    this.paused = true;
  }

  public void releaseResources() {
    this.board = null;
    this.scene = null;
    System.gc();
  }

  public void hideNotify() {
    // Ignored before the first paint. After that, losing visibility marks the midlet paused and
    // pauses the loop, and showNotify undoes both.
    if (this.firstPaint)
      return; 
    this.midlet.paused = true;
    pauseGame();
  }

  public void showNotify() {
    if (this.firstPaint)
      return; 
    this.midlet.paused = false;
    resumeGame();
  }

  public void handleCommand(MenuItem command) {
    // OK and Back set isTransition, the same flag FIRE sets, so menus advance as if FIRE were
    // pressed.
    if (command == this.okCommand) {
      GameConfig.isTransition = true;
    } else if (command == this.backCommand) {
      System.out.println("返回");
      // Backing out of screen 2 puts the options cursor on the Back row (3), screen 3 on row 2;
      // screens 4 and 5 keep their cursor.
      if (GameConfig.inputHandler.state != 4 && GameConfig.inputHandler.state != 5) {
        if (GameConfig.inputHandler.state == 2) {
          GameConfig.inputHandler.optionCursor = 3;
        } else if (GameConfig.inputHandler.state == 3) {
          GameConfig.inputHandler.optionCursor = 2;
        } 
      } 
      GameConfig.isTransition = true;
    } else
    if (command == this.playCommand) {
      removeCommand(this.playCommand);
      pushCommand(this.pauseCommand);
      try {
        pauseGame();
      } catch (Exception e) {}
    } else if (command == this.pauseCommand) {
      removeCommand(this.pauseCommand);
      pushCommand(this.playCommand);
      try {
        resumeGame();
      } catch (Exception e) {}
    } else if (command == this.menuCommand) {
      removeCommand(this.menuCommand);
      removeCommand(this.playCommand);
      removeCommand(this.pauseCommand);
      pushCommand(this.okCommand);
      GameConfig.inputHandler.optionCursor = 0;
      GameConfig.inputHandler.menuCursor = 0;
      GameConfig.inputHandler.state = 1;
      GameConfig.inputHandler.continueAvailable = true;
      GameConfig.stateIndex = 0;
      if (this.paused)
        try {
          resumeGame();
        } catch (Exception e) {} 
    } 
  }

  /**
   * Only the label text is stored.
   */
  private class MenuItem {
    String text;

    public MenuItem(String text, int alignment, int strokeStyle) {
      this.text = text;
    }
  }
}
