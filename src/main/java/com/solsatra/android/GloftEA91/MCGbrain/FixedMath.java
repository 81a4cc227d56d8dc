/*
 * Provides the game's 12-bit fixed-point arithmetic (4096 means 1.0), table-driven sine and
 * cosine, 2D vector helpers, two random generators, and readers for a packed resource file and for
 * byte arrays. open reads the resource header into the offsets and sizes tables, and streamPos
 * counts the bytes consumed. skipToEntry and readEntry use those tables to reach an entry,
 * reopening the file when they must go backwards. loadTables must run after open on a file that
 * holds the lookup tables, because rotate, sinOf and cosLookup read sinTable. The byte-array
 * readers share buffer and readPos, which setBuffer sets.
 */
package com.solsatra.android.GloftEA91.MCGbrain;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class FixedMath {
   private static InputStream inputStream;
   private static String currentName;
   /**
    * Filled from entry 1 by loadTables with 512 signed values, always read with the index masked
    * into 0..511.
    */
   static short[] sinTable;
   private static int[] fixedTable;
   private static int[] angleTable;
   /**
    * Start of each entry, counted from the first byte after the header; sizes holds each entry's
    * length as the gap to the next start.
    */
   private static int[] offsets;
   private static int[] sizes;
   private static int entryCount;
   /**
    * Bytes consumed since the header ended; skipToEntry compares it with an entry's offset to
    * decide whether the stream can simply move forward.
    */
   private static int streamPos;
   private static byte[] buffer;
   private static int readPos;
   private static int dataOffset;
   private static byte[] skipBuffer;
   /**
    * Starts at 0 and only seededRandom changes it, so its sequence is the same on every run.
    */
   private static long randomSeed;
   private static Random random = new Random();

   static {
      int[] defaultRange = new int[]{0, 0, 4096};
   }

   /**
    * Returns true at once when name is the same String object that is already open; a different
    * object with equal text reopens the file. Returns false when the resource can't be found.
    */
   public static boolean open(String name) throws IOException {
      boolean result = false;
      if (name == currentName) {
         result = true;
      } else {
         if (inputStream != null) {
            inputStream.close();
            inputStream = null;
            GameCore.freeMemory();
         }

         // The name is stored before the lookup, so it stays set even when the resource is
         // missing.
         currentName = name;
         inputStream = ActivityProvider.getResourceAsStream(name);
         streamPos = 0;
         if (inputStream != null) {
            // Header layout: a big-endian 16-bit entry count, then one big-endian 32-bit start
            // offset per entry, then one end offset.
            entryCount = (readStreamByte() & 0xFF) << 8 | readStreamByte() & 0xFF;
            dataOffset += 2;
            offsets = new int[entryCount];
            sizes = new int[entryCount];

            int endOffset;
            for(int i = 0; i < entryCount; ++i) {
               offsets[i] = readBigInt();
               if (i > 0) {
                  // Each size is the gap to the next start: offsets 0, 100 and 250 with end 400
                  // give sizes 100, 150 and 150.
                  sizes[i - 1] = offsets[i] - offsets[i - 1];
               }
            }

            dataOffset += entryCount * 4;
            endOffset = readBigInt();
            sizes[entryCount - 1] = endOffset - offsets[entryCount - 1];
            dataOffset += 4;
            // Resetting here makes the offsets count from the first byte after the header.
            streamPos = 0;
            GameCore.freeMemory();
            result = true;
         }
      }

      return result;
   }

   /**
    * Rotates the point (origin, x) by the fixed-point angle y, rounded to a table index, and
    * writes the fixed-point result into result[0] and result[1]. The products are taken in long so
    * that two fixed values can multiply without overflow before fixedToInt scales them back.
    */
   public static void rotate(int origin, int x, int y, int[] result) {
      int angle = fixedRound(y);
      int sin = sinLookup(angle);
      int cos = cosLookup(y);
      result[0] = fixedToInt((long)origin * (long)sin - (long)x * (long)cos);
      result[1] = fixedToInt((long)origin * (long)cos + (long)sin * (long)x);
   }

   /**
    * Stores value big-endian in bytes 681 to 688 of data, so data needs at least 689 bytes;
    * readLong reads the same bytes back.
    */
   public static void writeLong(byte[] data, long value) {
      data[688] = (byte)((int)(value & 255L));
      data[687] = (byte)((int)(value >> 8 & 255L));
      data[686] = (byte)((int)(value >> 16 & 255L));
      data[685] = (byte)((int)(value >> 24 & 255L));
      data[684] = (byte)((int)(value >> 32 & 255L));
      data[683] = (byte)((int)(value >> 40 & 255L));
      data[682] = (byte)((int)(value >> 48 & 255L));
      data[681] = (byte)((int)(value >> 56 & 255L));
   }

   public static void vectorDiff(int[] a, int[] b, int[] result) {
      result[0] = b[0] - a[0];
      result[1] = b[1] - a[1];
   }

   public static final boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
      return bh >= ax && by <= aw && bw >= ay && bx <= ah;
   }

   /**
    * Moves pos one step toward target, with speed as the step length along the direction, and
    * reports arrival. For pos (0,0), target (3000,4000) and speed 100, the unit vector is
    * (2457,3276) and the step becomes (59,79).
    */
   public static boolean moveTowards(int[] pos, int speed, int[] target) {
      int[] delta = new int[]{target[0] - pos[0], target[1] - pos[1]};
      normalize(delta);
      delta[0] = mulFixed(delta[0], speed);
      delta[1] = mulFixed(delta[1], speed);

      // Only magnitudes go to moveToward, which takes the sign from the comparison with target and
      // clamps there, so the last step never overshoots.
      int absX = Math.abs(delta[0]);
      pos[0] = moveToward(pos[0], absX, target[0]);
      int absY = Math.abs(delta[1]);
      pos[1] = moveToward(pos[1], absY, target[1]);
      return pos[0] == target[0] && pos[1] == target[1];
   }

   private static int sinLookup(int index) {
      // Masking with 511 wraps any index, negative ones included, into the 512-entry table: -1
      // reads entry 511.
      return sinTable[index & 511];
   }

   /**
    * Divides by 4096, rounding away from zero: 4097 gives 2, -4097 gives -2 and 4096 gives 1.
    */
   public static int fixedCeil(int value) {
      if (value > 0) {
         value = value + 4096 - 1 >> 12;
      } else if (value < 0) {
         value = -(-value + 4096 - 1 >> 12);
      } else {
         value = 0;
      }

      return value;
   }

   /**
    * Converts an integer to 12-bit fixed point: 120 becomes 491520.
    */
   public static int toFixed(int value) {
      if (value > 0) {
         value <<= 12;
      } else if (value < 0) {
         value = -(-value << 12);
      } else {
         value = 0;
      }

      return value;
   }

   static int zero(int zero) {
      return 0;
   }

   static int cosLookup(int angle) {
      // Reads the sine table 128 entries back from the rounded angle, a quarter of its 512
      // entries; the mask handles the wrap.
      return sinLookup(128 - fixedRound(angle));
   }

   static int sinOf(int angle) {
      return sinLookup(fixedRound(angle));
   }

   /**
    * Divides by 4096, rounding to nearest with halves going away from zero: 6144 gives 2, 5000
    * gives 1 and -6144 gives -2.
    */
   private static int fixedRound(int value) {
      if (value > 0) {
         value = value + 2048 >> 12;
      } else if (value < 0) {
         value = -(-(value - 2048) >> 12);
      } else {
         value = 0;
      }

      return value;
   }

   /**
    * Truncates toward zero, unlike a plain shift: -6000 gives -1, where -6000 >> 12 would give -2.
    */
   public static int fixedToInt(long value) {
      if (value > 0L) {
         value >>= 12;
      } else if (value < 0L) {
         value = -(-value >> 12);
      } else {
         value = 0L;
      }

      return (int)value;
   }

   /**
    * Points the byte-array readers at buffer and restarts them at its first byte; each read
    * advances readPos.
    */
   public static void setBuffer(byte[] buffer) {
      FixedMath.buffer = buffer;
      readPos = 0;
   }

   public static void setVector(int[] vector, int x, int y) {
      vector[0] = x;
      vector[1] = y;
   }

   /**
    * Returns the byte sign-extended, -128 to 127; the multi-byte readers mask each byte with 255
    * first.
    */
   public static int readByte() {
      return buffer[readPos++];
   }

   public static int readShort() {
      return (readByte() & 255) << 8 | readByte() & 255;
   }

   /**
    * Splits a fixed-point value into its whole part and two-digit hundredths and fills the [I] and
    * [D] placeholders of text 1491. 6144 gives 1 and 50; 4300 gives 1 and 4, padded to 04.
    */
   public static String formatProgress(int progress) {
      int whole = progress / 4096;
      int fractional = progress % 4096;
      fractional = fractional * 100 / 4096;
      String padding = fractional < 10 ? "0" : "";
      String result = GameCore.replace(GameCore.texts[1491], "[I]", "" + whole);
      result = GameCore.replace(result, "[D]", padding + fractional);
      return result;
   }

   public static int readShortLE() {
      return readByte() & 255 | (readByte() & 255) << 8;
   }

   public static int readIntLE() {
      int b0 = readByte() & 255;
      int b1 = readByte() & 255;
      int b2 = readByte() & 255;
      int b3 = readByte() & 255;
      return b0 | b1 << 8 | b2 << 16 | b3 << 24;
   }

   /**
    * Little-endian counterpart of readBigInt, used by loadTables.
    */
   private static int readLeInt() throws IOException {
      int b0 = readStreamByte() & 255;
      int b1 = readStreamByte() & 255;
      int b2 = readStreamByte() & 255;
      int b3 = readStreamByte() & 255;
      return b0 | b1 << 8 | b2 << 16 | b3 << 24;
   }

   /**
    * Counts only real bytes; at end of stream it returns -1 and leaves streamPos unchanged.
    */
   private static int readStreamByte() throws IOException {
      int b = inputStream.read();
      if (b >= 0) {
         ++streamPos;
      }

      return b;
   }

   /**
    * Returns null for an index outside the table. Otherwise it moves to the entry and does one
    * read call into an array of the entry's size.
    */
   static byte[] readEntry(int index) throws IOException {
      byte[] result = null;
      if (index >= 0 && index < entryCount) {
         skipToEntry(index);
         result = new byte[sizes[index]];
         streamPos += inputStream.read(result);
      }

      return result;
   }

   private static void skipToEntry(int index) throws IOException {
      int skip = offsets[index];
      // The stream only goes forward, so when it is already past the entry the file is reopened.
      // Clearing currentName first keeps open from returning early, and open resets streamPos to
      // 0, so the full offset is skipped.
      if (streamPos > skip) {
         String name = currentName;
         currentName = null;
         open(name);
      } else {
         skip -= streamPos;
      }

      if (skip != 0) {
         if (skipBuffer == null) {
            skipBuffer = new byte[256];
         }

         // Skips by reading into a 256-byte scratch array, first in full chunks and then the
         // remainder, stopping early at end of stream.
         while(skip > 256) {
            int read = inputStream.read(skipBuffer, 0, 256);
            if (read < 0) {
               break;
            }

            streamPos += read;
            skip -= read;
         }

         while(skip > 0 && skip <= 256) {
            int read = inputStream.read(skipBuffer, 0, skip);
            if (read < 0) {
               break;
            }

            streamPos += read;
            skip -= read;
         }
      }

   }

   /**
    * Writes value big-endian into four bytes starting at offset; readIntAt reads it back.
    */
   public static void writeInt(byte[] data, int offset, int value) {
      data[offset + 3] = (byte)value;
      data[offset + 2] = (byte)(value >> 8);
      data[offset + 1] = (byte)(value >> 16);
      data[offset] = (byte)(value >>> 24);
   }

   private static int readBigInt() throws IOException {
      int b0 = readStreamByte() & 255;
      int b1 = readStreamByte() & 255;
      int b2 = readStreamByte() & 255;
      int b3 = readStreamByte() & 255;
      return b0 << 24 | b1 << 16 | b2 << 8 | b3;
   }

   /**
    * Does nothing unless a file is open. Otherwise it closes the file and drops the entry tables,
    * so the next open starts fresh.
    */
   static void closeStream() throws IOException {
      if (currentName != null) {
         if (inputStream != null) {
            inputStream.close();
            inputStream = null;
         }

         currentName = null;
         offsets = null;
         sizes = null;
         GameCore.freeMemory();
      }

   }

   /**
    * Advances randomSeed by a linear congruential step, then folds the result into min..max; when
    * min > max, only max can come out. From seed 0 with min 1 and max 6, the seed becomes 177148
    * and the value is 177148 % 6 + 1 = 5.
    */
   public static int seededRandom(int min, int max) {
      if (min > max) {
         min = max;
      }

      randomSeed = (randomSeed * 59050L + 177148L) % 14348907L;
      int range = max - min + 1;
      return (int)randomSeed % range + min;
   }

   /**
    * Writes the low 16 bits of value big-endian at offset and offset+1.
    */
   public static void writeShort(byte[] data, int offset, int value) {
      data[offset + 1] = (byte)value;
      data[offset] = (byte)(value >> 8);
   }

   /**
    * Scales the vector in place to length 4096 in fixed point. (3,4) has length 5 and becomes
    * (2457,3276); a zero vector stays (0,0).
    */
   public static void normalize(int[] vector) {
      int length;
      // A vector lying on an axis uses the other component's magnitude as its length and skips the
      // root.
      if (vector[0] == 0) {
         length = Math.abs(vector[1]);
      } else if (vector[1] == 0) {
         length = Math.abs(vector[0]);
      } else {
         // The sum of squares is taken in long so large components don't overflow; the loop below
         // takes its integer square root bit by bit.
         long val = (long)vector[0] * (long)vector[0] + (long)vector[1] * (long)vector[1];
         long bit = 4611686018427387904L;

         long result;
         for(result = 0L; bit > 0L; bit >>= 2) {
            if (val >= result + bit) {
               val -= result + bit;
               result = (result >> 1) + bit;
            } else {
               result >>= 1;
            }
         }

         length = (int)result;
      }

      if (length != 0) {
         vector[0] = divFixed(vector[0], length);
         vector[1] = divFixed(vector[1], length);
      } else {
         vector[0] = 0;
         vector[1] = 0;
      }

   }

   public static void subVector(int[] a, int[] b) {
      a[0] -= b[0];
      a[1] -= b[1];
   }

   /**
    * The bounds may come in either order; they are swapped so that min is the smaller.
    */
   static boolean inRange(int value, int min, int max) {
      if (min > max) {
         int temp = min;
         min = max;
         max = temp;
      }

      return value >= min && value <= max;
   }

   /**
    * Returns a value in min..max inclusive from the shared Random; when max equals min it returns
    * at once without drawing. With min 2, max 5 and a draw of 11, the result is 2 + 11 % 4 = 5.
    */
   static int randomInRange(int min, int max) {
      if (max != min) {
         int rand = random.nextInt();
         if (rand < 0) {
            rand = -rand;
         }

         max = min + rand % (max - min + 1);
      }

      return max;
   }

   public static long readLong(byte[] data) {
      return (long)(data[681] & 255) << 56 | (long)(data[682] & 255) << 48 | (long)(data[683] & 255) << 40 | (long)(data[684] & 255) << 32 | (long)(data[685] & 255) << 24 | (long)(data[686] & 255) << 16 | (long)(data[687] & 255) << 8 | (long)(data[688] & 255);
   }

   /**
    * Multiplies two fixed-point values in long and shifts back: 8192 times 6144 (2.0 times 1.5)
    * gives 12288.
    */
   public static int mulFixed(int a, int b) {
      return (int)((long)a * (long)b >> 12);
   }

   public static int readShortAt(byte[] data, int offset) {
      return (data[offset] & 255) << 8 | data[offset + 1] & 255;
   }

   /**
    * Fixed-point division: a is shifted up in long before dividing, so 12288 / 5 gives 2457. A b
    * of zero throws ArithmeticException.
    */
   public static int divFixed(int a, int b) {
      return (int)(((long)a << 12) / (long)b);
   }

   public static int min4(int a, int b, int c, int d) {
      a = Math.min(a, b);
      c = Math.min(c, d);
      return Math.min(a, c);
   }

   /**
    * Needs a file already opened by open. Entry 0 is read last, after the stream has passed it, so
    * skipToEntry reopens the file for it. Sine values are little-endian 16-bit, and the shift pair
    * sign-extends them.
    */
   static void loadTables() throws IOException {
      skipToEntry(1);
      sinTable = new short[512];

      int i;
      for(i = 0; i < 512; ++i) {
         sinTable[i] = (short)((readStreamByte() & 255 | (readStreamByte() & 255) << 8) << 16 >> 16);
      }

      skipToEntry(2);
      fixedTable = new int[128];

      for(i = 0; i < 128; ++i) {
         fixedTable[i] = readLeInt();
      }

      skipToEntry(0);
      angleTable = new int[256];

      for(i = 0; i < 256; ++i) {
         angleTable[i] = readLeInt();
      }

      new Random(System.currentTimeMillis());
   }

   public static int readIntAt(byte[] data, int offset) {
      int b0 = data[offset] & 255;
      int b1 = data[offset + 1] & 255;
      int b2 = data[offset + 2] & 255;
      int b3 = data[offset + 3] & 255;
      return b0 << 24 | b1 << 16 | b2 << 8 | b3;
   }

   public static int max4(int a, int b, int c, int d) {
      a = Math.max(a, b);
      c = Math.max(c, d);
      return Math.max(a, c);
   }

   /**
    * Steps current by the magnitude of speed toward target and stops on target: 10 toward 15 by 8
    * gives 15, not 18.
    */
   static int moveToward(int current, int speed, int target) {
      if (current == target) {
         return current;
      } else {
         boolean up = current < target;
         int delta = Math.abs(speed);
         int newValue = up ? current + delta : current - delta;
         if (up && newValue >= target) {
            newValue = target;
         } else if (!up && newValue <= target) {
            newValue = target;
         }

         return newValue;
      }
   }
}
