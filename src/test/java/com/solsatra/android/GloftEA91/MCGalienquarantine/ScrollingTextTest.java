package com.solsatra.android.GloftEA91.MCGalienquarantine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The story box: 7 frames to slide in, the delay spread over the pages of each text, 7 frames to
 * slide out and one to close; with no delay it waits for a key and holds the softkey bar.
 */
@RunWith(AppTestRunner.class)
public class ScrollingTextTest {
    private static int pages(int text) {
        String shown = GameCanvas.getString(text);
        if (shown.charAt(0) == '#') {
            shown = shown.substring(2);
        }
        int lines = GameCanvas.fonts[3].wrapText(shown, GameCanvas.getLayoutValue(15, 5, 5))[0];
        return (lines - 1) / ScrollingText.levelCount + 1;
    }

    /** Updates until the box closes; returns how many updates it stayed active. */
    private static int run(ScrollingText box) {
        int updates = 0;
        while (box.isActive() && updates < 10000) {
            box.update();
            updates++;
        }
        return updates;
    }

    @Test
    public void theDelayIsSpreadOverThePagesAndTheTextsFollowEachOther() {
        ScrollingText box = new ScrollingText();
        box.start(GameCanvas.fonts[3], 0, 0, 1);
        int pages = pages(0);
        assertTrue(pages > 1);

        box.start(GameCanvas.fonts[3], 0, 0, 20 * pages);
        assertFalse(box.isExpired());
        assertEquals(7 + 20 * pages + 8, run(box));

        // Above 1000 the delay counts from 1000.
        box.start(GameCanvas.fonts[3], 0, 0, 1000 + 20 * pages);
        assertEquals(7 + 20 * pages + 8, run(box));

        assertEquals(1, pages(1));
        assertEquals(1, pages(2));
        box.start(GameCanvas.fonts[3], 1, 2, 40);
        assertEquals(7 + 40 + 40 + 8, run(box));
    }

    @Test
    public void withNoDelayTheBoxWaitsForAKeyAndHoldsTheSoftkeyBar() {
        GameCanvas.softkeyBar = new Viewport(0, 300, 240, 20, 0);
        ScrollingText box = new ScrollingText();
        box.start(GameCanvas.fonts[3], 0, 2, 0);
        assertTrue(box.isExpired());
        assertTrue(GameCanvas.softkeyBar.locked);
        for (int i = 0; i < 200; i++) {
            box.update();
        }
        assertTrue(box.isActive());
        assertTrue(GameCanvas.softkeyBar.locked);
    }
}
