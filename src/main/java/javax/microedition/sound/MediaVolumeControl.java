/*
 * Volume control for a FileMediaPlayer: it clamps a level to 0–100, scales it to 0.0–1.0 for both
 * channels and stores the clamped level, so 150 becomes 100 and then 1.0.
 */
package javax.microedition.sound;

import javax.microedition.sound.control.VolumeControl;

final class MediaVolumeControl implements VolumeControl {

    private FileMediaPlayer	owner;

    public MediaVolumeControl(FileMediaPlayer player) {
        owner = player;
    }

    @Override
    public final int setLevel(int level) {
        if (level > 100) {
            level = 100;
        }
        if (level < 0) {
            level = 0;
        }
        float realLevelFloat = (float) level / 100;

        owner.mediaPlayer.setVolume(realLevelFloat, realLevelFloat);
        owner.volume = level;
        return level;
    }
}
