import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: level 0's script places the camera, waits 40 frames in a block, then sets flag 5. */
public class LevelScriptTest extends GameTestSupport {

    @Test
    public void scriptPlacesTheCameraWaitsAndRunsOn() throws Exception {
        startToTitle();
        startGame();
        assertEquals(2 * 16, Level.camera.position[0] >> 4);
        assertEquals(26 * 16 - 1, Level.camera.position[1] >> 4);
        assertFalse(GameConfig.hasSave);
        waitFor("the wait block to end", 20000, new Condition() {
            public boolean holds() {
                return GameConfig.hasSave;
            }
        });
        assertTrue(GameConfig.weaponLevel >= 38);
        // then it holds in its closing type-0 block
        assertEquals(1, GameConfig.levelSet.assets.head);
        assertEquals(0, GameConfig.levelSet.assets.flags[1]);
    }
}
