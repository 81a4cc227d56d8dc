package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import java.lang.reflect.Array;

/**
 * Actors of every type share this class; ownerType picks which fields and attrs slots initType
 * fills. Live actors sit in one of six doubly linked lists in actorLists.
 */
final class Motion implements Viewport {
	
	Engine sprite;
	private int listIndex = -1;
	int ownerType;
	
	private Engine auxSprite;
	
	int spawnParam;
	
	SpecialTile frame;
	int autoFace;
	private Motion nextInList,  prevInList;
	private int pendingFacing = -1,  pendingMode = -1;
	private TilePathFinder path;
	int pathStep;
	
	int spriteHandle;
	static Engine hudSprite;
	Engine primaryPath = null;
	Engine secondaryPath = null;
	
	int pendingCount;
	static Motion[] actorLists = new Motion[6];
	static int idCounter = 10000;
	static int currentLevel,  lastTargetId;
	static int activeGroup;
	static final short[] defaultState = {18, 0, 0, 0, 0};
	int posX,  posY;
	public static boolean paused;
	Motion carrier = null;
	Motion parent;
	private static int[] offsets;
	boolean dead = false;
	boolean dead2;
	
	int drawX,  drawY;
	static int extraSlot,  extraStateCount;
	
	Motion[] buildList,  children;
	Motion[][] grid;
	int[] cellFlags;
	int[] bounds;
	static int[] drawTable;
	static Engine drawBuffer;	
	int[] attrs;
	
	static int[] altDrawTable;
	static Engine altDrawBuffer;
		
	private Motion[] attachedUnits;
	
	static int hiddenFlagMask;

	public static Motion hero;
	static Motion bossActor;
	static Engine cursorEffect;
	int flags;
	boolean flagLinked;
	short typeId;
	int direction;
	int hitType;
	private int speedLimit;
	int maxCount;
	int itemLevel;
	int drawLayer = -1;
	public int cooldown = -2;
	int cmdFlag = 0;
	int velocityY = -64;

	/**
	 * Renders the shared buffer sprite at the given offset, then sets bounds to the rectangle from
	 * the table shifted by camera plus offset. drawList later uses bounds for culling.
	 */
	private void drawAtOffset(boolean alt,int xx, int yy)
	{			
		Engine workSprite = drawBuffer;
		int[] table = drawTable;
		if(alt)
		{
			workSprite = altDrawBuffer;
			table = altDrawTable;
		}
		
		workSprite.setPosition(xx, yy);
		workSprite.render();
		ExitDialogHolder.setRect(ExitDialogHolder.tempRect, table);			
		ExitDialogHolder.offsetRect(ExitDialogHolder.tempRect, ExitDialogHolder.cameraX + xx, ExitDialogHolder.cameraY + yy);
		ExitDialogHolder.copyRect(bounds,ExitDialogHolder.tempRect);		
	}
	
	/**
	 * True when the point lies within 128 units on each side of ob's position, a 256-unit square.
	 */
	private static boolean isInView(int xx, int yy, Motion ob)
	{
		return (ExitDialogHolder.pointInRect(xx, yy, ob.posX - 128, ob.posY - 128, ob.posX + 128, ob.posY + 128));
	}
	
	// Returns the item ids ordered by descending value.
	static int[] sortTable(int dataIndex)
	{
		// Entries with equal amounts are not swapped. An item count of zero returns an empty
		// array.
		int n = ExitDialogHolder.itemCount;
		int[] TABLE = new int[n];
		int[] amount = new int[n];
		for (int i = 0; i < n; i++)
		{
			TABLE[i] = ExitDialogHolder.itemIds[i];
			// A negative dataIndex takes each item's value from recordData at id + 39 instead of a
			// stateTable record.
			if(dataIndex >= 0)
				amount[i] = getTableValue(dataIndex, TABLE[i]);
			else
				amount[i] = lookupValue(TABLE[i]);
		}		
		for (int i = 0; i < n - 1; i++)
		{
			for (int j = i + 1; j < n; j++)
			{
				if (amount[i] < amount[j])
				{
					int t = TABLE[i];
					TABLE[i] = TABLE[j];
					TABLE[j] = t;
					t = amount[i];
					amount[i] = amount[j];
					amount[j] = t;
				}
			}
		}
		return TABLE;
	}
	
