/*
 * Holds three int constants and a private table of the same values, which callers only ever
 * receive as a copy.
 */
package com.solsatra.android.GloftEA91;

final class BrowserModes
{
  public static final int valueOne = 1;
  public static final int valueThree = 3;
  public static final int valueTwo = 2;
  private static final int[] valueTable = { 1, 2, 3 };

  public static int[] copyValues()
  {
    return valueTable.clone();
  }
}
