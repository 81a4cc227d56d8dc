/*
 * Stand-in: the purchase screen of the billing service com.buongiorno.wrapper.billing, which is
 * not in the tree and cannot be had. It answers unpaid: the purchase is cancelled at once.
 */
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity_ extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
