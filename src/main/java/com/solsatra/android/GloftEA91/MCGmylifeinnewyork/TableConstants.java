/*
 * Shared integer tables: five two-element arrays, four aliases that refer to the same array
 * objects as the first four, a twelve-element list, a three-element list, and a flag set from
 * buildTables, which always returns true. The arrays are public and mutable, so a write through an
 * alias also changes the array it aliases.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

interface TableConstants
{
    public static final int[] PAIRS_A = { 1, 8 };
    public static final int[] PAIRS_B = { 2, 14 };
    public static final int[] PAIRS_C = { 3, 10 };
    public static final int[] PAIRS_D = { 4, 12 };
    public static final int[] PAIRS_E = { 5, 11 };
    public static final int[] pairsAlias1 = TableConstants.PAIRS_A;
    public static final int[] pairsAlias2 = TableConstants.PAIRS_B;
    public static final int[] pairsAlias3 = TableConstants.PAIRS_C;
    public static final int[] pairsAlias4 = TableConstants.PAIRS_D;
    public static final int[] PAIRS_ALL = { 1, 8, 2, 14, 3, 10, 4, 12, 7, 9, 13, 15 };
    public static final int[] TRIPLE_VALUES = { 5, 11, 18 };
    public static final boolean ready = buildTables();
    
    static boolean buildTables() {
        final int[] tripleValues = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
        final int[] listingIndices = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 5, 3, 4, 1, 2, 16, 17, 18, 19 };
        return true;
    }
}
