/*
 * Calls the MIDlet's pauseApp and startApp directly. A pause and start while the splash shows,
 * before any controller exists, must still reach the title and a game. A pause during play must
 * freeze the frame counter. A start must then show the splash again and put the same canvas back
 * on screen, in play, with frames advancing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: the platform's pause stops the game; startApp shows the splash, then the same game. */
public class PlatformPauseTest extends GameTestSupport {

    @Test
    public void pauseAppThenStartAppResumesTheGameOnScreen() throws Exception {
        // a pause while the splash shows has no game to pause yet; the next start still builds it
        startHost();
        waitFor("the splash", 30000, new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SplashCanvas;
            }
        });
        ampe midlet = (ampe) MIDletBridge.getCurrentMIDlet();
        assertNull(midlet.controller);
        midlet.pauseApp();
        midlet.startApp();
        waitForTitle();
        startGame();
        final GameCanvas canvas = GameConfig.gameController;
        final Display display = Display.getDisplay(canvas.midlet);
        frames(5);
        canvas.midlet.pauseApp();
        // weaponLevel counts frames during play; no change over half a second means no frame ran
        // while paused.
        int frame = GameConfig.weaponLevel;
        Thread.sleep(500);
        assertEquals(frame, GameConfig.weaponLevel);
        canvas.midlet.startApp();
        waitFor("the splash", 5000, new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof SplashCanvas;
            }
        });
        waitFor("the game canvas back on screen", 20000, new Condition() {
            public boolean holds() {
                return display.getCurrent() == canvas;
            }
        });
        // startApp must reuse the existing canvas rather than build a new game.
        assertSame(canvas, GameConfig.gameController);
        assertEquals(1, GameConfig.stateIndex);
        frames(5);
        // frames(5) waits for at least five more frames from a value already at or past frame, so
        // the count is above frame + 4.
        assertTrue(GameConfig.weaponLevel > frame + 4);
    }
}
