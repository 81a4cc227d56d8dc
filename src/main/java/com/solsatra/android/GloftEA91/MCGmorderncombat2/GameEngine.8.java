package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.bm;

public final class GameEngine extends GraphicsHelper
{
	public static SpriteSheet[] fonts;
	static GameObject actorA;
	static Player player;
	static GameObject pendingUnit;
	public static Building enemyUnit;
	public static TileMap dialogBox;
	public static SpriteSheet[] sprites;
	public static SpriteSheet[] tileSheets;
	public static TrackController battleSession;
	static Animator effectB;
	public static int gameFlags;
	public static int keyState2;
	public static int cameraX;
	public static int menuPhase;
	public static int subState;
	public static int scrollOffset;
	static boolean pendingFlag;
	public static boolean inputFlag;
	public static int menuIndex;
	public static int mainState;  // main state
	public static int lives;
	public static int coins;
	static byte[] gameData;
	private static byte[] collisionGrid;
	private static byte[] levelData;
	public static int levelCount;
	public static int[] cameraOrigin;
	public static boolean confirmPressed;
	public static boolean dirty;
	public static boolean flagB;
	static int countB;
	public static int stateCode = 0;
	public static boolean debugFlag = false;
	public static int cursorY = -1;
	public static int cursorStartX = -1;
	public static boolean cursorLocked = false;
	private static int[] keyCodesA = {
		303, 106, 73, 45, 79, 80, 82
	};
	static boolean holdFlag;
	public static byte[] saveBuffer;
	private static int[] stepTable;
	public static int[] valueTable;
	private static int[][] gridIds;
	public static int[][] pairTable;
	static int scanCount;
	static int spawnCount;
	static int lastLevel;
	static int[] levelIds;
	public static boolean[] flagArray;
	public static int levelIndex2;
	public static int bonusCount;
	public static boolean bonusUnlocked;
	public static final int[] levelTypes;
	private static String[] animNames;
	public static int cameraX2;
	public static int cameraY;
	public static int[] targetTable;
	public static int[] passableIds;
	static int anchorX;
	static int anchorY;
	static int anchorMode;
	public static int extraA;
	private static int[] indexTable;
	public static final int[] dirTable;
	private static int[][] moveTable;
	public static final int[] bonusTable;
	public static final int[] itemTable;
	public static final int[] weaponTable;
	static boolean flagPE;
	static int pivotValue;
	private static int overlayLock;
	public static int overlayMode;
	public static int messageEnd;
	public static String[] labels;
	static int scratchE;
	public static int levelNumber;
	static int[] aimPixels;

