package com.solsatra.http;

import android.util.Base64;

import com.solsatra.online.http.Engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client of the online service: the game's identity, the access token and the service's URLs.
 * No server is built in: every URL is empty by default, and a call whose URL is empty is not made
 * (an asynchronous request gets no reply, a synchronous one returns null, "no response"), so the
 * app runs with no network. Set the URLs to talk to a server.
 *
 * Replies of the asynchronous requests go to the response handler by id: 0 data-center list,
 * 1 version status, 2 permission check, 3 start-up finished, 4 access token, 5 a file (the launch
 * config) or the ban asset, 6 the permission ban's messages file.
 */
public final class AccessTokens {
    // GET: a JSON array of {"name", "_datacenter_id"} (id 0).
    public static String dataCentersUrl = "";
    // POST of the identity as a form: {"access_token"} (id 4).
    public static String authUrl = "";
    // GET: {"status", "version"} (id 1); 403 when this version may no longer run.
    public static String versionUrl = "";
    // GET: 403 when the player has lost the permission to play (id 2).
    public static String permissionUrl = "";
    // GET <fileUrl><name> (ids 5 and 6).
    public static String fileUrl = "";
    // GET <assetUrl><name> (id 5).
    public static String assetUrl = "";
    // GET, POST ?mode=set|merge, DELETE: the player's profile, a JSON object.
    public static String profileUrl = "";
    // HEAD and GET <popupUrl><name>.zip: the popup archives.
    public static String popupUrl = "";
    // POST: one event, a JSON object.
    public static String eventsUrl = "";

    private static String gameSpace = "";
    private static String productId = "";
    private static String ggi = "";
    private static String version = "";
    private static String platform = "";
    private static String shop = "";
    private static String publicToken = "";
    private static String secret = "";
    private static String accountId = "";
    private static boolean createAccount = false;
    private static String credentialType = "";
    private static String dataCenterName = "";
    private static String dataCenterId = "";
    private static String dataCenter = "";
    private static volatile String accessToken = "";
    private static long serverTimeOffset = 0L;
    private static boolean serverTimeKnown = false;
    private static String versionStatus = null;
    private static String serverVersion = null;
    private static Engine responseHandler = null;
    private static volatile boolean initialized = false;
    private static volatile boolean starting = false;
    private static String banAsset = null;
    // Bodies of the files and assets fetched, by URL, until reset.
    private static HashMap files = new HashMap();

    public static void setGameSpace(String value) {
        gameSpace = value;
    }

    public static void setProductId(String value) {
        productId = value;
    }

    public static void setGgi(String value) {
        ggi = value;
    }

    public static void setVersion(String value) {
        version = value;
    }

    public static void setPlatform(String value) {
        platform = value;
    }

    public static void setShop(String value) {
        shop = value;
    }

    public static void setPublicToken(String value) {
        publicToken = value;
    }

    public static void setSecret(String value) {
        secret = value;
    }

    public static void setAccount(String id, boolean create) {
        accountId = id;
        createAccount = create;
    }

    public static void setCredentialType(String value) {
        credentialType = value;
    }

    public static void setResponseHandler(Engine handler) {
        responseHandler = handler;
    }

    public static void setDataCenterName(String value) {
        dataCenterName = value;
    }

    public static void setDataCenterId(String value) {
        dataCenterId = value;
    }

    // Later requests name the data center set by setDataCenterId.
    public static void applyDataCenter() {
        dataCenter = dataCenterId;
    }

