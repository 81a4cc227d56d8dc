/*
 * Runs a two-channel sound queue and, per instance, a frame animation player. Static calls such as
 * queuePlay, pauseChannel and pauseAllChannels only append five-int commands to a per-channel ring
 * of seven slots. processCommands drains those commands and drives each channel's player through
 * state 0 (no player), 1 (loaded, stopped), 2 (playing) and 3 (suspended); the worker thread that
 * initSound starts runs it every 40 ms, and callers run it directly while GameEngine.paused is
 * set. initSound must run before any other static call, since it allocates every array. Instances
 * keep a sequence, frame index and loop count, which advance steps and draw renders.
 */
package com.solsatra.android.GloftEA91.MCGgangstar2;

import java.io.ByteArrayInputStream;

final class SoundManager implements Runnable
{
	/**
	 * Set from GangstarEngine.soundMuted in initSound; while it is false, enqueueCommand returns
	 * at once, so queued requests are dropped rather than kept.
	 */
	private static boolean enabled;

	static int sampleCount;
	static int masterVolume;
	/**
	 * One state from 0 to 3 per channel, as listed at the top; a 2 is rechecked against the live
	 * player before each drain.
	 */
	private static int[] channelStates;
	/**
	 * Ring index of each channel's oldest command, always kept in 0..6 by wrapIndex.
	 */
	private static int[] queueHead;
	/**
	 * Number of queued commands per channel, from 0 to 7.
	 */
	private static int[] queueCount;
	/**
	 * Sample bound to each channel, or -1 from initSound until one is bound.
	 */
	private static int[] channelSamples;
	private static int[] channelVolumes;
	private static int[] channelRepeats;

	/**
	 * Seven slots per channel of five ints each (command, sample, time, volume, loops), laid out
	 * by computeIndex.
	 */
	private static int[] commandQueue = null;
	/**
	 * The time given with the play command that started each channel; prepareChannel compares it
	 * with a new command's time before taking a playing channel.
	 */
	private static int[] playTimes;
	private static int[] sampleIds;
	private static javax.microedition.sound.Player2[] channelPlayers;
	/**
	 * Prepared players built by loadSample, indexed by sample; prepareChannel reuses them and
	 * releaseChannel leaves them open.
	 */
	private static javax.microedition.sound.Player2[] soundPlayers;
	private static byte[][] sampleData;

	private boolean finished;
	int transform;
	int sequence;
	int frameIndex;
	private int tickAccum;
	/**
	 * Passes left after the current one: 0 stops at the last frame, a negative value loops
	 * forever.
	 */
	private int loopsLeft;
	int posX;
	int posY;
	private static Thread soundThread;
	private static SoundManager instance;
	private static final int channelCount = 2;
	AnimationData frameSource;
	/**
	 * Multiplier from AnimationData frame durations to the tick units passed to advance, so a
	 * duration of 2 needs 132 ticks.
	 */
	private static int frameTicks = 66;

	SoundManager() { reset(); }

	SoundManager(AnimationData frames, int x, int y)
	{
		reset();
		posX = x;
		posY = y;
		attachFrames(frames);
	}

	/**
	 * Queues a play at time 0 and volume 100, so the level applied is masterVolume itself;
	 * negative samples are ignored, and loops 0 plays endlessly.
	 */
	static void queuePlay(int channel, int sample, int loops)
	{
		if (sample >= 0)
		{
			enqueueCommand(channel, 3, sample, 0, 100, loops);
		}
	}
	static final void pauseChannel(int channel) { enqueueSimple(channel, 4); }
	static final void pauseAll(int channel) { enqueueSimple(0, 5); }

	protected static boolean isChannelPlaying(int channel)
	{
		// Asks the live player instead of channelStates, so a sound that ended by itself reads as
		// not playing.
		return enabled && channelPlayers[channel] != null && channelPlayers[channel].getState() == 400;
	}

	static final void resumeAll(int channel) { enqueueSimple(0, 6); }

	static int getChannelSample(int channel)
	{
		return enabled && channelSamples != null ? channelSamples[channel] : -1;
	}

