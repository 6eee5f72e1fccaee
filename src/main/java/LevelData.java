/**
 * Per-tile arrays are sized from the tile counts at construction, so settings must load before any
 * LevelData is built.
 */
class LevelData {
    byte tileX;
    byte tileY;
    byte[] tileTypes = new byte[GameConfig.tileRows];
    byte[] tileFlags = new byte[GameConfig.tileRows];
    byte[] tileAnims = new byte[GameConfig.tileRows];
    byte[] tileHeights = new byte[GameConfig.tileRows];
    byte[] tileStates = new byte[GameConfig.tileRows];
    byte[] tileMeta = new byte[GameConfig.tileRows];
    TileEntry[] tileEntries = new TileEntry[GameConfig.tileCols];
    byte spawnIndex;

    byte hitX;
    byte hitY;
    byte hitW;
    byte[] colorTable = new byte[3];
    byte[][] frameTable = new byte[3][2];
    byte[][] frameRects = new byte[3][2];
    byte slot;
    byte slotCount;
    byte flagBits;
    byte flagMask;

    public LevelData() {
        int i = 0;

        // Every entry slot gets its own TileEntry so callers never see null in tileEntries.
        while (i < GameConfig.tileCols) {
            this.tileEntries[i] = new TileEntry();
            i++;
        }

    }
}
