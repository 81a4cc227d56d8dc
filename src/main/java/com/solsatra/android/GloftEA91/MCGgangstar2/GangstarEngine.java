package com.solsatra.android.GloftEA91.MCGgangstar2;

/**
 * Stand-in, to be completed with the game: the concrete engine of this game (built on GameEngine).
 * None of the game (menus, missions, world, rendering) is in the tree, so its frame only clears the
 * screen; it starts GameEngine's loop and key arrays as GameEngine expects of its subclass, and
 * holds the sound switch that the launcher sets.
 */
public final class GangstarEngine extends GameEngine
{
	// The launcher's sound setting (true when sound is off); SoundManager.initSound reads it.
	public static boolean soundMuted;

	public GangstarEngine(Object midletObject, Object display)
	{
		super(midletObject, display);
		// GameEngine's key loops scan refreshRate (20) slots.
		keyStates = new byte[20];
		keyHeld = new byte[20];
		runState = 0;
	}

	@Override
	final void updateFrame()
	{
		graphics.pZ(0);
		graphics.aJ(0, 0, getWidth(), getHeight());
	}
}