	/**
	 * Brings any index into the ring range 0..6 in steps of 7: 9 gives 2 and -1 gives 6.
	 */
	private static int wrapIndex(int index)
	{
		final int size = 7;
		for (; index >= size; index -= size) {}
		for (; index < 0; index += size) {}
		return index;
	}

	/**
	 * Reapplies each channel's stored volume under the new master, with level = channelVolume *
	 * master / 100, so 100 and 50 give 50.
	 */
	static void setMasterVolume(int volume)
	{
		if (!enabled)
			return;
		masterVolume = volume;
		int channel = 0;
		while (channel < channelCount)
		{
			try
			{
				if (channelPlayers[channel] != null && channelPlayers[channel] != null)
				{
					javax.microedition.sound.control.VolumeControl volumeControl = (javax.microedition.sound.control.VolumeControl) ((javax.microedition.sound.Controllable) channelPlayers[channel]).getControl("VolumeControl");
					volumeControl.setLevel(channelVolumes[channel] * masterVolume * 100 / 10000);
				}
				++channel;
			}
			catch (Exception e)
			{
				// An exception from one player ends the loop, so channels after it keep their old
				// level.
				return;
			}
		}
	}

	/**
	 * Binds the head command's sample to the channel and leaves state 1 on success. A playing
	 * channel is taken only when its playTimes value is at least the command's time: if it is
	 * playing at 5, a request at 3 goes ahead and one at 7 does nothing. The player is rebuilt
	 * only when the sample differs or the channel is empty, so repeating the bound sample keeps
	 * the current player.
	 */
	private static void prepareChannel(int channel)
	{
		int sample = readCommandField(channel, 1);
		int time = readCommandField(channel, 2);
		if (channelStates[channel] != 2 || playTimes[channel] >= time)
		{
			if (channelSamples[channel] != sample || channelStates[channel] == 0)
			{
				releaseChannel(channel);
				// Uses the cached player from loadSample when there is one; otherwise a fresh
				// player is built from the raw bytes, and releaseChannel closes it later.
				channelPlayers[channel] = soundPlayers[sample];
				if (channelPlayers[channel] == null)
				{
					ByteArrayInputStream stream = new ByteArrayInputStream(sampleData[sample]);
					GameEngine.getString(sampleIds[sample]);
					channelPlayers[channel] = javax.microedition.sound.Manager.createPlayer(stream);
				}
				// With no player, the state stays at the 0 left by releaseChannel, so the play
				// case does not start anything.
				if (channelPlayers[channel] != null)
				{
					channelStates[channel] = 1;
					channelSamples[channel] = sample;
				}
			}
		}
	}

	static void startThread()
	{
		if (soundThread != null && !soundThread.isAlive())
		{
			soundThread.start();
		}
	}

	/**
	 * Queues a stop (command 4) on every channel.
	 */
	static void pauseAllChannels()
	{
		for (int channel = 0; channel < channelCount; ++channel)
		{
			enqueueSimple(channel, 4);
		}
		// While GameEngine.paused is set, the queue is also drained on the calling thread.
		if (GameEngine.paused)
		{
			processCommands();
		}
	}

	/**
	 * Rewinds and detaches the channel's player and sets state 0; prepareChannel calls it before
	 * binding so the previous player is never left attached.
	 */
	private static void releaseChannel(int channel)
	{
		if (!enabled)
			return;
		if (channelPlayers[channel] != null)
		{
			channelPlayers[channel].rewind();
			int sample = channelSamples[channel];
			// cached players stay open for reuse
			if (sample < 0 || soundPlayers[sample] != channelPlayers[channel])
				channelPlayers[channel].close();
			channelPlayers[channel] = null;
			GameEngine.noop();
		}
		// The state is reset even when no player is bound, so the next prepare rebuilds.
		channelStates[channel] = 0;
	}

