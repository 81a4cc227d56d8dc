/*
 * Hosts the detective game: startGame builds one GameCore, attaches it as the game canvas and runs
 * its loop on a new thread, and finalizeGame releases it so that loop stops.
 */
package com.solsatra.android.GloftEA91.MCGdetectiveridley;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftDTRI extends MidletActivity {
   private static GameCore game;

   @Override
   public final void startGame() {
      // The game is built and its thread started only once.
      if (game == null) {
         game = new GameCore();
         ClassicControls.attach(this).setGameCanvas(game);
         new Thread(game).start();
      }
   }

   @Override
   public final void stopGame() {
   }

   @Override
   public final void finalizeGame() {
      if (game != null) {
         GameCore.release();
         game = null;
      }
   }
}
