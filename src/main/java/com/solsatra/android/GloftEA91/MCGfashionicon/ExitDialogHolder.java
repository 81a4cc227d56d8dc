package com.solsatra.android.GloftEA91.MCGfashionicon;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the game's canvas. None of the game (outfits, shows,
 * shop, menus, saves) is in the tree, so this shows one screen with the text that HttpTextLoader
 * fetches from newsUrl, checked by PollingTask once a second; key 5 asks Viewport for a purchase.
 * Each answer shows until the player does something else: key 5 drops a fetch still under way.
 */
final class ExitDialogHolder extends GameCanvas {
   static volatile boolean running;
   /**
    * Where the text is fetched from; empty (the default) is offline: no connection opens and the
    * fetch fails at once.
    */
   static String newsUrl = "";
   static String message = "";
   private static HttpTextLoader loader;
   private static ExitDialogHolder current;

   ExitDialogHolder() {
      current = this;
      running = true;
      message = "";
      loader = new HttpTextLoader();
      loader.fetch(newsUrl, "");
      new Thread(new PollingTask()).start();
   }

   static void release() {
      running = false;
      current = null;
      HttpTextLoader fetching = loader;
      if (fetching != null) {
         fetching.disconnect();
      }
   }

   /**
    * Shows the fetched text once the loader is done, or "offline" when it failed.
    */
   static synchronized void poll() {
      HttpTextLoader fetching = loader;
      if (fetching != null && !fetching.busy) {
         message = fetching.failed || fetching.result == null ? "offline" : fetching.result;
         loader = null;
      }
      ExitDialogHolder screen = current;
      if (screen != null) {
         screen.invalidateView();
      }
   }

   @Override
   public final void keyPressed(int keyCode) {
      if (keyCode == '5') {
         synchronized (ExitDialogHolder.class) {
            if (loader != null) {
               loader.disconnect();
               loader = null;
            }
            message = Viewport.buy() ? "paid" : "unpaid";
         }
         invalidateView();
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      graphics.setColor(0xF0C0D8);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(0x400020);
      graphics.drawString(message, getWidth() / 2, getHeight() / 2, 17);
   }
}
