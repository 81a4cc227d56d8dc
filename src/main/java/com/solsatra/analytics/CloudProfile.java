/*
 * Keeps one user's cloud profile as a process-wide singleton. It holds the fetched profile and a
 * typed key template as encrypted Base64 strings and runs each server call on a background thread.
 * A caller passes an operation code to startOperation, and ProfileWorker runs the matching method.
 * The caller then polls consumeOpResult until it returns that code and reads getResultCode. Every
 * server call goes through applyResponse, which leaves its outcome in the static resultCode and
 * the last successful body in savedJson; refreshProfile turns that body into localData.
 * createProfile must succeed first, since most other operations return -28 until initialized is
 * set.
 */
package com.solsatra.analytics;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.http.AccessTokens;
import com.solsatra.http.HttpResponse;

public class CloudProfile {

    /**
     * Encrypted Base64 copy of the profile last fetched by refreshProfile; it is empty before the
     * first fetch or when a fetch brought no body.
     */
    private String localData;
    /**
     * Encrypted Base64 template built by createProfile; mergeFields and updateFields accept a key
     * only if it exists here with a compatible value type.
     */
    private String serverData;
    public boolean initialized = false;
    /**
     * Key passed to every CryptoUtil encrypt and decrypt call in this class; it is never assigned
     * here.
     */
    String cryptoKey = null;
    private String ownerId;
    /**
     * Operation code of the running or last finished background operation. startOperation writes
     * it, and ProfileWorker.run and consumeOpResult read it.
     */
    static int pendingOp;
    /**
     * Body of the last response with a status of 200 or lower; refreshProfile reads it right after
     * its own fetch.
     */
    private static String savedJson;
    /**
     * Outcome of the last server call: 0 for success, the HTTP status when above 200, or -1 for a
     * null response. ProfileWorker then overwrites it with the operation's final result.
     */
    static int resultCode;
    private static CloudProfile instance = null;
    /**
     * busy is true from startOperation until the worker ends; hasResult is then true until
     * consumeOpResult reads it.
     */
    static boolean busy = false;
    static boolean hasResult = false;

    public static CloudProfile getInstance() {
        if (CloudProfile.instance == null) {
            CloudProfile.instance = new CloudProfile();
        }
        return CloudProfile.instance;
    }

    /**
     * Only drops the instance; static fields such as busy, resultCode and savedJson keep their
     * values for the next instance.
     */
    public static void reset() {
        CloudProfile.instance = null;
    }

    // Returns the finished operation once, or -1 if no result is pending.
    public static int consumeOpResult() {
        int code;
        if (CloudProfile.hasResult) {
            CloudProfile.hasResult = false;
            code = CloudProfile.pendingOp;
        } else {
            code = -1;
        }
        return code;
    }

    public static int getResultCode() {
        return CloudProfile.resultCode;
    }

    /**
     * Returns 0 at once when already initialized. Otherwise it needs an access token (-21 without
     * one) and stores the encrypted template in serverData. It becomes initialized only if
     * refreshProfile returns 0, after which Viewport is notified. A nonzero refresh result is
     * returned and leaves the profile uninitialized, so the call can be repeated.
     */
    final int createProfile(String uniqueId) {
        if (!this.initialized) {
            if (!AccessTokens.hasAccessToken()) {
                return -21;
            }
            this.localData = "";
            this.ownerId = uniqueId;
            // The template's keys and value types decide what later writes may set. For example,
            // level is stored as an Integer and so rejects the String "5", and lat is stored as a
            // Double and so rejects the Integer 1.
            JSONObject startup = new JSONObject();
            try {
                startup.put("credential", "gllive:myuser");
                startup.put("created", "2012-01-10 13:37:17Z");
                startup.put("modified", "2012-01-10 13:37:17Z");
                startup.put("last_session", "2012-01-10 13:37:17Z");
                startup.put("total_spent", 123);
                startup.put("total_spent_currency", "eur");
                startup.put("last_purchase", "2012-01-10 13:37:17Z");
                startup.put("adid", "fsdfsfd");
                startup.put("operation", "fasdfsdf");
                JSONObject dev = new JSONObject();
                dev.put("id", "id");
                dev.put("model", "Samsung_GT-I9000");
                dev.put("carrier", "WIFI Country Operation");
                JSONObject[] _stores_ = new JSONObject[2];
                _stores_[0] = new JSONObject();
                _stores_[0].put("name", "ios");
                _stores_[0].put("currency", "usd");
                _stores_[1] = new JSONObject();
                _stores_[1].put("name", "creditcard");
                _stores_[1].put("currency", "pes");
                dev.put("valid_stores", _stores_);
                dev.put("download_code", "12312313");
                JSONObject[] _devs_ = {
                    dev
                };
                startup.put("devices", _devs_);
                startup.put("level", 3);
                startup.put("xp", 1000);
                startup.put("total_playtime", 144);
                startup.put("country", "ca");
                startup.put("language", "fr");
                startup.put("birthdate", "unspecified");
                startup.put("gender", "unspecified");
                JSONObject inventory = new JSONObject();
                inventory.put("cash", 123);
                inventory.put("coins", 123);
                startup.put("inventory", inventory);
                JSONObject location = new JSONObject();
                location.put("lat", 0.0);
                location.put("lon", 0.0);
                startup.put("location", location);
            } catch (JSONException e) {
            }
            this.serverData = this.encryptJson(startup);
            int res = this.refreshProfile();
            if (res == 0) {
                this.initialized = true;
                Viewport.notifyProfileCreated();
            }
            return res;
        }
        return 0;
    }

