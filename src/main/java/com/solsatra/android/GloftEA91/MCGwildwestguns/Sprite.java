package com.solsatra.android.GloftEA91.MCGwildwestguns;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

public class Sprite {
  private static short[] lineBreaks;
  static int[] pixelBuffer;
  private static int[] altPixelBuffer;
  private static int savedFrame;
  public static int maxLineWidth;
  private static int textHeight;
  private static int boundsMinX;
  private static int boundsMinY;
  private static int boundsMaxX;
  private static int boundsMaxY;

  // Precomputed PNG chunk skeleton data
  private static byte[] pngSignature = { -119, 80, 78, 71, 13, 10, 26, 10 };
  private static byte[] chunkIHDR = { 73, 72, 68, 82 };
  private static byte[] chunkPLTE = { 80, 76, 84, 69 };
  private static byte[] chunkTRNS = { 116, 82, 78, 83 };
  private static byte[] chunkIDAT = { 73, 68, 65, 84 };
  private static byte[] ihdrDefaults = { 8, 3, 0, 0, 0 };
  private static byte[] iendData = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
  private static byte[] unknowType1 = { 120, -100, 1 };
  /** Vetor cíclico da CRC. */
  private static int[] crcTable = new int[256];
  public static boolean useAlpha;
  private static boolean dirty;
  private static int offsetX;
  private static int offsetY;
  private static final boolean isCompact;
  private static int[] tempBuffer;
  private static int lineStart;
  private static int lineEnd;
  private static int lineLimit;
  private static int pendingStart;
  private static int pendingEnd;
  private static int measuring;
  static int screenWidth;
  static int screenHeight;
  private static int staticCounter;
  private static int[] flipIndexH;
  private static int[] flipXTable;
  private static int[] flipYTable;
  private static int[] rotateTable;
  private static int[] tempRect;
  private static boolean optionEnabled;
  static boolean debugMode;
  private static char separatorChar;

  private int frameHeight;
  private int spaceWidth;
  private int originX;
  private short[][] charRanges;
  private short charRangeCount;
  public int subImageCount;
  private byte[] anchorXBytes;
  private byte[] anchorYBytes;
  private short[] anchorX;
  private short[] anchorY;
  private short[] widths;
  private int baseline;
  private byte[] glyphAttrs;
  private short[][] paletteMaps;
  int activePalette;
  // Set by the units (1 rideable, 2 otherwise); nothing in the tree reads it.
  int paletteMode;
  private byte[] pixelData;
  private int[] pixelOffsets;
  private byte[][] pixelDataPerPalette;
  private int flags;
  private short[][] sequenceTable;
  int[][] palettes;
  private byte[] paletteData;
  public int paletteCount;
  private int paletteSize;
  int currentFrame;
  private boolean hasTransparency;
  private boolean hasSemiTransparency;
  private int renderFlags;
  private short pixelFormat;
  private int indexMask;
  private int indexShift;
  private int[][][] cachedPixels;
  private Image[][] images;
  private short[] heights;
  private short[] opData;
  private short[] opOffsets;
  private byte[] elementOffsets;
  private short[] elementIds;
  private short[] elementStart;
  private byte[] boxBytes;
  private short[] boxShorts;
  private byte[] rectBytes;
  private short[] rectShorts;
  private short[] frameBounds;
  private byte[] opIds;
  private short[] opIdsWide;
  private byte[] opFlags;
  private short[] opXs;
  private short[] opYs;
  private byte[] opXBytes;
  private byte[] opYBytes;
  private byte[] opPalette;
  private byte[] animFrameCounts;
  private short[] animFrameStarts;
  private byte[] glyphIdBytes;
  private short[] glyphIds;
  private byte[] glyphOffsets;
  private short[] glyphDx;
  private short[] glyphDy;
  private byte[] elementTypes;
  byte[] elementIndices;
  private int[] elementColors;
  private byte layerCount;
  private byte[][] layerData;
  private int[] layerHeights;
  private int cacheKeyA = -1;
  private int cacheKeyB = -1;
  private int cacheKeyC = -1;
  private boolean stateFlag = false;
  private int extraSpacing = 0;
  private boolean hasStrip = false;
  private boolean stripLoaded = false;
  private byte[] pendingData = null;
  private int scalePercent = -1;
  private int[] boundsTemp = new int[4];
  private int lastFrame = -1;

  static {
    int k;

    for (int i = 0; i < 256; i++) {
      k = i;
      int j = 8;
      while (j > 0) {
        if ((k & 1) == 1) {
          k = k >>> 1 ^ 0xEDB88320;
          j--;
          continue;
        }
        k >>>= 1;
        j--;
      }
      crcTable[i] = k;
    }
    useAlpha = false;
    dirty = false;
    offsetX = 0;
    offsetY = 0;
    isCompact = false;
    tempBuffer = null;
    lineStart = -1;
    lineEnd = -1;
    lineLimit = -1;
    pendingStart = -1;
    pendingEnd = -1;
    measuring = 0;
    screenWidth = 240;
    screenHeight = 320;
    staticCounter = 0;
    flipIndexH = new int[] { 0, 2, 1, 3, 5, 7, 4, 6 };
    flipXTable = new int[] { 1, 0, 3, 2, 6, 7, 4, 5 };
    flipYTable = new int[] { 2, 3, 0, 1, 5, 4, 7, 6 };
    rotateTable = new int[] { 4, 5, 6, 7, 3, 2, 1, 0 };
    tempRect = new int[4];
    optionEnabled = true;
    debugMode = false;
    separatorChar = '|';
  }

  public static int[] getTempBuffer(int[] buffer) {
		if ((buffer != null) && (buffer == pixelBuffer)) {
			if ((buffer != null) && (buffer == altPixelBuffer)) {
				buffer = null;
			} else {
				if (altPixelBuffer == null)
				{
					altPixelBuffer = new int[10240];
				}

				buffer = altPixelBuffer;
			}
		} else {
			if (pixelBuffer == null)
			{
				pixelBuffer = new int[10240];
			}

			buffer = pixelBuffer;
		}

	  return buffer;
  }

  private static int findLineBreaks(String text, int start, int end, char separator, int[] breaks) {
    int count = 0;
    breaks[0] = start - 1;
    for (; start < end; start++) {
      if (text.charAt(start) == '\n') {
        count++;
        breaks[count] = start;
      }
    }
    count++;
    breaks[count] = end;
    return count;
  }

  private static int readShorts(byte[] data, int offset, short[] out, int outOffset, int count, boolean asBytes) {
    for (int i = 0; i < count; i++) {
      short value;
      if (asBytes) {
        value = (short) data[offset++];
      } else {
        value = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
      }
      out[i] = value;
    }
    return offset;
  }

  private void loadData(byte[] data, int offset, int paletteMask, int paletteFlags, Image unused) {
    if (data != null) {
      int headerPtr = offset + 2;
      try {
        flags = (data[headerPtr] & 0xFF) + ((data[headerPtr + 1] & 0xFF) << 8)
            + ((data[headerPtr + 2] & 0xFF) << 16) + ((data[headerPtr + 3] & 0xFF) << 24);
        int ptr = readAnims(readAFrames(readFrames(readFrameModules(readModules(offset + 6, data), data), data), data), data);
        if (subImageCount > 0) {
          if ((flags & 0x1000000) != 0) {
            ptr = readPalettesAndPixels(ptr, data, 16777215, 1);
          }
          if ((flags & 0x20000000) != 0) {
            readPngPalettes(ptr, data, 16777215);
          }
          paletteMaps = new short[16][];
          activePalette = -1;
          if ((flags & 0x1000) != 0) {
            int frameCount = getFrameCount();
            if (frameCount > 0) {
              // frame boxes are computed from the frame contents
              if ((flags & 0x400) == 0 && (renderFlags & 4) == 0) {
                boxBytes = new byte[frameCount << 2];
                int pos = 0;
                for (int i = 0; i < frameCount; i++) {
                  getFrameBounds(tempRect, i, 0, 0, 0);
                  boxBytes[pos++] = (byte) tempRect[0];
                  boxBytes[pos++] = (byte) tempRect[1];
                  boxBytes[pos++] = (byte) (tempRect[2] - tempRect[0]);
                  boxBytes[pos++] = (byte) (tempRect[3] - tempRect[1]);
                }
              } else {
                boxShorts = new short[frameCount << 2];
                int pos = 0;
                for (int i = 0; i < frameCount; i++) {
                  getFrameBounds(tempRect, i, 0, 0, 0);
                  boxShorts[pos++] = (short) tempRect[0];
                  boxShorts[pos++] = (short) tempRect[1];
                  boxShorts[pos++] = (short) (tempRect[2] - tempRect[0]);
                  boxShorts[pos++] = (short) (tempRect[3] - tempRect[1]);
                }
              }
            }
          } else if ((renderFlags & 4) != 0) {
            clearCacheFlag(false);
          }
        }
      } catch (Exception e) {
      }
    }
  }

  private void computeBounds(int[] outBounds, int frame, int x, int y, int transform,
                 boolean compact, boolean useInts) {
    boundsMinX = Integer.MAX_VALUE;
    boundsMinY = Integer.MAX_VALUE;
    boundsMaxX = Integer.MIN_VALUE;
    boundsMaxY = Integer.MIN_VALUE;
    measuring = 1;

    drawCell(null, frame, x, y, transform);

    measuring = 0;
    outBounds[0] = boundsMinX;
    outBounds[1] = boundsMinY;
    outBounds[2] = boundsMaxX;
    outBounds[3] = boundsMaxY;
  }

  private int[] collectMarkers(int sequenceIndex, int[] buffer, int unused, int filter) {
    int count = countMarkers(sequenceIndex, filter);

    if (count > 0) {
      int needed = count << 1;

      if ((buffer == null) || (buffer.length < needed)) {
        buffer = new int[needed];
      }

      int outIdx = 0;
      int total = getFrameModuleCount(sequenceIndex);

      for (int i = 0; i < total; i++) {
        int idx = elementStart[sequenceIndex] + i;
        int flags = opFlags[idx] & 0xFF;
        int elemId;

        if ((this.flags & 0x100000) != 0)
          elemId = opIdsWide[idx];
        else {
          elemId = opIds[idx] & 0xFF;
        }

        if ((this.flags & 0x100000) == 0) {
          elemId |= (flags & 0xC0) << 2;
        }

        if (((flags & 0x10) == 0) && (getElementType(elemId) == 5) && ((filter == -1) || (filter == elemId))) {

          buffer[outIdx] = getElementX(sequenceIndex, i);

          buffer[(outIdx + 1)] = getElementY(sequenceIndex, i);

          outIdx += 2;
        }
      }
    } else {
      buffer = null;
    }

    return buffer;
  }

