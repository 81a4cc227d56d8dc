/*
 * Queues sound commands per channel and plays stored samples, with each entry point gated by
 * GameConfig switches. storeSample fills the byte table, and playSampleAt, pauseChannel,
 * suspendChannel and resumeChannel append five-int commands to a seven-slot ring per channel.
 * processCommands drains those commands, either from the worker thread that initSound starts when
 * GameConfig.threadEnabled is set, or on the caller through startThread and updateAllChannels when
 * it is not. Each load builds a fresh player from the stored bytes, and releaseChannel deallocates
 * and closes it, so a player lives only as long as its channel binding.
 */
package com.solsatra.android.GloftEA91.MCGheroofsparta;

import javax.microedition.sound.control.Control;

import java.io.ByteArrayInputStream;

final class AudioManager2 implements Runnable
{
	private static javax.microedition.sound.Player2[] channelPlayers;
	private static Thread thread;
	private static AudioManager2 instance;
	private static byte[][] sampleData;
	private static int[] sampleIds;
	private static int sampleCount;
	private static int[] channelSamples;
	private static int[] channelStates;
	private static int[] queueHead;
	private static int[] queueCount;
	private static int[] channelVolumes;
	private static boolean enabled;
	private static int masterVolume;
	private static int[] channelRepeats;
	private static int[] playTimes;
	private static int[] commandQueue = null;
	/**
	 * Copied from GameConfig when this class initializes, so a later change to
	 * GameConfig.channelCount does not resize these tables or loops.
	 */
	private static final int channelCount = GameConfig.channelCount;

	/**
	 * Drops a sample's bytes; a later load of that index then throws on the missing array, and
	 * processCommands discards the command.
	 */
	static void releaseSample(int index)
	{
		if (GameConfig.soundsEnabled && enabled && index >= 0)
		{
			sampleData[index] = null;
			GameCanvas.touchConfig();
		}
	}
	/**
	 * Suspend (5) takes effect only on a channel in state 2, and resume (6) only on one in state
	 * 3.
	 */
	static final void suspendChannel(int channel)
	{
		if (GameConfig.soundsEnabled)
		{
			enqueueSimple(channel, 5);
		}
	}
	static final void resumeChannel(int channel)
	{
		if (GameConfig.soundsEnabled)
		{
			enqueueSimple(channel, 6);
		}

	}

	protected static boolean isChannelPlaying(int channel)
	{
		return GameConfig.soundsEnabled && enabled && channelPlayers[channel] != null && channelPlayers[channel].getState() == 400;
	}

	/**
	 * Stop (4) rewinds any bound player and returns the channel to state 1.
	 */
	static final void pauseChannel(int channel)
	{
		if (GameConfig.soundsEnabled)
		{
			enqueueSimple(channel, 4);
		}
	}

	static int getChannelSample(int channel)
	{
		return enabled && channelSamples != null ? channelSamples[channel] : -1;
	}

	/**
	 * Brings any index into 0..6 in steps of 7: 9 gives 2 and -1 gives 6.
	 */
	private static int wrapIndex(int index)
	{
		final int size = 7;
		for (; index >= size; index -= size) {}
		for (; index < 0; index += size) {}
		return index;
	}

	/**
	 * True only when sound is enabled, GameConfig.midiEnabled is set and the channel's bound
	 * player exposes a "MIDIControl".
	 */
	static boolean hasMidiControl(int channel, int program)
	{
		if (!enabled)
		{
			return false;
		}
		else if (!GameConfig.midiEnabled)
		{
			return false;
		}
		else
		{
			Control midiControl = channelPlayers[channel] == null ? null : ((javax.microedition.sound.Controllable) channelPlayers[channel]).getControl("MIDIControl");
			return midiControl != null;
		}
	}

