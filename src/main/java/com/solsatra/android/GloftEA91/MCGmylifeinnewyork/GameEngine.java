/*
 * Runs a frame-paced game canvas and supplies the static services its subclasses call each frame.
 * run paces ticks to frameIntervalMs and requests repaints; paint latches key state gathered by
 * keyPressed and keyReleased, updates timing, then calls updateFrame. Resources are numbered
 * entries in part files, located through seekChunk's offset tables, optionally LZMA-compressed,
 * and decoded by loadObject into typed arrays or by loadChunk into strings for readString. Other
 * helpers draw gradients, lines and effectFlags-driven pixel effects, persist data in record
 * stores, and do fixed-point math. Nearly all state is static, so openChunkPath precedes seeking,
 * loadLevel precedes sinLookup, and loadChunk precedes readString.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

public abstract class GameEngine extends javax.microedition.controls.GameCanvas implements Runnable {
    /**
     * Milliseconds between the last two paint passes, clamped to 0..1000 and refreshed only when
     * GameFlags.timerEnabled is set; paint also subtracts it from timerMs.
     */
    static int frameDeltaMs;
    /**
     * The flag byte seekChunk reads at the start of every non-empty entry, already reduced by 127
     * when that byte marked the entry as compressed.
     */
    static int spriteFlag;
    /**
     * Width and height of the buffer transformPixels hands back; they are swapped when bit 4 of
     * direction rotates the pixels.
     */
    static int transformWidth;
    static int transformHeight;
    /**
     * Per chunk id, the number of strings loadChunkData read, capped at 1 << stringChunkShift so
     * an index never needs more bits than readString leaves for it.
     */
    static int[] chunkStringCounts;
    /**
     * Counts paint passes that got past the paused and running guard.
     */
    static int frameCount;
    /**
     * Set by hideNotify and cleared by resumeIfPaused; while true, paint does nothing and run only
     * idles.
     */
    static boolean paused;
    /**
     * True from resumeIfPaused until the next unpaused tick of run clears it.
     */
    static boolean resumed;
    /**
     * Whether the buffer transformPixels returns should be drawn with alpha processing; the alpha
     * effect forces it on and the blend effect forces it off.
     */
    static boolean transformAlpha;
    /**
     * Re-entry guard for paint: true while a paint pass runs, and also from construction until run
     * clears it, so repaints before run starts are ignored.
     */
    private static boolean running;
    /**
     * Distance between consecutive keys in sortKeys; obtainSortIndices sets it to 1.
     */
    private static int sortStride;
    /**
     * Selects how openInputStream opens a path; openChunkPath sets it to 1, the resource-loader
     * case.
     */
    private static int loadMode;
    /**
     * Set by seekChunk when the current entry's flag byte marked it compressed; readChunk,
     * loadObject and loadChunk then decode the entry in memory instead of parsing the stream.
     */
    private static boolean compressedChunk;
    /**
     * Total number of entries over all part files, from the first header short; loadChunkOffsets
     * uses it to size the last part's table.
     */
    private static short chunkTableSize;
    /**
     * Adaptive bit probabilities of the LZMA model, each out of 2048; allocated per compressed
     * entry and released after decoding.
     */
    private static short[] lzmaProbs;
    /**
     * run keeps looping while this is 0 or more; resetState, an exception from updateFrame or an
     * exception in run set it to -1, which ends the loop.
     */
    static int loadState;
    /**
     * Bytes consumed from currentStream since it was opened. Entry offsets are absolute file
     * offsets, so seekChunk compares against this to choose between skipping forward and
     * reopening.
     */
    private static int streamPos;
    /**
     * Index of the part file currentStream belongs to; 0 is currentPath itself.
     */
    private static int chunkIndex;
    /**
     * Reused result array of obtainSortIndices; replaced only when the key count changes.
     */
    private static int[] sortIndices;
    /**
     * Flag-array input mode: per key index, the live counter the key handlers write. paint copies
     * it into flagArray each frame and then advances it.
     */
    static byte[] flagCounts;
    /**
     * Quarter-wave table loaded from resource 0 by loadLevel; sinLookup reads indices 0 to
     * angleQuarter.
     */
    private static int[] sinTable;
    /**
     * Length of compressedData, including the spare trailing byte.
     */
    private static int inputLength;
    /**
     * Scratch space skipBytes reads into and discards; allocated once at streamBufferSize.
     */
    private static byte[] skipBuffer;
    /**
     * Next byte of compressedData the range decoder shifts in; it starts at 13, just past the LZMA
     * header.
     */
    private static int inputPos;
    /**
     * For the open part, entries + 1 absolute byte offsets; entry i spans chunkOffsets[i] up to
     * chunkOffsets[i + 1], so the extra last offset gives the final entry's size.
     */
    private static int[] chunkOffsets;
    /**
     * Flat string mode: stringCount + 1 offsets into stringData with the first left at 0; string i
     * spans offsets i to i + 1.
     */
    private static int[] stringOffsets;
    private static int stringCount;
    /**
     * Number of part files, from the second header short.
     */
    private static short chunkCount;
    /**
     * String-table mode: maps a slot to the chunk id loaded into it, -1 when empty. loadChunk
     * fills slot 0 and reloadChunk the slot it is given.
     */
    private static int[] chunkIds;
    /**
     * tileDim by tileDim pixels of currentColor, filled by fillTileBuffer and stamped by
     * drawTiledRegion.
     */
    private static int[] tileCache;
    /**
     * Keys obtainSortIndices orders by; read through sortIndices and not written by the sort.
     */
    private static int[] sortKeys;
    /**
     * Sum of frameDeltaMs over all timed frames.
     */
    private static int elapsedMs;
    /**
     * Bitmask input mode: the *Now masks collect key events as they arrive, and paint copies them
     * into the *Last masks the frame reads, then clears pressedNow and releasedNow. heldNow
     * carries over because a key stays held until released.
     */
    private static int pressedLast;
    private static int releasedLast;
    private static int heldLast;
    private static int heldNow;
    private static int pressedNow;
    private static int releasedNow;
    /**
     * While positive, paint clears input right after latching it, so presses in this window are
     * discarded; with timerEnabled it counts down by frameDeltaMs, except at Integer.MAX_VALUE,
     * which never counts down.
     */
    private static int timerMs;
    /**
     * Compressed input and decoded output of the entry readChunk is decompressing; both are only
     * live during that call.
     */
    private static byte[] compressedData;
    private static byte[] decodedData;
    /**
     * Flat string mode: the concatenated bytes of every string, indexed through stringOffsets.
     */
    private static byte[] stringData;
    /**
     * First entry index held by each part file; seekChunk searches it to find an entry's part.
     */
    private static short[] chunkStarts;
    /**
     * String-table mode: per chunk id, string start offsets into chunkBytes, one more than the
     * string count, with index 0 left at 0.
     */
    private static int[][] stringLengths;
    private static int currentColor;
    /**
     * Flat-mode Strings built by loadAllChunkStrings; once set, readString answers from it.
     */
    private static String[] stringTable;
    /**
     * Path of the part 0 file now open; openChunkPath skips reopening when asked for the same
     * path, and seekChunk clears it to force a reopen.
     */
    private static String currentPath;
    /**
     * Time taken at the start of the last paint pass; throttledUpdate measures against it, so it
     * moves only once per frame.
     */
    private static long nowMs;
    /**
     * Flag-array input mode: per key index, the frame's snapshot: positive while held, exactly 1
     * on the press frame, negative on the release frame.
     */
    static byte[] flagArray;
    /** The effect slot values that setSlot and setAllSlots write and the scale and alpha effects read. */
    static int[] effectSlots = new int[5];
    /**
     * Byte blocks loaded once by loadResourceBlocks and read by resourceString; run frees them on
     * exit.
     */
    private static byte[][] resourceBlocks;
    /**
     * Time of the previous timed frame, from which paint derives frameDeltaMs.
     */
    private static long lastFrameMs;
    /**
     * Key code to input index; keyToIndex consults keyMap first and keyMapFallback only for codes
     * keyMap lacks.
     */
    private static Hashtable keyMap;
    private static Hashtable keyMapFallback;
    static Random random;
    private static InputStream currentStream;
    /**
     * Range decoder state: rangeLow holds the current range size and rangeCode the code value;
     * both are 32-bit quantities kept in longs so they compare as unsigned.
     */
    private static long rangeLow;
    private static long rangeCode;
    /**
     * Earliest nowMs at which throttledUpdate may vibrate again.
     */
    private static long nextPollMs;
    /**
     * String-table mode, per chunk id: the raw bytes of all its strings, and the decoded Strings
     * when cacheStrings is set.
     */
    private static byte[][] chunkBytes;
    private static String[][] chunkStrings;
    /**
     * Record store opened by openStorage; each store is used with a single record, number 1.
     */
    private static javax.microedition.rms.RecordStore storage;
    static ClassicControls listener;
    static javax.microedition.midlet.MidletActivity midlet;
    public static Graphics graphics;
    static int viewWidth;
    static int viewHeight;
    /**
     * Target time per tick from 1000 / targetFps in the static initialiser; 20 fps gives 50 ms.
     */
    private static int frameIntervalMs;
    /**
     * Number of key indices scanned by the input helpers and paint, 24; indices from keyToIndex
     * must stay below it.
     */
    static int maxFlagBits;
    /**
     * One unit in fixed point, 1 << tileShift; with tileShift 8 it is 256.
     */
    static final int tileSize;
    /**
     * angleScale is a full turn in angle units, 1 << angleShift, and the next four mark quarter,
     * half, three-quarter and full turns; with angleShift 10 they are 256, 512, 768 and 1024.
     */
    private static int angleScale;
    private static int angleQuarter;
    private static int angleHalf;
    private static int angleThreeQuarter;
    private static int angleFull;
    /**
     * Bytes counted by readUnsignedByte and readFully; loadObject zeroes it and adds it to
     * streamPos after a stream parse.
     */
    private static int bytesRead;
    /**
     * Charset readString decodes with; "UTF-8" selects decodeUtf8 when utf8Decode is on.
     */
    private static String encoding;
    /**
     * Language codes returned by localeCode, in index order 0 to 14.
     */
    private static String languageEn, languageDe, languageFr, languageIt, languageEs, languageBr;
    private static String languagePt, languageJp, languageCn, languageKr, languageRu, languageTr, languagePl, languageCz;
    private static String languageNl;
    /**
     * True when any of the three pixel effects is enabled.
     */
    static final boolean effectsSupported;
    /**
     * Effect bitmask set by setEffect and partly cleared by clearEffects; transformPixels chooses
     * its path from it.
     */
    private static int effectFlags;
    /**
     * Bits 0 to 4 set through setEffect accumulate here.
     */
    private static int pendingEffects;
    /**
     * Time of the last finished tick for this instance; run paces the next tick from it and
     * resumeIfPaused resets it.
     */
    private long lastTickMs;

    /**
     * Stores the midlet and listener, registers this canvas and builds the key tables. loadState
     * starts at -1, so run's loop does nothing until it is raised to 0 or more; running starts
     * true so paint ignores repaints until run clears it.
     */
    public GameEngine(final Object midletObj, final Object listenerObj) {
        GameEngine.loadState = -1;
        GameEngine.running = true;
        GameEngine.midlet = (javax.microedition.midlet.MidletActivity) midletObj;
        GameEngine.listener = (ClassicControls) listenerObj;
        this.registerListener();
        GameEngine.keyMapFallback = new Hashtable();
        GameEngine.keyMap = new Hashtable();
        // Fixed key codes mapped to input indices; putKeyMapping can replace any of them later.
        GameEngine.keyMap.put(48, 6);
        GameEngine.keyMap.put(49, 7);
        GameEngine.keyMap.put(50, 1);
        GameEngine.keyMap.put(51, 9);
        GameEngine.keyMap.put(52, 3);
        GameEngine.keyMap.put(53, 5);
        GameEngine.keyMap.put(54, 4);
        GameEngine.keyMap.put(55, 13);
        GameEngine.keyMap.put(56, 2);
        GameEngine.keyMap.put(57, 15);
        GameEngine.keyMap.put(35, 17);
        GameEngine.keyMap.put(42, 16);
        // swapKeys decides which of keyLeft and keyRight gets index 18 and which gets 19.
        if (GameFlags.swapKeys) {
            GameEngine.keyMap.put(GameFlags.keyLeft, 18);
            GameEngine.keyMap.put(GameFlags.keyRight, 19);
        } else {
            GameEngine.keyMap.put(GameFlags.keyLeft, 19);
            GameEngine.keyMap.put(GameFlags.keyRight, 18);
        }
        // Fallback entries take effect only for codes keyMap does not hold, since keyToIndex
        // checks keyMap first.
        GameEngine.keyMapFallback.put(GameFlags.keyUp, 5);
        GameEngine.keyMapFallback.put(GameFlags.keyDown, 1);
        GameEngine.keyMapFallback.put(GameFlags.keyA, 2);
        GameEngine.keyMapFallback.put(GameFlags.keyB, 3);
        GameEngine.keyMapFallback.put(GameFlags.keyFire, 4);
        // Both clocks start here, so the first frame delta and the first tick's pacing measure
        // from construction.
        lastFrameMs = System.currentTimeMillis();
        lastTickMs = GameEngine.lastFrameMs;
    }

    /**
     * Writes one effect slot; slot must be 0 to 4. Slot 0 overrides source alpha through
     * resolveFlag, slot 1 is the uniform scale and the alpha level, slot 2 the scale alpha (-1 for
     * none), and slots 3 and 4 the per-axis scale.
     */
    static final void setSlot(final int slot, final int value) {
        effectSlots[slot] = value;
    }

    /**
     * Opens path, loads resource 0 as the table sinLookup reads, loads resource 1 and closes the
     * stream. Resource 0 must decode to an int[] whose indices cover 0 to angleQuarter.
     */
    static void loadLevel(final String path) {
        openChunkPath(path);
        GameEngine.sinTable = (int[]) loadObject(0);
        loadObject(1);
        // closeStream also resets streamPos, so the next seek starts from a known position.
        closeStream();
        final boolean debug = GameFlags.debugEnabled;
    }

    /**
     * Reads the header of part 0: chunkTableSize, chunkCount, chunkCount start shorts, then part
     * 0's offset table through loadChunkOffsets. The header is reread only when path differs from
     * currentPath or either is null, so repeated calls for the same file cost nothing.
     */
    static final void openChunkPath(final String path) {
        GameEngine.loadMode = 1;
        if (GameEngine.currentPath == null || path == null || path.compareTo(GameEngine.currentPath) != 0) {
            // closeStream zeroes streamPos, so the header bytes counted by readByte make streamPos
            // the absolute file offset that the offset table is compared with.
            closeStream();
            final boolean debug = GameFlags.debugEnabled;
            GameEngine.currentPath = path;
            currentStream = openInputStream(path);
            GameEngine.chunkTableSize = (short) readShort();
            GameEngine.chunkCount = (short) readShort();
            GameEngine.chunkStarts = new short[GameEngine.chunkCount];
            for (int i = 0; i < GameEngine.chunkCount; ++i) {
                GameEngine.chunkStarts[i] = (short) readShort();
            }
            GameEngine.chunkIndex = 0;
            loadChunkOffsets();
        }
    }

    /**
     * loadMode 1 opens path through ActivityProvider.getResourceAsStream; loadMode 2 and unlisted
     * values give null.
     */
    private static InputStream openInputStream(final String path) {
        InputStream assetStream = null;
        if (GameEngine.loadMode == 3) {
            assetStream = new ByteArrayInputStream(null, 0, ((Object[]) null).length);
        } else if (GameEngine.loadMode != 2 && GameEngine.loadMode == 1) {
            assetStream = ActivityProvider.getResourceAsStream(path);
        }
        return assetStream;
    }

    /**
     * Loads only once. The data is a count byte, then for each block a length byte (up to 255) and
     * that many bytes. The previously open stream object and its streamPos are put back afterwards.
     */
    static void loadResourceBlocks(final String path) {
        if (GameEngine.resourceBlocks == null) {
            final InputStream currentStream = GameEngine.currentStream;
            final int streamPos = GameEngine.streamPos;
            GameEngine.currentStream = openInputStream(path);
            // Counts and lengths are single bytes via readByte, and both readByte and
            // readIntoBuffer advance streamPos, which is why the position must be restored
            // afterwards.
            final int byte1 = readByte();
            GameEngine.resourceBlocks = new byte[byte1][];
            for (int i = 0; i < byte1; ++i) {
                final int length = readByte();
                readIntoBuffer(GameEngine.resourceBlocks[i] = new byte[length], length);
            }
            try {
                GameEngine.currentStream.close();
            } catch (Exception ex) {
            }
            GameEngine.currentStream = currentStream;
            GameEngine.streamPos = streamPos;
        }
    }

    /**
     * Clears earlier string data (only slot 0 in string-table mode), opens path and parses entry
     * 0. In string-table mode the entry names its own chunk id, which slot 0 records; in flat mode
     * it fills stringOffsets and stringData. With cacheStrings the bytes are then turned into
     * Strings and freed.
     */
    static void loadChunk(final String path) {
        if (GameFlags.useStringTable) {
            clearChunk(0);
        } else {
            clearAllChunks();
        }
        openChunkPath(path);
        seekChunk(0);
        if (GameFlags.useStringTable) {
            // The per-chunk arrays are allocated on the first string-table load and reused by
            // later loadChunk and reloadChunk calls.
            if (GameEngine.chunkIds == null) {
                GameEngine.chunkIds = new int[GameFlags.stringChunkCount];
                for (int i = 0; i < GameFlags.stringChunkCount; ++i) {
                    GameEngine.chunkIds[i] = -1;
                }
                GameEngine.chunkBytes = new byte[GameFlags.stringChunkCount][];
                GameEngine.stringLengths = new int[GameFlags.stringChunkCount][];
                GameEngine.chunkStringCounts = new int[GameFlags.stringChunkCount];
                if (GameFlags.cacheStrings) {
                    GameEngine.chunkStrings = new String[GameFlags.stringChunkCount][];
                }
            }
            // A compressed entry is decoded whole by readChunk first; readChunk seeks to the entry
            // again before reading it.
            if (GameFlags.compressedStreams && GameEngine.compressedChunk) {
                final byte[] readChunk = readChunk(0);
                final ByteArrayInputStream in = new ByteArrayInputStream(readChunk);
                GameEngine.chunkIds[0] = loadChunkData(in);
            } else {
                // Uncompressed: loadChunkData parses straight from currentStream, which seekChunk
                // left just after the flag byte.
                GameEngine.chunkIds[0] = loadChunkData(GameEngine.currentStream);
            }
            // The stream is closed before Strings are built because readString works on the loaded
            // arrays only.
            closeStream();
            final boolean debug = GameFlags.debugEnabled;
            if (GameFlags.cacheStrings) {
                loadChunkStrings(GameEngine.chunkIds[0]);
            }
        } else {
            if (GameFlags.compressedStreams && GameEngine.compressedChunk) {
                final byte[] readChunk2 = readChunk(0);
                loadChunkData(new ByteArrayInputStream(readChunk2));
            } else {
                loadChunkData(GameEngine.currentStream);
            }
            closeStream();
            final boolean debug = GameFlags.debugEnabled;
            if (GameFlags.cacheStrings) {
                loadAllChunkStrings();
            }
        }
    }

    /**
     * readString uses this charset for every decode not handled by decodeUtf8; the static
     * initialiser starts it at "UTF-8".
     */
    static final void setEncoding(final String encoding) {
        GameEngine.encoding = encoding;
    }

    /**
     * Opens the store called name, creating it if it does not exist yet.
     */
    private static void openStorage(final String name) throws javax.microedition.rms.RecordStoreException {
        GameEngine.storage = javax.microedition.rms.RecordStore.openRecordStore(name, true);
    }

    /**
     * With streamCount > 0, the data is spread across stores named name + "0", name + "1" and so
     * on. A first pass sums the sizes until a store reports zero from getNumRecords() or fails to open, and a
     * second pass concatenates. A total of 0 gives null.
     */
    static byte[] readResourceBytes(final String name) {
        byte[] readResource = null;
        if (GameFlags.streamCount > 0) {
            int total = 0;
            boolean done = false;
            int i = 0;
            while (!done) {
                try {
                    openStorage(name + i);
                    // Only record 1 of each store is sized, matching writeResource, which keeps
                    // one record per store.
                    if (GameEngine.storage.getNumRecords() > 0) {
                        total += GameEngine.storage.getRecordSize(1);
                        ++i;
                    } else {
                        done = true;
                    }
                    closeResourceFile();
                } catch (Exception ex) {
                    break;
                }
            }
            if (total > 0) {
                readResource = new byte[total];
                int offset = 0;
                // The second pass reads stores 0 to i - 1, the ones the first pass counted, and
                // places them back to back.
                for (int j = 0; j < i; ++j) {
                    final byte[] resource = readResource(name + j);
                    System.arraycopy(resource, 0, readResource, offset, resource.length);
                    offset += resource.length;
                }
            }
        } else {
            readResource = readResource(name);
        }
        return readResource;
    }

    /**
     * Counts length into bytesRead, not streamPos; the caller is responsible for moving streamPos.
     */
    private static int readFully(final InputStream in, final byte[] buffer, final int length) {
        int remaining = length;
        int offset = 0;
        while (remaining > 0) {
            try {
                final int read = in.read(buffer, offset, remaining);
                remaining -= read;
                offset += read;
            } catch (Exception ex) {
                break;
            }
        }
        // bytesRead grows by the requested length even when the loop stopped early on an
        // exception.
        GameEngine.bytesRead += length;
        return length;
    }

    /**
     * Stores value at offset and returns offset + 1, so successive writes chain.
     */
    static int writeByte(final byte[] buffer, final int offset, final byte value) {
        buffer[offset] = value;
        return offset + 1;
    }

    /**
     * Little-endian. Example: 0x1234 at offset 0 stores 0x34 then 0x12 and returns 2.
     */
    static int writeShort(final byte[] buffer, final int offset, final short value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        return offset + 2;
    }

    /**
     * Replaces each %s followed by one digit d with args[d]; any other % is copied unchanged.
     * Example: "Score %s0 of %s1" with {"5", "9"} gives "Score 5 of 9". args must have more than
     * d entries. With no %, text is returned as is.
     */
    public static String formatString(final String text, final String[] args) {
        String result = "";
        // substring starts as text and is replaced by the finished string when the scan ends; that
        // is what gets returned.
        String substring = text;
        if (substring.indexOf(37) >= 0) {
            int copied = 0;
            int pos = 0;
            do {
                pos = substring.indexOf(37, pos);
                // No further %, or a % as the last char, ends the scan: the untouched tail from
                // copied is appended to result.
                if (pos < 0 || pos == substring.length() - 1) {
                    substring = result + substring.substring(copied);
                    pos = -1;
                } else if (substring.charAt(pos + 1) == 's') {
                    int argIndex;
                    if (pos + 2 < substring.length()) {
                        argIndex = substring.charAt(pos + 2) - '0';
                    } else {
                        argIndex = -1;
                    }
                    // A %s not followed by a digit is left in place and the scan moves one char
                    // on.
                    if (argIndex < 0 || argIndex > 9) {
                        ++pos;
                    } else {
                        result = result + substring.substring(copied, pos) + args[argIndex];
                        // Skips the three chars of %sd; copied marks where the next literal run
                        // begins.
                        pos += 3;
                        copied = pos;
                    }
                } else {
                    ++pos;
                }
            } while (pos >= 0);
        }
        return substring;
    }

    static final Image createRgbImage(final int[] rgb, final int width, final int height, final boolean processAlpha) {
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }

    /**
     * Fills a width by height rectangle at (x, y) with a linear ARGB gradient, built in the buffer
     * from Level.obtainBuffer and drawn in bands. direction 16 or 32 varies the colour down the
     * height, and 4 or 8 across the width. Values 4 and 16 run from color to otherColor, and 8 and
     * 32 from otherColor to color. Other direction values draw nothing.
     */
    public static void blitScaled(int x, int y, final int width, final int height, final int otherColor, int color, final int direction) {
        int span;
        int length;
        // The gradient varies along length and is cut into bands rows lines thick across span:
        // vertical strips for 16 and 32, horizontal strips for 4 and 8.
        if (direction != 16 && direction != 32) {
            span = height;
            length = width;
        } else {
            span = width;
            length = height;
        }
        int endColor;
        // For 8 and 32 the two colours swap, so one loop always runs from color to endColor.
        if (direction != 4 && direction != 16) {
            endColor = color;
            color = otherColor;
        } else {
            endColor = otherColor;
        }
        final int[] obtainBuffer = Level.obtainBuffer((int[]) null);
        int rows;
        // Band thickness is limited so that a band of length gradient lines fits in the shared
        // buffer.
        if (span < obtainBuffer.length / length) {
            rows = span;
        } else {
            rows = obtainBuffer.length / length;
        }
        final int startAlpha = color >>> 24;
        final int startRed = color >> 16 & 0xFF;
        final int startGreen = color >> 8 & 0xFF;
        final int startBlue = color & 0xFF;
        final int endRed = endColor >> 16 & 0xFF;
        final int endGreen = endColor >> 8 & 0xFF;
        final int endBlue = endColor & 0xFF;
        // Dividing by length - 1 makes the last of the length lines land exactly on endColor.
        length--;
        // Steps are 16.16 fixed point per line. Example: alpha 0 to 255 over 256 lines gives (255
        // << 16) / 255 = 65536, one alpha unit per line.
        final int stepAlpha = ((endColor >>> 24) - startAlpha << 16) / length;
        final int stepRed = (endRed - startRed << 16) / length;
        final int stepGreen = (endGreen - startGreen << 16) / length;
        final int stepBlue = (endBlue - startBlue << 16) / length;
        final int steps = length + 1;
        int alpha = startAlpha << 16;
        int red = startRed << 16;
        int green = startGreen << 16;
        int blue = startBlue << 16;
        int skip;
        int stride;
        // For 16 and 32 a line is rows consecutive pixels; for 4 and 8 it is a column walked with
        // stride width, and skip steps back to the top of the next column.
        if (direction != 4 && direction != 8) {
            stride = 1;
            skip = 0;
        } else {
            skip = -(width * rows) + 1;
            stride = width;
        }
        int pos = 0;
        for (int i = 0; i < steps; i++) {
            int count = rows;
            while (--count >= 0) {
                obtainBuffer[pos] = color;
                pos += stride;
            }
            alpha += stepAlpha;
            red += stepRed;
            green += stepGreen;
            blue += stepBlue;
            // Repacks the 16.16 channels into ARGB: alpha << 8 masked to the top byte keeps
            // alpha's integer part, e.g. 0x00FF0000 << 8 gives 0xFF000000; green >> 8 and red are
            // masked into place likewise. The first line used color as passed, alpha byte
            // included.
            color = blue >> 16 & 0xFF | (alpha << 8 & ~0xFFFFFF | 0xFF0000 & red | green >> 8 & 0xFF00);
            pos += skip;
        }
        // Every band holds identical gradient lines, so one buffer serves all bands; only the last
        // band may be thinner.
        if (direction != 4 && direction != 8) {
            if (direction == 16 || direction == 32) {
                while (span > 0) {
                    drawRegion(GameEngine.graphics, obtainBuffer, rows, x, y, rows < span ? rows : span, height, true);
                    span -= rows;
                    x += rows;
                }
            }
        } else {
            while (span > 0) {
                drawRegion(GameEngine.graphics, obtainBuffer, width, x, y, width, rows < span ? rows : span, true);
                span -= rows;
                y += rows;
            }
        }
    }

    static void copyArray(final Object src, final int srcPos, final Object dest, final int destPos, final int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Overwrites record 1 when the store already has one, otherwise adds it, so the store keeps a
     * single record. Errors are ignored and the storage reference is dropped either way.
     */
    private static void writeResource(final String key, final byte[] data, final int off, final int len) {
        try {
            openStorage(key);
            if (GameEngine.storage.getNumRecords() > 0) {
                GameEngine.storage.setRecord(1, data, off, len);
            } else {
                GameEngine.storage.addRecord(data, off, len);
            }
        } catch (javax.microedition.rms.RecordStoreException ex) {
        }
        closeResourceFile();
    }

    /**
     * Sets the clip of surface to the rectangle; drawTiledRegion uses it to narrow drawing and
     * then puts the old clip back.
     */
    static final void drawFilledRect(final Graphics surface, final int x, final int y, final int width, final int height) {
        surface.setClip(x, y, width, height);
    }

    /**
     * color packs alpha in the top byte and RGB in the low 24 bits; all four edges use that one
     * alpha.
     */
    static void drawFrame(final Graphics surface, final int x, final int y, final int width, final int height, final int color) {
        final int alpha = color >>> 24;
        final int rgb = color & 0xFFFFFF;
        drawGradientLine(surface, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawGradientLine(surface, x, y, x, y + height, rgb, alpha, alpha);
        drawGradientLine(surface, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawGradientLine(surface, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }

    static final void drawPrimitive(final Graphics surface, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        surface.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * Passes rgb to drawRegionPlainOuter starting at index 0, with transform applied.
     */
    static final void drawRegionEx(final Graphics surface, final int[] rgb, final int offset, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha, final boolean b2, final int transform) {
        drawRegionPlainOuter(surface, rgb, 0, scanLength, x, y, width, height, processAlpha, transform);
    }

    /**
     * The untransformed draw that the gradient, line and effect routines here end in.
     */
    static final void drawRegion(final Graphics surface, final int[] rgb, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha) {
        drawRegionEx(surface, rgb, 0, scanLength, x, y, width, height, processAlpha, true, 0);
    }

    /**
     * Additive blend. Each source pixel's RGB is added onto the buffer pixel channel by channel,
     * clamped at 0xFF, and written opaque. Rows run from row in steps of rowStep until rowEnd, each
     * taking lastColumn + 1 source pixels from rowStart + columnStart with step columnStep. The
     * buffer index runs straight through.
     * Example: 0xC0 + 0x80 gives 0xFF.
     */
    private static final void addPixelRow(final int[] src, int rowStart, final int columnStart, final int rowStride, final int[] dest, int row, final int rowStep, final int rowEnd, final int lastColumn, final int columnStep) {
        int destIndex = 0;
        while (row != rowEnd) {
            for (int column = lastColumn, srcIndex = rowStart + columnStart; column >= 0; --column, ++destIndex, srcIndex += columnStep) {
                final int srcPixel = src[srcIndex];
                final int destPixel = dest[destIndex];
                int red = (destPixel & 0xFF0000) + (srcPixel & 0xFF0000);
                // 16711680 is 0xFF0000, so red is clamped while still in its shifted position;
                // green and blue are clamped the same way.
                if (red > 16711680) {
                    red = 16711680;
                }
                int green = (srcPixel & 0xFF00) + (destPixel & 0xFF00);
                if (green > 65280) {
                    green = 65280;
                }
                int blue = (srcPixel & 0xFF) + (destPixel & 0xFF);
                if (blue > 255) {
                    blue = 255;
                }
                dest[destIndex] = ((red | green | blue) | 0xFF000000);
            }
            rowStart += rowStride;
            row += rowStep;
        }
    }

    /**
     * Prepares pixels, width by height, for drawing at (x, y) according to effectFlags. Any bit of
     * 0x1D80 first runs Level.transformBuffer with direction. Then bit 0x800 scales and draws the
     * result itself, bit 0x400 returns an alpha-adjusted buffer, and bit 0x20 without 0x80 or
     * 0x100 returns an additive or modulated blend. The caller reads transformWidth,
     * transformHeight and transformAlpha to draw a returned buffer.
     */
    static final int[] transformPixels(final Graphics surface, int[] pixels, final int x, int y, int width, int height, final int direction, final boolean processAlpha, final boolean sourceAlpha) {
        GameEngine.transformAlpha = processAlpha;
        GameEngine.transformWidth = width;
        GameEngine.transformHeight = height;
        if ((GameEngine.effectFlags & 0x1D80) != 0) {
            // Rotating transforms swap the dimensions before the buffer is rebuilt.
            if ((direction & 0x4) != 0) {
                GameEngine.transformWidth = height;
                GameEngine.transformHeight = width;
                width = GameEngine.transformWidth;
                height = GameEngine.transformHeight;
            }
            pixels = Level.transformBuffer(pixels, width, height, direction);
        }
        // Effects write into this second buffer from Level.copyBuffer while reading from pixels.
        final int[] copyBuffer = Level.copyBuffer(pixels);
        if ((GameEngine.effectFlags & 0x800) != 0) {
            if (GameFlags.scaleEffect) {
                final boolean useSourceAlpha = resolveFlag(sourceAlpha, effectSlots[0]);
                // Scale 100% on both axes with slot 2 at -1 leaves nothing to do, so pixels come
                // back for the caller to draw.
                if (getScalePercentX() == 100 && getScalePercentY() == 100 && effectSlots[2] == -1) {
                    return pixels;
                }
                final int scaleX = getScalePercentX();
                final int scaleY = getScalePercentY();
                final int alpha = effectSlots[2];
                final int length = pixels.length;
                int pos = 0;
                // Destination sizes round up. Example: width 7 at 150% gives 7 * 150 / 100 = 10
                // with remainder 50, so 11.
                final int dstWidth = width * scaleX / 100 + (scaleX * width % 100 != 0 ? 1 : 0);
                int dstHeight = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);
                if (dstWidth > 0 && dstHeight > 0) {
                    // rows is how many destination rows fit in the buffer at once; scaled output
                    // is drawn in batches of that many rows.
                    final int rows = copyBuffer.length / dstWidth;
                    if (rows > 0) {
                        // Source pixels per destination pixel in fixed point. Example with
                        // tileShift 8, width 10 scaled to 15: ratioScale(2560, 3840) gives 171,
                        // about 0.67.
                        final int stepX = ratioScale(width << GameFlags.tileShift, dstWidth << GameFlags.tileShift);
                        final int stepY = ratioScale(height << GameFlags.tileShift, dstHeight << GameFlags.tileShift);
                        // Any negative slot 2 value, not only -1, selects this path.
                        if (alpha < 0) {
                            // plain scaling, filled bottom-up in batches of rows
                            final int fullBatch = rows * dstWidth;
                            final int lastX = (dstWidth - 1) * stepX;
                            // The first batch drawn is the remainder, so all later ones are full.
                            // Example: dstHeight 25 and rows 10 give a batch of 5 drawn at y + 20,
                            // then full batches at y + 10 and y.
                            int batch = dstHeight - dstHeight / rows * rows;
                            if (batch == 0) {
                                batch = rows;
                            }
                            int dst = batch * dstWidth;
                            int drawY = y + dstHeight - batch;
                            // srcY starts one step past the last row and is decremented before
                            // each use, walking rows upward.
                            int srcY = dstHeight * stepY;
                            int left = batch;
                            while (--dstHeight >= 0) {
                                srcY -= stepY;
                                // src points at the last source pixel of the row in fixed point
                                // and walks left, while dst fills the batch from its end.
                                int src = ((srcY >> GameFlags.tileShift) * width << GameFlags.tileShift) + lastX;
                                int col = dstWidth;
                                while (--col >= 0) {
                                    dst--;
                                    copyBuffer[dst] = pixels[src >> GameFlags.tileShift];
                                    src -= stepX;
                                }
                                left--;
                                if (left == 0) {
                                    drawRegionPlain(surface, copyBuffer, dstWidth, x, drawY, dstWidth, batch, processAlpha);
                                    drawY -= rows;
                                    batch = rows;
                                    left = rows;
                                    // After the first, possibly short, batch every batch restarts
                                    // at the end of a full buffer.
                                    dst = fullBatch;
                                }
                            }
                        } else {
                            int left;
                            if (!useSourceAlpha && !processAlpha) {
                                // This variant gives every pixel the fixed alpha from slot 2,
                                // ignoring source alpha.
                                final int alphaBits = alpha << 24;
                                left = rows;
                                int row = 0;
                                int srcY = 0;
                                while (row < dstHeight) {
                                    final int rowStart = (srcY >> GameFlags.tileShift) * width;
                                    int srcX = 0;
                                    int col = 0;
                                    while (col < dstWidth) {
                                        final int src = rowStart + (srcX >> GameFlags.tileShift);
                                        // Source positions past the end of pixels become fully
                                        // transparent.
                                        if (src < length) {
                                            copyBuffer[pos++] = pixels[src] & 0xFFFFFF | alphaBits;
                                        } else {
                                            copyBuffer[pos++] = 0;
                                        }
                                        col++;
                                        srcX += stepX;
                                    }
                                    left--;
                                    if (left == 0) {
                                        drawRegionPlain(surface, copyBuffer, dstWidth, x, y, dstWidth, rows, true);
                                        y += rows;
                                        pos = 0;
                                        left = rows;
                                    }
                                    row++;
                                    srcY += stepY;
                                }
                            } else if (!useSourceAlpha && processAlpha) {
                                final int alphaBits = alpha << 24;
                                left = rows;
                                int row = 0;
                                int srcY = 0;
                                while (row < dstHeight) {
                                    final int rowStart = (srcY >> GameFlags.tileShift) * width;
                                    int srcX = 0;
                                    int col = 0;
                                    while (col < dstWidth) {
                                        final int src = (srcX >> GameFlags.tileShift) + rowStart;
                                        if (src < length) {
                                            final int rgb = 0xFFFFFF & pixels[src];
                                            // magenta is the transparent key colour
                                            if (rgb != 0xFF00FF) {
                                                copyBuffer[pos++] = rgb | alphaBits;
                                            } else {
                                                copyBuffer[pos++] = 0;
                                            }
                                        } else {
                                            copyBuffer[pos++] = 0;
                                        }
                                        col++;
                                        srcX += stepX;
                                    }
                                    left--;
                                    if (left == 0) {
                                        drawRegionPlain(surface, copyBuffer, dstWidth, x, y, dstWidth, rows, true);
                                        y += rows;
                                        pos = 0;
                                        left = rows;
                                    }
                                    row++;
                                    srcY += stepY;
                                }
                            } else {
                                // This variant scales each pixel's own alpha by slot 2.
                                left = rows;
                                int row = 0;
                                int srcY = 0;
                                while (row < dstHeight) {
                                    final int rowStart = (srcY >> GameFlags.tileShift) * width;
                                    int srcX = 0;
                                    int col = 0;
                                    while (col < dstWidth) {
                                        final int src = rowStart + (srcX >> GameFlags.tileShift);
                                        if (src < length) {
                                            // Example: source alpha 0xFF and slot alpha 128 give
                                            // 255 * 128 >> 8 = 127.
                                            final int alphaBits = ((pixels[src] >>> 24) * alpha >> 8 & 0xFF) << 24;
                                            copyBuffer[pos++] = pixels[src] & 0xFFFFFF | alphaBits;
                                        } else {
                                            copyBuffer[pos++] = 0;
                                        }
                                        col++;
                                        srcX += stepX;
                                    }
                                    left--;
                                    if (left == 0) {
                                        drawRegionPlain(surface, copyBuffer, dstWidth, x, y, dstWidth, rows, true);
                                        y += rows;
                                        pos = 0;
                                        left = rows;
                                    }
                                    row++;
                                    srcY += stepY;
                                }
                            }
                            // Draws the rows accumulated since the last full batch.
                            if (left != rows) {
                                drawRegionPlain(surface, copyBuffer, dstWidth, x, y, dstWidth, rows - left, true);
                            }
                        }
                    }
                    // The scaled image has already been drawn here, so no buffer is returned.
                    return null;
                }
                return null;
            }
        } else if ((GameEngine.effectFlags & 0x400) != 0) {
            if (GameFlags.alphaEffect) {
                final boolean useSourceAlpha2 = resolveFlag(sourceAlpha, effectSlots[0]);
                int count = width * height;
                // The level comes from slot 1 and is clamped to 0..255 below.
                int level = effectSlots[1];
                if (level < 0) {
                    level = 0;
                } else if (level > 255) {
                    level = 255;
                }
                final int alphaByte = level & 0xFF;
                // With source alpha, each alpha is scaled by level, e.g. alpha 200 and level 128
                // give 100. Otherwise level replaces alpha, and with processAlpha magenta pixels
                // become transparent.
                if (useSourceAlpha2) {
                    while (count > 0) {
                        count--;
                        copyBuffer[count] = ((pixels[count] >>> 24) * alphaByte >> 8 & 0xFF) << 24 | pixels[count] & 0xFFFFFF;
                    }
                } else if (processAlpha) {
                    final int alphaTop = alphaByte << 24;
                    while (count > 0) {
                        count--;
                        if ((pixels[count] & 0xFFFFFF) != 0xFF00FF) {
                            copyBuffer[count] = pixels[count] & 0xFFFFFF | alphaTop;
                            continue;
                        }
                        copyBuffer[count] = 0;
                    }
                } else {
                    final int alphaTop = alphaByte << 24;
                    while (count > 0) {
                        count--;
                        copyBuffer[count] = pixels[count] & 0xFFFFFF | alphaTop;
                    }
                }
                // The returned buffer carries real alpha, so it must be drawn with alpha
                // processing.
                GameEngine.transformAlpha = true;
                return copyBuffer;
            }
        } else if ((GameEngine.effectFlags & 0x80) == 0 && (GameEngine.effectFlags & 0x100) == 0 && (GameEngine.effectFlags & 0x20) != 0 && GameFlags.blendEffects) {
            // The branch condition requires bit 0x20, so verticalMirror is true here and
            // addPixelRow runs whenever the visible area is non-empty; bit 0x40 adds
            // modulatePixelRow on top.
            final boolean verticalMirror = (GameEngine.effectFlags & 0x20) != 0;
            final boolean horizontalMirror = (GameEngine.effectFlags & 0x40) != 0;
            int clipX = 0;
            int clipY = 0;
            // Only the part inside the surface clip is blended; clipX and clipY are that part's
            // offsets inside the drawn area.
            final int clipX2 = getClipX(surface);
            final int clipY2 = getClipY(surface);
            final int clipWidth = getClipWidth(surface);
            final int clipHeight = getClipHeight(surface);
            int drawWidth;
            if ((direction & 0x4) != 0) {
                drawWidth = height;
                height = width;
            } else {
                drawWidth = width;
            }
            int visibleHeight;
            if (y + height > clipY2 + clipHeight) {
                visibleHeight = clipY2 + clipHeight - y;
            } else {
                visibleHeight = height;
            }
            int visibleWidth;
            if (x + drawWidth > clipX2 + clipWidth) {
                visibleWidth = clipX2 + clipWidth - x;
            } else {
                visibleWidth = drawWidth;
            }
            if (x < clipX2) {
                clipX = clipX2 - x;
                visibleWidth = drawWidth - clipX;
            }
            if (y < clipY2) {
                clipY = clipY2 - y;
                visibleHeight = height - clipY;
            }
            if (drawWidth > 0 && visibleWidth > 0 && height > 0 && visibleHeight > 0) {
                if (visibleWidth != drawWidth || visibleHeight != height) {
                    // When clipped, packed rows of visibleWidth pixels are spread to
                    // drawWidth-wide rows at (clipX, clipY). Going from the last row up keeps each
                    // copy from overwriting a row not yet moved, since a target never lies before
                    // its source.
                    for (int clippedRow = visibleHeight - 1; clippedRow >= 0; --clippedRow) {
                        System.arraycopy(copyBuffer, clippedRow * visibleWidth, copyBuffer, (clippedRow + clipY) * drawWidth + clipX, visibleWidth);
                    }
                }
                // Rotated: destination rows walk source columns, so one step along a row moves
                // height pixels in the source. Bit 1 reverses the row order and bit 2 chooses
                // which end the columns are read from.
                if ((direction & 0x4) != 0) {
                    int firstRow = 0;
                    int rowDelta = 1;
                    int rowEnd;
                    if ((direction & 0x1) != 0) {
                        firstRow = height - 1;
                        rowEnd = -1;
                        rowDelta = -1;
                    } else {
                        rowEnd = height;
                    }
                    final int lastColumn = drawWidth - 1;
                    int columnStep = -height;
                    int columnStart = (drawWidth - 1) * height;
                    if ((direction & 0x2) != 0) {
                        columnStart = 0;
                        columnStep = height;
                    }
                    if (verticalMirror) {
                        addPixelRow(pixels, firstRow, columnStart, rowDelta, copyBuffer, firstRow, rowDelta, rowEnd, lastColumn, columnStep);
                    }
                    if (horizontalMirror) {
                        modulatePixelRow(pixels, firstRow, columnStart, rowDelta, copyBuffer, firstRow, rowDelta, rowEnd, lastColumn, columnStep);
                    }
                } else {
                    // Unrotated: bit 2 flips the row order and bit 1 the column order.
                    int firstRow = 0;
                    int rowDelta = 1;
                    int rowEnd;
                    if ((direction & 0x2) != 0) {
                        firstRow = height - 1;
                        rowEnd = -1;
                        rowDelta = -1;
                    } else {
                        rowEnd = height;
                    }
                    final int lastColumn2 = drawWidth - 1;
                    int columnStep2 = 1;
                    int columnStart2 = 0;
                    if ((direction & 0x1) != 0) {
                        columnStep2 = -1;
                        columnStart2 = drawWidth - 1;
                    }
                    // rowStep and rowStart are source offsets in pixels, source rows being width
                    // long.
                    final int rowStep = rowDelta * width;
                    final int rowStart = firstRow * width;
                    if (verticalMirror) {
                        addPixelRow(pixels, rowStart, columnStart2, rowStep, copyBuffer, firstRow, rowDelta, rowEnd, lastColumn2, columnStep2);
                    }
                    if (horizontalMirror) {
                        modulatePixelRow(pixels, rowStart, columnStart2, rowStep, copyBuffer, firstRow, rowDelta, rowEnd, lastColumn2, columnStep2);
                    }
                }
                // Blended pixels are written opaque, so the result is drawn without alpha at the
                // drawn size.
                GameEngine.transformWidth = drawWidth;
                GameEngine.transformHeight = height;
                GameEngine.transformAlpha = false;
                pixels = copyBuffer;
            }
            return pixels;
        }
        // Other flag combinations, or effects that are switched off, give null.
        return null;
    }

    /**
     * Returns indices 0 to n - 1 ordered by ascending sortKeys value, leaving sortKeys itself in
     * place. Later calls with as many keys return the same array, so its contents change with each
     * call.
     */
    static final int[] obtainSortIndices(final int[] sortKeys) {
        GameEngine.sortStride = 1;
        GameEngine.sortKeys = sortKeys;
        final int count = sortKeys.length / GameEngine.sortStride;
        if (GameEngine.sortIndices != null && GameEngine.sortIndices.length != count) {
            GameEngine.sortIndices = null;
            final boolean debug = GameFlags.debugEnabled;
        }
        if (GameEngine.sortIndices == null) {
            GameEngine.sortIndices = new int[count];
        }
        for (int i = 0; i < count; ++i) {
            GameEngine.sortIndices[i] = i;
        }
        quickSortIndices(0, count - 1);
        return GameEngine.sortIndices;
    }

    /**
     * Vibrates for duration ms at most once per 200 ms of nowMs. Since nowMs moves only at each
     * paint, repeated calls within one frame vibrate once. Failures are ignored.
     */
    public static void throttledUpdate(final int duration) {
        try {
            if (GameEngine.nextPollMs < GameEngine.nowMs) {
                ClassicControls.vibrate(duration);
                GameEngine.nextPollMs = GameEngine.nowMs + 200L;
            }
        } catch (Exception ex) {
        }
    }

    static final int absValue(final int value) {
        return Math.abs(value);
    }

    /**
     * Frees the strings held for slot and marks the slot empty (-1). chunkIds maps a slot to the
     * chunk id it holds, and the per-chunk arrays are indexed by that id.
     */
    private static void clearChunk(final int slot) {
        if (GameFlags.useStringTable && GameEngine.chunkIds != null) {
            final int chunkId = GameEngine.chunkIds[slot];
            if (chunkId != -1) {
                if (GameFlags.cacheStrings && GameEngine.chunkStrings[chunkId] != null) {
                    for (int i = 0; i < GameEngine.chunkStringCounts[chunkId]; ++i) {
                        GameEngine.chunkStrings[chunkId][i] = null;
                    }
                    GameEngine.chunkStrings[chunkId] = null;
                }
                GameEngine.stringLengths[chunkId] = null;
                GameEngine.chunkBytes[chunkId] = null;
                GameEngine.chunkStringCounts[chunkId] = 0;
                GameEngine.chunkIds[slot] = -1;
            }
        }
    }

    /**
     * Turns chunk chunkId's raw bytes into Strings and then frees the bytes. chunkStrings[chunkId]
     * is assigned only after every readString call, because readString reads from the cache once
     * that entry is set.
     */
    private static void loadChunkStrings(final int chunkId) {
        if (GameFlags.useStringTable && GameEngine.chunkStringCounts[chunkId] != 0) {
            final String[] chunkStrings = new String[GameEngine.chunkStringCounts[chunkId]];
            for (int i = 0; i < GameEngine.chunkStringCounts[chunkId]; ++i) {
                chunkStrings[i] = readString((chunkId << GameFlags.stringChunkShift) + i);
            }
            GameEngine.chunkStrings[chunkId] = chunkStrings;
            GameEngine.stringLengths[chunkId] = null;
            GameEngine.chunkBytes[chunkId] = null;
            final boolean debug = GameFlags.debugEnabled;
        }
    }

    /**
     * True while key is held: its count is above 0, or its bit is set in heldLast.
     */
    public static boolean isFlagPositive(final int key) {
        boolean result = true;
        if (GameFlags.useFlagArray) {
            if (GameEngine.flagArray[key] <= 0) {
                result = false;
            }
        } else if ((GameEngine.heldLast & 1 << key) == 0x0) {
            result = false;
        }
        return result;
    }

    /**
     * True only on the frame key went down: its count is exactly 1, or its bit is set in
     * pressedLast.
     */
    public static boolean isFlagExactlyOne(final int key) {
        boolean result = true;
        if (GameFlags.useFlagArray) {
            if (GameEngine.flagArray[key] != 1) {
                result = false;
            }
        } else if ((GameEngine.pressedLast & 1 << key) == 0x0) {
            result = false;
        }
        return result;
    }

    /**
     * True on the frame key was released: its count is negative, or its bit is set in
     * releasedLast.
     */
    public static boolean isFlagNegative(final int key) {
        boolean result = true;
        if (GameFlags.useFlagArray) {
            if (GameEngine.flagArray[key] >= 0) {
                result = false;
            }
        } else if ((GameEngine.releasedLast & 1 << key) == 0x0) {
            result = false;
        }
        return result;
    }

    static final boolean isEffectBit(final int bit) {
        return (GameEngine.effectFlags & 1 << bit) != 0x0;
    }

    /**
     * Returns null when the store reports zero from getNumRecords() or cannot be opened.
     */
    private static byte[] readResource(final String name) {
        byte[] data = null;
        try {
            openStorage(name);
            if (GameEngine.storage.getNumRecords() > 0) {
                data = GameEngine.storage.getRecord(1);
            }
        } catch (javax.microedition.rms.RecordStoreException ex) {
        }
        closeResourceFile();
        return data;
    }

    /**
     * Returns a value in [min, max) when max > min, and max itself when both are equal. Example:
     * (3, 7) yields 3 to 6.
     */
    static int randomRange(final int min, final int max) {
        int result = max;
        if (max != min) {
            final int nextInt = GameEngine.random.nextInt();
            // Folds the random int to non-negative before taking the remainder. Example: min 3,
            // max 7 and nextInt -10 give 3 + 10 % 4 = 5.
            result = min + (((nextInt < 0) ? (-nextInt) : nextInt) % (max - min));
        }
        return result;
    }

    /**
     * Moves the stream forward count bytes. Without a skip buffer, or in loadMode 3, it loops on
     * InputStream.skip, which may move fewer bytes than asked. Otherwise it reads into a scratch
     * buffer in pieces of at most streamBufferSize.
     */
    private static void skipBytes(int count) {
        if (count != 0) {
            if (GameFlags.streamBufferSize == 0 || GameEngine.loadMode == 3) {
                // streamPos moves by the full count before the skipping starts.
                GameEngine.streamPos += count;
                while (count > 0) {
                    final long pending = count;
                    try {
                        count = (int) (pending - GameEngine.currentStream.skip(count));
                    } catch (Exception ex) {
                        return;
                    }
                }
                return;
            }
            if (GameEngine.skipBuffer == null) {
                GameEngine.skipBuffer = new byte[GameFlags.streamBufferSize];
            }
            // readIntoBuffer advances streamPos for each piece itself.
            while (count > GameFlags.streamBufferSize) {
                readIntoBuffer(GameEngine.skipBuffer, GameFlags.streamBufferSize);
                count -= GameFlags.streamBufferSize;
            }
            if (count > 0) {
                readIntoBuffer(GameEngine.skipBuffer, count);
            }
        }
    }

    /**
     * Converts degrees to angle units. Example: with angleShift 10, 90 gives 1024 * 90 / 360 =
     * 256.
     */
    private static int angleOf(final int degrees) {
        return GameEngine.angleScale * degrees / 360;
    }

    /**
     * Positions the stream at resource and returns its byte count after the flag byte, or 0 for
     * an empty entry. The resource lives in the part whose start index is the largest one not
     * above resource. Part 0 is currentPath itself and part k is currentPath + "." + k. Example: starts {0, 40}
     * and resource = 45 open part 1 at entry 5.
     */
    private static int seekChunk(final int resource) {
        int part;
        // Walks back from the last part to the first one whose start index is at most resource.
        for (part = GameEngine.chunkCount - 1; part >= 0 && GameEngine.chunkStarts[part] > resource; --part) {
        }
        if (GameEngine.chunkIndex != part) {
            GameEngine.chunkIndex = part;
            closeStream();
            final boolean debug = GameFlags.debugEnabled;
            // Part 0 carries the file header, so it is reopened through openChunkPath, which also
            // rebuilds its offset table; clearing currentPath defeats openChunkPath's same-path
            // shortcut.
            if (GameEngine.chunkIndex == 0) {
                final String currentPath = GameEngine.currentPath;
                GameEngine.currentPath = null;
                openChunkPath(currentPath);
            } else {
                // Other parts begin directly with their offset table.
                GameEngine.currentStream = openInputStream(GameEngine.currentPath + "." + GameEngine.chunkIndex);
                loadChunkOffsets();
            }
        } else if (GameEngine.currentStream == null) {
            // Same part but the stream was closed, for instance by loadChunk: the stream is
            // reopened, and for parts past 0 the offset table is still valid.
            if (GameEngine.chunkIndex == 0) {
                final String currentPath2 = GameEngine.currentPath;
                GameEngine.currentPath = null;
                openChunkPath(currentPath2);
            } else {
                GameEngine.currentStream = openInputStream(GameEngine.currentPath + "." + GameEngine.chunkIndex);
            }
        }
        final int offset = resource - GameEngine.chunkStarts[GameEngine.chunkIndex];
        int target = GameEngine.chunkOffsets[offset];
        int size = GameEngine.chunkOffsets[offset + 1] - GameEngine.chunkOffsets[offset];
        if (GameEngine.streamPos != target) {
            // Streams only move forward, so a target behind the current position needs a reopen,
            // after which the skip counts from offset 0.
            if (GameEngine.streamPos > target) {
                closeStream();
                if (GameEngine.chunkIndex == 0) {
                    GameEngine.currentStream = openInputStream(GameEngine.currentPath);
                } else {
                    GameEngine.currentStream = openInputStream(GameEngine.currentPath + "." + GameEngine.chunkIndex);
                }
            } else {
                // Ahead of the current position: only the difference is skipped.
                target -= GameEngine.streamPos;
            }
            skipBytes(target);
        }
        GameEngine.compressedChunk = false;
        if (size > 0) {
            GameEngine.spriteFlag = (readByte() & 0xFF);
            // In compressedStreams mode a flag of 127 or more marks compressed data. Example: flag
            // 130 gives spriteFlag 3 with compressedChunk set.
            if (GameFlags.compressedStreams && GameEngine.spriteFlag >= 127) {
                GameEngine.spriteFlag -= 127;
                GameEngine.compressedChunk = true;
            }
            --size;
        }
        return size;
    }

    /**
     * Decodes one bit with the adaptive probability lzmaProbs[probIndex], out of 2048. With bound = (range
     * >> 11) * p, a code below bound is a 0 and moves p 1/32 of the way toward 2048. Otherwise the
     * bit is a 1 and p moves 1/32 of the way toward 0.
     */
    private static int decodeBit(final int probIndex) {
        final long bound = (GameEngine.rangeLow >> 11) * GameEngine.lzmaProbs[probIndex];
        int bit;
        if (GameEngine.rangeCode < bound) {
            GameEngine.rangeLow = bound;
            final short[] lzmaProbs = GameEngine.lzmaProbs;
            lzmaProbs[probIndex] += (short) (2048 - GameEngine.lzmaProbs[probIndex] >> 5);
            // Once the range drops below 2^24 one more input byte is shifted in, keeping at least
            // 24 bits of precision.
            if (GameEngine.rangeLow < 16777216L) {
                GameEngine.rangeCode = ((GameEngine.rangeCode << 8) | (GameEngine.compressedData[GameEngine.inputPos++] & 0xFF));
                GameEngine.rangeLow <<= 8;
            }
            bit = 0;
        } else {
            GameEngine.rangeLow -= bound;
            GameEngine.rangeCode -= bound;
            final short[] lzmaProbs2 = GameEngine.lzmaProbs;
            lzmaProbs2[probIndex] -= (short) (GameEngine.lzmaProbs[probIndex] >> 5);
            if (GameEngine.rangeLow < 16777216L) {
                GameEngine.rangeCode = ((GameEngine.rangeCode << 8) | (GameEngine.compressedData[GameEngine.inputPos++] & 0xFF));
                GameEngine.rangeLow <<= 8;
            }
            bit = 1;
        }
        return bit;
    }

    /**
     * Integer to fixed point. Example: tileShift 8 turns 3 into 768.
     */
    static final int toFixed(final int value) {
        return value << GameFlags.tileShift;
    }

    /**
     * Maps key code keyCode to index in keyMap, replacing any earlier mapping. keyMap takes
     * precedence over keyMapFallback.
     */
    public static void putKeyMapping(final int keyCode, final int index) {
        final Integer key = keyCode;
        if (GameEngine.keyMap.get(key) != null) {
            GameEngine.keyMap.remove(key);
        }
        GameEngine.keyMap.put(key, index);
    }

    /**
     * numerator / denominator in fixed point with tileShift fraction bits, rounded to nearest by
     * doubling the quotient, adding 1 and halving. Example: with tileShift 8, 3 / 2 gives 384, which is 1.5.
     */
    static int ratioScale(final int numerator, final int denominator) {
        return (int) ((((long) numerator << GameFlags.tileShift) << 1) / denominator + 1L) >> 1;
    }

    /**
     * Fixed point to integer, rounded to nearest by adding half a unit first. Example with
     * tileShift 8: 384 (1.5) gives (128 + 384) >> 8 = 2, and 383 gives 1.
     */
    static final int tileCenter(final int value) {
        return (GameEngine.tileSize >> 1) + value >> GameFlags.tileShift;
    }

    /**
     * Folds angle into the quarter table by symmetry; the mask works because angleFull equals
     * angleScale, a power of two. The first quarter reads sinTable directly, the second mirrored
     * at angleHalf and negated, the third offset by angleHalf and negated, the fourth mirrored at
     * angleFull. Example with angleFull 1024: 300 gives -sinTable[212], and 900 gives
     * sinTable[124].
     */
    static int sinLookup(final int angle) {
        int folded = (angle < 0) ? (-angle) : angle;
        folded &= GameEngine.angleFull - 1;
        int result;
        if (folded <= GameEngine.angleQuarter) {
            result = GameEngine.sinTable[folded];
        } else if (folded < GameEngine.angleHalf) {
            result = -GameEngine.sinTable[GameEngine.angleHalf - folded];
        } else if (folded <= GameEngine.angleThreeQuarter) {
            result = -GameEngine.sinTable[folded - GameEngine.angleHalf];
        } else {
            result = GameEngine.sinTable[GameEngine.angleFull - folded];
        }
        return result;
    }

    /**
     * Floor square root, built bit by bit from 2^15 down to 2^0. The result is at most 65535 and
     * exact for 0 <= value < 2^32. Example: 100 gives 10 and 99 gives 9.
     */
    static int integerSqrt(long value) {
        long root = 0L;
        long shift = 15L;
        long bit = 32768L;
        while (true) {
            final long nextShift = shift - 1L;
            // With bit = 1 << shift, trial equals (root + bit)^2 - root^2. Subtracting it keeps value
            // equal to the input minus root^2.
            final long trial = (root << 1) + bit << (int) shift;
            if (value >= trial) {
                root += bit;
                value -= trial;
            }
            bit >>= 1;
            if (bit <= 0L) {
                return (int) root;
            }
            shift = nextShift;
        }
    }

    /**
     * Copies data into dest at offset 2986 and returns the end offset. dest must hold 2986 +
     * data.length bytes.
     */
    static int copyWithOffset(final byte[] dest, final byte[] data) {
        copyArray(data, 0, dest, 2986, data.length);
        return data.length + 2986;
    }

    private static void drawLineFast(final int x1, final int y1, final int x2, final int y2) {
        drawLineSimple(GameEngine.graphics, x1, y1, x2, y2);
    }

    /**
     * Fills the rectangle line by line with an opaque gradient from startColor to endColor; alpha
     * bytes are ignored. direction 4 starts at the right edge, 8 at the left, 16 at the bottom and
     * 32 at the top. Other values draw nothing. Steps are 16.16 fixed point over the extent minus 1, so the last
     * line gets endColor.
     */
    public static void fillGradient(int x, int y, final int width, final int height, final int startColor, final int endColor, final int direction) {
        final int startRed = startColor >> 16 & 0xFF;
        final int startGreen = startColor >> 8 & 0xFF;
        final int startBlue = startColor & 0xFF;
        final int deltaRed = (endColor >> 16 & 0xFF) - startRed;
        final int deltaGreen = (endColor >> 8 & 0xFF) - startGreen;
        final int deltaBlue = (endColor & 0xFF) - startBlue;
        int right = x + width - 1;
        int bottom = y + height - 1;
        int red = startRed << 16;
        int green = startGreen << 16;
        int blue = startBlue << 16;
        if (direction == 4) {
            // Example: red from 0 to 255 across 256 columns: extent 255, step (255 << 16) / 255 =
            // 65536, one red unit per column.
            final int extent = right - x;
            final int stepRed = (deltaRed << 16) / extent;
            final int stepGreen = (deltaGreen << 16) / extent;
            final int stepBlue = (deltaBlue << 16) / extent;
            while (right >= x) {
                setRgbColor(red >> 16, green >> 16, blue >> 16);
                drawLineFast(right, y, right, bottom);
                red += stepRed;
                green += stepGreen;
                --right;
                blue += stepBlue;
            }
        } else if (direction == 8) {
            final int extent = right - x;
            final int stepRed = (deltaRed << 16) / extent;
            final int stepGreen = (deltaGreen << 16) / extent;
            final int stepBlue = (deltaBlue << 16) / extent;
            for (; x <= right; ++x) {
                setRgbColor(red >> 16, green >> 16, blue >> 16);
                drawLineFast(x, y, x, bottom);
                red += stepRed;
                green += stepGreen;
                blue += stepBlue;
            }
        } else if (direction == 16) {
            final int extent = bottom - y;
            final int stepRed = (deltaRed << 16) / extent;
            final int stepGreen = (deltaGreen << 16) / extent;
            final int stepBlue = (deltaBlue << 16) / extent;
            for (; bottom >= y; --bottom) {
                setRgbColor(red >> 16, green >> 16, blue >> 16);
                drawLineFast(x, bottom, right, bottom);
                red += stepRed;
                green += stepGreen;
                blue += stepBlue;
            }
        } else if (direction == 32) {
            final int extent = bottom - y;
            final int stepRed = (deltaRed << 16) / extent;
            final int stepGreen = (deltaGreen << 16) / extent;
            final int stepBlue = (deltaBlue << 16) / extent;
            for (; y <= bottom; ++y) {
                setRgbColor(red >> 16, green >> 16, blue >> 16);
                drawLineFast(x, y, right, y);
                red += stepRed;
                green += stepGreen;
                blue += stepBlue;
            }
        }
    }

    static final void drawLineSimple(final Graphics surface, final int x1, final int y1, final int x2, final int y2) {
        surface.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws an anti-aliased line from (x1, y1) to (x2, y2) in colour color, with alpha going from
     * alpha1 at the first point to alpha2 at the second. Each step along the major axis plots two pixels
     * across it, weighted by the fraction of the minor coordinate. The minor coordinate starts one
     * slope step in, and the far endpoint is not plotted.
     */
    private static void drawGradientLine(final Graphics surface, final int x1, final int y1, int x2, int y2, final int color, final int alpha1, int alpha2) {
        final int dx = x2 - x1;
        final int dy = y2 - y1;
        if (((dx < 0) ? (-dx) : dx) > ((dy < 0) ? (-dy) : dy)) {
            int endAlpha;
            int endY;
            int endX;
            // Reorders the ends so the loop runs toward the larger coordinate: x2, y2 and alpha2
            // end up describing the start, and endX, endY and endAlpha the end.
            if (x2 < x1) {
                endAlpha = alpha1;
                endY = y1;
                endX = x1;
            } else {
                endAlpha = alpha2;
                alpha2 = alpha1;
                endY = y2;
                endX = x2;
                y2 = y1;
                x2 = x1;
            }
            final int spanX = endX - x2;
            final int spanY = endY - y2;
            int slope;
            if (spanX != 0) {
                slope = (spanY << 16) / spanX;
            } else {
                slope = 0;
            }
            int minorPos = (y2 << 16) + slope;
            final int alphaStep = spanX != 0 ? (endAlpha - alpha2 << 16) / spanX : 0;
            final int[] obtainBuffer = Level.obtainBuffer((int[]) null);
            int alphaPos = alpha2 << 16;
            while (x2 < endX) {
                final int fraction = 0xFFFF & minorPos;
                // Pixel weights come from the 16-bit fraction of the minor position cut to 0..255,
                // multiplied by the 16.16 alpha; masking keeps the top byte, which is weight *
                // alpha >> 8. Example: weight 255 and alpha 255 give 254.
                obtainBuffer[0] = (65535 - fraction >> 8) * alphaPos & ~0xFFFFFF | color;
                obtainBuffer[1] = (fraction >> 8) * alphaPos & ~0xFFFFFF | color;
                // The two pixels sit one above the other in one column: at the floor of the minor
                // position and the row below.
                drawRegion(surface, obtainBuffer, 1, x2, minorPos >> 16, 1, 2, true);
                x2++;
                alphaPos += alphaStep;
                minorPos += slope;
            }
        } else {
            int endAlpha;
            int endY;
            int endX;
            if (y2 < y1) {
                endAlpha = alpha1;
                endY = y1;
                endX = x1;
            } else {
                endAlpha = alpha2;
                alpha2 = alpha1;
                endY = y2;
                endX = x2;
                y2 = y1;
                x2 = x1;
            }
            final int spanX = endX - x2;
            final int spanY = endY - y2;
            int slope;
            if (spanY != 0) {
                slope = (spanX << 16) / spanY;
            } else {
                slope = 0;
            }
            int minorPos = (x2 << 16) + slope;
            final int alphaStep = spanY != 0 ? (endAlpha - alpha2 << 16) / spanY : 0;
            int alphaPos = alpha2 << 16;
            // The steep branch writes its two pixels into Level.sharedBuffer, side by side in one
            // row.
            final int[] sharedRow = Level.sharedBuffer;
            while (y2 < endY) {
                final int fraction = 0xFFFF & minorPos;
                sharedRow[0] = (65535 - fraction >> 8) * alphaPos & ~0xFFFFFF | color;
                sharedRow[1] = (fraction >> 8) * alphaPos & ~0xFFFFFF | color;
                drawRegion(surface, sharedRow, 2, minorPos >> 16, y2, 2, 1, true);
                y2++;
                alphaPos += alphaStep;
                minorPos += slope;
            }
        }
    }

    /**
     * Draws rgb with surface.drawRGB after an optional Level.transformBuffer. When transform bit 4
     * is set, the drawn width and height swap and the scan length becomes the original height, the
     * width of the rotated rows.
     */
    static final void drawRegionPlainOuter(final Graphics surface, final int[] rgb, final int offset, int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha, final int transform) {
        int[] pixels;
        int drawWidth;
        int drawHeight;
        if (transform != 0) {
            if ((transform & 0x4) != 0x0) {
                drawHeight = width;
                scanLength = height;
                drawWidth = height;
            } else {
                drawHeight = height;
                drawWidth = width;
            }
            pixels = Level.transformBuffer(rgb, drawWidth, drawHeight, transform);
        } else {
            drawHeight = height;
            drawWidth = width;
            pixels = rgb;
        }
        // With resetTranslation, the offsets from getTranslateX() and getTranslateY() are taken off for the call and
        // added to the position, then restored.
        if (GameFlags.resetTranslation) {
            final int translateX = surface.getTranslateX();
            final int translateY = surface.getTranslateY();
            surface.translate(-translateX, -translateY);
            surface.drawRGB(pixels, offset, scanLength, x + translateX, y + translateY, drawWidth, drawHeight, processAlpha);
            surface.translate(translateX, translateY);
        } else {
            surface.drawRGB(pixels, offset, scanLength, x, y, drawWidth, drawHeight, processAlpha);
        }
    }

    private static final void drawRegionPlain(final Graphics surface, final int[] rgb, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha) {
        drawRegion(surface, rgb, scanLength, x, y, width, height, processAlpha);
    }

    /**
     * Modulating blend with the same row and column walk as addPixelRow: each buffer channel d
     * becomes d + s * d / 64 for source channel s, clamped to 255 and written opaque. Example: d =
     * 100 and s = 32 give 150; s = 128 gives 300, clamped to 255.
     */
    private static final void modulatePixelRow(final int[] src, int rowStart, final int columnStart, final int rowStride, final int[] dest, int row, final int rowStep, final int rowEnd, final int lastColumn, final int columnStep) {
        int destIndex = 0;
        while (row != rowEnd) {
            for (int column = lastColumn, srcIndex = rowStart + columnStart; column >= 0; --column, srcIndex += columnStep, ++destIndex) {
                final int srcPixel = src[srcIndex];
                final int destPixel = dest[destIndex];
                final int destRed = destPixel >> 16 & 0xFF;
                final int destGreen = destPixel >> 8 & 0xFF;
                final int destBlue = destPixel & 0xFF;
                final int red = destRed + ((srcPixel >> 16 & 0xFF) * destRed >> 6);
                int clampedRed;
                if ((clampedRed = red) > 255) {
                    clampedRed = 255;
                }
                final int green = ((srcPixel >> 8 & 0xFF) * destGreen >> 6) + destGreen;
                int clampedGreen;
                if ((clampedGreen = green) > 255) {
                    clampedGreen = 255;
                }
                final int blue = ((srcPixel & 0xFF) * destBlue >> 6) + destBlue;
                int clampedBlue = blue;
                if (blue > 255) {
                    clampedBlue = 255;
                }
                dest[destIndex] = ((clampedBlue | (clampedRed << 16) | (clampedGreen << 8)) | 0xFF000000);
            }
            rowStart += rowStride;
            row += rowStep;
        }
    }

    /**
     * override = 1 forces false, override = 2 forces true, and any other value keeps value.
     */
    private static final boolean resolveFlag(final boolean value, final int override) {
        boolean result = value;
        if (override == 1) {
            result = false;
        } else if (override == 2) {
            result = true;
        }
        return result;
    }

    /**
     * Reads width by height pixels of image into the shared buffer, rows packed at width, then
     * hands them to transformPixels; the buffer from Level.obtainBuffer must hold width * height
     * pixels.
     */
    static final int[] drawImageRegion(final Graphics surface, final Image image, final int x, final int y, final int width, final int height, final int direction, final boolean processAlpha, final boolean sourceAlpha) {
        final int[] obtainBuffer = Level.obtainBuffer((int[]) null);
        image.getRGB(obtainBuffer, 0, width, 0, 0, width, height);
        return transformPixels(surface, obtainBuffer, x, y, width, height, direction, processAlpha, sourceAlpha);
    }

    /**
     * Sets the given effect bit. Unless tkeepEffects is set, a bit inside 0x27F (bits 0 to 6 and 9) clears
     * that whole group again, itself included. Bits 0 to 4 are also recorded in pendingEffects.
     */
    static final void setEffect(final int bit) {
        GameEngine.effectFlags |= 1 << bit;
        if (!GameFlags.tkeepEffects && (1 << bit & 0x27F) != 0x0) {
            GameEngine.effectFlags &= ~0x27F;
        }
        if ((1 << bit & 0x1F) != 0x0) {
            GameEngine.pendingEffects |= 1 << bit;
        }
    }

    /**
     * Sets slot 1 and both per-axis slots 3 and 4 to value, so getScalePercentX and
     * getScalePercentY agree whatever value is. Example: 150 gives 150% on both axes.
     */
    static final void setAllSlots(final int value) {
        effectSlots[1] = value;
        effectSlots[3] = value;
        effectSlots[4] = value;
    }

    /**
     * Decodes one typed array. The header byte holds a width in the high nibble, bit 3 choosing a
     * 16-bit instead of 8-bit element count, and the type in the low three bits: 0 byte[], 1
     * short[], 2 int[], higher types arrays whose elements are read recursively. Any exception
     * yields null. Example: header 0x1A is width 1, 16-bit count, type 2: an int[] of
     * sign-extended shorts.
     */
    private static Object readObject(InputStream in) {
        Object result = null;
        try {
            final int header = readUnsignedByte(in);
            final int width = header >> 4;
            final int type = header & 0x7;

            int count;
            if ((header & 0x8) != 0x0) {
                count = readUnsignedShort(in);
            } else {
                count = readUnsignedByte(in);
            }
            switch (type) {
                case 0: {
                    result = new byte[count];
                    for (int i = 0; i < count; ++i) {
                        ((byte[]) result)[i] = (byte) readUnsignedByte(in);
                    }
                    break;
                }
                case 1: {
                    result = new short[count];
                    // Width 0 packs each element in one byte, sign-extended on the way in; other
                    // widths use two bytes.
                    if (width == 0) {
                        for (int i = 0; i < count; ++i) {
                            ((short[]) result)[i] = (byte) readUnsignedByte(in);
                        }
                    } else {
                        for (int i = 0; i < count; ++i) {
                            ((short[]) result)[i] = (short) readUnsignedShort(in);
                        }
                    }
                    break;
                }
                case 2: {
                    result = new int[count];
                    // int[] elements take one, two or four bytes for width 0, 1 or higher, the
                    // narrower ones sign-extended.
                    if (width == 0) {
                        for (int i = 0; i < count; ++i) {
                            ((int[]) result)[i] = (byte) readUnsignedByte(in);
                        }
                    } else if (width == 1) {
                        for (int i = 0; i < count; ++i) {
                            ((int[]) result)[i] = (short) readUnsignedShort(in);
                        }
                    } else {
                        for (int i = 0; i < count; ++i) {
                            ((int[]) result)[i] = readInt(in);
                        }
                    }
                    break;
                }
                default: {
                    // Nested types pick the element kind from type & 3: 0 byte, 1 short, 2 or 3
                    // int. Width 2 makes the elements one-level arrays, any other width two-level
                    // ones.
                    switch (type & 0x3) {
                        case 0: {
                            if (width == 2) {
                                result = (Object[]) new byte[count][];
                            } else {
                                result = (Object[]) new byte[count][][];
                            }
                            break;
                        }
                        case 1: {
                            if (width == 2) {
                                result = (Object[]) new short[count][];
                            } else {
                                result = (Object[]) new short[count][][];
                            }
                            break;
                        }
                        default: {
                            if (width == 2) {
                                result = (Object[]) new int[count][];
                            } else {
                                result = (Object[]) new int[count][][];
                            }
                            break;
                        }
                    }
                    for (int i = 0; i < count; ++i) {
                        ((Object[]) result)[i] = readObject(in);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

    /**
     * Decodes end bytes (a length, made the end offset on entry) from offset pos as UTF-8 sequences
     * of one to three bytes. A stray continuation byte or a truncated two-byte sequence returns an
     * empty string, dropping chars already decoded. Example: C3 A9 gives U+00E9.
     */
    private static String decodeUtf8(final byte[] bytes, int pos, int end) {
        String result = "";
        // One char per byte is enough room, since every accepted sequence yields exactly one char.
        final char[] value = new char[end];
        end += pos;
        int length = 0;
        while (pos < end) {
            if ((bytes[pos] & 0x80) == 0x0) {
                value[length] = (char) bytes[pos];
                ++pos;
                ++length;
            } else if ((bytes[pos] & 0xE0) == 0xE0 && pos + 2 < end && (bytes[pos + 1] & 0xC0) == 0x80 && (bytes[pos + 2] & 0xC0) == 0x80) {
                value[length] = (char) ((bytes[pos] & 0xF) << 12 | (bytes[pos + 1] & 0x3F) << 6 | (bytes[pos + 2] & 0x3F));
                pos += 3;
                ++length;
            } else {
                if ((bytes[pos] & 0xC0) != 0xC0) {
                    return result;
                }
                if (pos + 1 >= end || (bytes[pos + 1] & 0xC0) != 0x80) {
                    return result;
                }
                value[length] = (char) ((bytes[pos] & 0x1F) << 6 | (bytes[pos + 1] & 0x3F));
                pos += 2;
                ++length;
            }
        }
        result = new String(value, 0, length);
        return result;
    }

    static final void drawTile(final int x, final int y, final int cellWidth, final int cellHeight, final int cellIndex, final int transform) {
        GameEngine.graphics.fillArc(x, y, cellWidth, cellHeight, cellIndex, transform);
    }

    /**
     * Splits data into pieces of streamCount bytes, stored as name + "0", name + "1" and so on.
     * Example: 2500 bytes with streamCount 1000 give pieces of 1000, 1000 and 500. The piece after
     * the last is deleted.
     */
    static void writeChunked(final String name, final byte[] data) {
        if (GameFlags.streamCount > 0) {
            int remaining = data.length;
            int piece = 0;
            int offset = 0;
            while (remaining > 0) {
                writeResource(name + piece, data, offset, (GameFlags.streamCount < remaining) ? GameFlags.streamCount : remaining);
                offset += GameFlags.streamCount;
                remaining -= GameFlags.streamCount;
                ++piece;
            }
            // A longer earlier write may have left more pieces; readResourceBytes stops at the first missing one.
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(name + piece);
            } catch (javax.microedition.rms.RecordStoreException ex) {
            }
        } else {
            writeResource(name, data, 0, data.length);
        }
    }

    static final void clipRect(final Graphics surface, final int x, final int y, final int width, final int height) {
        surface.fillRect(x, y, width, height);
    }

    /**
     * Unknown key codes, and every code before keyMap exists, map to index 0, so they act as that
     * index.
     */
    private static byte keyToIndex(final int keyCode) {
        final Integer key = keyCode;
        byte byteValue;
        if (GameEngine.keyMap == null) {
            byteValue = 0;
        } else {
            final Integer mapped = (Integer) GameEngine.keyMap.get(key);
            if (mapped != null) {
                byteValue = mapped.byteValue();
            } else {
                final Integer fallback = (Integer) GameEngine.keyMapFallback.get(key);
                byteValue = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }
        return byteValue;
    }

    /**
     * Skips the call when ClassicControls.getGameCanvas() already returns this engine, so resuming does not register twice.
     */
    private void registerListener() {
        if (GameEngine.listener != null && ClassicControls.getGameCanvas() != this) {
            GameEngine.listener.setGameCanvas((GameScreen) this);
        }
    }

    /**
     * Returns the bytes of the entry numbered chunkIndex, the resource number passed to seekChunk.
     * A compressed entry is LZMA-decoded in memory, an exception giving null; an uncompressed one
     * is read as stored.
     */
    private static byte[] readChunk(final int chunkIndex) {
        final int size = seekChunk(chunkIndex);
        byte[] decodedData;
        if (GameFlags.compressedStreams && GameEngine.compressedChunk) {
            decodedData = null;
            try {
                final InputStream currentStream = GameEngine.currentStream;
                if (GameFlags.compressedStreams) {
                    // LZMA stream: 5 property bytes, 8 size bytes, then range-coded data
                    final byte[] compressed = new byte[size + 1];
                    readFully(currentStream, compressed, size);
                    int outSize = 0;
                    // Only the low four of the eight size bytes are used, little-endian.
                    for (int i = 0; i < 4; ++i) {
                        outSize = ((compressed[i + 5] & 0xFF) << (i << 3)) + outSize;
                    }
                    // The property byte packs (posBits * 5 + literalPosBits) * 9 +
                    // literalContextBits. Example: 93 gives posBits 2, literalPosBits 0 and
                    // literalContextBits 3.
                    final int props = compressed[0] & 0xFF;
                    final int posBits = props / 45;
                    final int rest = props % 45;
                    final int literalPosBits = rest / 9;
                    final int literalContextBits = rest % 9;
                    GameEngine.decodedData = new byte[outSize];
                    // The model holds a fixed block of 1846 probabilities followed by 768 per
                    // literal context; each one starts at 1024, an even chance.
                    GameEngine.lzmaProbs = new short[(768 << literalContextBits + literalPosBits) + 1846];
                    final int probCount = (768 << literalContextBits + literalPosBits) + 1846;
                    final short[] lzmaProbs = GameEngine.lzmaProbs;
                    int afterMatch = 0;
                    int rep0 = 1;
                    int rep1 = 1;
                    int rep2 = 1;
                    int rep3 = 1;
                    final int posMask = (1 << posBits) - 1;
                    final int literalPosMask = (1 << literalPosBits) - 1;
                    for (int i = 0; i < probCount; ++i) {
                        lzmaProbs[i] = 1024;
                    }
                    final int length = compressed.length;
                    GameEngine.compressedData = compressed;
                    GameEngine.inputLength = length;
                    GameEngine.inputPos = 13;
                    GameEngine.rangeCode = 0L;
                    GameEngine.rangeLow = 4294967295L;
                    compressed[GameEngine.inputLength - 1] = -1;
                    // The first five data bytes fill the code before any bit is decoded.
                    for (int i = 0; i < 5; ++i) {
                        GameEngine.rangeCode = GameEngine.rangeCode << 8 | GameEngine.compressedData[GameEngine.inputPos++] & 0xFF;
                    }
                    int pos = 0;
                    int prevByte = 0;
                    int state = 0;
                    while (pos < outSize) {
                        final int posState = pos & posMask;
                        // The match bit is indexed by state and position state; 0 starts a
                        // literal.
                        if (decodeBit((state << 4) + 0 + posState) == 0) {
                            // Picks the literal coder from the low literalPosBits of the position
                            // and the top literalContextBits of the previous byte.
                            final int probBase = (((pos & literalPosMask) << literalContextBits) + ((prevByte & 0xFF) >> 8 - literalContextBits)) * 768 + 1846;
                            state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
                            // Right after a match, the literal is decoded against the byte rep0
                            // back, using the matched-byte coders until the first differing bit
                            // and the plain coder after it.
                            if (afterMatch != 0) {
                                byte matchByte = GameEngine.decodedData[pos - rep0];
                                int symbol = 1;
                                do {
                                    final int matchBit = matchByte >> 7 & 1;
                                    matchByte <<= 1;
                                    final int bit = decodeBit((matchBit + 1 << 8) + probBase + symbol);
                                    symbol = symbol << 1 | bit;
                                    if (matchBit != bit) {
                                        for (; symbol < 256; symbol = decodeBit(symbol + probBase) | symbol << 1) {
                                        }
                                        break;
                                    }
                                } while (symbol < 256);
                                prevByte = symbol & 0xFF;
                                afterMatch = 0;
                            } else {
                                int symbol = 1;
                                do {
                                    final int shifted = symbol << 1;
                                    symbol = decodeBit(symbol + probBase) | shifted;
                                } while (symbol < 256);
                                prevByte = symbol & 0xFF;
                            }
                            GameEngine.decodedData[pos] = (byte) prevByte;
                            pos++;
                            continue;
                        }
                        afterMatch = 1;
                        int distance;
                        int len;
                        // A 1 here repeats one of the four recent distances; 0 starts a new match.
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                // This case copies a single byte from rep0 back.
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    state = state < 7 ? 9 : 11;
                                    prevByte = GameEngine.decodedData[pos - rep0] & 0xFF;
                                    GameEngine.decodedData[pos] = (byte) prevByte;
                                    pos++;
                                    continue;
                                }
                                distance = rep0;
                            } else {
                                // The chosen older distance moves to the front of the rep list
                                // while the ones ahead of it shift back one place.
                                if (decodeBit(state + 216) == 0) {
                                    distance = rep1;
                                } else {
                                    int swapped;
                                    if (decodeBit(state + 228) == 0) {
                                        swapped = rep3;
                                        distance = rep2;
                                    } else {
                                        swapped = rep2;
                                        distance = rep3;
                                    }
                                    rep3 = swapped;
                                    rep2 = rep1;
                                }
                                rep1 = rep0;
                            }
                            // Repeat lengths and new-match lengths use separate length coders.
                            len = decodeDistance(1332, posState);
                            state = state < 7 ? 8 : 11;
                        } else {
                            if (state < 7) {
                                state = 7;
                            } else {
                                state = 10;
                            }
                            len = decodeDistance(818, posState);
                            // The 6-bit distance slot is chosen with the length capped at 3 as
                            // context.
                            int slot = decodeBits(((len < 4 ? len : 3) << 6) + 432, 6);
                            if (slot >= 4) {
                                // Slots from 4 up add directBits more bits to a base. Example:
                                // slot 9 gives directBits 3 and base (1 | 2) << 3 = 24, so
                                // distances 24 to 31 before the final + 1.
                                final int directBits = (slot >> 1) - 1;
                                final int base = (slot & 1 | 2) << directBits;
                                if (slot < 14) {
                                    slot = decodeReverseBits(base + 688 - slot - 1, directBits) + base;
                                } else {
                                    // Slots 14 and up take their high bits without probabilities,
                                    // then four reverse-coded low bits.
                                    long range = GameEngine.rangeLow;
                                    long code = GameEngine.rangeCode;
                                    int direct = 0;
                                    for (int i = directBits - 4; i > 0; i--) {
                                        range >>= 1;
                                        direct <<= 1;
                                        if (code >= range) {
                                            code -= range;
                                            direct |= 1;
                                        }
                                        if (range < 16777216L) {
                                            range <<= 8;
                                            code = code << 8 | GameEngine.compressedData[GameEngine.inputPos++] & 0xFF;
                                        }
                                    }
                                    GameEngine.rangeLow = range;
                                    GameEngine.rangeCode = code;
                                    slot = (direct << 4) + base + decodeReverseBits(802, 4);
                                }
                            }
                            distance = slot + 1;
                            rep3 = rep2;
                            rep2 = rep1;
                            rep1 = rep0;
                        }
                        // Copies len + 2 bytes one at a time, so a distance shorter than the
                        // length repeats bytes just written; the copy stops at outSize.
                        int remaining = len + 2;
                        int dst = pos;
                        while (true) {
                            prevByte = GameEngine.decodedData[dst - distance] & 0xFF;
                            pos = dst + 1;
                            GameEngine.decodedData[dst] = (byte) prevByte;
                            if (--remaining <= 0 || pos >= outSize) {
                                break;
                            }
                            dst = pos;
                        }
                        rep0 = distance;
                    }
                    // The model and input are released once the entry is done.
                    GameEngine.lzmaProbs = null;
                    GameEngine.compressedData = null;
                    final boolean debug = GameFlags.debugEnabled;
                }
                // readFully does not move streamPos, so the entry size is added here.
                GameEngine.streamPos += size;
                decodedData = GameEngine.decodedData;
                GameEngine.decodedData = null;
            } catch (Exception ex) {
            }
        } else {
            // An uncompressed entry is read whole, and readIntoBuffer advances streamPos.
            readIntoBuffer(decodedData = new byte[size], decodedData.length);
        }
        return decodedData;
    }

    /**
     * Reads the open part's offset table, entries + 1 little-endian 32-bit offsets. Example:
     * starts {0, 40} and chunkTableSize 70 give 40 entries in part 0 and 30 in part 1.
     */
    private static void loadChunkOffsets() {
        int entries;
        if (GameEngine.chunkIndex == GameEngine.chunkCount - 1) {
            entries = GameEngine.chunkTableSize - GameEngine.chunkStarts[GameEngine.chunkIndex];
        } else {
            entries = GameEngine.chunkStarts[GameEngine.chunkIndex + 1] - GameEngine.chunkStarts[GameEngine.chunkIndex];
        }
        GameEngine.chunkOffsets = new int[entries + 1];
        for (int i = 0; i < entries + 1; ++i) {
            GameEngine.chunkOffsets[i] = ((readByte() & 0xFF) | (readByte() & 0xFF) << 8 | ((readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 24));
        }
    }

    static final byte[] fetchChunk(final int resource) {
        return readChunk(resource);
    }

    /**
     * An exception leaves 0 and end of stream gives -1; streamPos advances in every case, so it
     * counts bytes asked for.
     */
    private static int readByte() {
        int read = 0;
        try {
            read = GameEngine.currentStream.read();
        } catch (Exception ex) {
        }
        ++GameEngine.streamPos;
        return read;
    }

    /**
     * Reads the resource as a typed array; see readObject. bytesRead is zeroed first because
     * readObject counts only into it. The uncompressed path then adds that count to streamPos.
     */
    static final Object loadObject(final int resource) {
        seekChunk(resource);
        GameEngine.bytesRead = 0;
        Object result;
        if (GameFlags.compressedStreams && GameEngine.compressedChunk) {
            final byte[] readChunk = readChunk(resource);
            result = readObject(new ByteArrayInputStream(readChunk));
        } else {
            result = readObject(GameEngine.currentStream);
            GameEngine.streamPos += GameEngine.bytesRead;
        }
        return result;
    }

    /**
     * Unsigned little-endian 16 bits from currentStream.
     */
    private static int readShort() {
        return (readByte() & 0xFF) | (readByte() & 0xFF) << 8;
    }

    /**
     * Returns the block decoded as UTF-8. An index past the last block, or a decode failure, gives
     * an empty string.
     */
    static String resourceString(final int block) {
        String result;
        if (block >= GameEngine.resourceBlocks.length) {
            result = "";
        } else {
            result = "";
            try {
                result = new String(GameEngine.resourceBlocks[block], "UTF-8");
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Scans downward from maxFlagBits - 1 and returns the highest index held, or -1 when none is.
     */
    public static int findLastFlagOn() {
        int key;
        if (GameFlags.useFlagArray) {
            key = GameEngine.maxFlagBits;
            do {
                if (--key < 0) {
                    return -1;
                }
            } while (GameEngine.flagArray[key] <= 0);
            return key;
        }
        key = GameEngine.maxFlagBits;
        do {
            if (--key < 0) {
                key = -1;
                break;
            }
        } while ((GameEngine.heldLast & 1 << key) == 0x0);
        return key;
    }

    /**
     * Two-letter code for a language index; unlisted indices give null.
     */
    static String localeCode(final int language) {
        String code = null;
        switch (language) {
            case 0: {
                code = GameEngine.languageEn;
                break;
            }
            case 1: {
                code = GameEngine.languageDe;
                break;
            }
            case 2: {
                code = GameEngine.languageFr;
                break;
            }
            case 3: {
                code = GameEngine.languageIt;
                break;
            }
            case 4: {
                code = GameEngine.languageEs;
                break;
            }
            case 5: {
                code = GameEngine.languageBr;
                break;
            }
            case 6: {
                code = GameEngine.languagePt;
                break;
            }
            case 7: {
                code = GameEngine.languageJp;
                break;
            }
            case 8: {
                code = GameEngine.languageCn;
                break;
            }
            case 9: {
                code = GameEngine.languageKr;
                break;
            }
            case 10: {
                code = GameEngine.languageRu;
                break;
            }
            case 11: {
                code = GameEngine.languageTr;
                break;
            }
            case 12: {
                code = GameEngine.languagePl;
                break;
            }
            case 13: {
                code = GameEngine.languageCz;
                break;
            }
            case 14: {
                code = GameEngine.languageNl;
                break;
            }
        }
        return code;
    }

    static final int getViewWidth() {
        return GameEngine.viewWidth;
    }

    /**
     * Resolves string id. In string-table mode the high bits pick the chunk and the low
     * stringChunkShift bits the index. Example: with shift 10, id 2053 is chunk 2, index 5. Cached
     * Strings take precedence over raw bytes. A zero-length entry or a decode failure gives null.
     */
    static String readString(final int id) {
        String result;
        if (GameFlags.useStringTable) {
            final int chunk = id >> GameFlags.stringChunkShift;
            final int index = id & (1 << GameFlags.stringChunkShift) - 1;
            if (GameFlags.cacheStrings && GameEngine.chunkStrings != null && GameEngine.chunkStrings[chunk] != null) {
                result = GameEngine.chunkStrings[chunk][index];
            } else {
                result = null;
                try {
                    // A string's length is the gap between consecutive offsets, so an empty entry
                    // shows as a zero gap.
                    final int length = GameEngine.stringLengths[chunk][index + 1] - GameEngine.stringLengths[chunk][index];
                    if (length == 0) {
                        result = null;
                    } else if (GameFlags.utf8Decode) {
                        if (!GameEngine.encoding.equals("UTF-8")) {
                            result = new String(GameEngine.chunkBytes[chunk], GameEngine.stringLengths[chunk][index], length, GameEngine.encoding);
                        } else {
                            result = decodeUtf8(GameEngine.chunkBytes[chunk], GameEngine.stringLengths[chunk][index], length);
                        }
                    } else {
                        result = new String(GameEngine.chunkBytes[chunk], GameEngine.stringLengths[chunk][index], length, GameEngine.encoding);
                    }
                } catch (Exception ex) {
                }
            }
        } else if (GameFlags.cacheStrings && GameEngine.stringTable != null) {
            result = GameEngine.stringTable[id];
        } else {
            result = null;
            try {
                final int length = GameEngine.stringOffsets[id + 1] - GameEngine.stringOffsets[id];
                if (length == 0) {
                    result = null;
                } else if (GameFlags.utf8Decode) {
                    if (!GameEngine.encoding.equals("UTF-8")) {
                        result = new String(GameEngine.stringData, GameEngine.stringOffsets[id], length, GameEngine.encoding);
                    } else {
                        result = decodeUtf8(GameEngine.stringData, GameEngine.stringOffsets[id], length);
                    }
                } else {
                    result = new String(GameEngine.stringData, GameEngine.stringOffsets[id], length, GameEngine.encoding);
                }

            } catch (Exception ex2) {
            }
        }
        return result;
    }

    static final int getViewHeight() {
        return GameEngine.viewHeight;
    }

    /**
     * Returns the highest index pressed this frame, scanning down from maxFlagBits - 1, or -1.
     */
    public static int findLastPressedKey() {
        int key;
        if (GameFlags.useFlagArray) {
            key = GameEngine.maxFlagBits;
            do {
                if (--key < 0) {
                    return -1;
                }
            } while (GameEngine.flagArray[key] != 1);
            return key;
        }
        if (GameEngine.pressedLast != 0) {
            key = GameEngine.maxFlagBits;
            do {
                if (--key < 0) {
                    return -1;
                }
            } while ((GameEngine.pressedLast & 1 << key) == 0x0);
            return key;
        }
        return -1;
    }

    /**
     * Resets streamPos even when no stream was open, keeping it in step with the next stream
     * opened.
     */
    private static final void closeStream() {
        if (GameEngine.currentStream != null) {
            try {
                GameEngine.currentStream.close();
            } catch (Exception ex) {
            }
            GameEngine.currentStream = null;
        }
        GameEngine.streamPos = 0;
    }

    /**
     * In flat mode every string is decoded from the bytes, then stringTable is published and the
     * bytes freed; it is assigned last because readString answers from stringTable once it is set.
     */
    private static void loadAllChunkStrings() {
        if (GameFlags.useStringTable) {
            for (int i = 0; i < GameFlags.stringChunkCount; ++i) {
                loadChunkStrings(i);
            }
        } else {
            final String[] stringTable = new String[GameEngine.stringCount];
            for (int j = 0; j < GameEngine.stringCount; ++j) {
                stringTable[j] = readString(j);
            }
            GameEngine.stringTable = stringTable;
            GameEngine.stringOffsets = null;
            GameEngine.stringData = null;
            final boolean debug = GameFlags.debugEnabled;
        }
    }

    static final void setColor(final int color) {
        GameEngine.graphics.setColor(color);
    }

    /**
     * Refills the cache only when the colour changes or on first use.
     */
    public static void fillTileBuffer(final int color) {
        if (color != GameEngine.currentColor || GameEngine.tileCache == null) {
            GameEngine.currentColor = color;
            if (GameEngine.tileCache == null) {
                GameEngine.tileCache = new int[GameFlags.tileDim * GameFlags.tileDim];
            }
            int j = GameFlags.tileDim * GameFlags.tileDim;
            while (j > 0) {
                --j;
                GameEngine.tileCache[j] = color;
            }
        }
    }

    /**
     * Only successful reads are counted; -1 at end of stream is returned as is.
     */
    private static int readUnsignedByte(final InputStream inputStream) throws IOException {
        final int read = inputStream.read();
        if (read >= 0) {
            ++GameEngine.bytesRead;
        }
        return read;
    }

    static final void flushStream() {
        closeStream();
        final boolean debug = GameFlags.debugEnabled;
    }

    static final void initFlags() {
        final boolean debug = GameFlags.debugEnabled;
    }

    /**
     * Releases all strings: every slot in string-table mode, or the flat table, offsets and bytes.
     */
    static void clearAllChunks() {
        if (GameFlags.useStringTable) {
            for (int i = 0; i < GameFlags.stringChunkCount; ++i) {
                clearChunk(i);
            }
        } else {
            if (GameEngine.stringTable != null) {
                for (int j = 0; j < GameEngine.stringCount; ++j) {
                    GameEngine.stringTable[j] = null;
                }
                GameEngine.stringTable = null;
            }
            GameEngine.stringOffsets = null;
            GameEngine.stringData = null;
            GameEngine.stringCount = 0;
        }
    }

    static final void clearEffects() {
        // Clears the bits in 0x1DE0, the mask getEffectFlags reports; other effect bits and
        // pendingEffects stay.
        GameEngine.effectFlags &= ~0x1DE0;
    }

    /**
     * Returns the highest index released this frame, scanning down from maxFlagBits - 1, or -1.
     */
    public static int findLastFlagNegative() {
        int maxFlagBits;
        if (GameFlags.useFlagArray) {
            maxFlagBits = GameEngine.maxFlagBits;
            do {
                if (--maxFlagBits < 0) {
                    return -1;
                }
            } while (GameEngine.flagArray[maxFlagBits] >= 0);
            return maxFlagBits;
        }
        if (GameEngine.releasedLast != 0) {
            maxFlagBits = GameEngine.maxFlagBits;
            do {
                if (--maxFlagBits < 0) {
                    return -1;
                }
            } while ((GameEngine.releasedLast & 1 << maxFlagBits) == 0x0);
            return maxFlagBits;
        }
        return -1;
    }

    /**
     * Drops the reference to the store opened by openStorage.
     */
    private static void closeResourceFile() {
        if (GameEngine.storage != null) {
            GameEngine.storage = null;
        }
    }

    /**
     * Ends run's loop after its current pass.
     */
    protected static final void resetState() {
        GameEngine.loadState = -1;
    }

    /**
     * Zeroes both the snapshot and the live counters, or all six masks, so no key counts as held,
     * pressed or released.
     */
    public static void clearInputFlags() {
        if (GameFlags.useFlagArray) {
            if (GameEngine.flagArray != null && GameEngine.flagCounts != null) {
                for (int i = 0; i < GameEngine.maxFlagBits; ++i) {
                    GameEngine.flagArray[i] = 0;
                    GameEngine.flagCounts[i] = 0;
                }
            }
        } else {
            GameEngine.releasedLast = (GameEngine.pressedLast = 0);
            GameEngine.pressedNow = (GameEngine.releasedNow = (GameEngine.heldNow = (GameEngine.heldLast = 0)));
        }
    }

    /**
     * Starts the 200 ms window in which paint discards input.
     */
    static final void resetTimer() {
        GameEngine.timerMs = 200;
    }

    /**
     * Bit-tree decode of bitCount bits, most significant first. The node index starts at 1, and
     * that leading 1 is subtracted at the end. Example: bitCount = 3 with bits 1, 0, 1 reaches node 13,
     * giving 5.
     */
    private static int decodeBits(final int base, final int bitCount) {
        int node = 1;
        for (int i = bitCount; i > 0; --i) {
            node = decodeBit(node + base) + (node << 1);
        }
        return node - (1 << bitCount);
    }

    /**
     * Unsigned little-endian 16 bits; bytesRead grows by two.
     */
    private static int readUnsignedShort(final InputStream inputStream) throws IOException {
        return (readUnsignedByte(inputStream) & 0xFF) | (readUnsignedByte(inputStream) & 0xFF) << 8;
    }

    /**
     * Fills the intersection of the rectangle and the current clip with tileCache. The clip is
     * narrowed to that area, the cache is drawn once if the area is smaller than a tile or stamped
     * in tile steps with overrun trimmed by the clip, and the old clip is restored.
     */
    public static void drawTiledRegion(final Graphics surface, final int x, final int y, final int width, final int height) {
        final int clipX = getClipX(surface);
        final int clipY = getClipY(surface);
        final int clipWidth = getClipWidth(surface);
        final int clipHeight = getClipHeight(surface);
        int left;
        if (x > clipX) {
            left = x;
        } else {
            left = clipX;
        }
        int top;
        if (y > clipY) {
            top = y;
        } else {
            top = clipY;
        }
        final int visibleWidth = ((x + width < clipX + clipWidth) ? (x + width) : (clipX + clipWidth)) - left;
        final int visibleHeight = ((y + height < clipY + clipHeight) ? (y + height) : (clipY + clipHeight)) - top;
        if (visibleWidth > 0 && visibleHeight > 0) {
            drawFilledRect(surface, left, top, visibleWidth, visibleHeight);
            if (visibleWidth * visibleHeight < GameFlags.tileDim * GameFlags.tileDim) {
                drawRegion(surface, GameEngine.tileCache, visibleWidth, left, top, visibleWidth, visibleHeight, true);
            } else {
                final int right = visibleWidth + left;
                final int bottom = visibleHeight + top;
                int i = left;
                while (i < right) {
                    int j = top;
                    while (j < bottom) {
                        drawRegion(surface, GameEngine.tileCache, GameFlags.tileDim, i, j, GameFlags.tileDim, GameFlags.tileDim, true);
                        j += GameFlags.tileDim;
                    }
                    i += GameFlags.tileDim;
                }
            }
            drawFilledRect(surface, clipX, clipY, clipWidth, clipHeight);
        }
    }

    static final void drawOverlayImage(final Image image) {
        final Graphics graphics = GameEngine.graphics;
        try {
            graphics.drawImage(image, 0, 0, 20);
        } catch (Exception ex) {
        }
    }

    /**
     * rect holds left, top, right, bottom. Edges are inclusive, so rectangles that only touch
     * count as intersecting. Example: {0, 0, 10, 10} against (10, 5, 20, 15) is true.
     */
    static final boolean rectIntersects(final int[] rect, final int left, final int top, final int right, final int bottom) {
        return rect[2] >= left && rect[0] <= right && rect[3] >= top && rect[1] <= bottom;
    }

    /**
     * Decodes a match length minus 2. Choice bit 0 gives 0..7 from a 3-bit tree per posState.
     * Choice bits 1 then 0 give 8..15 from a second tree per posState. Otherwise the result is
     * 16..271 from an 8-bit tree at base + 258.
     */
    private static int decodeDistance(final int base, final int posState) {
        int length;
        if (decodeBit(base) == 0) {
            length = decodeBits(base + 2 + (posState << 3), 3);
        } else if (decodeBit(base + 1) == 0) {
            length = decodeBits(base + 130 + (posState << 3), 3) + 8;
        } else {
            length = decodeBits(base + 258, 8) + 16;
        }
        return length;
    }

    /**
     * Signed little-endian 32 bits; bytesRead grows by four.
     */
    private static int readInt(final InputStream inputStream) throws IOException {
        return (readUnsignedByte(inputStream) & 0xFF) | (readUnsignedByte(inputStream) & 0xFF) << 8 | ((readUnsignedByte(inputStream) & 0xFF) << 16 | (readUnsignedByte(inputStream) & 0xFF) << 24);
    }

    /**
     * Little-endian, returns offset + 4. Example: 0x01020304 stores 04, 03, 02, 01.
     */
    static int writeInt(final byte[] buffer, final int offset, final int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        buffer[offset + 2] = (byte) (value >>> 16);
        buffer[offset + 3] = (byte) (value >> 24);
        return offset + 4;
    }

    /**
     * Little-endian. Example: bytes 0xFE, 0xFF give (short) 0xFFFE, which is -2.
     */
    static short readShortAt(final byte[] buffer, final int offset) {
        return (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8);
    }

    static final void drawSprite(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        GameEngine.graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * Slot 1 is a uniform scale unless it is 100; only then do slots 3 and 4 give separate axes.
     * Example: slots 1, 3, 4 at 100, 150, 80 give 150% across and 80% down; slot 1 at 120 gives
     * 120% both ways.
     */
    static final int getScalePercentX() {
        return effectSlots[1] != 100 ? effectSlots[1] : effectSlots[3];
    }

    static final int getEffectFlags() {
        return GameEngine.effectFlags & 0x1DE0;
    }

    static final int getScalePercentY() {
        return effectSlots[1] != 100 ? effectSlots[1] : effectSlots[4];
    }

    /**
     * Reverse bit-tree decode: bits walk the tree as in decodeBits but fill the result from the
     * least significant end. Example: bits 1, 1, 0 give 3, where decodeBits would give 6.
     */
    private static int decodeReverseBits(final int base, final int bitCount) {
        int index = 1;
        int result = 0;
        for (int i = 0; i < bitCount; ++i) {
            final int decodeBit = decodeBit(base + index);
            index = (index << 1) + decodeBit;
            result = decodeBit << i | result;
        }
        return result;
    }

    /**
     * Parses one string entry. String-table mode: a chunk id byte, a count int, count end offsets
     * and the string bytes; the result is the chunk id. Flat mode: count, offsets and bytes into
     * stringOffsets and stringData; the result is the bytes used, data plus four per offset.
     */
    private static int loadChunkData(final InputStream inputStream) {
        // Offset 0 is implicit, so reading starts at entry 1.
        int entry = 1;
        int result;
        if (GameFlags.useStringTable) {
            result = 0;
            try {
                result = readUnsignedByte(inputStream);
                GameEngine.chunkStringCounts[result] = readInt(inputStream);
                if (GameEngine.chunkStringCounts[result] > 1 << GameFlags.stringChunkShift) {
                    GameEngine.chunkStringCounts[result] = 1 << GameFlags.stringChunkShift;
                }
                GameEngine.stringLengths[result] = new int[GameEngine.chunkStringCounts[result] + 1];
                for (; entry < GameEngine.chunkStringCounts[result] + 1; ++entry) {
                    GameEngine.stringLengths[result][entry] = readInt(inputStream);
                }
                // The last offset is the chunk's total byte length.
                GameEngine.chunkBytes[result] = new byte[GameEngine.stringLengths[result][GameEngine.chunkStringCounts[result]]];
                readFully(inputStream, GameEngine.chunkBytes[result], GameEngine.chunkBytes[result].length);
            } catch (Exception ex) {
            }
        } else {
            try {
                GameEngine.stringOffsets = new int[(GameEngine.stringCount = readInt(inputStream)) + 1];
                for (int i = 1; i < GameEngine.stringCount + 1; ++i) {
                    GameEngine.stringOffsets[i] = readInt(inputStream);
                }
                GameEngine.stringData = new byte[GameEngine.stringOffsets[GameEngine.stringCount]];
                final byte[] stringData = GameEngine.stringData;
                readFully(inputStream, stringData, stringData.length);
            } catch (Exception ex2) {
            }
            result = GameEngine.stringData.length + (GameEngine.stringCount + 1 << 2);
        }
        return result;
    }

    /**
     * Signed little-endian 32 bits read from buffer at offset.
     */
    static int readIntAt(final byte[] buffer, int offset) {
        return (buffer[offset++] & 0xFF) | (buffer[offset++] & 0xFF) << 8 | ((buffer[offset++] & 0xFF) << 16 | (buffer[offset++] & 0xFF) << 24);
    }

    /**
     * Formats value with a thousands separator chosen by the language index, in the order
     * localeCode uses. Values below 1000 and unlisted indices give the plain number. Indices 2, 4,
     * 6 and 10 use separator from 10000 up and none below. Indices 11 and 14 use "." from 10000 up
     * and none below. Indices 12 and 13 always use separator.
     */
    static String formatNumber(final int value, final int language, String separator) {
        String result = null;
        if (value < 1000) {
            result = "" + value;
        } else {
            // thousands separator depends on the language index
            switch (language) {
                case 0:
                case 7:
                case 8:
                case 9: {
                    separator = ",";
                    break;
                }
                case 1:
                case 3:
                case 5: {
                    separator = ".";
                    break;
                }
                case 2:
                case 4:
                case 6:
                case 10: {
                    // These languages leave four-digit numbers ungrouped and otherwise keep the
                    // caller's separator.
                    if (value < 10000) {
                        separator = "";
                    }
                    break;
                }
                case 11:
                case 14: {
                    if (value >= 10000) {
                        separator = ".";
                        break;
                    }
                    separator = "";
                    break;
                }
                case 12:
                case 13: {
                    // These keep the caller's separator for every value of 1000 or more.
                    break;
                }
                default: {
                    result = "" + value;
                    return result;
                }
            }

            result = "";
            // Groups are built from the right, three digits each with leading zeros, and the
            // leading group is written unpadded. Example: 1234567 with index 0 gives "567", then
            // "234,567", then "1,234,567"; 1000 gives "000", then "1,000".
            int group = value % 1000;
            if (group < 0) {
                group = -(value % 1000);
            }
            int upper = value / 1000;
            while (group != 0 || upper != 0) {
                if (group < 10) {
                    int digits = group;
                    if (group < 0) {
                        digits = -group;
                    }
                    result = "00" + digits + result;
                } else if (group < 100) {
                    int digits = group;
                    if (group < 0) {
                        digits = -group;
                    }
                    result = "0" + digits + result;
                } else {
                    int digits = group;
                    if (group < 0) {
                        digits = -group;
                    }
                    result = "" + digits + result;
                }
                final int next = group = upper % 1000;
                upper /= 1000;
                if (upper != 0) {
                    result = separator + result;
                    group = next;
                } else if (group != 0) {
                    result = "" + group + separator + result;
                    group = 0;
                }
            }
        }
        return result;
    }

    /**
     * Substitutes arg for %s0 in format.
     */
    public static final String formatSingle(final String format, final String arg) {
        return formatString(format, new String[]{arg});
    }

    static final int getClipX(final Graphics surface) {
        return surface.getClipX();
    }

    static final int getClipY(final Graphics surface) {
        return surface.getClipY();
    }

    /**
     * Reads from currentStream and counts length into streamPos.
     */
    private static int readIntoBuffer(final byte[] buffer, final int length) {
        int remaining = length;
        int offset = 0;
        while (remaining > 0) {
            try {
                final int read = GameEngine.currentStream.read(buffer, offset, remaining);
                remaining -= read;
                offset += read;
            } catch (Exception ex) {
                break;
            }
        }
        GameEngine.streamPos += length;
        return length;
    }

    /**
     * Reloads resource slot of path into the string-table slot of the same number. It does nothing
     * until loadChunk has allocated the string-table arrays.
     */
    static void reloadChunk(final String path, final int slot) {
        if (GameFlags.useStringTable && GameEngine.chunkIds != null && GameEngine.chunkBytes != null) {
            openChunkPath(path);
            seekChunk(slot);
            if (GameFlags.compressedStreams && GameEngine.compressedChunk) {
                final byte[] readChunk = readChunk(slot);
                final ByteArrayInputStream in = new ByteArrayInputStream(readChunk);
                GameEngine.chunkIds[slot] = loadChunkData(in);
            } else {
                GameEngine.chunkIds[slot] = loadChunkData(GameEngine.currentStream);
            }
            closeStream();
            final boolean debug = GameFlags.debugEnabled;
            if (GameFlags.cacheStrings) {
                loadChunkStrings(GameEngine.chunkIds[slot]);
            }
        }
    }

    static final void drawFilledRectNow(final int x, final int y, final int width, final int height) {
        drawFilledRect(GameEngine.graphics, x, y, width, height);
    }

    static final int getClipWidth(final Graphics surface) {
        return surface.getClipWidth();
    }

    static final void setClip(final Graphics surface, final int x, final int y, final int width, final int height) {
        surface.setClip(x, y, width, height);
    }

    static final void setClipRect(final int x, final int y, final int width, final int height) {
        clipRect(GameEngine.graphics, x, y, width, height);
    }

    static final void fillRectangle(final int x, final int y, final int width, final int height) {
        GameEngine.graphics.drawRect(x, y, width, height);
    }

    /**
     * Zeroes the array by doubling: index 0 is set, then each System.arraycopy copies the zeroed
     * prefix onto the next stretch. Example: length 5 copies 1, 2 and then 1 element.
     */
    static void zeroFillArray(final int[] array) {
        final int length = array.length;
        if (length > 0) {
            array[0] = 0;
        }
        int i = 1;
        while (i < length) {
            final int length2 = length - i;
            int count = i;
            if (length2 < i) {
                count = length2;
            }
            System.arraycopy(array, 0, array, i, count);
            i += i;
        }
    }

    static final int getClipHeight(final Graphics surface) {
        return surface.getClipHeight();
    }

    /**
     * In-place quicksort of sortIndices[i..j] by key. The pivot's slot is a hole that the right
     * scan fills with a smaller-key index and the left scan with a larger-key one; the pivot lands
     * in the final hole. The left side recurses while the right side loops, so only one side
     * deepens the stack.
     */
    private static void quickSortIndices(int i, final int j) {
        while (true) {
            final int pivot = GameEngine.sortIndices[i];
            final int pivotKey = GameEngine.sortKeys[GameEngine.sortStride * pivot];
            int right = j;
            int k = i;
            while (k < right) {
                while (GameEngine.sortKeys[GameEngine.sortIndices[right] * GameEngine.sortStride] >= pivotKey && k < right) {
                    --right;
                }
                if (k != right) {
                    GameEngine.sortIndices[k++] = GameEngine.sortIndices[right];
                }
                while (GameEngine.sortKeys[GameEngine.sortIndices[k] * GameEngine.sortStride] <= pivotKey && k < right) {
                    ++k;
                }
                if (k != right) {
                    GameEngine.sortIndices[right--] = GameEngine.sortIndices[k];
                }
            }
            GameEngine.sortIndices[k] = pivot;
            if (i < k) {
                quickSortIndices(i, k - 1);
            }
            if (j <= k) {
                break;
            }
            i = k + 1;
        }
    }

    /**
     * Sets an opaque colour from three 0..255 channels.
     */
    private static void setRgbColor(final int red, final int green, final int blue) {
        GameEngine.graphics.setColor(0xFF000000 | (red << 16 | green << 8 | blue));
    }

    static final boolean isNotNull(final Graphics surface) {
        return surface != null;
    }

    static final long nowMillis() {
        return System.currentTimeMillis();
    }

    static final int getSlotValue() {
        return effectSlots[1];
    }

    @Override
    public final void pointerPressed(final int x, final int y) {
    }

    @Override
    public final void pointerReleased(final int x, final int y) {
    }

    @Override
    public final void pointerDragged(final int x, final int y) {
    }

    /**
     * Flag-array mode starts a key's counter at 1 only when it is not already counting up, so
     * auto-repeat changes nothing; a counter still negative from a release is reset first. Bitmask
     * mode marks the key pressed and held.
     */
    @Override
    public final void keyPressed(final int keyCode) {
        if (GameFlags.useFlagArray) {
            final byte keyToIndex = keyToIndex(keyCode);
            if (GameEngine.flagCounts != null && GameEngine.flagCounts[keyToIndex] <= 0) {
                if (GameEngine.flagCounts[keyToIndex] < 0) {
                    GameEngine.flagCounts[keyToIndex] = 0;
                }
                if (GameEngine.flagCounts[keyToIndex] < 126) {
                    final byte[] flagCounts = GameEngine.flagCounts;
                    ++flagCounts[keyToIndex];
                }
            }
        } else {
            final int bit = 1 << keyToIndex(keyCode);
            GameEngine.pressedNow |= bit;
            GameEngine.heldNow |= bit;
        }
    }

    /**
     * A positive counter is negated so the next frame's snapshot sees the release; bitmask mode
     * marks the key released and no longer held.
     */
    @Override
    public final void keyReleased(final int keyCode) {
        if (GameFlags.useFlagArray) {
            final byte keyToIndex = keyToIndex(keyCode);
            if (GameEngine.flagCounts != null && GameEngine.flagCounts[keyToIndex] > 0) {
                final byte[] flagCounts = GameEngine.flagCounts;
                flagCounts[keyToIndex] = (byte) (-flagCounts[keyToIndex]);
            }
        } else {
            final int bit = 1 << keyToIndex(keyCode);
            GameEngine.releasedNow |= bit;
            GameEngine.heldNow &= ~bit;
        }
    }

    /**
     * The subclass's per-frame work, called from paint with graphics set to the surface being
     * painted.
     */
    abstract void updateFrame();

    /**
     * Hook called once per unpaused tick of run, before the pacing wait.
     */
    public void onBeforeTick() {
    }

    /**
     * After a pause the clocks restart at now so the pause is not counted as frame time, the
     * listener is registered again, and input is cleared so keys from before the pause do not
     * fire.
     */
    protected final void resumeIfPaused() {
        if (GameEngine.paused) {
            final long currentTimeMillis = System.currentTimeMillis();
            GameEngine.nowMs = currentTimeMillis;
            GameEngine.lastFrameMs = currentTimeMillis;
            this.lastTickMs = currentTimeMillis;
            GameEngine.paused = false;
            this.registerListener();
            GameEngine.resumed = true;
            if (GameFlags.flushOnPause && !GameEngine.running) {
                invalidateView();
            }
            clearInputFlags();
        }
    }

    /**
     * Runs one frame: latches input, handles the input-blocking timer, measures frameDeltaMs,
     * counts the frame and calls updateFrame, then releases the running guard.
     */
    @Override
    public final void paint(final Graphics surface) {
        // Skipped while paused, or while running is held by another pass or by the window from
        // construction to run.
        if (!GameEngine.paused && !GameEngine.running) {
            GameEngine.running = true;
            if (GameFlags.useFlagArray) {
                for (int i = 0; i < GameEngine.maxFlagBits; ++i) {
                    // Snapshot first, then advance: positive counters grow by one per frame up to
                    // 126, so the snapshot is 1 only on the press frame, and a negative counter is
                    // seen once and then reset to 0.
                    GameEngine.flagArray[i] = GameEngine.flagCounts[i];
                    if (GameEngine.flagCounts[i] != 0) {
                        if (GameEngine.flagCounts[i] < 0) {
                            GameEngine.flagCounts[i] = 0;
                        } else if (GameEngine.flagCounts[i] < 126) {
                            final byte[] flagCounts = GameEngine.flagCounts;
                            ++flagCounts[i];
                            // Indices 18 and up are negated right after the press frame, so they
                            // report a release on the next frame even while held. Example: a press
                            // gives 1; this pass stores 1 and makes the counter -2; the next pass
                            // sees -2 and resets it to 0.
                            if (i >= 18) {
                                final byte[] flagCounts2 = GameEngine.flagCounts;
                                flagCounts2[i] = (byte) (-flagCounts2[i]);
                            }
                        }
                    }
                }
            } else {
                // Bitmask mode latches the frame's masks; heldNow keeps its bits.
                GameEngine.pressedLast = GameEngine.pressedNow;
                GameEngine.releasedLast = GameEngine.releasedNow;
                GameEngine.heldLast = GameEngine.heldNow;
                GameEngine.pressedNow = 0;
                GameEngine.releasedNow = 0;
            }
            // During the timer window input is latched and then cleared, so updateFrame sees none.
            if (GameEngine.timerMs > 0) {
                if (GameFlags.timerEnabled && GameEngine.timerMs != Integer.MAX_VALUE) {
                    GameEngine.timerMs -= GameEngine.frameDeltaMs;
                }
                clearInputFlags();
            }
            GameEngine.nowMs = System.currentTimeMillis();
            if (GameFlags.timerEnabled) {
                // A clock that went backwards gives 0, and long stalls count as at most one
                // second.
                if ((GameEngine.frameDeltaMs = (int) (GameEngine.nowMs - GameEngine.lastFrameMs)) < 0) {
                    GameEngine.frameDeltaMs = 0;
                }
                if (GameEngine.frameDeltaMs > 1000) {
                    GameEngine.frameDeltaMs = 1000;
                }
                GameEngine.lastFrameMs = GameEngine.nowMs;
                GameEngine.elapsedMs += GameEngine.frameDeltaMs;
            }
            ++GameEngine.frameCount;
            try {
                GameEngine.graphics = surface;
                updateFrame();
            } catch (Exception ex) {
                // Any exception from updateFrame sets loadState to -1, which ends run's loop.
                GameEngine.loadState = -1;
            }
            // memory probes; their results are not used
            if (GameFlags.memFreeThreshold > 0 && GameFlags.memTotalThreshold > 0) {
                if (Runtime.getRuntime().totalMemory() > GameFlags.memTotalThreshold && Runtime.getRuntime().freeMemory() < GameFlags.memFreeThreshold) {
                }
            } else if ((GameFlags.memTotalThreshold <= 0 || Runtime.getRuntime().totalMemory() <= GameFlags.memTotalThreshold) && GameFlags.memFreeThreshold > 0) {
                Runtime.getRuntime().freeMemory();
                final int memFreeThreshold = GameFlags.memFreeThreshold;
            }
            // Releases the re-entry guard once the pass is finished.
            GameEngine.running = false;
        }
    }

    @Override
    public void hideNotify() {
        // Pauses once; further calls while paused do nothing.
        if (!GameEngine.paused) {
            GameEngine.paused = true;
            SoundPlayer.resumeWorker();
        }
    }

    @Override
    public void showNotify() {
        resumeIfPaused();
    }

    /**
     * Ticks while loadState is 0 or more. An unpaused tick requests a repaint, calls onBeforeTick
     * and waits out the rest of frameIntervalMs by sleeping or by yielding in a loop; a paused
     * tick idles. On exit it frees input and resource blocks and relaunches the loader; an exit
     * request instead hands this runnable to ClassicControls and returns without that cleanup.
     */
    @Override
    public void run() {
        try {
            if (!GameFlags.exitRequested) {
                this.registerListener();
            }
            GameEngine.running = false;
            while (GameEngine.loadState >= 0) {
                if (!GameEngine.paused) {
                    invalidateView();
                    final boolean skipTick = GameFlags.skipTickFlag;
                    onBeforeTick();
                    GameEngine.resumed = false;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Taking the minimum keeps a clock that moved backwards from stretching the
                    // wait.
                    this.lastTickMs = Math.min(this.lastTickMs, currentTimeMillis);
                    if (GameFlags.sleepEnabled) {
                        // Sleeps the rest of the frame, at least 1 ms. Example: a 50 ms interval
                        // with 30 ms gone sleeps 20 ms.
                        Thread.sleep(Math.max(1L, GameEngine.frameIntervalMs - (currentTimeMillis - this.lastTickMs)));
                    } else {
                        while (currentTimeMillis - this.lastTickMs < GameEngine.frameIntervalMs) {
                            Thread.yield();
                            currentTimeMillis = System.currentTimeMillis();
                            this.lastTickMs = Math.min(this.lastTickMs, currentTimeMillis);
                        }
                    }
                    this.lastTickMs = System.currentTimeMillis();
                } else {
                    this.lastTickMs = Math.min(this.lastTickMs, System.currentTimeMillis());
                    if (GameFlags.sleepEnabled) {
                        Thread.sleep(GameFlags.sleepMs);
                    } else {
                        Thread.yield();
                    }
                }
                if (GameFlags.exitRequested) {
                    ClassicControls.setPendingRunnable((Runnable) this);
                    return;
                }
            }
        } catch (Exception ex) {
            GameEngine.loadState = -1;
        }
        if (GameFlags.useFlagArray) {
            GameEngine.flagArray = null;
            GameEngine.flagCounts = null;
        }
        GameEngine.resourceBlocks = null;
        final boolean debug = GameFlags.debugEnabled;
        GameEngine.midlet.relaunchLoader();
    }

    static {
        GameEngine.graphics = null;
        GameEngine.viewWidth = GameFlags.viewWidth;
        GameEngine.viewHeight = GameFlags.viewHeight;
        // Integer division: targetFps 30 gives 33 ms.
        GameEngine.frameIntervalMs = 1000 / GameFlags.targetFps;
        GameEngine.maxFlagBits = 24;
        tileSize = 1 << GameFlags.tileShift;
        // angleScale must be set before the angleOf calls below read it.
        GameEngine.angleScale = 1 << GameFlags.angleShift;
        GameEngine.angleQuarter = angleOf(90);
        GameEngine.angleHalf = angleOf(180);
        GameEngine.angleThreeQuarter = angleOf(270);
        GameEngine.angleFull = angleOf(360);
        GameEngine.bytesRead = 0;
        GameEngine.encoding = "UTF-8";
        GameEngine.languageEn = "EN";
        GameEngine.languageDe = "DE";
        GameEngine.languageFr = "FR";
        GameEngine.languageIt = "IT";
        GameEngine.languageEs = "ES";
        GameEngine.languageBr = "BR";
        GameEngine.languagePt = "PT";
        GameEngine.languageJp = "JP";
        GameEngine.languageCn = "CN";
        GameEngine.languageKr = "KR";
        GameEngine.languageRu = "RU";
        GameEngine.languageTr = "TR";
        GameEngine.languagePl = "PL";
        GameEngine.languageCz = "CZ";
        GameEngine.languageNl = "NL";
        effectsSupported = GameFlags.blendEffects || GameFlags.alphaEffect || GameFlags.scaleEffect;
        GameEngine.effectFlags = 0;
        GameEngine.pendingEffects = 0;
    }
}
