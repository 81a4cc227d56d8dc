/*
 * Loads a packed sprite resource and draws it: elements (palette-indexed bitmaps or coloured
 * primitives), composites that place elements or nested composites at offsets, and animation
 * entries that place composites. loadSpriteData reads the tables in a fixed order, each reader
 * returning the position where the next begins, then reads palettes and pixel data. Drawing goes
 * from drawFrameTransformed or drawFrame through drawAllParts and drawPart, which compose flip and
 * axis-swap bits, down to drawFrameOp. Characters map to composites, so the sheet also serves as a
 * bitmap font with escapes. Text range, measured size, bounds and measureMode live in static
 * fields shared by all instances.
 */
package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

public final class SpriteSheet {
   /**
    * All elements' encoded pixel bytes, concatenated; partDataOffset gives where each element's
    * run starts, and decodePixels reads from there.
    */
   private byte[] pixelData;
   /**
    * Shared by all instances: decodePixels writes only here, so pixels returned by framePixels
    * stay valid only until the next decode by any sheet.
    */
   static int[] pixelBuffer;
   /**
    * Second scratch buffer, handed out by getPixelBuffer when the caller already holds
    * pixelBuffer, so flipPixels can read one buffer and write the other.
    */
   static int[] altPixelBuffer;
   /**
    * Bit flags from the resource header that choose field widths and optional sections; for
    * example 1024 selects 16-bit offsets and bounds, 16 selects 16-bit element sizes, and 16777216
    * enables palettes and pixel data.
    */
   private int formatFlags;
   /**
    * Start of each element's bytes within pixelData, indexed by element number and built in
    * readPalettes.
    */
   private int[] partDataOffset;
   public int paletteCount;
   /**
    * Up to 16 palette slots of ARGB ints; activePalette selects the one that decodePixels uses.
    */
   int[][] palettes;
   private int paletteSize;
   /**
    * Pixel encoding id read after the palettes; decodePixels picks its decoder by exact match and
    * writes nothing for an id it does not know.
    */
   private short compressionType;
   /**
    * Set when any palette entry or the pixel encoding is not fully opaque; it decides whether
    * drawn pixels are treated as transparent.
    */
   private boolean hasTransparency;
   /**
    * Set when an alpha value lies strictly between fully transparent and fully opaque, or when the
    * encoding carries per-pixel alpha.
    */
   private boolean hasAlphaBlend;
   /**
    * For each composite part, the element it draws, or the nested composite when part flag 16 is
    * set.
    */
   private byte[] partPalette;
   private short[] offsetX;
   private short[] offsetY;
   /**
    * For each part, the low 3 bits are its transform, and value 4 within them also swaps the
    * element's width and height for placement; value 16 marks a nested composite.
    */
   private byte[] partFlags;
   /**
    * Optional per-part byte, present when format flag 16384 is set; drawPart copies it into
    * activePalette unless runtime flag 16 is set.
    */
   private byte[] partExtra;
   /**
    * Mask and shift that split a run-length byte into a palette index and a repeat count;
    * readPalettes derives both from paletteSize.
    */
   private int indexMask;
   private int indexShift;
   /**
    * Up to 16 optional element remapping tables; paletteIndex picks one, and -1 disables
    * remapping.
    */
   private short[][] paletteRemap;
   /**
    * Part count of each composite, read as an unsigned byte, so a composite holds at most 255
    * parts.
    */
   private byte[] frameParts;
   /**
    * Element sizes are stored as shorts and read back unsigned, so 16-bit sizes up to 65535 keep
    * their value.
    */
   private short[] frameWidths;
   private short[] frameHeights;
   private short[] anchorX;
   private short[] anchorY;
   private byte[] itemSeq;
   /**
    * For each animation entry, the composite it draws, stored as a byte unless format flag 2097152
    * selects the 16-bit partImageWide.
    */
   private byte[] partImage;
   private short[] partImageWide;
   byte[] partLayer;
   byte[] partDx;
   byte[] partDy;
   private byte[] partTransform;
   /**
    * Per animation, a type byte returned by getFrameType; partStart gives the animation's first
    * entry.
    */
   private byte[] frameType;
   private short[] frameStart;
   /**
    * Index of each animation's first entry in the partImage, partDx, partDy and partTransform
    * arrays.
    */
   public short[] partStart;
   /**
    * Four values per composite: left, top, width, height. The 8-bit form is used only when neither
    * format flag 1024 nor runtime flag 4 is set, and every bounds accessor repeats that test.
    */
   private byte[] partCoords8;
   private short[] partCoords16;
   private byte[] hitBoxes8;
   private short[] hitBoxes16;
   /**
    * Prefix sums of hit-box counts per composite, one entry longer than the composite count, so
    * composite c owns boxes hitStart[c] to hitStart[c+1]-1.
    */
   private short[] hitStart;
   /**
    * Flat extra values for arc, triangle and gradient elements; polyIndex holds (element, offset)
    * pairs into it, which findPolyIndex scans.
    */
   private short[] polyData;
   private short[] polyIndex;
   /**
    * Images built by prepareFrames, indexed by [palette][element]; drawFrameOp uses a cached Image
    * in preference to decoding on every draw.
    */
   private Image[][] imageCache;
   /**
    * Number of element entries read by readPartTable; this is not the composite count, which
    * getFrameCount returns.
    */
   private int frameCount;
   /**
    * Runtime option bits: 4 forces 16-bit bounds and 16 stops parts from overriding the palette.
    */
   private int runtimeFlags;
   private boolean underline = false;
   private boolean bold = false;
   /**
    * Which paletteRemap table applies, or -1 for none; set to -1 at load.
    */
   int paletteIndex;
   /**
    * Palette slot used for decoding and for image cache lookup; the text code changes it on
    * escapes and restores it through savedPalette.
    */
   int activePalette;
   private short charBuckets;
   /**
    * Hash buckets of (character, composite) pairs built by setCharMap; the first pair of each
    * bucket is checked before its overflow pairs.
    */
   private short[][] charMap;
   /**
    * Offset added to a text line's y, equal to the negated y of the first part of composite 0.
    */
   private int leftPad;
   public int lineGap;
   private int topPad;
   private int spaceWidth;
   private byte[] drawOp;
   private int[] frameColor;
   private int cachedA = -1;
   private int cachedB = -1;
   /**
    * Fixed-point text scale where 256 would be full size, or -1 for none; drawTextScaled sets it
    * to scale*255/100, so scale 100 gives 255.
    */
   private int textScale = -1;
   /**
    * Shared 600-short result of wrapTextBreaks; each call overwrites the previous table.
    */
   private static short[] wrapBuffer;
   /**
    * Results of the last measureText: the widest line and the total height.
    */
   private static int textWidth;
   private static int textHeight;
   /**
    * Character range for measureText and drawTextLine, where -1 means from the start or to the
    * end; drawFormattedLines sets both per line and resets them to -1.
    */
   private static int textPos;
   private static int textEnd;
   private static int textLimit;
   /**
    * Running bounds filled while measureMode is 1; they are reset to extreme values before each
    * measure so the first element always replaces them.
    */
   private static int boundsLeft;
   private static int boundsTop;
   private static int boundsRight;
   private static int boundsBottom;
   /**
    * Equals 1 while measuring; drawFrameOp then records bounds instead of painting, and drawPart
    * skips offset scaling.
    */
   private static int measureMode;
   /**
    * Palette to restore after text drawing; it is static, so every text call shares it.
    */
   private static int savedPalette;
   private static boolean initialized;
   private static final boolean ready;
   static int canvasWidth;
   static int canvasHeight;
   private static int[] unusedArray;
   /**
    * Set by renderFrame to whether any pixel matched the key colour.
    */
   static boolean keyColorFound;
   /**
    * Maps the 3-bit transform to the value drawRegion takes; a mapped value of 0 draws the image
    * without a transform.
    */
   private static int[] rotateTable;
   /**
    * flipHTable, flipVTable and rotate180Table give the transform that results from applying a
    * horizontal flip, a vertical flip or the bit-4 transform on top of a part's own 3-bit
    * transform.
    */
   private static int[] flipHTable;
   private static int[] flipVTable;
   private static int[] rotate180Table;
   /**
    * Scratch rectangle that loadSpriteData reuses for each composite's measured bounds.
    */
   private static int[] frameRect;

   /**
    * Exclusive end index of line idx in a wrapTextBreaks table; the +1 skips the line count at
    * index 0.
    */
   private static final int entryOffset(short[] buf, int idx) {
      return buf[idx * 3 + 1];
   }

   /**
    * Draws part partIdx of composite frame relative to frameX, frameY. A part's offset is mirrored
    * by also subtracting its span, so with drawX 3 and a 10-wide element a horizontal flip gives
    * dx = -13, covering -13..-3 instead of 3..13. The part's flags and the caller's transform are
    * composed through the lookup tables, and the part then goes to drawFrameInternal if it is a
    * nested composite or to drawFrameOp if it is an element.
    */
   private void drawPart(Graphics g, int frame, int partIdx, int frameX, int frameY, int transform, int mode, int alpha) {
      int i = this.frameStart[frame] + partIdx;
      int flags = this.partFlags[i] & 255;
      int module = this.partPalette[i] & 255;
      // A part's own palette byte changes activePalette, and the change remains after this call
      // returns.
      if ((this.formatFlags & 16384) != 0 && (this.runtimeFlags & 16) == 0) {
         this.activePalette = this.partExtra[i] & 255;
      }

      int target;
      // Remapping applies only to elements; nested composites (flag 16) are used as stored.
      if ((flags & 16) == 0 && this.paletteIndex >= 0) {
         target = this.paletteRemap[this.paletteIndex][module];
      } else {
         target = module;
      }

      int moduleW = 0;
      int moduleH = 0;
      // Nested composites keep a span of 0, so flips only negate their offset.
      if ((flags & 16) == 0) {
         moduleW = this.getFrameWidth(target);
         moduleH = this.getFrameHeight(target);
      }

      short drawX = this.offsetX[i];
      short drawY = this.offsetY[i];
      int spanX;
      int spanY;
      // With the axis-swap bit set, the element's width and height trade roles in the flip
      // offsets.
      if ((flags & 4) != 0) {
         spanY = moduleW;
         spanX = moduleH;
      } else {
         spanY = moduleH;
         spanX = moduleW;
      }

      int dx;
      if ((transform & 1) != 0) {
         flags = flipHTable[flags & 7] | flags & -8;
         dx = -drawX - spanX;
      } else {
         dx = drawX;
      }

      int dy;
      if ((transform & 2) != 0) {
         flags = flags & -8 | flipVTable[flags & 7];
         dy = -drawY - spanY;
      } else {
         dy = drawY;
      }

      int outX;
      // The axis swap turns the flipped (dx, dy) into (-dy - spanY, dx).
      if ((transform & 4) != 0) {
         flags = flags & -8 | rotate180Table[flags & 7];
         outX = -dy - spanY;
         dy = dx;
      } else {
         outX = dx;
      }

      // Percent scaling of offsets (100 leaves them unchanged) is skipped while measuring, so
      // measured bounds are unscaled.
      if (GraphicsHelper.isEffectEnabled(13) && measureMode != 1) {
         int sx = GraphicsHelper.getScaleX();
         int sy = GraphicsHelper.getScaleY();
         outX = sx * outX / 100;
         dy = dy * sy / 100;
      }

      int x = outX + frameX;
      int y = frameY + dy;
      // drawFrameOp applies paletteRemap itself, so the original module index is passed here, not
      // target.
      if ((flags & 16) != 0) {
         this.drawFrameInternal(g, target, x, y, flags & 15, mode, alpha);
      } else {
         this.drawFrameOp(g, module, x, y, flags & 15);
      }

   }

   /**
    * Draws a whole string through drawTextLine; with flush set, palette escapes inside the string
    * are undone at the end.
    */
   private void drawText(Graphics g, String text, int x, int y, int anchor, boolean flush) {
      this.drawTextLine(g, text, null, x, y, anchor, flush, true);
   }

