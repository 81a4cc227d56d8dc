/*
 * Runs the game's frame loop on a canvas and provides the static services that game code calls
 * every frame: key input, drawing helpers that target either the platform Graphics or a software
 * pixel buffer, pixel effects, record-store saving, and reading packed resource files whose
 * segments may be LZMA-compressed. run() keeps requesting repaints and paces frames. paint()
 * latches input, updates timing and calls the subclass's onFrame(), with the current Graphics
 * stored in the static graphics field. Almost all state is static, so every instance shares it.
 * Resource reads go through one open stream whose position is tracked in readPos, which
 * seekSegment uses to skip forward or to reopen. Effects are switched on as bits in featureFlags
 * and read their parameters from settings slots with the same numbers, which initEffects must
 * allocate first.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.GameScreen;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;
import javax.microedition.midlet.MidletActivity;

/**
 * A subclass supplies onFrame(); the instance is both the Runnable for the loop thread and the
 * canvas that receives key and paint callbacks.
 */
public abstract class GameLoop extends GameCanvas implements Runnable {
    /**
     * Milliseconds between the last two paints, clamped to 0..1000, and updated only when
     * TRACK_FRAME_TIME is set.
     */
    static int frameDelta;
    static int frameCount;
    static int bufWidth;
    static int outHeight;
    private static int[] chunkIndexMap;
    private static int[] fillBuffer;
    private static byte[] dataBytes;
    private static int[] stringOffsetsRaw;
    private static int[] stringCountPerChunk;
    static boolean suspended;
    /**
     * run() keeps looping only while this is zero or more; any exception in onFrame() or in the
     * loop sets it to -1, which ends the loop.
     */
    static int loopState;
    private static ClassicControls listenerHost;
    static MidletActivity midlet;
    private static long lastStartTime;
    private static Hashtable keyCodeMap;
    private static Hashtable softKeyMap;
    static Random random;
    private static String resourceName;
    private static InputStream dataStream;
    private static short totalSize;
    private static short segmentCount;
    /**
     * First segment number held by each block file; segment s lives in the last block whose start
     * is at most s.
     */
    private static short[] segmentStarts;
    static int pendingSize;
    private static byte[] skipBuffer;
    /**
     * Entries loaded by loadStringTable and decoded as UTF-8 by getText; it stays null until the
     * first load.
     */
    private static byte[][] stringTable;
    private static byte[] lzmaInput;
    /**
     * range and code form the range decoder's 32-bit state, kept in longs so that unsigned
     * comparisons and shifts cannot overflow.
     */
    private static long range;
    private static long code;
    private static byte[] decodedBuffer;
    private static short[] probabilities;
    private static byte[] stringBytes;
    private static String[] stringCache;
    private static byte[][] packedStrings;
    private static int[][] stringOffsets;
    private static String[][] stringCacheChunks;
    private static javax.microedition.rms.RecordStore store;
    static boolean blendAlpha;
    static int bufHeight;
    static int outWidth;
    private static int elapsedTime;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int heldKeys;
    private static int pendingHeld;
    private static int pendingPressed;
    private static int pendingReleased;
    private static int idleTime;
    /**
     * With KEY_COUNTERS, keyState counts frames per key index (positive while held, negative for
     * one frame after release), and paint() snapshots it into prevKeyState, which the query
     * methods read.
     */
    static byte[] prevKeyState;
    static byte[] keyState;
    private static int blockIndex;
    private static boolean inRender;
    private static int dataOffset;
    /**
     * Bytes consumed from dataStream since it was opened; seekSegment compares it with a segment's
     * offset to decide whether to skip forward or reopen.
     */
    private static int readPos;
    private static int inputLength;
    private static int fillColor;
    /**
     * Selects the source in openStream: 1 reads a named resource and 3 reads the dataBytes array.
     */
    private static int dataSource;
    private static int lzmaInputPos;
    private static int stringCount;
    private static int defaultWidth;
    private static int defaultHeight;
    private static int[] blockOffsets;
    private static boolean useCompressed;
    private static long lastTickTime;
    public static Graphics graphics = null;
    static int screenWidth = GameConfig.SCREEN_WIDTH;
    static int screenHeight = GameConfig.SCREEN_HEIGHT;
    private static int framePeriod = 1000 / GameConfig.FRAME_RATE;
    /**
     * A negative value turns off the fixed-sleep pacing branch in run(), even when FIXED_SLEEP is
     * set.
     */
    private static int sleepMillis = -1;
    static int maxKeys = 25;
    private static int orderSize = 1 << GameConfig.ORDER_SHIFT;
    private static int bytesRead = 0;
    private static String charset = "UTF-8";
    private static boolean fastMode = false;
    static final boolean hasExtendedFlags = GameConfig.ENABLE_ADDITIVE_BLEND
            || GameConfig.ENABLE_LIGHTEN_BLEND
            || GameConfig.ENABLE_GRAYSCALE
            || GameConfig.ENABLE_SHINE
            || GameConfig.ENABLE_ALPHA
            || GameConfig.ENABLE_SCALING;
    private static boolean paletteReady = false;
    /**
     * One bit per effect; bit n corresponds to settings slot n, for example 0x200 is slot 9
     * (grayscale) and 0x2000 is slot 13 (scaling).
     */
    private static int featureFlags = 0;
    /**
     * Parameter arrays indexed by effect slot; only the slots enabled in GameConfig get an array
     * in initEffects, so the others stay null.
     */
    private static int[][] settings = null;
    private static Image scratchImage = null;
    private static Graphics scratchGraphics = null;
    private static Image backBuffer = null;
    /**
     * Holds the bits 0..4 that enableEffect has switched on since initEffects cleared it.
     */
    private static int dirtyFlags = 0;
    private long lastFrameTime;

    /**
     * Binds the activity and the display host, builds the key translation tables and starts the
     * frame clocks.
     */
    public GameLoop(Object midletObject, Object displayObject) {
        // loopState starts at -1 and inRender at true, so neither run() nor paint() does any work
        // until both are set.
        loopState = -1;
        inRender = true;
        midlet = (MidletActivity) midletObject;
        listenerHost = (ClassicControls) displayObject;
        registerListener();
        softKeyMap = new Hashtable<>();
        (keyCodeMap = new Hashtable<>()).put(48, 6);
        keyCodeMap.put(49, 7);
        keyCodeMap.put(50, 1);
        keyCodeMap.put(51, 9);
        keyCodeMap.put(52, 3);
        keyCodeMap.put(53, 5);
        keyCodeMap.put(54, 4);
        keyCodeMap.put(55, 13);
        keyCodeMap.put(56, 2);
        keyCodeMap.put(57, 15);
        keyCodeMap.put(35, 17);
        keyCodeMap.put(42, 16);
        // SWAP_SOFT_KEYS exchanges which of indices 18 and 19 the left and right soft keys
        // produce.
        if (GameConfig.SWAP_SOFT_KEYS) {
            keyCodeMap.put(GameConfig.KEY_CODE_SOFT_LEFT, 18);
            keyCodeMap.put(GameConfig.KEY_CODE_SOFT_RIGHT, 19);
        } else {
            keyCodeMap.put(GameConfig.KEY_CODE_SOFT_LEFT, 19);
            keyCodeMap.put(GameConfig.KEY_CODE_SOFT_RIGHT, 18);
        }
        keyCodeMap.put(GameConfig.KEY_CODE_CLEAR, 24);
        softKeyMap.put(GameConfig.KEY_CODE_FIRE, 5);
        softKeyMap.put(GameConfig.KEY_CODE_UP, 1);
        softKeyMap.put(GameConfig.KEY_CODE_DOWN, 2);
        softKeyMap.put(GameConfig.KEY_CODE_LEFT, 3);
        softKeyMap.put(GameConfig.KEY_CODE_RIGHT, 4);
        // Both clocks start here, so the first frame's delta and pacing are measured from
        // construction.
        lastStartTime = System.currentTimeMillis();
        lastFrameTime = lastStartTime;
    }

    /**
     * True whenever a software pixel buffer exists, even with a null g, because drawing then goes
     * to that buffer instead.
     */
    static final boolean isGraphicsReady(Graphics g) {
        return GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null || g != null;
    }
    
    /**
     * With RECORD_CHUNK_SIZE set, data is split across stores named name plus a part number, each
     * holding at most that many bytes. Example: a chunk size of 100 and 250 bytes make parts 0 and
     * 1 of 100 bytes and part 2 of 50. The part after the last is deleted.
     */
    static void saveData(String name, byte[] data) {
        // Each part starts at offset, a multiple of the chunk size; the last part's length is cut
        // to what remains, and the loop ends once remaining drops to zero or below.
        byte[] d = data;
        int offset = 0;
        int remaining = data.length;
        if(GameConfig.RECORD_CHUNK_SIZE > 0) {
            int partNum = 0;
            
            while (remaining > 0) {
                String sub = new StringBuffer().append(name).append(partNum).toString();
                writeStore(sub, d, offset, (GameConfig.RECORD_CHUNK_SIZE < remaining ? GameConfig.RECORD_CHUNK_SIZE : remaining));
                offset += GameConfig.RECORD_CHUNK_SIZE;
                remaining -= GameConfig.RECORD_CHUNK_SIZE;
                partNum++;
            }
            // A longer earlier save may have left more parts; loadBytes stops at the first missing one.
            try {
                // Deleting a store that does not exist throws, which is ignored here.
                javax.microedition.rms.RecordStore.deleteRecordStore(new StringBuffer().append(name).append(partNum).toString());
            } catch (javax.microedition.rms.RecordStoreException ex) {}
        } else {
            writeStore(name, d, 0, data.length);
        }
    }
    
    /**
     * With chunking, the first pass opens name0, name1, and so on, summing each part's size until
     * a part has no record; the second pass joins the parts in order. Because openStore creates
     * missing stores, the first absent part is found as an empty store. The method returns null
     * when nothing was stored.
     */
    static byte[] loadBytes(String name) {
        byte[] bytes = null;
        
        if(GameConfig.RECORD_CHUNK_SIZE > 0) {
            int total = 0;
            int partNum = 0;
            boolean missing = false;
            
            while (!missing) {
                try {
                    String sub = new StringBuffer().append(name).append(partNum).toString();
                    openStore(sub);
                    // Each part holds its bytes in record 1 only, the same record that writeStore
                    // writes.
                    if (store.getNumRecords() > 0) {
                        total += store.getRecordSize(1);
                        partNum++;
                    } else
                        missing = true;
                    closeStore();
                } catch (Exception e) {
                    break;
                }
            }
            
            if (total > 0) {
                bytes = new byte[total];
                int pos = 0;
                for (int i = 0; i < partNum; i++) {
                    String sub = new StringBuffer().append(name).append(i).toString();
                    byte[] part = loadBytesFromStore(sub);
                    System.arraycopy(part, 0, bytes, pos, part.length);
                    pos += part.length;
                }
            }
        } else
            bytes = loadBytesFromStore(name);
        
        return bytes;
    }
    
    /**
     * Returns record 1 of the store, or null when the store is empty or throws.
     */
    private static byte[] loadBytesFromStore(final String name) {
        byte[] data = null;
        try {
            // lets the record store exception be caught here
            if (false) {
                throw (javax.microedition.rms.RecordStoreException) null;
            }
            openStore(name);
            if (store.getNumRecords() > 0) data = store.getRecord(1);
        } catch (javax.microedition.rms.RecordStoreException ex) {}
        closeStore();
        return data;
    }
    
    /**
     * The true flag makes the store if it does not exist, so a later read of a new name sees zero
     * records instead of an exception.
     */
    private static void openStore(final String name) {
        store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
    }
    
    /**
     * Only drops the reference; no store is closed through the API here.
     */
    private static void closeStore() {
        if (store != null) store = null;
    }
    
    /**
     * Both entry points set dataSource before initData, because openStream picks its source from
     * it.
     */
    static final void loadFromName(String name) {
        dataSource = 1;
        initData(name, null, 0);
    }
    
    static void loadFromBytes(byte[] data) {
        dataSource = 3;
        initData(null, data, 0);
    }
    
    /**
     * Reopens only when the name differs or either name is null, so loadFromBytes always reparses
     * while a repeated loadFromName keeps the open stream. The header is a 16-bit total segment
     * count, a 16-bit block count, one 16-bit start per block, then block 0's offset table.
     */
    private static void initData(String name, byte[] data, int ofs) {
        if (resourceName == null || name == null || name.compareTo(resourceName) != 0) {
            closeData();
            resourceName = name;
            dataBytes = data;
            dataOffset = 0;
            dataStream = openStream(resourceName);
            // Multi-byte header values are little-endian and unsigned, then narrowed to short, so
            // values above 32767 become negative.
            totalSize = (short)readShort();
            segmentStarts = new short[segmentCount = (short)readShort()];
            for (int loop = 0; loop < segmentCount; loop++)
                segmentStarts[loop] = (short)readShort();
            blockIndex = 0;
            readOffsets();
        }
    }
    
    /**
     * The current block holds the segments from its start up to the next block's start, or up to
     * totalSize for the last block. It reads that count plus one 32-bit little-endian offsets, so
     * segment i spans offsets i to i+1. Example: starts {0, 40} and total 100 give block 0 forty
     * segments (41 offsets) and block 1 sixty.
     */
    private static void readOffsets() {
        int numOffsets = ((blockIndex == segmentCount - 1) ? (totalSize - segmentStarts[blockIndex]) : (segmentStarts[blockIndex + 1] - segmentStarts[blockIndex]));
        blockOffsets = new int[numOffsets + 1];
        for (int loop = 0; loop < numOffsets + 1; loop++)
            blockOffsets[loop] = (readByte() & 0xFF) | (readByte() & 0xFF) << 8 |  (readByte() & 0xFF) << 16 |  (readByte() & 0xFF) << 24;
    }
    
    /**
     * For a byte-array source the array is dropped, so it must be passed to loadFromBytes again
     * before further reads.
     */
    static final void closeData() {
        closeStream();
        if(dataSource == 3) dataBytes = null;
    }
    
    /**
     * Decodes every string of one chunk into Strings, then frees the packed bytes. A string's
     * global index is chunk shifted by STRING_CHUNK_SHIFT plus its local index; with a shift of 8,
     * chunk 2 entry 5 is 517. The cache array is stored only after the loop, so getStringAt still
     * decodes from the packed bytes while it is being built.
     */
    private static void loadStringChunk(int chunk) {
        if (GameConfig.CHUNKED_STRINGS && stringCountPerChunk[chunk] != 0) {
            String strings[] = new String[stringCountPerChunk[chunk]];
            for (int i = 0; i < stringCountPerChunk[chunk]; i++)
                strings[i] = getStringAt((chunk << GameConfig.STRING_CHUNK_SHIFT) + i);
            stringCacheChunks[chunk] = strings;
            stringOffsets[chunk] = null;
            packedStrings[chunk] = null;
        }
    }
    
    /**
     * The argument is a segment index; chunkIndexMap turns it into the chunk number that segment
     * loaded, and -1 marks that nothing is loaded for it.
     */
    private static void freeStringChunk(int chunk) {
        if (GameConfig.CHUNKED_STRINGS && chunkIndexMap != null) {
            int idx = chunkIndexMap[chunk];
            if (idx != -1) {
                if (GameConfig.CACHE_STRINGS && stringCacheChunks[idx] != null) {
                    for (int i = 0; i < stringCountPerChunk[idx]; i++)
                        stringCacheChunks[idx][i] = null;
                    stringCacheChunks[idx] = null;
                }
                stringOffsets[idx] = null;
                packedStrings[idx] = null;
                stringCountPerChunk[idx] = 0;
                chunkIndexMap[chunk] = -1;
            }
        }
    }
    
