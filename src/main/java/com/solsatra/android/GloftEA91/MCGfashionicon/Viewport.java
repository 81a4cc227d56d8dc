package com.solsatra.android.GloftEA91.MCGfashionicon;

import java.util.Timer;

/**
 * Stand-in: the game's SMS payment. No payment service is in the tree and nothing is sent, so every
 * purchase answers unpaid; the close timer that a purchase sets still runs and finds it failed.
 */
final class Viewport {
   static boolean failed;
   static boolean busy;
   static javax.microedition.net.HttpConnection connection;

   static boolean buy() {
      busy = false;
      failed = true;
      connection = null;
      new Timer(true).schedule(new ConnectionCloseTask(), 0L);
      return false;
   }
}
