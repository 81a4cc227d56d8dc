/*
 * A launcher activity that sets the game runtime's global flags on MidletActivity, AppFlags,
 * ActivityProvider and GameCanvas before calling super.onCreate. If ActivityProvider.isValid
 * accepts the activity, onCreate stops right after super and launches nothing. Otherwise it shows
 * a black placeholder layout, starts LogoActivity with any pn_data_bundle from its own launch
 * intent, and finishes. The class also keeps the selected SKU and the steps that the billing click
 * listeners and list refreshers call: store requests run on the caller's background thread, and
 * list updates are posted back to the UI thread.
 */
package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.buongiorno.wrapper.billing.BillingHelper;
import com.buongiorno.wrapper.billing.SkuDetail;

import java.util.ArrayList;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.LifecycleHelper;

public class Start extends javax.microedition.midlet.MidletBaseActivity {

    /**
     * Set at the start of onCreate, before the early return, so it always points to the newest
     * Start.
     */
    public static Start instance = null;
	/**
	 * Set only on the full path of onCreate, after super.onCreate; the early-return path leaves it
	 * unchanged.
	 */
	public static Start currentActivity;

    /**
     * onResume enters its branch only when both sizes are non-zero.
     */
    int screenWidth;
    int screenHeight;

    /**
     * A full-size black TextView that is the layout's only child.
     */
    View loadingView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean multipleJar = javax.microedition.midlet.MidletActivity.multipleJar;
        boolean audioMuted = javax.microedition.midlet.MidletActivity.audioMuted;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both statics point to this activity before any flag is set or super.onCreate runs.
        instance = this;
        javax.microedition.midlet.MidletActivity.activity = this;
        AppFlags.screenOrientation = "sensor";
        new StringBuilder("Phone Model: ").append(Build.MODEL);
        new StringBuilder("Phone SDK: ").append(Build.VERSION.SDK_INT);
        // "window" is the WINDOW_SERVICE name; these are the raw display dimensions.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        new StringBuilder("Phone Width: ").append(width);
        new StringBuilder("Phone Height: ").append(height);
        javax.microedition.controls.GameCanvas.setPointerScale(1.0f, 1.0f);

        // Comparing the empty string with a non-empty name never gives 0, so both alignment flags
        // end up false.
        AppFlags.singleAxisAutoAlign = "".compareTo("Single_axis_auto_align") == 0;
        AppFlags.multipleAxisAutoAlign = "".compareTo("Multiple_axis_auto_align") == 0;

        javax.microedition.controls.GameCanvas.setReleaseAtLastPositionDefault(false);
        javax.microedition.controls.GameCanvas.setMultiTouch(true);
        javax.microedition.controls.GameCanvas.setBackKeyCode(-7);
        javax.microedition.controls.GameCanvas.setMenuKeyCode(-8);

