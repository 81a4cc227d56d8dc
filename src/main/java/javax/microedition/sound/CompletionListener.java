/*
 * Returns the owning FileMediaPlayer to state 0 when its MediaPlayer finishes playing, so a later
 * start() calls prepare() first.
 */
package javax.microedition.sound;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private FileMediaPlayer owner;

    CompletionListener(FileMediaPlayer player) {
        owner = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        owner.playerState= 0;
    }
}
