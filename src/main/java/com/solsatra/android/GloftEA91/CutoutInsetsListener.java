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
    // The insets are returned unchanged.
    return paramWindowInsets;
  }
}
