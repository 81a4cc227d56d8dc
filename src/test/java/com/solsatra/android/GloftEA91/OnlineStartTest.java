/*
 * Drives the list's sign-in against a ServiceServer whose replies are set per path and whose
 * requests it counts. First, every /token request gets a 500, and the test waits until each
 * start-up has ended signed out. Then it sets successful replies and sends the list to settings
 * and back to start another try. It checks the token, the data-centre preference, the update
 * status, the launch threshold, the profile created on the service and that no ban popup appears.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.analytics.CloudProfile;
import com.solsatra.analytics.ProfileNotifier;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.AccessTokens;
import com.solsatra.http.ServiceServer;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OnlineStartTest {
    @Test
    public void theListSignsInOnceTheServiceAnswersAndAppliesItsReplies() throws Exception {
        ServiceServer service = new ServiceServer();
        // An empty 500 for /token makes every sign-in try fail.
        service.reply("/token", 500, "");
        StartProgram app = new StartProgram();
        assertTrue(app.launch());
        app.act("press:ibtn_Accept");
        // The service fails: each start-up begun ends (reply 3) signed out, and the list tries again when it is back.
        await(() -> service.count("/permission") == service.count("/token")
                && "1001".equals(ProfileNotifier.getInstance().requestId) && CloudProfile.getResultCode() == -21);
        // The counts must still match after another half second, so no further start-up is left
        // half done.
        Thread.sleep(500);
        assertEquals(service.count("/permission"), service.count("/token"));
        assertFalse(AccessTokens.isInitialized());
        assertTrue(GameState.initStarted);

        // The data centre id dc7 from this reply is later sent as a query parameter with the
        // profile requests.
        service.reply("/datacenters", 200, "[{\"name\":\"eu-west\",\"_datacenter_id\":\"dc7\"}]");
        service.reply("/token", 200, "{\"access_token\":\"tok-1\"}");
        service.reply("/version", 200, "{\"status\":\"optional\",\"version\":\"1.2.5\"}");
        service.reply("/permission", 200, "{}");
        service.reply("/files/NVS.JSON", 200, "{\"launch\":\"7\"}");
        // Leaving the list and coming back is what makes it try the start-up again.
        app.act("press:buttonSetting");
        app.act("back");
        await(() -> ProfileNotifier.getInstance().feedLoaded && GameState.configReceived);

        assertTrue(AccessTokens.isInitialized());
        assertEquals("tok-1", AccessTokens.getAccessToken());
        assertEquals("eu-west", ActivityProvider.getPrefString("data_center", "", "com.solsatra.android.GloftEA91"));
        // A version status of "optional" gives update status 1.
        assertEquals(1, AutoUpdate.getUpdateStatus());
        // The launch value "7" in NVS.JSON ends up both as the list's threshold and as a stored
        // preference.
        assertEquals(7, SelectGameActivity.launchThreshold);
        assertEquals(7, ActivityProvider.getIntPreference("num_launch_on_server", 0));
        // The profile was missing: it is made on the service and read back, asked for in the player's name.
        assertEquals(0, new JSONObject(service.profile).getInt("total_playtime"));
        // The count key joins the method, the path with the dc7 id and the bearer token, so it
        // counts only requests made with the new token.
        assertTrue(service.count("GET /profile?datacenter=dc7 Bearer tok-1") >= 2);
        JSONObject local = new JSONObject();
        assertEquals(0, CloudProfile.getInstance().getLocalData(local));
        assertEquals(0, local.getInt("total_playtime"));

        // Not banned: no ban popup when the player comes back to the list.
        app.act("press:buttonSetting");
        app.act("back");
        // Either no dialog is open at all, or the open one has no btnCC button.
        assertTrue(StartProgram.dialog() == null || StartProgram.dialog().findViewById(R.id.btnCC) == null);
        assertFalse(GameState.latamFlag);
        assertEquals("", GameState.banMessage);
    }

    /**
     * Polls every 50 ms up to 200 times, about 10 s, then asserts the condition once more so a
     * timeout fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
