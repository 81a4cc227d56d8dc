package com.solsatra.android.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MidletActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to the current activity and to what the launcher and the runtime share: stored
 * settings, locale, network state, the app properties and the URLs built from them, device
 * identifiers and touch feedback.
 */
public final class ActivityProvider
{
    private static final String APP_PREFS = "com.solsatra.android.GloftEA91";
    /** Asset holding the app properties as "Key: value" lines. */
    private static final String PROPERTIES_ASSET = "app.properties";

    private static Activity activity;
    private static String language;
    private static JSONObject launchConfig;
    private static String logTag = "App";
    private static boolean logEnabled;
    private static String logPrefix = "";

    /** Non-empty while a game chosen in the launcher is being started; MidletActivity checks it. */
    public static String launchData = "";
    /** Download link the game opens on its "LAUNCH_AUTOUPDATE" command. */
    public static String autoUpdateUrl;
    public static Dialog pendingDialog;
    public static boolean vibrationOn = true;
    public static boolean debugEnabled;
    public static int touchMode;
    public static int keyMode;
    public static int soundMode;
    public static int pauseMode;
    public static int exitMode;
    public static boolean isGinGameloader;
    public static boolean newIntentReceived;
    public static boolean permissionRequestPending;
    public static String packageName;

    private ActivityProvider()
    {
    }

    // Context and activity

    public static Context getContext()
    {
        return activity;
    }

    public static Activity getActivity()
    {
        return activity;
    }

    public static void setActivity(Activity current)
    {
        activity = current;
        packageName = current.getPackageName();
    }

