/*
 * Holds the static record tables of a loaded map together with the per-instance state machine that
 * runs each map object. The init methods size a table, the load methods then append fixed-width
 * rows decoded from little-endian 16-bit fields, and most id fields are tagged with a tile value
 * through packTile. Lookups such as triggerValue, spawnValueById and keyIndexOf scan these rows
 * linearly, and guard columns are checked through Game.isConditionMet. Each instance is set up by
 * loadInstanceParams or initEntity and then advanced once per tick by updateAI, which dispatches
 * on behavior and then refreshes screenBox and clears one-shot op flags. Tile occupancy is shared:
 * an entity's slot number is written into bits 2-7 of tile flags, and slotFlags maps that slot
 * back to an entity.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import javax.microedition.controls.Graphics;

public class Entity {
	/**
	 * Clamp rectangle [left, top, right, bottom] that shift applies when flag 0x8000000 is set.
	 */
	public static short[] cameraBounds;
	/**
	 * Behavior-8 entities that are currently registered; capacity is 16, and when it is full the
	 * entry with the smallest waitCount is evicted.
	 */
	public static Entity[] activeEntities;
	/**
	 * Twelve lookup tables filled by loadAnimTables; element 0 of each holds the column count,
	 * followed by rows stored row-major.
	 */
	public static int[][] animTable;
	public static short[] tmpShorts;
	public static int seqCount;
	public static int stepCount;
	public static int keyCount;
	public static int activeCount;
	public static int spawnCount;
	public static int portalEntryCount;
	public static int itemCount;
	public static int triggerCount;
	public static int rmCount;
	/**
	 * Maps an occupancy slot (1..31) to the value passed to allocSlot, or -1 when free; entityAt
	 * hands that value to Game.getEntity.
	 */
	public static int[] slotFlags;
	/**
	 * Number of rows loaded so far in each event group, indexed by animId - 1045.
	 */
	public static int[] animCounts;
	public static int[] rmTable;
	/**
	 * Low part of ids produced by nextId; isSystemEntity recognises those ids by a low half of at
	 * least 9999 and tile 256.
	 */
	public static int idCounter = 9999;
	public static boolean paused = false;
	/**
	 * Shared by all entities and written by updateCaution, so the last entity checked in a tick
	 * decides its value.
	 */
	public static boolean cautious = false;
	public static int[] seqTable = null;
	public static int[] stepTable = null;
	/**
	 * Scratch copy of one 6-field step row written by loadStep; any later loadStep call overwrites
	 * it, which is why updateState reloads it before reading.
	 */
	public static int[] curStep = new int[6];
	public static int[] keyTable = null;
	/**
	 * Scratch copy of one 3-field key row written by loadKey; triggerTileX and triggerTileY both
	 * overwrite it.
	 */
	public static int[] curKey = new int[3];
	public static int[] triggerTable = null;
	public static int[] spawnTable = null;
	private static int[] spawnIdList = null;
	public static int[] portalTable = null;
	public static int[] itemTable = null;
	/**
	 * Pairs per event group: index 2*g is the row width in ints and 2*g+1 is how many 16-bit
	 * fields loadFrame reads, so group 1049 (g=4) has width 9 but reads 8, leaving column 8 for
	 * its counter.
	 */
	private static int[] frameSizes = { 7, 7, 8, 7, 7, 7, 8, 8, 9, 8 };
	/**
	 * Column that holds the guard condition id in each event group, read by isEnabled.
	 */
	private static int[] frameSlots = { 6, 6, 6, 7, 7 };
	/**
	 * Column in each event group whose value loadFrame tags with the tile.
	 */
	private static int[] zeroOffsets = { 0, 0, 0, 0, 0 };
	/**
	 * Pairs [start, end) of further columns that loadFrame tags with the tile; group 1045 tags
	 * columns 3 and 4.
	 */
	private static int[] frameRanges = { 3, 5, 4, 5, 3, 5, 5, 6, 5, 6 };
	/**
	 * Five event groups (ids 1045..1049), each a flat array of rows whose width comes from
	 * frameSizes.
	 */
	public static int[][] frameData = null;
	/**
	 * Extra record values beyond the fixed 8 fields; their meaning depends on behavior, e.g. area
	 * width and height in params[1] and params[2] for behaviors 11, 12 and 14.
	 */
	int[] params;
	protected SceneNode sprite;
	/**
	 * Entry 0 is the main sprite; for higher entries offsetX holds a looping sound handle, or -1
	 * while stopped, managed by syncChildren.
	 */
	private SceneNode[] childSprites;
	/**
	 * Repeat pattern for draw: [0] outer count, [1] inner count, [2,3] outer step and [4,5] inner
	 * step in pixels.
	 */
	private short[] outline;
	public int flags;
	protected int spriteId;
	public int animFlags;
	public int typeId;
	public int kind;
	public int behavior;
	public int sfxId;
	public int state;
	/**
	 * Counts ticks; durations given in milliseconds are converted as (ms * 24 + 500) / 1000, so
	 * 1000 ms gives 24 ticks.
	 */
	public int timer;
	public int moveSpeed;
	public int spriteIndex;
	public int speed;
	public int tileX;
	public int prevPosX;
	public int prevPosY;
	/**
	 * Whole-pixel position; when motion exists, motion[4] and motion[5] hold the same position
	 * with 8 fractional bits.
	 */
	public int posX;
	public int posY;
	public short[] screenBox;
	public int tileY;
	/**
	 * [0,1] acceleration, [2,3] velocity, [4,5] position, all with 8 fractional bits, and [6..9]
	 * velocity limits as min x, max x, min y, max y.
	 */
	public int[] motion;
	private int childCount;
	private int stepIndex;
	/**
	 * State entered once the sprite finishes the transition started by setMoveState, which parks
	 * the entity in state 6 meanwhile.
	 */
	private int nextState;
	/**
	 * Reused per behavior: behavior 8 stores the frame counter at registration for eviction order,
	 * while behaviors 9 and 15 use it as a latch so their action fires only on the tick a
	 * condition becomes true.
	 */
	private int waitCount;
	/**
	 * One-shot bits set by setOpFlag and consumed by takeOpFlag; clearOps drops all but 0x910000
	 * at the end of each updateAI.
	 */
	private int opFlags;
	/**
	 * Tile data saved by the most recent tryPaintTile; tryPlaceTile writes this single value back
	 * on whichever tile it clears.
	 */
	private int savedFlags;
	public int layer;
	/**
	 * Set to 12 by resetCooldown and counted down by tickCooldown; isReady is true only at 0.
	 */
	private int cooldown;
	/**
	 * Screen rectangle [left, top, right, bottom]; shift moves it by the same pixel delta as the
	 * position.
	 */
	public short[] bounds;
	/**
	 * Occupancy slot from allocSlot, or -1 when the entity marks no tiles.
	 */
	protected int slot;
	protected boolean active;
	/**
	 * Handle returned by Game.startSound for the main looping sound, or -1 when none is playing.
	 */
	public int pathId;

	/**
	 * The bounds array is allocated once here; reset zeroes it in place rather than replacing it.
	 */
	public Entity() {
		layer = 3;
		cooldown = 0;
		bounds = new short[4];
		slot = -1;
		active = true;
		pathId = -1;
	}

	/**
	 * Reads column off of a row: with c columns stored in element 0, the value sits at c*row + 1 +
	 * off, so table 11 (4 columns) row 2 column 1 is element 10.
	 */
	private static int animValue(int idx, int row, int off) {
		return animTable[idx][animTable[idx][0] * row + 1 + off];
	}

	/**
	 * Moves the entity with the given id onto the anchor of the tile containing the key's point,
	 * 11 pixels lower, in 8-bit fixed point; it does nothing when the id is not positive, the key
	 * is unknown or the entity is not found.
	 */
	public static void snapToTile(int entityId, int keyId) {
		int k = keyIndexOf(keyId);
		if (entityId > 0 && k != -1) {
			Entity target = Game.findEntity(entityId, false);
			if (target != null) {
				int tx = triggerTileX(k);
				int ty = triggerTileY(k);
				// Converting to tile coordinates and back snaps an arbitrary screen point to the
				// tile's reference point.
				int zoneA = Game.screenToTileX(tx, ty);
				int zoneB = Game.screenToTileY(tx, ty);
				int ax = Game.tileToScreenX(zoneA, zoneB);
				int ay = Game.tileToScreenY(zoneA, zoneB);
				target.moveTo(ax << 8, (ay + 11) << 8);
			}
		}
	}

	/**
	 * Rewrites one spawn field of a row with the tile tag; values that packTile leaves alone stay
	 * as they are.
	 */
	private static void updateSpawnSlot(int row, int tile, int field) {
		int v = spawnValue(row, field);
		int packed = Entity.packTile(tile, v);
		Entity.spawnTable[row * 12 + field] = packed;
	}

	/**
	 * Sizes one event group for count rows; the group arrays and animCounts are created only on
	 * first use, so a later call keeps the current row count of that group.
	 */
	public static void allocFrames(int animId, int count) {
		if (frameData == null) {
			frameData = (new int[5][]);
			animCounts = (new int[5]);
		}

		int animIdx = (animId - 1045);
		int w = frameSizes[(animIdx << 1)];
		frameData[animIdx] = (new int[w * count]);
	}

	/**
	 * Scans the rows of one event group in order and runs the script of the first row whose rule
	 * fires; rows after a firing row are not visited, so their counters do not change on that
	 * call.
	 */
	public static void triggerEvent(int frameId, int param) {
		int count = animCounts[(frameId - 1045)];
		int result = -1;

		for (int i = 0; i < count; i++) {
			switch (frameId) {
			// Fires when column 3 equals param and the row's guard allows it; column 4 names the
			// script.
			case 1045: {
				int zone = eventValue(frameId, i, 3);
				if (zone == param && isEnabled(frameId, i))
					result = eventValue(frameId, i, 4);
				break;
			}
			// Column 3 of -1 matches any param; column 7 is counted down on each match and the row
			// fires when it reaches 0.
			case 1046: {
				int zone = eventValue(frameId, i, 3);
				if ((zone == param || zone == -1) && isEnabled(frameId, i)) {
					int count2 = eventValue(frameId, i, 7);
					count2--;
					setFrameValue(frameId, i, 7, count2);
					if (count2 == 0)
						result = eventValue(frameId, i, 4);
				}
				break;
			}
			case 1047: {
				int zone = eventValue(frameId, i, 3);
				if (zone == param && isEnabled(frameId, i))
					result = eventValue(frameId, i, 4);
				break;
			}
			// Also requires column 4 to equal the game counter kept for this param; the script
			// comes from column 5.
			case 1048: {
				int zone = eventValue(frameId, i, 3);
				if (zone == param && eventValue(frameId, i, 4) == Game
						.getCounterFor(param) && isEnabled(frameId, i))
					result = eventValue(frameId, i, 5);
				break;
			}
			// Column 8 counts matches upward and the row fires when it equals column 4, so with 3
			// in column 4 it fires on the third match and, as the count keeps rising, not again.
			case 1049: {
				int zone = eventValue(frameId, i, 3);
				if ((zone == param || zone == -1) && isEnabled(frameId, i)) {
					int count2 = eventValue(frameId, i, 8);
					int max = eventValue(frameId, i, 4);
					count2++;
					setFrameValue(frameId, i, 8, count2);
					if (count2 == max)
						result = eventValue(frameId, i, 5);
				}
				break;
			}
			}
			if (result > 0)
				break;
		}

		if (result > 0) {
			int eidx = Game.findScriptIndex(result);
			if (eidx >= 0) {
				// A script started while another runs would overlap it, so it is queued instead.
				if (Game.isScriptRunning())
					Game.queueScript(eidx);
				else
					Game.runScript(eidx, false);
			}
		}
	}

	/**
	 * Writes this entity's slot into each tile of a w by h block starting at its own tile; tiles
	 * that are not free are skipped without notice.
	 */
	private void markArea(int w, int h) {
		int tx = tileX();
		int ty = tileY();

		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++)
				tryPaintTile(tx + j, ty + i, slot);
		}
	}

	/**
	 * Clears only the tiles of the block whose slot bits still resolve to this entity, leaving
	 * tiles taken by others untouched.
	 */
	private void unmarkArea(int w, int h) {
		int tx = tileX();
		int ty = tileY();

		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				if (entityAt(tx + j, ty + i) == this)
					tryPlaceTile(tx + j, ty + i, slot);
			}
		}
	}

	private static int portalField(int i, int field) {
		return triggerTable[(i * 10 + field)];
	}

	/**
	 * Reads one table: a 4-byte row count, then rows*cols 4-byte values; with rows=2 and cols=3 it
	 * consumes 4 + 24 bytes and returns the offset after them.
	 */
	private static int readAnimRow(int tableIdx, int cols, byte[] data, int off) {
		int rows = Game.readInt(data, off);
		int p = off + 4;
		int total = rows * cols;
		animTable[tableIdx] = new int[total + 1];
		animTable[tableIdx][0] = cols;

		for (int k = 1; k <= total; k++) {
			animTable[tableIdx][k] = Game.readInt(data, p);
			p += 4;
		}
		return p;
	}

	// Pushes the player by a random amount between the two bounds of the row
	private static void applyFrame(int animFrame, Player2 player) {
		// Both bounds come from table 11 and are scaled by 256 into fixed point before the random
		// spread is added.
		int low = animValue(11, animFrame, 2) << 8;
		player.applyPush(low + Game.random((animValue(11, animFrame, 1) << 8) - low + 1), 1 << 17);
	}

	/**
	 * Appends one row to an event group: reads h little-endian fields, sign-extended through the
	 * short cast, tags the id column and the frameRanges columns with the tile, then advances the
	 * row count; it relies on allocFrames having sized the group for this row.
	 */
	public static void loadFrame(int animId, byte[] data, int offset, int param) {
		int animIdx = (animId - 1045);
		int w = frameSizes[(animIdx << 1)];
		int h = frameSizes[((animIdx << 1) + 1)];
		int count = animCounts[animIdx];
		int p = (w * count);

		for (int i = 0; i < h; i++) {
			int lo = data[(offset + (i << 1))] & 0xFF;
			int hi = data[(offset + (i << 1) + 1)] & 0xFF;
			int value = (lo | hi << 8);
			frameData[animIdx][p + i] = ((short) value);
		}

		int v = Entity.packTile(param, frameData[animIdx][p + zeroOffsets[animIdx]]);
		frameData[animIdx][p + zeroOffsets[animIdx]] = v;
		int start = frameRanges[(animIdx << 1)];
		int end = frameRanges[((animIdx << 1) + 1)];

		for (int i = start; i < end; i++) {
			int gate = eventValue(animId, count, i);
			gate = Entity.packTile(param, gate);
			setFrameValue(animId, count, i, gate);
		}

		animCounts[animIdx]++;
	}

	/**
	 * Appends a two-int row: the tag as given, then the 16-bit id read at offset, tagged with the
	 * tile.
	 */
	public static void loadRmRecord(byte[] data, int offset, int tag, int param) {
		int index = rmCount << 1;

		rmTable[index] = tag;
		short idx = (short) (data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8);
		rmTable[(index + 1)] = Entity.packTile(param, idx);
		rmCount++;
	}

	/**
	 * Appends a 12-int row: [0] kind, [1] zero, then count-1 fields from index 2, with the rest
	 * zero-filled up to index 11; with count 9 fields 2..9 are read and 10..11 zeroed, so count-1
	 * must not exceed 10.
	 */
	public static void loadSpawnRecord(byte[] data, int offset, int count, int kind, int param) {
		int base = spawnCount * 12;

		spawnTable[base] = kind;
		spawnTable[(base + 1)] = 0;
		int j;
		for (j = 0; j < count - 1; j++) {
			int idx = data[offset + (j << 1)] & 0xFF;
			int idx1 = data[(offset + (j << 1) + 1)] & 0xFF;
			spawnTable[(base + 2 + j)] = (short) (idx | idx1 << 8);
		}

		// Field 2 holds the spawn id that spawnValueById and spawnIdsFor match, so it gets the
		// same tile tag as other ids.
		int v = Entity.packTile(param, spawnTable[(base + 2)]);
		spawnTable[(base + 2)] = v;

		for (; j < 10; j++)
			spawnTable[(base + 2 + j)] = 0;

		for (int i = 6; i < 9; i++)
			updateSpawnSlot(spawnCount, param, i);

		// Only these three kinds get field 10 tagged; for the others it stays as read.
		if (kind == 1035) {
			updateSpawnSlot(spawnCount, param, 10);
		} else if (kind == 1036) {
			updateSpawnSlot(spawnCount, param, 10);
		} else if (kind == 1038) {
			updateSpawnSlot(spawnCount, param, 10);
		}

		spawnCount++;
	}

	public static void setRect(short[] box, int left, int top, int right,
			int bottom) {
		box[0] = (short) left;
		box[1] = (short) top;
		box[2] = (short) right;
		box[3] = (short) bottom;
	}

	/**
	 * Returns column 1 of the key row with this id, or -1 when no row matches.
	 */
	public static int entityKindAtKey(int key) {
		int idx = keyIndexOf(key);
		return idx != -1 ? triggerTileX(idx) : -1;
	}

	/**
	 * Bits 2-7 of a tile's flags hold the occupying slot, so 0 there means empty: flags 0x0D give
	 * slot 3, whose slotFlags entry is then resolved.
	 */
	protected static Entity entityAt(int tx, int ty) {
		Entity entity = null;

		if (Game.isInMap(tx, ty)) {
			int tileVal = Game.getTileFlags(tx, ty);

			if ((tileVal & 0xFC) != 0) {
				int eidx = slotFlags[(tileVal >> 2 & 0x3F)];
				if (eidx != -1)
					entity = Game.getEntity(eidx);
			}
		}

		return entity;
	}

	/**
	 * The outer and inner steps are fixed, so draw repeats the sprite params[1] times along (22,
	 * 11) and params[2] times along (-22, 11).
	 */
	private void setOutline(int w, int h) {
		if (outline == null) {
			outline = (new short[6]);
		}

		outline[0] = ((short) w);
		outline[1] = ((short) h);
		outline[2] = 22;
		outline[3] = 11;
		outline[4] = -22;
		outline[5] = 11;
	}

	// Pushes every matching entity standing in the area, following the chain of found entities
	private boolean moveAlongPath(int animFrame, int pullSpeed) {
		boolean moved = false;
		int tx = tileX();
		int ty = tileY();
		// The end of the scanned area stays fixed while the start moves to each found entity, so
		// the chain only moves through the remaining part of the original block.
		int endX = tx + params[1];
		int endY = ty + params[2];
		Entity prev = null;
		Entity found;

		do {
			// Table 11 column 0 is the level filter: 4 accepts any level above 0, any other value
			// must equal the occupant's level.
			int startRow = animValue(11, animFrame, 0);
			found = null;

			for (int x = tx; x < endX; x++) {
				for (int y = ty; y < endY; y++) {
					Entity other = entityAt(x, y);
					// prev excludes the entity just pushed, since the scan restarts from its tile
					// and would find it again at once.
					if (other == null || other == prev)
						continue;

					int level = other.getLevel();
					if (startRow != 4 && startRow != level || level == 0)
						continue;

					int pcx = other.tileX();
					int pcy = other.tileY();
					// An occupant counts only on its own anchor tile, so a multi-tile occupant is
					// found once rather than on each tile it covers.
					if (pcx == x && pcy == y) {
						found = other;
						break;
					}
				}

				if (found != null) {
					prev = found;
					break;
				}
			}

			if (found != null) {
				// The cast requires every occupant that passes the level filter to be a Player2.
				Player2 player = (Player2) found;
				if (!player.isPushLocked()) {
					player.pushSpeed = pullSpeed;
					applyFrame(animFrame, player);
				}

				moved = true;
				tx = found.tileX();
				ty = found.tileY();
			}

		} while (found != null);

		return moved;
	}

	public static int triggerTileYOf(int key) {
		int k = keyIndexOf(key);
		return k != -1 ? triggerTileY(k) : -1;
	}

	private static int qtValue(int i, int field) {
		return itemTable[(i * 7 + field)];
	}

	/**
	 * A guard column of -1 means the row is always enabled; any other value is checked with
	 * Game.isConditionMet.
	 */
	private static boolean isEnabled(int animId, int row) {
		int idx = frameSlots[(animId - 1045)];
		int guard = eventValue(animId, row, idx);
		return guard != -1 ? Game.isConditionMet(guard) : true;
	}

	private static int rmValue(int i, int field) {
		return rmTable[((i << 1) + field)];
	}

	protected final void setOpFlag(int flag) {
		opFlags |= flag;
	}

	/**
	 * A kind is dynamic when column 11 of its kind table row equals 2; such entities take level
	 * and sprite data from their class instead of the kind table.
	 */
	static boolean isDynamicKind(int k) {
		return Game.getKindValue(k, 11) == 2;
	}

	static void initSeqs(int cap) {
		seqTable = (new int[cap * 5]);
		seqCount = 0;
	}

	/**
	 * Returns whether the bit was set and clears it, so a second call in the same tick returns
	 * false.
	 */
	protected final boolean takeOpFlag(int flag) {
		boolean flagSet = (opFlags & flag) != 0;
		opFlags &= ~flag;
		return flagSet;
	}

	/**
	 * Kinds 11..19 are the ones whose rows are kept in animTable; kindIndex maps them to table
	 * indices 0..8.
	 */
	public static boolean isNpcKind(int k) {
		return k >= 11 && k <= 19;
	}

	private static int spawnValue(int i, int field) {
		return spawnTable[(i * 12 + field)];
	}

	private static int portalValue(int i, int field) {
		return portalTable[((i << 3) + field)];
	}

	/**
	 * Widens the box evenly about its centre and raises its top, leaving the bottom fixed; from an
	 * empty box at 0, a 20 by 30 size gives left -10, top -30, right 10, and an odd width
	 * difference loses one pixel to the shift.
	 */
	private void adjustBounds(int newW, int newH) {
		int dw = newW - boundsWidth();
		int dh = newH - boundsHeight();
		bounds[0] -= (short) (dw >> 1);
		bounds[1] -= (short) dh;
		bounds[2] += (short) (dw >> 1);
	}

	/**
	 * Scans column 0 of the 8-int rows for the id; ids of 0 or below never match and give -1.
	 */
	public static int findPortalValueById(int id, int field) {
		int idx = -1;

		if (id > 0) {
			int total = portalEntryCount << 3;
			int i = 0;

			for (int r = 0; i < total; r++) {
				if (portalTable[i] == id) {
					idx = r;
					break;
				}
				i += 8;
			}

		}

		return idx != -1 ? portalValue(idx, field) : -1;
	}

	/**
	 * Returns the low 24 bits when the top byte matches the current level tag, else -1.
	 */
	static int stripTag(int id) {
		return id >> 24 == Game.levelTag ? 16777215 & id : -1;
	}

	public static int kindIndex(int k) {
		return k - 11;
	}

	/**
	 * Extracts the 12-bit tile value that packTile placed in bits 16-27.
	 */
	static int tileFromId(int id) {
		return id >> 16 & 0xFFF;
	}

	/**
	 * Appends a 5-field row, tags field 0 with the tile and returns the index of the new row.
	 */
	static int loadSeq(byte[] data, int offset, int param) {
		int p = seqCount * 5;
		for (int k = 0; k < 5; k++) {
			int lo = data[(offset + (k << 1))] & 0xFF;
			int hi = data[(offset + (k << 1) + 1)] & 0xFF;
			seqTable[(p + k)] = ((short) (lo | hi << 8));
		}
		seqTable[p] = Entity.packTile(param, seqTable[p]);
		return seqCount++;
	}

	/**
	 * Writes column idx of row count in an event group; count is a row index here, not a total.
	 */
	public static void setFrameValue(int animId, int count, int idx, int value) {
		int w = frameSizes[((animId - 1045) << 1)];
		int p = (w * count);
		frameData[(animId - 1045)][p + idx] = value;
	}

	/**
	 * Rolls between 0 and 25600 against chance: on success it may push the player, spawns the
	 * object from table 9 and sets state 15 as the follow-up, and on failure it plays the sound
	 * and sets state 14; either way the follow-up waits for the animation pair through
	 * setMoveState.
	 */
	private void enterState(int chance, int groupIndex, int destX, int destY,
			int levelField) {
		// Clears the player's remembered target so it is chosen again after this entity changes.
		Player2.lastTarget = null;
		Player2.targetDirty = true;
		int roll = Game.random(25601) + 0;
		int newState = 14;

		if (roll <= chance) {
			int destFrame = animValue(9, groupIndex, 2);
			int targetId = animValue(9, groupIndex, 1);
			// The push applies only when this entity is within one tile of the tile the player is
			// heading to.
			if (Game.tileDistance(tileX(), tileY(), Game.player.targetTileX, Game.player.targetTileY) <= 1) {
				applyFrame(destFrame, Game.player);
			}

			if (targetId != -1)
				Game.spawnAt(targetId, posX, posY);

			newState = 15;
		} else {
			Game.playSound(levelField);
		}

		setMoveState(destX, destY, newState);
	}

	/**
	 * Builds an instance from raw record values; the order matters because flags and behavior feed
	 * the later steps, and bounds are sized before moveTo so the shift carries them to the spawn
	 * position.
	 */
	final void initEntity(int kind, int typeId, int x, int y, int spriteId,
			int flagBits, int param) {
		int subKind;
		this.kind = kind;
		this.typeId = typeId;
		this.flags = 0;
		// Only the low 16 flag bits come from the record; higher bits are set by the code below
		// and by behaviors.
		this.flags |= 0xFFFF & flagBits;
		if (isDynamicKind(this.kind)) {
			int baseSlot = baseSlot();
			subKind = baseSlot >= 0 ? Player2.getClassValue(baseSlot, 4) : 0;
		} else {
			subKind = animParam(9);
		}
		this.flags = subKind | this.flags;
		// From here typeId carries the tile tag, which scopedId and isSystemEntity read back.
		this.typeId = Entity.packTile(param, typeId);
		if (!isSystemEntity()) {
			// Entities that are not system entities take flags saved under their id, so saved
			// state survives a reload.
			this.flags = Game.getSavedFlags(this.typeId, this.flags);
		}
		behavior = animParam(6);
		if ((this.flags & 0x400000) != 0 && !hasMotion()) {
			motion = new int[10];
		}

		int width = animParam(7);
		int height = animParam(8);
		adjustBounds(width, height);

		// Flag 0x200000 snaps the spawn point to its tile's reference point, 11 pixels lower, as
		// snapToTile does.
		if ((this.flags & 0x200000) != 0) {
			int tx = Game.screenToTileX(x, y);
			int ty = Game.screenToTileY(x, y);
			x = Game.tileToScreenX(tx, ty);
			y = Game.tileToScreenY(tx, ty) + 11;
		}

		// Positions are passed in 8-bit fixed point, so whole pixels are shifted left by 8.
		moveTo(x << 8, y << 8);
		this.spriteId = spriteId;
		int cnt = animParam(0);
		childSprites = new SceneNode[cnt];

		if (cnt > 0) {
			SceneNode child = Game.allocSceneNode();
			// The first child node also becomes the main sprite.
			if (childCount == 0)
				sprite = child;
			childSprites[childCount++] = child;
			child.addFlags(16);
			sprite.selectState(this.spriteId, true);
		}

		sfxId = animParam(10);
		state = 0;
		slot = -1;

		// Flag 0x1000000 asks for a tile slot from the start; reserveSlot sets it again and
		// allocates.
		if ((this.flags & 0x1000000) != 0)
			reserveSlot();

		int offset = animParam(5);
		// A negative kind-table value leaves the sprite's current frame index as it is.
		if (offset >= 0)
			sprite.frameIndex = offset;
	}

	/**
	 * Takes the tile under the point 11 pixels above the origin as the top-left of a w by h tile
	 * block and writes the screen rectangle around it, widened by 22 pixels left and right and by
	 * 22 below.
	 */
	public static void computeBounds(short[] out, int ox, int oy, int w, int h) {
		int bl = Game.screenToTileX(ox, oy - 11);
		int bt = Game.screenToTileY(ox, oy - 11);
		int br = bl + w - 1;
		int bb = bt + h - 1;
		int left = Game.tileToScreenX(bl, bb) - 22;
		int top = Game.tileToScreenY(bl, bt);
		int right = Game.tileToScreenX(br, bt) + 22;
		int bottom = Game.tileToScreenY(br, bb) + 22;
		setRect(out, left, top, right, bottom);
	}

	/**
	 * For each active row whose column 4 matches, column 3 gives an event in 0..73: type 1 runs
	 * the column 5 script or, if that is not positive, marks the event state, and type 2 runs the
	 * column 6 script.
	 */
	public static void triggerPickups(int typeKey) {
		for (int i = 0; i < portalEntryCount; i++) {
			int key = portalValue(i, 4);
			if (key == typeKey && isPortalActive(i)) {
				int subIdx = portalValue(i, 3);
				if (subIdx >= 0 && subIdx < 74) {
					int type = Game.getEventType(subIdx);
					if (type == 1) {
						int reward = portalValue(i, 5);
						if (reward > 0) {
							int eidx = Game.findScriptIndex(reward);
							// A new script starts only when none is running; unlike triggerEvent
							// nothing is queued, so the request is dropped.
							if (eidx >= 0 && !Game.isScriptRunning()) {
								Game.runScript(eidx, false);
							}
						} else {
							Game.setEventState(subIdx, true);
						}
					} else if (type == 2) {
						int reward = portalValue(i, 6);
						if (reward > 0) {
							int eidx = Game.findScriptIndex(reward);
							if (eidx >= 0 && !Game.isScriptRunning()) {
								Game.runScript(eidx, false);
							}
						}
					}
				}
			}
		}
	}

	public static void initItems(int cap) {
		itemTable = (new int[cap * 7]);
		itemCount = 0;
	}

	/**
	 * Runs the column 4 script of every active item row whose column 3 equals the entity id;
	 * several rows can fire in one call.
	 */
	public static void activateItems(int entityId) {
		for (int i = 0; i < itemCount; i++) {
			int triggerKey = qtValue(i, 3);
			if (triggerKey == entityId && isItemActive(i)) {
				int chainId = qtValue(i, 4);
				if (chainId > 0) {
					int tidx = Game.findScriptIndex(chainId);
					if (tidx >= 0)
						Game.runScript(tidx, true);
				}
			}
		}
	}

	public static void initRm(int cap) {
		rmTable = (new int[cap << 1]);
		rmCount = 0;
	}

	public final void setParam1(int value) {
		params[1] = value;
	}

	/**
	 * Allocates only when there is no array yet; an existing array is kept whatever its length.
	 */
	private void ensureParams(int count) {
		if (count > 0 && params == null) {
			params = (new int[count]);
		}
	}

	private void notifyTile(int eventId) {
		Game.emitAt(eventId, posX, posY);
	}

	/**
	 * Copies step row stepId into curStep so the fields can be read by index.
	 */
	private static void loadStep(int stepId) {
		int base = stepId * 6;

		for (int i = 0; i < 6; i++)
			curStep[i] = stepTable[(base + i)];
	}

	private static void loadKey(int keyId) {
		int base = keyId * 3;

		for (int i = 0; i < 3; i++)
			curKey[i] = keyTable[(base + i)];
	}

	private void setStepState(int stepId) {
		if (stepId >= 0) {
			stepIndex = stepId;
			((int[]) null)[2] = 0;
			((int[]) null)[3] = 0;
			sprite.selectState(((short[]) null)[2], true);
			int step = stepIndex;
			short cx = ((short[]) null)[0];
			short cy = ((short[]) null)[1];
			loadStep(step);
			// Step fields 1 and 2 hold the target point as snapped by loadStepRecord.
			int tx = curStep[1];
			int ty = curStep[2];
			int dx = tx - posX;
			int dy = ty - posY;
			int dist2 = dx * dx + dy * dy;
			clearMotion();
			if (dist2 != 0) {
				int dist = Game.sqrt(dist2);
				// The direction is normalised to length 256: dx=30, dy=40 gives dist 50, nx=153
				// and ny=204.
				int nx = (dx << 8) / dist;
				int ny = (dy << 8) / dist;
				motion[0] = (cx * nx >> 8);
				motion[1] = (cx * ny >> 8);
				int absVx = Math.abs((nx * cy) >> 8);
				int absVy = Math.abs((cy * ny) >> 8);
				// Velocity is limited on each axis to the magnitude of that axis's share of the
				// speed.
				motion[6] = -absVx;
				motion[7] = absVx;
				motion[8] = -absVy;
				motion[9] = absVy;
			}
			// State 9 makes updateState steer toward the step target each tick.
			state = 9;
		} else {
			short act = ((short[]) null)[4];
			short exitState = ((short[]) null)[5];
			if (act >= 0)
				sprite.selectState(act, true);
			state = exitState;
		}
	}

	/**
	 * Each step row has 6 fields; the counter restarts so loadStepRecord appends from row 0.
	 */
	static void initStepTable(int cap) {
		stepTable = (new int[cap * 6]);
		stepCount = 0;
	}

	public static void initKeys(int cap) {
		keyTable = (new int[cap * 3]);
		keyCount = 0;
	}

	/**
	 * Trigger rows are 10 ints wide.
	 */
	public static void initTriggers(int cap) {
		triggerTable = (new int[cap * 10]);
		triggerCount = 0;
	}

	/**
	 * Finds the trigger row whose column 5 equals the argument, then runs the script named in
	 * column 4 of the row with that id, if that value is positive.
	 */
	public static void activateSpawnOf(int entityId) {
		int pid = portalIdForZone(entityId);
		int sid = triggerValue(pid, 4);
		if (sid > 0) {
			int sidx = Game.findScriptIndex(sid);
			Game.runScript(sidx, false);
		}
	}

	/**
	 * spawnIdList gets one entry per possible row because spawnIdsFor may list every spawn.
	 */
	public static void initSpawns(int cap) {
		spawnTable = (new int[cap * 12]);
		spawnIdList = (new int[cap]);
		spawnCount = 0;
	}

	public static void spawnIfReady(int entKind) {
		// Only kinds 0..73 are checked.
		if (entKind >= 0 && entKind < 74) {
			int count = countSpawnsOfKind(entKind);
			if (count > 0)
				spawnIdsFor(entKind);
		}
	}

	public static void initPortals(int cap) {
		portalTable = (new int[cap << 3]);
		portalEntryCount = 0;
	}

	/**
	 * Tables are stored in the data in this fixed sequence, not in index order; each call starts
	 * where the last ended, so the sequence must match the data exactly.
	 */
	static void loadAnimTables(byte[] data) {
		animTable = (new int[12][]);
		int p = readAnimRow(6, 12, data, 0);

		p = readAnimRow(3, 2, data, p);
		p = readAnimRow(9, 3, data, p);
		p = readAnimRow(11, 4, data, p);
		p = readAnimRow(10, 7, data, p);
		p = readAnimRow(5, 5, data, p);
		p = readAnimRow(7, 2, data, p);
		p = readAnimRow(2, 6, data, p);
		p = readAnimRow(1, 4, data, p);
		p = readAnimRow(4, 3, data, p);
		p = readAnimRow(0, 3, data, p);
		readAnimRow(8, 1, data, p);
	}

	/**
	 * Counts rows whose field 5 equals kind and whose field 9 guard allows them.
	 */
	public static int countSpawnsOfKind(int kind) {
		int cnt = 0;
		for (int i = 0; i < spawnCount; i++) {
			int k = spawnValue(i, 5);
			if (k == kind && isSpawnAlive(i))
				cnt++;
		}
		return cnt;
	}

	/**
	 * Returns field 2, the id, of the first such row, or -1.
	 */
	public static int firstSpawnIdOfKind(int kind) {
		int id = -1;
		for (int i = 0; i < spawnCount; i++) {
			int k = spawnValue(i, 5);
			if (k == kind && isSpawnAlive(i)) {
				id = spawnValue(i, 2);
				break;
			}
		}
		return id;
	}

	static void initTmp() {
		tmpShorts = (new short[4]);
		cameraBounds = (new short[4]);
	}

	public static void resetIdCounter() {
		idCounter = 9999;
	}

	/**
	 * 256 occupies bit 24 once shifted, so the first id is 0x0100270F; that bit makes packTile
	 * leave these ids unchanged when they are passed through it again.
	 */
	public static int nextId() {
		return Entity.packTile(256, idCounter++);
	}

	/**
	 * Returns column 0 of the first trigger row whose column 5 equals targetZone, or -1.
	 */
	public static int portalIdForZone(int targetZone) {
		int foundId = -1;
		for (int i = 0; i < triggerCount; i++) {
			int zone = portalField(i, 5);
			if (zone == targetZone) {
				foundId = portalField(i, 0);
				break;
			}
		}
		return foundId;
	}

	/**
	 * The array is created once with 16 entries and only emptied on later calls.
	 */
	public static void initEntities() {
		if (activeEntities == null)
			activeEntities = new Entity[16];
		clearActive();
	}

	static void clearSeqs() {
		seqTable = null;
		seqCount = 0;
	}

	static void clearSeqTable() {
		stepTable = null;
		stepCount = 0;
	}

	private static int triggerTileY(int i) {
		loadKey(i);
		return curKey[2];
	}

	/**
	 * Scans column 0 of the 3-int key rows and returns the row index; keys of 0 or below give -1.
	 */
	private static int keyIndexOf(int key) {
		int idx = -1;

		if (key > 0) {
			int total = keyCount * 3;
			int i = 0;

			for (int r = 0; i < total; r++) {
				if (keyTable[i] == key) {
					idx = r;
					break;
				}
				i += 3;
			}

		}

		return idx;
	}

	/**
	 * A column 7 value of -1 means the row is always active.
	 */
	private static boolean isPortalActive(int i) {
		int guard = portalValue(i, 7);
		return guard != -1 ? Game.isConditionMet(guard) : true;
	}

	public static void flushMap() {
		Player2.resetStatics();
	}

	/**
	 * All 32 entries become free; allocSlot never hands out entry 0 because a slot of 0 in tile
	 * flags means empty.
	 */
	public static void initSlotFlags() {
		if (slotFlags == null)
			slotFlags = new int[32];

		for (int i = 0; i < 32; i++)
			slotFlags[i] = -1;
	}

	public final boolean isReady() {
		return cooldown == 0;
	}

	/**
	 * Only the low two bits are terrain flags; bits 2-7 hold an occupying slot.
	 */
	protected final int tileFlags() {
		return Game.getTileFlags(tileX, tileY) & 3;
	}

	// Tags a positive id without the 0x1000000 bit with the given tile in its upper bits
	static int packTile(int tile, int value) {
		int res;

		if (value > 0 && (0x1000000 & value) == 0)
			res = (0xFFFF & value | (tile & 0xFFF) << 16);
		else
			res = value;

		return res;
	}

	/**
	 * Removes by moving the last entry into the hole, so list order is not kept; an index of -1 is
	 * ignored.
	 */
	private static void removeActive(int idx, boolean stopAnim) {
		if (idx >= 0) {
			Entity victim = activeEntities[idx];
			activeEntities[idx] = activeEntities[--activeCount];
			if (stopAnim) {
				victim.flags &= ~0x100;
				victim.stopAction();
			}
		}
	}

	private boolean hasMotion() {
		return motion != null;
	}

	/**
	 * Runs the scoped script from params[4], plays this kind's transition from table 10 and
	 * returns to state 18 when it ends, removing the event bit 64 that state 19 had added.
	 */
	private void beginWarp() {
		int targetIdx = slotOf(params[4]);
		if (targetIdx >= 0) {
			Game.prepareScript(targetIdx);
			Game.runScript(targetIdx, true);
		}
		timer = 0;
		int animRowIdx = animValue(kindIndex(behavior), currentAnimIndex(), 0);
		int destX = animValue(10, animRowIdx, 3);
		int destY = animValue(10, animRowIdx, 1);
		Game.playSound(animValue(10, animRowIdx, 6));
		flags |= 0x100;
		setMoveState(destY, destX, 18);
		Game.removeEntityEvent(this, -1, 64);
	}

	final void finishAttack() {
		flags |= 0x100;
		setSfx(5);
		releaseTile();
	}

	/**
	 * Fades the sprite from 255 to 0 over 24 steps; state 5 waits in updateState for the fade,
	 * then calls stopAction.
	 */
	private void beginDeath() {
		flags |= 0x100;
		sprite.startFade(255, 0, 24);
		state = 5;
		releaseTile();
	}

	/**
	 * Paints the slot onto the entity's current tile; it fails when the tile is not free.
	 */
	private boolean refreshSlot() {
		return tryPaintTile(tileX(), tileY(), slot);
	}

	/**
	 * Returns true when the current state was fully handled, so updateAI skips its
	 * behavior-specific logic for the tick.
	 */
	private boolean updateState() {
		boolean handled = true;

		switch (state) {
		case 3:
		case 4:
			break;
		case 5:
			if (sprite.isFadeDone())
				stopAction();
			break;
		// State 6 waits for the sprite transition started by setMoveState, then enters the stored
		// next state.
		case 6:
			if (sprite.isReadyToAdvance())
				state = nextState;
			break;
		case 9: {
			loadStep(stepIndex);

			// steerToward sets bit 1 or 2 once the x or y coordinate equals the target, so
			// reaching either coordinate ends the step.
			if ((steerToward(curStep[1] << 8, curStep[2] << 8) & 3) != 0) {
				loadStep(stepIndex);
				int stepType = curStep[4];
				int animateTime = curStep[5];

				switch (stepType) {
				case 1:
					sprite.selectState(((short[]) null)[3], true);
					// Converts the step's wait from milliseconds to ticks, e.g. 500 ms gives 12
					// ticks.
					timer = (animateTime * 24 + 500) / 1000;
					state = 10;
					break;
				default:
					setStepState(curStep[3]);
					break;
				}
			}

			break;
		}
		case 10: {
			loadStep(stepIndex);

			switch (curStep[4]) {
			case 1:
				timer--;
				if (timer <= 0)
					setStepState(curStep[3]);
				return handled;
			default:
				return handled;
			}
		}
		case 14:
		case 15: {
			int mw = animParam(2);
			int mh = animParam(3);
			// Static entities in states 14 and 15 stop once their rectangle no longer passes
			// Game.checkRect; otherwise the state falls through to the behavior code.
			if (!Game.checkRect(Game.boundsTable[spriteIndex], mw, mh)) {
				stopAction();
				break;
			}
			handled = false;
			break;
		}
		default:
			handled = false;
			break;
		}

		return handled;
	}

	private boolean isMoverKind() {
		return behavior == 8;
	}

	/**
	 * Child sounds follow the main one: with no main sound (pathId -1) each playing child sound is
	 * stopped, otherwise each stopped child sound is started; index 0 is skipped as the main
	 * sprite.
	 */
	private void syncChildren() {
		if (childSprites != null && childSprites.length > 1) {
			if (pathId == -1) {
				for (int i = 1; i < childCount; i++) {
					if (childSprites[i] != null
							&& childSprites[i].offsetX != -1)
						Game.stopSound(childSprites[i].animStep, childSprites[i].offsetX);
					childSprites[i].offsetX = -1;
				}
			} else if (pathId != -1) {
				for (int i = 1; i < childCount; i++) {
					if (childSprites[i] != null
							&& childSprites[i].offsetX == -1)
						childSprites[i].offsetX = Game.startSound(
								childSprites[i].animStep, 3,
								childSprites[i].effectId);
				}
			}
		}
	}

	// Replaces each step's next-step id with the index of that step
	public static void remapSeqs() {
		int end = stepCount * 6;
		for (int i = 3; i < end; i += 6) {
			int seqId = stepTable[i];
			int newId = -1;

			if (seqId > 0) {
				int total = stepCount * 6;
				int j = 0;

				for (int k = 0; j < total; k++) {
					if (stepTable[j] == seqId) {
						newId = k;
						break;
					}
					j += 6;
				}

			}
			stepTable[i] = ((short) newId);
		}
	}

	public static void clearKeys() {
		keyTable = null;
		keyCount = 0;
	}

	/**
	 * Clears references so removed entities are not kept alive by the list.
	 */
	public static void clearActive() {
		for (int i = 0; i < activeCount; i++)
			activeEntities[i] = null;

		activeCount = 0;
	}

	/**
	 * Grants the item behind a behavior-8 entity: type 11 adds a random amount scaled by a hero
	 * stat, other types show messages and update the HUD; the player's flag 128 and its effect are
	 * set only once.
	 */
	public final void useItem() {
		int idx = params[0];
		int src = Game.getItemRecord(Game.itemRecords, idx, 0);
		int type = Game.getRecordField(src, 0);
		int number = Game.getRecordField(src, 1);
		int itemItem = Game.getRecordField(src, 4);
		Game.copyItem(Game.itemRecords[idx], Game.itemBuffer);

		if (itemItem == 11) {
			int lo = Game.getRecordField(src, 6);
			// The stat is divided by 100 before multiplying, then >>8: a roll of 15 with stat
			// 38400 gives 15 * 384 >> 8 = 22.
			int v = (lo + Game.random(Game.getRecordField(src, 7) - lo + 1))
					* (Game.getHero().stats[167] / 100) >> 8;

			// Only one popup is kept; the previous one is released before a new one is made.
			if (Game.player.popup != null)
				Game.player.popup.release();

			Game.player.popup = Game.createPopup(type, v, 4, posX,
					bounds[1]);
			Player2.addAmount(v);
		} else {
			if (type >= 0) {
				int rarity = Game.getItemRarity(Game.itemRecords, idx);
				Player2 player = Game.player;
				int actionFrame = Game.clamp(rarity, 0, 4);
				// Rarity is clamped to 0..4, so the message and effect ids stay within five
				// consecutive values.
				int fxSlot = actionFrame + 6216;
				Game.beginMessage();
				Game.appendMessage(actionFrame + 6211);
				if (number >= 0)
					Game.appendMessage(number);
				Game.appendMessage(type);
				Game.appendMessage(fxSlot);
				Game.showMessage(player);
			}
			Game.showItemMessage(Game.messageBox, 2, Game.itemBuffer, 26);
			if (itemItem == 12) {
				Game.onConsumableUsed();
				Game.refreshHud();
			} else {
				Game.setHudMode(0);
			}
		}

		if (!Game.player.hasFlag(128)) {
			Game.player.setFlag(128);
			Game.spawnFx(558, 0, 0, Game.player.posX, Game.player.posY, 7, -1, 1);
		}

		if (itemItem == 11) {
			Game.playSound(34);
		} else {
			Game.playSound(35);
		}
	}

	/**
	 * Takes the first free slot from 1 to 31 and records idx in it; returns -1 when all are taken.
	 */
	private static int allocSlot(int idx) {
		int slot1 = -1;

		for (int i = 1; i < 32; i++) {
			if (slotFlags[i] == -1) {
				slotFlags[i] = idx;
				slot1 = i;
				break;
			}
		}

		return slot1;
	}

	/**
	 * Finds the script for an id tagged with this entity's tile; ids of 0 or below give -1.
	 */
	private int slotOf(int param) {
		return param > 0 ? Game.findScriptIndex(scopedId(param)) : -1;
	}

	public static void clearPortals() {
		triggerTable = null;
		triggerCount = 0;
	}

	/**
	 * With flag 16 set, the frame is forced back to the given animation and true is returned,
	 * which makes the caller skip its state logic for the tick.
	 */
	private boolean checkFrameChanged(int frame) {
		boolean changed = true;

		if ((flags & 16) != 0) {
			if (sprite.motion.currentAnim != frame)
				sprite.selectState(frame, true);
		} else {
			changed = false;
		}

		return changed;
	}

	public static void clearSpawns() {
		spawnTable = null;
		spawnCount = 0;
	}

	/**
	 * Action 2 holds while this entity is on the player's tile, action 65537 consumes the hit op
	 * flag, and any other action is false.
	 */
	private boolean checkCondition(int action) {
		boolean ok = false;

		switch (action) {
		case 2:
			int myTx = tileX();
			int myTy = tileY();
			int hx = Game.player.tileX();
			int hy = Game.player.tileY();

			if (myTx == hx && myTy == hy)
				ok = true;

			break;
		case 65537:
			ok = takeOpFlag(16777216);
			break;
		}

		return ok;
	}

	private static int triggerTileX(int i) {
		loadKey(i);
		return curKey[1];
	}

	public static void clearPortalTable() {
		portalTable = null;
		portalEntryCount = 0;
	}

	public static void clearItems() {
		itemTable = null;
		itemCount = 0;
	}

	private static boolean isSpawnAlive(int i) {
		int guard = spawnValue(i, 9);
		return guard != -1 ? Game.isConditionMet(guard) : true;
	}

	public static boolean hasSpawnOfKind(int kind) {
		boolean found = false;
		for (int i = 0; i < spawnCount; i++) {
			int k = spawnValue(i, 5);
			if (k == kind && isSpawnAlive(i)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Also nulls animCounts, so allocFrames must run again before any event group is loaded.
	 */
	public static void releaseFrames() {
		if (frameData != null) {
			for (int i = 0; i < frameData.length; i++)
				frameData[i] = null;
			frameData = null;
		}
		animCounts = null;
	}

	/**
	 * Resets entries up to spawnCount to -1 and compacts the matching ids to the front; the array
	 * is shared and is overwritten by the next call.
	 */
	public static int[] spawnIdsFor(int kind) {
		for (int i = 0; i < spawnCount + 0; i++)
			spawnIdList[i] = -1;

		int k = 0;

		for (int p = 0; p < spawnCount; p++) {
			int kk = spawnValue(p, 5);
			if (kk == kind && isSpawnAlive(p)) {
				spawnIdList[k] = spawnValue(p, 2);
				k++;
			}
		}

		return spawnIdList;
	}

	/**
	 * Sets the occupancy flag every time but allocates and paints only when no slot is held yet.
	 */
	private void reserveSlot() {
		flags |= 0x1000000;
		if (slot == -1) {
			slot = allocSlot(typeId);
			refreshSlot();
		}
	}

	/**
	 * Returns the id of the first row with a type 1 event whose id carries the given tile, or -1.
	 */
	public static int findPortalForZone(int targetZone) {
		for (int i = 0; i < portalEntryCount; i++) {
			int event = portalValue(i, 3);
			if (event != -1 && Game.getEventType(event) == 1) {
				int pid = portalValue(i, 0);
				if (tileFromId(pid) == targetZone)
					return pid;
			}
		}
		return -1;
	}

	public static boolean hasPortalFor(int typeKey) {
		boolean found = false;
		for (int i = 0; i < portalEntryCount; i++) {
			int key = portalValue(i, 4);
			if (key == typeKey && isPortalActive(i)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * True only when an active row for the key has a column 3 event in 0..73 whose type is 1.
	 */
	public static boolean hasBlockingPortal(int typeKey) {
		boolean found = false;

		if (hasPortalFor(typeKey)) {
			int event = -1;

			for (int i = 0;; i++) {
				if (i >= portalEntryCount) {
					event = -1;
					break;
				}

				int key = portalValue(i, 4);
				if (key != typeKey || !isPortalActive(i))
					continue;

				int eventVal = portalValue(i, 3);
				if (eventVal < 0 || eventVal >= 74)
					continue;

				if (Game.getEventType(eventVal) == 1) {
					event = eventVal;
					break;
				}
			}

			if (event != -1)
				found = true;

		}

		return found;
	}

	private static boolean isItemActive(int i) {
		int guard = qtValue(i, 6);
		return guard != -1 ? Game.isConditionMet(guard) : true;
	}

	public static boolean hasItemFor(int typeKey) {
		boolean found = false;
		for (int i = 0; i < itemCount; i++) {
			int key = qtValue(i, 3);
			if (key == typeKey && isItemActive(i)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks at every row with the given value in column 1 and maps its tag to the hero or one of
	 * the allies; a later match overrides an earlier one, and -1 means none resolved.
	 */
	public static int findLinkedId(int type) {
		int found = -1;

		for (int i = 0; i < rmCount; i++) {
			if (rmValue(i, 1) != type)
				continue;

			int rmType = rmValue(i, 0);
			Entity target = null;

			if (rmType == 1040)
				target = Game.getHero();
			else if (rmType == 1042)
				target = Game.getSecondAlly();
			else if (rmType == 1041)
				target = Game.getAlly();

			if (target != null)
				found = target.typeId;
		}

		return found;
	}

	/**
	 * Does nothing while the player is idle; otherwise it opens a destination prompt for kind 11
	 * without a script, or runs the script, and moves to state 8 in both cases.
	 */
	private void handleExit() {
		int useAlt = 0;
		int target = -1;

		if (!Game.player.isIdle()) {
			int scriptIdx = params[2];

			if (kind == 11 && scriptIdx < 0) {
				int linkId = params[7];
				int destX;
				int destY;

				// A link id in params[7] names the destination directly; otherwise params[5] and
				// params[6] give it as two values and the alternate form is used.
				if (linkId != -1) {
					destY = -1;
					destX = linkId;
				} else {
					useAlt = 1;
					destX = params[5];
					destY = params[6];
				}

				int textId = params[8];
				// A text id of 0 or below picks a default, and only the coordinate form with
				// default text resolves an exit target.
				if (textId <= 0) {
					if (linkId != -1) {
						textId = 6151;
					} else {
						textId = 6150;
						target = Game.resolveTarget(destX, 3);
					}
				}

				Game.setExitTarget(target);
				Game.openPrompt(textId, useAlt, destX, destY);
			} else if (scriptIdx >= 0 && !Game.isScriptRunning()) {
				Game.runScript(params[2], false);
				int delay = params[3];
				// A negative delay stops the entity at once; a positive one keeps it busy for that
				// many milliseconds, which behavior 9 counts down in state 8.
				if (delay < 0) {
					stopAction();
				} else if (delay > 0) {
					flags |= 0x100;
					timer = (delay * 24 + 500) / 1000;
				}
			}

			state = 8;
		}
	}

	static int kindValue(int i, int field) {
		return Game.getKindValue(i, field);
	}

	/**
	 * Appends a step row and snaps its point to its tile's reference point 11 pixels higher, then
	 * tags field 0; the result is the new row index.
	 */
	static int loadStepRecord(byte[] data, int offset, int param) {
		int idx = stepCount * 6;

		for (int k = 0; k < 6; k++) {
			int lo = data[offset + (k << 1)] & 0xFF;
			int hi = data[offset + (k << 1) + 1] & 0xFF;
			stepTable[idx + k] = ((short) (lo | hi << 8));
		}

		int tx = stepTable[(idx + 1)];
		int ty = stepTable[(idx + 2)];
		int tx1 = Game.screenToTileX(tx, ty);
		int ty1 = Game.screenToTileY(tx, ty);
		int x = Game.tileToScreenX(tx1, ty1);
		int y = Game.tileToScreenY(tx1, ty1) - 11;

		stepTable[(idx + 1)] = x;
		stepTable[(idx + 2)] = y;
		stepTable[(idx)] = Entity.packTile(param, stepTable[idx]);
		return stepCount++;
	}

	public static int loadKeyRecord(byte[] data, int offset, int param) {
		int idx = keyCount * 3;

		for (int k = 0; k < 3; k++) {
			int lo = data[offset + (k << 1)] & 0xFF;
			int hi = data[offset + (k << 1) + 1] & 0xFF;
			keyTable[idx + k] = ((short) (lo | hi << 8));
		}

		keyTable[idx] = Entity.packTile(param, keyTable[idx]);
		return keyCount++;
	}

	/**
	 * Reads the field 3 guard before copying; a record whose guard fails is skipped, and a record
	 * repeating an existing column 5 value is written but not counted, so the next record
	 * overwrites it.
	 */
	public static int loadTriggerRecord(byte[] data, int offset, int param) {
		short gate = (short) (data[offset + 6] & 0xFF | (data[offset + 6 + 1] & 0xFF) << 8);

		if (gate == -1 || Game.isConditionMet(gate)) {
			int idx = triggerCount * 10;

			for (int k = 0; k < 10; k++) {
				int lo = data[offset + (k << 1)] & 0xFF;
				int hi = data[offset + (k << 1) + 1] & 0xFF;
				triggerTable[idx + k] = ((short) (lo | hi << 8));
			}

			boolean dup = false;

			for (int k2 = 0; k2 < triggerCount; k2++) {
				if (portalField(k2, 5) == triggerTable[idx + 5]) {
					dup = true;
					break;
				}
			}

			if (!dup) {
				triggerTable[idx] = Entity.packTile(param, triggerTable[idx]);
				int v = Entity.packTile(param, triggerTable[idx + 4]);
				triggerTable[(idx + 4)] = v;
				triggerCount++;
			}
		}

		// Returns the row count after the call, not the index of the new row.
		return triggerCount;
	}

	public static void loadPortalRecord(byte[] data, int offset, int param) {
		int idx = portalEntryCount << 3;

		for (int k = 0; k < 8; k++) {
			int lo = data[offset + (k << 1)] & 0xFF;
			int hi = data[offset + (k << 1) + 1] & 0xFF;
			portalTable[idx + k] = ((short) (lo | hi << 8));
		}

		// Field 0 is the id and fields 4..6 are further ids; the key, script and script fields
		// read elsewhere all get the tile tag.
		portalTable[idx] = Entity.packTile(param, portalTable[idx]);

		for (int k = 4; k < 7; k++) {
			int v = portalValue(portalEntryCount, k);
			v = Entity.packTile(param, v);
			portalTable[((portalEntryCount << 3) + k)] = v;
		}

		portalEntryCount++;
	}

	/**
	 * Runs the game's evaluator with this behavior's table index in register 5 and params[0] in
	 * register 4, and reads the chosen row back from register 4.
	 */
	private int currentAnimIndex() {
		int frame = params[0];
		Game.beginEval();
		Game.setRegister(5, kindIndex(behavior));
		Game.setRegister(4, frame);
		Game.runEval();
		return Game.getRegister(4);
	}

	private int boundsWidth() {
		return bounds[2] - bounds[0];
	}

	private int boundsHeight() {
		return bounds[3] - bounds[1];
	}

	public static int secondAnimCount() {
		return animCounts[1];
	}

	/**
	 * Matches column 0 of the 10-int trigger rows and returns the requested field, or -1.
	 */
	public static int triggerValue(int key, int field) {
		int idx = -1;

		if (key > 0) {
			int total = triggerCount * 10;
			int i = 0;

			for (int r = 0; i < total; r++) {
				if (triggerTable[i] == key) {
					idx = r;
					break;
				}
				i += 10;
			}

		}

		return idx != -1 ? portalField(idx, field) : -1;
	}

	public static void loadItemRecord(byte[] data, int offset, int param) {
		int idx = itemCount * 7;

		for (int k = 0; k < 7; k++) {
			int lo = data[offset + (k << 1)] & 0xFF;
			int hi = data[offset + (k << 1) + 1] & 0xFF;
			itemTable[idx + k] = ((short) (lo | hi << 8));
		}

		// Fields 0, 3 and 4 are ids, so all three get the tile tag.
		itemTable[idx] = Entity.packTile(param, itemTable[idx]);

		for (int k = 3; k < 5; k++) {
			int v = qtValue(itemCount, k);
			v = Entity.packTile(param, v);
			itemTable[(itemCount * 7 + k)] = v;
		}

		itemCount++;
	}

	/**
	 * Scans field 2 (the spawn id) by starting at index 2 and stepping one 12-int row at a time.
	 */
	public static int spawnValueById(int key, int field) {
		int idx = -1;

		if (key > 0) {
			int total = spawnCount * 12;
			int i = 2;

			for (int r = 0; i < total; r++) {
				if (spawnTable[i] == key) {
					idx = r;
					break;
				}
				i += 12;
			}

		}

		return idx != -1 ? spawnValue(idx, field) : -1;
	}

	public static int spawnFieldOfKind(int kind, int field) {
		int result = -1;

		for (int i = 0; i < spawnCount; i++) {
			int k = spawnValue(i, 5);

			if (k != kind || !isSpawnAlive(i))
				continue;

			int val = spawnValue(i, field);
			// Fields 0, 3 and 4 are taken as they are, fields 2 and 6..8 only when positive,
			// fields 5 and 9 only when not negative; a row that fails moves the search to the next
			// row.
			boolean ok = field == 3 || field == 4
					|| field == 0 ? true
					: (field == 2 || field == 6 || field == 7
							|| field == 8 ? val > 0
							: field != 5 && field != 9 || val >= 0);

			if (ok) {
				result = val;
				break;
			}
		}

		return result;
	}

	/**
	 * Starts the sprite transition toward the animation pair and parks the entity in state 6 until
	 * updateState sees it finish.
	 */
	private void setMoveState(int animId, int frameId, int nextStateId) {
		sprite.setStateTarget(animId, frameId);
		nextState = nextStateId;
		state = 6;
	}

	/**
	 * A two-step lookup: column 0 of the kind's row gives a row in table 10, whose column idx is
	 * returned.
	 */
	public static int animLookup(int kind, int frame, int idx) {
		int rootIdx = animValue(kindIndex(kind), frame, 0);
		return animValue(10, rootIdx, idx);
	}

	public static int eventValue(int animId, int row, int field) {
		int w = frameSizes[((animId - 1045) << 1)];
		int p = (w * row);
		return frameData[(animId - 1045)][p + field];
	}

	/**
	 * Record layout: [0] kind, [1] id, [2] x, [3] y, [5] sprite id, [6] flag bits, and values from
	 * index 8 on become params; size counts the whole record.
	 */
	void loadInstanceParams(short[] data, int size, int recordIdx, int param) {
		int extra = size - 8;

		if (extra > 0) {
			int off = recordIdx + 8;
			ensureParams(extra);

			if (extra > 0) {
				for (int i = 0; i < extra; i++)
					params[i] = data[(off + i)];

				if (this instanceof Player2) {
					int v = Entity.packTile(param, params[0]);
					params[0] = v;
				}
			}
		}

		initEntity(data[recordIdx], data[(recordIdx + 1)],
				data[(recordIdx + 2)], data[(recordIdx + 3)],
				data[(recordIdx + 5)], data[(recordIdx + 6)], param);

		// behavior is known only after initEntity, so the item id in params[0] is swapped for its
		// record index here.
		if (behavior == 8) {
			int idx = params[0];
			int src = Game.findItemIndex(Game.itemRecords, idx);
			params[0] = src;
		}

	}

	/**
	 * Only the main player counts, and only against kinds 6 or 7 in state 13.
	 */
	public boolean canSee(Player2 player) {
		return player != Game.player ? false
				: ((kind == 7 ? true : kind == 6) && state == 13);
	}

	/**
	 * Tags param with this entity's own tile: with typeId 0x00051234 and param 40 it gives
	 * 0x00050028.
	 */
	final int scopedId(int param) {
		int level = tileFromId(typeId);
		return Entity.packTile(level, param);
	}

	final int animParam(int field) {
		return Game.getKindValue(kind, field);
	}

	final int getParam(int index) {
		return params[index];
	}

	protected final void retire(int variant) {
		Game.applyVariant(spriteIndex, variant);
		flags &= ~0x100;
		// Flag 0x20 marks the entity idle for isIdle and stops behaviors 8 and 9 from reacting to
		// the player.
		flags |= 0x20;
	}

	/**
	 * Switches the looping sound only while one is playing and the id differs; otherwise sfxId
	 * stays unchanged.
	 */
	final void setSfx(int newVal) {
		if (sfxId != newVal && pathId != -1) {
			Game.stopSound(sfxId, pathId);
			pathId = -1;
			// The first sync runs with pathId at -1 and stops the child sounds; the second
			// restarts them after the new main sound.
			syncChildren();
			sfxId = newVal;
			pathId = Game.startSound(sfxId, 2, typeId);
			syncChildren();
		}
	}

	void draw(Graphics g) {
		// Flag 0x200 paints the sprite once at its position, with no repeats or markers.
		if ((flags & 0x200) != 0) {
			if (sprite != null && sprite.motion.font != null) {
				sprite.setPosition(posX, posY);
				sprite.paint(g);
			}
		} else {
			if ((flags & 4) != 0) {
				if (sprite == null || sprite.motion.font == null)
					return;

				sprite.addFlags(3);
				sprite.frameIndex = animFlags;
				int spriteX = posX;
				int spriteY = posY;
				// Without an outline the loops paint once; with outer 2 and inner 3 they paint 6
				// copies, stepping (-22, 11) inside each row and (22, 11) between rows.
				int count = outline == null ? 1 : outline[0];
				int extraCount = outline == null ? 1 : outline[1];
				int stepX = outline == null ? 0 : outline[2];
				int stepY = outline == null ? 0 : outline[3];
				int extraStepX = outline == null ? 0 : outline[4];
				int extraStepY = outline == null ? 0 : outline[5];
				int currentY = spriteY;
				int currentX = spriteX;

				for (int i = 0; i < count; i++) {
					for (int j = 0; j < extraCount; j++) {
						sprite.setPosition(currentX, currentY);
						sprite.paint(g);
						currentX += extraStepX;
						currentY += extraStepY;
					}

					spriteX += stepX;
					spriteY += stepY;
					currentY = spriteY;
					currentX = spriteX;
				}

				// Marker choice has a fixed priority: clue, then blocking row, then item row for a
				// Player2, then behavior 7; each uses the animated variant when the player can
				// interact and a still one otherwise.
				if (!Game.isScriptRunning()) {
					boolean hasItem = Game.player.canInteractWith(this);
					Font vector = sprite.motion.font;
					int packedCount = vector.getFrameIndex(sprite.motion.currentAnim, 0);
					int[] rect = vector.getFrameOffset(packedCount);
					int offsetX = 0;

					if (rect != null)
						offsetX = rect[0];

					// When the active ally is kind 6 or 7, the row and item markers show their
					// still variant even when interaction is possible.
					boolean mage = Player2.activeAlly != null
							&& (Player2.activeAlly.kind == 6 ? true : Player2.activeAlly.kind == 7);

					if (Game.hasClue(typeId)) {
						if (hasItem) {
							if (Game.markers[5].motion.currentAnim != 5)
								Game.markers[5].selectState(5, true);
							else
								Game.markers[5].update();

							// Markers are placed relative to screenBox, so they rely on flag
							// 0x20000 having built it.
							Game.markers[5].setPosition(posX,
									screenBox[1] - 5);
							Game.markers[5].paint(g);
						} else {
							Game.markers[4].selectState(4, true);
							Game.markers[4].setPosition(posX,
									screenBox[1] - 5);
							Game.markers[4].paint(g);
						}
					} else if (hasBlockingPortal(typeId)) {
						if (hasItem && !mage) {
							if (Game.markers[1].motion.currentAnim != 2)
								Game.markers[1].selectState(2, true);
							else
								Game.markers[1].update();

							Game.markers[1].setPosition(offsetX + posX,
									screenBox[1] - 5);
							Game.markers[1].paint(g);
						} else {
							Game.markers[0].selectState(0, true);
							Game.markers[0].setPosition(offsetX + posX,
									screenBox[1] - 5);
							Game.markers[0].paint(g);
						}
					} else if (this instanceof Player2 && hasItemFor(typeId)) {
						if (hasItem && !mage) {
							if (Game.markers[13].motion.currentAnim != 14)
								Game.markers[13].selectState(14, true);
							else
								Game.markers[13].update();

							Game.markers[13].setPosition(offsetX + posX,
									screenBox[1] - 5);
							Game.markers[13].paint(g);
						} else {
							Game.markers[12].selectState(12, true);
							Game.markers[12].setPosition(offsetX + posX,
									screenBox[1] - 5);
							Game.markers[12].paint(g);
						}
					} else if (behavior == 7) {
						if (hasItem) {
							if (Game.markers[9].motion.currentAnim != 10)
								Game.markers[9].selectState(10, true);
							else
								Game.markers[9].update();

							Game.markers[9].setPosition(posX,
									screenBox[1] - 5);
							Game.markers[9].paint(g);
						} else {
							Game.markers[8].selectState(8, true);
							Game.markers[8].setPosition(posX,
									screenBox[1] - 5);
							Game.markers[8].paint(g);
						}
					}
				}
			}

			if (!(this instanceof Player2)
					&& sprite != null &&
					(behavior == 14 || behavior == 17)) {
				pushRender();
				sprite.paintRect(g);
				sprite.invalidateRect();
			}
		}
	}

	final void copyParams(int[] src, int size) {
		ensureParams(size);

		if (size > 0) {
			for (int i = 0; i < size; i++)
				params[i] = src[i];
		}
	}

	/**
	 * Marks the tile only when Game.isTileFree allows it, saving the tile data first; adding slot
	 * << 2 assumes bits 2-7 are clear, so slot 3 on flags 1 gives 13.
	 */
	protected final boolean tryPaintTile(int tx, int ty, int value) {
		boolean modified = false;

		if (Game.isTileFree(tx, ty)) {
			savedFlags = Game.getTileData(tx, ty);
			Game.setTileFlags(tx, ty, ((value & 0x3F) << 2) + Game.getTileFlags(tx, ty));
			modified = true;
		}

		return modified;
	}

	/**
	 * Restores the entity's current tile only while the tile still names this entity.
	 */
	public void releaseTile() {
		int tx = tileX();
		int ty = tileY();
		if (entityAt(tx, ty) == this)
			tryPlaceTile(tx, ty, slot);
	}

	/**
	 * With flag 0x20000, builds screenBox from the current frame's rectangle, widened for special
	 * entities and by 5 pixels for bosses; an entity in state 1 that holds a slot also releases
	 * its tile.
	 */
	protected void updateScreenBox() {
		if ((flags & 0x20000) != 0) {
			if (screenBox == null)
				screenBox = new short[4];

			SceneNode sn = sprite;
			sn.refreshSprite();
			Game.computeAnimRect(sn.motion.font, sn.motion.currentAnim, sn.motion.currentFrame, 0);

			if (isBoss() || isMoverKind()
					|| isPlayerSprite()
					|| this == Player2.activeAlly) {
				int[] extra = new int[4];

				if (isBoss()) {
					Game.sheets[18].getFrameBounds(extra, 3, 0, 0, 0);
				} else if (isPlayerSprite()) {
					Game.getSheet(553).getFrameBounds(extra, 0, 0, 0, 0);
				} else if (isMoverKind()) {
					Game.sheets[18].getFrameBounds(extra, 1, 0, 0, 0);
				} else if (this == Player2.activeAlly) {
					Game.getSheet(549).getFrameBounds(extra, 26, 0, 0, 0);
				}

				// Game.tmpRect holds x, y, width, height; it is turned into two corners for the
				// min and max union with extra, then back into a size.
				Game.tmpRect[2] += Game.tmpRect[0];
				Game.tmpRect[3] += Game.tmpRect[1];
				Game.tmpRect[0] = Game.tmpRect[0] < extra[0] ? Game.tmpRect[0] : extra[0];
				Game.tmpRect[1] = Game.tmpRect[1] < extra[1] ? Game.tmpRect[1] : extra[1];
				Game.tmpRect[2] = Game.tmpRect[2] > extra[2] ? Game.tmpRect[2] : extra[2];
				Game.tmpRect[3] = Game.tmpRect[3] > extra[3] ? Game.tmpRect[3] : extra[3];
				Game.tmpRect[2] -= Game.tmpRect[0];
				Game.tmpRect[3] -= Game.tmpRect[1];
			}

			int x = Game.tmpRect[0];
			int y = Game.tmpRect[1];

			// Mirrored frames extend to the other side of the anchor
			if ((sn.motion.getFlags() & 1) != 0)
				x = -(x + Game.tmpRect[2]);

			screenBox[0] = ((short) (x + posX));
			screenBox[1] = ((short) (y + posY));
			screenBox[2] = ((short) (screenBox[0] + Game.tmpRect[2]));
			screenBox[3] = ((short) (screenBox[1] + Game.tmpRect[3]));

			if (isBoss()) {
				screenBox[0] = ((short) (screenBox[0] - 5));
				screenBox[1] = ((short) (screenBox[1] - 5));
				screenBox[2] = ((short) (screenBox[2] + 5));
				screenBox[3] = ((short) (screenBox[3] + 5));
			}
		}

		if (state == 1 && slot != -1)
			releaseTile();
	}

	/**
	 * Advances one tick of behavior; every path, including the early return for mode 2, ends with
	 * updateScreenBox and clearOps.
	 */
	void updateAI() {
		syncChildren();

		switch (behavior) {
		case 8: {
			int subKind = params[0];
			int posX = this.posX;
			int posY = this.posY;
			int tile1 = Game.screenToTileX(posX, posY);
			int tile2 = Game.screenToTileY(posX, posY);

			if ((flags & 0x40000) != 0 && !sprite.hasRect())
				sprite.setRect(bounds, tile1, tile2, 2);

			// On the first tick the entity registers in activeEntities with the current frame
			// counter as its age.
			if (state == 0) {
				state = 4;
				timer = 0;
				waitCount = Game.getFrameCounter();

				// Evicts the oldest active entry when the list is full
				if (activeCount >= activeEntities.length) {
					int minCount = Integer.MAX_VALUE;
					int removeIdx = -1;

					for (int i = 0; i < activeCount; i++) {
						// Using <= makes a tie choose the later entry.
						if (activeEntities[i].waitCount <= minCount) {
							minCount = activeEntities[i].waitCount;
							removeIdx = i;
						}
					}

					removeActive(removeIdx, true);
				}
				activeEntities[activeCount++] = this;
				break;
			}

			// State 1 hands the item record back and drops the entity from the active list without
			// stopping it again.
			if (state == 1) {
				Game.releaseItem(Game.itemRecords, subKind);
				int my = 0;

				while (true) {
					if (my >= activeCount) {
						my = -1;
						break;
					}
					if (activeEntities[my] == this)
						break;
					my++;
				}

				removeActive(my, false);
				break;
			}

			if (state == 8) {
				state = 4;
				timer = 0;
				break;
			}

			// The item record names three sprite states: typeA appearing, then typeC waiting for
			// pickup, then typeD taken, after which the entity stops.
			if (state == 4) {
				int subTypeB = Game.getRecordField(Game.getItemRecord(Game.itemRecords, subKind, 0), 2);
				int typeA = Game.getSubField(subTypeB, 0);
				int typeC = Game.getSubField(subTypeB, 2);
				int typeD = Game.getSubField(subTypeB, 1);
				int frameIdx = Game.getSubField(subTypeB, 3);
				sprite.frameIndex = frameIdx;

				if (spriteId == typeC) {
					if ((flags & 0x20) == 0) {
						// Chebyshev distance in tiles; pickup needs the player both near this tile
						// and heading to a nearby tile while moving.
						int distX = Math.max(Math.abs(tile1 - Game.player.tileX),
								Math.abs(tile2 - Game.player.tileY));
						int distTarget = Math.max(Math.abs(tile1 - Game.player.targetTileX),
								Math.abs(tile2 - Game.player.targetTileY));
						Game.copyItem(Game.itemRecords[subKind], Game.itemBuffer);

						if (Game.canPickUp(Game.itemBuffer)) {
							if (distX <= 1 && distTarget <= 1 && Game.player.hasMotionPending()) {
								spriteId = typeD;
								sprite.selectState(typeD, false);
								flags |= 0x100;
								useItem();
							}
							break;
						}

						// When the item cannot be picked up, the hint shows once and timer latches
						// it until the player moves more than a tile away on both measures.
						if (distX <= 1 && distTarget <= 1 && Game.player.hasMotionPending()) {
							if (timer == 0) {
								Game.showPickupHint();
								timer = 1;
							}
							break;
						}

						if (distX > 1 && distTarget > 1)
							timer = 0;
					}
					break;
				}

				if (spriteId == typeA) {
					if (tile1 == Game.player.tileX && tile2 == Game.player.tileY
							|| sprite.isAtLastFrame()) {
						spriteId = typeC;
						sprite.selectState(typeC, true);
					}
					break;
				}

				if (spriteId == typeD && sprite.isAtLastFrame())
					stopAction();
			}
			break;
		}
		case 9: {
			int mode = spriteId;
			flags &= ~4;

			// While events are blocked, an entity with a script in params[4] stops itself.
			if (params[4] != -1 && Game.eventsBlocked) {
				stopAction();
				break;
			}

			if (state == 0) {
				// params[0] and params[1] give the area size; the position is lifted by 11 pixels
				// after the bounds are computed from it.
				computeBounds(bounds, this.posX, this.posY, params[0], params[1]);
				this.posY -= 11;
				int scriptId = params[2];
				int scriptIdx;

				if (scriptId > 0) {
					scriptIdx = slotOf(scriptId);
					Game.prepareScript(scriptIdx);
				} else {
					scriptIdx = -1;
				}

				// params[2] holds a script id before state 0 and the resolved script index, or -1,
				// after it.
				params[2] = scriptIdx;
				state = 4;

				// Mode 4 fires once at start when no script is running.
				if (mode == 4 && !Game.isScriptRunning()) {
					flags &= ~0x100;
					handleExit();
				}
				break;
			}

			if (state == 8) {
				// State 8 waits out the delay from handleExit and any running script, then re-arms
				// the script and returns to state 4.
				if (--timer <= 0 && !Game.isScriptRunning()) {
					if (params[2] >= 0)
						Game.prepareScript(params[2]);
					state = 4;
					flags &= ~0x100;
				}
				break;
			}

			if (Game.player != null && (flags & 0x20) == 0 && !Game.isScriptRunning()) {
				boolean inside = false;

				if (mode == 0) {
					int w = params[0];
					int h = params[1];
					int tx = Game.screenToTileX(this.posX, this.posY);
					int ty = Game.screenToTileY(this.posX, this.posY);

					// Mode 0 checks whether the player's tile lies in the params[0] by params[1]
					// block starting at this entity's tile.
					for (int i = 0; i < w; i++) {
						if (tx + i == Game.player.tileX) {
							for (int j = 0; j < h; j++) {
								if (ty + j == Game.player.tileY) {
									inside = true;
									break;
								}
							}
							break;
						}
					}
				} else if (mode == 2) {
					// Mode 2 fires unless some Player2 with behavior 4 exists; in that case the
					// tick ends here.
					for (int i = 0; i < Game.entityCount; i++) {
						if (Game.entities[i] instanceof Player2 && Game.entities[i].behavior == 4) {
							updateScreenBox();
							clearOps();
							return;
						}
					}
					inside = true;
				}

				if (inside) {
					// waitCount makes handleExit run only on the tick the player enters, not on
					// every tick inside.
					if (waitCount == 0) {
						flags &= ~0x100;
						handleExit();
					}
					waitCount = 1;
					break;
				}

				waitCount = 0;
			}
			break;
		}
		case 11: {
			int baseAnim = kindIndex(behavior);
			int cat = currentAnimIndex();
			int destRow = animValue(baseAnim, cat, 0);
			int destFrame = animValue(10, destRow, 3);
			int mateA = animValue(10, destRow, 0);
			int mateB = animValue(10, destRow, 2);
			int destW = animValue(10, destRow, 1);
			int destH = animValue(baseAnim, cat, 2);
			int sound = animValue(10, destRow, 6);

			// Behavior 11 idles in state 11 until it pushes something, then plays its active
			// animation into state 12, keeps pushing for 36 ticks, plays the sound and returns to
			// 11.
			if (state == 0) {
				computeBounds(bounds, posX, posY, params[1], params[2]);
				setOutline(params[1], params[2]);
				sprite.selectState(destFrame, true);
				state = 11;
			}

			if (!checkFrameChanged(destFrame) && !updateState()) {
				if (state == 11) {
					if (moveAlongPath(destH, 36)) {
						timer = 36;
						setMoveState(mateA, mateB, 12);
					}
				} else if (state == 12) {
					moveAlongPath(destH, 36);
					timer--;
					if (timer <= 0) {
						Game.playSound(sound);
						setMoveState(destW, destFrame, 11);
					}
				}
			}
			break;
		}
		case 12: {
			int baseAnim2 = kindIndex(behavior);
			int cat2 = currentAnimIndex();
			int destRow2 = animValue(baseAnim2, cat2, 0);
			int destFrame2 = animValue(10, destRow2, 3);
			int mateA2 = animValue(10, destRow2, 0);
			int mateB2 = animValue(10, destRow2, 2);
			int destW2 = animValue(10, destRow2, 1);
			int destH2 = animValue(baseAnim2, cat2, 2);
			int sound2 = animValue(10, destRow2, 6);

			if (state == 0) {
				computeBounds(bounds, posX, posY, params[1], params[2]);
				setOutline(params[1], params[2]);
				// Behavior 12 alternates on a timer: the first wait is params[3] milliseconds, the
				// active phase lasts 24 ticks and later waits come from column 3 of its row.
				timer = (params[3] * 24 + 500) / 1000;
				sprite.selectState(destFrame2, true);
				state = 11;
			}

			if (!checkFrameChanged(destFrame2)) {
				if (!updateState()) {
					if (state == 11) {
						timer--;
						if (timer <= 0) {
							timer = 24;
							Game.playSound(sound2);
							setMoveState(mateA2, mateB2, 12);
						}
					} else if (state == 12) {
						timer--;
						if (timer <= 0) {
							timer = animValue(baseAnim2, cat2, 3);
							setMoveState(destW2, destFrame2, 11);
						}
					}
				}

				// Pushing happens in every state other than 11, including the transition state 6.
				if (state != 11)
					moveAlongPath(destH2, 12);
			}
			break;
		}
		case 14: {
			int animRowIdx = animValue(kindIndex(behavior), currentAnimIndex(), 0);
			int destFrame3 = animValue(10, animRowIdx, 3);
			int destX1 = animValue(10, animRowIdx, 2);
			int areaW = params[1];
			int areaH = params[2];

			// Behavior 14 occupies its area while closed (state 13) and frees it while open (state
			// 14); flag 0x40 records the open side.
			if (state == 0) {
				System.arraycopy(Game.boundsTable[spriteIndex], 0, bounds, 0, 4);

				if (kind == 4)
					setOutline(areaW, areaH);

				slot = allocSlot(typeId);

				// Starting open skips the area marking; starting closed marks the area at once.
				if ((flags & 0x40) != 0) {
					sprite.selectState(destX1, true);
					state = 14;
				} else {
					flags |= 0x1000000;
					markArea(areaW, areaH);
					sprite.selectState(destFrame3, true);
					state = 13;
				}
			}

			if (!updateState()) {
				// setOpen marks the area before the closing animation; on reaching state 13 this
				// clears flag 0x40 and event bit 64.
				if (state == 13) {
					if ((flags & 0x40) != 0) {
						flags |= 0x1000000;
						flags &= ~0x40;
						flags &= ~0x100;
						Game.removeEntityEvent(this, -1, 64);
					}
				} else if (state == 14) {
					// On reaching state 14 the entity drops the occupancy flag, sets flag 0x40,
					// adds event bit 64 and frees its tiles.
					if ((flags & 0x40) == 0) {
						flags &= 0xFEFFFFFF;
						flags |= 0x40;
						flags &= ~0x100;
						Game.addEntityEvent(this, -1, 64);
						unmarkArea(areaW, areaH);
					}
				} else if (state == 1 && slot != -1) {
					unmarkArea(areaW, areaH);
					slotFlags[slot] = -1;
					slot = -1;
				}
			}
			break;
		}
		case 15: {
			int baseAnim4 = kindIndex(behavior);
			int cat4 = currentAnimIndex();
			int animRowIdx4 = animValue(baseAnim4, cat4, 0);
			int destFrame4 = animValue(10, animRowIdx4, 3);
			int destX3 = animValue(10, animRowIdx4, 2);
			int condition = animValue(baseAnim4, cat4, 2);
			// Flag 0x40 selects which animation is shown and whether the entity starts in state 19
			// or 18.
			int destFrame5 = (flags & 0x40) != 0 ? destX3 : destFrame4;

			if (state == 0) {
				int nextSt = (flags & 0x40) != 0 ? 19 : 18;

				sprite.selectState(destFrame5, true);
				state = nextSt;
				timer = 0;
				waitCount = 0;

				// Bit 0x10000 of the row's condition value asks for a tile slot, so the condition
				// value also serves as the checkCondition action.
				if ((0x10000 & condition) != 0)
					reserveSlot();
			}

			if (!checkFrameChanged(destFrame5) && !updateState()) {
				if (state == 19) {
					flags &= ~0x100;

					// A positive timer in state 19 counts down and then plays the return
					// transition back to state 18.
					if (timer > 0) {
						timer--;
						if (timer <= 0)
							beginWarp();
					}

					if (checkCondition(condition)) {
						int pid = params[2];
						if (pid >= 0 && Game.isConditionMet(pid))
							beginWarp();
					}
				} else if (state == 18) {
					flags &= ~0x100;

					if (checkCondition(condition)) {
						int pid = params[1];

						// A params[1] of -1 means no condition; when a condition fails, the
						// params[3] script still runs, but only on the first tick of a press
						// thanks to waitCount.
						if (pid < 0 ? true : Game.isConditionMet(pid)) {
							int slot1 = slotOf(params[3]);
							if (slot1 >= 0) {
								Game.prepareScript(slot1);
								Game.runScript(slot1, true);
							}

							// The params[5] delay in milliseconds becomes the state 19 countdown.
							timer = (params[5] * 24 + 500) / 1000;
							int animRowIdx = animValue(kindIndex(behavior), currentAnimIndex(), 0);
							int mateA = animValue(10, animRowIdx, 0);
							int mateB = animValue(10, animRowIdx, 2);
							Game.playSound(animValue(10, animRowIdx, 6));
							flags |= 0x100;
							setMoveState(mateA, mateB, 19);
							Game.addEntityEvent(this, -1, 64);
						} else if (waitCount == 0) {
							int slot1 = slotOf(params[3]);
							if (slot1 >= 0) {
								Game.prepareScript(slot1);
								Game.runScript(slot1, true);
							}
						}

						waitCount = 1;
						break;
					}

					waitCount = 0;
				}
			}
			break;
		}
		case 16: {
			int baseAnim5 = kindIndex(behavior);
			int cat5 = currentAnimIndex();
			int animRowIdx5 = animValue(baseAnim5, cat5, 0);
			int destFrame6 = animValue(10, animRowIdx5, 3);
			int mateA5 = animValue(10, animRowIdx5, 0);
			int mateB5 = animValue(10, animRowIdx5, 2);
			int destX4 = animValue(baseAnim5, cat5, 2);
			int tx2 = animValue(baseAnim5, cat5, 3);
			int ty2 = animValue(baseAnim5, cat5, 4);
			int sound5 = animValue(10, animRowIdx5, 6);

			if (state == 0) {
				sprite.selectState(destFrame6, true);
				state = 13;
			}

			if (!checkFrameChanged(destFrame6) && !updateState()) {
				// In state 13 a hit consumes the op flag, signals its tile, rolls the outcome,
				// adds event bit 8 and fires the 1047 event group with this id.
				if (state == 13) {
					if (takeOpFlag(16777216)) {
						notifyTile(destX4);
						enterState(tx2, ty2, mateA5, mateB5, sound5);
						Game.addEntityEvent(this, -1, 8);
						triggerEvent(1047, typeId);
					}
				} else if (state == 14) {
					flags |= 0x100;
					Game.addEntityEvent(this, -1, 8);
					beginDeath();
				} else if (state == 15) {
					flags |= 0x100;
					Game.addEntityEvent(this, -1, 8);
					beginDeath();
				}
			}
			break;
		}
		case 17: {
			int baseAnim6 = kindIndex(behavior);
			int cat6 = currentAnimIndex();
			int animRowIdx6 = animValue(baseAnim6, cat6, 0);
			int destFrame7 = animValue(10, animRowIdx6, 3);
			int destX5 = animValue(10, animRowIdx6, 0);
			int destY5 = animValue(10, animRowIdx6, 2);
			int destW6 = animValue(10, animRowIdx6, 1);
			int destH3 = animValue(baseAnim6, cat6, 2);
			int tx3 = animValue(baseAnim6, cat6, 3);
			int ty3 = animValue(baseAnim6, cat6, 4);
			int mid = animValue(baseAnim6, cat6, 5);
			int sound6 = animValue(10, animRowIdx6, 6);

			// Behavior 17 attaches to the entity named in its row on the first tick, and in state
			// 1 does nothing more.
			if (state == 0) {
				Game.attachEntity(this, mid);
				sprite.selectState(destFrame7, true);
				state = 13;
			} else if (state == 1) {
				break;
			}

			if (!checkFrameChanged(destFrame7) && !updateState()) {
				if (state == 13) {
					if (takeOpFlag(16777216)) {
						// A hit rolls an outcome only while this entity has a pending event;
						// otherwise it only restarts its hit animation when one is defined.
						if (Game.hasEntityEvent(this, -1)) {
							notifyTile(destH3);
							enterState(tx3, ty3, destX5, destY5, sound6);
							Game.fireEvent(1036, typeId);
						} else if (destW6 > 0 && sprite.motion.currentAnim == destFrame7) {
							sprite.setStateTarget(destW6, destFrame7);
						}
					}
				} else if (state == 14) {
					finishAttack();
				} else if (state == 15) {
					finishAttack();
				}
			}
			break;
		}
		case 19: {
			int animRowIdx7 = animValue(kindIndex(behavior), currentAnimIndex(), 0);
			int destFrame8 = animValue(10, animRowIdx7, 3);
			int destW8 = animValue(10, animRowIdx7, 0);
			int mode = params[1];
			int areaW = params[2];
			int areaH = params[3];

			// Behavior 19 occupies a params[2] by params[3] area from the start and shows one of
			// two animations chosen by params[1].
			if (state == 0) {
				if (mode == 1) {
					sprite.selectState(destW8, true);
				} else if (mode == 0) {
					sprite.selectState(destFrame8, true);
				}

				slot = allocSlot(typeId);
				flags |= 0x1000000;
				markArea(areaW, areaH);
				state = 4;
			} else if (state == 1 && slot != -1) {
				unmarkArea(areaW, areaH);
				slotFlags[slot] = -1;
				slot = -1;
			}

			// The chosen animation is re-applied each tick if the sprite has moved to another one.
			if ((mode == 0) && sprite.motion.currentAnim != destFrame8)
				sprite.selectState(destFrame8, true);
			else if ((mode == 1) && sprite.motion.currentAnim != destW8)
				sprite.selectState(destW8, true);

			// A hit on this entity runs the rows in the item-pickup table keyed by its id.
			if (takeOpFlag(16777216))
				triggerPickups(typeId);
			break;
		}
		default:
			break;
		}

		updateScreenBox();
		clearOps();
	}

	void pushRender() {
		short[] box = screenBox != null ? screenBox : bounds;
		sprite.setRect(box, tileX(), tileY(), 0);
	}

	/**
	 * Targets are in 8-bit fixed point; if the next step on the larger axis would overshoot,
	 * velocity is set to land exactly on the target, minus the acceleration applyMotion adds, and
	 * limited to 6 pixels a tick.
	 */
	public final int steerToward(int targetX, int targetY) {
		int flags1 = 0;
		int diffX = targetX - (motion[4] + motion[2]);
		int diffY = targetY - (motion[5] + motion[3]);

		if (Math.abs(diffX) >= Math.abs(diffY)) {
			if ((motion[2] > 0) && (diffX < 0) || (motion[2] < 0) && (diffX > 0))
				flags1 |= 4;
		} else if ((motion[3] > 0) && (diffY < 0) || ((motion[3] < 0) && (diffY > 0))) {
			flags1 |= 8;
		}

		if ((flags1 & 0xC) != 0) {
			motion[2] = targetX - motion[4] - motion[0];
			motion[3] = targetY - motion[5] - motion[1];

			if (motion[2] > 6 * 256)
				motion[2] = 6 * 256;
			else if (motion[2] < -6 * 256)
				motion[2] = -6 * 256;

			if (motion[3] > 6 * 256)
				motion[3] = 6 * 256;
			else if (motion[3] < -6 * 256)
				motion[3] = -6 * 256;
		}

		// Bits 1 and 4 mark x reached and bits 2 and 8 mark y reached; callers test bits 1 and 2
		// for arrival.
		if (posX << 8 == targetX)
			flags1 |= 5;

		if (posY << 8 == targetY)
			flags1 |= 10;

		return flags1;
	}

	public final short[] getRenderBox() {
		return screenBox == null ? bounds : screenBox;
	}

	/**
	 * Idle means flag 0x20 is set or event bit 0 is pending for this entity.
	 */
	boolean isIdle() {
		return (flags & 0x20) != 0 || Game.hasEntityEvent(this, 0);
	}

	boolean canInteract() {
		return true;
	}

	public boolean isBoss() {
		return false;
	}

	public boolean isPlayerSprite() {
		return this == Game.focusEntity;
	}

	public boolean canStrike() {
		return false;
	}

	public boolean isMovable() {
		return false;
	}

	public final boolean isHero() {
		return this instanceof Player2;
	}

	/**
	 * Kind 4 covers params[2] tiles down, so its last row is that many tiles minus one from the
	 * anchor.
	 */
	protected final int lastTileY() {
		int y = tileY();

		if (kind == 4)
			y += params[2] - 1;
		return y;
	}

	/**
	 * Flag 0x40000000 measures the tile from 11 pixels above the position.
	 */
	protected final int tileY() {
		int posX1 = posX;
		int posY1 = posY;
		return Game.screenToTileY(posX1,
				(flags & 0x40000000) != 0 ? posY1 - 11 : posY1);
	}

	protected final int lastTileX() {
		int x = tileX();

		if (kind == 4)
			x += params[1] - 1;
		return x;
	}

	protected final int tileX() {
		int posX1 = posX;
		int posY1 = posY;
		return Game.screenToTileX(posX1,
				(flags & 0x40000000) != 0 ? posY1 - 11 : posY1);
	}

	/**
	 * True while either velocity component is non-zero; motion must exist.
	 */
	protected final boolean hasMotionPending() {
		return motion[2] != 0 || motion[3] != 0;
	}

	/**
	 * Dynamic kinds read their level from stats[1]; others from column 12 of the kind table.
	 */
	public final int getLevel() {
		return isDynamicKind(kind) ? ((Player2) this).stats[1]
				: animParam(12);
	}

	/**
	 * Only state 4 evaluates the distance and interaction tests; state 1 clears the flag and other
	 * states leave it as it is.
	 */
	public final void updateCaution() {
		if (state == 4) {
			if (Game.tileDistance(tileX, tileY, Game.player.tileX, Game.player.tileY)
					< Player2.getClassValue(Game.getSpriteClass(spriteIndex), 3)
					&& !Game.isScriptRunning() && !Game.isMenuOpen()
					&& !Game.isSilenced(typeId) && Game.player.canInteractWith(this)
					&& !hasBlockingPortal(typeId)) {
				if (!cautious) {
					cautious = true;
				}
			} else {
				cautious = false;
			}
		} else if (state == 1)
			cautious = false;
	}

	int baseSlot() {
		return -1;
	}

	/**
	 * Restores a tile only when its slot bits equal value's, keeping the tile's low two bits and
	 * writing back savedFlags.
	 */
	protected final boolean tryPlaceTile(int tx, int ty, int value) {
		boolean modified = false;
		if ((Game.getTileFlags(tx, ty) & 0xFC) == (value & 0x3F) << 2) {
			Game.restoreTile(tx, ty, (Game.getTileFlags(tx, ty) & 3), savedFlags);
			modified = true;
		}
		return modified;
	}

	/**
	 * Arguments are in 8-bit fixed point; the old tile is freed first and the new one painted
	 * after, and the move is done as two shifts so bounds follow the position.
	 */
	protected void moveTo(int worldX, int worldY) {
		if (slot != -1)
			releaseTile();

		shift(-(hasMotion() ? motion[4] : posX << 8),
				-(hasMotion() ? motion[5] : posY << 8));
		shift(worldX, worldY);

		if (slot != -1)
			refreshSlot();
	}

	/**
	 * dx and dy are in 8-bit fixed point; returns true when the whole-pixel position changed,
	 * after moving bounds by the same delta.
	 */
	public boolean shift(int dx, int dy) {
		int prevX = posX;
		int prevY = posY;
		prevPosX = prevX;
		prevPosY = prevY;

		if (hasMotion()) {
			motion[4] += dx;
			motion[5] += dy;
			// Adding 128 rounds to the nearest pixel: 25700 gives 100 and 25800 gives 101.
			posX = motion[4] + 128 >> 8;
			posY = motion[5] + 128 >> 8;

			if ((flags & 0x4000000) != 0
					|| (flags & 0x8000000) != 0) {
				// Half the width is at least 16 pixels; y is clamped between top plus height and
				// bottom because the position is the sprite's base.
				int halfW = (boundsWidth() >> 1) >= 16 ? boundsWidth() >> 1 : 16;
				int spriteH = boundsHeight();
				int clampX = posX;
				int clampY = posY;

				if ((flags & 0x8000000) != 0) {
					clampX = Game.clamp(posX, cameraBounds[0] + halfW,
							cameraBounds[2] - halfW);
					clampY = Game.clamp(posY, cameraBounds[1] + spriteH,
							cameraBounds[3]);
				} else if ((flags & 0x4000000) != 0) {
					clampX = Game.clamp(posX, Game.viewBounds[0] + halfW,
							Game.viewBounds[2] - halfW);
					clampY = Game.clamp(posY, Game.viewBounds[1] + spriteH, Game.viewBounds[3]);
				}

				if (clampX != posX) {
					posX = clampX;
					motion[4] = clampX << 8;
				}

				if (clampY != posY) {
					posY = clampY;
					motion[5] = clampY << 8;
				}
			}

		} else {
			// Without motion the fractional part is dropped by the shift on each call.
			posX += dx >> 8;
			posY += dy >> 8;
		}

		if (prevX != posX || prevY != posY) {
			short[] box = bounds;
			int deltaX = posX - prevX;
			int deltaY = posY - prevY;
			box[0] += ((short) deltaX);
			box[1] += ((short) deltaY);
			box[2] += ((short) deltaX);
			box[3] += ((short) deltaY);
			return true;
		}

		return false;
	}

	public final void tickCooldown() {
		if (cooldown > 0)
			cooldown--;
	}

	public final void resetCooldown() {
		cooldown = 12;
	}

	protected final void clearOps() {
		// Keeps only bits 0x910000, so a hit flag that no behavior consumed this tick is lost.
		opFlags &= 0x910000;
	}

	/**
	 * Matches ids from nextId: low half at least 9999 and tile 256.
	 */
	public final boolean isSystemEntity() {
		return (typeId & 0xFFFF) >= 9999
				&& tileFromId(typeId) == 256;
	}

	/**
	 * System entities only mark themselves idle with 0x20; others are stopped through entity event
	 * bit 32.
	 */
	protected void stopAction() {
		flags &= ~0x100;
		if (isSystemEntity()) {
			flags |= 0x20;
		} else {
			Game.addEntityEvent(this, -1, 32);
		}
	}

	/**
	 * Returns the instance to its defaults so it can be reused; the slot entry is freed and child
	 * nodes are released before the arrays are dropped.
	 */
	void reset() {
		outline = null;

		if (slot != -1) {
			slotFlags[slot] = -1;
			slot = -1;
		}

		layer = 3;
		posX = 0;
		posY = 0;
		short[] ss = bounds;
		ss[3] = 0;
		ss[2] = 0;
		ss[1] = 0;
		ss[0] = 0;
		screenBox = null;
		motion = null;
		flags = 0;
		params = null;
		timer = 0;
		waitCount = 0;
		state = 0;
		nextState = 0;
		opFlags = 0;
		spriteIndex = -1;
		pathId = -1;

		for (int i = 0; i < childCount; i++) {
			Game.releaseNode(childSprites[i].effectId);
			childSprites[i] = null;
		}

		sprite = null;
		childSprites = null;
		childCount = 0;
	}

	/**
	 * Picks the sprite source from the kind or from spriteIndex; a sprite data id loads a 64 by 64
	 * sheet, otherwise the sheet from info is used and unset bounds are filled from the frame
	 * rectangle.
	 */
	void resolveSprite() {
		int[] info;
		int dataId;

		if (spriteIndex == -1) {
			int slotId;
			if (isDynamicKind(kind)) {
				slotId = baseSlot();
			} else {
				slotId = -1;
			}

			int action = isNpcKind(behavior) ? currentAnimIndex() : -1;
			info = Game.getKindSpriteInfo(kind, slotId, action);

			if (slotId != -1) {
				dataId = Player2.getClassValue(slotId, 5);
			} else {
				dataId = -1;
			}
		} else {
			info = Game.getSpriteInfo(spriteIndex);
			dataId = Game.getSpriteDataId(spriteIndex);
		}

		if (dataId != -1) {
			if (dataId == 78) {
				dataId = 95;
			}

			int avail = SceneNode.getSpriteData(dataId, 0, 0);
			animFlags = 0;
			sprite.dataIndex = dataId;
			sprite.setFont(Game.loadSheet(2, avail));
			adjustBounds(64, 64);
		} else {
			animFlags = info[1];
			int sheetIndex = info[0];

			if (sheetIndex >= 0) {
				sprite.setFont(Game.getSheet(sheetIndex));
				sprite.selectState(spriteId, true);
			}

			// A width or height of -1 is taken to mean unset; the frame's x, y offsets move left
			// and top and its size gives right and bottom.
			if (boundsWidth() == -1 || boundsHeight() == -1) {
				Game.computeFrameRect(sprite.motion.font, sprite.motion.currentAnim);
				bounds[0] = (short) (bounds[0] + Game.tmpRect[0]);
				bounds[1] = (short) (bounds[1] + Game.tmpRect[1]);
				bounds[2] = (short) (bounds[0] + Game.tmpRect[2]);
				bounds[3] = (short) (bounds[1] + Game.tmpRect[3]);
			}
		}

		// Kinds 11..19 take their sprite id from column 3 of their table 10 row.
		if (isNpcKind(behavior))
			spriteId = animLookup(behavior, currentAnimIndex(), 3);
	}

	/**
	 * Zeroes acceleration and velocity but keeps position and limits.
	 */
	protected final void clearMotion() {
		if (hasMotion()) {
			int[] mm = motion;
			mm[1] = 0;
			mm[3] = 0;
			mm[2] = 0;
			mm[0] = 0;
		}
	}

	protected final void applyMotion() {
		if (hasMotion()) {
			// Flag 0x80000 enables acceleration and velocity limits; without it the velocity stays
			// constant.
			if ((flags & 0x80000) != 0) {
				motion[2] += motion[0];
				motion[2] = Game.clamp(motion[2], motion[6], motion[7]);
				motion[3] += motion[1];
				motion[3] = Game.clamp(motion[3], motion[8], motion[9]);
			}
			shift(motion[2], motion[3]);
		}
	}

	protected final boolean idleTick() {
		syncChildren();
		return false;
	}

	/**
	 * Asks for the open or closed pose; if already there it only clears the busy flag, otherwise
	 * it plays the transition, and closing marks the area at once so the tiles are blocked during
	 * the animation.
	 */
	final void setOpen(boolean open) {
		if (open && state == 14 && (flags & 0x40) != 0
				|| !open && state == 13 && (flags & 0x40) == 0) {
			flags &= ~0x100;
		} else {
			int animRowIdx = animValue(kindIndex(behavior), currentAnimIndex(), 0);
			int closeA = animValue(10, animRowIdx, 1);
			int closeB = animValue(10, animRowIdx, 3);
			int openA = animValue(10, animRowIdx, 0);
			int openB = animValue(10, animRowIdx, 2);
			int sound = animValue(10, animRowIdx, 6);

			if (open) {
				Game.playSound(sound);
				setMoveState(openA, openB, 14);
			} else {
				int areaW = params[1];
				int areaH = params[2];
				Game.playSound(sound);
				setMoveState(closeA, closeB, 13);
				markArea(areaW, areaH);
			}

			flags |= 0x100;
		}
	}

	public final void setSpriteMode(boolean enabled) {
		sprite.setMirrored(enabled);
	}
}
