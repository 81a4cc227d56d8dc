package com.solsatra.android.GloftEA91.MCGzombiewood;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

/**
 * The MIDlet of this game: it shows the engine and runs its loop on a thread of its own. It holds
 * the sound switch that the launcher sets (true when sound is off); the engine plays no sound.
 */
public class GloftZOMM extends MidletActivity {
   public static boolean soundMuted;
   private static GameLoop engine;

   // The engine is built only while none runs, so a second startGame (onResume) keeps the game.
   @Override
   public final void startGame() {
      if (engine == null) {
         GameEngine.startLevel();
         engine = new GameLoop();
         ClassicControls.attach(this).setGameCanvas(engine);
         new Thread(engine).start();
      }
   }

   @Override
   public final void stopGame() {
   }

   @Override
   public final void finalizeGame() {
      if (engine != null) {
         engine.running = false;
         engine = null;
      }
   }
}
