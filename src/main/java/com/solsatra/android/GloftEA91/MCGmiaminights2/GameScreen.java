/*
 * A camera capture screen runs as a small state machine held in static fields. The constructor
 * switches the engine screen and starts a VideoPlayer, which shows the live view (state 2). A
 * confirm key there tries to take a snapshot (state 3) and shows it for approval (state 1), and
 * pressing it again turns the snapshot into the engine texture. The cancel key either leaves the
 * screen or throws the snapshot away and goes back to the live view. exitToMenu releases the
 * player and hands the display back to the engine canvas.
 */
package com.solsatra.android.GloftEA91.MCGmiaminights2;

import javax.microedition.controls.Graphics;

public final class GameScreen extends javax.microedition.controls.GameCanvas
{
    /**
     * Size of the captured thumbnail, which paint centers in state 1.
     */
    private static int thumbWidth = 48;
    private static int thumbHeight = 64;

    /**
     * Set by hideNotify. While it is set, keyPressed ignores input, and startVideo clears it
     * again.
     */
    public static boolean paused = false;
    public static VideoPlayer videoPlayer = null;
    /**
     * 0 after leaving, 1 showing a captured frame, 2 live view, 3 while a capture is in progress.
     */
    public static int state = 0;
    /**
     * The first paint in state 2 draws nothing and only asks for another repaint.
     */
    public static boolean firstFrame = true;

    public GameScreen()
    {
        GameEngine.mode = 1;
        GameEngine.screen = 15;
        startVideo();
    }
    /**
     * The player is released before its reference is dropped, and event 98,4 is posted after the
     * engine canvas is back on the display. Callers need a non-null videoPlayer.
     */
    private void exitToMenu() {
        videoPlayer.release();
        videoPlayer = null;
        state = 0;
        invalidateView();        
        GloftMMN2.display.setGameCanvas((javax.microedition.controls.GameScreen) GloftMMN2.gameEngine);
        GameEngine.postEvent(98, 4);
    }

    /**
     * A player is built only when none exists, so coming back from a pause reuses the current
     * player.
     */
    private void startVideo()
    {
        if (state == 2)
        {
            state = 2;
            firstFrame = true;
        }

        if (videoPlayer == null)
        {
            state = 2;
            firstFrame = true;
            videoPlayer = new VideoPlayer(this);
        }

        invalidateView();

        paused = false;
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (paused) return;

        // Turns the platform key code into a single bit flag. Codes not listed leave key at 0, so
        // the second switch does nothing and only the final repaint happens.
        int key = 0;
        switch (keyCode) {
        case -7:
            key = 8192;
            break;
        case -6:
            key = 4096;
            break;
        case -5:
            key = 262144;
            break;
        case -4:
            key = 65536;
            break;
        case -3:
            key = 32768;
            break;
        case -2:
            key = 131072;
            break;
        case -1:
            key = 16384;
            break;
        case 23:
            key = 524288;
            break;
        case 24:
            key = 1048576;
            break;
        case 48:
            key = 1;
            break;
        case 49:
            key = 2;
            break;
        case 50:
            key = 4;
            break;
        case 51:
            key = 8;
            break;
        case 52:
            key = 16;
            break;
        case 53:
            key = 32;
            break;
        case 54:
            key = 64;
            break;
        case 55:
            key = 128;
            break;
        case 56:
            key = 256;
            break;
        case 57:
            key = 512;
            break;
        case 42:
            key = 2048;
            break;
        case 35:
            key = 1024;
            break;
        }

        // Keys 32, 4096 and 262144 all act as confirm.
        switch (key) {
        case 32:
        case 4096:
        case 262144:
            if (state != 1) {
                // State 3 is set and repainted before the capture, so the screen shows the plain
                // background while captureFrame runs. On failure the live view comes back.
                state = 3;
                invalidateView();
                if (videoPlayer.captureFrame()) {
                    state = 1;
                    GameEngine.screen = 11;
                } else {
                    state = 2;
                    firstFrame = true;
                    videoPlayer.frame = null;
                    GameEngine.screen = 15;
                }
            } else {
                // A textureId of 0 means no texture exists yet, so one is created; any other value
                // is passed to updateTexture.
                if (GameEngine.textureId == 0) {
                    GameEngine.textureId = GameEngine.createTexture(videoPlayer.frame);
                } else {
                    GameEngine.updateTexture(videoPlayer.frame, GameEngine.textureId);
                }
                exitToMenu();
            }
            break;
        case 8192:
            // Outside state 1 this leaves the screen with textureId -1. In state 1 it throws away
            // the snapshot and goes back to the live view.
            if (state != 1) {
                GameEngine.textureId = -1;
                exitToMenu();
            } else {
                state = 2;
                firstFrame = true;
                videoPlayer.frame = null;
                GameEngine.screen = 15;
            }
            break;
        }
        invalidateView();
    }

