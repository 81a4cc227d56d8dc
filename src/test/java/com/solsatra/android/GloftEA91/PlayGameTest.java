/*
 * Picks heroofsparta on the list and plays it. It checks that the game's view is 240 by 320 scaled
 * by gameScale. It holds the d-pad up key and draws the whole window to check that the centre of
 * the canvas is black and that the game reports key 1 as held. Back then opens the quit dialog,
 * and yes returns to SelectGameActivity.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.solsatra.android.GloftEA91.MCGheroofsparta.GloftSPAW;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.QuitDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGameTest {
    @Test
    public void playRunsTheGameOnItsScaledCanvasWithKeysAndYesOnTheQuitDialogReturnsToTheList() {
        StartProgram app = new StartProgram();
        assertTrue(app.launch());
        app.act("press:ibtn_Accept");
        // Seven right arrows from the first entry land on heroofsparta, so a change in the list's
        // order changes this count.
        for (int i = 0; i < 7; i++) {
            app.act("press:iv_arrow_right");
        }
        assertEquals("heroofsparta", ((TextView) app.top().findViewById(R.id.tv_game_name)).getText().toString());

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftSPAW);
        View canvas = ClassicControls.getGameCanvas().getView();
        // The scaled size is cast to int, which truncates; for example, gameScale 1.5 gives 360 by
        // 480.
        assertEquals((int) (240 * ClassicControls.gameScale), canvas.getWidth());
        assertEquals((int) (320 * ClassicControls.gameScale), canvas.getHeight());

        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        View screen = app.top().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole decor view is drawn, so the canvas centre is found in window coordinates
        // through getLocationInWindow.
        screen.draw(new Canvas(shot));
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        // The game clears its screen to black; the frame around it is not black.
        assertEquals(Color.BLACK, shot.getPixel(at[0] + canvas.getWidth() / 2, at[1] + canvas.getHeight() / 2));
        // Only ACTION_DOWN was sent, so the game's key 1, reached from d-pad up, is still held.
        assertTrue(com.solsatra.android.GloftEA91.MCGheroofsparta.GameCanvas.isHeld(1));

        app.act("back");
        assertTrue(StartProgram.dialog() instanceof QuitDialog);
        app.act("press:ibtn_yes");
        assertTrue(app.top() instanceof SelectGameActivity);
    }
}