    /**
     * Fetches the profile, and on 404 creates a server profile holding only total_playtime 0 and
     * fetches again; the first nonzero code met is returned. After a successful fetch, the body in
     * savedJson is encrypted into localData. An empty or null body clears localData and returns
     * -30.
     */
    final int refreshProfile() {
        int res;
        CloudProfile.applyResponse(AccessTokens.fetchProfile("stdRefreshGetProfile"));
        res = CloudProfile.resultCode;
        if (res != 0) {
            if (res == 404) {
                // No profile on the server yet: create an empty one and fetch it again.
                JSONObject startup = new JSONObject();
                try {
                    startup.put("total_playtime", 0);
                } catch (JSONException e) {
                }
                CloudProfile.applyResponse(AccessTokens.postProfile(startup.toString(), "set", "stdRefreshSetProfile"));
                res = CloudProfile.resultCode;
                if (res != 0) {
                    return res;
                }
                CloudProfile.applyResponse(AccessTokens.fetchProfile("stdRefreshGetProfile"));
                res = CloudProfile.resultCode;
                if (res != 0) {
                    return res;
                }
            } else {
                return res;
            }
        }
        // savedJson is written only by successful responses, so after a successful fetch it holds
        // that fetch's body.
        if (CloudProfile.savedJson != null && CloudProfile.savedJson.length() > 0) {
            try {
                // A body that is not valid JSON leaves localData at its previous value, and the
                // result stays 0.
                this.localData = this.encryptJson(new JSONObject(CloudProfile.savedJson));
            } catch (JSONException e2) {
            }
            String prop = System.getProperty("DebugMode");
            if (prop != null) {
                if (prop.equals("true")) {
                }
            }
        } else {
            this.localData = "";
            res = -30;
        }
        return res;
    }

    /**
     * Serialises the object, encrypts its bytes with cryptoKey and returns Base64 text;
     * decryptInto reverses these steps.
     */
    private String encryptJson(JSONObject someObject) {
        byte[] resultArray = CryptoUtil.encrypt(someObject.toString().getBytes(), this.cryptoKey, true);
        return CryptoUtil.encodeBase64(resultArray);
    }

