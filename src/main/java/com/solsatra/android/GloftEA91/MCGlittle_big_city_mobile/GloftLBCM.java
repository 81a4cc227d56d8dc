/*
 * Launches the city game: startGame builds one Game, sets it as the display's canvas and runs its
 * loop on a new thread; finalizeGame releases it so a later startGame builds another.
 */
package com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftLBCM extends MidletActivity {
   private static Game game;

   @Override
   public final void startGame() {
      // The game is built and its thread started only once.
      if (game == null) {
         game = new Game();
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
         // Clearing Game's current makes the old loop end at its next check.
         Game.release();
         game = null;
      }
   }
}
