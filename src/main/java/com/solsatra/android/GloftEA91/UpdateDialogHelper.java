package com.solsatra.android.GloftEA91;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Queues update and ban popups. Update type 0 means none, and types 1 to 5 match the
 * showUpdateDialog types. State is static and lasts for the process.
 */
public final class UpdateDialogHelper
{
  private static int pendingUpdateType = 0;
  /**
   * Starts true but is overwritten on the first check.
   */
  private static boolean needsUpdateDialog = true;
  private static boolean updateDialogShown = false;
  
  /**
   * Sets system UI flags on the dialog's decor view. API 11 and older are left unchanged.
   */
  public static void setDialogFullscreen(Dialog paramDialog)
  {
    View localView = paramDialog.getWindow().getDecorView();
    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
      localView.setSystemUiVisibility(8);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      localView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }
  
  /**
   * Applies the Sansation font to descendants recursively. The group passed in is not styled
   * itself. A null context or group does nothing.
   */
  public static void applyFontToViews(Context paramContext, ViewGroup paramViewGroup)
  {
    if ((paramContext == null) || (paramViewGroup == null)) {
      return;
    }
    int j = paramViewGroup.getChildCount();
    // Loaded again on every call, including each recursive one.
    Typeface localTypeface = Typeface.createFromAsset(paramContext.getAssets(), "fonts/Sansation_Regular.ttf");
    // Vietnamese before API 24 falls back to the system default typeface.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
      localTypeface = Typeface.DEFAULT;
    }
    // Checked after the rule above, so on this model it wins even before API 24.
    if ((Build.MODEL.contains("BNTV600")) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
      localTypeface = Typeface.MONOSPACE;
    }
    int i = 0;
    while (i < j)
    {
      View localView = paramViewGroup.getChildAt(i);
      if ((localView instanceof TextView) && !(localView instanceof Button))
      {
        if (((TextView)localView).getTypeface() != null)
        {
          // Bold text stays bold in the new face.
          if (((TextView)localView).getTypeface().getStyle() == Typeface.BOLD) {
            ((TextView)localView).setTypeface(localTypeface, Typeface.BOLD);
          } else {
            ((TextView)localView).setTypeface(localTypeface);
          }
        }
        else {
          ((TextView)localView).setTypeface(localTypeface);
        }
        ((TextView)localView).setSelected(true);
      }
      else if ((localView instanceof EditText))
      {
        if (((EditText)localView).getTypeface() != null)
        {
          if (((EditText)localView).getTypeface().getStyle() == Typeface.BOLD) {
            ((EditText)localView).setTypeface(localTypeface, Typeface.BOLD);
          } else {
            ((EditText)localView).setTypeface(localTypeface);
          }
        }
        else {
          ((EditText)localView).setTypeface(localTypeface);
        }
      }
      else if ((localView instanceof Button))
      {
        if (((Button)localView).getTypeface() != null)
        {
          if (((Button)localView).getTypeface().getStyle() == Typeface.BOLD) {
            ((Button)localView).setTypeface(localTypeface, Typeface.BOLD);
          } else {
            ((Button)localView).setTypeface(localTypeface);
          }
        }
        else {
          ((Button)localView).setTypeface(localTypeface);
        }
        ((Button)localView).setSelected(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          ((Button)localView).setAllCaps(true);
        }
      }
      else if ((localView instanceof ViewGroup))
      {
        // Nested groups get the same treatment.
        applyFontToViews(paramContext, (ViewGroup)localView);
      }
      i++;
    }
  }
  
  /**
   * Enqueues the popup for the pending type, then marks it shown and clears it. Types 1 and 4 need
   * a non-empty download link. Without one nothing is queued, yet the update still counts as
   * shown.
   */
  private static void showPendingUpdate(Context paramContext)
  {
    String str = AutoUpdate.getDownloadLink();
    PopupManager localPopupManager = PopupManager.getInstance();
    if (pendingUpdateType != 0)
    {
      if (pendingUpdateType == 1)
      {
        if ((str != null) && (!str.equals(""))) {
          localPopupManager.enqueue(0, new UpdateType1Callback(paramContext));
        }
      }
      else if (pendingUpdateType == 2) {
        localPopupManager.enqueue(0, new UpdateType2Callback(paramContext));
      } else if (pendingUpdateType == 3) {
        localPopupManager.enqueue(0, new UpdateType3Callback(paramContext));
      } else if (pendingUpdateType == 4) {
        if ((str != null) && (!str.equals(""))) {
          localPopupManager.enqueue(0, new UpdateType4Callback(paramContext));
        }
      } else if (pendingUpdateType == 5) {
        localPopupManager.enqueue(0, new UpdateType5Callback(paramContext));
      }
      updateDialogShown = true;
      pendingUpdateType = 0;
    }
  }
  
  /**
   * Reads the update status only while no update popup has been shown, so at most one is queued
   * per process. Statuses outside 1 to 5 mean none.
   */
  public static void checkAutoUpdate(Context paramContext)
  {
    StringBuilder localStringBuilder = new StringBuilder("AutoUpdate - m_bWasGameUpdateDialog111111111111 = ");
    localStringBuilder.append(updateDialogShown);
    if (!updateDialogShown)
    {
      int i = AutoUpdate.getUpdateStatus();
      if (i == 1) {
        pendingUpdateType = 1;
      } else if (i == 2) {
        pendingUpdateType = 2;
      } else if (i == 3) {
        pendingUpdateType = 3;
      } else if (i == 4) {
        pendingUpdateType = 4;
      } else if (i == 5) {
        pendingUpdateType = 5;
      } else {
        pendingUpdateType = 0;
      }
      boolean bool = true;
      if (pendingUpdateType == 0) {
        bool = false;
      }
      needsUpdateDialog = bool;
    }
    localStringBuilder = new StringBuilder("AutoUpdate - m_bNeedToShowUpdateDialog22222222222222 = ");
    localStringBuilder.append(needsUpdateDialog);
    // After a popup has been shown this keeps its old value, but the pending type is 0, so nothing
    // more is queued.
    if (needsUpdateDialog) {
      showPendingUpdate(paramContext);
    }
  }
  
  /**
   * Queues at most one ban popup, passing 1 as the first argument where update popups pass 0.
   */
  public static void checkBanStatus(Context paramContext)
  {
    Object localObject = new StringBuilder("Taylor: MCG_Online.s_isBannedPlayer: ");
    ((StringBuilder)localObject).append(GameState.bannedSaved);
    localObject = new StringBuilder("Taylor: MCG_Online.BanMessage: ");
    ((StringBuilder)localObject).append(GameState.banMessage);
    localObject = new StringBuilder("Taylor: MCG_Online.isBannedFromGame: ");
    ((StringBuilder)localObject).append(GameState.gameBanned);
    localObject = new StringBuilder("Taylor: MCG_Online.s_isBannedFromPermission: ");
    ((StringBuilder)localObject).append(GameState.latamFlag);
    boolean bool = GameState.isNetworkConnected();
    localObject = PopupManager.getInstance();
    // Offline, a saved ban with a non-empty message is enough. Online, a game ban also needs
    // gameBanned; failing that, latamFlag with a message applies.
    if (!bool)
    {
      if ((GameState.bannedSaved) && (!GameState.banMessage.equals(""))) {
        ((PopupManager)localObject).enqueue(1, new BanMessageCallback(paramContext));
      }
    }
    else if ((GameState.bannedSaved) && (!GameState.banMessage.equals("")) && (GameState.gameBanned)) {
      ((PopupManager)localObject).enqueue(1, new BannedGameCallback(paramContext));
    } else if ((GameState.latamFlag) && (!GameState.banMessage.equals(""))) {
      ((PopupManager)localObject).enqueue(1, new PermissionBanCallback(paramContext));
    }
  }
}
