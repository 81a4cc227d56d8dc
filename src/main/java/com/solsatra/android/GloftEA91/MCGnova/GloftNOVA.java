package com.solsatra.android.GloftEA91.MCGnova;

import javax.microedition.midlet.MidletActivity;

/**
 * Stand-in, to be completed with the game: the MIDlet of this game. Nothing for it to build and
 * start is in the tree, so the lifecycle calls do nothing; it holds the sound switch that the
 * launcher sets (true when sound is off).
 */
public class GloftNOVA extends MidletActivity {
   public static boolean soundMuted;

   @Override
   public final void startGame() {
   }

   @Override
   public final void stopGame() {
   }

   @Override
   public final void finalizeGame() {
   }
}
