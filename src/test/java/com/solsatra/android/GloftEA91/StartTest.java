/*
 * Launches the app through StartProgram and checks that it settles on the game list, showing
 * alienquarantine first with the licence popup over it. Once the popup is accepted, it is gone.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void startReachesTheGameListShowingTheFirstGameAndTheLicencePopupOnlyOnTheFirstRun() {
        StartProgram app = new StartProgram();
        assertTrue(app.launch());
        assertTrue(app.top() instanceof SelectGameActivity);
        assertEquals("alienquarantine", ((TextView) app.top().findViewById(R.id.tv_game_name)).getText().toString());

        assertNotNull(StartProgram.dialog().findViewById(R.id.ibtn_Accept));
        app.act("press:ibtn_Accept");
        assertNull(StartProgram.dialog());
        // A newly built list shows no popup either, so the acceptance outlasts the activity that
        // took it.
        Robolectric.buildActivity(SelectGameActivity.class).setup();
        assertNull(StartProgram.dialog());
    }
}
