/*
 * Starts the game: builds a GameCanvas, hands it to ClassicControls and runs its frame loop on a
 * new thread. finalizeGame ends that loop through GameCanvas.release, which also closes the story
 * box.
 */
package com.solsatra.android.GloftEA91.MCGalienquarantine;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftALQU extends MidletActivity {
   private static GameCanvas game;

   public GloftALQU() {
      Engine.instance = this;
   }

   @Override
   public final void startGame() {
      // The game is built and its thread started only once.
      if (game == null) {
         game = new GameCanvas();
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
         GameCanvas.release();
         // With game cleared, a later startGame builds a new canvas and thread instead of doing
         // nothing.
         game = null;
      }
   }
}