    /**
     * The game's public identity (game space, product id, GGI, platform, then the version and the
     * account when asked) joined with ':' in URL-safe base64.
     */
    public static String createPublicToken(boolean withAccount, boolean withVersion) {
        String text = gameSpace + ":" + productId + ":" + ggi + ":" + platform;
        if (withVersion) {
            text = text + ":" + version;
        }
        if (withAccount) {
            text = text + ":" + accountId;
        }
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    // SHA-256 of the public token, in hex.
    public static String createSecret(String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs the start-up requests on a background thread and returns at once: data centers (0),
     * access token (4), version status (1) and permission (2), then reports 3 with the token
     * request's status. It counts as initialized once a token has come, so a failed start-up is
     * tried again by the next call. Does nothing while a start-up runs or once one has succeeded.
     */
    public static synchronized void initialize() {
        if (starting || initialized) {
            return;
        }
        starting = true;
        new Thread() {
            public void run() {
                request(0, dataCentersUrl, null);
                int status = request(4, authUrl, identityForm());
                request(1, versionUrl, null);
                request(2, permissionUrl, null);
                initialized = hasAccessToken();
                starting = false;
                reply(3, "", status, null);
            }
        }.start();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // Takes the access token from the token reply, {"access_token": ...}.
    public static void handleTokenResponse(String body) {
        try {
            accessToken = new JSONObject(body).getString("access_token");
        } catch (Exception e) {
        }
    }

    public static boolean hasAccessToken() {
        return accessToken != null && accessToken.length() > 0;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getVersionUpdateStatus() {
        return versionStatus;
    }

    // The version the server named in its version reply, or this game's own version.
    public static String getVersionString() {
        return serverVersion != null ? serverVersion : version;
    }

    // The server's clock from the Date of the last reply, or 0 when no reply has come yet.
    public static long getServerTimeMillis() {
        return serverTimeKnown ? System.currentTimeMillis() + serverTimeOffset : 0L;
    }

    // Replies as 6 for the permission ban's messages file and as 5 for any other file.
    public static void fetchFile(String name) {
        fetch("ban_tool_custom_messages".equals(name) ? 6 : 5, fileUrl, name);
    }

    // The next fetchFile of name asks the server again.
    public static void resetFile(String name) {
        synchronized (files) {
            files.remove(fileUrl + name);
        }
    }

    // Replies as 5.
    public static void loadBanAsset(String assetName) {
        banAsset = assetName;
        fetch(5, assetUrl, assetName);
    }

    public static void clearBanAsset() {
        if (banAsset != null) {
            synchronized (files) {
                files.remove(assetUrl + banAsset);
            }
            banAsset = null;
        }
    }

    // tag names the request for the caller; it is not sent.
    public static HttpResponse fetchProfile(String tag) {
        return call("GET", profileUrl, null, null);
    }

    public static HttpResponse postProfile(String body, String mode, String tag) {
        if (profileUrl.length() == 0) {
            return null;
        }
        return call("POST", withParam(profileUrl, "mode", mode), body, "application/json");
    }

    public static HttpResponse deleteProfile(String tag) {
        return call("DELETE", profileUrl, null, null);
    }

    // Only statusCode and etag are filled.
    public static HttpResponse requestEtag(String name) {
        if (popupUrl.length() == 0) {
            return null;
        }
        return call("HEAD", popupUrl + encode(name) + ".zip", null, null);
    }

    public static HttpResponse requestContent(String name) {
        if (popupUrl.length() == 0) {
            return null;
        }
        return call("GET", popupUrl + encode(name) + ".zip", null, null);
    }

    public static HttpResponse postEvent(String event) {
        return call("POST", eventsUrl, event, "application/json");
    }

    private static String identityForm() {
        return "public_token=" + encode(publicToken) + "&secret=" + encode(secret)
                + "&account=" + encode(accountId) + "&create_account=" + createAccount
                + "&credential_type=" + encode(credentialType) + "&game_space=" + encode(gameSpace)
                + "&product_id=" + encode(productId) + "&ggi=" + encode(ggi) + "&version=" + encode(version)
                + "&platform=" + encode(platform) + "&shop=" + encode(shop);
    }

    // A GET, or a form POST when form is not null, whose reply goes to the handler as id. Returns
    // the reply's status, 0 when none came.
    private static int request(int id, String url, String form) {
        if (url.length() == 0) {
            return 0;
        }
        HttpResponse r;
        try {
            r = send(form == null ? "GET" : "POST", url, form, "application/x-www-form-urlencoded");
        } catch (IOException e) {
            reply(id, null, 0, e);
            return 0;
        }
        if (id == 1) {
            try {
                JSONObject status = new JSONObject(r.key);
                versionStatus = status.optString("status", null);
                serverVersion = status.optString("version", null);
            } catch (Exception e) {
            }
        }
        reply(id, r.key, r.statusCode, null);
        return r.statusCode;
    }

    // GETs baseUrl + name on a background thread, or answers from the files kept, and replies as id.
    private static void fetch(final int id, final String baseUrl, final String name) {
        if (baseUrl.length() == 0) {
            return;
        }
        new Thread() {
            public void run() {
                String cached;
                synchronized (files) {
                    cached = (String) files.get(baseUrl + name);
                }
                if (cached != null) {
                    reply(id, cached, 200, null);
                    return;
                }
                HttpResponse r;
                try {
                    r = send("GET", baseUrl + encode(name), null, null);
                } catch (IOException e) {
                    reply(id, null, 0, e);
                    return;
                }
                if (r.statusCode == 200 && r.key != null) {
                    synchronized (files) {
                        files.put(baseUrl + name, r.key);
                    }
                }
                reply(id, r.key, r.statusCode, null);
            }
        }.start();
    }

    private static void reply(int id, String body, int statusCode, Exception error) {
        if (responseHandler != null) {
            responseHandler.onResponse(id, body, statusCode, error);
        }
    }

    // null when url is empty or no reply arrived.
    private static HttpResponse call(String method, String url, String body, String contentType) {
        if (url.length() == 0) {
            return null;
        }
        try {
            return send(method, url, body, contentType);
        } catch (IOException e) {
            return null;
        }
    }

    private static HttpResponse send(String method, String url, String body, String contentType) throws IOException {
        if (dataCenter != null && dataCenter.length() > 0) {
            url = withParam(url, "datacenter", dataCenter);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (hasAccessToken()) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            HttpResponse r = new HttpResponse();
            r.statusCode = connection.getResponseCode();
            r.etag = connection.getHeaderField("ETag");
            long date = connection.getDate();
            if (date > 0L) {
                serverTimeOffset = date - System.currentTimeMillis();
                serverTimeKnown = true;
            }
            if (!"HEAD".equals(method)) {
                InputStream in = r.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        data.write(buffer, 0, n);
                    }
                    in.close();
                    r.data = data.toByteArray();
                    r.key = new String(r.data, "UTF-8");
                }
            }
            return r;
        } finally {
            connection.disconnect();
        }
    }

    private static String withParam(String url, String name, String value) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + encode(value);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
