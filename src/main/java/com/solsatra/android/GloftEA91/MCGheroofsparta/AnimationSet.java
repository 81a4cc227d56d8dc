package com.solsatra.android.GloftEA91.MCGheroofsparta;

import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the animation data that a Sprite plays. The frame data
 * and its file format are not in the tree, so a set holds no sequences: each has no frames, its
 * frames last 0 ticks and drawing puts nothing on screen. Bounds come from a measuring draw pass,
 * as in Sprite.getBounds, so they keep the values that mean nothing was measured (±102400).
 */
final class AnimationSet
{
	static int boundsMinX;
	static int boundsMinY;
	static int boundsMaxX;
	static int boundsMaxY;
	/**
	 * 1 while a draw pass only measures the bounds instead of drawing.
	 */
	static int boundsMode;

	private static Graphics graphics;

	static void prepareGraphics(Graphics g)
	{
		graphics = g;
	}

	final int getFrameCount(int sequence)
	{
		return 0;
	}

	final int getFrameDuration(int sequence, int frame)
	{
		return 0;
	}

	final void drawFrame(int sequence, int frame, int x, int y, int flags)
	{
	}

	final void drawSequence(int sequence, int x, int y, int flags)
	{
	}

	final void drawFrameIndex(int frame, int x, int y, int flags)
	{
	}

	final void computeSequenceBounds(int[] out, int sequence, int frame, int x, int y, int flags)
	{
		startMeasure();
		drawFrame(sequence, frame, x, y, flags);
		endMeasure(out);
	}

	final void computeFrameBounds(int[] out, int frame, int x, int y, int flags)
	{
		startMeasure();
		drawFrameIndex(frame, x, y, flags);
		endMeasure(out);
	}

	private static void startMeasure()
	{
		boundsMinX = 102400;
		boundsMinY = 102400;
		boundsMaxX = -102400;
		boundsMaxY = -102400;
		boundsMode = 1;
	}

	private static void endMeasure(int[] out)
	{
		boundsMode = 0;
		out[0] = boundsMinX;
		out[1] = boundsMinY;
		out[2] = boundsMaxX;
		out[3] = boundsMaxY;
	}
}