    @Override
    public final void paint(Graphics gfx) {
        int thumbY;
        int thumbX;
        boolean menuOpen = true;

        gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

        switch (state) {
        case 0:
            gfx.setColor(0);
            break;
        case 1:
            gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            gfx.setColor(0xFF510045);
            gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            // With no frame, state 1 shows only the background fill.
            if (videoPlayer.frame != null) {
                // Centers the thumbnail and moves it 40 pixels down, with a one-pixel border
                // around it; a screen width of 240 gives x=(240-48)>>1=96.
                thumbX = (GameEngine.screenWidth - thumbWidth) >> 1;
                thumbY = ((GameEngine.screenHeight) - thumbHeight) >> 1;
                gfx.setColor(0xFFFFFF);
                gfx.drawRect(thumbX - 1, (thumbY - 1) + 40, thumbWidth + 1, thumbHeight + 1);
                thumbY = (GameEngine.screenHeight - thumbHeight) >> 1;
                thumbX = (GameEngine.screenWidth - thumbWidth) >> 1;
                gfx.drawImage(videoPlayer.frame, thumbX, thumbY + 40, 0);
                GameEngine.menuVisible = true;
                GameEngine.drawBackground(gfx);
                GameEngine.drawHud(gfx);
                GameEngine.drawButtons(gfx, 8, true);
                GameEngine.drawOverlay(gfx);
                GameEngine.setFont(0);
                GameEngine.drawString(gfx, GameEngine.getString(GameEngine.strings, 2), GameEngine.screenWidth >> 1, 44, 1);
                GameEngine.setFont(1);
                GameEngine.drawString(gfx, GameEngine.getString(GameEngine.strings, 1), GameEngine.screenWidth >> 1, 8, 1);
                gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            }
            break;
        case 2:
            if (firstFrame) {
                firstFrame = false;
                invalidateView();
            } else {
                GameEngine.menuVisible = menuOpen;
                gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                gfx.setColor(0xFF510045);
                gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                GameEngine.drawBackground(gfx);
                GameEngine.drawHud(gfx);
                GameEngine.drawButtons(gfx, 8, menuOpen);
                GameEngine.drawOverlay(gfx);
                GameEngine.setFont(1);
                GameEngine.drawString(gfx, GameEngine.getString(GameEngine.strings, 0), GameEngine.screenWidth >> 1, 8, 1);
                gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            }
            break;
        case 3:
            gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            gfx.setColor(0xFF510045);
            gfx.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            GameEngine.drawBackground(gfx);
            GameEngine.drawHud(gfx);
            break;
        }
        gfx.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        VideoPlayer.setFrozen(state != 1);
    }

    @Override
    public final void hideNotify() {
        paused = true;
    }

    @Override
    public final void showNotify() {
        // Coming back after hideNotify rebuilds the view through startVideo, which also clears
        // paused.
        if (paused) startVideo();
        paused = false;
    }
}