  private void clearCacheFlag(boolean resetOffsets) {
    renderFlags &= ~4;
  }

  private void drawMultilineRange(Graphics g, String text, int x, int y, int anchor, int start, int end) {
    int lineCount = 2;
    for (int i = 0; i < end; i++) {
      if (text.charAt(i) == '\n') {
        lineCount++;
      }
    }
    int[] breaks = new int[lineCount];
    int lines = findLineBreaks(text, 0, end, '\n', breaks);
    int lineStep = getAscent() + getLineHeight();
    if ((anchor & 0x20) != 0) {
      y -= (lines - 1) * lineStep;
    } else if ((anchor & 2) != 0) {
      y -= (lines - 1) * lineStep >> 1;
    }
    for (int i = 0; i < lines; i++) {
      lineStart = breaks[i] + 1;
      lineEnd = breaks[i + 1];
      drawStringLine(g, text, x, y + i * lineStep, anchor, false);
    }
    lineStart = -1;
    lineEnd = -1;
  }

  private void drawStringLine(Graphics g, String text, int x, int y, int anchor, boolean restoreFrame)
  {
    drawStringImpl(g, text, null, x, y, anchor, restoreFrame, true);
  }

  private void drawStringImpl(Graphics g, String text, char[] chars, int x, int y, int anchor, boolean restoreFrame, boolean flush)
  {
    if (text != null)
    {
      int totalDy;
      if (scalePercent >= 0) {
        totalDy = y + (originX * scalePercent >> 8);
      } else {
        totalDy = y + originX;
      }
      boolean useStr = text != null;

      measureText(text, null);

      if ((anchor & 0x2B) != 0)
      {
        if ((anchor & 8) != 0)
        {
          x -= maxLineWidth;
        }
        else if ((anchor & 1) != 0)
        {
          x -= (maxLineWidth >> 1);
        }

        if ((anchor & 0x20) != 0)
        {
          totalDy -= textHeight;
        }
        else if ((anchor & 2) != 0)
        {
          totalDy -= (textHeight >> 1);
        }
      }

      if (restoreFrame)
      {
        savedFrame = currentFrame;
      }

      int start = lineStart >= 0 ? lineStart : 0;
      int end = useStr ? lineEnd >= 0 ? lineEnd : text.length() : lineEnd >= 0 ? lineEnd : chars.length;

      end = (lineLimit >= 0) && (end > lineLimit) ? lineLimit : end;

      int cx = x;

      for (int i = start; i < end; i++)
      {
        char curChar = useStr ? text.charAt(i) : chars[i];

        if (curChar == '\\')
        {
          i++;
          char nextChar = useStr ? text.charAt(i) : chars[i];
          if (nextChar != '_' && nextChar != '^')
          {
            setFrame((nextChar & 0xFF) - '0');
          }
        }
        else
        {
          int glyph;
          if (curChar > ' ')
          {
            glyph = mapChar(curChar);
          }
          else
          {
            if (curChar == ' ')
            {
              cx += getSpaceWidth();
              continue;
            }

            if (curChar == '\n')
            {
              totalDy += getAscent() + getLineHeight();
              cx = x;
              continue;
            }

            if (curChar == '\u0001')
            {
              i++;
              char nextChar = useStr ? text.charAt(i) : chars[i];

              if (nextChar < paletteCount) {
                setFrame(nextChar);
              }
              if (nextChar == '\u00ff')
              {
                currentFrame = savedFrame;
              }
              continue;
            }
            if (curChar != '\u0002') {
              continue;
            }
            i++;
            glyph = useStr ? text.charAt(i) : chars[i];
          }

          drawCell(g, glyph, cx, totalDy, 0);

          cx += getCharAdvance(glyph) + getLetterSpacing();
        }
      }

      if (restoreFrame)
      {
        currentFrame = savedFrame;
      }
    }
  }

  private int readPngPalettes(int ptr, byte[] data, int unused) {
    if ((flags & 0x20000000) != 0) {
      if ((flags & 0x40000000) != 0) {
        layerCount = data[ptr];
        pixelDataPerPalette = new byte[layerCount][];
        layerData = new byte[layerCount][];
        layerHeights = new int[layerCount];
        ptr++;
      } else {
        layerCount = 1;
      }
      for (int layer = 0; layer < layerCount; layer++) {
        if ((flags & 0x40000000) != 0) {
          ptr += 4;
        }
        int size;
        if ((flags & 0x80) != 0) {
          size = (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8) + ((data[ptr++] & 0xFF) << 16) + ((data[ptr++] & 0xFF) << 24);
        } else {
          size = (short) ((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));
        }
        if ((flags & 0x40000000) != 0) {
          pixelDataPerPalette[layer] = new byte[size];
          System.arraycopy(data, ptr, pixelDataPerPalette[layer], 0, size);
        } else {
          pixelData = new byte[size];
          System.arraycopy(data, ptr, pixelData, 0, size);
        }
        ptr += size;
        paletteCount = data[ptr++] & 0xFF;
        // 41 is the offset of the PLTE data inside the embedded PNG, +8 skips the tRNS chunk header
        if ((flags & 0x40000000) != 0) {
          layerHeights[layer] = data[ptr++] & 0xFF;
          if (layerHeights[layer] == 0) {
            layerHeights[layer] = 256;
          }
          int clutSize = layerHeights[layer] * 3 + 4;
          int alphaSize = layerHeights[layer] + 4;
          int entrySize = clutSize + alphaSize;
          layerData[layer] = new byte[paletteCount * entrySize];
          System.arraycopy(pixelDataPerPalette[layer], 41, layerData[layer], 0, clutSize);
          System.arraycopy(pixelDataPerPalette[layer], clutSize + 41 + 8, layerData[layer], clutSize, alphaSize);
          System.arraycopy(data, ptr, layerData[layer], entrySize, (paletteCount - 1) * entrySize);
          ptr += (paletteCount - 1) * entrySize;
        } else {
          paletteSize = data[ptr++] & 0xFF;
          if (paletteSize == 0) {
            paletteSize = 256;
          }
          int clutSize = paletteSize * 3 + 4;
          int alphaSize = paletteSize + 4;
          int entrySize = clutSize + alphaSize;
          paletteData = new byte[paletteCount * entrySize];
          System.arraycopy(pixelData, 41, paletteData, 0, clutSize);
          System.arraycopy(pixelData, clutSize + 41 + 8, paletteData, clutSize, alphaSize);
          System.arraycopy(data, ptr, paletteData, entrySize, (paletteCount - 1) * entrySize);
          ptr += (paletteCount - 1) * entrySize;
          int pos = clutSize;
          for (int p = 0; p < paletteCount; p++) {
            for (int c = 0; c < paletteSize; c++) {
              int alpha = paletteData[pos] & 0xFF;
              if (alpha != 255) {
                hasTransparency = true;
                if (alpha != 0) {
                  hasSemiTransparency = true;
                }
              }
              pos++;
            }
            pos = clutSize + 4 + pos;
          }
        }
      }
    }
    return ptr;
  }

  private int readPalettesAndPixels(int ptr, byte[] data, int unusedMask, int unusedFlags) {
    int module = 0;
    if ((flags & 0x1000000) != 0 && ptr < data.length) {
      short paletteFormat = (short) ((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));
      paletteCount = data[ptr++] & 0xFF;
      paletteSize = data[ptr++] & 0xFF;
      if (paletteSize == 0) {
        paletteSize = 256;
      }
      if (palettes == null) {
        palettes = new int[16][];
      }
      for (int p = 0; p < paletteCount; p++) {
        palettes[p] = new int[paletteSize];
        if (paletteFormat == -30584) {
          // 32-bit ARGB entries
          for (int c = 0; c < paletteSize; c++) {
            int color = (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8) + ((data[ptr++] & 0xFF) << 16) + ((data[ptr++] & 0xFF) << 24);
            if ((color & 0xFF000000) != 0xFF000000) {
              hasTransparency = true;
              if ((color & 0xFF000000) != 0) {
                hasSemiTransparency = true;
              }
            }
            palettes[p][c] = color;
          }
        } else if (paletteFormat == 25861) {
          // 16-bit RGB565 entries, magenta marks transparency
          for (int c = 0; c < paletteSize; c++) {
            short color = (short) ((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));
            int alpha;
            if ((0xFFFF & color) == 63519) {
              hasTransparency = true;
              alpha = 0;
            } else {
              alpha = 0xFF000000;
            }
            int argb = alpha | (0xF800 & color) << 8 | (color & 0x7E0) << 5 | (color & 0x1F) << 3;
            if (argb == 16253176) {
              argb = 16711935;
            }
            palettes[p][c] = argb;
          }
        }
      }
      pixelFormat = (short) ((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));
      if (pixelFormat == 25840 || pixelFormat == -22976) {
        int maxIndex = paletteSize - 1;
        indexMask = 1;
        indexShift = 0;
        while (maxIndex != 0) {
          maxIndex >>= 1;
          indexMask <<= 1;
          indexShift++;
        }
        indexMask--;
      }
      if (subImageCount > 0) {
        pixelOffsets = new int[subImageCount];
        int total = 0;
        int scan = ptr;
        for (int m = 0; m < subImageCount; m++) {
          int size;
          if ((flags & 0x80) != 0) {
            size = (data[scan++] & 0xFF) + ((data[scan++] & 0xFF) << 8) + ((data[scan++] & 0xFF) << 16) + ((data[scan++] & 0xFF) << 24);
          } else {
            size = (short) ((data[scan++] & 0xFF) + ((data[scan++] & 0xFF) << 8));
          }
          pixelOffsets[m] = total;
          total += size;
          scan += size;
        }
        pixelData = new byte[total];
        for (; module < subImageCount; module++) {
          int size;
          if ((flags & 0x80) != 0) {
            size = (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8) + ((data[ptr++] & 0xFF) << 16) + ((data[ptr++] & 0xFF) << 24);
          } else {
            size = (short) ((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));
          }
          System.arraycopy(data, ptr, pixelData, pixelOffsets[module], size);
          ptr += size;
        }
      }
    }
    return ptr;
  }

