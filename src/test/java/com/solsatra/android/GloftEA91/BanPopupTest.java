/*
 * Launches the whole app against a local ServiceServer whose /permission endpoint answers 403,
 * then checks the ban the app records and the popup it shows. All replies are registered before
 * StartProgram is launched. After the accept button is pressed, the test waits for banMessage to
 * fill, then opens settings and goes back, which brings up the popup. Pressing the popup's
 * customer-care button must start an ACTION_VIEW intent whose URL carries the BANNED category and
 * the "en" language.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.ServiceServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BanPopupTest {
    @Test
    public void aPlayerWhosePermissionTheServiceRefusesSeesTheBanPopupWithItsSupportLink() throws Exception {
        ServiceServer service = new ServiceServer();
        service.reply("/token", 200, "{\"access_token\":\"tok-2\"}");
        service.reply("/version", 200, "{\"status\":\"current\"}");
        service.reply("/permission", 403, "");
        service.reply("/files/ban_tool_custom_messages", 200,
                "{\"permission_removal_text\":{\"en\":\"Your account is closed.\\nSee customer care.\"}}");
        StartProgram app = new StartProgram();
        assertTrue(app.launch());
        app.act("press:ibtn_Accept");
        // The ban message is filled in the background, so the test waits until it is no longer
        // empty.
        OnlineStartTest.await(() -> !GameState.banMessage.equals(""));
        assertTrue(GameState.latamFlag);
        assertTrue(ActivityProvider.getPrefBoolean("save_banned_from_permission", false, "com.solsatra.android.GloftEA91"));

        app.act("press:buttonSetting");
        // Going into settings and back is the path that makes the ban popup appear.
        app.act("back");
        Dialog popup = StartProgram.dialog();
        assertNotNull(popup);
        assertEquals("Your account is closed.\nSee customer care.",
                ((TextView) popup.findViewById(R.id.tvMess)).getText().toString());
        popup.findViewById(R.id.btnCC).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getData().toString();
        // The URL is passed as the assertion message so a failure prints the link that was built.
        assertTrue(url, url.contains("ctg=BANNED&") && url.endsWith("&lg=en&extra_14=0"));
    }
}
