package com.solsatra.android.GloftEA91.MCGalienquarantine;

/**
 * Switches of the game's online parts; the support link is offered (the app's properties give its
 * URL-SUPPORT).
 */
final class Motion {
   static boolean supportLinkEnabled = true;
}
