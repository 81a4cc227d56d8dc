/*
 * Runs the game's frame loop, key input and a decompressor for packed data, all through static
 * state shared with the subclass that implements onPaint. run() keeps requesting redraws at a
 * fixed interval while runState is non-negative. Each paint() latches the key bits gathered by
 * keyPressed and keyReleased, measures the frame time and calls onPaint, which reads input through
 * isHeld, isPressed and isReleased. hideNotify and pause set paused, which makes run() idle and
 * paint() return at once until resume() resets timing and key state. decompress() fills outputData
 * from an LZMA-style stream, using a range decoder whose helpers share the input cursor, code,
 * range and probs fields.
 */
package com.solsatra.android.GloftEA91.MCGheroofsparta;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import javax.microedition.controls.Graphics;
import javax.microedition.midlet.MidletActivity;

public abstract class GameCanvas extends javax.microedition.controls.GameCanvas implements Runnable {

    /**
     * Called by paint() once per drawn frame with graphics already set; any exception it throws
     * sets runState to -1, which ends run().
     */
    abstract void onPaint();

    static boolean paused = false;
    /**
     * run() loops only while this is non-negative; the constructor, stop() and a failed frame all
     * set it to -1.
     */
    static int runState;
    /**
     * Each row holds one string's UTF-8 bytes, read by getString and released when run() ends.
     */
    static byte[][] stringTable;

    /**
     * Re-entry guard for paint().
     */
    private static boolean inPaint;
    /**
     * Maps a key code to the bit index used in the key masks; it is consulted before softKeyMap.
     */
    private static Hashtable keyMap;
    private static Hashtable softKeyMap;

    private static int frameCount;
    private static int totalTime;
    private static int frameTime;
    private static long lastFrameStart;
    private long nextFrameTime;
    /**
     * Milliseconds per frame; for example a GameConfig.volumeLevel of 20 gives a 50 ms frame
     * target.
     */
    private static int frameInterval = 1000 / GameConfig.volumeLevel;
    /**
     * Bit i of each mask stands for mapped key id i: keyState and the pending masks change on key
     * events, and paint() copies them into heldKeys, pressedKeys and releasedKeys once per frame.
     */
    private static int keyState;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int pendingReleased;
    private static int heldKeys;
    private static int pendingPressed;

    static byte[] outputData; // Output of decompression
    private static short[] probs; // Decompression probabilities
    private static int inputLength; // Input data decompression
    private static int inputPos; // Input data decompression
    private static byte[] inputData; // Input data decompression
    private static long code; // Input data decompression
    private static long range; // Input data decompression

    private static long now;
    static Random random;

    private static ClassicControls displayRegistry;
    private static MidletActivity midlet;
    public static Graphics graphics = null;

