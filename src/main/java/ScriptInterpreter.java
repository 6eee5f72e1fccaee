/*
 * Runs small bytecode programs made of two-byte instructions (opcode, operand), either against a
 * PlayerMotion record or against a Sprite. A program is loaded once, from an array or from a
 * resource whose first two bytes multiply to the body length. Each call to runScript or
 * runUnitScript then steps the program. Neither method keeps its own position: block openers push
 * a frame onto a stack owned by the caller (a SlotTable or the sprite's animator), recording where
 * the block body starts, and every call resumes from the top frame. A closing opcode 99 uses the
 * frame's kind to decide whether to pop and go on, loop, or return and wait for a later call.
 */
import java.io.DataInputStream;

/*
 * 这个类负责脚本执行内核
 */
class ScriptInterpreter {

    /**
     * Byte count of code; both run loops stop only when the position equals it exactly, so the
     * program is expected to consist of whole two-byte pairs.
     */
    int codeLength;
    /**
     * Scan counter for condition 4 of checkUnitCondition, kept as a field rather than a local.
     */
    int loopIndex;
    byte[] code;
    boolean loaded;
    /**
     * The pair being executed; overwritten on every step of either run loop.
     */
    byte opcode;
    byte operand;
    /**
     * Set at the start of each runUnitScript call and read by checkUnitCondition, which therefore
     * only makes sense during that call.
     */
    Sprite unit;
    /**
     * Set by runScript and read by condition 2 of checkCondition, so that condition needs a
     * runScript call first.
     */
    PlayerMotion motion;
    /**
     * Scratch values for turnDirection; being static, they are shared by every interpreter
     * instance.
     */
    static int angleDelta;
    static byte wrappedAngle;
    /**
     * Set when a counted block (kind 2 or 3) completes in runUnitScript; the next opener pushed in
     * the same call then ends that call.
     */
    boolean finished;

    public ScriptInterpreter() {
        loaded = false;
        finished = false;
        code = null;
        loaded = false;
    }

    /**
     * Copies the first size bytes of program into a fresh array, so program must hold at least
     * size bytes; replaces any earlier program.
     */
    public void load(byte[] program, int size) {
        codeLength = size;
        code = new byte[codeLength];
        for (int i = 0; i < codeLength; i++) {
            code[i] = program[i];
        }
        loaded = true;
    }

    public boolean isLoaded() {
        if (loaded) {
            return true;
        }
        return false;
    }

