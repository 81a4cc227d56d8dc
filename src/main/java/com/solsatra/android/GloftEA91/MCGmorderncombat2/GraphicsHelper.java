/*
 * Base game canvas that runs a frame loop, tracks keys per frame, loads packed resources and
 * applies pixel effects, keeping almost all of its state in static fields. run() is posted through
 * ClassicControls.setPendingRunnable; it calls invalidateView() and update(), sleeps to hold the
 * frame interval and posts itself again. paint() advances the key counters, measures frameDelta
 * and calls render() into either the screen or an offscreen image, then copies that image to the
 * screen while effects mark the frame dirty. Resources come from a package whose header lists
 * block files and entry offsets; seekBlock moves a forward-only stream to an entry whose first
 * byte says whether it is LZMA-compressed, and readObject or the string-table reader turn its
 * bytes into arrays or strings. Angles use a 256-step circle with a cosine table from
 * loadMathTables, and initRenderState must run before any effect method.
 */
package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Subclasses supply render(), called once per painted frame, and may override update(), called
 * once per loop step from run(); Runnable lets the instance post itself as the next loop step.
 */
public abstract class GraphicsHelper extends javax.microedition.controls.GameCanvas implements Runnable {
   // ========================================================================
   // PUBLIC STATIC FIELDS
   // ========================================================================
   public static Graphics currentGraphics = null;
   /**
    * Set only while paint() runs and reset to null at its end, so getScreenGraphics() returns null
    * outside a paint.
    */
   public static Graphics screenGraphics = null;

   // ========================================================================
   // PACKAGE STATIC FIELDS
   // ========================================================================
   static int screenWidth = 240;
   static int screenHeight = 320;
   /**
    * Length of keyState and prevKeyState. mapKey yields slots 0 to 0x13, and slot 0 also collects
    * every key code that has no mapping.
    */
   static int keyCount = 24;
   static String encoding = "UTF-8";
   static final boolean verbose = true;
   /**
    * Set by resume() and cleared by the next run() step right after update(), so update() sees it
    * true once after a resume.
    */
   static boolean resumed;
   /**
    * Becomes 256 in the static block, so an angle is reduced with & (fullAngle - 1); that mask
    * works only because 256 is a power of two.
    */
   static final int fullAngle;
   static final int sinSize;
   /**
    * Output of clipLineToRect: row 0 holds the first end point and row 1 the second, each as {x,
    * y}.
    */
   static int[][] cellBuffer;

   // ========================================================================
   // PRIVATE STATIC FIELDS
   // ========================================================================
   private static boolean updating;
   /**
    * Target length of one loop step in milliseconds, used by run() only while sleepMs is negative.
    */
   private static int frameIntervalMs = 62;
   private static boolean enabled = true;
   /**
    * Negative selects the adaptive sleep in run(), 0 a Thread.yield(), and a positive value a
    * fixed sleep of that many milliseconds.
    */
   private static int sleepMs = -1;
   static boolean suspended;
   /**
    * Clock taken at the start of the latest paint or resume; vibrate() throttles against it, so it
    * does not move between frames.
    */
   private static long now;
   /**
    * Earliest value of now at which vibrate() may call the platform again.
    */
   private static long nextVibrateTime;
   private static int angleSteps;
   private static int quarterAngle;
   private static int halfAngle;
   private static int threeQuarterAngle;

   static javax.microedition.midlet.MidletActivity midlet;
   static ClassicControls appListener;

   static Random random;
   /**
    * Result of bezierPoint, written as a pair because a method returns only one value.
    */
   static int projX;
   static int projY;
   /**
    * Counts painted frames; paint() increments it after measuring frameDelta.
    */
   static int frameCount;
   /**
    * Milliseconds since the previous painted frame, clamped by paint() to 0..1000.
    */
   static int frameDelta;
   /**
    * Negative ends the loop at run()'s next step; startLoop sets 0, while stopLoop and any
    * exception in paint() or run() set -1.
    */
   static int loopState;
   /**
    * Set by the effect methods to describe the pixels they return: hasAlpha says they carry alpha,
    * srcWidth and srcHeight give their size after any transpose.
    */
   static boolean hasAlpha;
   /**
    * Mode byte of the entry last reached by seekBlock, with 127 taken off when it marks a
    * compressed entry.
    */
   static int compressionMode;

   /**
    * Checked first by mapKey; altKeyMap is consulted only for codes missing here.
    */
   private static Hashtable keyMap;
   private static Hashtable altKeyMap;

   // ========================================================================
   // INSTANCE FIELDS
   // ========================================================================
   private long lastUpdateTime;
   private static boolean initialized = false;
   /**
    * Bit n enables effect n: 1 is motion blur (effect 0), 0x10 colour boost, 0x20 and 0x40 blends,
    * 0x200 grayscale, 0x400 shine, 0x1000 alpha and 0x2000 scaling.
    */
   private static int renderFlags = 0;
   /**
    * Parameter row per effect, indexed by effect bit. initRenderState allocates rows 0, 1, 5, 6,
    * 9, 10, 12 and 13 only, so the other rows stay null.
    */
   private static int[][] effectParams = null;
   private static Image offscreenImage = null;
   private static Graphics offscreenGraphics = null;
   /**
    * Bits 0 to 4 mirror enabled effects 0 to 4; any set bit makes isDirty() true, which sends
    * frames through the offscreen image.
    */
   private static int dirtyMask = 0;
   /**
    * One-frame request for offscreen rendering: markDirty and effect 1 set it, and paint() clears
    * it after copying the offscreen image.
    */
   private static int dirtyFlag = 0;
   /**
    * Area processed by applyMotionBlur and applyColorBoost; initRenderState sets it to the whole
    * screen and setEffectArea changes it.
    */
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   private static int elapsedTicks;
   static int srcWidth;
   static int srcHeight;
   private static int totalTime;
   private static boolean compressed;
   /**
    * Bytes consumed by readStreamByte and readFully. loadObject adds it to bytesRead after parsing
    * straight from stream, so seekTo still knows the stream position.
    */
   private static int dataOffset = 0;
   private static short blockCount;
   private static int currentBlock;
   private static String resourceName;
   private static javax.microedition.rms.RecordStore resourceStore;
   /**
    * The single open package stream; loadPackage, seekBlock and seekTo replace it, and loadChunks
    * swaps it out only while it reads.
    */
   static InputStream stream;
   /**
    * 1 opens files through ActivityProvider and 3 reads memoryData from sourceOffset; openStream
    * returns null for any other value.
    */
   private static int sourceType;
   private static int sourceOffset;
   /**
    * Position in stream counted from its start. readByte, readBytes and skipBytes advance it,
    * closeStream resets it to 0, and seekTo relies on it because the stream only moves forward.
    */
   private static int bytesRead;
   /**
    * While positive, paint() counts it down by frameDelta and clears the keys each frame;
    * Integer.MAX_VALUE holds it without counting down.
    */
   private static int remainingTime;
   private static long lastTime;
   /**
    * LZMA probability model, allocated and released within one readBlock decode.
    */
   private static short[] probs;
   private static int inputPos;
   private static int inputLength;
   private static byte[] inputBuffer;
   /**
    * Range decoder state shared by decodeBit, decodeBits, decodeBitTree and the direct-bit loop in
    * readBlock: code is the input window, range the current interval width.
    */
   private static long code;
   private static long range;
   /**
    * First entry index held by each block file; block 0 is the package file itself and block n is
    * the file named resourceName + "." + n.
    */
   private static short[] blockOffsets;
   private static byte[] outputBuffer;
   /**
    * Source bytes for sourceType 3; closeAll drops them in that mode.
    */
   private static byte[] memoryData;
   /**
    * Decoded string table; while it is null, getStringAt decodes from stringData instead.
    */
   private static String[] strings;
   /**
    * Chunks read by loadChunks, kept until run() tears the loop down.
    */
   private static byte[][] chunks;
   /**
    * Cosine values for angles 0 to quarterAngle, so at least 65 entries; cosLookup folds every
    * other angle onto this range.
    */
   private static int[] cosTable;
   /**
    * Built on the first atan2 call: entry t holds the angle whose tangent is t / 256.
    */
   private static int[] angleTable;
   private static byte[] skipBuffer;
   private static int[] fillBuffer;
   private static int fillColor;
   private static byte[] stringData;
   /**
    * File positions of the entries in the current block, one more than the entry count, so entry i
    * spans offsets[i] to offsets[i + 1].
    */
   private static int[] offsets;
   /**
    * Start of each string in stringData; slot 0 stays 0 and slot stringCount holds the total byte
    * length.
    */
   private static int[] stringOffsets;
   private static int stringCount;
   /**
    * Entry count of the whole package, read from its header; readBlockTable derives the last
    * block's entry count from it.
    */
   private static short totalLength;

   /**
    * keyState as it stood before paint() advanced it this frame.
    */
   static byte[] prevKeyState;
   /**
    * Per-slot counter: positive while held, counted up once per frame and capped at 126 so the
    * byte never wraps; negative for one frame after a release; 0 when idle.
    */
   static byte[] keyState;

   static {
      sinSize = 256;
      angleSteps = 256;
      // degreesToAngle maps onto the 256-step circle: 90 gives (90 << 8) / 360 = 64, 180 gives
      // 128, 270 gives 192 and 360 gives 256.
      quarterAngle = degreesToAngle(90);
      halfAngle = degreesToAngle(180);
      threeQuarterAngle = degreesToAngle(270);
      fullAngle = degreesToAngle(360);
      int[] is = new int[]{2, 2};
      // Array.newInstance with dimensions {2, 2} creates an int[2][2].
      cellBuffer = (int[][]) Array.newInstance(Integer.TYPE, is);
   }

   // ========================================================================
   // CONSTRUCTOR
   // ========================================================================
   public GraphicsHelper(Object context, Object listener) {
      // run() tears down while loopState is negative, and paint() renders nothing while updating is
      // true. Both must change before any frame work happens.
      loopState = -1;
      updating = true;
      midlet = (javax.microedition.midlet.MidletActivity) context;
      appListener = (ClassicControls) listener;
      // Needs appListener, assigned just above.
      this.registerListener();
      altKeyMap = new Hashtable();
      keyMap = new Hashtable();
      // Character codes '0' to '9' (0x30 to 0x39), '#' and '*' map to fixed slots; the two
      // negative codes in this table map to slots 0x12 and 0x13, which paint() releases by itself
      // one frame after the press.
      keyMap.put(0x30, 0x06);
      keyMap.put(0x31, 0x07);
      keyMap.put(0x32, 0x01);
      keyMap.put(0x33, 0x09);
      keyMap.put(0x34, 0x03);
      keyMap.put(0x35, 0x05);
      keyMap.put(0x36, 0x04);
      keyMap.put(0x37, 0x0D);
      keyMap.put(0x38, 0x02);
      keyMap.put(0x39, 0x0F);
      keyMap.put(0x23, 0x11);
      keyMap.put(0x2A, 0x10);
      keyMap.put(0xFFFFFFFA, 0x12);
      keyMap.put(0xFFFFFFF9, 0x13);
      // Consulted only when keyMap has no entry for the code.
      altKeyMap.put(0xFFFFFFFB, 0x05);
      altKeyMap.put(0xFFFFFFFF, 0x01);
      altKeyMap.put(0xFFFFFFFE, 0x02);
      altKeyMap.put(0xFFFFFFFD, 0x03);
      altKeyMap.put(0xFFFFFFFC, 0x04);
      // Both timers start equal, so the first frameDelta and the first adaptive sleep are measured
      // from construction.
      lastTime = System.currentTimeMillis();
      lastUpdateTime = lastTime;
   }

   // ========================================================================
   // RESOURCE LOADING
   // ========================================================================

   static final void loadResource(String name) {
      loadPackage(name);
   }

   /**
    * Loaded only once. Format: a count byte, then for each chunk a length byte followed by that
    * many bytes. The stream that was open beforehand is put back afterwards, with its bytesRead.
    */
   static void loadChunks(String name) {
      if (chunks == null) {
         InputStream prevStream = stream;
         int prevRead = bytesRead;
         stream = openStream(name);

         int count = readByte();
         chunks = new byte[count][];

         for (int i = 0; i < count; i++) {
            int len = readByte();
            chunks[i] = new byte[len];
            readBytes(chunks[i], 0, len);
         }

         try {
            // The chunk stream is closed before the fields are restored, so the caller's stream
            // carries on from where it was.
            stream.close();
         } catch (Exception e) {}

         stream = prevStream;
         bytesRead = prevRead;
      }
   }

   static InputStream openResource(String name) {
      return ActivityProvider.getResourceAsStream(name);
   }

   /**
    * Reopens only for a different name; the header holds the entry count, block count and first
    * entry index of each block as little-endian shorts, followed by block 0's offset table.
    * seekBlock clears resourceName to force a reread of the same package.
    */
   private static void loadPackage(String name) {
      // Set on every call, even when the package is already open, so later openStream calls read
      // files again.
      sourceType = 1;
      if (resourceName == null || name == null || name.compareTo(resourceName) != 0) {
         closeAll();
         resourceName = name;
         memoryData = null;
         sourceOffset = 0;
         stream = openStream(resourceName);

         totalLength = (short) readShortLE();

         blockCount = (short) readShortLE();
         blockOffsets = new short[blockCount];

         for (int i = 0; i < blockCount; i++) {
            blockOffsets[i] = (short) readShortLE();
         }

         currentBlock = 0;
         readBlockTable();
      }
   }

   private static void openRecordStore(String name) throws javax.microedition.rms.RecordStoreException {
      // The second argument creates the store when it does not exist.
      resourceStore = javax.microedition.rms.RecordStore.openRecordStore(name, true);
   }

   static byte[] readFileBytes(String path) {
      return loadFileBytes(path);
   }

   /**
    * Loops because one read may return fewer bytes than asked; fills from index 0, and adds the
    * full length to dataOffset and returns it even when a read throws and the loop stops early.
    */
   private static int readFully(InputStream in, byte[] buffer, int offset, int length) {
      int pos = 0;
      int remaining = length;

      while (remaining > 0) {
         try {
            int read = in.read(buffer, pos, remaining);
            remaining -= read;
            pos += read;
         } catch (Exception e) {
            break;
         }
      }

      dataOffset += length;
      return length;
   }

   /**
    * Returns the index just past the written byte, so calls can be chained through the offset.
    */
   static int writeByte(byte[] buffer, int offset, byte value) {
      buffer[offset] = value;
      return offset + 1;
   }

   /**
    * Little-endian: low byte first, returning the index just past the two bytes.
    */
   static int writeShort(byte[] buffer, int offset, short value) {
      buffer[offset] = (byte) value;
      buffer[offset + 1] = (byte) (value >>> 8);
      return offset + 2;
   }

   // Replaces "%sN" (N = 0..9) with args[N]
   private static String formatString(String format, String[] args) {
      String result = "";
      if (format.indexOf('%') >= 0) {
         int lastPos = 0;
         int searchPos = 0;

         while (true) {
            searchPos = format.indexOf('%', searchPos);
            // No '%' left, or one at the very end, ends the scan and appends the unconsumed tail.
            if (searchPos < 0 || searchPos == format.length() - 1) {
               result = result + format.substring(lastPos);
               break;
            }

            // A '%' not followed by 's' stays in the text and the scan moves on by one character.
            if (format.charAt(searchPos + 1) != 's') {
               searchPos++;
            } else {
               int digit = -1;
               if (searchPos + 2 < format.length()) {
                  // Example: in "Lv %s0" searchPos is 3 and charAt(5) - 48 = 0, so "Lv " plus
                  // args[0] is emitted and scanning resumes at index 6.
                  digit = format.charAt(searchPos + 2) - 48;
               }

               if (digit < 0 || digit > 9) {
                  searchPos++;
               } else {
                  result = result + format.substring(lastPos, searchPos);
                  result = result + args[digit];
                  lastPos = searchPos + 3;
                  searchPos = lastPos;
               }
            }
         }

         return result;
      } else {
         return format;
      }
   }

