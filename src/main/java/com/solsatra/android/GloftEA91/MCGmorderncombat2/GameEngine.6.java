package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine extends GraphicsHelper
{
	public static byte saveBuffer[];

	public static boolean loaded;

	public static boolean flagB;

	public static int lives;

	public static int coins;

	public static int elapsedTicks2;

	public static boolean dirty2;

	public static String currentText;

	public static short textLayout[];

	public static Building enemyUnit;

	static Player player;

	public static TargetInfo activeTarget;

	public static boolean flagRI;

	public static boolean debugFlag = false;

	public static int cursorY = -1;

	public static int cursorStartX = -1;

	private static boolean flagRN;

	public static boolean cursorLocked = false;

	private static int keyCodesC[] =
	{ 34, 35 };

	private static int keyCodesB[] =
	{ 107, 108, 79, 80, 71, 84 };

	public static int countP;

	public static int cursorCol;

	public static byte[][][] tileData;

	// levels
	public static short[] levelShorts;

	public static int scrollX;

	public static int levelNumber;

	public static int nextState;

	public static int targetMenu;

	public static int stateData;

	public static int globalFlags;

	public static int nextPhase;

	public static Animator floatingTexts[];

	private static int cameraMode;

	private static int shakeX;

	public static int extraA;

	public static int fadeMode;

	public static int bannerOffset;

	public static int bannerSpeed;

	private static int flagSk;

	private static int streamOffset;

	private static int streamLength;

	static int[] aimPixels;

	static int aimWidth;

	static int aimHeight;

	static int[] aimBuffer;

	static int aimCropW;

	static int aimCropH;

	static int actorCount;

	private static int frameA;

	public static int[] laneMap;

	public static int[] passableIds;

	public static int[] channelVolumes;

	public static int bonusCount;

	public static boolean bonusUnlocked;

	public static int levelCount;

	public static int mainState;

	public static SpriteSheet fonts[];

	public static SpriteSheet sprites[];

	public static int fadeCounter;

	static String lastText;

	private static int fadeStep;

	static int[] levelIds;

	public static GameObject currentAction;

	static int[] textParams;

	private static int[] spriteKeepFlags;

	/**
	 * Loads the sprite for the given index when it is needed.
	 */
	private static void ensureSprite(int id)
	{
		/* Without the keep flag only some sprites get loaded. */
		if (spriteKeepFlags[id] != 1)
		{
			if ((id == 6) || (id == 7) || (id == 8) || (id == 11) || (id == 14) || (id == 16) || (id == 17)
					|| (id == 18) || (id == 19) || (id == 20) || (id == 21) || (id == 34) || (id == 36)
					|| (id == 52) || (id == 55))
			{
			} /* loaded regardless of the flag */
			else if (((id == 37) || (id == 38))
					&& ((nextState == 0) || (nextState == 1) || (nextState == 9) || (nextState == 6)))
			{
			} /* loaded only in these states */
			else if ((id == 23) || (id == 24))
			{
			} /* loaded regardless of the flag */
			else if ((id == 50) && (nextState == 0))
			{
			} /* loaded only in state 0 */
			else
				return;
		}

		if (sprites[id] == null)
		{
			// The placeholder is stored before loading, so an id is never loaded twice. Case 38
			// keeps its result only in the aim fields and leaves this empty sheet in the slot.
			sprites[id] = new SpriteSheet();

			/* start loading */
			switch (id)
			{
				case 38:
				{
					SpriteSheet aimSprite = createLayer(id, 1, 0, 0);
					int colorIndex = aimSprite.currentPalette;
					int tempWidth = aimSprite.getPartBoundRight(0);
					int tempHeight = aimSprite.getPartBoundBottom(0);
					if (isEffectEnabled(13))
					{
						// With effect 13 the size is scaled by a percentage. For example, 80 at 75
						// becomes 60.
						tempWidth = ((tempWidth * getShadowWidth()) / 100);
						tempHeight = ((tempHeight * getShadowHeight()) / 100);
					}
					Image aimImage = null;
					if ((tempWidth != 0) && (tempHeight != 0))
					{
						int[] data = aimSprite.renderFrame(0, colorIndex, null);
						if (data != null)
						{
							aimImage = Image.createRGBImage(data, tempWidth, tempHeight, SpriteSheet.keyColorFound);
						}
					}
					aimWidth = aimImage.getWidth();
					aimHeight = aimImage.getHeight();
					// The crop is two thirds of the sight size, so it is later drawn 1.5 times
					// larger. For example, 90 pixels wide gives a crop of 60.
					aimCropW = ((aimWidth * 100) / 150);
					aimCropH = ((aimHeight * 100) / 150);
					aimPixels = new int[(aimWidth * aimHeight)];
					aimImage.getRGB(aimPixels, 0, aimWidth, 0, 0, aimWidth, aimHeight);
					break;
				}
				case 22:
				{
					sprites[id] = createLayer(id, 1, 1, 140);
					break;
				}
				case 10:
				case 23:
				{
					sprites[id] = createLayer(id, 1, 3, 1);
					break;
				}
				case 24:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleAlpha(1, 128);
					break;
				}
				case 46:
				case 19:
				{
					sprites[id] = createLayer(id, 1, 0, 0);
					break;
				}
				case 35:
				{
					sprites[id] = createLayer(id, 1, 1, 140);
					break;
				}
				case 55:
				{
					sprites[id] = createLayer(id, 1, 1, 172);
					break;
				}
				case 44:
				{
					sprites[id] = createLayer(id, 3, 0, 0);
					break;
				}
				case 31:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 41:
				case 32:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleAlpha(1, 128);
					break;
				}
				case 26:
				case 36:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleBlend(0, 1);
					break;
				}
				case 0:
				case 1:
				case 50:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					if (id == 0 || id == 50)
					{
						sprites[id].setModuleAlpha(3, 128);
					}
					else if (id == 1)
					{
						sprites[id].setModuleAlpha(4, 128);
						sprites[id].setModuleAlpha(9, 128);
					}
					break;
				}
				case 5:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 8:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 9:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 21:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 14:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 16:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 42:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 6:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleBlend(0, 0);
					sprites[id].setModuleAlpha(0, 128);
					break;
				}
				case 12:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleBlend(1, 2);
					sprites[id].setModuleBlend(3, 2);
					sprites[id].setModuleAlpha(1, 216);
					sprites[id].setModuleAlpha(3, 216);
					break;
				}
				case 47:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleBlend(0, 2);
					sprites[id].setModuleBlend(1, 2);
					sprites[id].setModuleColors(0, 0, -1, -1);
					sprites[id].setModuleColors(1, 0, -1, -1);
					sprites[id].buildModules();
					break;
				}
				case 37:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleAlpha(2, 168);
					break;
				}
				case 27:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].setModuleAlpha(3, 128);
					break;
				}
				default:
					sprites[id] = createLayer(id, 1, 0, 0);
					break;
			}
		}
	}

	private static void writeSlotValue(int slotValue)
	{
		// The reset runs while slot 1 holds the temporary value, and the previous value is put
		// back afterwards.
		short saved = Hud.readSlot(2, 1);
		Hud.writeSlot(2, 1, (short) slotValue);
		Hud.resetSlot(2, 0, 0);
		Hud.writeSlot(2, 1, saved);
	}

	/**
	 * Fills the save buffer with the fields selected by type and stores it
	 * under "MC2".
	 */
	private static void saveGameState(int type)
	{
		switch (type)
		{
			// Type 0 writes the full record, types 2 and 3 write only progress fields, and type 1
			// writes only the remaining flags and counters. levelNumber counts from 1, so it must
			// be at least 1.
			case 0:
				writeByte(saveBuffer, 0, (byte) 1);
				writeShort(saveBuffer, 5, (short) nextState);
				writeShort(saveBuffer, 7, (short) levelIds[levelNumber - 1]);
				writeByte(saveBuffer, 1, (byte) (loaded ? 1 : 0));
				writeByte(saveBuffer, 4, (byte) (flagB ? 1 : 0));
				writeByte(saveBuffer, 2, (byte) bonusCount);
				// Counts are cast to a byte, so only their low 8 bits are stored.
				writeByte(saveBuffer, 8, (byte) levelCount);
				writeByte(saveBuffer, 9, (byte) (debugFlag ? 1 : 0));
				break;
			case 2:
			case 3:
				writeShort(saveBuffer, 5, (short) nextState);
				writeByte(saveBuffer, 3, (byte) (bonusUnlocked ? 1 : 0));
				writeShort(saveBuffer, 7, (short) levelIds[levelNumber - 1]);
				break;

			case 1:
				writeByte(saveBuffer, 1, (byte) (loaded ? 1 : 0));
				writeByte(saveBuffer, 4, (byte) (flagB ? 1 : 0));
				writeByte(saveBuffer, 2, (byte) bonusCount);
				writeByte(saveBuffer, 3, (byte) (bonusUnlocked ? 1 : 0));
				writeByte(saveBuffer, 8, (byte) levelCount);
				writeByte(saveBuffer, 9, (byte) (debugFlag ? 1 : 0));
				break;
		}
		// A failed write is ignored, so the stored copy can lag behind saveBuffer.
		try
		{
			saveBytes("MC2", saveBuffer);
		}
		catch (Exception e)
		{
		}
	}

	public static void fireBurst(int x, int y, int targetX, int targetY, int lifetime, int shakePower, boolean burstFlag)
	{
		int burstCount = 2;
		// Two units are spawned, each shifted up to 6 pixels horizontally.
		for (int i = 0; i < burstCount; i++)
		{
			spawnUnit(12, x + randomInRange(-6, 6), y, targetX, targetY, lifetime, shakePower, false, 0);
		}

		return;
	}

	private static void setCursor(int lineStart, int cursorLine, boolean cursorFlag)
	{
		GameEngine.cursorY = cursorLine;
		GameEngine.cursorStartX = lineStart;
		GameEngine.cursorLocked = cursorFlag;
	}

	private static void paintSightOverlay(Graphics g, Image img, int imgWidth, int imgHeight)
	{
		// The sight is centred on (120, 160), the middle of a 240x320 screen.
		int areaX = (120 - (aimCropW >> 1));
		int areaY = (160 - (aimCropH >> 1));
		int size = (aimWidth * aimHeight);
		// The mask from sprite 38 must cover the whole sight, or nothing is drawn.
		if ((aimPixels == null) || (aimPixels.length < size))
			return;
		int[] vp = new int[4];
		int[] vp2 = new int[4];
		vp[0] = 0;
		vp[1] = 0;
		vp[2] = img.getWidth();
		vp[3] = img.getHeight();
		int x = searchIndex(areaX, vp[0], vp[2] - aimCropW);
		int y = searchIndex(areaY, vp[1], vp[3] - aimCropH);

		vp2[0] = x;
		vp2[1] = y;
		vp2[2] = (aimCropW + x);
		vp2[3] = (aimCropH + y);
		int cropSize = (aimCropW * aimCropH);
		try
		{
			int[] rgb = new int[cropSize];
			img.getRGB(rgb, 0, aimCropW, x, y, aimCropW, aimCropH);
			if ((aimBuffer == null) || (aimBuffer.length < size))
			{
				aimBuffer = new int[size];
			}
			mirrorPixels(rgb, aimBuffer, aimCropW, aimCropH, aimWidth, aimHeight);
			int i = 0;
			for (int j = 0; j < aimHeight; j++)
			{
				for (int k = 0; k < aimWidth; k++)
				{
					// Moves the red channel of the mask into the alpha byte and keeps the colour
					// of the magnified pixel, so mask red sets opacity. For example, a mask pixel
					// of 0x00FF0000 gives alpha 0xFF and 0x00800000 gives alpha 0x80.
					aimBuffer[i] = ((aimBuffer[i] & 0xffffff) | ((aimPixels[i] & 0xff0000) << 8));
					i++;
				}
			}
			int dx = (120 - (aimWidth >> 1));
			int dy = (160 - (aimHeight >> 1));
			g.drawRGB(aimBuffer, 0, aimWidth, dx, dy, aimWidth, aimHeight, true);
		}
		catch (Exception e)
		{
			// Errors here only skip this frame's overlay. The message is built but never used.
			new StringBuffer().append("PaintSightArea Exception : ").append(e.toString());
		}
		return;
	}

	private static void loadEntities(byte[] data)
	{
		setScrollModeFast();
		shakeX = 32;
		flagRN = true;
		frameA = 0;

		short idx = 0;
		int count;
		int i;
		short params[];
		GameObject obj;
		int id;
		try
		{
			while (idx < data.length)
			{
				// Each record is a count byte followed by that many little-endian shorts.
				// params[0] selects the object type. Any read error ends the loop, and the objects
				// already created stay in place. A zero count also ends it, because params[0]
				// cannot then be read.
				count = (data[idx] & 255);
				params = new short[count];
				idx++;
				for (i = 0; i < count; i++)
				{
					params[i] = (short) ((data[idx] & 255) | ((data[idx + 1] & 255) << 8));
					idx += 2;
				}
				obj = GameObject.create(params[0], params);
				if (obj.typeId == 0)
				{
					player = (Player) obj;
				}
				if (obj.typeId == 8)
				{
					if (obj.params[0] == 0)
					{
						enemyUnit = (Building) obj;
						enemyUnit.animator = null;
						// This uses sprites[8], which must already be loaded when the data is
						// read.
						enemyUnit.animator = new Animator(sprites[8], enemyUnit.posX, enemyUnit.posY);
						enemyUnit.animator.setOffset(118, -1);
						enemyUnit.flags |= 4;
					}
					else
					{
						if (obj.params[6] != -1)
						{
							obj.track = null;
							obj.track = new TrackController();
							id = TrackController.indexOfId(obj.params[6]);
							obj.track.loadTrack(id, null);
							obj.track.begin();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return;
	}

	/* Nearest-neighbour scaling of src into dst, filled from the last pixel backwards. */
	private static void mirrorPixels(int src[], int dst[], int srcW, int srcH, int dstW, int dstH)
	{
		int fx, fy;
		long pos;
		fy = dstH - 1;
		pos = (dstW * dstH - 1);
		while (fy >= 0)
		{
			fx = dstW - 1;
			// Nearest-neighbour index. For example, with srcW 60 and dstW 90, destination column
			// 89 reads source column 89*60/90 = 59.
			int temp = (fy * srcH / dstH) * srcW;
			while (fx >= 0)
			{
				dst[(int) pos] = src[((fx * srcW / dstW) + temp)];
				pos--;
				fx--;
			}
			fy--;
		}
	}

	private static boolean isMissileType(GameObject obj)
	{
		if ((obj.typeId == 100) || (obj.typeId == 101) || (obj.typeId == 103) || (obj.typeId == 105))
		{
			return true;
		}
		return false;
	}

	public static boolean isRectInside(int[] innerBox, int[] outerBox)
	{
		if ((innerBox[0] >= outerBox[0]) && (innerBox[1] >= outerBox[1]) && (innerBox[2] <= outerBox[2])
				&& (innerBox[3] <= outerBox[3]))
		{
			return true;
		}
		return false;
	}

	public static int getScrollStep()
	{
		return cameraMode;
	}

	/**
	 * Steps through the expected key sequence.
	 *
	 * @return 1 once the whole sequence was entered, 2 if an entry's
	 *         animation at state 104 or above is still running, 0 otherwise
	 */
	public static int updateInputState()
	{
		int cooperationWait = 0;
		// channelVolumes[countP] is the key bit expected next. A different key moves that entry's
		// text to state channelVolumes[countP] + 104, which the loop at 612 waits on.
		if (isActive(1023))
		{
			playSoundIfAllowed(22, 1);
			if ((countP >= actorCount) || !isActive(1 << channelVolumes[countP]))
			{

				// When countP has reached actorCount, there is no entry left to mark.
				if ((floatingTexts != null) && (countP < actorCount ? floatingTexts[countP] != null : false))
				{
					floatingTexts[countP].setOffset(channelVolumes[countP] + 104, 1);
				}
			}
			else
			{
				++countP;
				if (countP >= actorCount)
				{
					flagRI = false;
					return 1;
				}
			}
		}

		for (int i = 0; i < actorCount; i++)
		{
			if ((floatingTexts != null) && (floatingTexts[i] != null) && (floatingTexts[i].state >= 104)
					&& floatingTexts[i].isRunning())
			{
				flagRI = false;
				cooperationWait = 2;
				break;
			}
		}

		return cooperationWait;
	}

	public static void endPhase()
	{
		// A type 0 action always ends in phase 1, and phase 1 also sets extraA to 32.
		if (currentAction.typeId == 0)
		{
			nextPhase = 1;
		}

		if (nextPhase == 1)
		{
			extraA = 32;
		}

		setScreenState(nextPhase);

		if (currentAction != null)
		{
			currentAction = null;
		}
	}

	public static void closeStream()
	{
		flagSk = 0;
		streamOffset = 0;
		streamLength = 0;
		return;
	}

	public static boolean isLocked()
	{
		return false;
	}

	static boolean isSpecialMode()
	{
		return ((nextState == 3) || (nextState == 5) || (nextState == 8));
	}

	private static void playSoundForType(int type)
	{
		switch (type)
		{
			case 0:
			case 1:
			case 3:
				if (type == 0 && player.params[16] == 2)
				{
					playSoundIfAllowed(9, 1);
					break;
				}
				if (player.stance == 0)
				{
					playSoundIfAllowed(32, 1);
					break;
				}
				playSoundIfAllowed(36, 1);
				break;
			case 2:
			case 5:
			case 8:
			case 14:
				playSoundIfAllowed(12, 1);
				break;
			case 10:
				playSoundIfAllowed(42, 1);
				break;
			case 11:
				playSoundIfAllowed(33, 1);
				break;
			default:
				break;
		}
	}

	public static void setTickerText(int textId)
	{
		// A negative id clears the ticker text.
		if (textId < 0)
		{
			lastText = null;
		}
		else
		{
			// The array grows to 6 entries. Entries 3 and 5 keep whatever values they already had.
			if ((textParams == null) || (textParams.length < 6))
			{
				textParams = new int[6];
			}
			textParams[0] = textId;
			textParams[1] = getStringAt(textId).length();
			textParams[2] = 0;
			textParams[4] = 100;
			lastText = getStringAt(textId);
		}
	}

	/**
	 * Splits the level data into one byte block per layer; each block ends
	 * with the two-byte size of its header.
	 */
	private static void parseLevelData(byte[] data)
	{
		int pos = 1;
		// data[0] is read as a signed byte, so the level count is only meaningful up to 127.
		short levelTotal = (short) data[0];
		tileData = new byte[levelTotal][][];
		levelShorts = new short[levelTotal];
		for (int level = 0; level < levelTotal; level++)
		{
			levelShorts[level] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
			int layerCountPos = pos + 2;
			byte layerTotal = data[layerCountPos];
			tileData[level] = new byte[layerTotal][];
			int[] headerSizes = new int[layerTotal];
			int layer = 0;
			// Skips the layer count byte and two more bytes that this parser does not read.
			pos = layerCountPos + 1 + 2;
			while (layer < layerTotal)
			{
				byte layerKind = data[pos];
				int cursor = pos + 1 + 1;
				switch (layerKind)
				{
					case 2:
						cursor += 2;
						break;
					case 3:
						cursor += 2;
						break;
					default:
						break;
				}
				short entryTotal = (short) ((data[cursor] & 0xff) + ((data[cursor + 1] & 0xff) << 8));
				int entriesStart = cursor + 2;
				int end = entriesStart;
				for (int entry = 0; entry < entryTotal; entry++)
				{
					int paramCountPos = end + 2;
					end = paramCountPos + 1;
					byte paramTotal = data[paramCountPos];
					int param = 0;
					while (param < paramTotal)
					{
						int next = end + 1;
						int paramType = data[end];
						// Type codes of 100 and above take their payload size from
						// customParamSize. Codes that no case lists have no payload.
						if (paramType >= 100)
						{
							new StringBuffer("READING CUSTOM PARAM").append(paramType).append(" ")
									.append(customParamSize(paramType));
							next += customParamSize(paramType);
						}
						else
						{
							switch (paramType)
							{
								case 11:
								case 12:
								case 21:
								case 31:
								case 41:
									next += 2;
									next += 2;
									break;
								case 22:
								case 32:
								case 42:
									next++;
									break;
								case 23:
								case 24:
								case 25:
								case 43:
								case 44:
									next += 4;
									break;
								case 34:
								case 35:
								case 36:
									paramType -= 34;
									// Types 34 to 36 map to 0..2, so their payload is 4, 6 or 8
									// bytes.
									next += ((paramType % 3 + 1) << 1) + 2;
									break;
								case 37:
								case 38:
								case 39:
									paramType -= 34;
									// Types 37 to 39 map to 3..5, which is 0..2 after the modulo,
									// so their payload is 2, 4 or 6 bytes. For example, type 38 is
									// 4 % 3 = 1, giving (1 + 1) << 1 = 4 bytes.
									next += (paramType % 3 + 1) << 1;
									break;
								default:
									break;
							}
						}
						param++;
						end = next;
					}
				}
				// Each block keeps its bytes and then the header size as two little-endian bytes.
				// The header is 4 bytes (kind, one byte, entry count), or 6 bytes for layer kinds
				// 2 and 3.
				int length = end - pos;
				tileData[level][layer] = new byte[length + 2];
				headerSizes[layer] = entriesStart - pos;
				System.arraycopy(data, pos, tileData[level][layer], 0, length);
				tileData[level][layer][length] = (byte) headerSizes[layer];
				tileData[level][layer][length + 1] = (byte) (headerSizes[layer] >> 8);
				layer++;
				pos = end;
			}
		}
	}

	private static boolean isBetween(int value, int lowBound, int highBound)
	{
		boolean inRange = true;
		// The bounds may come in either order, and both ends count as inside. For example,
		// isBetween(5, 10, 0) is true.
		if (lowBound < highBound)
		{
			if ((value < lowBound) || (value > highBound))
				inRange = false;
		}
		else
		{
			if ((value < highBound) || (value > lowBound))
				inRange = false;
		}
		return inRange;
	}

	static boolean isVisible(GameObject obj)
	{
		boolean visible = false;
		// The first matching rule wins. A type 8 object with a target and flag 8 is visible even
		// when flag 16 would hide it below.
		if ((obj.typeId == 8) && (obj.target != null) && ((obj.flags & 8) != 0))
			visible = true;
		else if ((obj.typeId == 100) && (obj.params[0] == 6) && ((obj.flags & 16) == 0))
			visible = true;
		else if ((obj.typeId == 9) && (obj.params[7] == 4) && rectsIntersect(obj.tags, passableIds))
			visible = true;
		else if ((((obj.flags & 16) != 0) && (obj.typeId != 21)) || ((obj.flags & 32768) != 0)
				|| isMissileType(obj))
			visible = false;
		else if ((obj.flags & 8) != 0)
			visible = true;
		else
			visible = rectsIntersect(obj.tags, laneMap);

		return visible;
	}

	public static void setLayoutA()
	{
		bannerOffset = 0;
		bannerSpeed = 4;
	}

	public static void setLayoutB()
	{
		bannerOffset = 32;
		bannerSpeed = -4;
	}

	public static void setFadeIn()
	{
		fadeMode = 1;
		cursorCol = 0;
	}

	public static void setFadeOut()
	{
		fadeMode = 2;
		cursorCol = 255;
	}

	public static void startMenuScreen()
	{
		resetAllLayers();
		markDirty();
		requestState(19);
	}

	public static void startLoadingScreen()
	{
		resetAllLayers();
		if (player.hasPlayer)
		{
			player.refresh();
		}
		// Only scroll values 0 and 1 are kept. Anything else restarts at 0.
		if (scrollX < 0 || scrollX >= 2)
		{
			scrollX = 0;
		}

		// The fade counter is reset only when the fade has not started yet, so calling this again
		// does not restart it.
		if (!dirty2)
		{
			fadeCounter = 0;
			markDirty();
			dirty2 = true;
		}
		requestState(20);
	}

	private static void updateScreen(int screenState)
	{
		// start
		if (screenState == 0)
		{
			setCursor(-1, -1, false);
			coins = elapsedTicks2 = 0;
			lives = randomInRange(0, 20);
			playSoundIfAllowed(7, 1);
		}

		if (screenState == 1)
		{
			if (dirty2 && (!isDirty()))
			{
				if (SpriteSheet.pixelBuffer == null)
				{
					clearSave();
				}
				else if (SpriteSheet.altBuffer == null)
				{
					clearSave();
				}
				else
				{
					// The blur step rises and then falls over 20 frames. Counter 0 gives 1, 9
					// gives 27, 10 gives 30 and 19 gives 3. At 20 the save is cleared and the blur
					// ends.
					if (fadeCounter < 10)
					{
						fadeStep = (fadeCounter * 29 / 10 + 1);
					}
					else
					{
						fadeStep = ((20 - fadeCounter) * 29 / 10 + 1);
					}
					fadeCounter++;
					if (fadeCounter >= 20)
					{
						clearSave();
					}
				}
			}
			// Input is read only after the fade has finished.
			if (!dirty2)
			{
				setCursor(7, 6, false);
				if (isActive(49184))
				{
					resetAllLayers();
					playSoundIfAllowed(20, 1);
					loadLevel(false);
					requestState(17);
				}
				else if (isActive(65536))
				{
					playSoundIfAllowed(19, 1);
					mainState = 2;
					targetMenu = 6;
					requestState(4);
				}
			}
		}

		if (screenState == 2)
		{
			int row, cnt;
			int temp;

			Graphics g = currentGraphics;
			int height;
			if (dirty2)
			{
				// The blur works in strips that fill the pixel buffer at 240 pixels per row. For
				// example, a buffer of 240*48 pixels gives 6 strips, or 288 rows, and the last 32
				// of the 320 rows are done at 1003.
				height = SpriteSheet.pixelBuffer.length / 240;
				if (height <= 0)
				{
					clearSave();
				}
				else
				{
					cnt = 320 / height;
					for (int i = 0; i < cnt; i++)
					{
						row = i * height;
						drawPixelsToImage(getOffscreenImage(), SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, height);
						// The second call swaps the two buffers and the width and height
						// arguments, so the strip is blurred along both axes before it is drawn.
						boxBlur(SpriteSheet.pixelBuffer, SpriteSheet.altBuffer, 240, 0, height, fadeStep);
						boxBlur(SpriteSheet.altBuffer, SpriteSheet.pixelBuffer, height, 0, 240, fadeStep);
						drawPixelBlock(g, SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, height, true);
					}

					row = cnt * height;
					temp = 320 - row;
					if (temp != 0)
					{
						drawPixelsToImage(getOffscreenImage(), SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, temp);
						boxBlur(SpriteSheet.pixelBuffer, SpriteSheet.altBuffer, 240, 0, temp, fadeStep);
						boxBlur(SpriteSheet.altBuffer, SpriteSheet.pixelBuffer, temp, 0, 240, fadeStep);
						drawPixelBlock(g, SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, temp, true);
					}
				}
			}
			if (!dirty2)
			{
				currentGraphics.drawImage(getOffscreenImage(), 0, 0, 0);
				fillBackground(0xA0000000);
				// The hint text is string 211 plus the value drawn at state 0.
				currentText = getStringAt(211 + lives);
				// The text advances one character per frame and then jumps to the next space,
				// comma, full stop or hyphen, so words appear whole.
				if (++elapsedTicks2 < currentText.length())
				{
					/* reveal the text up to the end of the current word */
					while (elapsedTicks2 < currentText.length() && currentText.charAt(elapsedTicks2) != ' '
							&& currentText.charAt(elapsedTicks2) != ',' && currentText.charAt(elapsedTicks2) != '.'
							&& currentText.charAt(elapsedTicks2) != '-')
					{
						elapsedTicks2++;
					}
					currentText = currentText.substring(0, elapsedTicks2);
					textLayout = fonts[6].wrapTextBreaks(currentText, 220, false);
					fonts[6].drawFormattedText(g, currentText, textLayout, 120, 100, 0, 100, 3);
				}
				else
				{
					// Once all of the text is shown, string 290 is drawn below it as well.
					elapsedTicks2 = currentText.length();
					textLayout = fonts[6].wrapTextBreaks(currentText, 220, false);
					fonts[6].drawFormattedText(g, currentText, textLayout, 120, 100, 0, 100, 3);
					currentText = getStringAt(290);
					textLayout = fonts[6].wrapTextBreaks(currentText, 220, false);
					fonts[6].drawFormattedText(g, currentText, textLayout, 120, 210, 0, 100, 3);
				}
				fonts[6].setActivePalette(0);
				screenGraphics.pZ(0);
				// The band at y 305 covers the bottom 15 rows of the 320-row screen.
				fillRectAlpha(screenGraphics, 0, 305, 240, 15);
			}
		}
	}
}
