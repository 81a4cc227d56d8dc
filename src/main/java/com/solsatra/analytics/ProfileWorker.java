/*
 * Runs one profile operation off the calling thread, chosen by the static CloudProfile.pendingOp:
 * 0 create, 1 refresh, 2 rewrite visible data, 3 delete, 4 full update, 5 merge, 6 set one field.
 * args[1] and args[2] carry the operation's inputs. After the switch, run stores the outcome in
 * CloudProfile.resultCode, clears busy and raises hasResult, which consumeOpResult reads.
 */
package com.solsatra.analytics;

import org.json.JSONObject;

import com.solsatra.http.AccessTokens;

final class ProfileWorker extends Thread {

    private Object args[];
    private CloudProfile profile;

    ProfileWorker(CloudProfile cloudProfile, Object aobj[]) {
        super();
        profile = cloudProfile;
        args = aobj;
    }

    public final void run() {
        // A code with no case still finishes: resultCode keeps its previous value and hasResult is
        // raised.
        switch (CloudProfile.pendingOp) {
            case 0:
                CloudProfile.resultCode = profile.createProfile((String) args[1]);
                break;

            case 1:
                CloudProfile.resultCode = profile.refreshProfile();
                break;

            case 6:
                CloudProfile.resultCode = profile.setField((JSONObject) args[1],
                        (String) args[2]);
                break;

            // Replaces the server profile with the local data minus its "_" keys. The copy is read
            // before the delete, posted back with set, and then refreshed. A failure at any step
            // stops the chain with that step's code.
            case 2:
                int result = 0;
                if (!profile.initialized) {
                    result = -28;
                } else {
                	JSONObject obj = profile.getVisibleLocalData();
                	CloudProfile.applyResponse(AccessTokens.deleteProfile("stdDelCTDelProfile"));
                    int mid = CloudProfile.resultCode;
                	result = mid;
                    if (result == 0) {
                    	CloudProfile.applyResponse(AccessTokens.postProfile(obj.toString(), "set", "stdDelCTSetProfile"));
                        mid = CloudProfile.resultCode;
                        result = mid;
                        if (result == 0) {
                        	result = profile.refreshProfile();
                        }
                    }
                }
                CloudProfile.resultCode = result;
                break;

            case 3:
                CloudProfile.resultCode = profile.deleteProfile();
                break;

            // updateFields turns obj into the whole local profile with the accepted changes, so
            // posting it with set sends the full profile.
            case 4:
                result = 0;
                JSONObject obj = (JSONObject) args[1];
                String dst = (String) args[2];
                if (!profile.initialized) {
                    result = -28;
                } else {
                    profile.updateFields(obj);
                    CloudProfile.applyResponse(AccessTokens.postProfile(obj.toString(), "set", "stdUpdateProfile"));
                    result = CloudProfile.resultCode;
                    if (result == 0) {
                        result = profile.refreshProfile();
                    }
                }
                CloudProfile.resultCode = result;
                break;

            // Unlike case 4, only the filtered keys left in obj are sent, and with merge rather
            // than set.
            case 5:
                result = 0;
                obj = (JSONObject) args[1];
                dst = (String) args[2];
                if (!profile.initialized) {
                    result = -28;
                } else {
                    profile.mergeFields(obj);
                    CloudProfile.applyResponse(AccessTokens.postProfile(obj.toString(), "merge", "stdMergeProfile"));
                    result = CloudProfile.resultCode;
                    if (result == 0) {
                        result = profile.refreshProfile();
                    }
                }
                CloudProfile.resultCode = result;
                break;
        }
        // busy is cleared before hasResult is raised, so a caller that sees the result can start
        // the next operation at once.
        CloudProfile.busy = false;
        CloudProfile.hasResult = true;
    }
}
