/*
 * Moves the carousel to bubble and taps the info icon twice through StartProgram. The first tap
 * moves bubble to the front of gameNames and saves it in the bookmark list. The second tap takes
 * it back out and empties the saved list.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.wrapper.ActivityProvider;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class BookmarkTest {
    @Test
    public void theInfoIconBookmarksTheCurrentGameFirstAndSavesItAndASecondTapRemovesIt() {
        StartProgram app = new StartProgram();
        app.launch();
        // Two right arrows from the start move the current game to index 2, which is bubble.
        app.act("press:iv_arrow_right");
        app.act("press:iv_arrow_right");

        app.act("press:splash_info");
        assertEquals("bubble", SelectGameActivity.gameNames[0]);
        assertEquals("alienquarantine", SelectGameActivity.gameNames[1]);
        assertEquals(Arrays.asList("bubble"), saved());

        // Bubble now sits at index 0, so the current index is set there so that the second tap
        // acts on bubble again.
        SelectGameActivity.currentIndex = 0;
        app.act("press:splash_info");
        assertEquals("alienquarantine", SelectGameActivity.gameNames[0]);
        // Once removed, bubble goes back to index 2 in the list.
        assertEquals("bubble", SelectGameActivity.gameNames[2]);
        assertEquals(Arrays.asList(), saved());
    }

    /**
     * Reads the saved bookmark list back from preferences, with null as the default when nothing
     * is stored.
     */
    private static ArrayList saved() {
        return ActivityProvider.loadList("GAME_NAME_LIST_BOOKMARKED", null, "com.solsatra.android.GloftEA91");
    }
}