	/**
	 * Appends a command at the tail of the channel's ring, dropping the oldest first when seven
	 * are already queued. Earlier entries with the same command are cancelled by zeroing their
	 * command, which processCommands skips. For load (1) and play (3), only entries whose time is
	 * at least the new time are cancelled: a queued play at time 2 falls to a new play at 1 but
	 * survives one at 5.
	 */
	private static synchronized void enqueueCommand(int channel, int command, int sample, int time, int volume, int loops)
	{
		if (!enabled)
			return;
		if (queueCount[channel] >= 7)
		{
			queueHead[channel] = wrapIndex(queueHead[channel] + 1);
			queueCount[channel]--;
		}
		int head = queueHead[channel];
		int count = queueCount[channel];
		// The tail follows the queued entries: head 5 with 3 queued gives wrapIndex(8) = 1.
		int tail = wrapIndex(head + count);

		for (int i = 0; i < count; ++i)
		{
			// Walks the queued entries from newest to oldest.
			int entry = computeIndex(channel, wrapIndex(tail - i - 1));
			if (commandQueue[entry] == command && (command != 3 && command != 1 || commandQueue[entry + 2] >= time))
			{
				commandQueue[entry] = 0;
			}
		}

		int slot = computeIndex(channel, tail);
		commandQueue[slot] = command;
		commandQueue[slot + 1] = sample;
		commandQueue[slot + 2] = time;
		commandQueue[slot + 3] = volume;
		commandQueue[slot + 4] = loops;
		queueCount[channel]++;
	}

	/**
	 * Drains on the caller only while GameEngine.paused is set.
	 */
	static void updateQueue()
	{
		if (GameEngine.paused)
		{
			processCommands();
		}
	}

	/**
	 * Synchronized with enqueueCommand, so the ring and counters are never read and written at the
	 * same time.
	 */
	private static synchronized void processCommands()
	{
		if (!enabled)
			return;
		for (int channel = 0; channel < channelCount; ++channel)
		{
			if (queueCount[channel] > 0)
			{
				// A channel marked as playing whose player has stopped, or whose check throws,
				// drops to state 1. prepareChannel can then rebind it, and a replay of the same
				// sample restarts. The check runs only when commands are waiting.
				if (channelStates[channel] == 2)
				{
					boolean playing = false;

					try
					{
						playing = isChannelPlaying(channel);
					}
					catch (Exception e)
					{
					}

					if (!playing)
					{
						channelStates[channel] = 1;
					}
				}
			}

			while (queueCount[channel] > 0)
			{
				// Each command runs inside its own try, and the head advances either way, so a
				// failing player call loses only that command.
				try
				{
					switch (readCommandField(channel, 0))
					{
						case 0:
						default:
							break;
						case 1:
							prepareChannel(channel);
							break;
						case 2:
							releaseChannel(channel);
							break;
						case 3:
							prepareChannel(channel);
							if (channelStates[channel] == 1 && channelPlayers[channel] != null)
							{
								int sample = readCommandField(channel, 1);
								int time = readCommandField(channel, 2);
								int loops = readCommandField(channel, 4);
								// The level set below is masterVolume * volume / 100.
								int volume = readCommandField(channel, 3);
								// loops 0 means endless and is passed to the player as -1.
								if (loops == 0)
								{
									channelPlayers[channel].setLoopCount(-1);
								}
								else
								{
									channelPlayers[channel].setLoopCount(loops);
								}

								((javax.microedition.sound.control.VolumeControl) ((javax.microedition.sound.Controllable) channelPlayers[channel]).getControl("VolumeControl")).setLevel(masterVolume * volume * 100 / 10000);
								// Seeking to 0 makes a reused cached player replay from the start.
								channelPlayers[channel].seek(0L);
								channelPlayers[channel].start();
								channelStates[channel] = 2;
								channelVolumes[channel] = volume;
								channelRepeats[channel] = loops;
								playTimes[channel] = time;
								channelSamples[channel] = sample;
							}
							break;
						// Stop rewinds any bound player and returns the channel to state 1.
						case 4:
							if (channelPlayers[channel] != null)
							{
								channelPlayers[channel].rewind();
								channelStates[channel] = 1;
							}
							break;
						// Suspend acts only on a playing channel and resume only on a suspended
						// one, so a resume without a prior suspend does nothing.
						case 5:
							if (channelStates[channel] == 2 && channelPlayers[channel] != null)
							{
								channelPlayers[channel].rewind();
								channelStates[channel] = 3;
							}
							break;
						case 6:
							if (channelStates[channel] == 3 && channelPlayers[channel] != null)
							{
								channelPlayers[channel].start();
								channelStates[channel] = 2;
							}
					}
				}
				catch (Exception e)
				{
				}

				queueHead[channel] = wrapIndex(queueHead[channel] + 1);
				--queueCount[channel];
			}
		}
	}

