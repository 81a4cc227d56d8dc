/*
 * Processes each reply from the online engine by request id, changing static GameState flags,
 * saved preferences, AccessTokens and AutoUpdate status. Each call runs four steps in order: a
 * failure step for a non-200 status or an exception, a success step for status 200 with a body, a
 * 403 step only when the success step did not run, and a switch on the request id that runs
 * whatever the status. Requests 1 and 2 work together through GameState.retryCount: a 403 on
 * request 2 records a ban only while request 1's last reply was a 200 with a body.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.analytics.CloudProfile;
import com.solsatra.analytics.ProfileNotifier;
import com.solsatra.http.AccessTokens;
import com.solsatra.online.http.Engine;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServerResponseHandler implements Engine {
    @Override
    public final void onResponse(int requestId, String response, int statusCode, Exception error) {
        // True only when the success step ran; the 403 step below is skipped in that case.
        boolean handled;
        // Any failure, a non-200 status or a non-null error, clears initDone and sets initStarted,
        // and initStarted then stops case 4 below from passing tokens on.
        if((statusCode == 200) && (error == null)) {
        }
        else {
            GameState.initDone = false;
            GameState.initStarted = true;
        }

        // Only status and body are checked here, so a 200 reply with a body is handled even when
        // error is set.
        if((statusCode == 200) && (response != null)) {
            if(requestId == 1) {
                // retryCount 1 marks that request 1 last succeeded, which a later 403 on request 2
                // needs before it records a ban.
                GameState.retryCount = 1;
            }
            else if(requestId == 2) {
                // latamFlag means a ban was recorded earlier; a 200 on request 2 lifts it, empties
                // banMessage and saves both the empty message and a false banned flag.
                if(GameState.latamFlag) {
                    if(!GameState.banMessage.equals("")) {
                        GameState.banMessage = "";
                    }

                    GameState.latamFlag = false;
                    ActivityProvider.savePreference("save_ban_message", GameState.banMessage, "com.solsatra.android.GloftEA91");
                    ActivityProvider.savePreference("save_banned_from_permission", Boolean.valueOf(false), "com.solsatra.android.GloftEA91");
                }
            }
            else if(requestId == 6) {
                try {
                    // If parsing fails, the previous bannerData stays and is still passed to
                    // applyBanMessage below.
                    GameState.bannerData = new JSONObject(response);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                GameState.applyBanMessage(GameState.bannerData, "permission_removal_text");
            }
            else if(requestId == 4) {
                // Case 4 in the switch below also passes this same response on when initStarted is
                // false.
                AccessTokens.handleTokenResponse(response);
            }
            else if(requestId == 5) {
                try {
                    // Same parse rule as request 6: a failed parse keeps the old bannerData; the
                    // ban text key then comes from GameState.banTextId rather than a fixed name.
                    GameState.bannerData = new JSONObject(response);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // CloudProfile operation 1 is started before the ban message is applied.
                CloudProfile.getInstance().startOperation(new Object[]{Integer.valueOf(1)});
                GameState.applyBanMessage(GameState.bannerData, GameState.banTextId);
            }

            handled = true;
        }
        else {
            handled = false;
        }

        // A 403 on the permission check marks the player as banned
        if((!handled) && (statusCode == 403)) {
            // A 403 on request 1 sets retryCount to 0, so a following 403 on request 2 no longer
            // records a ban.
            if(requestId == 1) {
                GameState.retryCount = 0;
            }
            else if(requestId == 2) {
                // The ban is recorded only after a successful request 1: it sets latamFlag,
                // fetches the custom ban message file and saves the banned flag with the current
                // banMessage.
                if(GameState.retryCount == 1) {
                    GameState.latamFlag = true;
                    AccessTokens.fetchFile("ban_tool_custom_messages");
                    ActivityProvider.savePreference("save_banned_from_permission", Boolean.valueOf(true), "com.solsatra.android.GloftEA91");
                    ActivityProvider.savePreference("save_ban_message", GameState.banMessage, "com.solsatra.android.GloftEA91");
                }
            }
        }

        // This switch runs for every reply regardless of status, so each case checks the status or
        // body it needs itself.
        switch(requestId) {
            case 0: {
                // Skipped once an update is required; otherwise the first object of a JSON array
                // reply gives name and _datacenter_id, and any exception, including from a null or
                // empty body, leaves both null.
                if(!GameState.updateRequired) {
                    String name = null;
                    String dataCenterId = null;
                    try {
                        JSONObject dataCenter = new JSONArray(response).getJSONObject(0);
                        name = dataCenter.getString("name");
                        dataCenterId = dataCenter.getString("_datacenter_id");
                    }
                    catch(Exception e) {
                    }

                    // Both values must be non-empty to switch AccessTokens to that data center,
                    // but a non-empty name alone is enough to save it as data_center.
                    if((name != null) && !name.equals("") && (dataCenterId != null) && !dataCenterId.equals("")) {
                        AccessTokens.setDataCenterName(name);
                        AccessTokens.setDataCenterId(dataCenterId);
                        AccessTokens.applyDataCenter();
                    }

                    if((name != null) && !name.equals("")) {
                        ActivityProvider.savePreference("data_center", name, "com.solsatra.android.GloftEA91");
                    }
                }

                break;
            }
            case 1: {
                // Every 200 reply to request 1 resets NVS.JSON and igp_launch_value.json, whatever
                // the body, and then leaves the switch before the 403 check.
                if(statusCode == 200) {
                    AccessTokens.resetFile("NVS.JSON");
                    AccessTokens.resetFile("igp_launch_value.json");
                    // soundEnabled is cleared at the end of this block, so a later 200 only resets
                    // the two files unless soundEnabled is set true again.
                    if(GameState.soundEnabled) {
                        GameState.updateRequired = false;
                        // Status 0 is saved first and stays when the reported status is null or
                        // not recognised.
                        AutoUpdate.saveUpdateStatus(0);
                        String status = AccessTokens.getVersionUpdateStatus();
                        StringBuilder logBuilder = new StringBuilder();
                        logBuilder.append("AutoUpdate - Eve_GetVersionUpdateStatus status: ");
                        logBuilder.append(status);
                        if(status != null) {
                            // "optional" must match exactly and saves 1; "optional_with_wifi" in
                            // any case saves 4; exactly "upgrade_required" or "required" saves 2;
                            // "upgrade_required_with_wifi" in any case saves 5; the last two also
                            // set updateRequired, so "OPTIONAL" keeps 0.
                            if(status.equals("optional")) {
                                AutoUpdate.saveUpdateStatus(1);
                            }
                            else if(status.toLowerCase().equals("optional_with_wifi")) {
                                AutoUpdate.saveUpdateStatus(4);
                            }
                            else if((!status.equals("upgrade_required")) && !status.equals("required")) {
                                if(status.toLowerCase().equals("upgrade_required_with_wifi")) {
                                    AutoUpdate.saveUpdateStatus(5);
                                    GameState.updateRequired = true;
                                }
                            }
                            else {
                                AutoUpdate.saveUpdateStatus(2);
                                GameState.updateRequired = true;
                            }

                            // NVS.JSON is fetched only while no launch config has been received
                            // and the status is not the wifi-required upgrade; fetch exceptions
                            // are ignored.
                            if((!GameState.configReceived) && !status.toLowerCase().equals("upgrade_required_with_wifi")) {
                                try {
                                    AccessTokens.fetchFile("NVS.JSON");
                                }
                                catch(Exception e) {
                                }
                            }
                        }

                        GameState.soundEnabled = false;
                    }

                    break;
                }

                // Reached for non-200 replies: a 403 while no update is required saves 5 if
                // checkVersion accepts the version string, otherwise 3 and sets updateRequired.
                if((statusCode == 403) && !GameState.updateRequired) {
                    if(ActivityProvider.checkVersion(AccessTokens.getVersionString())) {
                        AutoUpdate.saveUpdateStatus(5);
                    }
                    else {
                        AutoUpdate.saveUpdateStatus(3);
                        GameState.updateRequired = true;
                    }
                }

                break;
            }
            case 3: {
                // Runs for any status: clears initDone, initialises the shop, and asks for the
                // initial feed under request id "1001" only while the notifier reports no feed
                // loaded.
                GameState.initDone = false;
                GameState.initShop();
                if(!ProfileNotifier.getInstance().feedLoaded) {
                    ProfileNotifier notifier = ProfileNotifier.getInstance();
                    notifier.requestId = "1001";
                    notifier.execute(new Object[]{Integer.valueOf(0), "online/InitialFeed.bin", "en"});
                }

                break;
            }
            case 4: {
                // Tokens are taken here only until a failed reply has set initStarted.
                if(!GameState.initStarted) {
                    AccessTokens.handleTokenResponse(response);
                }

                break;
            }
            case 5: {
                // A non-empty body is parsed as launch config; a non-empty "launch" value becomes
                // launchThreshold and is saved as num_launch_on_server, and a non-numeric value
                // throws NumberFormatException out of this method.
                if((response != null) && !response.equals("")) {
                    StringBuilder logBuilder = new StringBuilder();
                    logBuilder.append("###################debug MCG_Online response ");
                    logBuilder.append(response);
                    ActivityProvider.parseLaunchConfig(response);
                    if(ActivityProvider.getLaunchConfigValue("launch") != null) {
                        if(!ActivityProvider.getLaunchConfigValue("launch").equals("")) {
                            SelectGameActivity.launchThreshold = Integer.valueOf(ActivityProvider.getLaunchConfigValue("launch"));
                            ActivityProvider.setIntPreference("num_launch_on_server", SelectGameActivity.launchThreshold);
                        }
                    }
                }

                // The body is then saved and configReceived set, which stops case 1 from fetching
                // NVS.JSON again; a non-empty language code is copied into sessionToken.
                if((response != null) && !response.equals("")) {
                    ActivityProvider.saveLaunchConfig(response);
                    GameState.configReceived = true;
                    if((GameState.getLanguageCode() != null) && !GameState.getLanguageCode().equals("")) {
                        GameState.sessionToken = GameState.getLanguageCode();
                    }
                }

                break;
            }
            default: {
                break;
            }
        }
    }
}
