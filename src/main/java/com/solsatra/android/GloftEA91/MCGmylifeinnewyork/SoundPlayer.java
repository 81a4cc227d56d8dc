/*
 * Does two jobs on separate state. The static part loads up to 34 sound clips and plays them on a
 * fixed number of channels. playSlot and stopSlot put five-int commands into each channel's ring
 * queue. processCommands drains those queues, either on the worker thread started by initPlayers
 * or when startWorker is called, and drives the players through startSound and clearSlot.
 * initPlayers must run first, because loading and queuing do nothing until it sets initialized.
 * Each instance steps through the frames of one Level track: updateTrack advances time and render
 * paints the current frame.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import java.io.ByteArrayInputStream;

final class SoundPlayer implements Runnable
{
    private static byte[][] soundData;
    private static javax.microedition.sound.Player2[] players;
    private static javax.microedition.sound.Player2[] cachedPlayers;
    /**
     * Per-channel id of the sound it holds, or -1 when empty.
     */
    private static int[] slotSound;
    private static int[] slotPriority;
    /**
     * Per-channel state: 0 empty, 1 loaded but not started, 2 started, 3 halted by command 5 and
     * restartable by command 6.
     */
    private static int[] slotState;
    private static int[] slotVolume;
    private static int[] slotLoop;
    /**
     * Ring storage for every channel's queued commands; commandIndex gives the layout.
     */
    private static int[] commandBuf;
    /**
     * Index of each channel's oldest queued command. After initPlayers it changes only inside the
     * synchronized enqueue and read methods, as does cmdCount.
     */
    private static int[] cmdHead;
    private static int[] cmdCount;
    /**
     * Set while a threaded drain runs, so an overlapping processCommands call returns at once.
     */
    private static boolean processing;
    private static boolean initialized;
    private static int volume;
    /**
     * Number of sound ids, set to 34 by initPlayers.
     */
    private static int slotCount;
    private static int[] slotResource;
    private static int frameIntervalMs;
    public static int noSound;
    private static final int maxSlots;
    Level level;
    int trackIndex;
    int originX;
    int originY;
    int trackPos;
    int drawLayer;
    private int mode;
    private int accumulator;
    private int loopsLeft;
    private boolean ended;
    private int slotLoopId;
    private int effectId;
    /**
     * Palette used only while render paints, or -1 to keep the level's own.
     */
    int pendingSlot;
    private static int[] cmdTemp;
    private static SoundPlayer instance;
    private static Thread worker;
    
    /**
     * Stores sound soundId from archive chunkPath. A null or empty chunk leaves the entry
     * untouched. With preloading, a player is built now and the raw bytes are dropped, so only
     * the cached player remains.
     */
    static final void loadSound(final String chunkPath, final int soundId) {
        final boolean preload = GameFlags.preloadPlayers;
        // A negative id returns before any chunk is opened.
        if (GameFlags.soundEnabled && initialized && soundId >= 0) {
            GameEngine.openChunkPath(chunkPath);
            final byte[] fetchChunk = GameEngine.fetchChunk(soundId);
            final int spriteFlag = GameEngine.spriteFlag;
            if (GameFlags.soundEnabled && initialized && fetchChunk != null && fetchChunk.length > 0) {
                SoundPlayer.soundData[soundId] = fetchChunk;
                SoundPlayer.slotResource[soundId] = spriteFlag;
                if (GameFlags.preloadPlayers && preload) {
                    final ByteArrayInputStream stream = new ByteArrayInputStream(SoundPlayer.soundData[soundId]);
                    GameEngine.resourceString(SoundPlayer.slotResource[soundId]);
                    SoundPlayer.cachedPlayers[soundId] = javax.microedition.sound.Manager.createPlayer(stream);
                    if (GameFlags.prefetchOnLoad && GameFlags.keepPrefetched) {
                        SoundPlayer.cachedPlayers[soundId].prepare();
                    }
                    SoundPlayer.soundData[soundId] = null;
                }
            }
        }
    }
    
    /**
     * Closes the cached player for sound soundId. Any channel still holding that sound drops
     * its reference and goes to state 0, so it cannot use the closed player.
     */
    static void releaseSlot(final int soundId) {
        if (!GameFlags.soundEnabled || !SoundPlayer.initialized || soundId < 0) {
            return;
        }
        SoundPlayer.soundData[soundId] = null;
        if (GameFlags.preloadPlayers) {
            if (SoundPlayer.cachedPlayers != null && SoundPlayer.cachedPlayers[soundId] != null) {
                SoundPlayer.cachedPlayers[soundId].close();
            }
            SoundPlayer.cachedPlayers[soundId] = null;
            for (int i = 0; i < SoundPlayer.maxSlots; ++i) {
                if (soundId == getSlotSound(i)) {
                    SoundPlayer.slotState[i] = 0;
                    SoundPlayer.players[i] = null;
                }
            }
        }
        GameEngine.initFlags();
    }
    
    /**
     * Loaded means raw bytes or a cached player exist for soundId. An index past either table
     * counts as not loaded.
     */
    static boolean isSlotLoaded(final int soundId) {
        return (SoundPlayer.soundData != null && soundId < SoundPlayer.soundData.length && SoundPlayer.soundData[soundId] != null) || (SoundPlayer.cachedPlayers != null && soundId < SoundPlayer.cachedPlayers.length && SoundPlayer.cachedPlayers[soundId] != null);
    }
    
    SoundPlayer() {
        this.reset();
    }
    
    /**
     * In both branches no track stays active, so render and updateTrack do nothing until setTrack
     * picks one.
     */
    final void setLevel(final Level level) {
        this.level = level;
        if (level != null) {
            this.setTrack(SoundPlayer.noSound, -1);
        }
        else {
            this.trackIndex = SoundPlayer.noSound;
        }
    }
    
    /**
     * Frame duration from the level times frameIntervalMs. At 25 fps a duration of 3 gives 3 * 40
     * = 120 ms. With no track it is 0.
     */
    private int currentDelay() {
        return (this.trackIndex >= 0) ? (this.level.getFrameDuration(this.trackIndex, this.trackPos) * SoundPlayer.frameIntervalMs) : 0;
    }
    
    /**
     * elapsedMs is elapsed milliseconds. It is added after stepping, so time from this call
     * moves frames only on the next call.
     */
    final void updateTrack(final int elapsedMs) {
        if (this.ended || this.trackIndex < 0) {
            return;
        }
        int delay = this.currentDelay();
        // With pauseOnZeroDelay, a zero-length frame holds the track still. Time is not
        // accumulated either, because the return comes before the add.
        if (GameFlags.pauseOnZeroDelay && delay == 0) {
            return;
        }
        // Single-step mode moves at most one frame per call and keeps any surplus time for later
        // calls.
        if (GameFlags.singleStepAnimation) {
            if (this.accumulator >= delay) {
                this.accumulator -= delay;
                if (this.trackPos < this.level.getFrameCount(this.trackIndex) - 1) {
                    ++this.trackPos;
                }
                else if (this.loopsLeft == 0) {
                    this.ended = true;
                }
                else {
                    if (this.loopsLeft > 0) {
                        --this.loopsLeft;
                    }
                    this.trackPos = 0;
                }
            }
        }
        else {
            // Consumes as many frames as the accumulated time covers, rereading the delay after
            // each step because every frame can have its own duration.
            while (this.accumulator >= delay) {
                this.accumulator -= delay;
                if (this.trackPos < this.level.getFrameCount(this.trackIndex) - 1) {
                    ++this.trackPos;
                }
                else {
                    if (this.loopsLeft == 0) {
                        this.ended = true;
                        break;
                    }
                    if (this.loopsLeft > 0) {
                        --this.loopsLeft;
                    }
                    this.trackPos = 0;
                }
                delay = this.currentDelay();
                if (GameFlags.pauseOnZeroDelay && delay == 0) {
                    break;
                }
            }
        }
        this.accumulator += elapsedMs;
    }
    
    /**
     * Swaps 1 with 2, 4 with 5 and 6 with 7, and keeps 0 and 3. Any other value leaves the old
     * mode in place. The stored value is passed to paintFrame as its mode argument.
     */
    final void setMode(final int mode) {
        switch (mode) {
            case 0: {
                this.mode = 0;
                break;
            }
            case 1: {
                this.mode = 2;
                break;
            }
            case 2: {
                this.mode = 1;
                break;
            }
            case 3: {
                this.mode = 3;
                break;
            }
            case 4: {
                this.mode = 5;
                break;
            }
            case 5: {
                this.mode = 4;
                break;
            }
            case 6: {
                this.mode = 7;
                break;
            }
            case 7: {
                this.mode = 6;
                break;
            }
        }
    }
    
    /**
     * With restart set, switching to no track first gets past setTrack's same-track check, so
     * the track restarts.
     */
    final void selectTrack(final int track, final int plays, final boolean restart) {
        if (restart) {
            this.setTrack(SoundPlayer.noSound, 1);
        }
        this.setTrack(track, plays);
    }
    
    /**
     * Leaves no track with ended set, so isFinished is true and render and updateTrack do nothing.
     * Each effect id is cleared only when its flag is on.
     */
    final void reset() {
        this.originY = (this.originX = 0);
        this.trackIndex = SoundPlayer.noSound;
        this.trackPos = 0;
        this.level = null;
        this.mode = 0;
        this.accumulator = 0;
        this.loopsLeft = 1;
        this.pendingSlot = -1;
        this.ended = true;
        if (GameFlags.paletteEffects) {
            this.effectId = -1;
        }
        if (GameFlags.slotEffects) {
            this.slotLoopId = -1;
        }
    }
    
    final void render() {
        if (this.trackIndex < 0 || this.ended) {
            return;
        }
        if (GameFlags.paletteEffects || GameFlags.slotEffects) {
            // Palette effects use effect 11, with the palette id on all slots and the loop id, if
            // any, on slot 2. Slot effects alone use effect 10 with the loop id on slot 1. Effects
            // are cleared after painting so they do not carry into other drawing.
            if (GameFlags.paletteEffects && this.effectId != -1) {
                GameEngine.setEffect(11);
                GameEngine.setAllSlots(this.effectId);
                if (GameFlags.slotEffects && this.slotLoopId != -1) {
                    GameEngine.setSlot(2, this.slotLoopId);
                }
            }
            else if (GameFlags.slotEffects && this.slotLoopId != -1) {
                GameEngine.setEffect(10);
                GameEngine.setSlot(1, this.slotLoopId);
            }
        }
        // The level's palette is swapped only for this paint and then restored, so other users of
        // the same level keep theirs.
        if (this.pendingSlot != -1) {
            final int savedPalette = this.level.palette;
            this.level.setPalette(this.pendingSlot);
            this.level.paintFrame(GameEngine.graphics, this.trackIndex, this.trackPos, this.originX, this.originY, this.mode);
            this.level.setPalette(savedPalette);
        }
        else {
            this.level.paintFrame(GameEngine.graphics, this.trackIndex, this.trackPos, this.originX, this.originY, this.mode);
        }
        if (GameFlags.paletteEffects || GameFlags.slotEffects) {
            GameEngine.clearEffects();
        }
    }
    
    final int getTrackIndex() {
        return this.trackIndex;
    }
    
    final int getTrackPos() {
        return this.trackPos;
    }
    
    /**
     * A track with a negative loopsLeft, from plays of 0 or less, never reports finished.
     */
    final boolean isFinished() {
        return this.trackIndex < 0 || (this.loopsLeft >= 0 && this.ended);
    }
    
    final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }
    
    final Level getLevel() {
        return this.level;
    }
    
    /**
     * plays is the number of plays, and loopsLeft becomes plays - 1, so a plays of 0 or less
     * loops forever.
     * Asking for the track already running is ignored, which keeps its position.
     */
    final void setTrack(final int trackIndex, final int plays) {
        if (!this.ended && trackIndex == this.trackIndex) {
            return;
        }
        this.trackIndex = trackIndex;
        if (this.trackIndex >= 0) {
            int frameCount;
            if (this.trackIndex >= 0) {
                frameCount = this.level.getFrameCount(this.trackIndex);
            }
            else {
                frameCount = -1;
            }
            int pos;
            // For a non-negative frame count the loop body never runs, so the position starts at
            // 0.
            for (pos = 0; pos > frameCount; pos -= frameCount) {}
            this.trackPos = pos;
            this.accumulator = 0;
        }
        // Example: plays 3 gives loopsLeft 2, meaning two restarts after the first pass. A
        // negative track still clears ended, but the accumulator is left as it was.
        this.loopsLeft = plays - 1;
        this.ended = false;
    }
    
    /**
     * out[5] gets the queued count before the pop, so a command is present only when that count
     * is positive. Fields 0 to 4 then hold the popped command.
     */
    private static synchronized void readCommand(final int channel, final int[] out) {
        out[5] = SoundPlayer.cmdCount[channel];
        if (SoundPlayer.cmdCount[channel] > 0) {
            System.arraycopy(SoundPlayer.commandBuf, commandIndex(channel, SoundPlayer.cmdHead[channel]), out, 0, 5);
            SoundPlayer.cmdHead[channel] = wrapIndex(SoundPlayer.cmdHead[channel] + 1);
            SoundPlayer.cmdCount[channel]--;
        }
    }
    
    /**
     * In threaded mode it starts the worker only if one exists and is not alive. Otherwise it
     * drains every queue on the caller's thread, so without threading, queued commands wait until
     * the next call.
     */
    static void startWorker() {
        if (GameFlags.threadedSound) {
            if (SoundPlayer.worker != null && !SoundPlayer.worker.isAlive()) {
                SoundPlayer.worker.start();
            }
        }
        else {
            processCommands();
        }
    }
    
    /**
     * Brings index into 0 to commandQueueLength - 1. With a length of 8, 9 becomes 1 and -1
     * becomes 7. The length must be positive, or the first loop never ends.
     */
    private static final int wrapIndex(int index) {
        while (index >= GameFlags.commandQueueLength) {
            index -= GameFlags.commandQueueLength;
        }
        while (index < 0) {
            index += GameFlags.commandQueueLength;
        }
        return index;
    }
    
    // Each queued command takes five ints: type, sound, priority, volume, loop count.
    private static final int commandIndex(final int channel, final int entry) {
        // Each channel owns commandQueueLength * 5 ints. With a length of 8, entry 3 of channel 2
        // starts at 80 + 15 = 95.
        return GameFlags.commandQueueLength * channel * 5 + entry * 5;
    }
    
    /**
     * Appends to the channel's ring. Does nothing before initPlayers.
     */
    private static synchronized void enqueueCommand(final int channel, final int type, final int sound, final int priority, final int volume, final int loops) {
        if (SoundPlayer.initialized) {
            // A full ring drops its oldest command to make room for the new one.
            if (SoundPlayer.cmdCount[channel] >= GameFlags.commandQueueLength) {
                SoundPlayer.cmdHead[channel] = wrapIndex(SoundPlayer.cmdHead[channel] + 1);
                SoundPlayer.cmdCount[channel]--;
            }
            final int head = SoundPlayer.cmdHead[channel];
            final int count = SoundPlayer.cmdCount[channel];
            final int tail = wrapIndex(head + count);
            // Walks queued commands from newest to oldest and turns any of the same type into type
            // 0, which processCommands matches to no action. For play (3) and start (1), only
            // entries whose priority value is at least the new one are cancelled. Example: a
            // queued play at priority 2 is kept when a play at priority 5 arrives.
            for (int i = 0; i < count; ++i) {
                final int commandIndex = commandIndex(channel, wrapIndex(tail - i - 1));
                if (SoundPlayer.commandBuf[commandIndex] == type && ((type != 3 && type != 1) || SoundPlayer.commandBuf[commandIndex + 2] >= priority)) {
                    SoundPlayer.commandBuf[commandIndex] = 0;
                }
            }
            // The new command goes at tail, one past the newest queued entry.
            final int commandIndex = commandIndex(channel, tail);
            SoundPlayer.commandBuf[commandIndex] = type;
            SoundPlayer.commandBuf[commandIndex + 1] = sound;
            SoundPlayer.commandBuf[commandIndex + 2] = priority;
            SoundPlayer.commandBuf[commandIndex + 3] = volume;
            SoundPlayer.commandBuf[commandIndex + 4] = loops;
            ++SoundPlayer.cmdCount[channel];
        }
    }
    
    private static void processCommands() {
        if (!GameFlags.soundEnabled || !SoundPlayer.initialized) {
            return;
        }
        // In threaded mode the flag is tested and set under the class lock, so only one drain runs
        // at a time.
        if (GameFlags.threadedSound) {
            synchronized (SoundPlayer.class) {
                if (SoundPlayer.processing) {
                    return;
                }
                SoundPlayer.processing = true;
            }
        }
        for (int i = 0; i < SoundPlayer.maxSlots; ++i) {
            readCommand(i, SoundPlayer.cmdTemp);
            if (SoundPlayer.cmdTemp[5] > 0) {
                // A channel marked started is rechecked first. Unless its player reports state
                // 400, it falls back to 1, so it no longer blocks startSound's priority test.
                if (SoundPlayer.slotState[i] == 2) {
                    boolean playing = false;
                    try {
                        playing = GameFlags.soundEnabled && SoundPlayer.initialized && i < SoundPlayer.maxSlots && SoundPlayer.players[i] != null && SoundPlayer.players[i].getState() == 400;
                    }
                    catch (Exception ex) {}
                    if (!playing) {
                        SoundPlayer.slotState[i] = 1;
                    }
                }
                // Commands run until readCommand reports an empty queue. Each one is inside its
                // own try, so a failing command does not stop the rest.
                while (SoundPlayer.cmdTemp[5] > 0) {
                    try {
                        switch (SoundPlayer.cmdTemp[0]) {
                            // Type 1 loads the sound onto the channel without starting it.
                            case 1: {
                                startSound(i, SoundPlayer.cmdTemp[1], SoundPlayer.cmdTemp[2]);
                                break;
                            }
                            case 3: {
                                final int sound = SoundPlayer.cmdTemp[1];
                                final int priority = SoundPlayer.cmdTemp[2];
                                final int loops = SoundPlayer.cmdTemp[4];
                                final int volume = SoundPlayer.cmdTemp[3];
                                // Play loads the sound and starts it only if the channel ends in
                                // state 1. That happens when startSound took it, or when the same
                                // sound was already loaded and stopped. A refused or missing sound
                                // leaves state 2 or 0 and nothing starts.
                                if (GameFlags.soundEnabled && !GameEngine.paused) {
                                    startSound(i, sound, priority);
                                    if (GameEngine.paused || SoundPlayer.slotState[i] != 1) {
                                        break;
                                    }
                                    if (SoundPlayer.players[i] != null) {
                                        // A loop count of 0 is passed to the player as -1, and any
                                        // other value is passed unchanged.
                                        if (loops == 0) {
                                            SoundPlayer.players[i].setLoopCount(-1);
                                        }
                                        else {
                                            SoundPlayer.players[i].setLoopCount(loops);
                                        }
                                        // The level is global volume times command volume scaled
                                        // down by 100: with 100 and 50 it is 100 * 50 * 100 /
                                        // 10000 = 50.
                                        if (GameFlags.volumeControlEnabled) {
                                            ((javax.microedition.sound.control.VolumeControl) ((javax.microedition.sound.Controllable) SoundPlayer.players[i]).getControl("VolumeControl")).setLevel(SoundPlayer.volume * volume * 100 / 10000);
                                        }
                                        if (GameFlags.rewindOnPlay) {
                                            SoundPlayer.players[i].seek(0L);
                                        }
                                        SoundPlayer.players[i].start();
                                        SoundPlayer.slotState[i] = 2;
                                        SoundPlayer.slotVolume[i] = volume;
                                        SoundPlayer.slotLoop[i] = loops;
                                        SoundPlayer.slotPriority[i] = priority;
                                        SoundPlayer.slotSound[i] = sound;
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    break;
                                }
                            }
                            // Type 4 rewinds and marks the channel not started but keeps its
                            // player. Type 5 does the same only on a started channel and marks it
                            // 3, which type 6 restarts. Type 2 releases the player through
                            // clearSlot.
                            case 4: {
                                if (SoundPlayer.players[i] != null) {
                                    SoundPlayer.players[i].rewind();
                                    SoundPlayer.slotState[i] = 1;
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                if (SoundPlayer.slotState[i] == 2 && SoundPlayer.players[i] != null) {
                                    SoundPlayer.players[i].rewind();
                                    SoundPlayer.slotState[i] = 3;
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (SoundPlayer.slotState[i] == 3 && SoundPlayer.players[i] != null) {
                                    SoundPlayer.players[i].start();
                                    SoundPlayer.slotState[i] = 2;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                clearSlot(i);
                                break;
                            }
                        }
                    }
                    catch (Exception ex2) {}
                    readCommand(i, SoundPlayer.cmdTemp);
                }
            }
        }
        if (GameFlags.threadedSound) {
            synchronized (SoundPlayer.class) {
                SoundPlayer.processing = false;
            }
        }
    }
    
    /**
     * Plays sound on channel at the given priority. It refuses when the channel is playing a
     * sound with a lower priority value, or already holds the same sound.
     */
    private static void startSound(final int channel, final int sound, final int priority) {
        final int noState = -1;
        if (!GameFlags.soundEnabled || (SoundPlayer.slotState[channel] == 2 && SoundPlayer.slotPriority[channel] < priority) || (SoundPlayer.slotSound[channel] == sound && SoundPlayer.slotState[channel] != 0)) {
            return;
        }
        final int previousSound = SoundPlayer.slotSound[channel];
        // The channel is cleared before a new player is chosen, so if no player can be had the
        // channel is left empty in state 0.
        clearSlot(channel);
        if (GameFlags.preloadPlayers) {
            // With preloading, the shared cached player for the sound is reused. When there is
            // none, or preloading is off, a new player is built from the raw bytes.
            SoundPlayer.players[channel] = SoundPlayer.cachedPlayers[sound];
        }
        if (SoundPlayer.players[channel] == null) {
            if (SoundPlayer.soundData[sound] == null) {
                return;
            }
            final ByteArrayInputStream stream = new ByteArrayInputStream(SoundPlayer.soundData[sound]);
            GameEngine.resourceString(SoundPlayer.slotResource[sound]);
            SoundPlayer.players[channel] = javax.microedition.sound.Manager.createPlayer(stream);
        }
        if (SoundPlayer.players[channel] != null) {
            final boolean prefetch = GameFlags.prefetchOnLoad;
            if (!GameFlags.keepPrefetched) {
                SoundPlayer.players[channel].prepare();
            }
            SoundPlayer.slotState[channel] = 1;
            SoundPlayer.slotSound[channel] = sound;
            // After switching, the previous sound's cached player is rewound if it reports state
            // 400.
            if (previousSound >= 0 && previousSound < SoundPlayer.slotCount && GameFlags.preloadPlayers) {
                int state = noState;
                if (GameFlags.soundEnabled && SoundPlayer.initialized && previousSound >= 0 && previousSound < SoundPlayer.slotCount && SoundPlayer.cachedPlayers != null && SoundPlayer.cachedPlayers[previousSound] != null) {
                    state = SoundPlayer.cachedPlayers[previousSound].getState();
                }
                if (state == 400) {
                    SoundPlayer.cachedPlayers[previousSound].rewind();
                }
            }
        }
    }
    
    /**
     * Rewinds the channel's player and frees it unless keepPrefetched is set. It closes the player
     * unless it is a cached player held in cachedPlayers, which stays open for later reuse. State
     * and sound are reset even when the channel has no player.
     */
    private static void clearSlot(final int channel) {
        if (!GameFlags.soundEnabled || !SoundPlayer.initialized) {
            return;
        }
        if (SoundPlayer.players[channel] != null) {
            SoundPlayer.players[channel].rewind();
            if (!GameFlags.keepPrefetched) {
                SoundPlayer.players[channel].deallocate();
            }
            if (!GameFlags.preloadPlayers || SoundPlayer.slotSound[channel] < 0 || SoundPlayer.cachedPlayers[SoundPlayer.slotSound[channel]] == null) {
                SoundPlayer.players[channel].close();
            }
            SoundPlayer.players[channel] = null;
            GameEngine.initFlags();
        }
        SoundPlayer.slotState[channel] = 0;
        SoundPlayer.slotSound[channel] = -1;
    }
    
    /**
     * Queues type 4, so the channel stops only when its queue is next drained.
     */
    static final void stopSlot(final int channel) {
        if (GameFlags.soundEnabled) {
            enqueueCommand(channel, 4, -1, -1, -1, -1);
        }
    }
    
    /**
     * Returns -1 before initPlayers has run.
     */
    static int getSlotSound(final int channel) {
        return (SoundPlayer.initialized && SoundPlayer.slotSound != null) ? SoundPlayer.slotSound[channel] : -1;
    }
    
    /**
     * Resets the global volume to 100 and reapplies each channel's stored command volume, which at
     * a global 100 becomes the level unchanged. An exception ends the pass for the remaining
     * channels.
     */
    static void updateVolume() {
        if (!GameFlags.soundEnabled || !SoundPlayer.initialized) {
            return;
        }
        SoundPlayer.volume = 100;
        try {
            for (int i = 0; i < SoundPlayer.maxSlots; ++i) {
                if (SoundPlayer.players[i] != null && SoundPlayer.players[i] != null && GameFlags.volumeControlEnabled) {
                    ((javax.microedition.sound.control.VolumeControl) ((javax.microedition.sound.Controllable) SoundPlayer.players[i]).getControl("VolumeControl")).setLevel(SoundPlayer.slotVolume[i] * SoundPlayer.volume * 100 / 10000);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * With stopSoundsOnInterrupt set, queues a stop on every channel and then drains. Without
     * threading the drain goes through startWorker. With threading it runs directly only while the
     * engine is paused; then both checks below fire, and the second drain finds the queues empty.
     * If the worker is running and the engine is not paused, the stops wait for the worker's next
     * pass.
     */
    static void resumeWorker() {
        final boolean stopSounds = GameFlags.stopSoundsOnInterrupt;
        try {
            if (stopSounds) {
                for (int i = 0; i < SoundPlayer.maxSlots; ++i) {
                    stopSlot(i);
                }
                if (!GameFlags.threadedSound) {
                    startWorker();
                }
                else if (GameEngine.paused) {
                    processCommands();
                }
                if (GameFlags.threadedSound && GameEngine.paused) {
                    processCommands();
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Channel tables are sized by maxSlots and sound tables by 34 ids. The ring holds maxSlots *
     * commandQueueLength * 5 ints, so 4 channels with a length of 8 take 160. initialized is set
     * before the worker starts, so its first drain is not skipped.
     */
    static void initPlayers() {
        if (!GameFlags.soundEnabled) {
            return;
        }
        SoundPlayer.players = new javax.microedition.sound.Player2[SoundPlayer.maxSlots];
        if (GameFlags.preloadPlayers) {
            SoundPlayer.cachedPlayers = new javax.microedition.sound.Player2[34];
        }
        SoundPlayer.slotSound = new int[SoundPlayer.maxSlots];
        SoundPlayer.slotPriority = new int[SoundPlayer.maxSlots];
        SoundPlayer.slotState = new int[SoundPlayer.maxSlots];
        SoundPlayer.slotVolume = new int[SoundPlayer.maxSlots];
        SoundPlayer.slotLoop = new int[SoundPlayer.maxSlots];
        SoundPlayer.commandBuf = new int[SoundPlayer.maxSlots * GameFlags.commandQueueLength * 5];
        SoundPlayer.cmdHead = new int[SoundPlayer.maxSlots];
        SoundPlayer.cmdCount = new int[SoundPlayer.maxSlots];
        SoundPlayer.cmdTemp = new int[6];
        for (int i = 0; i < SoundPlayer.maxSlots; ++i) {
            SoundPlayer.slotSound[i] = -1;
            SoundPlayer.cmdHead[i] = 0;
            SoundPlayer.cmdCount[i] = 0;
        }
        SoundPlayer.slotCount = 34;
        SoundPlayer.soundData = new byte[34][];
        SoundPlayer.slotResource = new int[SoundPlayer.slotCount];
        SoundPlayer.volume = 100;
        SoundPlayer.initialized = true;
        if (GameFlags.threadedSound) {
            SoundPlayer.instance = new SoundPlayer();
            (SoundPlayer.worker = new Thread(SoundPlayer.instance)).start();
        }
    }
    
    /**
     * Drains the queues until worker is cleared, sleeping 1000 / soundThreadFps ms between passes:
     * 50 ms at 20 passes per second.
     */
    @Override
    public final void run() {
        while (SoundPlayer.worker != null) {
            processCommands();
            try {
                Thread.sleep(1000 / GameFlags.soundThreadFps);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Queues sound on channel with the given loop count and priority at volume 100. Negative
     * sound ids are ignored.
     */
    static void playSlot(final int channel, final int sound, final int loops, final int priority) {
        if (!GameFlags.soundEnabled || sound < 0) {
            return;
        }
        enqueueCommand(channel, 3, sound, priority, 100, loops);
    }
    
    static {
        final short[] indexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
        final short[] stepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
                80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
                598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
                3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
                15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
        // Milliseconds per unit of frame duration; an animationFps of 25 gives 40.
        SoundPlayer.frameIntervalMs = 1000 / GameFlags.animationFps;
        SoundPlayer.noSound = -1;
        maxSlots = GameFlags.soundChannelCount;
    }
}