    /**
     * Executes the program against motion, using header as the block stack; returns as soon as an
     * open block has to wait.
     */
    public void runScript(SlotTable header, PlayerMotion motion) {
        if (!loaded) {
            return;
        }
        // If the top frame's resume position is already the end of the program, there is nothing
        // left to run.
        if (header.counts[header.head] == codeLength) {
            return;
        }
        this.motion = motion;
        // Resumes where the top frame's body starts, not where the last call stopped, so the body
        // of a waiting block runs again on every call.
        int pos = header.counts[header.head];
        while (pos != codeLength) {
            opcode = code[pos];
            operand = code[pos + 1];
            // Opcodes 0 to 4 open a block: the frame stores the opener as its kind, the operand as
            // its value, and the position just past the opener as the resume point.
            if (opcode == 0 || opcode == 1 || opcode == 2 || opcode == 3 || opcode == 4) {
                pos += 2;
                header.head++;
                header.flags[header.head] = opcode;
                header.values[header.head] = operand;
                header.counts[header.head] = pos;
            } else if (opcode == 99) {
                // A kind-0 frame never closes, so its body repeats once per call indefinitely.
                if (header.flags[header.head] == 0) {
                    return;
                }
                if (header.flags[header.head] == 22) {
                    pos += 2;
                    header.head--;
                } else if (header.flags[header.head] == 1) {
                    if (checkCondition(header.values[header.head])) {
                        pos += 2;
                        header.head--;
                    } else {
                        return;
                    }
                } else if (header.flags[header.head] == 4) {
                    if (testFlag(header.values[header.head])) {
                        pos += 2;
                        header.head--;
                    } else {
                        return;
                    }
                } else if (header.flags[header.head] == 2 || header.flags[header.head] == 3) {
                    header.values[header.head]--;
                    if (header.values[header.head] <= 0) {
                        pos += 2;
                        header.head--;
                    } else {
                        return;
                    }
                }
            } else if (opcode == 8) {
                motion.angle = operand;
                pos += 2;
            } else if (opcode == 10) {
                motion.speed = operand;
                pos += 2;
            } else if (opcode == 11) {
                if (operand == 11) {
                    GameState.markReady();
                }
                pos += 2;
            } else if (opcode == 12) {
                if (operand == 5) {
                    GameConfig.hasSave = true;
                }
                if (operand == 6) {
                    GameConfig.isSoundOn = true;
                }
                if (operand == 7) {
                    GameConfig.isVibrating = true;
                }
                pos += 2;
            } else if (opcode == 13) {
                if (operand == 5) {
                    GameConfig.hasSave = false;
                }
                if (operand == 6) {
                    GameConfig.isSoundOn = false;
                }
                if (operand == 7) {
                    GameConfig.isVibrating = false;
                }
                pos += 2;
            } else if (opcode == 14) {
                // Operand is in tiles: operand 3 with tileSize 2 gives 3 * 2 * 16 = 96.
                motion.position[0] = operand * GameConfig.levelSet.tileSize * 16;
                pos += 2;
            } else if (opcode == 15) {
                motion.position[1] = operand * GameConfig.levelSet.tileSize * 16;
                pos += 2;
            } else {
                pos += 2;
            }
        }
    }

