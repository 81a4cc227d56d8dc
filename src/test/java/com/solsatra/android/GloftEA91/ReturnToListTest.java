/*
 * Opens the list, moves right twice, and presses splash_info. It then snapshots gameNames, whose
 * first entry is now bubble. After playing and quitting, it checks that the same list activity is
 * back on top, the names are unchanged and in the same order, and the number of distinct names
 * equals gameCount.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import javax.microedition.midlet.MidletActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Back from a game through the loading screen to the list that was open, which keeps each game once. */
@RunWith(AppTestRunner.class)
public class ReturnToListTest {
    @Test
    public void aBookmarkedGamePlayedAndQuitComesBackToTheSameListWithEachGameOnce() {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        Activity list = app.top();
        app.act("press:iv_arrow_right");
        app.act("press:iv_arrow_right");
        app.act("press:splash_info");
        // The array is cloned so the snapshot cannot change if the list later rewrites gameNames
        // in place.
        List<String> names = Arrays.asList(SelectGameActivity.gameNames.clone());
        assertEquals("bubble", names.get(0));

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof MidletActivity);
        app.quit();
        assertSame(list, app.top());
        assertEquals(names, Arrays.asList(SelectGameActivity.gameNames));
        assertEquals(SelectGameActivity.gameCount, new HashSet<>(names).size());
    }
}
