/*
 * Runs the first splash screen, all of it synchronously in onCreate with a 3 second sleep on the
 * main thread. It starts an update download check and publishes device, locale and key values as
 * system properties. It then picks and applies a UI language, loads ban state from preferences and
 * passes the ad ID to the engine. At the end it sets the static flags that LoadingActivity reads
 * and clears. Leaving is timed: onResume posts continueRunnable after mSplashDelay and onPause
 * cancels it, and the inner startAppRunnable shows the cancel-then-open step to LoadingActivity.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.buongiorno.wrapper.SuperStartActivity;
import com.solsatra.engine.EngineFacade;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AdIdProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.AppHooks;
import com.solsatra.android.wrapper.FirstRunHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

import java.util.Locale;
import java.util.Vector;

public class LogoActivity extends SuperStartActivity {
    private int mSplashDelay = 3000;
    /**
     * Codes accepted from the device locale in onCreate; "br" and "le" are produced by onCreate's
     * own region remapping.
     */
    private String[] supportedLanguages = {"en", "fr", "it", "de", "sp", "es", "br", "th", "tr", "ru", "le", "ar", "vi", "pl", "es_latam", "in"};
    private Handler mHandler = new Handler();
    private Runnable continueRunnable = new LogoNavigationRunnable(this);
    /**
     * The shown code only ever sets this to true, and it decides whether onCreate applies a locale
     * at all.
     */
    public static boolean languageSupported = false;
    public static boolean logoInitialized = false;
    public static boolean startupComplete = false;
    public static boolean resourcesReady = false;

    /**
     * Splits source at each occurrence of target and joins the pieces with replacement, so every
     * occurrence is replaced. For example, "x/API_NUMBER/y" with "30" gives the pieces "x/" and
     * "/y", joined as "x/30/y". With no match, the single piece comes back unchanged.
     */
    private static String replaceAll(String source, String target, String replacement) {
        Vector<String> parts = new Vector<>();

        while(source.indexOf(target) != -1) {
            String part = source.substring(0, source.indexOf(target));
            source = source.substring(source.indexOf(target) + target.length());
            parts.addElement(part);
        }

        parts.addElement(source);
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < parts.size(); i++) {
            sb.append(parts.elementAt(i));
            if (i != parts.size() - 1) {
                sb.append(replacement);
            }
        }

        return sb.toString();
    }

    /**
     * Reads the URL-UPDATE app property, replaces each API_NUMBER token with the device SDK level
     * and passes the result to AutoUpdate.startDownload.
     */
    public static void checkAutoUpdate(){
        String link = javax.microedition.midlet.MidletActivity.getProperty(ActivityProvider.getContext(), "URL-UPDATE");

        String sdkVersion = Build.VERSION.SDK_INT+"";
        link = replaceAll(link, "API_NUMBER", sdkVersion);

        new StringBuilder().append("#-A-").append("------").append("AutoUpdate checked - Link: ").append(link);
        AutoUpdate.startDownload(link);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GameTracking.suppressTracking();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SelectGameActivity.enableImmersiveMode(this);

        if (!AppFlags.initialized) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".Start");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.multi_game_logo);
        // Registered before checkAutoUpdate, which reads the property through ActivityProvider's
        // context.
        ActivityProvider.setActivity(this);
        checkAutoUpdate();
        boolean isDebug = AppFlags.debugMode;
        // Debug mode is published as "false" whatever AppFlags.debugMode holds.
        System.setProperty("DebugMode", "false");
        System.setProperty("download.code", ActivityProvider.getDownloadCode());
        System.setProperty("injectedserialkey", ActivityProvider.getInjectedSerialKey());
        System.setProperty("injectedigp", ActivityProvider.getInjectedIgp());
        // Country codes are uppercased before they are published, while the language code is
        // passed as returned.
        System.setProperty("microedition.locale.country", ActivityProvider.getCountry().toUpperCase());
        System.setProperty("microedition.locale.simcountry", ActivityProvider.getSimCountry().toUpperCase());
        System.setProperty("microedition.locale.usercountry", ActivityProvider.getUserCountry().toUpperCase());
        System.setProperty("microedition.locale", ActivityProvider.getLanguage());
        logoInitialized = true;
        String savedLang = ActivityProvider.getPrefString("save_game_language", "", "com.solsatra.android.GloftEA91");
        ActivityProvider.getCountry();
        String languageCode;
        // A saved language always wins and counts as supported. Without one, the device language
        // is remapped: Portuguese in Brazil becomes "br", and Spanish outside Spain becomes "le"
        // (es with country mx gives "le").
        if (savedLang.equals("")) {
            languageCode = ActivityProvider.getLanguage();
            if (languageCode.equalsIgnoreCase("pt") && ActivityProvider.getCountry().equalsIgnoreCase("br")) {
                languageCode = "br";
            }
            if (languageCode.equalsIgnoreCase("es") && !ActivityProvider.getCountry().equalsIgnoreCase("es")) {
                languageCode = "le";
            }
            int i = 0;
            for (; i < this.supportedLanguages.length; i++) {
                if (this.supportedLanguages[i].equals(languageCode)) {
                    languageSupported = true;
                    break;
                }
            }
            // The index reaches the array length only when no code matched, and then languageCode
            // falls back to the empty saved value.
            if (i >= this.supportedLanguages.length) {
                languageCode = savedLang;
            }
        } else {
            languageCode = savedLang;
            languageSupported = true;
        }
        if (languageSupported) {
            // A saved "es_latam" is turned into the same "le" code that the device remapping
            // gives.
            if (languageCode.toLowerCase().equals("es_latam")) {
                languageCode = "le";
            }
            // The chosen language is paired with the device country, made the JVM default and
            // applied to the base context's resources, then recorded in ActivityProvider and
            // MenuLanguageActivity for later screens.
            Locale locale = new Locale(languageCode, ActivityProvider.getCountry());
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            ActivityProvider.getActivity().getBaseContext().getResources().updateConfiguration(configuration, ActivityProvider.getActivity().getBaseContext().getResources().getDisplayMetrics());
            ActivityProvider.setLanguage(languageCode);
            MenuLanguageActivity.setLanguageCode(languageCode);
        }

        GameState.initSdkConfig();

        try {
            Thread.sleep(3000);
        } catch (Exception e) {
        }
        GameTracking.initAnalytics();
        GameTracking.startBackgroundTask();
        // Ban state from preferences is loaded into GameState on every splash.
        GameState.banMessage = ActivityProvider.getPrefString("save_ban_message", "", "com.solsatra.android.GloftEA91");
        GameState.bannedSaved = ActivityProvider.getPrefBoolean("save_banned", false, "com.solsatra.android.GloftEA91");
        GameState.latamFlag = ActivityProvider.getPrefBoolean("save_banned_from_permission", false, "com.solsatra.android.GloftEA91");
        String adId = AdIdProvider.getInstance().getAdId();
        // The ad ID is dispatched only when an engine instance already exists.
        if (EngineFacade.getInstance() != null) {
            EngineFacade.dispatchStrings(168904, new String[]{adId});
        }
        // initialize runs before check, and onResume calls check again on every resume.
        FirstRunHelper.initialize();
        FirstRunHelper.check();
        // startupComplete makes LoadingActivity sleep 3 seconds once, and logoInitialized, set
        // earlier, lets it skip applying the language again; LoadingActivity clears both.
        startupComplete = true;
        resourcesReady = true;
        AppHooks.onStartupComplete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameTracking.onPause();
        if (!(this.mHandler == null || this.continueRunnable == null)) {
            this.mHandler.removeCallbacks(this.continueRunnable);
        }
    }

    @Override
    public void onRestart() {
        // Finishes and relaunches its own intent, so returning to this screen after a stop creates
        // a new instance and runs all of onCreate again.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameTracking.onResume();
        FirstRunHelper.check();
        if (!(this.mHandler == null || this.continueRunnable == null)) {
            this.mHandler.postDelayed(this.continueRunnable, (long) this.mSplashDelay);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean windowFocusChanged = FocusHelper.handleFocusChange(hasFocus);
        if (windowFocusChanged) {
            LifecycleHelper.onFocusGained(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && windowFocusChanged) {
            SelectGameActivity.setFullscreen(this);
        }
    }

    private class startAppRunnable implements Runnable {
        private LogoActivity activity;

        public startAppRunnable(LogoActivity act) {
            this.activity = act;
        }

        /**
         * Cancels any pending continueRunnable post and nulls it so onResume stops scheduling it,
         * then opens LoadingActivity and finishes.
         */
        public final void run() {
            if (mHandler != null && continueRunnable != null) {
                mHandler.removeCallbacks(continueRunnable);
                continueRunnable = null;
            }
            startActivity(new Intent(LogoActivity.this, LoadingActivity.class));
            finish();
        }
    }
}
