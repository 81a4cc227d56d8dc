/*
 * Persists tracking messages in six cache files. Each of three channels has a main file and an
 * async file, and the channel is chosen by key 0 (stream), 1 (priority) or 2 (batched).
 * saveMessage writes the main file. getMessage reads it, copies it to the channel's async file and
 * only then deletes the main file, so a taken message moves from main to async. hasPendingAsync,
 * readAsyncMessage and clearAsync then work on that async copy. Text is encrypted with
 * GloftEngine.cipherKey on write and decrypted on read only when it has the "JavaGLOTv3Encrypted"
 * prefix. Async files are accessed under a per-channel lock; main files take no lock.
 */
package com.solsatra.android.GloftEA91;

import java.nio.charset.Charset;

public final class CircularSynchronizer {
    /**
     * Shared instance, created on the first getInstance call; the engine passed on later calls is
     * ignored.
     */
    private static CircularSynchronizer instance = null;
    /**
     * Cache file names for the three main files; the _Async names are their async copies.
     */
    private static String batchedKey = "GLOT_Batched";
    private static String priorityKey = "GLOT_Priority";
    private static String streamKey = "GLOT_Stream";
    private static String batchedAsyncKey = "GLOT_Batched_Async";
    private static String priorityAsyncKey = "GLOT_Priority_Async";
    private static String streamAsyncKey = "GLOT_Stream_Async";
    /**
     * One lock per channel; each guards only that channel's async file.
     */
    private final Object batchedLock = new Object();
    private final Object priorityLock = new Object();
    private final Object streamLock = new Object();
    private GloftEngine handler = null;

    private CircularSynchronizer(GloftEngine parent) {
        this.handler = parent;
    }

    public static CircularSynchronizer getInstance(GloftEngine engine) {
        if (instance == null) {
            instance = new CircularSynchronizer(engine);
        }
        return instance;
    }

    /**
     * Checks only that the async file exists, not that its content is valid. A key outside 0 to 2
     * gives false.
     */
    public final boolean hasAsyncMessage(int key) {
        switch (key) {
            case 0:
                synchronized (this.streamLock) {
                    return CacheFileStore.fileExists(streamAsyncKey);
                }
            case 1:
                synchronized (this.priorityLock) {
                    return CacheFileStore.fileExists(priorityAsyncKey);
                }
            case 2:
                synchronized (this.batchedLock) {
                    return CacheFileStore.fileExists(batchedAsyncKey);
                }
            default:
                return false;
        }
    }

