package com.solsatra.android.GloftEA91.MCGmidnightpool;

/**
 * Stand-in: what owns a body on the table (SpecialTile.ownerRef); none of its logic is in the
 * tree, and no member of it is used.
 */
final class Owner {
}
