/*
 * Holds one static table of sixteen integers, visible package-wide.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

public final class DirectionAngles {
    static final int[] directionAngles = {0, -60, 0, 45, -50, 0, 50, 0, -50, -60, 50, -60, -50, 45, 50, 45};
}
