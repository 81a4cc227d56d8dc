/*
 * Holds two boolean default flags, both set to true.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface FlagDefaults {
    boolean flagA = true;
    boolean flagB = true;
}
