/*
 * Drives the update button on the game selection screen. With a download link and a network, it
 * starts the update check when the status's connection need is met: Wi-Fi for statuses 4 and 5,
 * any network for 1 to 3. Before starting, it reports an engine event and sets the update locale
 * from the saved language. Without a link, statuses 3 and 5 turn the texts into an exit
 * confirmation, and a later click exits the app. Whenever the connectivity hint ends up visible,
 * it blinks.
 */
package com.solsatra.android.GloftEA91;

import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.engine.EngineFacade;

final class ExitButtonClickListener implements View.OnClickListener
{	
	/**
	 * Font for the exit confirmation texts; viTypeface and modelTypeface replace it for Vietnamese
	 * before Android N.
	 */
	private Typeface typeface;
	private Typeface viTypeface;
	private Typeface modelTypeface;
	private TextView hintText;
	private ImageButton hintButton;
	private TextView titleText;
	private TextView actionText;
	
	ExitButtonClickListener(TextView hintText, ImageButton hintButton, TextView titleText, Typeface typeface, TextView actionText, Typeface viTypeface, Typeface modelTypeface) {
		this.hintText = hintText;
		this.hintButton = hintButton;
		this.titleText = titleText;
		this.typeface = typeface;
		this.actionText = actionText;
		this.viTypeface = viTypeface;
		this.modelTypeface = modelTypeface;
	}
	
	public final void onClick(View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		String downloadLink = AutoUpdate.getDownloadLink();   
		if (downloadLink != null && !downloadLink.isEmpty()) {
			if (ActivityProvider.isNetworkAvailable()) {
				// The hint is hidden up front, and later branches show it again when the needed
				// connection is missing.
				hintText.setVisibility(View.GONE);
    			hintButton.setVisibility(View.GONE);
    			// Statuses 4 and 5 need Wi-Fi and 1 to 3 need any network. Any other status
    			// matches neither branch and leaves the hint hidden.
    			if ((AutoUpdate.getUpdateStatus() == 1 && ActivityProvider.isNetworkAvailable()) 
    					|| (AutoUpdate.getUpdateStatus() == 4 && ActivityProvider.isWifiConnected()) 
    					|| (AutoUpdate.getUpdateStatus() == 3 && ActivityProvider.isNetworkAvailable()) 
    					|| (AutoUpdate.getUpdateStatus() == 2 && ActivityProvider.isNetworkAvailable()) 
    					|| (AutoUpdate.getUpdateStatus() == 5 && ActivityProvider.isWifiConnected())) {
    				if (EngineFacade.getInstance() != null) {
    		        	int type = GameState.forceUpdate ? 274648 : 274647;
	    		        EngineFacade.getInstance();
	    				EngineFacade.dispatchStrings(51909, new String[] {"INT:" + Integer.toString(type), "INT:" + Integer.toString(274649)});
    				}
    				// Saved codes "sp" and "le" map to "es" and "es_latam"; any other code is
    				// passed through unchanged.
    				if ((MenuLanguageActivity.getSavedLanguage()).equals("sp")) {
    					AutoUpdate.setLocale("es");
    				} else {
    					if ((MenuLanguageActivity.getSavedLanguage()).equals("le")) {
    						AutoUpdate.setLocale("es_latam");
    					} else {
    						AutoUpdate.setLocale(MenuLanguageActivity.getSavedLanguage());
    					}
    				}
    				AutoUpdate.startUpdateCheck(downloadLink);
    			} else if ((AutoUpdate.getUpdateStatus() == 4 && !ActivityProvider.isWifiConnected()) || (AutoUpdate.getUpdateStatus() == 5 && !ActivityProvider.isWifiConnected())) {
    				hintText.setVisibility(View.VISIBLE);
        			hintButton.setVisibility(View.VISIBLE);
    			}
    		} else {
    			hintText.setVisibility(View.VISIBLE);
				hintButton.setVisibility(View.VISIBLE);
    		}
		} else {
			// With no download link, only statuses 3 and 5 act, and without a network they show
			// the hint instead.
			if (AutoUpdate.getUpdateStatus() == 3 || AutoUpdate.getUpdateStatus() == 5) {
				if (ActivityProvider.isNetworkAvailable()) {
					hintText.setVisibility(View.GONE);
        			hintButton.setVisibility(View.GONE);
    				// gameSelected is only set true at the end of this branch. The first click
    				// therefore just relabels the texts as an exit confirmation, and a later click
    				// exits. Exiting finishes the activity and calls Utils.exit on a separate
    				// thread, or directly if starting that thread throws.
    				if (SelectGameActivity.gameSelected) {
        				SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        				GameTracking.onDestroy();
        				ActivityProvider.getActivity().finish();
        				try {
        					new ExitThread2(this, "App-exit").start();
        				} catch (Exception e) {
        					Utils.exit(0);
        				}
        			}
        			titleText.setText(ActivityProvider.getContext().getString(R.string.UPDATE_EXIT_CONFIRMATION));
    				titleText.setTypeface(typeface);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    				actionText.setText(ActivityProvider.getContext().getString(R.string.COMMAND_EXIT).toUpperCase());
    				actionText.setTypeface(typeface);
    				actionText.setTypeface(typeface);
    				// Below Android N, Vietnamese switches both texts to viTypeface, and the
    				// BNTV600 model overrides that with modelTypeface.
    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
    					if ((MenuLanguageActivity.getSavedLanguage()).equals("vi")) {
    						titleText.setTypeface(viTypeface);
    						actionText.setTypeface(viTypeface);
    						if (Build.MODEL.contains("BNTV600") && (MenuLanguageActivity.getSavedLanguage()).equals("vi")) {
    							titleText.setTypeface(modelTypeface);
    							actionText.setTypeface(modelTypeface);
    						}
    					}
    				}
    				SelectGameActivity.gameSelected = true;
    			} else {
    				hintText.setVisibility(View.VISIBLE);
    				hintButton.setVisibility(View.VISIBLE);
    			}
			}
		}
		// The hint blinks in seven 200 ms passes that alternate direction, about 1420 ms including
		// the offset, and ends fully opaque.
		if (hintText.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(200);
			animation.setStartOffset(20);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(6);
			hintText.startAnimation(animation);
		}
	}	
}
