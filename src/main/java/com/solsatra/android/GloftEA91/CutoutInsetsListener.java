package com.solsatra.android.GloftEA91;

import android.view.View;
import android.view.WindowInsets;

final class CutoutInsetsListener
  implements View.OnApplyWindowInsetsListener
{
  private Start activity;
  
  CutoutInsetsListener(Start paramStart)
  {
    activity = paramStart;
  }
  
  @Override
  public final WindowInsets onApplyWindowInsets(View paramView, WindowInsets paramWindowInsets)
  {
    // getDisplayCutout exists only from API 28. The insets are returned unchanged.
    new android.support.v4.view.a.r(paramWindowInsets.getDisplayCutout());
    return paramWindowInsets;
  }
}