	// this iterates through and stacks all the necessary loads, but still loads one item a call
	private static void runLoadStep()
	{
		// Runs one loading step per call; the caller keeps calling until confirmPressed turns
		// true. lives is the step counter and coins the step count, so spreading work over calls
		// keeps each frame short. mainState picks the set: 0 is the menu and fonts, 1 is a level,
		// 2 is unloading a level.
		try
		{
			// An exception in any step is swallowed below and the counter still advances, so a
			// failed step is skipped rather than retried.
			if (mainState == 0)
			{
				switch (lives)
				{
				case 0:
				{
					// Steps that open a resource package are followed by a closeAll step, so data
					// is read only between a load and the next close.
					GraphicsHelper.loadPackageAt("/" + GraphicsHelper.getLanguageCode(levelCount), 0);
					break;
				}
				case 1:
				{
					GraphicsHelper.loadResource("/2");
					break;
				}
				case 2:
				{
					fonts[5] = findActorSprite(2, 7, false, false);
					fonts[6] = findActorSprite(1, 7, false, false);
					break;
				}
				case 3:
				{
					// Both font sheets share one character map from the same package object.
					short[] sgfxpack = (short[])GraphicsHelper.readObjectAt(0);
					fonts[5].loadCharMap(sgfxpack);
					fonts[6].loadCharMap(sgfxpack);
					break;
				}
				case 4:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 5:
				{
					GraphicsHelper.loadResource("/5");
					break;
				}
				case 6:
				{
					// Only created when absent, so repeated menu loads keep the existing sheet.
					if (fonts[1] == null)
					{
						fonts[1] = findActorSprite(1, 1, true, true);
					}
					GraphicsHelper.closeAll();
					break;
				}
				case 7:
				{
					GraphicsHelper.loadResource("/6");
					fonts[3] = findActorSprite(0, 1, true, true);
					break;
				}
				case 8:
				{
					fonts[3] = findActorSprite(0, 1, true, true);
					break;
				}
				case 9:
				{
					fonts[4] = findActorSprite(1, 0, false, false);
					fonts[9] = findActorSprite(3, 0, false, false);
					fonts[10] = findActorSprite(4, 1, true, true);
					fonts[11] = findActorSprite(5, 0, false, false);
					fonts[13] = findActorSprite(6, 1, true, true);
					fonts[15] = findActorSprite(8, 1, true, true);
					break;
				}
				case 10:
				{
					fonts[8] = findActorSprite(2, 0, false, false);
					break;
				}
				case 11:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 12:
				{
					GraphicsHelper.loadResource("/4");
					gameData = (byte[])GraphicsHelper.readObjectAt(7);
					GraphicsHelper.closeAll();
					break;
				}
				case 13:
				{
					GraphicsHelper.loadResource("/3");
					loadRange(0, 9, true);
					loadRange(19, 22, false);
					break;
				}
				case 14:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 15:
				{
					GraphicsHelper.loadResource("/7");
					MenuRenderer.reset();
					MenuRenderer.clearSlot(0);
					MenuRenderer.clearSlot(1);
					MenuRenderer.clearSlot(2);
					MenuRenderer.clearSlot(3);
					MenuRenderer.clearSlot(4);
					MenuRenderer.clearSlot(5);
					MenuRenderer.clearSlot(6);
					MenuRenderer.clearSlot(7);
					MenuRenderer.clearSlot(8);
					MenuRenderer.clearSlot(9);
					MenuRenderer.clearSlot(10);
					GraphicsHelper.closeAll();
					break;
				}
				case 16:
				{
					// Needs the sheets created in steps 2 to 9 of this set; reordering steps would
					// hand null sheets to the slots.
					MenuRenderer.setSlotAlt(0, fonts[5]);
					MenuRenderer.setSlotAlt(1, fonts[6]);
					MenuRenderer.setSlot(0, fonts[3]);
					MenuRenderer.setSlot(1, fonts[1]);
					MenuRenderer.setSlot(2, fonts[9]);
					MenuRenderer.setSlot(3, fonts[10]);
					MenuRenderer.setSlot(4, fonts[11]);
					MenuRenderer.setSlot(5, fonts[4]);
					MenuRenderer.setSlot(7, fonts[13]);
					MenuRenderer.setSlot(8, fonts[15]);
					break;
				}
				}
			}
			else if (mainState == 1)
			{
				switch (lives)
				{
				case 0:
				{
					// Frees the menu-only sheets before the level loads; slot 7 is released
					// because it was bound to fonts[13] in step 16 of the menu set.
					if (fonts != null)
					{
						if (fonts[3] != null)
						{
							fonts[3].clearFrameData();
							fonts[3] = null;
						}
						if (fonts[13] != null)
						{
							MenuRenderer.releaseSlot(7);
							fonts[13] = null;
						}
					}
					break;
				}
				case 1:
				{
					GraphicsHelper.loadResource("/4");
					Building.gridData = (int[][])GraphicsHelper.readObjectAt(0);
					Building.gridIndex = (int[])GraphicsHelper.readObjectAt(1);
					Building.gridPairs = (int[][])GraphicsHelper.readObjectAt(2);
					GameObject.moveTable = (int[][])GraphicsHelper.readObjectAt(3);
					GameObject.palette = (int[])GraphicsHelper.readObjectAt(5);
					GameObject.paletteIndex = (int[])GraphicsHelper.readObjectAt(6);
					Player.laneMap = (int[])GraphicsHelper.readObjectAt(4);
					GraphicsHelper.closeAll();
					break;
				}
				case 2:
				{
					// Level strings are indexed from 1, so level 0 loads table 1.
					loadStringTable("/" + GraphicsHelper.getLanguageCode(levelCount), levelIndex2 + 1);
					break;
				}
				case 3:
				{
					// animNames holds two package names per level: index 2n is the tile package
					// and 2n+1 the map package.
					GraphicsHelper.loadResource(animNames[levelIndex2 * 2]);
					break;
				}
				case 4:
				{
					if (tileSheets != null)
					{
						tileSheets = null;
					}
					tileSheets = new SpriteSheet[2];
					tileSheets[0] = new SpriteSheet();
					tileSheets[1] = new SpriteSheet();
					tileSheets[0] = findActorSprite(0, 1, true, true);
					tileSheets[1] = findActorSprite(1, 1, true, true);
					break;
				}
				case 5:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 6:
				{
					GraphicsHelper.loadResource(animNames[levelIndex2 * 2 + 1]);
					if (cameraOrigin != null)
					{
						cameraOrigin = null;
					}
					if (levelData != null)
					{
						levelData = null;
					}
					cameraOrigin = new int[11];
					// The viewport is 240x320 pixels with 20x20 tiles; the divisions and
					// subtractions in step 7 rely on these sizes.
					Animator.setViewport(240, 320, 20, 20);
					setScreenState(0);
					levelData = GraphicsHelper.readCompressedBytes(0);
					loadLevelData(GraphicsHelper.readCompressedBytes(1));
					break;
				}
				case 7:
				{
					// Level type 1 uses a different vertical offset for the two effects and flips
					// layer 0.
					final int yOffsetB;
					final int yOffsetA;
					final int flipy;
					if (levelTypes[levelIndex2] == 1)
					{
						yOffsetB=-8;
						yOffsetA = -5;
						flipy=1;
					}
					else
					{
						yOffsetB = -5;
						yOffsetA = 50;
						flipy=0;
					}
					if (isSpecialKind(levelTypes[levelIndex2]))
					{
						Animator.setLayer(0, GraphicsHelper.readCompressedBytes(3), GraphicsHelper.readCompressedBytes(4), GraphicsHelper.readCompressedBytes(5), tileSheets[0], true, 16, flipy,0);
						Animator.setLayerOffset(0, 0, 0);
						Animator.setLayer(1, GraphicsHelper.readCompressedBytes(6), GraphicsHelper.readCompressedBytes(7), GraphicsHelper.readCompressedBytes(8), tileSheets[1], false, 16, 0,0);
						Animator.setLayerOffset(1, 0, 0);
						spawnEffect(200, yOffsetB);
					}
					else
					{
						Animator.setLayerWithMode(0, GraphicsHelper.readCompressedBytes(3), GraphicsHelper.readCompressedBytes(4), GraphicsHelper.readCompressedBytes(5), tileSheets[0], 0, 16, flipy,0);
						Animator.setLayerOffset(0, 0, 0);
						Animator.setLayerWithMode(1, GraphicsHelper.readCompressedBytes(6), GraphicsHelper.readCompressedBytes(7), GraphicsHelper.readCompressedBytes(8), tileSheets[1], 0, 16, 0,0);
						Animator.setLayerOffset(1, 0, 0);
						spawnEffect(200, yOffsetB);
					}

					Animator.setLayer(2, GraphicsHelper.readCompressedBytes(9), GraphicsHelper.readCompressedBytes(10), GraphicsHelper.readCompressedBytes(11), tileSheets[1], false, 16, 0,0);
					Animator.setLayerOffset(2, 0, 0);
					spawnEffect(201, yOffsetA);
					// cameraOrigin layout: [0],[1] map size in tiles, [2],[3] size in pixels, [4]
					// tile count, [5],[6] size of layer 0, [7]..[10] camera scroll bounds. For
					// example, a layer 960 px wide gives 48 columns and a max X scroll of 960 -
					// 240 = 720.
					cameraOrigin[2] = Animator.getLayerRight(1);
					cameraOrigin[3] = Animator.getLayerBottom(1);
					cameraOrigin[5] = Animator.getLayerRight(0);
					cameraOrigin[6] = Animator.getLayerBottom(0);
					cameraOrigin[0] = cameraOrigin[2] / 20;
					cameraOrigin[1] = cameraOrigin[3] / 20;
					cameraOrigin[4] = cameraOrigin[0] * cameraOrigin[1];
					cameraOrigin[7] = 0;
					cameraOrigin[9] = 0;
					cameraOrigin[8] = cameraOrigin[2] - 240;
					cameraOrigin[10] = cameraOrigin[3] - 320;
					// Row-major grid of cameraOrigin[0] columns, read by getCollision.
					collisionGrid = GraphicsHelper.readCompressedBytes(2);
					break;
				}
				case 8:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 9:
				{
					// Must run after step 6 loaded levelData; it fills indexTable, which decides
					// which sprites are needed.
					markActiveFlags();
					break;
				}
				case 10:
				{
					GraphicsHelper.loadResource("/9");
					// 56 entries matches the range of steps 11 to 66 handled in the default
					// branch.
					if (sprites == null)
					{
						sprites = new SpriteSheet[56];
					}
					break;
				}
				case 67:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 68:
				{
					GraphicsHelper.loadResource("/10");
					break;
				}
				case 69:
				{
					for (int i = 0; i < 8; ++i)
					{
						// Only sprites loaded in steps 11 to 66 get palette data; the rest are
						// skipped.
						if (sprites[moveTable[i][0]] != null)
						{
							sprites[moveTable[i][0]].readPaletteIndices(moveTable[i][1], GraphicsHelper.readCompressedBytes(moveTable[i][2]));
						}
					}
					break;
				}
				case 70:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 71:
				{
					// Entity placement comes after all sprites are loaded, and the collision grid
					// is set up after the entities.
					if (levelData != null)
					{
						loadEntities(levelData);
						sortItems(0);
					}
					initCollisionGrid();
					clearEffectCounters();
					break;
				}
				case 72:
				{
					GraphicsHelper.loadResource("/3");
					loadRange(9, 43, false);
					break;
				}
				case 73:
				{
					GraphicsHelper.closeAll();
					break;
				}
				default:
				{
					// Steps 11 to 66 map to sprite indices 0 to 55, one sprite per call.
					if (lives >= 11 && lives < 67)
					{
						ensureSprite(lives - 11);
					}
					break;
				}
				}
			}
			else if (mainState == 2)
			{
				switch (lives)
				{
				case 0:
				{
					// Unloading a level: the scene is cleared first, then the shared tables read
					// in load step 1 are dropped.
					clearEffects();
					resetScene(true);
					ensureDialogImage();
					Building.gridData = null;
					Building.gridIndex = null;
					Building.gridPairs = null;
					GameObject.moveTable = null;
					GameObject.palette = null;
					GameObject.paletteIndex = null;
					Player.laneMap = null;
					break;
				}
				case 1:
				{
					if (sprites != null)
					{
						for (int i = 0; i < 56; ++i)
						{
							if (sprites[i] != null)
							{
								sprites[i].releaseResources();
								sprites[i] = null;
							}
						}
					}
					sprites = null;
					break;
				}
				case 2:
				{
					releaseAssets();
					// Gives the menu slot 1 back its font sheet after the level assets are
					// released.
					MenuRenderer.setSlot(1, fonts[1]);
					break;
				}
				}
			}
		}
		catch (Exception e)
		{
		}
		// Once confirmPressed is set, the counter stops, so extra calls do not move past coins.
		if (!confirmPressed)
		{
			lives++;
			if (lives >= coins)
			{
				confirmPressed = true;
			}
		}
	}
	private static void drawOverlays()
	{
		// Draws to the off-screen buffer while GraphicsHelper reports it dirty, otherwise straight
		// to the screen.
		bm gImage = GraphicsHelper.screenGraphics;
		if (GraphicsHelper.isDirty())
		{
			gImage = GraphicsHelper.currentGraphics;
		}
		if (dirty || GraphicsHelper.resumed || ((battleSession != null) && ((((keyState2 != 0xc) && (keyState2 != 0xd)) && (keyState2 != 0xe)))) || ((keyState2 == 0x14) || (keyState2 == 0x11)))
		{
			if (cursorLocked)
			{
				gImage.pZ(0);
				GraphicsHelper.fillRectAlpha(gImage, 0, 305, 240, 15);
			}
			if ((cursorY != -1) && (cursorStartX != -3) && (cursorY != -2))
			{
				fonts[9].drawFrameTransformed(gImage, 0, 0, 0, 320, 0);
			}
			if (((cursorStartX != -1) && (cursorStartX != -3)) && ((cursorStartX != -2) && !debugFlag))
			{
				fonts[9].drawFrameTransformed(gImage, 2, 0, 240, 320, 0);
			}
			// Everything below needs fonts[6]; without it only the soft key bars above are drawn.
			if ((fonts == null) || (fonts[6] == null))
			{
				return;
			}
			fonts[6].setActivePalette(0);
			if (cursorY != -1)
			{
				if (cursorY == -2)
				{
					if ((sprites != null) && (sprites[19] != null))
					{
						sprites[19].drawFrameTransformed(gImage, 34, 0, 0, 320, 0);
					}
				}
			}
			if (cursorStartX != -1)
			{
				if ((battleSession != null) && battleSession.on)
				{
					if (keyState2 == 0x11)
					{
						if (keyState2 == 0x11)
						{
							sprites[19].drawFrameTransformed(gImage, 0x2b, 0, 240, 320, 0);
						}
					}
				}
				else if (cursorStartX != -2)
				{
					if ((cursorStartX != -3) || (keyState2 != 0x11))
					{
						return;
					}
					if ((player.actor != null) && (player.actor.state == 0x1a))
					{
						return;
					}
					if (((messageEnd > 0) || (overlayLock != 0)) || (dialogBox != null))
					{
						return;
					}
					// This control is shown only when no dialog, message or overlay lock is active
					// and the player is not in state 0x1a.
					SpriteSheet spr = sprites[19];
					if (effectB == null)
					{
						effectB = new Animator(spr, 0, 0);
					}
					effectB.setSpeed(GraphicsHelper.frameDelta);
					effectB.setSize(240, 320);
					int[] pNPC = null;
					int[] pLP = null;
					int[] pSSP = null;
					if ((enemyUnit != null) && enemyUnit.isReady() && (enemyUnit.repairing || enemyUnit.upgrading))
					{
						if (enemyUnit.upgrading)
						{
							if (effectB.isRunning() || (effectB.animId != 0x1a))
							{
								effectB.setAnimation(0x1a, -1);
							}
						}
						else if (enemyUnit.repairing)
						{
							if (effectB.isRunning() || (effectB.animId != 0x18))
							{
								effectB.setAnimation(0x18, -1);
							}
						}
					}
					else
					{
						if ((!player.isActive() || (player.jumpPhase == 1)) || ((player.jumpDir == 1) || (player.jumpDir == -1)))
						{
							return;
						}
						if ((player.grounded || player.isStunned()) || (player.kind == 38))
						{
							return;
						}
						if ((effectB.animId != 0x39) || effectB.isRunning())
						{
							effectB.setAnimation(0x38, -1);
						}
					}
					// animParam above 100 flashes the sprite, and scratchE counts down the
					// remaining flash frames.
					int a = effectB.animParam;
					if (scratchE < 0)
					{
						a -= 50;
					}
					else if (a > 100)
					{
						scratchE--;
						// swap palettes 0, 2 and 3 for palette 7 while rendering
						if (effectB.sheet.palettes != null)
						{
							pLP = effectB.sheet.palettes[0];
							pNPC = effectB.sheet.palettes[2];
							pSSP = effectB.sheet.palettes[3];
							effectB.sheet.palettes[0] = effectB.sheet.palettes[7];
							effectB.sheet.palettes[2] = effectB.sheet.palettes[7];
							effectB.sheet.palettes[3] = effectB.sheet.palettes[7];
						}
					}
					if (a > 100)
					{
						effectB.animParam = a;
					}
					else
					{
						effectB.animParam = -1;
					}
					// Only animations 0x19 and 0x1a keep the flash; any other one clears its
					// counters.
					if ((effectB.animId != 0x19) && (effectB.animId != 0x1a))
					{
						scratchE = 0;
						effectB.animParam = -1;
					}
					sprites[0x37].drawFrameTransformed(GraphicsHelper.currentGraphics, 6, 0, 240, 320, 0);
					effectB.render();
					if (pLP != null)
					{
						effectB.sheet.palettes[0] = pLP;
						effectB.sheet.palettes[2] = pNPC;
						effectB.sheet.palettes[3] = pSSP;
					}
					else if (countB > 0)
					{
						GraphicsHelper.currentGraphics.pZ(-1);
						// Shrinking circle centred on (218, 310): with countB 60 it is drawn at
						// (188, 280), 60 px wide, then 40 px on the next frame.
						int x = 0xda - (countB >> 1);
						int y = 310 - (countB >> 1);
						int d = countB;
						GraphicsHelper.drawArc(x, y, d, d, 0, 360);
						countB -= 20;
					}
				}
			}
		}
	}

