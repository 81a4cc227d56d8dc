/*
 * Forwards the hash button to the shared game canvas as the character '*', sending a key-down on
 * press and a key-up on release or cancel. Nothing is sent while ClassicControls.gameCanvas is
 * null, and the listener always returns false, leaving the event to the button's own touch
 * handling.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class HashButtonTouch
  implements View.OnTouchListener
{
  HashButtonTouch(ClassicControls controls) {}
  
  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    if (ClassicControls.gameCanvas != null)
    {
      
      switch (motionEvent.getAction())
      {
      // Sends key '*' down, and every press starts a new HashKeyThread.
      case MotionEvent.ACTION_DOWN: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, '*'));
        
        new HashKeyThread(this).start();
        break;
      case MotionEvent.ACTION_UP: 
      case MotionEvent.ACTION_CANCEL: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '*'));
      }
      
    }
    
    return false;
  }
}