    /**
     * Deletes the channel's async file under its lock. Unknown keys do nothing, and any exception
     * is ignored.
     */
    void deleteAsyncMessageFile(int key) {
        try {
            switch (key) {
                case 0:
                    synchronized (this.streamLock) {
                        CacheFileStore.deleteFile(streamAsyncKey);
                    }
                    break;
                case 1:
                    synchronized (this.priorityLock) {
                        CacheFileStore.deleteFile(priorityAsyncKey);
                    }
                    break;
                case 2:
                    synchronized (this.batchedLock) {
                        CacheFileStore.deleteFile(batchedAsyncKey);
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes a main file without a lock. Unknown keys and exceptions are ignored.
     */
    private static void deleteMessageFile(int key) {
        try {
            switch (key) {
                case 0:
                    CacheFileStore.deleteFile(streamKey);
                    break;
                case 1:
                    CacheFileStore.deleteFile(priorityKey);
                    break;
                case 2:
                    CacheFileStore.deleteFile(batchedKey);
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Checks the first main message found, in the order stream, priority, batched. If vers differs
     * from that message's getVersion(), all six files are deleted and false is returned. With no stored
     * messages the result is true.
     */
    public final boolean verifyVersion(int vers) {
        boolean result = true;
        // readMessage may itself delete a main file whose text has a control character, and then
        // the next channel is tried. Only the first message found is compared.
        TrackingMessage streamMsg = readMessage(0);
        if (streamMsg == null) {
            streamMsg = readMessage(1);
        }
        if (streamMsg == null) {
            streamMsg = readMessage(2);
        }
        // Example: vers 5 with a stored message at version 4 clears all six files and returns
        // false; vers 4 leaves them and returns true.
        if (streamMsg != null && vers != streamMsg.getVersion()) {
            result = false;
            deleteMessageFile(0);
            deleteMessageFile(1);
            deleteMessageFile(2);
            deleteAsyncMessageFile(0);
            deleteAsyncMessageFile(1);
            deleteAsyncMessageFile(2);
        }
        return result;
    }

    /**
     * Reads and decodes a channel's main file, decrypting when the prefix is present. Returns null
     * when readFile gives null, the key is unknown or an exception occurs. Null is also returned
     * when the text has a control character; in that case the main file is deleted and event
     * 162005 is reported.
     */
    TrackingMessage readMessage(int key) {
        byte[] bytes = null;
        switch (key) {
            case 0:
                bytes = CacheFileStore.readFile(streamKey);
                break;
            case 1:
                bytes = CacheFileStore.readFile(priorityKey);
                break;
            case 2:
                bytes = CacheFileStore.readFile(batchedKey);
                break;
        }
        if (bytes != null) {
            try {
                String payload = CacheFileStore.decodeString(bytes, 0);
                if (payload.startsWith("JavaGLOTv3Encrypted")) {
                    GloftEngine gloftEngine = this.handler;
                    payload = GloftEngine.decrypt(payload, GloftEngine.cipherKey);
                }
                if (CacheFileStore.hasControlCharacter(payload)) {
                    CacheFileStore.logWarning("Data read on GetMessage from file " + key + " have control character!");
                    this.handler.reportEvent(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
                    switch (key) {
                        case 0:
                            deleteMessageFile(0);
                            break;
                        case 1:
                            deleteMessageFile(1);
                            break;
                        case 2:
                            deleteMessageFile(2);
                            break;
                    }
                } else {
                    return new TrackingMessage(payload);
                }
            } catch (Exception ex) {
                CacheFileStore.logException(ex);
            }
        }
        return null;
    }

    /**
     * The main file is deleted only after the async copy is written. If the async write fails, the
     * main file stays for a later call and null is returned.
     */
    public final TrackingMessage getMessage(int key) {
        TrackingMessage message = readMessage(key);
        if (message != null && saveAsyncMessage(message, key)) {
            deleteMessageFile(key);
            return message;
        }
        return null;
    }

    /**
     * Works like readMessage but on the async file, read under the channel's lock, with decoding
     * done after the lock is released. A file with control characters is reported but, unlike in
     * readMessage, not deleted.
     */
    TrackingMessage readAsyncMessage(int key) {
        byte[] bytes = null;
        switch (key) {
            case 0:
                synchronized (this.streamLock) {
                    bytes = CacheFileStore.readFile(streamAsyncKey);
                }
                break;
            case 1:
                synchronized (this.priorityLock) {
                    bytes = CacheFileStore.readFile(priorityAsyncKey);
                }
                break;
            case 2:
                synchronized (this.batchedLock) {
                    bytes = CacheFileStore.readFile(batchedAsyncKey);
                }
                break;
        }
        if (bytes != null) {
            try {
                String payload = CacheFileStore.decodeString(bytes, 0);
                if (payload.startsWith("JavaGLOTv3Encrypted")) {
                    GloftEngine gloftEngine = this.handler;
                    payload = GloftEngine.decrypt(payload, GloftEngine.cipherKey);
                }
                if (CacheFileStore.hasControlCharacter(payload)) {
                    CacheFileStore.logWarning("Data read on GetMessageAsync from file " + key + " have control character!");
                    this.handler.reportEvent(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
                } else {
                    return new TrackingMessage(payload);
                }
            } catch (Exception ex) {
                CacheFileStore.logException(ex);
            }
        }
        return null;
    }

    /**
     * True only when the async file exists and its content decodes to a message without control
     * characters.
     */
    public final boolean hasPendingAsync(int val) {
        return hasAsyncMessage(val) && readAsyncMessage(val) != null;
    }

    public final void clearAsync(int val) {
        deleteAsyncMessageFile(val);
    }

    /**
     * Encrypts the message and writes the channel's main file. A failed write is logged and the
     * method still returns true; only an exception inside the try gives false. Unknown keys return
     * true without writing.
     */
    public final boolean saveMessage(TrackingMessage message, int key) {
        String msgStr = message.toString();
        GloftEngine gloftEngine = this.handler;
        // Encryption runs before the try, so an exception from it reaches the caller instead of
        // turning into false.
        byte[] payloadBuffer = GloftEngine.encrypt(msgStr, GloftEngine.cipherKey).getBytes(Charset.forName("UTF-8"));
        try {
            switch (key) {
                case 0:
                    if (CacheFileStore.writeFile(streamKey, payloadBuffer)) {
                        return true;
                    }
                    CacheFileStore.logError("CircularSynchronizer.serialize: cannot save '" + streamKey + "' file!!!");
                    return true;
                case 1:
                    if (CacheFileStore.writeFile(priorityKey, payloadBuffer)) {
                        return true;
                    }
                    CacheFileStore.logError("CircularSynchronizer.serialize: cannot save '" + priorityKey + "' file!!!");
                    return true;
                case 2:
                    if (CacheFileStore.writeFile(batchedKey, payloadBuffer)) {
                        return true;
                    }
                    CacheFileStore.logError("CircularSynchronizer.serialize: cannot save '" + batchedKey + "' file!!!");
                    return true;
                default:
                    return true;
            }
        } catch (Exception ix) {
            CacheFileStore.logException(ix);
            return false;
        }
    }

    /**
     * Returns false when the write fails or an exception is thrown inside the try, otherwise true.
     * Each write is done under the channel's lock.
     */
    public final boolean saveAsyncMessage(TrackingMessage message, int key) {
        String msgStr = message.toString();
        GloftEngine gloftEngine = this.handler;
        byte[] payloadBuffer = GloftEngine.encrypt(msgStr, GloftEngine.cipherKey).getBytes(Charset.forName("UTF-8"));
        try {
            switch (key) {
                case 0:
                    // The lock covers only the write and its error path; the true return follows
                    // after the lock is released.
                    synchronized (this.streamLock) {
                        if (!CacheFileStore.writeFile(streamAsyncKey, payloadBuffer)) {
                            CacheFileStore.logError("CircularSynchronizer.serialize: cannot save '" + streamAsyncKey + "' file!!!");
                            return false;
                        }
                    }
                    return true;
                case 1:
                    synchronized (this.priorityLock) {
                        if (!CacheFileStore.writeFile(priorityAsyncKey, payloadBuffer)) {
                            CacheFileStore.logError("CircularSynchronizer.serialize: cannot save '" + priorityAsyncKey + "' file!!!");
                            return false;
                        }
                    }
                    return true;
                case 2:
                    synchronized (this.batchedLock) {
                        if (!CacheFileStore.writeFile(batchedAsyncKey, payloadBuffer)) {
                            CacheFileStore.logError("CircularSynchronizer.serialize: cannot save '" + batchedAsyncKey + "' file!!!");
                            return false;
                        }
                    }
                    return true;
                // Unknown keys write nothing and return true.
                default:
                    return true;
            }
        } catch (Exception ix) {
            CacheFileStore.logException(ix);
            return false;
        }
    }
}