	private static void resetSaveBuffer()
	{
		// The save record is 11 bytes with a format byte of 1 at index 0; a short buffer or
		// another format byte gets a new array.
		if (saveBuffer == null)
		{
			saveBuffer = new byte[11];
		}
		else if ((saveBuffer.length < 11) || (saveBuffer[0] != 1))
		{
			saveBuffer = null;
			saveBuffer = new byte[11];
		}
		for (int i = 0; i < 11; ++i)
		{
			saveBuffer[i] = 0;
		}
		saveGameState(0);
	}
	private static void loadSaveData()
	{
		saveBuffer = null;
		try
		{
			saveBuffer = GraphicsHelper.readFileBytes("MC2");
		}
		catch (Exception e)
		{
		}
		// A missing, short or wrongly marked save is treated as a first run: debugFlag is set and
		// the defaults are written.
		if ((saveBuffer == null) || (saveBuffer.length < 11) || (saveBuffer[0] != 1))
		{
			String s = "LOADING LANGUAGE curLanguage = " + levelCount;
			s = "LOADING LANGUAGE curLanguage = " + levelCount;
			debugFlag = true;
			resetSaveBuffer();
		}
		else
		{
			// Save layout: byte 2 bonus count, 3 bonus unlocked, 4 flagB, short at 5 last level,
			// short at 7 highest unlocked index, byte 8 language, byte 9 debugFlag.
			levelIndex2 = lastLevel = GraphicsHelper.readShortAt(saveBuffer, 5);
			for (int i = 0; i < levelIds.length; ++i)
			{
				// Inclusive bound: a stored index of 2 unlocks levelIds[0] through levelIds[2].
				if (i > GraphicsHelper.readShortAt(saveBuffer, 7))
				{
					break;
				}
				flagArray[levelIds[i]] = true;
			}
			levelCount = saveBuffer[8];
			debugFlag = saveBuffer[9] == 1;
			// levelNumber counts from 1.
			levelNumber = levelIds[GraphicsHelper.readShortAt(saveBuffer, 7)] + 1;
			bonusCount = saveBuffer[2];
			bonusUnlocked = saveBuffer[3] == 1;
			flagB = saveBuffer[4] == 1;
		}
	}
	public static int getCollision(final int x, final int y)
	{
		// Tiles outside the map read as 2, the same value a grid byte of 1 gives; stored values
		// are offset by 1. For example, on a 48-column map tile (3, 2) is grid byte 99.
		if ((x < 0) || (x >= cameraOrigin[0]) || (y < 0) || (y >= cameraOrigin[1]))
		{
			return 2;
		}
		return collisionGrid[cameraOrigin[0] * y + x] + 1;
	}
	public static boolean overlapsTile(final int x1, final int y1, final int x2, final int y2, final int x, final int y, final int w, final int h)
	{
		// Cheap box tests reject segments that lie wholly on one side of the rectangle before the
		// exact clipLine test.
		return ((x1 >= x) || (x2 >= x)) && ((y1 >= y) || (y2 >= y)) && ((y1 <= y + h) || (y2 <= y + h)) && ((x1 <= x + w) || (x2 <= x + w)) && (GraphicsHelper.clipLine(x1, y1, x2, y2, x, y, w, h) != 0);
	}
	static boolean isWalkable(final GameObject obj)
	{
		return !isTargetable(obj) && (obj.flags & 0x8000) == 0 && (obj.flags & 32) == 0 && ((obj.flags & 4) != 0 || rectsIntersect(obj.bounds, passableIds));
	}
	private static void releaseAssets()
	{
		Animator.releaseLayer(0);
		Animator.releaseLayer(1);
		Animator.releaseLayer(2);
		collisionGrid = null;
		cameraOrigin = null;
		if (tileSheets != null)
		{
			for (int i = 0; i < tileSheets.length; ++i)
			{
				if (tileSheets[i] != null)
				{
					tileSheets[i] = null;
				}
			}
		}
		tileSheets = null;
		aimPixels = null;
	}
	private static void updateCamera()
	{
		// Positions are fixed point with 8 fractional bits. The default target puts the player 60
		// px from the left and 240 px from the top; flag bit 1 moves it to 180 px.
		int x = (player.posX >> 8) - 60;
		int y = (player.posY >> 8) - 240;
		if ((player.flags & 0x1) != 0)
		{
			x = (player.posX >> 8) - 180;
		}
		if ((player.kind == 0x12) && (player.modeA == 1) && ((player.modeB == 1) || (player.modeB == 2)))
		{
			x = (player.targetX >> 8) - 120;
			y = (player.targetY >> 8) - 240;
		}
		else if ((player.kind == 0x12) && (player.modeA == 1) && (player.modeB == 2))
		{
			x = (player.targetX >> 8) - 60;
			y = (player.targetY >> 8) - 240;
		}
		else if ((player.partner != null) && !player.isStunned())
		{
			x = (((player.posX >> 8) + (player.partner.posX >> 8)) >> 1) - 120;
			y = (((player.posY >> 8) + (player.partner.posY >> 8)) >> 1) - 160;
		}
		else if (player.kind == 0x33)
		{
			x = (player.pivotX >> 8) - 120;
		}
		else if ((player.kind == 0x35) || (player.kind == 60) || (player.kind == 58))
		{
			x = (player.posX >> 8) - 120;
			y = (player.posY >> 8) - 160;
		}
		// Larger EASE values make the camera follow faster; 0 stops horizontal movement.
		int EASE_X = 10;
		int EASE_Y = 4;
		if ((player.kind == 0x12) && (player.modeA == 1) && ((player.modeB == 1) || (player.modeB == 2)))
		{
			EASE_X = 30;
		}
		if ((((player.kind == 14) || (player.kind == 0x16)) || (player.kind == 60)) || ((player.kind == 62) || (player.kind == 63) || (player.kind == 64)))
		{
			EASE_X = 30;
		}
		if (player.kind == 0x35)
		{
			EASE_Y = 10;
		}
		if ((player.kind == 6) || (player.kind == 13))
		{
			switch (player.subKind)
			{
			case 2:
			{
				if (isPressed(4112))
				{
					x = (player.posX >> 8) - 210;
					EASE_X = 8;
				}
				break;
			}
			case 4:
			{
				if (isPressed(8256))
				{
					x = (player.posX >> 8) - 30;
					EASE_X = 8;
				}
				break;
			}
			}
		}
		int exTmp = x - cameraX2;
		int eyTmp = y - cameraY;
		// Horizontal following happens only for these kinds, states or while extraA is counting
		// down; vertical following always happens.
		if ((((((isPressed(13018) || (player.partner != null)) || (((player.kind == 6) || (player.kind == 13)) || ((player.kind == 11) && (battleSession == null)))) || (((player.kind == 0x12) && (player.modeA == 1)) || (player.kind == 0x33))) || ((player.kind == 0x35) || (player.kind == 60) || (player.kind == 0x18))) || ((player.kind == 0x19) || (player.kind == 0x3b) || (player.kind == 0x1d))) || (extraA > 0))
		{
			if ((dialogBox != null) && dialogBox.isRunning())
			{
				EASE_X = 0;
			}
			if (!(flagPE && (battleSession != null) && !player.isLocked()))
			{
				cameraX2 += decodeBits(exTmp, EASE_X);
			}
		}
		// extraA is a frame countdown and never goes below 0.
		extraA--;
		if (extraA < 0)
		{
			extraA = 0;
		}
		cameraY += decodeBits(eyTmp, EASE_Y);
	}
	private static void markActiveFlags()
	{
		for (int i = 0; i < 56; ++i)
		{
			indexTable[i] = 0;
		}
		final short[] data = new short[30];
		int index = 0;

		// Each record is a count byte followed by that many little-endian shorts; data holds 30,
		// so a record longer than 30 values overflows it.
		while (index < levelData.length)
		{
			final int dataLen = levelData[index];
			++index;
			for (int i = 0; i < dataLen; ++i)
			{
				// The low byte is masked to unsigned, the high byte keeps its sign.
				data[i] = (short)((levelData[index++] & 0xff) + (levelData[index++] << 8));
			}
			// Every flag set here marks a sprite index in 0..55 that the load steps must fetch.
			if ((data[0] < 32) && (dirTable[data[0]] != -1))
			{
				indexTable[dirTable[data[0]]] = 1;
			}
			if ((data[0] == 3) && (data[4] <= 0) && (bonusTable[data[4]] >= 0))
			{
				indexTable[bonusTable[data[4]]] = 1;
			}
			if ((data[0] == 4) && (data[4] < 13) && (itemTable[data[4]] >= 0))
			{
				indexTable[itemTable[data[4]]] = 1;
			}
			if ((data[0] == 0x13) && (data[4] < 5) && (weaponTable[data[4]] >= 0))
			{
				indexTable[weaponTable[data[4]]] = 1;
			}
			if ((data[0] == 0xb) && (data[14] == 1))
			{
				indexTable[26] = 1;
			}
			if (data[0] == 0x1a)
			{
				indexTable[47] = 1;
			}
		}
	}
	private static void drawLevelMenu()
	{
		final int LMI_H = MenuRenderer.getRowValue(9, 3) - MenuRenderer.getRowValue(9, 2);
		final int LMI_TXTY = MenuRenderer.getRowValue(9, 2) - MenuRenderer.getRowValue(9, 1);
		final int LMI_PADDING = 5;
		final int LM_H = LMI_TXTY + LMI_PADDING + LMI_PADDING + gridIds[menuIndex].length * LMI_H;
		final int yOff = fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + fonts[10].getPartBoundBottom(fonts[10].getPartImage(10, 0));

		final int dh = fonts[10].getPartBoundBottom(fonts[10].getPartImage(11, 0));
		cameraX = fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + fonts[10].getPartBoundBottom(fonts[10].getPartImage(10, 0));
		final int nHalfItems = LM_H / dh / 2;
		// Subtraction binds tighter than the shift, so this centres the panel: (240 - width) / 2.
		final int xb = 240 - fonts[10].getPartBoundRight(fonts[10].getPartImage(11, 0)) >> 1;
		final int yb = (320 - LM_H - fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) - fonts[10].getPartBoundBottom(fonts[10].getPartImage(10, 0))) / 2;

