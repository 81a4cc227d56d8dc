package com.solsatra.android.GloftEA91;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored message of the tracking engine: the version of its format and the events it holds,
 * kept as JSON text {"version":n,"events":[{"id":n,"time":ms,"language":"xx","values":["..."]}]}.
 */
public final class TrackingMessage {
    private final int version;
    private final JSONArray events;

    public TrackingMessage(int version) {
        this.version = version;
        this.events = new JSONArray();
    }

    /**
     * Reads a message from its text; throws when the text is not such a message.
     */
    public TrackingMessage(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        this.version = json.getInt("version");
        this.events = json.getJSONArray("events");
    }

    public int getVersion() {
        return this.version;
    }

    public void add(int id, long time, String language, String[] values) {
        JSONObject event = new JSONObject();
        JSONArray list = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            list.put(values[i] == null ? "" : values[i]);
        }
        try {
            event.put("id", id);
            event.put("time", time);
            event.put("language", language);
            event.put("values", list);
        } catch (JSONException e) {
            return;
        }
        this.events.put(event);
    }

    public int size() {
        return this.events.length();
    }

    public JSONObject get(int index) {
        return this.events.optJSONObject(index);
    }

    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", this.version);
            json.put("events", this.events);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
