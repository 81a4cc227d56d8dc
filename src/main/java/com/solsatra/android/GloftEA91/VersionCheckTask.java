/*
 * Background version check started by AutoUpdate.startDownload. It fills placeholders in the URL
 * with the serial key and with the SIM and network details from AutoUpdate.collectSimInfo, then
 * sends a POST to it. The reply is parsed for an available version and a download link. The
 * outcome goes into AutoUpdate.updateStatus and downloadUrl, and the link is saved for the current
 * version. updateChecked is set on success and in every catch branch.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.microedition.midlet.MidletActivity;

final class VersionCheckTask implements Runnable {
    private String url;

    VersionCheckTask(String url) {
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            String curVersion = MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Version");
            String serial = ActivityProvider.getInjectedSerialKey();
            String link = this.url.replace("SERIALKEY", serial);
            AutoUpdate.collectSimInfo();
            // NETWORK_OPERATOR_NAME is replaced before NETWORK_OPERATOR because the shorter token
            // is a prefix of the longer one and would otherwise break it; SIM_OPERATOR_NAME is
            // ordered the same way.
            String link2 = link.replace("NETWORK_COUNTRY_ISO", AutoUpdate.networkCountryIso).replace("NETWORK_OPERATOR_NAME", AutoUpdate.networkOperatorName).replace("NETWORK_OPERATOR", AutoUpdate.networkOperator);
            String link3 = link2.replace("SIM_COUNTRY_ISO", AutoUpdate.simCountryIso).replace("SIM_OPERATOR_NAME", AutoUpdate.simOperatorName).replace("SIM_OPERATOR", AutoUpdate.simOperator);
            // Spaces are encoded as %20 after substitution, since operator names can contain
            // spaces.
            HttpURLConnection connection = (HttpURLConnection) new URL(link3.replace("IS_NETWORK_ROAMING", "" + AutoUpdate.networkRoaming).replaceAll(" ", "%20")).openConnection();
            connection.setRequestMethod("POST");
            // Connect and read time out after 15 seconds; a timeout ends in the
            // SocketTimeoutException branch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            String response = "";
            // Any non-200 response leaves the text empty. That is not "0", has no "Error" and
            // gives an empty version, so it ends with status -1.
            if (connection.getResponseCode() == 200) {
                InputStream stream = connection.getInputStream();
                response = AutoUpdate.readStreamToString(stream);
            }
            String version = "";
            // The version is the text between "[VERSION_AVAILABLE]=" and "[DOWNLOAD_URL]". For
            // example, "[VERSION_AVAILABLE]=1.2.0[DOWNLOAD_URL]..." gives "1.2.0". If either
            // marker is missing, version stays empty.
            int vervin = response.indexOf("[VERSION_AVAILABLE]=") + "[VERSION_AVAILABLE]=".length();
            int versax = response.indexOf("[DOWNLOAD_URL]");
            if (response.indexOf("[VERSION_AVAILABLE]=") >= 0 && versax >= 0) {
                version = response.substring(vervin, versax);
            }
            // No update is offered when the server answers "0", or its text contains "Error", or
            // the version is not greater than the current one (ActivityProvider.compareVersions).
            if (response.equals("0") || response.contains("Error") || (!version.isEmpty() && ActivityProvider.compareVersions(version, curVersion) <= 0)) {
                // On this path the status is only read back from the preferences; nothing new is
                // stored.
                AutoUpdate.getUpdateStatus();
                AutoUpdate.updateStatus = AutoUpdate.getUpdateStatus();
                AutoUpdate.downloadUrl = "";
            } else {
                // When an update is offered, the link is everything from the first "http" to the
                // end of the reply.
                int newAppCount = response.indexOf("http");
                if (newAppCount >= 0) {
                    AutoUpdate.downloadUrl = response.substring(response.indexOf("http"));
                    boolean isForce = AppFlags.forceUpdate;
                    AutoUpdate.updateStatus = AutoUpdate.getUpdateStatus();
                } else {
                    // -1 marks a reply that did not rule out an update but had no link, such as an
                    // empty one.
                    AutoUpdate.updateStatus = -1;
                    AutoUpdate.downloadUrl = "";
                }
            }
            // The saved link is empty when no update was found, and it replaces any earlier link
            // for this version.
            AutoUpdate.saveDownloadLink(AutoUpdate.downloadUrl);
            AutoUpdate.updateChecked = true;
        } catch (UnsupportedEncodingException e) {
            AutoUpdate.updateChecked = true;
            e.printStackTrace();
        } catch (SocketTimeoutException e2) {
            AutoUpdate.updateChecked = true;
            e2.printStackTrace();
        } catch (IOException e3) {
            AutoUpdate.updateChecked = true;
            e3.printStackTrace();
        } catch (Exception e4) {
            AutoUpdate.updateChecked = true;
            e4.printStackTrace();
        }
    }
}
