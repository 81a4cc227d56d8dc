/*
 * Holds a single count constant with the value 3.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface CountConstants {
    int count = 3;
}
