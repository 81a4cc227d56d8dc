/*
 * Shows the About screen: the game name, app version and about text in a scroll view, plus a back
 * button. Resources follow ActivityProvider's language from attachBaseContext on, and each resume
 * applies the saved language again and resets the font scale. When AppFlags.initialized is false,
 * it starts the package's Start activity in a cleared task instead.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TextView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

public class MenuAboutActivity extends SuperStartActivity {

    @Override
       protected void attachBaseContext(Context base) {
        // Wrapping happens before onCreate, so every getString on this screen uses that language.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, ActivityProvider.getLanguage()));}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, so the activity is already finishing when tracking is suppressed and
        // the back sound plays.
        GameTracking.suppressTracking();
        SelectGameActivity.playSound(SelectGameActivity.backSound);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SelectGameActivity.enableImmersiveMode(this);
        // Registered before the initialization check, so ActivityProvider points at this activity
        // even when it redirects at once.
        ActivityProvider.setActivity(this);
        if (!AppFlags.initialized) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".Start");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.multi_game_about);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Font choice: Sansation by default. With the saved language "vi", devices below Android N
        // get the default typeface and BNTV600 models get monospace; that check comes last, so it
        // wins.
        Typeface sansTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            sansTypeface = Typeface.DEFAULT;
        }
        if (Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            sansTypeface = Typeface.MONOSPACE;
        }


        TextView tv_AboutGamename = findViewById(R.id.textviewAboutTitle);
        TextView tv_AboutVersion = findViewById(R.id.tv_AboutContent);

        tv_AboutGamename.setTypeface(sansTypeface);
        tv_AboutVersion.setTypeface(sansTypeface);
        // The text reads: game name, then the version on its own line, then the about text.
        String version = "\n" + ActivityProvider.getAppProperty("MIDlet-Version") + "\n";
        tv_AboutVersion.setText(getString(R.string.gamename_puzzles));
        tv_AboutVersion.append(version);
        tv_AboutVersion.append(getString(R.string.about_content_puzzles));

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        Handler handler = new Handler();
        // The touch listener gets the same handler and runnable that drive the scrolling, so
        // touches can act on what that handler has posted.
        AutoScrollRunnable autoScrollRunnable = new AutoScrollRunnable(MenuAboutActivity.this, scrollView, handler);
        scrollView.setOnTouchListener(new AutoScrollTouchListener(MenuAboutActivity.this, handler, autoScrollRunnable));

        ImageButtonNew backButton = (ImageButtonNew) findViewById(R.id.buttonBack);
        TextView tv_BackButton = (TextView) findViewById(R.id.tv_Back);

        backButton.setLabelView(tv_BackButton);
        tv_BackButton.setTypeface(sansTypeface);

        backButton.setOnClickListener(new AboutBackClickListener(MenuAboutActivity.this));
        backButton.setOnTouchListener(new AboutButtonTouchListener(MenuAboutActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameTracking.onPause();
    }

    @Override
    protected void onResume() {
        // The language is applied again before super.onResume, and a fresh Configuration is passed
        // to resetFontScale.
        MenuLanguageActivity.applyLanguage();
        super.onResume();
        Configuration configuration = new Configuration();
        SelectGameActivity.resetFontScale(ActivityProvider.getContext(), configuration);
        GameTracking.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean windowFocusChanged = FocusHelper.handleFocusChange(hasFocus);
        if (windowFocusChanged) {
            LifecycleHelper.onFocusGained(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && windowFocusChanged) {
            SelectGameActivity.setFullscreen(this);
        }
    }
}
