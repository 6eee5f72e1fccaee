/*
 * From the title, LEFT then FIRE picks Exit; the test then waits up to ten seconds for the game
 * thread to end.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 15: the Exit entry ends the game thread. */
public class ExitTest extends GameTestSupport {

    @Test
    public void exitEndsTheGameThread() throws Exception {
        startToTitle();
        Thread gameThread = GameConfig.gameController.gameThread;
        press(LEFT);
        press(FIRE);
        gameThread.join(10000);
        assertFalse(gameThread.isAlive());
    }
}
