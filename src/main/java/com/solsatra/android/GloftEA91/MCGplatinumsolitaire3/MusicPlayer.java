/*
 * Runs a small sound system on a background thread and also serves as an animation cursor over a
 * Tile. Callers queue commands per playback slot through enqueueCommand, and the worker thread
 * started by init calls processQueue every 62 ms to carry them out. The queues, slot states and
 * players are static and shared by both threads, and enqueueCommand, advanceQueue and the busy
 * flag synchronize on the class. Until init runs, enabled is false and most static methods return
 * early. Each instance keeps its own frame state: play selects an animation, advance steps frames
 * from accumulated ticks, and draw paints the current frame.
 */
package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

import java.io.ByteArrayInputStream;

final class MusicPlayer implements Runnable
{
	/**
	 * The worker loop in run keeps polling only while this is non-null.
	 */
	private static Thread thread;
	private static MusicPlayer instance;
	private static int[] loadedIds;
	private static boolean enabled = false;
	private static final int MAX_SLOTS = 2;
    /**
     * Used as an animation id; while it is negative, a scene set through setScene shows nothing.
     */
    public  static int SCENE_DEFAULT = -1;
    private static int slotCount;
    private static int[] slotSoundIds;
    /**
     * Holds the offset of the last started PLAY, which startSlot compares against the priority
     * argument of the next request.
     */
    private static int[] slotOffsets;
    /**
     * Holds one of the STATE_ values per slot.
     */
    private static int[] slotStates;
    private static int[] slotFades;
    private static int[] slotLoops;
    private static final int STATE_NONE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int ACT_START = 1; 
    private static final int ACT_RELEASE = 2;
    private static final int ACT_PLAY = 3;
    private static final int ACT_STOP = 4;
    private static final int ACT_PAUSE = 5;
    private static final int ACT_RESUME = 6;
    private static final int MAX_COMMANDS = 7;
    // Per slot a ring of MAX_COMMANDS commands, 5 ints each: action followed by four arguments
    private static int[] commandQueue;
	private static int[] queueHead;
	private static int[] queueCount;
	/**
	 * Holds one dequeued command in five ints, and in index 5 the queue count seen before that
	 * command was removed.
	 */
	private static int[] pendingCommand;
	/**
	 * Set while one thread drains the queues, so a drain started from the caller's thread and one
	 * from the worker never run at the same time.
	 */
	private static boolean busy = false;
	private static javax.microedition.sound.Player2[] activePlayers;
	/**
	 * Prepared players cached by sound index; releaseSlot rewinds them but does not close them, so
	 * they can be reused.
	 */
	private static javax.microedition.sound.Player2[] loadedPlayers;
	private static byte[][] soundData;
	/**
	 * Multiplies each frame delay from the scene into ticks.
	 */
	private static int ticksPerFrame = 40;
	
	// Copies the next command of the slot into out; out[5] receives the count before removal
	private static synchronized void advanceQueue(int slot, int[] out)
	{
		out[5] = queueCount[slot];
		if (queueCount[slot] > 0)
		{
			// Each slot owns 35 ints, 7 commands of 5. For example, slot 1 with head 2 starts at
			// 35 + 10 = 45.
			int base = queueHead[slot] * 5 + slot * 7 * 5;
			System.arraycopy(commandQueue, base, out, 0, 5);
			queueHead[slot] = wrapIndex(queueHead[slot] + 1);
			queueCount[slot]--;
		}
	}
	
	static final void stopSlot(int slot)
	{
		enqueueCommand(slot, ACT_STOP, -1, -1, -1, -1);
	}
	
	/**
	 * Closes the slot's player only when it is not a cached loadedPlayers entry, then marks the
	 * slot empty with no sound.
	 */
	private static void releaseSlot(int slot)
    {
    	if (!enabled)
    	{
    		return;
    	}
    	if (activePlayers[slot] != null)
    	{
    		activePlayers[slot].rewind();
    		int player = slotSoundIds[slot];
    		if (player < 0 || loadedPlayers[player] == null)
    		{
    			activePlayers[slot].close();
    		}
    		activePlayers[slot] = null;
    	}
    	slotStates[slot] = STATE_NONE;
    	slotSoundIds[slot] = -1;
    }
	
