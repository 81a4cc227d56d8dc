package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.bm;

public final class GameEngine extends GraphicsHelper
{
	public static Animator overlayAnim;
	public static SpriteSheet[] fonts;
	static GameObject targetObject;
	static Player player;
	static GameObject focusObject;
	static GameObject lockedObject;
	public static Vehicle currentVehicle;
	public static TrackController trackController;
	public static GameObject pickupObject;
	public static GameObject exitObject;
	public static GameObject checkpointObject;
	public static Animator hitMarkerAnim;
	public static Animator reticleAnim;
	public static SpriteSheet[] sprites;
	public static ScriptPlayer levelScript;
	static Animator hintAnim;
	static Animator alertAnim;
	static Animator objectiveAnim;
	static Animator waypointAnim;
	static Animator loadingBarAnim;
	public static Animator[] rewardAnims;
	public static int menuType;
	public static int menuChoice;
	public static int stateFlags;
	public static short[] levelShorts;
	public static int prevState;
	public static int currentState;
	public static int menuY;
	public static byte[] saveData;
	public static int menuScroll;
	public static int nextState;
	public static int stateFrame;
	public static int menuOffset;
	public static boolean stateChangePending;
	public static int stateTime;
	public static int scrollX;
	public static int scrollY;
	public static int pauseDelay;
	private static byte[] collisionGrid;
	private static byte[] levelData;
	public static int[] mapSize;
	public static boolean stateInitPending;
	public static boolean inGame;
	public static int recordLength;
	static int keysPressed;
	static int keysPressedPending;
	static int keysHeld;
	static int keysHeldPrevious;
	static int keyRepeatFrames;
	static int keysReleasedPending;
	static int lastKeysPressed;
	static int framesSincePress;
	public static boolean redrawAll;
	public static boolean pauseRequested;
	public static boolean canSkip;
	static int[] scrambleState;
	static int loadingStep;
	private static int randomPick;
	static String loadingText;
	public static boolean recordLoaded;
	static int loadingSteps;
	static int[] popupAlpha;
	static int[] popupHold;
	static int[] popupLinger;
	public static byte[][][] levelTables;
	static int[] popupFrame;
	static int[] popupValue;
	static int[] popupY;
	public static int missionScore = 0;
	public static int rightSoftKey = -1;
	public static int leftSoftKey = -1;
	public static boolean softKeysDark = false;
	private static int[] mainMenuTextIds = {303, 106, 73, 45, 79, 80, 82};
	private static int[] pauseMenuTextIds = {107, 108, 79, 80, 71, 84};
	static boolean cutsceneActive;
	static boolean missionFailed;
	public static boolean freshStart;
	public static int levelTimer;
	static int bonusCount;
	static int bonusTimer;
	public static int frameCount;
	public static int levelIndex;
	public static final int[] levelTypes;
	private static String[] levelFiles;
	public static int savedCameraX;
	public static int savedCameraY;
	private static int shakeDuration;
	private static int shakeX;
	private static int shakeY;
	public static int objectiveCount;
	public static int pickupCount;
	public static GameObject[] pickups;
	public static int scoreValue;
	public static int scoreDisplay;
	public static int objectCount;
	public static GameObject[] objects;
	public static int drawableCount;
	public static GameObject[] drawables;
	public static int entityCount;
	public static GameObject[] entities;
	public static Animator cursorAnim;
	static int selectedTarget;
	public static int gaugeValue;
	public static int gaugeMax;
	public static int gaugeStart;
	public static boolean gaugeReset;
	public static boolean fadeInActive;
	public static boolean fadeOutActive;
	public static int fadeFrame;
	private static byte[] recordData;
	public static boolean hudDirty;
	private static boolean resultsCleared;
	private static boolean resultsShown;
	public static int[] resultValues;
	public static int[] resultTargets;
	public static int[] resultIcons;
	public static byte[] resultFlags;
	public static int messageTimer;
	public static int messageId;
	public static int hintTimer;
	public static int hintId;
	public static String[] texts;
	static int loadingPhase;
	static int loadingTileWidth;
	static int[] statistics;
	static int[] killStats;
	static int[] weaponStats;
	static int rewardCount;
	public static int[] rewardTypes;
	public static boolean rewardsVisible;
	public static int rewardsShown;
	public static int rewardX;
	public static int rewardY;
	public static int[] rewardOffsets;
	public static int flashColor;
	public static int flashAlpha;
	static int inputBlockFrames;
	static String scrambleText;

