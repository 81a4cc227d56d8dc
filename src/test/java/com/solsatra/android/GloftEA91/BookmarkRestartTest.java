/*
 * Writes a bookmark list straight to preferences before StartProgram launches, then checks that
 * the game list and the first page shown are built from it.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import com.solsatra.android.wrapper.ActivityProvider;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A fresh process (surefire forks one per test class) that finds bookmarks saved by an earlier run. */
@RunWith(AppTestRunner.class)
public class BookmarkRestartTest {
    @Test
    public void gamesBookmarkedInAnEarlierRunComeFirstSortedByName() {
        // The activity is only built, not started, so that ActivityProvider has one to save
        // preferences through before the app runs.
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
        ActivityProvider.saveList("GAME_NAME_LIST_BOOKMARKED", new ArrayList(Arrays.asList("motocross", "brain")),
                "com.solsatra.android.GloftEA91");

        StartProgram app = new StartProgram();
        app.launch();
        // The list was saved as motocross, brain but comes back sorted as brain, motocross,
        // followed by alienquarantine, the first game that is not bookmarked.
        assertEquals(Arrays.asList("brain", "motocross", "alienquarantine"),
                Arrays.asList(SelectGameActivity.gameNames).subList(0, 3));
        assertEquals("brain", ((TextView) app.top().findViewById(R.id.tv_game_name)).getText().toString());
    }
}
