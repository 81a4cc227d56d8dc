package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.solsatra.android.GloftEA91.MCGmiaminights2.GameEngine;
import com.solsatra.android.GloftEA91.MCGmiaminights2.GloftMMN2;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the miaminights2 entry (index 9) starts GloftMMN2, which shows its engine; a pause and
 * resume keeps that engine, quitting drops it, so a second Play builds a new one.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiamiNightsPlayTest {
    @Test
    public void playShowsTheEngineResumeKeepsItQuitEndsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(9);
        assertTrue(app.top() instanceof GloftMMN2);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof GameEngine);
        assertSame(GloftMMN2.gameEngine, first);
        assertTrue(first.getView().isShown());

        GloftMMN2.instance.stopGame();
        GloftMMN2.instance.startGame();
        assertSame(first, GloftMMN2.gameEngine);
        assertSame(first, ClassicControls.getGameCanvas());

        app.act("back");
        assertNotNull(StartProgram.dialog());
        Activity game = app.top();
        app.act("press:ibtn_yes");
        assertTrue(game.isFinishing() || game.isDestroyed());
        assertEquals(SelectGameActivity.class, app.top().getClass());

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftMMN2);
        GameScreen second = ClassicControls.getGameCanvas();
        assertTrue(second instanceof GameEngine);
        assertNotSame(first, second);
    }
}