	private static void unloadLevel()
	{
		clearAllObjects();
		resetLevelState(true);
		if (sprites != null)
		{
			for (int i = 0; i < 56; i++)
			{
				if (sprites[i] != null)
				{
					sprites[i].unload();
					sprites[i] = null;
				}
			}
		}
		sprites = null;
		releaseSounds();
	}

	static void addObject(GameObject obj)
	{
		// Objects beyond 1500 are dropped without notice.
		if (objectCount < 1500)
		{
			objects[objectCount] = obj;
			objectCount++;
		}
	}

	public static boolean anyKeyPressed()
	{
		return keysPressed != 0;
	}

	private static boolean isBlinkOn()
	{
		// Bit 0x200 of the clock flips every 512 ms, giving an on/off blink of about one second
		// per cycle.
		return (System.currentTimeMillis() & 0x200L) != 0L;
	}

	private static void clearAllObjects()
	{
		destroyObjects();
		for (int i = 0; i < 1000; i++)
		{
			GameObject.slots[i] = null;
			GameObject.slotCount = 0;
		}
	}

	private static void destroyObjects()
	{
		for (int i = 0; i < objectCount; i++)
		{
			objects[i].destroy();
			objects[i] = null;
		}
		objectCount = 0;
	}

	// Approximate distance between two 24.8 fixed-point points, without a square root
	public static int approxDistance(int x1, int y1, int x2, int y2)
	{
		// Shifting by 8 drops the fraction, so the result is in whole units, not 24.8.
		int dx = x2 - x1 >> 8;
		int dy = y2 - y1 >> 8;
		int distance;
		if (dx == 0 && dy == 0)
		{
			distance = 0;
		}
		else
		{
			if (dx < 0)
			{
				dx = -dx;
			}
			if (dy < 0)
			{
				dy = -dy;
			}
			int smaller;
			if (dx > dy)
			{
				smaller = dy;
			}
			else
			{
				smaller = dx;
			}
			// This is larger + smaller * 3/8 built from shifts. For dx=80 and dy=60 it gives 80 +
			// 7 + 60 - 30 - 15 = 102, against a true 100.
			distance = (smaller >> 3) + (dy + dx - (smaller >> 1) - (smaller >> 2));
		}
		return distance;
	}

