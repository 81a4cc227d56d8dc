package com.solsatra.android.GloftEA91;

import android.os.SystemClock;
import android.util.Base64;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking engine behind EngineFacade. Each event is added at once to the stored message of
 * its channel (CircularSynchronizer: 1 priority for the engine's own reports, 2 batched for the
 * app's events), so events wait across restarts until they can be sent. update() sends the stored
 * messages, priority first, each as one binary batch (NetworkByteOrderStream) POSTed to the events
 * endpoint, and drops a message once the server accepts it (2xx). After a failure it waits
 * RETRY_DELAY before trying again; paused, it sends nothing.
 *
 * The endpoint is eventsUrl, or else the "etsv2" URL that the config service at configUrl names
 * for the saved data center (EveConfigLoader). Both are empty by default, and the events are then
 * only kept.
 *
 * A batch: header kind 24, the message's format version (unsigned), game name, app id, asset name,
 * main class, activity name and game device id (strings), the event count (unsigned); then per
 * event: header kind 25, id (unsigned), time in ms (double), language (string), value count
 * (unsigned) and the values, "INT:n" as a signed integer and any other as a string.
 */
public final class GloftEngine {
    /** URL the events are POSTed to; when empty, it is asked from the config service. */
    public static String eventsUrl = "";
    /** Base URL of the config service: GET configUrl + game + "/datacenters/" + data center + "/urls". */
    public static String configUrl = "";
    /** Key of the encoding of the stored messages. */
    public static String cipherKey = "CircularSynchronizer";

    public static final int STATE_OFFLINE = 0;
    public static final int STATE_LOOKUP = 1;
    public static final int STATE_READY = 2;

    private static final int VERSION = 1;
    private static final String MARKER = "JavaGLOTv3Encrypted";
    private static final int PRIORITY = 1;
    private static final int BATCHED = 2;
    private static final int KIND_BATCH = 24;
    private static final int KIND_EVENT = 25;
    private static final long RETRY_DELAY = 30000L;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String language = null;

    public boolean initialized = false;
    private final String gameName;
    private final String assetName;
    private final String mainClass;
    private final String activityName;
    private final String appId;
    private final CircularSynchronizer store;
    private final HttpResponse request = new HttpResponse();
    private final Object lock = new Object();
    private final ArrayList reports = new ArrayList();
    private EveConfigLoader config = null;
    private volatile int state = STATE_OFFLINE;
    private volatile boolean paused = false;
    // Stored events may wait from an earlier run.
    private volatile boolean pending = true;
    private volatile long nextTry = 0L;

    private GloftEngine(String gameName, String assetName, String mainClass, String activityName, String appId) {
        this.gameName = gameName == null ? "" : gameName;
        this.assetName = assetName == null ? "" : assetName;
        this.mainClass = mainClass == null ? "" : mainClass;
        this.activityName = activityName == null ? "" : activityName;
        this.appId = appId == null ? "" : appId;
        this.store = CircularSynchronizer.getInstance(this);
    }

    /**
     * False once the config service has answered 403.
     */
    public static boolean isAvailable() {
        return EveConfigLoader.isServiceAvailable();
    }

    /**
     * Stored messages of another format version are dropped.
     */
    public static GloftEngine create(String gameName, String assetName, String mainClass, String activityName, String appId) {
        GloftEngine engine = new GloftEngine(gameName, assetName, mainClass, activityName, appId);
        engine.store.verifyVersion(VERSION);
        engine.initialized = true;
        return engine;
    }

    /**
     * Language of the later events; until set, the default locale's.
     */
    public static void setLanguage(String lang) {
        language = lang;
    }

    public void pause() {
        flushReports();
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
        this.nextTry = 0L;
    }

    public int getState() {
        return this.state;
    }

    public void dispatchStrings(int id, String[] values) {
        enqueue(BATCHED, id, values);
    }

    /**
     * An Integer value is kept as "INT:n", any other as its text.
     */
    public void dispatchObjects(int id, Object[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer) {
                strings[i] = "INT:" + values[i];
            } else {
                strings[i] = values[i] == null ? "" : values[i].toString();
            }
        }
        enqueue(BATCHED, id, strings);
    }

    /**
     * The engine's own report. It may come while a stored message is being read, so it is stored
     * by the next update or pause.
     */
    void reportEvent(int id, String message, String detail) {
        synchronized (this.reports) {
            this.reports.add(new Object[] {Integer.valueOf(id), new String[] {message, detail}});
        }
    }

    private void flushReports() {
        Object[] list;
        synchronized (this.reports) {
            list = this.reports.toArray();
            this.reports.clear();
        }
        for (int i = 0; i < list.length; i++) {
            Object[] report = (Object[]) list[i];
            enqueue(PRIORITY, ((Integer) report[0]).intValue(), (String[]) report[1]);
        }
    }

    private void enqueue(int channel, int id, String[] values) {
        String lang = language != null ? language : Locale.getDefault().getLanguage();
        synchronized (this.lock) {
            TrackingMessage message = this.store.readMessage(channel);
            if (message == null) {
                message = new TrackingMessage(VERSION);
            }
            message.add(id, System.currentTimeMillis(), lang, values);
            this.store.saveMessage(message, channel);
        }
        this.pending = true;
    }

    /**
     * Sends what is stored when the endpoint is known. A message being sent stays in the channel's
     * async file until the server accepts it, so a message cut off by a failure or a restart is
     * sent again.
     */
    public void update() {
        if (!this.initialized || this.paused) {
            return;
        }
        flushReports();
        if (!this.pending || SystemClock.elapsedRealtime() < this.nextTry) {
            return;
        }
        String url = endpoint();
        if (url == null) {
            return;
        }
        this.pending = false;
        int[] channels = {PRIORITY, BATCHED};
        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            TrackingMessage message = null;
            boolean resent = false;
            if (this.store.hasPendingAsync(channel)) {
                message = this.store.readAsyncMessage(channel);
                resent = message != null;
            } else if (this.store.hasAsyncMessage(channel)) {
                // Unreadable: it has been reported, and is dropped.
                this.store.clearAsync(channel);
            }
            if (message == null) {
                synchronized (this.lock) {
                    message = this.store.getMessage(channel);
                }
            }
            if (message == null) {
                continue;
            }
            if (message.size() > 0) {
                this.request.post(url, toBinary(message), "application/octet-stream");
                if (this.request.failed || this.request.statusCode < 200 || this.request.statusCode >= 300) {
                    CacheFileStore.v("Sending events to " + url + " failed: " + this.request.statusCode);
                    this.pending = true;
                    this.nextTry = SystemClock.elapsedRealtime() + RETRY_DELAY;
                    return;
                }
            }
            this.store.clearAsync(channel);
            if (resent) {
                // The channel's newer events follow.
                i--;
            }
        }
    }

    /**
     * Null while no endpoint is known; a failed look-up waits RETRY_DELAY.
     */
    private String endpoint() {
        if (eventsUrl != null && eventsUrl.length() > 0) {
            this.state = STATE_READY;
            return eventsUrl;
        }
        if (configUrl == null || configUrl.length() == 0) {
            this.state = STATE_OFFLINE;
            return null;
        }
        String dataCenter = "";
        if (ActivityProvider.getContext() != null) {
            dataCenter = ActivityProvider.getPrefString("data_center", "", "com.solsatra.android.GloftEA91");
        }
        if (this.config == null || !dataCenter.equals(this.config.dataCenter)) {
            this.config = new EveConfigLoader(this.gameName, dataCenter);
        }
        this.state = STATE_LOOKUP;
        // A 302 names the config URL to ask instead, which is asked at once.
        for (int i = 0; i < 2; i++) {
            String url = this.config.getEndpoint();
            if (!"0".equals(url)) {
                this.state = STATE_READY;
                return url;
            }
            if (this.config.parseResponse()) {
                this.state = STATE_READY;
                return this.config.getEndpoint();
            }
        }
        this.nextTry = SystemClock.elapsedRealtime() + RETRY_DELAY;
        return null;
    }

    private byte[] toBinary(TrackingMessage message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NetworkByteOrderStream out = new NetworkByteOrderStream(bytes);
        out.writeHeader(KIND_BATCH);
        out.writeInteger(message.getVersion(), true);
        out.writeString(this.gameName);
        out.writeString(this.appId);
        out.writeString(this.assetName);
        out.writeString(this.mainClass);
        out.writeString(this.activityName);
        out.writeString(this.config != null && this.config.gameDeviceId != null ? this.config.gameDeviceId : "");
        out.writeInteger(message.size(), true);
        for (int i = 0; i < message.size(); i++) {
            JSONObject event = message.get(i);
            if (event == null) {
                event = new JSONObject();
            }
            JSONArray values = event.optJSONArray("values");
            int count = values == null ? 0 : values.length();
            out.writeHeader(KIND_EVENT);
            out.writeInteger(event.optInt("id"), true);
            out.writeDouble(event.optLong("time"));
            out.writeString(event.optString("language"));
            out.writeInteger(count, true);
            for (int j = 0; j < count; j++) {
                String value = values.optString(j);
                if (value.startsWith("INT:")) {
                    try {
                        out.writeInteger(Integer.parseInt(value.substring(4)), false);
                        continue;
                    } catch (NumberFormatException e) {
                    }
                }
                out.writeString(value);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A plain reversible encoding of a stored message: the marker, then in base64 its UTF-8 bytes
     * each XORed with the key's bytes in turn.
     */
    public static String encrypt(String text, String key) {
        return MARKER + Base64.encodeToString(xor(text.getBytes(UTF8), key), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) {
        String data = text.startsWith(MARKER) ? text.substring(MARKER.length()) : text;
        return new String(xor(Base64.decode(data, Base64.NO_WRAP), key), UTF8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(UTF8);
        if (k.length > 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ k[i % k.length]);
            }
        }
        return data;
    }
}
