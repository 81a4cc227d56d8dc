/*
 * Plays short sounds through one static SoundPool shared by every instance. Each constructor loads
 * its file from the private temp directory and registers the player in allPlayers; the pool's load
 * callback scans that list and marks each player whose sampleId matches as 300 or 0. start() waits
 * up to loadTimeoutMs for that mark, then plays and records the stream id, which rewind(), the
 * volume control and close() later use. releaseSoundPool() drops the pool, so the next constructor
 * builds a new one.
 */
package javax.microedition.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.GameConfig;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.sound.control.Control;

/**
 * Player backed by the shared SoundPool.
 */
public final class SoundPoolPlayer implements  SoundPool.OnLoadCompleteListener, javax.microedition.sound.Controllable ,Player2{
    /**
     * Id from soundPool.load; set to 0 by deallocate() and close(), and getState() and start()
     * treat 0 as having no sample.
     */
    private int sampleId;
    /**
     * Integer ids from every play() call, so overlapping plays of one sample can be stopped or
     * given a new volume together; only deallocate() and close() clear it.
     */
    public ArrayList streamIds;
    /** Written by the pool's load callback while start() waits on another thread. */
    private volatile int playerState;
    private boolean looping;
    public int volume;
    /**
     * Null between releaseSoundPool() and the next constructor.
     */
    public static SoundPool soundPool;
    private static int maxStreams = 100;
    private static int srcQuality = 100;
    /**
     * Players constructed and not yet deallocated or closed; every access locks the list itself,
     * because the load callback reads it while other threads add and remove players.
     */
    private static ArrayList allPlayers;

    private String fileName;
    /**
     * How long start() spins waiting for the load callback: one second.
     */
    private static long loadTimeoutMs = 1000;

    private static boolean debugLogging = false;

    static {
        // Built when the class loads, so the first constructor reuses this pool.
        allPlayers = new ArrayList();
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
    }


