/*
 * Five shared constant arrays: two empty, two two-element orders and one single zero; their
 * elements remain writable.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface Tables
{
    public static final int[] emptyInts = new int[0];
    public static final int[] sideOrder = { 4, 3 };
    public static final int[] altOrder = { 2, 1 };
    public static final int[] emptyArr2 = new int[0];
    public static final int[] zeroOnly = { 0 };
}
