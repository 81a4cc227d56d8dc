package com.solsatra.android.GloftEA91.MCGalienquarantine;

/**
 * Stand-in, to be completed with the game: the game's font. None of its font logic or glyphs is in
 * the tree: here every character is CHAR_WIDTH pixels wide; it gives its height, its spacing between
 * lines, and line wrapping.
 */
final class FontRenderer {
   static final int CHAR_WIDTH = 6;
   private final int height;
   private final int lineSpacing;

   FontRenderer(int height, int lineSpacing) {
      this.height = height;
      this.lineSpacing = lineSpacing;
   }

   final int getFontHeight() {
      return this.height;
   }

   final int getLineSpacing() {
      return this.lineSpacing;
   }

   /**
    * Breaks text at spaces (or inside a word longer than a line) into lines no wider than width.
    * Element 0 is the line count; element i is the index just past line i in text.
    */
   final short[] wrapText(String text, int width) {
      int perLine = Math.max(1, width / CHAR_WIDTH);
      short[] ends = new short[text.length() + 2];
      int count = 0;
      int start = 0;
      while (start < text.length()) {
         int end = Math.min(text.length(), start + perLine);
         if (end < text.length()) {
            int space = text.lastIndexOf(' ', end);
            if (space > start) {
               end = space;
            }
         }
         ends[++count] = (short) end;
         start = end;
         while (start < text.length() && text.charAt(start) == ' ') {
            start++;
         }
      }
      ends[0] = (short) count;
      return ends;
   }
}
