import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: lethal tiles and lost lives, contact damage with its blinking, and shots that kill. */
public class CombatTest extends GameTestSupport {

    @Test
    public void livesContactDamageAndKills() throws Exception {
        startToTitle();
        startGame();
        assertEquals(3, GameConfig.lives);
        // the lethal tile left of the start costs a life; the player respawns, blinking
        holdUntil(LEFT, "a life to be lost", new Condition() {
            public boolean holds() {
                return GameConfig.lives == 2;
            }
        });
        assertEquals(1, player().active);
        assertEquals(0, GameConfig.bonusTimer);
        // it stands in the tile, so the lives run out: the last one returns to the title
        waitFor("the title", 30000, new Condition() {
            public boolean holds() {
                return GameConfig.stateIndex == 0 && !GameConfig.isNewLevel;
            }
        });
        assertEquals(0, GameConfig.lives);

        startGame();
        jumpTheWallHoldingRight();
        // touching the walker costs the bar and starts the blinking
        waitFor("contact with the walker", 30000, new Condition() {
            public boolean holds() {
                return player().sequenceId < 8;
            }
        });
        GameConfig.gameController.keyReleased(key(RIGHT));
        assertEquals(0, GameConfig.bonusTimer);
        final Sprite walker = PlacedObjectsTest.active(1, 2);
        final int score = GameConfig.lastScore;
        // shots from behind it until it dies
        holdUntil(LEFT, "room to shoot", new Condition() {
            public boolean holds() {
                return playerMapX() < walker.position[0] / 16 + (Level.camera.position[0] >> 4) + 88 - 40;
            }
        });
        tap(RIGHT);
        for (int i = 0; i < 20 && walker.active != 0; i++) {
            tap(FIRE);
            frames(4);
        }
        assertEquals(0, walker.active);
        assertTrue(GameConfig.lastScore == score + 10);
    }
}