   public static final Graphics getImageGraphics(Image image) {
      return image.getGraphics();
   }

   static final Image createRGBImage(int[] argb, int w, int h, boolean processAlpha) {
      return Image.createRGBImage(argb, w, h, processAlpha);
   }

   // Quadratic Bezier point for t in 0..256, stored in projX/projY
   static void bezierPoint(int x0, int y0, int cx, int cy, int x1, int y1, int t) {
      // The weights (256 - t)^2, 2(256 - t)t and t^2 sum to 65536, which bezierCoord divides out;
      // at t = 128 they are 16384, 32768 and 16384, giving x0/4 + cx/2 + x1/4.
      int tSq = t * t;
      int inv = 256 - t;
      int invSq = inv * inv;
      int cross = inv * t;
      projX = bezierCoord(x0, cx, x1, cross, invSq, tSq);
      projY = bezierCoord(y0, cy, y1, cross, invSq, tSq);
   }

   /**
    * With flag 0x10, brightens the effect area of the offscreen image: each channel c becomes c +
    * k*c/64, clamped to 255, where k is the matching channel of color. With k = 32 a red of 100
    * becomes 150.
    */
   static final void applyColorBoost(Graphics g, int color) {
      if ((renderFlags & 0x10) != 0) {
         int[] pixels = SpriteSheet.getPixelBuffer((int[]) null);
         int x = clipX;
         int y = clipY;
         int w = clipWidth;
         int h = clipHeight;
         // The area is processed in bands of rows that fit the shared pixel buffer; while more
         // rows remain than fit, a band takes maxRows - 1 rows.
         int maxRows = pixels.length / w;
         boolean done = false;
         int rowPos = 0;

         while (!done) {
            int rows = h - rowPos;

            if (rows > maxRows) {
               rows = maxRows - 1;
            } else {
               done = true;
            }

            // Each band is read back from offscreenImage, not from g, and drawn onto g fully
            // opaque.
            readOffscreen(pixels, 0, w, x, y + rowPos, w, rows);
            int count = w * rows;
            int ri = color >> 16 & 0xFF;
            int gi = color >> 8 & 0xFF;
            int bi = color & 0xFF;

            while (--count >= 0) {
               int px = pixels[count];
               int pr = px >> 16 & 0xFF;
               int pg = px >> 8 & 0xFF;
               int pb = px & 0xFF;
               pr += (ri * pr >> 6);
               if (pr > 255) {
                  pr = 255;
               }

               pg += (gi * pg >> 6);
               if (pg > 255) {
                  pg = 255;
               }

               pb += (bi * pb >> 6);
               if (pb > 255) {
                  pb = 255;
               }

               pixels[count] = (pr << 16 | 0xFF000000) | (pg << 8) | pb;
            }

            drawRGBAt(g, pixels, 0, w, x, y + rowPos, w, rows, false);
            rowPos += rows;
         }
      }
   }

   private static void setColorRGB(Graphics g, int red, int green, int blue) {
      g.setColor(red << 16 | green << 8 | blue);
   }

   static void drawAntialiasedRect(Graphics g, int x, int y, int w, int h, int color) {
      // The top byte of color is the alpha used for all four sides, the lower 24 bits the colour.
      int alpha = color >>> 24;
      int rgb = color & 0xffffff;
      drawAntialiasedLine(g, x + 1, y, x + w, y, rgb, alpha, alpha);
      drawAntialiasedLine(g, x, y, x, y + h, rgb, alpha, alpha);
      drawAntialiasedLine(g, x + w, y + h, x + w, y, rgb, alpha, alpha);
      drawAntialiasedLine(g, x + w + 1, y + h, x, y + h, rgb, alpha, alpha);
   }

