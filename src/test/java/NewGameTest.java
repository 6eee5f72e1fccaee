/*
 * Steps through the title and options menus with key presses, then starts a game. It checks the
 * new-game state: level 0, five lives, zero score and an active player. Last, a fresh
 * CharImageCache shows that updateTiles(7) marks no tile loaded for type 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: Start loads level 0 behind the loading screen; FIRE enters it with the lives chosen. */
public class NewGameTest extends GameTestSupport {

    @Test
    public void startLoadsTheLevelAndFireEntersIt() throws Exception {
        startToTitle();
        // RIGHT and FIRE open options; DOWN then RIGHT steps row 1's value; two UPs wrap from row
        // 1 to row 3, whose FIRE returns to the title.
        press(RIGHT);
        press(FIRE);
        press(DOWN);
        press(RIGHT);
        press(UP);
        press(UP);
        press(FIRE);
        // One LEFT here brings the title cursor to 0, the Start entry.
        press(LEFT);
        assertEquals(0, GameConfig.inputHandler.menuCursor);
        press(FIRE);
        waitFor("the loading screen to wait for FIRE", 30000, new Condition() {
            public boolean holds() {
                return GameConfig.isPending;
            }
        });
        assertTrue(GameConfig.isNewLevel);
        // While the loading screen waits for FIRE, tickTimer reads 100.
        assertEquals(100, GameConfig.tickTimer);
        press(FIRE);
        waitFor("play", 10000, new Condition() {
            public boolean holds() {
                return !GameConfig.isNewLevel;
            }
        });
        assertEquals(0, GameConfig.currentLevel);
        assertEquals(5, GameConfig.lives);
        assertEquals(0, GameConfig.lastScore);
        assertEquals(1, player().active);
        assertTrue(GameConfig.levelSet.mapData.length == 40 && GameConfig.enemies.data != null);
        // level index 7 tests the types' flagMask (0 for all), not their flagBits
        CharImageCache cache = new CharImageCache();
        cache.updateTiles(7);
        assertFalse(cache.tileLoaded[0]);
    }
}