	// 400: the player is started
	protected static boolean isSlotPlaying(int slot)
	{
		return enabled && slot < MAX_SLOTS && activePlayers[slot] != null && activePlayers[slot].getState() == 400;
	}
	
	/**
	 * Closes and drops the cached player. Any slot using that sound loses its reference and goes
	 * to STATE_NONE without a second close.
	 */
	static void unloadSound(int index)
	{
		if (!enabled || index < 0)
		{
			return;
		}
		soundData[index] = null;
		if (loadedPlayers != null && loadedPlayers[index] != null)
		{
			loadedPlayers[index].close();
		}
		loadedPlayers[index] = null;
		for (int i = 0; i < MAX_SLOTS; i++)
		{
			if (index == getSlotSound(i))
			{
				slotStates[i] = STATE_NONE;
				activePlayers[i] = null;
			}
		}
	}
	
	static int getSlotSound(int slot)
	{
		return (enabled && slotSoundIds != null) ? slotSoundIds[slot] : -1;
	}

	/**
	 * Maps any index into 0..MAX_COMMANDS-1; for example -1 becomes 6 and 8 becomes 1.
	 */
	private static final int wrapIndex(int index)
	{
		while (index >= MAX_COMMANDS)
		{
			index -= MAX_COMMANDS;
		}
		while (index < 0)
		{
			index += MAX_COMMANDS;
		}
		return index;
	}
	
	static void queuePlay(int slot, int soundId, int loops, int fade, int offset)
	{
		if (soundId < 0 || fade == 0)
		{
			return;
		}
		// Argument order matches how ACT_PLAY reads the command: p1 sound, p2 offset, p3 fade, p4
		// loops.
		enqueueCommand(slot, ACT_PLAY, soundId, offset, fade, loops);
	}

	private static synchronized void enqueueCommand(int slot, int action, int p1, int p2, int p3, int p4)
	{
		if (!enabled)
		{
			return;
		}
		// A full ring drops its oldest command to make room; a count of 7 becomes 6 and the head
		// moves one step.
		if (queueCount[slot] >= MAX_COMMANDS)
		{
			queueHead[slot] = wrapIndex(queueHead[slot] + 1);
			queueCount[slot]--;
		}
		int head = queueHead[slot];
		int count = queueCount[slot];
		int index = wrapIndex(head + count);
		// Cancel pending commands of the same action that the new one supersedes
		for (int i = 0; i < count; i++)
		{
			int existing = wrapIndex(index - i - 1) * 5 + slot * 7 * 5;
			// Any older command of the same action is cancelled. PLAY and START are cancelled only
			// when the older offset is at least the new one: a queued PLAY at offset 3 is dropped
			// by a new PLAY at 2 and kept for one at 5. A zeroed action stays in the ring and hits
			// the default branch.
			if (commandQueue[existing] == action && (action != ACT_PLAY && action != ACT_START || commandQueue[existing + 2] >= p2))
			{
				commandQueue[existing] = 0;
			}
		}
		int cmd = slot * 7 * 5 + index * 5;
		commandQueue[cmd] = action;
		commandQueue[cmd + 1] = p1;
		commandQueue[cmd + 2] = p2;
		commandQueue[cmd + 3] = p3;
		commandQueue[cmd + 4] = p4;
		queueCount[slot]++;
	}
	static void stopAll()
	{
		for (int i = 0; i < MAX_SLOTS; i++)
		{
			stopSlot(i);
		}
		// While Game.soundMuted, the stops also run at once on the calling thread.
		if (Game.soundMuted)
		{
			processQueue();
		}
	}

	/**
	 * Any exception thrown while stopping is swallowed.
	 */
	static void stopAllSafe()
	{
		try
		{
			stopAll();
			if (Game.soundMuted)
			{
				processQueue();
			}
		}
		catch (Exception e)
		{
		}
	}

