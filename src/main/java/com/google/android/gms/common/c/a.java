/*
 * Holds one price read from a JSON billing entry, stored in bhx only in CryptoUtil-encoded form
 * and decoded by In() on each read. k() parses an entry into that field and returns 0 or an error
 * code. g() separately reports whether a package has the stopped flag, using the shared
 * ApplicationInfo lookup in common.d.b.
 */
package com.google.android.gms.common.c;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solsatra.analytics.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private int bhx;

    public a() {
        // Stores the encoded form of zero, so bhx holds an encoded value from construction onward.
        this.bhx = CryptoUtil.encode(0);
    }

    // Checks ApplicationInfo.FLAG_STOPPED (0x200000) on the given package.
    public static boolean g(Context context, String str) {
        boolean stopped = false;
        "com.google.android.gms".equals(str);
        try {
            if ((com.google.android.gms.common.d.b.p(context).B(str, 0).flags & 2097152) != 0) {
                stopped = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A package that cannot be found gives false, because NameNotFoundException is caught.
        return stopped;
    }

    public int In() {
        return CryptoUtil.decode(this.bhx);
    }

    // Returns 0 when a non-negative price was read, else an error code.
    public int k(JSONObject jSONObject) {
        // Stays -2147483646 for a missing field, a JSON error, a non-integer price or a negative
        // price.
        int result = -2147483646;
        try {
            // org.json's get throws JSONException for a missing key instead of returning null, so
            // an absent currency or price goes to the catch and keeps the error code.
            if (jSONObject.get("currency") != null) {
                Object obj = jSONObject.get("price");
                if (obj != null) {
                    try {
                        // The price is turned into a string and then parsed, so "12" and 12 both
                        // give 12, while "12.5" throws and returns the error.
                        this.bhx = CryptoUtil.encode(Integer.parseInt(String.valueOf(obj)));
                    } catch (NumberFormatException e) {
                        return result;
                    }
                    // A negative price is still stored in bhx, but the method returns the error
                    // code.
                    if (In() >= 0) {
                        result = 0;
                    }
                }
            }
        } catch (JSONException e2) {
        }
        return result;
    }
}
