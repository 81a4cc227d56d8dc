/*
 * Gathers static helpers: a byte cursor over a shared array, big- and little-endian decoders, a
 * counted stream reader, and a fixed-point sprite rotator that fills GameCore.scratchPixels. It
 * also formats times, numbers and localized text, and draws random numbers in a range. These calls
 * share state: writeIndex serves both readByte and writeByte after setSource. rasterizeSprite
 * records the clip block that flushClip then draws.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

public final class SpriteUtil {
   public static final int UNIT_SIZE;
   public static byte[] data;
   public static InputStream input;
   private static int bytesRead;
   private static int[] pixelBuffer;
   private static boolean clipping;
   private static int clipOffsetX;
   private static int clipOffsetY;
   private static int clipWidth;
   private static int clipHeight;
   private static long randomState;
   private static int writeIndex;

   static {
      int baseSize = GameCore.baseSize;
      UNIT_SIZE = GameCore.baseSize / 90;
      new Random();
   }

   public static int lerp(long elapsed, long duration, int from, int to) {
      // The product is taken in long before dividing, e.g. from 0 to 100 with elapsed 250 of 1000
      // gives 25. A zero duration throws ArithmeticException.
      return (int)(from + (to - from) * elapsed / duration);
   }

   public static int indexOfShort(short[] values, int value) {
      int length = values.length;

      for(int index = 0; index < length; ++index) {
         if(values[index] == value) {
            return index;
         }
      }

      return -1;
   }

   public static void writeByte(byte value) {
      data[writeIndex++] = value;
   }

   public static void shiftArray(int index, int length, Object array) {
      // Removes the element at index by sliding the next length - index - 1 elements down one
      // slot. The last used slot keeps its old value, and length is the count in use.
      System.arraycopy(array, index + 1, array, index, length - index - 1);
   }

   public static void drawSprite(Sprite sprite, int frame, int sin, int cos) {
      // Rasterizes without clipping and without drawing, leaving the rotated frame in
      // GameCore.scratchPixels.
      rasterizeSprite(sprite, frame, sprite.variant, 0, 0, sin, cos, 8);
   }

   public static void drawSpriteTo(Sprite sprite, int frame, Graphics graphics, int x, int y, int sin, int cos) {
      int variant = sprite.variant;
      // rasterizeSprite reads this static flag, so it is switched on only for this call and reset
      // afterward.
      clipping = true;
      if(rasterizeSprite(sprite, frame, variant, x, y, sin, cos, 8)) {
         flushClip(graphics, x, y);
      }

      clipping = false;
   }

   public static void flushClip(Graphics graphics, int x, int y) {
      // Draws the block last filled by rasterizeSprite, at the offset and size it recorded.
      GameCore.drawPixels(graphics, GameCore.scratchPixels, 0, clipWidth, x + clipOffsetX, y + clipOffsetY, clipWidth, clipHeight, true, false, 0);
   }

   // Renders the rotated frame into GameCore.scratchPixels; returns false when clipped away entirely
   private static boolean rasterizeSprite(Sprite sprite, int frame, int variant, int x, int y, int sin, int cos, int precision) {
      // Pixels come from the frame's own array, else from its image read into the shared,
      // grow-only pixelBuffer, else from the sprite filling that buffer.
      int[] pixels = sprite.getPixels(frame, variant);
      if(pixels == null) {
         Image image = sprite.getImage(frame, variant);
         if(image == null) {
            pixelBuffer = sprite.fillPixels(frame, variant, pixelBuffer);
         } else {
            int size = image.getWidth() * image.getHeight();
            if(pixelBuffer == null || pixelBuffer.length < size) {
               pixelBuffer = new int[size];
            }

            GameCore.readPixels(image, pixelBuffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
         }

         pixels = pixelBuffer;
      }

      int originX = sprite.getOriginX(frame);
      int originY = sprite.getOriginY(frame);
      int frameWidth = sprite.getFrameWidth(frame);
      int frameHeight = sprite.getFrameHeight(frame);
      int right = originX + frameWidth;
      int bottom = originY + frameHeight;
      int absSin = Math.abs(sin);
      int absCos = Math.abs(cos);
      // sin and cos are 8.8 values (256 = 1). The rotated bounding box is w|cos| + h|sin| wide and
      // h|cos| + w|sin| tall, plus one pixel each way; e.g. an unrotated 16 by 8 frame gives 17 by
      // 9.
      int outWidth = (frameWidth * absCos + frameHeight * absSin >> 8) + 1;
      int outHeight = (absCos * frameHeight + absSin * frameWidth >> 8) + 1;
      // The box's top-left corner is the smallest rotated coordinate among the four frame corners,
      // rounded back to whole pixels.
      int offsetY = roundShift(minOfFour(-sin * originX + originY * cos, -sin * right + originY * cos, -sin * originX + bottom * cos, -sin * right + bottom * cos), 8);
      int offsetX = roundShift(minOfFour(originX * cos + originY * sin, right * cos + originY * sin, originX * cos + bottom * sin, right * cos + bottom * sin), 8);
      int outX = x + offsetX;
      int outY = y + offsetY;
      if(clipping) {
         // With clipping on, a box wholly outside the 240 by 320 area is dropped, and a box partly
         // outside is trimmed to that area.
         if(outX >= 240 || outX + outWidth <= 0 || outY >= 320 || outY + outHeight <= 0) {
            return false;
         }

         if(outX < 0) {
            offsetX -= outX;
            outWidth += outX;
            outX = 0;
         }

         if(outX + outWidth > 240) {
            outWidth = 240 - outX;
         }

         if(outY < 0) {
            offsetY -= outY;
            outHeight += outY;
            outY = 0;
         }

         if(outY + outHeight > 320) {
            outHeight = 320 - outY;
         }
      }

      if(GameCore.scratchPixels == null || GameCore.scratchPixels.length < outWidth * outHeight) {
         // The scratch buffer grows with 50% spare room, so slightly larger sprites later reuse
         // it.
         GameCore.scratchPixels = new int[outWidth * outHeight * 3 / 2];
      }

      int[] out = GameCore.scratchPixels;
      int outIndex = 0;

      for(int row = outY; row < outY + outHeight; ++row) {
         for(int col = outX; col < outX + outWidth; ++col) {
            int localX = col - x;
            int localY = row - y;
            // Each output pixel is rotated back into frame space; with sin 0 and cos 256 the first
            // column maps to srcX 0. Points that land outside the frame are written as 0.
            int srcX = roundShift(localX * cos - localY * sin, 8) - originX;
            int srcY = roundShift(localX * sin + localY * cos, 8) - originY;
            if(srcX >= 0 && srcX < frameWidth && srcY >= 0 && srcY < frameHeight) {
               out[outIndex] = pixels[srcY * frameWidth + srcX];
            } else {
               out[outIndex] = 0;
            }

            ++outIndex;
         }
      }

      // Records where the filled block sits relative to x, y and how big it is, for flushClip.
      clipOffsetX = outX - x;
      clipOffsetY = outY - y;
      clipWidth = outWidth;
      clipHeight = outHeight;
      return true;
   }

   public static void writeInt(int value) {
      writeByte((byte)(value >>> 24));
      writeByte((byte)(value >> 16));
      writeByte((byte)(value >> 8));
      writeByte((byte)value);
   }

   public static int toFixedAngle(int value) {
      return GameCore.toAngle(value);
   }

   public static int degreesToFixed(int degrees) {
      // A full turn of 360 degrees maps to 256 units, e.g. 90 gives 64.
      return (degrees << 8) / 360;
   }

   public static String buildString(int value, int textId) {
      int id;
      // A negative value is shown by its magnitude with one fixed text id, zero uses another fixed
      // id, and any other value uses textId.
      if(value < 0) {
         id = -value;
         value = id;
         id = 1133;
      } else {
         id = textId;
         if(value == 0) {
            id = 1131;
         }
      }

      // The number is formatted into the status before the text is looked up and localized; busy
      // is cleared afterward.
      GameCore.setStatus(GameCore.formatNumber(value));
      String text = GameCore.localize(GameCore.lookupText(id));
      GameCore.busy = false;
      return text;
   }

   static int moveTowards(int current, int step, int target) {
      // Moves by |step| toward target without passing it. E.g. current 10, step -3, target 0 gives
      // 7, while current 2 gives 0 rather than -1.
      if(current != target) {
         boolean rising;
         if(current < target) {
            rising = true;
         } else {
            rising = false;
         }

         int next = Math.abs(step);
         if(!rising) {
            next = -next;
         }

         next += current;
         if(rising && next >= target) {
            current = target;
         } else {
            current = next;
            if(!rising) {
               current = next;
               if(next <= target) {
                  current = target;
               }
            }
         }
      }

      return current;
   }

   public static void copyShorts(short[] source, short[] target) {
      System.arraycopy(source, 0, target, 0, source.length);
   }

   public static String toDisplayString(int value) {
      return GameCore.formatNumber(value);
   }

   public static void setSource(byte[] source) {
      data = source;
      writeIndex = 0;
   }

   static void closeInput() throws IOException {
      if(input != null) {
         input.close();
         input = null;
      }

   }

   static int readInt() throws IOException {
      // Reads four stream bytes big-endian. At end of stream read returns -1, which the mask turns
      // into 255.
      return (readStreamByte() & 255) << 24 | (readStreamByte() & 255) << 16 | (readStreamByte() & 255) << 8 | readStreamByte() & 255;
   }

   public static int readByte() {
      return data[writeIndex++];
   }

   public static String buildLocalizedString(int value) {
      return buildString(value, 1131);
   }

   public static int readShort() {
      // Big-endian signed 16 bits: the cast sign-extends, so bytes FF FE read as -2.
      return (short)(((readByte() & 255) << 8) + (readByte() & 255));
   }

   public static int readBigInt() {
      return ((readByte() & 255) << 24) + ((readByte() & 255) << 16) + ((readByte() & 255) << 8) + (readByte() & 255);
   }

   public static int readLittleShort() {
      return (short)((readByte() & 255) + ((readByte() & 255) << 8));
   }

   private static int readStreamByte() throws IOException {
      int value = input.read();
      if(value >= 0) {
         // Only real bytes are counted; end of stream (-1) leaves bytesRead unchanged.
         ++bytesRead;
      }

      return value;
   }

   // linear congruential generator
   public static int randomInRange(int min, int max) {
      // If min exceeds max, the range collapses to max alone.
      if(min > max) {
         min = max;
      }

      // The state starts at 0 and stays in 0..14348906, so the int cast keeps it non-negative and
      // the result stays in min..max.
      randomState = (randomState * 59050L + 177148L) % 14348907L;
      int range = max - min + 1;
      return (int)randomState % range + min;
   }

   public static String formatMinutes(long time) {
      // time is in milliseconds and prints as minutes, a colon, two digits of seconds, a dot and
      // two of hundredths. E.g. 83456 gives 01:23.45, and past 99 minutes the first part grows.
      StringBuffer buffer = (new StringBuffer()).append(String.valueOf(time / 600000L));
      long rest = time % 600000L;
      buffer = buffer.append(String.valueOf(rest / 60000L));
      time = rest % 60000L;
      buffer = buffer.append(':');
      rest = time / 10000L;
      buffer = buffer.append(String.valueOf(rest));
      time %= 10000L;
      buffer = buffer.append(String.valueOf(time / 1000L));
      time %= 1000L;
      return buffer.append('.').append(String.valueOf(time / 100L)).append(String.valueOf(time % 100L / 10L)).toString();
   }

   // shift right with rounding to nearest, symmetric around zero
   private static int roundShift(int value, int shift) {
      return value >= 0?(value + (1 << shift - 1) >> shift):-(-value + (1 << shift - 1) >> shift);
   }

   public static int readBigEndianInt(byte[] bytes, int offset) {
      return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
   }

   public static String formatCentis(long time) {
      // Prints seconds with two digits plus hundredths, e.g. 12345 ms gives 12.34; minutes are not
      // split off.
      StringBuffer buffer = (new StringBuffer()).append(String.valueOf(time / 10000L));
      long rest = time % 10000L;
      buffer = buffer.append(String.valueOf(rest / 1000L));
      time = rest % 1000L;
      return buffer.append('.').append(String.valueOf(time / 100L)).append(String.valueOf(time % 100L / 10L)).toString();
   }

   public static boolean atEnd() {
      // Reading and writing share writeIndex, so this also signals a full buffer while writing.
      return writeIndex >= data.length;
   }

   private static int minOfFour(int first, int second, int third, int fourth) {
      if(first >= second) {
         first = second;
      }

      if(third >= fourth) {
         third = fourth;
      }

      return first >= third?third:first;
   }

   public static String formatElapsed(long time) {
      StringBuffer buffer = new StringBuffer();
      // Like formatCentis but without a leading zero under ten seconds, e.g. 5678 gives 5.67.
      if(time >= 10000L) {
         buffer.append(time / 10000L);
         time %= 10000L;
      }

      buffer.append(time / 1000L);
      time %= 1000L;
      return buffer.append('.').append(time / 100L).append(time % 100L / 10L).toString();
   }

   public static short[] resizeShorts(short[] source, int length) {
      short[] result = new short[length];
      // Copies the shared prefix, so a longer result is zero-padded and a shorter one truncated.
      System.arraycopy(source, 0, result, 0, Math.min(length, source.length));
      return result;
   }

   public static int readLittleInt(byte[] bytes, int offset) {
      return bytes[offset] & 255 | (bytes[offset + 1] & 255) << 8 | (bytes[offset + 2] & 255) << 16 | (bytes[offset + 3] & 255) << 24;
   }

   static int readInto(byte[] buffer) throws IOException {
      int count = input.read(buffer);
      bytesRead += count;
      return count;
   }

   public static String padNumber(int value) {
      StringBuffer buffer = new StringBuffer();

      // Prepends zeros until there are three characters, e.g. 7 gives 007; longer numbers are left
      // unchanged.
      for(buffer.append(value); buffer.length() < 3; buffer.insert(0, '0')) {
         ;
      }

      return buffer.toString();
   }

   public static void writeEndMarker() {
      writeByte((byte)0);
      writeByte((byte)11);
   }

   public static int readUnsignedShort(byte[] bytes, int offset) {
      // Little-endian and unsigned, giving 0..65535.
      return bytes[offset] & 255 | (bytes[offset + 1] & 255) << 8;
   }
}
