/**
 * Keeps sixteen CharSprite frames for each of GameConfig.spriteCount sprite slots, and loads or
 * drops their images as a level needs them. The constructor builds every CharSprite up front.
 * updateTiles then marks a slot visible when some board entry with the selected flag bit points at
 * it. It loads the sixteen images of each newly visible slot and clears the images of each slot
 * that is no longer visible. The imageIndex and tileIndex fields serve as loop counters for both
 * methods, so their values after a call carry no meaning.
 */
public class CharImageCache {
    int imageIndex;
    int tileIndex;
    int spareIndex;
    int mask;
    int maskedBits;
    /**
     * Seven single-bit masks listed twice, so valid indices are 0..13. Index 9 gives mask 4, the
     * same bit as index 2, but it is applied to flagMask instead of flagBits.
     */
    int[] bitMasks = {
        1, 2, 4, 8, 16, 32, 64,
        1, 2, 4, 8, 16, 32, 64
    };

    boolean[] tileVisible;
    boolean[] tileLoaded;
    CharSprite[][] tileImages;

    public CharImageCache() {
        this.tileVisible = new boolean[GameConfig.spriteCount];
        this.tileLoaded = new boolean[GameConfig.spriteCount];
        this.tileImages = new CharSprite[GameConfig.spriteCount][16];

        for (this.imageIndex = 0; this.imageIndex < GameConfig.spriteCount; this.imageIndex++) {
            this.tileLoaded[this.imageIndex] = false;
            for (this.tileIndex = 0; this.tileIndex < 16; this.tileIndex++) {
                this.tileImages[this.imageIndex][this.tileIndex] = new CharSprite();
            }
        }

    }

    public void updateTiles(int bitIndex) {
        this.mask = this.bitMasks[bitIndex];
        for (this.tileIndex = 0; this.tileIndex < GameConfig.spriteCount; this.tileIndex++) {
            this.tileVisible[this.tileIndex] = false;
        }

        for (this.tileIndex = 0; this.tileIndex < GameConfig.entityCount; this.tileIndex++) {
            if (GameConfig.levelManager.entries[this.tileIndex] != null) {
                // Indices up to 6 test flagBits, higher ones flagMask, each with the mask from
                // bitMasks.
                if (bitIndex > 6) {
                    this.maskedBits = GameConfig.levelManager.entries[this.tileIndex].flagMask & this.mask;
                } else {
                    this.maskedBits = GameConfig.levelManager.entries[this.tileIndex].flagBits & this.mask;
                }

                // mask has exactly one bit set, so this holds exactly when that bit is set in the
                // entry. The entry's slotIndex must be below spriteCount.
                if (this.maskedBits == this.mask) {
                    this.tileVisible[GameConfig.levelManager.entries[this.tileIndex].slotIndex] = true;
                }
            }
        }

        for (this.tileIndex = 0; this.tileIndex < GameConfig.spriteCount; this.tileIndex++) {
            if (this.tileVisible[this.tileIndex]) {
                if (!this.tileLoaded[this.tileIndex]) {
                    for (this.imageIndex = 0; this.imageIndex < 16; this.imageIndex++) {
                        // Frames load from /chars/img<slot>a<frame>.png, so slot 3 frame 0 is
                        // /chars/img3a0.png. A slot that is already loaded is not loaded again.
                        this.tileImages[this.tileIndex][this.imageIndex].load("/chars/img" + this.tileIndex + "a" + this.imageIndex + ".png");
                    }
                    this.tileLoaded[this.tileIndex] = true;
                }
            } else if (this.tileLoaded[this.tileIndex]) {
                for (this.imageIndex = 0; this.imageIndex < 16; this.imageIndex++) {
                    this.tileImages[this.tileIndex][this.imageIndex].image = null;
                }
                this.tileLoaded[this.tileIndex] = false;
                System.gc();
            }
        }

        System.gc();
    }
}