    public GameCanvas(Object midletObj, Object displayObj) {
        runState = -1;
        // Stays true until run() starts, so paint() draws nothing before then.
        inPaint = true;

        midlet = (MidletActivity) midletObj;
        displayRegistry = (ClassicControls) displayObj;
        attachToDisplay();

        softKeyMap = new Hashtable();
        keyMap = new Hashtable();
        // Digits, '#' and '*' map to fixed ids; for example '2' becomes id 1, so pressing it sets
        // bit 1 << 1 = 2 in the masks.
        keyMap.put(new Integer('0'), new Integer(6));
        keyMap.put(new Integer('1'), new Integer(7));
        keyMap.put(new Integer('2'), new Integer(1));
        keyMap.put(new Integer('3'), new Integer(9));
        keyMap.put(new Integer('4'), new Integer(3));
        keyMap.put(new Integer('5'), new Integer(5));
        keyMap.put(new Integer('6'), new Integer(4));
        keyMap.put(new Integer('7'), new Integer(13));
        keyMap.put(new Integer('8'), new Integer(2));
        keyMap.put(new Integer('9'), new Integer(15));
        keyMap.put(new Integer('#'), new Integer(17));
        keyMap.put(new Integer('*'), new Integer(16));
        // The ids 18 and 19 for keyRight and keySoftLeft swap when fullscreen is enabled.
        if (GameConfig.fullscreenEnabled) {
            keyMap.put(new Integer(GameConfig.keyRight), new Integer(18));
            keyMap.put(new Integer(GameConfig.keySoftLeft), new Integer(19));
        } else {
            keyMap.put(new Integer(GameConfig.keyRight), new Integer(19));
            keyMap.put(new Integer(GameConfig.keySoftLeft), new Integer(18));
        }
        // These entries are only checked when keyMap has no entry for the code.
        softKeyMap.put(new Integer(GameConfig.keyUp), new Integer(5));
        softKeyMap.put(new Integer(GameConfig.keyDown), new Integer(1));
        softKeyMap.put(new Integer(GameConfig.keyFire), new Integer(2));
        softKeyMap.put(new Integer(GameConfig.keyLeft), new Integer(3));
        softKeyMap.put(new Integer(GameConfig.keySoftRight), new Integer(4));

        // Starting both timing marks here means the first frame time is measured from
        // construction, not from zero.
        lastFrameStart = System.currentTimeMillis();
        nextFrameTime = lastFrameStart;
    }

    /**
     * True when the key was down at the moment the current frame was latched.
     */
    public static boolean isHeld(int id) {
        return ((heldKeys & 1 << id) != 0);
    }

    /**
     * True only in the frame after the press, since paint() clears the pending mask after copying
     * it.
     */
    public static boolean isPressed(int id) {
        return ((pressedKeys & 1 << id) != 0);
    }

    public static boolean isReleased(int id) {
        return ((releasedKeys & 1 << id) != 0);
    }

    /**
     * Range-decodes one bit using and adapting the probability at the given index
     */
    private static int decodeBit(int bit) {
        // Probabilities are 11-bit (0..2048); bound splits range in proportion to the chance of a
        // 0 bit.
        long bound = (range >> 11) * probs[bit];
        int result;
        if (code < bound) {
            range = bound;
            // Subtraction binds before the shift, so this adds (2048 - p) >> 5; for p = 1024 a 0
            // bit raises it to 1056, while a 1 bit below lowers it to 992.
            probs[bit] += 2048 - probs[bit] >> 5;
            // Once range drops below 2^24 one more input byte is shifted in to keep 32 bits of
            // precision.
            if (range < 16777216L) {
                code = code << 8 | readInputByte();
                range <<= 8;
            }
            result = 0;
        } else {
            range -= bound;
            code -= bound;
            probs[bit] -= probs[bit] >> 5;
            if (range < 16777216L) {
                code = code << 8 | readInputByte();
                range <<= 8;
            }
            result = 1;
        }
        return result;
    }

    /**
     * Ids past the table end give an empty string, and so does a decoding exception.
     */
    static String getString(int id) {
        if (id >= stringTable.length) {
            return "";
        }
        String data = "";
        try {
            data = new String(stringTable[id], "UTF-8");
            return data;
        } catch (Exception localException) {
        }
        return data;
    }

