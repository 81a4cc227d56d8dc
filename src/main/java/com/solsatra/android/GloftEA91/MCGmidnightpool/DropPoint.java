package com.solsatra.android.GloftEA91.MCGmidnightpool;

/**
 * Where a pocketed ball is dropped to (table units).
 */
final class DropPoint {
    static int x;
    static int y;
}
