/*
 * Reads a promotion end date from a JSON entry into bhD and returns 0 or an error code; Ip() and
 * Iq() check whether the device API level is at least 17 or 21.
 */
package com.google.android.gms.common.c;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class d {
    private String bhD;

    public static boolean Ip() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean Iq() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public void Ij() {
        // Ir() returns the value last set by k() or Ij(), and null before either has run.
        this.bhD = "";
    }

    public String Ir() {
        return this.bhD;
    }

    // Returns 0 when the promotion has an end date and a description, else an error code.
    public int k(JSONObject jSONObject) {
        int result = -2147483646;
        if (!jSONObject.has("promotion")) {
            // -2147479542 means the entry has no promotion key; every other failure keeps
            // -2147483646.
            result = -2147479542;
        } else {
            try {
                JSONObject promotion = jSONObject.getJSONObject("promotion");
                if (promotion.has("end_date")) {
                    // The end date is kept even if the description check below fails.
                    this.bhD = promotion.getString("end_date");
                    if (promotion.has("description")) {
                        // The description must exist and be readable, but its value is not kept.
                        promotion.getString("description");
                        result = 0;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }
}
