package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the companion's follow switch; not in the tree. Only the member the present code reads.
 */
class Ally {
    static boolean followDisabled;
}