	static void updateList(int listIdx)
	{
		// This loop ends only if removeSelf takes the head off this list.
		while (actorLists[listIdx] != null)
			actorLists[listIdx].removeSelf();
	}

	private void moveTo(int gridX, int gridY)
	{
		setAction(autoFace == 0 ? 3 : 2);
		// Mask -2 clears bit 0 only, so bit 0 of flags always mirrors the low bit of direction.
		flags = (flags & -2) | (direction & 1);
		findPathTo(gridX, gridY);
		attrs[2] = 1;
	}
	
	static final void tickList(int listIdx)
	{
		Motion node = actorLists[listIdx];
		while (node != null)
		{
			// The next link is saved before destroy so the walk can continue if destroy unlinks
			// the node.
			Motion backup = node.nextInList;
			node.destroy();
			node = backup;
		}
	}
	
	private static int lookupValue(int index)
	{
		return ExitDialogHolder.recordData[index + 39];
	}
	
	public static Motion create(int actorType, int dataIndex, short[] stateData, int param3)
	{
		return createActor(actorType, dataIndex, stateData, param3, false);
	}
	
	/**
	 * A negative argument leaves its slot unchanged. A negative max becomes the stored min + 1,
	 * e.g. min 5 and max -1 give 5 and 6. The same min/max pair is written to slots 46/47 and
	 * 48/49.
	 */
	private void setRanges(int min, int max, int minZ, int maxZ)
	{
		if (min >= 0)
			attrs[46] = min;
		if (max >= 0)
			attrs[47] = max;
		else if (attrs[46] >= 0)
			attrs[47] = attrs[46] + 1;
		if (minZ >= 0)
			attrs[50] = minZ;
		if (maxZ >= 0)
			attrs[51] = maxZ;
		else if (attrs[50] >= 0)
			attrs[51] = attrs[50] + 1;
		if (min >= 0)
			attrs[48] = min;
		if (max >= 0)
			attrs[49] = max;
		else if (attrs[48] >= 0)
			attrs[49] = attrs[48] + 1;
	}
	
	static void loadState(Motion target)
	{
		// stateTable records are 246 entries wide. This copies entries 1..15 of record attrs[18]
		// over attrs[0..14], so attrs[18] must be set first and any slot below 15 set before this
		// call is lost.
		int index = 246 * target.attrs[18] + 1;
		for (int i = 0; i < 15; i++)
			target.attrs[i] = ExitDialogHolder.stateTable[index + i];
		if (target.attrs[1] == -1)
			target.attrs[1] = ExitDialogHolder.recordData[1];
	}
	
	public static void placeSprite(Motion motion, int dx, int dy)
	{
		Engine ve = motion.sprite;
		if (ve != null)
		{
			ve.setPosition(dx, dy);
			ve.updateTrack((int)ExitDialogHolder.frameTime);
			ve.render();
		}
	}
	
	static void setLevel(int level)
	{
		// Clears paused so setCurrentLevel runs, then leaves paused set. Later direct
		// setCurrentLevel calls return early until paused is cleared again.
		paused = false;
		setCurrentLevel(level);
		paused = true;
	}
	
	private void updateFacingX(int nextX)
	{
		if (nextX < posX)
			direction = 1;
		else if (nextX > posX)
			direction = 0;
	}
	
	private void updateFacingY(int nextY)
	{
		// The threshold is posY - 720. An equal value leaves autoFace as it was, just as an equal
		// x leaves direction.
		if (nextY > posY - 720)
			autoFace = 1;
		else if (nextY < posY - 720)
			autoFace = 0;
	}
	
	private void enterNode(int actorId)
	{
		int targetNode = -1;
		// There is no break, so the last node with this actor id wins.
		for (int i = 0; i < ExitDialogHolder.nodes.length; i++)
		{
			if (ExitDialogHolder.nodes[i][1] == actorId)
				targetNode = i;
		}
		if (targetNode >= 0)
		{
			// Node coordinates are shifted left by 4 to match position units, e.g. 10 becomes 160.
			int px = ExitDialogHolder.nodes[targetNode][2] << 4;
			int py = ExitDialogHolder.nodes[targetNode][3] << 4;
			if (ExitDialogHolder.checkFlag(attrs[18], 3))
			{
				ExitDialogHolder.resetActor(attrs[18]);
				loadState(this);
				ExitDialogHolder.refreshScreen(null, true, false);
				// Integer arithmetic: a stat of 50 gives 200 / 100 = 2, so attrs[58] becomes 5.
				int v = ExitDialogHolder.getStat(attrs[18], 26) << 2;
				v /= 100;
				attrs[58] = v + 3;
			}
			moveBy(px, py);
		}
	}
	
