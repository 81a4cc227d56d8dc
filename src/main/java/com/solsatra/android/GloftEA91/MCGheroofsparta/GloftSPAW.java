/*
 * Connects the activity lifecycle to the game loop. startGame builds the GameLoop once, seeds
 * GameCanvas.random and starts the loop thread when GameCanvas.runState is negative, then resumes
 * the loop on every call. stopGame pauses the canvas, and finalizeGame stops it and flags static
 * state to be reset on the next start.
 */
package com.solsatra.android.GloftEA91.MCGheroofsparta;

import java.util.Random;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftSPAW extends MidletActivity
{
	public static boolean paused2;

	static GloftSPAW instance2;
	static GameLoop engine;
	/**
	 * Set by finalizeGame so the next startGame clears static state before building a new GameLoop.
	 */
	private static boolean resetPending = false;

	public GloftSPAW()
	{
		instance2 = this;
	}

	@Override
	public final void startGame()
	{
		if (resetPending)
		{
			new Exception("-------- resetStaticVariable----");
			resetPending = false;
			GameLoop.resetStatics();
		}
		if (engine == null)
		{
			// paused2 is the launcher's sound setting (true when sound is off).
			GameConfig.soundsEnabled = !paused2;
			engine = new GameLoop(this, ClassicControls.attach(this));
			if (GameCanvas.runState < 0)
			{
				long seed = System.currentTimeMillis();
				if (GameCanvas.random == null)
				{
					GameCanvas.random = new Random(seed);
				}
				else
				{
					GameCanvas.random.setSeed(seed);
				}

				GameCanvas.runState = 0;
				Thread thread = new Thread(engine);
				thread.start();
			}
		}
		engine.resumeLoop();
	}

	@Override
	public final void stopGame()
	{
		// After finalizeGame the pause is skipped, because the canvas was already stopped.
		if (!resetPending)
			GameCanvas.pause();
	}

	@Override
	public final void finalizeGame()
	{
		if (engine != null)
		{
			GameCanvas.stop();
			engine = null;
		}
		resetPending = true;
	}
}
