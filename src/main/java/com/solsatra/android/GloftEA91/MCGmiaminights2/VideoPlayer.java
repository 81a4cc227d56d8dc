/*
 * A device camera capture player is wrapped here. The constructor creates and starts it and keeps
 * its VideoControl in a static field. captureFrame takes a snapshot, may place it on a 480x640
 * canvas, and samples every tenth pixel to fill a 48x64 image in PixelBuffer.pixels, which becomes
 * frame. release closes the player and clears the references.
 */
package com.solsatra.android.GloftEA91.MCGmiaminights2;

import javax.microedition.controls.Image;

public final class VideoPlayer {
    private final static int cellWidth = 48;
    private final static int cellHeight = 64;
    private final static int frameWidth = 480;
    private final static int frameHeight = 640;
    private final static int margin = 24;
    /**
     * These are computed once at class load from GameEngine's screen size. A 240x320 screen gives
     * previewHeight 272, previewWidth ((240<<8)/320*272)>>8=204 and previewX 18.
     */
    private final static int previewHeight = GameEngine.screenHeight - (margin * 2);
    private final static int previewWidth = ((((GameEngine.screenWidth << 8) / GameEngine.screenHeight) * previewHeight) >> 8);
    private final static int previewX = (GameEngine.screenWidth - previewWidth) >> 1;
    /**
     * Static, so it is shared between instances, and release clears it.
     */
    public static javax.microedition.sound.control.VideoControl videoControl = null;
    private javax.microedition.controls.GameCanvas owner = null;
    private javax.microedition.sound.Player2 player = null;
    private byte[] frameData = null;
    public Image frame = null;

    public VideoPlayer(javax.microedition.controls.GameCanvas host) {
        owner = host;
        // Any failure while creating, preparing or starting the player becomes a RuntimeException
        // with no cause.
        try {
            player = javax.microedition.sound.Manager.createCapturePlayer();
            videoControl = (javax.microedition.sound.control.VideoControl) ((javax.microedition.sound.Controllable) player).getControl("VideoControl");
            if (videoControl != null && (GameEngine.hasFlag(2) || GameEngine.hasFlag(16) || GameEngine.hasFlag(128) || GameEngine.hasFlag(8) || GameEngine.hasFlag(256))) {
                // the screen size is read here but not applied
                int displayWidth = GameEngine.screenWidth;
                int sourceWidth = GameEngine.screenWidth;
                int displayHeight = GameEngine.screenHeight;
                int sourceHeight = GameEngine.screenHeight;
            }
            player.prepare();
            player.start();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public static void setFrozen(boolean frozen) {
    }

    /**
     * Exceptions from stopping or closing are swallowed; if closing throws, the fields keep
     * their old values.
     */
    public final void release() {
        try {
            // A failing rewind is ignored so that close is still tried.
            try {
                player.rewind();
            } catch (Exception e) {}
            player.close();

            player = null;
            videoControl = null;
            frameData = null;
            frame = null;
        } catch (Exception e) {}
    }

    public final boolean captureFrame() {
        boolean ok = false;
        try {
            // ok becomes true only once every step has succeeded. Any exception returns false, and
            // frame may already hold an intermediate image.
            frameData = videoControl.getSnapshot();
            frame = Image.createImage(frameData, 0, frameData.length);

            // With any of these flags set, the snapshot is centered (anchor 3) on a 480x640 filled
            // canvas.
            if (GameEngine.hasFlag(2) || GameEngine.hasFlag(16) || GameEngine.hasFlag(128) || GameEngine.hasFlag(8) || GameEngine.hasFlag(256)) {
                Image bg = Image.createImage(frameWidth, frameHeight);
                bg.getGraphics().setColor(0xFF510045);
                bg.getGraphics().fillRect(0, 0, frameWidth, frameHeight);
                bg.getGraphics().drawImage(frame, frameWidth >> 1, frameHeight >> 1, 3);
                frame = null;
                frame = bg;
            } else if (frame.getHeight() < frame.getWidth()) {
                Image copy = Image.createImage(frame, 0, 0, frame.getWidth(), frame.getHeight());
                frame = null;
                frame = copy;
            }

            int offset = -1;
            // Holds one band of 64 rows, 480 pixels wide.
            int[] row = new int[frameWidth * cellHeight];
            int currentSlice = -1;

            // Stepping 640/64=10 rows gives 64 samples. The band is reloaded when y crosses a
            // 64-row boundary, so y=70 reads band 1 at row 6. A frame smaller than 480x640 makes
            // getRGB throw, and the method returns false.
            for (int y = 0; y < frameHeight; y += frameHeight / cellHeight) {
                int thisSlice = y / cellHeight;
                int rowOffset = (y % cellHeight) * frameWidth;

                if (thisSlice != currentSlice) {
                    frame.getRGB(row, 0, frameWidth, 0, cellHeight * thisSlice, frameWidth, cellHeight);
                    currentSlice = thisSlice;
                }

                // Stepping 480/48=10 columns gives 48 samples per row, so 3072 pixels in all. The
                // pre-increment from -1 starts writing at index 0.
                for (int x = 0; x < frameWidth; x += frameWidth / cellWidth) {
                    PixelBuffer.pixels[++offset] = row[rowOffset + x];
                }
            }

            // The 48x64 samples become the new frame, with alpha processing on.
            frame = Image.createRGBImage(PixelBuffer.pixels, cellWidth, cellHeight, true);
            ok = true;
        } catch (SecurityException e) {} catch (Exception e) {}
        return ok;
    }
}
