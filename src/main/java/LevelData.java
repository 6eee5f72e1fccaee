/**
 * Per-animation and per-trigger arrays are sized from the counts at construction, so settings
 * must load before any LevelData is built.
 */
class LevelData {
    byte kind;
    byte shape;
    byte[] behaviors = new byte[GameConfig.animCount];
    byte[] durations = new byte[GameConfig.animCount];
    byte[] charMin = new byte[GameConfig.animCount];
    byte[] maxFrame = new byte[GameConfig.animCount];
    byte[] angleBase = new byte[GameConfig.animCount];
    byte[] angleScale = new byte[GameConfig.animCount];
    TileEntry[] frames = new TileEntry[GameConfig.triggerSlots];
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
        while (i < GameConfig.triggerSlots) {
            this.frames[i] = new TileEntry();
            i++;
        }

    }
}
