package com.solsatra.popup;

import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.popup.util.PopupFiles;

import java.io.File;

/**
 * Shows the popup page of the session's current key in a WebView over the screen in front, whose
 * root frame is given to the host at each show: the index.html of the unzipped archive in
 * popup_lib_wd/<key>/, opened with query appended, placed as the archive's config.json says.
 * Nothing is shown while that page is absent. A popup on screen stays pending, so the queue holds
 * other popups back until the page is closed.
 *
 * The page reaches the app through the JavaScript object "popup": popup.trackAction(action) tracks
 * an action and acts on it (exit: and autoexit: close the popup, goto: and xpromo: open their
 * target in the browser), popup.onVisibilityChanged(state) reports the page shown (2) or hidden (1,
 * which closes it), popup.openUrl(url) opens a link in the browser, as do the page's own links to
 * anything but its files.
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
        if (key == null) {
            return;
        }
        File page = new File(PopupFiles.getRootPath() + PopupFiles.buildPath("popup_lib_wd", key), "index.html");
        if (!page.exists()) {
            return;
        }
        host.attach(ActivityProvider.getActivity(), (FrameLayout) ActivityProvider.getRootLayout());
        if (view != null && view.getParent() != host.frame) {
            close();
        }
        if (view == null) {
            try {
                view = new WebView(host.activity);
            } catch (RuntimeException e) {
                // The popup is not shown.
                Log.w("PopupBridge", ResultCode.E_FAILED_TO_CREATE_WEBVIEW + ": " + e);
                return;
            }
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setAllowFileAccess(true);
            view.addJavascriptInterface(new PageInterface(), "popup");
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if (url.startsWith("file:")) {
                        return false;
                    }
                    host.openUrl(url);
                    return true;
                }
            });
            host.frame.addView(view);
        }
        int[] bounds = PopupSession.getInstance().loadLayout(key);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds[2], bounds[3]);
        params.leftMargin = bounds[0];
        params.topMargin = bounds[1];
        view.setLayoutParams(params);
        view.loadUrl(Uri.fromFile(page).toString() + query);
        PopupSession.getInstance().data.pendingPopup = key;
    }

    // Takes the page off the screen; runs on the UI thread.
    private void close() {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.destroy();
            view = null;
        }
    }

    // Called by the page, on a thread of the WebView's own.
    private final class PageInterface {
        @JavascriptInterface
        public void trackAction(String action) {
            PopupLauncher.trackAction(action);
            int type = PopupSession.getExitType(action);
            if (type == 52455 || type == 176673) {
                onVisibilityChanged(VisibilityState.E_VS_INVISIBLE.code);
            } else if (type == 52453 || action.contains("xpromo:")) {
                host.openUrl(PopupSession.stripPrefix(action));
            }
        }

        @JavascriptInterface
        public void onVisibilityChanged(int state) {
            if (state != VisibilityState.E_VS_VISIBLE.code) {
                host.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
            PopupLauncher.onVisibilityChanged(state);
        }

        @JavascriptInterface
        public void openUrl(String url) {
            host.openUrl(url);
        }
    }
}
