/*
 * Launches the app against a ServiceServer whose profile carries a game ban, with token, version
 * and permission all answered normally. Loading ends on SelectGameActivity after fetching the
 * ban's text asset exactly once, setting gameBanned and the saved flag, and showing the message in
 * the dialog.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.ServiceServer;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GameBanTest {
    @Test
    public void aGameBanInTheProfileIsCheckedWhileLoadingAndTheListShowsItsMessage() throws Exception {
        ServiceServer service = new ServiceServer();
        service.reply("/token", 200, "{\"access_token\":\"tok-6\"}");
        service.reply("/version", 200, "{\"status\":\"current\"}");
        service.reply("/permission", 200, "{}");
        // The ban names an asset and a text id, and the text shown is looked up in that asset
        // under the id and the "en" language.
        service.profile = "{\"banned_from\":{\"game\":{\"message\":{\"asset_name\":\"ban_cheat\",\"text_id\":\"cheat\"}}}}";
        service.reply("/assets/ban_cheat", 200, "{\"cheat\":{\"en\":\"Banned from this game for cheating.\"}}");
        StartProgram app = new StartProgram();
        assertTrue(app.launch());

        assertTrue(app.top() instanceof SelectGameActivity);
        // Exactly one GET shows the asset was fetched during launch and not again afterwards.
        assertEquals(1, service.count("GET /assets/ban_cheat"));
        assertTrue(GameState.gameBanned);
        assertTrue(ActivityProvider.getPrefBoolean("save_banned", false, "com.solsatra.android.GloftEA91"));
        assertEquals("Banned from this game for cheating.",
                ((TextView) StartProgram.dialog().findViewById(R.id.tvMess)).getText().toString());
    }
}
