/*
 * Animation wrapper for a SplashFragment's info image; when a loop completes it re-selects the
 * current game and resets the image to the bookmarked or plain drawable, depending on whether that
 * fragment's game is in the bookmarked list.
 */
package com.solsatra.android.GloftEA91;

import android.graphics.drawable.AnimationDrawable;

import com.solsatra.android.wrapper.ActivityProvider;

final class SplashAnimation
  extends LoopingAnimationDrawable
{
  private SplashFragment owner;
  
  SplashAnimation(SplashFragment owner, AnimationDrawable animation)
  {
    super(animation);
    this.owner = owner;
  }
  
  @Override
  public final void onLoopComplete()
  {
    SelectGameActivity.selectCurrentGame();
    if (ActivityProvider.isBookmarked(SelectGameActivity.bookmarkedGames, SelectGameActivity.gameNames[(owner.gameIndex % SplashFragment.gameCount)])) 
    {
      owner.infoImage.setImageResource(com.solsatra.android.GloftEA91.R.drawable.bookmark_11);
    } 
    else 
    {
      owner.infoImage.setBackgroundResource(R.drawable.bookmark_1);
    }
  }
}