    /** The content frame of the current activity, over which popups and the keyboard's field go. */
    public static ViewGroup getRootLayout()
    {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** A game's resource, as J2ME's getResourceAsStream: a file of the app's assets; null if absent. */
    public static InputStream getResourceAsStream(String name)
    {
        try
        {
            return activity.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static void clearState()
    {
        activity = null;
        pendingDialog = null;
    }

    // Lifecycle

    /**
     * The check that lets Start stop right after its own set-up; this build always runs the full
     * start.
     */
    public static boolean isValid(Activity a, String s)
    {
        return false;
    }

    // Points of the game's lifecycle where the runtime hands over; this build has nothing to do
    // at them.

    public static void initialize()
    {
    }

    public static void setActive(boolean active)
    {
    }

    public static void afterResume()
    {
    }

    /** A new intent has been handled once the resume that follows it is done. */
    public static void finishResume()
    {
        newIntentReceived = false;
    }

    public static void onGameStarted()
    {
    }

    public static void onConnectionClosed()
    {
    }

    /** Called before the launcher hands over to a browser. */
    public static void onExternalLaunch()
    {
    }

    /**
     * A game activity that receives a new intent reads its extras from it from now on.
     */
    public static void handleIntent(Intent intent)
    {
        if (activity != null)
            activity.setIntent(intent);
    }

    /**
     * Starts the app again from its launcher activity in a new task and closes the current one.
     */
    public static void restartApplication()
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    // Preferences, each in the named preferences file

    private static SharedPreferences prefs(String prefsName)
    {
        return activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getPrefString(String key, String def, String prefsName)
    {
        return prefs(prefsName).getString(key, def);
    }

    public static boolean getPrefBoolean(String key, boolean def, String prefsName)
    {
        return prefs(prefsName).getBoolean(key, def);
    }

    public static int getPreferenceInt(String key, int def, String prefsName)
    {
        return prefs(prefsName).getInt(key, def);
    }

    /** In the app's own preferences file. */
    public static int getIntPreference(String key, int def)
    {
        return getPreferenceInt(key, def, APP_PREFS);
    }

    public static void setIntPreference(String key, int value)
    {
        savePreference(key, Integer.valueOf(value), APP_PREFS);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; other values as text.
     */
    public static void savePreference(String key, Object value, String prefsName)
    {
        SharedPreferences.Editor editor = prefs(prefsName).edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        else if (value instanceof Integer)
            editor.putInt(key, ((Integer) value).intValue());
        else if (value instanceof Long)
            editor.putLong(key, ((Long) value).longValue());
        else if (value instanceof Float)
            editor.putFloat(key, ((Float) value).floatValue());
        else
            editor.putString(key, value == null ? null : value.toString());
        editor.commit();
    }

    /** Saves the list's entries as text, in order. */
    public static void saveList(String key, ArrayList list, String prefsName)
    {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++)
            array.put(String.valueOf(list.get(i)));
        savePreference(key, array.toString(), prefsName);
    }

    /** The saved list, or def when none was saved or it cannot be read. */
    public static ArrayList loadList(String key, ArrayList def, String prefsName)
    {
        String saved = getPrefString(key, null, prefsName);
        if (saved == null)
            return def;
        ArrayList list = new ArrayList();
        try
        {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        }
        catch (JSONException e)
        {
            return def;
        }
        return list;
    }

    public static boolean isBookmarked(ArrayList bookmarks, String name)
    {
        return bookmarks.contains(name);
    }

    // Locale

    /** The language set for the app, or the device language until one is set. */
    public static String getLanguage()
    {
        if (language != null)
            return language;
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** Sets the app's language and saves it as save_game_language, which the logo screen applies at start. */
    public static void setLanguage(String code)
    {
        language = code;
        savePreference("save_game_language", code, APP_PREFS);
    }

    /** Country of the device locale; the app's own locale changes do not affect it. */
    public static String getCountry()
    {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
    }

    private static TelephonyManager telephony()
    {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSimCountry()
    {
        return telephony().getSimCountryIso();
    }

    /** Country of the network the device is on. */
    public static String getUserCountry()
    {
        return telephony().getNetworkCountryIso();
    }

    /** Number of a language (after the launcher's own codes are mapped), 0 for English or unknown. */
    public static int getLocaleId(String code)
    {
        String[] codes = {"en", "fr", "it", "de", "es", "pt", "ru", "th", "tr", "pl", "vi", "in", "ar"};
        for (int i = 0; i < codes.length; i++)
            if (codes[i].equals(code))
                return i;
        return 0;
    }

    // Network

    private static NetworkInfo activeNetwork()
    {
        return ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable()
    {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected()
    {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected()
    {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** ConnectivityManager type of the connected network, -1 when offline. */
    public static int getConnectionType()
    {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    // App properties and URLs

    /**
     * The lines of the app properties ("Key: value"), read by MidletActivity.getProperty.
     */
    public static Collection getPropertyLines() throws IOException
    {
        ArrayList lines = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(PROPERTIES_ASSET), "UTF-8"));
        try
        {
            for (String line; (line = reader.readLine()) != null; )
                if (line.trim().length() > 0)
                    lines.add(line);
        }
        finally
        {
            reader.close();
        }
        return lines;
    }

    public static String getAppProperty(String key)
    {
        return MidletActivity.getProperty(activity, key);
    }

    /**
     * Values for the placeholders in the URL properties.
     */
    public static Map<String, String> getUrlParameters()
    {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("LANG", getLanguage());
        parameters.put("COUNTRY", getCountry());
        parameters.put("VERSION", getAppProperty("MIDlet-Version"));
        parameters.put("DEVICE", Build.MODEL);
        return parameters;
    }

    /** Replaces each placeholder in url by its value, with spaces as %20. */
    public static String formatUrl(Map<String, String> parameters, String url)
    {
        for (Map.Entry<String, String> entry : parameters.entrySet())
            url = url.replace(entry.getKey(), String.valueOf(entry.getValue()).replace(" ", "%20"));
        return url;
    }

    /** The customer-care page; it carries "SUPPORT", which the ban page link replaces. */
    public static String getBaseUrl()
    {
        return getAppProperty("URL-SUPPORT");
    }

    private static String legalUrl(String key, String lang)
    {
        return getAppProperty(key).replace("LANG", lang);
    }

    public static String getPrivacyPolicyUrl(String lang)
    {
        return legalUrl("URL-PRIVACY", lang);
    }

    public static String getTermsOfUseUrl(String lang)
    {
        return legalUrl("URL-TERMS", lang);
    }

    public static String getCookiesUrl(String lang)
    {
        return legalUrl("URL-COOKIES", lang);
    }

    public static String getUelaUrl(String lang)
    {
        return legalUrl("URL-UELA", lang);
    }

    // Launch configuration sent by the online service (a JSON object)

    public static void parseLaunchConfig(String response)
    {
        try
        {
            launchConfig = new JSONObject(response);
        }
        catch (JSONException e)
        {
            launchConfig = new JSONObject();
        }
    }

    public static void saveLaunchConfig(String response)
    {
        savePreference("launch_config", response, APP_PREFS);
    }

    /** A value of the launch configuration, taken from the saved one until a reply is parsed; null when absent. */
    public static String getLaunchConfigValue(String key)
    {
        if (launchConfig == null)
        {
            String saved = getPrefString("launch_config", null, APP_PREFS);
            if (saved == null)
                return null;
            parseLaunchConfig(saved);
        }
        return launchConfig.has(key) ? launchConfig.optString(key) : null;
    }

    /** True when the given version is newer than the app's. */
    public static boolean checkVersion(String version)
    {
        return version != null && compareVersions(version, getAppProperty("MIDlet-Version")) > 0;
    }

    /** Compares dot-separated versions part by part, numerically where both parts are numbers. */
    public static int compareVersions(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try
            {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            }
            catch (NumberFormatException e)
            {
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

    /** An update can be downloaded only while online. */
    public static boolean canStartDownload()
    {
        return isNetworkAvailable();
    }

    // Identifiers. No key, code or account is injected into this build, so those are empty.

    public static String getInjectedSerialKey()
    {
        return "";
    }

    public static String getInjectedIgp()
    {
        return "";
    }

    public static String getDownloadCode()
    {
        return "";
    }

    public static String getAccountId()
    {
        return "";
    }

    /** Empty where the system has none set. */
    public static String getAndroidId()
    {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** Empty where the system does not give it to apps. */
    public static String getImei()
    {
        try
        {
            String imei = telephony().getImei();
            return imei != null ? imei : "";
        }
        catch (SecurityException e)
        {
            return "";
        }
    }

    public static String getSerial()
    {
        return Build.SERIAL;
    }

    public static String getDeviceName()
    {
        return Build.MODEL;
    }

    public static String getDeviceVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /** Apps get no hardware address; the system answers with a fixed one. */
    public static String getMac()
    {
        return "02:00:00:00:00:00";
    }

    public static String getCarrier()
    {
        return telephony().getNetworkOperatorName();
    }

    /** Hash of the app's signing certificate, 0 when it cannot be read. */
    public static int getSignature()
    {
        try
        {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures[0].hashCode();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static boolean getGlotDebugInfo()
    {
        return logEnabled;
    }

    public static int getVolume()
    {
        return ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static String getDeviceUptimeMillis()
    {
        return "" + SystemClock.elapsedRealtime();
    }

    public static long getAvailableSpace(String path, Context context)
    {
        return new StatFs(path).getAvailableBytes();
    }

    public static boolean hasSim()
    {
        return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean hasVibrator()
    {
        return ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
    }

    // Feedback

    private static void vibrate(long millis)
    {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(millis);
    }

    /** Launcher buttons: a short vibration while vibration is on. */
    public static void playClickSound()
    {
        if (vibrationOn)
            vibrate(30L);
    }

    /** Game controls: a short vibration while vibration is on. */
    public static void touchFeedback()
    {
        if (vibrationOn)
            vibrate(30L);
    }

    /** Shows that vibration has just been turned on. */
    public static void startVibration()
    {
        vibrate(200L);
    }

    // Settings screens and permissions

    public static void openSettings()
    {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    public static void openWifiSettings()
    {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openWirelessSettings()
    {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /** Asks for the permissions not yet granted; only one request is made at a time. */
    public static void askPermissions(String[] permissions)
    {
        ArrayList missing = new ArrayList();
        for (int i = 0; i < permissions.length; i++)
            if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)
                missing.add(permissions[i]);
        if (missing.isEmpty())
            return;
        permissionRequestPending = true;
        activity.requestPermissions((String[]) missing.toArray(new String[missing.size()]), 60);
    }

    // Logging for the games' "GlotLogger" commands

    public static void initLogger(String tag, boolean enabled, String prefix)
    {
        logTag = tag;
        logEnabled = enabled;
        logPrefix = prefix;
    }

    public static void glotLog(String message)
    {
        if (logEnabled)
            Log.d(logTag, logPrefix + message);
    }

    // Resume filtering: a resume caused by one of these activities is not a return to the game.

    public static String[] getResumeFilters()
    {
        return new String[0];
    }

    public static boolean isFiltered(Context context, String[] filters)
    {
        for (int i = 0; i < filters.length; i++)
            if (context.getClass().getName().equals(filters[i]))
                return true;
        return false;
    }
}
