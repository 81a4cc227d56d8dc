/*
 * Shows the help screen: a pager of help pages from HelpPagerAdapter over the support fragment
 * manager, a help label and a back button. The text uses the Sansation font with the same
 * Vietnamese fallbacks as the About screen. The pager starts at a very large index, and
 * HelpPageChangeListener receives later page changes. When AppFlags.initialized is false, it
 * starts the Start activity in a cleared task instead. It applies the language and font scale
 * again on every resume.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

public class MenuHelpActivity extends android.support.v4.app.FragmentActivity {
    private ViewPager helpPager;
    private android.support.v4.view.PagerAdapter pagerAdapter;
    int currentPage;
    ImageView pageImage;
    /**
     * Three seek bar view ids, kept in order and shared statically.
     */
    static final int[] seekBarIds =
            new int[]{
                    R.id.seek_bar_1,
                    R.id.seek_bar_2,
                    R.id.seek_bar_3
            };

    public static int lastHelpPage = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GameTracking.suppressTracking();
        SelectGameActivity.playSound(SelectGameActivity.backSound);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SelectGameActivity.enableImmersiveMode(this);
        ActivityProvider.setActivity(this);
        // Unlike the other screens, this redirect path also calls GameTracking.onDestroy before it
        // returns.
        if (!AppFlags.initialized) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".Start");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            GameTracking.onDestroy();
            return;
        }


        setContentView(R.layout.new_multi_game_help);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Font choice: Sansation by default. With "vi", devices below Android N get the default
        // typeface and BNTV600 models get monospace, which wins because it is checked last.
        Typeface typedFace = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            typedFace = Typeface.DEFAULT;
        }
        if (Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
            typedFace = Typeface.MONOSPACE;
        }
        TextView tv_help = (TextView) findViewById(R.id.tvHelp);
        tv_help.setTypeface(typedFace);

        ImageButtonNew buttonBack = (ImageButtonNew) findViewById(R.id.buttonBack);
        TextView tv_BackButton = (TextView) findViewById(R.id.tv_Back);
        tv_BackButton.setTypeface(typedFace);
        buttonBack.setLabelView(tv_BackButton);
        buttonBack.setOnClickListener(new HelpBackClickListener(this));
        buttonBack.setOnTouchListener(new HelpButtonTouchListener(this));


        // Start far from index 0 so the pager can be swiped in both directions.
        this.currentPage = 1073741820;

        // The adapter is set before setCurrentItem, so the large start index applies to a pager
        // that already has pages. The listener is added after that first jump, so the jump does
        // not reach it.
        helpPager = (ViewPager) findViewById(R.id.helpPager);
        pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager());
        helpPager.setAdapter(pagerAdapter);
        helpPager.setCurrentItem(this.currentPage);
        helpPager.addOnPageChangeListener(new HelpPageChangeListener(this));

    }

    @Override
    public void onPause() {
        super.onPause();
        GameTracking.onPause();
    }

    @Override
    public void onResume() {
        // The language is applied again before super.onResume, and the font scale is reset through
        // a fresh Configuration.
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
