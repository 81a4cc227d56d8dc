package com.solsatra.popup;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solsatra.popup.util.PopupFiles;

import java.io.File;

/**
 * Shows the popup page of the session's current key in a WebView over the host's frame: the
 * index.html of the unzipped archive in popup_lib_wd/<key>/, opened with query appended. Nothing
 * is shown while that page is absent.
 */
final class PopupBridge {
    private PopupHost host;
    private WebView view = null;
    String query = "";

    PopupBridge(PopupHost popupHost) {
        host = popupHost;
    }

    // Runs on the UI thread.
    final void show() {
        String key = PopupSession.getInstance().currentKey;
        File page = new File(PopupFiles.getRootPath() + PopupFiles.buildPath("popup_lib_wd", key), "index.html");
        if (key == null || host.frame == null || !page.exists()) {
            return;
        }
        if (view == null) {
            view = new WebView(host.activity);
            host.frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        view.loadUrl(Uri.fromFile(page).toString() + query);
    }
}
