/*
 * Shows a grid of flag buttons for choosing the game language, and keeps the chosen code in static
 * fields that other screens read. onCreate restores the code from the saved preference, or from
 * ActivityProvider's language when none is saved. It then dims every flag, brightens the one that
 * matches and attaches one touch listener per flag. selectLanguage pushes a code into the default
 * locale and into the current activity's resources, records it in ActivityProvider and moves on to
 * LoadingActivity. applyLanguage repeats the locale step on resume, and attachBaseContext wraps
 * each new context with ActivityProvider's stored language.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.buongiorno.wrapper.SuperStartActivity;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FirstRunHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.LifecycleHelper;

import java.util.Locale;

public class MenuLanguageActivity extends SuperStartActivity
{
	/**
	 * Current language code, static so it outlives any one instance. selectLanguage and
	 * applyLanguage rewrite "es_latam" to "le", which is why updateLanguageButtons accepts both
	 * spellings.
	 */
	static String languageCode = "en";
	/**
	 * Last locale and configuration built by applyLanguage or selectLanguage; both are rebuilt
	 * from scratch on every call.
	 */
	static Locale currentLocale;
	static Configuration localeConfiguration;
	/**
	 * Set by onBackPressed just before opening MenuOptionActivity; MenuOptionActivity.onResume
	 * resets it to false.
	 */
	public static boolean returnToOptions=false;

	private ImageButton englishButton;
	private ImageButton frenchButton;
	private ImageButton italianButton;
	private ImageButton germanButton;	
	private ImageButton spanishButton;
	private ImageButton brazilButton;
	private ImageButton russianButton;
	private ImageButton indonesianButton;
	private ImageButton turkishButton;
	private ImageButton vietnameseButton;
	private ImageButton polishButton;
	private ImageButton thaiButton;
	private ImageButton latinAmericanButton;
	private ImageButton arabicButton;
	private ImageButtonNew backButton;

	private TextView backLabel;

	TextView languageTitle;

	/**
	 * Re-applies languageCode to the default locale and to the registered activity's resources,
	 * then records it in ActivityProvider so contexts wrapped later in attachBaseContext pick it
	 * up.
	 */
	public static void applyLanguage()
	{
		// While LogoActivity reports logoInitialized, the locale is left untouched.
		if(LogoActivity.logoInitialized)
			return;
		
		
		// Every later step reaches resources through the registered activity, so without one
		// nothing can be applied.
		if (ActivityProvider.getActivity() == null) // <- safety check
			return;
		
		// The code is also rewritten in the static field, so later checks see "le" rather than
		// "es_latam".
		if (languageCode.toLowerCase().equals("es_latam"))
			languageCode = "le";

		// The country comes from ActivityProvider; for example, "fr" with country "CA" yields the
		// locale fr_CA.
		currentLocale = new Locale(languageCode, ActivityProvider.getCountry());
		Locale.setDefault(currentLocale);
		localeConfiguration = new Configuration();
		localeConfiguration.locale = currentLocale;
		ActivityProvider.getActivity().getBaseContext().getResources().updateConfiguration(localeConfiguration, ActivityProvider.getActivity().getBaseContext().getResources().getDisplayMetrics());
		ActivityProvider.setLanguage(languageCode);
		
	}

	/**
	 * Reads the stored code from the named preferences, with "" as the default, and lowercases it;
	 * font choices compare the result with "vi".
	 */
	public static String getSavedLanguage()
	{
		return (ActivityProvider.getPrefString("save_game_language","","com.solsatra.android.GloftEA91")).toLowerCase();
	}
	
	/**
	 * Sets every flag to 50% alpha, then raises the one matching languageCode to full; an
	 * unrecognised code leaves all dimmed. The four if-chains are independent, but languageCode
	 * holds one value, so at most one branch matches, e.g. "le" brightens only
	 * latinAmericanButton.
	 */
	final void updateLanguageButtons()
	{
		// Dim all flag icons
		englishButton.setAlpha(.5f);
		frenchButton.setAlpha(.5f);
		vietnameseButton.setAlpha(.5f);
		polishButton.setAlpha(.5f);
		turkishButton.setAlpha(.5f);
		indonesianButton.setAlpha(.5f);
		thaiButton.setAlpha(.5f);
		italianButton.setAlpha(.5f);
		germanButton.setAlpha(.5f);
		latinAmericanButton.setAlpha(.5f);
		brazilButton.setAlpha(.5f);
		arabicButton.setAlpha(.5f);
		russianButton.setAlpha(.5f);
		spanishButton.setAlpha(.5f);

		// Highlight the only one
		if (languageCode.equals("en"))
			englishButton.setAlpha(1f);
		else if (languageCode.equals("fr"))
			frenchButton.setAlpha(1f);

		if (languageCode.equals("vi"))
			vietnameseButton.setAlpha(1f);
		else if(languageCode.equals("tr"))
			turkishButton.setAlpha(1f);
		else if(languageCode.equals("pl"))
			polishButton.setAlpha(1f);
		else if (languageCode.equals("in"))
			indonesianButton.setAlpha(1f);

		if (languageCode.equals("th"))
			thaiButton.setAlpha(1f);
		else if (languageCode.equals("it"))
			italianButton.setAlpha(1f);
		else if (languageCode.equals("de"))
			germanButton.setAlpha(1f);
		else if (languageCode.equals("es_latam")||languageCode.equals("le"))
			latinAmericanButton.setAlpha(1f);
		else if (languageCode.equals("br"))
			brazilButton.setAlpha(1f);

		if (languageCode.equals("ar"))
			arabicButton.setAlpha(1f);
		else if (languageCode.equals("ru"))
			russianButton.setAlpha(1f);
		else if(languageCode.equals("sp"))
			spanishButton.setAlpha(1f);
	}

	// Applies the chosen language, refreshes the screen and continues to the loading screen
	static void selectLanguage(MenuLanguageActivity activity, String code)
	{
		// Uses the same "le" rewrite as applyLanguage, so the stored code and the button check
		// agree.
		if (code.toLowerCase().equals("es_latam"))
			code = "le";

		languageCode = code;
		// These steps repeat applyLanguage without its logo and null guards, so ActivityProvider
		// must already hold an activity when this runs.
		currentLocale = new Locale(code, ActivityProvider.getCountry());
		Locale.setDefault(currentLocale);
		localeConfiguration = new Configuration();
		localeConfiguration.locale = currentLocale;
		ActivityProvider.getActivity().getBaseContext().getResources().updateConfiguration(localeConfiguration, ActivityProvider.getActivity().getBaseContext().getResources().getDisplayMetrics());
		ActivityProvider.setLanguage(code);

		activity.updateLanguageButtons();
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		// The title text is re-read after the locale change.
		activity.languageTitle.setText(activity.getString(R.string.language));
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Sansation_Regular.ttf");
		// The asset font is swapped for the platform default on Vietnamese below API 24, and for
		// monospace on models containing "BNTV600". Both checks read the saved preference, not the
		// code passed in.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (getSavedLanguage().equals("vi"))) {font = Typeface.DEFAULT;}
		if (Build.MODEL.contains("BNTV600") && getSavedLanguage().equals("vi")) {font = Typeface.MONOSPACE;}
		activity.languageTitle.setTypeface(font);

		// On the first choice, when languageSupported is false, the flag is set and tracking
		// suppressed; either way LoadingActivity opens and this screen finishes.
		if (!LogoActivity.languageSupported)
		{
			LogoActivity.languageSupported = true;
			activity.startActivity(new Intent(activity, LoadingActivity.class));
			GameTracking.suppressTracking();
			activity.finish();
		} else
		{
			activity.startActivity(new Intent(activity, LoadingActivity.class));
			activity.finish();
		}
	}
	
	/**
	 * Only stores the code; it reaches the locale at the next applyLanguage call.
	 */
	public static void setLanguageCode(String lang)
	{
		languageCode = lang;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with ActivityProvider's language so this screen's resources
		// follow the last setLanguage call.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, ActivityProvider.getLanguage()));
	}
	
	@Override
	public void onBackPressed()
	{
		SelectGameActivity.playSound(SelectGameActivity.backSound);

		// Until a language has been chosen, back only shows a toast, keeping the user on this
		// screen.
		if(!LogoActivity.languageSupported)
		{
			Toast.makeText(ActivityProvider.getActivity(), this.getString(R.string.goback), Toast.LENGTH_LONG).show();
		} else
		{
			GameTracking.suppressTracking();
			// Raised so MenuOptionActivity can tell it was entered from here; the default back
			// handling then finishes this screen.
			returnToOptions = true;
			Intent intent = new Intent(this, MenuOptionActivity.class);
			startActivity(intent);
			MenuLanguageActivity.super.onBackPressed();
          }
	}		

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SelectGameActivity.enableImmersiveMode(this);
		
		// Without app initialization, the package's ".Start" activity is relaunched in a cleared
		// task and this screen finishes without building its views.
		if (!AppFlags.initialized)
		{
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Start");
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		else
		{
			setContentView(R.layout.multi_game_language);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Registers this screen so applyLanguage and selectLanguage reach its resources
			// through ActivityProvider.
			ActivityProvider.setActivity(this);

			languageTitle = (TextView)findViewById(R.id.textviewLanguageTitle);
			backLabel = (TextView)findViewById(R.id.tv_Back);
			Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Sansation_Regular.ttf");
            if ((Build.VERSION.SDK_INT  < Build.VERSION_CODES.N) && (getSavedLanguage().equals("vi"))) {font = Typeface.DEFAULT;}
            if (Build.MODEL.contains("BNTV600") && getSavedLanguage().equals("vi")) {font = Typeface.MONOSPACE;}
			languageTitle.setTypeface(font);
			backLabel.setTypeface(font);

			backButton = (ImageButtonNew)findViewById(R.id.buttonBack);
			backButton.setLabel(backLabel);
			englishButton = (ImageButton)findViewById(R.id.ibtn_EN);
			frenchButton = (ImageButton)findViewById(R.id.ibtn_FR);		
			italianButton = (ImageButton)findViewById(R.id.ibtn_IT);
			germanButton = (ImageButton)findViewById(R.id.ibtn_DE);
			spanishButton = (ImageButton)findViewById(R.id.ibtn_SP);
			brazilButton = (ImageButton)findViewById(R.id.ibtn_BR);
			russianButton = (ImageButton)findViewById(R.id.ibtn_RU);
			thaiButton = (ImageButton)findViewById(R.id.ibtn_TH);
			turkishButton = (ImageButton)findViewById(R.id.ibtn_TR);
			polishButton = (ImageButton)findViewById(R.id.ibtn_PL);
			vietnameseButton = (ImageButton)findViewById(R.id.ibtn_VI);
			indonesianButton = (ImageButton)findViewById(R.id.ibtn_ID);
			arabicButton = (ImageButton)findViewById(R.id.ibtn_AR);
			latinAmericanButton = (ImageButton)findViewById(R.id.ibtn_ES);

			// The saved preference wins; ActivityProvider's language fills in only when nothing is
			// saved.
			languageCode = ActivityProvider.getPrefString("save_game_language","","com.solsatra.android.GloftEA91").toLowerCase();
			
			if(languageCode.equals(""))
                languageCode = ActivityProvider.getLanguage();
			// This is the old lang-code for Indonesian
			if (languageCode.equals("id"))
                languageCode = "in";

			// Must run after every button is looked up above, since it sets alpha on each one.
			updateLanguageButtons();

			englishButton.setOnTouchListener(new EnglishLanguageTouchListener(this));
			frenchButton.setOnTouchListener(new FrenchLanguageTouchListener(this));			
			italianButton.setOnTouchListener(new ItalianLanguageTouchListener(this));
			germanButton.setOnTouchListener(new GermanLanguageTouchListener(this));
			spanishButton.setOnTouchListener(new SpanishLanguageTouchListener(this));
			brazilButton.setOnTouchListener(new PortugueseLanguageTouchListener(this));
			russianButton.setOnTouchListener(new RussianLanguageTouchListener(this));
			turkishButton.setOnTouchListener(new TurkishLanguageTouchListener(this));
			vietnameseButton.setOnTouchListener(new VietnameseLanguageTouchListener(this));
			polishButton.setOnTouchListener(new PolishLanguageTouchListener(this));
			indonesianButton.setOnTouchListener(new IndonesianLanguageTouchListener(this));
			thaiButton.setOnTouchListener(new ThaiLanguageTouchListener(this));
			latinAmericanButton.setOnTouchListener(new LeLanguageTouchListener(this));
			arabicButton.setOnTouchListener(new ArabicLanguageTouchListener(this));
			// The back button gets a click listener for the action and a separate touch listener.
			backButton.setOnClickListener(new LanguageBackClickListener(this));			
			backButton.setOnTouchListener(new LanguageTouchSoundListener(this));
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

		// Re-applies the stored code on each resume, before the font scale is reset with a fresh
		// Configuration.
		MenuLanguageActivity.applyLanguage();
		
		Configuration config = new Configuration();
		SelectGameActivity.resetFontScale(ActivityProvider.getActivity(), config);
		FirstRunHelper.check();
        GameTracking.onResume();

		// The back controls stay hidden while LogoActivity reports logoInitialized.
		if (LogoActivity.logoInitialized)
		{
			backLabel.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		} else
		{
			backLabel.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onWindowFocusChanged(boolean windowHasFocus)
	{
		super.onWindowFocusChanged(windowHasFocus);

		// LifecycleHelper is notified and fullscreen restored (KitKat and later) only when
		// FocusHelper reports a shared focus gain.
		boolean commonFocus = FocusHelper.handleFocusChange(windowHasFocus);
		if (commonFocus)
			LifecycleHelper.onFocusGained(this);

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && commonFocus)
			SelectGameActivity.setFullscreen(this);
	}
}
