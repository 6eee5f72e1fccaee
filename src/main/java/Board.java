/*
 * Keeps every game object in a grid of six layers of reusable sprites and a table of object
 * records read from /sets/objects.ame, which give each type its layer, hit boxes, combat role and
 * score. Spawning fills the first inactive sprite of the type's layer, and deactivating a sprite
 * frees it for reuse. Each frame updateAll moves every active sprite and at once tests it against
 * the layers it attacks, then renderAll draws the layers in an order that depends on
 * Hero.moveTimer. Layer 0 holds only slot 0, the player, so each loop over layer 0 skips its other
 * slots. Loop counters and intermediate values live in fields rather than locals, so they are
 * shared between calls.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Board {
	/**
	 * Object records indexed by type id; a record whose flagBits byte is 0 is left null after
	 * loading.
	 */
	LevelData entries[] = new LevelData[GameConfig.entityCount];
	/**
	 * Scratch space holding one raw record while loadObjects unpacks it.
	 */
	byte buffer[];
	/**
	 * Sprites indexed [layer][slot]; an object's layer comes from its record's kind byte.
	 */
	Sprite grid[][] = new Sprite[6][GameConfig.pageSize];
	int cursor;
	int entryCount;
	int stride;
	CharImageCache imageCache = new CharImageCache();
	int slot;
	/**
	 * Slot index found by the latest successful findFreeUnit call.
	 */
	byte lastFreeRow;
	/**
	 * Scratch bounds for overlapsRect: minX and maxX hold the first interval on the axis being
	 * tested, minY and maxY the second, whichever axis that is.
	 */
	int minX;
	int maxX;
	int minY;
	int maxY;
	int radius;
	int halfSize;
	boolean overlaps = false;
	/**
	 * Scratch values for checkCollision: the two type ids and the current box of each sprite, in
	 * position units.
	 */
	int srcType;
	int dstType;
	int srcLeft;
	int srcTop;
	int srcWidth;
	int srcHeight;
	int dstLeft;
	int dstTop;
	int dstWidth;
	int dstHeight;
	int scanIndex;
	int lastX;
	int mark;
	/**
	 * View-relative coordinates from the latest spawnAtScreen call; Hero.update reads them to
	 * place the player beside the units just spawned.
	 */
	static int posX = 0;
	static int posY = 0;

	/**
	 * Registers this board globally and creates every sprite up front, so spawning never
	 * allocates; layer 0 gets only slot 0.
	 */
	public Board()
	{
		GameConfig.levelManager = this;
		buffer = new byte[GameConfig.recordSize];
		cursor = 0;
		while (cursor < GameConfig.pageSize)
		{
			if (cursor == 0)
				grid[0][cursor] = new Sprite();
			grid[1][cursor] = new Sprite();
			grid[2][cursor] = new Sprite();
			grid[3][cursor] = new Sprite();
			grid[4][cursor] = new Sprite();
			grid[5][cursor] = new Sprite();
			cursor++;
		}
	}

	/**
	 * After kind and shape, a record holds four arrays of animCount bytes, then triggerSlots
	 * frames of 9 bytes, then single fields and box tables, then two more arrays of animCount
	 * bytes. For example with animCount 4 and triggerSlots 2 the tail starts at 2 + 16 + 18 = 36,
	 * so hitY is byte 39 and flagBits byte 57.
	 */
	public void loadObjects()
	{
		entryCount = GameConfig.triggerSlots;
		stride = GameConfig.animCount;
		try
		{
			DataInputStream resourceAsStream = new DataInputStream(getClass().getResourceAsStream("/sets/objects.ame"));
			cursor = 0;
			while (cursor < GameConfig.entityCount)
			{
				entries[cursor] = new LevelData();
				// Each record is read in full as one block of recordSize bytes.
				resourceAsStream.readFully(buffer, 0, GameConfig.recordSize);
				entries[cursor].kind = buffer[0];
				entries[cursor].shape = buffer[1];
				slot = 0;
				while (slot < GameConfig.animCount)
				{
					entries[cursor].behaviors[slot] = buffer[2 + slot];
					entries[cursor].durations[slot] = buffer[2 + stride + slot];
					entries[cursor].charMin[slot] = buffer[2 + stride * 2 + slot];
					entries[cursor].maxFrame[slot] = buffer[2 + stride * 3 + slot];
					slot++;
				}
				slot = 0;
				while (slot < entryCount)
				{
					// Frame k occupies 9 consecutive bytes starting at 2 + 4 * stride + 9k.
					entries[cursor].frames[slot].triggerType = buffer[2 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].flags = buffer[3 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].delay = buffer[4 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].offset[0] = buffer[5 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].offset[1] = buffer[6 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].angleOffset = buffer[7 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].speed = buffer[8 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].entryIndex = buffer[9 + stride * 4 + slot * 9];
					entries[cursor].frames[slot].stateIndex = buffer[10 + stride * 4 + slot * 9];
					slot++;
				}
				entries[cursor].slotIndex = buffer[2 + stride * 4 + entryCount * 9];
				entries[cursor].flags = buffer[3 + stride * 4 + entryCount * 9];
				entries[cursor].sequenceStart = buffer[4 + stride * 4 + entryCount * 9];
				entries[cursor].hitY = buffer[5 + stride * 4 + entryCount * 9];
				entries[cursor].colorTable[0] = buffer[6 + stride * 4 + entryCount * 9];
				entries[cursor].colorTable[1] = buffer[7 + stride * 4 + entryCount * 9];
				entries[cursor].colorTable[2] = buffer[8 + stride * 4 + entryCount * 9];
				slot = 0;
				while (slot < 3)
				{
					// Box k has its offset pair at tail + 9 + 2k and its size pair six bytes
					// later, so offsets fill tail bytes 9..14 and sizes 15..20.
					entries[cursor].frameTable[slot][0] = buffer[9 + stride * 4 + entryCount * 9 + slot * 2];
					entries[cursor].frameTable[slot][1] = buffer[10 + stride * 4 + entryCount * 9 + slot * 2];
					entries[cursor].frameRects[slot][0] = buffer[15 + stride * 4 + entryCount * 9 + slot * 2];
					entries[cursor].frameRects[slot][1] = buffer[16 + stride * 4 + entryCount * 9 + slot * 2];
					slot++;
				}
				entries[cursor].slot = buffer[21 + stride * 4 + entryCount * 9];
				entries[cursor].ridable = buffer[22 + stride * 4 + entryCount * 9];
				entries[cursor].flagBits = buffer[23 + stride * 4 + entryCount * 9];
				entries[cursor].flagMask = buffer[24 + stride * 4 + entryCount * 9];
				slot = 0;
				while (slot < GameConfig.animCount)
				{
					entries[cursor].angleBase[slot] = buffer[25 + stride * 4 + entryCount * 9 + slot];
					entries[cursor].angleScale[slot] = buffer[25 + stride * 4 + entryCount * 9 + stride + slot];
					slot++;
				}
				// The discarded record was still read in full, so the stream stays aligned on the
				// next record.
				if (entries[cursor].flagBits == 0)
				{
					entries[cursor] = null;
					System.gc();
				}
				cursor++;
			}
			resourceAsStream.close();
		}
		catch (Exception ex)
		{
			// Any read failure, including a file shorter than entityCount records, only prints a
			// message; records not yet reached stay null.
			System.out.println("Error!");
		}
	}

	/**
	 * Returns the first inactive sprite of a layer at or after slot i; layer 0 and a full layer
	 * yield null, and lastFreeRow then keeps its old value.
	 */
	public Sprite findFreeUnit(int type, int i)
	{
		cursor = i;
		while (cursor < GameConfig.pageSize)
		{
			if (type == 0)
				return null;
			if (grid[type][cursor].active == 0)
			{
				lastFreeRow = (byte) cursor;
				return grid[type][cursor];
			}
			cursor++;
		}
		return null;
	}

	public byte getLastFreeRow()
	{
		return lastFreeRow;
	}

	/**
	 * Settles a contact between sprite A (lIndex, iIndex) and sprite B (lVal, iVal) by the hitY
	 * role byte of each type. A sprite's sequenceId serves as its hit points and, when it strikes,
	 * as its damage; points come from the destroyed type's slot byte.
	 */
	public void resolveCombat(int lIndex, int iIndex, int lVal, int iVal)
	{
		// While bonusTimer is 0 or the game is over, the player ignores every contact except with
		// layer 5.
		if (lIndex == 0 && lVal != 5 && (GameConfig.bonusTimer == 0 || GameConfig.isGameOver))
			return;
		byte typeA = grid[lIndex][iIndex].typeId;
		byte typeB = grid[lVal][iVal].typeId;
		byte powerA = grid[lIndex][iIndex].sequenceId;
		byte powerB = grid[lVal][iVal].sequenceId;
		// Role 2 striking role 1: A is spent and B loses A's sequenceId. For example A at 3
		// against B at 2 leaves B at -1, so B is removed and scores.
		if (entries[typeA].hitY == 2 && entries[typeB].hitY == 1)
		{
			grid[lIndex][iIndex].triggerByType(3);
			grid[lVal][iVal].sequenceId -= powerA;
			if (grid[lVal][iVal].sequenceId <= 0)
			{
				grid[lVal][iVal].triggerByType(3);
				grid[lVal][iVal].active = 0;
				GameConfig.lastScore += entries[typeB].slot;
				GameConfig.gameState.onEvent(typeB, lVal, iVal);
			}
			grid[lIndex][iIndex].active = 0;
		}
		else if (entries[typeA].hitY == 1 && entries[typeB].hitY == 2)
		{
			// Role 1 hit by role 2 mirrors the case above; if A is the player it also reopens the
			// protected window that Hero.updateRespawnTimer closes after 30 updates.
			grid[lVal][iVal].triggerByType(3);
			grid[lIndex][iIndex].sequenceId -= powerB;
			if (lIndex == 0)
			{
				GameConfig.menuIndex = 1;
				GameConfig.bonusTimer = 0;
			}
			if (grid[lIndex][iIndex].sequenceId <= 0)
			{
				grid[lIndex][iIndex].triggerByType(3);
				// The player slot is never deactivated here; killPlayer handles it instead.
				if (lIndex == 0)
					GameConfig.gameState.killPlayer(typeB);
				else
					grid[lIndex][iIndex].active = 0;
				GameConfig.lastScore += entries[typeA].slot;
				GameConfig.gameState.onEvent(typeA, lIndex, iIndex);
			}
			grid[lVal][iVal].active = 0;
		}
		else if (entries[typeA].hitY == 1 && entries[typeB].hitY == 1)
		{
			// Role 1 against role 1: types 21, 22, 23 and 25 as B cause nothing; otherwise A loses
			// 1, while B is removed only if its own sequenceId is already at most 0.
			if (grid[lVal][iVal].typeId == 21 || grid[lVal][iVal].typeId == 22 || grid[lVal][iVal].typeId == 23 || grid[lVal][iVal].typeId == 25)
				return;
			grid[lIndex][iIndex].sequenceId -= 1;
			if (lIndex == 0)
			{
				GameConfig.menuIndex = 1;
				GameConfig.bonusTimer = 0;
			}
			if (grid[lIndex][iIndex].sequenceId <= 0)
			{
				grid[lIndex][iIndex].triggerByType(3);
				if (lIndex == 0)
					GameConfig.gameState.killPlayer(typeB);
				else
					grid[lIndex][iIndex].active = 0;
				GameConfig.lastScore += entries[typeA].slot;
				GameConfig.gameState.onEvent(typeA, lIndex, iIndex);
			}
			if (grid[lVal][iVal].sequenceId <= 0)
			{
				grid[lVal][iVal].triggerByType(3);
				GameConfig.lastScore += entries[typeB].slot;
				GameConfig.gameState.onEvent(typeB, lVal, iVal);
				grid[lVal][iVal].active = 0;
			}
		}
		else if (entries[typeA].hitY == 1 && entries[typeB].hitY == 3)
		{
			// Role 1 meeting role 3: B is removed and scores at once, and its frame and position
			// go to onGameEvent.
			grid[lVal][iVal].triggerByType(3);
			grid[lVal][iVal].active = 0;
			GameConfig.lastScore += entries[typeB].slot;
			GameConfig.gameState.onGameEvent(typeB, grid[lVal][iVal].frame, grid[lVal][iVal].position[0], grid[lVal][iVal].position[1]);
		}
		// When the player slot ended up inactive, for instance after striking as a role 2
		// attacker, the player loses a life.
		if (lIndex == 0 && grid[lIndex][iIndex].active == 0)
			GameConfig.hero.respawn(true);
	}

	// Tests two boxes given by centre and half extent, one axis after the other.
	public boolean overlapsRect(int a0, int b0, int a1, int b1, int a2, int b2, int a3, int b3)
	{
		// Intervals a0±a1 and a2±a3 overlap when an end of either lies inside the other, touching
		// ends included. For example 0±16 and 40±16 give [-16,16] and [24,56], so false is
		// returned without testing b; with a2 = 30 the second is [14,46] and 16 lies inside it.
		overlaps = false;
		radius = a1;
		halfSize = a3;
		minX = a0 - radius;
		minY = a2 - halfSize;
		maxX = a0 + radius;
		maxY = a2 + halfSize;
		if (minX >= minY && minX <= maxY || maxX >= minY && maxX <= maxY)
			overlaps = true;
		else if (minY >= minX && minY <= maxX || maxY >= minX && maxY <= maxX)
			overlaps = true;
		if (!overlaps)
			return false;
		// Same test for b0±b1 against b2±b3; both axes must overlap.
		radius = b1;
		halfSize = b3;
		minX = b0 - radius;
		minY = b2 - halfSize;
		maxX = b0 + radius;
		maxY = b2 + halfSize;
		overlaps = false;
		if (minX >= minY && minX <= maxY || maxX >= minY && maxX <= maxY)
			overlaps = true;
		else if (minY >= minX && minY <= maxX || maxY >= minX && maxY <= maxX)
			overlaps = true;
		if (!overlaps)
			return false;
		return true;
	}

	/**
	 * Tries every enabled box of A against every enabled box of B, a box being enabled when its
	 * colorTable byte is nonzero. Record offsets and sizes are multiplied by 16 to match sprite
	 * positions, and combat is resolved at the first overlapping pair only, so one call settles at
	 * most one contact.
	 */
	public void checkCollision(int layerA, int slotA, int layerB, int slotB)
	{
		srcType = grid[layerA][slotA].typeId;
		dstType = grid[layerB][slotB].typeId;
		for (int sIndex = 0; sIndex < 3; sIndex++)
		{
			if (entries[srcType].colorTable[sIndex] == 0)
				continue;
			srcLeft = grid[layerA][slotA].position[0] + entries[srcType].frameTable[sIndex][0] * 16;
			srcTop = grid[layerA][slotA].position[1] + entries[srcType].frameTable[sIndex][1] * 16;
			srcWidth = entries[srcType].frameRects[sIndex][0] * 16;
			srcHeight = entries[srcType].frameRects[sIndex][1] * 16;
			for (int tIndex = 0; tIndex < 3; tIndex++)
			{
				if (entries[dstType].colorTable[tIndex] == 0)
					continue;
				dstLeft = grid[layerB][slotB].position[0] + entries[dstType].frameTable[tIndex][0] * 16;
				dstTop = grid[layerB][slotB].position[1] + entries[dstType].frameTable[tIndex][1] * 16;
				dstWidth = entries[dstType].frameRects[tIndex][0] * 16;
				dstHeight = entries[dstType].frameRects[tIndex][1] * 16;
				if (overlapsRect(srcLeft, srcTop, srcWidth, srcHeight, dstLeft, dstTop, dstWidth, dstHeight))
				{
					resolveCombat(layerA, slotA, layerB, slotB);
					return;
				}
			}
		}
	}

	/**
	 * Stops once A has been deactivated, so a spent sprite hits nothing else.
	 */
	public void collideRow(int idxA, int idxB, int lIndex)
	{
		scanIndex = 0;
		while (scanIndex < GameConfig.pageSize)
		{
			if (grid[lIndex][scanIndex].active != 0)
				checkCollision(idxA, idxB, lIndex, scanIndex);
			if (grid[idxA][idxB].active == 0)
				return;
			scanIndex++;
		}
	}

	/**
	 * The player is tested against layers 1, 3 and 5, each layer 1 sprite against layer 2, and the
	 * other layers start no tests.
	 */
	public void onTileEvent(int lVal, int iVal)
	{
		if (lVal == 0)
		{
			if (iVal > 0)
				return;
			collideRow(lVal, iVal, 1);
			collideRow(lVal, iVal, 3);
			collideRow(lVal, iVal, 5);
		}
		else if (lVal == 1)
			collideRow(lVal, iVal, 2);
	}

	/**
	 * Places a new layer 2 sprite at the player's position, shifted down from sixteenths, plus the
	 * offset; direction is passed twice, and if layer 2 is full the request is dropped.
	 */
	public void spawnAtBase(int typeId, int stateIndex, int offsetX, int offsetY, int direction, int speed)
	{
		int layer = 2;
		cursor = 0;
		while (cursor < GameConfig.pageSize)
		{
			if (grid[layer][cursor].active == 0)
			{
				grid[layer][cursor].init((grid[0][0].position[0] >> 4) + offsetX, (grid[0][0].position[1] >> 4) + offsetY, (byte) direction, (byte) direction, (byte) speed, (byte) typeId, stateIndex, 0, (byte) -1, (byte) -1, (byte) cursor);
				return;
			}
			cursor++;
		}
	}

	/**
	 * Type ids from 40 are not units and go to GameState.onStart less 40, so 43 becomes 3. Other
	 * types take the first free slot of their record's layer, with 16 where spawnAtBase passes
	 * speed; the parameters posX and posY hide the static fields.
	 */
	public void spawnUnit(int typeId, int stateIndex, int moveMode, int posX, int posY, int direction)
	{
		if (typeId >= 40)
		{
			GameConfig.gameState.onStart(typeId - 40);
			return;
		}
		// The record's kind byte selects the grid layer. It must lie in 0..5 and must not be 0
		// for a spawnable unit.
		byte layer = entries[typeId].kind;
		cursor = 0;
		while (cursor < GameConfig.pageSize)
		{
			if (grid[layer][cursor].active == 0)
			{
				grid[layer][cursor].init(posX, posY, (byte) direction, (byte) direction, (byte) 16, (byte) typeId, stateIndex, (byte) moveMode, (byte) -1, (byte) -1, (byte) cursor);
				return;
			}
			cursor++;
		}
	}

	public void spawnAtScreen(int typeId, int stateIndex, int moveMode, int worldX, int worldY, int direction)
	{
		if (typeId >= 40)
		{
			GameConfig.gameState.onStart(typeId - 40);
			return;
		}
		// Removes the view origin, in sixteenths, and half the view: worldX 100, originX 320 and
		// viewWidth 30 give 100 - 20 - 15 = 65. The result stays in the static fields even if no
		// slot is free.
		posX = worldX - (Level.originX / 16) - (GameConfig.viewWidth / 2);
		posY = worldY - (Level.originY / 16) - (GameConfig.viewHeight / 2);
		byte layer = entries[typeId].kind;
		cursor = 0;
		while (cursor < GameConfig.pageSize)
		{
			if (grid[layer][cursor].active == 0)
			{
				grid[layer][cursor].init(posX, posY, (byte) direction, (byte) direction, (byte) 16, (byte) typeId, stateIndex, (byte) moveMode, (byte) -1, (byte) -1, (byte) cursor);
				return;
			}
			cursor++;
		}
	}

	/**
	 * The layer 0 check skips slots that were never created.
	 */
	public void clearAll()
	{
		for (int lIndex = 0; lIndex < 6; lIndex++)
		{
			for (int sequence = 0; sequence < GameConfig.pageSize; sequence++)
			{
				if (lIndex == 0 && sequence > 0)
					continue;
				grid[lIndex][sequence].active = 0;
				grid[lIndex][sequence].animator.clear();
			}
		}
	}

	/**
	 * Each sprite is tested right after its own update, so it meets sprites not yet updated at
	 * their previous positions.
	 */
	public void updateAll()
	{
		for (int lIndex = 0; lIndex < 6; lIndex++)
		{
			for (int sequence = 0; sequence < GameConfig.pageSize; sequence++)
			{
				if (lIndex == 0 && sequence > 0 || grid[lIndex][sequence].active == 0)
					continue;
				grid[lIndex][sequence].update();
				onTileEvent(lIndex, sequence);
			}
		}
	}

	/**
	 * Later layers draw on top. Normally the order is 5, 1, 2, 4, 3, 0, so the player is drawn
	 * last; while Hero.moveTimer is in 16..48 layers 0 and 1 swap, putting the player behind
	 * layers 2, 4, 3 and 1.
	 */
	public void renderAll(Graphics g)
	{
		for (int X = 0; X < 6; X++)
		{
			int layerVal = 5;
			if (Hero.moveTimer >= 16 && Hero.moveTimer <= 48)
			{
				if (X == 1) layerVal = 0;
				if (X == 2) layerVal = 2;
				if (X == 3) layerVal = 4;
				if (X == 4) layerVal = 3;
				if (X == 5) layerVal = 1;
			} else
			{
				if (X == 1) layerVal = 1;
				if (X == 2) layerVal = 2;
				if (X == 3) layerVal = 4;
				if (X == 4) layerVal = 3;
				if (X == 5) layerVal = 0;
			}
			int sequence = 0;
			while (sequence < GameConfig.pageSize)
			{
				if (layerVal == 0 && sequence > 0 || grid[layerVal][sequence].active == 0)
				{
					sequence++;
					continue;
				} else if (layerVal == 0 && sequence == 0)
				{
					if (GameConfig.bonusTimer == 0)
					{
						// While bonusTimer is 0 the player is drawn on only 2 of every 4 updates,
						// as blinkCounter cycles 0..3, which makes it blink.
						if (GameConfig.blinkCounter < 2)
							grid[layerVal][sequence].render(g);
					} else
					{
						grid[layerVal][sequence].render(g);
					}
				} else
				{
					grid[layerVal][sequence].render(g);
				}
				sequence++;
			}
		}
	}
}
