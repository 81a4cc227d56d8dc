/*
 * Checks the cloud profile operations of CloudProfile against a local ServiceServer: creating,
 * refetching and reading the profile, refusing bad values and an empty profile, and loading a game
 * ban into GameState and saved preferences. Each test starts signed out with a reset profile and
 * stops its server afterwards. Operations run in the background, so every call goes through run,
 * which waits on the shared busy and hasResult statics. Sign-in is simulated by handing
 * AccessTokens a token response directly.
 */
package com.solsatra.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.GloftEA91.GameState;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.AccessTokens;
import com.solsatra.http.ServiceServer;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class CloudProfileTest {
    /**
     * Preference file that ActivityProvider reads and writes the saved ban flag, ban message and
     * language in.
     */
    private static final String PREFS = "com.solsatra.android.GloftEA91";
    private ServiceServer service;

    @Before
    public void signedOutWithNoProfile() throws Exception {
        ActivityProvider.setActivity(Robolectric.setupActivity(Activity.class));
        service = new ServiceServer();
        // An operation left running by an earlier test could still write results, so wait for it
        // before resetting.
        await(() -> !CloudProfile.busy);
        CloudProfile.reset();
        // An empty access token leaves the profile calls signed out.
        AccessTokens.handleTokenResponse("{\"access_token\":\"\"}");
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void theProfileIsCreatedRefreshedAndReadAndBadDataIsRefused() throws Exception {
        // Signed out, operation 0 ends with -21, and with no profile loaded getLocalData answers
        // -28 without filling the object.
        assertEquals(-21, run(0, "player"));
        assertEquals(-28, CloudProfile.getInstance().getLocalData(new JSONObject()));

        AccessTokens.handleTokenResponse("{\"access_token\":\"tok-3\"}");
        assertEquals(0, run(0, "player"));
        // Creating the profile stores one on the server whose total_playtime is 0, and the same
        // value is read back locally.
        assertEquals(0, new JSONObject(service.profile).getInt("total_playtime"));
        JSONObject local = new JSONObject();
        assertEquals(0, CloudProfile.getInstance().getLocalData(local));
        assertEquals(0, local.getInt("total_playtime"));

        // The profile is changed on the server side only, so "fr" can be read back only if
        // operation 1 fetched it again.
        service.profile = "{\"total_playtime\":12,\"language\":\"fr\"}";
        assertEquals(0, run(1));
        JSONObject field = new JSONObject();
        assertEquals(0, CloudProfile.getInstance().getField("language", field));
        assertEquals("fr", field.getString("language"));

        // A value of another type than the profile's is refused and not sent; an empty profile is refused.
        long posts = service.count("POST");
        assertEquals(-31, run(6, new JSONObject().put("level", "high"), "level"));
        assertEquals(posts, service.count("POST"));
        service.profile = "";
        assertEquals(-30, run(1));
    }

    @Test
    public void aGameBanInTheProfileLoadsItsMessageAndALiftedBanClearsIt() throws Exception {
        // The SDK config, a null listener and a saved language of "en" are needed before the ban
        // text can be picked from the asset's per-language map.
        GameState.initSdkConfig();
        ProfileNotifier.setListener(null);
        ActivityProvider.savePreference("save_game_language", "en", PREFS);
        AccessTokens.handleTokenResponse("{\"access_token\":\"tok-4\"}");
        service.profile = "{\"banned_from\":{\"game\":{\"message\":{\"asset_name\":\"ban_cheat\",\"text_id\":\"cheat_text\"}}}}";
        service.reply("/assets/ban_cheat", 200, "{\"cheat_text\":{\"en\":\"Banned for cheating.\"}}");
        assertEquals(0, run(0, "player"));

        // checkBanStatus finishes in the background, so the test polls the last preference it
        // writes before checking the other fields.
        GameState.checkBanStatus();
        // The saved message is the last thing the ban check writes.
        await(() -> ActivityProvider.getPrefString("save_ban_message", "", PREFS).equals("Banned for cheating."));
        assertEquals("Banned for cheating.", GameState.banMessage);
        assertTrue(GameState.gameBanned);
        assertTrue(ActivityProvider.getPrefBoolean("save_banned", false, PREFS));
        assertEquals("Banned for cheating.", ActivityProvider.getPrefString("save_ban_message", "", PREFS));

        // An empty banned_from object, fetched by operation 1, is what lifts the ban.
        service.profile = "{\"banned_from\":{}}";
        assertEquals(0, run(1));
        GameState.checkBanStatus();
        assertFalse(GameState.gameBanned);
        assertFalse(GameState.bannedSaved);
        assertEquals("", GameState.banMessage);
        assertFalse(ActivityProvider.getPrefBoolean("save_banned", true, PREFS));
    }

    /** Starts a profile operation once none runs, waits for it and returns its result code (left unconsumed). */
    private static int run(Object... params) throws InterruptedException {
        // Waiting for busy to clear keeps the start from overlapping an operation that is still
        // running.
        await(() -> !CloudProfile.busy);
        // Clearing hasResult first keeps the wait below from returning at once on a flag left by
        // the previous operation.
        CloudProfile.hasResult = false;
        assertTrue(CloudProfile.getInstance().startOperation(params));
        await(() -> CloudProfile.hasResult);
        return CloudProfile.getResultCode();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts once more so a condition
     * that never held fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