   /**
    * Draws characters textPos..textEnd of text, or the whole string when both are -1. It first
    * calls measureText so the anchor bits can shift the origin: 8 subtracts the full width, 1 half
    * the width, 32 the height and 2 half the height. A backslash followed by '_' or '^' toggles
    * underline or bold, and a backslash followed by a digit selects the palette of that digit.
    * Code 1 followed by a character selects that palette, or restores savedPalette for 255. Code 2
    * followed by a character draws that composite number. Nothing is drawn for null text.
    */
   private void drawTextLine(Graphics g, String text, char[] chars, int x, int y, int anchor, boolean flush, boolean allowWrap) {
      if (text != null) {
         int drawY;
         if (this.textScale >= 0) {
            // With scaling the pad scales too: leftPad 10 at textScale 510 gives 10*510>>8 = 19.
            drawY = y + (this.leftPad * this.textScale >> 8);
         } else {
            drawY = y + this.leftPad;
         }

         boolean useString = text != null;
         this.measureText(text, null);
         if ((anchor & 43) != 0) {
            if ((anchor & 8) != 0) {
               x -= textWidth;
            } else if ((anchor & 1) != 0) {
               x -= textWidth >> 1;
            }

            if ((anchor & 32) != 0) {
               drawY -= textHeight;
            } else if ((anchor & 2) != 0) {
               drawY -= textHeight >> 1;
            }
         }

         // Saving the palette here lets the restore at the end undo palette escapes met inside the
         // string.
         if (flush) {
            savedPalette = this.activePalette;
         }

         int index = textPos >= 0 ? textPos : 0;
         int count;
         if (useString) {
            count = textEnd >= 0 ? textEnd : text.length();
         } else {
            count = textEnd >= 0 ? textEnd : chars.length;
         }

         // textLimit caps how many characters are drawn even when the range is longer.
         int limit = textLimit >= 0 && count > textLimit ? textLimit : count;
         int drawX = x;
         for (; index < limit; ++index) {
            char ch = useString ? text.charAt(index) : chars[index];
            // A backslash and its code character are consumed together and draw nothing.
            if (ch == '\\') {
               ++index;
               char code = useString ? text.charAt(index) : chars[index];
               if (code == '_') {
                  this.underline = !this.underline;
               } else if (code == '^') {
                  this.bold = !this.bold;
               } else {
                  // Any other code becomes a palette number, so '3' gives 3; setPalette ignores
                  // values outside 0..paletteCount-1.
                  this.setPalette((code & 255) - 48);
               }
            } else {
               int frame;
               if (ch > ' ') {
                  frame = this.charToFrame(ch);
               } else {
                  if (ch == ' ') {
                     // An underlined space draws the '_' glyph centred in the space width.
                     if (this.underline) {
                        int ufr = this.charToFrame(95);
                        this.drawFrame(g, ufr, drawX + (this.getSpaceWidth() - this.charAdvance(ufr) >> 1), drawY, 0);
                     }

                     drawX += this.getSpaceWidth();
                     continue;
                  }

                  if (ch == '\n') {
                     // A newline moves down one line height plus the pad and returns to the
                     // starting x, which already includes the anchor shift.
                     drawY += this.getLineHeight() + this.getTopPad();
                     drawX = x;
                     continue;
                  }

                  if (ch == 1) {
                     ++index;
                     char code = useString ? text.charAt(index) : chars[index];
                     if (code < this.paletteCount) {
                        this.setPalette(code);
                     }

                     // Code 255 restores the palette saved at the start of a flushed call.
                     if (code == 255) {
                        this.activePalette = savedPalette;
                     }
                     continue;
                  }

                  // Other control characters below space are skipped without drawing.
                  if (ch != 2) {
                     continue;
                  }

                  ++index;
                  if (useString) {
                     frame = text.charAt(index);
                  } else {
                     frame = chars[index];
                  }
               }

               this.drawFrame(g, frame, drawX, drawY, 0);
               if (this.underline) {
                  int ufr = this.charToFrame(95);
                  this.drawFrame(g, ufr, drawX + (this.charAdvance(frame) - this.charAdvance(ufr) >> 1), drawY, 0);
               }

               // Bold draws the glyph a second time one pixel to the right, and that pixel also
               // widens the advance.
               if (this.bold) {
                  ++drawX;
                  this.drawFrame(g, frame, drawX, drawY, 0);
               }

               // The advance comes from the x offset of the glyph composite's first part, scaled
               // by textScale when it is set.
               drawX += this.charAdvance(frame) + this.getCharSpacing();
            }
         }

         if (flush) {
            this.activePalette = savedPalette;
         }
      }

   }

   /**
    * Draws lines from firstLine onward out of a wrapTextBreaks table, at most maxLines of them (-1
    * for all), one line step apart. For each line it points textPos and textEnd at the line's
    * slice, restores the line's recorded palette, bold and underline, computes x from the recorded
    * width, and draws the line unanchored. Lines wholly outside the clip, with one line step of
    * margin, are skipped, and the loop stops at the first line below it. Palette, bold, underline
    * and the static text range are restored afterwards.
    */
   private void drawFormattedLines(Graphics g, String text, short[] lineTable, int x, int y, int firstLine, int maxLines, int anchor, int reserved) {
      short totalLines = lineTable[0];
      int gap = this.getTopPad();
      if (maxLines == -1) {
         maxLines = totalLines;
      }

      // Clamps to the lines that remain: 5 lines with firstLine 3 and maxLines 4 leave 2.
      if (firstLine + maxLines > totalLines) {
         maxLines = totalLines - firstLine;
      }

      int lineStep = this.getLineHeight() + gap;
      // Bottom or middle anchoring moves the first line up so that the last line, or the middle of
      // the block, sits at y.
      if ((anchor & 32) != 0) {
         y -= (maxLines - 1) * lineStep;
      } else if ((anchor & 2) != 0) {
         y -= (maxLines - 1) * lineStep >> 1;
      }

      savedPalette = this.activePalette;
      boolean lastBold = this.bold;
      boolean lastUnderline = this.underline;
      int clipTop = GraphicsHelper.getClipY(g);
      int clipBottom = GraphicsHelper.getClipHeight(g) + clipTop;
      int minY = clipTop - lineStep;
      int maxY = clipBottom + lineStep;
      int line = 0;

      for (; firstLine < totalLines && line <= maxLines - 1; ++firstLine, ++line) {
         // Each line starts where the previous one ended; a line broken at a newline begins on the
         // '\n' itself, which is stepped over here.
         textPos = firstLine > 0 ? entryOffset(lineTable, firstLine - 1) : 0;
         textEnd = entryOffset(lineTable, firstLine);
         if (textPos < text.length() && text.charAt(textPos) == '\n') {
            ++textPos;
         }

         int lineY = y + line * lineStep;
         // minY and maxY extend the clip by one line step, so partly visible lines still draw.
         if (lineY >= minY) {
            if (lineY > maxY) {
               break;
            }

            int lineX;
            if ((anchor & 43) != 0) {
               if (this.textScale >= 0) {
                  if ((anchor & 8) != 0) {
                     // With scaling, the stored width is multiplied by textScale: >>8 gives the
                     // full scaled width and >>9 gives half of it.
                     lineX = x - (entryWidth(lineTable, firstLine) * this.textScale >> 8);
                  } else if ((anchor & 1) != 0) {
                     lineX = x - (entryWidth(lineTable, firstLine) * this.textScale >> 9);
                  } else {
                     lineX = x;
                  }
               } else if ((anchor & 8) != 0) {
                  lineX = x - entryWidth(lineTable, firstLine);
               } else if ((anchor & 1) != 0) {
                  lineX = x - (entryWidth(lineTable, firstLine) >> 1);
               } else {
                  lineX = x;
               }

               // Vertical anchors also remove the pad, or half of it, from each line.
               if ((anchor & 32) != 0) {
                  lineY -= this.getTopPad();
               } else if ((anchor & 2) != 0) {
                  lineY -= this.getTopPad() >> 1;
               }
            } else {
               lineX = x;
            }

            // entry flags: low 12 bits palette, 0x1000 bold, 0x2000 underline
            int info = entryFlags(lineTable, firstLine);
            this.bold = (info & 4096) != 0;
            this.underline = (info & 8192) != 0;
            this.setPalette(info & 4095);
            // Anchor 0 and flush false are passed because positioning is done here and the palette
            // is restored once after the loop.
            this.drawText(g, text, lineX, lineY, 0, false);
         }
      }

      textPos = -1;
      textEnd = -1;
      textLimit = -1;
      this.activePalette = savedPalette;
      this.bold = lastBold;
      this.underline = lastUnderline;
   }

   /**
    * Writes the bounds of composite frame into buf as left, top, right, bottom, measured at origin
    * 0,0 with no transform.
    */
   private void measureArray(int[] buf, int frame, int x, int y, int transform) {
      this.drawFrameTransformedInternal(buf, frame, 0, 0, 0, false);
   }

   /**
    * Measures by running the normal draw path with a null Graphics while measureMode is 1, so
    * drawFrameOp only grows the static bounds. The result is left, top, right, bottom, with right
    * and bottom exclusive because they are x + w and y + h.
    */
   private void measureToArray(int[] buf, int frame, int x, int y, int transform, boolean applyAlpha) {
      boundsLeft = Integer.MAX_VALUE;
      boundsTop = Integer.MAX_VALUE;
      boundsRight = Integer.MIN_VALUE;
      boundsBottom = Integer.MIN_VALUE;
      measureMode = 1;
      this.drawFrame((Graphics) null, frame, x, y, transform);
      measureMode = 0;
      buf[0] = boundsLeft;
      buf[1] = boundsTop;
      buf[2] = boundsRight;
      buf[3] = boundsBottom;
   }

   // returns a shared scratch buffer that is not the one passed in
   public static int[] getPixelBuffer(int[] buf) {
      int[] result;
      if (buf != null && buf == pixelBuffer) {
         if (buf != null && buf == altPixelBuffer) {
            result = null;
         } else {
            if (altPixelBuffer == null) {
               altPixelBuffer = new int[25600];
            }

            result = altPixelBuffer;
         }
      } else {
         if (pixelBuffer == null) {
            pixelBuffer = new int[25600];
         }

         result = pixelBuffer;
      }

      return result;
   }

   /**
    * Hashes code into a bucket as code % charBuckets, checks the bucket's first pair, and then
    * scans its overflow pairs two shorts at a time. For example, with 10 buckets 'A' (65) goes to
    * bucket 5. A character that is not found yields composite 1, and a sheet with no character map
    * yields 0.
    */
   private int charToFrame(int code) {
      int frame = 0;
      if (this.charMap != null) {
         int idx = code % this.charBuckets;
         if (this.charMap[idx][0] == code) {
            frame = this.charMap[idx][1];
         } else {
            int i = 2;
            int len = this.charMap[idx].length;

            while (i < len && this.charMap[idx][i] != code) {
               i += 2;
            }

            if (i >= len) {
               frame = 1;
            } else {
               frame = this.charMap[idx][i + 1];
            }
         }
      }

      return frame;
   }

   /**
    * Decodes element frame with the active palette into the shared pixelBuffer and returns it, or
    * returns null when there is no pixel data or no palette.
    */
   private int[] framePixels(int frame) {
      return this.hasPixelData() && this.decodePixels(this.pixelData, this.partDataOffset[frame], this.getFrameWidth(frame), this.getFrameHeight(frame)) ? pixelBuffer : null;
   }

   /**
    * The glyph width is the x offset stored in the composite's first part; at textScale 510 an
    * offset of 8 gives 8*510>>8 = 15.
    */
   private final int charAdvance(int frame) {
      return this.textScale >= 0 ? this.getFrameOffsetX(frame, 0) * this.textScale >> 8 : this.getFrameOffsetX(frame, 0);
   }

   private int getPartCount(int frame) {
      return this.frameParts[frame] & 255;
   }

   /**
    * Allocates the outer array by paletteCount and each inner array by element count on first use;
    * palIdx must be below paletteCount.
    */
   private void ensureImageCache(int palIdx) {
      if (this.imageCache == null) {
         this.imageCache = new Image[this.paletteCount][];
      }

      if (this.imageCache[palIdx] == null) {
         this.imageCache[palIdx] = new Image[this.frameCount];
      }

   }

   /**
    * Called on the first primitive entry; the arrays are sized once to the element count and
    * shared by all later entries.
    */
   private void ensureFrameOps(int frameCount) {
      if (this.drawOp == null) {
         this.drawOp = new byte[frameCount];

         for (int i = 0; i < frameCount; ++i) {
            this.drawOp[i] = 0;
         }
      }

      if (this.frameColor == null) {
         this.frameColor = new int[frameCount];
      }

   }

   /**
    * Elements without a primitive type read 0, meaning a bitmap; drawOp stays null when the
    * resource has no primitives.
    */
   private int getDrawOp(int frame) {
      return this.drawOp != null ? this.drawOp[frame] : 0;
   }

   int getFrameWidth(int frame) {
      return this.frameWidths[frame] & '\uffff';
   }

   int getFrameHeight(int frame) {
      return this.frameHeights[frame] & '\uffff';
   }

