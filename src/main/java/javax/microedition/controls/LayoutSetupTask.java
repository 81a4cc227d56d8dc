/*
 * Places the game canvas view inside the classic keypad layout, run as a Runnable that holds the
 * ClassicControls screen. When ClassicControls.ready is set, it builds the whole screen: it sets
 * the content view, reserves room for a display cutout, adds the canvas and attaches a touch
 * listener to each keypad button. It then posts a PauseButtonSetup to finish the pause button
 * after this run. Otherwise it only swaps the canvas into the existing frame. Either way,
 * midlet.gameScreen ends up pointing at the current canvas.
 */
package javax.microedition.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.solsatra.android.GloftEA91.R;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.GameConfig;

final class LayoutSetupTask
  implements Runnable
{
  final ClassicControls screen;
  
  LayoutSetupTask(ClassicControls controls) {
    screen = controls;
  }
  
  @Override
  public final void run()
  {
    // A view can have only one parent, so the canvas is first detached from wherever it sits;
    // otherwise, adding it to the frame below would fail.
    if ((ClassicControls.gameCanvas.getView().getParent() != null) && (((ViewGroup)ClassicControls.gameCanvas.getView().getParent()).indexOfChild(ClassicControls.gameCanvas.getView()) >= 0)) {
      ((ViewGroup)ClassicControls.gameCanvas.getView().getParent()).removeView(ClassicControls.gameCanvas.getView());
    }
    
    
    // Setup runs once each time the ready flag is raised. The flag is cleared before any work, so
    // a repeat run only puts the new canvas view in place.
    if (ClassicControls.ready)
    {
      ClassicControls.ready = false;
      
 
      // setContentView replaces the whole activity layout, so every lookup below finds views from
      // classic_control_dpad.
      screen.midlet.setContentView(R.layout.classic_control_dpad);
      // Cutout handling runs only on API 28 and up; on older releases verticalOffset is left as it
      // was.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        Display display = ((WindowManager)ActivityProvider.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        
        display.getRealSize(size);
        
        // The system metrics can be smaller than the real display size, and what remains after
        // GameConfig's inset counts as cutout. For example, real height 2340, metric height 2200
        // and inset 40 give notch_h 100.
        int notch_w = size.x - width - GameConfig.getScreenInset();
        int notch_h = size.y - height - GameConfig.getScreenInset();
        new StringBuilder("size.x:").append(size.x).append(" size.y:").append(size.y).append(" width:").append(width).append(" height:").append(height).append(" notch_w:").append(notch_w).append(" notch_h:").append(notch_h);
        
        // An offset is taken only if one side exceeds 50, and the height wins whenever it is
        // positive. For example, notch_h 20 with notch_w 120 sets verticalOffset to 20, not 120.
        if ((notch_h > 50) || (notch_w > 50))
        {
          if (notch_h > 0) {
            screen.verticalOffset = notch_h;
          } else if (notch_w > 0) {
            screen.verticalOffset = notch_w;
          }
          
          new StringBuilder("Jordan debug offset_cutout:").append(screen.verticalOffset);
          WindowManager.LayoutParams lp = screen.midlet.getWindow().getAttributes();
          // NEVER keeps the window out of the cutout area.
          lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
          screen.midlet.getWindow().setAttributes(lp);
        }
      }
      
      FrameLayout gameScreenFrame = (FrameLayout)screen.midlet.findViewById(R.id.frameClassicGameScreen);
      
      gameScreenFrame.addView(ClassicControls.gameCanvas.getView());
      
      ToggleButton pauseToggle = (ToggleButton)screen.midlet.findViewById(R.id.buttonBack);
      pauseToggle.setOnCheckedChangeListener(new PauseToggleListener(screen));
      // The toggle reports its check changes to PauseToggleListener and its raw touches to the
      // screen object itself.
      pauseToggle.setOnTouchListener(screen);
      ImageButton leftSoftKey = (ImageButton)screen.midlet.findViewById(R.id.buttonLeftSoftKey);
      ImageButton rightSoftKey = (ImageButton)screen.midlet.findViewById(R.id.buttonRightSoftKey);
      
 
      leftSoftKey.setOnTouchListener(new SoftKeyOneListener(screen));
      rightSoftKey.setOnTouchListener(new SoftKeyTwoListener(screen));
      
      ImageButton btnUp = (ImageButton)screen.midlet.findViewById(R.id.buttonUp);
      ImageButton btnDown = (ImageButton)screen.midlet.findViewById(R.id.buttonDown);
      ImageButton btnLeft = (ImageButton)screen.midlet.findViewById(R.id.buttonLeft);
      ImageButton btnRight = (ImageButton)screen.midlet.findViewById(R.id.buttonRight);
      
      btnUp.setOnTouchListener(new Key2Listener(screen));
      btnDown.setOnTouchListener(new Key8Listener(screen));
      btnLeft.setOnTouchListener(new Key4Listener(screen));
      btnRight.setOnTouchListener(new Key6Listener(screen));
      
      ImageButton dpadUpLeftButton = (ImageButton)screen.midlet.findViewById(R.id.button1);
      
      ImageButton dpadUpRightButton = (ImageButton)screen.midlet.findViewById(R.id.button3);
      
      ImageButton dpadDownLeftButton = (ImageButton)screen.midlet.findViewById(R.id.button7);
      
      ImageButton dpadDownRightButton = (ImageButton)screen.midlet.findViewById(R.id.button9);
      
      dpadUpLeftButton.setOnTouchListener(new DpadListener(screen));
      dpadUpRightButton.setOnTouchListener(new DpadUpRightTouch(screen));
      dpadDownLeftButton.setOnTouchListener(new DpadDownLeftTouch(screen));
      dpadDownRightButton.setOnTouchListener(new DpadDownRightTouch(screen));
      
      ImageButton starButton = (ImageButton)screen.midlet.findViewById(R.id.buttonStar);
      ImageButton hashButton = (ImageButton)screen.midlet.findViewById(R.id.buttonHashtag);
      ImageButton fireButton = (ImageButton)screen.midlet.findViewById(R.id.buttonC);
      ImageButton jumpButton = (ImageButton)screen.midlet.findViewById(R.id.buttonD);
      
      starButton.setOnTouchListener(new StarButtonTouch(screen));
      hashButton.setOnTouchListener(new HashButtonTouch(screen));
      fireButton.setOnTouchListener(new Key5Listener(screen));
      jumpButton.setOnTouchListener(new Key0Listener(screen));
      
      ImageButton dpadLayoutButton = (ImageButton)screen.midlet.findViewById(R.id.imgClassicControlMask);
      // The mask image's listener is handed all eight direction buttons, the four straight ones
      // first and then the diagonals.
      DpadMaskTouch dpadTouchListener = new DpadMaskTouch(screen, btnLeft, btnRight, btnUp, btnDown, dpadUpLeftButton, dpadUpRightButton, dpadDownLeftButton, dpadDownRightButton);
      
 
      dpadLayoutButton.setOnTouchListener(dpadTouchListener);
      
      // Orientation is applied from the activity's current configuration once every listener is
      // attached.
      ClassicControls.applyOrientation(screen.midlet.getResources().getConfiguration().orientation);
      
      FrameLayout controlsLayout = (FrameLayout)screen.midlet.findViewById(R.id.frameClasscicControl);
      // View.post queues the rest of the setup on the UI thread, so it runs after this task
      // returns rather than inside it.
      controlsLayout.post(new PauseButtonSetup(this));
      
      ClassicControls.ready = false;
      screen.midlet.gameScreen = ClassicControls.gameCanvas;
    }
    else
    {
      // The layout is already built: the new canvas takes the place of the one shown.
      FrameLayout gameScreenFrame = (FrameLayout)screen.midlet.findViewById(R.id.frameClassicGameScreen);
      // removeAllViews drops the old canvas and anything else in the frame, leaving the new canvas
      // as its only child.
      gameScreenFrame.removeAllViews();
      gameScreenFrame.addView(ClassicControls.gameCanvas.getView());
      screen.midlet.gameScreen = ClassicControls.gameCanvas;
    }
	  
  }
}
