import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: each item type is removed when touched and raises its event. */
public class ItemsTest extends GameTestSupport {

    @Test
    public void eachItemRaisesItsEvent() throws Exception {
        startToTitle();
        startGame();
        final int areas = GameState.openAreas;
        walkRightPast(430);
        // four of type 5, one each of 6 and 4
        assertEquals(areas + 4, GameState.openAreas);
        assertEquals(1, GameConfig.gameState.extraCount);
        assertTrue(Hero.fastMove);
        assertTrue(Hero.frameTick > 0);
        assertEquals(5 * 6, GameConfig.lastScore);
        for (int i = 0; i < GameConfig.pageSize; i++) {
            assertEquals(0, GameConfig.levelManager.grid[3][i].active);
        }
        // type 4 raised the jump: it clears the wall
        GameConfig.gameController.keyPressed(key(RIGHT));
        tap(UP);
        waitFor("a hit to take the bar down", 30000, new Condition() {
            public boolean holds() {
                return player().sequenceId < 8;
            }
        });
        // type 8 beyond the walker refills the bar
        waitFor("the refill", 30000, new Condition() {
            public boolean holds() {
                return player().sequenceId == 8;
            }
        });
        GameConfig.gameController.keyReleased(key(RIGHT));
        assertEquals(3, GameConfig.lives);
        assertEquals(5 * 7, GameConfig.lastScore);
    }
}