	private static void selectItem(int index)
	{
		if (cursorEffect != null)
		{
			short active = -1;
			if (index >= 0)
				active = ExitDialogHolder.readShort(40, 211, index + 5);
			cursorEffect.setAnimation(active, -1, false);
		}
	}
		
	private void setState(int newState)
	{
		setAction(0);
		flags = (flags & -2) | (direction & 1);
		attrs[4] = newState;
		attrs[2] = 0;
	}
	
	private void initType(int actorType, short[] stateData, int param3)
	{
		spawnParam = param3;
		ownerType = actorType;
		flags = 0;
		carrier = null;
		typeId = 0;

		if (stateData != null)
		{
			typeId = stateData[1];
			// Raising idCounter keeps nextId above every type id seen in state data.
			if (idCounter < typeId)
				idCounter = typeId;
		}
		switch (ownerType)
		{
			case 3:
			{
				sprite = new Engine();
				auxSprite = new Engine();
				initSprites();
				hudSprite = new Engine();
				attrs = new int[19];
				bounds = new int[4];
				hero = this;
				flags |= 4;
				drawX = stateData[2];
				drawY = stateData[3];
				hitType = stateData[5];
				speedLimit = stateData[6];
				dead = stateData[7] == 0;
				spriteHandle = ExitDialogHolder.readValue(ExitDialogHolder.recordData, 0, 0);
				for (int i = 0; i < 19; i++)
					attrs[i] = ExitDialogHolder.recordData[i];
				primaryPath = createPath();
				break;
			}
			case 4:
			{
				sprite = new Engine();
				auxSprite = new Engine();
				initSprites();
				drawX = stateData[2];
				drawY = stateData[3];
				hitType = stateData[5];
				speedLimit = stateData[7];
				attrs = new int[66];
				bounds = new int[4];
				direction = stateData[17] & 1;
				dead = stateData[8] == 0;
				maxCount = stateData[9];
				itemLevel = stateData[10];
				short itemType = stateData[20];
				ExitDialogHolder.slotTypes[stateData[6]] = itemType;
				ExitDialogHolder.actorsByType[itemType] = this;
				ExitDialogHolder.registerActor(this, itemType);
				attrs[43] = stateData[14];
				attrs[44] = 0;
				attrs[18] = itemType;
				loadState(this);
				attrs[17] = -1;
				attrs[42] = stateData[7];
				autoFace = attrs[42] % 2;
				attrs[20] = stateData[6];
				// Offset ranges from 10 to 20 when absValue returns a non-negative number.
				int offset = ExitDialogHolder.absValue(ExitDialogHolder.nextRandom()) % 11 + 10;
				attrs[45] = offset;
				attrs[40] = -1;
				initLinks();
				secondaryPath = createPath();
				primaryPath = createPath();
				setBehavior(2);
				setAnimIndex(2, true);
				if (stateData[16] == -1)
					setAnimIndex(2, false);
				else
					setAnimIndex(stateData[16], false);
				attrs[37] = 10;
				attrs[38] = stateData[19];
				attrs[53] = 0;
				attrs[28] = param3;
				// Registers this actor in the next activeActors slot and advances the counter.
				ExitDialogHolder.activeActors[ExitDialogHolder.counters[39]++] = this;
				attrs[56] = ExitDialogHolder.absValue(ExitDialogHolder.random.nextInt() % 300);
				attrs[57] = 0;
				attrs[58] = 3;
				attrs[59] = 0;
				attrs[61] = -1;
				attrs[60] = -1;
				attrs[63] = 0;
				attrs[65] = 0;
				attrs[64] = -1;
				break;
			}
			case 5:
			{
				attrs = new int[stateData.length];
				flagLinked = true;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				drawX = stateData[2];
				drawY = stateData[3];
				// Positions use 4 extra low bits: drawX 10 gives posX 160.
				posX = drawX << 4;
				posY = drawY << 4;
				flags |= attrs[8] << 12;
				// sign-extend the 16-bit values
				cmdFlag = ((attrs[15] & 0x8000) != 0 ? attrs[15] | 0xFFFF0000 : attrs[15]);
				// For example 0xFFC0 becomes -64 while 0x0040 stays 64.
				velocityY = ((attrs[16] & 0x8000) != 0 ? attrs[16] | 0xFFFF0000 : attrs[16]);
			}
			// Case 5 has no break and continues here, so attrs is reallocated and copied from
			// stateData again. The positions and the two signed values set above are kept.
			case 25:
			{
				attrs = new int[stateData.length];
				flagLinked = true;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				break;
			}
			case 28:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				attrs = new int[10];
				attrs[0] = stateData[5];
				attrs[1] = stateData[6];
				attrs[2] = stateData[7];
				attrs[3] = stateData[8];
				attrs[5] = stateData[9];
				attrs[6] = stateData[11];
				attrs[7] = stateData[12];
				attrs[8] = stateData[13];
				attrs[9] = stateData[17];
				parent = null;
			}
			// Case 28 has no break and continues here, so it also gets a sprite and the default
			// tile.
			case 18:
			{
				sprite = new Engine();
				setFrame(ExitDialogHolder.defaultTile);
				break;
			}
			case 20:
			{
				attrs = new int[stateData.length];
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				drawX = attrs[2];
				drawY = attrs[3];
				break;
			}
			case 21:
			{
				bounds = new int[4];
				attrs = new int[stateData.length];
				// Masking stops a negative short from sign-extending into the upper bits, e.g. -1
				// becomes 65535.
				flags = stateData[17] & 0xFFFF;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				// When attrs[16] is not 0, 1 or 2, hitType keeps its previous value.
				if (attrs[10] < 0)
				{
					if (attrs[16] == 1)
						hitType = 2;
					else if (attrs[16] == 2)
						hitType = 3;
					else if (attrs[16] == 0)
						hitType = 0;
				}
				else
					hitType = attrs[10];
				// Bits 1 to 3 of flags mark a conditionally shown actor. When none is set, the
				// actor goes on the map now. drawList shows such an actor only if it shares a bit
				// with visibleFlags.
				if ((flags & 0xE) == 0)
					ExitDialogHolder.placeOnMap(this, ExitDialogHolder.overlayMap, attrs[5], attrs[7]);
				notifyState(attrs[5] + 233, attrs[7], attrs[18]);
				// placeOnMap needs the raw tile value, so the 233 offset is stored only after it
				// runs.
				attrs[5] += 233;
				ExitDialogHolder.preloadTile(attrs[5]);
				break;
			}
			case 22:
			{
				bounds = new int[4];
				attrs = new int[stateData.length];
				flags = stateData[17] & 0xFFFF;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				hitType = attrs[10];
				if (hitType < 0)
					hitType = 0;
				if ((flags & 0xE) == 0)
					ExitDialogHolder.placeOnMap(this, ExitDialogHolder.overlayMap, attrs[5], attrs[7]);
				notifyState(attrs[5] + 233, attrs[7], attrs[18]);
				attrs[5] += 233;
				ExitDialogHolder.preloadTile(attrs[5]);
				break;
			}
			case 23:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				flags = stateData[8] & 0xFFFF;
				bounds = new int[4];
				attrs = new int[stateData.length + extraStateCount];
				flagLinked = true;
				pendingCount = 0;
				parent = null;
				
				attachedUnits = new Motion[3];
				
				for(int unit = 0; unit < 3; unit++)
					attachedUnits[unit] = null;
				
				dead2 = false;

				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				int enemyId = attrs[13];
								
				// The remainder of attrs[7] divided by 4 becomes the rotation, and attrs[7] is
				// rounded down to a multiple of 4, e.g. 10 gives rotation 2 and 8.
				int refresh = attrs[7] % 4;
				setRotation(refresh);
				attrs[7] -= refresh;
				hitType = attrs[5];
				if (hitType < 0)
					hitType = ExitDialogHolder.readShort(38, ExitDialogHolder.entryOffsets[enemyId], 9);
				
				int threadAmount = 0;
				int waveAmount = 0;
								
				int lootItemId = ExitDialogHolder.readShort(38, ExitDialogHolder.entryOffsets[enemyId], 11);
				attrs[extraSlot] = lootItemId;
				
				// count the entries that follow this one up to the closing entry
				for (int j = ExitDialogHolder.entryOffsets[enemyId] + 1; j < 627 && ExitDialogHolder.entryType(j) != 106; j++){
					if (ExitDialogHolder.entryType(j) == 113 && (ExitDialogHolder.includeTypeOne && ExitDialogHolder.readShort(38, j, 10) == 1 || ExitDialogHolder.includeTypeZero && ExitDialogHolder.readShort(38, j, 10) == 0))
						threadAmount++;
					if (ExitDialogHolder.entryType(j) == 109)
						waveAmount++;
				}
				if (ExitDialogHolder.includeTypeZero || ExitDialogHolder.includeTypeOne)
					children = new Motion[threadAmount];				
				buildList = new Motion[waveAmount];				
				grid = null;
				cellFlags = null;				
				int[] gridDim;
				int progress = 0;
				// The sentinels make the first type 102 entry set both the minimum and the maximum
				// edges.
				int x1 = 9999;
				int y1 = 9999;
				int w1 = -9999;
				int h1 = -9999;
				int changes1 = 0;
				int xx1;
				int yy1;
				int w2;
				int h2;				
				for (int j = ExitDialogHolder.entryOffsets[enemyId] + 1; j < 627 && ExitDialogHolder.entryType(j) != 106; j++)
				{					
					if ((ExitDialogHolder.includeTypeZero || ExitDialogHolder.includeTypeOne) && ExitDialogHolder.entryType(j) == 113 && (ExitDialogHolder.includeTypeOne && ExitDialogHolder.readShort(38, j, 10) == 1 || ExitDialogHolder.includeTypeZero
								&& ExitDialogHolder.readShort(38, j, 10) == 0))
					{						
						children[progress] = ExitDialogHolder.createChild(j, this);
						progress++;
					}
					if (ExitDialogHolder.entryType(j) == 109) {
						buildList[changes1] = ExitDialogHolder.createWave(j);
						buildList[changes1].parent = this;
						changes1++;
					}
					else if (ExitDialogHolder.entryType(j) == 102) {
						// grow the bounding box of the covered area
						xx1 = ExitDialogHolder.toGridY(ExitDialogHolder.readShort(38, j, 2), ExitDialogHolder.readShort(38, j, 3));
						yy1 = ExitDialogHolder.toGridX(ExitDialogHolder.readShort(38, j, 2), ExitDialogHolder.readShort(38, j, 3));
						w2 = ExitDialogHolder.readShort(38, j, 5);
						h2 = ExitDialogHolder.readShort(38, j, 6);						
						if (yy1 < x1)
							x1 = yy1;
						
						if (xx1 < y1)
							y1 = xx1;
						
						if (yy1 + w2 > w1)
							w1 = yy1 + w2;
						
						if (xx1 + h2 > h1)
							h1 = xx1 + h2;						
					}
				}
				
				// The grid exists only when some type 102 entry gave a positive width. A cellFlags
				// value of -1 marks a cell with no value yet.
				if (w1 - x1 > 0)
				{
					gridDim = new int[2];
					gridDim[0] = w1 - x1;
					gridDim[1] = h1 - y1;
					grid = (Motion[][]) Array.newInstance(Motion.class, gridDim);
					cellFlags = new int[(w1 - x1) * (h1 - y1)];
					for (int j = 0; j < cellFlags.length; j++)
						cellFlags[j] = -1;
				}
				if (ExitDialogHolder.includeTypeZero || ExitDialogHolder.includeTypeOne) {					
					buildGrid();
				}
				
				initCells();
				if (enemyId == 129)
					bossActor = this;
				if ((flags & 0xE) == 0)
					ExitDialogHolder.placeOnMap(this, ExitDialogHolder.baseMap, attrs[6], attrs[11]);
				notifyState(attrs[6], attrs[11], attrs[14]);
				ExitDialogHolder.preloadTile(attrs[6]);
				setTileFrame(ExitDialogHolder.tileFrameFor(attrs[6], attrs[7], attrs[13]));
				break;
			}
			case 24:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				flags = 0;
				attrs = new int[16];
				sprite = new Engine();
				break;
			}
			case 27:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				break;
			}
			case 29:
			{
				attrs = new int[13];
				drawX = stateData[2];
				drawY = stateData[3];
				bounds = new int[4];
				// Type 104 entries read the overlay map with the 233 tile offset. Type 105 entries
				// read the base map with no offset. Any other type leaves attrs zeroed and flags
				// 0.
				if (stateData[0] == 104)
				{
					attrs[0] = 1;
					attrs[1] = stateData[5];
					attrs[2] = stateData[6];
					attrs[5] = stateData[7];
					attrs[7] = stateData[8];
					attrs[8] = stateData[9];
					attrs[9] = stateData[11];
					attrs[10] = stateData[12];
					attrs[11] = stateData[13];
					attrs[12] = stateData[14];
					flags = stateData[17] & 0xFFFF;
					attrs[6] = stateData[18];
					if ((flags & 0xE) == 0)
						ExitDialogHolder.placeOnMap(this, ExitDialogHolder.overlayMap, attrs[1], attrs[5]);
					notifyState(attrs[1] + 233, attrs[5], attrs[6]);
					attrs[1] += 233;
					ExitDialogHolder.preloadTile(attrs[1]);
				}
				else if (stateData[0] == 105)
				{
					attrs[0] = 0;
					attrs[1] = stateData[6];
					attrs[2] = stateData[7];
					attrs[5] = stateData[11];
					flags = stateData[8] & 0xFFFF;
					attrs[6] = stateData[14];
					if ((flags & 0xE) == 0)
						ExitDialogHolder.placeOnMap(this, ExitDialogHolder.baseMap, attrs[1], attrs[5]);
					notifyState(attrs[1], attrs[5], attrs[6]);
					ExitDialogHolder.preloadTile(attrs[1]);
				}
				break;
			}
			case 30:
			{
				attrs = new int[16];
				bounds = new int[4];
				for (int i = 0; i <= 6; i++)
					attrs[i] = ExitDialogHolder.recordData[i + 3337] & 0xFF;
				attrs[14] = GameEngine.readIntAt(ExitDialogHolder.recordData, 3333);
				bossActor = null;
				cursorEffect = null;
				break;
			}
			default:
			{
				// Unknown types are marked with -2.
				ownerType = -2;
				break;
			}
		}
	}
	
	private static void addToList(Motion m, int list)
	{
		// The actor is appended at the tail, so addToList takes time linear in the list length.
		// Its old links are cleared first.
		m.listIndex = list;
		m.prevInList = null;
		m.nextInList = null;
		Motion node = actorLists[list];
		if (node == null)
			actorLists[list] = m;
		else
		{
			while (node.nextInList != null)
				node = node.nextInList;
			node.nextInList = m;
			m.prevInList = node;
		}
	}
	
	private static boolean matchesGroup(Motion m)
	{
		return m.typeId == activeGroup;
	}
	
	static final void tickAll()
	{
		for (int list = 0; list < 6; list++)
			tickList(list);
	}
	
	static int nextId()
	{
		return ++idCounter;
	}
	
	static void updateAllLists()
	{
		for (int list = 0; list < 6; list++)
			updateList(list);
	}
	
	static void updateEach()
	{
		for (int list = 0; list < 6; list++)
		{
			Motion tmp = actorLists[list];
			while (tmp != null)
			{
				tmp.refreshPath();
				tmp = tmp.nextInList;
			}
		}
	}
	
	static void setCurrentLevel(int level)
	{
		if (paused)
			return;

		// Moving between levels lowers attrs[4] on every child of the old level's parent and
		// raises it on the new one's. The change happens only when includeTypeOne is set and the
		// level actually changes.
		if (ExitDialogHolder.includeTypeOne && level != currentLevel)
		{
			int targetX = ExitDialogHolder.findLevelIndex(currentLevel);
			
			if (targetX >= 0)
			{
				Motion targetCart = ExitDialogHolder.levelActors[targetX].parent;
				
				if (targetCart != null && targetCart.children != null)
				{
					for (int i = 0; i < targetCart.children.length; i++)
					{
						if (targetCart.children[i] != null)
							targetCart.children[i].attrs[4]--;						
					}
				}
			}
			
			targetX = ExitDialogHolder.findLevelIndex(level);
			
			if (targetX >= 0)
			{
				Motion targetCart = ExitDialogHolder.levelActors[targetX].parent;
				
				if (targetCart != null && targetCart.children != null)
				{
					for (int i = 0; i < targetCart.children.length; i++)
					{
						if (targetCart.children[i] != null)
							targetCart.children[i].attrs[4]++;						
					}
				}
			}
		}
		
		lastTargetId = currentLevel;
		currentLevel = level;
	}
	
	public static Motion createAt(int actorType, short[] stateData, int spawnParam)
	{
		return create(actorType, -1, stateData, spawnParam);
	}
	
	private boolean isReady()
	{
		return ExitDialogHolder.getStatLevel(attrs[18], 3) > 50;
	}
	
	private boolean isActive()
	{
		return cooldown >= 0;
	}
			
	private boolean hasMoreFrames()
	{
		// pathStep runs from 0 through pathLength inclusive.
		return pathStep < path.pathLength + 1;
	}
	
	static void drawList(int listId)
	{
		Motion object = actorLists[listId];
		while (object != null)
		{
			if (object.drawLayer == ExitDialogHolder.currentLayer && !object.dead && ((object.flags & 0xE) == 0 || (object.flags & ExitDialogHolder.visibleFlags) != 0)
					&& GameEngine.intersects(object.bounds, ExitDialogHolder.viewLeft, ExitDialogHolder.viewTop, ExitDialogHolder.viewRight, ExitDialogHolder.viewBottom))
			{
				int px = object.drawX - ExitDialogHolder.cameraX;
				int py = object.drawY - ExitDialogHolder.cameraY;
				if (hasFlag(object.attrs))
				{
					// draw the frame repeated over a grid of rows and columns
					int frame = object.attrs[3];
					int transform = object.attrs[4];
					object.frame.setPalette(object.attrs[5]);
					int dx = object.attrs[9];
					int dy = object.attrs[10];
					int leftToRight = object.attrs[11];
					int topToBottom = object.attrs[12];
					int lr = object.attrs[7];
					while (--lr >= 0)
					{
						int y = py;
						int x = px;
						for (int rl = object.attrs[8]; --rl >= 0;)
						{
							object.frame.drawFrame(GameEngine.graphics, frame, x, y, transform);
							x += leftToRight;
							y += topToBottom;
						}
						px += dx;
						py += dy;
					}
				}
				else
				{
					object.frame.setPalette(object.attrs[5]);
					object.frame.drawFrame(GameEngine.graphics, object.attrs[3], px, py, object.attrs[4]);
				}
				ExitDialogHolder.markDrawn(object);
			}
			object = object.nextInList;
		}
	}
	
	static void updateCursor()
	{
		SpecialTile screenEffects = ExitDialogHolder.tiles[338];
		if (screenEffects != null)
		{
			ExitDialogHolder.tiles[215] = screenEffects;
			int i = ExitDialogHolder.tileFrames[215];
			// A stored frame index outside the tile's frame range is replaced with the result of
			// findFrame.
			if (i < 0 || i >= screenEffects.frameCount)
				i = screenEffects.findFrame(0, 0, 255);
			ExitDialogHolder.tileFrames[215] = i;
		}
	}
	
	// Stores the current facing on first use; true if either value was unset.
	private boolean checkFirstFrame()
	{
		boolean hasChanged = false;
		// -1 means unset.
		if (pendingMode == -1)
		{
			pendingMode = direction;
			hasChanged = true;
		}
		if (pendingFacing == -1)
		{
			pendingFacing = autoFace;
			hasChanged = true;
		}
		return hasChanged;
	}
	private boolean hasTarget()
	{
		// The hero keeps its target in attrs[17] and other actors in attrs[40]. A value of -1
		// means no target.
		int index = ownerType == 3 ? 17 : 40;
		return attrs[index] != -1;
	}
	private static int getTableValue(int dataIndex, int offsetIndex)
	{
		int i = dataIndex * 246;
		// Any offsetIndex outside 0..15 reads entry 0 of the record.
		switch (offsetIndex)
		{
			case 0:
				i += 233;
				break;
			case 1:
				i += 234;
				break;
			case 2:
				i += 25;
				break;
			case 3:
				i += 235;
				break;
			case 4:
				i += 26;
				break;
			case 5:
				i += 27;
				break;
			case 6:
				i += 29;
				break;
			case 7:
				i += 30;
				break;
			case 8:
				i += 31;
				break;
			case 9:
				i += 32;
				break;
			case 10:
				i += 33;
				break;
			case 11:
				i += 34;
				break;
			case 12:
				i += 35;
				break;
			case 13:
				i += 37;
				break;
			case 14:
				i += 38;
				break;
			case 15:
				i += 39;
				break;
		}
		return ExitDialogHolder.stateTable[i];
	}
	
	public static void loadRegisters(int[] values)
	{
		// Only the low 8 bits are kept, e.g. 300 is stored as 44. values needs at least 15
		// entries.
		for (int i = 0; i < 15; i++)
			ExitDialogHolder.recordData[i] = (byte) values[i];
	}
	
}
