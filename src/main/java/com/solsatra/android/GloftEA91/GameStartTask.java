/*
 * Runnable posted by DisplaySizeTask to the UI thread: it sets GameConfig's static display size,
 * name and autostart flag, constructs a GameConfig for the current activity and package, passes
 * the measured screen size to setupScreen, then finishes the Start activity.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.android.wrapper.GameConfig;

final class GameStartTask
  implements Runnable
{
  private DisplaySizeTask sizeTask;
  
  GameStartTask(DisplaySizeTask sizeTask)
  {
    this.sizeTask = sizeTask;
  }
  
  @Override
  public final void run()
  {
    boolean multipleJar = javax.microedition.midlet.MidletActivity.multipleJar;
    boolean audioMuted = javax.microedition.midlet.MidletActivity.audioMuted;
    // These static fields must be set before the constructor and setupScreen run.
    GameConfig.displayWidth = 240;
    GameConfig.displayHeight = 320;
    GameConfig.appName = "GloftEA91";
    GameConfig.autoStart = true;
    new GameConfig(Start.currentActivity, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GloftEA91");
    // Uses the width and height that DisplaySizeTask stored on the activity, so that task must
    // have run first.
    GameConfig.setupScreen(sizeTask.activity.getPackageManager(), sizeTask.activity.screenWidth, sizeTask.activity.screenHeight);
    boolean audioMutedAfterConfigure = javax.microedition.midlet.MidletActivity.audioMuted;
    // Finishes only after setupScreen has used the activity.
    sizeTask.activity.finish();
  }
}