	public static boolean setCollision(int x, int y, int value)
	{
		boolean inside = true;
		if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1])
		{
			// The grid is row-major, and value is stored minus one as a byte. Outside the map
			// nothing is written and false is returned.
			collisionGrid[mapSize[0] * y + x] = (byte) (value - 1);
		}
		else
		{
			inside = false;
		}
		return inside;
	}

	private static void resetHints()
	{
		hintTimer = 0;
		hintId = 0;
	}

	private static void initPopups()
	{
		popupFrame = new int[10];
		popupValue = new int[10];
		popupY = new int[10];
		popupAlpha = new int[10];
		popupHold = new int[10];
		popupLinger = new int[10];
		for (int i = 0; i < 10; i++)
		{
			popupValue[i] = 1;
			popupFrame[i] = -1;
			popupAlpha[i] = 100;
			popupHold[i] = 5;
			popupLinger[i] = 12;
			popupY[i] = 120;
		}
	}

	private static void updateLoadingBar()
	{
		SpriteSheet barSprite = sprites[55];
		SpriteSheet frameSprite = sprites[19];
		switch (loadingPhase)
		{
			case 0:
			{
				GameEngine.loadingText = GraphicsHelper.getText(312);
				fonts[6].prepareText(GameEngine.loadingText, null);
				loadingBarAnim = new Animator(frameSprite, 0, 0);
				int baseOffset = SpriteSheet.getBaseOffset();
				loadingBarAnim.setAnim(46, 2);
				loadingBarAnim.setPosition(0, 66);
				int width = baseOffset + frameSprite.getFrameWidth(frameSprite.getAnimFrame(46, 0)) * 2;
				loadingTileWidth = barSprite.getFrameWidth(barSprite.getAnimFrame(5, 0));
				// Round up so the tiles cover the whole width. With a width of 100 and 16-wide
				// tiles, this gives 7 steps.
				loadingSteps = (width + loadingTileWidth - 1) / loadingTileWidth;
				loadingStep = 0;
				loadingPhase = 1;
			}
			// falls through
			case 1:
				// Each call adds one tile to the bar.
				if (loadingStep < loadingSteps)
				{
					for (int i = 0; i < loadingStep; i++)
					{
						barSprite.paintAnimFrame(GraphicsHelper.graphics, 5, 0, loadingTileWidth * i, 66, 0);
					}
					barSprite.paintAnimFrame(GraphicsHelper.graphics, 4, 0, loadingStep * loadingTileWidth, 66, 0);
					loadingStep++;
				}
				else
				{
					loadingPhase = 2;
				}
				break;
			// Holds the full bar with its label until the animation ends, then goes idle at -1.
			case 2:
				if (!loadingBarAnim.isFinished())
				{
					for (int i = 0; i < loadingSteps; i++)
					{
						barSprite.paintAnimFrame(GraphicsHelper.graphics, 5, 0, loadingTileWidth * i, 66, 0);
					}
					barSprite.paintAnimFrame(GraphicsHelper.graphics, 4, 0, loadingSteps * loadingTileWidth, 66, 0);
					loadingBarAnim.update(GraphicsHelper.frameTime);
					loadingBarAnim.draw();
					GameEngine.loadingText = GraphicsHelper.getText(312);
					SpriteSheet font = fonts[6];
					bm g = GraphicsHelper.graphics;
					String text = GameEngine.loadingText;
					int barX = loadingBarAnim.posX;
					font.drawString(g, text, frameSprite.getFrameWidth(frameSprite.getAnimFrame(46, 0)) * 3 / 2 + barX, loadingBarAnim.posY + frameSprite.getFrameY(46, 0) + barSprite.getFrameHeight(barSprite.getAnimFrame(5, 0)) / 2, 6);
					break;
				}
				loadingStep = 0;
				loadingPhase = -1;
				break;
			default:
				break;
		}
	}

	private static void drawRewards()
	{
		if (rewardsVisible)
		{
			for (int i = 0; i < rewardCount; i++)
			{
				// Rewards below rewardsShown are no longer drawn.
				if (rewardsShown <= i)
				{
					rewardAnims[i].update(GraphicsHelper.frameTime);
					rewardAnims[i].setPosition(rewardX + rewardOffsets[i], rewardY);
					rewardAnims[i].draw();
				}
			}
		}
	}

	private static void freeAnimationBanks()
	{
		for (int i = 0; i < 3; i++)
		{
			Animator.freeBank(i);
		}
	}

	private static void freeFirstAnimationBank()
	{
		Animator.freeBank(0);
	}

	private static void clearScrambleText()
	{
		scrambleText = null;
	}

	private static void resetStatistics()
	{
		for (int i = 0; i < statistics.length; i++)
		{
			statistics[i] = 0;
		}
	}

	private static void freeLevelTables()
	{
		levelTables = null;
		levelShorts = null;
		levelScript = null;
	}

	private static void stopFadeIn()
	{
		GraphicsHelper.endEffect(0);
		GraphicsHelper.resetClip();
		fadeInActive = false;
	}

	private static void stopFadeOut()
	{
		GraphicsHelper.endEffect(4);
		GraphicsHelper.resetClip();
		fadeOutActive = false;
		fadeFrame = 0;
	}

	private static void freeRecord()
	{
		recordData = null;
		recordLength = 0;
		recordLoaded = false;
	}

	private static void hideResults()
	{
		resultsShown = false;
		resultsCleared = true;
		freeResults();
	}

	private static void freeResults()
	{
		resultValues = null;
		resultTargets = null;
		resultIcons = null;
		resultFlags = null;
	}

	private static SpriteSheet loadSprite(int id, int bank, boolean cache, boolean mirror)
	{
		return loadSpriteSheet(id, bank, 0, 0);
	}

	private static void resetSaveData()
	{
		if (saveData != null)
		{
			saveData = null;
		}
		// Every byte starts as -1 (0xFF), so no stale save fields remain.
		saveData = new byte[16046];
		for (int i = 0; i < saveData.length; i++)
		{
			saveData[i] = -1;
		}
	}

	static GameObject findEntityById(int id)
	{
		if (id >= 0)
		{
			for (int i = 0; i < entityCount; i++)
			{
				if (entities[i].id == id)
				{
					return entities[i];
				}
			}
			return null;
		}
		return null;
	}

	// Binary search over the objects, which are kept sorted by id
	static GameObject findObjectById(int id)
	{
		GameObject found = null;
		if (id >= 0)
		{
			// Ids are distinct and non-negative and kept in ascending order, so id n can sit no
			// higher than index n. The search range is capped there.
			int high = Math.min(objectCount - 1, id);
			int low = 0;
			while (low <= high)
			{
				int middle = (low + high) / 2;
				int middleId = objects[middle].id;
				// A slot with id -1 is treated as higher than any id, so the search moves left
				// past it.
				if (middleId != -1 && middleId <= id)
				{
					if (middleId < id)
					{
						low = middle + 1;
						continue;
					}
					return objects[middle];
				}
				high = middle - 1;
			}
			return found;
		}
		return found;
	}

	private static void startFadeOut(int x, int y, int width, int height)
	{
		GraphicsHelper.beginEffect(4);
		GraphicsHelper.setClip(0, 0, 240, 320);
		fadeOutActive = true;
		fadeFrame = 0;
	}

	// Drains by one each frame and refills on each key press; 0 = empty, 1 = full, 2 = in progress
	public static int updateGauge(int left, int top, int right, int bottom)
	{
		int result = 1;
		// After a full gauge the next call starts over at 50 of 100. Each frame drains 1, and a
		// press of the mapped keys adds 15, so pressing every frame gains 14.
		if (gaugeReset)
		{
			gaugeStart = 50;
			gaugeMax = 100;
			gaugeValue = gaugeStart;
			gaugeReset = false;
		}
		gaugeValue--;
		if (isKeyTriggered(16416))
		{
			gaugeValue += 15;
		}
		if (gaugeValue >= gaugeMax)
		{
			// Reaching the maximum returns 1 and sets up the restart.
			gaugeValue = gaugeMax;
			gaugeReset = true;
		}
		else if (gaugeValue <= 0)
		{
			gaugeValue = 0;
			result = 0;
		}
		else
		{
			result = 2;
		}
		return result;
	}

	public static void openDefaultStage(int startX, int endX)
	{
		openStage(startX, endX, 32, false, true, false, false);
	}

	public static void startShake(int x, int y, int duration)
	{
		// A new shake is ignored while one is still running.
		if (GameEngine.shakeDuration <= 0)
		{
			GameEngine.shakeX = x;
			GameEngine.shakeY = y;
			GameEngine.shakeDuration = duration;
		}
	}

	public static void spawnRewards(int rewardX, int rewardY)
	{
		player.moving = false;
		if (rewardAnims != null || rewardAnims != null && rewardAnims.length < rewardCount)
		{
			rewardAnims = null;
		}
		// The array is always reallocated to exactly rewardCount entries.
		rewardAnims = new Animator[rewardCount];
		for (int i = 0; i < rewardCount; i++)
		{
			// only even reward types are used
			if ((randomPick = GraphicsHelper.random(0, 9)) % 2 != 0)
			{
				randomPick--;
			}
			rewardTypes[i] = randomPick;
			rewardsShown = 0;
			GameEngine.rewardX = rewardX;
			GameEngine.rewardY = rewardY;
			rewardsVisible = true;
			rewardAnims[i] = new Animator(sprites[8], rewardX, rewardY);
			rewardAnims[i].setAnim(rewardTypes[i] + 94, -1);
		}
	}

	private static void fadeScreen(int color, int x, int y, int width, int height, int step)
	{
		drawFadeOverlay(color, 0, 100, 0, 0, 240, 320);
	}

	private static void loadLevel(boolean fresh)
	{
		if (fresh)
		{
			freshStart = true;
		}
		collisionGrid = null;
		// Each level has two entries in levelFiles, and the odd one (2 * levelIndex + 1) holds the
		// collision grid.
		GraphicsHelper.openResource(levelFiles[(levelIndex << 1) + 1]);
		collisionGrid = GraphicsHelper.readBytes(2);
		GraphicsHelper.closeResource();
		destroyObjects();
		resetLevelState(false);
		if (levelScript != null)
		{
			levelScript.stop();
		}
		levelScript = null;
		int outdoor;
		switch (levelTypes[levelIndex])
		{
			case 0:
			case 2:
			case 3:
			case 4:
				outdoor = 1;
				break;
			default:
				outdoor = 0;
				break;
		}
		if (outdoor != 0)
		{
			setParameter(200, -5);
			setParameter(201, 50);
		}
		else if (levelTypes[levelIndex] == 1)
		{
			setParameter(200, -8);
			setParameter(201, -5);
		}
		if (!fresh && hasSaveGame())
		{
			if (hasSaveGame() && GameEngine.levelData != null)
			{
				// The save header is 46 bytes: camera x/y at 0/2, slot count at 4, player id at 6,
				// and player x, y, anim, state at 8, 10, 12, 14. Flags are an int at 16, and the
				// anim frame is at 20. Stats are at 22 to 38.
				savedCameraX = GraphicsHelper.readShort(saveData, 0);
				savedCameraY = GraphicsHelper.readShort(saveData, 2);
				short savedCount = GraphicsHelper.readShort(saveData, 4);
				int pos = 0;
				// Each record is a count byte followed by that many little-endian shorts.
				// values[0] is the object type and values[1] its id.
				while (pos < GameEngine.levelData.length)
				{
					byte[] data = GameEngine.levelData;
					int next = pos + 1;
					int count = data[pos] & 0xff;
					short[] values = new short[count];
					for (int k = 0; k < count; k++)
					{
						values[k] = (short) (GameEngine.levelData[next] & 0xff | (GameEngine.levelData[next + 1] & 0xff) << 8);
						next += 2;
					}
					short objectId = values[1];
					if (objectId == GraphicsHelper.readShort(saveData, 6))
					{
						GameObject obj = GameObject.create(values[0], values);
						GameEngine.player = (Player) obj;
						Player.viewBounds[0] = 0;
						Player.viewBounds[1] = 0;
						Player.viewBounds[2] = mapSize[2];
						Player.viewBounds[3] = mapSize[3];
						GameEngine.player.params[9] = GraphicsHelper.readShort(saveData, 24);
						GameEngine.player.params[10] = GraphicsHelper.readShort(saveData, 26);
						GameEngine.player.params[11] = GraphicsHelper.readShort(saveData, 28);
						GameEngine.player.grenades = GraphicsHelper.readShort(saveData, 22);
						GameEngine.player.params[16] = GraphicsHelper.readShort(saveData, 30);
						GameEngine.player.params[17] = GraphicsHelper.readShort(saveData, 32);
						GameEngine.player.params[18] = GraphicsHelper.readShort(saveData, 34);
						GameEngine.player.medkits = GraphicsHelper.readShort(saveData, 36);
						GameEngine.player.params[19] = GraphicsHelper.readShort(saveData, 38);
						// Positions are saved as whole units and shifted back into 24.8.
						obj.x = GraphicsHelper.readShort(saveData, 8) << 8;
						obj.y = GraphicsHelper.readShort(saveData, 10) << 8;
						obj.state = GraphicsHelper.readShort(saveData, 14);
						obj.flags = GraphicsHelper.readInt(saveData, 16);
						short animFrame = GraphicsHelper.readShort(saveData, 20);
						short anim = GraphicsHelper.readShort(saveData, 12);
						if (obj.type >= 0 && obj.type < 100 && !GameObject.skipsRestore(obj.type))
						{
							obj.restoreAnim(anim, animFrame);
						}
					}
					// each saved object takes 16 bytes after a 46 byte header
					int slot = 0;
					// A record whose id is in none of the saved slots creates no object, so it is
					// left out of the restored level.
					while (true)
					{
						if (slot < savedCount)
						{
							// A slot's fields are id +0, x +2, y +4, anim +6, state +8, flags int
							// +10 and anim frame +14. Slot 2, for example, starts at 2 * 16 + 46 =
							// 78.
							int offset = (slot << 4) + 46;
							if (objectId != GraphicsHelper.readShort(saveData, offset))
							{
								slot++;
								continue;
							}
							GameObject obj = GameObject.create(values[0], values);
							if (obj.type == 0)
							{
								pos = next;
								break;
							}
							if (obj.type == 8)
							{
								if (obj.params[0] == 0)
								{
									Vehicle vehicle = (Vehicle) obj;
									currentVehicle = vehicle;
									vehicle.flags |= 4;
								}
								else if (obj.params[6] != -1)
								{
									obj.script = null;
									obj.script = new ScriptPlayer();
									int scriptId = ScriptPlayer.resolveId(obj.params[6]);
									obj.script.load(scriptId, null);
									obj.script.play();
									pos = next;
									break;
								}
							}
							if (obj.type != 13)
							{
								obj.x = GraphicsHelper.readShort(saveData, offset + 2) << 8;
								obj.y = GraphicsHelper.readShort(saveData, offset + 4) << 8;
								obj.state = GraphicsHelper.readShort(saveData, offset + 8);
								obj.flags = GraphicsHelper.readInt(saveData, offset + 10);
							}
							// A vehicle saved in state 4 comes back in state 0.
							if (obj.type == 8 && obj.params[0] == 0 && (currentVehicle = (Vehicle) obj).state == 4)
							{
								currentVehicle.state = 0;
							}
							short animFrame = GraphicsHelper.readShort(saveData, offset + 14);
							short anim = GraphicsHelper.readShort(saveData, offset + 6);
							if (obj.type != 30 && obj.type >= 0 && obj.type < 100 && !GameObject.skipsRestore(obj.type))
							{
								obj.restoreAnim(anim, animFrame);
								pos = next;
								break;
							}
						}
						pos = next;
						break;
					}
				}
				sortObjects(0);
				updateCamera(0);
			}
			Player current = GameEngine.player;
			// Re-applying sprites[0] keeps the current animation number, so the restored anim
			// still plays.
			if (current.params[16] == 1)
			{
				int anim = current.animator.currentAnim;
				current.animator.setSprite(sprites[0]);
				current.animator.setAnim(anim, -1);
				current.refreshAnim();
			}
		}
		else
		{
			resetSaveData();
			parseLevelObjects(GameEngine.levelData);
			sortObjects(0);
			if (GameEngine.player != null)
			{
				Player.viewBounds[0] = 0;
				Player.viewBounds[1] = 0;
				Player.viewBounds[2] = mapSize[2];
				Player.viewBounds[3] = mapSize[3];
				updateCamera(0);
			}
		}
		if (fresh)
		{
			resetStatistics();
		}
		else
		{
			// Only a load from the save counts in statistics[2]. A fresh start clears all the
			// statistics instead.
			statistics[2]++;
		}
		scrambleText = null;
	}

	private static void drawPopups(bm g)
	{
		for (int i = 0; i < popupFrame.length; i++)
		{
			if (popupFrame[i] != -1)
			{
				SpriteSheet sprite = sprites[16];
				sprite.paintAnimFrame(g, popupFrame[i], 0, 170, popupY[i], 0);
				fonts[5].setPalette(0);
				// Alpha climbs by 10 per frame up to 160, holds there for popupHold frames, then
				// falls back. It never goes below 100.
				if (popupAlpha[i] < 160 && popupHold[i] > 0)
				{
					popupAlpha[i] += 10;
				}
				if (popupAlpha[i] >= 160)
				{
					popupHold[i]--;
				}
				if (popupHold[i] <= 0)
				{
					popupAlpha[i] -= 10;
				}
				if (popupAlpha[i] < 100)
				{
					popupAlpha[i] = 100;
				}
				fonts[5].drawStringAlpha(g, new StringBuffer(" + ").append(popupValue[i]).toString(), sprite.getFrameWidth(sprite.getAnimFrame(popupFrame[i], 0)) / 2 + 170,
						popupY[i], 36, popupAlpha[i]);
				// The popup rises 6 per frame from 120 to 60, which takes 10 frames. It then
				// lingers for popupLinger frames before its slot is freed.
				if (popupY[i] > 60)
				{
					popupY[i] -= 6;
				}
				else
				{
					popupLinger[i]--;
				}
				if (popupLinger[i] <= 0)
				{
					popupFrame[i] = -1;
				}
			}
			else
			{
				popupY[i] = 120;
				popupLinger[i] = 12;
				popupHold[i] = 5;
				// Free slots are reset for reuse. Slot 9 starts at value 0 and the rest at 1.
				if (i == 9)
				{
					popupValue[i] = 0;
				}
				else
				{
					popupValue[i] = 1;
				}
			}
		}
	}

	private static void resetLevelState(boolean freeTables)
	{
		// Aiming is stopped while the player still exists, before the reference is cleared below.
		if (player != null && player.aiming)
		{
			player.stopAiming();
		}
		Player.controlsLocked = false;
		Player.hitCount = 0;
		reticleAnim = null;
		hideResults();
		hitMarkerAnim = null;
		selectedTarget = -1;
		hudDirty = true;
		gaugeReset = true;
		scoreDisplay = 0;
		scoreValue = 0;
		player = null;
		currentVehicle = null;
		targetObject = null;
		focusObject = null;
		lockedObject = null;
		loadingPhase = -1;
		rewardCount = 3;
		exitObject = null;
		checkpointObject = null;
		pickupObject = null;
		cursorAnim = null;
		drawableCount = 0;
		weaponStats = null;
		killStats = null;
		hintAnim = null;
		alertAnim = null;
		overlayAnim = null;
		objectiveAnim = null;
		waypointAnim = null;
		messageTimer = 0;
		messageId = 0;
		flashColor = 16777215;
		flashAlpha = 0;
		if (trackController != null)
		{
			trackController.stop();
			TrackController.releaseAll();
			trackController = null;
		}
		missionScore = 0;
		objectiveCount = 0;
		Vehicle.inUse = false;
		GameObject.spawnCounter = 0;
		messageTimer = 0;
		freeRecord();
		stopFadeOut();
		clearMessages();
		stopFadeIn();
		stopVibration();
		missionFailed = false;
		GameObject.resetStatics();
		if (drawables != null)
		{
			// These bounds are the fixed capacities of the drawables, entities and pickups arrays.
			for (int i = 0; i < 200; i++)
			{
				if (drawables[i] != null)
				{
					drawables[i] = null;
				}
			}
		}
		entityCount = 0;
		if (entities != null)
		{
			for (int i = 0; i < 450; i++)
			{
				if (entities[i] != null)
				{
					entities[i] = null;
				}
			}
		}
		pickupCount = 0;
		if (pickups != null)
		{
			for (int i = 0; i < 30; i++)
			{
				if (pickups[i] != null)
				{
					pickups[i] = null;
				}
			}
		}
		savedCameraX = 0;
		savedCameraY = 0;
		GameObject.activeCount = 0;
		// When reloading from within a level, the tables are kept because the level data is
		// reused.
		if (freeTables)
		{
			freeLevelTables();
		}
		clearEffects();
	}

	private static void setMenuRow(int row, int column)
	{
		// Row 0 sits at y 60, and rows are 20 apart.
		menuY = row * 20 + 60;
		menuScroll = 0;
		menuOffset = 0;
	}

	private static void loadTexts(String file, int offset)
	{
		int index = 0;
		GraphicsHelper.openResource(file);
		GraphicsHelper.skipBytes(offset);
		texts = null;
		int count = GraphicsHelper.readValue();
		new StringBuffer("textCount=").append(count);
		texts = new String[count];
		// end offset of each string in the text block
		int[] ends = new int[count];
		for (int i = 0; i < count; i++)
		{
			ends[i] = GraphicsHelper.readValue();
		}
		// The last end offset is the total size of the string block.
		int size = ends[count - 1];
		byte[] bytes = new byte[size];
		GraphicsHelper.readFully(bytes, 0, size);
		GraphicsHelper.closeResource();
		while (index < count)
		{
			try
			{
				if (index == 0)
				{
					texts[index] = new String(bytes, 0, ends[index], "UTF-8");
				}
				else
				{
					// String i spans from the previous end to its own end. With ends {3, 8}, text
					// 0 is bytes 0..3 and text 1 is bytes 3..8.
					texts[index] = new String(bytes, ends[index - 1], ends[index] - ends[index - 1], "UTF-8");
				}
				index++;
				continue;
			}
			catch (Exception e) {}
			break;
		}
	}

	private static void drawDrawables(bm g)
	{
		for (int i = 0; i < drawableCount; i++)
		{
			drawables[i].paint(g);
		}
	}

	// Reveals the text letter by letter with a random trailing letter, then fades it out
	private static void drawScrambleText(bm g)
	{
		if (scrambleText != null)
		{
			scrambleState[2]++;
			String text;
			// scrambleState[2] counts the revealed letters. Until it reaches scrambleState[1], a
			// random letter from 'A' to 'Z' trails the revealed text.
			if (scrambleState[2] < scrambleState[1])
			{
				text = new StringBuffer().append(scrambleText.substring(0, scrambleState[2])).append((char) (GraphicsHelper.random(0, 25) + 65)).toString();
			}
			else
			{
				text = scrambleText;
				// scrambleState[4] is an alpha in percent. It falls by 3 per frame and is scaled
				// to 0..255 for the palette.
				scrambleState[4] -= 3;
				if (scrambleState[4] - 3 <= 0)
				{
					scrambleText = null;
				}
				fonts[5].setPaletteAlpha(0, scrambleState[4] * 255 / 100);
			}
			fonts[5].setPalette(0);
			fonts[5].drawString(g, text, 20, 230, 20);
			// Restores full alpha so later text through this font is opaque.
			fonts[5].setPaletteAlpha(0, 255);
		}
	}

	@Override
	final void renderFrame()
	{
		if (inGame)
		{
			if (redrawAll || GraphicsHelper.fullRedraw)
			{
				dispatchState(2);
				int rightKey = GameEngine.rightSoftKey;
				int leftKey = GameEngine.leftSoftKey;
				boolean dark = GameEngine.softKeysDark;
				// The soft keys are drawn for the menu before the interface. After painting, the
				// current soft keys are drawn again on top.
				if (menuType == 1)
				{
					if (canSkip)
					{
						drawSoftKeys(2, 0, dark);
					}
					else
					{
						drawSoftKeys(-1, 0, dark);
					}
				}
				else
				{
					drawSoftKeys(-1, 1, dark);
				}
				paintInterface();
				drawSoftKeys(leftKey, rightKey, dark);
				redrawAll = true;
			}
		}
		else
		{
			dispatchState(2);
			paintInterface();
			redrawAll = true;
		}
	}

	@Override
	public final void updateFrame()
	{
		frameCount++;
		if (stateChangePending)
		{
			// The leaving state gets event 3 before currentState changes. The new state then gets
			// its init (event 0) in the same frame.
			dispatchState(3);
			stateChangePending = false;
			stateInitPending = true;
			prevState = currentState;
			currentState = nextState;
			nextState = -1;
		}
		if (stateInitPending)
		{
			stateInitPending = false;
			stateFrame = 0;
			stateTime = 0;
			dispatchState(0);
		}
		if (keysPressed != 0)
		{
			lastKeysPressed = keysPressed;
			framesSincePress = 0;
		}
		framesSincePress++;
		if (keysHeldPrevious != keysHeld)
		{
			// On any change of the held set, the counter restarts at -1. The increment below then
			// makes it 0 on the first frame of a new hold.
			keyRepeatFrames = -1;
		}
		if (keysHeldPrevious != 0)
		{
			keyRepeatFrames++;
		}
		keysHeldPrevious = keysHeld;
		// A key pressed and released within the same frame never shows up in keysPressed.
		keysPressed = keysPressedPending & ~keysReleasedPending;
		keysHeld &= ~keysReleasedPending;
		keysPressedPending = 0;
		keysReleasedPending = 0;
		if (inGame)
		{
			// Sets menuChoice from the key pressed while a choice menu is up.
			if (menuType == 1 && isKeyPressed(12368))
			{
				playSound(21, 1);
				redrawAll = true;
				if (isKeyPressed(4112))
				{
					menuChoice = 1;
				}
				else
				{
					menuChoice = 0;
				}
			}
			if (isKeyPressed(49184))
			{
				playSound(20, 1);
				// Waits a few frames before acting on the pause.
				pauseDelay = 3;
				pauseRequested = true;
			}
			// Skipping a cutscene is only allowed when canSkip is set.
			if (menuType == 1 && canSkip && isKeyPressed(65536))
			{
				playSound(19, 1);
				cutsceneActive = false;
				pauseDelay = 3;
			}
			updateGame(true);
			// If the game update left gameplay, the state gets its update call in this same frame.
			if (!inGame)
			{
				dispatchState(1);
			}
		}
		else
		{
			dispatchState(1);
		}
		stateFrame++;
		stateTime += GraphicsHelper.frameTime;
		Animator.tickAll();
		if (inputBlockFrames > 0)
		{
			inputBlockFrames--;
		}
	}

	@Override
	public final void onKeyDown(int keyCode)
	{
		keysPressedPending |= mapKey(keyCode);
		// Marks the key as held in the previous frame too, so it takes part in the repeat count at
		// the next update.
		keysHeldPrevious |= keysPressedPending;
		keysHeld |= keysPressedPending;
	}

	@Override
	public final void onKeyUp(int keyCode)
	{
		keysReleasedPending |= mapKey(keyCode);
		keysHeld &= ~keysReleasedPending;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		dispatchState(5);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		dispatchState(4);
		switch (currentState)
		{
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 15:
			case 18:
				playSound(0, 0);
				break;
			default:
				break;
		}
	}
}
