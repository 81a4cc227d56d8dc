/*
 * Walks the launcher's option screens through StartProgram: the game settings toggle sound and
 * vibration, store them as preferences and, once back in the game list, leave the games' static
 * mute flags set; the licence link and the customer care entry open SupportWebView with a page
 * address carrying the language; about shows the version, and the help pager moves between three
 * pages in both directions while its dots follow. Helpers read a TextView's text, a launcher
 * preference, the WebView's last loaded address, the help page on show and a dot's drawable
 * resource.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.solsatra.android.GloftEA91.MCGalienquarantine.QuarantineEngine;
import com.solsatra.android.GloftEA91.MCGheroofsparta.GloftSPAW;
import com.solsatra.android.wrapper.ActivityProvider;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MenuOptionTest {
    @Test
    public void soundAndVibrationTurnedOffInTheGameSettingsAreSavedAndTheListMutesTheGames() {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        app.act("press:buttonSetting");
        assertTrue(app.top() instanceof MenuOptionActivity);

        // Opens the game settings panel within MenuOptionActivity, then flips each switch once
        // from its default on.
        app.act("press:ibtn_setting");
        app.act("press:ibtn_sound");
        app.act("press:ibtn_vibration");
        assertEquals("Sound: OFF", text(app.top(), R.id.tv_sound));
        assertEquals("Vibration: OFF", text(app.top(), R.id.tv_vibration));
        assertEquals("off", pref("save_game_sound"));
        assertEquals("off", pref("save_game_vibration"));
        assertFalse(ActivityProvider.vibrationOn);

        // The first back only swaps the settings panel for the option panel; the second leaves the
        // activity.
        app.act("back");
        assertEquals(View.GONE, app.top().findViewById(R.id.layout_gamesetting).getVisibility());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.layout_option).getVisibility());
        app.act("back");
        assertTrue(app.top() instanceof SelectGameActivity);
        // Returning to the list leaves the saved sound choice in these game classes' statics.
        assertTrue(GloftSPAW.paused2);
        assertTrue(QuarantineEngine.soundMuted);
    }

    @Test
    public void theLicencePopupsAndTheOptionsLinksOpenTheirPagesInTheLanguageAndBackLeavesThem() {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:tvUELA");
        assertEquals("https://legal.example/eula?lang=en", loadedUrl(app.top()));
        app.act("back");
        assertTrue(app.top() instanceof SelectGameActivity);

        app.act("press:ibtn_Accept");
        app.act("press:buttonSetting");
        app.act("press:ibtn_cc");
        assertEquals("CC", app.top().getIntent().getStringExtra("KeyCC"));
        String url = loadedUrl(app.top());
        // The address is passed as the message so a failure shows it; only its fixed start and the
        // trailing language are checked.
        assertTrue(url, url.startsWith("https://support.example/?from=EA91&ctg=SUPPORT&game=EA91&ver=1.2.4&"));
        assertTrue(url, url.endsWith("&lg=en"));
        app.act("back");
        assertTrue(app.top() instanceof MenuOptionActivity);
    }

    @Test
    public void aboutShowsTheVersionAndTheHelpPagerWrapsAroundItsThreePagesWithItsDots() {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        app.act("press:buttonSetting");
        app.act("press:ibtn_about");
        // The version stands on its own line within the about text.
        assertTrue(text(app.top(), R.id.tv_AboutContent).contains("\n1.2.4\n"));
        app.act("back");

        app.act("press:ibtn_help");
        MenuHelpActivity help = (MenuHelpActivity) app.top();
        ViewPager pager = help.findViewById(R.id.helpPager);
        assertEquals(R.string.help_page_1, shownPage(help, pager));
        // Each page change is followed by a wait so the pager can settle before the fragment is
        // read.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        app.act("wait:1000");
        assertEquals(R.string.help_page_2, shownPage(help, pager));
        assertEquals(R.drawable.round_seek_bar_secondary, dot(help, R.id.seek_bar_1));
        assertEquals(R.drawable.round_seek_bar_control, dot(help, R.id.seek_bar_2));
        // From the second page, two steps back lands on the third, so the pager wraps past the
        // first; the dot of the page just left goes back to secondary and the shown page's dot
        // takes the control drawable.
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        app.act("wait:1000");
        assertEquals(R.string.help_page_3, shownPage(help, pager));
        assertEquals(R.drawable.round_seek_bar_secondary, dot(help, R.id.seek_bar_2));
        assertEquals(R.drawable.round_seek_bar_control, dot(help, R.id.seek_bar_3));
        app.act("press:buttonBack");
        assertTrue(app.top() instanceof MenuOptionActivity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        return ActivityProvider.getPrefString(key, "", "com.solsatra.android.GloftEA91");
    }

    private static String loadedUrl(Activity activity) {
        assertTrue(activity instanceof SupportWebView);
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The text id of the page the pager shows (FragmentPagerAdapter tags each page with its position). */
    private static int shownPage(FragmentActivity activity, ViewPager pager) {
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.helpPager + ":" + pager.getCurrentItem()).getView();
        String shown = ((TextView) page.findViewById(R.id.tv_help_page)).getText().toString();
        // Maps the shown text back to its string id by comparing with each of
        // HelpPageFragment.pageTexts; 0 means no match, which fails the caller's assertEquals.
        for (int id : HelpPageFragment.pageTexts) {
            if (activity.getString(id).equals(shown)) {
                return id;
            }
        }
        return 0;
    }

    private static int dot(Activity activity, int id) {
        // The resource id the ImageView's drawable was created from, read through its Robolectric
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
