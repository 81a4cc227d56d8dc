/*
 * Validates one item entry from JSON and returns 0 or -2147483646. Along the way it appends
 * category strings to big and loads any billing methods into bih. The entry must contain item,
 * quantity and replaced_quantity. category may be missing. billing_methods, promotion and hidden
 * are type-checked only when present.
 */
package com.google.android.gms.e;

import com.solsatra.analytics.CryptoUtil;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d {
    private int bif;
    private Vector big;
    private com.google.android.gms.common.c.c bih;

    public d() {
        this.big = new Vector();
        this.bih = new com.google.android.gms.common.c.c();
        CryptoUtil.encode(-1);
    }

    // Returns 0 when the item entry is valid, else an error code.
    public int k(JSONObject jSONObject) {
        int ERROR_JSON = -2147483646;
        try {
            jSONObject.getString("item");
            // org.json's getInt also accepts numeric strings such as "3"; a missing or non-numeric
            // quantity returns the error.
            CryptoUtil.encode(jSONObject.getInt("quantity"));
        } catch (JSONException e) {
            return ERROR_JSON;
        }
        try {
            // get throws when the key is absent, so replaced_quantity must exist, although an
            // explicit JSON null is accepted.
            if (jSONObject.get("replaced_quantity") != JSONObject.NULL) {
                CryptoUtil.encode(jSONObject.getInt("replaced_quantity"));
            }
        } catch (Exception e5) {
            return ERROR_JSON;
        }
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("category");
            // A missing or malformed category array is ignored, but elements read before a failure
            // stay in big, and repeated calls append because big is never cleared.
            this.bif = jSONArray.length();
            for (int i = 0; i < this.bif; i++) {
                this.big.addElement(jSONArray.getString(i));
            }
        } catch (JSONException e) {
        }
        if (jSONObject.has("billing_methods")) {
            try {
                JSONArray jSONArray2 = jSONObject.getJSONArray("billing_methods");
                JSONObject[] jSONObjectArr = new JSONObject[jSONArray2.length()];
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    jSONObjectArr[i2] = jSONArray2.getJSONObject(i2);
                }
                // c() replaces the contents of bih, but a JSONException while copying skips that
                // call and leaves bih as it was.
                this.bih.c(jSONObjectArr);
            } catch (JSONException e2) {
            }
            // An empty array gives the error; the count comes from bih, so entries that failed
            // their own k() still count toward passing.
            if (this.bih.Il() <= 0) {
                return ERROR_JSON;
            }
        }
        if (jSONObject.has("promotion")) {
            try {
                // Only end_date is required here, unlike common.c.d, which also needs a
                // description.
                jSONObject.getJSONObject("promotion").getString("end_date");
            } catch (JSONException e3) {
                return ERROR_JSON;
            }
        }
        if (jSONObject.has("hidden")) {
            try {
                // hidden must be a boolean, or a string such as "true" that org.json converts.
                jSONObject.getBoolean("hidden");
            } catch (JSONException e4) {
                return ERROR_JSON;
            }
        }
        return 0;
    }
}
