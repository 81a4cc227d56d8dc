/*
 * Animates one sequence of an AnimationSet at a fixed-point position with 14 fractional bits, and
 * paint adds the offsets of every ancestor in the parent chain. update steps frames forward or
 * backward under a loop counter, and isEnded reports a completed pass. paint and getBounds choose
 * among three modes: a timed frame when frameTicks is non-negative, a whole sequence when only
 * sequenceId is, or a bare frame index otherwise.
 */
package com.solsatra.android.GloftEA91.MCGheroofsparta;

import javax.microedition.controls.Graphics;

final class Sprite
{
	int xFixed;
	int yFixed;
	private int[] bounds;
	private Sprite parent;
	private boolean ended;
	int frameIndex;
	int loopCount;
	int direction;
	int frameTicks;
	int frameLimit;
	int sequenceId;
	AnimationSet layer;

	static int maxSteps;
	static int defaultLoopCount;

	Sprite()
	{
	}

	Sprite(AnimationSet layer, int xFixed, int yFixed, Sprite pixelSprite) {
		// Positions are stored shifted left 14 bits, so 3 becomes 49152, and paint shifts back by
		// 14.
		this.xFixed = xFixed << 14;
		this.yFixed = yFixed << 14;
		this.layer = layer;
		this.bounds = new int[4];
		this.parent = pixelSprite;
		this.ended = false;
	}

	final void setLayer(AnimationSet newLayer)
	{
		layer = newLayer;
		// Only an animating sprite whose frame limit was never computed gets one; a reverse sprite
		// also jumps to its last frame.
		if (frameTicks >= 0 && frameLimit < 0)
		{
			if (direction == 1)
			{
				frameLimit = layer.getFrameCount(sequenceId) - 1;
			}
			else
			{
				frameLimit = 0;
				frameIndex = layer.getFrameCount(sequenceId) - 1;
			}
		}
	}

	final void setX(int x)
	{
		xFixed = x << 14;
	}

	final void setY(int y)
	{
		yFixed = y << 14;
	}

	/**
	 * Starts the sequence forward from frame 0 with loopCount -1, which loops without end.
	 */
	final void setSequence(int id)
	{
		sequenceId = id;
		frameIndex = 0;
		frameTicks = 0;
		loopCount = -1;
		ended = false;
		direction = 1;
		frameLimit = -1;
		if (layer != null)
		{
			frameLimit = layer.getFrameCount(sequenceId) - 1;
		}
	}

	protected final void paint(Graphics graphics)
	{
		if (layer == null)
			return;
		int x = xFixed;
		int y = yFixed;
		for (Sprite node = parent; node != null; node = node.parent) {
			x += node.xFixed;
			y += node.yFixed;
		}
		int drawX = x >> 14;
		int drawY = y >> 14;
		AnimationSet.prepareGraphics(graphics);
		if (frameTicks >= 0) {
			layer.drawFrame(sequenceId, frameIndex, drawX, drawY, 0);
		} else if (sequenceId >= 0) {
			layer.drawSequence(sequenceId, drawX, drawY, 0);
		} else if (frameIndex >= 0) {
			layer.drawFrameIndex(frameIndex, drawX, drawY, 0);
		}
	}

	/**
	 * Runs up to maxSteps ticks per call and moves one frame whenever the tick count reaches that
	 * frame's duration; a zero duration ends the call. Past the limit the frame wraps and
	 * loopCount falls by one unless it is -1, and once loopCount reaches 0 the frame is held at
	 * the end of travel instead. For example, setSequenceLoops(id, 2) plays three passes.
	 */
	final void update()
	{
		// ended reflects only this call, so it is cleared first.
		ended = false;
		if (layer == null || frameTicks < 0)
			return;
		int step = 0;
		while (step < maxSteps) {
			int frameDuration = layer.getFrameDuration(sequenceId, frameIndex);
			if (frameDuration == 0)
				return;
			++frameTicks;
			if (frameDuration <= frameTicks) {
				frameTicks = 0;
				frameIndex += direction;
				boolean advanced = false;
				if (direction == 1) {
					if (frameIndex > frameLimit) {
						if (loopCount != -1 && loopCount <= 0) {
							frameIndex = layer.getFrameCount(sequenceId) - 1;
							advanced = false;
						} else {
							frameIndex = 0;
							advanced = true;
						}
						ended = true;
					}
				} else {
					if (frameIndex < frameLimit) {
						if (loopCount != -1 && loopCount <= 0) {
							frameIndex = 0;
							advanced = false;
						} else {
							frameIndex = layer.getFrameCount(sequenceId) - 1;
							advanced = true;
						}
						ended = true;
					}
				}
				if (advanced && loopCount != -1) {
					loopCount--;
				}
			}
			++step;
		}
	}

	final int getTotalDuration()
	{
		int frameCount = layer.getFrameCount(sequenceId);
		int total = 0;
		for (int frame = 0; frame < frameCount; ++frame) {
			int duration = layer.getFrameDuration(sequenceId, frame);
			total += duration;
		}
		return total;
	}

	/**
	 * When ended is set, this also snaps the frame to the sequence's last one.
	 */
	final boolean isEnded() {
		if (ended) {
			frameIndex = layer.getFrameCount(sequenceId) - 1;
		}
		return ended;
	}

	final int[] getBounds()
	{
		// Uses only this sprite's own position, without the parent offsets that paint adds.
		int x = xFixed;
		int y = yFixed;
		int drawX = x >> 14;
		int drawY = y >> 14;
		if (bounds == null) {
			bounds = new int[4];
		}
		if (layer == null) return bounds;
		if (frameTicks >= 0) {
			layer.computeSequenceBounds(bounds, sequenceId, frameIndex, drawX, drawY, 0);
		} else if (sequenceId >= 0) {
			AnimationSet anim = layer;
			int[] out = bounds;
			int seq = sequenceId;
			// bounds are collected by a measuring draw pass
			AnimationSet.boundsMinX = 102400;
			AnimationSet.boundsMinY = 102400;
			AnimationSet.boundsMaxX = -102400;
			AnimationSet.boundsMaxY = -102400;
			AnimationSet.boundsMode = 1;
			anim.drawSequence(seq, drawX, drawY, 0);
			// The mode is set back to 0 right after the single measuring pass.
			AnimationSet.boundsMode = 0;
			out[0] = AnimationSet.boundsMinX;
			out[1] = AnimationSet.boundsMinY;
			out[2] = AnimationSet.boundsMaxX;
			out[3] = AnimationSet.boundsMaxY;
		} else if (frameIndex >= 0) {
			layer.computeFrameBounds(bounds, frameIndex, drawX, drawY, 0);
		}
		return bounds;
	}

	final void setSequenceLoops(int id, int loops)
	{
		setSequence(id);
		loopCount = loops;
	}

	final void setPosition(int x, int y)
	{
		xFixed = x << 14;
		yFixed = y << 14;
	}
}
