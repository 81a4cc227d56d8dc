/*
 * Options menu with a main option panel and a game-settings panel, plus buttons for settings,
 * about, help, language, sound, vibration, support, privacy, cookies and terms. onCreate binds
 * each ImageButtonNew to its label TextView and click listener. Most buttons also route touches to
 * this activity, which plays a click sound. onResume re-applies the language and rewrites every
 * label from resources, so text follows a change made in MenuLanguageActivity. canHandleClick
 * gives listeners a shared 600 ms debounce through the touch-time fields.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FirstRunHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

public class MenuOptionActivity extends SuperStartActivity implements View.OnTouchListener {
    /**
     * Exact model names whose vibration row is hidden; "SM-T550X", for example, would not match
     * "SM-T550".
     */
    private String[] vibrationHiddenModels = new String[]{"SM-T550", "SM-T813", "SM-T230", "SM-T710", "GT-P5110", "Nexus 7", "ME173X",
            "BNTV600", "Pixel C", "SM-T210", "SM-T113"};
    /**
     * These two panels are swapped by onBackPressed.
     */
    LinearLayout gameSettingLayout;
    LinearLayout optionLayout;
    private LinearLayout vibrationLayout;
    /**
     * Labels are built by joining the "sound" or "vibration" resource with "on" or "off", and are
     * rebuilt in onResume after a language change.
     */
    String soundOffText;
    String soundOnText;
    String vibrationOnText;
    String vibrationOffText;
    /**
     * Timing state owned by canHandleClick.
     */
    long lastTouchTime;
    long currentTouchTime;
    long touchElapsed;

    // Debounces clicks: true when more than 600 ms passed since the previous call
    static boolean canHandleClick(MenuOptionActivity activity) {
        activity.currentTouchTime = SystemClock.uptimeMillis();
        activity.touchElapsed = activity.currentTouchTime - activity.lastTouchTime;
        // lastTouchTime moves on every call, even rejected ones. Taps at 1000, 1400 and 1900 ms
        // give gaps of 400 and 500, so the second and third are both rejected.
        activity.lastTouchTime = activity.currentTouchTime;
        // The first call compares against 0, so it passes once uptime exceeds 600 ms.
        return activity.touchElapsed > 600L;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ActivityProvider's language so resources follow the last
        // selection.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, ActivityProvider.getLanguage()));
    }

    @Override
    public void onBackPressed() {
        // Tracking is suppressed and the back sound played on every press, including one that only
        // closes the settings panel.
        GameTracking.suppressTracking();
        SelectGameActivity.playSound(SelectGameActivity.backSound);
        // When the settings panel is open, back returns to the option panel instead of leaving the
        // screen.
        if (gameSettingLayout.getVisibility() == View.VISIBLE) {
            gameSettingLayout.setVisibility(View.GONE);
            optionLayout.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectGameActivity.enableImmersiveMode(this);
        // Registered before the initialization check, so ActivityProvider points here even on the
        // restart path.
        ActivityProvider.setActivity(this);

        // Without app initialization, the package's ".Start" activity is relaunched in a cleared
        // task and this screen finishes without building views.
        if (!AppFlags.initialized) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            intent.setClassName(packageName, packageName + ".Start");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.multi_game_option_fsr_orange);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            gameSettingLayout = (LinearLayout) findViewById(R.id.layout_gamesetting);
            optionLayout = (LinearLayout) findViewById(R.id.layout_option);
            vibrationLayout = (LinearLayout) findViewById(R.id.layout_vibration);
            // Every listed model is compared with Build.MODEL, and any match hides the vibration
            // row.
            for (String s : vibrationHiddenModels) {
                if (Build.MODEL.equals(s)) {
                    vibrationLayout.setVisibility(View.GONE);
                }
            }
            // Applies the font helper to the first child of the content view, the inflated layout
            // root.
            UpdateDialogHelper.applyFontToViews(this, (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

            ImageButtonNew settingPanel = (ImageButtonNew) findViewById(R.id.ibtn_setting);
            TextView titleTextView = (TextView) findViewById(R.id.tv_setting);
            settingPanel.setLabel(titleTextView);
            settingPanel.setOnClickListener(new OptionPanelClickListener(this));
            // onTouch returns false, so the click listener above still fires after the click
            // sound.
            settingPanel.setOnTouchListener(this);

            ImageButtonNew aboutPanel = (ImageButtonNew) findViewById(R.id.ibtn_about);
            TextView aboutTextView = (TextView) findViewById(R.id.tv_about);
            aboutPanel.setLabel(aboutTextView);
            aboutPanel.setOnClickListener(new OptionAboutClickListener(this));
            aboutPanel.setOnTouchListener(this);

            ImageButtonNew helpPanel = (ImageButtonNew) findViewById(R.id.ibtn_help);
            TextView helpTextView = (TextView) findViewById(R.id.tv_help);
            helpPanel.setLabel(helpTextView);
            helpPanel.setOnClickListener(new OptionHelpClickListener(this));
            helpPanel.setOnTouchListener(this);

            ImageButtonNew languagePanel = (ImageButtonNew) findViewById(R.id.ibtn_language);
            TextView languageTextView = (TextView) findViewById(R.id.tv_language);
            languagePanel.setLabel(languageTextView);
            languagePanel.setOnClickListener(new LanguageMenuClickListener(this));
            languagePanel.setOnTouchListener(this);

            ImageButtonNew soundPanel = (ImageButtonNew) findViewById(R.id.ibtn_sound);
            TextView soundTextView = (TextView) findViewById(R.id.tv_sound);
            soundPanel.setLabel(soundTextView);
            soundOffText = getString(R.string.sound) + getString(R.string.off);
            soundOnText = getString(R.string.sound) + getString(R.string.on);
            // The initial label follows SelectGameActivity.soundOn; the listener gets the TextView
            // so it can change the text.
            if (SelectGameActivity.soundOn)
                soundTextView.setText(soundOnText);
            else
                soundTextView.setText(soundOffText);
            soundPanel.setOnClickListener(new SoundToggleClickListener(this, soundTextView));
            soundPanel.setOnTouchListener(this);

            // vibration settings
            ImageButtonNew vibrationPanel = (ImageButtonNew) findViewById(R.id.ibtn_vibration);
            TextView vibrationTextView = (TextView) findViewById(R.id.tv_vibration);
            vibrationPanel.setLabel(vibrationTextView);
            // Unlike the other panels, vibration gets no touch listener, so onTouch plays no click
            // sound for it.
            vibrationPanel.setOnClickListener(new VibrationToggleClickListener(this, vibrationTextView));

            ImageButtonNew CCPanel = (ImageButtonNew) findViewById(R.id.ibtn_cc);
            TextView CCTextView = (TextView) findViewById(R.id.tv_cc);
            CCPanel.setLabel(CCTextView);
            CCPanel.setOnClickListener(new SupportCcClickListener(this));
            CCPanel.setOnTouchListener(this);

            ImageButtonNew ppPanel = (ImageButtonNew) findViewById(R.id.ibtn_pp);
            TextView ppTextView = (TextView) findViewById(R.id.tv_pp);
            ppPanel.setLabel(ppTextView);
            ppPanel.setOnClickListener(new PrivacyPolicyClickListener(this));
            ppPanel.setOnTouchListener(this);

            ImageButtonNew cookiesPanel = (ImageButtonNew) findViewById(R.id.ibtn_cookies);
            TextView cookiesTextView = (TextView) findViewById(R.id.tv_cookies);
            cookiesPanel.setLabel(cookiesTextView);
            cookiesPanel.setOnClickListener(new OptionSupportClickListener(this));
            cookiesPanel.setOnTouchListener(this);

            ImageButtonNew toUPanel = (ImageButtonNew) findViewById(R.id.ibtn_TermOfUse);
            TextView toUTextView = (TextView) findViewById(R.id.tv_TermOfUse);
            toUPanel.setLabel(toUTextView);
            toUPanel.setOnClickListener(new TermsOfUseClickListener(this));
            toUPanel.setOnTouchListener(this);

            ImageButtonNew backPanel = (ImageButtonNew) findViewById(R.id.buttonBack);
            TextView backTextView = (TextView) findViewById(R.id.tv_Back);
            backPanel.setLabel(backTextView);
            backPanel.setOnClickListener(new OptionBackClickListener(this));
            backPanel.setOnTouchListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        GameTracking.onPause();
    }

    @Override
    protected void onResume() {
        // Language and font scale are re-applied before any label is rewritten, so getString
        // returns text in the current language.
        MenuLanguageActivity.applyLanguage();

        Configuration config = new Configuration();
        SelectGameActivity.resetFontScale(ActivityProvider.getActivity(), config);

        FirstRunHelper.check();
        // Fonts are re-applied on each resume as well as in onCreate.
        UpdateDialogHelper.applyFontToViews(this, (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

        TextView tvSound = (TextView) findViewById(R.id.tv_sound);
        tvSound.setGravity(Gravity.CENTER);
        // Sound strings are rebuilt here because the language may have changed while another
        // screen was shown.
        soundOffText = getString(R.string.sound) + getString(R.string.off);
        soundOnText = getString(R.string.sound) + getString(R.string.on);
        if (SelectGameActivity.soundOn)
            tvSound.setText(soundOnText);
        else
            tvSound.setText(soundOffText);

        TextView tvLanguage = (TextView) findViewById(R.id.tv_language);
        tvLanguage.setText(getString(R.string.language));
        tvLanguage.setGravity(Gravity.CENTER);

        TextView tvHelp = (TextView) findViewById(R.id.tv_help);
        tvHelp.setText(getString(R.string.help));
        tvHelp.setGravity(Gravity.CENTER);

        TextView tvAbout = (TextView) findViewById(R.id.tv_about);
        tvAbout.setText(getString(R.string.about));
        tvAbout.setGravity(Gravity.CENTER);

        TextView tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvSetting.setText(getString(R.string.game_setting));
        tvSetting.setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.tv_Back)).setText(R.string.txtback);

        TextView tvCC = (TextView) findViewById(R.id.tv_cc);
        tvCC.setText(getString(R.string.customer_care));
        tvCC.setGravity(Gravity.CENTER);

        TextView tvPP = (TextView) findViewById(R.id.tv_pp);
        tvPP.setText(getString(R.string.policy));
        tvPP.setGravity(Gravity.CENTER);

        TextView tvCookies = (TextView) findViewById(R.id.tv_cookies);
        tvCookies.setText(getString(R.string.cookies));
        tvCookies.setGravity(Gravity.CENTER);

        TextView tvToU = (TextView) findViewById(R.id.tv_TermOfUse);
        tvToU.setText(getString(R.string.termofuse));
        tvToU.setGravity(Gravity.CENTER);

        // The vibration label follows ActivityProvider.vibrationOn, read fresh on each resume.
        vibrationOffText = getString(R.string.vibration) + getString(R.string.off);
        vibrationOnText = getString(R.string.vibration) + getString(R.string.on);
        TextView tvVibration = (TextView) findViewById(R.id.tv_vibration);
        if (ActivityProvider.vibrationOn)
            tvVibration.setText(vibrationOnText);
        else
            tvVibration.setText(vibrationOffText);

        // super.onResume runs only after the labels are refreshed.
        super.onResume();
        GameTracking.onResume();

        // Clears the flag MenuLanguageActivity set before returning here.
        if (MenuLanguageActivity.returnToOptions) {
            MenuLanguageActivity.returnToOptions = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eaten = false;
        // Only ACTION_DOWN plays the click sound, so one press gives one sound rather than one per
        // move or up event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ActivityProvider.playClickSound();
                break;
        }
        // Returns false so the view still handles the event and its click listener runs.
        return eaten;
    }

    @Override
    public void onWindowFocusChanged(boolean windowHasFocus) {
        super.onWindowFocusChanged(windowHasFocus);

        // LifecycleHelper is notified and fullscreen restored (KitKat and later) only when
        // FocusHelper reports a shared focus gain.
        boolean commonFocus = FocusHelper.handleFocusChange(windowHasFocus);
        if (commonFocus)
            LifecycleHelper.onFocusGained(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && commonFocus)
            SelectGameActivity.setFullscreen(this);
    }
}
