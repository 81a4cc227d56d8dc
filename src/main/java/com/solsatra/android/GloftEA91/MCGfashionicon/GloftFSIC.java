/*
 * Launches the game's canvas: startGame builds one ExitDialogHolder and attaches it to the
 * display, and finalizeGame releases it so a later startGame builds a new one.
 */
package com.solsatra.android.GloftEA91.MCGfashionicon;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftFSIC extends MidletActivity {
   private static ExitDialogHolder game;

   @Override
   public final void startGame() {
      // The game is built and its polling started only once.
      if (game == null) {
         game = new ExitDialogHolder();
         ClassicControls.attach(this).setGameCanvas(game);
      }
   }

   @Override
   public final void stopGame() {
   }

   @Override
   public final void finalizeGame() {
      if (game != null) {
         // Clears running and the current screen, and disconnects a fetch still under way.
         ExitDialogHolder.release();
         game = null;
      }
   }
}
