package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Activity base of the MIDlet side: the launcher's first screen and every MIDlet activity. It
 * answers the sound queries of MidletActivity.handleCommand.
 */
public abstract class MidletBaseActivity extends Activity
{
	/**
	 * True while any music plays on the device's music stream, such as a music app in the
	 * background.
	 */
	public boolean isUserMusicActive()
	{
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager != null && audioManager.isMusicActive();
	}

	/** Stops every player of the runtime that is playing. */
	public void stopAllSound()
	{
		javax.microedition.sound.Manager.stopAll();
	}
}