    /**
     * Decompress byte array
     */
    public static void decompress(byte[] data) {
        // Does nothing, leaving outputData unchanged, unless GameConfig.pauseOnFocusEnabled is
        // set.
        if (!GameConfig.pauseOnFocusEnabled) {
            return;
        }

        // Copy header
        byte[] properties = new byte[13];
        // The first 13 bytes are the header: byte 0 packs the model parameters and bytes 5..8 give
        // the output size, little-endian.
        byte[] compressedData = new byte[data.length - 13];
        System.arraycopy(data, 0, properties, 0, 13);
        System.arraycopy(data, 13, compressedData, 0, compressedData.length);
        int[] header = new int[5];
        for (int i = 0; i < 5; i++) {
            header[i] = properties[i] & 0xFF;
        }
        int outputSize = 0;
        for (int i = 0; i < 4; i++) {
            // Example: size bytes 0x10 0x27 0 0 give 0x10 + (0x27 << 8) = 10000.
            outputSize = ((properties[i + 5] & 0xFF) << (i << 3)) + outputSize;
        }

        // Decode properties
        int byteVal = header[0];
        // Example: byte 93 gives posBits 2, literalPosBits 0 and literalContextBits 3.
        int posBits = byteVal / 45;
        int tmp = byteVal % 45;
        int literalPosBits = tmp / 9;
        int literalContextBits = tmp % 9;

        // Reserve buffer for decompressed data
        outputData = new byte[outputSize];

        // Each literal context owns 768 probabilities placed after 1846 for the other coders; with
        // 3 context bits and 0 position bits that is 6144 + 1846 = 7990 entries.
        probs = new short[(768 << literalContextBits + literalPosBits) + 1846];
        int arrayLength = compressedData.length;
        int probCount = (768 << literalContextBits + literalPosBits) + 1846;

        // state tracks the recent sequence of literals and matches and selects which probabilities
        // the next bits use; rep0..rep3 keep the last four match distances.
        int state = 0;
        int afterMatch = 0;
        int rep0 = 1;
        int rep1 = 1;
        int rep2 = 1;
        int rep3 = 1;
        int posStateMask = (1 << posBits) - 1;
        int literalPosMask = (1 << literalPosBits) - 1;

        // Initialize probabilities
        for (int i = 0; i < probCount; i++) {
            // 1024 is half of 2048, an even chance for every bit before adaptation.
            probs[i] = 1024;
        }

        // Initialize input data
        inputData = compressedData;
        inputLength = arrayLength;
        inputPos = 0;
        code = 0L;
        range = 4294967295L;
        // Five bytes prime code before the first bit is decoded.
        for (int i = 0; i < 5; i++) {
            code = code << 8 | readInputByte();
        }

        // Decompress data
        int outputPos = 0;
        int prevByte = 0;
        while (outputPos < outputSize) {
            int posState = outputPos & posStateMask;
            // A 0 bit at this index means the next output is a single literal byte.
            if (decodeBit((state << 4) + 0 + posState) == 0) {
                // Literal byte
                int litIdx = (((outputPos & literalPosMask) << literalContextBits) + ((prevByte & 0xFF) >> 8 - literalContextBits)) * 768 + 1846;
                // litIdx picks the literal coder from the low position bits and the top
                // literalContextBits of the previous byte, e.g. 7 * 768 + 1846 for 3 context bits
                // and prevByte 0xE0; the state then moves back toward the literal states.
                state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
                // Right after a match, the byte at distance rep0 guides decoding: each bit uses
                // one of two extra probability sets chosen by the match bit, until the first bit
                // that differs, after which the rest use the plain literal coder.
                if (afterMatch != 0) {
                    byte matchByte = outputData[outputPos - rep0];
                    int outByte = 1;
                    do {
                        int matchBit = matchByte >> 7 & 1;
                        matchByte <<= 1;
                        int bit = decodeBit((matchBit + 1 << 8) + litIdx + outByte);
                        outByte = outByte << 1 | bit;
                        if (matchBit != bit) {
                            for (; outByte < 256; outByte = decodeBit(outByte + litIdx) | outByte << 1) {
                            }
                            break;
                        }
                    } while (outByte < 256);
                    prevByte = outByte & 0xFF;
                    afterMatch = 0;
                } else {
                    // outByte starts at 1 and gains one bit per step, so after eight bits it lies
                    // in 256..511 and its low byte is the literal.
                    int outByte = 1;
                    do {
                        int shifted = outByte << 1;
                        outByte = decodeBit(outByte + litIdx) | shifted;
                    } while (outByte < 256);
                    prevByte = outByte & 0xFF;
                }

                outputData[outputPos] = (byte) prevByte;
                outputPos++;
                continue;
            }
            // The next literal after any match or repeated byte is decoded against the match byte.
            afterMatch = 1;

            int distance;
            int length;
            // A 1 here reuses one of the stored distances instead of reading a new one.
            if (decodeBit(state + 192) == 1) {
                // Repeated match
                if (decodeBit(state + 204) == 0) {
                    // Short form: copy exactly one byte from distance rep0, with no length.
                    if (decodeBit((state << 4) + 240 + posState) == 0) {
                        // Single byte from the last distance
                        state = state < 7 ? 9 : 11;
                        prevByte = outputData[outputPos - rep0] & 0xFF;
                        outputData[outputPos] = (byte) prevByte;
                        outputPos++;
                        continue;
                    }
                    distance = rep0;
                } else {
                    // Using rep1, rep2 or rep3 moves it to the front and shifts the newer
                    // distances back one place, keeping the four in recency order.
                    if (decodeBit(state + 216) == 0) {
                        distance = rep1;
                    } else {
                        int kept;
                        if (decodeBit(state + 228) == 0) {
                            kept = rep3;
                            distance = rep2;
                        } else {
                            kept = rep2;
                            distance = rep3;
                        }
                        rep3 = kept;
                        rep2 = rep1;
                    }
                    rep1 = rep0;
                }
                // Repeated matches use the length coder at 1332, new matches the one at 818.
                length = decodeLength(1332, posState);
                state = state < 7 ? 8 : 11;
            } else {
                // New match
                if (state < 7) {
                    state = 7;
                } else {
                    state = 10;
                }
                length = decodeLength(818, posState);
                // The 6-bit distance slot is coded with one of four trees chosen by the length,
                // capped at 3.
                int slot = decodeBits(((length < 4 ? length : 3) << 6) + 432, 6);
                // Slots 0..3 are the distance minus one directly; higher slots give a base plus
                // extra bits, e.g. slot 6 has 2 extra bits on base 8, covering 8..11 before the
                // +1.
                if (slot >= 4) {
                    int numDirectBits = (slot >> 1) - 1;
                    int base = (slot & 1 | 2) << numDirectBits;
                    if (slot < 14) {
                        slot = decodeReverseBits(base + 688 - slot - 1, numDirectBits) + base;
                    } else {
                        // From slot 14 upward the middle bits are read at a fixed even chance by
                        // halving range, with no probability; the local copies are written back
                        // before the final four reverse-coded bits.
                        long range2 = range;
                        long code2 = code;
                        int result = 0;
                        for (int i = numDirectBits - 4; i > 0; i--) {
                            range2 >>= 1;
                            result <<= 1;
                            if (code2 >= range2) {
                                code2 -= range2;
                                result |= 1;
                            }
                            if (range2 < 16777216L) {
                                range2 <<= 8;
                                code2 = code2 << 8 | readInputByte();
                            }
                        }
                        range = range2;
                        code = code2;
                        slot = (result << 4) + base + decodeReverseBits(802, 4);
                    }
                }
                // The new distance becomes rep0 after the copy; the older ones shift down and rep3
                // drops out.
                distance = slot + 1;
                rep3 = rep2;
                rep2 = rep1;
                rep1 = rep0;
            }

            // Decoded lengths start at 0, so a copy is at least two bytes; it stops early once
            // outputSize bytes are written.
            int count = length + 2;
            while (true) {
                // Copying byte by byte lets a distance shorter than the length repeat bytes
                // written in this same copy.
                prevByte = outputData[outputPos - distance] & 0xFF;
                outputData[outputPos] = (byte) prevByte;
                outputPos++;
                if (--count <= 0 || outputPos >= outputSize) {
                    break;
                }
            }
            rep0 = distance;
        }

        // Only outputData stays referenced afterwards.
        probs = null;
        inputData = null;
        if (GameConfig.musicEnabled) ;
    }

