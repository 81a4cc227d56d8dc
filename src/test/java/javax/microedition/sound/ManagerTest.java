/*
 * Checks the sound Manager. Streams starting with a MIDI header come back as a FileMediaPlayer,
 * and streams starting with a WAV header come back as a SoundPoolPlayer using the shared static
 * soundPool. Each player's data is written to a file in the game's temporary directory, which the
 * tests inspect. The state numbers follow the MIDP Player values: 0 is closed, 300 prefetched and
 * 400 started. The tests follow each player through load, start, rewind and close.
 */
package javax.microedition.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.GameConfig;
import java.io.ByteArrayInputStream;
import java.io.File;
import javax.microedition.sound.control.VolumeControl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** A game's sounds: players made by the Manager from the game's data. */
@RunWith(AppTestRunner.class)
public class ManagerTest {
    /**
     * The two arrays differ in their header bytes. MIDI data yields a FileMediaPlayer and WAV data
     * a SoundPoolPlayer.
     */
    private static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96};
    private static final byte[] WAV = {'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' '};
    private File tempDir;

    @Before
    public void aGameIsRunning() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProvider.setActivity(game);
        // This is the directory that the players write their data files into.
        tempDir = game.getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);
        // Robolectric's MediaPlayer plays only sources it is told about: every sound lasts 100 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void musicPlaysThroughAMediaPlayerLoopingAtItsVolumeUntilStoppedAndClosed() {
        Player2 player = Manager.createPlayer(new ByteArrayInputStream(MIDI));
        assertTrue(player instanceof FileMediaPlayer);
        // The underlying MediaPlayer is read directly, so the test can check playing, looping and
        // volume on it.
        MediaPlayer media = ((FileMediaPlayer) player).mediaPlayer;
        player.prepare();
        // After prepare the player is prefetched (300).
        assertEquals(300, player.getState());

        // A loop count of -1 means loop forever, which appears as isLooping on the MediaPlayer.
        player.setLoopCount(-1);
        VolumeControl volume = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        // A level above 100 is clamped to 100, and setLevel returns the level actually set.
        assertEquals(100, volume.setLevel(150));
        assertEquals(40, volume.setLevel(40));
        player.start();
        assertEquals(400, player.getState());
        assertTrue(media.isPlaying());
        assertTrue(media.isLooping());
        // Level 40 becomes a MediaPlayer volume of 0.4.
        assertEquals(0.4F, shadowOf(media).getLeftVolume(), 0.001F);

        // Rewinding stops playback and returns the player to prefetched.
        player.rewind();
        assertEquals(300, player.getState());
        assertFalse(media.isPlaying());
        player.close();
        assertEquals(0, player.getState());

        // the data's temporary file goes at the next start
        assertEquals(1, tempDir.list().length);
        FileMediaPlayer.cleanTempFiles(ActivityProvider.getContext());
        assertEquals(0, tempDir.list().length);
    }

    @Test
    public void anEffectPlaysFromTheSoundPoolOnceLoadedEvenAfterAnEarlierGameReleasedThePool() {
        // the earlier game's activity ended
        SoundPoolPlayer.releaseSoundPool();
        Player2 effect = Manager.createPlayer(new ByteArrayInputStream(WAV));
        assertTrue(effect instanceof SoundPoolPlayer);
        // The effect's data is the only file in the temporary directory.
        String path = new File(tempDir, tempDir.list()[0]).getPath();
        // After the release, the static soundPool is usable again for a new effect.
        ShadowSoundPool pool = shadowOf(SoundPoolPlayer.soundPool);
        // A successful load is reported through the pool, and idling the main looper delivers it.
        // Only then is the effect prefetched.
        pool.notifyPathLoaded(path, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, effect.getState());

        effect.setLoopCount(3);
        effect.start();
        assertEquals(400, effect.getState());
        assertEquals(-1, pool.getPathPlaybacks(path).get(0).loop);
        effect.rewind();
        assertEquals(300, effect.getState());
        effect.close();
        assertEquals(0, effect.getState());
        // Closing an effect deletes its data file.
        assertFalse(new File(path).exists());
    }

    @Test
    public void anEffectWhoseDataCannotBeLoadedNeverStarts() {
        Player2 effect = Manager.createPlayer(new ByteArrayInputStream(WAV));
        String path = new File(tempDir, tempDir.list()[0]).getPath();
        // A failed load leaves the effect unplayable: start leaves it closed (0), and the pool
        // never plays the path.
        shadowOf(SoundPoolPlayer.soundPool).notifyPathLoaded(path, false);
        shadowOf(Looper.getMainLooper()).idle();
        effect.start();
        assertEquals(0, effect.getState());
        assertFalse(shadowOf(SoundPoolPlayer.soundPool).wasPathPlayed(path));
    }
}