   /**
    * Returns the polyData offset for element frame, or -1 when the element has no extra values;
    * the cost grows linearly with the number of such elements.
    */
   private int findPolyIndex(int frame) {
      if (this.polyIndex != null) {
         for (int i = 0; i < this.polyIndex.length; i += 2) {
            if (this.polyIndex[i] == frame) {
               return this.polyIndex[i + 1];
            }
         }
      }

      return -1;
   }

   /**
    * Pixel width recorded for line idx.
    */
   private static final int entryWidth(short[] buf, int idx) {
      return buf[idx * 3 + 2];
   }

   private void drawFrameInternal(Graphics g, int frame, int x, int y, int transform, int mode, int alpha) {
      this.drawAllParts(g, frame, x, y, transform, mode, alpha);
   }

   private void drawFrameTransformedInternal(int[] buf, int frame, int x, int y, int transform, boolean flipH) {
      this.measureToArray(buf, frame, x, y, transform, true);
   }

   /**
    * Decodes w*h pixels of one element, starting at src[offset], into pixelBuffer: compressionType
    * chooses the decoder, and indices are mapped through the active palette. Returns true whenever
    * the active palette exists, even when the id matches no decoder and nothing is written.
    * Returns false when there are no palettes or the active slot is empty; in that case only the
    * buffer allocation happens.
    */
   private boolean decodePixels(byte[] src, int offset, int w, int h) {
      int pos = 0;
      int total = w * h;
      if (pixelBuffer == null) {
         pixelBuffer = new int[25600];
      }

      if (this.palettes != null) {
         int[] pal = this.palettes[this.activePalette];
         if (pal != null) {
            if (this.compressionType == 25840) {
               // each byte packs a palette index and a repeat count
               while (pos < total) {
                  int b = src[offset++] & 255;
                  int color = pal[this.indexMask & b];
                  int count = b >> this.indexShift;

                  // The test count-- >= 0 writes count + 1 pixels: with 16 palette entries (mask
                  // 15, shift 4), byte 53 gives index 5 and 4 pixels.
                  while (count-- >= 0) {
                     pixelBuffer[pos++] = color;
                  }
               }
            } else if (this.compressionType == 10225) {
               // A byte above 127 starts a run of b - 128 copies of the colour named by the next
               // byte; any other byte is a single palette index, so 130 followed by 7 gives two
               // pixels of entry 7.
               while (pos < total) {
                  int b = src[offset++] & 255;
                  if (b > 127) {
                     int color = pal[src[offset++] & 255];
                     int count = b - 128;

                     while (count-- > 0) {
                        pixelBuffer[pos++] = color;
                     }
                  } else {
                     pixelBuffer[pos++] = pal[b];
                  }
               }
            } else if (this.compressionType == 22258) {
               // p and out start one before their first slot because both are pre-incremented. A
               // negative control byte r gives r + 128 literal indices, and a non-negative one
               // gives r copies of the next index. Both loops write at least one pixel, so a run
               // of 0 still writes one.
               int p = offset - 1;
               int out = -1;
               int last = total - 1;

               while (out < last) {
                  int run = src[++p];
                  if (run < 0) {
                     run += 128;

                     do {
                        pixelBuffer[++out] = pal[src[++p] & 255];
                     } while (--run > 0);
                  } else {
                     int color = pal[src[++p] & 255];

                     do {
                        pixelBuffer[++out] = color;
                     } while (--run > 0);
                  }
               }
            } else if (this.compressionType == 5632) {
               // Two 4-bit indices per byte, high nibble first; the byte count rounds up, so 5
               // pixels read 3 bytes and write 6 entries.
               int count = ((total & 1) == 0 ? 0 : 2) + total >> 1;

               while (--count >= 0) {
                  byte b = src[offset];
                  pixelBuffer[pos++] = pal[b >> 4 & 15];
                  pixelBuffer[pos++] = pal[b & 15];
                  ++offset;
               }
            } else if (this.compressionType == 1024) {
               // Four 2-bit indices per byte, most significant pair first; the byte count rounds
               // up as in the 4-bit case.
               int count = ((total & 3) == 0 ? 0 : 4) + total >> 2;

               while (--count >= 0) {
                  byte b = src[offset++];
                  pixelBuffer[pos++] = pal[b >> 6 & 3];
                  pixelBuffer[pos++] = pal[b >> 4 & 3];
                  pixelBuffer[pos++] = pal[b >> 2 & 3];
                  pixelBuffer[pos++] = pal[b & 3];
               }
            } else if (this.compressionType == 512) {
               // Eight 1-bit indices per byte, most significant bit first.
               int count = ((total & 7) == 0 ? 0 : 8) + total >> 3;

               while (--count >= 0) {
                  byte b = src[offset++];
                  pixelBuffer[pos++] = pal[b >> 7 & 1];
                  pixelBuffer[pos++] = pal[b >> 6 & 1];
                  pixelBuffer[pos++] = pal[b >> 5 & 1];
                  pixelBuffer[pos++] = pal[b >> 4 & 1];
                  pixelBuffer[pos++] = pal[b >> 3 & 1];
                  pixelBuffer[pos++] = pal[b >> 2 & 1];
                  pixelBuffer[pos++] = pal[b >> 1 & 1];
                  pixelBuffer[pos++] = pal[b & 1];
               }
            } else if (this.compressionType == 22018) {
               // One palette index per byte.
               while (--total >= 0) {
                  pixelBuffer[pos] = pal[src[offset] & 255];
                  ++pos;
                  ++offset;
               }
            } else if (this.compressionType == -23198) {
               // alpha byte followed by palette index
               int count = total;

               while (--count >= 0) {
                  int a = (src[offset++] & 255) << 24;
                  // The palette colour's own alpha is replaced by the stored alpha.
                  pixelBuffer[pos] = pal[src[offset++] & 255] & 16777215 | a;
                  ++pos;
               }
            } else if (this.compressionType == -23978) {
               // colour runs first, then a run-length alpha pass
               int out = 0;
               int p = offset;

               // In the first pass a byte above 127 gives b - 128 literal indices, and any other
               // byte gives b copies of the next index; unlike encoding 10225, a literal run
               // carries a count.
               while (out < total) {
                  int b = src[p++] & 255;
                  if (b > 127) {
                     b -= 128;

                     while (b-- > 0) {
                        pixelBuffer[out++] = pal[src[p++] & 255];
                     }
                  } else {
                     int color = pal[src[p++] & 255];

                     while (b-- > 0) {
                        pixelBuffer[out++] = color;
                     }
                  }
               }

               int q = p;

               // The second pass starts where the colour data ended and overwrites only alpha: 254
               // introduces a (count, alpha) pair, so 254, 3, 128 sets alpha 128 on three pixels;
               // any other byte is the alpha of one pixel.
               while (pos < total) {
                  int a = src[q++] & 255;
                  if (a == 254) {
                     int run = src[q++] & 255;
                     int alpha = src[q++] & 255;

                     while (run-- > 0) {
                        pixelBuffer[pos] = alpha << 24 | pixelBuffer[pos] & 16777215;
                        ++pos;
                     }
                  } else {
                     pixelBuffer[pos] = a << 24 | pixelBuffer[pos] & 16777215;
                     ++pos;
                  }
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Returns src unchanged for transform 0; otherwise it writes a transformed copy into whichever
    * shared buffer is not src and returns that copy. Case 1 mirrors each row, 2 reverses the row
    * order, and 3 reverses the whole array. Cases 4 to 7 read src with a row length of h, so src
    * is h wide and w tall and the result is w wide and h tall; each of these cases walks the
    * columns in a different direction. Only transform & 7 is used.
    */
   static final int[] flipPixels(int[] src, int w, int h, int transform) {
      int srcPos = 0;
      if ((transform & 7) != 0) {
         int[] dst = getPixelBuffer(src);
         switch (transform & 7) {
         case 1: {
            int dstPos = w * h;
            int rowPos = (h - 1) * w;

            while (--h >= 0) {
               int x = w;

               while (--x >= 0) {
                  --dstPos;
                  dst[dstPos] = src[rowPos];
                  ++rowPos;
               }

               // After a row is read forward, rowPos moves back two rows, to the start of the row
               // above the one just read.
               rowPos -= w << 1;
            }
            break;
         }
         case 2: {
            // Whole rows are copied, the first source row into the last output row.
            int dstPos = (h - 1) * w;

            while (--h >= 0) {
               System.arraycopy(src, srcPos, dst, dstPos, w);
               dstPos -= w;
               srcPos += w;
            }
            break;
         }
         case 3: {
            int from = w * h - 1;
            int to = 0;

            while (from >= 0) {
               dst[to] = src[from];
               --from;
               ++to;
            }
            break;
         }
         case 4: {
            int dstPos = w * h;
            int col = h;

            while (--col >= 0) {
               // The outer loop takes source columns starting from the rightmost; each column
               // supplies one output row, filled from its end.
               int from = col;
               int x = w;

               while (--x >= 0) {
                  --dstPos;
                  dst[dstPos] = src[from];
                  // Stepping by h moves down one source row.
                  from += h;
               }
            }
            break;
         }
         case 5: {
            int dstPos = w * h;
            int col = h;

            while (--col >= 0) {
               // Same as case 4, but the source columns are taken starting from the leftmost.
               int from = h - 1 - col;
               int x = w;

               while (--x >= 0) {
                  --dstPos;
                  dst[dstPos] = src[from];
                  from += h;
               }
            }
            break;
         }
         case 6: {
            int dstPos = w * h;
            int from = dstPos - 1;
            int col = h;

            while (--col >= 0) {
               // Each output row walks one source column from the bottom up, starting one column
               // further left each time.
               int next = from - 1;
               int x = w;

               while (--x >= 0) {
                  --dstPos;
                  dst[dstPos] = src[from];
                  from -= h;
               }

               from = next;
            }
            break;
         }
         case 7: {
            int dstPos = w * h;
            // Starts at column 0 of the last source row and moves one column right for each output
            // row.
            int from = dstPos - h;
            int col = h;

            while (--col >= 0) {
               int next = from + 1;
               int x = w;

               while (--x >= 0) {
                  --dstPos;
                  dst[dstPos] = src[from];
                  from -= h;
               }

               from = next;
            }
            break;
         }
         default:
            break;
         }

         src = dst;
      }

      return src;
   }

   /**
    * Reads the element table at pos: a little-endian count, then for each element a type byte and
    * its fields in a fixed order. The fields are colour (4 bytes, little-endian), gradient colour
    * and direction, anchor (only with format flag 32), width and height (1 byte each, or 2 with
    * flag 16), arc angles, and triangle points. Type 0 is a bitmap, and types 255 down to 247 are
    * primitives given drawOp values 1, 2, 5, 3, 4, 6, 7, 8, 9. Returns the position after the
    * table.
    */
   private int readPartTable(int pos, byte[] data) {
      int lo = data[pos] & 255;
      int hi = data[pos + 1] & 255;
      int idx = pos + 2;
      this.frameCount = (short) ((hi << 8) + lo);
      if (this.frameCount > 0) {
         if ((this.formatFlags & 32) != 0) {
            this.anchorX = new short[this.frameCount];
            this.anchorY = new short[this.frameCount];
         }

         this.frameWidths = new short[this.frameCount];
         this.frameHeights = new short[this.frameCount];
         int itemCount = 0;
         int itemTotal = 0;
         short[][] extraData = null;
         if ((this.formatFlags & 4) != 0) {
            // With format flag 4, each bitmap entry carries one extra byte, kept in itemSeq.
            this.itemSeq = new byte[this.frameCount];
         }

         // these persist across entries of unknown type
         boolean hasColor = false;
         boolean hasDims = false;
         boolean hasAnchor = false;

         for (int frameIdx = 0; frameIdx < this.frameCount; ++frameIdx) {
            boolean hasArc = false;
            boolean hasGradient = false;
            boolean hasTriangle = false;
            int type = data[idx] & 255;
            if (type == 0) {
               ++idx;
               hasColor = false;
               hasAnchor = true;
               hasDims = true;
               if ((this.formatFlags & 4) != 0) {
                  this.itemSeq[frameIdx] = data[idx++];
               }
            } else if (type == 255) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 1;
               hasColor = true;
               hasAnchor = false;
               hasDims = true;
            } else if (type == 254) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 2;
               hasColor = true;
               hasAnchor = false;
               hasDims = true;
            } else if (type == 253) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 5;
               // Type 253 (op 5) has a size but no colour; drawFrameOp paints nothing for it, and
               // measuring centres its box on the point.
               hasColor = false;
               hasAnchor = false;
               hasDims = true;
            } else if (type == 252) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 3;
               hasColor = true;
               hasAnchor = false;
               hasDims = true;
               hasArc = true;
            } else if (type == 251) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 4;
               hasColor = true;
               hasAnchor = false;
               hasDims = true;
               hasArc = true;
            } else if (type == 250) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 6;
               hasColor = true;
               hasAnchor = false;
               // Triangles carry points instead of a size, so their width and height stay 0.
               hasDims = false;
               hasTriangle = true;
            } else if (type == 249) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 7;
               hasColor = true;
               hasAnchor = false;
               hasDims = false;
               hasTriangle = true;
            } else if (type == 248) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 8;
               hasColor = true;
               hasAnchor = false;
               hasDims = true;
            } else if (type == 247) {
               ++idx;
               this.ensureFrameOps(this.frameCount);
               this.drawOp[frameIdx] = 9;
               hasColor = true;
               hasGradient = true;
               hasAnchor = false;
               hasDims = true;
            }

