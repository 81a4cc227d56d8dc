package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Stand-in, to be completed with the game: the game's canvas and frame loop. None of the game
 * (deals, rules of the solitaires, menus, effects, sound data) is in the tree, so this shows one
 * screen on which a card animation loops through a MusicPlayer; key 5 plays a one-shot flip
 * animation on a second MusicPlayer and queues a sound on MusicPlayer's queue. It holds the statics
 * that MusicPlayer and the launcher use.
 */
public final class Game extends GameCanvas implements Runnable
{
	// The launcher's sound setting (true when sound is off); MusicPlayer drops plays while it is
	// set.
	public static boolean soundMuted;
	/**
	 * Parameters of the draw effects; MusicPlayer sets those of effects 10 and 11.
	 */
	static int[][] effectParams = new int[12][5];
	/**
	 * The graphics of the frame being painted.
	 */
	static Graphics graphics;
	static int dirtyFlags;

	static final int ANIM_CARD = 0;
	static final int ANIM_FLIP = 1;
	static final int SOUND_FLIP = 0;

	private static final Object lock = new Object();
	/**
	 * The game whose loop runs; a loop ends once it is no longer the current one.
	 */
	private static Game current;
	private final MusicPlayer card;
	private final MusicPlayer flip;

	public Game()
	{
		current = this;
		// The card shows two faces in turn; the flip narrows it in three frames.
		Image[][][] images = { { { rect(40, 56, 0xFFFFFFFF), rect(40, 56, 0xFFE0E0E0) }, { rect(30, 56, 0xFFC02020), rect(16, 56, 0xFFC02020), rect(4, 56, 0xFFC02020) } } };
		Tile tile = new Tile(new int[][] { { 5, 5 }, { 2, 2, 2 } }, images);
		MusicPlayer.init();
		card = new MusicPlayer(tile, 120, 180);
		card.play(ANIM_CARD, -1);
		flip = new MusicPlayer(tile, 120, 60);
	}

	private static Image rect(int width, int height, int colour)
	{
		int[] pixels = new int[width * height];
		java.util.Arrays.fill(pixels, colour);
		return Image.createRGBImage(pixels, width, height, false);
	}

	/**
	 * Ends the loop and stops the sound.
	 */
	static void shutdown()
	{
		synchronized (lock)
		{
			current = null;
		}
		MusicPlayer.stopAllSafe();
	}

	/**
	 * The runtime's player takes the format from the data itself.
	 */
	static void setSoundType(int id)
	{
	}

	/**
	 * Marks the effect as set for the next draw; the draw clears the marks.
	 */
	static void enableEffect(int effect)
	{
		dirtyFlags |= 1 << effect;
	}

	@Override
	public final void run()
	{
		long last = System.currentTimeMillis();
		while (current == this)
		{
			long now = System.currentTimeMillis();
			synchronized (lock)
			{
				card.advance((int) (now - last));
				flip.advance((int) (now - last));
			}
			last = now;
			invalidateView();
			try
			{
				Thread.sleep(40L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	@Override
	public final void paint(Graphics screen)
	{
		synchronized (lock)
		{
			graphics = screen;
			screen.setColor(0x207030);
			screen.fillRect(0, 0, getWidth(), getHeight());
			card.draw();
			flip.draw();
		}
	}

	@Override
	public final void keyPressed(int keyCode)
	{
		if (keyCode == '5')
		{
			synchronized (lock)
			{
				flip.play(ANIM_FLIP, 1);
			}
			MusicPlayer.queuePlay(0, SOUND_FLIP, 1, 1, 0);
		}
	}
}
