/*
 * Drives the down-right diagonal pad button by sending the character '6' as a key-down to the
 * shared game canvas on a press. A press also marks the down and right buttons pressed and starts
 * a DownRightKeyThread that calls touchFeedback and playDpadSound. A release or cancel clears both
 * pressed states before sending the key-up. Nothing happens while ClassicControls.gameCanvas is
 * null.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solsatra.android.GloftEA91.R;

final class DpadDownRightTouch
  implements View.OnTouchListener
{
  private ClassicControls screen;
  
  DpadDownRightTouch(ClassicControls controls)
  {
    screen = controls;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    if (ClassicControls.gameCanvas != null)
    {
      
      ImageButton down = (ImageButton)screen.midlet.findViewById(R.id.buttonDown);
      
      ImageButton right = (ImageButton)screen.midlet.findViewById(R.id.buttonRight);
      
      switch (motionEvent.getAction())
      {
      case MotionEvent.ACTION_DOWN: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, '6'));
        
        new DownRightKeyThread(this).start();
        down.setPressed(true);
        right.setPressed(true);
        break;
      case MotionEvent.ACTION_UP: 
        down.setPressed(false);
        right.setPressed(false);
        
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '6'));
        break;
      case MotionEvent.ACTION_CANCEL: 
        down.setPressed(false);
        right.setPressed(false);
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '6'));
      }
      
    }
    
    // Returning false leaves every event to the button's own touch handling as well.
    return false;
  }
}