    /**
     * Chunked layout: a chunk number byte, a 32-bit count (capped at the chunk size), count end
     * offsets (entry 0 stays 0, so string i spans offsets i to i+1), then the packed bytes, whose
     * length is the last offset. It returns the chunk number. A read error leaves whatever arrays
     * were already filled.
     */
    private static int loadChunk(final InputStream st) {
        int res = 0;
        if (GameConfig.CHUNKED_STRINGS) {
            int index = 0;
            try {
                index = readUnsignedByte(st);
                stringCountPerChunk[index] = readInt(st);
                if (stringCountPerChunk[index] > (1 << GameConfig.STRING_CHUNK_SHIFT)) stringCountPerChunk[index] = 1 << GameConfig.STRING_CHUNK_SHIFT;
                stringOffsets[index] = new int[stringCountPerChunk[index] + 1];
                for (int i = 1; i < stringCountPerChunk[index] + 1; i++)
                    stringOffsets[index][i] = readInt(st);
                // The last end offset is the total length of the packed bytes.
                packedStrings[index] = new byte[stringOffsets[index][stringCountPerChunk[index]]];
                readFully(st, packedStrings[index], packedStrings[index].length);
            } catch (Exception e) { }
            res = index;
        } else {
            try {
                stringCount = readInt(st);
                stringOffsetsRaw = new int[stringCount + 1];
                for (int i = 1; i < stringCount + 1; i++)
                    stringOffsetsRaw[i] = readInt(st);
                stringBytes = new byte[stringOffsetsRaw[stringCount]];
                readFully(st, stringBytes, stringBytes.length);
            } catch (Exception ex) {
            }
            // Unchunked, the result is the bytes consumed: four for the count, four per offset,
            // plus the text; 3 strings of 20 bytes give 16 + 20 = 36.
            res = (stringCount + 1 << 2) + stringBytes.length;
        }
        return res;
    }
    
    /**
     * With chunking, loads every chunk whose count is nonzero; otherwise decodes all strings into
     * stringCache and drops the raw offsets and bytes, after which getStringAt reads only the
     * cache.
     */
    private static void loadAllStrings() {
        if (GameConfig.CHUNKED_STRINGS) {
            for (int chunk = 0; chunk < GameConfig.STRING_CHUNK_COUNT; chunk++)
                loadStringChunk(chunk);
        } else {
            String strings[] = new String[stringCount];
            for (int i = 0; i < stringCount; i++)
                strings[i] = getStringAt(i);
            stringCache = strings;
            stringOffsetsRaw = null;
            stringBytes = null;
        }
    }
    
    /**
     * Loads only once; later calls keep the first table. The count and each length are single
     * bytes, so neither exceeds 255. dataStream is swapped out, then put back with readPos.
     */
    static void loadStringTable(String name) {
        if(stringTable == null) {
            InputStream saved = dataStream;
            int savedPos = readPos;
            dataStream = openStream(name);
            int numEntries = readByte();
            stringTable = new byte[numEntries][];
            for (int i = 0; i < numEntries; i++) {
                int entryLen = readByte();
                stringTable[i] = new byte[entryLen];
                readBytes(stringTable[i], entryLen);
            } try { dataStream.close(); } catch (Exception e) { }
            dataStream = saved;
            readPos = savedPos;
        }
    }
    
    /**
     * applyBlend reads the pixels behind a sprite from this image when USE_BACK_BUFFER is set.
     */
    static final void setBackBuffer(final Image buf) {
        if(GameConfig.USE_BACK_BUFFER) backBuffer = buf;
    }
    
    static final void drawArc(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        g.drawArc(x1, y1, x2, y2, x3, y3);
    }
    
    /**
     * With OUTLINE_TRIANGLES the three edges are drawn before the fill, in the same colour.
     */
    static final void drawTriangleLine(final Graphics g, int x1, int y1, int x2, int y2, int cx, int cy) {
        if(GameConfig.OUTLINE_TRIANGLES) {
            drawLine(g, x1, y1, x2, y2);
            drawLine(g, x1, y1, cx, cy);
            drawLine(g, cx, cy, x2, y2);
        }
        g.fillTriangle(x1, y1, x2, y2, cx, cy);
    }
    
    static final void drawShape(final Graphics g, final int x, final int y, final int cx, final int cy, final int transform, final int shapeType) {
        g.fillArc(x, y, cx, cy, transform, shapeType);
    }
    