		switch (menuPhase)
		{
		case 2:
		{
			// Opening animation: the body grows from the middle, and phase 3 starts once
			// scrollOffset reaches half the item count.
			final int y = (nHalfItems - scrollOffset) * dh;

			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 9, 0, xb, yb + y, 0);
			if (y > 0)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + y, 0);
			}
			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 10, 0, xb, yb + yOff + LM_H - fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) - y, 0);
			for (int i = 0; i < scrollOffset; ++i)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + (nHalfItems - i) * dh, 0);
				if (i != 0)
				{
					fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + (nHalfItems + i) * dh, 0);
				}
			}
			scrollOffset = scrollOffset + 32;

			if (scrollOffset >= nHalfItems)
			{
				menuPhase = 3;
			}
			break;
		}
		case 3:
		case 4:
		{
			final int sk_yc = fonts[10].getPartBoundBottom(fonts[10].getPartImage(16, 0));

			// draw border
			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 9, 0, xb, yb, 0);
			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 10, 0, xb, yb + yOff - fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + LM_H, 0);

			int yc;
			// Fills the body with whole tiles of part 16, then part 11 steps cover whatever height
			// is left.
			for (yc = 0; yc * sk_yc <= LM_H - sk_yc; ++yc)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 16, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + sk_yc * yc, 0);
			}
			int i = yc * sk_yc;

			while (i < LM_H)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + i, 0);
				i += dh;
			}
			int idx = (320 - LM_H) / 2 + LMI_PADDING + LMI_PADDING;
			final int xt = idx;

			idx = idx + LMI_TXTY;
			final int yt = idx;
			MenuRenderer.setRowState(9, 1, 0, xt - MenuRenderer.getRowValue(9, 1));
			for (int k = 0; k < gridIds[menuIndex].length; ++k)
			{
				final String s = GraphicsHelper.getStringAt(46 + gridIds[menuIndex][k]);
				int state = 0;
				if (levelIndex2 == gridIds[menuIndex][k])
				{
					MenuRenderer.setRowState(9, 4, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
					state = 4;
				}
				else
				{
					MenuRenderer.setRowItem(9, 2, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
					// Locked levels use row state 2; the selected level always uses state 4.
					state = flagArray[gridIds[menuIndex][k]] ? 0 : 2;
				}
				MenuRenderer.drawRowText(s, 9, 5, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H, state);
				MenuRenderer.setRowIcon(9, 6, parseLevelCode(animNames[(gridIds[menuIndex][0] + k) * 2]), 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
				MenuRenderer.setRowState(9, 7, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
				MenuRenderer.setRowState(9, 8, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
			}
			break;
		}
		}
	}
}
