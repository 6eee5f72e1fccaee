import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 1: the splash and the two start images lead to the title, with the settings read. */
public class StartTest extends GameTestSupport {

    @Test
    public void startReachesTheTitleWithTheSettingsRead() throws Exception {
        startToTitle();
        assertEquals(2, GameConfig.levelCount);
        assertEquals(50, GameConfig.frameMillis);
        // The canvas let go of both start images when it moved on to the title.
        assertNull(GameConfig.gameController.splashImages[1]);
        assertEquals("Start", GameConfig.inputHandler.menuItems[GameConfig.inputHandler.menuCursor]);
    }
}
