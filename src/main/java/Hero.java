/**
 * Controls the player sprite, slot 0 of layer 0 on the board, through flags shared in GameConfig.
 * handleInput turns the input flags into velocities in GameConfig.pointBuffer and picks frames,
 * with pushBack lifting the player and recoilOffset pulling it down when nothing is below. update
 * advances the blink counter, fires GameState.onProgress on a timer and runs a 64-update transfer
 * that begins when the isDirty action is used inside a trigger area and, at its midpoint, moves
 * the camera and player to the area's destination. respawn and updateRespawnTimer handle lost
 * lives and the 30-update window in which the player blinks and ignores contacts other than layer
 * 5.
 */
class Hero {
	// Spawn coordinates used when respawning on level 0 without losing a life.
	int[] spawnPos;
	// Counts updates while GameConfig.menuIndex is set; clears it after 30.
	int respawnTimer;
	// Respawn delay, set on each respawn.
	int respawnDelay;
	// Counts updates between periodic GameState switches; compared against GameConfig.pendingLevel.
	int tickTimer;
	// Bounds that clamp the player's position on each axis.
	int maxScrollX;
	int maxScrollY;
	// Death flag; not used by this class.
	boolean dying;
	// 32x32 trigger areas checked in checkTargetHit.
	int[][] spawnPoints;
	// Destination for each trigger area; a zero x means no destination.
	int[][] targetPoints;
	// First trigger area index for each level.
	static int[] firstArea = { 0, 4, 6, 8, 12, 0, 0, 0 };
	// Index of the trigger area that was hit last.
	int currentTarget;
	// Countdown started when a trigger area is hit; -1 while idle.
	static int moveTimer = -1;
	// 0 idle, 1 moving left, 2 moving right.
	int moveDir;
	// 0 none, 1 after the isDirty action, 2 during the isBoss action.
	int actionState;
	// Cleared on each input update.
	boolean moved;
	// Downward speed; grows while nothing is below the player.
	int recoilOffset;
	// Upward speed; shrinks by 8 on each update.
	static int pushBack = 0;
	// Selects the larger starting pushBack.
	static boolean fastMove = false;
	static int frameTick = 0;
	// 0 faces right, 1 faces left.
	static byte facing = 0;
	/**
	 * Player's world point, built by checkTargetHit for the trigger area test.
	 */
	int probeX;
	int probeY;
	/**
	 * Whether the isBoss action's 64-unit downward shift is applied, so release undoes it exactly
	 * once.
	 */
	static boolean wasMoving = false;
	// Counter for the idle animation.
	int wrapCounter;

	public Hero() {
		spawnPos = new int[2];
		respawnTimer = 0;
		respawnDelay = 96;
		tickTimer = 0;
		// Bounds in sixteenths from the view centre: a viewWidth of 30 gives (15 - 8) * 16 = 112.
		maxScrollX = (GameConfig.viewWidth / 2 - 8) * 16;
		maxScrollY = (GameConfig.viewHeight / 2 - 8) * 16;
		dying = false;
		spawnPoints = new int[][]{
				{832, 896},
				{832, 512},
				{896, 208},
				{160, 592},
				{48, 80},
				{32, 208},
				{560, 592},
				{560, 240},
				{32, 576},
				{560, 96},
				{560, 432},
				{576, 192}
		};
		// Row i is the destination of spawnPoints row i; values are scaled by 16 when used as
		// camera positions.
		targetPoints = new int[][]{
				{48, 64},
				{704, 80},
				{880, 672},
				{0, 0},
				{528, 208},
				{0, 0},
				{32, 96},
				{0, 0},
				{32, 96},
				{288, 576},
				{288, 192},
				{0, 0}
		};
		currentTarget = 0;
		moveDir = 0;
		actionState = 0;
		moved = false;
		recoilOffset = 0;
		wrapCounter = 0;

		// Register this instance
		GameConfig.hero = this;
		// Set spawn point
		spawnPos[0] = 0;
		spawnPos[1] = 16;

		// Initialize the hero
		reset();
	}

	public void reset() {}

