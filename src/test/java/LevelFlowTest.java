import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 10 and 11 on one path: level 0's end area opens with four items and ends the level; level 1
 * loads its own map and objects, its area 4 teleports, and its area 5 ends the game: "Well done."
 */
public class LevelFlowTest extends GameTestSupport {

    static void jumpInAreaAt(final int fromX, final int toX, int direction) throws InterruptedException {
        holdUntil(direction, "the area", new Condition() {
            public boolean holds() {
                return playerMapX() > fromX && playerMapX() < toX;
            }
        });
        frames(2);
        tap(UP);
    }

    @Test
    public void areasTeleportAndEndTheLevelsAndTheLastEndsTheGame() throws Exception {
        startToTitle();
        startGame();
        // area 3 at x 160..192 is still closed: a jump there does nothing
        jumpInAreaAt(165, 188, RIGHT);
        frames(20);
        assertEquals(-1, Hero.moveTimer);
        holdUntil(RIGHT, "the four area items", new Condition() {
            public boolean holds() {
                return GameState.openAreas == 4;
            }
        });
        jumpInAreaAt(165, 188, LEFT);
        assertTrue(Hero.moveTimer > 32);
        waitFor("level 1 to load", 30000, new Condition() {
            public boolean holds() {
                return GameConfig.currentLevel == 1 && GameConfig.isPending;
            }
        });
        assertEquals(20, GameConfig.levelSet.mapData.length);
        assertEquals(40, Level.mapWidth);
        assertEquals(24, GameConfig.enemies.data.length);
        tap(FIRE);
        waitFor("level 1", 10000, new Condition() {
            public boolean holds() {
                return GameConfig.stateIndex == 1;
            }
        });
        // on the ledge: the item opens area 4 (48..80, 80..112), which teleports to (528, 208)
        jumpInAreaAt(50, 64, LEFT);
        assertEquals(5, GameState.openAreas);
        waitFor("the teleport", 10000, new Condition() {
            public boolean holds() {
                return Hero.moveTimer < 32;
            }
        });
        assertTrue(Math.abs(playerMapX() - 528) < 16 && Math.abs(playerMapY() - 208) < 16);
        // the second item opens area 5 (32..64, 208..240), which has no destination
        jumpInAreaAt(36, 60, LEFT);
        assertEquals(6, GameState.openAreas);
        waitFor("the title", 10000, new Condition() {
            public boolean holds() {
                return GameConfig.stateIndex == 0;
            }
        });
        assertTrue(GameState.finished);
        assertEquals(0, GameConfig.currentLevel);
    }
}
