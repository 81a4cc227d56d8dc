/*
 * Six item identifiers in ascending order, with 18 and 21 absent.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface ItemIds
{
    public static final int[] itemIdList = { 16, 17, 19, 20, 22, 23 };
}