	/**
	 * Builds and prepares a player for the head command's sample. A playing channel is kept when
	 * the command's time is greater than the one it started with: if it is playing at 5, a load at
	 * 3 replaces it and one at 7 returns. A channel already holding the same sample is left as is,
	 * so replaying a sound still running there does nothing.
	 */
	private static void loadChannel(int channel)
	{
		if (!GameConfig.soundsEnabled)
		{
			return;
		}
		int sample = readCommandField(channel, 1);
		int time = readCommandField(channel, 2);
		if (channelStates[channel] == 2 && playTimes[channel] < time)
		{
			return;
		}
		if (channelSamples[channel] == sample && channelStates[channel] != 0)
		{
			return;
		}
		// Releasing first closes the old player before the new one is bound; a null byte array
		// throws on the next line, and the command is dropped.
		releaseChannel(channel);
		ByteArrayInputStream stream = new ByteArrayInputStream(sampleData[sample]);
		GameCanvas.getString(sampleIds[sample]);
		channelPlayers[channel] = javax.microedition.sound.Manager.createPlayer(stream);
		if (channelPlayers[channel] != null)
		{
			channelPlayers[channel].prepare();
			channelStates[channel] = 1;
			channelSamples[channel] = sample;
		}
	}

	private static void releaseChannel(int channel)
	{
		if (!GameConfig.soundsEnabled)
		{
			return;
		}
		if (!enabled)
		{
			return;
		}
		if (channelPlayers[channel] != null)
		{
			channelPlayers[channel].rewind();
			channelPlayers[channel].deallocate();
			channelPlayers[channel].close();
			channelPlayers[channel] = null;
			GameCanvas.touchConfig();
		}
		channelStates[channel] = 0;
	}