  private void getFrameRect(int frame, int rectIndex, int[] outRect, int transform)
  {
    if ((frameBounds == null) || (outRect == null))
    {
      return;
    }

    short start = frameBounds[frame];
    int count = frameBounds[(frame + 1)] - start;

    if ((count <= 0) || (rectIndex >= count))
    {
      outRect[0] = 0;
      outRect[1] = 0;
      outRect[2] = 0;
      outRect[3] = 0;
    }
    else
    {
      int idx = start + rectIndex << 2;

      if ((this.flags & 0x400) != 0)
      {
        if (this.rectShorts != null)
        {
          outRect[0] = rectShorts[idx];
          outRect[1] = rectShorts[(idx + 1)];
          outRect[2] = rectShorts[(idx + 2)] & 0xFFFF;
          outRect[3] = rectShorts[(idx + 3)] & 0xFFFF;
        }
      }
      else if (this.rectBytes != null)
      {
        outRect[0] = rectBytes[idx];
        outRect[1] = rectBytes[(idx + 1)];
        outRect[2] = (rectBytes[(idx + 2)] & 0xFF);
        outRect[3] = (rectBytes[(idx + 3)] & 0xFF);
      }

      if ((transform & 1) != 0) outRect[0] = (-outRect[0] - outRect[2]);
      if ((transform & 2) != 0) outRect[1] = (-outRect[1] - outRect[3]);
    }
  }

  private void getFrameBoundsInternal(int[] outBounds, int frame, int x, int y, int transform, boolean compact)
  {
    computeBounds(outBounds, frame, x, y, transform, false, true);
  }

  private void paintFrameModule(Graphics g, int sequenceIndex, int opIndex, int x, int y, int transform, int anchorX, int anchorY)
  {
    int idx = elementStart[sequenceIndex] + opIndex;
    int flags = opFlags[idx] & 0xFF;
    int elemId;

    if ((this.flags & 0x100000) != 0)
      elemId = opIdsWide[idx];
    else {
      elemId = opIds[idx] & 0xFF;
    }

    if ((this.flags & 0x100000) == 0) {
      elemId |= (flags & 0xC0) << 2;
    }

    if (((this.flags & 0x4000) != 0) && ((renderFlags & 0x10) == 0))
    {
      currentFrame = opPalette[idx] & 0xFF;
    }

    int drawId;
    if (((flags & 0x10) == 0) && (activePalette >= 0))
    {
      drawId = paletteMaps[activePalette][elemId];
    }
    else
    {
      drawId = elemId;
    }

    int elemW = 0;
    int elemH = 0;

    if ((flags & 0x10) == 0)
    {
      elemW = getWidth(drawId);
      elemH = getHeight(drawId);
    }

    int finalFlags = transform ^ flags;
    int finalW;
    int finalH;
    if ((finalFlags & 0x4) != 0)
    {
      finalW = elemH;
      finalH = elemW;
    }
    else
    {
      finalW = elemW;
      finalH = elemH;
    }

    int dx = (transform & 1) != 0 ? -(getOffsetX(idx) + finalW) : getOffsetX(idx);
    int dy = (transform & 2) != 0 ? -(finalH + getOffsetY(idx)) : getOffsetY(idx);
    if ( GLLib.isOptionEnabled( 11 ) )
    {
		int rx = GLLib.getScaleX();
		int ry = GLLib.getScaleY();
		dx = dx * rx / 100;
		dy = dy * ry / 100;
    }
    dx += x;
    dy += y;

    if ((finalFlags & 0x10) != 0)
    {
      paintFrameInternal(g, drawId, dx, dy, finalFlags & 0xF, anchorX, anchorY);
    }
    else
    {
      paintModule(g, elemId, dx, dy, finalFlags & 0xF);
    }
  }

  private boolean decodeModule(byte[] data, int offset, int width, int height)
  {
    int pos = offset; int maxPixels = width * height;
    boolean hasPixels = false;

    if (pixelBuffer == null) pixelBuffer = new int[10240];
	if (palettes != null) {
		{
			int[] pal;
			if ((pal = palettes[currentFrame]) != null)
			{
				if (pixelFormat == 25840)
				{
					for (int i = 0; i < maxPixels;)
					{
						int v = pal[(indexMask & (data[pos] & 0xFF))];
						int count = (data[pos++] & 0xFF) >> indexShift;

						while (count-- >= 0)
						{
							pixelBuffer[(i++)] = v;
						}
					}
				}
				else if (pixelFormat == 10225)
				{
					for (int i = 0; i < maxPixels;)
					{
						int b = data[pos++] & 0xFF;

						if (b > 127)
						{
							int v = pal[(data[pos++] & 0xFF)];

							for (int j = b - 128; j-- > 0;)
							{
								pixelBuffer[(i++)] = v;
							}
						}
						else
						{
							pixelBuffer[(i++)] = pal[b];
						}
					}
				}
				else if (pixelFormat == 22258)
				{
					int i = -1;
					int end = maxPixels - 1;
					int dp = i + pos;

					while (i < end)
					{
						int count = data[(++dp)];

						if (count < 0)
						{
							count += 128;

							do
							{
								pixelBuffer[(++i)] = pal[(data[(++dp)] & 0xFF)];
							}
							while (--count > 0);
						}
						else
						{
							int j = pal[(data[(++dp)] & 0xFF)];

							do
							{
								pixelBuffer[(++i)] = j;
							}
							while (--count > 0);
						}
					}
				}
				else if (pixelFormat == 5632)
				{
					int t = maxPixels;
					int heightT = ((t & 0x1) == 0 ? 0 : 2) + t;

					t = heightT >> 1;
					--t; for (int i = 0; t >= 0; --t) {
						int v = data[(pos++)];
						pixelBuffer[(i++)] = pal[(v >> 4 & 0xF)];
						pixelBuffer[(i++)] = pal[(v & 0xF)];
					}
				}
				else if (pixelFormat == 1024)
				{
					int t = maxPixels;
					int widthT = ((t & 0x3) == 0 ? 0 : 4) + t;

					t = widthT >> 2;
					--t; for (int i = 0; t >= 0; --t) {
						int v = data[(pos++)];
						pixelBuffer[(i++)] = pal[(v >> 6 & 0x3)];
						pixelBuffer[(i++)] = pal[(v >> 4 & 0x3)];
						pixelBuffer[(i++)] = pal[(v >> 2 & 0x3)];
						pixelBuffer[(i++)] = pal[(v & 0x3)];
					}
				}
				else if (pixelFormat == 512)
				{
					int t = maxPixels;
					int widthT = ((t & 0x7) == 0 ? 0 : 8) + t;

					t = widthT >> 3;
					--t; for (int i = 0; t >= 0; --t) {
						int v = data[(pos++)];
						pixelBuffer[(i++)] = pal[(v >> 7 & 0x1)];
						pixelBuffer[(i++)] = pal[(v >> 6 & 0x1)];
						pixelBuffer[(i++)] = pal[(v >> 5 & 0x1)];
						pixelBuffer[(i++)] = pal[(v >> 4 & 0x1)];
						pixelBuffer[(i++)] = pal[(v >> 3 & 0x1)];
						pixelBuffer[(i++)] = pal[(v >> 2 & 0x1)];
						pixelBuffer[(i++)] = pal[(v >> 1 & 0x1)];
						pixelBuffer[(i++)] = pal[(v & 0x1)];
					}
				}
				else if (pixelFormat == 22018)
				{
					for (int i = 0; --maxPixels >= 0;) {
						pixelBuffer[(i++)] = pal[(data[(pos++)] & 0xFF)];
					}
				}
				hasPixels = true;
			}
		}
	}
    return hasPixels;
  }

  private int getElementX(int sequenceIndex, int opIndex)
  {
    return getOffsetX(elementStart[sequenceIndex] + opIndex);
  }

  private int getElementY(int sequenceIndex, int opIndex)
  {
    return getOffsetY(elementStart[sequenceIndex] + opIndex);
  }

  private int countMarkers(int sequenceIndex, int filter)
  {
    int total = getFrameModuleCount(sequenceIndex);
    int count = 0;

    for (int i = 0; i < total; i++)
    {
      int idx = elementStart[sequenceIndex] + i;
      int flags = opFlags[idx] & 0xFF;

      int elemId = (this.flags & 0x100000) != 0 ? opIdsWide[idx] : opIds[idx] & 0xFF;

      if ((this.flags & 0x100000) == 0) {
        elemId |= (flags & 0xC0) << 2;
      }

      if (((flags & 0x10) == 0) && (getElementType(elemId) == 5) && ((filter == -1) || (filter == elemId)))
      {
        count++;
      }
    }

    return count;
  }

  private void buildModuleImage(int[] pixels, int width, int height, int paletteIndex, int spriteIndex)
  {
    boolean hasAlpha = false;
    int pos = 0; for (int max = width * height * 1; pos < max; pos += 1) {
      if ((pixels[pos] & 0xFF000000) != -16777216) {
        hasAlpha = true;
        break;
      }
    }
	{
		images[paletteIndex][spriteIndex] = GLLib.createRgbImage(pixels, width, height, hasAlpha);
	}
  }

