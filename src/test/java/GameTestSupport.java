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
        startHost();
        waitForTitle();
    }

    static void startHost() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "ampe"});
    }

    static void waitForTitle() throws Exception {
        waitFor("the title menu", 60000, new Condition() {
            public boolean holds() {
                return GameConfig.gameController != null && GameConfig.stateIndex == 0
                        && GameConfig.inputHandler.state == 1;
            }
        });
    }

    /** From the title: Start, through the loading screen, FIRE into level 0. */
    static void startGame() throws Exception {
        press(FIRE);
        waitFor("the loading screen to wait for FIRE", 30000, new Condition() {
            public boolean holds() {
                return GameConfig.isPending;
            }
        });
        press(FIRE);
        waitFor("play", 10000, new Condition() {
            public boolean holds() {
                return GameConfig.stateIndex == 1;
            }
        });
    }

    static Sprite player() {
        return GameConfig.levelManager.grid[0][0];
    }

    /** The player's map pixel: camera, half the view and the position in sixteenths. */
    static int playerMapX() {
        return (Level.camera.position[0] >> 4) + GameConfig.viewWidth / 2 + (player().position[0] >> 4);
    }

    static int playerMapY() {
        return (Level.camera.position[1] >> 4) + GameConfig.viewHeight / 2 + (player().position[1] >> 4);
    }

    /** Holds a key until the condition holds, then releases it. */
    static void holdUntil(int gameAction, String what, Condition condition) throws InterruptedException {
        GameConfig.gameController.keyPressed(key(gameAction));
        try {
            waitFor(what, 60000, condition);
        } finally {
            GameConfig.gameController.keyReleased(key(gameAction));
        }
    }

    /** Walks right until the player's map x passes x. */
    static void walkRightPast(final int x) throws InterruptedException {
        holdUntil(RIGHT, "x " + x, new Condition() {
            public boolean holds() {
                return playerMapX() > x;
            }
        });
    }

    /** Level 0: walks up to the wall at x 448 and jumps it, still holding right. */
    static void jumpTheWallHoldingRight() throws InterruptedException {
        walkRightPast(430);
        GameConfig.gameController.keyPressed(key(RIGHT));
        tap(UP);
    }

    /** Lets the given number of frames pass (GameCanvas counts them in weaponLevel during play). */
    static void frames(int count) throws InterruptedException {
        final int end = GameConfig.weaponLevel + count;
        waitFor(count + " frames", 60000, new Condition() {
            public boolean holds() {
                return GameConfig.weaponLevel >= end;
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

    /** During play: holds a key for two frames. */
    static void tap(int gameAction) throws InterruptedException {
        GameConfig.gameController.keyPressed(key(gameAction));
        frames(2);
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
