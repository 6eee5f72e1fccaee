import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 12: the HUD's icons are loaded on the level and its bar shows the player's health. */
public class HudTest extends GameTestSupport {

    @Test
    public void hudImagesAreLoadedAndTheBarIsFull() throws Exception {
        startToTitle();
        startGame();
        CharSprite[][] images = GameConfig.levelManager.imageCache.tileImages;
        assertNotNull(images[12][0].image);
        assertNotNull(images[9][0].image);
        assertNotNull(images[11][0].image);
        frames(2);
        assertEquals(8, player().sequenceId);
        assertEquals(16, GameConfig.gameState.drawX);
    }
}