   // Draws a two-pixel wide line whose alpha fades from alpha1 to alpha2
   private static void drawAntialiasedLine(Graphics g, int x1, int y1, int x2, int y2, int color, int alpha1, int alpha2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      // Steps one pixel at a time along the longer axis, tracking the other coordinate and the
      // alpha in 16.16 fixed point.
      if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy)) {
         int endAlpha;
         int endY;
         int endX;
         // End points are ordered so the walk runs toward increasing coordinate, each end keeping
         // its own alpha.
         int startAlpha = alpha2;
         int startY = y2;
         int startX = x2;

         if (x2 < x1) {
            endAlpha = alpha1;
            endY = y1;
            endX = x1;
         } else {
            endAlpha = alpha2;
            startAlpha = alpha1;
            endY = y2;
            endX = x2;
            startY = y1;
            startX = x1;
         }

         int spanX = endX - startX;
         int spanY = endY - startY;
         int slope;
         if (spanX != 0) {
            // Example: from (0, 0) to (4, 1) the slope is (1 << 16) / 4 = 16384, a quarter pixel
            // per step.
            slope = (spanY << 16) / spanX;
         } else {
            slope = 0;
         }

         // The tracked position starts one step ahead of the start point.
         int posY = (startY << 16) + slope;
         int alphaStep;
         if (spanX != 0) {
            alphaStep = ((endAlpha - startAlpha) << 16) / spanX;
         } else {
            alphaStep = 0;
         }

         int[] lineBuffer = SpriteSheet.getPixelBuffer((int[]) null);
         int curAlpha = startAlpha << 16;
         int loopStart;
         // The start moves to the lower limit read from g (getClipX here, getClipY in the other branch). All
         // skipped steps are applied to position and alpha at once.
         if (startX > g.getClipX()) {
            loopStart = startX;
         } else {
            loopStart = g.getClipX();
         }

         int loopEnd = endX < g.getClipX() + g.getClipWidth() ? endX : g.getClipX() + g.getClipWidth();
         int skip = loopStart - startX;
         posY += slope * skip;
         curAlpha += skip * alphaStep;
         int clipBottom = g.getClipY() + g.getClipHeight();
         int clipTop = g.getClipY();
         boolean drawn = false;

         for (; loopStart < loopEnd; loopStart++) {
            int py = posY >> 16;
            if (py >= clipTop && py < clipBottom) {
               int frac = 0xffff & posY;
               // The two pixels straddling the exact position share coverage, the first weighted 1
               // - frac and the second frac. The product with curAlpha wraps past 32 bits, yet its
               // top byte equals weight * alpha / 256, which the mask keeps as pixel alpha: weight
               // 255 and alpha 255 give 254.
               lineBuffer[0] = (65535 - frac >> 8) * curAlpha & ~0xffffff | color;
               lineBuffer[1] = (frac >> 8) * curAlpha & ~0xffffff | color;
               // A vertical pair of pixels: stride 1, width 1, height 2.
               drawRGB(g, lineBuffer, 0, 1, loopStart, py, 1, 2, true);
               posY += slope;
               drawn = true;
               curAlpha += alphaStep;
            } else {
               posY += slope;
               curAlpha += alphaStep;
               // After the first drawn pixel, the first step outside the clip ends the line, since
               // the tracked coordinate moves one way only and later steps stay outside.
               if (drawn) {
                  return;
               }
            }
         }
      } else {
         int endAlpha;
         int endY;
         int endX;
         int startAlpha = alpha2;
         int startY = y2;
         int startX = x2;

         if (y2 < y1) {
            endAlpha = alpha1;
            endY = y1;
            endX = x1;
         } else {
            endAlpha = alpha2;
            startAlpha = alpha1;
            endY = y2;
            endX = x2;
            startY = y1;
            startX = x1;
         }

         int spanX = endX - startX;
         int spanY = endY - startY;
         int slope;
         if (spanY != 0) {
            slope = (spanX << 16) / spanY;
         } else {
            slope = 0;
         }

         int posX = (startX << 16) + slope;
         int alphaStep;
         if (spanY != 0) {
            alphaStep = ((endAlpha - startAlpha) << 16) / spanY;
         } else {
            alphaStep = 0;
         }

         int curAlpha = startAlpha << 16;
         int[] lineBuffer = SpriteSheet.getPixelBuffer((int[]) null);
         int loopStart;
         if (startY > g.getClipY()) {
            loopStart = startY;
         } else {
            loopStart = g.getClipY();
         }

         int loopEnd = endY < g.getClipY() + g.getClipHeight() ? endY : g.getClipY() + g.getClipHeight();
         int skip = loopStart - startY;
         posX += slope * skip;
         curAlpha += skip * alphaStep;
         int clipRight = g.getClipX() + g.getClipWidth();
         int clipLeft = g.getClipX();
         boolean drawn = false;

         for (; loopStart < loopEnd; loopStart++) {
            int px = posX >> 16;
            if (px >= clipLeft && px < clipRight) {
               int frac = 0xffff & posX;
               lineBuffer[0] = (65535 - frac >> 8) * curAlpha & ~0xffffff | color;
               lineBuffer[1] = (frac >> 8) * curAlpha & ~0xffffff | color;
               // In this branch the pair is horizontal: stride 2, width 2, height 1.
               drawRGB(g, lineBuffer, 0, 2, px, loopStart, 2, 1, true);
               posX += slope;
               drawn = true;
               curAlpha += alphaStep;
            } else {
               posX += slope;
               curAlpha += alphaStep;
               if (drawn) {
                  return;
               }
            }
         }
      }
   }

   static final void drawImage(Graphics g, Image image, int x, int y, int anchor) {
      drawImageSafe(g, image, x, y, 20);
   }

   /**
    * Goes through drawRGBTransformed with transform 0, so the pixels are drawn as given.
    */
   static final void drawRGB(Graphics g, int[] pixels, int offset, int stride, int x, int y, int w, int h, boolean processAlpha) {
      drawRGBTransformed(g, pixels, offset, stride, x, y, w, h, processAlpha, true, 0);
   }

   /**
    * With a transform, SpriteSheet.flipPixels reorients the pixels first; bit 4 swaps width and
    * height and makes the stride the new row length h.
    */
   private static void drawRGBRaw(Graphics targetG, int[] pixels, int offset, int stride, int x, int y, int w, int h,
         boolean processAlpha, int transform) {
      int[] source;
      int drawWidth;
      int drawHeight;
      if (transform != 0) {
         int secondSize;
         if ((transform & 4) != 0) {
            drawWidth = h;
            drawHeight = w;
            secondSize = stride;
            stride = h;
         } else {
            drawWidth = w;
            drawHeight = h;
            secondSize = h;
         }

         source = SpriteSheet.flipPixels(pixels, drawWidth, secondSize, transform);
      } else {
         drawWidth = w;
         drawHeight = h;
         source = pixels;
      }

      // The translation is removed and added to the coordinates, then put back, so the pixels land
      // at (x, y) in the caller's translated space and g is left as it was.
      int translateX = targetG.getTranslateX();
      int translateY = targetG.getTranslateY();
      targetG.translate(-translateX, -translateY);
      targetG.drawRGB(source, offset, stride, x + translateX, y + translateY, drawWidth, drawHeight, processAlpha);
      targetG.translate(translateX, translateY);
   }

   static final void drawRGBTransformed(Graphics targetG, int[] pixels, int offset, int stride, int dstX, int dstY, int srcW,
         int srcH, boolean processAlpha, boolean flipped, int transform) {
      drawRGBTransformedAlpha(targetG, pixels, offset, stride, dstX, dstY, srcW, srcH, processAlpha, flipped, transform, -1);
   }

   private static void drawRGBTransformedAlpha(Graphics targetG, int[] pixels, int offset, int stride, int dstX, int dstY,
         int srcW, int srcH, boolean processAlpha, boolean flipped, int transform, int blendAlpha) {
      drawRGBRaw(targetG, pixels, offset, stride, dstX, dstY, srcW, srcH, processAlpha, transform);
   }

   public static final void getImageRGB(Image image, int[] argb, int offset, int scanLength, int x, int y, int width, int height) {
      image.getRGB(argb, offset, scanLength, x, y, width, height);
   }

   /**
    * Reads from offscreenImage at (x, y), so callers pass effect-area coordinates; the pixels are
    * stored from index 0 whatever offset is passed.
    */
   private static final void readOffscreen(int[] pixels, int offset, int scanLength, int x, int y, int w, int h) {
      getImageRGB(offscreenImage, pixels, 0, scanLength, x, y, w, h);
   }

   // Additive blend of src onto dst
   private static final void blendAdd(int[] src, int srcRow, int srcCol, int srcRowStep, int[] dst, int row, int rowStep,
         int rowEnd, int lastCol, int srcColStep, int alpha) {
      // dst is written linearly from index 0, while src is walked srcColStep per pixel and
      // srcRowStep per row; row only counts iterations until rowEnd, so the caller's steps decide
      // any flip or transpose.
      int destPos = 0;
      int alphaBits = (alpha & 0xff) << 24;
      for (; row != rowEnd; row += rowStep) {
         int remaining = lastCol;
         int srcPos = srcRow + srcCol;
         while (remaining >= 0) {
            int px = src[srcPos];
            int dp = dst[destPos];
            // Channels are added in place and each clamped to its own mask: red 0x80 plus 0x90
            // gives 0x110, stored as 0xFF.
            int r = (0xff0000 & dp) + (0xff0000 & px);
            int rClamped = r > 16711680 ? 16711680 : r;
            int g = (0xff00 & px) + (0xff00 & dp);
            int gClamped = g > 65280 ? 65280 : g;
            int b = (px & 0xff) + (dp & 0xff);
            if (b > 255) {
               b = 255;
            }

            dst[destPos] = b | (gClamped | (rClamped | alphaBits));
            remaining--;
            destPos++;
            srcPos += srcColStep;
         }

         srcRow += srcRowStep;
      }
   }

   // Overlay blend of src onto dst
   private static final void blendOverlay(int[] src, int srcRow, int srcCol, int srcRowStep, int[] dst, int row, int rowStep,
         int rowEnd, int lastCol, int srcColStep, int alpha, int blendMode) {
      int destPos = 0;
      // Mode 0 lets the source channel pick the formula: below 128 the result is s * d / 128,
      // otherwise 255 - (255 - s)(255 - d) / 128; s = 64 with d = 200 gives 100. Mode 1 swaps the
      // roles. alpha is shifted in unmasked, so it must be 0..255.
      if (blendMode == 0) {
         for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcPos = srcRow + srcCol;
            while (col >= 0) {
               int dp = dst[destPos];
               int sp = src[srcPos];
               int dr = dp >> 16 & 0xff;
               int dg = dp >> 8 & 0xff;
               int db = dp & 0xff;
               int sr = sp >> 16 & 0xff;
               int sg = sp >> 8 & 0xff;
               int sb = sp & 0xff;
               dst[destPos] = (sb < 128 ? sb * db >> 7 : 255 - ((255 - sb) * (255 - db) >> 7))
                     | ((sg < 128 ? sg * dg >> 7 : 255 - ((255 - sg) * (255 - dg) >> 7)) << 8
                     | ((sr < 128 ? sr * dr >> 7 : 255 - ((255 - sr) * (255 - dr) >> 7)) << 16 | alpha << 24));
               col--;
               destPos++;
               srcPos += srcColStep;
            }

            srcRow += srcRowStep;
         }
      } else {
         for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcPos = srcRow + srcCol;
            while (col >= 0) {
               int sp = src[srcPos];
               int dp = dst[destPos];
               int sr = sp >> 16 & 0xff;
               int sg = sp >> 8 & 0xff;
               int sb = sp & 0xff;
               int dr = dp >> 16 & 0xff;
               int dg = dp >> 8 & 0xff;
               int db = dp & 0xff;
               dst[destPos] = (db < 128 ? db * sb >> 7 : 255 - ((255 - db) * (255 - sb) >> 7))
                     | ((dg < 128 ? dg * sg >> 7 : 255 - ((255 - dg) * (255 - sg) >> 7)) << 8
                     | ((dr < 128 ? dr * sr >> 7 : 255 - ((255 - dr) * (255 - sr) >> 7)) << 16 | alpha << 24));
               col--;
               destPos++;
               srcPos += srcColStep;
            }

            srcRow += srcRowStep;
         }
      }
   }

   /**
    * Applies one effect, chosen by priority: scaling, then alpha, grayscale, shine, the 0x20 blend
    * and the 0x40 blend; lower ones are ignored while a higher one is set. Returns the pixels to
    * draw, or null when no effect applies or drawScaled has drawn already.
    */
   static final int[] applyEffects(Graphics g, int[] pixels, int x, int y, int width, int height, int transform,
         boolean alphaFlag, boolean scaleAlpha) {
      GraphicsHelper.hasAlpha = alphaFlag;
      GraphicsHelper.srcWidth = width;
      GraphicsHelper.srcHeight = height;
      int[] drawPixels;

      // Flags in 0x5600 need the pixels reoriented first; with transform bit 4 width and height
      // swap, and srcWidth and srcHeight follow.
      if ((renderFlags & 0x5600) != 0) {
         if ((transform & 4) != 0) {
            GraphicsHelper.srcWidth = height;
            GraphicsHelper.srcHeight = width;
            width = GraphicsHelper.srcWidth;
            height = GraphicsHelper.srcHeight;
         }

         drawPixels = SpriteSheet.flipPixels(pixels, width, height, transform);
      } else {
         drawPixels = pixels;
      }

      int[] workPixels = SpriteSheet.getPixelBuffer(drawPixels);
      int[] resultPixels;
      boolean resolved;

      if ((renderFlags & 0x2000) != 0) {
         // resolveFlag lets slot 0 of each effect's row override the caller's scaleAlpha.
         resolved = resolveFlag(scaleAlpha, effectParams[13][0]);
         resultPixels = drawScaled(g, drawPixels, workPixels, x, y, width, height, getScaleX(), getScaleY(),
               effectParams[13][2], alphaFlag, resolved, transform);
      } else if ((renderFlags & 0x1000) != 0) {
         resolved = resolveFlag(scaleAlpha, effectParams[12][0]);
         resultPixels = applyAlpha(drawPixels, workPixels, width * height, effectParams[12][1], alphaFlag, resolved);
      } else if ((renderFlags & 0x200) != 0) {
         resolved = resolveFlag(scaleAlpha, effectParams[9][0]);
         resultPixels = applyGrayscale(drawPixels, workPixels, width * height, effectParams[9][2], effectParams[9][1],
               alphaFlag, resolved);
      } else if ((renderFlags & 0x400) != 0) {
         resultPixels = drawShine(g, drawPixels, workPixels, x, y, width, height, resolveFlag(scaleAlpha, effectParams[10][0]));
      } else if ((renderFlags & 0x20) != 0) {
         resultPixels = drawBlended(g, drawPixels, workPixels, x, y, width, height, transform, renderFlags & 0x1e0,
               effectParams[5][0], 0, true);
      } else if ((renderFlags & 0x40) != 0) {
         resultPixels = drawBlended(g, drawPixels, workPixels, x, y, width, height, transform, renderFlags & 0x1e0,
               effectParams[6][0], 0, true);
      } else {
         resultPixels = null;
      }

      return resultPixels;
   }

   // Blends src over the background read back from the offscreen buffer
   static final int[] drawBlended(Graphics g, int[] src, int[] dst, int x, int y, int width, int height, int transform,
         int blendFlags, int alpha, int unused, boolean readBackground) {
      // Clipping uses the rectangle read from g through getClipX, getClipY, getClipWidth and getClipHeight. dst must hold rows *
      // cols pixels.
      int clipLeft = g.getClipX();
      int clipTop = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int rows;
      int cols;

      // Transform bit 4 transposes the source, so the drawn area has rows = width and cols =
      // height.
      if ((transform & 4) != 0) {
         rows = width;
         cols = height;
      } else {
         rows = height;
         cols = width;
      }

      int visibleRows;
      if (y + rows > clipH + clipTop) {
         visibleRows = clipH + clipTop - y;
      } else {
         visibleRows = rows;
      }

      int visibleCols;
      if (x + cols > clipW + clipLeft) {
         visibleCols = clipW + clipLeft - x;
      } else {
         visibleCols = cols;
      }

      int skipCols;
      // Example: x = -5 with clip left 0 and cols 20 skips 5 columns and draws 15 starting at x =
      // 0; the top edge works the same way in rows.
      if (x < clipLeft) {
         skipCols = clipLeft - x;
         visibleCols -= skipCols;
         x = clipLeft;
      } else {
         skipCols = 0;
      }

      int skipRows;
      if (y < clipTop) {
         skipRows = clipTop - y;
         visibleRows -= skipRows;
         y = clipTop;
      } else {
         skipRows = 0;
      }

      // When nothing is visible, src is returned untouched and the size fields keep the values set
      // by the caller.
      if (cols > 0 && visibleCols > 0 && rows > 0 && visibleRows > 0) {
         if (readBackground) {
            // The background arrives packed, visibleCols pixels per row.
            readOffscreen(dst, 0, visibleCols, x, y, visibleCols, visibleRows);
         }

         if (visibleCols != cols || visibleRows != rows) {
            // Rows are spread into the full cols-wide layout at (skipRows, skipCols). Working from
            // the last row up keeps each copy from overwriting a row not yet moved, because every
            // target index is at or beyond its source.
            for (int r = visibleRows - 1; r >= 0; r--) {
               System.arraycopy(dst, r * visibleCols, dst, (r + skipRows) * cols + skipCols, visibleCols);
            }
         }

         // Each output row reads one source column, stepping ±rows (the source width) between
         // pixels and rowDir between columns; bits 1 and 2 choose the directions.
         if ((transform & 4) != 0) {
            int row = 0;
            int rowDir = 1;
            int rowEnd;
            if ((transform & 1) != 0) {
               row = rows - 1;
               rowEnd = -1;
               rowDir = -1;
            } else {
               rowEnd = rows;
            }

            int lastCol = cols - 1;
            int colStep = -rows;
            int colStart = (cols - 1) * rows;
            if ((transform & 2) != 0) {
               colStart = 0;
               colStep = rows;
            }

            // Each set blend bit runs in turn on the same dst, so combined bits compound.
            if ((blendFlags & 0x20) != 0) {
               blendAdd(src, row, colStart, rowDir, dst, row, rowDir, rowEnd, lastCol, colStep, alpha);
            }

            if ((blendFlags & 0x40) != 0) {
               blendMultiply(src, row, colStart, rowDir, dst, row, rowDir, rowEnd, lastCol, colStep, alpha);
            }

            if ((blendFlags & 0x80) != 0) {
               blendOverlay(src, row, colStart, rowDir, dst, row, rowDir, rowEnd, lastCol, colStep, alpha, 0);
            }

            if ((blendFlags & 0x100) != 0) {
               blendColorDodge(src, row, colStart, rowDir, dst, row, rowDir, rowEnd, lastCol, colStep, alpha);
            }
         } else {
            // Bit 2 walks source rows bottom-up and bit 1 walks columns right to left.
            int row = 0;
            int rowDir = 1;
            int rowEnd;
            if ((transform & 2) != 0) {
               row = rows - 1;
               rowEnd = -1;
               rowDir = -1;
            } else {
               rowEnd = rows;
            }

            int lastCol = cols - 1;
            int colStep = 1;
            int colStart = 0;
            if ((transform & 1) != 0) {
               colStep = -1;
               colStart = cols - 1;
            }

            int srcRowStep = rowDir * width;
            int srcRowStart = row * width;
            if ((blendFlags & 0x20) != 0) {
               blendAdd(src, srcRowStart, colStart, srcRowStep, dst, row, rowDir, rowEnd, lastCol, colStep, alpha);
            }

            if ((blendFlags & 0x40) != 0) {
               blendMultiply(src, srcRowStart, colStart, srcRowStep, dst, row, rowDir, rowEnd, lastCol, colStep, alpha);
            }

            if ((blendFlags & 0x80) != 0) {
               blendOverlay(src, srcRowStart, colStart, srcRowStep, dst, row, rowDir, rowEnd, lastCol, colStep, alpha, 0);
            }

            if ((blendFlags & 0x100) != 0) {
               blendColorDodge(src, srcRowStart, colStart, srcRowStep, dst, row, rowDir, rowEnd, lastCol, colStep, alpha);
            }
         }

         // dst now holds the result: srcWidth and srcHeight describe it, and hasAlpha is set when
         // alpha is below 255.
         srcWidth = cols;
         srcHeight = rows;
         hasAlpha = alpha < 255;
         src = dst;
      }

      return src;
   }

   // Draws src scaled by scaleX/scaleY percent, in batches of rows that fit into buffer
   private static final int[] drawScaled(Graphics g, int[] src, int[] buffer, int x, int y, int width, int height,
         int scaleX, int scaleY, int alpha, boolean processAlpha, boolean scaleAlpha, int transform) {
      // Bit 0 is left to the sampling loops, which mirror by reversing the column walk; the other
      // bits are applied up front by flipPixels, and bit 4 swaps the dimensions.
      int flipFlags = transform & ~1;
      int[] out;
      if (flipFlags != 0) {
         if ((flipFlags & 4) != 0) {
            srcWidth = height;
            srcHeight = width;
            width = srcWidth;
            height = srcHeight;
         }

         src = SpriteSheet.flipPixels(src, width, height, flipFlags);
         out = SpriteSheet.getPixelBuffer(src);
      } else {
         out = buffer;
      }

      // The scaled size rounds up: width 7 at 50% is 350 / 100 = 3 with a remainder, so 4 columns.
      int scaledW = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
      int rows = (height * scaleY % 100 != 0 ? 1 : 0) + height * scaleY / 100;
      if (scaledW > 0 && rows > 0) {
         // Source step per output pixel in 8.8 fixed point: 7 columns over 4 gives (7 << 8) / 4 =
         // 448, or 1.75 source pixels.
         int stepX = (width << 8) / scaledW;
         int stepY = (height << 8) / rows;
         int viewW = SpriteSheet.canvasWidth;
         int viewH = SpriteSheet.canvasHeight;
         int cols;
         int dstX;
         int skipX;

         // A negative x or y cuts leading columns or rows; when nothing remains, the method
         // returns without drawing.
         if (x < 0) {
            cols = scaledW + x;
            if (cols <= 0) {
               return null;
            }

            dstX = 0;
            skipX = -x;
         } else {
            skipX = 0;
            cols = scaledW;
            dstX = x;
         }

         int dstY;
         int skipY;
         if (y < 0) {
            rows += y;
            if (rows <= 0) {
               return null;
            }

            dstY = 0;
            skipY = -y;
         } else {
            skipY = 0;
            dstY = y;
         }

         int endX;
         // Clipping is against SpriteSheet.canvasWidth and canvasHeight, not against g.
         if (dstX + cols > viewW) {
            cols = viewW - dstX;
            if (cols <= 0) {
               return null;
            }

            endX = skipX + cols;
         } else {
            endX = scaledW;
         }

         if (dstY + rows > viewH) {
            rows = viewH - dstY;
            if (rows <= 0) {
               return null;
            }
         }

         // Fills as many whole output rows as fit in out before each draw; a row wider than out
         // draws nothing at all.
         int linesPerBatch = out.length / cols;
         if (linesPerBatch > 0) {
            // Negative alpha draws source colours as they are, filling out from its end backwards.
            if (alpha < 0) {
               // filled back to front, bottom batch first
               int batchSize = linesPerBatch * cols;
               int srcX;
               // Without bit 0 the column walk runs right to left while out fills backwards,
               // keeping the image unmirrored; with bit 0 it runs left to right, which mirrors it.
               if ((transform & 1) != 0) {
                  srcX = (scaledW - endX) * stepX;
               } else {
                  srcX = (endX - 1) * stepX;
                  stepX = -stepX;
               }

               // The remainder batch is drawn first, at the bottom, so every later batch is full.
               // Example: 10 rows at 4 per batch gives pending = 2, drawn at dstY + 8, then 4 rows
               // at dstY + 4 and 4 at dstY.
               int pending = rows - rows / linesPerBatch * linesPerBatch;
               if (pending == 0) {
                  pending = linesPerBatch;
               }

               int outPos = pending * cols;
               int batchY = dstY + rows - pending;
               int srcY = (rows + skipY) * stepY;
               int batchRows = pending;

               while (--rows >= 0) {
                  srcY -= stepY;
                  // srcPos joins the row start and the 8.8 column position; shifting it right by 8
                  // yields the source index.
                  int srcPos = ((srcY >> 8) * width << 8) + srcX;
                  int col = endX;
                  while (true) {
                     col--;
                     if (col < skipX) {
                        break;
                     }

                     outPos--;
                     out[outPos] = src[srcPos >> 8];
                     srcPos += stepX;
                  }

                  pending--;
                  if (pending == 0) {
                     drawRGBAt(g, out, 0, cols, dstX, batchY, cols, batchRows, processAlpha);
                     batchY -= linesPerBatch;
                     pending = linesPerBatch;
                     batchRows = linesPerBatch;
                     outPos = batchSize;
                  }
               }
            } else {
               int startX;
               if ((transform & 1) != 0) {
                  startX = (scaledW - skipX - 1) * stepX;
                  stepX = -stepX;
               } else {
                  startX = skipX * stepX;
               }

               int left;
               // Three ways to set alpha: a constant replacing the source alpha, the same with
               // magenta pixels made fully transparent, or the source alpha scaled by alpha / 256.
               if (!scaleAlpha && !processAlpha) {
                  int alphaBits = (alpha & 0xff) << 24;
                  left = linesPerBatch;
                  int srcY = skipY * stepY;
                  int outPos = 0;
                  for (int row = 0; row < rows; row++) {
                     int rowBase = (srcY >> 8) * width;
                     int col = 0;
                     int srcPos = startX;
                     while (col < cols) {
                        out[outPos] = src[rowBase + (srcPos >> 8)] & 0xffffff | alphaBits;
                        col++;
                        srcPos += stepX;
                        outPos++;
                     }

                     if (--left == 0) {
                        drawRGBAt(g, out, 0, cols, dstX, dstY, cols, linesPerBatch, true);
                        dstY += linesPerBatch;
                        outPos = 0;
                        left = linesPerBatch;
                     }

                     srcY += stepY;
                  }
               } else if (!scaleAlpha && processAlpha) {
                  int alphaBits = (alpha & 0xff) << 24;
                  left = linesPerBatch;
                  int srcY = skipY * stepY;
                  int outPos = 0;
                  for (int row = 0; row < rows; row++) {
                     int rowBase = (srcY >> 8) * width;
                     int srcPos = startX;
                     int col = 0;
                     while (col < cols) {
                        int rgb = 0xffffff & src[(srcPos >> 8) + rowBase];
                        // magenta is the transparent color key
                        if (rgb != 16711935) {
                           out[outPos] = rgb | alphaBits;
                        } else {
                           out[outPos] = 0;
                        }

                        outPos++;
                        col++;
                        srcPos += stepX;
                     }

                     left--;
                     if (left == 0) {
                        drawRGBAt(g, out, 0, cols, dstX, dstY, cols, linesPerBatch, true);
                        dstY += linesPerBatch;
                        outPos = 0;
                        left = linesPerBatch;
                     }

                     srcY += stepY;
                  }
               } else {
                  left = linesPerBatch;
                  int srcY = skipY * stepY;
                  int outPos = 0;
                  for (int row = 0; row < rows; row++) {
                     int rowBase = (srcY >> 8) * width;
                     int col = 0;
                     int srcPos = startX;
                     while (col < cols) {
                        int index = rowBase + (srcPos >> 8);
                        // Example: source alpha 255 with alpha 128 gives 255 * 128 >> 8 = 127.
                        int alphaBits = ((src[index] >>> 24) * alpha >> 8 & 0xff & 0xff) << 24;
                        out[outPos] = src[index] & 0xffffff | alphaBits;
                        col++;
                        srcPos += stepX;
                        outPos++;
                     }

                     if (--left == 0) {
                        drawRGBAt(g, out, 0, cols, dstX, dstY, cols, linesPerBatch, true);
                        dstY += linesPerBatch;
                        outPos = 0;
                        left = linesPerBatch;
                     }

                     srcY += stepY;
                  }
               }

               // Draws the last partial batch, whose row count is linesPerBatch - left.
               if (left != linesPerBatch) {
                  drawRGBAt(g, out, 0, cols, dstX, dstY, cols, linesPerBatch - left, true);
               }
            }
         }
      }

      // null is returned on every path, so applyEffects has nothing more to draw after scaling.
      return null;
   }

   // Draws src and builds a vertical light band overlay in dst
   private static final int[] drawShine(Graphics g, int[] src, int[] dst, int x, int y, int w, int h, boolean scaleAlpha) {
      // Row 10: [1] band position, [2] width, [3] colour, [4] nonzero to treat the position as a
      // screen x and centre the band on it, [5] bits of alpha precision.
      int bandPos = effectParams[10][1];
      int bandWidth = effectParams[10][2];
      int bandColor = effectParams[10][3] & 0xffffff;
      int shift = effectParams[10][5];
      int maxAlpha = (1 << shift) - 1;
      int pos = 0;
      if (effectParams[10][4] != 0) {
         bandPos = bandPos - x - (bandWidth >> 1);
      }

      // The sprite is drawn first; dst comes back holding only the band, for the caller to draw
      // over it.
      drawRGBAt(g, src, 0, w, x, y, w, h, true);

      if (!scaleAlpha) {
         for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
               int bandAlpha = 0;
               // Only columns strictly inside the band and pixels with nonzero alpha are lit.
               if (col > bandPos && col < bandPos + bandWidth && (src[pos] & ~0xffffff) != 0) {
                  int dist = col - ((bandWidth >> 1) + bandPos);
                  if (dist < 0) {
                     dist = -dist;
                  }

                  // Alpha peaks at the band centre and falls linearly; with the defaults (width
                  // 40, shift 8), a pixel 10 columns from the centre gets 255 - ((10 << 8) - 1) /
                  // 20 = 128.
                  bandAlpha = maxAlpha - ((dist << shift) - 1) / (bandWidth >> 1);
               }

               dst[pos] = (bandAlpha & 0xff) << 24 | bandColor;
               pos++;
            }
         }
      } else {
         for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
               int bandAlpha = 0;
               if (col > bandPos && col < bandPos + bandWidth && (src[pos] & ~0xffffff) != 0) {
                  int dist = col - ((bandWidth >> 1) + bandPos);
                  if (dist < 0) {
                     dist = -dist;
                  }

                  bandAlpha = maxAlpha - (dist << shift) / (bandWidth >> 1);
               }

               dst[pos] = (bandAlpha * (src[pos] >>> 24) >> 8 & 0xff) << 24 | bandColor;
               pos++;
            }
         }
      }

      hasAlpha = true;
      return dst;
   }

   // Grayscale (from the red channel), partial desaturation or alpha-applied gray
   private static final int[] applyGrayscale(int[] src, int[] dst, int count, int level, int alpha, boolean colorKey,
         boolean scaleAlpha) {
      // Negative alpha keeps the source alpha: level 0 or below copies red into green and blue,
      // levels 1 to 254 place green and blue between red (level 0) and their own values (level
      // 256), and 255 or above returns src itself.
      if (alpha < 0) {
         if (level <= 0) {
            while (count != 0) {
               count--;
               int p = src[count];
               int r = p >> 16 & 0xff & 0xff;
               dst[count] = p & ~0xffff | r << 8 | r;
            }
         } else if (level < 255) {
            while (count != 0) {
               count--;
               int p = src[count];
               int r = p >> 16 & 0xff & 0xff;
               dst[count] = p & ~0xffff;
               // Example: level 128, red 100, green 200 gives ((200 - 100) * 128 >> 8) + 100 =
               // 150.
               dst[count] = ((((p >> 8 & 0xff & 0xff) - r) * level >> 8) + r & 0xff) << 8 | dst[count];
               dst[count] = (((p & 0xff) - r) * level >> 8) + r & 0xff | dst[count];
            }
         } else {
            dst = src;
         }
      } else {
         hasAlpha = true;
         if (scaleAlpha) {
            while (count != 0) {
               count--;
               int gray = src[count] >> 16 & 0xff & 0xff;
               dst[count] = gray | (((src[count] >>> 24) * alpha >> 8 & 0xff) << 24 | gray << 16 | gray << 8);
            }
         } else if (colorKey) {
            int alphaBits = alpha << 24;
            while (count != 0) {
               count--;
               int p = src[count];
               // The key test ignores green: any pixel whose red and blue are both 255 becomes
               // fully transparent.
               if ((p & 0xff00ff) != 16711935) {
                  int gray = p >> 16 & 0xff & 0xff;
                  dst[count] = gray | (gray << 16 | alphaBits | gray << 8);
                  continue;
               }

               dst[count] = 0;
            }
         } else {
            int alphaBits = alpha << 24;
            while (count != 0) {
               count--;
               int gray = src[count] >> 16 & 0xff & 0xff;
               dst[count] = gray | (gray << 16 | alphaBits | gray << 8);
            }
         }
      }

      return dst;
   }

   // ========================================================================
   // MATH
   // ========================================================================

   static int cosLookup(int angle) {
      // Cosine is even, so the sign of the angle is dropped.
      if (angle < 0) {
         angle = -angle;
      }

      // Folds by quadrant: angle 100 lies in (64, 128) and reads -cosTable[128 - 100 = 28]; angle
      // 200 lies above 192 and reads cosTable[256 - 200 = 56].
      int a = fullAngle - 1 & angle;
      int result;

      if (a <= quarterAngle) {
         result = cosTable[a];
      } else if (a < halfAngle) {
         result = -cosTable[halfAngle - a];
      } else if (a <= threeQuarterAngle) {
         result = -cosTable[a - halfAngle];
      } else {
         result = cosTable[fullAngle - a];
      }

      return result;
   }

   /**
    * Keeps a 256-entry (16 x 16) tile of one color for fillClippedRect, refilled only when the
    * color changes.
    */
   // One fade step: the whole screen under an ARGB colour.
   static void drawFade(Graphics g, int color) {
      fillBackground(color);
      fillClippedRect(g, 0, 0, screenWidth, screenHeight);
   }

   // Stand-ins for the screen flash, draw mode and popup of the game, whose logic is not in the tree.
   static void drawFlash(Graphics g) {}

   static void setDrawMode(int mode) {}

   static boolean isPopupClosed() {
      return true;
   }

   static void closePopup() {}

   public static void fillBackground(int color) {
      int i = 256;
      if (color != fillColor || fillBuffer == null) {
         fillColor = color;
         if (fillBuffer == null) {
            fillBuffer = new int[256];
         }

         while (i > 0) {
            fillBuffer[--i] = color;
         }
      }
   }

   /**
    * Restores one effect's parameter row to its defaults; indexes without a case are left alone.
    */
   private static void resetEffect(int effectIndex) {
      switch (effectIndex) {
         case 0:
            // 250 is the per-millisecond rate at which updateEffects moves the effect 0 value.
            effectParams[0][4] = 250;
            break;

         case 1:
            effectParams[1][3] = 250;
            break;

         case 5:
            effectParams[5][0] = 255;
            break;

         case 6:
            effectParams[6][0] = 255;
            break;

         case 9:
            // -1 in slot 1 makes applyGrayscale keep the source alpha; level 0 in slot 2 gives
            // full gray.
            effectParams[9][1] = -1;
            effectParams[9][0] = -1;
            effectParams[9][2] = 0;
            break;

         case 10:
            // Defaults read by drawShine: band at 0, 40 wide, white, not centred, 8 bits of alpha.
            effectParams[10][1] = 0;
            effectParams[10][2] = 40;
            effectParams[10][3] = 16777215;
            effectParams[10][4] = 0;
            effectParams[10][5] = 8;
            effectParams[10][0] = -1;
            break;

         case 12:
            effectParams[12][1] = 255;
            effectParams[12][0] = -1;
            break;

         case 13:
            // Uniform scale 100 makes getScaleX and getScaleY use slots 3 and 4; -1 in slot 2
            // makes drawScaled keep source colours.
            effectParams[13][1] = 100;
            effectParams[13][2] = -1;
            effectParams[13][0] = -1;
            effectParams[13][3] = 100;
            effectParams[13][4] = 100;
            break;

         default:
            break;
      }
   }

   static final boolean isEffectEnabled(int effect) {
      // Effect n is bit n of renderFlags.
      return (renderFlags & 1 << effect) != 0;
   }

   /**
    * Reads record 1 of the named store, which is created if missing; returns null when the store
    * has no records or a store exception occurs.
    */
   private static byte[] loadFileBytes(String path) {
      byte[] data = null;

      try {
         openRecordStore(path);
         if (resourceStore.getNumRecords() > 0) {
            data = resourceStore.getRecord(1);
         }
      } catch (javax.microedition.rms.RecordStoreException e) {}

      releaseRecordStore();
      return data;
   }

   // Range decoder: reverse bit tree
   private static int decodeBits(int ctx, int numBits) {
      // Bits come out least significant first: the i-th decoded bit lands at bit i, while the
      // context index grows as in a normal tree.
      int result = 0;
      int idx = 1;

      for (int i = 0; i < numBits; i++) {
         int bit = decodeBit(ctx + idx);
         idx = (idx << 1) + bit;
         result = bit << i | result;
      }

      return result;
   }

   public static final Image createImage(int w, int h) {
      return Image.createImage(w, h);
   }

   public static void vibrate(int duration) {
      try {
         // At most one vibration per 200 ms of the now clock: with now = 1000 the next one needs
         // now above 1200.
         if (nextVibrateTime < now) {
            ClassicControls.vibrate(duration);
            nextVibrateTime = now + 200L;
         }
      } catch (Exception e) {}
   }

   // Range decoder: single adaptive bit
   private static int decodeBit(int probIdx) {
      // Probabilities are 11-bit, 2048 meaning a certain 0. The interval splits at (range >> 11) *
      // prob; a 0 keeps the lower part and moves prob 1/32 toward 2048, a 1 keeps the upper part
      // and moves it 1/32 toward 0. Example: prob 1024 splits the range in half and, after a 0,
      // becomes 1056.
      long bound = (range >> 11) * probs[probIdx];
      int bit;

      if (code < bound) {
         range = bound;
         probs[probIdx] += 2048 - probs[probIdx] >> 5;
         // Below 2^24 the range widens by a byte and the next input byte is shifted into code,
         // keeping 32 bits of precision.
         if (range < 16777216L) {
            code = code << 8 | inputBuffer[inputPos++] & 0xff;
            range <<= 8;
         }

         bit = 0;
      } else {
         range -= bound;
         code -= bound;
         probs[probIdx] -= probs[probIdx] >> 5;
         if (range < 16777216L) {
            code = code << 8 | inputBuffer[inputPos++] & 0xff;
            range <<= 8;
         }

         bit = 1;
      }

      return bit;
   }

   private static int tanLookup(int angle) {
      int cosVal = cosLookup(angle);
      // The result is sin / cos scaled by 256, independent of the table's own scale; a zero cosine
      // gives Integer.MAX_VALUE.
      return cosVal == 0 ? Integer.MAX_VALUE : (sinLookup(angle) << 8) / cosVal;
   }

   private static InputStream openStream(String name) {
      InputStream in = null;
      if (sourceType == 3) {
         in = new ByteArrayInputStream(memoryData, sourceOffset, memoryData.length - sourceOffset);
      } else if (sourceType != 2 && sourceType == 1) {
         in = openResource(name);
      }
      return in;
   }

   static final int absValue(int value) {
      return Math.abs(value);
   }

   // Positions the stream at the given entry and returns its remaining length
   static int seekBlock(int index) {
      int newBlock;
      // Picks the last block whose first entry index is at or below index. Example: blockOffsets
      // {0, 50} and index 70 select block 1, local entry 20.
      for (newBlock = blockCount - 1; newBlock >= 0 && blockOffsets[newBlock] > index; newBlock--) {}

      if (currentBlock != newBlock) {
         currentBlock = newBlock;
         closeAll();
         // Block 0 reopens through loadPackage, which rereads the header and offset table;
         // clearing resourceName first forces that reread.
         if (currentBlock == 0) {
            String saved = resourceName;
            resourceName = null;
            loadPackage(saved);
         } else {
            // Other blocks open resourceName + "." + block and begin with their own offset table.
            stream = openStream(resourceName + "." + currentBlock);
            readBlockTable();
         }
      } else if (stream == null) {
         if (currentBlock == 0) {
            String saved = resourceName;
            resourceName = null;
            loadResource(saved);
         } else {
            stream = openStream(resourceName + "." + currentBlock);
         }
      }

      int entry = index - blockOffsets[currentBlock];
      int startPos = offsets[entry];
      int length = offsets[entry + 1] - offsets[entry];
      // offsets are positions from the start of the block file, counted the same way as bytesRead.
      seekTo(startPos);

      compressed = false;

      // A non-empty entry starts with its mode byte, so the returned length excludes that byte.
      if (length > 0) {
         setCompressionMode(readByte() & 0xff);
         --length;
      }

      return length;
   }

   static final int getTransparentColor(int color) {
      return Graphics.getDisplayColor(16711935);
   }

   static final int toGrayFromRed(int color) {
      // Red is copied into green and blue, alpha and red kept: 0xFF804020 gives 0xFF808080.
      int red = color >> 16 & 0xff & 0xff;
      return red | (~0xffff & color | red << 8);
   }

   static final int roundShift(int value) {
      // Rounds an 8.8 value to the nearest integer: 384 (1.5) gives (384 + 128) >> 8 = 2.
      return value + 128 >> 8;
   }

   static final int degreesToAngle(int degrees) {
      return (degrees << 8) / 360;
   }

   static final int angleToDegrees(int angle) {
      // 64 gives 64 * 360 >> 8 = 90.
      return angle * 360 >> 8;
   }

   static final int sinLookup(int angle) {
      // sin(a) = cos(quarterAngle - a); a negative difference is handled by cosLookup's sign drop.
      return cosLookup(quarterAngle - angle);
   }

   // Binary search for the angle whose tangent matches ratio
   private static int findAngleForTan(int start, int end, int ratio) {
      // Needs tanLookup to rise across [start, end]; narrows to neighbouring bounds and returns
      // end once ratio reaches tan(end), else start.
      while (start + 1 < end) {
         int mid = start + end >> 1;
         if (ratio > tanLookup(mid)) {
            start = mid;
         } else {
            end = mid;
         }
      }

      return ratio < tanLookup(end) ? start : end;
   }

   private static final int bezierCoord(int p0, int p1, int p2, int cross, int invSq, int tSq) {
      return (p0 * invSq + p1 * 2 * cross + p2 * tSq) / 65536;
   }

   // Clips a line against a rectangle; end points go to cellBuffer, returns 0 if outside
   static int clipLineToRect(int x1, int y1, int x2, int y2, int rectX, int rectY, int rectW, int rectH) {
      // Only the slope comes from (x1, y1); the result is where the infinite line through both
      // points crosses the rectangle.
      int right = rectX + rectW;
      int bottom = rectY + rectH;

      // A vertical line becomes the segment from (x2, rectY) to (x2, bottom).
      if (x1 - x2 == 0) {
         if (x2 < rectX || x2 > right) {
            return 0;
         }
         right = x2;
         y2 = rectY;
      } else {
         // slope is 8.8 fixed point; a slope that rounds to zero is treated as horizontal, giving
         // (rectX, y2) to (right, y2).
         int slope = fixedDivide(y1 - y2, x1 - x2);
         if (slope == 0) {
            if (y2 < rectY || y2 > bottom) {
               return 0;
            }
            bottom = y2;
            x2 = rectX;
         } else {
            // intercept = y2 - slope * x2, the y where the line meets x = 0.
            int intercept = -fixedMultiply(slope, x2) + y2;
            // Entry point: on the left edge when the line crosses it inside the rectangle,
            // otherwise on the top or bottom edge.
            y2 = fixedMultiply(slope, rectX) + intercept;
            if (y2 >= rectY && y2 <= bottom) {
               x2 = rectX;
            } else {
               if (y2 < rectY) {
                  y2 = rectY;
               } else {
                  y2 = bottom;
               }

               x2 = fixedDivide(intercept - y2, -slope);
               if (x2 < rectX || x2 > right) {
                  return 0;
               }
            }

            // Exit point: on the right edge when in range, otherwise where the line meets the
            // bottom edge if it passes below the corner, or the top edge.
            int yAtRight = fixedMultiply(slope, right) + intercept;
            if (yAtRight >= rectY && yAtRight <= bottom) {
               bottom = yAtRight;
            } else {
               if (yAtRight >= rectY) {
                  rectY = bottom;
               }

               int xAtEdge = fixedDivide(intercept - rectY, -slope);
               if (xAtEdge < rectX || xAtEdge > right) {
                  return 0;
               }
               bottom = rectY;
               right = xAtEdge;
            }
         }
      }

      cellBuffer[0][0] = x2;
      cellBuffer[0][1] = y2;
      cellBuffer[1][0] = right;
      cellBuffer[1][1] = bottom;
      // 2 when both points coincide, 4 for a segment of two distinct points.
      return x2 == right && y2 == bottom ? 2 : 4;
   }

   /**
    * Fills buffer from index 0 with count bytes from stream; bytesRead advances by count even if a
    * read throws and the loop stops.
    */
   static int readBytes(byte[] buffer, int start, int count) {
      int pos = 0;
      int remaining = count;

      while (remaining > 0) {
         try {
            int read = stream.read(buffer, pos, remaining);
            remaining -= read;
            pos += read;
         } catch (Exception e) {
            break;
         }
      }

      bytesRead += count;
      return count;
   }

   static final void setClipCurrent(int x, int y, int w, int h) {
      setClip(currentGraphics, x, y, w, h);
   }

   static void loadMathTables(String path, int unused1, int unused2) {
      // Entry 0 is the cosine table; entry 1 is read and discarded, and the stream is closed
      // afterwards.
      loadPackage(path);
      cosTable = (int[]) loadObject(0);
      loadObject(1);
      closeAll();
   }

   static final void clipRect(Graphics g, int x, int y, int w, int h) {
      g.clipRect(x, y, w, h);
   }

   /**
    * Interpolates in 16.16 fixed point, one line per step: direction 4 fills columns right to
    * left, 8 left to right, 16 rows bottom to top, 32 top to bottom; other values draw nothing.
    * Example: red 0 to 255 over 256 columns steps by (255 << 16) / 255 = 65536, one level per
    * column.
    */
   public static void drawGradient(Graphics g, int x, int y, int width, int height, int startColor, int endColor, int direction) {
      int r1 = startColor >> 16 & 255;
      int g1 = startColor >> 8 & 255;
      int b1 = startColor & 255;

      int dr = (endColor >> 16 & 255) - r1;
      int dg = (endColor >> 8 & 255) - g1;
      int db = (endColor & 255) - b1;

      int right = x + width - 1;
      int bottom = y + height - 1;

      int gradR = r1 << 16;
      int gradG = g1 << 16;
      int gradB = b1 << 16;

      if (direction == 4) {
         int length = right - x;
         int stepR = (dr << 16) / length;
         int stepG = (dg << 16) / length;
         int stepB = (db << 16) / length;

         while (right >= x) {
            setColorRGB(g, gradR >> 16, gradG >> 16, gradB >> 16);
            drawLine(g, right, y, right, bottom);
            gradR += stepR;
            gradG += stepG;
            right--;
            gradB += stepB;
         }
      } else if (direction == 8) {
         int length = right - x;
         int stepR = (dr << 16) / length;
         int stepG = (dg << 16) / length;
         int stepB = (db << 16) / length;

         for (; x <= right; x++) {
            setColorRGB(g, gradR >> 16, gradG >> 16, gradB >> 16);
            drawLine(g, x, y, x, bottom);
            gradR += stepR;
            gradG += stepG;
            gradB += stepB;
         }
      } else if (direction == 16) {
         int length = bottom - y;
         int stepR = (dr << 16) / length;
         int stepG = (dg << 16) / length;
         int stepB = (db << 16) / length;

         for (; bottom >= y; bottom--) {
            setColorRGB(g, gradR >> 16, gradG >> 16, gradB >> 16);
            drawLine(g, x, bottom, right, bottom);
            gradR += stepR;
            gradG += stepG;
            gradB += stepB;
         }
      } else if (direction == 32) {
         int length = bottom - y;
         int stepR = (dr << 16) / length;
         int stepG = (dg << 16) / length;
         int stepB = (db << 16) / length;

         for (; y <= bottom; y++) {
            setColorRGB(g, gradR >> 16, gradG >> 16, gradB >> 16);
            drawLine(g, x, y, right, y);
            gradR += stepR;
            gradG += stepG;
            gradB += stepB;
         }
      }
   }

   private static void drawImageSafe(Graphics g, Image image, int x, int y, int anchor) {
      // Exceptions from drawImage are caught here, so a failing draw never reaches the caller.
      try {
         g.drawImage(image, x, y, anchor);
      } catch (Exception e) {}
   }

   private static final void drawRGBAt(Graphics g, int[] pixels, int offset, int stride, int x, int y, int w, int h, boolean processAlpha) {
      drawRGB(g, pixels, 0, stride, x, y, w, h, processAlpha);
   }

   // Multiply-style brighten blend of src onto dst
   private static final void blendMultiply(int[] src, int srcRow, int srcCol, int srcRowStep, int[] dst, int row, int rowStep,
         int rowEnd, int lastCol, int srcColStep, int alpha) {
      // Each channel becomes d + s * d / 64, clamped to 255: s = 64 doubles it, so d = 40 gives
      // 80.
      int destPos = 0;
      int alphaBits = (alpha & 0xff) << 24;
      for (; row != rowEnd; row += rowStep) {
         int remaining = lastCol;
         int srcPos = srcRow + srcCol;
         while (remaining >= 0) {
            int sp = src[srcPos];
            int dp = dst[destPos];
            int dr = dp >> 16 & 0xff;
            int dg = dp >> 8 & 0xff;
            int db = dp & 0xff;
            int r = dr + ((sp >> 16 & 0xff) * dr >> 6);
            int rClamped = r > 255 ? 255 : r;
            int g = ((sp >> 8 & 0xff) * dg >> 6) + dg;
            int gClamped = g > 255 ? 255 : g;
            int b = ((sp & 0xff) * db >> 6) + db;
            if (b > 255) {
               b = 255;
            }

            dst[destPos] = b | (gClamped << 8 | (rClamped << 16 | alphaBits));
            remaining--;
            destPos++;
            srcPos += srcColStep;
         }

         srcRow += srcRowStep;
      }
   }

   // Mode 1 forces false, mode 2 forces true, anything else keeps the default
   private static final boolean resolveFlag(boolean defaultVal, int mode) {
      boolean result = defaultVal;
      if (mode == 1) {
         result = false;
      } else if (mode == 2) {
         result = true;
      }
      return result;
   }

   static final int[] drawImageWithEffects(Graphics g, Image image, int x, int y, int w, int h, int transform, boolean alphaFlag,
         boolean scaleAlpha) {
      // Copies the top-left w x h pixels of the image into the shared buffer, w per row, and hands
      // them to applyEffects.
      int[] pixels = SpriteSheet.getPixelBuffer((int[]) null);
      getImageRGB(image, pixels, 0, w, 0, 0, w, h);
      return applyEffects(g, pixels, x, y, w, h, transform, alphaFlag, scaleAlpha);
   }

   private static final int[] applyAlpha(int[] src, int[] dst, int count, int alpha, boolean colorKey, boolean scaleAlpha) {
      // alpha is clamped to 0..255; scaleAlpha multiplies each source alpha by alpha / 256,
      // colorKey replaces alpha but zeroes magenta pixels, and otherwise every pixel gets alpha.
      if (alpha < 0) {
         alpha = 0;
      } else if (alpha > 255) {
         alpha = 255;
      }

      int maskedAlpha = alpha & 0xff;

      if (scaleAlpha) {
         while (count > 0) {
            count--;
            dst[count] = ((src[count] >>> 24) * maskedAlpha >> 8 & 0xff) << 24 | src[count] & 0xffffff;
         }
      } else if (colorKey) {
         int alphaBits = maskedAlpha << 24;
         while (count > 0) {
            count--;
            if ((src[count] & 0xffffff) != 16711935) {
               dst[count] = src[count] & 0xffffff | alphaBits;
               continue;
            }

            dst[count] = 0;
         }
      } else {
         int alphaBits = maskedAlpha << 24;
         while (count > 0) {
            count--;
            dst[count] = src[count] & 0xffffff | alphaBits;
         }
      }

      hasAlpha = true;
      return dst;
   }

   // ========================================================================
   // EFFECT STATE
   // ========================================================================

   private static void setDirtyBit(int bit) {
      dirtyMask |= 1 << bit;
   }

   private static void clearDirtyBit(int bit) {
      dirtyMask &= ~(1 << bit);
   }

   static final void enableEffect(int effect) {
      setEffectFlag(effect, false);
   }

   static final void disableEffect(int effect) {
      clearEffectFlag(effect, false);
   }

   /**
    * Advances effects 0 and 1 by deltaMs through a state in each row: 0 rising toward the target,
    * 1 reached, 2 falling toward 0, 3 finished.
    */
   static final void updateEffects(int deltaMs) {
      int newVal = 0;

      if (isEffectEnabled(0)) {
         int currentVal = effectParams[0][2];
         if (effectParams[0][3] == 0) {
            if (currentVal < effectParams[0][1]) {
               // Example: effect 0 rising from 0 to 128 << 10 = 131072 at the default 250 per ms
               // takes about 524 ms.
               int value = currentVal + effectParams[0][4] * deltaMs;
               if (value >= effectParams[0][1]) {
                  value = effectParams[0][1];
                  effectParams[0][3] = 1;
               }

               effectParams[0][2] = value;
            }
         } else if (effectParams[0][3] == 2 && currentVal > 0) {
            int value = currentVal - effectParams[0][4] * deltaMs;
            if (value <= 0) {
               effectParams[0][3] = 3;
               // State 3 is set first so clearEffectFlag truly clears the bit instead of starting
               // another fall.
               clearEffectFlag(0, false);
               value = 0;
            }
            effectParams[0][2] = value;
         }
      }

      if (isEffectEnabled(1)) {
         // Slot 5 forces dirtyFlag while nonzero: a positive value counts down once per call, a
         // negative one stays.
         if (effectParams[1][5] != 0) {
            if (effectParams[1][5] > 0) {
               effectParams[1][5]--;
            }
            dirtyFlag = 1;
         }

         int currentVal = effectParams[1][1];
         if (effectParams[1][2] == 0) {
            if (currentVal < effectParams[1][0]) {
               int value = currentVal + effectParams[1][3] * deltaMs;
               if (value >= effectParams[1][0]) {
                  value = effectParams[1][0];
                  effectParams[1][2] = 1;
                  // Unlike effect 0, effect 1 clears its own flag as soon as it reaches the
                  // target.
                  clearEffectFlag(1, false);
               }

               effectParams[1][1] = value;
            }
         } else if (effectParams[1][2] == 2 && currentVal > 0) {
            int value = currentVal - effectParams[1][3] * deltaMs;
            if (value <= 0) {
               effectParams[1][2] = 3;
               clearEffectFlag(1, false);
            } else {
               newVal = value;
            }
            effectParams[1][1] = newVal;
         }
      }

      // Redirects the *Current drawing helpers to the offscreen image once an effect makes the
      // frame dirty.
      if (isDirty()) {
         currentGraphics = offscreenGraphics;
      }

      elapsedTicks += deltaMs;
   }

   /**
    * Gives the uniform scale and both per-axis scales the same percent.
    */
   static final void setScale(int scale) {
      setEffectParam(13, 1, scale);
      setEffectParam(13, 3, scale);
      setEffectParam(13, 4, scale);
   }

   /**
    * Streams only read forward: a target behind bytesRead reopens the current block's file and
    * skips from 0, a target ahead skips the difference. Example: at 100, seeking 150 skips 50;
    * seeking 40 reopens and skips 40.
    */
   private static void seekTo(int targetPos) {
      if (bytesRead != targetPos) {
         if (bytesRead > targetPos) {
            closeStream();
            if (currentBlock == 0) {
               stream = openStream(resourceName);
            } else {
               stream = openStream(resourceName + "." + currentBlock);
            }
         } else {
            targetPos -= bytesRead;
         }
         skipBytes(targetPos);
      }
   }

   /**
    * In-memory data uses InputStream.skip; other sources read through a 256-byte scratch buffer,
    * which advances bytesRead via readBytes.
    */
   static void skipBytes(int count) {
      if (count != 0) {
         if (sourceType == 3) {
            bytesRead += count;
            while (count > 0) {
               long before = count;
               try {
                  count = (int) (before - stream.skip(count));
               } catch (Exception e) {
                  return;
               }
            }
            return;
         }

         if (skipBuffer == null) {
            skipBuffer = new byte[256];
         }
         for (; count > 256; count -= 256) {
            readBytes(skipBuffer, 0, 256);
         }
         if (count > 0) {
            readBytes(skipBuffer, 0, count);
         }
      }
   }

   static final void setColorCurrent(int color) {
      currentGraphics.setColor(color);
   }

   // Reads a typed (possibly nested) array: low 3 bits type, bit 3 wide length, high nibble element size
   private static Object readObject(InputStream in) {
      int i = 0;
      Object result;
      try {
         int typeFlag = readStreamByte(in);
         int elementType = typeFlag >> 4;
         int arrayType = typeFlag & 7;
         int length;
         // Example: type byte 0x1A has element type 1, array type 2 and bit 3 set: an int[] with a
         // 2-byte length whose elements are read as signed shorts.
         if ((typeFlag & 8) != 0) {
            length = readStreamShort(in);
         } else {
            length = readStreamByte(in);
         }

         switch (arrayType) {
            case 0: {
               byte[] byteArray = new byte[length];
               result = byteArray;
               for (; i < length; i++) {
                  byteArray[i] = (byte) readStreamByte(in);
               }
               break;
            }

            case 1: {
               short[] shortArray = new short[length];
               result = shortArray;
               if (elementType == 0) {
                  for (; i < length; i++) {
                     shortArray[i] = (short) (byte) readStreamByte(in);
                  }
                  break;
               }
               for (; i < length; i++) {
                  shortArray[i] = (short) readStreamShort(in);
               }
               break;
            }

            case 2: {
               int[] intArray = new int[length];
               result = intArray;
               if (elementType == 0) {
                  for (; i < length; i++) {
                     intArray[i] = (byte) readStreamByte(in);
                  }
                  break;
               }
               if (elementType == 1) {
                  for (; i < length; i++) {
                     intArray[i] = (short) readStreamShort(in);
                  }
                  break;
               }
               for (; i < length; i++) {
                  intArray[i] = readStreamInt(in);
               }
               break;
            }

            // Array types 3 to 7 are arrays of arrays: the low two bits choose byte, short or int,
            // element type 2 gives a 2-D array and anything else 3-D, and each element is read
            // recursively with its own type byte.
            default: {
               Object[] nestedArray;
               switch (arrayType & 3) {
                  case 0:
                     if (elementType == 2) {
                        nestedArray = (Object[]) new byte[length][];
                     } else {
                        nestedArray = (Object[]) new byte[length][][];
                     }
                     break;

                  case 1:
                     if (elementType == 2) {
                        nestedArray = (Object[]) new short[length][];
                     } else {
                        nestedArray = (Object[]) new short[length][][];
                     }
                     break;

                  default:
                     if (elementType == 2) {
                        nestedArray = (Object[]) new int[length][];
                     } else {
                        nestedArray = (Object[]) new int[length][][];
                     }
                     break;
               }

               result = nestedArray;
               for (; i < length; i++) {
                  nestedArray[i] = readObject(in);
               }
               break;
            }
         }
      } catch (Exception e) {
         // Any read or cast failure makes the whole object null.
         result = null;
      }

      return result;
   }

   /**
    * Decodes 1-, 2- and 3-byte sequences; any malformed or truncated sequence makes the whole
    * result an empty string. Example: bytes C3 A9 give ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xE9.
    */
   private static String decodeUtf8(byte[] data, int offset, int length) {
      char[] chars = new char[length];
      int end = offset + length;
      int i = offset;
      int j = 0;

      while (i < end) {
         if ((data[i] & 128) == 0) {
            chars[j] = (char) data[i];
            i++;
            j++;
         } else if ((data[i] & 224) == 224 && i + 2 < end && (data[i + 1] & 192) == 128 && (data[i + 2] & 192) == 128) {
            chars[j] = (char) ((data[i] & 15) << 12 | (data[i + 1] & 63) << 6 | data[i + 2] & 63);
            i += 3;
            j++;
         } else {
            if ((data[i] & 192) != 192 || i + 1 >= end || (data[i + 1] & 192) != 128) {
               return "";
            }

            chars[j] = (char) ((data[i] & 31) << 6 | data[i + 1] & 63);
            i += 2;
            j++;
         }
      }

      return new String(chars, 0, j);
   }

   static final void setEffectParam(int effect, int param, int value) {
      effectParams[effect][param] = value;
   }

   static final void drawRoundRectCurrent(int x, int y, int w, int h, int arcW, int arcH) {
      currentGraphics.drawRoundRect(x, y, w, h, 20, 15);
   }

   /**
    * Each of 80 buffer rows gets one colour from four accumulators that grow by fixed steps per
    * row; the buffer is drawn in strips of columns pixels until 240 pixels of width are covered.
    */
   public static void drawColorBars(int x, int y, int width, int height, int color1, int color2, int color3) {
      int remaining = 240;
      int color = 0;
      int[] buffer = SpriteSheet.getPixelBuffer((int[]) null);
      int columns;
      if (240 < buffer.length / 80) {
         columns = 240;
      } else {
         columns = buffer.length / 80;
      }

      int alphaAcc = 0;
      int redAcc = 0;
      int greenAcc = 0;
      int blueAcc = 0;
      int pixelIdx = 0;

      for (int row = 0; row < 80; row++) {
         int col = columns;
         while (--col >= 0) {
            buffer[pixelIdx] = color;
            pixelIdx++;
         }
         alphaAcc += 211540;
         redAcc += 16591;
         greenAcc += 56410;
         blueAcc += 76320;
         color = blueAcc >> 16 & 0xff | (alphaAcc << 8 & ~0xffffff | 0xff0000 & redAcc | greenAcc >> 8 & 0xff00);
      }

      for (; remaining > 0; remaining -= columns) {
         drawRGB(currentGraphics, buffer, 0, columns, x, 240, columns < remaining ? columns : remaining, 80, true);
         x += columns;
      }
   }

   static final void seedRandom(long seed) {
      if (random == null) {
         random = new Random(seed);
      } else {
         random.setSeed(seed);
      }
   }

   /**
    * Overwrites record 1 when the store has records, otherwise adds the data as its first record;
    * store exceptions are ignored.
    */
   static void saveFileBytes(String path, byte[] data) {
      int nBytes = data.length;

      try {
         openRecordStore(path);

         if (resourceStore.getNumRecords() > 0) {
            resourceStore.setRecord(1, data, 0, nBytes);
         } else {
            resourceStore.addRecord(data, 0, nBytes);
         }
      } catch (javax.microedition.rms.RecordStoreException e) {}

      releaseRecordStore();
   }

   // Smears the offscreen area along its pixels, top-down (mode 0) or bottom-up (mode 1)
   static void applyMotionBlur(Graphics g) {
      // Effect 0 smears the effect area: each pixel is mixed with the running colour of the pixels
      // before it in scan order, weighted by strength / 128. Strength 0 leaves the image as it is
      // and 128 repeats the first colour across the area.
      if ((renderFlags & 1) != 0) {
         int[] pixels = SpriteSheet.getPixelBuffer((int[]) null);

         if (pixels != null) {
            int x = clipX;
            int y = clipY;
            int w = clipWidth;
            int h = clipHeight;
            int mode = effectParams[0][0];
            // The fade value is stored << 10, so >> 10 gives 0..128.
            int strength = effectParams[0][2] >> 10;
            int maxRows = pixels.length / w;
            boolean done = false;
            int prevColor = 0;

            if (mode == 0) {
               // Bands of maxRows - 1 rows, the last one taking whatever remains.
               int rows = maxRows - 1;
               int rowPos = 0;

               while (!done) {
                  if (h - rowPos < maxRows) {
                     rows = h - rowPos;
                     done = true;
                  }

                  readOffscreen(pixels, 0, w, x, y + rowPos, w, rows);

                  if (rowPos == 0) {
                     prevColor = pixels[0];
                  }

                  int count = w * rows;
                  int rb = 0xff00ff & prevColor;
                  int gr = 0xff00 & prevColor;

                  for (int i = 0; i < count; i++) {
                     int color = pixels[i];
                     int cRb = 0xff00ff & color;
                     int cG = color & 0xff00;
                     // Red and blue are mixed together in one int. Example: strength 64, running
                     // red 200 and pixel red 100 give 100 + (100 * 64 >> 7) = 150.
                     rb = ((rb - cRb) * strength >> 7) + cRb & 0xff00ff;
                     gr = ((gr - cG) * strength >> 7) + cG & 0xff00;
                     pixels[i] = 0xff000000 | rb | gr;
                  }

                  drawRGBAt(g, pixels, 0, w, x, y + rowPos, w, rows, false);
                  // The running colour carries into the next band, so the smear continues without
                  // a seam.
                  prevColor = rb | gr;
                  rowPos += rows;
               }
            } else if (mode == 1) {
               // Bottom-up mode takes bands from the end of the area and walks each backwards,
               // seeded from its last pixel.
               int rowPos = h - (maxRows - 1);
               int rows = maxRows - 1;

               while (!done) {
                  if (rowPos < 0) {
                     rows = maxRows - 1 + rowPos;
                     done = true;
                     rowPos = 0;
                  }

                  readOffscreen(pixels, 0, w, x, y + rowPos, w, rows);

                  if (rowPos == h - (maxRows - 1)) {
                     prevColor = pixels[w * rows - 1];
                  }

                  int rb = 0xff00ff & prevColor;
                  int gr = 0xff00 & prevColor;

                  for (int i = w * rows - 1; i >= 0; i--) {
                     int color = pixels[i];
                     int cRb = 0xff00ff & color;
                     int cG = color & 0xff00;
                     rb = ((rb - cRb) * strength >> 7) + cRb & 0xff00ff;
                     gr = ((gr - cG) * strength >> 7) + cG & 0xff00;
                     pixels[i] = 0xff000000 | rb | gr;
                  }

                  drawRGBAt(g, pixels, 0, w, x, y + rowPos, w, rows, false);
                  rowPos -= rows;
                  prevColor = gr | rb;
               }
            }
         }
      }
   }

   static final void setClip(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }

   static final void fillArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle) {
      g.fillArc(x, y, w, h, startAngle, arcAngle);
   }

   // Color dodge blend of src onto dst
   private static final void blendColorDodge(int[] src, int srcRow, int srcCol, int srcRowStep, int[] dst, int row,
         int rowStep, int rowEnd, int lastCol, int srcColStep, int alpha) {
      // Each channel becomes d * 256 / (255 - s), clamped to 255, and 255 when s is 255. Example:
      // d = 100, s = 128 gives 25600 / 127 = 201.
      int destPos = 0;
      for (; row != rowEnd; row += rowStep) {
         int cols = lastCol;
         int srcPos = srcRow + srcCol;
         while (cols >= 0) {
            int color = dst[destPos];
            int val = src[srcPos];
            int r1 = color >> 16 & 255;
            int g1 = color >> 8 & 255;
            int b1 = color & 255;
            int r2 = val >> 16 & 255;
            int g2 = val >> 8 & 255;
            int b2 = val & 255;

            int red;
            if (r2 == 255) {
               red = 255;
            } else {
               int temp = (r1 << 8) / (255 - r2);
               red = temp > 255 ? 255 : temp;
            }

            int green;
            if (g2 == 255) {
               green = 255;
            } else {
               int temp = (g1 << 8) / (255 - g2);
               green = temp > 255 ? 255 : temp;
            }

            int blue;
            if (b2 == 255) {
               blue = 255;
            } else {
               blue = (b1 << 8) / (255 - b2);
               if (blue > 255) {
                  blue = 255;
               }
            }

            dst[destPos] = blue | (green << 8 | (red << 16 | alpha << 24));
            cols--;
            destPos++;
            srcPos += srcColStep;
         }

         srcRow += srcRowStep;
      }
   }

   /**
    * Codes missing from both maps, and calls before the maps exist, give slot 0.
    */
   private static byte mapKey(int keyCode) {
      Integer key = keyCode;
      byte result;

      if (keyMap == null) {
         result = 0;
      } else {
         Integer mapped = (Integer) keyMap.get(key);
         if (mapped != null) {
            result = mapped.byteValue();
         } else {
            Integer altMapped = (Integer) altKeyMap.get(key);
            result = altMapped != null ? altMapped.byteValue() : (byte) 0;
         }
      }

      return result;
   }

   // Reads an entry, LZMA-decoding it when it is stored compressed
   private static byte[] readBlock(int index) {
      // seekBlock leaves the stream after the mode byte and returns the rest of the entry's
      // length.
      int readLen = seekBlock(index);
      byte[] result;

      if (compressed) {
         result = null;
         try {
            InputStream in = stream;
            // The extra trailing byte, set to 0xFF below, is what the decoder reads if it
            // normalizes past the last data byte.
            byte[] inBuffer = new byte[readLen + 1];
            readFully(in, inBuffer, 0, readLen);

            int outputSize = 0;
            // Bytes 5 to 8 of the 13-byte LZMA header are the low half of the unpacked size; byte
            // 0 holds the lc, lp and pb properties, and the dictionary size in bytes 1 to 4 goes
            // unused because the whole output is kept.
            for (int i = 0; i < 4; i++) {
               outputSize = ((inBuffer[i + 5] & 255) << (i << 3)) + outputSize;
            }

            int props = inBuffer[0] & 255;
            // props = (pb * 5 + lp) * 9 + lc. Example: 93 gives pb = 2, lp = 0, lc = 3, and (768
            // << 3) + 1846 = 7990 probabilities.
            int pb = props / 45;
            int rest = props % 45;
            int lp = rest / 9;
            int lc = rest % 9;
            // 1846 probabilities for the fixed parts of the model, then 768 for each literal
            // context.
            int numProbs = (768 << lc + lp) + 1846;

            outputBuffer = new byte[outputSize];
            probs = new short[numProbs];

            int probCount = (768 << lc + lp) + 1846;
            int prevWasMatch = 0;
            int rep0 = 1;
            int rep1 = 1;
            int rep2 = 1;
            int rep3 = 1;
            int posMask = (1 << pb) - 1;
            int literalPosMask = (1 << lp) - 1;

            if (numProbs << 1 >= probCount << 1) {
               for (int i = 0; i < probCount; i++) {
                  probs[i] = 1024;
               }

               inputBuffer = inBuffer;
               inputLength = inBuffer.length;
               // Range decoding starts after the header, and the first 5 bytes prime code.
               inputPos = 13;
               code = 0L;
               range = 4294967295L;
               inBuffer[inputLength - 1] = -1;
               for (int i = 0; i < 5; i++) {
                  code = code << 8 | inputBuffer[inputPos++] & 255;
               }

               int pos = 0;
               int prevByte = 0;
               int state = 0;
               while (pos < outputSize) {
                  int posState = pos & posMask;

                  // Indexes into probs follow LZMA's layout: 0 is-match, 192 is-rep, 204, 216 and
                  // 228 rep selectors, 240 short rep, 432 distance slots, 688 special distance
                  // bits, 802 align bits, 818 and 1332 the match and rep length coders, 1846
                  // literals.
                  if (decodeBit((state << 4) + 0 + posState) == 0) {
                     // literal
                     int probBase = (((pos & literalPosMask) << lc) + ((prevByte & 255) >> 8 - lc)) * 768 + 1846;
                     state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
                     // Right after a match, the literal is decoded against the byte at distance
                     // rep0, with its own probabilities until the first bit that differs.
                     if (prevWasMatch != 0) {
                        byte matchByte = outputBuffer[pos - rep0];
                        int symbol = 1;
                        do {
                           int matchBit = matchByte >> 7 & 1;
                           matchByte <<= 1;
                           int bit = decodeBit((matchBit + 1 << 8) + probBase + symbol);
                           symbol = symbol << 1 | bit;
                           if (matchBit != bit) {
                              for (; symbol < 256; symbol = decodeBit(symbol + probBase) | symbol << 1) {}
                              break;
                           }
                        } while (symbol < 256);
                        prevByte = symbol & 255;
                        prevWasMatch = 0;
                     } else {
                        int symbol = 1;
                        do {
                           int shifted = symbol << 1;
                           symbol = decodeBit(symbol + probBase) | shifted;
                        } while (symbol < 256);
                        prevByte = symbol & 255;
                     }

                     outputBuffer[pos] = (byte) prevByte;
                     pos++;
                     continue;
                  }

                  prevWasMatch = 1;
                  int dist;
                  int matchLen;

                  if (decodeBit(state + 192) == 1) {
                     // repeated match
                     if (decodeBit(state + 204) == 0) {
                        // Short rep: a single byte copied from distance rep0.
                        if (decodeBit((state << 4) + 240 + posState) == 0) {
                           state = state < 7 ? 9 : 11;
                           prevByte = outputBuffer[pos - rep0] & 255;
                           outputBuffer[pos] = (byte) prevByte;
                           pos++;
                           continue;
                        }

                        dist = rep0;
                     } else {
                        // Using rep1, rep2 or rep3 moves that distance to the front and shifts the
                        // others back.
                        if (decodeBit(state + 216) == 0) {
                           dist = rep1;
                        } else {
                           int temp;
                           if (decodeBit(state + 228) == 0) {
                              temp = rep3;
                              dist = rep2;
                           } else {
                              temp = rep2;
                              dist = rep3;
                           }
                           rep3 = temp;
                           rep2 = rep1;
                        }
                        rep1 = rep0;
                     }

                     matchLen = decodeLength(1332, posState);
                     state = state < 7 ? 8 : 11;
                  } else {
                     if (state < 7) {
                        state = 7;
                     } else {
                        state = 10;
                     }

                     matchLen = decodeLength(818, posState);
                     // Distance slot, from a length context capped at 3: slots 0 to 3 are the
                     // distance itself, slots 4 to 13 add reverse-tree bits, and higher slots add
                     // direct bits plus 4 align bits.
                     int slot = decodeBitTree(((matchLen < 4 ? matchLen : 3) << 6) + 432, 6);
                     if (slot >= 4) {
                        int numDirect = (slot >> 1) - 1;
                        int base = (slot & 1 | 2) << numDirect;
                        if (slot < 14) {
                           slot = decodeBits(base + 688 - slot - 1, numDirect) + base;
                        } else {
                           long curRange = range;
                           long curCode = code;
                           int bits = 0;
                           // Direct bits are decoded at a fixed one-half probability by halving
                           // range.
                           for (int i = numDirect - 4; i > 0; i--) {
                              curRange >>= 1;
                              bits <<= 1;
                              if (curCode >= curRange) {
                                 curCode -= curRange;
                                 bits |= 1;
                              }
                              if (curRange < 16777216L) {
                                 curRange <<= 8;
                                 curCode = curCode << 8 | inputBuffer[inputPos++] & 255;
                              }
                           }
                           range = curRange;
                           code = curCode;
                           slot = (bits << 4) + base + decodeBits(802, 4);
                        }
                     }

                     // dist is the decoded value plus 1, the backward distance, so
                     // outputBuffer[pos - dist] is the byte being repeated.
                     dist = slot + 1;
                     rep3 = rep2;
                     rep2 = rep1;
                     rep1 = rep0;
                  }

                  // A length code of 0 means a 2-byte match. Copying byte by byte lets a match
                  // overlap its own output: distance 1 with length 5 repeats the last byte five
                  // times.
                  int remaining = matchLen + 2;
                  int writePos = pos;
                  while (true) {
                     prevByte = outputBuffer[writePos - dist] & 255;
                     pos = writePos + 1;
                     outputBuffer[writePos] = (byte) prevByte;
                     // The copy also stops at outputSize, so a match never writes past the buffer.
                     if (--remaining <= 0 || pos >= outputSize) {
                        break;
                     }
                     writePos = pos;
                  }

                  rep0 = dist;
               }
            }

            probs = null;
            inputBuffer = null;
            // readFully counted into dataOffset, not bytesRead, so the stream position is brought
            // up to date here.
            bytesRead += readLen;
            result = outputBuffer;
            outputBuffer = null;
         } catch (Exception e) {}
      } else {
         result = new byte[readLen];
         readBytes(result, 0, result.length);
      }

      return result;
   }

   static final byte[] getBlock(int index) {
      return readBlock(index);
   }

   static final Object readObjectAt(int index) {
      return loadObject(index);
   }

   static String getChunkString(int index) {
      String result;
      // An index past the chunks or a decoding failure gives an empty string.
      if (index >= chunks.length) {
         result = "";
      } else {
         result = "";
         try {
            result = new String(chunks[index], "UTF-8");
         } catch (Exception e) {}
      }
      return result;
   }

   /**
    * A read that throws yields 0 and end of stream yields -1; bytesRead advances in both cases.
    */
   private static int readByte() {
      int value = 0;
      try {
         value = stream.read();
      } catch (Exception e) {}
      bytesRead++;
      return value;
   }

   static String getLanguageCode(int code) {
      String result;
      // Codes 0 to 14 each have a two-letter tag; any other code gives null.
      switch (code) {
         case 0: result = "EN"; break;
         case 1: result = "DE"; break;
         case 2: result = "FR"; break;
         case 3: result = "IT"; break;
         case 4: result = "ES"; break;
         case 5: result = "BR"; break;
         case 6: result = "PT"; break;
         case 7: result = "JP"; break;
         case 8: result = "CN"; break;
         case 9: result = "KR"; break;
         case 10: result = "RU"; break;
         case 11: result = "TR"; break;
         case 12: result = "PL"; break;
         case 13: result = "CZ"; break;
         case 14: result = "NL"; break;
         default: result = null; break;
      }
      return result;
   }

   static String getStringAt(int index) {
      String result;
      // After buildStringArray the cached strings serve; before that each call decodes from
      // stringData. Zero-length entries, and entries whose charset decoding throws, give null.
      if (strings != null) {
         result = strings[index];
      } else {
         result = null;
         try {
            int len = stringOffsets[index + 1] - stringOffsets[index];
            if (len == 0) {
               result = null;
            } else if (!encoding.equals("UTF-8")) {
               result = new String(stringData, stringOffsets[index], len, encoding);
            } else {
               result = decodeUtf8(stringData, stringOffsets[index], len);
            }
         } catch (Exception e) {}
      }
      return result;
   }

   private static int readShortLE() {
      // Java evaluates the left operand first, so the first byte read is the low one.
      return readByte() & 255 | (readByte() & 255) << 8;
   }

   private static void closeStream() {
      if (stream != null) {
         try {
            stream.close();
         } catch (Exception e) {}
         stream = null;
      }
      // bytesRead resets even without a stream, matching a reopened stream at position 0.
      bytesRead = 0;
   }

   private static void setCompressionMode(int mode) {
      compressionMode = mode;
      // Example: mode 130 sets compressed and leaves compressionMode 3; mode 126 stays as it is,
      // uncompressed.
      if (mode >= 127) {
         compressionMode -= 127;
         compressed = true;
      }
   }

   private static int readStreamByte(InputStream in) throws IOException {
      int b = in.read();
      // End of stream (-1) is returned but not counted in dataOffset.
      if (b >= 0) {
         dataOffset++;
      }
      return b;
   }

   static final void fillRoundRectCurrent(int x, int y, int w, int h, int arcW, int arcH) {
      currentGraphics.fillRoundRect(x, y, w, h, 20, 15);
   }

   /**
    * Intersects the rectangle with g's clip, draws fillBuffer over the intersection and restores
    * the old clip.
    */
   public static void fillClippedRect(Graphics g, int x, int y, int w, int h) {
      int clipLeft = g.getClipX();
      int clipTop = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int left;
      int top;

      if (x > clipLeft) {
         left = x;
      } else {
         left = clipLeft;
      }

      if (y > clipTop) {
         top = y;
      } else {
         top = clipTop;
      }

      int width = (x + w < clipLeft + clipW ? x + w : clipLeft + clipW) - left;
      int height = (y + h < clipTop + clipH ? y + h : clipTop + clipH) - top;
      if (width > 0 && height > 0) {
         setClip(g, left, top, width, height);

         // Areas under 256 pixels fit the 256-entry tile in one call with stride width, as 10 x 20
         // = 200 does; larger ones are covered by 16 x 16 tiles whose overhang is cut off by the
         // clip set above.
         if (width * height < 256) {
            drawRGB(g, fillBuffer, 0, width, left, top, width, height, true);
         } else {
            int endX = width + left;
            int endY = height + top;

            for (int cx = left; cx < endX; cx += 16) {
               for (int cy = top; cy < endY; cy += 16) {
                  drawRGB(g, fillBuffer, 0, 16, cx, cy, 16, 16, true);
               }
            }
         }

         setClip(g, clipLeft, clipTop, clipW, clipH);
      }
   }

   static int readIntLE() {
      return readByte() & 255 | (readByte() & 255) << 8 | ((readByte() & 255) << 16 | (readByte() & 255) << 24);
   }

   /**
    * Must run before any effect method or parameter access: it allocates the effectParams rows,
    * resets them to defaults and creates a screen-sized offscreen image.
    */
   static final void initRenderState() {
      renderFlags = 0;
      elapsedTicks = 0;
      clipX = 0;
      clipY = 0;
      clipWidth = screenWidth;
      clipHeight = screenHeight;

      effectParams = new int[16][];
      effectParams[0] = new int[5];
      resetEffect(0);

      effectParams[1] = new int[6];
      resetEffect(1);

      effectParams[9] = new int[3];
      resetEffect(9);

      effectParams[10] = new int[6];
      resetEffect(10);

      effectParams[12] = new int[2];
      resetEffect(12);

      effectParams[13] = new int[5];
      resetEffect(13);

      effectParams[5] = new int[1];
      resetEffect(5);

      effectParams[6] = new int[1];
      resetEffect(6);

      offscreenImage = Image.createImage(clipWidth, clipHeight);
      offscreenGraphics = offscreenImage.getGraphics();

      dirtyMask = 0;
      // paint() copies the offscreen image to the screen only after this is set.
      initialized = true;
   }

   static final void markDirty() {
      dirtyFlag = 1;
   }

   static final void resetDirty() {
      dirtyMask = 0;
   }

   static final void resetFlags() {
      renderFlags = 0;
   }

   static final void clearEffects() {
      // Clears bits 5 to 10 and 12 to 15, leaving effects 0 to 4 and bit 11 as they are.
      renderFlags &= ~0xf7e0;
   }

   static final boolean isDirty() {
      return dirtyFlag != 0 || dirtyMask != 0;
   }

   private static void clearKeyState() {
      if (prevKeyState != null && keyState != null) {
         for (int i = 0; i < keyCount; i++) {
            prevKeyState[i] = 0;
            keyState[i] = 0;
         }
      }
   }

   static final void closeAll() {
      closeStream();
      // In-memory data is dropped on close, so memoryData has to be set again before a sourceType
      // 3 stream can reopen.
      if (sourceType == 3) {
         memoryData = null;
      }
   }

   static final void noOp() {}

   /**
    * Decodes every string once through getStringAt, then drops the raw table so later lookups use
    * strings.
    */
   private static void buildStringArray() {
      String[] result = new String[stringCount];
      for (int i = 0; i < stringCount; i++) {
         result[i] = getStringAt(i);
      }
      strings = result;
      stringOffsets = null;
      stringData = null;
   }

   /**
    * Reads count + 1 little-endian int offsets for the current block. Example: with blockOffsets
    * {0, 50} and totalLength 80, block 1 has 30 entries and 31 offsets.
    */
   private static void readBlockTable() {
      int count;
      if (currentBlock == blockCount - 1) {
         count = totalLength - blockOffsets[currentBlock];
      } else {
         count = blockOffsets[currentBlock + 1] - blockOffsets[currentBlock];
      }

      offsets = new int[count + 1];
      for (int i = 0; i < count + 1; i++) {
         offsets[i] = readIntLE();
      }
   }

   private static void releaseRecordStore() {
      if (resourceStore != null) {
         resourceStore = null;
      }
   }

   static final int getEffectFlags() {
      return renderFlags & 0xf7e0;
   }

   // Range decoder: bit tree of numBits bits
   private static int decodeBitTree(int ctxBase, int numBits) {
      // Decodes numBits bits most significant first, walking contexts from node 1; subtracting 1
      // << numBits strips the leading marker. Example: bits 1, 0, 1 reach node 13, returned as 5.
      int result = 1;

      for (int bits = numBits; bits > 0; bits--) {
         result = decodeBit(result + ctxBase) + (result << 1);
      }

      return result - (1 << numBits);
   }

   private static int readStreamShort(InputStream in) throws IOException {
      return readStreamByte(in) & 255 | (readStreamByte(in) & 255) << 8;
   }

   /**
    * Bits 0 to 4 also set their dirtyMask bit, which sends frames through the offscreen image.
    */
   private static void setEffectFlag(int bit, boolean extra) {
      renderFlags |= 1 << bit;
      if ((1 << bit & 31) != 0) {
         setDirtyBit(bit);
      }
   }

   static final void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
      g.drawLine(x1, y1, x2, y2);
   }

   static final void drawArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle) {
      g.drawArc(x, y, w, h, startAngle, arcAngle);
   }

   /**
    * Animator is notified only on the first pause, not again until resume clears suspended.
    */
   protected static void pause() {
      if (!suspended) {
         suspended = true;
         Animator.onPause();
      }
   }

   static final int getScaleX() {
      // A uniform scale of 100 defers to the per-axis value in slot 3 (slot 4 in getScaleY).
      int scale = effectParams[13][1];
      return scale == 100 ? effectParams[13][3] : scale;
   }

   // Range decoder: match length
   private static int decodeLength(int ctx, int posState) {
      // Lengths 0 to 7 come from a 3-bit tree per position state, 8 to 15 from a second such set,
      // and 16 to 271 from one 8-bit tree, chosen by two choice bits.
      return decodeBit(ctx) == 0 ? decodeBitTree(ctx + 2 + (posState << 3), 3)
            : decodeBit(ctx + 1) == 0 ? decodeBitTree(ctx + 130 + (posState << 3), 3) + 8
            : decodeBitTree(ctx + 258, 8) + 16;
   }

   private static int readStreamInt(InputStream in) throws IOException {
      return readStreamByte(in) & 255 | (readStreamByte(in) & 255) << 8
            | ((readStreamByte(in) & 255) << 16 | (readStreamByte(in) & 255) << 24);
   }

   static int writeInt(byte[] out, int offset, int value) {
      out[offset] = (byte) value;
      offset++;

      out[offset] = (byte) (value >>> 8);
      offset++;

      out[offset] = (byte) (value >>> 16);
      offset++;

      out[offset] = (byte) (value >>> 24);
      offset++;

      return offset;
   }

   static short readShortAt(byte[] data, int offset) {
      int low = data[offset] & 255;
      return (short) ((data[offset + 1] & 255) << 8 | low);
   }

   static final void drawEllipseCurrent(int x, int y, int w, int h, int startAngle, int arcAngle) {
      drawArc(currentGraphics, x, y, w, h, 0, 360);
   }

   /**
    * For effect 0 this starts the fade-out (state 2) instead of clearing, unless the fade has
    * finished (state 3); only then, or for any other effect, does the bit clear.
    */
   private static void clearEffectFlag(int effect, boolean extra) {
      if (effect == 0 && effectParams[0][3] != 3) {
         if (effectParams[0][3] < 2) {
            effectParams[0][3] = 2;
         }
      } else {
         renderFlags &= ~(1 << effect);
         if ((1 << effect & 31) != 0) {
            clearDirtyBit(effect);
         }
      }
   }

   static final void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
      g.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   /**
    * Points the controls at this canvas unless it already is their canvas.
    */
   private void registerListener() {
      if (appListener != null && ClassicControls.getGameCanvas() != this) {
         appListener.setGameCanvas((GameScreen) this);
      }
   }

   static final int getScaleY() {
      int scale = effectParams[13][1];
      return scale == 100 ? effectParams[13][4] : scale;
   }

   /**
    * Yields a value from min up to but not including max, or max when both are equal; seedRandom
    * must have run first.
    */
   static int randomRange(int min, int max) {
      int result = max;
      if (max != min) {
         int val = random.nextInt();
         result = min + (val < 0 ? -val : val) % (max - min);
      }
      return result;
   }

   /**
    * Layout: an int count, count int end offsets (slot 0 stays 0), then the string bytes. Returns
    * the bytes consumed: the data length plus 4 bytes for the count and each offset.
    */
   private static int readStringTable(InputStream in) {
      try {
         stringOffsets = new int[(stringCount = readStreamInt(in)) + 1];
         for (int i = 1; i < stringCount + 1; i++) {
            stringOffsets[i] = readStreamInt(in);
         }

         stringData = new byte[stringOffsets[stringCount]];
         readFully(in, stringData, 0, stringData.length);
      } catch (Exception e) {}

      return stringData.length + (stringCount + 1 << 2);
   }

   static int readIntAt(byte[] source, int offset) {
      int b0 = source[offset] & 255;
      int b1 = source[offset + 1] & 255;
      int b2 = source[offset + 2] & 255;
      int b3 = source[offset + 3] & 255;
      return b1 << 8 | b0 | b2 << 16 | b3 << 24;
   }

   public static final String format(String text, String arg) {
      return formatString(text, new String[]{arg});
   }

   static final void fillRect(Graphics g, int x, int y, int w, int h) {
      g.fillRect(x, y, w, h);
   }

   public static final Graphics getScreenGraphics() {
      return screenGraphics;
   }

   static final Image getOffscreenImage() {
      return offscreenImage;
   }

   protected static final void stopLoop() {
      loopState = -1;
   }

   // Starts the frame loop: run() takes its first step after the next paint, and drops the key
   // counters again when the loop ends.
   protected final void startLoop() {
      // paint() reads both arrays every frame, so they exist before the first loop step is posted.
      keyState = new byte[keyCount];
      prevKeyState = new byte[keyCount];
      loopState = 0;
      ClassicControls.setPendingRunnable((Runnable) this);
   }

   static final int getClipX(Graphics g) {
      return g.getClipX();
   }

   /**
    * Replaces the current string table with the one stored in entry blockIndex of path.
    */
   private static void loadStringPack(String path, int blockIndex) {
      if (strings != null) {
         for (int i = 0; i < stringCount; i++) {
            strings[i] = null;
         }
         strings = null;
      }
      stringOffsets = null;
      stringData = null;
      stringCount = 0;

      loadPackage(path);
      // seekBlock reads the mode byte; a compressed entry is then decoded whole by readBlock,
      // which seeks again.
      seekBlock(blockIndex);

      if (compressed) {
         byte[] buf = readBlock(blockIndex);
         readStringTable(new ByteArrayInputStream(buf));
      } else {
         // An uncompressed table is parsed straight from the package stream.
         readStringTable(stream);
      }

      closeAll();
      buildStringArray();
   }

   /**
    * Returns the angle of (dx, dy) on the 256-step circle with positive dy at quarterAngle. The
    * first call fills angleTable, which needs cosTable loaded.
    */
   static int atan2(int dx, int dy) {
      int retAngle = 0;

      if (angleTable == null) {
         angleTable = new int[257];
         for (int t = 0; t < 257; t++) {
            if (t > 0) {
               // (t << 8) / 256 equals t: the tangent in 8.8, 0 to 1, covering 0 to 45 degrees.
               angleTable[t] = findAngleForTan(0, quarterAngle, (t << 8) / 256);
            } else if (t == 0) {
               angleTable[t] = 0;
            } else {
               angleTable[t] = findAngleForTan(threeQuarterAngle, fullAngle, (t << 8) / 256);
            }
         }
      }

      // dx = 0 and dy = 0 return 0.
      if (dx == 0) {
         if (dy > 0) {
            retAngle = quarterAngle;
         } else if (dy != 0) {
            retAngle = threeQuarterAngle;
         }
      } else if (dx > 0) {
         if (dy >= 0) {
            // Each octant divides the smaller magnitude by the larger, keeping the index in
            // 0..256; dx = 10, dy = 10 gives index 256, the 45-degree entry.
            if (dx >= dy) {
               int idx = (dy << 8) / dx;
               retAngle = angleTable[idx];
            } else {
               int idx = (dx << 8) / dy;
               // Steeper than 45 degrees: the table angle is taken from quarterAngle instead.
               retAngle = quarterAngle - angleTable[idx];
            }
         } else {
            if (dx >= -dy) {
               int idx = (-dy << 8) / dx;
               retAngle = fullAngle - angleTable[idx];
            } else {
               int idx = (dx << 8) / -dy;
               retAngle = threeQuarterAngle + angleTable[idx];
            }
         }
      } else {
         if (dy >= 0) {
            if (-dx >= dy) {
               int idx = (dy << 8) / -dx;
               retAngle = halfAngle - angleTable[idx];
            } else {
               int idx = (-dx << 8) / dy;
               retAngle = quarterAngle + angleTable[idx];
            }
         } else {
            if (-dx >= -dy) {
               int idx = (-dy << 8) / -dx;
               retAngle = halfAngle + angleTable[idx];
            } else {
               int idx = (-dx << 8) / -dy;
               retAngle = threeQuarterAngle - angleTable[idx];
            }
         }
      }
      return retAngle;
   }

   /**
    * Sets effect 0 to bottom-up mode; start and target are clamped to 0..128 and stored << 10,
    * with state 0 so updateEffects raises the value while it is below target. A start above 128
    * becomes 128.
    */
   static final void startFade(int start, int target, int unused) {
      effectParams[0][0] = 1;
      if (target < 0) {
         target = 0;
      } else if (target > 128) {
         target = 128;
      }
      effectParams[0][1] = target << 10;

      int value = 128;
      if (start < 0) {
         value = 0;
      } else if (start <= 128) {
         value = start;
      }
      effectParams[0][2] = value << 10;

      effectParams[0][3] = 0;
   }

   static final void drawRect(Graphics g, int x, int y, int w, int h) {
      g.drawRect(x, y, w, h);
   }

   // 8.8 fixed-point division, rounded
   private static int fixedDivide(int num, int den) {
      // num * 256 / den, rounded: 3 / 2 gives (1536 / 2 + 1) >> 1 = 384, which is 1.5.
      return (int) (((long) num << 8 << 1) / den + 1L) >> 1;
   }

   static final int getClipY(Graphics g) {
      return g.getClipY();
   }

   static final void drawLineCurrent(int x1, int y1, int x2, int y2) {
      drawLine(currentGraphics, x1, y1, x2, y2);
   }

   static void loadStringPackDefault(String path, int blockIndex) {
      loadStringPack(path, 0);
   }

   /**
    * Reads one typed object from entry blockIndex. Uncompressed data is parsed from stream and its
    * length, counted in dataOffset, added to bytesRead to keep seekTo in step; compressed data is
    * decoded by readBlock first.
    */
   private static Object loadObject(int blockIndex) {
      seekBlock(blockIndex);
      dataOffset = 0;
      Object result;

      if (compressed) {
         byte[] data = readBlock(blockIndex);
         result = readObject(new ByteArrayInputStream(data));
      } else {
         result = readObject(stream);
         bytesRead += dataOffset;
      }

      return result;
   }

   static final int max(int a, int b) {
      return Math.max(a, b);
   }

   static final void fillRectCurrent(int x, int y, int w, int h) {
      fillRect(currentGraphics, x, y, w, h);
   }

   static final int min(int a, int b) {
      return Math.min(a, b);
   }

   static final int getClipWidth(Graphics g) {
      return g.getClipWidth();
   }

   static final void drawRectCurrent(int x, int y, int w, int h) {
      drawRect(currentGraphics, x, y, w, h);
   }

   // 8.8 fixed-point multiplication, rounded
   private static int fixedMultiply(int a, int b) {
      // Example: 384 (1.5) times 4 gives (1536 + 128) >> 8 = 6.
      return (int) ((long) a * b + 128L >> 8);
   }

   /**
    * Its width also fixes the band height of applyMotionBlur and applyColorBoost through
    * pixels.length / w.
    */
   static final void setEffectArea(int x, int y, int w, int h) {
      clipX = x;
      clipY = y;
      clipWidth = w;
      clipHeight = h;
   }

   static final int getClipHeight(Graphics g) {
      return g.getClipHeight();
   }

   static final int getEffectParam(int effect, int idx) {
      return effectParams[effect][idx];
   }

   static final void fillTriangleCurrent(int x1, int y1, int x2, int y2, int x3, int y3) {
      fillTriangle(currentGraphics, x1, y1, x2, y2, x3, y3);
   }

   static final boolean isValidGraphics(Graphics g) {
      return g != null;
   }

   static byte readByteAt(byte[] b, int offset) {
      return b[offset];
   }

   // ========================================================================
   // INSTANCE METHODS
   // ========================================================================

   @Override
   public final void pointerPressed(int x, int y) {}

   @Override
   public final void pointerReleased(int x, int y) {}

   @Override
   public final void pointerDragged(int x, int y) {}

   /**
    * Called from paint() once per painted frame, with currentGraphics already pointing at the
    * offscreen image or at the screen graphics.
    */
   abstract void render();

   public void update() {}

   @Override
   public void keyPressed(int keyCode) {
      // A press counts only from idle or released: a held key is not restarted, and a key released
      // in the same frame starts again at 1.
      byte key = mapKey(keyCode);
      if (keyState != null && keyState[key] <= 0) {
         if (keyState[key] < 0) {
            keyState[key] = 0;
         }

         if (keyState[key] < 126) {
            keyState[key]++;
         }
      }
   }

   /**
    * Negating the held count marks a release, and paint() clears it on the next frame.
    */
   @Override
   public void keyReleased(int keyCode) {
      byte key = mapKey(keyCode);
      if (keyState != null && keyState[key] > 0) {
         keyState[key] = (byte) -keyState[key];
      }
   }

   protected final void resume() {
      // Resets now, lastTime and lastUpdateTime so the first frame after a pause gets a small
      // frameDelta instead of the paused span.
      if (suspended) {
         long time = System.currentTimeMillis();
         now = time;
         lastTime = time;
         lastUpdateTime = time;
         suspended = false;
         registerListener();
         resumed = true;
         // A view invalidation is requested only outside the span from a paint to the next loop
         // step.
         if (!updating) {
            invalidateView();
         }
         // Keys held across the pause are dropped.
         clearKeyState();
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      screenGraphics = graphics;
      // updating stays true from here until run() clears it, so further paints in between do
      // nothing.
      if (!suspended && !updating) {
         updating = true;

         // A released slot becomes 0 and a held one counts up. Slots 18 and above are negated
         // right after, so a press there lasts one frame: 1 becomes -2, then 0 on the next frame.
         for (int i = 0; i < keyCount; i++) {
            prevKeyState[i] = keyState[i];
            if (keyState[i] != 0) {
               if (keyState[i] < 0) {
                  keyState[i] = 0;
               } else if (keyState[i] < 126) {
                  keyState[i]++;
                  if (i >= 18) {
                     keyState[i] = (byte) -keyState[i];
                  }
               }
            }
         }

         // remainingTime drops by the previous frame's delta, since frameDelta is measured just
         // below.
         if (remainingTime > 0) {
            if (remainingTime != Integer.MAX_VALUE) {
               remainingTime -= frameDelta;
            }
            clearKeyState();
         }

         now = System.currentTimeMillis();
         // Example: 70 ms between paints gives 70; a clock jump backwards gives 0, and a pause
         // longer than a second gives 1000.
         frameDelta = (int) (now - lastTime);

         if (frameDelta < 0) {
            frameDelta = 0;
         }

         if (frameDelta > 1000) {
            frameDelta = 1000;
         }

         lastTime = now;
         totalTime += frameDelta;
         ++frameCount;

         try {
            if (isDirty()) {
               currentGraphics = offscreenGraphics;
            } else {
               currentGraphics = graphics;
            }

            render();

            if (initialized) {
               // effectParams[1][4] skips the offscreen-to-screen copy for one frame and is reset
               // every frame.
               int skipCopy = effectParams[1][4] != 0 ? 1 : 0;

               effectParams[1][4] = 0;
               if (isDirty()) {
                  if (skipCopy == 0) {
                     currentGraphics = graphics;
                     drawImage(graphics, offscreenImage, 0, 0, 20);
                  }
                  // dirtyFlag lasts one frame, while dirtyMask persists as long as its effects
                  // stay enabled.
                  dirtyFlag = 0;
               }
            }
         } catch (Exception e) {
            // Any exception while rendering or copying ends the loop at run()'s next step.
            loopState = -1;
         }

         updating = false;
         screenGraphics = null;
      }
   }

   @Override
   public void hideNotify() {
      pause();
   }

   @Override
   public void showNotify() {
      resume();
   }

   /**
    * Each call runs one loop step: invalidateView(), update(), a sleep, and then it passes itself to ClassicControls.setPendingRunnable
    * before returning. When loopState is negative or an exception is thrown, it drops the key
    * state and chunks and calls midlet.relaunchLoader().
    */
   @Override
   public void run() {
      try {
         // Clearing updating lets the next paint() run its frame.
         updating = false;
         if (loopState >= 0) {
            if (!suspended) {
               invalidateView();
               update();
               resumed = false;
               long currentTime = System.currentTimeMillis();

               // The min guards against a clock that moved backwards.
               lastUpdateTime = Math.min(lastUpdateTime, currentTime);

               if (sleepMs >= 0) {
                  if (sleepMs == 0) {
                     Thread.yield();
                  } else {
                     Thread.sleep(sleepMs);
                  }
               } else {
                  // Adaptive sleep: the frame interval minus the time since lastUpdateTime, at
                  // least 1 ms; a 62 ms interval with 20 ms of work sleeps 42 ms.
                  Thread.sleep(Math.max(1L, frameIntervalMs - (currentTime - lastUpdateTime)));
               }

               lastUpdateTime = System.currentTimeMillis();
            } else {
               // While suspended the loop keeps polling every millisecond without painting or
               // updating.
               lastUpdateTime = Math.min(lastUpdateTime, System.currentTimeMillis());
               Thread.sleep(1L);
            }

            ClassicControls.setPendingRunnable((Runnable) this);
            return;
         }
      } catch (Exception e) {
         loopState = -1;
      }

      prevKeyState = null;
      keyState = null;
      chunks = null;
      midlet.relaunchLoader();
   }
}
