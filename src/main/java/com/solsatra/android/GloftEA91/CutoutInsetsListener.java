/*
 * Window-insets listener that holds a Start activity but consumes nothing, so child views still
 * receive the same insets the window dispatched.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;
import android.view.WindowInsets;

final class CutoutInsetsListener
  implements View.OnApplyWindowInsetsListener
{
  private Start activity;
  
  CutoutInsetsListener(Start activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
  {
    // The insets are returned unchanged.
    return insets;
  }
}
