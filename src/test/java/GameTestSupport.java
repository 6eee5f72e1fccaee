import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the MIDlet the way the host does and drives it through the game canvas's key events.
 */
abstract class GameTestSupport {

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, long millis, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Starts ampe in MicroEmulator's headless host and waits for the title menu. */
    static void startToTitle() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "ampe"});
        waitFor("the title menu", 60000, new Condition() {
            public boolean holds() {
                return GameConfig.gameController != null && GameConfig.stateIndex == 0
                        && GameConfig.inputHandler.state == 1;
            }
        });
    }

    static int key(int gameAction) {
        return GameConfig.gameController.getKeyCode(gameAction);
    }

    /** Holds a key until a frame has taken the flag it sets, then releases it. */
    static void press(int gameAction) throws InterruptedException {
        GameConfig.gameController.keyPressed(key(gameAction));
        waitFor("key " + gameAction + " to be taken", 10000, new Condition() {
            public boolean holds() {
                return !GameConfig.isDirty && !GameConfig.isBoss && !GameConfig.isRunning && !GameConfig.isTrail
                        && !GameConfig.isTransition;
            }
        });
        GameConfig.gameController.keyReleased(key(gameAction));
    }

    /** Holds a key for the given time, as a player does. */
    static void hold(int gameAction, long millis) throws InterruptedException {
        GameConfig.gameController.keyPressed(key(gameAction));
        Thread.sleep(millis);
        GameConfig.gameController.keyReleased(key(gameAction));
    }

    static void pressSoftKey(int keyCode) throws InterruptedException {
        GameConfig.gameController.keyPressed(keyCode);
        GameConfig.gameController.keyReleased(keyCode);
    }

    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
    static final int FIRE = Canvas.FIRE;
}
