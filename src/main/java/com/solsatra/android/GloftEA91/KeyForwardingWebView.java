/*
 * A WebView that copies D-pad and gamepad button events to InGameBrowserActivity's onKeyDown and
 * onKeyUp before the input method sees them. It then lets the WebView process the same event as
 * usual.
 */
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
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_DPAD_DOWN:
    case KeyEvent.KEYCODE_DPAD_LEFT:
    case KeyEvent.KEYCODE_DPAD_RIGHT:
    case KeyEvent.KEYCODE_BUTTON_A:
    case KeyEvent.KEYCODE_BUTTON_B:
    case KeyEvent.KEYCODE_BUTTON_X:
    case KeyEvent.KEYCODE_BUTTON_Y:
    case KeyEvent.KEYCODE_BUTTON_L1:
    case KeyEvent.KEYCODE_BUTTON_R1:
    case KeyEvent.KEYCODE_BUTTON_START:
    case KeyEvent.KEYCODE_BUTTON_SELECT:
      // Other actions are not forwarded.
      if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        this.activity.onKeyDown(keyEvent.getKeyCode(), keyEvent);
      else if (keyEvent.getAction() == KeyEvent.ACTION_UP)
        this.activity.onKeyUp(keyEvent.getKeyCode(), keyEvent);
      break;
    default:
      break;
    }
    // Forwarding does not consume the key: the WebView still gets every event, so the activity and
    // the page can both react to one press.
    return super.dispatchKeyEventPreIme(keyEvent);
  }
}
