package com.solsatra.android.GloftEA91.MCGalienquarantine;

/**
 * Stand-in, to be completed with the game: the game's engine statics. None of the engine is in
 * the tree; this holds the MIDlet, the length of the last frame, the interrupted flag (set while
 * the canvas is hidden) and the support link's cipher (each byte xor-ed with the key, repeated) and
 * its text form (two hex digits a byte).
 */
final class Engine {
   static GloftALQU instance;
   /**
    * Milliseconds of the last frame.
    */
   static int frameTime;
   static boolean interrupted;

   static boolean isInterrupted() {
      return interrupted;
   }

   static byte[] cipher(byte[] data, String key) {
      byte[] keyBytes = key.getBytes();
      byte[] result = new byte[data.length];
      for (int i = 0; i < data.length; i++) {
         result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
      }
      return result;
   }

   static String encodeBytes(byte[] data) {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
         text.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
      }
      return text.toString();
   }
}
