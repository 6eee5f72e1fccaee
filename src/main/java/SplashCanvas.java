/*
 * Shows a splash image centred on black for about two seconds and then starts the game. startLoop
 * runs the timing loop on a new thread. When the loop ends, startGame asks the MIDlet, which must
 * be an ampe, to load settings and clear its paused flag. The MIDlet is kept in a static field so
 * that getOtherDisplayable can return the current screen, or null when there is none or it is a
 * splash.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends FullCanvas implements Runnable {
    public int frameDelay = 50;
    public long totalTime = 2000L;
    public long elapsedTime = 0;

    private Image splashImage;
    public static MIDlet midlet;

    public SplashCanvas(MIDlet midlet) {
        SplashCanvas.midlet = midlet;
        loadSplashImage();
        Display.getDisplay(midlet).setCurrent(this);
    }

    public static Displayable getOtherDisplayable() {
        Displayable displayable = Display.getDisplay(midlet).getCurrent() == null
            ? null
            : (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas ? null : Display.getDisplay(midlet).getCurrent());
        return displayable;
    }

    public void startLoop() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Time accrues only while the canvas is shown, and only as sleep time. A frame that takes
        // 10 ms sleeps 40 ms and adds 40; one that takes 50 ms or more adds 50.
        while (elapsedTime <= totalTime) {
            if (this.isShown()) {
                long frameStart = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                int frameTime = (int) (System.currentTimeMillis() - frameStart);
                if (frameTime < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - frameTime);
                    } catch (Exception ignored) {
                    }
                    elapsedTime += (frameDelay - frameTime);
                } else {
                    elapsedTime += frameDelay;
                }
            }
        }

        onLoopEnd();
        try {
            // Exceptions from startGame are swallowed, including the ClassCastException from a
            // MIDlet that is not an ampe.
            startGame();
        } catch (Exception ignored) {
        }
    }

    private void onLoopEnd() {
    }

    public void loadSplashImage() {
        try {
            this.splashImage = Image.createImage("/minisoyo.png");
        } catch (Exception ignored) {
        }
    }

    public void updateFrame() {
    }

    public void startGame() throws Exception {
        ((ampe) midlet).loadSettings();
        ((ampe) midlet).clearPaused();
    }

    @Override
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(16777215);

        if (splashImage != null) {
            // Anchor 3 is HCENTER | VCENTER. Without the image, only the black screen is drawn.
            g.drawImage(splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
        }
    }
}