	private static void processQueue()
	{
		synchronized (MusicPlayer.class)
		{
			if (!enabled || busy)
			{
				return;
			}
			busy = true;
		}
		for (int slot = 0; slot < MAX_SLOTS; slot++)
		{
			// Slots are drained one after another; a slot whose first read finds nothing is
			// skipped.
			advanceQueue(slot, pendingCommand);
			if (pendingCommand[5] <= 0)
			{
				continue;
			}
			// A slot still marked playing whose player has stopped is moved down to READY. Without
			// this, startSlot's priority test would keep refusing new sounds for that slot.
			if (slotStates[slot] == STATE_PLAYING)
			{
				boolean playing = false;
				try
				{
					playing = isSlotPlaying(slot);
				}
				catch (Exception ignored)
				{
				}
				if (!playing)
				{
					slotStates[slot] = STATE_READY;
				}
			}
			while (pendingCommand[5] > 0)
			{
				try
				{
					switch (pendingCommand[0])
					{
					case ACT_START:
						startSlot(slot, pendingCommand[1], pendingCommand[2]);
						break;
					case ACT_RELEASE:
						releaseSlot(slot);
						break;
					case ACT_PLAY:
						{
							int soundId = pendingCommand[1];
							int offset = pendingCommand[2];
							int loops = pendingCommand[4];
							int fade = pendingCommand[3];
							// While muted, PLAY commands are consumed and discarded, not kept for
							// later.
							if (!Game.soundMuted)
							{
								startSlot(slot, soundId, offset);
								// Only a READY slot with a player is started. For example, after a
								// STOP of the same sound, startSlot skips reloading, but the slot
								// is READY, so it restarts from position 0.
								if (!Game.soundMuted && slotStates[slot] == STATE_READY && activePlayers[slot] != null)
								{
									// A loops value of 0 is passed to setLoopCount as -1.
									if (loops == 0)
									{
										activePlayers[slot].setLoopCount(-1);
									}
									else
									{
										activePlayers[slot].setLoopCount(loops);
									}
									activePlayers[slot].seek(0L);
									activePlayers[slot].start();
									slotStates[slot] = STATE_PLAYING;
									slotFades[slot] = fade;
									slotLoops[slot] = loops;
									slotOffsets[slot] = offset;
									slotSoundIds[slot] = soundId;
								}
							}
						}
						break;
					// The player is rewound but kept, so a later PLAY of the same sound can reuse
					// it.
					case ACT_STOP:
						if (activePlayers[slot] != null)
						{
							activePlayers[slot].rewind();
							slotStates[slot] = STATE_READY;
						}
						break;
					// PAUSE also calls rewind and differs from STOP only in the state stored; only
					// a PAUSED slot is started again by RESUME.
					case ACT_PAUSE:
						if (slotStates[slot] == STATE_PLAYING && activePlayers[slot] != null)
						{
							activePlayers[slot].rewind();
							slotStates[slot] = STATE_PAUSED;
						}
						break;
					case ACT_RESUME:
						if (slotStates[slot] == STATE_PAUSED && activePlayers[slot] != null)
						{
							activePlayers[slot].start();
							slotStates[slot] = STATE_PLAYING;
						}
						break;
					default:
						break;
					}
				}
				catch (Exception ignored)
				{
				}
				// The loop ends when the count seen before removal is 0, meaning nothing was
				// copied.
				advanceQueue(slot, pendingCommand);
			}
		}
		synchronized (MusicPlayer.class)
		{
			busy = false;
		}
	}

	/**
	 * Prepares a cached player for the index from the data, calling Game.setSoundType with the id
	 * first. The bytes are dropped from soundData once the player exists. The index must be below
	 * 37.
	 */
	static void loadSound(byte[] data, int id, int index)
	{
		if (!enabled || data == null || data.length <= 0)
		{
			return;
		}
		soundData[index] = data;
		loadedIds[index] = id;
		javax.microedition.sound.Player2[] players = loadedPlayers;
		ByteArrayInputStream stream = new ByteArrayInputStream(soundData[index]);
		Game.setSoundType(loadedIds[index]);
		players[index] = javax.microedition.sound.Manager.createPlayer(stream);
		loadedPlayers[index].prepare();
		soundData[index] = null;
	}

