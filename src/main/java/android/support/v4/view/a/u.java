package android.support.v4.view.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored message of the tracking engine (the app's own class, not part of the support
 * library): the version of its format and the events it holds, kept as JSON text
 * {"version":n,"events":[{"id":n,"time":ms,"language":"xx","values":["..."]}]}.
 */
public final class u {
    private final int version;
    private final JSONArray events;

    public u(int version) {
        this.version = version;
        this.events = new JSONArray();
    }

    /**
     * Reads a message from its text; throws when the text is not such a message.
     */
    public u(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        this.version = json.getInt("version");
        this.events = json.getJSONArray("events");
    }

    public int bv() {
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
