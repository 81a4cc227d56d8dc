/*
 * Loads an offline store description from a JSON credential string. The string's offline_store
 * object goes to a PriceList, which parses its prices entry. If those parse, the object also goes
 * to a d instance, and the string read back from it is parsed as a GMT timestamp into lastUpdated.
 * load succeeds at most once per process because the loaded flag blocks later calls, while
 * loadQuietly can apply data again at any time. Results are 0 for success and large negative
 * constants for failure.
 */
package com.solsatra.analytics;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.http.AccessTokens;
import com.google.android.gms.common.c.d;

public final class OfflineStoreManager {

    private static OfflineStoreManager instance = null;
    private boolean loaded = false;

    private PriceList prices = new PriceList();
    private d validTimestamp = new d();
    /**
     * Milliseconds since the epoch; it stays 0 until a timestamp string has been parsed, and
     * parsing failure also yields 0.
     */
    private long lastUpdated = 0;

    public static OfflineStoreManager getInstance() {
        if (instance == null) {
            instance = new OfflineStoreManager();
        }
        return instance;
    }

    /**
     * Prefers the time reported through AccessTokens and falls back to the device clock when that
     * value is zero or negative.
     */
    private static long getServerTime() {
        long t = AccessTokens.getServerTimeMillis();
        if (t <= 0) {
            t = System.currentTimeMillis();
        }
        return t;
    }

    // Parses "yyyy-MM-dd HH:mm:ssZ" as GMT; returns 0 if the format does not match.
    private static long parseTimestamp(String someDate) {
        long jsonDate;
        int separator;
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;

        jsonDate = 0;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Each piece is cut at its separator in turn ('-', '-', ' ', ':', ':', 'Z'). The test
        // separator > 0 also requires the piece before each separator to be non-empty, so a
        // missing separator or piece anywhere leaves the result 0. A piece that is not a number
        // throws NumberFormatException out of this method.
        separator = someDate.indexOf("-");
        if (separator > 0) {
            year = Integer.parseInt(someDate.substring(0, separator));
            someDate = someDate.substring(separator + 1);

            separator = someDate.indexOf("-");
            if (separator > 0) {
                month = Integer.parseInt(someDate.substring(0, separator));
                someDate = someDate.substring(separator + 1);

                separator = someDate.indexOf(" ");
                if (separator > 0) {
                    day = Integer.parseInt(someDate.substring(0, separator));
                    someDate = someDate.substring(separator + 1);

                    separator = someDate.indexOf(":");
                    if (separator > 0) {
                        hour = Integer.parseInt(someDate.substring(0, separator));
                        someDate = someDate.substring(separator + 1);

                        separator = someDate.indexOf(":");
                        if (separator > 0) {
                            minute = Integer.parseInt(someDate.substring(0, separator));
                            someDate = someDate.substring(separator + 1);

                            separator = someDate.indexOf("Z");
                            if (separator > 0) {
                                second = Integer.parseInt(someDate.substring(0, separator));

                                cal.set(Calendar.YEAR, year);
                                // Calendar months start at 0, so a text month of 1 is stored as 0.
                                cal.set(Calendar.MONTH, month - 1);
                                cal.set(Calendar.DATE, day);
                                cal.set(Calendar.HOUR_OF_DAY, hour);
                                cal.set(Calendar.MINUTE, minute);
                                cal.set(Calendar.SECOND, second);

                                jsonDate = cal.getTime().getTime();
                            }
                        }
                    }
                }
            }
        }

        return jsonDate;
    }

    /**
     * Returns -2147483622 for a null object, otherwise the parsePrices result. validTimestamp
     * receives the JSON only when the prices parse. A null or empty string from it leaves
     * lastUpdated unchanged.
     */
    private int applyStore(JSONObject json) {
        int res = -2147483622;
        if (json == null) {
            return res;
        }
        res = prices.parsePrices(json);
        if (res == 0) {
            validTimestamp.Ij();
            validTimestamp.k(json);
            if (res == 0) {
                String date = validTimestamp.Ir();
                if (date != null && !date.equals("")) {
                    this.lastUpdated = parseTimestamp(date);
                    long currentT = getServerTime();
                    long runT = SystemClock.elapsedRealtime()
                            + (currentT - this.lastUpdated);
                }
            }
        }
        return res;
    }

    /**
     * The first successful call sets loaded, and later calls return -2147483645 without parsing. A
     * failed call leaves loaded false so it can be repeated. Both holders are replaced first, so a
     * failed parse does not keep earlier prices.
     */
    public final int load(String credential) {
        int res = -2147483622;
        if (this.loaded) {
            res = -2147483645;
            return res;
        }
        this.prices = new PriceList();
        this.validTimestamp = new d();
        try {
            JSONObject json = new JSONObject(credential);
            // A missing offline_store key throws JSONException, which leaves res at -2147483622.
            res = applyStore(json.getJSONObject("offline_store"));
            if (res == 0) {
                this.loaded = true;
            }
        } catch (JSONException ex) {
        }
        return res;
    }

    /**
     * Neither checks nor sets loaded, and reuses the existing holders. It catches every exception,
     * including number errors from parseTimestamp, and returns -2147483622 for all of them.
     */
    public final int loadQuietly(String credential) {
        int res = -2147483622;
        try {
            JSONObject json = new JSONObject(credential);
            if (applyStore(json.getJSONObject("offline_store")) == 0) {
                res = 0;
            }
        } catch (Exception ex) {
        }
        return res;
    }
}