        javax.microedition.midlet.MidletActivity.exitRequested = false;
        javax.microedition.midlet.MidletActivity.multiLanguage = false;
        javax.microedition.midlet.MidletActivity.restartPending = false;
        javax.microedition.midlet.MidletActivity.vibrationEnabled = false;
        javax.microedition.midlet.MidletActivity.needsRestart = false;
        javax.microedition.midlet.MidletActivity.demoMode = true;
        javax.microedition.midlet.MidletActivity.fullScreen = true;
        javax.microedition.midlet.MidletActivity.sleepAllowed = true;
        javax.microedition.midlet.MidletActivity.needsCleanup = true;
        javax.microedition.midlet.MidletActivity.orientation = 5;
        AppFlags.adsEnabled = false;
        AppFlags.billingEnabled = false;
        AppFlags.cheatsEnabled = false;
        AppFlags.networkCheck = false;
        AppFlags.pushEnabled = false;
        AppFlags.debugLog = false;
        // "sensor" differs from "sensorLandscape", so this flag is false, in line with the
        // "sensor" orientation set above.
        AppFlags.sensorLandscape = "sensor".compareTo("sensorLandscape") == 0;
        ActivityProvider.touchMode = 0;
        ActivityProvider.keyMode = 0;
        ActivityProvider.soundMode = 0;
        ActivityProvider.pauseMode = 0;
        ActivityProvider.exitMode = 0;
        javax.microedition.midlet.MidletActivity.debugEnabled = false;
        javax.microedition.midlet.MidletActivity.bmc = false;
        javax.microedition.midlet.MidletActivity.resourceLookupEnabled = false;
        javax.microedition.midlet.MidletActivity.localizedMode = true;
        AppFlags.storeName = "GAND";
        AppFlags.skipLicenseCheck = false;
        AppFlags.offlineMode = false;
        AppFlags.appCode = "EA91";
        AppFlags.publisherCode = "FVGL";
        AppFlags.storeCode = "GAND";
        AppFlags.trialMode = false;
        AppFlags.silentInstall = false;
        AppFlags.minOsVersion = "14.0";
        AppFlags.analyticsEnabled = true;
        javax.microedition.midlet.MidletActivity.touchEnabled = false;
        javax.microedition.midlet.MidletActivity.trackballEnabled = false;
        javax.microedition.midlet.MidletActivity.soundEnabled = true;
        AppFlags.storeName = AppFlags.storeName;
        javax.microedition.midlet.MidletActivity.midletVersion = "12400";
        javax.microedition.midlet.MidletActivity.gameVersionName = "1.2.4";
        AppFlags.platformId = 2;
        AppFlags.reportCrashes = false;
        AppFlags.autoUpdate = false;
        AppFlags.showSplash = false;
        AppFlags.logEvents = false;
        AppFlags.useWebView = true;
        AppFlags.retryCount = 0;
        javax.microedition.midlet.MidletActivity.lostFocus = true;
        AppFlags.dialogOffsetX = 0;
        AppFlags.dialogOffsetY = 0;



        // When this check passes, only super.onCreate runs: no layout is built, LogoActivity is
        // not started and this activity is not finished here.
        if (ActivityProvider.isValid(this, "")) {
            super.onCreate(savedInstanceState);
            return;
        }

        // Everything below runs only when the check above failed, and after the base class has
        // done its own setup.
        super.onCreate(savedInstanceState);

