/**
 * Per-tile arrays are sized from the tile counts at construction, so settings must load before any
 * LevelData is built.
 */
class LevelData {
    byte kind;
    byte shape;
    byte[] behaviors = new byte[GameConfig.tileRows];
    byte[] durations = new byte[GameConfig.tileRows];
    byte[] charMin = new byte[GameConfig.tileRows];
    byte[] maxFrame = new byte[GameConfig.tileRows];
    byte[] angleBase = new byte[GameConfig.tileRows];
    byte[] angleScale = new byte[GameConfig.tileRows];
    TileEntry[] frames = new TileEntry[GameConfig.tileCols];
    byte slotIndex;

    byte flags;
    byte hitY;
    byte sequenceStart;
    byte[] colorTable = new byte[3];
    byte[][] frameTable = new byte[3][2];
    byte[][] frameRects = new byte[3][2];
    byte slot;
    byte ridable;
    byte flagBits;
    byte flagMask;

    public LevelData() {
        int i = 0;

        // Every entry slot gets its own TileEntry so callers never see null in frames.
        while (i < GameConfig.tileCols) {
            this.frames[i] = new TileEntry();
            i++;
        }

    }
}
