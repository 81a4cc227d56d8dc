/*
 * Launches the app and moves through the game carousel with the arrow buttons and the seek bar,
 * checking the shown game name, the seek bar progress and the pager position.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CarouselTest {
    @Test
    public void theArrowsAndTheSeekBarMoveThroughTheGamesAndTheArrowsWrapAround() {
        StartProgram app = new StartProgram();
        app.launch();
        TextView name = app.top().findViewById(R.id.tv_game_name);
        SeekBar seekBar = app.top().findViewById(R.id.seekbar);

        app.act("press:iv_arrow_right");
        assertEquals("brain", name.getText().toString());
        // From index 1, two left presses go to index 0 and then wrap round to the last game.
        app.act("press:iv_arrow_left");
        app.act("press:iv_arrow_left");
        assertEquals(SelectGameActivity.gameNames[SelectGameActivity.gameCount - 1], name.getText().toString());
        // The arrows keep the seek bar in step: it shows the last index, gameCount - 1.
        assertEquals(SelectGameActivity.gameCount - 1, seekBar.getProgress());

        // Moving the seek bar drives the pager in the other direction too: progress 2 shows
        // bubble.
        seekBar.setProgress(2);
        assertEquals("bubble", name.getText().toString());
        // The pager item is taken modulo gameCount, so the pager's own index may run past the game
        // count.
        assertEquals(2, SelectGameActivity.gamePager.getCurrentItem() % SelectGameActivity.gameCount);
    }
}