	/**
	 * Offset of a slot's first field, at 35 ints per channel and 5 per slot: channel 1, slot 2 is
	 * 35 + 10 = 45.
	 */
	private static int computeIndex(int channel, int slot)
	{
		return channel * 7 * 5 + slot * 5;
	}

	private static int readCommandField(int channel, int field)
	{
		return commandQueue[computeIndex(channel, queueHead[channel]) + field];
	}

	/**
	 * Reads a sample's bytes and type through GameEngine and caches a prepared player at that
	 * index, which prepareChannel and releaseChannel then treat as shared.
	 */
	static void loadSample(String fileName, int index)
	{
		if (!enabled || index < 0)
			return;
		GameEngine.loadFile(fileName);
		byte[] data = GameEngine.readBytes(index);
		int type = GameEngine.lastByte;
		// enabled is checked again after the file read.
		if (!enabled)
			return;
		sampleData[index] = data;
		sampleIds[index] = type;
		ByteArrayInputStream stream = new ByteArrayInputStream(sampleData[index]);
		GameEngine.getString(sampleIds[index]);
		soundPlayers[index] = javax.microedition.sound.Manager.createPlayer(stream);
		soundPlayers[index].prepare();
	}

	/**
	 * Returns -1 when disabled or when the call throws, which includes a channel with no bound
	 * player.
	 */
	static long getChannelPosition(int channel)
	{
		long position = -1L;
		if (enabled)
		{
			try
			{
				position = channelPlayers[channel].getPosition();
			}
			catch (Exception e)
			{
			}
		}

		return position;
	}

	/**
	 * Allocates every per-channel table and 34 sample slots, marks channels empty with -1, sets
	 * the master volume to 100 and starts the worker thread that runs processCommands.
	 */
	static void initSound()
	{
		channelPlayers = new javax.microedition.sound.Player2[channelCount];
		soundPlayers = new javax.microedition.sound.Player2[34];
		channelSamples = new int[channelCount];
		playTimes = new int[channelCount];
		channelStates = new int[channelCount];
		channelVolumes = new int[channelCount];
		channelRepeats = new int[channelCount];
		commandQueue = new int[channelCount * 7 * 5];
		queueHead = new int[channelCount];
		queueCount = new int[channelCount];

		for (int channel = 0; channel < channelCount; ++channel)
		{
			channelSamples[channel] = -1;
			queueHead[channel] = 0;
			queueCount[channel] = 0;
		}

		sampleCount = 34;
		sampleData = new byte[sampleCount][];
		sampleIds = new int[sampleCount];
		masterVolume = 100;
		enabled = !GangstarEngine.soundMuted;
		instance = new SoundManager();
		soundThread = new Thread(instance);
		soundThread.start();
	}

	private static void enqueueSimple(int channel, int command)
	{
		enqueueCommand(channel, command, -1, -1, -1, -1);
	}

	/**
	 * Swaps the frame source and clears the sequence. After reset this leaves sequence at -1, so
	 * isFinished reads true and draw paints nothing until setSequence.
	 */
	final void attachFrames(AnimationData frames)
	{
		frameSource = frames;
		setSequence(-1, -1);
	}
	/**
	 * Adds ticks and steps frames while the accumulated ticks cover the current frame's duration,
	 * keeping the remainder: with a duration of 132 and 300 ticks, two frames pass and 36 remain.
	 * Past the last frame it wraps to 0 while loops remain, and sets finished once loopsLeft is 0.
	 */
	final void advance(int ticks)
	{
		if (!finished && sequence >= 0)
		{
			tickAccum += ticks;

			for (ticks = getFrameDuration(); tickAccum >= ticks; ticks = getFrameDuration())
			{
				tickAccum -= ticks;
				if (frameIndex < frameSource.getFrameCount(sequence) - 1)
				{
					++frameIndex;
				}
				else
				{
					if (loopsLeft == 0)
					{
						finished = true;
						return;
					}

					if (loopsLeft > 0)
					{
						--loopsLeft;
					}

					frameIndex = 0;
				}
			}

		}
	}

