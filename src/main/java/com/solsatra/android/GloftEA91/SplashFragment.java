/*
 * Fragment page for one game in a splash carousel, built by newInstance with an index that
 * onCreate reads back from its arguments. onCreateView inflates a three-part layout, sets margins,
 * puts the game image in the middle part through showSplashInLayout, and sets up the bookmark info
 * image with a one-shot SplashAnimation. Clicking the info image starts that animation; clicking
 * the bottom part toggles the description through SplashButtonClickListener, which shares
 * inflater, container, middleLayout and descriptionShown with this class. Every game lookup uses
 * gameIndex modulo gameCount, so indices past the game list wrap around.
 */
package com.solsatra.android.GloftEA91;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.wrapper.ActivityProvider;

public final class SplashFragment extends android.support.v4.app.Fragment
{
  /**
   * Number of titles in GameConfig.gameTitles, read once when the class loads; every lookup here
   * wraps gameIndex by it, so it must be nonzero.
   */
  static int gameCount = com.solsatra.android.wrapper.GameConfig.gameTitles.length;
  RelativeLayout middleLayout;
  /**
   * True while the middle layout shows the description rather than the game image;
   * showSplashInLayout resets it.
   */
  public boolean descriptionShown = false;
  private RelativeLayout topLayout;
  private RelativeLayout bottomLayout;
  /**
   * Static, so the last fragment to create its view sets these margins for all instances.
   */
  private static int smallMarginPx = 0;
  private static int largeMarginPx = 0;
  /**
   * Saved by onCreateView for later inflation by showSplashInLayout and the click listeners; null
   * before onCreateView runs.
   */
  ViewGroup container;
  int gameIndex;
  LayoutInflater inflater;
  public ImageView infoImage;
  public LoopingAnimationDrawable animation;
  
  /**
   * Stores the index under the mID argument key so it survives fragment re-creation; onCreate
   * reads it back into gameIndex.
   */
  public static SplashFragment newInstance(int index)
  {
    SplashFragment fragment = new SplashFragment();
    Bundle arguments = new Bundle();
    arguments.putInt("mID", index);
    fragment.setArguments(arguments);
    return fragment;
  }
  
  /**
   * Puts the game image back in the middle layout and clears descriptionShown; onCreateView must
   * have run first.
   */
  public final void restoreSplash()
  {
    showSplashInLayout(middleLayout);
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    int i = 0;
    this.inflater = inflater;
    this.container = container;
    ViewGroup rootView = (ViewGroup)inflater.inflate(com.solsatra.android.GloftEA91.R.layout.new_splash_new, container, false);
    topLayout = ((RelativeLayout)rootView.findViewById(com.solsatra.android.GloftEA91.R.id.layout_1));
    middleLayout = ((RelativeLayout)rootView.findViewById(com.solsatra.android.GloftEA91.R.id.layout_2));
    bottomLayout = ((RelativeLayout)rootView.findViewById(com.solsatra.android.GloftEA91.R.id.layout_3));
    // At density 2.0, 7dp gives 14px and 17dp gives 34px.
    smallMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
    largeMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
    // Some tablet models get fixed horizontal margins
    if (Build.MODEL.contains("SM-T710")) {
      // Top and bottom margins are one pixel less than the small margin, e.g. 14px at density 2.0
      // gives 13px.
      layoutParams.setMargins(100, smallMarginPx - 1, 100, smallMarginPx - 1);
    } else if (Build.MODEL.contains("SM-T311")) {
      layoutParams.setMargins(40, smallMarginPx - 1, 40, smallMarginPx - 1);
    } else if (Build.MODEL.contains("ME173X")) {
      layoutParams.setMargins(50, smallMarginPx - 1, 50, smallMarginPx - 1);
    } else {
      layoutParams.setMargins(largeMarginPx, smallMarginPx - 1, largeMarginPx, smallMarginPx - 1);
    }
    topLayout.setLayoutParams(layoutParams);
    // The same params object goes to both the middle and bottom layouts, so they share one margin
    // set.
    layoutParams = (RelativeLayout.LayoutParams)middleLayout.getLayoutParams();
    layoutParams.setMargins(smallMarginPx, smallMarginPx, smallMarginPx, smallMarginPx);
    middleLayout.setLayoutParams(layoutParams);
    bottomLayout.setLayoutParams(layoutParams);
    container.getContext();
    // Must follow the saves of inflater and container at the top, which showSplashInLayout reads.
    showSplashInLayout(middleLayout);
    infoImage = ((ImageView)rootView.findViewById(com.solsatra.android.GloftEA91.R.id.splash_info));
    StringBuilder logLine = new StringBuilder("#ROBIN: Draw2");
    logLine.append(SelectGameActivity.gameNames[(gameIndex % gameCount)]);
    while (i < SelectGameActivity.bookmarkedGames.size())
    {
      new StringBuilder("#ROBIN Draw1: ").append((String)SelectGameActivity.bookmarkedGames.get(i));
      i++;
    }
    // The bookmark check uses the same wrapped index as the log line, e.g. gameIndex 7 with 5
    // games checks gameNames[2].
    if (ActivityProvider.isBookmarked(SelectGameActivity.bookmarkedGames, SelectGameActivity.gameNames[(gameIndex % gameCount)]))
    {
      infoImage.setImageResource(com.solsatra.android.GloftEA91.R.drawable.bookmark_11);
    }
    else
    {
      infoImage.setBackgroundResource(com.solsatra.android.GloftEA91.R.drawable.bookmark_1);
    }
    // The background then becomes the bookmark animation, whose AnimationDrawable the next line
    // wraps.
    infoImage.setBackgroundResource(com.solsatra.android.GloftEA91.R.drawable.bookmark_anim);
    animation = new SplashAnimation(this, (AnimationDrawable)infoImage.getBackground());
    // One-shot, so each start plays the frames once.
    animation.setOneShot(true);
    // setBackground exists from API 16, the level after ICE_CREAM_SANDWICH_MR1; older versions use
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      infoImage.setBackground(animation);
    } else {
      infoImage.setBackgroundDrawable(animation);
    }
    // Raised above its siblings so views drawn later do not cover it.
    infoImage.bringToFront();
    infoImage.setOnClickListener(new SplashInfoClickListener(this));
    ((RelativeLayout)rootView.findViewById(com.solsatra.android.GloftEA91.R.id.layout_3)).setOnClickListener(new SplashButtonClickListener(this));
    return rootView;
  }
  
  public final void showSplashInLayout(RelativeLayout layout)
  {
    // Inflates a fresh splash view on each call, replaces whatever the given layout held, and
    // marks the description as hidden.
    ViewGroup splashView = (ViewGroup)inflater.inflate(com.solsatra.android.GloftEA91.R.layout.new_splash__splashlayout, container, false);
    ImageView gameImage = (ImageView)splashView.findViewById(com.solsatra.android.GloftEA91.R.id.iv_game);
    gameImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // E.g. gameIndex 7 with 5 games shows gameIcons[2].
    gameImage.setImageResource(com.solsatra.android.wrapper.GameConfig.gameIcons[(gameIndex % gameCount)]);
    gameImage.setOnClickListener(new SplashGameClickListener(this));
    layout.removeAllViews();
    layout.addView(splashView);
    descriptionShown = false;
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // getArguments is null unless the fragment was built by newInstance, so creating it any other
    // way fails here.
    gameIndex = getArguments().getInt("mID");
  }
}