	/**
	 * Costs a life when lostLife is true; with 1 life left that reaches 0 and resetGame runs
	 * instead of placing the player.
	 */
	public void respawn(boolean lostLife) {
		// At zero lives or below the game resets instead of respawning.
		if (lostLife)
			GameConfig.lives--;

		if (GameConfig.lives <= 0)
		{
			GameConfig.gameState.resetGame();
			GameConfig.lifeCount = 0;
			GameConfig.itemCount = 0;
			GameConfig.bonusTimer = 0;
		} else
		{
			if (lostLife)
			{
				// init takes coordinates a sixteenth of position, so the position is divided by 16
				// to respawn in place.
				GameConfig.levelManager.grid[0][0].init(GameConfig.levelManager.grid[0][0].position[0] / 16,
						GameConfig.levelManager.grid[0][0].position[1] / 16, (byte) 64,
						(byte) 64, (byte) 0, (byte) 0, 1, 0, (byte) -1, (byte) -1, (byte) 0);
			}
			else
			{
				// Without a lost life the player starts from a fixed point: spawnPos on level 0,
				// otherwise 0, -32.
				if (GameConfig.currentLevel == 0)
				{
					GameConfig.levelManager.grid[0][0].init(spawnPos[0], spawnPos[1], (byte) 64,
							(byte) 64, (byte) 0, (byte) 0, 1, 0, (byte) -1, (byte) -1, (byte) 0);
				} else
				{
					GameConfig.levelManager.grid[0][0].init(0, -32, (byte) 64, (byte) 64,
							(byte) 0, (byte) 0, 1, 0, (byte) -1, (byte) -1, (byte) 0);
				}
			}

			// Opens the protected window: menuIndex starts the 30-update count, bonusTimer 0 makes
			// the player blink and ignore contacts other than layer 5, and lifeCount and itemCount
			// 1 re-enable input and the onProgress timer.
			respawnTimer = 0;
			respawnDelay = 120;
			GameConfig.menuIndex = 1;
			GameConfig.lifeCount = 1;
			GameConfig.itemCount = 1;
			GameConfig.bonusTimer = 0;
			GameConfig.gameState.onSwitch(GameConfig.currentLevel, lostLife);
		}
	}

	/**
	 * Setting bonusTimer to 1 stops the blink and lets resolveCombat hurt the player again.
	 */
	public void updateRespawnTimer() {
		if (GameConfig.menuIndex == 0)
			return;

		respawnTimer++;
		if (respawnTimer == 30) {
			respawnTimer = 0;
			GameConfig.menuIndex = 0;
			GameConfig.bonusTimer = 1;
		}
	}

	public void update() {
		GameConfig.blinkCounter += 1;
		// blinkCounter cycles 0..3 and drives the blinking in Board.renderAll.
		if (GameConfig.blinkCounter >= 4) {
			GameConfig.blinkCounter = 0;
		}
		tickTimer++;

		// tickTimer keeps counting while itemCount is not 1, so onProgress fires at once when it
		// returns to 1 if pendingLevel has already passed.
		if (tickTimer >= GameConfig.pendingLevel && GameConfig.itemCount == 1) {
			GameConfig.gameState.onProgress(GameConfig.currentMode, GameConfig.menuMode);
			tickTimer = 0;
		}

		// Counts down from 64 once per update and settles at -1 65 updates later; the player
		// arrives at the midpoint, 32.
		if (moveTimer != -1) {
			moveTimer--;
			if (moveTimer == 32) {
				// A zero destination x only calls markReady, moving nothing.
				if (targetPoints[currentTarget][0] == 0) {
					GameState.markReady();
				} else {
					// With moveTimer at 32, checkTargetHit moves the camera to the current target
					// instead of starting a transfer, provided the player still stands in a
					// trigger area.
					checkTargetHit();

					GameConfig.levelManager.spawnAtScreen(24, 19, 0, targetPoints[currentTarget][0] + 8, targetPoints[currentTarget][1], 96);
					GameConfig.levelManager.spawnAtScreen(24, 19, 0, targetPoints[currentTarget][0] + 24, targetPoints[currentTarget][1], 32);
					// lifeCount 1 lets handleInput act again after being blocked since the
					// transfer began.
					GameConfig.lifeCount = 1;
					// Must follow the spawnAtScreen calls, since Board.posX and posY still hold
					// the second one's view-relative point; for example posX 65 gives 65 * 16 -
					// 224 = 816.
					GameConfig.levelManager.grid[0][0].position[0] = Board.posX * 16 - 16 * 14;
					GameConfig.levelManager.grid[0][0].position[1] = Board.posY * 16 + 32;
					GameConfig.pointBuffer[0] = 0;
					GameConfig.pointBuffer[1] = 0;
				}
			}
		}
	}

