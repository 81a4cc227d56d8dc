/*
 * Finishes the keypad screen after LayoutSetupTask posts it. It lays out the controls, sets the
 * button icons and gives the buttonBack toggle its pause background. It then stores the
 * btn_Pause_Play_Game view in ClassicControls.pauseButton with a PauseClickListener, which reaches
 * the screen through this object's setupTask.
 */
package javax.microedition.controls;

import android.widget.ToggleButton;

import com.solsatra.android.GloftEA91.R;
import com.solsatra.android.wrapper.ActivityProvider;

final class PauseButtonSetup
  implements Runnable
{
  final LayoutSetupTask setupTask;
  
  PauseButtonSetup(LayoutSetupTask task)
  {
    setupTask = task;
  }
  
  @Override
  public final void run() {
    setupTask.screen.layoutControls();
    ClassicControls.setupButtonIcons();
    
    ToggleButton pauseButton = (ToggleButton)setupTask.screen.midlet.findViewById(R.id.buttonBack);
    pauseButton.setBackgroundDrawable(ActivityProvider.getContext().getResources().getDrawable(R.drawable.toggle_button_pause));
    ClassicControls.pauseButton = (ToggleButton)setupTask.screen.midlet.findViewById(R.id.btn_Pause_Play_Game);
    ClassicControls.pauseButton.setOnClickListener(new PauseClickListener(this));
  }
}
