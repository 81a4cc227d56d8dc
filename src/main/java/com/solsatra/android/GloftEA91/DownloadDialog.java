/*
 * Downloading dialog with a progress bar and progress text; its show, dismiss and cancel keep
 * AutoUpdate.dialogShowing in step. Key and focus events drive the shared
 * DownloadController.paused flag. BACK opens a yes/no exit confirmation whose listeners receive
 * this dialog. The static exitDialogShowing, skipNextBack and lastBackTime are shared with
 * DownloadDialogKeyListener so that the BACK press that opened the confirmation does not also
 * close it.
 */
package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.SimpleAlertDialog;

public final class DownloadDialog extends Dialog {
    private Activity activity;
    /**
     * Static, so the value given to the latest constructor applies to the onCreate of every
     * instance.
     */
    private static boolean showTitle = false;
    public static boolean exitDialogShowing = false;
    /**
     * Set whenever BACK reaches onKeyDown. The confirmation's key listener clears it on the next
     * qualifying BACK instead of closing.
     */
    public static boolean skipNextBack = false;
    public static long lastBackTime = 0;
    /**
     * Milliseconds after lastBackTime during which BACK on the confirmation is ignored.
     */
    public static long backDelay = 1000;
    DownloadDialog self = null;
    ProgressBar progressBar = null;
    TextView progressText = null;
    private TextView titleView = null;
    int progress = 0;

    @Override // android.app.Dialog
    public final void show() {
        super.show();
        AutoUpdate.dialogShowing = true;
    }

    @Override // android.app.Dialog
    public final void dismiss() {
        super.dismiss();
        AutoUpdate.dialogShowing = false;
    }

    @Override // android.app.Dialog
    public final void cancel() {
        super.cancel();
        AutoUpdate.dialogShowing = false;
    }

    @Override // android.app.Dialog
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.self = this;
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_downloading_dialog);
        findViewById(R.id.dowloading_icon_loading);
        findViewById(R.id.dowloading_splash_loading);
        this.titleView = (TextView) findViewById(R.id.tv_downloading_title);
        this.titleView.setSelected(true);
        findViewById(R.id.tv_downloading_text);
        this.progressBar = (ProgressBar) findViewById(R.id.probar_downloading_dialog_progressbar);
        this.progressText = (TextView) findViewById(R.id.tv_downloading_dialog_progresstext);
        // The title text is set only when showTitle is true; otherwise the layout's own text
        // stays.
        if (showTitle) {
            String title = this.activity.getResources().getString(R.string.MIDlet_Name);
            this.titleView.setText(Html.fromHtml("<b>" + title + "</b>"));
        }
    }

    /**
     * The activity supplies the resources for the title and the confirmation texts, and hosts the
     * confirmation.
     */
    public DownloadDialog(Activity activity, boolean showTitle2) {
        super(activity);
        this.activity = activity;
        showTitle = showTitle2;
    }

    /**
     * HOME pauses and is passed on. Volume keys change the music stream by one step, showing the
     * volume UI. All other keys are consumed.
     */
    @Override // android.app.Dialog
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        new StringBuilder("***** onKeyDown(), keyCode: ").append(keyCode).append(", event: ").append(event);
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            DownloadController.paused = true;
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When a confirmation is already open, only this toggle and skipNextBack take effect.
            // Otherwise paused is forced to true below, whatever the toggle did.
            DownloadController.paused = !DownloadController.paused;
            skipNextBack = true;
            if (exitDialogShowing) {
                return false;
            }
            lastBackTime = System.currentTimeMillis();
            DownloadController.paused = true;
            exitDialogShowing = true;
            int confirmationTextId = R.string.string_confirmation_cancel;
            // Statuses 2, 3 and 5 show the exit text instead of the cancel text.
            if (AutoUpdate.getUpdateStatus() == 2 || AutoUpdate.getUpdateStatus() == 5 || AutoUpdate.getUpdateStatus() == 3) {
                confirmationTextId = R.string.string_confirmation_exit;
            }
            SimpleAlertDialog dialog = new SimpleAlertDialog(this.activity);
            TextView tv = new TextView(this.activity);
            tv.setText(this.activity.getResources().getString(confirmationTextId));
            tv.setGravity(Gravity.CENTER);
            dialog.setCustomTitle(tv);
            // The confirmation is not cancelable, so BACK closes it only through this key
            // listener, which calls cancel after backDelay.
            dialog.setOnKeyListener(new DownloadDialogKeyListener(this));
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new ExitDialogCancelListener(this));
            dialog.setButton3(this.activity.getResources().getString(R.string.string_COMMAND_YES), new ExitDialogYesListener(this));
            dialog.setButton2(this.activity.getResources().getString(R.string.string_COMMAND_NO), new ExitDialogNoListener(this));
            dialog.show();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audio = (AudioManager) ActivityProvider.getActivity().getSystemService("audio");
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audio2 = (AudioManager) ActivityProvider.getActivity().getSystemService("audio");
            audio2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        // Every other key is consumed here, so it does not reach default handling.
        return true;
    }

    @Override // android.app.Dialog
    public final void onWindowFocusChanged(boolean hasFocus) {
        new StringBuilder("onWindowFocusChanged hasFocus ===").append(hasFocus);
        // Losing focus, for example to the confirmation, sets paused; regaining focus clears it.
        // The locale is applied again after every focus change.
        DownloadController.paused = !hasFocus;
        super.onWindowFocusChanged(hasFocus);
        DownloadController.applyLocale();
    }
}
