/*
 * Runs two separate mechanisms. The static members form a three-channel sound system: callers post
 * commands into per-channel ring buffers through enqueue helpers, and a worker thread started by
 * init drains those buffers every 40 ms in processQueue, which loads, starts, rewinds or resumes
 * each channel's player. All static arrays are created by init and cleared by shutdown, and
 * outside that window the ready flag turns most static calls into no-ops. enqueue and processQueue
 * are synchronized, so posting and draining never interleave. The instance members step through
 * the frames of a Scene animation by elapsed time and draw the current frame.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

import java.io.ByteArrayInputStream;

final class SoundManager implements Runnable {

    /**
     * Start value of the play command that is currently on each channel; prepareChannel compares
     * against it to decide whether a new request may replace a playing sound.
     */
    private static int[] startTimes;
    // Per-channel command queue: 7 entries of 5 ints (command, sound id, start time, loop start, repeats)
    private static int[] queue;
    private static boolean ready;
    /**
     * Holds, per channel, the repeat value taken from field 4 of the last play command.
     */
    private static int[] volumes;
    /**
     * Sound slot loaded on each channel, or -1 when none has been loaded since init.
     */
    private static int[] tracks;
    /**
     * Player currently bound to each channel; it may be a cached entry of players or one built
     * from raw bytes.
     */
    private static javax.microedition.sound.Player2[] channels;
    // Channel state: 0 = free, 1 = prepared, 2 = playing, 3 = paused
    private static int[] states;
    /**
     * Byte length of each slot's raw data, passed to Engine.prepareSoundData before a player is
     * built.
     */
    private static int[] sizes;
    /**
     * Head position of each channel's ring buffer, always kept in 0..6 by wrapIndex.
     */
    private static int[] cursors;
    private static SoundManager instance;
    /**
     * Number of sound slots; init sets it to 38, and it bounds the loops in shutdown.
     */
    private static int slotCount;
    private static int[] loopStarts;
    /**
     * Milliseconds per animation tick, used to turn a frame's tick count into a duration in
     * update.
     */
    private static int frameMs = 40;
    /**
     * Number of queued commands per channel, from 0 to 7.
     */
    private static int[] queueLengths;
    /**
     * Optional prebuilt player for each sound slot; prepareChannel reuses it, and unloadChannel
     * leaves it open.
     */
    private static javax.microedition.sound.Player2[] players;
    /**
     * The worker's loop in run keeps going while this field is non-null, so shutdown stops it by
     * clearing the field.
     */
    private static volatile Thread thread;
    /**
     * Raw sound bytes per slot, set by setData and used when a slot has no cached player.
     */
    private static byte[][] dataBlobs;
    private static final int channelCount = 3;

    /**
     * Animation index being played, or -1 when there is none.
     */
    int currentIndex;
    int frame;
    Scene target;
    int posX;
    int posY;

    /**
     * Set once the last frame has been reached with no repeats left; update then stops advancing.
     */
    private boolean finished;
    /**
     * Milliseconds accumulated toward the current frame's duration.
     */
    private int elapsed;
    /**
     * Remaining extra passes through the animation: 0 means stop at the last frame, and a negative
     * value means loop forever.
     */
    private int repeatCount;
    private int pendingVolume;
    private int pendingPitch;

    SoundManager() {
        reset();
    }

    SoundManager(Scene scene, int posX, int posY) {
        reset();
        this.posX = posX;
        this.posY = posY;
        // Called last because attach clears the animation through play, and that clearing must not
        // undo the fields set above.
        attach(scene);
    }

    static final void stopChannel(int ch) {
        // The -1 arguments fill the unused fields; the stop takes effect when processQueue reaches
        // it.
        enqueue(ch, 4, -1, -1, -1, -1);
    }

    private static void prepareChannel(int ch) {
        // Both values come from the command at the head of the queue, so this runs only from
        // processQueue while that entry is current.
        int snd_idx = queueField(ch, 1);
        int start_time = queueField(ch, 2);
        // A playing channel whose start value is lower than the new request keeps its sound; for
        // example, playing start 2 blocks a request with start 5.
        if ((states[ch] == 2) && (startTimes[ch] < start_time)) {
            return;
        }
        // The same slot is already loaded and not free, so the existing player is kept rather than
        // rebuilt.
        if ((tracks[ch] == snd_idx) && (states[ch] != 0)) {
            return;
        }
        unloadChannel(ch);
        channels[ch] = players[snd_idx];
        if (channels[ch] == null) {
            if (dataBlobs[snd_idx] == null) {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(dataBlobs[snd_idx]);
            // Called with the slot's recorded byte size just before the player is created from the
            // stream.
            Engine.prepareSoundData(sizes[snd_idx]);
            channels[ch] = javax.microedition.sound.Manager.createPlayer(stream);
        }
        // Player creation can still yield null, and then the channel is left free (state 0) by the
        // unloadChannel call above.
        if (channels[ch] == null) {
            return;
        }
        channels[ch].prepare();
        states[ch] = 1;
        tracks[ch] = snd_idx;
    }

    static boolean hasData(int snd_id) {
        // True if either raw bytes or a cached player exists for the id; each array's length is
        // checked before it is indexed.
        return (((dataBlobs != null) && (snd_id < dataBlobs.length) &&
                (dataBlobs[snd_id] != null)) || ((players != null) &&
                (snd_id < players.length) && (players[snd_id] != null)));
    }

    /**
     * The argument is used as a slot index. Every channel whose track equals it is freed, and a
     * player built from raw bytes is closed.
     */
    static void release(int ch) {
        if ((ready == false) || (ch < 0)) {
            return;
        }
        dataBlobs[ch] = null;
        // Captured before the slot is cleared, so the loop below can tell the cached player apart
        // from others and avoid closing it a second time.
        javax.microedition.sound.Player2 cached = players[ch];
        if ((players != null) && (players[ch] != null)) {
            players[ch].close();
        }
        players[ch] = null;
        for (int i = 0; i < channelCount; i++) {
            if (ch == getTrack(i)) {
                states[i] = 0;
                if ((channels[i] != null) && (channels[i] != cached)) {
                    channels[i].close();
                }
                channels[i] = null;
            }
        }
    }

    protected static boolean isBusy(int ch) {
        // Needs init first and a bound player, and it reports busy only while that player's state
        // is 400.
        return ready && (channels[ch] != null) &&
                (channels[ch].getState() == 400);
    }

    /**
     * Reads the loaded track's index and closes the player only when that index is negative or
     * the player is not its cached one. Cached players stay open for reuse.
     */
    private static void unloadChannel(int ch) {
        if (ready == false) {
            return;
        }
        if (channels[ch] != null) {
            // The player is rewound and deallocated even when it is kept open as a cached player,
            // so a later reuse starts from the beginning.
            channels[ch].rewind();
            channels[ch].deallocate();
            int snd = tracks[ch];
            if ((snd < 0) || (players[snd] != channels[ch])) {
                channels[ch].close();
            }
            channels[ch] = null;
        }
        // The channel is marked free even when no player was bound.
        states[ch] = 0;
    }

    static int getTrack(int ch) {
        // Returns -1 before init or after shutdown, when tracks is null or ready is false.
        if (ready && (tracks != null)) {
            return tracks[ch];
        }
        return -1;
    }

    private static int wrapIndex(int i) {
        // Brings any int into 0..6 by repeated steps of 7; for example, 9 becomes 2 and -1 becomes
        // 6.
        while (i >= 7) {
            i -= 7;
        }
        while (i < 0) {
            i += 7;
        }
        return i;
    }

    static void shutdown() {
        // Stops are queued first so that channels still playing are rewound if the queue is
        // drained before the players are unloaded.
        stopAll();
        int i;
        for (i = 0; i < channelCount; i++) {
            unloadChannel(i);
        }
        channels = null;
        // ready is cleared before the remaining arrays are nulled, so later enqueue, setData,
        // release and processQueue calls return early.
        ready = false;
        for (i = 0; i < slotCount; i++) {
            dataBlobs[i] = null;
        }
        dataBlobs = null;
        sizes = null;
        for (i = 0; i < slotCount; i++) {
            if (players[i] != null) {
                players[i].close();
            }
            players[i] = null;
        }
        tracks = null;
        startTimes = null;
        states = null;
        loopStarts = null;
        volumes = null;
        thread = null;
        queue = null;
        cursors = null;
        queueLengths = null;
    }

    static void startThread() {
        // Returns when there is no thread, or when the thread is already running.
        if ((thread == null) || thread.isAlive()) {
            return;
        }
        thread.start();
    }

    private static synchronized void enqueue(int ch, int cmd, int snd, int start,
                                int loop, int vol) {
        if (ready == false) {
            return;
        }
        // When the buffer already holds 7 commands, the oldest one is discarded by advancing the
        // head, which makes room for the new entry.
        if (queueLengths[ch] >= 7) {
            cursors[ch] = wrapIndex(cursors[ch] + 1);
            queueLengths[ch]--;
        }
        int k = cursors[ch];
        int q_size = queueLengths[ch];
        // The new entry goes just after the last queued one; for example, head 5 with length 3
        // gives slot wrapIndex(8) = 1.
        int i = k + q_size;
        i = wrapIndex(i);
        // Drop older queued commands superseded by this one
        for (int j = 0; j < q_size; j++) {
            // Walks backward over every queued entry, from i-1 down to the head.
            int ofs = queueOffset(ch, wrapIndex(i - j - 1));
            if ((queue[ofs] == cmd) &&
                    (((cmd != 3) && (cmd != 1)) || (queue[ofs + 2] >= start))) {
                queue[ofs] = 0;
            }
        }
        k = queueOffset(ch, i);
        queue[k] = cmd;
        queue[k + 1] = snd;
        queue[k + 2] = start;
        queue[k + 3] = loop;
        queue[k + 4] = vol;
        queueLengths[ch]++;
    }

    /**
     * The stops are drained here only when sound is muted; otherwise the worker thread picks
     * them up.
     */
    static void stopAll() {
        for (int i = 0; i < channelCount; i++) {
            stopChannel(i);
        }
        if (Engine.soundMuted) {
            processQueue();
        }
    }

    static void stopAllSafe() {
        try {
            stopAll();
            if (Engine.soundMuted) {
                processQueue();
            }
        } catch (Exception e) {
        }
    }

    private static synchronized void processQueue() {
        if (ready == false) {
            return;
        }
        for (int ch = 0; ch < channelCount; ch++) {
            // A channel marked playing whose player is no longer busy is moved back to prepared,
            // so that prepareChannel's priority check and the pause command stop treating it as
            // playing. An exception while polling counts as not busy.
            if ((queueLengths[ch] > 0) && (states[ch] == 2)) {
                boolean busy = false;
                try {
                    busy = isBusy(ch);
                } catch (Exception e) {
                }
                if (busy == false) {
                    states[ch] = 1;
                }
            }
            // Drains every queued command for this channel in one pass, always from the head
            // entry.
            while (queueLengths[ch] > 0) {
                try {
                    int cmd = queueField(ch, 0);
                    // 1 = prepare, 2 = unload, 3 = play, 4 = stop, 5 = pause, 6 = resume
                    switch (cmd) {
                        case 1: {
                            prepareChannel(ch);
                        }
                        break;
                        case 2: {
                            unloadChannel(ch);
                        }
                        break;
                        case 3: {
                            // While sound is muted, a play command is consumed without loading or
                            // starting anything.
                            if (!Engine.soundMuted) {
                                prepareChannel(ch);
                                if ((!Engine.soundMuted) &&
                                        (states[ch] == 1) &&
                                        (channels[ch] != null)) {
                                    int snd = queueField(ch, 1);
                                    int start = queueField(ch, 2);
                                    int reps = queueField(ch, 4);
                                    int loop_start = queueField(ch, 3);
                                    // A repeat value of 0 passes -1 to setLoopCount; any other
                                    // value is passed through unchanged.
                                    if (reps == 0) {
                                        channels[ch].setLoopCount(-1);
                                    } else {
                                        channels[ch].setLoopCount(reps);
                                    }
                                    channels[ch].start();
                                    // The channel's bookkeeping is recorded only after start()
                                    // returns; if start throws, the catch below leaves the channel
                                    // in the prepared state.
                                    states[ch] = 2;
                                    loopStarts[ch] = loop_start;
                                    volumes[ch] = reps;
                                    startTimes[ch] = start;
                                    tracks[ch] = snd;
                                }
                            }
                        }
                        break;
                        case 4: {
                            if (channels[ch] != null) {
                                // Stop keeps the player loaded and only rewinds it, so a later
                                // play of the same slot skips reloading it.
                                channels[ch].rewind();
                                states[ch] = 1;
                            }
                        }
                        break;
                        case 5: {
                            // Pause only acts on a playing channel, and it rewinds the player as
                            // well, so resuming starts the sound from the beginning.
                            if ((states[ch] == 2) &&
                                    (channels[ch] != null)) {
                                channels[ch].rewind();
                                states[ch] = 3;
                            }
                        }
                        break;
                        case 6: {
                            if ((states[ch] == 3) && (channels[ch] != null)) {
                                channels[ch].start();
                                states[ch] = 2;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                // The head advances even when the command threw, so a failing entry cannot block
                // the queue.
                cursors[ch] = wrapIndex(cursors[ch] + 1);
                queueLengths[ch]--;
            }
        }
    }

    private static final int queueOffset(int ch, int index) {
        // Each channel owns 7 × 5 = 35 ints; for example, channel 2 entry 3 starts at 70 + 15 =
        // 85, and the last field in the buffer is 104, which fits the 105-int array.
        return ch * 7 * 5 + index * 5;
    }

    private static final int queueField(int ch, int field) {
        // Reads a field of the head entry, the command that is about to be processed.
        return queue[queueOffset(ch, cursors[ch]) + field];
    }

    static void setData(byte[] data, int size, int idx) {
        if (ready == false) {
            return;
        }
        // Bytes are only stored here; a player is built from them later, in prepareChannel.
        dataBlobs[idx] = data;
        sizes[idx] = size;
    }

    static void init() {
        channels = new javax.microedition.sound.Player2[channelCount];
        players = new javax.microedition.sound.Player2[38];
        tracks = new int[channelCount];
        startTimes = new int[channelCount];
        states = new int[channelCount];
        loopStarts = new int[channelCount];
        volumes = new int[channelCount];
        queue = new int[105];
        cursors = new int[channelCount];
        queueLengths = new int[channelCount];
        for (int i = 0; i < channelCount; i++) {
            // Setting -1 makes getTrack report no loaded sound, and it makes unloadChannel close
            // any player that is bound without a track.
            tracks[i] = -1;
            cursors[i] = 0;
            queueLengths[i] = 0;
        }
        slotCount = 38;
        dataBlobs = new byte[slotCount][];
        sizes = new int[slotCount];
        ready = true;
        // The worker is created and started right away, so commands posted after init are drained
        // within about 40 ms.
        instance = new SoundManager();
        thread = new Thread(instance);
        thread.start();
    }

    static void enqueuePlay(int ch, int snd_id, int reps, int start) {
        if (snd_id < 0) {
            return;
        }
        // The loop-start field is fixed at 100, and the repeat count goes into the last field of
        // the entry.
        enqueue(ch, 3, snd_id, start, 100, reps);
    }

    final void attach(Scene scene) {
        target = scene;
        // Because reset left finished set, this call always takes effect: it sets the index to -1,
        // so nothing plays until play is called with a real index.
        play(-1, -1);
    }

    final void update(int dt) {
        if ((finished) || (currentIndex < 0)) {
            return;
        }
        elapsed += dt;
        // The duration of the current frame is its tick count times frameMs; for example, 3 ticks
        // at 40 ms gives 120 ms.
        final int frameDuration = (currentIndex >= 0) ?
                target.getFrameTicks(currentIndex, frame) * frameMs :
                0;
        if (elapsed < frameDuration) {
            return;
        }
        // The overflow is carried into the next frame, so 130 ms elapsed against 120 leaves 10. At
        // most one frame is advanced per call.
        elapsed -= frameDuration;
        if (frame < (target.getFrameCount(currentIndex) - 1)) {
            frame += 1;
        } else if (repeatCount == 0) {
            finished = true;
        } else {
            // A negative count is never decremented, so the animation loops indefinitely.
            if (repeatCount > 0) {
                repeatCount -= 1;
            }
            frame = 0;
        }
    }

    final int setFrame(int frame) {
        if (currentIndex < 0) {
            frame = -1;
        } else {
            final int count = getFrameCount();
            // Wraps an overrun frame by subtracting the count; for example, frame 9 with 4 frames
            // becomes 1. A zero count skips the loop.
            while (count > 0 && frame >= count) {
                frame -= count;
            }
            this.frame = frame;
            elapsed = 0;
        }
        // Returns the wrapped frame, or -1 when no animation is set; in that case the stored frame
        // is left unchanged.
        return frame;
    }

    final void reset() {
        posX = 0;
        posY = 0;
        currentIndex = -1;
        frame = 0;
        target = null;
        elapsed = 0;
        // Combined with finished set to true, this leaves the object idle until play starts an
        // animation.
        repeatCount = 1;
        finished = true;
        pendingPitch = -1;
        pendingVolume = -1;
    }

    final void apply() {
        if (currentIndex < 0) {
            return;
        }
        // A value of -1 means unset. When the pitch is set it selects slot 11 and also writes the
        // volume there; when only the volume is set it uses slot 10 instead.
        if (pendingPitch != -1) {
            Engine.selectSlot(11);
            Engine.slotParams[11][1] =
                    pendingPitch;
            if (pendingVolume != -1) {
                Engine.slotParams[11][2] =
                        pendingVolume;
            }
        } else if (pendingVolume != -1) {
            Engine.selectSlot(10);
            Engine.slotParams[10][1] =
                    pendingVolume;
        }
        target.draw(Engine.drawLayer, currentIndex, frame, posX, posY, 0);
        // These render-flag bits are cleared after the draw, so later draws no longer see them.
        Engine.renderFlags &= ~0xde0;
    }

    final int getFrameCount() {
        return (currentIndex >= 0) ?
                target.getFrameCount(currentIndex) :
                -1;
    }

    final boolean isDone() {
        // With no animation it reports done, and while looping forever it never reports done.
        return (currentIndex < 0) ? true :
                (repeatCount < 0) ? false : finished;
    }

    final void play(int snd_idx, int reps) {
        // Calling again with the same index while the animation is running does nothing, so the
        // frame and the repeat count continue unchanged.
        if (finished || (snd_idx != currentIndex)) {
            currentIndex = snd_idx;
            setFrame(0);
            // reps is the total number of passes: 1 plays once, 3 plays three times, and 0 gives
            // -1, which loops forever.
            repeatCount = (reps - 1);
            finished = false;
        }
    }

    @Override
    public final void run() {
        // Drains the queues about every 40 ms and exits after shutdown has cleared the thread
        // field; exceptions from sleep are ignored.
        while (thread != null) {
            processQueue();
            try {
                Thread.sleep(40L);
            } catch (Exception e) {
            }
        }
    }

}
