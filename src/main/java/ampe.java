/*
 * Starts the game behind a splash screen and carries it through pause and resume. Each startApp
 * shows a new splash, and the end of the splash calls loadSettings. The first time, loadSettings
 * reads the settings resource, then builds and starts the game canvas on its own thread. After a
 * pause, it rereads the settings, shows the existing canvas again and resumes it. pauseApp and
 * destroyApp act only once a canvas exists.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point; the splash canvas calls loadSettings and then clearPaused once it finishes.
 */
public class ampe extends MIDlet {
    boolean paused;
    Display display;
    Thread gameThread;
    GameCanvas controller;

    public void startApp() {
        (new SplashCanvas(this)).startLoop();
    }

    public void pauseApp() {
        // controller is only set in loadSettings. A pause during the splash has no game to pause,
        // and the splash builds the game when it ends.
        if (this.controller != null) {
            this.controller.pauseGame();
            this.paused = true;
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (this.controller != null) {
            // This only raises the canvas's stopped flag; the game thread is not joined here.
            this.controller.stopped = true;
        }
    }

    public void clearPaused() {
        this.paused = false;
    }

    public void loadSettings() {
        // Settings are stored as single bytes in a fixed order.
        byte[] data = new byte[1];
        try {
            InputStream stream = this.getClass().getResourceAsStream("/sets/game.ame");
            // Seventeen bytes are read, each as a signed value, so a stored byte above 127 comes
            // back negative. Any exception, such as an absent resource or an fps of 0 in the
            // division below, stops the reading. The remaining fields keep their previous values
            // and the recordSize update is skipped.
            stream.read(data, 0, 1);
            GameConfig.levelCount = data[0];
            stream.read(data, 0, 1);
            GameConfig.fps = data[0];
            // This is integer division, so fps 30 gives 33 ms.
            GameConfig.frameMillis = 1000 / GameConfig.fps;
            stream.read(data, 0, 1);
            GameConfig.sfxVolume = data[0];
            stream.read(data, 0, 1);
            GameConfig.timer = data[0];
            stream.read(data, 0, 1);
            GameConfig.startDelay = data[0];
            stream.read(data, 0, 1);
            GameConfig.difficultyBase = data[0];
            stream.read(data, 0, 1);
            GameConfig.speedBase = data[0];
            stream.read(data, 0, 1);
            GameConfig.cooldown = data[0];
            stream.read(data, 0, 1);
            GameConfig.lifeLimit = data[0];
            stream.read(data, 0, 1);
            GameConfig.playerStartX = data[0];
            stream.read(data, 0, 1);
            GameConfig.rgbLevels[0] = data[0];
            stream.read(data, 0, 1);
            GameConfig.rgbLevels[1] = data[0];
            stream.read(data, 0, 1);
            GameConfig.rgbLevels[2] = data[0];
            stream.read(data, 0, 1);
            GameConfig.rgbLevels[3] = data[0];
            stream.read(data, 0, 1);
            GameConfig.hits = data[0];
            stream.read(data, 0, 1);
            GameConfig.animCount = data[0];
            stream.read(data, 0, 1);
            GameConfig.triggerSlots = data[0];
            stream.close();
            // With the defaults of 16 trigger slots and 16 animations this gives 16*9 + 16*6 + 25 = 265.
            GameConfig.recordSize = GameConfig.triggerSlots * 9 + GameConfig.animCount * 6 + 25;
        } catch (Exception ignored) {
        }

        if (!this.paused) {
            this.display = Display.getDisplay(this);
            this.controller = new GameCanvas(this.display);
            this.controller.setMidlet(this);

            // The controller learns its MIDlet and its thread before the thread starts at maximum
            // priority.
            this.gameThread = new Thread(this.controller);
            this.controller.setGameThread(this.gameThread);
            this.gameThread.setPriority(Thread.MAX_PRIORITY);
            this.gameThread.start();
        } else {
            this.display.setCurrent(this.controller);
            this.controller.resumeGame();
            this.paused = false;
        }
    }
}
