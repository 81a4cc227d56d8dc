/*
 * Static helpers for popups and dialog presentation. checkAutoUpdate maps AutoUpdate's status to a
 * pending update type and, through showPendingUpdate, enqueues the matching UpdateType callback
 * with PopupManager. checkBanStatus enqueues one of three ban popups based on GameState flags and
 * connectivity. setDialogFullscreen hides system UI on a dialog window by API level, and
 * applyFontToViews walks a view tree applying one typeface. The three static fields carry update
 * state between checkAutoUpdate and showPendingUpdate.
 */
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

public final class UpdateDialogHelper
{
  /**
   * 0 means nothing is pending; 1 to 5 mirror AutoUpdate's status and pick the UpdateTypeN
   * callback.
   */
  private static int pendingUpdateType = 0;
  /**
   * Overwritten by each status read; it stays true after a popup is queued, which only re-enters
   * showPendingUpdate with nothing pending.
   */
  private static boolean needsUpdateDialog = true;
  /**
   * Once true, checkAutoUpdate stops reading the update status; nothing in this class sets it
   * back.
   */
  private static boolean updateDialogShown = false;
  
  /**
   * Chooses flags by API level: above HONEYCOMB and below KITKAT it sets flag value 8; from KITKAT
   * on it hides navigation in sticky immersive mode; at HONEYCOMB or below nothing changes.
   */
  public static void setDialogFullscreen(Dialog dialog)
  {
    View decorView = dialog.getWindow().getDecorView();
    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
      decorView.setSystemUiVisibility(8);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Sticky immersive mode lets a swipe show the navigation bar briefly before it hides again.
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }
  