    /**
     * The software path ORs in a full alpha byte, because the current colour from g carries none
     * and the pixel buffer stores ARGB.
     */
    static final void drawLine(final Graphics g, int cx, int cy, int cw, int ch) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) SpriteSet.drawLine(SpriteSet.pixelBuffer, SpriteSet.bufferWidth, SpriteSet.bufferHeight, SpriteSet.bufferMode, cx, cy, cw, ch, 0xFF000000 | g.getColor());
        else g.drawLine(cx, cy, cw, ch);
    }
    
    static final void fillRect(int x, int y, int cx, int cy) {
        fillRectOn(graphics, x, y, cx, cy);
    }
    
    static final void fillRectOn(final Graphics g, int x, int y, int cx, int cy) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) SpriteSet.fillRect(SpriteSet.pixelBuffer, SpriteSet.bufferWidth, SpriteSet.bufferHeight, SpriteSet.bufferMode, x, y, cx, cy, 0xFF000000 | g.getColor());
        else g.fillRect(x, y, cx, cy);
    }
    
    static final void drawRect(final int x, final int y, final int cx, final int cy) {
        drawRectOn(graphics, x, y, cx, cy);
    }
    
    static final void drawRectOn(final Graphics g, final int x, final int y, final int cx, final int cy) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) SpriteSet.drawRect(SpriteSet.pixelBuffer, SpriteSet.bufferWidth, SpriteSet.bufferHeight, SpriteSet.bufferMode, x, y, cx, cy, 0xFF000000 | g.getColor());
        else g.drawRect(x, y, cx, cy);
    }
    
    static final void drawClipRect(final int x, final int y, final int cx, final int cy) {
        setClipRect(graphics, x, y, cx, cy);
    }
    
    /**
     * In software mode the clip lives only in the SpriteSet fields, and the getClip methods below
     * read it back from there.
     */
    static final void setClipRect(final Graphics g, final int x, final int y, final int cx, final int cy) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) {
            SpriteSet.clipX = x;
            SpriteSet.clipY = y;
            SpriteSet.clipWidth = cx;
            SpriteSet.clipHeight = cy;
        } else g.setClip(x, y, cx, cy);
    }
    
    /**
     * Intersects the current clip with the rectangle: sizes become right and bottom edges, the
     * larger left and top and the smaller right and bottom are kept, then sizes are recovered.
     * Example: clip (10,10,100,100) with (50,0,100,30) gives x 50, y 10, right 110, bottom 30, so
     * width 60 and height 20.
     */
    static final void clipRect(final Graphics g, final int x, final int y, final int cx, final int cy) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) {
            SpriteSet.clipWidth += SpriteSet.clipX;
            SpriteSet.clipHeight += SpriteSet.clipY;
            final int x_ = x + cx;
            final int y_ = y + cy;
            SpriteSet.clipX = (SpriteSet.clipX > x) ? SpriteSet.clipX : x;
            SpriteSet.clipY = (SpriteSet.clipY > y) ? SpriteSet.clipY : y;
            SpriteSet.clipWidth = (SpriteSet.clipWidth < x_) ? SpriteSet.clipWidth : x_;
            SpriteSet.clipHeight = (SpriteSet.clipHeight < y_) ? SpriteSet.clipHeight : y_;
            SpriteSet.clipWidth -= SpriteSet.clipX;
            SpriteSet.clipHeight -= SpriteSet.clipY;
        } else g.clipRect(x, y, cx, cy);
    }
    
    /**
     * Each component must be 0..255; larger values would spill into the neighbouring byte of the
     * packed colour.
     */
    private static void setPixelRgb(final Graphics g, final int r, final int gR, final int b) {
        g.setColor(r << 16 | gR << 8 | b);
    }

    static final void setColor(int color) {
        graphics.setColor(color);
    }
    
    static final int getScreenWidth() {
        return screenWidth;
    }
    
    static final int getScreenHeight() {
        return screenHeight;
    }

    static final int getViewWidth() {
        return SpriteSet.viewWidth;
    }

    static final int getViewHeight() {
        return SpriteSet.viewHeight;
    }

    static final int getTranslateX() {
        return graphics.getTranslateX();
    }

    static final int getTranslateY() {
        return graphics.getTranslateY();
    }

    static final void resetTranslation() {
        graphics.translate(0, 0);
    }
    
    /**
     * Each getClip method answers from the software clip when a pixel buffer exists, so they agree
     * with what setClipRect stored.
     */
    static final int getClipX(final Graphics g) {
        return GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null ? SpriteSet.clipX : g.getClipX();
    }
    
    static final int getClipY(final Graphics g) {
        return GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null ? SpriteSet.clipY : g.getClipY();
    }
    
    static final int getClipWidth(final Graphics g) {
        return GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null ? SpriteSet.clipWidth : g.getClipWidth();
    }
    
    static final int getClipHeight(final Graphics g) {
        return GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null ? SpriteSet.clipHeight : g.getClipHeight();
    }
    
    /**
     * Overwrites record 1 when the store already has one, otherwise adds it, so a store never
     * holds more than that single record through this path.
     */
    private static void writeStore(final String entryName, final byte[] data, final int offset, final int length) {
        try {
            // lets the record store exception be caught here
            if (false) {
                throw (javax.microedition.rms.RecordStoreException) null;
            }
            openStore(entryName);
            if (store.getNumRecords() > 0) store.setRecord(1, data, offset, length);
            else store.addRecord(data, offset, length);
        } catch (javax.microedition.rms.RecordStoreException ex) {}
        closeStore();
    }
    
    /**
     * Maps a platform key code to a game key index and replaces any earlier entry; because
     * mapKeyCode checks this table first, it also overrides softKeyMap.
     */
    public static void putKeyMapping(final int s60Key, final int gameKey) {
        final Integer key = s60Key;
        final Hashtable table = keyCodeMap;
        if ((Integer) table.get(key) != null) table.remove(key);
        table.put(key, gameKey);
    }
    
    protected static final void resetLoopState() {
        loopState = -1;
    }
    
    /**
     * Counter mode zeroes both snapshots; bitmask mode clears the latched and the pending masks,
     * so a press that arrived before this call is lost.
     */
    public static void clearKeys() {
        if(GameConfig.KEY_COUNTERS) {
            if (prevKeyState != null && keyState != null) {
                for (int i = 0; i < maxKeys; i++) {
                    prevKeyState[i] = 0;
                    keyState[i] = 0;
                }
            }
        } else {
            pressedKeys = 0;
            releasedKeys = 0;
            heldKeys = 0;
            pendingHeld = 0;
            pendingPressed = 0;
            pendingReleased = 0;
        }
    }
    
    /**
     * In bitmask mode there is no per-key clear: if the key is held, every key's state is cleared.
     */
    public static void clearKeyState(int key) {
        if(GameConfig.KEY_COUNTERS) {
            prevKeyState[key] = 0;
            keyState[key] = 0;
        } else {
            // Bit positions are game key indices from mapKeyCode, so indices must stay below 32.
            if ((heldKeys & (1 << key)) != 0) {
                clearKeys();
            }
        }
    }
    
    /**
     * A counter of exactly 1 marks the first frame after the press, because paint() increments
     * held counters after snapshotting them.
     */
    public static boolean isKeyPressed(final int key) {
        if(GameConfig.KEY_COUNTERS) {
            return prevKeyState[key] == 1;
        } else {
            return (pressedKeys & (1 << key)) != 0;
        }
    }
    
    /**
     * A negative snapshot means keyReleased negated the counter during the previous frame.
     */
    public static boolean isKeyReleased(final int key) {
        if(GameConfig.KEY_COUNTERS) {
            return prevKeyState[key] < 0;
        } else {
            return (releasedKeys & (1 << key)) != 0;
        }
    }
    
    public static boolean isKeyHeld(final int key) {
        if(GameConfig.KEY_COUNTERS) {
            return prevKeyState[key] > 0;
        } else {
            return (heldKeys & (1 << key)) != 0;
        }
    }
    
    /**
     * Scans from index maxKeys - 1 downwards, so with several keys pressed it returns the highest
     * index, and -1 when none is pressed.
     */
    public static int findFirstKeyIndex() {
        int i;
        if(GameConfig.KEY_COUNTERS) {
            i = maxKeys;
            while(--i >= 0) {
                if (prevKeyState[i] == 1) {
                    return i;
                }
            }
        } else {
            if (pressedKeys != 0) {
                i = maxKeys;
                while(--i >= 0) {
                    if ((pressedKeys & (1 << i)) != 0) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * Only prepares a FILL_TILE_SIZE square of one colour; fillRegion does the drawing. The buffer
     * is refilled only when the colour changes or on first use.
     */
    public static void fillScreen(int color) {
        if(color != fillColor || fillBuffer == null) {
            fillColor = color;
            if(fillBuffer == null) fillBuffer = new int[GameConfig.FILL_TILE_SIZE * GameConfig.FILL_TILE_SIZE];
            int i = GameConfig.FILL_TILE_SIZE * GameConfig.FILL_TILE_SIZE;
            while(i > 0) fillBuffer[--i] = color;
        }
    }
    
    /**
     * Exceptions from drawString are ignored, so a failed draw leaves no trace.
     */
    static final void drawText(String text, int x, int y, int anchor) {
        try {
            graphics.drawString(text, x, y, anchor);
        } catch (Exception e) {}
    }
    
    /**
     * Source 3 wraps dataBytes from dataOffset; source 1 opens a bundled resource; any other
     * source gives null, which the read helpers then meet as exceptions.
     */
    private static InputStream openStream(final String name) {
        InputStream ins = null;
        if(dataSource == 3) ins = new ByteArrayInputStream(dataBytes, dataOffset, dataBytes.length - dataOffset);
        else if (dataSource != 2 && dataSource == 1) ins = ActivityProvider.getResourceAsStream(name);
        return ins;
    }
    
    private static final void closeStream() {
        if(dataStream != null) {
            try {
                dataStream.close();
            } catch (Exception ex) {}
            dataStream = null;
        }
        readPos = 0;
    }
    
    /**
     * Returns -1 at end of stream and 0 if read throws; readPos advances in either case, so it
     * counts attempted reads.
     */
    private static int readByte() {
        int result = 0;
        try {
            result = dataStream.read();
        } catch (Exception ioe) {
        }
        readPos++;
        return result;
    }
    
    /**
     * Little-endian and unsigned: bytes 0x34 then 0x12 give 0x1234.
     */
    private static int readShort() {
        return readByte() & 0xFF | (readByte() & 0xFF) << 8;
    }
    
    /**
     * For byte sources, or with no skip buffer configured, it uses skip() and adds the amount to
     * readPos up front; otherwise it reads and discards through skipBuffer in pieces of at most
     * SKIP_BUFFER_SIZE, and readBytes advances readPos.
     */
    private static void skipBytes(int amount) {
        if(amount != 0) {
            if(GameConfig.SKIP_BUFFER_SIZE == 0 || dataSource == 3) {
                readPos += amount;
                while(amount > 0) {
                    try {
                        amount -= dataStream.skip(amount);
                    } catch (Exception e){
                        break;
                    }
                }
            } else {
                if(skipBuffer == null) skipBuffer = new byte[GameConfig.SKIP_BUFFER_SIZE];
                while(amount > GameConfig.SKIP_BUFFER_SIZE) {
                    readBytes(skipBuffer, GameConfig.SKIP_BUFFER_SIZE);
                    amount -= GameConfig.SKIP_BUFFER_SIZE;
                }
                if(amount > 0) readBytes(skipBuffer, amount);
            }
        }
    }
    
    /**
     * Loops because one read may return fewer bytes than asked; readPos always advances by len,
     * even when an exception stops the loop early.
     */
    private static int readBytes(byte[] buf, int len) {
        int off = 0;
        int toRead = len;
        try {
            while(toRead > 0) {
                int result = dataStream.read(buf, off, toRead);
                toRead -= result;
                off += result;
            }
        } catch (Exception ex) { }
        readPos += len;
        return len;
    }

    /**
     * Counts into bytesRead instead of readPos, so callers reading dataStream through this must
     * add bytesRead to readPos themselves, as loadDataObject does.
     */
    private static int readFully(InputStream ins, byte[] buf, int len) {
        int off = 0;
        int toRead = len;
        try {
            while(toRead > 0) {
                int result = ins.read(buf, off, toRead);
                toRead -= result;
                off += result;
            }
        } catch (Exception ex) { }
        bytesRead += len;
        return len;
    }
    
    /**
     * Mode -1 and any unlisted value keep current; 1 forces false and 2 forces true.
     */
    private static final boolean resolveFlag(final boolean current, final int mode) {
        switch (mode) {
            case -1:
                return current;
            case 1:
                return false;
            case 2:
                return true;
        }
        return current;
    }
    
    /**
     * Draws with blending on and no transform, reading pixels from index 0.
     */
    static final void drawPixels(final Graphics g, final int data[], final int sofs, final int sscanl, final int x, final int y, final int cx, final int cy, final boolean overlay) {
        drawPixelsEx(g, data, 0, sscanl, x, y, cx, cy, overlay, true, 0);
    }
    
    static final void drawPixelsEx(final Graphics g, final int data[], final int sofs, final int sscanl, final int x, final int y, final int cx, final int cy, final boolean overlay, final boolean blend, final int trans) {
        blitPixels(g, data, sofs, sscanl, x, y, cx, cy, overlay, blend, trans);
    }

    /**
     * Software mode passes 2 for overlay with blend, 1 for overlay without, and 0 for an opaque
     * copy. On the platform path, transform bit 4 means a quarter turn, so width and height swap
     * before drawRGB.
     */
    static final void blitPixels(Graphics g, int[] data, int offset, int scanlength, int x, int y, int width, int height, boolean overlay, boolean blend, int trans) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) {
            SpriteSet.drawPixels(SpriteSet.pixelBuffer, SpriteSet.bufferWidth, SpriteSet.bufferHeight, SpriteSet.bufferMode, x, y, data, width, height, overlay ? (blend ? 2 : 1) : 0, trans, -1);
        } else {
            int[] pixels;
            int drawHeight;
            if (trans != 0) {
                drawHeight = 0;
                int sourceHeight;
                if ((trans & 4) != 0) {
                    // rotated: width and height swap places
                    drawHeight = width;
                    sourceHeight = scanlength;
                    scanlength = height;
                } else {
                    sourceHeight = height;
                    height = width;
                }
                pixels = SpriteSet.transformPixels(data, height, sourceHeight, trans);
                if ((trans & 4) == 0) {
                    drawHeight = sourceHeight;
                }
            } else {
                drawHeight = height;
                height = width;
                pixels = data;
            }
            // height holds the drawn width from here on
            g.drawRGB(pixels, offset, scanlength, x, y, height, drawHeight, overlay);
        }
    }

    private static final void drawPixelBlock(Graphics g, int[] data, int scanlength, int x, int y, int width, int height, boolean overlay) {
        drawPixels(g, data, 0, scanlength, x, y, width, height, overlay);
    }
    
    /**
     * Copies the image's pixels in the given region into data, starting at index 0; pixels flow
     * from the image, not to it.
     */
    public static final void drawPixelsToImage(final Image img, final int data[], final int sofs, final int sscanl, final int x, final int y, final int cx, final int cy) {
        img.getRGB(data, 0, sscanl, x, y, cx, cy);
    }
    
    /**
     * In software mode the image is pulled through the temp buffer in strips of as many rows as
     * fit. With 4096 ints and a 100-wide, 100-tall image that is 40 rows, so strips of 40, 40 and
     * 20; the next pass sets the count to 0 and the loop ends. Anchor 20 on the platform path is
     * TOP|LEFT.
     */
    static final void drawImageClipped(Graphics g, Image image, final int x, final int y) {
        if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) {
            int cx = image.getWidth();
            int cy = image.getHeight();
            int[] data = SpriteSet.getTempBuffer((int[]) null);
            int scanlAmount = data.length / cx;
            int pos = 0;
            while(scanlAmount != 0) {
                if(scanlAmount >= cy - pos) scanlAmount = cy - pos;
                drawPixelsToImage(image, data, 0, cx, 0, pos, cx, scanlAmount);
                drawPixels(g, data, 0, cx, x, y + pos, cx, scanlAmount, false);
                pos += scanlAmount;
            }
        } else
            try {
                g.drawImage(image, x, y, 20);
            } catch (Exception e) {}
    }
    
    /**
     * sx and sy act as the width and height of a region read from the image's top-left corner and
     * drawn with the top-left anchor at (x, y).
     */
    static final void drawImageRegion(Image image, final int ox, final int oy, int sx, int sy, final int trans, final int x, final int y, final int anch) {
        // Sizes are cut to the image: sx 120 on a 100-wide image becomes 100; a size of zero or
        // less draws nothing.
        if(GameConfig.CLAMP_IMAGE_REGION) {
            if(sx + 0 >= image.getWidth()) {
                sx += image.getWidth() - (sx + 0);
            }
            if(sy + 0 >= image.getHeight()) {
                sy += image.getHeight() - (sy + 0);
            }
            if(sy <= 0 || sx <= 0) return;
        }
        try {
            graphics.drawRegion(image, 0, 0, sx, sy, trans, x, y, 20);
        } catch (Exception e) {}
    }

    public static final Graphics getImageGraphics(Image image) {
        return image.getGraphics();
    }

    static final Image createRgbImage(int[] rgb, int width, int height, boolean processAlpha) {
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }

    public static final Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    /**
     * Directions 4 and 8 vary the colour across the width, and 16 and 32 down the height; 4 and 16
     * run from endColor to startColor. The gradient is built once in the temp buffer, as many
     * lines as fit, and that block is drawn repeatedly until the area is covered. Any other
     * direction builds a buffer but draws nothing.
     */
    public static void fillGradient(int x, int y, int width, int height, int startColor, int endColor, int direction) {
        int steps;
        int extent;
        if (direction != 16 && direction != 32) {
            extent = height;
            steps = width;
        } else {
            extent = width;
            steps = height;
        }
        if (direction == 4 || direction == 16) {
            int swap = startColor;
            startColor = endColor;
            endColor = swap;
        }
        int[] buffer = SpriteSet.getTempBuffer((int[]) null);
        int rows;
        // rows is how many lines of length steps fit in the temp buffer, capped at the area's
        // extent in the other direction.
        if (extent < buffer.length / steps) {
            rows = extent;
        } else {
            rows = buffer.length / steps;
        }
        int startAlpha = startColor >>> 24;
        int startRed = startColor >> 16 & 0xff;
        int startGreen = startColor >> 8 & 0xff;
        int startBlue = startColor & 0xff;
        int endRed = endColor >> 16 & 0xff;
        int endGreen = endColor >> 8 & 0xff;
        int endBlue = endColor & 0xff;
        // With steps reduced by one, the last colour written reaches endColor. Example: 5 columns
        // with red 0 to 255 step by 63.75 in 16.16 fixed point, giving 0, 63, 127, 191, 255.
        steps--;
        int alphaStep = ((endColor >>> 24) - startAlpha << 16) / steps;
        int redStep = (endRed - startRed << 16) / steps;
        int greenStep = (endGreen - startGreen << 16) / steps;
        int blueStep = (endBlue - startBlue << 16) / steps;
        int stepCount = steps + 1;
        int alpha = startAlpha << 16;
        int red = startRed << 16;
        int green = startGreen << 16;
        int blue = startBlue << 16;
        int rowSkip;
        int pixelStep;
        // For the horizontal case, each step writes one column of rows pixels (stride width), then
        // rowSkip moves back to the top of the next column; for the vertical case each step writes
        // one row.
        if (direction != 4 && direction != 8) {
            pixelStep = 1;
            rowSkip = 0;
        } else {
            rowSkip = -(width * rows) + 1;
            pixelStep = width;
        }
        int pos = 0;
        for (int step = 0; step < stepCount; step++) {
            int remaining = rows;
            while (--remaining >= 0) {
                buffer[pos] = startColor;
                pos += pixelStep;
            }
            alpha += alphaStep;
            red += redStep;
            green += greenStep;
            blue += blueStep;
            // Repacks the 16.16 channels: the integer part of alpha moves to the top byte, red's
            // integer part is already in bits 16..23, and green and blue are shifted down into
            // their bytes.
            startColor = alpha << 8 & ~0xffffff | 0xff0000 & red | green >> 8 & 0xff00 | blue >> 16 & 0xff;
            pos += rowSkip;
        }
        // Vertical gradients tile the block sideways in slices of rows columns; horizontal ones
        // tile it downwards in slices of rows lines.
        if (direction != 4 && direction != 8) {
            if (direction == 16 || direction == 32) {
                while (extent > 0) {
                    drawPixels(graphics, buffer, 0, rows, x, y, rows < extent ? rows : extent, height, true);
                    extent -= rows;
                    x += rows;
                }
            }
        } else {
            while (extent > 0) {
                drawPixels(graphics, buffer, 0, width, x, y, width, rows < extent ? rows : extent, true);
                extent -= rows;
                y += rows;
            }
        }
    }

    /**
     * Draws one line per column or row, its colour stepped in 16.16 fixed point, ignoring alpha: 4
     * runs right to left, 8 left to right, 16 bottom up, 32 top down. Example: width 3 with red 0
     * to 100 gives span 2 and lines of red 0, 50 and 100. Other directions draw nothing.
     */
    public static void fillGradientRect(Graphics g, int x, int y, int width, int height, int startColor, int endColor, int direction) {
        int startRed = startColor >> 16 & 0xff;
        int startGreen = startColor >> 8 & 0xff;
        int startBlue = startColor & 0xff;
        int redRange = (endColor >> 16 & 0xff) - startRed;
        int greenRange = (endColor >> 8 & 0xff) - startGreen;
        int blueRange = (endColor & 0xff) - startBlue;
        int right = x + width - 1;
        int bottom = y + height - 1;
        int red = startRed << 16;
        int green = startGreen << 16;
        int blue = startBlue << 16;
        if (direction == 4) {
            int span = right - x;
            int redStep = (redRange << 16) / span;
            int greenStep = (greenRange << 16) / span;
            int blueStep = (blueRange << 16) / span;
            while (right >= x) {
                setPixelRgb(g, red >> 16, green >> 16, blue >> 16);
                drawLine(g, right, y, right, bottom);
                red += redStep;
                green += greenStep;
                right--;
                blue += blueStep;
            }
        } else if (direction == 8) {
            int span = right - x;
            int redStep = (redRange << 16) / span;
            int greenStep = (greenRange << 16) / span;
            int blueStep = (blueRange << 16) / span;
            for (; x <= right; x++) {
                setPixelRgb(g, red >> 16, green >> 16, blue >> 16);
                drawLine(g, x, y, x, bottom);
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int redStep = (redRange << 16) / span;
            int greenStep = (greenRange << 16) / span;
            int blueStep = (blueRange << 16) / span;
            for (; bottom >= y; bottom--) {
                setPixelRgb(g, red >> 16, green >> 16, blue >> 16);
                drawLine(g, x, bottom, right, bottom);
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int redStep = (redRange << 16) / span;
            int greenStep = (greenRange << 16) / span;
            int blueStep = (blueRange << 16) / span;
            for (; y <= bottom; y++) {
                setPixelRgb(g, red >> 16, green >> 16, blue >> 16);
                drawLine(g, x, y, right, y);
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        }
    }

    /**
     * Draws four anti-aliased edges with one alpha taken from the colour's top byte; the endpoints
     * are offset so that each edge starts where the previous one left off.
     */
    static void drawSmoothRect(Graphics g, int x, int y, int width, int height, int color) {
        int alpha = color >>> 24;
        int rgb = color & 0xffffff;
        drawSmoothLine(g, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawSmoothLine(g, x, y, x, y + height, rgb, alpha, alpha);
        drawSmoothLine(g, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawSmoothLine(g, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }

    // anti-aliased line: each step writes two pixels whose alpha is split by the sub-pixel position
    private static void drawSmoothLine(Graphics g, int x1, int y1, int x2, int y2, int color, int alpha1, int alpha2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The longer axis becomes the loop axis, so every step along it moves at most one pixel
        // along the other axis.
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy)) {
            int endAlpha;
            int endY;
            int endX;
            // Endpoints are ordered so the loop runs from the smaller to the larger coordinate;
            // the end alphas swap with them, so alpha still ramps from the first point's value to
            // the second's.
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
            int spanX = endX - x2;
            int spanY = endY - y2;
            int slope;
            if (spanX != 0) {
                slope = (spanY << 16) / spanX;
            } else {
                slope = 0;
            }
            // Position and alpha are 16.16 fixed point; the start is already one slope step in.
            int startPos = (y2 << 16) + slope;
            int alphaStep;
            if (spanX != 0) {
                alphaStep = (endAlpha - alpha2 << 16) / spanX;
            } else {
                alphaStep = 0;
            }
            int[] pixels = SpriteSet.getTempBuffer((int[]) null);
            int startAlpha = alpha2 << 16;
            int pos;
            // Starting at the clip edge, skipped steps are added to the position and alpha, so a
            // clipped line keeps the same pixels it would have without the clip.
            if (x2 > g.getClipX()) {
                pos = x2;
            } else {
                pos = g.getClipX();
            }
            int end = endX < g.getClipX() + g.getClipWidth() ? endX : g.getClipX() + g.getClipWidth();
            int skipped = pos - x2;
            int linePos = startPos + slope * skipped;
            int alpha = startAlpha + skipped * alphaStep;
            int clipEnd = g.getClipY() + g.getClipHeight();
            int clipStart = g.getClipY();
            int drawn = 0;
            for (; pos < end; pos++) {
                // The integer part picks the pixel row, and the fraction splits coverage between
                // that row and the next.
                int row = linePos >> 16;
                if (row >= clipStart && row < clipEnd) {
                    int fraction = 0xffff & linePos;
                    // Coverage (0..255) times the 16.16 alpha lands in the top byte after masking.
                    // Example: a quarter fraction with alpha 255 gives 190 for the upper pixel and
                    // 62 for the lower.
                    pixels[0] = (65535 - fraction >> 8) * alpha & ~0xffffff | color;
                    pixels[1] = (fraction >> 8) * alpha & ~0xffffff | color;
                    drawPixels(g, pixels, 0, 1, pos, row, 1, 2, true);
                    linePos += slope;
                    drawn = 1;
                    alpha += alphaStep;
                } else {
                    linePos += slope;
                    alpha += alphaStep;
                    // A line leaves the clip band at most once after entering it, so once
                    // something was drawn, the first outside step ends the loop.
                    if (drawn != 0) {
                        return;
                    }
                }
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
            int spanX = endX - x2;
            int spanY = endY - y2;
            int slope;
            if (spanY != 0) {
                slope = (spanX << 16) / spanY;
            } else {
                slope = 0;
            }
            int startPos = (x2 << 16) + slope;
            int alphaStep;
            if (spanY != 0) {
                alphaStep = (endAlpha - alpha2 << 16) / spanY;
            } else {
                alphaStep = 0;
            }
            int startAlpha = alpha2 << 16;
            // The steep branch uses the shared lineBuffer as its two-pixel row instead of the temp
            // buffer.
            int[] pixels = SpriteSet.lineBuffer;
            int pos;
            if (y2 > g.getClipY()) {
                pos = y2;
            } else {
                pos = g.getClipY();
            }
            int end = endY < g.getClipY() + g.getClipHeight() ? endY : g.getClipY() + g.getClipHeight();
            int skipped = pos - y2;
            int linePos = startPos + slope * skipped;
            int alpha = startAlpha + skipped * alphaStep;
            int clipEnd = g.getClipX() + g.getClipWidth();
            int clipStart = g.getClipX();
            int drawn = 0;
            for (; pos < end; pos++) {
                int column = linePos >> 16;
                if (column >= clipStart && column < clipEnd) {
                    int fraction = 0xffff & linePos;
                    pixels[0] = (65535 - fraction >> 8) * alpha & ~0xffffff | color;
                    pixels[1] = (fraction >> 8) * alpha & ~0xffffff | color;
                    drawPixels(g, pixels, 0, 2, column, pos, 2, 1, true);
                    linePos += slope;
                    drawn = 1;
                    alpha += alphaStep;
                } else {
                    linePos += slope;
                    alpha += alphaStep;
                    if (drawn != 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Grows the bounds array {left, top, right, bottom} so it covers the given rectangle.
     */
    static final void mergeBounds(int[] bounds, int left, int top, int right, int bottom) {
        if (bounds[0] > left) {
            bounds[0] = left;
        }
        if (bounds[1] > top) {
            bounds[1] = top;
        }
        if (bounds[2] < right) {
            bounds[2] = right;
        }
        if (bounds[3] < bottom) {
            bounds[3] = bottom;
        }
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting.
     */
    static final boolean intersects(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        return right1 >= left2 && left1 <= right2 && bottom1 >= top2 && top1 <= bottom2;
    }
    
    /**
     * Reads the image into the shared temp buffer, so the result from renderPixels may be that
     * same buffer, which a later temp-buffer user overwrites.
     */
    static final int[] renderImage(final Graphics g, final Image image, final int x, final int y, final int cx, final int cy, final int trans, final boolean overlay, final boolean useSourceAlpha) {
        final int[] data = SpriteSet.getTempBuffer((int[]) null);
        drawPixelsToImage(image, data, 0, cx, 0, 0, cx, cy);
        return renderPixels(g, data, x, y, cx, cy, trans, overlay, useSourceAlpha);
    }
    
    /**
     * Draws as it renders; renderPixelsFull with draw false only fills the buffer.
     */
    static final int[] renderPixels(final Graphics g, final int[] data, final int x, final int y, final int cx, final int cy, final int trans, final boolean overlay, final boolean useSourceAlpha) {
        return renderPixelsFull(g, data, x, y, cx, cy, trans, overlay, useSourceAlpha, true);
    }

    // applies the enabled effect (scaling, alpha, grayscale, shine or a blend mode) to the pixels
    static final int[] renderPixelsFull(Graphics g, int[] data, int x, int y, int width, int height, int trans, boolean overlay, boolean useSourceAlpha, boolean draw) {
        // These shared fields report the produced buffer's size and whether it needs blending;
        // callers read them after the call.
        blendAlpha = overlay;
        bufWidth = width;
        bufHeight = height;
        outWidth = width;
        outHeight = height;
        int[] source;
        // When any bit in 0x5600 is on, which covers grayscale 0x200, shine 0x400 and alpha
        // 0x1000, the transform is applied to the pixels first; a quarter turn swaps the reported
        // dimensions.
        if ((featureFlags & 0x5600) != 0) {
            if ((trans & 4) != 0) {
                bufWidth = height;
                bufHeight = width;
                width = bufWidth;
                height = bufHeight;
            }
            source = SpriteSet.transformPixels(data, width, height, trans);
        } else {
            source = data;
        }
        // target is a work buffer sized by SpriteSet from the source.
        int[] target = SpriteSet.getWorkBuffer(source);
        // Scaling takes priority over every other effect and draws directly in blocks instead of
        // returning a buffer for the caller to draw.
        if ((featureFlags & 0x2000) != 0) {
            if (GameConfig.ENABLE_SCALING) {
                // Slot 13 holds: [0] the source-alpha override, [1] a uniform percent, [2] opacity
                // (negative means the plain copy path), [3] and [4] per-axis percents.
                boolean useAlpha = resolveFlag(useSourceAlpha, settings[13][0]);
                int scaleX = getScaleX();
                int scaleY = getScaleY();
                int opacity = settings[13][2];
                int outPos = 0;
                // The mirror bit stays in trans and drives the sampling direction below; other
                // bits go to transformPixels. A quarter turn sends the whole transform there and
                // clears trans.
                int flip = trans & ~1;
                if ((trans & 4) != 0) {
                    flip = trans;
                    trans = 0;
                }
                if (flip != 0) {
                    if ((flip & 4) != 0) {
                        bufWidth = height;
                        bufHeight = width;
                        width = bufWidth;
                        height = bufHeight;
                    }
                    source = SpriteSet.transformPixels(source, width, height, flip);
                    target = SpriteSet.getWorkBuffer(source);
                }
                // Scaled sizes round up: 10 pixels at 150 percent give 15, and at 33 percent, 3.3
                // becomes 4.
                int scaledWidth = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
                int scaledHeightFloor = height * scaleY / 100;
                int scaledHeight = (height * scaleY % 100 != 0 ? 1 : 0) + scaledHeightFloor;
                outWidth = scaledWidth;
                outHeight = scaledHeight;
                if (scaledWidth > 0 && scaledHeight > 0) {
                    // Fixed-point source advance per output pixel; scaling 10 pixels to 15
                    // advances two-thirds of a source pixel each time.
                    int stepX = (width << GameConfig.FIXED_SHIFT) / scaledWidth;
                    int stepY = (height << GameConfig.FIXED_SHIFT) / scaledHeight;
                    int viewWidth = SpriteSet.viewWidth;
                    int viewHeight = SpriteSet.viewHeight;
                    int visibleWidth;
                    int drawX;
                    int skipLeft;
                    // Parts left of or above zero are skipped through skipLeft and skipTop; a
                    // sprite that is entirely off the view returns null before anything is drawn.
                    if (x < 0) {
                        visibleWidth = scaledWidth + x;
                        if (visibleWidth <= 0) {
                            return null;
                        }
                        drawX = 0;
                        skipLeft = -x;
                    } else {
                        skipLeft = 0;
                        visibleWidth = scaledWidth;
                        drawX = x;
                    }
                    int skipTop;
                    int drawY;
                    if (y < 0) {
                        scaledHeight += y;
                        if (scaledHeight <= 0) {
                            return null;
                        }
                        drawY = 0;
                        skipTop = -y;
                    } else {
                        skipTop = 0;
                        drawY = y;
                    }
                    int rightEdge;
                    // rightEdge is one past the last visible output column, measured from the
                    // scaled sprite's left edge.
                    if (drawX + visibleWidth > viewWidth) {
                        visibleWidth = viewWidth - drawX;
                        if (visibleWidth <= 0) {
                            return null;
                        }
                        rightEdge = skipLeft + visibleWidth;
                    } else {
                        rightEdge = scaledWidth;
                    }
                    if (drawY + scaledHeight > viewHeight) {
                        scaledHeight = viewHeight - drawY;
                        if (scaledHeight <= 0) {
                            return null;
                        }
                    }
                    // Rows that fit in the work buffer at the visible width; each full block is
                    // drawn and the buffer reused.
                    int rowsPerBlock = target.length / visibleWidth;
                    if (rowsPerBlock <= 0) {
                        return null;
                    }
                    if (opacity < 0) {
                        // copies rows bottom-up, flushing a block each time the buffer is full
                        int blockSize = rowsPerBlock * visibleWidth;
                        int srcStart;
                        // Output is written backwards from the block's end, so an unmirrored
                        // sprite is sampled from its right edge with a negative step; a mirrored
                        // one walks forwards.
                        if ((trans & 1) != 0) {
                            srcStart = (scaledWidth - rightEdge) * stepX;
                        } else {
                            srcStart = (rightEdge - 1) * stepX;
                            stepX = -stepX;
                        }
                        // The bottom block, drawn first, holds the remainder so all later blocks
                        // are full: 25 rows with 10 per block give 5 rows at y+20, then 10 at y+10
                        // and 10 at y.
                        int blockRows = scaledHeight - scaledHeight / rowsPerBlock * rowsPerBlock;
                        if (blockRows == 0) {
                            blockRows = rowsPerBlock;
                        }
                        int writePos = blockRows * visibleWidth;
                        int blockY = drawY + scaledHeight - blockRows;
                        // Starts one row below the last visible row, because each pass decrements
                        // before sampling.
                        int srcY = (scaledHeight + skipTop) * stepY;
                        int drawRows = blockRows;
                        while (--scaledHeight >= 0) {
                            srcY -= stepY;
                            // The row index is taken as an integer, multiplied by the width and
                            // shifted back into fixed point, so adding the column position yields
                            // a fixed-point source index.
                            int srcPos = ((srcY >> GameConfig.FIXED_SHIFT) * width << GameConfig.FIXED_SHIFT) + srcStart;
                            int col = rightEdge;
                            while (true) {
                                col--;
                                if (col < skipLeft) {
                                    break;
                                }
                                writePos--;
                                target[writePos] = source[srcPos >> GameConfig.FIXED_SHIFT];
                                srcPos += stepX;
                            }
                            blockRows--;
                            if (blockRows == 0) {
                                if (draw) {
                                    drawPixelBlock(g, target, visibleWidth, drawX, blockY, visibleWidth, drawRows, overlay);
                                }
                                blockY -= rowsPerBlock;
                                blockRows = rowsPerBlock;
                                drawRows = rowsPerBlock;
                                writePos = blockSize;
                            }
                        }
                    } else {
                        int srcStart;
                        // A mirrored sprite starts at the last visible column of the scaled image
                        // and steps backwards.
                        if ((trans & 1) != 0) {
                            srcStart = (scaledWidth - skipLeft - 1) * stepX;
                            stepX = -stepX;
                        } else {
                            srcStart = skipLeft * stepX;
                        }
                        int rowsLeft;
                        // Three fill loops: without source alpha or overlay, every pixel takes the
                        // opacity as its alpha; with overlay, pixels whose RGB is 0xFF00FF or 0
                        // become fully transparent; with source alpha, each alpha is scaled by
                        // opacity/256.
                        if (!useAlpha && !overlay) {
                            int alphaBits = (opacity & 0xff) << 24;
                            rowsLeft = rowsPerBlock;
                            int srcY = skipTop * stepY;
                            for (int row = 0; row < scaledHeight; row++) {
                                int rowStart = (srcY >> GameConfig.FIXED_SHIFT) * width;
                                int col = 0;
                                int srcX = srcStart;
                                while (col < visibleWidth) {
                                    target[outPos] = source[rowStart + (srcX >> GameConfig.FIXED_SHIFT)] & 0xffffff | alphaBits;
                                    col++;
                                    srcX += stepX;
                                    outPos++;
                                }
                                if (--rowsLeft == 0) {
                                    if (draw) {
                                        drawPixelBlock(g, target, visibleWidth, drawX, drawY, visibleWidth, rowsPerBlock, true);
                                    }
                                    drawY += rowsPerBlock;
                                    outPos = 0;
                                    rowsLeft = rowsPerBlock;
                                }
                                srcY += stepY;
                            }
                        } else if (!useAlpha && overlay) {
                            // The overlay loop shares its sampling and block flushing with the
                            // first loop; only the transparency test differs.
                            int alphaBits = (opacity & 0xff) << 24;
                            rowsLeft = rowsPerBlock;
                            int srcY = skipTop * stepY;
                            for (int row = 0; row < scaledHeight; row++) {
                                int rowStart = (srcY >> GameConfig.FIXED_SHIFT) * width;
                                int srcX = srcStart;
                                int col = 0;
                                while (col < visibleWidth) {
                                    int pixel = 0xffffff & source[(srcX >> GameConfig.FIXED_SHIFT) + rowStart];
                                    int nextPos;
                                    if (pixel != 16711935 && pixel != 0) {
                                        nextPos = outPos + 1;
                                        target[outPos] = pixel | alphaBits;
                                    } else {
                                        nextPos = outPos + 1;
                                        target[outPos] = 0;
                                    }
                                    col++;
                                    srcX += stepX;
                                    outPos = nextPos;
                                }
                                rowsLeft--;
                                if (rowsLeft == 0) {
                                    if (draw) {
                                        drawPixelBlock(g, target, visibleWidth, drawX, drawY, visibleWidth, rowsPerBlock, true);
                                    }
                                    drawY += rowsPerBlock;
                                    outPos = 0;
                                    rowsLeft = rowsPerBlock;
                                }
                                srcY += stepY;
                            }
                        } else {
                            rowsLeft = rowsPerBlock;
                            int srcY = skipTop * stepY;
                            for (int row = 0; row < scaledHeight; row++) {
                                int rowStart = (srcY >> GameConfig.FIXED_SHIFT) * width;
                                int col = 0;
                                int srcX = srcStart;
                                while (col < visibleWidth) {
                                    int srcPos = rowStart + (srcX >> GameConfig.FIXED_SHIFT);
                                    // Example: source alpha 200 with opacity 128 gives 100.
                                    int pixelAlpha = ((source[srcPos] >>> 24) * opacity >> 8 & 0xff & 0xff) << 24;
                                    target[outPos] = source[srcPos] & 0xffffff | pixelAlpha;
                                    col++;
                                    srcX += stepX;
                                    outPos++;
                                }
                                if (--rowsLeft == 0) {
                                    if (draw) {
                                        drawPixelBlock(g, target, visibleWidth, drawX, drawY, visibleWidth, rowsPerBlock, true);
                                    }
                                    drawY += rowsPerBlock;
                                    outPos = 0;
                                    rowsLeft = rowsPerBlock;
                                }
                                srcY += stepY;
                            }
                        }
                        // Draws the last, partly filled block; rowsPerBlock - rowsLeft is how many
                        // rows it holds.
                        if (draw && rowsLeft != rowsPerBlock) {
                            drawPixelBlock(g, target, visibleWidth, drawX, drawY, visibleWidth, rowsPerBlock - rowsLeft, true);
                        }
                    }
                    // After drawing the buffer is not returned; with draw false it is returned
                    // holding the last block written.
                    if (draw) {
                        target = null;
                    }
                    return target;
                }
                return null;
            }
        } else if ((featureFlags & 0x10000) == 0) {
            if ((featureFlags & 0x1000) != 0) {
                if (GameConfig.ENABLE_ALPHA) {
                    boolean useAlpha = resolveFlag(useSourceAlpha, settings[12][0]);
                    return applyAlpha(source, target, width * height, settings[12][1], overlay, useAlpha);
                }
            } else if ((featureFlags & 0x200) != 0) {
                if (GameConfig.ENABLE_GRAYSCALE) {
                    boolean useAlpha = resolveFlag(useSourceAlpha, settings[9][0]);
                    return applyGrayscale(source, target, width * height, settings[9][2], settings[9][1], overlay, useAlpha);
                }
            } else if ((featureFlags & 0x400) != 0) {
                if (GameConfig.ENABLE_SHINE) {
                    return applyShine(g, source, target, x, y, width, height, resolveFlag(useSourceAlpha, settings[10][0]));
                }
            } else if ((featureFlags & 0x20) != 0) {
                if (GameConfig.ENABLE_ADDITIVE_BLEND) {
                    // All blend bits in 0x1e0 are passed, so applyBlend runs every enabled blend
                    // in turn over the same background.
                    return applyBlend(g, source, target, x, y, width, height, trans, featureFlags & 0x1e0, settings[5][0], 0, true);
                }
            } else if ((featureFlags & 0x40) != 0) {
                if (GameConfig.ENABLE_LIGHTEN_BLEND) {
                    return applyBlend(g, source, target, x, y, width, height, trans, featureFlags & 0x1e0, settings[6][0], 0, true);
                }
            } else if ((featureFlags & 0x80) != 0 && GameConfig.ENABLE_OVERLAY_BLEND) {
                return applyBlend(g, source, target, x, y, width, height, trans, featureFlags & 0x1e0, settings[7][0], settings[7][1], true);
            }
        }
        return null;
    }

    // reads the background under the sprite into target and blends the sprite pixels over it
    private static int[] applyBlend(Graphics g, int[] source, int[] target, int x, int y, int width, int height, int trans, int blendFlags, int alpha, int amount, boolean unused) {
        // The readback is limited to the current clip, whichever renderer holds it.
        int clipX = getClipX(g);
        int clipY = getClipY(g);
        int clipWidth = getClipWidth(g);
        int clipHeight = getClipHeight(g);
        int rowLength;
        // After a quarter turn the on-screen row length is the source height.
        if ((trans & 4) != 0) {
            rowLength = height;
            height = width;
        } else {
            rowLength = width;
        }
        int visibleHeight;
        // visibleWidth and visibleHeight are first clipped on the right and bottom, then reduced
        // by the amount hidden on the left and top.
        if (y + height > clipHeight + clipY) {
            visibleHeight = clipHeight + clipY - y;
        } else {
            visibleHeight = height;
        }
        int visibleWidth;
        if (x + rowLength > clipWidth + clipX) {
            visibleWidth = clipWidth + clipX - x;
        } else {
            visibleWidth = rowLength;
        }
        int skipLeft;
        if (x < clipX) {
            skipLeft = clipX - x;
            visibleWidth -= skipLeft;
            x += skipLeft;
        } else {
            skipLeft = 0;
        }
        int skipTop;
        if (y < clipY) {
            skipTop = clipY - y;
            visibleHeight -= skipTop;
            y += skipTop;
        } else {
            skipTop = 0;
        }
        if (rowLength > 0 && visibleWidth > 0 && height > 0 && visibleHeight > 0) {
            // The background comes from the back buffer image when set, otherwise from the
            // software pixel buffer; it is read as a compact block of the visible size.
            if (GameConfig.USE_BACK_BUFFER && backBuffer != null) {
                drawPixelsToImage(backBuffer, target, 0, visibleWidth, x, y, visibleWidth, visibleHeight);
            } else if (GameConfig.SOFTWARE_RENDERING && SpriteSet.pixelBuffer != null) {
                SpriteSet.readPixels(SpriteSet.pixelBuffer, SpriteSet.bufferWidth, SpriteSet.bufferHeight, target, 0, visibleWidth, x, y, visibleWidth, visibleHeight);
            }
            // When clipped, each compact row is moved to its place in a full-size grid, starting
            // from the last row, because destinations lie at or after their sources, and a forward
            // order would overwrite rows not yet moved.
            if (visibleWidth != rowLength || visibleHeight != height) {
                for (int row = visibleHeight - 1; row >= 0; row--) {
                    System.arraycopy(target, row * visibleWidth, target, (row + skipTop) * rowLength + skipLeft, visibleWidth);
                }
            }
            // For a quarter turn the source is walked down its columns: colStep moves a whole
            // source row per output pixel, and bits 1 and 2 choose which ends the walk starts
            // from.
            if ((trans & 4) != 0) {
                int start = 0;
                int step = 1;
                int end;
                if ((trans & 1) != 0) {
                    start = height - 1;
                    end = -1;
                    step = -1;
                } else {
                    end = height;
                }
                int lastCol = rowLength - 1;
                int colStep = -height;
                int colStart = (rowLength - 1) * height;
                if ((trans & 2) != 0) {
                    colStart = 0;
                    colStep = height;
                }
                if ((blendFlags & 0x20) != 0) {
                    blendAdd(source, start, colStart, step, target, start, step, end, lastCol, colStep, alpha);
                }
                if ((blendFlags & 0x40) != 0) {
                    blendLighten(source, start, colStart, step, target, start, step, end, lastCol, colStep, alpha);
                }
                if ((blendFlags & 0x80) != 0) {
                    blendOverlay(source, start, colStart, step, target, start, step, end, lastCol, colStep, alpha, amount);
                }
                if ((blendFlags & 0x100) != 0) {
                    blendDodge(source, start, colStart, step, target, start, step, end, lastCol, colStep, alpha);
                }
            } else {
                int start = 0;
                int step = 1;
                int end;
                if ((trans & 2) != 0) {
                    start = height - 1;
                    end = -1;
                    step = -1;
                } else {
                    end = height;
                }
                int lastCol = rowLength - 1;
                int colStep = 1;
                int colStart = 0;
                if ((trans & 1) != 0) {
                    colStep = -1;
                    colStart = rowLength - 1;
                }
                // Without rotation the source row step is the image width; bit 2 flips the row
                // order and bit 1 the column order.
                int rowStep = step * width;
                int rowStart = start * width;
                if ((blendFlags & 0x20) != 0) {
                    blendAdd(source, rowStart, colStart, rowStep, target, start, step, end, lastCol, colStep, alpha);
                }
                if ((blendFlags & 0x40) != 0) {
                    blendLighten(source, rowStart, colStart, rowStep, target, start, step, end, lastCol, colStep, alpha);
                }
                if ((blendFlags & 0x80) != 0) {
                    blendOverlay(source, rowStart, colStart, rowStep, target, start, step, end, lastCol, colStep, alpha, amount);
                }
                if ((blendFlags & 0x100) != 0) {
                    blendDodge(source, rowStart, colStart, rowStep, target, start, step, end, lastCol, colStep, alpha);
                }
            }
            // The result has the full sprite size and is blended only when the chosen alpha is
            // below 255; if nothing is visible, the source is returned untouched.
            bufWidth = rowLength;
            bufHeight = height;
            blendAlpha = alpha < 255;
            source = target;
        }
        return source;
    }

    /**
     * Adds each channel of the sprite to the background and saturates it; the output alpha is the
     * given alpha for every pixel.
     */
    private static final void blendAdd(int[] source, int srcRow, int srcCol, int srcRowStep, int[] target, int row, int rowStep, int rowEnd, int lastCol, int colStep, int alpha) {
        int targetPos = 0;
        int alphaBits = (alpha & 0xff) << 24;
        for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcPos = srcRow + srcCol;
            while (col >= 0) {
                int srcPixel = source[srcPos];
                int dstPixel = target[targetPos];
                // Channels are added in place with masks and clamped to their own byte; red 0x80
                // plus 0xA0 gives 0x120, which clamps to 0xFF.
                int red = (0xff0000 & dstPixel) + (0xff0000 & srcPixel);
                int redClamped = red > 16711680 ? 16711680 : red;
                int green = (0xff00 & srcPixel) + (0xff00 & dstPixel);
                int greenClamped = green > 65280 ? 65280 : green;
                int blue = (srcPixel & 0xff) + (dstPixel & 0xff);
                if (blue > 255) {
                    blue = 255;
                }
                target[targetPos] = blue | (greenClamped | (redClamped | alphaBits));
                col--;
                targetPos++;
                srcPos += colStep;
            }
            srcRow += srcRowStep;
        }
    }

    /**
     * Brightens the background by a fraction of itself scaled by the sprite: dst + src*dst/64,
     * clamped, so dst 100 with src 32 gives 150.
     */
    private static final void blendLighten(int[] source, int srcRow, int srcCol, int srcRowStep, int[] target, int row, int rowStep, int rowEnd, int lastCol, int colStep, int alpha) {
        int targetPos = 0;
        int alphaBits = (alpha & 0xff) << 24;
        for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcPos = srcRow + srcCol;
            while (col >= 0) {
                int srcPixel = source[srcPos];
                int dstPixel = target[targetPos];
                int dstRed = dstPixel >> 16 & 0xff;
                int dstGreen = dstPixel >> 8 & 0xff;
                int dstBlue = dstPixel & 0xff;
                int red = dstRed + ((srcPixel >> 16 & 0xff) * dstRed >> 6);
                int redClamped = red > 255 ? 255 : red;
                int green = ((srcPixel >> 8 & 0xff) * dstGreen >> 6) + dstGreen;
                int greenClamped = green > 255 ? 255 : green;
                int blue = ((srcPixel & 0xff) * dstBlue >> 6) + dstBlue;
                if (blue > 255) {
                    blue = 255;
                }
                target[targetPos] = blue | (greenClamped << 8 | (redClamped << 16 | alphaBits));
                col--;
                targetPos++;
                srcPos += colStep;
            }
            srcRow += srcRowStep;
        }
    }

    /**
     * Overlay-style mix: a base below 128 gives base*blend/128, otherwise 255 -
     * (255-base)*(255-blend)/128. Base 64 with blend 200 gives 100.
     */
    private static final void blendOverlay(int[] source, int srcRow, int srcCol, int srcRowStep, int[] target, int row, int rowStep, int rowEnd, int lastCol, int colStep, int alpha, int mode) {
        int targetPos = 0;
        // Mode 0 takes the sprite as base and the background as blend; any other mode swaps the
        // roles.
        if (mode == 0) {
            for (; row != rowEnd; row += rowStep) {
                int col = lastCol;
                int srcPos = srcRow + srcCol;
                while (col >= 0) {
                    int blendPixel = target[targetPos];
                    int basePixel = source[srcPos];
                    int blendRed = blendPixel >> 16 & 0xff;
                    int blendGreen = blendPixel >> 8 & 0xff;
                    int blendBlue = blendPixel & 0xff;
                    int baseRed = basePixel >> 16 & 0xff;
                    int baseGreen = basePixel >> 8 & 0xff;
                    int baseBlue = basePixel & 0xff;
                    target[targetPos] = (baseBlue < 128 ? baseBlue * blendBlue >> 7 : 255 - ((255 - baseBlue) * (255 - blendBlue) >> 7)) | ((baseGreen < 128
                            ? baseGreen * blendGreen >> 7 : 255 - ((255 - baseGreen) * (255 - blendGreen) >> 7)) << 8
                            | ((baseRed < 128 ? baseRed * blendRed >> 7 : 255 - ((255 - baseRed) * (255 - blendRed) >> 7)) << 16 | alpha << 24));
                    col--;
                    targetPos++;
                    srcPos += colStep;
                }
                srcRow += srcRowStep;
            }
        } else {
            for (; row != rowEnd; row += rowStep) {
                int col = lastCol;
                int srcPos = srcRow + srcCol;
                while (col >= 0) {
                    int blendPixel = source[srcPos];
                    int basePixel = target[targetPos];
                    int blendRed = blendPixel >> 16 & 0xff;
                    int blendGreen = blendPixel >> 8 & 0xff;
                    int blendBlue = blendPixel & 0xff;
                    int baseRed = basePixel >> 16 & 0xff;
                    int baseGreen = basePixel >> 8 & 0xff;
                    int baseBlue = basePixel & 0xff;
                    target[targetPos] = (baseBlue < 128 ? baseBlue * blendBlue >> 7 : 255 - ((255 - baseBlue) * (255 - blendBlue) >> 7)) | ((baseGreen < 128
                            ? baseGreen * blendGreen >> 7 : 255 - ((255 - baseGreen) * (255 - blendGreen) >> 7)) << 8
                            | ((baseRed < 128 ? baseRed * blendRed >> 7 : 255 - ((255 - baseRed) * (255 - blendRed) >> 7)) << 16 | alpha << 24));
                    col--;
                    targetPos++;
                    srcPos += colStep;
                }
                srcRow += srcRowStep;
            }
        }
    }

    /**
     * Divides the background by the sprite's inverse: dst*256/(255-src), clamped to 255, with src
     * 255 giving 255 outright. Example: dst 100 with src 55 gives 128, and with src 155 it clamps
     * to 255.
     */
    private static final void blendDodge(int[] source, int srcRow, int srcCol, int srcRowStep, int[] target, int row, int rowStep, int rowEnd, int lastCol, int colStep, int alpha) {
        int targetPos = 0;
        for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcPos = srcRow + srcCol;
            while (col >= 0) {
                int dstPixel = target[targetPos];
                int srcPixel = source[srcPos];
                int dstRed = dstPixel >> 16 & 0xff;
                int dstGreen = dstPixel >> 8 & 0xff;
                int dstBlue = dstPixel & 0xff;
                int srcRed = srcPixel >> 16 & 0xff;
                int srcGreen = srcPixel >> 8 & 0xff;
                int srcBlue = srcPixel & 0xff;
                int red;
                if (srcRed == 255) {
                    red = 255;
                } else {
                    int value = (dstRed << 8) / (255 - srcRed);
                    red = value > 255 ? 255 : value;
                }
                int green;
                if (srcGreen == 255) {
                    green = 255;
                } else {
                    int value = (dstGreen << 8) / (255 - srcGreen);
                    green = value > 255 ? 255 : value;
                }
                int blue;
                if (srcBlue == 255) {
                    blue = 255;
                } else {
                    blue = (dstBlue << 8) / (255 - srcBlue);
                    if (blue > 255) {
                        blue = 255;
                    }
                }
                target[targetPos] = blue | (green << 8 | (red << 16 | alpha << 24));
                col--;
                targetPos++;
                srcPos += colStep;
            }
            srcRow += srcRowStep;
        }
    }

    /**
     * Draws the sprite, then fills target with the shine colour whose alpha peaks at the centre of
     * a vertical band and falls off linearly; pixels with zero alpha get none. Slot 10 holds: [1]
     * band x, [2] band width, [3] colour, [4] screen-relative flag, [5] alpha bits.
     */
    private static final int[] applyShine(Graphics g, int[] source, int[] target, int x, int y, int width, int height, boolean useAlpha) {
        if (GameConfig.ENABLE_SHINE) {
            int bandX = settings[10][1];
            int bandWidth = settings[10][2];
            int color = settings[10][3] & 0xffffff;
            int shift = settings[10][5];
            int maxAlpha = (1 << shift) - 1;
            int pos = 0;
            // When the flag is set, band x is a screen position that marks the band centre, so it
            // is converted to a left edge inside the sprite.
            if (settings[10][4] != 0) {
                bandX = bandX - x - (bandWidth >> 1);
            }
            drawPixelBlock(g, source, width, x, y, width, height, true);
            if (!useAlpha) {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int shineAlpha = 0;
                        if (col > bandX && col < bandX + bandWidth && (source[pos] & ~0xffffff) != 0) {
                            // With shift 8 the peak is 255; in a 40-wide band, a column 10 from
                            // the centre gets 255 - (2560 - 1)/20 = 128.
                            shineAlpha = maxAlpha - (((col - ((bandWidth >> 1) + bandX) < 0 ? -(col - ((bandWidth >> 1) + bandX))
                                    : col - ((bandWidth >> 1) + bandX)) << shift) - 1) / (bandWidth >> 1);
                        }
                        target[pos] = (shineAlpha & 0xff) << 24 | color;
                        pos++;
                    }
                }
            } else {
                int index = 0;
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int shineAlpha = 0;
                        if (col > bandX && col < bandX + bandWidth && (source[index] & ~0xffffff) != 0) {
                            shineAlpha = maxAlpha - ((col - ((bandWidth >> 1) + bandX) < 0 ? -(col - ((bandWidth >> 1) + bandX)) : col - ((bandWidth >> 1) + bandX))
                                    << shift) / (bandWidth >> 1);
                        }
                        // The shine alpha is scaled by the sprite's own alpha, so see-through
                        // parts shine less.
                        target[index] = (shineAlpha * (source[index] >>> 24) >> 8 & 0xff) << 24 | color;
                        index++;
                    }
                }
            }
            blendAlpha = true;
        } else {
            target = null;
        }
        return target;
    }

    /**
     * The red channel serves as the gray level. A negative alpha keeps the source alpha; amount 0
     * or less gives full gray, and 255 or more returns the source unchanged.
     */
    private static final int[] applyGrayscale(int[] source, int[] target, int count, int amount, int alpha, boolean transparent, boolean useAlpha) {
        if (alpha < 0) {
            if (amount <= 0) {
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    int gray = pixel >> 16 & 0xff & 0xff;
                    target[count] = pixel & ~0xffff | gray << 8 | gray;
                }
            } else if (amount < 255) {
                // Between the two, green and blue move from gray toward their own values by
                // amount/256: green 200 over gray 100 at amount 128 becomes 150.
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    int gray = pixel >> 16 & 0xff & 0xff;
                    target[count] = pixel & ~0xffff;
                    target[count] = ((((pixel >> 8 & 0xff & 0xff) - gray) * amount >> 8) + gray & 0xff) << 8 | target[count];
                    target[count] = (((pixel & 0xff) - gray) * amount >> 8) + gray & 0xff | target[count];
                }
            } else {
                target = source;
            }
        } else {
            // With an alpha given, the output is gray at that alpha; in the transparent branch,
            // pixels whose red and blue are both 0xFF become 0 whatever their green.
            blendAlpha = true;
            if (useAlpha) {
                while (count != 0) {
                    count--;
                    int gray = source[count] >> 16 & 0xff & 0xff;
                    target[count] = gray | (((source[count] >>> 24) * alpha >> 8 & 0xff) << 24 | gray << 16 | gray << 8);
                }
            } else if (transparent) {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int pixel = source[count];
                    if ((pixel & 0xff00ff) != 16711935) {
                        int gray = pixel >> 16 & 0xff & 0xff;
                        target[count] = gray | (gray << 16 | alphaBits | gray << 8);
                        continue;
                    }
                    target[count] = 0;
                }
            } else {
                int alphaBits = alpha << 24;
                while (count != 0) {
                    count--;
                    int gray = source[count] >> 16 & 0xff & 0xff;
                    target[count] = gray | (gray << 16 | alphaBits | gray << 8);
                }
            }
        }
        return target;
    }

    /**
     * Clamps alpha to 0..255. With source alpha, each pixel's alpha is scaled (200 at level 128
     * gives 100) and pixels with zero alpha stay empty; with transparent, only pixels with some
     * alpha take the level; otherwise every pixel takes it.
     */
    private static final int[] applyAlpha(int[] source, int[] target, int count, int alpha, boolean transparent, boolean useAlpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        int level = alpha & 0xff;
        if (useAlpha) {
            while (count > 0) {
                count--;
                int pixelAlpha = source[count] >>> 24;
                if (pixelAlpha != 0) {
                    target[count] = (pixelAlpha * level >> 8 & 0xff) << 24 | source[count] & 0xffffff;
                    continue;
                }
                target[count] = 0;
            }
        } else if (transparent) {
            int alphaBits = level << 24;
            while (count > 0) {
                count--;
                if ((source[count] & ~0xffffff) != 0) {
                    target[count] = source[count] & 0xffffff | alphaBits;
                    continue;
                }
                target[count] = 0;
            }
        } else {
            int alphaBits = level << 24;
            while (count > 0) {
                count--;
                target[count] = source[count] & 0xffffff | alphaBits;
            }
        }
        blendAlpha = true;
        return target;
    }

    /**
     * Copies red into green and blue, keeping alpha.
     */
    static final int toGrayscale(int color) {
        int red = color >> 16 & 0xff & 0xff;
        return red | (~0xffff & color | red << 8);
    }

    /**
     * Uses the configured colour, or whatever the display renders for 0xFF00FF when none is
     * configured (-1).
     */
    static final int getTransparentColor(int index) {
        return GameConfig.TRANSPARENT_COLOR != -1 ? GameConfig.TRANSPARENT_COLOR : Graphics.getDisplayColor(16711935);
    }

    /**
     * settings must have been built by initEffects and the slot enabled, or this indexes a null
     * array.
     */
    static final void setSetting(int slot, int index, int value) {
        settings[slot][index] = value;
    }

    /**
     * Restores a slot's defaults, each guarded by the config flag that also decides whether
     * initEffects allocated that slot; -1 in an alpha-override entry means resolveFlag keeps the
     * caller's choice.
     */
    private static void resetSetting(int slot) {
        switch (slot) {
            case 0:
                if (GameConfig.ENABLE_EFFECT_SLOT_0) {
                    settings[0][4] = 250;
                }
                break;
            case 1:
                if (GameConfig.ENABLE_EFFECT_SLOT_1) {
                    settings[1][3] = 250;
                }
                break;
            case 5:
                if (GameConfig.ENABLE_ADDITIVE_BLEND) {
                    settings[5][0] = 255;
                }
                break;
            case 6:
                if (GameConfig.ENABLE_LIGHTEN_BLEND) {
                    settings[6][0] = 255;
                }
                break;
            case 7:
                if (GameConfig.ENABLE_OVERLAY_BLEND) {
                    settings[7][0] = 255;
                    settings[7][1] = 0;
                }
                break;
            case 9:
                if (GameConfig.ENABLE_GRAYSCALE) {
                    settings[9][1] = -1;
                    settings[9][0] = -1;
                    settings[9][2] = 0;
                }
                break;
            case 10:
                if (GameConfig.ENABLE_SHINE) {
                    settings[10][1] = 0;
                    settings[10][2] = 40;
                    settings[10][3] = 16777215;
                    settings[10][4] = 0;
                    settings[10][5] = 8;
                    settings[10][0] = -1;
                }
                break;
            case 11:
                if (GameConfig.ENABLE_EFFECT_SLOT_11) {
                    settings[11][0] = 172;
                    settings[11][1] = 104;
                    settings[11][2] = 2;
                    settings[11][3] = 0;
                    settings[11][4] = 0;
                    settings[11][5] = 0;
                    settings[11][6] = 1 << GameConfig.FIXED_SHIFT;
                    settings[11][7] = 2 << GameConfig.FIXED_SHIFT;
                    settings[11][8] = 4;
                    settings[11][9] = 4;
                    settings[11][10] = 16;
                    settings[11][11] = 112;
                    settings[11][12] = 64;
                    settings[11][13] = 72;
                    settings[11][14] = 3;
                }
                break;
            case 12:
                if (GameConfig.ENABLE_ALPHA) {
                    settings[12][1] = 255;
                    settings[12][0] = -1;
                }
                break;
            case 13:
                if (GameConfig.ENABLE_SCALING) {
                    settings[13][1] = 100;
                    settings[13][2] = -1;
                    settings[13][0] = -1;
                    settings[13][3] = 100;
                    settings[13][4] = 100;
                }
                break;
            case 16:
                if (GameConfig.ENABLE_SCALING) {
                    settings[16][0] = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the effect bit. Without a back buffer or software renderer configured, switching on any
     * bit in 0x9ff clears all of 0x9ff, including the new bit. Bits 0..4 are also recorded in
     * dirtyFlags.
     */
    static final void enableEffect(int bit) {
        featureFlags |= 1 << bit;
        if (!GameConfig.USE_BACK_BUFFER && !GameConfig.SOFTWARE_RENDERING && (1 << bit & 0x9ff) != 0) {
            featureFlags &= ~0x9ff;
        }
        if ((1 << bit & 0x1f) != 0) {
            dirtyFlags |= 1 << bit;
        }
    }

    /**
     * Sets the uniform and both per-axis percents, so getScaleX and getScaleY return the same
     * value.
     */
    static final void setScalePercent(int percent) {
        setSetting(13, 1, percent);
        setSetting(13, 3, percent);
        setSetting(13, 4, percent);
    }

    /**
     * Always reads the alpha slot's level, whatever slot and index are passed.
     */
    static final int getAlpha(int slot, int index) {
        return settings[12][1];
    }

    static final void prepareEffects() {}

    /**
     * Must run before any effect is enabled or any setting is read, since settings is null until
     * then; only slots enabled in GameConfig get arrays.
     */
    static final void initEffects() {
        featureFlags = 0;
        defaultWidth = screenWidth;
        defaultHeight = screenHeight;
        settings = new int[17][];
        if (GameConfig.ENABLE_EFFECT_SLOT_0) {
            settings[0] = new int[5];
            resetSetting(0);
        }
        if (GameConfig.ENABLE_EFFECT_SLOT_1) {
            settings[1] = new int[6];
            resetSetting(1);
        }
        if (GameConfig.ENABLE_GRAYSCALE) {
            settings[9] = new int[3];
            resetSetting(9);
        }
        if (GameConfig.ENABLE_SHINE) {
            settings[10] = new int[6];
            resetSetting(10);
        }
        if (GameConfig.ENABLE_EFFECT_SLOT_11) {
            settings[11] = new int[20];
            resetSetting(11);
        }
        if (GameConfig.ENABLE_ALPHA) {
            settings[12] = new int[2];
            resetSetting(12);
        }
        if (GameConfig.ENABLE_SCALING) {
            settings[13] = new int[5];
            resetSetting(13);
        }
        if (GameConfig.ENABLE_ADDITIVE_BLEND) {
            settings[5] = new int[1];
            resetSetting(5);
        }
        if (GameConfig.ENABLE_LIGHTEN_BLEND) {
            settings[6] = new int[1];
            resetSetting(6);
        }
        if (GameConfig.ENABLE_OVERLAY_BLEND) {
            settings[7] = new int[2];
            resetSetting(7);
        }
        dirtyFlags = 0;
        paletteReady = true;
    }

    static final void clearEffects() {
        featureFlags = 0;
    }

    /**
     * Clears bits 5..10 and 12..16, leaving bits 0..4 and 11 set.
     */
    static final void clearBlendEffects() {
        featureFlags &= ~0x1f7e0;
    }

    static final int getBlendEffects() {
        return featureFlags & 0x1f7e0;
    }

    static final boolean isEffectEnabled(int bit) {
        return (featureFlags & 1 << bit) != 0;
    }

    /**
     * A uniform percent other than 100 wins; at 100 the per-axis value applies. With [1]=100 and
     * [3]=150 the result is 150; with [1]=50 it is 50.
     */
    static final int getScaleX() {
        int scale = settings[13][1];
        return scale == 100 ? settings[13][3] : scale;
    }

    static final int getScaleY() {
        int scale = settings[13][1];
        return scale == 100 ? settings[13][4] : scale;
    }
    
    /**
     * With compressed resources, a size code of 127 or more marks the segment compressed and
     * stores the code minus 127: 130 gives 3.
     */
    private static void setSegmentSize(int size) {
        pendingSize = size;
        if (GameConfig.COMPRESSED_RESOURCES && pendingSize >= 127) {
            pendingSize -= 127;
            useCompressed = true;
        }
    }
    
    /**
     * Positions dataStream at a segment's data and returns its length without the leading size
     * byte, which it consumes to set useCompressed. Block 0 is the named file; block k is the name
     * plus "." plus k. Example: starts {0, 50} place segment 57 in block 1 at offset index 7.
     */
    private static int seekSegment(final int segment) {
        int len = 0;
        // Searches from the last block down for the first one starting at or before the segment.
        int index = segmentCount - 1;
        while (index >= 0) {
            if(segmentStarts[index] <= segment) break;
            --index;
        }
        if(blockIndex != index) {
            blockIndex = index;
            closeData();
            // Clearing resourceName forces initData to reopen and reread the header, which also
            // reloads block 0's offsets.
            if(blockIndex == 0) {
                String saved = resourceName;
                resourceName = null;
                loadFromName(saved);
            } else {
                final String entryName = new StringBuffer().append(resourceName).append(".").append(blockIndex).toString();
                dataStream = openStream(entryName);
                readOffsets();
            }
        } else if(dataStream == null) {
            if(blockIndex == 0) {
                final String saved = resourceName;
                resourceName = null;
                loadFromName(saved);
            } else {
                final String entryName = new StringBuffer().append(resourceName).append(".").append(blockIndex).toString();
                dataStream = openStream(entryName);
            }
        }
        // Offsets are relative to the block file, so the segment's index within the block selects
        // them.
        int offsetIndex = segment - segmentStarts[blockIndex];
        int offset = blockOffsets[offsetIndex];
        len = blockOffsets[offsetIndex + 1] - blockOffsets[offsetIndex];
        // Streams only move forward: a target behind readPos reopens the file and skips from its
        // start, otherwise only the gap is skipped.
        if(readPos != offset) {
            if(readPos > offset) {
                closeStream();
                if(blockIndex == 0) dataStream = openStream(resourceName);
                else dataStream = openStream(new StringBuffer().append(resourceName).append(".").append(blockIndex).toString());
            } else {
                offset -= readPos;
            }
            skipBytes(offset);
        }
        useCompressed = false;
        // Zero-length segments have no size byte, so useCompressed stays false for them.
        if(len > 0) {
            int sizeCode = readByte();
            setSegmentSize(sizeCode & 0xFF);
            --len;
        }
        return len;
    }
    
    // reads a segment; compressed segments are LZMA streams decoded in place
    private static byte[] decompressSegment(int segment) {
        // Plain segments are read as is; compressed ones start with a standard LZMA header (a
        // properties byte, dictionary size and uncompressed size), and the data follows from byte
        // 13.
        int len = seekSegment(segment);
        byte[] buf;
        if(GameConfig.COMPRESSED_RESOURCES && useCompressed) {
            buf = null;
            try {
                InputStream src = dataStream;
                if(GameConfig.COMPRESSED_RESOURCES) {
                    // One extra byte is allocated and set to 0xFF below, so the decoder can read
                    // past the data once without an index error.
                    byte[] data = new byte[len + 1];
                    readFully(src, data, len);
                    int uncompressedLen = 0;
                    // Only the low four bytes of the uncompressed size are read, little-endian
                    // from byte 5.
                    for(int pos = 0; pos < 4; pos++) {
                        uncompressedLen = ((data[pos + 5] & 0xFF) << (pos << 3)) + uncompressedLen;
                    }
                    // The properties byte packs (pb*5 + lp)*9 + lc: 93 gives pb 2, lp 0, lc 3.
                    int props = data[0] & 0xff;
                    int pb = props / 45;
                    int rest = props % 45;
                    int lp = rest / 9;
                    int lc = rest % 9;
                    decodedBuffer = new byte[uncompressedLen];
                    // Fixed contexts take 1846 probabilities, and literals add 768 for each of the
                    // 2^(lc+lp) contexts; each starts at 1024, half of the 2048 scale.
                    probabilities = new short[(768 << lc + lp) + 1846];
                    int probCount = (768 << lc + lp) + 1846;
                    short[] probs = probabilities;
                    int afterMatch = 0;
                    int rep0 = 1;
                    int rep1 = 1;
                    int rep2 = 1;
                    int rep3 = 1;
                    int posMask = (1 << pb) - 1;
                    int literalPosMask = (1 << lp) - 1;
                    for (int i = 0; i < probCount; i++) {
                        probs[i] = 1024;
                    }
                    int length = data.length;
                    lzmaInput = data;
                    inputLength = length;
                    lzmaInputPos = 13;
                    code = 0L;
                    range = 4294967295L;
                    data[inputLength - 1] = -1;
                    // The range decoder's code is primed from the first five input bytes.
                    for (int i = 0; i < 5; i++) {
                        code = code << 8 | lzmaInput[lzmaInputPos++] & 0xff;
                    }
                    int outPos = 0;
                    int prevByte = 0;
                    int state = 0;
                    while (outPos < uncompressedLen) {
                        int posState = outPos & posMask;
                        if (decodeBit((state << 4) + posState) == 0) {
                            // The literal context combines the low lp bits of the position with
                            // the top lc bits of the previous byte.
                            int literalBase = (((outPos & literalPosMask) << lc) + ((prevByte & 0xff) >> 8 - lc)) * 768 + 1846;
                            // After a literal, state drops toward 0: states 0..3 go to 0, 4..9
                            // lose 3, higher ones lose 6.
                            state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
                            // Right after a match, the literal is decoded against the byte at
                            // distance rep0, bit by bit, until the first mismatch; the rest is
                            // decoded as a plain literal.
                            if (afterMatch != 0) {
                                byte matchByte = decodedBuffer[outPos - rep0];
                                int symbol = 1;
                                do {
                                    int matchBit = matchByte >> 7 & 1;
                                    matchByte <<= 1;
                                    int bit = decodeBit((matchBit + 1 << 8) + literalBase + symbol);
                                    symbol = symbol << 1 | bit;
                                    if (matchBit != bit) {
                                        for (; symbol < 256; symbol = decodeBit(symbol + literalBase) | symbol << 1) {}
                                        break;
                                    }
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                                afterMatch = 0;
                            } else {
                                int symbol = 1;
                                do {
                                    int shifted = symbol << 1;
                                    symbol = decodeBit(symbol + literalBase) | shifted;
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                            }
                            decodedBuffer[outPos] = (byte) prevByte;
                            outPos++;
                            continue;
                        }
                        afterMatch = 1;
                        int distance;
                        int matchLen;
                        // A set bit here means a repeated distance from rep0..rep3; otherwise a
                        // new length and distance follow.
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                // Copies a single byte from rep0 with no length field.
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    state = state < 7 ? 9 : 11;
                                    prevByte = decodedBuffer[outPos - rep0] & 0xff;
                                    decodedBuffer[outPos] = (byte) prevByte;
                                    outPos++;
                                    continue;
                                }
                                distance = rep0;
                            } else {
                                // Using rep1, rep2 or rep3 moves it to the front of the list and
                                // shifts the earlier ones back.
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
                            // Repeat matches use the length model at 1332, and new matches the one
                            // at 818.
                            matchLen = decodeDistance(1332, posState);
                            state = state < 7 ? 8 : 11;
                        } else {
                            if (state < 7) {
                                state = 7;
                            } else {
                                state = 10;
                            }
                            matchLen = decodeDistance(818, posState);
                            // The distance slot model is chosen by length, with every length of 3
                            // or more sharing one.
                            int posSlot = decodeBits(((matchLen < 4 ? matchLen : 3) << 6) + 432, 6);
                            // Slots 0..3 are the distance itself; larger slots give a high bit
                            // pattern and a count of extra low bits.
                            if (posSlot >= 4) {
                                int numDirectBits = (posSlot >> 1) - 1;
                                int base = (posSlot & 1 | 2) << numDirectBits;
                                if (posSlot < 14) {
                                    posSlot = decodeBitTree(base + 688 - posSlot - 1, numDirectBits) + base;
                                } else {
                                    // Far distances read their middle bits directly from the range
                                    // coder, then four low bits through decodeBitTree.
                                    long rcRange = range;
                                    long rcCode = code;
                                    int directBits = 0;
                                    for (int i = numDirectBits - 4; i > 0; i--) {
                                        rcRange >>= 1;
                                        directBits <<= 1;
                                        if (rcCode >= rcRange) {
                                            rcCode -= rcRange;
                                            directBits |= 1;
                                        }
                                        if (rcRange < 16777216L) {
                                            rcRange <<= 8;
                                            rcCode = rcCode << 8 | lzmaInput[lzmaInputPos++] & 0xff;
                                        }
                                    }
                                    range = rcRange;
                                    code = rcCode;
                                    posSlot = (directBits << 4) + base + decodeBitTree(802, 4);
                                }
                            }
                            distance = posSlot + 1;
                            rep3 = rep2;
                            rep2 = rep1;
                            rep1 = rep0;
                        }
                        // Decoded lengths start from a minimum of 2. Bytes are copied one at a
                        // time, so a match that overlaps its own output repeats a pattern, and the
                        // copy stops at the uncompressed size.
                        int remaining = matchLen + 2;
                        int pos = outPos;
                        while (true) {
                            prevByte = decodedBuffer[pos - distance] & 0xff;
                            outPos = pos + 1;
                            decodedBuffer[pos] = (byte) prevByte;
                            if (--remaining <= 0 || outPos >= uncompressedLen) {
                                break;
                            }
                            pos = outPos;
                        }
                        rep0 = distance;
                    }
                    probabilities = null;
                    lzmaInput = null;
                }
                // readFully counts into bytesRead, so readPos is advanced here to keep
                // seekSegment's position right.
                readPos += len;
                buf = decodedBuffer;
                decodedBuffer = null;
            } catch (Exception e) { }
        } else {
            buf = new byte[len];
            readBytes(buf, buf.length);
        }
        return buf;
    }
    
    /**
     * Probabilities are 11-bit; a 0 bit moves the probability toward 2048 and a 1 bit toward 0, by
     * 1/32 of the gap. Once range falls below 2^24, one input byte is shifted in. With probability
     * 1024, the split point is half the range.
     */
    private static int decodeBit(int idx) {
        long newBound = (range >> 11) * probabilities[idx];
        int bit;
        if(code < newBound) {
            range = newBound;
            probabilities[idx] += 2048 - probabilities[idx] >> 5;
            if (range < 16777216L) {
                code = code << 8 | lzmaInput[lzmaInputPos++] & 0xFF;
                range <<= 8;
            }
            bit = 0;
        } else {
            range -= newBound;
            code -= newBound;
            probabilities[idx] -= probabilities[idx] >> 5;
            if (range < 16777216L) {
                code = code << 8 | lzmaInput[lzmaInputPos++] & 0xFF;
                range <<= 8;
            }
            bit = 1;
        }
        return bit;
    }
    
    /**
     * Decodes maxBits bits most significant first through a tree rooted at 1, then removes the
     * leading 1: three bits give 0..7.
     */
    private static int decodeBits(int props, int maxBits) {
        int m = 1;
        for(int i = maxBits; i > 0; i--) m = decodeBit(m + props) + (m << 1);
        return m - (1 << maxBits);
    }
    
    /**
     * Decodes bits least significant first, placing bit i at position i of the result.
     */
    private static int decodeBitTree(int start, int maxBits) {
        int m = 1, symbol = 0;
        for (int bitIndex = 0; bitIndex < maxBits; bitIndex++) {
            int bit = decodeBit(start + m);
            m = (m << 1) + bit;
            symbol = bit << bitIndex | symbol;
        }
        return symbol;
    }
    
    /**
     * Returns 0..7 from a low tree chosen by posState, 8..15 from a middle tree, or 16..271 from
     * an 8-bit high tree.
     */
    private static int decodeDistance(int startProb, int state) {
        if(decodeBit(startProb) == 0) {
            return decodeBits(startProb + 2 + (state << 3), 3);
        } else if (decodeBit(startProb + 1) == 0) {
            return decodeBits(startProb + 130 + (state << 3), 3) + 8;
        } else {
            return decodeBits(startProb + 258, 8) + 16;
        }
    }
    
    static final int absValue(final int x) {
        return Math.abs(x);
    }
    
    /**
     * Returns -1 at end of stream, and only counts bytes that were really read.
     */
    private static int readUnsignedByte(InputStream ins) throws IOException {
        int i = ins.read();
        if(i >= 0) bytesRead++;
        return i;
    }
    
    private static int readStreamShort(InputStream ins) throws IOException {
        return readUnsignedByte(ins) & 0xFF | (readUnsignedByte(ins) & 0xFF) << 8;
    }
    
    private static int readInt(InputStream ins) throws IOException {
        return readUnsignedByte(ins) & 0xFF | (readUnsignedByte(ins) & 0xFF) << 8 | ((readUnsignedByte(ins) & 0xFF) << 16 | (readUnsignedByte(ins) & 0xFF) << 24);
    }
    
    /**
     * Header byte: the high nibble is a width flag, bit 3 selects a 16-bit count instead of 8-bit,
     * and the low three bits select byte, short or int arrays (0..2) or nested arrays (3 and up).
     * Example: 0x12 is an int array with an 8-bit count and 16-bit values. Any exception gives
     * null.
     */
    private static Object readObject(InputStream ins) {
        Object obj;
        try {
            int header = readUnsignedByte(ins);
            int typeFlags = header >> 4;
            int objType = header & 0x07;
            int count = (header & 0x08) != 0 ? readStreamShort(ins) : readUnsignedByte(ins);
            switch (objType) {
                case 0: {
                    byte[] arr = new byte[count];
                    obj = arr;
                    for (int ix = 0; ix < count; ix++) arr[ix] = (byte)readUnsignedByte(ins);
                    break;
                }
                case 1: {
                    short[] arr = new short[count];
                    obj = arr;
                    if (typeFlags == 0) {
                        // A flag of 0 stores values as single signed bytes that are widened into
                        // the wider array.
                        for (int ix = 0; ix < count; ix++) arr[ix] = (byte)readUnsignedByte(ins);
                    } else {
                        for (int ix = 0; ix < count; ix++) arr[ix] = (short)readStreamShort(ins);
                    }
                    break;
                }
                case 2: {
                    int[] arr = new int[count];
                    obj = arr;
                    if (typeFlags == 0) {
                        for (int ix = 0; ix < count; ix++) arr[ix] = (byte)readUnsignedByte(ins);
                    } else if (typeFlags == 1) {
                        for (int ix = 0; ix < count; ix++) arr[ix] = (short)readStreamShort(ins);
                    } else {
                        for (int ix = 0; ix < count; ix++) arr[ix] = readInt(ins);
                    }
                    break;
                }
                // For nested arrays the low two bits give the element type; flag 2 makes a
                // one-level array of arrays, any other flag two levels, and each element is read
                // recursively with its own header.
                default: {
                    Object[] arr;
                    switch (objType & 0x03) {
                        case 0:
                            arr = typeFlags == 2 ? (Object[])new byte[count][] : (Object[])new byte[count][][];
                            break;
                        case 1:
                            arr = typeFlags == 2 ? (Object[])new short[count][] : (Object[])new short[count][][];
                            break;
                        default:
                            arr = typeFlags == 2 ? (Object[])new int[count][] : (Object[])new int[count][][];
                            break;
                    }
                    obj = arr;
                    for (int ix = 0; ix < count; ix++)
                        arr[ix] = readObject(ins);
                    break;
                }
            }
        } catch (Exception ex) {
            obj = null;
        }
        return obj;
    }

    /**
     * Always reads segment 3. bytesRead is reset so that after an uncompressed read, readPos can
     * be advanced by exactly what readObject consumed.
     */
    static final Object loadDataObject() {
        seekSegment(3);
        bytesRead = 0;
        Object result;
        if (GameConfig.COMPRESSED_RESOURCES && useCompressed) {
            byte[] data = decompressSegment(3);
            result = readObject(new ByteArrayInputStream(data));
        } else {
            result = readObject(dataStream);
            readPos += bytesRead;
        }
        return result;
    }
    
    /**
     * Frees the strings from the previous load, then reads segment index of resource name as string
     * data. Decoded String objects are built only with CACHE_STRINGS.
     */
    static void loadSegment(String name, int index) {
        if(GameConfig.CHUNKED_STRINGS) {
            freeStringChunk(index);
        } else if(GameConfig.CHUNKED_STRINGS) {
            for(int i = 0; i < GameConfig.STRING_CHUNK_COUNT; i++) {
                freeStringChunk(i);
            }
        } else {
            if (stringCache != null) {
                for (int i = 0; i < stringCount; i++) {
                    stringCache[i] = null;
                }
                stringCache = null;
            }
            stringOffsetsRaw = null;
            stringBytes = null;
            stringCount = 0;
        }
        loadFromName(name);
        seekSegment(index);
        if(GameConfig.CHUNKED_STRINGS) {
            int id;
            // The per-chunk tables are allocated on first use and indexed by STRING_CHUNK_COUNT,
            // so segment indices must stay below that count.
            if(chunkIndexMap == null) {
                chunkIndexMap = new int[GameConfig.STRING_CHUNK_COUNT];
                for(id = 0; id < GameConfig.STRING_CHUNK_COUNT; id++) chunkIndexMap[id] = -1;
                packedStrings = new byte[GameConfig.STRING_CHUNK_COUNT][];
                stringOffsets = new int[GameConfig.STRING_CHUNK_COUNT][];
                stringCountPerChunk = new int[GameConfig.STRING_CHUNK_COUNT];
                if(GameConfig.CACHE_STRINGS) stringCacheChunks = new String[GameConfig.STRING_CHUNK_COUNT][];
            }
            // chunkIndexMap records which chunk number each segment index loaded, for
            // freeStringChunk and the cache step below.
            if(GameConfig.COMPRESSED_RESOURCES && useCompressed) {
                byte[] decoded = decompressSegment(index);
                InputStream ins = new ByteArrayInputStream(decoded);
                chunkIndexMap[index] = loadChunk(ins);
            }
            else chunkIndexMap[index] = loadChunk(dataStream);
            // The stream is closed before caching, because the strings are already in memory.
            closeData();
            if(GameConfig.CACHE_STRINGS) loadStringChunk(chunkIndexMap[index]);
        } else {
            if(GameConfig.COMPRESSED_RESOURCES && useCompressed) {
                byte[] decoded = decompressSegment(index);
                loadChunk(new ByteArrayInputStream(decoded));
            } else {
                loadChunk(dataStream);
            }
            closeData();
            if(GameConfig.CACHE_STRINGS) loadAllStrings();
        }
    }
    
    static final byte[] readSegment(int index) {
        return decompressSegment(index);
    }
    
    /**
     * An index past the table gives an empty string, as does a decoding failure.
     */
    static String getText(int index) {
        String result;
        if(index >= stringTable.length) {
            result = "";
        } else {
            result = "";
            try {
                result = new String(stringTable[index], "UTF-8");
            } catch (Exception e) { }
        }
        return result;
    }
    
    /**
     * Strings of length zero return null, as do strings that fail to decode. A cached string is
     * returned directly; otherwise it is decoded from the packed bytes on every call.
     */
    static String getStringAt(int index) {
        String result = null;
        if(GameConfig.CHUNKED_STRINGS) {
            // The high bits pick the chunk and the low STRING_CHUNK_SHIFT bits the entry; with a
            // shift of 8, index 517 is chunk 2 entry 5.
            int chunk = index >> GameConfig.STRING_CHUNK_SHIFT;
            int local = index & (1 << GameConfig.STRING_CHUNK_SHIFT) - 1;
            if (GameConfig.CACHE_STRINGS && stringCacheChunks != null && stringCacheChunks[chunk] != null) result = stringCacheChunks[chunk][local];
            else {
                try {
                    int len = (stringOffsets[chunk][local + 1] - stringOffsets[chunk][local]);
                    if(len == 0) result = null;
                    else result = GameConfig.CUSTOM_UTF8_DECODER ? (!charset.equals("UTF-8") ? new String(packedStrings[chunk], stringOffsets[chunk][local], len, charset) : decodeUtf8(packedStrings[chunk], stringOffsets[chunk][local], len)) : new String(packedStrings[chunk], stringOffsets[chunk][local], len, charset);
                } catch (Exception e) {}
            }
        } else {
            if (GameConfig.CACHE_STRINGS && stringCache != null) {
                result = stringCache[index];
            } else {
                try {
                    int len = stringOffsetsRaw[index + 1] - stringOffsetsRaw[index];
                    if(len == 0) result = null;
                    else result = GameConfig.CUSTOM_UTF8_DECODER ? (!charset.equals("UTF-8") ? new String(stringBytes, stringOffsetsRaw[index], len, charset) : decodeUtf8(stringBytes, stringOffsetsRaw[index], len)) : new String(stringBytes, stringOffsetsRaw[index], len, charset);
                } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences; any malformed or truncated sequence makes
     * the whole result an empty string. Bytes C3 A9 give character 0xE9.
     */
    private static String decodeUtf8(byte[] data, int offset, int length) {
        char[] chars = new char[length];
        int end = offset + length;
        int count = 0;
        String result;
        while (offset < end) {
            if ((data[offset] & 0x80) == 0) {
                chars[count] = (char) data[offset];
                offset++;
                count++;
                continue;
            }
            // Three-byte sequences are tested first, needing a lead byte of the form 1110xxxx and
            // two continuation bytes inside the range.
            if ((data[offset] & 0xe0) == 224 && offset + 2 < end && (data[offset + 1] & 0xc0) == 128 && (data[offset + 2] & 0xc0) == 128) {
                chars[count] = (char) ((data[offset] & 0xf) << 12 | (data[offset + 1] & 0x3f) << 6 | data[offset + 2] & 0x3f);
                offset += 3;
                count++;
                continue;
            }
            if ((data[offset] & 0xc0) != 192 || offset + 1 >= end || (data[offset + 1] & 0xc0) != 128) {
                result = "";
                return result;
            }
            chars[count] = (char) ((data[offset] & 0x1f) << 6 | data[offset + 1] & 0x3f);
            offset += 2;
            count++;
        }
        result = new String(chars, 0, count);
        return result;
    }

    // groups thousands with the separator used by the given language index
    static String formatNumber(int value, int language) {
        // Values below 1000, including all negatives, are printed plainly. Languages 12 and 13
        // keep the space separator.
        String separator = " ";
        String result;
        if (value >= 1000) {
            switch (language) {
                case 0:
                case 7:
                case 8:
                case 9:
                case 15:
                case 17:
                    separator = ",";
                    break;
                case 1:
                case 3:
                case 5:
                case 16:
                    separator = ".";
                    break;
                case 2:
                case 4:
                case 6:
                case 10:
                    // Languages 2, 4, 6 and 10 use no separator below 10000 and a space from there
                    // on; 11 and 14 use a period from 10000 and none below.
                    if (value < 10000) {
                        separator = "";
                    }
                    break;
                case 11:
                case 14:
                    if (value >= 10000) {
                        separator = ".";
                        break;
                    }
                    separator = "";
                    break;
                case 12:
                case 13:
                    break;
                default:
                    return new StringBuffer().append(value).toString();
            }
            result = "";
            // Groups of three digits are built from the right, padded with zeros. Example,
            // language 0 with 1234567: "567", then ",567", then "234,567", and the last group adds
            // "1," to give "1,234,567". With no separator, 5000 gives "5000".
            int group = value % 1000 < 0 ? -(value % 1000) : value % 1000;
            int rest = value / 1000;
            while (group != 0 || rest != 0) {
                if (group < 10) {
                    result = new StringBuffer("00").append(group < 0 ? -group : group).append(result).toString();
                } else if (group < 100) {
                    StringBuffer buffer = new StringBuffer("0");
                    if (group < 0) {
                        group = -group;
                    }
                    result = buffer.append(group).append(result).toString();
                } else {
                    StringBuffer buffer = new StringBuffer();
                    if (group < 0) {
                        group = -group;
                    }
                    result = buffer.append(group).append(result).toString();
                }
                group = rest % 1000;
                rest /= 1000;
                // A group followed by more digits is zero-padded and prefixed with the separator;
                // the leading group is added unpadded.
                if (rest != 0) {
                    result = new StringBuffer().append(separator).append(result).toString();
                    continue;
                }
                if (group != 0) {
                    result = new StringBuffer().append(group).append(separator).append(result).toString();
                    group = 0;
                }
            }
            return result;
        }
        result = new StringBuffer().append(value).toString();
        return result;
    }
    
    /**
     * Returns the absolute value of a random int modulo bound, so 0..bound-1; a bound of 0 returns
     * 0.
     */
    static int randomBelow(final int upTo, int bound) {
        if(bound != 0) {
            final int rnd = random.nextInt();
            bound = (rnd < 0 ? -rnd : rnd) % bound;
        }
        return bound;
    }
    
    /**
     * Sets element 0, then doubles the filled prefix with each copy, so the whole array becomes 0
     * in logarithmic steps: length 5 copies 1, then 2, then 1 element.
     */
    static void fillDoubling(int[] array) {
        int length = array.length;
        if(length > 0) array[0] = 0;
        for(int i = 1; i < length; i += i)
            System.arraycopy(array, 0, array, i, ((length - i) < i ? (length - i) : i));
    }
    
    /**
     * Fills the rectangle with fillScreen's colour, clipped to the current clip, and restores the
     * clip afterwards. fillScreen must have run first, since it builds fillBuffer.
     */
    public static void fillRegion(final Graphics g, final int x, final int y, final int cx, final int cy) {
        final int fromX = getClipX(g);
        final int fromY = getClipY(g);
        final int width = getClipWidth(g);
        final int height = getClipHeight(g);
        int clpX;
        if(x > fromX) clpX = x;
        else clpX = fromX;
        int clpY;
        if(y > fromY) clpY = y;
        else clpY = fromY;
        int clpW;
        if(x + cx < fromX + width) clpW = x + cx;
        else clpW = fromX + width;
        int clpH;
        if(y + cy < fromY + height) clpH = y + cy;
        else clpH = fromY + height;
        clpW -= clpX;
        clpH -= clpY;
        if(clpW > 0 && clpH > 0) {
            setClipRect(g, clpX, clpY, clpW, clpH);
            // An area smaller than one tile fits in fillBuffer, so it is drawn in one call with
            // the clipped width as row length; larger areas are covered by whole tiles, and the
            // temporary clip trims the edges.
            if(clpW * clpH < GameConfig.FILL_TILE_SIZE * GameConfig.FILL_TILE_SIZE)
                drawPixels(g, fillBuffer, 0, clpW, clpX, clpY, clpW, clpH, true);
            else {
                clpW += clpX;
                clpH += clpY;
                for(int i = clpX; i < clpW; i += GameConfig.FILL_TILE_SIZE) {
                    for(int j = clpY; j < clpH; j += GameConfig.FILL_TILE_SIZE)
                        drawPixels(g, fillBuffer, 0, GameConfig.FILL_TILE_SIZE, i, j, GameConfig.FILL_TILE_SIZE, GameConfig.FILL_TILE_SIZE, true);
                }
            }
            setClipRect(g, fromX, fromY, width, height);
        }
    }
    
    /**
     * Installs this canvas as the host's game canvas only when it is not already the current one.
     */
    private void registerListener() {
        if(listenerHost != null && ClassicControls.getGameCanvas() != this)
            listenerHost.setGameCanvas((GameScreen) this);
    }
    
    /**
     * Returns 0 when the code is in neither table, or before the constructor builds the tables, so
     * unknown keys share index 0.
     */
    private static byte mapKeyCode(final int s60code) {
        final Integer key = s60code;
        final Hashtable table = keyCodeMap;
        if(table == null) return 0;
        Integer mapped = (Integer) table.get(key);
        if(mapped != null) return mapped.byteValue();
        mapped = (Integer) softKeyMap.get(key);
        if(mapped != null) return mapped.byteValue();
        return 0;
    }
    
    /**
     * Writes little-endian and returns the offset after the value: 0x12345678 at 0 writes 78 56 34
     * 12 and returns 4.
     */
    static int writeInt(byte[] buf, int ofs, int value) {
        buf[ofs++] = (byte)value;
        buf[ofs++] = (byte)(value >>> 8);
        buf[ofs++] = (byte)(value >>> 16);
        buf[ofs++] = (byte)(value >>> 24);
        return ofs;
    }
    
    static int writeShort(byte[] buf, int ofs, short value) {
        buf[ofs++] = (byte)value;
        buf[ofs++] = (byte)(value >>> 8);
        return ofs;
    }

    static byte readByteAt(byte[] buf, int ofs) {
        return buf[ofs];
    }

    /**
     * Reads a signed little-endian 16-bit value; readIntAt reads a 32-bit one.
     */
    static short readShortAt(byte[] buf, int ofs) {
        int low = buf[ofs] & 0xff;
        return (short) ((buf[ofs + 1] & 0xff) << 8 | low);
    }

    static int readIntAt(byte[] buf, int ofs) {
        return (buf[ofs + 1] & 0xff) << 8 | buf[ofs] & 0xff | (buf[ofs + 2] & 0xff) << 16 | (buf[ofs + 3] & 0xff) << 24;
    }
    
    /**
     * Touch input is ignored; all input comes through the key callbacks.
     */
    @Override
    public final void pointerPressed(final int x, final int y) {}
    
    @Override
    public final void pointerReleased(final int x, final int y) {}
    
    @Override
    public final void pointerDragged(final int x, final int y) {}
    
    @Override
    public final void keyPressed(final int s60code) {
        // In counter mode a press restarts a released or idle key at 1, while a held key's
        // positive count is left alone, so repeat events do not restart it; counts stop at 126.
        if(GameConfig.KEY_COUNTERS) {
            final byte key = mapKeyCode(s60code);
            if (keyState != null && keyState[key] <= 0) {
                if (keyState[key] < 0) {
                    keyState[key] = 0;
                }
                if (keyState[key] < 126) {
                    keyState[key]++;
                }
            }
        } else {
            // In bitmask mode, events only touch the pending masks, and paint() latches them at frame
            // start. Unmapped codes map to index 0, so they all share bit 0.
            final int keyBit = 1 << mapKeyCode(s60code);
            pendingPressed |= keyBit;
            pendingHeld = keyBit | pendingHeld;
        }
    }
    
    @Override
    public final void keyReleased(final int s60code) {
        // Negating the count marks the release; isKeyReleased sees it for one frame, and then
        // paint() resets it to 0.
        if(GameConfig.KEY_COUNTERS) {
            final byte key = mapKeyCode(s60code);
            if (keyState != null && keyState[key] > 0) {
                keyState[key] = (byte)(-keyState[key]);
            }
        } else {
            final int releaseBit = 1 << mapKeyCode(s60code);
            pendingReleased |= releaseBit;
            pendingHeld = ~releaseBit & pendingHeld;
        }
    }
    
    @Override
    public final void paint(final Graphics g) {
        // Skips frames while suspended or while a frame is still running; inRender also stays true
        // until run() starts.
        if (suspended || inRender) return;
        inRender = true;
        
        // Each counter is snapshotted, then released keys go to 0 and held keys count up. Indices
        // 18 and above are negated straight away, so a soft-key press reads as pressed for one
        // frame and released for the next.
        if(GameConfig.KEY_COUNTERS) {
            for (int i = 0; i < maxKeys; i++) {
                prevKeyState[i] = keyState[i];
                if(keyState[i] != 0) {
                    if (keyState[i] < 0) keyState[i] = 0;
                    else if (keyState[i] < 126) {
                        ++keyState[i];
                        if(i >= 18) keyState[i] = (byte)-keyState[i];
                    }
                }
            }
        } else {
            // The pending masks are latched for this frame; pressed and released restart empty,
            // while held carries over until a release clears its bit.
            pressedKeys = pendingPressed;
            releasedKeys = pendingReleased;
            heldKeys = pendingHeld;
            pendingPressed = 0;
            pendingReleased = 0;
        }
        // While idleTime is positive, all input is discarded each frame; it counts down by the
        // frame delta only with TRACK_FRAME_TIME, and Integer.MAX_VALUE never counts down.
        if (idleTime > 0) {
            if (GameConfig.TRACK_FRAME_TIME && idleTime != Integer.MAX_VALUE) {
                idleTime -= frameDelta;
            }
            clearKeys();
        }
        lastTickTime = System.currentTimeMillis();
        if (GameConfig.TRACK_FRAME_TIME) {
            frameDelta = (int)(lastTickTime - lastStartTime);
            if(frameDelta < 0) frameDelta = 0;
            if(frameDelta > 1000) frameDelta = 1000;
            lastStartTime = lastTickTime;
            elapsedTime += frameDelta;
        }
        ++frameCount;
        // Game code draws through the static graphics field, which is valid only during onFrame().
        try {
            graphics = g;
            onFrame();
        }
        catch (Exception ex) {
            loopState = -1;
        }
        inRender = false;
    }
    
    /**
     * Pauses sound once per suspension; repeated hides are ignored.
     */
    @Override
    public void hideNotify() {
        if(suspended) return;
        suspended = true;
        SoundManager.pauseAll();
    }
    
    /**
     * Resetting the clocks keeps the time spent suspended out of the next frame's delta and
     * pacing; clearing keys drops any press left over from before the pause.
     */
    @Override
    public void showNotify() {
        if(!suspended) return;
        long curTime = System.currentTimeMillis();
        lastTickTime = curTime;
        lastStartTime = curTime;
        lastFrameTime = curTime;
        suspended = false;
        registerListener();
        if(GameConfig.REPAINT_ON_SHOW) {
            if(!inRender) invalidateView();
        }
        clearKeys();
    }
    
    abstract void onFrame();
    
    @Override
    public void run() {
        try {
            registerListener();
            
            // Lets paint() run from this point; the loop exits at once unless loopState was set to
            // zero or more beforehand.
            inRender = false;
            
            while (true) {
                if (loopState < 0) {
                    break;
                }
                if (suspended) {
                    // Taking the minimum keeps lastFrameTime from getting ahead of the clock if
                    // the clock moves back.
                    lastFrameTime = Math.min(lastFrameTime, System.currentTimeMillis());
                    if (GameConfig.SLEEP_BETWEEN_FRAMES) {
                        Thread.sleep(GameConfig.PAUSED_SLEEP_TIME);
                    }
                    else {
                        Thread.yield();
                    }
                }
                else {
                    invalidateView();
                    long ti = System.currentTimeMillis();
                    lastFrameTime = Math.min(lastFrameTime, ti);
                    // A sleepMillis of zero only yields; a positive value sleeps that long
                    // whatever the frame took.
                    if (GameConfig.FIXED_SLEEP && sleepMillis >= 0) {
                        if (sleepMillis == 0) {
                            Thread.yield();
                        }
                        else {
                            Thread.sleep(sleepMillis);
                        }
                    }
                    else if (GameConfig.SLEEP_BETWEEN_FRAMES) {
                        // Sleeps for the rest of the frame period, at least 1 ms: with a 50 ms
                        // period and 12 ms already gone, 38 ms.
                        Thread.sleep(Math.max(1L, framePeriod - (ti - lastFrameTime)));
                    }
                    else {
                        // Without sleeping, it yields in a loop until the frame period has passed.
                        while (ti - lastFrameTime < framePeriod) {
                            Thread.yield();
                            ti = System.currentTimeMillis();
                            lastFrameTime = Math.min(lastFrameTime, ti);
                        }
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
            }
        }
        catch (Exception ex) {
            loopState = -1;
        }
        // When the loop ends, the key arrays and the string table are released before control
        // returns to the loader.
        if(GameConfig.KEY_COUNTERS) {
            prevKeyState = null;
            keyState = null;
        }
        stringTable = null;
        midlet.relaunchLoader();
    }
}
