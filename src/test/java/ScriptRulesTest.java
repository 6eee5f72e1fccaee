/*
 * Runs ScriptInterpreter on small programs of opcode and argument byte pairs, then checks the
 * SlotTable, PlayerMotion or Sprite that the run changed. It also checks
 * DirectionTable.computeDirection on axis and diagonal offsets. Tests that turn hasSave or
 * isVibrating on turn them off again at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The script blocks of ScriptInterpreter and the angles of DirectionTable. */
public class ScriptRulesTest {

    /**
     * Each int is narrowed to a byte, so values must fit -128..127; the whole array is loaded as
     * the program.
     */
    static ScriptInterpreter script(int... pairs) {
        byte[] code = new byte[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            code[i] = (byte) pairs[i];
        }
        ScriptInterpreter interpreter = new ScriptInterpreter();
        interpreter.load(code, code.length);
        return interpreter;
    }

    @Test
    public void countdownBlockHoldsForItsCountThenRunsOn() {
        // The block 2 3 holds the script: the first two runs leave speed at 0, the third gets past
        // it and 10 7 sets speed 7, and head ends at 0.
        ScriptInterpreter interpreter = script(2, 3, 99, 0, 10, 7);
        SlotTable blocks = new SlotTable();
        PlayerMotion motion = new PlayerMotion();
        interpreter.runScript(blocks, motion);
        interpreter.runScript(blocks, motion);
        assertEquals(0, motion.speed);
        interpreter.runScript(blocks, motion);
        assertEquals(7, motion.speed);
        assertEquals(0, blocks.head);
    }

    @Test
    public void conditionAndFlagBlocksWaitForTheirTest() {
        GameConfig.hasSave = false;
        // With speed 3 one run moves head to 1. With speed 0 the next run records block type 4 and
        // waits with angle 0. Once hasSave is true, 8 40 sets angle 40.
        ScriptInterpreter interpreter = script(1, 2, 99, 0, 4, 5, 99, 0, 8, 40);
        SlotTable blocks = new SlotTable();
        PlayerMotion motion = new PlayerMotion();
        motion.speed = 3;
        interpreter.runScript(blocks, motion);
        assertEquals(1, blocks.head);
        motion.speed = 0;
        interpreter.runScript(blocks, motion);
        assertEquals(4, blocks.flags[blocks.head]);
        assertEquals(0, motion.angle);
        GameConfig.hasSave = true;
        interpreter.runScript(blocks, motion);
        assertEquals(40, motion.angle);
        // hasSave is static, so it is reset for the other tests.
        GameConfig.hasSave = false;
    }

    @Test
    public void typeZeroBlockHoldsForeverAndFlagsAreSetAndCleared() {
        // 12 sets and 13 clears a flag: 6 is set then cleared, leaving isSoundOn false, and 7
        // leaves isVibrating true. The 0 0 block then holds, so 10 9 never runs in five calls.
        ScriptInterpreter interpreter = script(12, 6, 12, 7, 13, 6, 0, 0, 99, 0, 10, 9);
        SlotTable blocks = new SlotTable();
        PlayerMotion motion = new PlayerMotion();
        for (int i = 0; i < 5; i++) {
            interpreter.runScript(blocks, motion);
        }
        assertFalse(GameConfig.isSoundOn);
        assertTrue(GameConfig.isVibrating);
        assertEquals(0, motion.speed);
        GameConfig.isVibrating = false;
    }

    @Test
    public void positionOpcodesPlaceTheCameraInTiles() {
        Level.tileSize = 16;
        // Each argument is multiplied by tileSize and then by 16: 2 gives 512 and 26 gives 6656.
        ScriptInterpreter interpreter = script(14, 2, 15, 26);
        PlayerMotion motion = new PlayerMotion();
        interpreter.runScript(new SlotTable(), motion);
        assertEquals(2 * 16 * 16, motion.position[0]);
        assertEquals(26 * 16 * 16, motion.position[1]);
    }

    @Test
    public void unitCountdownEndsOnceAndTheScriptLoops() {
        // the walker's script: 40 frames one way, then turn round
        ScriptInterpreter interpreter = script(3, 2, 99, 0, 7, 64);
        Sprite unit = new Sprite();
        unit.direction = 32;
        // The first call keeps 32. The second ends the countdown and adds 64, giving 96. The
        // script then loops, and two more calls add 64 again: 160 wraps as a byte to -96.
        interpreter.runUnitScript(unit);
        assertEquals(32, unit.direction);
        interpreter.runUnitScript(unit);
        assertEquals(96, unit.direction);
        interpreter.runUnitScript(unit);
        interpreter.runUnitScript(unit);
        assertEquals(-96, unit.direction);
    }

    @Test
    public void computeDirectionPointsFromTheSecondPointToTheFirst() {
        // 0 down, 32 right, 64 up, 96 left: the way from (x2, y2) toward (x1, y1)
        assertEquals(63, DirectionTable.computeDirection(0, 0, 0, 10));
        assertEquals(0, DirectionTable.computeDirection(0, 10, 0, 0));
        // Straight moves give values just under the quarter marks, 63 for up and 95 for left; the
        // diagonals give 79 and 15, between them.
        assertEquals(95, DirectionTable.computeDirection(0, 0, 10, 0));
        assertEquals(31, DirectionTable.computeDirection(10, 0, 0, 0));
        assertEquals(79, DirectionTable.computeDirection(0, 0, 10, 10));
        assertEquals(15, DirectionTable.computeDirection(10, 10, 0, 0));
    }
}
