/*
 * Click handler for a splash fragment's bottom layout that flips the middle area between the
 * game's splash image and its text description. Each click plays the confirm and click sounds. If
 * the description is showing, SplashFragment.showSplashInLayout restores the image and clears
 * descriptionShown. Otherwise a description view is inflated and filled with the game's title and
 * text, its spacer, price row and unlock button are hidden, and it is swapped into the middle
 * layout.
 */
package com.solsatra.android.GloftEA91;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityProvider;

final class SplashButtonClickListener
  implements View.OnClickListener
{
  private SplashFragment owner;
  
  SplashButtonClickListener(SplashFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View view)
  {
    SelectGameActivity.playSound(SelectGameActivity.confirmSound);
    ActivityProvider.playClickSound();
    // Toggles between the splash image and the game description
    if (owner.descriptionShown)
    {
      owner.showSplashInLayout(owner.middleLayout);
      return;
    }
    // Set before building the view so that the next click takes the restore branch above.
    owner.descriptionShown = true;
    // Inflated against the fragment's container for its layout params but left unattached, since
    // attachToRoot is false; it is added to middleLayout at the end.
    ViewGroup descriptionView = (ViewGroup)owner.inflater.inflate(R.layout.new_splash__info_description, owner.container, false);
    ((TextView)descriptionView.findViewById(R.id.game_title)).setText(com.solsatra.android.wrapper.GameConfig.gameTitles[(owner.gameIndex % SplashFragment.gameCount)]);
    descriptionView.setSelected(true);
    LinearLayout spacerLayout = (LinearLayout)descriptionView.findViewById(R.id.layout_spacedes);
    LinearLayout priceLayout = (LinearLayout)descriptionView.findViewById(R.id.layout_button_price_des);
    LinearLayout textLayout = (LinearLayout)descriptionView.findViewById(R.id.layout_txt_des);
    TextView descriptionText = (TextView)descriptionView.findViewById(R.id.game_description);
    Button unlockButton = (Button)descriptionView.findViewById(R.id.button_unlock_now);
    descriptionText.setTextColor(Color.WHITE);
    spacerLayout.setVisibility(View.GONE);
    priceLayout.setVisibility(View.GONE);
    LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams)textLayout.getLayoutParams();
    // A weight of 4.2 gives the text block a larger share of the layout's spare space relative to
    // its siblings.
    textLayoutParams.weight = 4.2F;
    textLayout.setLayoutParams(textLayoutParams);
    unlockButton.setVisibility(View.GONE);
    // An int argument is read as a string resource id, so every descriptionIds entry must be one.
    descriptionText.setText(ViewIds.descriptionIds[(owner.gameIndex % SplashFragment.gameCount)]);
    // Clearing first leaves the description as the middle layout's only child.
    owner.middleLayout.removeAllViews();
    owner.middleLayout.addView(descriptionView);
  }
}
