/*
 * Drives each options row with key presses and checks the value it changes. Row 0 takes LEFT and
 * RIGHT on lastKey, while rows 1 and 2 take FIRE on musicMode and soundFlags. The test then leaves
 * options twice: once through row 3 and once through the Back soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the options rows step their values with wrap-around; row 3 and Back return. */
public class OptionsTest extends GameTestSupport {

    @Test
    public void valuesStepAndWrapAndBackReturns() throws Exception {
        startToTitle();
        press(RIGHT);
        press(FIRE);
        assertEquals(2, GameConfig.inputHandler.state);
        press(LEFT);
        // RIGHT from 2 wrapping to 0 shows that the row holds three values, 0 to 2.
        assertEquals(2, GameConfig.lastKey);
        press(RIGHT);
        assertEquals(0, GameConfig.lastKey);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(2, GameConfig.musicMode);
        press(FIRE);
        // From 2 the next FIRE wraps musicMode to 0.
        assertEquals(0, GameConfig.musicMode);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(0, GameConfig.soundFlags);
        press(UP);
        press(UP);
        press(UP);
        // Three UPs from row 2 wrap through 1 and 0 to row 3.
        assertEquals(3, GameConfig.inputHandler.optionCursor);
        press(FIRE);
        assertEquals(1, GameConfig.inputHandler.state);

        press(FIRE);
        assertEquals(2, GameConfig.inputHandler.state);
        // -7 is sent as a raw key code, and pressSoftKey does not wait for a frame to take it, so
        // the state is polled instead.
        pressSoftKey(-7);
        waitFor("Back to leave options", 5000, new Condition() {
            public boolean holds() {
                return GameConfig.inputHandler.state == 1;
            }
        });
    }
}