	/**
	 * Without threading, the queue is drained right here; with threading, the worker is started
	 * only if it exists and is not alive.
	 */
	static void startThread()
	{
		if (!GameConfig.threadEnabled) {
			processCommands();
		} else {
			if (thread == null) {
				return;
			}
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Queues a stop on every channel, then drains on this thread when threading is off or
	 * GameCanvas.paused is set.
	 */
	static void updateAllChannels()
	{
		for (int channel = 0; channel < channelCount; ++channel)
		{
			pauseChannel(channel);
		}
		if (GameConfig.threadEnabled) {
			if (GameCanvas.paused)
			{
				processCommands();
			}
		} else {
			startThread();
		}
	}

	private static synchronized void processCommands()
	{
		if (!GameConfig.soundsEnabled)
		{
			return;
		}

		if (!enabled)
		{
			return;
		}
		for (int channel = 0; channel < channelCount; ++channel)
		{
			// A channel marked as playing whose player has stopped, or whose check throws, falls
			// to state 1, so a replay of the same sample can restart it.
			if (channelStates[channel] == 2 && queueCount[channel] > 0)
			{
				boolean playing = false;

				try
				{
					playing = isChannelPlaying(channel);
				}
				catch (Exception e) {}

				if (!playing)
				{
					channelStates[channel] = 1;
				}
			}
			while (queueCount[channel] > 0)
			{
				// Each command runs in its own try, and the head advances either way, so a failure
				// costs only that command.
				try
				{
					switch (readCommandField(channel, 0))
					{
					case 0:
					default:
						break;
					case 1:
						loadChannel(channel);
						break;
					case 2:
						releaseChannel(channel);
						break;
					case 3:
						if (GameConfig.soundsEnabled)
						{
							loadChannel(channel);
							if (channelStates[channel] == 1 && channelPlayers[channel] != null)
							{
								int sample = readCommandField(channel, 1);
								int time = readCommandField(channel, 2);
								int loops = readCommandField(channel, 4);
								int volume = readCommandField(channel, 3);
								// loops 0 means endless and is passed as -1.
								if (loops == 0)
								{
									channelPlayers[channel].setLoopCount(-1);
								}
								else
								{
									channelPlayers[channel].setLoopCount(loops);
								}
								// The level is masterVolume * volume / 100, which equals
								// masterVolume for playSampleAt's volume of 100.
								if (GameConfig.volumeControlEnabled) {
									((javax.microedition.sound.control.VolumeControl) ((javax.microedition.sound.Controllable) channelPlayers[channel]).getControl("VolumeControl")).setLevel(masterVolume * volume * 100 / 10000);
								}
								// Seeks to 0 only when GameConfig.seekEnabled allows it.
								if (GameConfig.seekEnabled) {
									channelPlayers[channel].seek(0L);
								}
								channelPlayers[channel].start();
								channelStates[channel] = 2;
								channelVolumes[channel] = volume;
								channelRepeats[channel] = loops;
								playTimes[channel] = time;
								channelSamples[channel] = sample;
							}
						}
						break;
					case 4:
						if (channelPlayers[channel] != null)
						{
							channelPlayers[channel].rewind();
							channelStates[channel] = 1;
						}

						break;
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
				catch (Exception e) {}

				queueHead[channel] = wrapIndex(queueHead[channel] + 1);
				--queueCount[channel];
			}
		}
	}

	/**
	 * Stores a sample's bytes and type for loadChannel to build players from; it does nothing
	 * before initSound has enabled sound.
	 */
	static void storeSample(byte[] data, int type, int index)
	{
		if (GameConfig.soundsEnabled) {
			if (!enabled) {
				return;
			} else {
				sampleData[index] = data;
				sampleIds[index] = type;
				return;
			}
		}
	}

	/**
	 * Appends a command at the tail, dropping the oldest when seven are queued. Earlier entries
	 * with the same command are zeroed so the drain skips them; for load (1) and play (3), only
	 * entries whose time is at least the new time are zeroed.
	 */
	private static synchronized void enqueueCommand(int channel, int command, int sample, int time, int volume, int loops)
	{
		if (!enabled)
		{
			return;
		}

		if (queueCount[channel] >= 7)
		{
			queueHead[channel] = wrapIndex(queueHead[channel] + 1);
			--queueCount[channel];
		}
		int head = queueHead[channel];
		int count = queueCount[channel];
		int tail = wrapIndex(head + count);

		for (int i = 0; i < count; ++i)
		{
			int entry = computeIndex(channel, wrapIndex(tail - i - 1));
			// Example: a queued play at time 2 is cancelled by a new play at 1 but kept for one at
			// 5.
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
		++queueCount[channel];
	}

	/**
	 * Offset of a slot's first field at 35 ints per channel, so the three default channels use 105
	 * ints.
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
	 * Resets masterVolume to 100 and reapplies each channel's stored volume, which makes each
	 * level equal to that channel's volume; one failure ends the loop for the remaining channels.
	 */
	static void updateVolume()
	{
		if (!GameConfig.soundsEnabled)
		{
			return;
		}

		if (!enabled)
		{
			return;
		}

		masterVolume = 100;
		try
		{
			for (int channel = 0; channel < channelCount; ++channel)
			{
				if (channelPlayers[channel] != null && channelPlayers[channel] != null && GameConfig.volumeControlEnabled)
				{
					javax.microedition.sound.control.VolumeControl volumeControl = (javax.microedition.sound.control.VolumeControl) ((javax.microedition.sound.Controllable) channelPlayers[channel]).getControl("VolumeControl");
					volumeControl.setLevel(channelVolumes[channel] * masterVolume * 100 / 10000);
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Allocates the tables for 37 samples and all channels only when sounds are enabled; the entry
	 * points check soundsEnabled or enabled, so they stay inert otherwise.
	 */
	static void initSound()
	{
		if (GameConfig.soundsEnabled)
		{
			channelPlayers = new javax.microedition.sound.Player2[channelCount];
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

			sampleCount = 37;
			sampleData = new byte[sampleCount][];
			sampleIds = new int[sampleCount];
			masterVolume = 100;
			enabled = true;
			if (GameConfig.threadEnabled)
			{
				instance = new AudioManager2();
				thread = new Thread(instance);
				thread.start();
			}
		}
	}

	private static void enqueueSimple(int channel, int command)
	{
		enqueueCommand(channel, command, -1, -1, -1, -1);
	}
	/**
	 * Queues a play at volume 100; playTime is the value loadChannel compares with a channel that
	 * is already playing.
	 */
	static void playSampleAt(int channel, int sample, int loops, int playTime)
	{
		if (!GameConfig.soundsEnabled)
			return;
		if (sample < 0)
			return;
		enqueueCommand(channel, 3, sample, playTime, 100, loops);
	}

	@Override
	public final void run()
	{
		while (thread != null)
		{
			processCommands();
			try {
				// Sleeps 1000 / volumeLevel ms between drains, which is 40 ms at the default of
				// 25.
				Thread.sleep(1000 / GameConfig.volumeLevel);
			} catch (Exception e) {

			}
		}
	}
}
