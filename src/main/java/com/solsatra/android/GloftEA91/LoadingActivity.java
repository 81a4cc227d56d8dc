/*
 * Shows a loading screen whose progress bar and percent label rise in steps of 5, and after a
 * fixed wait opens SelectGameActivity and finishes itself. When AppFlags.initialized is false,
 * onCreate sends the user to the package's Start activity in a cleared task instead. It reads and
 * clears static flags that LogoActivity sets, to skip or repeat startup work. Progress ticks run
 * on mHandler and the switch to the game list on startHandler: onResume posts startRunnable and
 * onPause removes it, so a pause restarts the whole wait.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.buongiorno.wrapper.SuperStartActivity;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FirstRunHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

public class LoadingActivity extends SuperStartActivity {
    Runnable progressRunnable = new LoadingCheckRunnable(this);
    private int startDelay = 2000;
    private Handler startHandler = new Handler();
    private Runnable startRunnable = new OpenSelectGameRunnable(this);
    Handler mHandler;
    ProgressBar mProgressBar;
    int progress = 0;
    TextView tv_Loading;

    private class openSelectGameRunnable implements Runnable {
        private LoadingActivity activity;

        public openSelectGameRunnable(LoadingActivity act) {
            this.activity = act;
        }

        /**
         * Cancels any pending post of startRunnable and nulls it so onResume stops scheduling it,
         * then opens the game list and finishes this screen.
         */
        public final void run() {
            if (startHandler != null && startRunnable != null) {
                startHandler.removeCallbacks(startRunnable);
                startRunnable = null;
            }
            startActivity(new Intent(LoadingActivity.this, SelectGameActivity.class));
            finish();
        }
    }

    private class loadingCheckRunnable implements Runnable {
        private LoadingActivity activity;

        public loadingCheckRunnable(LoadingActivity act) {
            this.activity = act;
        }

        /**
         * Schedules progressRunnable again 100 ms ahead before updating, so that updateProgress
         * can cancel this fresh post on the tick where progress passes 100.
         */
        public final void run() {
            mHandler.postDelayed(progressRunnable, 100);
            updateProgress();
        }
    }

    // Advances the loading bar by 5 and stops the updates once it passes 100.
    void updateProgress() {
        // Example: the twentieth call reaches 100 and still shows it; the twenty-first makes 105,
        // which only cancels the pending progressRunnable and leaves the bar at 100.
        progress += 5;
        if (progress > 100) {
            mHandler.removeCallbacks(progressRunnable);
        } else {
            int percent = progress;
            mProgressBar.setProgress(percent);
            // Only the place of the percent sign depends on the saved language: "tr" puts it
            // before the number, "fr" puts a space before it, and any other language puts it right
            // after the number.
            if (MenuLanguageActivity.getSavedLanguage().equals("tr")) {
                tv_Loading.setText(getString(R.string.loading) + "%" + percent);
            } else if (MenuLanguageActivity.getSavedLanguage().equals("fr")) {
                tv_Loading.setText(getString(R.string.loading) + percent + " %");
            } else {
                tv_Loading.setText(getString(R.string.loading) + percent + "%");
            }
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(ActivityProvider.getContext(), getString(R.string.goback), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SelectGameActivity.enableImmersiveMode(this);

        if (!AppFlags.initialized) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".Start");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.multi_game_loading);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityProvider.setActivity(this);
        UpdateDialogHelper.applyFontToViews(this, (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        findViewById(R.id.iv_gamename);
        // LogoActivity sets logoInitialized after it has already applied the language, so the
        // language is applied here only when that flag is unset; clearing it makes later visits
        // apply it.
        if (LogoActivity.logoInitialized) {
            LogoActivity.logoInitialized = false;
        } else {
            if (ActivityProvider.getContext() == null) {
                ActivityProvider.setActivity(this);
            }
            MenuLanguageActivity.applyLanguage();
        }
        // Blocks the main thread for 3 seconds, once after LogoActivity finished startup, then
        // clears the flag so that later creations of this screen skip the pause.
        if (LogoActivity.startupComplete) {
            try {
                Thread.sleep(3000);
            } catch (Exception ignored) {
            }
            LogoActivity.startupComplete = false;
        }

        tv_Loading = findViewById(R.id.tv_loading);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mHandler = new Handler();
        // mHandler and both views must be set before this first tick.
        progressRunnable.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameTracking.onPause();
        if (!(startHandler == null || startRunnable == null)) {
            startHandler.removeCallbacks(startRunnable);
        }
    }

    @Override
    protected void onResume() {
        MenuLanguageActivity.applyLanguage();
        super.onResume();
        GameTracking.onResume();
        FirstRunHelper.check();
        if (!(startHandler == null || startRunnable == null)) {
            startHandler.postDelayed(startRunnable, (long) startDelay);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean windowFocusChanged = FocusHelper.handleFocusChange(hasFocus);
        // Focus work runs only when FocusHelper reports a real change, and fullscreen is applied
        // again only on KitKat or later.
        if (windowFocusChanged) {
            LifecycleHelper.onFocusGained(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && windowFocusChanged) {
            SelectGameActivity.setFullscreen(this);
        }
    }
}