  static final int[] flipPixels(int[] pixelData, int width, int height, int flags)
  {
    int src = 0;

    if ((flags & 0x7) != 0)
    {
      int[] dest = getTempBuffer(pixelData);

      switch (flags & 0x7)
      {
      case 1: {
        int dp = width * height;
        int sp = (height - 1) * width;
        while (--height >= 0) {
          for (int i = width; --i >= 0;) {
            dest[(--dp)] = pixelData[(sp++)];
          }
          sp -= (width << 1);
        }
        break;
      }
      case 2: {
        int dp = (height - 1) * width;
        while (--height >= 0) {
          System.arraycopy(pixelData, src, dest, dp, width);
          dp -= width;
          src += width;
        }
        break;
      }
      case 3: {
        int sp = width * height - 1;
        int dp = 0;
        while (sp >= 0) {
          dest[dp] = pixelData[sp];
          sp--;
          dp++;
        }
        break;
      }
      case 4: {
        int dp = width * height;
        int row = height;
        while (--row >= 0) {
          int sp = row;
          for (int i = width; --i >= 0;) {
            dest[(--dp)] = pixelData[sp];
            sp += height;
          }
        }
        break;
      }
      case 5: {
        int dp = width * height;
        int row = height;
        while (--row >= 0) {
          int sp = height - 1 - row;
          for (int i = width; --i >= 0;) {
            dest[(--dp)] = pixelData[sp];
            sp += height;
          }
        }
        break;
      }
      case 6: {
        int dp = width * height;
        int sp = dp - 1;
        int row = height;
        while (--row >= 0) {
          int next = sp - 1;
          for (int i = width; --i >= 0;) {
            dest[(--dp)] = pixelData[sp];
            sp -= height;
          }
          sp = next;
        }
        break;
      }
      case 7: {
        int dp = width * height;
        int sp = dp - height;
        int row = height;
        while (--row >= 0) {
          int next = sp + 1;
          for (int i = width; --i >= 0;) {
            dest[(--dp)] = pixelData[sp];
            sp -= height;
          }
          sp = next;
        }
        break;
      }
      default:
        break;
      }

      pixelData = dest;
    }

    return pixelData;
  }

