/*
 * Checks placed enemies in the running host. On the title it gives object type 24's first two
 * trigger slots type 5 and entry 1, spawns it in layer 4 and counts the type-1 shots that appear.
 * Afterwards it sets those trigger types back to 0, since the game reads the same entries. In play
 * it waits for the walker to spawn, turn to direction 96 and change frame, and then for the
 * shooter to put a type-10 shot in layer 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: placed enemies spawn as the view nears them, run their scripts, animate and fire. */
public class PlacedObjectsTest extends GameTestSupport {

    /**
     * Returns the first active sprite of the type among the layer's pageSize slots, or null if
     * none is active.
     */
    static Sprite active(int layer, int type) {
        for (int i = 0; i < GameConfig.pageSize; i++) {
            Sprite sprite = GameConfig.levelManager.grid[layer][i];
            if (sprite.active != 0 && sprite.typeId == type) {
                return sprite;
            }
        }
        return null;
    }

    @Test
    public void enemiesSpawnNearTheViewRunTheirScriptsAndFire() throws Exception {
        startToTitle();
        // on the title nothing moves: a type with two spawn-time triggers fires each once
        LevelData effect = GameConfig.levelManager.entries[24];
        for (int slot = 0; slot < 2; slot++) {
            effect.frames[slot].triggerType = 5;
            effect.frames[slot].entryIndex = 1;
        }
        GameConfig.levelManager.grid[4][0].init(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 24, 0, 0, (byte) -1,
                (byte) -1, (byte) 0);
        // Shots are counted right after init returns, so both must come from init itself.
        int shots = 0;
        for (int i = 0; i < GameConfig.pageSize; i++) {
            Sprite sprite = GameConfig.levelManager.grid[2][i];
            shots += sprite.active != 0 && sprite.typeId == 1 ? 1 : 0;
        }
        assertEquals(2, shots);
        effect.frames[0].triggerType = effect.frames[1].triggerType = 0;
        startGame();
        // The walker is not active at the start of level 0; it appears only once the wall has been
        // jumped.
        assertEquals(null, active(1, 2));
        jumpTheWallHoldingRight();
        waitFor("the walker to spawn", 20000, new Condition() {
            public boolean holds() {
                return active(1, 2) != null;
            }
        });
        // keep walking so that it stays in the view
        final Sprite walker = active(1, 2);
        // The frame is saved before the turn, so the later wait only needs to see any change.
        final int frame = walker.frame;
        waitFor("the walker's script to turn it round", 20000, new Condition() {
            public boolean holds() {
                return walker.direction == 96;
            }
        });
        // RIGHT was still held from jumpTheWallHoldingRight; releasing it here stops the walk.
        GameConfig.gameController.keyReleased(key(RIGHT));
        waitFor("the walker to animate", 5000, new Condition() {
            public boolean holds() {
                return walker.frame != frame;
            }
        });
        holdUntil(RIGHT, "the shooter to spawn", new Condition() {
            public boolean holds() {
                return active(1, 3) != null;
            }
        });
        waitFor("the shooter's trigger to fire a shot", 20000, new Condition() {
            public boolean holds() {
                return active(5, 10) != null;
            }
        });
    }
}
