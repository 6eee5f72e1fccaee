/*
 * Tests combat and spawning rules without the emulator host. Setup builds Board, ScriptLoader,
 * GameState and Enemies in that order. Each test then places sprites straight into Board's grid
 * and calls onTileEvent or updateVisible, checking sprite fields and the static GameConfig values
 * they change. spawn always reuses slot 0 of a layer, so a second spawn in the same layer
 * reinitialises the same sprite. records swaps Enemies' table for a one-cell table built in
 * memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Board's combat roles and box test, and how Enemies spawns, marks and re-arms its records. */
public class CombatRulesTest {
    Board board;
    Enemies enemies;

    @Before
    public void loadTheObjectTypes() {
        // GameConfig fields are static and shared by every test, so the view size is fixed here
        // before any object is built.
        GameConfig.viewWidth = 176;
        GameConfig.viewHeight = 208;
        board = new Board();
        // These references are not kept; later assertions reach the game state through
        // GameConfig.gameState.
        new ScriptLoader();
        new GameState();
        enemies = new Enemies();
    }

    /**
     * Reinitialises slot 0 of the layer at position 0,0 with the given type, so all spawned
     * sprites overlap; every other argument is fixed at zero or -1.
     */
    Sprite spawn(int layer, int type) {
        Sprite sprite = board.grid[layer][0];
        sprite.init(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) type, 0, 0, (byte) -1, (byte) -1, (byte) 0);
        return sprite;
    }

    @Test
    public void boxesOverlapOnlyWhenBothAxesMeet() {
        // The cases fit a rule where each axis overlaps when the distance between the two
        // positions is at most the sum of the two sizes: 20 <= 10 + 10 overlaps here, 21 below
        // does not.
        assertTrue(board.overlapsRect(0, 0, 10, 10, 15, 5, 5, 5));
        assertTrue(board.overlapsRect(0, 0, 10, 10, 20, 0, 10, 10));
        assertTrue(board.overlapsRect(0, 0, 20, 20, 0, 0, 2, 2));
        // A gap on one axis alone is enough to fail: x here, y in the next case.
        assertFalse(board.overlapsRect(0, 0, 10, 10, 21, 0, 10, 10));
        assertFalse(board.overlapsRect(0, 0, 10, 10, 0, 21, 10, 10));
    }

    @Test
    public void aShotDamagesABodyAndKillsItAtZero() {
        // lastScore is static and may carry an earlier test's value, so the kill is checked as a
        // difference.
        int score = GameConfig.lastScore;
        Sprite walker = spawn(1, 2);
        Sprite shot = spawn(2, 1);
        // The first hit takes the walker's sequenceId to 1 and removes the shot, but the walker
        // stays active until a second shot.
        board.onTileEvent(1, 0);
        assertEquals(1, walker.sequenceId);
        assertEquals(0, shot.active);
        assertEquals(1, walker.active);
        // Reuses the spent shot's slot for the second shot.
        spawn(2, 1);
        board.onTileEvent(1, 0);
        assertEquals(0, walker.active);
        assertEquals(score + 10, GameConfig.lastScore);
    }

    @Test
    public void contactHurtsThePlayerOnceThenGraceHoldsAndItemsRaiseEvents() {
        // Layer 0 slot 0 is the player; the layer-1 body at the same spot touches it.
        Sprite player = spawn(0, 0);
        spawn(1, 2);
        // bonusTimer is made non-zero to show that contact clears it.
        GameConfig.bonusTimer = 1;
        board.onTileEvent(0, 0);
        assertEquals(7, player.sequenceId);
        assertEquals(0, GameConfig.bonusTimer);
        board.onTileEvent(0, 0);
        assertEquals(7, player.sequenceId);
        // an enemy shot hits even during the grace
        Sprite enemyShot = spawn(5, 10);
        board.onTileEvent(0, 0);
        // The type-10 shot in layer 5 takes 2 more, from 7 to 5, and is removed.
        assertEquals(5, player.sequenceId);
        assertEquals(0, enemyShot.active);

        // Removes the walker so that only the item touches the player.
        board.grid[1][0].active = 0;
        GameConfig.bonusTimer = 1;
        Sprite refill = spawn(3, 8);
        board.onTileEvent(0, 0);
        assertEquals(0, refill.active);
        assertEquals(8, player.sequenceId);
        // Type 6 reuses slot 0 of layer 3 and raises extraCount by one.
        spawn(3, 6);
        board.onTileEvent(0, 0);
        assertEquals(1, GameConfig.gameState.extraCount);
        assertEquals(0, board.grid[3][0].active);
    }

    /** One cell holding the given records: type, map-relative x and y. */
    void records(int... typeXY) {
        // Each record is 12 bytes: type at 0, x at 6, y at 10, the rest zero; three records take
        // 36 bytes.
        enemies.data = new byte[typeXY.length / 3 * 12];
        for (int i = 0; i < typeXY.length / 3; i++) {
            enemies.data[i * 12] = (byte) typeXY[i * 3];
            enemies.data[i * 12 + 6] = (byte) typeXY[i * 3 + 1];
            enemies.data[i * 12 + 10] = (byte) typeXY[i * 3 + 2];
        }
        // A 1 by 1 grid whose only cell holds 0 and the record count.
        enemies.cols = 1;
        enemies.rows = 1;
        enemies.cells = new int[][] {{0, typeXY.length / 3}};
    }

    @Test
    public void recordsSpawnOnceAndOnlyEnemiesReArmOutOfRange() {
        // Type 2 at (10, 10), type 5 at (20, 10), type 40 at (30, 10).
        records(2, 10, 10, 5, 20, 10, 40, 30, 10);
        Level.originX = 0;
        Level.originY = 0;
        // With the origin at 0 all three are in range; each spawns once and its type byte is
        // negated to mark it.
        enemies.updateVisible(0);
        assertEquals(-2, enemies.data[0]);
        assertEquals(-5, enemies.data[12]);
        // the event record reached Board.spawnUnit: type 40 is GameState.onStart(0), the level's end
        assertEquals(-40, enemies.data[24]);
        assertTrue(GameConfig.isReady);
        assertEquals(1, board.grid[1][0].active);
        assertEquals(1, board.grid[3][0].active);

        // Moves the origin 1600 units right, taking every record out of range.
        Level.originX = 100 * 16;
        // re-arming runs on every 150th call
        for (int i = 0; i < 148; i++) {
            enemies.updateVisible(0);
        }
        assertEquals(-2, enemies.data[0]);
        enemies.updateVisible(0);
        // Only the enemy's type turns positive again; the item and the event record stay marked.
        assertEquals(2, enemies.data[0]);
        assertEquals(-5, enemies.data[12]);
        assertEquals(-40, enemies.data[24]);
    }
}
