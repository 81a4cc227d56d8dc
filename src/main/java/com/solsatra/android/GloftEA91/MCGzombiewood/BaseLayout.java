package com.solsatra.android.GloftEA91.MCGzombiewood;

/** Stand-in: the layout's spacing between rows and columns, in pixels; the values are not in the tree. */
final class BaseLayout {
    static int rowSpacing = 16;
    static int colSpacing = 16;
}
