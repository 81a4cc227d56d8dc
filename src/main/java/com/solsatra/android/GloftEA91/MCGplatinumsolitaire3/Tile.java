package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Sprite with animations: each animation is a row of frames, each frame an image shown for a
 * number of frames' time and drawn centred on the position. The images come in one set per
 * palette; palette is the set in use.
 */
final class Tile
{
	int palette;
	private final int[][] delays;
	private final Image[][][] images;

	/**
	 * delays[anim][frame]; images[palette][anim][frame].
	 */
	Tile(int[][] delays, Image[][][] images)
	{
		this.delays = delays;
		this.images = images;
	}

	void setPalette(int palette)
	{
		this.palette = palette;
	}

	int getFrameDelay(int anim, int frame)
	{
		return delays[anim][frame];
	}

	int getAnimFrameCount(int anim)
	{
		return delays[anim].length;
	}

	void paintAnimFrame(Graphics graphics, int anim, int frame, int x, int y, int flags)
	{
		graphics.drawImage(images[palette][anim][frame], x, y, 3);
	}
}
