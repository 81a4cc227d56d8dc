/*
 * Sound settings screen with a single switch that starts from SelectGameActivity.soundOn; changes
 * go to SoundCheckChangeListener. Without app initialization it relaunches the package's ".Start"
 * activity in a cleared task instead.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

public class MenuSoundActivity extends SuperStartActivity{
	@Override
	public void onBackPressed()
	{
		// The back sound plays after the default back handling has started finishing this screen.
		super.onBackPressed();
		GameTracking.suppressTracking();
		SelectGameActivity.playSound(SelectGameActivity.backSound);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!AppFlags.initialized)
		{
			Intent intent = new Intent();
			String packageName = getPackageName();
			intent.setClassName(packageName, packageName + ".Start");

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		else
		{
			setContentView(R.layout.multi_game_sound);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// The asset font is applied to both the title and the switch.
			Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Sansation_Regular.ttf");

			TextView soundTitle = (TextView)findViewById(R.id.textviewSoundTitle);
			soundTitle.setTypeface(font);

			Switch soundSwitch = (Switch)findViewById(R.id.switchSound);
			soundSwitch.setTypeface(font);
			// The switch is set before the listener is attached, so this initial state does not
			// trigger it.
			if(SelectGameActivity.soundOn)
				soundSwitch.setChecked(true);
			else
				soundSwitch.setChecked(false);


			soundSwitch.setOnCheckedChangeListener(new SoundCheckChangeListener(this));
		}
	}

	@Override
	protected void onPause()
	{
        super.onPause();
		
        GameTracking.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

        GameTracking.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean windowHasFocus)
	{
		super.onWindowFocusChanged(windowHasFocus);

		// LifecycleHelper is notified only when FocusHelper reports a shared focus gain; this
		// screen does not restore fullscreen.
		if(FocusHelper.handleFocusChange(windowHasFocus))
		{
            LifecycleHelper.onFocusGained(this);
        }
    }
}
