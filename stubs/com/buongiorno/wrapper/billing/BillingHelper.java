/*
 * Stand-in: the billing service com.buongiorno.wrapper.billing, which is not in the tree and
 * cannot be had. There is no store to reach: it knows no product, nothing is ever bought
 * (unpaid), and nothing can be consumed.
 */
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public final class BillingHelper
{
    private BillingHelper()
    {
    }

    /** Signing in to the store: there is no store, so there is nothing to do. */
    public static void doAuthActions(Activity activity)
    {
    }

    /** The purchase that BillingActivity_ is started for; it is refused there. */
    public static void setInfo(int store, String packageName, String productId, String type, String payload)
    {
    }

    /** The store's products: none. */
    public static ArrayList getSkuDetails(Context context, String packageName)
    {
        return new ArrayList();
    }

    /** The products bought: none (unpaid). */
    public static ArrayList getPurchases(Context context, String packageName)
    {
        return new ArrayList();
    }

    /** Nothing is bought, so nothing is consumed. */
    public static boolean consume(Context context, String packageName, String productId)
    {
        return false;
    }

    /** The store's subscription page: there is no store, so nothing opens. */
    public static void manageSubscriptions(Activity activity)
    {
    }
}
