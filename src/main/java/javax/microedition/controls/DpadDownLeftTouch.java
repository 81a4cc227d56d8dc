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
      
      ImageButton imageButton1 = (ImageButton)screen.midlet.findViewById(R.id.buttonDown);
      
      ImageButton imageButton2 = (ImageButton)screen.midlet.findViewById(R.id.buttonLeft);
      
      // getAction is not masked, so secondary-pointer events match no case and are ignored.
      switch (motionEvent.getAction())
      {
      // Only key '4' is sent for this diagonal, though both buttons are shown pressed. Every press
      // starts a new thread.
      case MotionEvent.ACTION_DOWN: 
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, '4'));
        
        new DownLeftKeyThread(this).start();
        imageButton1.setPressed(true);
        imageButton2.setPressed(true);
        break;
      case MotionEvent.ACTION_UP: 
        imageButton1.setPressed(false);
        imageButton2.setPressed(false);
        
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '4'));
        break;
      case MotionEvent.ACTION_CANCEL: 
        imageButton1.setPressed(false);
        imageButton2.setPressed(false);
        ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, '4'));
      }
      
    }
    
    // Returning false leaves the event unconsumed, so the button's own touch handling still runs.
    return false;
  }
}