        new StringBuilder(" Phone model ").append(Build.MODEL);
        new StringBuilder(" Phone sdk ").append(Build.VERSION.SDK_INT);
        // Immersive mode is flagged as supported from API 19 (KitKat) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppFlags.immersiveSupported = true;
        }

       LifecycleHelper.attach(this);


        javax.microedition.midlet.MidletActivity.multipleJar = true;

        AppFlags.dialogShown = false;
        AppFlags.supportUrl = "";
        AppFlags.termsUrl = "";
        AppFlags.privacyAccepted = false;

        LinearLayout layout = new LinearLayout(this);


        currentActivity = this;

 
        // The placeholder is sized to fill the whole layout.
        loadingView = new TextView(this);
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, 
                                ViewGroup.LayoutParams.FILL_PARENT);
        FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(viewParams);
        layout.addView(loadingView, lparam);


        // The layout and the placeholder are both opaque black, so the screen stays black until
        // the next activity appears.
        layout.setBackgroundColor(Color.parseColor("#FF000000"));
        loadingView.setBackgroundColor(Color.parseColor("#FF000000"));

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(viewParams);

        setContentView(layout);

        // Display cutout insets exist from API 28 (P), so the listener is attached only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layout.setOnApplyWindowInsetsListener(new CutoutInsetsListener(this));
        }

        // Runs now, before finish(): a task posted to the view would wait for an attach that never
        // comes. The view is not laid out yet, so the size it reads is 0 by 0.
        new DisplaySizeTask(this).run();

        boolean multipleJar = javax.microedition.midlet.MidletActivity.multipleJar;

        try {
            // Built from the package name plus ".LogoActivity", which gives
            // com.solsatra.android.GloftEA91.LogoActivity in this same package.
            String className = "com.solsatra.android.GloftEA91" + ".LogoActivity";
            Intent launchIntent = new Intent();
            launchIntent.setClassName("com.solsatra.android.GloftEA91", className);

            /*
             * Pop PN data from the main activity launch intent and set it in the new launchIntent
             */
            Bundle extras = getIntent().getExtras();
            // The bundle and START_FROM_PUSH are copied only when the launch intent carries
            // pn_data_bundle, and pn_title only when it is also present. Without extras,
            // LogoActivity starts with none.
            if (extras != null) {
                Bundle pnDataBundle = extras.getBundle("pn_data_bundle");
                if (pnDataBundle != null) {
                    launchIntent.putExtra("pn_data_bundle", pnDataBundle);
                    launchIntent.putExtra("START_FROM_PUSH", true);
                    if (extras.getString("pn_title") != null) {
                        launchIntent.putExtra("pn_title", extras.getString("pn_title"));
                    }
                }
            }

            // finish() follows startActivity, so going back from LogoActivity does not return
            // here. If either call throws, the trace is printed and this activity stays open.
            startActivity(launchIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        boolean multipleJar = javax.microedition.midlet.MidletActivity.multipleJar;
        boolean audioMuted = javax.microedition.midlet.MidletActivity.audioMuted;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The UI thread sleeps for one second on every resume, and the screen does not respond
        // during that time.
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
        }

        if (screenWidth != 0) {
            if (screenHeight != 0) {
                boolean multipleJar = javax.microedition.midlet.MidletActivity.multipleJar;
                boolean audioMuted = javax.microedition.midlet.MidletActivity.audioMuted;
            }
        }
    }

    // The billing screen's steps, for its click listeners (Auth/Buy/Consume/ManageSubs/Purchases/
    // SkuDetails) and list refreshers; nothing in the app opens that screen.

    private SkuDetail selectedSku;

    /**
     * Lets the click listeners pass this screen wherever an Activity is needed, as
     * AuthClickListener does for the auth actions.
     */
    Activity getActivity() {
        return this;
    }

    /**
     * Null until a list row is tapped; Buy and Consume do nothing while it is null.
     */
    SkuDetail getSelectedSku() {
        return selectedSku;
    }

    /**
     * SkuSelectListener calls this with the tapped row's item, which replaces any earlier choice.
     */
    void setSelectedSku(SkuDetail sku) {
        selectedSku = sku;
    }

    /** Shows the items (SkuDetail) in the list; a tapped row becomes the selected SKU. */
    void populateList(ListView listView, ArrayList items) {
        // Each call installs a new adapter and listener, so the list shows only the latest fetch.
        // This must run on the UI thread, which the refreshers ensure.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new SkuSelectListener(this));
    }

    /** Off the UI thread: asks the store for the products bought and shows them. */
    void retrievePurchases(String packageName, ListView listView) {
        // The store call completes on the calling background thread first; only the finished list
        // is posted to the UI thread.
        runOnUiThread(new PurchaseListRefresher(this, listView, BillingHelper.getPurchases(this, packageName)));
    }

    /** Off the UI thread: asks the store for its products and shows them. */
    void retriveSkuDetails(String packageName, ListView listView) {
        // Works like retrievePurchases: the fetch happens on this thread, then a SkuListRefresher
        // shows the result on the UI thread.
        runOnUiThread(new SkuListRefresher(this, listView, BillingHelper.getSkuDetails(this, packageName)));
    }

    /** Off the UI thread: consumes the product, then shows the products bought again. */
    void consumePurchase(String packageName, String title, String productId, ListView listView) {
        // The reload starts only after consume returns, so the list is fetched after the change.
        BillingHelper.consume(this, packageName, productId);
        retrievePurchases(packageName, listView);
    }

    /**
     * Called from ManageSubsClickListener on the UI thread, unlike the other store calls here.
     */
    void manageSubs() {
        BillingHelper.manageSubscriptions(this);
    }

    /**
     * Maps the id of a tapped view to a requested screen orientation; an id that matches no case
     * requests 0, which is landscape.
     */
    private static class OrientationClickListener implements View.OnClickListener {
        private Activity activity;

        public OrientationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int orientation = 0;
            switch (v.getId()) {
                case R.string.GP_RETRY_EN:
                    orientation = 14;
                    break;
                case R.string.GP_RETRY_DE:
                    orientation = 6;
                    break;
                case R.string.GP_RETRY_JP:
                    orientation = 7;
                    break;
                case R.string.GP_RETRY_IT:
                    orientation = 1;
                    break;
                case R.string.GP_RETRY_KR:
                    orientation = 10;
                    break;
                case R.string.GP_RETRY_FR:
                    orientation = 8;
                    break;
                case R.string.GP_RETRY_ES:
                    orientation = 9;
                    break;
            }
            this.activity.setRequestedOrientation(orientation);
        }
    }

}
