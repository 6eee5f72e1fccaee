import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: walking, the camera following, jumping, crouching, firing and a wall that stops the walk. */
public class PlayTest extends GameTestSupport {

    @Test
    public void playerWalksJumpsCrouchesFiresAndWallsStopIt() throws Exception {
        startToTitle();
        startGame();
        waitFor("the player to land", 10000, new Condition() {
            public boolean holds() {
                return player().isBlockedBelow();
            }
        });
        final int floorY = playerMapY();
        assertEquals(608 - 13, floorY);

        // a jump rises and lands on the same floor
        tap(UP);
        waitFor("the jump to rise", 5000, new Condition() {
            public boolean holds() {
                return playerMapY() < floorY - 20;
            }
        });
        waitFor("the jump to land", 5000, new Condition() {
            public boolean holds() {
                return playerMapY() == floorY && Hero.pushBack == 0;
            }
        });

        // crouching lowers the player while down is held
        GameConfig.gameController.keyPressed(key(DOWN));
        frames(3);
        assertEquals(floorY + 4, playerMapY());
        assertEquals(8, player().frame);
        GameConfig.gameController.keyReleased(key(DOWN));
        frames(3);
        assertEquals(floorY, playerMapY());

        // FIRE: a shot in layer 2 flies the way the player faces
        tap(FIRE);
        final Sprite shot = GameConfig.levelManager.grid[2][0];
        assertEquals(1, shot.active);
        assertEquals(32, shot.direction);
        final int shotX = shot.position[0];
        final int shotY = shot.position[1];
        frames(1);
        assertTrue(shot.position[0] > shotX);
        // rot.set's two header bytes are skipped, so direction 32 is straight right
        assertEquals(shotY, shot.position[1]);

        // walking right moves the player and the camera follows; the wall at x 448 stops it
        final int cameraX = Level.camera.position[0];
        walkRightPast(420);
        assertTrue(Level.camera.position[0] > cameraX);
        GameConfig.gameController.keyPressed(key(RIGHT));
        frames(20);
        GameConfig.gameController.keyReleased(key(RIGHT));
        assertTrue(playerMapX() < 448 && playerMapX() > 430);
    }
}