    /**
     * Unknown codes map to id 0, so they set and clear bit 0 of the masks.
     */
    private static byte mapKeyCode(int keyCode) {
        Integer code = new Integer(keyCode);
        Integer mappedKey = (Integer) keyMap.get(code);
        if (mappedKey != null) {
            return mappedKey.byteValue();
        }
        mappedKey = (Integer) softKeyMap.get(code);
        return mappedKey != null ? mappedKey.byteValue() : 0;
    }

    /**
     * Returns the lowest id among bits 0..19 released since the previous frame, or -1 if none.
     */
    public static int firstReleasedKey() {
        if (releasedKeys == 0) {
            return -1;
        }

        for (int i = 0; i < 20; i++) {
            if ((releasedKeys & 1 << i) != 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Past the end of input it returns 255 instead of throwing, so decoding continues to
     * outputSize.
     */
    private static int readInputByte() {
        if (inputPos == inputLength) {
            return 255;
        }
        return inputData[(inputPos++)] & 0xFF;
    }

    /**
     * Set canvas paused
     */
    protected static void pause() {
        paused = true;
    }

    /**
     * Stop game loop
     */
    protected static void stop() {
        runState = -1;
    }

    /**
     * Drops all latched and pending bits, so a key held across this call counts as up until
     * pressed again.
     */
    public static void clearKeyState() {
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
        keyState = 0;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    final static void touchConfig() {
        if (!GameConfig.musicEnabled) ;
    }

    /**
     * Set the display to the GameCanvas If not already
     */
    private void attachToDisplay() {
        // Registers this canvas only when getGameCanvas() reports a different one, so the calls
        // from the constructor, run() and resume() do not re-register it.
        if (ClassicControls.getGameCanvas() != this) {
            displayRegistry.setGameCanvas((GameScreen) this);
        }
    }

    /**
     * Bit-tree decode, bits in order MSB -> LSB
     */
    private static int decodeBits(int baseIdx, int numBits) {
        // acc doubles and takes each bit while carrying a leading 1, and also indexes the tree
        // node so each prefix has its own probability; for bits 1, 0, 1 it goes 1, 3, 6, 13 and 13
        // - 8 = 5 is returned.
        int acc = 1;
        for (int i = numBits; i > 0; --i) {
            acc += acc + decodeBit(baseIdx + acc);
        }

        return acc - (1 << numBits);
    }

    @Override
    public void keyPressed(int keyCode) {
        int mappedKey = mapKeyCode(keyCode);
        // Presses collect in pendingPressed until paint() latches them, while keyState tracks what is
        // down now.
        pendingPressed |= 1 << mappedKey;
        keyState |= 1 << mappedKey;
    }

    /**
     * Decodes a match length using the length coder at baseIdx
     */
    private static int decodeLength(int baseIdx, int posState) {
        // Lengths 0..7 come from a 3-bit tree per posState, 8..15 from a second per-posState tree,
        // and 16..271 from one shared 8-bit tree; the caller adds 2.
        if (decodeBit(baseIdx) == 0) {
            return decodeBits(2 + baseIdx + (posState << 3), 3);
        }

        return decodeBit(baseIdx + 1) == 0 ? 8 + decodeBits(130 + baseIdx + (posState << 3), 3) : 16 + decodeBits(baseIdx + 258, 8);
    }

    /**
     * Reverse decode bits mean the bits are in order LSB -> MSB
     */
    private static int decodeReverseBits(int baseIdx, int numBits) {
        // Bit c lands at position c, so bits decoded 1 then 0 give 1, while index still walks the
        // tree in decode order.
        int result = 0;
        int index = 1;
        for (int c = 0; c < numBits; c++) {
            int bit = decodeBit(baseIdx + index);
            index = (index << 1) + bit;
            result |= bit << c;
        }

        return result;
    }

    @Override
    public void keyReleased(int keyCode) {
        int mappedKey = mapKeyCode(keyCode);
        pendingReleased |= 1 << mappedKey;
        // XOR with all ones is bitwise NOT, so only this key's bit is cleared.
        keyState &= (1 << mappedKey ^ 0xFFFFFFFF);
    }

    /**
     * Main paint method handles input and calculates time to draw elements
     */
    @Override
    public final void paint(Graphics grafx) {
        // Returns at once while paused or while another paint() is still running, including before
        // run() starts.
        if (paused || inPaint) {
            return;
        }
        inPaint = true;

        // Latching here keeps the masks fixed for the whole onPaint call even if key events arrive
        // during it.
        pressedKeys = pendingPressed;
        releasedKeys = pendingReleased;
        heldKeys = keyState;
        pendingPressed = 0;
        pendingReleased = 0;
        now = System.currentTimeMillis();

        // Measure the time since the previous frame, clamped to 0..1000 ms
        if (GameConfig.soundEnabled) {
            // A backward clock step gives 0 and a 3 s stall gives 1000; none of this runs unless
            // GameConfig.soundEnabled is set, while frameCount below always advances.
            frameTime = (int) (now - lastFrameStart);
            if (frameTime < 0) {
                frameTime = 0;
            }
            if (frameTime > 1000) {
                frameTime = 1000;
            }
            lastFrameStart = now;
            totalTime += frameTime;
        }
        frameCount += 1;

        try {
            graphics = grafx;
            onPaint();
        } catch (Exception localException) {
            // A failing frame ends run() by dropping runState instead of propagating out of
            // paint().
            runState = -1;
        }

        inPaint = false;
    }

    @Override
    public void hideNotify() {
        // Only sets the flag; timing and keys are reset later by resume() through showNotify().
        paused = true;
    }

    @Override
    public void showNotify() {
        resume();
    }

    /**
     * Resume game loop
     */
    protected final void resume() {
        // Resuming when not paused does nothing, so showNotify on a running canvas keeps its key
        // state.
        if (!paused) {
            return;
        }

        // Restarting the timing marks keeps the paused interval out of the next frameTime.
        now = System.currentTimeMillis();
        lastFrameStart = now;
        nextFrameTime = now;

        paused = false;
        attachToDisplay();
        invalidateView();
        // Keys pressed or released while paused are dropped.
        clearKeyState();
    }

    @Override
    public void run() {
        try {

            attachToDisplay();
            // Opening the paint guard here lets paint() draw from the loop's first frame.
            inPaint = false;

            while (runState >= 0) {
                if (paused) {
                    // nextFrameTime is kept no later than now; with GameConfig.vibrationEnabled
                    // the idle loop sleeps 1 ms per turn, otherwise it only yields.
                    nextFrameTime = Math.min(nextFrameTime, System.currentTimeMillis());
                    if (GameConfig.vibrationEnabled) {
                        try {
                            Thread.sleep(1L);
                        } catch (Exception localException5) {
                        }
                    } else {
                        Thread.yield();
                    }
                } else {
                    invalidateView();
                    if (GameConfig.touchEnabled) {
                    }

                    // The wait is frameInterval minus the time since the previous frame ended:
                    // with 50 ms and 10 ms spent it sleeps 40 ms, never less than 1 ms; without
                    // GameConfig.vibrationEnabled it spins on Thread.yield instead.
                    long cur = System.currentTimeMillis();
                    nextFrameTime = Math.min(nextFrameTime, cur);
                    if (GameConfig.vibrationEnabled) {
                        try {
                            Thread.sleep(Math.max(1L, frameInterval - (cur - nextFrameTime)));
                        } catch (Exception localException1) {
                        }
                    } else {
                        while (cur - nextFrameTime < frameInterval) {
                            Thread.yield();
                            cur = System.currentTimeMillis();
                            nextFrameTime = Math.min(nextFrameTime, cur);
                        }
                    }
                    nextFrameTime = System.currentTimeMillis();
                }
            }
        } catch (Exception localException2) {
            runState = -1;
        }
        // However the loop ends, the strings are released and the midlet's relaunchLoader is
        // called.
        stringTable = null;
        if (GameConfig.musicEnabled) ;
        midlet.relaunchLoader();
    }
}
