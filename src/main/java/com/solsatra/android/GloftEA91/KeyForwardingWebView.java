package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

final class KeyForwardingWebView extends WebView
{
  private InGameBrowserActivity activity;

  public KeyForwardingWebView(InGameBrowserActivity activity, Context context)
  {
    super(context);
    this.activity = activity;
  }

  // Forwards D-pad and gamepad keys to the activity before the input method sees them.
  public final boolean dispatchKeyEventPreIme(KeyEvent keyEvent)
  {
    switch (keyEvent.getKeyCode())
    {
    // 19 to 22 are the D-pad arrows; 96 to 109 are gamepad A, B, X, Y, L1, R1, Start and Select.
    case 19:
    case 20:
    case 21:
    case 22:
    case 96:
    case 97:
    case 99:
    case 100:
    case 102:
    case 103:
    case 108:
    case 109:
      // 0 is ACTION_DOWN and 1 is ACTION_UP; other actions are not forwarded.
      if (keyEvent.getAction() == 0)
        this.activity.onKeyDown(keyEvent.getKeyCode(), keyEvent);
      else if (keyEvent.getAction() == 1)
        this.activity.onKeyUp(keyEvent.getKeyCode(), keyEvent);
      break;
    default:
      break;
    }
    // The WebView still receives every key after it is forwarded.
    return super.dispatchKeyEventPreIme(keyEvent);
  }
}