	/**
	 * Swaps codes 1 and 2, 4 and 5, and 6 and 7, and keeps 0 and 3; any other value leaves
	 * transform unchanged. getTransform applies the same swap, so it returns the code given here:
	 * 4 is stored as 5 and read back as 4.
	 */
	final void setTransform(int mode)
	{
		switch (mode)
		{
			case 0:
				transform = 0;
				break;
			case 1:
				transform = 2;
				break;
			case 2:
				transform = 1;
				break;
			case 3:
				transform = 3;
				break;
			case 4:
				transform = 5;
				break;
			case 5:
				transform = 4;
				break;
			case 6:
				transform = 7;
				break;
			case 7:
				transform = 6;
		}
	}

	/**
	 * Wraps while frame reaches the count: with 4 frames, 9 becomes 1 and 4 becomes 0.
	 */
	final int setFrame(int frame)
	{
		if (sequence < 0)
		{
			// With no sequence it returns -1 and leaves the frame state untouched.
			frame = -1;
		}
		else
		{
			int count = getFrameCount();

			// A negative frame passes through unchanged, and the count > 0 test stops an empty
			// sequence from looping here forever.
			for (; count > 0 && frame >= count; frame -= count)
			{
			}

			frameIndex = frame;
			tickAccum = 0;
		}

		return frame;
	}
	/**
	 * Leaves finished true, so the next setSequence applies even when the id is the same.
	 */
	final void reset()
	{
		posX = 0;
		posY = 0;
		sequence = -1;
		frameIndex = 0;
		frameSource = null;
		transform = 0;
		tickAccum = 0;
		loopsLeft = 1;
		finished = true;
	}
	final void draw()
	{
		if (sequence >= 0)
		{
			frameSource.draw(GameEngine.graphics, sequence, frameIndex, posX, posY, transform);
		}
	}

	final int getSequence() {
		return sequence;
	}
	final int getTransform()
	{
		int result;
		switch (transform)
		{
			case 0:
				result = 0;
				break;
			case 1:
				result = 2;
				break;
			case 2:
				result = 1;
				break;
			case 3:
				result = 3;
				break;
			case 4:
				result = 5;
				break;
			case 5:
				result = 4;
				break;
			case 6:
				result = 7;
				break;
			case 7:
				result = 6;
				break;
			default:
				// Any code outside 0..7 reads as -1.
				result = -1;
				break;
		}
		return result;
	}

	final int getFrameCount()
	{
		return sequence >= 0 ? frameSource.getFrameCount(sequence) : -1;
	}

	final int getFrameDuration()
	{
		return sequence >= 0 ? frameSource.getFrameDuration(sequence, frameIndex) * frameTicks : 0;
	}

	/**
	 * No sequence counts as finished, and an endless loop (negative loopsLeft) never finishes.
	 */
	final boolean isFinished()
	{
		return sequence < 0 ? true : (loopsLeft < 0 ? false : finished);
	}

	final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	/**
	 * Restarts only when the id changes or the last run has finished, so calling it every frame
	 * with the same id does not rewind. loops 1 plays once, while 0 sets loopsLeft to -1 and loops
	 * forever.
	 */
	final void setSequence(int newSequence, int loops)
	{
		if (finished || newSequence != sequence)
		{
			sequence = newSequence;
			setFrame(0);
			loopsLeft = loops - 1;
			finished = false;
		}
	}

	@Override
	public final void run()
	{
		// Drains the queue every 40 ms for as long as soundThread is non-null.
		while (true)
		{
			if (soundThread != null)
			{
				processCommands();

				try
				{
					Thread.sleep(40L);
				}
				catch (Exception ignored)
				{
				}

				continue;
			}

			return;
		}
	}
}