  private int readModules(int pixelDataOffset, byte[] data)
  {
    int ptr = pixelDataOffset;
    this.subImageCount = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

    if (this.subImageCount > 0)
    {
      if ((this.flags & 0x20) != 0)
      {
        this.anchorX = new short[this.subImageCount];
        this.anchorY = new short[this.subImageCount];
      }
      else if ((this.flags & 0x2) != 0)
      {
        this.anchorXBytes = new byte[this.subImageCount];
        this.anchorYBytes = new byte[this.subImageCount];
      }

      this.widths = new short[this.subImageCount];
      this.heights = new short[this.subImageCount];

      int extraCount = 0;
      int extraSize = 0;
      short[][] extras = null;

      if ((this.flags & 0x4) != 0)
      {
        this.elementIndices = new byte[this.subImageCount];
      }

      // these keep their value for module type bytes that are not recognised
      boolean hasColor = false;
      boolean hasAnchor = false;
      boolean hasSize = false;

      for (int i = 0; i < this.subImageCount; i++)
      {
        boolean hasArc = false;
        boolean hasGradient = false;
        boolean hasTriangle;

        if ((data[ptr] & 0xFF) == 0)
        {
          ptr++;
          hasColor = false;
          hasAnchor = true;
          hasSize = true;
          hasTriangle = false;

          if ((this.flags & 0x4) != 0)
          {
            this.elementIndices[i] = data[(ptr++)];
          }
        }
        else if ((data[ptr] & 0xFF) == 255)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 1;
          hasColor = true;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
        }
        else if ((data[ptr] & 0xFF) == 254)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 2;
          hasColor = true;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
        }
        else if ((data[ptr] & 0xFF) == 253)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 5;
          hasColor = false;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
        }
        else if ((data[ptr] & 0xFF) == 252)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 3;
          hasColor = true;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
          hasArc = true;
        }
        else if ((data[ptr] & 0xFF) == 251)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 4;
          hasColor = true;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
          hasArc = true;
        }
        else if ((data[ptr] & 0xFF) == 250)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 6;
          hasColor = true;
          hasAnchor = false;
          hasSize = false;
          hasTriangle = true;
        }
        else if ((data[ptr] & 0xFF) == 249)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 7;
          hasColor = true;
          hasAnchor = false;
          hasSize = false;
          hasTriangle = true;
        }
        else if ((data[ptr] & 0xFF) == 248)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 8;
          hasColor = true;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
        }
        else if ((data[ptr] & 0xFF) == 247)
        {
          ptr++;
          ensurePrimitiveTables(this.subImageCount);
          this.elementTypes[i] = 9;
          hasColor = true;
          hasGradient = true;
          hasAnchor = false;
          hasSize = true;
          hasTriangle = false;
        }
        else
        {
          hasTriangle = false;
        }

        if (hasColor)
        {
          this.elementColors[i] = ((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8) + ((data[ptr++] & 0xFF) << 16) + ((data[ptr++] & 0xFF) << 24));
        }

        if (hasGradient)
        {
          if (extras == null)
          {
            extras = new short[this.subImageCount][];
          }

          short[] arr = new short[3];
          int val = (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8) + ((data[ptr++] & 0xFF) << 16) + ((data[ptr++] & 0xFF) << 24);

          arr[0] = (short)val;
          arr[1] = (short)(val >> 16);
          arr[2] = (short)data[(ptr++)];

          extras[i] = arr;
          extraCount++;
          extraSize += 3;
        }

        if (hasAnchor)
        {
          if ((this.flags & 0x20) != 0)
          {
            this.anchorX[i] = (short)((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));

            this.anchorY[i] = (short)((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));
          }
          else if ((this.flags & 0x2) != 0)
          {
            this.anchorXBytes[i] = data[(ptr++)];

            this.anchorYBytes[i] = data[(ptr++)];
          }
        }

        if (hasSize)
        {
          if ((this.flags & 0x10) == 0)
          {
            this.widths[i] = (short)(data[(ptr++)] & 0xFF);

            this.heights[i] = (short)(data[(ptr++)] & 0xFF);
          }
          else
          {
            this.widths[i] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

            this.heights[i] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));
          }
        }

        if (hasArc)
        {
          if (extras == null)
          {
            extras = new short[this.subImageCount][];
          }

          short[] arr = new short[2];
          arr[0] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

          arr[1] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

          extras[i] = arr;
          extraCount++;
          extraSize += 2;
        }

        if (hasTriangle)
        {
          if (extras == null)
          {
            extras = new short[this.subImageCount][];
          }

          short[] arr = new short[4];
          arr[0] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

          arr[1] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

          arr[2] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

          arr[3] = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

          extras[i] = arr;
          extraCount++;
          extraSize += 4;
        }
      }

      if (extraCount > 0)
      {
        this.opData = new short[extraSize];
        this.opOffsets = new short[extraCount << 1];
        short ei = 0;

        int opIndex = 0;

        for (short k = 0; k < this.subImageCount; k++)
        {
          int opCount;

          if ((this.elementTypes[k] == 3) || (this.elementTypes[k] == 4))
          {
            opCount = 2;
          }
          else if ((this.elementTypes[k] == 6) || (this.elementTypes[k] == 7))
          {
            opCount = 4;
          }
          else if (this.elementTypes[k] == 9)
          {
            opCount = 3;
          }
          else
          {
            opCount = -1;
          }

          if (opCount > 0)
          {
            this.opOffsets[(opIndex << 1)] = k;

            this.opOffsets[((opIndex << 1) + 1)] = ei;

            for (int m = 0; m < opCount; m++)
            {
              this.opData[ei] = extras[k][m];
              ei++;
            }

            extras[k] = null;
            opIndex++;
          }
        }
      }
    }

    return ptr;
  }

  private void paintFrameInternal(Graphics g, int frame, int x, int y, int transform, int anchorX, int anchorY)
  {
    paintFrameModules(g, frame, x, y, transform, anchorX, anchorY);
  }

  private int readFrameModules(int pixelDataOffset, byte[] data)
  {
    int ptr = pixelDataOffset;
    short totalOps = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

    if (totalOps > 0)
    {
      if ((this.flags & 0x100000) != 0)
      {
        this.opIdsWide = new short[totalOps];
      }
      else
      {
        this.opIds = new byte[totalOps];
      }

      if ((this.flags & 0x400) != 0)
      {
        this.opXs = new short[totalOps];
        this.opYs = new short[totalOps];
      }
      else
      {
        this.opXBytes = new byte[totalOps];
        this.opYBytes = new byte[totalOps];
      }

      this.opFlags = new byte[totalOps];

      if ((this.flags & 0x4000) != 0)
      {
        this.opPalette = new byte[totalOps];
      }

      for (int i = 0; i < totalOps; i++)
      {
        if ((this.flags & 0x100000) != 0)
        {
          this.opIdsWide[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
        }
        else
        {
          this.opIds[i] = data[(ptr++)];
        }

        if ((this.flags & 0x400) != 0)
        {
          this.opXs[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));

          this.opYs[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
        }
        else
        {
          this.opXBytes[i] = data[(ptr++)];
          this.opYBytes[i] = data[(ptr++)];
        }

        if ((this.flags & 0x4000) != 0)
        {
          this.opPalette[i] = data[(ptr++)];
        }
        this.opFlags[i] = data[(ptr++)];
      }
    }
    return ptr;
  }

  private int readFrames(int pixelDataOffset, byte[] data)
  {
    int ptr = pixelDataOffset;
    int boxIdx = 0;

    if ((this.flags & 0x8000) != 0)
    {
      short totalCount = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

      if ((this.flags & 0x400) == 0)
      {
        this.rectBytes = new byte[totalCount << 2];
        System.arraycopy(data, ptr, this.rectBytes, 0, totalCount << 2);
        ptr += totalCount << 2;
      }
      else
      {
        this.rectShorts = new short[totalCount << 2];
        ptr = readShorts(data, ptr, this.rectShorts, 0, totalCount << 2, false);
      }
    }

    short count = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

    if (count > 0)
    {
      if ((this.flags & 0x800) != 0)
      {
        this.elementIds = new short[count];
      }
      else
      {
        this.elementOffsets = new byte[count];
      }

      this.elementStart = new short[count];

      if ((this.flags & 0x8000) != 0)
      {
        this.frameBounds = new short[count + 1];
      }

      short frameBoxIdx = 0;

      for (int i = 0; i < count; i++)
      {
        if ((this.flags & 0x800) != 0)
        {
          this.elementIds[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
        }
        else
        {
          this.elementOffsets[i] = data[(ptr++)];
        }

        this.elementStart[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));

        if (((this.flags & 0x8000) != 0) && ((this.flags & 0x8000) != 0))
        {
          this.frameBounds[i] = frameBoxIdx;

          frameBoxIdx = (short)(data[(ptr++)] + frameBoxIdx);
        }
      }

      if ((this.flags & 0x8000) != 0)
      {
        this.frameBounds[(this.frameBounds.length - 1)] = frameBoxIdx;
      }

      if ((this.flags & 0x1000) == 0)
      {
        int totalCount = count << 2;

        if ((this.flags & 0x400) == 0)
        {
          this.boxBytes = new byte[totalCount];

          while (boxIdx < totalCount)
          {
            this.boxBytes[boxIdx] = data[ptr];
            boxIdx++;
            ptr++;
          }

        }
        else
        {
          this.boxShorts = new short[totalCount];

          for (; boxIdx < totalCount; boxIdx++)
          {
            this.boxShorts[boxIdx] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
          }

        }

      }

    }

    return ptr;
  }

  private static final int getLineEnd(short[] offsetTable, int lineIndex)
  {
    return offsetTable[((lineIndex << 1) + 1)];
  }

  private int readAFrames(int pixelDataOffset, byte[] data)
  {
    int ptr = pixelDataOffset;
    short charCount = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

    if (charCount > 0)
    {
      if ((this.flags & 0x200000) != 0)
      {
        this.glyphIds = new short[charCount];
      }
      else
      {
        this.glyphIdBytes = new byte[charCount];
      }

      this.glyphOffsets = new byte[charCount];
      this.glyphDx = new short[charCount];
      this.glyphDy = new short[charCount];
      this.glyphAttrs = new byte[charCount];

      for (int i = 0; i < charCount; i++)
      {
        if ((this.flags & 0x200000) != 0)
        {
          this.glyphIds[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
        }
        else
        {
          this.glyphIdBytes[i] = data[(ptr++)];
        }

        this.glyphOffsets[i] = data[(ptr++)];

        if ((this.flags & 0x40000) == 0)
        {
          this.glyphDx[i] = (short)data[(ptr++)];

          this.glyphDy[i] = (short)data[(ptr++)];
        }
        else
        {
          this.glyphDx[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));

          this.glyphDy[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
        }

        this.glyphAttrs[i] = data[(ptr++)];
      }
    }

    return ptr;
  }

  private static final int getLineWidth(short[] seqTable, int lineIndex)
  {
    return seqTable[((lineIndex << 1) + 2)];
  }

  private void setPaletteAlpha(int target, int source, boolean useTo, boolean useFrom)
  {
    int pos = 0;
    int max = palettes[target].length;

    if (useFrom) {
      pos = max - 1;
      while (pos >= 0) {
        int alpha = palettes[target][pos] >>> 24;
        alpha = alpha * source >> 8 & 0xFF;
        palettes[target][pos] = (alpha << 24 | palettes[target][pos] & 0xFFFFFF);
        pos--;
      }
    }
    else if (useTo) {
      int srcAlpha = (source & 0xFF) << 24;
      pos = max - 1;
      while (pos >= 0) {
        if (((palettes[target][pos] & 0xFFFFFF) != 16711935) && (palettes[target][pos] >> 24 != 0))
        {
          palettes[target][pos] = (palettes[target][pos] & 0xFFFFFF | srcAlpha);
        }

        pos--;
      }
    } else {
      int srcAlpha = (source & 0xFF) << 24;
      pos = max - 1;
      while (pos >= 0) {
        palettes[target][pos] = (palettes[target][pos] & 0xFFFFFF | srcAlpha);
        pos--;
      }
    }
  }

  public static void setTempBuffer(Object pBuffer)
  {
    pixelBuffer = (int[])pBuffer;
  }

  private void ensurePrimitiveTables(int maxElements)
  {
    if (this.elementTypes == null)
    {
      this.elementTypes = new byte[maxElements];

      for (int i = 0; i < maxElements; i++)
      {
        this.elementTypes[i] = 0;
      }

    }

    if (this.elementColors == null)
    {
      this.elementColors = new int[maxElements];
    }
  }

  private int readAnims(int pixelDataOffset, byte[] data)
  {
    int ptr = pixelDataOffset;
    short count = (short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8));

    if (count > 0)
    {
      this.animFrameCounts = new byte[count];
      this.animFrameStarts = new short[count];

      for (int i = 0; i < count; i++)
      {
        this.animFrameCounts[i] = data[(ptr++)];

        this.animFrameStarts[i] = ((short)((data[(ptr++)] & 0xFF) + ((data[(ptr++)] & 0xFF) << 8)));
      }
    }

    return ptr;
  }

  private int getFrameModuleCount(int sequenceIndex)
  {
    return (this.flags & 0x800) != 0 ? (int) this.elementIds[sequenceIndex] : this.elementOffsets[sequenceIndex] & 0xFF;
  }

  private int getWidth(int elementIndex)
  {
    return this.widths[elementIndex] & 0xFFFF;
  }

  private int getHeight(int elementIndex)
  {
    return this.heights[elementIndex] & 0xFFFF;
  }

  private int getOffsetX(int opIndex)
  {
    return (this.flags & 0x400) != 0 ? (int) this.opXs[opIndex] : (int) this.opXBytes[opIndex];
  }

  private int getOffsetY(int opIndex)
  {
    return (this.flags & 0x400) != 0 ? (int) this.opYs[opIndex] : (int) this.opYBytes[opIndex];
  }

  private boolean hasModuleData(int elementIndex)
  {
    return (this.pixelOffsets != null) && (this.pixelData != null);
  }

  private void ensureImageSlots(int palette)
  {
    if (images == null)
    {
      this.images = new Image[this.paletteCount][];
    }

    if (this.images[palette] == null)
    {
      this.images[palette] = new Image[this.subImageCount];
    }
  }

  private int findPrimitiveOffset(int elementIndex)
  {
    if (this.opOffsets != null)
    {
      for (int i = 0; i < this.opOffsets.length; i += 2)
      {
        if (this.opOffsets[i] == elementIndex)
        {
          return this.opOffsets[(i + 1)];
        }
      }

    }

    return -1;
  }

  private int[] decodeModulePixels(int elementIndex)
  {
    return (hasModuleData(elementIndex)) && (decodeModule(pixelData, pixelOffsets[elementIndex], getWidth(elementIndex), getHeight(elementIndex))) ? pixelBuffer : (int[])null;
  }

  private int mapChar(int c)
  {
    int elemIdx = 0;

    if (charRanges != null)
    {
      int rangeIdx = c % charRangeCount;

      if (charRanges[rangeIdx][0] == c)
      {
        elemIdx = charRanges[rangeIdx][1];
      }
      else
      {
        int i = 2;
        int count = charRanges[rangeIdx].length;

        while ((i < count) && (charRanges[rangeIdx][i] != c))
        {
          i += 2;
        }

        if (i >= count)
        {
          elemIdx = 1;
        }
        else
        {
          elemIdx = charRanges[rangeIdx][(i + 1)];
        }
      }

    }

    return elemIdx;
  }

  private final int getCharAdvance(int sequenceIndex)
  {
    int dx = getElementX(sequenceIndex, 0);

    if (this.scalePercent >= 0)
    {
      dx = dx * this.scalePercent >> 8;
    }

    return dx;
  }

  static final int[] getWorkBuffer(int[] arr, int width, int size)
  {
    return getTempBuffer(arr);
  }

  static final int getTextWidth()
  {
    return maxLineWidth;
  }

  static final int getTextHeight()
  {
    return textHeight;
  }

  private void initFontMetrics()
  {
    this.originX = (-getElementY(0, 0));

    this.baseline = (getElementY(0, 1) + this.originX);
    computeLineSpacing();
    computeSpaceWidth();
  }

  private void computeLineSpacing()
  {
    this.frameHeight = (getElementY(0, 2) - getElementY(0, 1));
  }

  private int getSpaceWidth()
  {
    int sw = this.spaceWidth;

    if (this.scalePercent >= 0)
    {
      sw = sw * this.scalePercent >> 8;
    }

    return sw;
  }

  private void computeSpaceWidth()
  {
    this.spaceWidth = getElementX(mapChar(32), 0);
  }

  private int getLetterSpacing()
  {
    return this.scalePercent >= 0 ? this.scalePercent * 0 >> 8 : 0;
  }

  public void paintModule(Graphics g, int elementIndex, int x, int y, int transform)
  {
    if (this.activePalette >= 0)
    {
      elementIndex = this.paletteMaps[this.activePalette][elementIndex];
    }

    int w = getWidth(elementIndex);
    int h = getHeight(elementIndex);
    int tw;
    int th;
    if ((transform & 0x4) != 0)
    {
      tw = h;
      th = w;
    }
    else
    {
      tw = w;
      th = h;
    }

    if ((getElementType(elementIndex) != 0) && (g != null))
    {
      g.setColor(this.elementColors[elementIndex]);
      if (GLLib.isOptionEnabled( 11 ))
      {
		int rx = GLLib.getScaleX();
		int ry = GLLib.getScaleY();
		tw = tw * rx / 100;
		th = th * ry / 100;
      }
      switch (this.elementTypes[elementIndex]) {
      case 1:
        GLLib.drawRect(x, y, tw - 1, th - 1);
        break;
      case 2:
        if (((this.elementColors[elementIndex] & 0xFF000000) != -16777216) && ((this.elementColors[elementIndex] & 0xFF000000) != 0))
        {
          GLLib.setArgbColor(this.elementColors[elementIndex]);
          GLLib.fillArgbRect(g, x, y, tw, th);
          break;
        }
        GLLib.fillRect(g, x, y, tw, th);
        break;
      case 3:
      case 4: {
        int seqIndex = findPrimitiveOffset(elementIndex);

        if (seqIndex != -1)
        {
          int arcStart = this.opData[seqIndex];
          int arcEnd = this.opData[(seqIndex + 1)];

          if ((transform & 0x1) != 0)
          {
            arcStart = 90 - arcStart;
          }

          if ((transform & 0x2) != 0)
          {
            arcStart = -arcStart;
            arcEnd = -arcEnd;
          }

          if ((transform & 0x4) != 0)
          {
            arcStart -= 90;
          }

          if (this.elementTypes[elementIndex] == 3)
          {
            GLLib.drawArc(x, y, tw, th, arcStart, arcEnd);
            break;
          }
          GLLib.fillArc(x, y, tw, th, arcStart, arcEnd);
        }

        break;
      }
      case 6:
      case 7: {
        int seqIndex = findPrimitiveOffset(elementIndex);

        if (seqIndex != -1)
        {
          int x0 = this.opData[seqIndex];
          int y0 = this.opData[(seqIndex + 1)];
          int x1 = this.opData[(seqIndex + 2)];
          int y1 = this.opData[(seqIndex + 3)];
          int tx;

          if ((transform & 0x1) != 0)
          {
            x0 = -x0;
            x1 = -x1;
            tx = x + (GLLib.abs(x0) > GLLib.abs(x1) ? GLLib.abs(x0) : GLLib.abs(x1));
          }
          else
          {
            tx = x;
          }

          int ty;
          if ((transform & 0x2) != 0)
          {
            y0 = -y0;
            y1 = -y1;
            ty = y + (GLLib.abs(y0) > GLLib.abs(y1) ? GLLib.abs(y0) : GLLib.abs(y1));
          }
          else
          {
            ty = y;
          }

          int px0;
          int py1;
          if ((transform & 0x4) != 0)
          {
            int extent = GLLib.abs(y0) > GLLib.abs(y1) ? GLLib.abs(y0) : GLLib.abs(y1);
            int shiftY = ty - y;
            ty = tx - x + y;
            tx = extent + (x - shiftY);
            px0 = -y0;
            py1 = x1;
            x1 = -y1;
            y0 = x0;
          }
          else
          {
            py1 = y1;
            px0 = x0;
          }

          if (this.elementTypes[elementIndex] == 6)
          {
            GLLib.drawLine(tx, ty, tx + px0, ty + y0);
            GLLib.drawLine(tx + px0, ty + y0, tx + x1, ty + py1);
            GLLib.drawLine(tx, ty, tx + x1, ty + py1);
            break;
          }
          GLLib.fillTriangle(tx, ty, tx + px0, ty + y0, x1 + tx, py1 + ty);
        }

        break;
      }
      case 8: {
        int startX = x + tw;
        int startY = y + th;
        int endX;
        if ((transform & 0x1) != 0) {
          endX = x;
        }
        else {
          endX = startX;
          startX = x;
        }

        int endY;
        if ((transform & 0x2) != 0) {
          endY = y;
        }
        else {
          endY = startY;
          startY = y;
        }

        int lastX;
        if ((transform & 0x4) != 0) {
          lastX = startX;
        }
        else {
          lastX = endX;
          endX = startX;
        }

        GLLib.drawGraphicsLine(g, endX, startY, lastX, endY);
        break;
      }
      case 9: {
        int pos = findPrimitiveOffset(elementIndex);
        if (pos != -1) {
          int color1 = this.elementColors[elementIndex];
          int color0 = this.opData[pos] & 0xFFFF;
          color0 = this.opData[(pos + 1)] << 16 & 0xFFFF0000 | color0;
          short dir = this.opData[(pos + 2)];

          int colorA;
          if (((transform & 0x1) != 0) && (dir < 2))
          {
            colorA = color0;
          }
          else
          {
            colorA = color1;
            color1 = color0;
          }

          int colorB;
          if (((transform & 0x2) != 0) && (dir > 1))
          {
            colorB = color1;
          }
          else
          {
            colorB = colorA;
            colorA = color1;
          }

          int direction;
          if (dir == 0)
            direction = 4;
          else if (dir == 1)
            direction = 8;
          else if (dir == 2)
            direction = 16;
          else {
            direction = 32;
          }
          if ((transform & 0x4) != 0)
          {
            if (direction == 4) direction = 16;
            else if (direction == 8) direction = 32;
            else if (direction == 16) direction = 8;
            else if (direction == 32) direction = 4;
          }

          GLLib.fillGradientRect(x, y, tw, th, colorB, colorA, direction);
        }

        break;
      }
      default:
        break;
      }
    }
    else if (measuring == 1)
    {
      if (getElementType(elementIndex) == 5)
      {
        x -= (tw >> 1);
        y -= (th >> 1);
      }

      if (x < boundsMinX) boundsMinX = x;
      if (y < boundsMinY) boundsMinY = y;
      if (x + tw > boundsMaxX) boundsMaxX = (tw + x);
      if (y + th > boundsMaxY) boundsMaxY = (th + y);
    }
    else if ((tw > 0) && (th > 0))
    {
      Image img;

      if ((this.flags & 0x20000000) != 0)
      {
        int srcW;
        int srcH;
        if ((transform & 0x4) != 0)
        {
          srcH = tw;
          srcW = th;
        }
        else
        {
          srcH = th;
          srcW = tw;
        }

        if ((this.flags & 0x20000000) != 0)
        {
          if ((this.images == null) || (this.images[this.currentFrame] == null))
          {
            buildCacheImages(this.currentFrame, 0, 0, 0);
          }

          int ax = 0;
          int ay = 0;

          if ((this.flags & 0x20) != 0)
          {
            ax = this.anchorX[elementIndex];
            ay = this.anchorY[elementIndex];
          }
          else if ((this.flags & 0x2) != 0)
          {
            ax = this.anchorXBytes[elementIndex] & 0xFF;
            ay = this.anchorYBytes[elementIndex] & 0xFF;
          }

          if ((this.flags & 0x40000000) != 0)
          {
            img = this.images[this.currentFrame][this.elementIndices[elementIndex]];
          }
          else
          {
            img = this.images[this.currentFrame][0];
          }

          boolean transformEnabled = GLLib.transformEnabled;
          if (GLLib.getTransformMode() != 0)
          {
            boolean hasAlpha = this.hasTransparency;
            int[] pixels = getTempBuffer(null);

            GLLib.getRgb(img, pixels, 0, srcW, ax, ay, srcW, srcH);

            int[] transformed = GLLib.transformRgb(g, pixels, x, y, w, h, transform, hasAlpha, this.hasSemiTransparency);

            if (transformed == null)
            {
              return;
            }

            w = GLLib.transformedWidth;
            h = GLLib.transformedHeight;

            GLLib.drawRgb(g, transformed, 0, w, x, y, w, h, hasAlpha);

            transform = 0;
          }
          else
          {
            int glTransform = flipIndexH[(transform & 0x7)];

            if (img != null)
            {
              g.drawRegion( img, ax, ay, srcW, srcH, flipIndexH[( transform & 0x7 )], x, y, 0 );
            }
          }
        }
        else
        {
          img = null;
        }
      }
      else
      {
        img = null;
      }

      if ((this.flags & 0x1000008) != 0)
      {
        if ((images != null) && (images[currentFrame] != null))
        {
          img = images[currentFrame][elementIndex];
        }

        int[] pixels;
        if ((cachedPixels != null) && (cachedPixels[currentFrame] != null))
        {
          pixels = cachedPixels[currentFrame][elementIndex];
        }
        else
        {
          pixels = null;
        }

        boolean hasAlpha = this.hasTransparency;

        if (img == null)
        {
          if (pixels == null)
          {
            pixels = decodeModulePixels(elementIndex);
          }

          if (pixels != null)
          {
            boolean transformEnabled = GLLib.transformEnabled;
            if (GLLib.getTransformMode() != 0)
            {
              pixels = GLLib.transformRgb(g, pixels, x, y, w, h, transform, hasAlpha, this.hasSemiTransparency);

              if (pixels == null)
              {
                return;
              }

              hasAlpha = GLLib.transformedAlpha;
              w = GLLib.transformedWidth;
              h = GLLib.transformedHeight;
              transform = 0;
            }

            GLLib.drawRgbFlags(g, pixels, 0, w, x, y, w, h, hasAlpha, hasAlpha, transform);
          }

        }
        else
        {
          boolean transformEnabled = GLLib.transformEnabled;
          if (GLLib.getTransformMode() != 0)
          {
            int[] out = GLLib.transformImage(g, img, x, y, w, h, transform, hasAlpha, this.hasSemiTransparency);
            if (out != null)
            {
              boolean outUseAlpha = GLLib.transformedAlpha;
              int outW = GLLib.transformedWidth;
              GLLib.drawRgb(g, out, 0, outW, x, y, outW, GLLib.transformedHeight, outUseAlpha);
            }
          }
          else
          {
            int moduleW = getWidth(elementIndex);
            int moduleH = getHeight(elementIndex);
            int glTransform = flipIndexH[( transform & 0x7 )];

            if (img != null)
            {
              if ( flipIndexH[( transform & 0x7 )] == 0 )
              {
                g.drawImage( img, x, y, 0 );
              }
              else
              {
                g.drawRegion( img, 0, 0, moduleW, moduleH, flipIndexH[( transform & 0x7 )], x, y, 0 );
              }
            }
          }
        }
      }
    }
  }

  public final void load(byte[] data, int unused) {
    loadData(data, 0, 16777215, 1, null);
  }

  public final void setCharMap(short[] data) {
    this.charRangeCount = data[0];
    this.charRanges = new short[this.charRangeCount][];

    int ptr = 1;

    for (int i = 0; i < this.charRangeCount; i++)
    {
      this.charRanges[i] = new short[2];

      this.charRanges[i][0] = data[(ptr++)];

      this.charRanges[i][1] = data[(ptr++)];
    }

    while (ptr < data.length)
    {
      short bucket = data[(ptr++)];
      short extra = data[(ptr++)];

      short[] arr = new short[(extra << 1) + 2];
      arr[0] = this.charRanges[bucket][0];
      arr[1] = this.charRanges[bucket][1];

      for (int i = 0; i < extra; i++)
      {
        arr[((i << 1) + 2)] = data[(ptr++)];

        arr[((i << 1) + 3)] = data[(ptr++)];
      }

      this.charRanges[bucket] = arr;
    }

    initFontMetrics();
  }

  public final void measureString(String data) {
    measureText(data, null);
  }

  public final void buildCacheImages(int palette, int unused, int lastModule, int copyFrom)
  {
    ensureImageSlots(palette);

    if (this.subImageCount == 0)
    {
      return;
    }

    if (lastModule == -1)
    {
      lastModule = this.subImageCount - 1;
    }

    if ((this.flags & 0x1000008) != 0)
    {
      if (copyFrom >= 0)
      {
        for (int i = 0; i <= lastModule; i++)
        {
          this.images[palette][i] = this.images[copyFrom][i];
        }
      }
      else
      {
        int savedPalette = this.currentFrame;
        this.currentFrame = palette;

        for (int i = 0; i <= lastModule; i++)
        {
          if (getElementType(i) == 0)
          {
            int w = getWidth(i);
            int h = getHeight(i);

            if ((w > 0) && (h > 0))
            {
              int[] pixels = decodeModulePixels(i);

              if (pixels != null)
              {
                buildModuleImage(pixels, w, h, palette, i);
              }

            }

          }

        }

        this.currentFrame = savedPalette;
      }

    }

    if ((this.flags & 0x20000000) != 0)
    {
      try
      {
        if (this.images[palette] == null)
        {
          if ((this.flags & 0x40000000) != 0)
          {
            this.images[palette] = new Image[this.layerCount];
          }
          else
          {
            this.images[palette] = new Image[1];
          }

        }

        byte[] pixels = this.pixelData;

        if ((this.flags & 0x40000000) != 0)
        {
          for (int i = 0; i < this.layerCount; i++)
          {
            int clutSize = this.layerHeights[i] * 3 + 4;
            int aclutSize = this.layerHeights[i] + 4;

            System.arraycopy(this.layerData[i], (clutSize + aclutSize) * palette, this.pixelDataPerPalette[i], 41, clutSize);

            System.arraycopy(this.layerData[i], (clutSize + aclutSize) * palette + clutSize, this.pixelDataPerPalette[i], clutSize + 41 + 8, aclutSize);
          }

        }
        else
        {
          int clutSize = this.paletteSize * 3 + 4;
          int aclutSize = this.paletteSize + 4;

          System.arraycopy(this.paletteData, (clutSize + aclutSize) * palette, pixels, 41, clutSize);

          System.arraycopy(this.paletteData, (clutSize + aclutSize) * palette + clutSize, pixels, clutSize + 41 + 8, aclutSize);
        }

        if ((this.flags & 0x40000000) != 0)
        {
          for (int i = 0; i < this.layerCount; i++)
          {
            this.images[palette][i] = GLLib.createImage(this.pixelDataPerPalette[i], 0, this.pixelDataPerPalette[i].length);
          }
        }
        else
          this.images[palette][0] = GLLib.createImage(pixels, 0, pixels.length);
      }
      catch (Exception unused2)
      {
      }
    }
  }

  final void freeCacheData(boolean releaseAll)
  {
    if ((this.flags & 0x20000000) != 0)
    {
      this.paletteData = null;
    }

    this.paletteData = null;
    this.sequenceTable = null;
    this.palettes = null;
    this.pixelData = null;
    this.pixelOffsets = null;
  }

  final void getAFrameRect(int sequenceIndex, int opOffset, int rectIndex, int[] outRect, int transform, boolean useOffsets)
  {
    int idx = this.animFrameStarts[sequenceIndex] + opOffset;
    int elemId;

    if ((this.flags & 0x200000) != 0)
    {
      elemId = this.glyphIds[idx];
    }
    else
    {
      elemId = this.glyphIdBytes[idx] & 0xFF;
    }

    getFrameRect((this.flags & 0x200000) == 0 ? elemId | (this.glyphAttrs[idx] & 0xC0) << 2 : elemId, rectIndex, outRect, this.glyphAttrs[idx] & 0xF ^ transform);

    if (useOffsets)
    {
      outRect[0] += this.glyphDx[idx];
      outRect[1] = this.glyphDy[idx] + outRect[1];
    }
  }

  final void measureText(String text, char[] chars) {
    if ((text == null) && (chars == null))
    {
      return;
    }

    maxLineWidth = 0;
    textHeight = getLineHeight();

    boolean useStr = text != null;
    int i = lineStart >= 0 ? lineStart : 0;
    int end = useStr ? lineEnd >= 0 ? lineEnd : text.length() : lineEnd >= 0 ? lineEnd : chars.length;
    int cx = 0;

    for (; i < end; i++)
    {
      char curChar = useStr ? text.charAt(i) : chars[i];

      if (curChar == '\\')
      {
        i++;
        if ((useStr ? text.charAt(i) : chars[i]) == '^') {}
      }
      else
      {
        int glyph;
        if (curChar > ' ')
        {
          glyph = mapChar(curChar);
        }
        else
        {
          if (curChar == ' ')
          {
            cx = getSpaceWidth() + cx;
            continue;
          }

          if (curChar == '\n')
          {
            if (cx > maxLineWidth) {
              maxLineWidth = cx;
            }

            textHeight += getAscent() + getLineHeight();
            cx = 0;
            continue;
          }

          if (curChar == '\u0001')
          {
            i++;
            continue;
          }

          if (curChar != '\u0002')
          {
            continue;
          }

          i++;
          glyph = useStr ? (int) text.charAt(i) : (int) chars[i];
        }

        cx = getCharAdvance(glyph) + getLetterSpacing() + cx;

        Math.abs(0);
      }
    }

    if (cx > maxLineWidth) {
      maxLineWidth = cx;
    }
    if (maxLineWidth > 0)
      maxLineWidth -= getLetterSpacing();
  }

  public final void drawPageLimited(Graphics g, String text, short[] breaks, int x, int y, int startLine, int refreshCount, int anchor, int clipX)
  {
    short totalLines = breaks[0];
    int lineHeight = getLineHeight();
    int linesToRefresh;
    if (refreshCount == -1)
    {
      linesToRefresh = totalLines;
    }
    else
    {
      linesToRefresh = refreshCount;
    }

    if (startLine + linesToRefresh > totalLines)
    {
      linesToRefresh = totalLines - startLine;
    }

    int entryHeight = getAscent() + lineHeight;

    if ((anchor & 0x20) != 0)
    {
      y -= (linesToRefresh - 1) * entryHeight;
    }
    else if ((anchor & 0x2) != 0)
    {
      y -= (linesToRefresh - 1) * entryHeight >> 1;
    }

    savedFrame = currentFrame;

    if (clipX >= 0)
    {
      int baseIdx = startLine > 0 ? getLineEnd(breaks, startLine - 1) : 0;

      lineLimit = baseIdx;
      lineLimit = (baseIdx + clipX);
    }

    for (int iLine = startLine; (iLine < totalLines) && (iLine <= startLine + linesToRefresh - 1); iLine++)
    {
      lineStart = (iLine > 0 ? getLineEnd(breaks, iLine - 1) : 0);
      lineEnd = getLineEnd(breaks, iLine);

      if ((lineStart < text.length()) && (text.charAt(lineStart) == '\n'))
      {
        lineStart += 1;
      }

      int iy = y + entryHeight * (iLine - startLine);
      int ix = x;

      if ((anchor & 0x2B) != 0)
      {
        if (this.scalePercent >= 0)
        {
          if ((anchor & 0x8) != 0)
          {
            ix -= (getLineWidth(breaks, iLine) * this.scalePercent >> 8);
          }
          else if ((anchor & 0x1) != 0)
          {
            ix -= (getLineWidth(breaks, iLine) * this.scalePercent >> 9);
          }

        }
        else if ((anchor & 0x8) != 0)
        {
          ix -= getLineWidth(breaks, iLine);
        }
        else if ((anchor & 0x1) != 0)
        {
          ix -= (getLineWidth(breaks, iLine) >> 1);
        }

        if ((anchor & 0x20) != 0)
        {
          iy -= getLineHeight();
        }
        else if ((anchor & 0x2) != 0)
        {
          iy -= (getLineHeight() >> 1);
        }
      }

      drawStringLine(g, text, ix, iy, 0, false);
    }

    lineStart = -1;
    lineEnd = -1;
    lineLimit = -1;

    currentFrame = savedFrame;
  }

  final int getAFrameFlags(int sequenceIndex, int opOffset, int transform)
  {
    return (this.glyphAttrs[(this.animFrameStarts[sequenceIndex] + opOffset)] & 0xF ^ transform);
  }

  final void getAFrameFirstRect(int seqElement, int subElement, int unused, int[] outRect, int transform)
  {
    getAFrameRect(seqElement, subElement, 0, outRect, transform, false);
  }

  public final void paintAFrameImpl(Graphics g, int sequenceIndex, int opIndex, int x, int y, int transform, int unusedA, int unusedB)
  {
    int idx = this.animFrameStarts[sequenceIndex] + opIndex;
    int elemId;

    if ((this.flags & 0x200000) != 0)
    {
      elemId = this.glyphIds[idx];
    }
    else
    {
      elemId = this.glyphIdBytes[idx] & 0xFF;
    }

    int frameId = (this.flags & 0x200000) == 0 ? (this.glyphAttrs[idx] & 0xC0) << 2 | elemId : elemId;

    int dx = (transform & 0x1) != 0 ? this.glyphDx[idx] + 0 : 0 - this.glyphDx[idx];

    int dy = (transform & 0x2) != 0 ? this.glyphDy[idx] + 0 : 0 - this.glyphDy[idx];

    paintFrameInternal(g, frameId, x - dx, y - dy, transform ^ this.glyphAttrs[idx] & 0xF, dx, dy);
  }

  public final void drawPage(Graphics g, String text, short[] breaks, int x, int y, int startLine, int refreshCount, int anchor)
  {
    drawPageLimited(g, text, breaks, x, y, startLine, refreshCount, anchor, -1);
  }

  public final void getAFrameBounds(int[] outBounds, int sequenceIndex, int frameIndex, int x, int y, int anchor)
  {
    boundsMinX = Integer.MAX_VALUE;
    boundsMinY = Integer.MAX_VALUE;
    boundsMaxX = Integer.MIN_VALUE;
    boundsMaxY = Integer.MIN_VALUE;
    measuring = 1;

    paintAFrame(null, sequenceIndex, frameIndex, x, y, anchor);

    measuring = 0;
    outBounds[0] = boundsMinX;
    outBounds[1] = boundsMinY;
    outBounds[2] = boundsMaxX;
    outBounds[3] = boundsMaxY;
  }

  public final short[] wrapText(String text, int maxWidth, boolean w)
  {
    if (lineBreaks == null)
    {
      lineBreaks = new short[250];
    }

    int textLength = text.length();
    short wordWidth = 0;
    boolean hasSpaceSinceBreak = false;
    short lastSpacePos = 0;
    short pos = 1;
    short lineWidth = 0;

    for (int k = 0; k < textLength; k++)
    {
      char c = text.charAt(k);

      if (c == ' ')
      {
        lineWidth = (short)((short) getSpaceWidth() + lineWidth);
        lastSpacePos = (short)k;

        if (lineWidth > maxWidth)
        {
          for (int i = lastSpacePos; i >= 0 && text.charAt(i) == ' '; i--) {
            lineWidth -= (short) getSpaceWidth();
          }

          for (; lastSpacePos < textLength && text.charAt(lastSpacePos) == ' '; lastSpacePos++) {}

          lastSpacePos--;

          lineBreaks[(pos++)] = (short)(lastSpacePos + 1);
          lineBreaks[(pos++)] = lineWidth;

          k = lastSpacePos;
          wordWidth = 0;
          hasSpaceSinceBreak = false;
          lineWidth = 0;
        } else {
          wordWidth = 0;
          hasSpaceSinceBreak = true;
        }
      } else if (c == '\\')
      {
        text.charAt(++k);
      }
      else if (c == '\n')
      {
        lineBreaks[(pos++)] = (short)k;
        lineBreaks[(pos++)] = lineWidth;

        wordWidth = 0;
        lineWidth = 0;
      }
      else
      {
        int glyph;
        if (c < ' ')
        {
          if (c == '\u0001')
          {
            k++;
            continue;
          }
          if (c != '\u0002')
          {
            continue;
          }
          k++;
          glyph = text.charAt(k);
        }
        else
        {
          glyph = mapChar(c);
        }

        if (glyph >= getFrameCount()) {
          glyph = 0;
        }
        int width = getCharAdvance(glyph) + getLetterSpacing();
        wordWidth = (short)((short) width + wordWidth);
        lineWidth = (short)((short) width + lineWidth);

        if ((lineWidth > maxWidth) && (hasSpaceSinceBreak))
        {
          for (int i = lastSpacePos; i >= 0 && text.charAt(i) == ' '; i--) {
            lineWidth -= (short) getSpaceWidth();
          }

          lineBreaks[(pos++)] = (short)(lastSpacePos + 1);
          lineBreaks[(pos++)] = (short)(lineWidth - wordWidth);

          k = lastSpacePos;
          hasSpaceSinceBreak = false;
          lineWidth = 0;
        }
      }
    }

    lineBreaks[(pos++)] = (short)textLength;
    lineBreaks[(pos++)] = lineWidth;

    lineBreaks[0] = (short)(pos / 2);

    return lineBreaks;
  }

  public final int getAFrameTime(int sequenceIndex, int opIndex)
  {
    int opOffset = this.animFrameStarts[sequenceIndex] + opIndex;
    return this.glyphOffsets[opOffset] & 0xFF;
  }

  final int getAFrameBaseFlags(int sequenceIndex, int opIndex)
  {
    return this.glyphAttrs[(this.animFrameStarts[sequenceIndex] + opIndex)] & 0xF;
  }

  final int getAFrameOffsetX(int sequenceIndex, int opIndex)
  {
    int opOffset = this.animFrameStarts[sequenceIndex] + opIndex;
    return this.glyphDx[opOffset];
  }

  final int getAFrameOffsetY(int sequenceIndex, int opIndex)
  {
    int opOffset = this.animFrameStarts[sequenceIndex] + opIndex;
    return this.glyphDy[opOffset];
  }

  public final void drawString(Graphics g, String text, int x, int y, int anchor)
  {
    drawStringLine(g, text, x, y, anchor, true);
  }

  final int getAFrameFrame(int sequenceIndex, int opIndex)
  {
    int idx = this.animFrameStarts[sequenceIndex] + opIndex;
    int elemId;

    if ((this.flags & 0x200000) != 0)
    {
      elemId = this.glyphIds[idx];
    }
    else
    {
      elemId = this.glyphIdBytes[idx] & 0xFF;
    }

    return (this.flags & 0x200000) == 0 ? elemId | (this.glyphAttrs[idx] & 0xC0) << 2 : elemId;
  }

  final void fadePalette(int paletteCount, int paletteIndex)
  {
    setPaletteAlpha(0, 127, this.hasTransparency, this.hasSemiTransparency);
  }

  final void blendPaletteAlpha(int palette, int alphaSource)
  {
    this.hasTransparency = true;
    this.hasSemiTransparency = true;

    for (int i = 0; i < this.palettes[palette].length; i++)
    {
      if (((this.palettes[palette][i] & 0xFFFFFF) == 16711935) || (this.palettes[palette][i] >> 24 == 0))
      {
        continue;
      }

      this.palettes[palette][i] &= 0xFFFFFF;
      this.palettes[palette][i] |= (this.palettes[alphaSource][i] & 0xFF0000) << 8;
    }
  }

  public final void copyPalette(int fromPalette, int toPalette)
  {
    System.arraycopy(this.palettes[fromPalette], 0, this.palettes[toPalette], 0, this.palettes[fromPalette].length);
  }

  final void drawMultilineString(Graphics g, String text, int x, int y, int anchor)
  {
    drawMultilineRange(g, text, x, y, anchor, 0, text.length());
  }

  public final void getFrameBounds(int[] outBounds, int frame, int x, int y, int transform)
  {
    getFrameBoundsInternal(outBounds, frame, x, y, transform, false);
  }

  public final void paintAFrame(Graphics g, int sequenceIndex, int frameIndex, int x, int y, int anchor)
  {
    paintAFrameImpl(g, sequenceIndex, frameIndex, x, y, anchor, 0, 0);
  }

  final void paintFrameModules(Graphics g, int sequenceIndex, int x, int y, int transform, int anchorX, int anchorY)
  {
    int opOffset = getFrameModuleCount(sequenceIndex);

    if (opOffset > 0)
    {
      for (int o = 0; o < opOffset; o++)
      {
        paintFrameModule(g, sequenceIndex, o, x, y, transform, anchorX, anchorY);
      }

    }

  }

  public final int[] getMarkerPositions(int sequenceIndex, int filterFlags, int[] outBuffer)
  {
    return collectMarkers(sequenceIndex, outBuffer, 0, filterFlags);
  }

  public final int getAnimFrameCount(int anim)
  {
    return this.animFrameCounts[anim] & 0xFF;
  }

  final int getElementType(int elementIndex)
  {
    return this.elementTypes != null ? (int) this.elementTypes[elementIndex] : 0;
  }

  final int getFrameWidth(int frameIndex)
  {
    return (this.flags & 0x400 | this.renderFlags & 0x4) == 0 ? this.boxBytes[((frameIndex << 2) + 2)] & 0xFF : this.boxShorts[((frameIndex << 2) + 2)] & 0xFFFF;
  }

  final int getFrameHeight(int frameIndex)
  {
    return (this.flags & 0x400 | this.renderFlags & 0x4) == 0 ? this.boxBytes[((frameIndex << 2) + 3)] & 0xFF : this.boxShorts[((frameIndex << 2) + 3)] & 0xFFFF;
  }

  final int getFrameOffsetX(int frameIndex)
  {
    return (this.flags & 0x400 | this.renderFlags & 0x4) == 0 ? (int) this.boxBytes[(frameIndex << 2)] : (int) this.boxShorts[(frameIndex << 2)];
  }

  final int getFrameOffsetY(int frameIndex)
  {
    return (this.flags & 0x400 | this.renderFlags & 0x4) == 0 ? (int) this.boxBytes[((frameIndex << 2) + 1)] : (int) this.boxShorts[((frameIndex << 2) + 1)];
  }

  public final int[] getAllMarkerPositions(int sequenceIndex)
  {
    return collectMarkers(sequenceIndex, (int[])null, 0, -1);
  }

  final int getFrameRectCount(int sequenceIndex)
  {
    return this.frameBounds != null ? this.frameBounds[(sequenceIndex + 1)] - this.frameBounds[sequenceIndex] : 0;
  }

  public final void setFrame(int newFrame)
  {
    if ((newFrame < this.paletteCount) && (newFrame >= 0))
    {
      this.currentFrame = newFrame;
    }
  }

  final void blendWithLastPalette(int frameIndex)
  {
    blendPaletteAlpha(frameIndex, this.paletteCount - 1);
  }

  final void setPaletteMap(int map, byte[] newOffsets)
  {
    if (paletteMaps[map] == null)
    {
      paletteMaps[map] = new short[subImageCount];
      for (int i = 0; i < subImageCount; i++)
      {
        paletteMaps[map][i] = (short)i;
      }
    }

    if (newOffsets != null)
    {
      int ptr = 0;

      while (ptr < newOffsets.length)
      {
        int k = (newOffsets[(ptr++)] & 0xFF) + ((newOffsets[(ptr++)] & 0xFF) << 8);
        int v = (newOffsets[(ptr++)] & 0xFF) + ((newOffsets[(ptr++)] & 0xFF) << 8);

        paletteMaps[map][k] = (short)v;
      }
    }
  }

  final String wrapString(String text, int maxWidth)
  {
    String tempStr = "";

    short[] lineBreaks = wrapText(text, maxWidth, false);

    short oldline = 0;
    for (int i = 0; i < lineBreaks[0]; i++)
    {
      if ((oldline != 0) && ((oldline >= text.length()) || (text.charAt(oldline) != '\n')))
      {
        tempStr = new StringBuffer().append(tempStr).append("\n").toString();
      }

      tempStr = new StringBuffer().append(tempStr).append(text.substring(oldline, lineBreaks[((i << 1) + 1)])).toString();

      oldline = lineBreaks[((i << 1) + 1)];
    }

    return tempStr;
  }

  final int getAnimCount()
  {
    return this.animFrameCounts == null ? 0 : this.animFrameCounts.length;
  }

  final int getFrameCount()
  {
    int count = 0;

    if ((this.flags & 0x800) != 0)
    {
      if (this.elementIds != null)
      {
        count = this.elementIds.length;
      }

    }
    else if (this.elementOffsets != null)
    {
      count = this.elementOffsets.length;
    }

    return count;
  }

  final int getAscent()
  {
    int step = this.frameHeight;

    if (this.scalePercent >= 0)
    {
      step = step * this.scalePercent >> 8;
    }

    return step;
  }

  final int getLineHeight()
  {
    int oy = this.baseline;

    if (this.scalePercent >= 0)
    {
      oy = oy * this.scalePercent >> 8;
    }

    return oy;
  }

  public final void drawCell(Graphics g, int frame, int x, int y, int transform)
  {
    paintFrameInternal(g, frame, x, y, transform, 0, 0);
  }
}