            if (hasColor) {
               // The fourth colour byte becomes the top 8 bits, which case 2 of drawFrameOp treats
               // as alpha.
               this.frameColor[frameIdx] = (data[idx++] & 255) + ((data[idx++] & 255) << 8) + ((data[idx++] & 255) << 16) + ((data[idx++] & 255) << 24);
            }

            if (hasGradient) {
               if (extraData == null) {
                  extraData = new short[this.frameCount][];
               }

               short[] values = new short[3];
               // The second colour is split into low and high shorts and rebuilt in case 9 of
               // drawFrameOp; the fifth byte is the gradient direction.
               int packed = (data[idx++] & 255) + ((data[idx++] & 255) << 8) + ((data[idx++] & 255) << 16) + ((data[idx++] & 255) << 24);
               values[0] = (short) packed;
               values[1] = (short) (packed >> 16);
               values[2] = (short) data[idx++];
               extraData[frameIdx] = values;
               ++itemCount;
               itemTotal += 3;
            }

            if (hasAnchor && (this.formatFlags & 32) != 0) {
               this.anchorX[frameIdx] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               this.anchorY[frameIdx] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
            }

            if (hasDims) {
               if ((this.formatFlags & 16) == 0) {
                  this.frameWidths[frameIdx] = (short) (data[idx++] & 255);
                  this.frameHeights[frameIdx] = (short) (data[idx++] & 255);
               } else {
                  this.frameWidths[frameIdx] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
                  this.frameHeights[frameIdx] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               }
            }

            if (hasArc) {
               if (extraData == null) {
                  extraData = new short[this.frameCount][];
               }

               short[] values = new short[2];
               values[0] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               values[1] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               extraData[frameIdx] = values;
               ++itemCount;
               itemTotal += 2;
            }

