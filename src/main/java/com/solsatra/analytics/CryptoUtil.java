package com.solsatra.analytics;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps data obscured in memory: a byte cipher for the profile copies, base64 for their text form,
 * and a reversible mask for ints. Nothing it produces is stored outside the process, so a key made
 * at start-up is enough when the caller gives none.
 */
public final class CryptoUtil {
    private static final byte[] processKey = new byte[16];
    private static final int intMask;

    static {
        SecureRandom random = new SecureRandom();
        random.nextBytes(processKey);
        intMask = random.nextInt();
    }

    /**
     * XORs data with the key's bytes (the process key when key is null or empty). inPlace writes
     * into data and returns it; otherwise a new array is returned. decrypt is the same operation.
     */
    public static byte[] encrypt(byte[] data, String key, boolean inPlace) {
        byte[] k = (key == null || key.length() == 0) ? processKey : key.getBytes();
        byte[] out = inPlace ? data : new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, String key, boolean inPlace) {
        return encrypt(data, key, inPlace);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String text) throws IOException {
        if (text == null) {
            throw new IOException("no data");
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }

    // Replaces the content of dst with the content of src.
    public static void copyFields(JSONObject dst, JSONObject src) {
        ArrayList<String> old = new ArrayList<String>();
        Iterator<String> keys = dst.keys();
        while (keys.hasNext()) {
            old.add(keys.next());
        }
        for (String key : old) {
            dst.remove(key);
        }
        keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                dst.put(key, src.get(key));
            } catch (JSONException e) {
            }
        }
    }

    // decode(encode(x)) == x.
    public static int encode(int value) {
        return value ^ intMask;
    }

    public static int decode(int value) {
        return value ^ intMask;
    }
}
