package com.solsatra.android.wrapper;

/**
 * App-wide switches. Start writes most of them at launch; the launcher screens and the runtime read
 * the rest.
 */
public final class AppFlags
{
    /**
     * Set by LifecycleHelper.attach when Start runs; until then every screen sends the user back to
     * Start.
     */
    public static boolean initialized;
    /**
     * MidletActivity runs a game only while this is set (LifecycleHelper.attach, GameConfig.selectGame).
     */
    public static boolean launchEnabled;

    // Screen and layout
    /** "sensor", "sensorLandscape" or "portrait". */
    public static String screenOrientation = "sensor";
    public static boolean sensorLandscape;
    public static boolean forceLandscape;
    public static boolean allowSensorOrientation;
    public static boolean useRealSize;
    public static boolean immersiveSupported;
    public static boolean singleAxisAutoAlign;
    public static boolean multipleAxisAutoAlign;
    public static int dialogOffsetX;
    public static int dialogOffsetY;

    // Features
    public static boolean adsEnabled;
    public static boolean billingEnabled;
    public static boolean cheatsEnabled;
    public static boolean networkCheck;
    public static boolean pushEnabled;
    public static boolean analyticsEnabled;
    public static boolean autoUpdate;
    public static boolean forceUpdate;
    public static boolean showSplash;
    public static boolean useWebView;
    public static boolean trialMode;
    public static boolean silentInstall;
    public static boolean offlineMode;
    public static boolean skipLicenseCheck;
    public static boolean dialogShown;
    public static boolean privacyAccepted;
    public static int retryCount;

    // Debug and logging
    public static boolean enabled;
    public static boolean debugMode;
    public static boolean debugLog;
    public static boolean debugCreate;
    public static boolean debugLifecycle;
    public static boolean debugPause;
    public static boolean debugUrl;
    public static boolean logEvents;
    public static boolean reportCrashes;

    // Store and app identity
    public static String storeName;
    public static String appCode;
    public static String publisherCode;
    public static String storeCode;
    public static String minOsVersion;
    public static int platformId;
    public static String supportUrl;
    public static String termsUrl;

    private AppFlags()
    {
    }
}