            if (hasTriangle) {
               if (extraData == null) {
                  extraData = new short[this.frameCount][];
               }

               short[] values = new short[4];
               values[0] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               values[1] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               values[2] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               values[3] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               extraData[frameIdx] = values;
               ++itemCount;
               itemTotal += 4;
            }
         }

         // Collapses the per-element arrays into polyData and polyIndex: an arc at element 4 and a
         // triangle at element 9 give polyIndex [4, 0, 9, 2] and six polyData values.
         if (itemCount > 0) {
            this.polyData = new short[itemTotal];
            this.polyIndex = new short[itemCount << 1];
            int entry = 0;
            short offset = 0;

            for (short frameIdx = 0; frameIdx < this.frameCount; ++frameIdx) {
               int size;
               // The value count per op must match what was read above: 2 for arcs, 4 for
               // triangles, 3 for gradients.
               if (this.drawOp[frameIdx] != 3 && this.drawOp[frameIdx] != 4) {
                  if (this.drawOp[frameIdx] != 6 && this.drawOp[frameIdx] != 7) {
                     if (this.drawOp[frameIdx] == 9) {
                        size = 3;
                     } else {
                        size = -1;
                     }
                  } else {
                     size = 4;
                  }
               } else {
                  size = 2;
               }

               if (size > 0) {
                  this.polyIndex[entry << 1] = frameIdx;
                  this.polyIndex[(entry << 1) + 1] = offset;

                  for (int k = 0; k < size; ++k) {
                     this.polyData[offset] = extraData[frameIdx][k];
                     ++offset;
                  }

                  extraData[frameIdx] = null;
                  ++entry;
               }
            }
         }
      }

      return idx;
   }

   /**
    * Scans for any pixel whose alpha is not fully opaque and asks for an alpha-capable image only
    * when one is found.
    */
   private void cacheFrameImage(int[] pixels, int w, int h, int palIdx, int frameIdx) {
      boolean hasAlpha = false;
      int len = w * h;

      for (int i = 0; i < len; ++i) {
         if ((pixels[i] & -16777216) != -16777216) {
            hasAlpha = true;
            break;
         }
      }

      this.imageCache[palIdx][frameIdx] = GraphicsHelper.createRGBImage(pixels, w, h, hasAlpha);
   }

   /**
    * Both getters return the results of the most recent measureText by any instance.
    */
   static final int getTextMaxWidth() {
      return textWidth;
   }

   static final int getTextMaxHeight() {
      return textHeight;
   }

   private int getSpaceWidth() {
      return this.textScale >= 0 ? this.spaceWidth * this.textScale >> 8 : this.spaceWidth;
   }

   private int getCharSpacing() {
      return this.textScale >= 0 ? this.textScale * 0 >> 8 : 0;
   }

   private void clearImageCache() {
      if (this.imageCache != null) {
         for (int i = 0; i < this.imageCache.length; ++i) {
            this.imageCache[i] = null;
         }

         this.imageCache = null;
      }

   }

   /**
    * Reads all composite parts as one flat array. Each part has an element byte, x and y offsets
    * (signed bytes, or little-endian shorts with format flag 1024), the extra palette byte with
    * flag 16384, and a flags byte. Composites later address this array through frameStart.
    */
   private int readFrameTable(int pos, byte[] data) {
      int lo = data[pos] & 255;
      short count = (short) (((data[pos + 1] & 255) << 8) + lo);
      int idx = pos + 2;
      if (count > 0) {
         this.partPalette = new byte[count];
         this.offsetX = new short[count];
         this.offsetY = new short[count];
         this.partFlags = new byte[count];
         if ((this.formatFlags & 16384) != 0) {
            this.partExtra = new byte[count];
         }

         for (int i = 0; i < count; ++i) {
            this.partPalette[i] = data[idx++];
            if ((this.formatFlags & 1024) == 0) {
               this.offsetX[i] = (short) data[idx++];
               this.offsetY[i] = (short) data[idx++];
            } else {
               this.offsetX[i] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               this.offsetY[i] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
            }

            if ((this.formatFlags & 16384) != 0) {
               this.partExtra[i] = data[idx++];
            }

            this.partFlags[i] = data[idx++];
         }
      }

      return idx;
   }

   /**
    * Palette, bold and underline recorded for line idx.
    */
   private static final int entryFlags(short[] buf, int idx) {
      return buf[idx * 3 + 3];
   }

   /**
    * Parses a whole resource from data[pos]: two bytes are skipped, then a 4-byte little-endian
    * formatFlags is read, then the tables in order, each reader starting where the previous one
    * returned. Any exception, such as an index past the end of data, is caught and dropped,
    * leaving the sheet partly loaded.
    */
   private void loadSpriteData(byte[] data, int pos, int compressFlags, int paletteMode) {
      if (data != null) {
         int idx = pos + 2;

         try {
            this.formatFlags = (data[idx] & 255) + ((data[idx + 1] & 255) << 8) + ((data[idx + 2] & 255) << 16) + ((data[idx + 3] & 255) << 24);
            int offset = this.readPartTable(idx + 4, data);
            offset = this.readFrameTable(offset, data);
            offset = this.readPartData(offset, data);
            offset = this.readPartLayout(offset, data);
            offset = this.readPartOffsets(offset, data);
            if (this.frameCount > 0) {
               // Palettes and pixels are read only with format flag 16777216.
               if ((this.formatFlags & 16777216) != 0) {
                  this.readPalettes(offset, data);
               }

               // Remapping starts disabled; readPaletteIndices fills the slots later.
               this.paletteRemap = new short[16][];
               this.paletteIndex = -1;
               // With format flag 4096 the bounds are not stored in the resource, so they are
               // measured here, which needs every table loaded first. Each box is stored as left,
               // top, width, height: bounds -5, -20, 7, 0 are stored as -5, -20, 12, 20.
               if ((this.formatFlags & 4096) != 0) {
                  int frames = this.getFrameCount();
                  if (frames > 0) {
                     // In the 8-bit form left and top hold -128..127; the accessors read width and
                     // height back as unsigned, 0..255.
                     if ((this.formatFlags & 1024) == 0 && (this.runtimeFlags & 4) == 0) {
                        this.partCoords8 = new byte[frames << 2];
                        int out = 0;

                        for (int i = 0; i < frames; ++i) {
                           this.measureArray(frameRect, i, 0, 0, 0);
                           this.partCoords8[out++] = (byte) frameRect[0];
                           this.partCoords8[out++] = (byte) frameRect[1];
                           this.partCoords8[out++] = (byte) (frameRect[2] - frameRect[0]);
                           this.partCoords8[out++] = (byte) (frameRect[3] - frameRect[1]);
                        }
                     } else {
                        this.partCoords16 = new short[frames << 2];
                        int out = 0;

                        for (int i = 0; i < frames; ++i) {
                           this.measureArray(frameRect, i, 0, 0, 0);
                           this.partCoords16[out++] = (short) frameRect[0];
                           this.partCoords16[out++] = (short) frameRect[1];
                           this.partCoords16[out++] = (short) (frameRect[2] - frameRect[0]);
                           this.partCoords16[out++] = (short) (frameRect[3] - frameRect[1]);
                        }
                     }
                  }
               } else if ((this.runtimeFlags & 4) != 0) {
                  this.disableAltPalette(false);
               }
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * With format flag 32768, first reads the hit-box pool: a count, then four values per box,
    * copied as raw bytes or read as little-endian shorts with flag 1024. Next reads the composite
    * table: for each composite a part-count byte, a 16-bit start into the part arrays and, with
    * flag 32768, a hit-box count byte. Unless flag 4096 is set, stored bounds follow, four values
    * per composite.
    */
   private int readPartData(int pos, byte[] data) {
      int k = 0;
      if ((this.formatFlags & 32768) != 0) {
         int lo = data[pos] & 255;
         short boxCount = (short) (((data[pos + 1] & 255) << 8) + lo);
         pos += 2;
         if ((this.formatFlags & 1024) == 0) {
            this.hitBoxes8 = new byte[boxCount << 2];
            System.arraycopy(data, pos, this.hitBoxes8, 0, boxCount << 2);
            pos += boxCount << 2;
         } else {
            this.hitBoxes16 = new short[boxCount << 2];
            int valueCount = boxCount << 2;

            for (int i = 0; i < valueCount; ++i) {
               this.hitBoxes16[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
            }
         }
      }

      int lo = data[pos] & 255;
      short count = (short) (((data[pos + 1] & 255) << 8) + lo);
      int idx = pos + 2;
      if (count > 0) {
         this.frameParts = new byte[count];
         this.frameStart = new short[count];
         if ((this.formatFlags & 32768) != 0) {
            this.hitStart = new short[count + 1];
         }

         short total = 0;

         for (int i = 0; i < count; ++i) {
            this.frameParts[i] = data[idx++];
            this.frameStart[i] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
            if ((this.formatFlags & 32768) != 0 && (this.formatFlags & 32768) != 0) {
               // The running total turns counts into start indices: counts 2, 0, 3 give hitStart
               // 0, 2, 2, 5 once the final total is stored.
               this.hitStart[i] = total;
               total += data[idx++];
            }
         }

         if ((this.formatFlags & 32768) != 0) {
            this.hitStart[this.hitStart.length - 1] = total;
         }

         if ((this.formatFlags & 4096) == 0) {
            int valueCount = count << 2;
            if ((this.formatFlags & 1024) == 0) {
               this.partCoords8 = new byte[valueCount];

               while (k < valueCount) {
                  this.partCoords8[k] = data[idx];
                  ++k;
                  ++idx;
               }
            } else {
               this.partCoords16 = new short[valueCount];

               for (int i = 0; i < valueCount; ++i) {
                  this.partCoords16[i] = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
               }
            }
         }
      }

      return idx;
   }

   /**
    * Reads the animation entries: the composite index (1 byte, or 2 with format flag 2097152),
    * then layer, dx, dy and transform bytes, with dx and dy signed.
    */
   private int readPartLayout(int pos, byte[] data) {
      int lo = data[pos] & 255;
      int hi = data[pos + 1] & 255;
      int i = pos + 2;
      short partCount = (short) ((hi << 8) + lo);
      if (partCount > 0) {
         if ((this.formatFlags & 2097152) != 0) {
            this.partImageWide = new short[partCount];
         } else {
            this.partImage = new byte[partCount];
         }

         this.partLayer = new byte[partCount];
         this.partDx = new byte[partCount];
         this.partDy = new byte[partCount];
         this.partTransform = new byte[partCount];

         for (int index = 0; index < partCount; ++index) {
            if ((this.formatFlags & 2097152) != 0) {
               this.partImageWide[index] = (short) ((data[i++] & 255) + ((data[i++] & 255) << 8));
            } else {
               this.partImage[index] = data[i++];
            }

            this.partLayer[index] = data[i++];
            this.partDx[index] = data[i++];
            this.partDy[index] = data[i++];
            this.partTransform[index] = data[i++];
         }
      }

      return i;
   }

   /**
    * Reads one type byte and a 16-bit first-entry index per animation.
    */
   private int readPartOffsets(int pos, byte[] data) {
      int countLo = data[pos] & 255;
      short count = (short) (((data[pos + 1] & 255) << 8) + countLo);
      int result = pos + 2;
      if (count > 0) {
         this.frameType = new byte[count];
         this.partStart = new short[count];

         for (int i = 0; i < count; ++i) {
            this.frameType[i] = data[result++];
            this.partStart[i] = (short) ((data[result++] & 255) + ((data[result++] & 255) << 8));
         }
      }

      return result;
   }

   /**
    * Rewrites the alpha of every entry of palette palIdx. With allAlpha, each existing alpha is
    * scaled by alpha/256, so 255 at alpha 128 becomes 127. With keepTrans, the new alpha is set
    * only on entries that are neither the key colour 16711935 nor fully transparent. Otherwise
    * every entry gets the new alpha. applyAlphaMode passes hasAlphaBlend as allAlpha and
    * hasTransparency as keepTrans.
    */
   private void applyAlpha(int palIdx, int alpha, boolean keepTrans, boolean allAlpha) {
      int i = this.palettes[palIdx].length;
      if (allAlpha) {
         --i;

         while (i >= 0) {
            int px = this.palettes[palIdx][i] >>> 24;
            int newA = (px * alpha >> 8 & 255) << 24;
            this.palettes[palIdx][i] = newA | this.palettes[palIdx][i] & 16777215;
            --i;
         }
      } else if (keepTrans) {
         int aMask = (alpha & 255) << 24;

         for (--i; i >= 0; --i) {
            // The shift by 24 is signed, so any nonzero alpha, including values of 128 and above,
            // passes the test.
            if ((this.palettes[palIdx][i] & 16777215) != 16711935 && this.palettes[palIdx][i] >> 24 != 0) {
               this.palettes[palIdx][i] = this.palettes[palIdx][i] & 16777215 | aMask;
            }
         }
      } else {
         int aMask = (alpha & 255) << 24;

         for (--i; i >= 0; --i) {
            this.palettes[palIdx][i] = this.palettes[palIdx][i] & 16777215 | aMask;
         }
      }

   }

   /**
    * Reads the palette format, count and size (0 meaning 256), then each palette converted to ARGB
    * ints, then the pixel encoding id and the pixel data of every element. Returns the position
    * after the data.
    */
   private int readPalettes(int pos, byte[] data) {
      int k = 0;
      // The check against data.length lets a resource end before this section.
      if ((this.formatFlags & 16777216) != 0 && pos < data.length) {
         int lo = data[pos] & 255;
         short format = (short) (((data[pos + 1] & 255) << 8) + lo);
         this.paletteCount = data[pos + 2] & 255;
         this.paletteSize = data[pos + 3] & 255;
         int idx = pos + 4;
         if (this.paletteSize == 0) {
            this.paletteSize = 256;
         }

         if (this.palettes == null) {
            this.palettes = new int[16][];
         }

         for (int p = 0; p < this.paletteCount; ++p) {
            this.palettes[p] = new int[this.paletteSize];
            if (format == -30584) {
               // ARGB 8888
               for (int c = 0; c < this.paletteSize; ++c) {
                  int color = (data[idx++] & 255) + ((data[idx++] & 255) << 8) + ((data[idx++] & 255) << 16) + ((data[idx++] & 255) << 24);
                  // Any entry that is not fully opaque sets hasTransparency; an entry with partial
                  // alpha also sets hasAlphaBlend.
                  if ((color & -16777216) != -16777216) {
                     this.hasTransparency = true;
                     if ((color & -16777216) != 0) {
                        this.hasAlphaBlend = true;
                     }
                  }

                  this.palettes[p][c] = color;
               }
            } else if (format == 17476) {
               // ARGB 4444
               for (int c = 0; c < this.paletteSize; ++c) {
                  short color = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
                  if ((color & 61440) != 61440) {
                     this.hasTransparency = true;
                     if ((color & 61440) != 0) {
                        this.hasAlphaBlend = true;
                     }
                  }

                  // Each 4-bit channel is copied into both halves of its 8-bit channel, so a
                  // nibble of 15 becomes 255 and 8 becomes 136.
                  this.palettes[p][c] = color & 15 | ((color & 61440) << 16 | (color & 61440) << 12 | (color & 3840) << 12
                        | (color & 3840) << 8 | (color & 240) << 8 | (color & 240) << 4 | (color & 15) << 4);
               }
            } else if (format == 21781) {
               // ARGB 1555
               for (int c = 0; c < this.paletteSize; ++c) {
                  short color = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
                  int argb;
                  // Only the top bit decides alpha, fully opaque or fully transparent; each 5-bit
                  // channel moves to the top of its 8 bits with the low 3 bits zero, so full
                  // intensity gives 248.
                  if ((color & 32768) != 32768) {
                     this.hasTransparency = true;
                     argb = 0;
                  } else {
                     argb = -16777216;
                  }

                  argb = argb | (color & 31744) << 9 | (color & 992) << 6 | (color & 31) << 3;
                  // This converted value is replaced by 16711935, the value that applyAlpha,
                  // mergeAlpha and renderFrame test for.
                  if (argb == 16253176) {
                     argb = 16711935;
                  }

                  this.palettes[p][c] = argb;
               }
            } else if (format == 25861) {
               // RGB 565, magenta is transparent
               for (int c = 0; c < this.paletteSize; ++c) {
                  short color = (short) ((data[idx++] & 255) + ((data[idx++] & 255) << 8));
                  int argb;
                  if ((65535 & color) == 63519) {
                     this.hasTransparency = true;
                     argb = 0;
                  } else {
                     argb = -16777216;
                  }

                  // Red and blue keep 5 bits and green keeps 6, each shifted to the top of its
                  // 8-bit channel.
                  argb = argb | (63488 & color) << 8 | (color & 2016) << 5 | (color & 31) << 3;
                  if (argb == 16253176) {
                     argb = 16711935;
                  }

                  this.palettes[p][c] = argb;
               }
            }
         }

         int typeLo = data[idx] & 255;
         this.compressionType = (short) (((data[idx + 1] & 255) << 8) + typeLo);
         pos = idx + 2;
         if (this.compressionType == -23978 || this.compressionType == -23198) {
            this.hasTransparency = true;
            this.hasAlphaBlend = true;
         }

         // For the packed index-and-count encoding, indexMask gets as many bits as paletteSize - 1
         // needs, and indexShift is that bit count: 16 entries give mask 15 and shift 4, and 256
         // entries give mask 255 and shift 8.
         if (this.compressionType == 25840 || this.compressionType == -22976) {
            int bits = this.paletteSize - 1;
            this.indexMask = 1;
            this.indexShift = 0;

            while (bits != 0) {
               bits >>= 1;
               this.indexMask <<= 1;
               ++this.indexShift;
            }

            --this.indexMask;
         }

         if (this.frameCount > 0) {
            this.partDataOffset = new int[this.frameCount];
            int total = 0;
            int scan = pos;

            // The first pass only adds up sizes, to allocate one pixelData array and record each
            // element's start; the second pass copies the bytes. Sizes take 4 bytes with format
            // flag 128, otherwise 2.
            for (int i = 0; i < this.frameCount; ++i) {
               int dataStart;
               int size;
               if ((this.formatFlags & 128) != 0) {
                  size = (data[scan] & 255) + ((data[scan + 1] & 255) << 8) + ((data[scan + 2] & 255) << 16) + ((data[scan + 3] & 255) << 24);
                  dataStart = scan + 4;
               } else {
                  size = (short) ((data[scan] & 255) + ((data[scan + 1] & 255) << 8));
                  dataStart = scan + 2;
               }

               this.partDataOffset[i] = total;
               total += size;
               scan = size + dataStart;
            }

            this.pixelData = new byte[total];

            for (; k < this.frameCount; ++k) {
               int dataStart;
               int size;
               if ((this.formatFlags & 128) != 0) {
                  size = (data[pos] & 255) + ((data[pos + 1] & 255) << 8) + ((data[pos + 2] & 255) << 16) + ((data[pos + 3] & 255) << 24);
                  dataStart = pos + 4;
               } else {
                  size = (short) ((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
                  dataStart = pos + 2;
               }

               System.arraycopy(data, dataStart, this.pixelData, this.partDataOffset[k], size);
               pos = dataStart + size;
            }
         }
      }

      return pos;
   }

   /**
    * Reads the y offset of part driftOffset of composite 0; setCharMap uses the first three parts
    * as font metrics.
    */
   private int getFirstPartY(int frame, int driftOffset) {
      int i = this.frameStart[0] + driftOffset;
      return this.offsetY[i];
   }

   static final int[] obtainPixelBuffer(int[] buf) {
      return getPixelBuffer(buf);
   }

   private boolean hasPixelData() {
      return this.partDataOffset != null && this.pixelData != null;
   }

   /**
    * The x offset of the first part of composite frame, which the text code uses as the glyph
    * advance.
    */
   private int getFrameOffsetX(int frame, int driftOffset) {
      short i = this.frameStart[frame];
      return this.offsetX[i];
   }

   /**
    * Clears runtime flag 4, so the choice between 8-bit and 16-bit bounds is again made by format
    * flag 1024 alone.
    */
   private void disableAltPalette(boolean keepAlt) {
      this.runtimeFlags &= -5;
   }

   /**
    * Only measures; the results go to the static textWidth and textHeight read by getTextMaxWidth
    * and getTextMaxHeight.
    */
   public final void setText(String text) {
      this.measureText(text, null);
   }

   /**
    * A space uses the scaled space width; any other character uses the first-part x offset of its
    * glyph.
    */
   final int charWidth(char character) {
      return character == ' ' ? this.getSpaceWidth() : this.getFrameOffsetX(this.charToFrame(character), 0);
   }

   /**
    * Writes hit box polyIdx of the composite drawn by entry animFrame of animation partIdx into
    * outPoints as x, y, width, height, with width and height unsigned. The entry's transform is
    * XORed with the caller's, and the flips mirror the box around the origin, so x 2 with width 6
    * becomes -8. An index past the composite's boxes zeroes all four values; nothing is written
    * when there are no hit boxes or outPoints is null.
    */
   final void fetchPolyPoints(int partIdx, int animFrame, int polyIdx, int[] outPoints, int transform) {
      int i = this.partStart[partIdx] + animFrame;
      int polyId;
      if ((this.formatFlags & 2097152) != 0) {
         polyId = this.partImageWide[i];
      } else {
         polyId = this.partImage[i] & 255;
      }

      int flipMode = this.partTransform[i] & 15 ^ transform;
      if (this.hitStart != null && outPoints != null) {
         short start = this.hitStart[polyId];
         int count = this.hitStart[polyId + 1] - start;
         if (count > 0 && polyIdx < count) {
            int offset = start + polyIdx << 2;
            if ((this.formatFlags & 1024) != 0) {
               if (this.hitBoxes16 != null) {
                  outPoints[0] = this.hitBoxes16[offset];
                  outPoints[1] = this.hitBoxes16[offset + 1];
                  outPoints[2] = this.hitBoxes16[offset + 2] & '\uffff';
                  outPoints[3] = this.hitBoxes16[offset + 3] & '\uffff';
               }
            } else if (this.hitBoxes8 != null) {
               outPoints[0] = this.hitBoxes8[offset];
               outPoints[1] = this.hitBoxes8[offset + 1];
               outPoints[2] = this.hitBoxes8[offset + 2] & 255;
               outPoints[3] = this.hitBoxes8[offset + 3] & 255;
            }

            if ((flipMode & 1) != 0) {
               outPoints[0] = -outPoints[0] - outPoints[2];
            }

            if ((flipMode & 2) != 0) {
               outPoints[1] = -outPoints[1] - outPoints[3];
            }
         } else {
            outPoints[0] = 0;
            outPoints[1] = 0;
            outPoints[2] = 0;
            outPoints[3] = 0;
         }
      }

   }

   /**
    * Starts remap table palIdx as an identity on first use, then applies (index, value) pairs of
    * little-endian shorts from data: bytes 3, 0, 7, 0 make index 3 map to 7. palIdx must be below
    * 16.
    */
   final void readPaletteIndices(int palIdx, byte[] data) {
      int pos = 0;
      if (this.paletteRemap[palIdx] == null) {
         this.paletteRemap[palIdx] = new short[this.frameCount];

         for (int i = 0; i < this.frameCount; ++i) {
            this.paletteRemap[palIdx][i] = (short) i;
         }
      }

      if (data != null) {
         while (pos < data.length) {
            int hi = data[pos++] & 255;
            int lo = data[pos++] & 255;
            int idx = hi + (lo << 8);
            hi = data[pos++] & 255;
            lo = data[pos++] & 255;
            int val = hi + (lo << 8);
            this.paletteRemap[palIdx][idx] = (short) val;
         }
      }

   }

   /**
    * Sets textWidth to the widest line and textHeight to the pad plus one line step per newline,
    * over textPos..textEnd. It follows the same control codes as drawTextLine, but only bold
    * changes the width (one extra pixel per glyph) and palette codes are skipped. Example: a, b,
    * newline, c, d with 5-pixel advances, pad 12 and line height 12 gives width 10 and height 36.
    */
   void measureText(String text, char[] chars) {
      if (text != null || chars != null) {
         textWidth = 0;
         textHeight = this.getTopPad();
         boolean useString = text != null;
         int index = textPos >= 0 ? textPos : 0;
         int count = useString ? (textEnd >= 0 ? textEnd : text.length()) : (textEnd >= 0 ? textEnd : chars.length);
         boolean isBold = this.bold;
         int lineWidth = 0;

         for (; index < count; ++index) {
            char ch = useString ? text.charAt(index) : chars[index];
            if (ch == '\\') {
               ++index;
               if ((useString ? text.charAt(index) : chars[index]) == '^') {
                  isBold = !isBold;
               }
            } else {
               int frame;
               if (ch > ' ') {
                  frame = this.charToFrame(ch);
               } else {
                  if (ch == ' ') {
                     lineWidth += this.getSpaceWidth();
                     continue;
                  }

                  if (ch == ' ') {
                     lineWidth += this.getSpaceWidth();
                     continue;
                  }

                  if (ch == '\n') {
                     if (lineWidth > textWidth) {
                        textWidth = lineWidth;
                     }

                     textHeight += this.getLineHeight() + this.getTopPad();
                     lineWidth = 0;
                     continue;
                  }

                  if (ch == 1) {
                     ++index;
                     continue;
                  }

                  if (ch != 2) {
                     continue;
                  }

                  ++index;
                  frame = useString ? (int) text.charAt(index) : (int) chars[index];
               }

               lineWidth += this.charAdvance(frame) + this.getCharSpacing();
               if (isBold) {
                  ++lineWidth;
               }
            }
         }

         if (lineWidth > textWidth) {
            textWidth = lineWidth;
         }

         // Spacing after the last glyph is removed from the width.
         if (textWidth > 0) {
            textWidth -= this.getCharSpacing();
         }
      }

   }

   /**
    * Draws composite frame with mode and alpha 0.
    */
   public final void drawFrame(Graphics g, int frame, int x, int y, int transform) {
      this.drawFrameInternal(g, frame, x, y, transform, 0, 0);
   }

   public final void drawFrameTransformed(Graphics g, int frame, int index, int x, int y, int transform) {
      this.drawFrameTransformed(g, frame, index, x, y, transform, 0, 0);
   }

   /**
    * Parts are drawn in stored order, so later parts paint over earlier ones.
    */
   final void drawAllParts(Graphics g, int frame, int x, int y, int transform, int mode, int alpha) {
      int count = this.getPartCount(frame);
      if (count > 0) {
         for (int i = 0; i < count; ++i) {
            this.drawPart(g, frame, i, x, y, transform, mode, alpha);
         }
      }

   }

   public final void drawFormattedText(Graphics g, String text, short[] lineTable, int x, int y, int firstLine, int maxLines, int anchor) {
      this.drawFormattedLines(g, text, lineTable, x, y, firstLine, maxLines, anchor, -1);
   }

   /**
    * Bounds of entry frame of animation anim at the origin under transform, returned as left, top,
    * right, bottom.
    */
   public final void measureAnimFrame(int[] rect, int anim, int frame, int x, int y, int transform) {
      boundsLeft = Integer.MAX_VALUE;
      boundsTop = Integer.MAX_VALUE;
      boundsRight = Integer.MIN_VALUE;
      boundsBottom = Integer.MIN_VALUE;
      measureMode = 1;
      this.drawFrameTransformed((Graphics) null, anim, frame, 0, 0, transform);
      measureMode = 0;
      rect[0] = boundsLeft;
      rect[1] = boundsTop;
      rect[2] = boundsRight;
      rect[3] = boundsBottom;
   }

   // map layout: bucket count, one (char, frame) pair per bucket, then overflow lists of (bucket, count, pairs...)
   public final void setCharMap(short[] map) {
      // map[0] is the bucket count and also the hash modulus used by charToFrame.
      this.charBuckets = map[0];
      this.charMap = new short[this.charBuckets][];
      int pos = 1;

      for (int i = 0; i < this.charBuckets; ++i) {
         this.charMap[i] = new short[2];
         this.charMap[i][0] = map[pos++];
         this.charMap[i][1] = map[pos++];
      }

      while (pos < map.length) {
         short bucket = map[pos++];
         short extra = map[pos++];
         short[] entries = new short[(extra << 1) + 2];
         // An overflow record keeps the bucket's first pair in front, so the first-pair check in
         // charToFrame still finds it.
         entries[0] = this.charMap[bucket][0];
         entries[1] = this.charMap[bucket][1];

         for (int i = 0; i < extra; ++i) {
            entries[(i << 1) + 2] = map[pos++];
            entries[(i << 1) + 3] = map[pos++];
         }

         this.charMap[bucket] = entries;
      }

      // Font metrics come from the parts of composite 0: y offsets -10, 2 and 14 give leftPad 10,
      // topPad 12 and lineGap 12. spaceWidth is the advance of the space glyph.
      this.leftPad = -this.getFirstPartY(0, 0);
      this.topPad = this.getFirstPartY(0, 1) + this.leftPad;
      this.lineGap = this.getFirstPartY(0, 2) - this.getFirstPartY(0, 1);
      this.spaceWidth = this.getFrameOffsetX(this.charToFrame(32), 0);
   }

   /**
    * Uses the last palette as the alpha source for palIdx.
    */
   final void applyPaletteAlphaAll(int palIdx) {
      this.mergeAlpha(palIdx, this.paletteCount - 1);
   }

   /**
    * Out-of-range values are ignored and the current palette is kept.
    */
   public final void setPalette(int palette) {
      if (palette < this.paletteCount && palette >= 0) {
         this.activePalette = palette;
      }

   }

   public final int getFrameType(int frame) {
      return this.frameType[frame] & 255;
   }

   /**
    * Returns the third stored bound, which is the width; the fourth, read by getPartBoundBottom,
    * is the height.
    */
   final int getPartBoundRight(int partIdx) {
      return (this.formatFlags & 1024) == 0 && (this.runtimeFlags & 4) == 0 ? this.partCoords8[(partIdx << 2) + 2] & 255 : this.partCoords16[(partIdx << 2) + 2] & '\uffff';
   }

   final int getPartBoundBottom(int partIdx) {
      return (this.formatFlags & 1024) == 0 && (this.runtimeFlags & 4) == 0 ? this.partCoords8[(partIdx << 2) + 3] & 255 : this.partCoords16[(partIdx << 2) + 3] & '\uffff';
   }

   /**
    * Left and top are read signed, while width and height are read unsigned.
    */
   final int getPartBoundLeft(int partIdx) {
      return (this.formatFlags & 1024) == 0 && (this.runtimeFlags & 4) == 0 ? (int) this.partCoords8[partIdx << 2] : (int) this.partCoords16[partIdx << 2];
   }

   final int getPartBoundTop(int partIdx) {
      return (this.formatFlags & 1024) == 0 && (this.runtimeFlags & 4) == 0 ? (int) this.partCoords8[(partIdx << 2) + 1] : (int) this.partCoords16[(partIdx << 2) + 1];
   }

   /**
    * Number of boxes owned by composite partIdx, or 0 without hit data.
    */
   final int getHitCount(int partIdx) {
      return this.hitStart != null ? this.hitStart[partIdx + 1] - this.hitStart[partIdx] : 0;
   }

   /**
    * Builds cached Images for bitmap elements start..end (end -1 meaning the last element) under
    * palette palIdx, which is set as activePalette for the duration because decodePixels reads it.
    * Primitives and zero-sized elements are skipped, and nothing is cached unless format flag 8 or
    * 16777216 is set.
    */
   public final void prepareFrames(int palIdx, int start, int end, int prepFlags) {
      this.ensureImageCache(palIdx);
      if (this.frameCount != 0) {
         if (end == -1) {
            end = this.frameCount - 1;
         }

         if ((this.formatFlags & 16777224) != 0) {
            int origActive = this.activePalette;
            this.activePalette = palIdx;

            for (; start <= end; ++start) {
               if (this.getDrawOp(start) == 0) {
                  int w = this.getFrameWidth(start);
                  int h = this.getFrameHeight(start);
                  if (w > 0 && h > 0) {
                     int[] pixels = this.framePixels(start);
                     if (pixels != null) {
                        this.cacheFrameImage(pixels, w, h, palIdx, start);
                     }
                  }
               }
            }

            this.activePalette = origActive;
         }

      }
   }

   /**
    * Draws one element at x, y. Primitives (drawOp non-zero) need a Graphics and are drawn from
    * frameColor and polyData. With measureMode 1, the element's box only grows the static bounds.
    * Otherwise a bitmap is culled against the clip and drawn from the cached Image for
    * activePalette or, when none is cached, decoded into pixelBuffer on every call.
    */
   public final void drawFrameOp(Graphics g, int frame, int x, int y, int transform) {
      if (this.paletteIndex >= 0) {
         frame = this.paletteRemap[this.paletteIndex][frame];
      }

      int frameW = this.getFrameWidth(frame);
      int frameH = this.getFrameHeight(frame);
      int w;
      int h;
      // The axis swap exchanges width and height for the box, the clip test and the primitives.
      if ((transform & 4) != 0) {
         h = frameW;
         w = frameH;
      } else {
         h = frameH;
         w = frameW;
      }

      if (this.getDrawOp(frame) != 0 && g != null) {
         if (GraphicsHelper.isEffectEnabled(9)) {
            g.setColor(GraphicsHelper.toGrayFromRed(this.frameColor[frame]));
         } else {
            g.setColor(this.frameColor[frame]);
         }

         // Effect 13 scales primitive sizes by percent, so a width of 40 at 150 becomes 60.
         if (GraphicsHelper.isEffectEnabled(13)) {
            int sx = GraphicsHelper.getScaleX();
            int sy = GraphicsHelper.getScaleY();
            w = w * sx / 100;
            h = h * sy / 100;
         }

         switch (this.drawOp[frame]) {
         case 1:
            --w;
            --h;
            if (GraphicsHelper.isEffectEnabled(12)) {
               int alpha = GraphicsHelper.getEffectParam(12, 1);
               GraphicsHelper.drawAntialiasedRect(g, x, y, w, h, this.frameColor[frame] & 16777215 | alpha << 24);
               break;
            }

            GraphicsHelper.drawRect(g, x, y, w, h);
            break;
         case 2:
            // Colours with partial alpha go through fillBackground and fillClippedRect; fully
            // opaque or fully transparent colours use fillRect unless effect 12 supplies an alpha.
            if ((this.frameColor[frame] & -16777216) != -16777216 && (this.frameColor[frame] & -16777216) != 0) {
               if (GraphicsHelper.isEffectEnabled(9)) {
                  GraphicsHelper.fillBackground(GraphicsHelper.toGrayFromRed(this.frameColor[frame]));
                  GraphicsHelper.fillClippedRect(g, x, y, w, h);
                  break;
               }

               GraphicsHelper.fillBackground(this.frameColor[frame]);
               GraphicsHelper.fillClippedRect(g, x, y, w, h);
               break;
            }

            if (GraphicsHelper.isEffectEnabled(12)) {
               GraphicsHelper.fillBackground(GraphicsHelper.getEffectParam(12, 1) << 24 | this.frameColor[frame] & 16777215);
               GraphicsHelper.fillClippedRect(g, x, y, w, h);
               break;
            }

            GraphicsHelper.fillRect(g, x, y, w, h);
            break;
         case 3:
         case 4: {
            int index = this.findPolyIndex(frame);
            if (index != -1) {
               int startAngle = this.polyData[index];
               int arcAngle = this.polyData[index + 1];
               // Flips adjust the angles instead of the box: a start of 30 becomes 60 after a
               // horizontal flip, a vertical flip negates both angles, and the axis swap subtracts
               // 90.
               if ((transform & 1) != 0) {
                  startAngle = 90 - startAngle;
               }

               if ((transform & 2) != 0) {
                  startAngle = -startAngle;
                  arcAngle = -arcAngle;
               }

               if ((transform & 4) != 0) {
                  startAngle -= 90;
               }

               if (this.drawOp[frame] == 3) {
                  GraphicsHelper.drawArc(g, x, y, w, h, startAngle, arcAngle);
                  break;
               }

               GraphicsHelper.fillArc(g, x, y, w, h, startAngle, arcAngle);
            }
            break;
         }
         case 6:
         case 7: {
            int index = this.findPolyIndex(frame);
            if (index != -1) {
               int x1 = this.polyData[index];
               int y1 = this.polyData[index + 1];
               int x2 = this.polyData[index + 2];
               int y2 = this.polyData[index + 3];
               int baseX;
               // Triangle points are offsets from the base corner. A flip negates them and moves
               // the base by the largest absolute offset, so the shape stays in the same box: x
               // offsets 10 and 4 become -10 and -4, with the base moved 10 to the right.
               if ((transform & 1) != 0) {
                  x1 = -x1;
                  x2 = -x2;
                  baseX = x + (GraphicsHelper.absValue(x1) > GraphicsHelper.absValue(x2) ? GraphicsHelper.absValue(x1) : GraphicsHelper.absValue(x2));
               } else {
                  baseX = x;
               }

               int baseY;
               if ((transform & 2) != 0) {
                  y1 = -y1;
                  y2 = -y2;
                  baseY = y + (GraphicsHelper.absValue(y1) > GraphicsHelper.absValue(y2) ? GraphicsHelper.absValue(y1) : GraphicsHelper.absValue(y2));
               } else {
                  baseY = y;
               }

               int ax;
               int ay;
               int bx;
               int by;
               // The axis swap exchanges the axes of both points and recomputes the base from the
               // flip shifts.
               if ((transform & 4) != 0) {
                  int maxY = GraphicsHelper.absValue(y1) > GraphicsHelper.absValue(y2) ? GraphicsHelper.absValue(y1) : GraphicsHelper.absValue(y2);
                  int shiftY = baseY - y;
                  baseY = y + (baseX - x);
                  baseX = x - shiftY + maxY;
                  ax = -y1;
                  by = x2;
                  bx = -y2;
                  ay = x1;
               } else {
                  by = y2;
                  ax = x1;
                  ay = y1;
                  bx = x2;
               }

               if (this.drawOp[frame] == 6) {
                  GraphicsHelper.drawLine(g, baseX, baseY, baseX + ax, baseY + ay);
                  GraphicsHelper.drawLine(g, baseX + ax, baseY + ay, baseX + bx, baseY + by);
                  GraphicsHelper.drawLine(g, baseX, baseY, baseX + bx, by + baseY);
                  break;
               }

               GraphicsHelper.fillTriangle(g, baseX, baseY, baseX + ax, baseY + ay, bx + baseX, baseY + by);
            }
            break;
         }
         case 8: {
            int startX;
            int endX;
            // The line's endpoints sit on opposite corners of the box; each flip swaps the ends on
            // its axis, and the axis swap exchanges the x ends.
            if ((transform & 1) != 0) {
               startX = w + x;
               endX = x;
            } else {
               endX = w + x;
               startX = x;
            }

            int startY;
            int endY;
            if ((transform & 2) != 0) {
               startY = y + h;
               endY = y;
            } else {
               endY = y + h;
               startY = y;
            }

            if ((transform & 4) != 0) {
               GraphicsHelper.drawLine(g, endX, startY, startX, endY);
            } else {
               GraphicsHelper.drawLine(g, startX, startY, endX, endY);
            }
            break;
         }
         case 9: {
            int index = this.findPolyIndex(frame);
            if (index != -1) {
               // The second colour is rebuilt from its two stored halves. Directions 0 to 3 map to
               // modes 4, 8, 16 and 32. A horizontal flip for directions 0 and 1, or a vertical
               // flip for 2 and 3, swaps the end colours. The axis swap turns mode 4 into 16, 16
               // into 8, 8 into 32 and 32 into 4.
               int color1 = this.frameColor[frame];
               int low = this.polyData[index] & '\uffff';
               int color2 = this.polyData[index + 1] << 16 & -65536 | low;
               short direction = this.polyData[index + 2];
               int first;
               int second;
               if ((transform & 1) != 0 && direction < 2) {
                  first = color1;
                  second = color2;
               } else {
                  first = color2;
                  second = color1;
               }

               int fromColor;
               int toColor;
               if ((transform & 2) != 0 && direction > 1) {
                  fromColor = first;
                  toColor = second;
               } else {
                  fromColor = second;
                  toColor = first;
               }

               int gradientMode;
               if (direction == 0) {
                  gradientMode = 4;
               } else if (direction == 1) {
                  gradientMode = 8;
               } else if (direction == 2) {
                  gradientMode = 16;
               } else {
                  gradientMode = 32;
               }

               if ((transform & 4) != 0) {
                  if (gradientMode == 4) {
                     gradientMode = 16;
                  } else if (gradientMode == 8) {
                     gradientMode = 32;
                  } else if (gradientMode == 16) {
                     gradientMode = 8;
                  } else if (gradientMode == 32) {
                     gradientMode = 4;
                  }
               }

               GraphicsHelper.drawGradient(g, x, y, w, h, fromColor, toColor, gradientMode);
            }
            break;
         }
         default:
            break;
         }
      } else if (measureMode == 1) {
         // Boxes of op 5 are centred on the point, so width 10 at x 50 spans 45 to 55.
         if (this.getDrawOp(frame) == 5) {
            x -= w >> 1;
            y -= h >> 1;
         }

         // Right and bottom are exclusive: x + w and y + h.
         if (x < boundsLeft) {
            boundsLeft = x;
         }

         if (y < boundsTop) {
            boundsTop = y;
         }

         if (x + w > boundsRight) {
            boundsRight = w + x;
         }

         if (y + h > boundsBottom) {
            boundsBottom = h + y;
         }
      } else if (w > 0 && h > 0) {
         // Elements wholly outside the clip return early; with scaling, the scaled size is tested.
         if (GraphicsHelper.isValidGraphics(g)) {
            int clipX = GraphicsHelper.getClipX(g);
            int clipY = GraphicsHelper.getClipY(g);
            int clipW = GraphicsHelper.getClipWidth(g);
            int clipH = GraphicsHelper.getClipHeight(g);
            if (GraphicsHelper.isEffectEnabled(13)) {
               int sx = GraphicsHelper.getScaleX();
               int sy = GraphicsHelper.getScaleY();
               int scaledW = w * sx / 100;
               int scaledH = h * sy / 100;
               if (scaledW + x < clipX || scaledH + y < clipY || x >= clipX + clipW || y >= clipY + clipH) {
                  return;
               }
            } else if (w + x < clipX || h + y < clipY || x >= clipX + clipW || y >= clipY + clipH) {
               return;
            }
         }

         Image image = null;
         // Bitmaps are drawn only when format flag 8 or 16777216 is set.
         if ((this.formatFlags & 16777224) != 0) {
            if (this.imageCache != null && this.imageCache[this.activePalette] != null) {
               image = this.imageCache[this.activePalette][frame];
            }

            boolean transparent = this.hasTransparency;
            if (image == null) {
               int[] pixels = this.framePixels(frame);
               if (pixels != null) {
                  boolean effectActive = GraphicsHelper.getEffectFlags() != 0;
                  // With effects on, GraphicsHelper returns processed pixels together with new
                  // dimensions and alpha, and transform is cleared because the effect step was
                  // already given it.
                  if (GraphicsHelper.getEffectFlags() != 0) {
                     pixels = GraphicsHelper.applyEffects(g, pixels, x, y, frameW, frameH, transform, transparent, this.hasAlphaBlend);
                     if (pixels == null) {
                        return;
                     }

                     transparent = GraphicsHelper.hasAlpha;
                     frameW = GraphicsHelper.srcWidth;
                     frameH = GraphicsHelper.srcHeight;
                     transform = 0;
                  }

                  GraphicsHelper.drawRGBTransformed(g, pixels, 0, frameW, x, y, frameW, frameH, transparent, transparent, transform);
               }
            } else {
               boolean effectActive = GraphicsHelper.getEffectFlags() != 0;
               if (GraphicsHelper.getEffectFlags() != 0) {
                  int[] pixels = GraphicsHelper.drawImageWithEffects(g, image, x, y, frameW, frameH, transform, transparent, this.hasAlphaBlend);
                  if (pixels != null) {
                     boolean alpha = GraphicsHelper.hasAlpha;
                     int width = GraphicsHelper.srcWidth;
                     GraphicsHelper.drawRGB(g, pixels, 0, width, x, y, width, GraphicsHelper.srcHeight, alpha);
                  }
               } else {
                  int regionW = this.getFrameWidth(frame);
                  int regionH = this.getFrameHeight(frame);
                  if (image != null) {
                     // Without effects, the cached Image is drawn directly, or through drawRegion
                     // over the full element size with the mapped transform.
                     if (rotateTable[transform & 7] == 0) {
                        g.drawImage(image, x, y, 0);
                     } else {
                        g.drawRegion(image, 0, 0, regionW, regionH, rotateTable[transform & 7], x, y, 0);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Draws entry partIdx of animation frame, which is the entry's composite at its dx, dy offset,
    * with the entry's transform combined with the caller's through the same tables as drawPart.
    * Offsets are negated without span correction, so a flipped dx of 5 becomes -5, and the axis
    * swap maps (dx, dy) to (-dy, dx).
    */
   public final void drawFrameTransformed(Graphics g, int frame, int partIdx, int x, int y, int transform, int mode, int alpha) {
      int index = this.partStart[frame] + partIdx;
      int imgPartIdx = (this.formatFlags & 2097152) != 0 ? (int) this.partImageWide[index] : this.partImage[index] & 255;
      int dx = this.partDx[index];
      int dy = this.partDy[index];
      int t = this.partTransform[index] & 15;
      if ((transform & 1) != 0) {
         t = flipHTable[t & 7] | t & -8;
         dx = -dx;
      }

      if ((transform & 2) != 0) {
         t = flipVTable[t & 7] | t & -8;
         dy = -dy;
      }

      int outX;
      if ((transform & 4) != 0) {
         t = rotate180Table[t & 7] | t & -8;
         outX = -dy;
         dy = dx;
      } else {
         outX = dx;
      }

      if (GraphicsHelper.isEffectEnabled(13)) {
         int sx = GraphicsHelper.getScaleX();
         int sy = GraphicsHelper.getScaleY();
         outX = sx * outX / 100;
         dy = dy * sy / 100;
      }

      this.drawFrameInternal(g, imgPartIdx, outX + x, y + dy, t, 0, 0);
   }

   /**
    * Draws text at a percent scale: effect 13 scales part offsets and element sizes, while
    * textScale scales advances and metrics. Anchor 36 includes bit 32, so y marks the bottom of
    * the text. Effect 13 is disabled afterwards whatever its earlier state, and textScale returns
    * to -1.
    */
   public final void drawTextScaled(Graphics g, String text, int x, int y, int align, int scale) {
      GraphicsHelper.enableEffect(13);
      GraphicsHelper.setScale(scale);
      this.textScale = scale * 255 / 100;
      this.drawText(g, text, x, y, 36, true);
      GraphicsHelper.disableEffect(13);
      this.textScale = -1;
   }

   // builds a table of (end index, width, flags) triples; entry 0 holds the line count
   short[] wrapTextBreaks(String text, int maxWidth, boolean findNewline) {
      // Greedy wrap: lineWidth counts the current line, wordWidth the text since the last space,
      // and lastSpace where a break may go. A space that overflows breaks after its run of spaces.
      // A glyph that overflows after an earlier space breaks at that space and rescans the word on
      // the new line, with bold, underline and palette rolled back to their values at the space. A
      // word with no earlier space on its line is never split.
      if (wrapBuffer == null) {
         wrapBuffer = new short[600];
      }

      int length = text.length();
      short lineWidth = 0;
      short pos = 1;
      short lastSpace = 0;
      boolean savedBold = this.bold;
      boolean savedUnderline = this.underline;
      int savedPal = this.activePalette;
      boolean hasSpace = false;
      short wordWidth = 0;
      boolean curBold = this.bold;
      boolean curUnderline = this.underline;
      int curPal = this.activePalette;
      // The flags recorded for a line are the formatting in force where the line starts.
      int lineFlags = curPal & 4095 | (curBold ? 4096 : 0) | (curUnderline ? 8192 : 0);

      for (int i = 0; i < length; ++i) {
         char ch = text.charAt(i);
         if (ch == ' ') {
            lineWidth = (short) ((short) this.getSpaceWidth() + lineWidth);
            lastSpace = (short) i;
            if (lineWidth > maxWidth) {
               // Trailing spaces do not count toward the recorded width.
               for (int k = lastSpace; k >= 0 && text.charAt(k) == ' '; --k) {
                  lineWidth -= (short) this.getSpaceWidth();
               }

               while (lastSpace < length && text.charAt(lastSpace) == ' ') {
                  ++lastSpace;
               }

               --lastSpace;
               // The break index is the first character after the spaces, and i jumps to the last
               // space so the loop resumes after them.
               wrapBuffer[pos++] = (short) (lastSpace + 1);
               wrapBuffer[pos++] = lineWidth;
               wrapBuffer[pos++] = (short) lineFlags;
               lineWidth = 0;
               i = lastSpace;
               lineFlags = (curUnderline ? 8192 : 0) | (curPal & 4095 | (curBold ? 4096 : 0));
               wordWidth = 0;
               hasSpace = false;
               savedPal = curPal;
               savedUnderline = curUnderline;
               savedBold = curBold;
            } else {
               wordWidth = 0;
               hasSpace = true;
               savedPal = curPal;
               savedUnderline = curUnderline;
               savedBold = curBold;
            }
         } else if (ch == '\\') {
            ++i;
            char code = text.charAt(i);
            if (code == '^') {
               curBold = !curBold;
            } else if (code == '_') {
               curUnderline = !curUnderline;
            } else {
               // Backslash codes are palette numbers; a value at or above paletteCount keeps the
               // current palette.
               int palette = (code & 255) - 48;
               if (palette >= this.paletteCount) {
                  palette = curPal;
               }

               curPal = palette;
            }
         } else if (ch == '\n') {
            // The break sits on the newline itself, so the next line begins with it;
            // drawFormattedLines steps over it, and wrapString adds no extra newline there.
            wrapBuffer[pos++] = (short) i;
            wrapBuffer[pos++] = lineWidth;
            lineWidth = 0;
            wordWidth = 0;
            wrapBuffer[pos++] = (short) lineFlags;
            lineFlags = (curUnderline ? 8192 : 0) | (curPal & 4095 | (curBold ? 4096 : 0));
         } else {
            int frame;
            if (ch < ' ') {
               if (ch == 1) {
                  ++i;
                  continue;
               }

               if (ch != 2) {
                  continue;
               }

               ++i;
               frame = text.charAt(i);
            } else {
               frame = this.charToFrame(ch);
            }

            // Composite indices at or past getFrameCount fall back to 0 for measuring.
            if (frame >= this.getFrameCount()) {
               frame = 0;
            }

            int advance = this.charAdvance(frame) + this.getCharSpacing();
            if (curBold) {
               ++advance;
            }

            wordWidth = (short) ((short) advance + wordWidth);
            lineWidth = (short) ((short) advance + lineWidth);
            if (lineWidth > maxWidth && hasSpace) {
               for (int k = lastSpace; k >= 0 && text.charAt(k) == ' '; --k) {
                  lineWidth -= (short) this.getSpaceWidth();
               }

               wrapBuffer[pos++] = (short) (lastSpace + 1);
               // The word being rescanned is taken out of the width of the finished line.
               wrapBuffer[pos++] = (short) (lineWidth - wordWidth);
               wrapBuffer[pos++] = (short) lineFlags;
               i = lastSpace;
               lineFlags = (savedUnderline ? 8192 : 0) | (savedPal & 4095 | (savedBold ? 4096 : 0));
               curPal = savedPal;
               curUnderline = savedUnderline;
               curBold = savedBold;
               hasSpace = false;
               lineWidth = 0;
            }
         }
      }

      wrapBuffer[pos++] = (short) length;
      wrapBuffer[pos++] = lineWidth;
      wrapBuffer[pos] = (short) lineFlags;
      // The line count comes from the final position: one line ends with pos 3, giving (3+1)/3 =
      // 1, and two lines end with pos 6, giving 2.
      wrapBuffer[0] = (short) ((short) (pos + 1) / 3);
      return wrapBuffer;
   }

   /**
    * Drops the tables and the image cache; pixelData and partDataOffset are released only by
    * clearFrameData.
    */
   final void releaseResources() {
      int i = 0;
      this.anchorY = null;
      this.anchorX = null;
      this.frameWidths = null;
      this.frameHeights = null;
      this.partPalette = null;
      this.frameParts = null;
      this.partImageWide = null;
      this.partImage = null;
      this.frameType = null;
      this.frameStart = null;
      this.partCoords8 = null;
      this.partCoords16 = null;
      this.hitBoxes8 = null;
      this.hitBoxes16 = null;
      this.hitStart = null;
      this.partStart = null;
      if (this.paletteRemap != null) {
         for (int k = 0; k < this.paletteRemap.length; ++k) {
            this.paletteRemap[k] = null;
         }

         this.paletteRemap = null;
      }

      if (this.palettes != null) {
         for (; i < this.palettes.length; ++i) {
            this.palettes[i] = null;
         }

         this.palettes = null;
      }

      this.clearImageCache();
   }

   // The number of frames of animation anim, the parts drawAllParts walks.
   final int getAnimLength(int anim) {
      return this.getPartCount(anim);
   }

   /**
    * Counts composites, not the elements counted by frameCount; returns 0 before loading.
    */
   final int getFrameCount() {
      return this.frameParts == null ? 0 : this.frameParts.length;
   }

   /**
    * The line height is lineGap, scaled by textScale when it is set.
    */
   final int getLineHeight() {
      return this.textScale >= 0 ? this.lineGap * this.textScale >> 8 : this.lineGap;
   }

   final int getTopPad() {
      return this.textScale >= 0 ? this.topPad * this.textScale >> 8 : this.topPad;
   }

   public final void drawTextWithFlags(Graphics g, String text, int x, int y, int flags) {
      this.drawText(g, text, x, y, flags, true);
   }

   public final void loadFromBytes(byte[] data, int pos) {
      this.loadSpriteData(data, 0, 16777215, 1);
   }

   /**
    * Signed dx of entry partIdx of animation frame.
    */
   final int getPartDx(int frame, int partIdx) {
      int i = this.partStart[frame] + partIdx;
      return this.partDx[i];
   }

   final int getPartDy(int frame, int partIdx) {
      int i = this.partStart[frame] + partIdx;
      return this.partDy[i];
   }

   /**
    * Rebuilds text with a '\n' at each wrap point. Each slice runs to the next recorded end, and a
    * newline is inserted before a slice unless it is the first slice or already starts with '\n'.
    * The break table is the shared wrapBuffer, so it must be used up before another wrap.
    */
   final String wrapString(String text, int maxWidth) {
      String result = "";
      short[] breaks = this.wrapTextBreaks(text, maxWidth, false);
      short start = 0;

      for (int i = 0; i < breaks[0]; ++i) {
         if (start != 0 && (start >= text.length() || text.charAt(start) != '\n')) {
            result = result + "\n";
         }

         result = result + text.substring(start, breaks[i * 3 + 1]);
         start = breaks[i * 3 + 1];
      }

      return result;
   }

   /**
    * Frees palettes and pixel data; after this, bitmaps can draw only from cached Images.
    */
   void clearFrameData() {
      this.palettes = null;
      this.pixelData = null;
      this.partDataOffset = null;
   }

   final int getPartPaletteIndex(int frame, int partIdx) {
      int i = this.frameStart[frame] + partIdx;
      return this.partPalette[i] & 255;
   }

   final int getPartImage(int frame, int partIdx) {
      int i = this.partStart[frame] + partIdx;
      return (this.formatFlags & 2097152) != 0 ? (int) this.partImageWide[i] : this.partImage[i] & 255;
   }

   /**
    * Renders composite frame into a new offscreen image sized from its stored bounds, under
    * palette palIdx, shifted so the top-left of the bounds lands at 0,0 (left -5 and top -20 give
    * offsets 5 and 20). After the pixels are read back, every pixel whose RGB equals what
    * getTransparentColor returns for 16711935 is rewritten as 16711935, and keyColorFound records
    * whether any was. buffer is reused only when it holds width*height ints; a zero size returns
    * buffer untouched.
    */
   int[] renderFrame(int frame, int palIdx, int[] buffer) {
      int width = this.getPartBoundRight(frame);
      int height = this.getPartBoundBottom(frame);
      int offX = -this.getPartBoundLeft(frame);
      int offY = -this.getPartBoundTop(frame);
      if (GraphicsHelper.isEffectEnabled(13)) {
         int sx = GraphicsHelper.getScaleX();
         int sy = GraphicsHelper.getScaleY();
         width = width * sx / 100;
         height = height * sy / 100;
         offX = sx * offX / 100;
         offY = offY * sy / 100;
      }

      int size = width * height;
      if (width != 0 && height != 0) {
         if (buffer == null || buffer.length < size) {
            buffer = new int[size];
         }

         int prevPalette = this.activePalette;
         this.activePalette = palIdx;
         Image image = GraphicsHelper.createImage(width, height);
         Graphics graphics = GraphicsHelper.getImageGraphics(image);
         graphics.setColor(-65281);
         graphics.fillRect(0, 0, width, height);
         this.drawFrame(graphics, frame, offX, offY, 0);
         GraphicsHelper.getImageRGB(image, buffer, 0, width, 0, 0, width, height);
         int keyColor = GraphicsHelper.getTransparentColor(16711935);
         boolean found = false;

         while (size > 0) {
            --size;
            if ((buffer[size] & 16777215) == keyColor) {
               buffer[size] = 16711935;
               found = true;
            }
         }

         keyColorFound = found;
         this.activePalette = prevPalette;
      }

      return buffer;
   }

   public final short[] getWrapBreaks(String text, int maxWidth) {
      return this.wrapTextBreaks(text, maxWidth, false);
   }

   final void applyAlphaMode(int palIdx, int alpha) {
      this.applyAlpha(palIdx, alpha, this.hasTransparency, this.hasAlphaBlend);
   }

   /**
    * Copies the red channel of palette altPalIdx into the alpha of matching entries of palIdx,
    * skipping the key colour and fully transparent entries, so red 128 in the second palette gives
    * alpha 128. Both transparency flags are set first.
    */
   final void mergeAlpha(int palIdx, int altPalIdx) {
      this.hasTransparency = true;
      this.hasAlphaBlend = true;

      for (int i = 0; i < this.palettes[palIdx].length; ++i) {
         if ((this.palettes[palIdx][i] & 16777215) != 16711935 && this.palettes[palIdx][i] >> 24 != 0) {
            this.palettes[palIdx][i] &= 16777215;
            this.palettes[palIdx][i] |= (this.palettes[altPalIdx][i] & 16711680) << 8;
         }
      }

   }

   static {
      // textPos, textEnd and textLimit start at -1, meaning the whole string; the four transform
      // tables each have eight entries, indexed by a 3-bit transform.
      byte[] endChunk = new byte[]{73, 69, 78, 68};
      byte[] headerTail = new byte[]{8, 6, 0, 0, 0};
      ready = true;
      unusedArray = null;
      textPos = -1;
      textEnd = -1;
      textLimit = -1;
      measureMode = 0;
      canvasWidth = 240;
      canvasHeight = 320;
      rotateTable = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
      flipHTable = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
      flipVTable = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
      rotate180Table = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
      frameRect = new int[4];
      initialized = true;
   }
}
