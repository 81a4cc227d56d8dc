/*
 * Holds the entries of a JSON prices array, each parsed into a d object and kept in a Vector.
 */
package com.solsatra.analytics;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.e.d;

public final class PriceList {

    private Vector prices;

    public PriceList() {
        super();
        this.prices = new Vector();
    }

    /**
     * Clears the list first. It then returns 0 only if someFile has a prices array and every entry
     * parses without JSONException; otherwise it returns -2147483646. A failure at entry 3 keeps
     * entries 0 to 2 in the list.
     */
    public final int parsePrices(JSONObject someFile) {
        int res = -2147483646;
        this.prices.removeAllElements();
        if (someFile.has("prices")) {
            try {
                JSONArray priceStore = someFile.getJSONArray("prices");
                for (int i = 0; i < priceStore.length(); i++) {
                    d aPrice = new d();
                    aPrice.k(priceStore.getJSONObject(i));
                    this.prices.addElement(aPrice);
                }
                res = 0;
            } catch (JSONException ex) {
            }
        }
        return res;
    }
}
