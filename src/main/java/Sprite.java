/*
 * Game objects on a tile map. Each sprite holds a fixed-point position (sixteenths of a pixel,
 * measured from the view centre), a heading, an animation and a set of trigger slots, all driven
 * by the level manager entry picked by typeId. update runs one tick in a fixed order: the
 * per-object script, angle folding, animation, and timed and one-shot triggers that spawn children
 * into units returned by findFreeUnit. It then moves the sprite relative to its carrier, with tile
 * collision and off-screen culling. getTileAt passes its quadrant bit to getCollisionType through
 * the static cellIndex, and the other statics are scratch values shared by every sprite, so a
 * value is only good until the next sprite method writes it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite {
    /**
     * 1 while the sprite is live; culling in moveAxis, fatal collisions, a vanished carrier and
     * behaviour-3 animations set it to 0.
     */
    byte active;
    byte typeId;  //物品id
    int serial;   //序列号
    byte group;   //所属的组
    /**
     * X and Y in sixteenths of a pixel from the view centre: init multiplies pixel arguments by
     * 16, and render divides back and adds half the view size.
     */
    int[] position = new int[2];
    /**
     * Index into a 128-heading table; moveAxis and update fold negative byte values into 0..127 by
     * adding 128.
     */
    byte direction;  //运动方向
    /**
     * Same 0..127 range as direction; gives spawn headings under trigger flag 8 and picks frames
     * in behaviour 5.
     */
    byte angle; //精灵的旋转角度
    /**
     * Scales the rotTable step: each axis moves by the rotTable value times speed divided by 16
     * sub-units per move.
     */
    int speed;
    byte animIndex;
    byte frame;
    byte frameTick;
    /**
     * True while frames step downwards; set by behaviour-4 ping-pong and by isAnimationDone,
     * cleared by setAnimIndex and init.
     */
    boolean reversing = false;
    /**
     * Per trigger slot: 1 if the slot may fire, 0 if disarmed (flag 32 at init, or after a type-6
     * slot fires).
     */
    byte[] triggerActive = new byte[GameConfig.triggerSlots];
    /**
     * Per-slot tick counter that triggerByType compares with the slot's delay.
     */
    byte[] triggerCount = new byte[GameConfig.triggerSlots];
    /**
     * Copied from the entry's sequenceStart; type-2 triggers run only while it is below 10.
     */
    byte sequenceId;
    /**
     * 1 when the position is kept relative to the grid unit at carrierRow/carrierCol.
     */
    byte riding;
    byte carrierRow;
    byte carrierCol;
    /**
     * Serial of the carrier at attach time; a mismatch later means the grid slot now holds a
     * different sprite.
     */
    int carrierId;
    /**
     * Carrier position added by the last addCarrierDelta and subtracted again by
     * removeCarrierDelta.
     */
    int[] carrierDelta = new int[2];
    byte tempState;
    /**
     * 1 if entry flag 4 is set; only then does moveAndCollide test tiles.
     */
    byte movable;
    /**
     * 1 if entry flag 2 is set; spawnPos then holds the Level origin seen on the previous tick.
     */
    byte autoMove;
    int[] spawnPos = new int[2];
    /**
     * Index into the script loader's objects; that object's runUnitScript drives this sprite at
     * the start of each update.
     */
    int stateIndex;
    SlotTable animator = new SlotTable();
    /**
     * Bit 1 negates the X step and bit 2 the Y step (3 negates both); spawned children receive the
     * trigger's flip flag here.
     */
    int moveMode;
    /**
     * Hit-box half sizes in pixels, read from frame 0 of the entry's image slot; they widen the
     * off-screen cull bounds.
     */
    short halfWidth;
    short halfHeight;

    /**
     * Static scratch shared by all sprites; each value is only meaningful inside the method that
     * just wrote it.
     */
    static int savedY;
    static int sheetIndex;
    static int behaviorType;

    /**
     * Carrier row, carrier column and spawn offset prepared for a child by the spawn methods.
     */
    byte actionType;
    byte actionGroup;
    int[] actionPos = new int[2];

    /**
     * Quadrant bit (1, 2, 4 or 8) left by getTileAt for getCollisionType to mask tile attributes
     * with.
     */
    static int cellIndex = 0;
    static int horizResult;
    static int vertResult;
    static int[] savedPos = new int[2];
    static int tmpIndex;
    static int tmpFlags;

    static int actionIndex;
    static int targetId;
    static int tileValue;
    static int tileAttr;
    static int blockFlags;
    static int actionFlags;
    static int flagMask;
    static int targetKind;
    static int mappedAngle;
    static Sprite effectSpawner;
    static byte actionLayer;
    static byte actionOffset;
    static int actionFlip;

    static int tileX;

    static int probeX;
    static int subX;
    static int subY;
    static int tileY;


    static int probeY;
    static int probeResult;
    static int frameLimit;
    /**
     * Next serial handed out by init; serials tell successive occupants of a grid slot apart.
     */
    static int serialCount;

    public Sprite() {
        this.active = 0;
    }

    /**
     * Probes the collision type 224 sub-units below the sprite, restores Y and reports whether the
     * result is non-zero. When blocked and the hero was not moving, it also subtracts (sheetIndex
     * - 1) * 16 from Y, where sheetIndex is a 0..15 phase taken from camera and sprite Y. E.g.
     * camera Y 320, sprite Y 160 and view height 160 give (20 + 10 + 14 + 80) % 16 = 12, so Y
     * drops by 176.
     */
    public boolean isBlockedBelow() {
        savedY = this.position[1];
        // probe 14 tiles below the current position
        this.position[1] += 224;
        probeResult = getCollisionType();
        // Restored before sheetIndex is computed, so the phase uses the real Y and not the probe
        // Y.
        this.position[1] = savedY;
        sheetIndex = ((Level.camera.position[1] >> 4) + (this.position[1] >> 4) + 14
                + (GameConfig.viewHeight >> 1)) % 16;
        if (probeResult != 0 && !Hero.wasMoving) {
            this.position[1] -= (sheetIndex - 1) * 16;
        }
        if (probeResult != (byte) 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the map tile under the sprite, or 0 outside the map, and leaves the quadrant bit in
     * cellIndex as a side effect; cellIndex must be read before another getTileAt call overwrites
     * it.
     */
    public int getTileAt() {
        // The camera position is truncated to whole tiles and clamped at 0 before being added back
        // as tileX * 16.
        tileX = Level.camera.position[0] / 16;
        tileY = Level.camera.position[1] / 16;
        cellIndex = 0;
        if (tileX < 0) {
            tileX = 0;
        }
        if (tileY < 0) {
            tileY = 0;
        }

        // viewHeight * 8 is half the view in sixteenths, turning the centre-relative position into
        // map space before the divide; e.g. Y 160, viewHeight 160 and camera Y 48 (tileY 3) give
        // (160 + 1280 + 48) / 16 = 93.
        probeY = (this.position[1] + GameConfig.levelSet.viewHeight * 8 + tileY * 16) / 16;
        probeX = (this.position[0] + GameConfig.levelSet.viewWidth * 8 + tileX * 16) / 16;
        // The & mask needs tileSize to be a power of two; dividing by half a tile gives 0 for the
        // left or top half and 1 for the right or bottom half. E.g. tileSize 16 and probeX 37 give
        // 37 & 15 = 5, then 5 / 8 = 0.
        subX = (probeX & GameConfig.levelSet.tileSize - 1) / (GameConfig.levelSet.tileSize / 2);
        subY = (probeY & GameConfig.levelSet.tileSize - 1) / (GameConfig.levelSet.tileSize / 2);
        // quadrant inside the tile, turned into a single bit
        cellIndex = subX + (subY * 2);
        // Quadrant to bit: top-left 1, top-right 2, bottom-left 4, bottom-right 8; e.g. subX 0 and
        // subY 1 give index 2, which becomes bit 4.
        if (cellIndex == 0) {
            cellIndex = 1;
        } else if (cellIndex == 1) {
            cellIndex = 2;
        } else if (cellIndex == 2) {
            cellIndex = 4;
        } else if (cellIndex == 3) {
            cellIndex = 8;
        }
        // Bounds check in tile units; anything outside returns tile 0, so tileInfo[0] decides
        // collisions past the map edges.
        if (probeY / GameConfig.levelSet.tileSize >= 0 && probeX / GameConfig.levelSet.tileSize >= 0 &&
                probeY / GameConfig.levelSet.tileSize < GameConfig.levelSet.mapHeight &&
                probeX / GameConfig.levelSet.tileSize < GameConfig.levelSet.mapWidth) {
            return GameConfig.levelSet.mapData[probeY / GameConfig.levelSet.tileSize][probeX / GameConfig.levelSet.tileSize];
        }
        return 0;
    }

    /**
     * Returns 0 when the tile attribute has no bit for this quadrant, 2 when it has one and the
     * attribute is 16 or more, and 1 otherwise. E.g. attribute 19 in quadrant bit 2 gives 19 & 2 =
     * 2, and 19 >= 16, so 2; attribute 4 in quadrant 8 gives 0.
     */
    public int getCollisionType() {
        tileValue = getTileAt();
        tileAttr = GameConfig.levelSet.tileInfo[tileValue];
        blockFlags = tileAttr & cellIndex;
        if (blockFlags == 0) {
            return 0;
        } else if (tileAttr >= 16) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Moves one step and resolves tiles when movable is 1. Result 1 is fatal: a non-zero kind
     * fires its type-3 triggers and goes inactive, while kind 0 kills and respawns the hero only
     * when bonusTimer is non-zero and the game is not over. Result 2 blocks: each axis is probed
     * on its own, so a blocked axis is rolled back while the other keeps its move.
     */
    public void moveAndCollide() {
        savedPos[0] = this.position[0];
        savedPos[1] = this.position[1];
        if (this.movable == 1) {
            // Checks the spot before moving; a sprite already inside a fatal tile ends the step
            // here.
            horizResult = getCollisionType();
            if (horizResult == 1) {
                if (GameConfig.levelManager.entries[this.typeId].kind != (byte) 0) {
                    triggerByType(3);
                    this.active = 0;
                } else if (!(GameConfig.bonusTimer == 0 || GameConfig.isGameOver)) {
                    triggerByType(3);
                    GameConfig.gameState.killPlayer(-1);
                    GameConfig.hero.respawn(true);
                }
                return;
            } else if (horizResult == 2) {
                if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                    Hero.pushBack = 0;
                }
                // Starting inside a blocking tile shifts the rollback point by the camera delta.
                savedPos[0] = savedPos[0] + Level.camera.delta[0];
                savedPos[1] = savedPos[1] + Level.camera.delta[1];
            }
            // X-only probe: move X, test it, then put X back so the Y probe starts from the
            // original X.
            moveAxis(1);
            if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                // Kind 0 also adds the shared pointBuffer offset on top of its own motion.
                this.position[0] = this.position[0] + GameConfig.pointBuffer[0];
            }
            horizResult = getCollisionType();
            this.position[0] = savedPos[0];
            // Y-only probe from the restored X; Y is then restored too before the real move.
            moveAxis(2);
            if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                this.position[1] = this.position[1] + GameConfig.pointBuffer[1];
            }
            vertResult = getCollisionType();
            this.position[1] = savedPos[1];
            // Real move on both axes, which also runs the off-screen cull; the two probe results
            // decide what to undo.
            moveAxis(0);
            if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                this.position[0] = this.position[0] + GameConfig.pointBuffer[0];
            }
            if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                this.position[1] = this.position[1] + GameConfig.pointBuffer[1];
            }
            if (horizResult == 1 || vertResult == 1) {
                if (GameConfig.levelManager.entries[this.typeId].kind != (byte) 0) {
                    triggerByType(3);
                    this.active = 0;
                } else if (!(GameConfig.bonusTimer == 0 || GameConfig.isGameOver)) {
                    triggerByType(3);
                    this.active = 0;
                    GameConfig.gameState.killPlayer(-1);
                    GameConfig.hero.respawn(true);
                }
                return;
            }
            // A blocked axis snaps back to savedPos, which may include the camera shift made
            // above.
            if (horizResult == 2) {
                this.position[0] = savedPos[0];
            }
            if (vertResult == 2) {
                if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                    Hero.pushBack = 0;
                }
                this.position[1] = savedPos[1];
            }
        } else {
            // Sprites without flag 4 move and cull with no tile tests.
            moveAxis(0);
            if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                this.position[0] = this.position[0] + GameConfig.pointBuffer[0];
            }
            if (GameConfig.levelManager.entries[this.typeId].kind == (byte) 0) {
                this.position[1] = this.position[1] + GameConfig.pointBuffer[1];
            }
        }

    }

    /**
     * z selects the axis to move: 0 moves both and runs the full cull, 1 moves X only and 2 moves
     * Y only.
     */
    public void moveAxis(int z) {
        // Bytes run -128..127, so adding 128 folds them into 0..127 for indexing rotTable, which
        // holds two entries per heading, X then Y.
        if (this.direction < 0) {
            this.direction = (byte) (this.direction + 128);
        }
        if (this.angle < 0) {
            this.angle = (byte) (this.angle + 128);
        }
        if (z == 0) {
            // Each axis steps by rotTable entry * speed / 16; e.g. entry 16 and speed 32 move 32
            // sub-units, two pixels. Integer division truncates toward zero, so entry 3 and speed
            // 5 give 15 / 16 = 0, no motion.
            if (this.moveMode == 1 || this.moveMode == 3) {
                this.position[0] = this.position[0] -
                        GameConfig.directionTable.rotTable[this.direction * 2] * this.speed / 16;
            } else {
                this.position[0] = this.position[0] +
                        GameConfig.directionTable.rotTable[this.direction * 2] * this.speed / 16;
            }
            if (this.moveMode == 2 || this.moveMode == 3) {
                this.position[1] = this.position[1] -
                        GameConfig.directionTable.rotTable[this.direction * 2 + 1] * this.speed / 16;
            } else {
                this.position[1] = this.position[1] +
                        GameConfig.directionTable.rotTable[this.direction * 2 + 1] * this.speed / 16;
            }
            // Cull tests use pixel positions: the sprite is dropped once its half-size plus a
            // margin (8 for shapes 1, 3, 5; 22 for 2, 4, 6) lies wholly past half the view. Shapes
            // 1 and 2 test both axes, 5 and 6 only X, 3 and 4 only Y, and any other shape never
            // culls here. E.g. view width 176, halfWidth 10, shape 1: X below -106 pixels
            // deactivates.
            if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 1) {
                if (this.position[0] / 16 + (this.halfWidth + 8) < (-GameConfig.levelSet.viewWidth) / 2) {
                    this.active = 0;
                } else if (this.position[0] / 16 - (this.halfWidth + 8) > GameConfig.levelSet.viewWidth / 2) {
                    this.active = 0;
                } else if (this.position[1] / 16 + (this.halfHeight + 8) < (-GameConfig.levelSet.viewHeight) / 2) {
                    this.active = 0;
                } else if (this.position[1] / 16 - (this.halfHeight + 8) > GameConfig.levelSet.viewHeight / 2) {
                    this.active = 0;
                }
            } else if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 2) {
                if (this.position[0] / 16 + (this.halfWidth + 22) < (-GameConfig.levelSet.viewWidth) / 2) {
                    this.active = 0;
                } else if (this.position[0] / 16 - (this.halfWidth + 22) > GameConfig.levelSet.viewWidth / 2) {
                    this.active = 0;
                } else if (this.position[1] / 16 + (this.halfHeight + 22) < (-GameConfig.levelSet.viewHeight) / 2) {
                    this.active = 0;
                } else if (this.position[1] / 16 - (this.halfHeight + 22) > GameConfig.levelSet.viewHeight / 2) {
                    this.active = 0;
                }
            } else if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 5) {
                if (this.position[0] / 16 + (this.halfWidth + 8) < (-GameConfig.levelSet.viewWidth) / 2) {
                    this.active = 0;
                } else if (this.position[0] / 16 - (this.halfWidth + 8) > GameConfig.levelSet.viewWidth / 2) {
                    this.active = 0;
                }
            } else if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 6) {
                if (this.position[0] / 16 + (this.halfWidth + 22) < (-GameConfig.levelSet.viewWidth) / 2) {
                    this.active = 0;
                } else if (this.position[0] / 16 - (this.halfWidth + 22) > GameConfig.levelSet.viewWidth / 2) {
                    this.active = 0;
                }
            } else if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 3) {
                if (this.position[1] / 16 + (this.halfHeight + 8) < (-GameConfig.levelSet.viewHeight) / 2) {
                    this.active = 0;
                } else if (this.position[1] / 16 - (this.halfHeight + 8) > GameConfig.levelSet.viewHeight / 2) {
                    this.active = 0;
                }
            } else if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 4) {
                if (this.position[1] / 16 + (this.halfHeight + 22) < (-GameConfig.levelSet.viewHeight) / 2) {
                    this.active = 0;
                } else if (this.position[1] / 16 - (this.halfHeight + 22) > GameConfig.levelSet.viewHeight / 2) {
                    this.active = 0;
                }
            }

        } else {
            // z - 1 maps 1 to X and 2 to Y; moveMode equal to z, or 3, negates that axis.
            if (this.moveMode == z || this.moveMode == 3) {
                this.position[z - 1] = this.position[z - 1] -
                        GameConfig.directionTable.rotTable[this.direction * 2 + (z - 1)] * this.speed / 16;
            } else {
                this.position[z - 1] = this.position[z - 1] +
                        GameConfig.directionTable.rotTable[this.direction * 2 + (z - 1)] * this.speed / 16;
            }
            // Single-axis moves cull only for shapes 1 and 2, comparing the moved coordinate with
            // the width-based bounds whichever axis it is.
            if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 1) {
                if (this.position[z - 1] / 16 + (this.halfWidth + 8) < (-GameConfig.levelSet.viewWidth) / 2) {
                    this.active = 0;
                } else if (this.position[z - 1] / 16 - (this.halfWidth + 8) > GameConfig.levelSet.viewWidth / 2) {
                    this.active = 0;
                }
            } else if (GameConfig.levelManager.entries[this.typeId].shape == (byte) 2) {
                if (this.position[z - 1] / 16 + (this.halfWidth + 22) < (-GameConfig.levelSet.viewWidth) / 2) {
                    this.active = 0;
                } else if (this.position[z - 1] / 16 - (this.halfWidth + 22) > GameConfig.levelSet.viewWidth / 2) {
                    this.active = 0;
                }
            }
        }
    }

    /**
     * Spawns the child described by frames[index] into a free unit of the child's kind in this
     * group, and does nothing if findFreeUnit returns null. The child's heading is the frame's
     * angleOffset plus this angle (flag 8) or this direction. With flag 16 it is instead
     * computeDirection of grid[0][0]'s position and this position, plus angleOffset.
     */
    public void spawnActionAt(int index) {
        actionIndex = index;
        targetId = GameConfig.levelManager.entries[this.typeId].frames[actionIndex].entryIndex;
        targetKind = GameConfig.levelManager.entries[targetId].kind;
        effectSpawner = GameConfig.levelManager.findFreeUnit(targetKind, this.group);
        if (effectSpawner != null) {
            // Read right after findFreeUnit; it becomes the child's group argument.
            actionLayer = GameConfig.levelManager.getLastFreeRow();
            actionOffset = GameConfig.levelManager.entries[this.typeId].frames[actionIndex].angleOffset;
            actionFlags = GameConfig.levelManager.entries[this.typeId].frames[actionIndex].flags;
            flagMask = actionFlags & 8;
            if (flagMask == 8) {
                actionOffset = (byte) (actionOffset + this.angle);
            } else {
                actionOffset = (byte) (actionOffset + this.direction);
            }
            flagMask = actionFlags & 16;
            if (flagMask == 16) {
                mappedAngle = GameConfig.directionTable.computeDirection(
                        GameConfig.levelManager.grid[0][0].position[0],
                        GameConfig.levelManager.grid[0][0].position[1],
                        this.position[0], this.position[1]);
                // Flag 16 discards the flag-8 choice entirely; only angleOffset is added back.
                actionOffset = (byte) mappedAngle;
                actionOffset = (byte) (actionOffset +
                        GameConfig.levelManager.entries[this.typeId].frames[actionIndex].angleOffset);
            }
            // Flag 64 is passed as the child's moveMode, so 1 negates the child's X step.
            actionFlip = 0;
            flagMask = actionFlags & 64;
            if (flagMask == 64) {
                actionFlip = 1;
            }
            actionType = GameConfig.levelManager.entries[this.typeId].kind;
            actionGroup = (byte) this.group;
            // By default the child's carrier row and column are this sprite's kind and group; flag
            // 4 passes on this sprite's own carrierRow and carrierCol instead.
            flagMask = actionFlags & 4;
            if (flagMask == 4) {
                actionType = carrierRow;
                actionGroup = carrierCol;
            }
            // init takes pixels and multiplies by 16, so position / 16 plus the frame offset
            // places the child; the same byte serves as both its direction and its angle.
            effectSpawner.init(this.position[0] / 16 + GameConfig.levelManager.entries[this.typeId].frames[actionIndex].offset[0], this.position[1] / 16 +
                    GameConfig.levelManager.entries[this.typeId].frames[actionIndex].offset[1],
                    (byte) actionOffset, (byte) actionOffset,
                    GameConfig.levelManager.entries[this.typeId].frames[actionIndex].speed,
                    GameConfig.levelManager.entries[this.typeId].frames[actionIndex].entryIndex,
                    GameConfig.levelManager.entries[this.typeId].frames[actionIndex].stateIndex, actionFlip, actionType, actionGroup, actionLayer);

        }
    }

    /**
     * Runs every armed trigger slot whose triggerType equals type. Types 1 and 2 are timed: the
     * slot counts calls and fires on reaching its delay, while any other type fires on every call.
     * Type 6 disarms its slot after firing, so it fires once until init arms it again. Firing
     * spawns a child much as spawnActionAt does, with an extra offset rotation for behaviour-5
     * animations.
     */
    public void triggerByType(int type) {
        for (int i = 0; i < GameConfig.triggerSlots; i = i + 1) {
            blockFlags = GameConfig.levelManager.entries[this.typeId].frames[i].triggerType;
            if (blockFlags == type) {
                if (triggerActive[i] == (byte) 1) {
                    // With flag 2 the delay follows lastKey: 1 halves it and 2 doubles it; e.g.
                    // delay 10 with lastKey 1 fires every 5th call.
                    frameLimit = GameConfig.levelManager.entries[this.typeId].frames[i].delay;
                    actionFlags = GameConfig.levelManager.entries[this.typeId].frames[i].flags & 2;
                    if (actionFlags == 2) {
                        if (GameConfig.lastKey == 1) {
                            frameLimit = GameConfig.levelManager.entries[this.typeId].frames[i].delay / 2;
                        } else if (GameConfig.lastKey == 2) {
                            frameLimit = GameConfig.levelManager.entries[this.typeId].frames[i].delay * 2;
                        }
                    }
                    triggerCount[i] = (byte) (triggerCount[i] + 1);
                    // The counter resets on every firing even when no free unit is found, so a
                    // full pool skips that shot instead of retrying on the next tick.
                    if (triggerCount[i] >= frameLimit || !(type == 1 || type == 2)) {
                        triggerCount[i] = (byte) 0;
                        if (blockFlags == 6) {
                            triggerActive[i] = (byte) 0;
                        }
                        // These statics are shared: init on the child can run triggerByType again
                        // and overwrite them, which is why each loop pass reloads every value
                        // before use.
                        targetId = GameConfig.levelManager.entries[this.typeId].frames[i].entryIndex;
                        targetKind = GameConfig.levelManager.entries[targetId].kind;
                        effectSpawner = GameConfig.levelManager.findFreeUnit(targetKind, this.group);
                        if (effectSpawner != null) {
                            actionPos[0] = GameConfig.levelManager.entries[this.typeId].frames[i].offset[0];
                            actionPos[1] = GameConfig.levelManager.entries[this.typeId].frames[i].offset[1];
                            actionLayer = GameConfig.levelManager.getLastFreeRow();
                            actionOffset = GameConfig.levelManager.entries[this.typeId].frames[i].angleOffset;
                            actionFlags = GameConfig.levelManager.entries[this.typeId].frames[i].flags;
                            flagMask = actionFlags & 8;
                            if (flagMask == 8) {
                                if (GameConfig.levelManager.entries[this.typeId].behaviors[this.animIndex] == (byte) 5) {
                                    // For angle-driven frames (behaviour 5) the heading is rebuilt
                                    // from the current frame as angleBase + (frame - charMin) *
                                    // angleScale; e.g. base 0, scale 8 and a frame three past
                                    // charMin give 24.
                                    int d = GameConfig.levelManager.entries[this.typeId].angleBase[this.animIndex]
                                            + (this.frame - GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex]) *
                                            GameConfig.levelManager.entries[this.typeId].angleScale[this.animIndex];
                                    actionOffset = (byte) (actionOffset + d);
                                    // rotateOffset writes its result into DirectionTable.offsets,
                                    // which then replaces the frame's plain offset as the spawn
                                    // point.
                                    DirectionTable.rotateOffset(GameConfig.levelManager.entries[this.typeId].frames[i].offset[1],
                                            (GameConfig.levelManager.entries[this.typeId].frames[i].offset[0] + actionOffset));
                                    actionPos[0] = DirectionTable.offsets[0];
                                    actionPos[1] = DirectionTable.offsets[1];
                                } else {
                                    actionOffset = (byte) (actionOffset + this.angle);
                                }
                            } else {
                                actionOffset = (byte) (actionOffset + this.direction);
                            }
                            flagMask = actionFlags & 16;
                            if (flagMask == 16) {
                                mappedAngle = GameConfig.directionTable.computeDirection(GameConfig.levelManager.grid[0][0].position[0]
                                        , GameConfig.levelManager.grid[0][0].position[1], this.position[0], this.position[1]);
                                actionOffset = (byte) mappedAngle;
                                actionOffset = (byte) (actionOffset +
                                        GameConfig.levelManager.entries[this.typeId].frames[i].angleOffset);
                            }
                            actionFlip = 0;
                            flagMask = actionFlags & 64;
                            if (flagMask == 64) {
                                actionFlip = 1;
                            }
                            actionType = GameConfig.levelManager.entries[this.typeId].kind;
                            actionGroup = (byte) this.group;
                            flagMask = actionFlags & 4;
                            if (flagMask == 4) {
                                actionType = carrierRow;
                                actionGroup = carrierCol;
                            }
                            effectSpawner.init(this.position[0] / 16 + actionPos[0],
                                    this.position[1] / 16 + actionPos[1], (byte) actionOffset,
                                    (byte) actionOffset, GameConfig.levelManager.entries[this.typeId].frames[i].speed,
                                    GameConfig.levelManager.entries[this.typeId].frames[i].entryIndex,
                                    GameConfig.levelManager.entries[this.typeId].frames[i].stateIndex,
                                    actionFlip, actionType, actionGroup, actionLayer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances frame by the entry's behaviour for animIndex: 1 loops, 2 plays once and holds
     * maxFrame, 3 plays once and then deactivates, 4 ping-pongs between charMin and maxFrame, and
     * 5 picks the frame from angle. A frame change happens each time frameTick reaches the
     * duration. While reversing, any behaviour steps back to charMin and stays there.
     */
    public void updateAnimation() {
        behaviorType = GameConfig.levelManager.entries[this.typeId].behaviors[this.animIndex];
        if (!this.reversing) {
            if (behaviorType == 1 || behaviorType == 2 || behaviorType == 3) {
                this.frameTick = (byte) (this.frameTick + 1);
                if (this.frameTick >= GameConfig.levelManager.entries[this.typeId].durations[this.animIndex]) {
                    this.frameTick = (byte) 0;
                    this.frame = (byte) (this.frame + 1);
                    // Overshooting maxFrame first wraps to charMin; behaviour 2 then overrides
                    // that with maxFrame, so it holds the last frame.
                    if (this.frame > GameConfig.levelManager.entries[this.typeId].maxFrame[this.animIndex]) {
                        this.frame = GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex];
                        if (behaviorType == 3) {
                            this.active = 0;
                        } else if (behaviorType == 2) {
                            this.frame = GameConfig.levelManager.entries[this.typeId].
                                    maxFrame[this.animIndex];
                        }
                    }
                }
            } else if (behaviorType == 4) {
                this.frameTick = (byte) (this.frameTick + 1);
                if (this.frameTick >= GameConfig.levelManager.entries[this.typeId].durations[this.animIndex]) {
                    this.frameTick = (byte) 0;
                    this.frame = (byte) (this.frame + 1);
                    // Behaviour 4 turns around when the frame equals maxFrame exactly, so maxFrame
                    // shows for one full duration before the first step back.
                    if (this.frame == GameConfig.levelManager.entries[this.typeId].maxFrame[this.animIndex]) {
                        this.frame = GameConfig.levelManager.entries[this.typeId].maxFrame[this.animIndex];
                        this.reversing = true;
                    }
                }
            } else if (behaviorType == 5) {
                byte d = GameConfig.levelManager.entries[this.typeId].angleBase[this.animIndex];
                byte scale = GameConfig.levelManager.entries[this.typeId].angleScale[this.animIndex];
                this.frame = GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex];
                // Angle minus angleBase is wrapped into 0..127 and divided by angleScale, which
                // must be non-zero or the division throws ArithmeticException. E.g. base 16 and
                // scale 8: angle 40 gives 3 frames past charMin, while angle 8 wraps to 120, gives
                // 15 and is then clamped to maxFrame.
                int delta = this.angle - d;
                if (delta < 0) {
                    delta += 128;
                }
                if (delta >= 128) {
                    delta -= 128;
                }
                this.frame = (byte) (this.frame + (delta / scale));
                if (this.frame > GameConfig.levelManager.entries[this.typeId].maxFrame[this.animIndex]) {
                    this.frame = GameConfig.levelManager.entries[this.typeId].maxFrame[this.animIndex];
                }
                if (this.frame < GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex]) {
                    this.frame = GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex];
                }
            }
        } else {
            this.frameTick = (byte) (this.frameTick + 1);
            if (this.frameTick >= GameConfig.levelManager.entries[this.typeId].durations[this.animIndex]) {
                this.frameTick = (byte) 0;
                this.frame = (byte) (this.frame - 1);
                // Only behaviour 4 leaves reverse mode here; other behaviours stay at charMin with
                // reversing true until setAnimIndex or init clears it.
                if (this.frame <= GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex]) {
                    this.frame = GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex];
                    if (behaviorType == 4) {
                        this.reversing = false;
                    }
                }
            }

        }
    }

    /**
     * Starts or keeps reverse playback by setting reversing, then returns true once frame is back
     * at charMin, or at once for behaviour 1. Repeated calls across ticks let updateAnimation walk
     * the frame down until this returns true.
     */
    public boolean isAnimationDone() {
        this.reversing = true;
        behaviorType = GameConfig.levelManager.entries[this.typeId].behaviors[this.animIndex];
        if (this.frame == GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex]) {
            return true;
        }
        if (behaviorType == 1) {
            return true;
        }
        return false;
    }

    /**
     * Switches animation and restarts it at charMin in forward mode; index must be valid for the
     * entry's behaviour, duration and frame arrays.
     */
    public void setAnimIndex(byte index) {
        this.reversing = false;
        this.animIndex = index;
        this.frameTick = (byte) 0;
        this.frame = GameConfig.levelManager.entries[this.typeId].charMin[this.animIndex];
    }

    /**
     * Subtracts the carrier position added last tick so movement runs in carrier-relative space;
     * addCarrierDelta then adds the carrier's current position. E.g. a carrier moving from 100 to
     * 130 with the rider at 120: 120 - 100 = 20, then 20 + 130 = 150, so the rider moves 30 with
     * it.
     */
    public void removeCarrierDelta() {
        if (this.riding == 1) {
            // A changed serial means the grid slot now holds another sprite; that case or an
            // inactive carrier destroys the rider after its type-3 triggers.
            if (GameConfig.levelManager.grid[this.carrierRow][this.carrierCol].serial != this.carrierId ||
                    GameConfig.levelManager.grid[this.carrierRow][this.carrierCol].active == 0) {
                triggerByType(3);
                this.riding = 0;
                this.active = 0;
            } else {
                this.position[0] =
                        this.position[0] - this.carrierDelta[0];
                this.position[1] =
                        this.position[1] - this.carrierDelta[1];
            }
        }
    }

    public void addCarrierDelta() {
        if (this.riding == 1) {
            this.carrierDelta[0] = GameConfig.levelManager.grid[this.carrierRow][this.carrierCol].position[0];
            this.carrierDelta[1] = GameConfig.levelManager.grid[this.carrierRow][this.carrierCol].position[1];
            this.position[0] =
                    this.position[0] + this.carrierDelta[0];
            this.position[1] =
                    this.position[1] + this.carrierDelta[1];
        }
    }

    /**
     * Shifts position by the change in the Level origin since the last tick, in the opposite
     * direction: origin X rising from 100 to 104 moves the sprite by -4.
     */
    public void applyAutoMove() {
        if (this.autoMove == 1) {
            int xDiff = this.spawnPos[0] - Level.originX;
            this.spawnPos[0] = Level.originX;
            int yDiff = this.spawnPos[1] - Level.originY;
            this.spawnPos[1] = Level.originY;
            this.position[0] += xDiff;
            this.position[1] += yDiff;
        }
    }


    /**
     * One tick in a fixed order: script first, then angle folding (the script may leave negative
     * bytes), animation and triggers. Movement is wrapped between removing and re-adding the
     * carrier offset, so moveAndCollide and applyAutoMove act on the carrier-relative position.
     */
    public void update() {
        GameConfig.scriptLoader.objects[this.stateIndex].runUnitScript(this);
        if (this.direction < 0) {
            this.direction = (byte) (this.direction + 128);
        }
        if (this.angle < 0) {
            this.angle = (byte) (this.angle + 128);
        }
        updateAnimation();
        triggerByType(1);
        // Type-2 triggers stop once sequenceId reaches 10; type 6 always runs but fires only once
        // per arming.
        if (this.sequenceId < 10) {
            triggerByType(2);
        }
        triggerByType(6);
        removeCarrierDelta();
        moveAndCollide();
        applyAutoMove();
        addCarrierDelta();
    }


    /**
     * Places the sprite at pixel (x, y), stored times 16, and resets animation, triggers and
     * movement flags from entry typeId. A carrierRow of -1 means no carrier to attach, and
     * autoMove (flag 2) takes precedence over carrier attachment.
     */
    public void init(int x, int y, byte direction, byte angle, byte speed, byte typeId,
                     int stateIndex, int moveMode, byte carrierRow, byte carrierCol, byte group) {
        this.group = group;
        this.stateIndex = stateIndex;
        this.moveMode = moveMode;
        this.animator.clear();
        this.typeId = typeId;
        this.position[0] = x * 16;
        this.position[1] = y * 16;
        this.direction = direction;
        this.angle = angle;
        this.speed = speed;
        this.animIndex = 0;
        this.frame = GameConfig.levelManager.entries[typeId].charMin[this.animIndex];
        this.frameTick = (byte) 0;
        this.reversing = false;
        this.sequenceId = GameConfig.levelManager.entries[typeId].sequenceStart;
        this.riding = GameConfig.levelManager.entries[typeId].ridable;
        this.autoMove = (byte) 0;
        this.movable = 0;
        if ((GameConfig.levelManager.entries[typeId].flags & 4) == 4) {
            this.movable = 1;
        }
        if ((GameConfig.levelManager.entries[typeId].flags & 2) == 2) {
            this.spawnPos[0] = Level.originX;
            this.spawnPos[1] = Level.originY;
            this.autoMove = 1;
        } else {
            if (this.riding == 1) {
                if (carrierRow != -1) {
                    this.carrierRow = carrierRow;
                    this.carrierCol = carrierCol;
                    this.carrierDelta[0] = GameConfig.levelManager.grid[carrierRow][carrierCol].position[0];
                    this.carrierDelta[1] = GameConfig.levelManager.grid[carrierRow][carrierCol].position[1];
                    this.carrierId = GameConfig.levelManager.grid[carrierRow][carrierCol].serial;
                }
            }

        }
        this.active = 1;
        // Serials grow by one per init and let riders notice that their carrier's slot has been
        // reused.
        this.serial = serialCount;
        serialCount++;
        // Half sizes come from frame 0 only, so cull bounds don't follow later frames.
        this.halfWidth = (short) GameConfig.levelManager.imageCache.tileImages
                [GameConfig.levelManager.entries[typeId].slotIndex][0].hitW;
        this.halfHeight = (short) GameConfig.levelManager.imageCache.tileImages
                [GameConfig.levelManager.entries[typeId].slotIndex][0].hitH;
        boolean spawnTriggers = false;
        for (int i = 0; i < GameConfig.triggerSlots; i = i + 1) {
            this.triggerCount[i] = (byte) 0;
            // Flag 32 starts the slot disarmed.
            if ((GameConfig.levelManager.entries[this.typeId].frames[i].flags & 32) == 32) {
                this.triggerActive[i] = (byte) 0;
            } else {
                this.triggerActive[i] = (byte) 1;
            }
            blockFlags = GameConfig.levelManager.entries[this.typeId].frames[i].triggerType;
            // Type-5 triggers fire at spawn, once each, after every slot has been armed.
            if (blockFlags == 5) {
                spawnTriggers = true;
            }
        }
        if (spawnTriggers) {
            triggerByType(5);
        }
    }

    /**
     * Switches the script that update runs and clears animator, as init does.
     */
    public void setState(int index) {
        this.stateIndex = index;
        this.animator.clear();
    }

    /**
     * Entry flag 8 hides the frame image, but updateEnemySprite is still called with the same
     * centre point. That call uses >> 4, which floors, while the image uses / 16, which truncates
     * toward zero, so negative positions can differ by one pixel: -17 gives -1 with / 16 and -2
     * with >> 4.
     */
    public void render(Graphics g) {
        flagMask = GameConfig.levelManager.entries[this.typeId].flags & 8;
        if (flagMask != 8) {
            Image frame = GameConfig.levelManager.imageCache.tileImages
                    [GameConfig.levelManager.entries[this.typeId].slotIndex][this.frame].image;
            int dx = (this.position[0] / 16) + GameConfig.levelSet.viewWidth / 2;
            int dy = (this.position[1] / 16) + GameConfig.levelSet.viewHeight / 2;
            g.drawImage(frame, dx, dy, Graphics.HCENTER | Graphics.VCENTER);
        }
        GameConfig.gameState.updateEnemySprite(g, this,
                (this.position[0] >> 4) + (GameConfig.levelSet.viewWidth >> 1),
                (this.position[1] >> 4) + (GameConfig.levelSet.viewHeight >> 1));
    }

}