    /**
     * Maps a condition code to a test: 2 checks whether motion is stopped, 5 to 7 read
     * GameConfig's switches, and any other code is false.
     */
    public boolean checkCondition(int cond) {
        if (cond == 2) {
            if (motion.speed == 0) {
                return true;
            }
            return false;
        }
        if (cond == 5) {
            if (GameConfig.hasSave) {
                return true;
            }
            return false;
        }
        if (cond == 6) {
            if (GameConfig.isSoundOn) {
                return true;
            }
            return false;
        }
        if (cond == 7) {
            if (GameConfig.isVibrating) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Like checkCondition but tests the current unit: 0 and 1 compare one coordinate with the
     * first entry of grid row 0, 2 checks whether the unit is stopped, 4 scans a grid row, and 5
     * to 7 read the global switches.
     */
    public boolean checkUnitCondition(int cond) {
        if (cond == 0) {
            // True only when strictly within 40 on the x axis; a gap of exactly 40 fails.
            if ((unit.position[0] > (GameConfig.levelManager.grid[0][0].position[0] - 40)) && (unit.position[0] < (GameConfig.levelManager.grid[0][0].position[0] + 40))) {
                return true;
            }
            return false;
        }

        if (cond == 1) {
            if ((unit.position[1] > (GameConfig.levelManager.grid[0][0].position[1] - 40)) && (unit.position[1] < (GameConfig.levelManager.grid[0][0].position[1] + 40))) {
                return true;
            }
            return false;
        }

        if (cond == 2) {
            if (unit.speed == 0) {
                return true;
            }
            return false;
        }

        if (cond == 4) {
            // Searches the first pageSize slots of the grid row selected by the unit type's kind;
            // any active slot whose carrierCol and carrierId match this unit's group and serial
            // makes the result false.
            for (loopIndex = 0; loopIndex < GameConfig.pageSize; loopIndex++) {
                if ((GameConfig.levelManager.grid[GameConfig.levelManager.entries[unit.typeId].kind][loopIndex].active != 0) && (GameConfig.levelManager.grid[GameConfig.levelManager.entries[unit.typeId].kind][loopIndex].carrierCol == unit.group) && (GameConfig.levelManager.grid[GameConfig.levelManager.entries[unit.typeId].kind][loopIndex].carrierId == unit.serial)) {
                    return false;
                }
            }
            return true;
        }
        if (cond == 5) {
            if (GameConfig.hasSave) {
                return true;
            }
            return false;
        }
        if (cond == 6) {
            if (GameConfig.isSoundOn) {
                return true;
            }
            return false;
        }
        if (cond == 7) {
            if (GameConfig.isVibrating) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same mapping of codes 5, 6 and 7 to GameConfig switches as testGlobalFlag; any other code is
     * false.
     */
    public boolean testFlag(int flagId) {
        if (flagId == 5) {
            if (GameConfig.hasSave) {
                return true;
            }
            return false;
        }
        if (flagId == 6) {
            if (GameConfig.isSoundOn) {
                return true;
            }
            return false;
        }
        if (flagId == 7) {
            if (GameConfig.isVibrating) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Used by kind-4 blocks in runUnitScript, as testFlag is in runScript.
     */
    public boolean testGlobalFlag(int flag) {
        if (flag == 5) {
            if (GameConfig.hasSave) {
                return true;
            }
            return false;
        }
        if (flag == 6) {
            if (GameConfig.isSoundOn) {
                return true;
            }
            return false;
        }
        if (flag == 7) {
            if (GameConfig.isVibrating) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Chooses which way to turn on a 128-step circle: returns 1 when initialAngle lies at most 64
     * steps ahead of currentAngle, otherwise -1.
     */
    public byte turnDirection(int initialAngle, byte currentAngle) {
        angleDelta = initialAngle - currentAngle;
        wrappedAngle = new Integer(angleDelta).byteValue();
        // Example: initial 10 and current 20 give -10, wrapped to 118, which is over 64, so -1;
        // initial 30 and current 20 give 10, so 1.
        if (wrappedAngle < 0) {
            wrappedAngle += 128;
        }
        if (wrappedAngle > 127) {
            wrappedAngle -= 128;
        }
        // A gap of exactly 64 returns 1.
        if (wrappedAngle > 64) {
            return -1;
        }
        return 1;
    }

    /**
     * Executes the program against a sprite, using its animator as the block stack, and adds
     * per-unit opcodes and an in-call loop kind.
     */
    public void runUnitScript(Sprite unit_) {
        if (!loaded) {
            return;
        }
        if (unit_.animator.counts[unit_.animator.head] == codeLength) {
            return;
        }
        // Cleared for each call, so only a counted block completed during this call can cut the
        // call short.
        finished = false;
        int pos = unit_.animator.counts[unit_.animator.head];
        unit = unit_;
        while (pos != codeLength) {
            opcode = code[pos];
            operand = code[pos + 1];
            // Opcode 26 also opens a block here, on top of 0 to 4.
            if ((opcode == 0) || (opcode == 1) || (opcode == 2) || (opcode == 3) || (opcode == 4) || (opcode == 26)) {
                pos += 2;
                unit.animator.head++;
                unit.animator.flags[unit.animator.head] = opcode;
                unit.animator.values[unit.animator.head] = operand;
                unit.animator.counts[unit.animator.head] = pos;
                // A frame is pushed before returning, so the next call resumes inside the newly
                // opened block.
                if (finished) {
                    return;
                }
                continue;
            }
            if (opcode == 99) {
                if (unit.animator.flags[unit.animator.head] == 0) {
                    return;
                }

                // Kind 26 loops within the same call: it jumps back to the body start until the
                // count runs out, so operand 3 runs the body three times in one call.
                if (unit.animator.flags[unit.animator.head] == 26) {
                            unit.animator.values[unit.animator.head]--;
                            if (unit.animator.values[unit.animator.head] <= 0) {
                                pos += 2;
                                unit.animator.head--;
                            } else {
                                pos = unit.animator.counts[unit.animator.head];
                            }
                        } else if (unit.animator.flags[unit.animator.head] == 22) {
                    pos += 2;
                    unit.animator.head--;
                } else if (unit.animator.flags[unit.animator.head] == 1) {
                    if (checkUnitCondition(unit.animator.values[unit.animator.head])) {
                        pos += 2;
                        unit.animator.head--;
                    } else {
                        return;
                    }
                } else if (unit.animator.flags[unit.animator.head] == 4) {
                    if (testGlobalFlag(unit.animator.values[unit.animator.head])) {
                        pos += 2;
                        unit.animator.head--;
                    } else {
                        return;
                    }
                } else if (unit.animator.flags[unit.animator.head] == 2 || unit.animator.flags[unit.animator.head] == 3) {
                    unit.animator.values[unit.animator.head]--;
                    if (unit.animator.values[unit.animator.head] <= 0) {
                        pos += 2;
                        unit.animator.head--;
                        finished = true;
                        continue;
                    } else {
                        return;
                    }
                }
                continue;
            }
            if (opcode == 5) {
                // Opcodes 5 to 10 add to or set angle, direction and speed in pairs: odd codes add
                // the operand, even codes set it.
                unit.angle += operand;
                pos += 2;
                continue;
            }
            if (opcode == 6) {
                unit.angle = operand;
                pos += 2;
                continue;
            }
            if (opcode == 7) {
                unit.direction += operand;
                pos += 2;
                continue;
            }
            if (opcode == 8) {
                unit.direction = operand;
                pos += 2;
                continue;
            }
            if (opcode == 9) {
                unit.speed += operand;
                pos += 2;
                continue;
            }
            if (opcode == 10) {
                unit.speed = operand;
                pos += 2;
                continue;
            }
            if (opcode == 11) {
                // Operand 8 deactivates the unit; 9 first calls triggerByType(3) and then
                // deactivates it; 10, 4 and 11 have no effect here.
                if (operand == 8) {
                    unit.active = 0;
                } else if (operand == 9) {
                    unit.triggerByType(3);
                    unit.active = 0;
                } else if (operand == 10) {
                } else if (operand == 4) {
                } else if (operand == 11) {
                }
                pos += 2;
                continue;
            }
            if (opcode == 12) {
                if (operand == 5) {
                    GameConfig.hasSave = true;
                } else if (operand == 6) {
                    GameConfig.isSoundOn = true;
                } else if (operand == 7) {
                    GameConfig.isVibrating = true;
                } else if (operand == 12) {
                    unit.triggerActive[0] = 1;
                } else if (operand == 13) {
                    unit.triggerActive[1] = 1;
                } else if (operand == 14) {
                    unit.triggerActive[2] = 1;
                } else if (operand == 15) {
                    unit.triggerActive[3] = 1;
                } else if (operand == 16) {
                    unit.triggerActive[4] = 1;
                }
                pos += 2;
                continue;
            }
            if (opcode == 13) {
                if (operand == 5) {
                    GameConfig.hasSave = false;
                } else if (operand == 6) {
                    GameConfig.isSoundOn = false;
                } else if (operand == 7) {
                    GameConfig.isVibrating = false;
                } else if (operand == 12) {
                    unit.triggerActive[0] = 0;
                } else if (operand == 13) {
                    unit.triggerActive[1] = 0;
                } else if (operand == 14) {
                    unit.triggerActive[2] = 0;
                } else if (operand == 15) {
                    unit.triggerActive[3] = 0;
                } else if (operand == 16) {
                    unit.triggerActive[4] = 0;
                }
                pos += 2;
                continue;
            }
            if (opcode == 14) {
                // Raw coordinates, unlike runScript, which scales by tile size.
                unit.position[0] = operand;
                pos += 2;
                continue;
            }
            if (opcode == 15) {
                unit.position[1] = operand;
                pos += 2;
                continue;
            }
            if (opcode == 16) {
                unit.position[0] += operand;
                pos += 2;
                continue;
            }
            if (opcode == 17) {
                unit.position[1] += operand;
                pos += 2;
                continue;
            }
            if (opcode == 18) {
                // Opcodes 18 and 19 have no effect beyond advancing.
                pos += 2;
                continue;
            } else if (opcode == 19) {
                pos += 2;
                continue;
            }
            if (opcode == 23) {
                unit.setState(operand);
                pos += 2;
                continue;
            }
            if (opcode == 24) {
                // Computes a direction from the first entry of grid row 0 and the unit's position,
                // both fed to directionTable.
                int angle = GameConfig.directionTable.computeDirection(
                        GameConfig.levelManager.grid[0][0].position[0],
                        GameConfig.levelManager.grid[0][0].position[1],
                        unit.position[0],
                        unit.position[1]
                );
                // Operand 19 snaps angle to that value; any other operand turns by that many steps
                // toward it, the (byte) cast wrapping the sum.
                if (operand == 19) {
                    unit.angle = new Integer(angle).byteValue();
                } else {
                    byte turn = turnDirection(angle, unit.angle);
                    unit.angle = (byte) (unit.angle + turn * operand);
                }
                pos += 2;
                continue;
            }
            if (opcode == 25) {
                // Before aiming, moveMode (which is then reset to 0) changes the direction: for
                // 20, mode 1 gives -20 wrapped to 108, mode 2 gives 20 - 64 = -44, wrapped to 84,
                // negated to -84, wrapped to 44, and mode 3 gives 84.
                if (unit.moveMode == 1) {
                    unit.moveMode = 0;
                    unit.direction = new Integer(-unit.direction).byteValue();
                    if (unit.direction < 0) {
                        unit.direction += 128;
                    }
                } else if (unit.moveMode == 2) {
                    unit.moveMode = 0;
                    unit.direction -= 64;
                    if (unit.direction < 0) {
                        unit.direction += 128;
                    }
                    unit.direction = new Integer(-unit.direction).byteValue();
                    if (unit.direction < 0) {
                        unit.direction += 128;
                    }
                } else if (unit.moveMode == 3) {
                    unit.moveMode = 0;
                    unit.direction -= 64;
                    if (unit.direction < 0) {
                        unit.direction += 128;
                    }
                }
                // Aims direction the same way opcode 24 aims angle, with 19 again meaning snap.
                int target = GameConfig.directionTable.computeDirection(
                        GameConfig.levelManager.grid[0][0].position[0],
                        GameConfig.levelManager.grid[0][0].position[1],
                        unit.position[0],
                        unit.position[1]
                );
                if (operand == 19) {
                    unit.direction = new Integer(target).byteValue();
                } else {
                    byte turnDir = turnDirection(target, unit.direction);
                    unit.direction += turnDir * operand;
                }
                pos += 2;
                continue;
            }
            if (opcode == 27) {
                // Operand is offset by 12, so 15 requests action 3.
                unit.spawnActionAt(operand - 12);
                pos += 2;
                continue;
            }
            // Unknown opcodes are skipped as a whole pair.
            pos += 2;

        }
    }

    /**
     * Reads a two-byte header and then a body of header[0] * header[1] bytes, and loads it.
     */
    public void loadFromResource(String resourcePath) {
        byte[] header = new byte[2];
        try {
            DataInputStream temp = new DataInputStream(getClass().getResourceAsStream(resourcePath));
            // readFully reads on until every byte asked for has arrived.
            temp.readFully(header, 0x0000, 2);
            // Example: header bytes 8 and 4 give a 32-byte body.
            byte[] data = new byte[header[0] * header[1]];
            temp.readFully(data, 0x0000, header[0] * header[1]);
            temp.close();
            load(data, header[0] * header[1]);
            return;
        } catch (Exception error) {
            return;
        }
    }
}
