/*
 * Checks the two soft keys during play: -7 pauses and resumes the game, and -6 opens the menu.
 * FIRE on that menu's Continue entry returns to level 0 with the same position and score.
 * GameConfig.weaponLevel is read as a frame count, so it stays the same while paused and grows
 * once play resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: Pause and Play on one soft key, Menu on the other, and Continue back into the game. */
public class SoftKeysTest extends GameTestSupport {

    @Test
    public void pausePlayMenuAndContinue() throws Exception {
        startToTitle();
        startGame();
        GameCanvas canvas = GameConfig.gameController;
        frames(5);
        pressSoftKey(-7);
        assertTrue(canvas.paused);
        int frame = GameConfig.weaponLevel;
        // A full second of wall time with no change shows no frames ran while paused.
        Thread.sleep(1000);
        assertEquals(frame, GameConfig.weaponLevel);
        pressSoftKey(-7);
        frames(5);

        // Moving the player gives Continue a position to restore.
        walkRightPast(200);
        frames(5);
        int x = playerMapX();
        int score = GameConfig.lastScore;
        pressSoftKey(-6);
        assertEquals(0, GameConfig.stateIndex);
        assertTrue(GameConfig.inputHandler.continueAvailable);
        assertEquals("Continue", GameConfig.inputHandler.continueLabel);
        frame = GameConfig.weaponLevel;
        press(FIRE);
        assertEquals(1, GameConfig.stateIndex);
        assertEquals(0, GameConfig.currentLevel);
        assertEquals(x, playerMapX());
        assertEquals(score, GameConfig.lastScore);
        frames(5);
        assertTrue(GameConfig.weaponLevel > frame);
    }
}