    /**
     * Loads the file of the private temp directory (GameConfig.tempDirName) into the shared pool;
     * the player can start once onLoadComplete has marked it prefetched (300). A pool released by
     * an earlier game is made again.
     */
    public SoundPoolPlayer(String fileName) {
        this.fileName = fileName;
        streamIds = new ArrayList();
        if (soundPool == null) {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
        }
        // Each new player replaces the pool's listener with itself; this still works because
        // onLoadComplete updates every matching player, not only the listener.
        soundPool.setOnLoadCompleteListener(this);
        synchronized (allPlayers) { allPlayers.add(this); }
        File dir = ActivityProvider.getContext().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);
        // Loading runs asynchronously at priority 1, and playerState stays 0 until onLoadComplete
        // sets it.
        sampleId = soundPool.load(new File(dir, fileName).getPath(), 1);
    }

    /**
     * The next player made makes a new pool.
     */
    public final static void releaseSoundPool() {
        // Releases the shared SoundPool
        try {
            soundPool.release();
        } catch (Exception e) {
        }
        // Nulled even if release() threw, so the next constructor always builds a fresh pool.
        soundPool = null;
    }

    /**
     * Nothing to do: the constructor starts loading and onLoadComplete sets the prepared state.
     */
    @Override
    public final void prepare() {
    }

    @Override
    public final void deallocate() {
        try  {
            // If unload throws, the steps after it are skipped and the player stays registered in
            // allPlayers.
            soundPool.unload(sampleId);
            sampleId=0;
            streamIds.clear();
            looping = false;
            playerState = 0;
            synchronized (allPlayers) { allPlayers.remove(this); }
        } catch(Exception e) {
            if (ActivityProvider.debugEnabled) {
            }
        }
    }

    @Override
    public final long getPosition() {
        // SoundPool reports no playback position, so this is always 0.
        return 0;
    }

    @Override
    public final int getState() {
        // After deallocate() or close() sampleId is 0, so 0 is reported whatever playerState
        // holds.
        if (sampleId != 0){
            return playerState;
        }
        return 0;
    }

    @Override
    public final void rewind() {
        looping = false;
        // Stops each stream this player started; the ids stay in the list, so later volume changes
        // still go to them.
        for (int i = 0; i < streamIds.size(); i++) {
            soundPool.stop(((Integer)streamIds.get(i)).intValue());
        }
        // A stopped player is prefetched again, as FileMediaPlayer is after rewind.
        if (playerState == 400) {
            playerState = 300;
        }
    }

    @Override
    public final Control getControl(String controlType) {
        // Each call makes a new control object; any other name gives null.
        if ("VolumeControl".equals(controlType)) {
            return  new SoundPoolVolumeControl(this);
        } else if ("RateControl".equals(controlType)) {
            return new SoundPoolRateControl(this,this);

        } else {
            return  null;
        }
    }

    /**
     * Works like deallocate() but also deletes the player's temp file; a step that throws skips
     * every step after it, including the state reset and removal from allPlayers.
     */
    @Override
    public final void close(){
        try {
            looping = false;
            soundPool.unload(sampleId);
            sampleId=0;
            streamIds.clear();
            if (AppFlags.enabled) {
            }

            File f = ActivityProvider.getContext().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);


            // The result of delete() is ignored, and the debug log below reports the file as
            // deleted either way.
            new File(f, fileName).delete();


            if (ActivityProvider.debugEnabled) {
                Log.d("SoundPoolPlayer", "Deleted temp file " + fileName);
            }

            playerState = 0;
            synchronized (allPlayers) { allPlayers.remove(this); }
        } catch(Exception e) {
            if (ActivityProvider.debugEnabled) {
            }
        }
    }

    @Override
    public final long seek(long timeInBegin) {
        // SoundPool can't seek, so the request is ignored and 0 returned.
        return 0;
    }

    @Override
    public final void onLoadComplete(SoundPool ss, int selectedId, int status) {
       // mark every player owning this sample as prefetched or failed
       synchronized (allPlayers) {
       // The lock on the list keeps constructors, deallocate() and close() from changing it during
       // the scan.
       for (int i = 0; i < allPlayers.size(); i++) {
           if (((SoundPoolPlayer) allPlayers.get(i)).sampleId == selectedId) {
            Log.d("SoundPoolPlayer", "LoadCompleted sampleId:" + selectedId
                    + " current player:" + ((SoundPoolPlayer) allPlayers.get(i)).sampleId + " status:" + status);
            // Status 0 means the load succeeded and gives 300; any other status gives 0, so
            // start() times out and does not play.
            if (status == 0) {
                ((SoundPoolPlayer) allPlayers.get(i)).playerState = 300;
            } else {
                ((SoundPoolPlayer) allPlayers.get(i)).playerState = 0;
            }
        }
    }
       }
}

    @Override
    public final void setLoopCount(int repeatTimes) {
        // The same rule as in FileMediaPlayer, but only the flag changes: the next start() passes
        // -1 to play() for endless looping or 0 for one play, and streams already playing keep
        // their setting.
        if(!looping || (repeatTimes <= 1 && repeatTimes >= 0)) {
            if (repeatTimes > 1 || repeatTimes < 0) {
                looping = true;
            } else {
                looping = false;
            }
        }
    }

    @Override
    public final void start() {
        if (sampleId != 0) {
            try {
                // The spin below re-reads the volatile playerState until the load callback marks
                // it 300 or loadTimeoutMs passes.
                long start = System.currentTimeMillis();
                // Wait up to loadTimeoutMs for loading, if not loaded, throw error
                while (playerState < 300 && (System.currentTimeMillis() - start) < loadTimeoutMs) {
                }
                // Still not loaded after the wait: the exception is caught below, so the sound is
                // skipped and only logged when debug is enabled.
                if (playerState < 300) {
                    throw new Exception("error for loading");
                }
                // Plays at full volume on both channels, priority 1 and normal rate; every start
                // adds another stream id, so two starts overlap two plays.
                streamIds.add(new Integer(soundPool.play(sampleId, (float) 1, (float) 1, 1, looping ? -1 : 0, (float) 1)));
                playerState = 400;
            } catch(Exception e) {
                if (ActivityProvider.debugEnabled) {
                    Log.d("SoundPoolPlayer", "Player has not been Prefetched at " + e.toString());
                }
            }
        } else {
            if (ActivityProvider.debugEnabled) {
            }
        }
    }
}
