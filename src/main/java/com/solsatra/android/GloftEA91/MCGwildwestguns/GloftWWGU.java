package com.solsatra.android.GloftEA91.MCGwildwestguns;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

/**
 * The MIDlet of this game: it shows the engine and runs its loop on a thread of its own. It holds
 * the sound switch that the launcher sets (true when sound is off); the engine plays no sound.
 */
public class GloftWWGU extends MidletActivity {
   public static boolean soundMuted;
   private static GameEngine engine;

   // The engine is built only while none runs, so a second startGame (onResume) keeps the game.
   @Override
   public final void startGame() {
      if (engine == null) {
         GameEngine.startLevel();
         engine = new GameEngine();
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
