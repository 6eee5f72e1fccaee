/*
 * Opens help from the title and checks that its scroll stops at both ends, where the lines that
 * fit are viewHeight / hudY.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: help scrolls within its lines and OK returns to the title. */
public class HelpTest extends GameTestSupport {

    @Test
    public void helpScrollsWithinItsLinesAndOkReturns() throws Exception {
        startToTitle();
        InputHandler title = GameConfig.inputHandler;
        press(LEFT);
        press(LEFT);
        assertEquals(3, title.menuCursor);
        press(FIRE);
        assertEquals(4, title.state);
        // UP at the top leaves helpScroll at 0.
        press(UP);
        assertEquals(0, title.helpScroll);
        int visible = GameConfig.viewHeight / GameConfig.hudY;
        assertTrue(title.helpLineCount > visible);
        // Pressing DOWN as many times as there are lines overshoots the end, so the scroll must
        // clamp at helpLineCount minus the lines that fit.
        for (int i = 0; i < title.helpLineCount; i++) {
            press(DOWN);
        }
        assertEquals(title.helpLineCount - visible, title.helpScroll);
        press(FIRE);
        assertEquals(1, title.state);
    }
}
