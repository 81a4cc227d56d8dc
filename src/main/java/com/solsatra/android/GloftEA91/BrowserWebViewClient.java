package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes in-game browser navigation. Callback-scheme URLs, custom prefixes and store links are
 * consumed here; all other URLs load in the WebView.
 */
final class BrowserWebViewClient extends WebViewClient
{
  final InGameBrowserActivity activity;

  BrowserWebViewClient(InGameBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }

  public final void onPageFinished(WebView webView, String str)
  {
    if (!activity.skipPageEvents)
    {
      activity.onPageLoadFinished();
      try
      {
        // TextUtils.isEmpty treats null as empty, so nothing is injected when no script is set.
        // Callback-scheme pages never get the script, and any failure is swallowed.
        if ((!TextUtils.isEmpty(InGameBrowserActivity.getInjectedJavascript())) && (!str.startsWith(InGameBrowserActivity.getCallbackScheme())))
          webView.loadUrl("javascript:" + InGameBrowserActivity.getInjectedJavascript());
      }
      catch (Exception localException)
      {
      }
    }
  }

  public final void onPageStarted(WebView webView, String str, Bitmap bitmap)
  {
    if (!activity.skipPageEvents)
    {
      // A callback URL closes the browser before onPageLoadStarted. The return also skips the flag
      // reset below.
      if ((InGameBrowserActivity.isCallbackSchemeEnabled()) && (str.startsWith(InGameBrowserActivity.getCallbackScheme())))
      {
        // replace removes every occurrence of the scheme, not only the prefix.
        InGameBrowserActivity.handleCallback(str.replace(InGameBrowserActivity.getCallbackScheme(), ""));
        activity.closeBrowser();
        return;
      }
      activity.onPageLoadStarted();
    }
    // The flag is one-shot: one skipped start clears it, so later loads are handled normally.
    activity.skipPageEvents = false;
  }

  public final void onReceivedError(WebView webView, int i, String str, String str2)
  {
    // Every reported error shows the same failure dialog, whatever the code.
    activity.runOnUiThread(new ErrorDialogRunnable(this, webView));
  }

  public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
  {
    // The default handling cancels the load, so pages with certificate errors never display.
    super.onReceivedSslError(webView, sslErrorHandler, sslError);
  }

  /**
   * Returning true consumes the URL; returning false lets the WebView load it.
   */
  public final boolean shouldOverrideUrlLoading(WebView webView, String str)
  {
    boolean handled = false;
    // With the callback scheme enabled, none of the prefix rules below apply, and non-callback
    // URLs load normally.
    if (InGameBrowserActivity.isCallbackSchemeEnabled())
    {
      if (str.startsWith(InGameBrowserActivity.getCallbackScheme()))
      {
        InGameBrowserActivity.handleCallback(str.replace(InGameBrowserActivity.getCallbackScheme(), ""));
        activity.closeBrowser();
        handled = true;
      }
    }
    else if (str.startsWith("exit:checkreward:"))
    {
      InGameBrowserActivity.rewardCheckData = str.replace("exit:checkreward:", "");
      activity.closeBrowser();
      handled = true;
    }
    else if (str.startsWith("checkreward:"))
    {
      InGameBrowserActivity.rewardCheckData = str.replace("checkreward:", "");
      handled = true;
    }
    else if (str.startsWith("play:"))
    {
      try
      {
        // The package name runs from after "play:" up to the first '?'. For example,
        // "play:a.b.c?x=1" gives "a.b.c".
        String str2 = str.replace("play:", "").split("[?]")[0];
        // This returns null for a package with no launch activity. The resulting exception is
        // swallowed, and the URL still counts as handled.
        Intent localIntent3 = activity.getPackageManager().getLaunchIntentForPackage(str2);
        localIntent3.addCategory("android.intent.category.LAUNCHER");
        localIntent3.setSelector(null);
        activity.startActivity(localIntent3);
      }
      catch (Exception localException1)
      {
      }
      handled = true;
    }
    else if ((str.startsWith("mailto:")) || (str.startsWith("instagram://")))
    {
      try
      {
        // Flag 1 is Intent.URI_INTENT_SCHEME. Clearing the component and selector leaves only
        // implicit matching against browsable activities.
        Intent localIntent = Intent.parseUri(str, 1);
        localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        localIntent.setComponent(null);
        localIntent.setSelector(null);
        activity.startActivity(localIntent);
      }
      catch (Exception localException3)
      {
      }
      handled = true;
    }
    else if (str.startsWith("goto:"))
    {
      // goto: URLs are consumed and nothing else happens.
      handled = true;
    }
    else if ((str.equals("exit:")) || (str.equals("unavailable:")))
    {
      // These are exact matches only; "exit:" followed by anything else falls through.
      activity.closeBrowser();
      handled = true;
    }
    else if (str.startsWith("market://"))
    {
      activity.openMarket(str);
      handled = true;
    }
    else if (str.startsWith("amzn://"))
    {
      activity.openAmazonStore(str);
      handled = true;
    }
    else if (str.contains("www.amazon.com"))
    {
      activity.openAmazonStore(str.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
      handled = true;
    }
    else if (str.startsWith("skt:"))
    {
      activity.openSktStore(str.replaceAll("skt:", ""));
      handled = true;
    }
    else if (str.startsWith("link:"))
    {
      String str3 = str.replaceAll("link:", "");
      if (str3.contains("www.amazon.com"))
      {
        activity.openAmazonStore(str3.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
        handled = true;
      }
      else
      {
        InGameBrowserActivity.openExternalLink(str3);
        handled = true;
      }
    }
    else if (str.contains("/redir/"))
    {
      // Other /redir/ URLs are not consumed and load in the WebView.
      if (str.contains("type=SKTMARKET"))
      {
        // This reloads with every "&pp=1" removed.
        webView.loadUrl(str.replaceAll("&pp=1", ""));
        handled = true;
      }
    }
    else if ((str.contains("wapshop.studio.example/support/")) || (str.contains("wapshop.studio.example/bannedaccount/")))
    {
      // Only "/support/" is rewritten; bannedaccount URLs keep their path. For example,
      // ".../support/?hitId=7" becomes ".../webview/?hitId=7&lang=" plus the current language
      // code.
      String str4 = str.replace("/support/", "/webview/");
      if (str4.indexOf("hitId") != -1)
        str4 = str4 + "&lang=" + InGameBrowserActivity.languageCodes[InGameBrowserActivity.languageIndex];
      // The next page events belong to this redirected load and are not handled again.
      activity.skipPageEvents = true;
      webView.loadUrl(str4);
      handled = true;
    }
    return handled;
  }
}
