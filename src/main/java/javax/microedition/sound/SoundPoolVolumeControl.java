/*
 * Applies a clamped 0–100 level, scaled to 0.0–1.0, to every stream the owning SoundPoolPlayer has
 * started through the shared pool, and records the level on the player.
 */
package javax.microedition.sound;

import javax.microedition.sound.control.VolumeControl;

final class SoundPoolVolumeControl implements VolumeControl {

    private SoundPoolPlayer owner;

    public SoundPoolVolumeControl(SoundPoolPlayer player) {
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
        // Only streams already in streamIds change; a stream started later plays at the full
        // volume of 1 that start() passes.
        for (int i = 0; i < owner.streamIds.size(); i++) {
            int streamId = ((Integer)owner.streamIds.get(i)).intValue();
            SoundPoolPlayer.soundPool.setVolume(streamId, realLevelFloat, realLevelFloat);
        }
        owner.volume = level;
        return level;
    }

}