    /**
     * Returns -24 only when Base64 decoding fails. If the decrypted text is not a JSON object, the
     * target is left untouched and 0 is still returned.
     */
    private int decryptInto(String data, JSONObject someObject) {
        byte[] decodedBase64 = null;
        try {
            decodedBase64 = CryptoUtil.decodeBase64(data);
        } catch (IOException e) {
            return -24;
        }
        byte[] decrypted = CryptoUtil.decrypt(decodedBase64, this.cryptoKey, true);
        String jsonString = new String(decrypted);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonString);
            CryptoUtil.copyFields(someObject, jsonObj);
        } catch (JSONException e1) {
        }
        return 0;
    }

    // Local data without the keys that start with "_".
    final JSONObject getVisibleLocalData() {
        String key = null;
        JSONObject temp = new JSONObject();
        JSONObject res = new JSONObject();
        // When decryption fails, the empty result object is returned.
        int result = this.decryptInto(this.localData, temp);
        if (result == 0) {
            int noKeys = temp.length();
            JSONArray keys = temp.names();
            for (int i = 0; i < noKeys; i++) {
                try {
                    key = keys.getString(i);
                } catch (JSONException e) {
                }
                // A key is dropped only when "_" is its first character, so "a_b" is kept and "_a"
                // is not.
                if (key != null && key.indexOf("_") != 0) {
                    try {
                        res.put(key, temp.get(key));
                    } catch (JSONException e) {
                    }
                }
            }
            return res;
        }
        return res;
    }

    /**
     * After a successful delete it refreshes. That refresh meets the 404 branch, so the chain is
     * delete, fetch 404, set {"total_playtime":0}, fetch. A failed delete returns its status
     * without refreshing.
     */
    final int deleteProfile() {
        if (!this.initialized) {
            return -28;
        }
        CloudProfile.applyResponse(AccessTokens.deleteProfile("stdDeleteProfile"));
        int res = CloudProfile.resultCode;
        if (res == 0) {
            res = this.refreshProfile();
        }
        return res;
    }

    /**
     * Only the first key of content is used. That single-key object is filtered by mergeFields; if
     * its value afterwards differs or is gone (a missing key makes field.get throw), -31 is
     * returned before any request. Otherwise the field is merged on the server and the profile
     * refreshed. Example: {"xp": 5} passes because the template xp is an Integer, while {"xp":
     * "5"} gives -31.
     */
    final int setField(JSONObject content, String destination) {
        if (!this.initialized) {
            return -28;
        }
        if (content.length() <= 0) {
            return -29;
        }
        JSONArray names = content.names();
        String key = null;
        try {
            key = names.getString(0);
        } catch (JSONException e) {
        }
        JSONObject field = new JSONObject();
        try {
            field.put(key, content.get(key));
            this.mergeFields(field);
            if (field.get(key).toString().toString().compareTo(content.get(key).toString().toString()) != 0) {
                return -31;
            }
            CloudProfile.applyResponse(AccessTokens.postProfile(field.toString(), "merge", "stdSetProfileField"));
            int res = CloudProfile.resultCode;
            if (res == 0) {
                res = this.refreshProfile();
            }
            return res;
        } catch (JSONException e) {
            return -31;
        }
    }

    // Keeps only keys starting with "_" or known in the server template with a matching type.
    final int mergeFields(JSONObject content) {
        JSONObject temp = new JSONObject();
        // Returns the decryptInto error if the template cannot be decoded, and content is not
        // touched.
        int noKeys = this.decryptInto(this.serverData, temp);
        if (noKeys != 0) {
            return noKeys;
        }
        JSONObject accepted = new JSONObject();
        String key = null;
        noKeys = content.length();
        JSONArray names = content.names();
        for (int i = 0; i < noKeys; i++) {
            try {
                key = names.getString(i);
            } catch (JSONException e) {
            }
            try {
                if (key != null) {
                    // JSONObject.get throws for a missing key, so a key unknown to the template
                    // ends in the catch and is skipped. isAssignableFrom is true when the template
                    // value's class equals or extends the new value's class: template level 3
                    // (Integer) accepts 7 but not "7".
                    if (key.indexOf("_") == 0 || temp.get(key) != null && content.get(key).getClass().isAssignableFrom(temp.get(key).getClass())) {
                        accepted.put(key, content.get(key));
                    }
                }
            } catch (JSONException e) {
            }
        }
        // The accepted keys go back through content using CryptoUtil.copyFields, the same helper
        // decryptInto uses to fill its target.
        CryptoUtil.copyFields(content, accepted);
        return 0;
    }

    // Applies the accepted keys of content onto the local data and puts the result into content.
    final int updateFields(JSONObject content) {
        JSONObject localD = new JSONObject();
        JSONObject serverD = new JSONObject();
        int result = this.decryptInto(this.localData, localD);
        if (result != 0) {
            return result;
        }
        result = this.decryptInto(this.serverData, serverD);
        if (result != 0) {
            return result;
        }
        int noKeys = content.length();
        JSONArray names = content.names();
        String key = null;
        for (int i = 0; i < noKeys; i++) {
            try {
                key = names.getString(i);
            } catch (JSONException e) {
            }
            try {
                if (key != null) {
                    // Same filter as mergeFields, but accepted values overwrite a decrypted copy
                    // of the local data. As a result, the object copied into content is the whole
                    // local profile with the changes. localData itself is not re-encrypted here;
                    // the caller's later refreshProfile replaces it.
                    if (key.indexOf("_") == 0 || serverD.get(key) != null && content.get(key).getClass().isAssignableFrom(serverD.get(key).getClass())) {
                        localD.put(key, content.get(key));
                    }
                }
            } catch (JSONException e) {
            }
        }
        CryptoUtil.copyFields(content, localD);
        return 0;
    }

    /**
     * Returns -28 before initialization, a decryptInto error, or -27 when the key is missing (get
     * throws for it); on success the value is copied into destination and 0 is returned.
     */
    public final int getField(String someKey, JSONObject destination) {
        if (!this.initialized) {
            return -28;
        }
        JSONObject temp = new JSONObject();
        int res = this.decryptInto(this.localData, temp);
        if (res != 0) {
            return res;
        }
        try {
            if (temp.get(someKey) != null) {
                destination.put(someKey, temp.get(someKey));
                return res;
            }
        } catch (JSONException e) {
        }
        return -27;
    }

    public final int getLocalData(JSONObject dest) {
        if (!this.initialized) {
            return -28;
        }
        // On -24, dest is left unchanged.
        return this.decryptInto(this.localData, dest);
    }

    // params[0] is the operation code; the rest are its arguments.
    public boolean startOperation(Object[] params) {
        // Returns false without starting anything while another operation runs. pendingOp is set
        // before the thread starts because ProfileWorker.run reads it, not params[0], to choose
        // the work.
        if (CloudProfile.busy) {
            return false;
        }
        CloudProfile.busy = true;
        CloudProfile.pendingOp = ((Integer) params[0]).intValue();
        new ProfileWorker(this, params).start();
        return true;
    }

    /**
     * Statuses above 200 become the result code. Anything 200 or below counts as success and
     * stores r.key as the body for refreshProfile. A null response gives -1 and leaves savedJson
     * as it was.
     */
    static void applyResponse(HttpResponse r) {
        if (r == null) {
            CloudProfile.resultCode = -1;
            return;
        }
        if (r.statusCode > 200) {
            CloudProfile.resultCode = r.statusCode;
        } else {
            CloudProfile.resultCode = 0;
            CloudProfile.savedJson = r.key;
        }
    }
}
