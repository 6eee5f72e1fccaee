import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: left and right move over Start, Options, Help and Exit, wrapping and skipping entry 2. */
public class TitleMenuTest extends GameTestSupport {

    @Test
    public void cursorWrapsAndSkipsEntryTwo() throws Exception {
        startToTitle();
        press(RIGHT);
        assertEquals(1, GameConfig.inputHandler.menuCursor);
        press(RIGHT);
        assertEquals(3, GameConfig.inputHandler.menuCursor);
        press(LEFT);
        assertEquals(1, GameConfig.inputHandler.menuCursor);
        press(LEFT);
        press(LEFT);
        assertEquals(4, GameConfig.inputHandler.menuCursor);
        press(RIGHT);
        assertEquals(0, GameConfig.inputHandler.menuCursor);
    }
}
