package com.solsatra.android.GloftEA91;

import com.solsatra.android.wrapper.GameConfig;

/**
 * Configures GameConfig with the measured screen size, then closes the activity.
 */
final class GameStartTask
  implements Runnable
{
  private DisplaySizeTask sizeTask;
  
  GameStartTask(DisplaySizeTask paramDisplaySizeTask)
  {
    sizeTask = paramDisplaySizeTask;
  }
  
  @Override
  public final void run()
  {
    boolean multipleJar = javax.microedition.midlet.j.blH;
    boolean audioMuted = javax.microedition.midlet.j.blx;
    // These static fields must be set before the constructor and configure run.
    GameConfig.width = 240;
    GameConfig.height = 320;
    GameConfig.appName = "GloftEA91";
    GameConfig.enabled = true;
    // "".split(",") gives a one-element array holding an empty string, not an empty array.
    new GameConfig(Start.currentActivity, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GloftEA91");
    GameConfig.configure(sizeTask.activity.getPackageManager(), sizeTask.activity.screenWidth, sizeTask.activity.screenHeight);
    boolean audioMutedAfterConfigure = javax.microedition.midlet.j.blx;
    // Finishes only after configure has used the activity.
    sizeTask.activity.finish();
  }
}