  /**
   * Recurses into nested ViewGroups and returns at once on a null context or group. Buttons also
   * get all caps on API 14 and up.
   */
  public static void applyFontToViews(Context context, ViewGroup group)
  {
    if ((context == null) || (group == null)) {
      return;
    }
    int childCount = group.getChildCount();
    // The font asset is the default; the checks below override it when the saved language is vi,
    // with the model check winning when both hold.
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation_Regular.ttf");
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
      typeface = Typeface.DEFAULT;
    }
    if ((Build.MODEL.contains("BNTV600")) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
      typeface = Typeface.MONOSPACE;
    }
    int i = 0;
    while (i < childCount)
    {
      View child = group.getChildAt(i);
      // Buttons extend TextView, so they are excluded here to reach the Button branch below.
      if ((child instanceof TextView) && !(child instanceof Button))
      {
        // Only a plain bold style carries over; an italic or bold-italic face gets the new face
        // without style.
        if (((TextView)child).getTypeface() != null)
        {
          // Bold text stays bold in the new face.
          if (((TextView)child).getTypeface().getStyle() == Typeface.BOLD) {
            ((TextView)child).setTypeface(typeface, Typeface.BOLD);
          } else {
            ((TextView)child).setTypeface(typeface);
          }
        }
        else {
          ((TextView)child).setTypeface(typeface);
        }
        ((TextView)child).setSelected(true);
      }
      else if ((child instanceof EditText))
      {
        if (((EditText)child).getTypeface() != null)
        {
          if (((EditText)child).getTypeface().getStyle() == Typeface.BOLD) {
            ((EditText)child).setTypeface(typeface, Typeface.BOLD);
          } else {
            ((EditText)child).setTypeface(typeface);
          }
        }
        else {
          ((EditText)child).setTypeface(typeface);
        }
      }
      else if ((child instanceof Button))
      {
        if (((Button)child).getTypeface() != null)
        {
          if (((Button)child).getTypeface().getStyle() == Typeface.BOLD) {
            ((Button)child).setTypeface(typeface, Typeface.BOLD);
          } else {
            ((Button)child).setTypeface(typeface);
          }
        }
        else {
          ((Button)child).setTypeface(typeface);
        }
        ((Button)child).setSelected(true);
        // setAllCaps needs API 14, ICE_CREAM_SANDWICH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          ((Button)child).setAllCaps(true);
        }
      }
      else if ((child instanceof ViewGroup))
      {
        // Only containers that are not text views are descended into.
        applyFontToViews(context, (ViewGroup)child);
      }
      i++;
    }
  }
  
  /**
   * Types 1 and 4 need a non-empty download link and queue nothing without one, yet every nonzero
   * type still sets updateDialogShown and clears the pending type, so a skipped type 1 or 4 is not
   * tried again. These popups pass 0 as enqueue's first argument; ban popups pass 1.
   */
  private static void showPendingUpdate(Context context)
  {
    String downloadLink = AutoUpdate.getDownloadLink();
    PopupManager popupManager = PopupManager.getInstance();
    if (pendingUpdateType != 0)
    {
      if (pendingUpdateType == 1)
      {
        if ((downloadLink != null) && (!downloadLink.equals(""))) {
          popupManager.enqueue(0, new UpdateType1Callback(context));
        }
      }
      else if (pendingUpdateType == 2) {
        popupManager.enqueue(0, new UpdateType2Callback(context));
      } else if (pendingUpdateType == 3) {
        popupManager.enqueue(0, new UpdateType3Callback(context));
      } else if (pendingUpdateType == 4) {
        if ((downloadLink != null) && (!downloadLink.equals(""))) {
          popupManager.enqueue(0, new UpdateType4Callback(context));
        }
      } else if (pendingUpdateType == 5) {
        popupManager.enqueue(0, new UpdateType5Callback(context));
      }
      updateDialogShown = true;
      pendingUpdateType = 0;
    }
  }
  
  /**
   * Reads AutoUpdate's status only while no update popup has been queued. Statuses outside 1 to 5
   * become 0 and clear needsUpdateDialog, so a later call reads the status again. E.g. status 3
   * queues UpdateType3Callback, and later calls queue nothing.
   */
  public static void checkAutoUpdate(Context context)
  {
    StringBuilder logLine = new StringBuilder("AutoUpdate - m_bWasGameUpdateDialog111111111111 = ");
    logLine.append(updateDialogShown);
    if (!updateDialogShown)
    {
      int status = AutoUpdate.getUpdateStatus();
      if (status == 1) {
        pendingUpdateType = 1;
      } else if (status == 2) {
        pendingUpdateType = 2;
      } else if (status == 3) {
        pendingUpdateType = 3;
      } else if (status == 4) {
        pendingUpdateType = 4;
      } else if (status == 5) {
        pendingUpdateType = 5;
      } else {
        pendingUpdateType = 0;
      }
      needsUpdateDialog = pendingUpdateType != 0;
    }
    logLine = new StringBuilder("AutoUpdate - m_bNeedToShowUpdateDialog22222222222222 = ");
    logLine.append(needsUpdateDialog);
    if (needsUpdateDialog) {
      showPendingUpdate(context);
    }
  }
  
  /**
   * Queues at most one ban popup per call, and each requires a non-empty banMessage. Offline,
   * bannedSaved alone gives BanMessageCallback. Online, bannedSaved plus gameBanned gives
   * BannedGameCallback; failing that, latamFlag gives PermissionBanCallback.
   */
  public static void checkBanStatus(Context context)
  {
    StringBuilder logLine = new StringBuilder("Taylor: MCG_Online.s_isBannedPlayer: ");
    logLine.append(GameState.bannedSaved);
    logLine = new StringBuilder("Taylor: MCG_Online.BanMessage: ");
    logLine.append(GameState.banMessage);
    logLine = new StringBuilder("Taylor: MCG_Online.isBannedFromGame: ");
    logLine.append(GameState.gameBanned);
    logLine = new StringBuilder("Taylor: MCG_Online.s_isBannedFromPermission: ");
    logLine.append(GameState.latamFlag);
    boolean online = GameState.isNetworkConnected();
    PopupManager popupManager = PopupManager.getInstance();
    if (!online)
    {
      if ((GameState.bannedSaved) && (!GameState.banMessage.equals(""))) {
        popupManager.enqueue(1, new BanMessageCallback(context));
      }
    }
    else if ((GameState.bannedSaved) && (!GameState.banMessage.equals("")) && (GameState.gameBanned)) {
      popupManager.enqueue(1, new BannedGameCallback(context));
    } else if ((GameState.latamFlag) && (!GameState.banMessage.equals(""))) {
      popupManager.enqueue(1, new PermissionBanCallback(context));
    }
  }
}
