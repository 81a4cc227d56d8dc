/*
 * Holds one shared constant array of 31 small non-negative integers.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

interface LookupTable {
   int[] slotCounts = new int[]{6, 2, 2, 0, 5, 2, 6, 3, 0, 10, 1, 2, 0, 0, 3, 2, 2, 6, 2, 2, 6, 6, 0, 0, 2, 0, 0, 8, 2, 0, 0};
}
