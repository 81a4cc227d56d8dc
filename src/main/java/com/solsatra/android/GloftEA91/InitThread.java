/*
 * Background thread that initializes AccessTokens and then sets GameState.initDone.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.http.AccessTokens;

final class InitThread extends Thread
{
  public final void run()
  {
    AccessTokens.initialize();
    GameState.initDone = true;
  }
}
