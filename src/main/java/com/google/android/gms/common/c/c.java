/*
 * Collection of billing entries: c() fills it with one common.c.a per JSON object, and Il()
 * reports how many are held.
 */
package com.google.android.gms.common.c;

import java.util.Vector;

import org.json.JSONObject;

public class c {
    public static Boolean bhA;
    public static Boolean bhB;
    public static Boolean bhz;
    private Vector bhC;

    public c() {
        this.bhC = new Vector();
    }

    public int Il() {
        return this.bhC.size();
    }

    public int c(JSONObject[] jsonObjectArr) {
        // Clearing first means each call replaces the contents, and an empty array leaves the
        // count at zero.
        this.bhC.removeAllElements();
        for (int i = 0; i < jsonObjectArr.length; i++) {
            a billingItem = new a();
            // The result of k() is ignored, so entries that fail validation are still added and
            // counted.
            billingItem.k(jsonObjectArr[i]);
            this.bhC.addElement(billingItem);
        }
        return 0;
    }
}
