/*
 * Drives the down-left diagonal pad button by sending the character '4' as a key-down to the
 * shared game canvas on a press. A press also marks the down and left buttons pressed and starts a
 * DownLeftKeyThread that calls touchFeedback and playDpadSound. A release or cancel clears both
 * pressed states and sends the matching key-up. Nothing happens while ClassicControls.gameCanvas
 * is null.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solsatra.android.GloftEA91.R;

final class DpadDownLeftTouch
  implements View.OnTouchListener
{
  private ClassicControls screen;
  
  DpadDownLeftTouch(ClassicControls controls)
  {
    screen = controls;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    if (ClassicControls.gameCanvas != null)
    {
      
      ImageButton down = (ImageButton)screen.midlet.findViewById(R.id.buttonDown);
      
      ImageButton left = (ImageButton)screen.midlet.findViewById(R.id.buttonLeft);
      
      // getAction is switched on unmasked, so only down, up and cancel match; a move or any other
      // action changes nothing.
      switch (motionEvent.getAction())
      {
      case MotionEvent.ACTION_DOWN: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, '4'));
        
        new DownLeftKeyThread(this).start();
        down.setPressed(true);
        left.setPressed(true);
        break;
      case MotionEvent.ACTION_UP: 
        down.setPressed(false);
        left.setPressed(false);
        
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '4'));
        break;
      case MotionEvent.ACTION_CANCEL: 
        down.setPressed(false);
        left.setPressed(false);
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '4'));
      }
      
    }
    
    return false;
  }
}