	/**
	 * Must run before any other static call. It allocates 2 slots and 37 sound entries, enables
	 * the system and starts the polling thread.
	 */
	static void init()
	{
		activePlayers = new javax.microedition.sound.Player2[MAX_SLOTS];
		loadedPlayers = new javax.microedition.sound.Player2[37];
		slotSoundIds = new int[MAX_SLOTS];
		slotOffsets = new int[MAX_SLOTS];
		slotStates = new int[MAX_SLOTS];
		slotFades = new int[MAX_SLOTS];
		slotLoops = new int[MAX_SLOTS];
		commandQueue = new int[7 * MAX_SLOTS * 5];
		queueHead = new int[MAX_SLOTS];
		queueCount = new int[MAX_SLOTS];
		pendingCommand = new int[6];
		for (int i = 0; i < MAX_SLOTS; i++)
		{
			slotSoundIds[i] = -1;
			queueHead[i] = 0;
			queueCount[i] = 0;
		}
		slotCount = 37;
		soundData = new byte[slotCount][];
		loadedIds = new int[slotCount];
		enabled = true;
		instance = new MusicPlayer();
		thread = new Thread(instance);
		thread.start();
	}

	public void run()
	{
		while (thread != null)
		{
			processQueue();
			try
			{
				Thread.sleep(62L);
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Proceeds only when the slot is not playing or its stored offset is at least priority, and
	 * the sound differs or the slot is empty. For example, a slot playing at offset 1 refuses
	 * priority 3. Otherwise the slot is released and takes the cached player, or a new player
	 * built from soundData. With neither available, it returns with the slot left empty.
	 */
	private static void startSlot(int slot, int soundId, int priority)
    {
    	if ((slotStates[slot] != 2 || slotOffsets[slot] >= priority) && (slotSoundIds[slot] != soundId || slotStates[slot] == 0))
    	{
    		int previous = slotSoundIds[slot];
    		releaseSlot(slot);
    		MusicPlayer.activePlayers[slot] = loadedPlayers[soundId];
    		if (MusicPlayer.activePlayers[slot] == null)
    		{
    			if (soundData[soundId] == null)
    			{
					return;
    			}
    			javax.microedition.sound.Player2[] players = MusicPlayer.activePlayers;
                ByteArrayInputStream stream = new ByteArrayInputStream(soundData[soundId]);
                Game.setSoundType(loadedIds[soundId]);
                players[slot] = javax.microedition.sound.Manager.createPlayer(stream);
    		}
    		if (MusicPlayer.activePlayers[slot] != null)
    		{
    			slotStates[slot] = 1;
    			slotSoundIds[slot] = soundId;
    			// Stop the previously used loaded player if it is still started (state 400)
    			if (previous >= 0 && previous < slotCount
    					&& (enabled && previous >= 0 && previous < slotCount && loadedPlayers != null && loadedPlayers[previous] != null ? loadedPlayers[previous].getState() : -1) == 400)
    			{
    				loadedPlayers[previous].rewind();
    			}
    		}
    	}
    }
    
	public int frame;
    public int animId;
    public int posX;
    public int posY;
    public Tile scene;
    /**
     * Ticks gathered toward the next frame change.
     */
    private int tickAccum;
    /**
     * Repeats still to play; a negative value never counts down, so the animation loops without
     * end.
     */
    private int loopsLeft;
    private boolean finished;
    /**
     * When set, draw paints with this palette instead of the scene's own.
     */
    private int overrideAnimId;
    private int primaryAnimId;
    private int altAnimId;
    
	public MusicPlayer()
	{
		reset();
	}

	public MusicPlayer(Tile tile, int x, int y)
	{
		reset();
		posX = x;
		posY = y;
		setScene(tile);
	}

	private void reset()
	{
		posX = 0;
		posY = 0;
		animId = SCENE_DEFAULT;
		frame = 0;
		scene = null;
		tickAccum = 0;
		loopsLeft = 1;
		overrideAnimId = -1;
		finished = true;
		primaryAnimId = -1;
		altAnimId = -1;
	}

	/**
	 * With a tile, play(SCENE_DEFAULT, -1) starts an endless loop; without one, nothing is drawn
	 * while SCENE_DEFAULT is negative.
	 */
	final void setScene(Tile tile)
	{
		scene = tile;
		if (scene != null)
		{
			play(SCENE_DEFAULT, -1);
		}
		else
		{
			animId = SCENE_DEFAULT;
		}
	}

	/**
	 * Whole frame delays are taken out of tickAccum, one frame step each. For example, a delay of
	 * 2 * 40 = 80 and tickAccum 170 step two frames and leave 10. At the last frame, a loopsLeft
	 * of 0 finishes the animation, a positive value counts down, and the frame wraps to 0. The new
	 * ticks are added after stepping, so they count on the next call.
	 */
	final void advance(int ticks)
	{
		if (finished || animId < 0)
		{
			return;
		}
		int delay;
		if (animId >= 0)
		{
			delay = scene.getFrameDelay(animId, frame) * ticksPerFrame;
		}
		else
		{
			delay = 0;
		}
		if (delay != 0)
		{
			while (tickAccum >= delay)
			{
				tickAccum -= delay;
				if (frame < scene.getAnimFrameCount(animId) - 1)
				{
					frame++;
				}
				else
				{
					if (loopsLeft == 0)
					{
						finished = true;
					    break;
					}
					if (loopsLeft > 0)
					{
						loopsLeft--;
					}
					frame = 0;
				}
				if (animId >= 0)
				{
					delay = scene.getFrameDelay(animId, frame) * ticksPerFrame;
				}
				else
				{
					delay = 0;
				}
				// A zero delay stops stepping, so a frame with no delay holds.
				if (delay == 0)
				{
					break;
				}
			}
			tickAccum += ticks;
			return;
		}
	}

	final int setFrame(int target)
	{
		if (animId < 0)
		{
			target = -1;
		}
		else
		{
			int total = getFrameCount();
			// Wraps the target into the frame count; with 4 frames, a target of 9 becomes 1.
			while (total > 0 && target >= total)
			{
				target -= total;
			}
			frame = target;
			tickAccum = 0;
		}
		return target;
	}

	final void draw()
	{
		if (animId < 0 || finished)
		{
			return;
		}
		if (primaryAnimId != -1)
		{
			Game.enableEffect(11);
			Game.effectParams[11][1] = Game.effectParams[11][3] = Game.effectParams[11][4] = primaryAnimId;
			if (altAnimId != -1)
			{
				Game.effectParams[11][2] = altAnimId;
			}
		}
		else if (altAnimId != -1)
		{
			Game.enableEffect(10);
			Game.effectParams[10][1] = altAnimId;
		}
		// The scene's palette is restored after painting, so the Tile keeps its own palette for
		// later draws.
		if (overrideAnimId != -1)
		{
			int original = scene.palette;
			scene.setPalette(overrideAnimId);
			scene.paintAnimFrame(Game.graphics, animId, frame, posX, posY, 0);
			scene.setPalette(original);
		}
		else
		{
			scene.paintAnimFrame(Game.graphics, animId, frame, posX, posY, 0);
		}
		// Clears these bits of Game.dirtyFlags after every frame painted here.
		Game.dirtyFlags &= ~0x3de0;
	}

	final int getFrameCount()
	{
		return animId >= 0 ? scene.getAnimFrameCount(animId) : -1;
	}

	final boolean isFinished()
	{
    	// With no animation it is always finished; an endless loop never is; otherwise the
    	// finished flag decides.
    	return animId < 0 ? true : loopsLeft < 0 ? false : finished;
	}

	final void play(int anim, int loops)
	{
        // Asking again for the animation already running does not restart it.
        if (!finished && anim == animId)
        {
            return;
        }
		animId = anim;
		setFrame(0);
		// loops counts total plays: 1 gives loopsLeft 0 and a single pass, while -1 gives -2 and
		// loops forever.
		loopsLeft = loops - 1;
		finished = false;
	}
}
