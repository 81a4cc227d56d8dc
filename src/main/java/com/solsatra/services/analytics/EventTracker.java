package com.solsatra.services.analytics;

import com.solsatra.http.AccessTokens;
import com.solsatra.online.analytics.ProfileCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends named events with their data to the online service's event URL (AccessTokens.eventsUrl),
 * each on its own thread. With no event URL the events are dropped.
 */
public final class EventTracker {
    private static EventTracker instance = null;
    public ProfileCallback listener;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    // time is the event's time in milliseconds; 0 means now.
    public void sendEvent(String name, JSONObject data, long time) {
        if (AccessTokens.eventsUrl.length() == 0) {
            return;
        }
        final JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("data", data);
            event.put("time", time != 0L ? time : System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        new Thread() {
            public void run() {
                AccessTokens.postEvent(event.toString());
            }
        }.start();
    }
}
