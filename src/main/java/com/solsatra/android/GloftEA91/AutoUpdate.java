/*
 * Holds the static state of the update check and the helpers around it. startDownload builds the
 * local download path into DownloadConfig. Unless a check started in the last 20 seconds, it then
 * starts a VersionCheckTask thread. That task fills the operator fields through collectSimInfo and
 * leaves its result in updateStatus, downloadUrl and updateChecked. startUpdateCheck runs an
 * UpdateDialogTask on a new thread. Status and download link live in the "AUTOUPDATE" preferences
 * under keys suffixed with the MIDlet-Version, so values saved under one version are not read back
 * under another.
 */
package com.solsatra.android.GloftEA91;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppHooks;

import javax.microedition.midlet.MidletActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AutoUpdate {
    public static boolean updateChecked = false;
    public static boolean dialogShowing = false;
    /**
     * Result of the last VersionCheckTask: -1 when the reply had no http link, otherwise the value
     * read through getUpdateStatus.
     */
    static int updateStatus = -6;
    static String downloadUrl = "";
    /**
     * Start time in milliseconds of the last version check; startDownload compares against it to
     * drop calls made within 20 seconds.
     */
    private static long lastUpdateTime = 0;
    static boolean networkRoaming = false;
    /**
     * The operator and country fields are read from TelephonyManager only while null, then kept
     * for every later call.
     */
    static String networkOperator = null;
    static String networkOperatorName = null;
    static String simOperator = null;
    static String simOperatorName = null;
    static String networkCountryIso = null;
    static String simCountryIso = null;

    /**
     * Reads the stream line by line as UTF-8 and joins the lines with no separator, so line breaks
     * are lost. A null stream gives an empty string. A read error is printed and whatever was read
     * so far is returned. The stream is closed in both cases.
     */
    static String readStreamToString(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (stream != null) {
            try {
                BufferedReader buffer = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while (true) {
                    String line = buffer.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                stream.close();
            }
        }
        return sb.toString();
    }

    /**
     * Sets DownloadController.language. Case is ignored, so "cn" gives "ZH" and "es_latam" gives
     * "EC"; any other value is stored unchanged.
     */
    public static void setLocale(String currentLocale) {
        if (currentLocale.equalsIgnoreCase("CN")) {
            DownloadController.language = "ZH";
        } else if (currentLocale.equalsIgnoreCase("ES_LATAM")) {
            DownloadController.language = "EC";
        } else {
            DownloadController.language = currentLocale;
        }
    }

    public static void collectSimInfo() {
        TelephonyManager myTelephonyManager = (TelephonyManager) ActivityProvider.getContext().getSystemService("phone");
        String simState = "SIM_ERROR_UNKNOWN";
        // Only SIM states 1 to 3 get a name; every other state keeps "SIM_ERROR_UNKNOWN". This
        // name replaces the blank operator values below.
        switch (myTelephonyManager.getSimState()) {
            case 1:
                simState = "SIM_ABSENT";
                break;
            case 2:
                simState = "SIM_PIN_REQUIRED";
                break;
            case 3:
                simState = "SIM_PUK_REQUIRED";
                break;
        }
        if (networkOperator == null) {
            networkOperator = myTelephonyManager.getNetworkOperator();
        }
        // A blank operator value, for example with no network, is replaced by the SIM state name,
        // so the later URL substitution gets a non-empty value.
        if (networkOperator.trim().length() == 0) {
            networkOperator = simState;
        }
        if (networkOperatorName == null) {
            networkOperatorName = myTelephonyManager.getNetworkOperatorName();
        }
        if (networkOperatorName.trim().length() == 0) {
            networkOperatorName = simState;
        }
        if (simOperator == null) {
            simOperator = myTelephonyManager.getSimOperator();
        }
        if (simOperator.trim().length() == 0) {
            simOperator = simState;
        }
        if (simOperatorName == null) {
            simOperatorName = myTelephonyManager.getSimOperatorName();
        }
        if (simOperatorName.trim().length() == 0) {
            simOperatorName = simState;
        }
        // Unlike the operator fields, the country codes are not replaced when blank.
        if (networkCountryIso == null) {
            networkCountryIso = myTelephonyManager.getNetworkCountryIso();
        }
        if (simCountryIso == null) {
            simCountryIso = myTelephonyManager.getSimCountryIso();
        }
        // Roaming is read again on every call instead of being kept like the other fields.
        networkRoaming = myTelephonyManager.isNetworkRoaming();
    }

    public static String getDownloadLink() {
        return ActivityProvider.getPrefString("PREFERENCE_DOWNLOAD_LINK" + MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Version"), null, "AUTOUPDATE");
    }

    /**
     * Returns 3 when the forced-block preference for the current version is 3. Otherwise it
     * returns the status stored for this version, or 0 if none was saved.
     */
    public static int getUpdateStatus() {
        String curVersion = MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Version");
        int needToBlockVersion = ActivityProvider.getPreferenceInt("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_" + curVersion, 0, "AUTOUPDATE");
        if (needToBlockVersion == 3) {
            return 3;
        }
        int status = ActivityProvider.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + curVersion, 0, "AUTOUPDATE");
        int gameLaunches = ActivityProvider.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
        return status;
    }

    public static void saveUpdateStatus(int status) {
        ActivityProvider.savePreference("PREFERENCE_UPATE_STATUS_" + MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Version"), Integer.valueOf(status), "AUTOUPDATE");
    }

    /**
     * True for null, empty or whitespace-only text, and for the literal text "null".
     */
    static boolean isBlank(String str) {
        return str == null || str.length() == 0 || str.equals("null") || str.trim().length() == 0;
    }

    public static void saveDownloadLink(String link) {
        ActivityProvider.savePreference("PREFERENCE_DOWNLOAD_LINK" + MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Version"), link, "AUTOUPDATE");
    }

    public static void startUpdateCheck(String url) {
        new Thread(new UpdateDialogTask(url)).start();
    }

    /**
     * Builds the file name from MIDlet-Name. Spaces are removed and ".apk" is appended. Characters
     * other than letters, digits, dot and hyphen become "_". Then ".apk" becomes ".bin". Example:
     * "My Game!" becomes "MyGame!.apk", then "MyGame_.apk", then "MyGame_.bin".
     */
    public static void startDownload(String url) {
        String fileName = MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Name");
        String fileName2 = fileName.replaceAll(" ", "") + ".apk";
        String downloadFileName = fileName2.replaceAll("[^a-zA-Z0-9.-]", "_").replaceAll(".apk", ".bin");
        DownloadConfig.fileName = downloadFileName;
        // The path starts at the "sdCard" storage root, or a fixed default when there is none, and
        // then gets the app's files folder appended.
        File extPath = AppHooks.getStorageRoots().get("sdCard");
        if (extPath != null) {
            DownloadConfig.downloadPath = extPath.getPath();
        } else {
            DownloadConfig.downloadPath = "/storage/sdcard0";
        }
        DownloadConfig.downloadPath += "/Android/data/" + ActivityProvider.getActivity().getApplicationContext().getPackageName() + "/files/download/";
        // Above API 22 the path built above is discarded, and getExternalFilesDir(null) plus
        // "/download/" is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            File extPathNew = ActivityProvider.getContext().getExternalFilesDir(null);
            DownloadConfig.downloadPath = "" + extPathNew;
            DownloadConfig.downloadPath += "/download/";
        }
        // A file with the same name left from an earlier download is deleted before the check
        // begins.
        File oldFile = new File(DownloadConfig.downloadPath + downloadFileName);
        if (oldFile.exists()) {
            oldFile.delete();
        }
        ActivityProvider.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
        // Skip the check if the previous one started less than 20 seconds ago
        if (System.currentTimeMillis() - lastUpdateTime < 20000L) {
            return;
        }
        // The time is recorded before the thread starts, so a second call within 20 seconds
        // returns early even while the first check is still running.
        lastUpdateTime = System.currentTimeMillis();
        new Thread(new VersionCheckTask(url)).start();
    }
}
