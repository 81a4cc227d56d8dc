package com.solsatra.android.GloftEA91.MCGgangstar2;

import javax.microedition.controls.Image;

/**
 * Stand-in, to be completed with the game: the concrete engine of this game (built on GameEngine).
 * None of the game (menus, missions, world, rendering, its animation and sound data) is in the
 * tree, so its frame clears the screen and plays one looping animation (two placeholder frames in
 * an AnimationData, stepped and drawn by a SoundManager); key 5 queues the one sound (assets
 * gangstar2/sounds, its type in gangstar2/types) on SoundManager's queue. It starts GameEngine's
 * loop and key arrays as GameEngine expects of its subclass, starts the sound, and holds the sound
 * switch that the launcher sets.
 */
public final class GangstarEngine extends GameEngine
{
	// The launcher's sound setting (true when sound is off); SoundManager.initSound reads it.
	public static boolean soundMuted;

	static final int ANIM_LOOP = 0;
	static final int SOUND_KEY = 0;

	private final SoundManager animation;

	public GangstarEngine(Object midletObject, Object display)
	{
		super(midletObject, display);
		// GameEngine's key loops scan refreshRate (20) slots.
		keyStates = new byte[20];
		keyHeld = new byte[20];
		runState = 0;
		loadTextTable("/gangstar2/types");
		SoundManager.initSound();
		SoundManager.loadSample("/gangstar2/sounds", SOUND_KEY);
		// Two 40x40 frames of 5 ticks each (330 ms), orange then yellow.
		AnimationData frames = new AnimationData(new Image[][] { { square(0xFFE07020), square(0xFFE0E040) } }, new int[][] { { 5, 5 } });
		animation = new SoundManager(frames, 100, 40);
		animation.setSequence(ANIM_LOOP, 0);
	}

	private static Image square(int colour)
	{
		int[] pixels = new int[40 * 40];
		java.util.Arrays.fill(pixels, colour);
		return Image.createRGBImage(pixels, 40, 40, false);
	}

	@Override
	final void updateFrame()
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		animation.advance(frameDelta);
		animation.draw();
		if (isKeyPressed(5))
		{
			SoundManager.queuePlay(0, SOUND_KEY, 1);
		}
	}
}
