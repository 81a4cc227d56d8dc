/*
 * Plays one file from the app's private temp directory through an Android MediaPlayer, keeping its
 * own state number beside it: 0 when new, finished or closed, 300 once prepared, 400 once started.
 * The constructor sets the data source, start() prepares on demand and then plays, and rewind()
 * brings the player back to a prepared 300. CompletionListener and MediaVolumeControl write the
 * public playerState and volume fields directly. deallocate() and close() share the released flag,
 * so whichever runs first releases the MediaPlayer and the other then does nothing.
 */
package javax.microedition.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.sound.control.Control;

public final class FileMediaPlayer implements javax.microedition.sound.Controllable, Player2
{
    /**
     * Holds 0, 300 or 400; public so CompletionListener can reset it when playback ends.
     */
    public  int playerState = 0;
    public  MediaPlayer mediaPlayer = null;
    /**
     * Mirrors the value last passed to mediaPlayer.setLooping, and setLoopCount reads it to decide
     * whether a request applies.
     */
    private boolean looping = false;
    private boolean released = false;
    /**
     * Last clamped level from 0 to 100 written by MediaVolumeControl.
     */
    public int volume = 0;

    private String fileName;
    private static boolean verboseLogging = false;
    private static boolean debugLogging = false;

    /**
     * The completion listener is attached before the source is set, and any failure while opening
     * or setting the source is only logged, leaving a player that exists but has no data source;
     * if openFile returned null, getFD() throws inside the try.
     */
    public FileMediaPlayer(String fileName) {
        this.fileName = fileName;
        mediaPlayer = new MediaPlayer();

        // reset the state when playback completes
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));

        try {
            FileInputStream fIS = openFile(fileName);

            mediaPlayer.setDataSource( fIS.getFD() );

            // The MediaPlayer holds its own reference to the descriptor, so the stream can be
            // closed once setDataSource has returned.
            fIS.close();
        }
        catch( Exception e ) {
            Log.e ("error", "WRAPPER: Player error" + e.toString() );
        }
    }

    /**
     * Repeats the constructor's source setup after a reset(); any failure is swallowed and the
     * caller carries on to prepare().
     */
    private void reloadSource(String fileName) {
        try {
            FileInputStream fIS = openFile(fileName);

            mediaPlayer.setDataSource( fIS.getFD() );

            fIS.close();
        } catch (Exception e) {
            if (ActivityProvider.debugEnabled){
            }
        }
    }

    /**
     * Resolves fileName inside the private app directory named by GameConfig.tempDirName, which
     * getDir creates if it is missing; when the file can't be opened it prints the stack trace and
     * returns null.
     */
    private static FileInputStream openFile(String fileName) {
        if (AppFlags.enabled) {
        }
        File f;

        FileInputStream fIS=null;

        f = new File(ActivityProvider.getContext().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE), fileName);
        try {
            fIS = new FileInputStream(f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fIS;
    }

    /**
     * Deletes each file ending in .tmp from the temp directory and logs every entry found; other
     * files are kept, and the directory comes from ActivityProvider's context.
     */
    public static void cleanTempFiles(Context context){
        try{
            if(AppFlags.enabled) {
            }

            File f = ActivityProvider.getContext().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);


            String[] list = f.list();
            // list() gives null when the directory can't be read, and then nothing is deleted.
            if(list!=null) {
                // check each file
                for (int i = 0; i < list.length; i++) {
                    Log.e("FileMediaPlayer", "file found: "+list[i]);
                    String FN = list[i];

                    if ( FN != null && FN.endsWith(".tmp") ){
                        if (AppFlags.enabled) {
                        }
                        File dir = new File(ActivityProvider.getContext().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE), FN);
                        if (dir.delete()) {
                            Log.d("FileMediaPlayer", "Cleaning temp file " + FN);
                        }
                    }

                }
            }
        }
        catch(Exception e){
            Log.d("WRAPPER", "Error while cleaning temp files: "+e);
            e.printStackTrace();
        }

    }

    /**
     * The state becomes 300 only if prepare() returned; on failure it stays as it was, and start()
     * goes on to call mediaPlayer.start() anyway.
     */
    @Override
    public final void prepare() {
        try {
            mediaPlayer.prepare();
            playerState = 300;
        }
        catch (Exception e)  {
            if (ActivityProvider.debugEnabled){
            }
        }
    }

    @Override
    public final void deallocate() {
        try  {
            // released is set before release(), so even a failing release leaves the player
            // marked released and later calls do nothing.
            if (!released) {
                playerState = 0;
                released = true;
                mediaPlayer.release();
                looping = false;
            }
        }
        catch (Exception e) {
            if (ActivityProvider.debugEnabled) Log.d ("error", "player.deallocate() FAILED->"+e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public final long getPosition() {
        // Milliseconds from the MediaPlayer, widened to long.
        return (long) mediaPlayer.getCurrentPosition();
    }

    @Override
    public final int getState() {
        // mediaPlayer is set in the constructor, so this normally returns playerState; 0 comes
        // back only if some other class nulled the public field.
        if (mediaPlayer != null) {
            return playerState;
        }
        return 0;
    }

    /**
     * Turns looping off and returns the player to position 0 in the prepared state 300; a player
     * already at 300 is left untouched.
     */
    @Override
    public final void rewind() {
        looping = false;
        if (playerState != 300) {
            // While playing, it pauses and seeks to 0, and on newer Android versions it also
            // resets, reloads and prepares the player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0 (Marshmallow) and later
                    mediaPlayer.reset();
                    reloadSource(fileName);
                    try {
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        }
                    }
            } else {
                // not playing: reset the player and reload the source
                mediaPlayer.reset();
                reloadSource(fileName);
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Set even when the reload or prepare above failed, because those exceptions are only
            // printed.
            playerState = 300;
        }
    }

    @Override
    public final Control getControl(String controlType) {
        // Only "VolumeControl" is recognised, and each call makes a new control object; any other
        // name gives null.
        if ("VolumeControl".equals(controlType)) {
            return new MediaVolumeControl(this);
        }
        return null;
    }

    /**
     * Does the same as deallocate(); because both set released, calling one after the other
     * releases the MediaPlayer only once. The temp file is kept.
     */
    @Override
    public final void close() {
        try {
            if (!released) {
                looping = false;
                playerState = 0;
                released = true;
                mediaPlayer.release();
            }
        }
        catch (Exception e) {
            if (ActivityProvider.debugEnabled) Log.d ("error", "player.close() FAILED->"+e.toString());
            e.printStackTrace();
        }
    }


    @Override
    public final long seek(long timeInBegin) {
        long ret = 0;
        try  {
            // The cast to int wraps times beyond Integer.MAX_VALUE milliseconds; the result is the
            // requested time, not the position reached, or 0 if seekTo threw.
            mediaPlayer.seekTo((int) timeInBegin);
            ret = timeInBegin;
        }
        catch (Exception e) {
            if (ActivityProvider.debugEnabled) {
            }
        }

        return ret;
    }

    @Override
    public final void setLoopCount(int repeatTimes) {
        // Counts above 1 or below 0 turn on endless looping, and 0 or 1 turn it off. While looping
        // is on, further loop requests are ignored. For example setLoopCount(5) then
        // setLoopCount(-1) loops without a second setLooping call, and setLoopCount(1) then stops
        // it.
        if(!looping || (repeatTimes <= 1 && repeatTimes >= 0)) {
            if (repeatTimes > 1 || repeatTimes < 0) {
                looping = true;
                mediaPlayer.setLooping(looping);
            } else {
                looping = false;
                mediaPlayer.setLooping(looping);
            }
        }
    }

    @Override
    public final void start() {
        if (mediaPlayer != null) {
            try  {
                // After construction or after playback completed the state is 0, so prepare() runs
                // first; if mediaPlayer.start() throws, the state is left unchanged.
                if (playerState < 300) {
                    prepare();
                }
                mediaPlayer.start();
                playerState = 400;
            }
            catch (Exception e) {
                if (ActivityProvider.debugEnabled) {
                }
            }
        }
        else if (ActivityProvider.debugEnabled) {
        }
    }
}
