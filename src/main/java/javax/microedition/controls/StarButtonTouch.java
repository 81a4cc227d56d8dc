/*
 * Forwards the star button to the shared game canvas as the character '#'. Each press sends a
 * key-down and starts a new StarKeyThread, and a release or cancel sends a key-up. Nothing is sent
 * while ClassicControls.gameCanvas is null.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class StarButtonTouch
  implements View.OnTouchListener
{
  StarButtonTouch(ClassicControls controls) {}
  
  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    if (ClassicControls.gameCanvas != null)
    {
      
      switch (motionEvent.getAction())
      {
      case MotionEvent.ACTION_DOWN: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, '#'));
        
        new StarKeyThread(this).start();
        break;
      case MotionEvent.ACTION_UP: 
      case MotionEvent.ACTION_CANCEL: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '#'));
      }
      
    }
    
    return false;
  }
}