	/**
	 * Makes a position in sixteenths relative to the view centre by removing half the view.
	 */
	public int toLocalX(int globalX) {
		return globalX - ((GameConfig.viewWidth / 2) * 16);
	}

	public int toLocalY(int globalY) {
		return globalY - ((GameConfig.viewHeight / 2) * 16);
	}

	/**
	 * The player's world point is its position plus the camera position, both shifted from
	 * sixteenths, plus half the view, tested against the level's areas from firstArea up to but
	 * not including GameState.openAreas. Edges are exclusive: with area 832, 896 the point 840,
	 * 900 hits but 832, 900 does not.
	 */
	public boolean checkTargetHit() {
		probeX = GameConfig.levelManager.grid[0][0].position[0] >> 4;
		probeY = GameConfig.levelManager.grid[0][0].position[1] >> 4;

		probeX += Level.camera.position[0] >> 4;
		probeY += Level.camera.position[1] >> 4;

		probeX += GameConfig.viewWidth >> 1;
		probeY += GameConfig.viewHeight >> 1;

		for (int i = firstArea[GameConfig.currentLevel]; i < GameState.openAreas; i++) {
			if (probeX > spawnPoints[i][0] && probeX < spawnPoints[i][0] + 32 && probeY > spawnPoints[i][1] && probeY < spawnPoints[i][1] + 32) {
				// A hit cancels any upward push.
				pushBack = 0;

				if (moveTimer == 32) {
					Level.camera.position[0] = toLocalX(targetPoints[currentTarget][0] * 16);
					Level.camera.position[1] = toLocalY(targetPoints[currentTarget][1] * 16);
					Level.clampScroll();
					Level.originX = Level.camera.position[0];
					Level.originY = Level.camera.position[1];
				} else {
					// Outside a transfer a hit starts one: two type 24 units appear at the area,
					// lifeCount 0 stops input and moveTimer begins at 64.
					GameConfig.levelManager.spawnAtScreen(24, 19, 0, spawnPoints[i][0] + 8, spawnPoints[i][1], 96);
					GameConfig.levelManager.spawnAtScreen(24, 19, 0, spawnPoints[i][0] + 24, spawnPoints[i][1], 32);
					GameConfig.lifeCount = 0;
					moveTimer = 64;

					currentTarget = i;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Velocities are cleared on each call, so they stay zero while lifeCount is 0 or the game is
	 * over.
	 */
	public void handleInput() {
		GameConfig.pointBuffer[0] = 0;
		GameConfig.pointBuffer[1] = 0;
		if (GameConfig.lifeCount != 0 && !GameConfig.isGameOver) {
			moveDir = 0;
			actionState = 0;

			// Upward speed fades by 8 per update: from 96 it lasts 12 updates, from 160 it lasts
			// 20.
			if (pushBack != 0) {
				GameConfig.pointBuffer[1] = -pushBack;
				pushBack -= 8;
				if (pushBack <= 0) pushBack = 0;
			}
			// Falling speeds up by 4 per update to a cap of 64; the first unsupported update still
			// moves by 0.
			if (pushBack == 0 && !GameConfig.levelManager.grid[0][0].isBlockedBelow()) {
				GameConfig.pointBuffer[1] = recoilOffset;
				recoilOffset += 4;
				if (recoilOffset >= 64) recoilOffset = 64;
				if (facing == 0) {
					GameConfig.levelManager.grid[0][0].frame = 6;
				}
				if (facing == 1) {
					GameConfig.levelManager.grid[0][0].frame = 7;
				}
			} else {
				recoilOffset = 0;
			}

			// recoilOffset and pushBack both 0 here means the player is supported, since the fall
			// step raises recoilOffset to at least 4. Inside a trigger area the action starts a
			// transfer, and checkTargetHit clears the new pushBack.
			if ((GameConfig.isDirty) && recoilOffset == 0 && pushBack == 0) {
				if (fastMove) pushBack = 160;
				else pushBack = 96;
				actionState = 1;

				if (!checkTargetHit()) {
					if (facing == 0) {
						GameConfig.levelManager.grid[0][0].frame = 6;
					}
					if (facing == 1) {
						GameConfig.levelManager.grid[0][0].frame = 7;
					}
				}
			} else {
				if (GameConfig.isBoss) {
					if (pushBack == 0) {
						if (recoilOffset == 0) {
							actionState = 2;
							if (facing == 0) {
								GameConfig.levelManager.grid[0][0].frame = 8;
							} else {
								GameConfig.levelManager.grid[0][0].frame = 9;
							}
							// The 64-unit shift is applied only on the action's first update.
							if (!wasMoving) {
								GameConfig.levelManager.grid[0][0].position[1] += 64;
							}
							wasMoving = true;
							GameConfig.levelManager.grid[0][0].animIndex = 0;
						}
					}
				} else {
					if (wasMoving) {
						GameConfig.levelManager.grid[0][0].position[1] -= 64;
						if (facing == 0) {
							GameConfig.levelManager.grid[0][0].frame = 0;
						} else {
							GameConfig.levelManager.grid[0][0].frame = 1;
						}
						GameConfig.levelManager.grid[0][0].animIndex = 0;
					}
					wasMoving = false;
				}
			}
			// Both directions are refused during the isBoss action; if both inputs are set, left
			// wins.
			if (GameConfig.isRunning && actionState != 2) {
				moveDir = 1;
				GameConfig.pointBuffer[0] = -GameConfig.playerStartX;
				facing = 1;
			} else if (GameConfig.isTrail && actionState != 2) {
				moveDir = 2;
				GameConfig.pointBuffer[0] = GameConfig.playerStartX;
				facing = 0;
			}

			if (GameConfig.levelManager.grid[0][0].position[0] < -maxScrollX)
				GameConfig.levelManager.grid[0][0].position[0] = -maxScrollX;
			if (GameConfig.levelManager.grid[0][0].position[0] > maxScrollX)
				GameConfig.levelManager.grid[0][0].position[0] = maxScrollX;
			if (GameConfig.levelManager.grid[0][0].position[1] < -maxScrollY)
				GameConfig.levelManager.grid[0][0].position[1] = -maxScrollY;
			if (GameConfig.levelManager.grid[0][0].position[1] > maxScrollY)
				GameConfig.levelManager.grid[0][0].position[1] = maxScrollY;
			moved = false;

			// Idle only when no action, movement, rise or fall is active.
			if (actionState == 0 && moveDir == 0 && pushBack == 0 && recoilOffset == 0) {
				GameConfig.levelManager.grid[0][0].setAnimIndex((byte) 0);
				if (facing == 0) {
					GameConfig.levelManager.grid[0][0].frame = 0;
				}
				if (facing == 1) {
					GameConfig.levelManager.grid[0][0].frame = 1;
				}
				// frame was just set to 0 or 1, so isTransition gives 12 or 13.
				if (GameConfig.isTransition) {
					if (GameConfig.levelManager.grid[0][0].frame >= 12) GameConfig.levelManager.grid[0][0].frame -= 12;
					else GameConfig.levelManager.grid[0][0].frame += 12;
				} else {
					// wrapCounter shows frames 0/1 for updates 1..10 and 10/11 for 11..20, then
					// restarts.
					wrapCounter++;
					if (wrapCounter > 10) {
						GameConfig.levelManager.grid[0][0].frame += 10;
						if (wrapCounter == 20) wrapCounter = 0;
					}
				}
			} else if (moveDir == 1) {
				// On the ground the run animation starts only when animIndex equals
				// GameConfig.stageIndex; in the air a fixed frame is shown, 7 here and 6 for
				// rightward movement.
				if (recoilOffset == 0 && pushBack == 0) {
					if (GameConfig.levelManager.grid[0][0].animIndex == GameConfig.stageIndex)
						GameConfig.levelManager.grid[0][0].setAnimIndex((byte) 2);
				} else {
					GameConfig.levelManager.grid[0][0].frame = 7;
					GameConfig.levelManager.grid[0][0].animIndex = 0;
				}
			} else if (moveDir == 2) {
				if (recoilOffset == 0 && pushBack == 0) {
					if (GameConfig.levelManager.grid[0][0].animIndex == GameConfig.stageIndex)
						GameConfig.levelManager.grid[0][0].setAnimIndex((byte) 1);
				} else {
					GameConfig.levelManager.grid[0][0].frame = 6;
					GameConfig.levelManager.grid[0][0].animIndex = 0;
				}
			}

		}
	}
}
