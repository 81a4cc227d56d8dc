/*
 * Routes page events from an in-game WebView to InGameBrowserActivity. Page start and finish
 * update the activity and inject script, and load errors raise a dialog on the UI thread. URL
 * loads are matched by prefix against app schemes that close the browser, record reward data,
 * launch apps or stores, or redirect. The activity's skipPageEvents flag is shared with
 * shouldOverrideUrlLoading: setting it there makes the next onPageStarted skip its handling and
 * then clear the flag.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient
{
  final InGameBrowserActivity activity;

  BrowserWebViewClient(InGameBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }

  public final void onPageFinished(WebView webView, String url)
  {
    if (!activity.skipPageEvents)
    {
      activity.onPageLoadFinished();
      try
      {
        // Script is injected after each finished page unless the script is empty or the URL is
        // itself a callback URL; any exception here is swallowed.
        if ((!TextUtils.isEmpty(InGameBrowserActivity.getInjectedJavascript())) && (!url.startsWith(InGameBrowserActivity.getCallbackScheme())))
          webView.loadUrl("javascript:" + InGameBrowserActivity.getInjectedJavascript());
      }
      catch (Exception localException)
      {
      }
    }
  }

  public final void onPageStarted(WebView webView, String url, Bitmap favicon)
  {
    if (!activity.skipPageEvents)
    {
      // A callback URL passes the text after the scheme to handleCallback and closes the browser;
      // the early return leaves skipPageEvents as it was.
      if ((InGameBrowserActivity.isCallbackSchemeEnabled()) && (url.startsWith(InGameBrowserActivity.getCallbackScheme())))
      {
        InGameBrowserActivity.handleCallback(url.replace(InGameBrowserActivity.getCallbackScheme(), ""));
        activity.closeBrowser();
        return;
      }
      activity.onPageLoadStarted();
    }
    // Every other start reaches this line, so a skip set by shouldOverrideUrlLoading covers one
    // page start.
    activity.skipPageEvents = false;
  }

  public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
  {
    // ErrorDialogRunnable hides the page and offers only closing the browser.
    activity.runOnUiThread(new ErrorDialogRunnable(this, webView));
  }

  public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
  {
    super.onReceivedSslError(webView, sslErrorHandler, sslError);
  }

  public final boolean shouldOverrideUrlLoading(WebView webView, String url)
  {
    // Returning true tells the WebView this client took the URL and it must not load it; false
    // lets it load. When the callback scheme is enabled, only callback URLs are taken and every
    // other prefix below is ignored.
    boolean handled = false;
    if (InGameBrowserActivity.isCallbackSchemeEnabled())
    {
      if (url.startsWith(InGameBrowserActivity.getCallbackScheme()))
      {
        InGameBrowserActivity.handleCallback(url.replace(InGameBrowserActivity.getCallbackScheme(), ""));
        activity.closeBrowser();
        handled = true;
      }
    }
    else if (url.startsWith("exit:checkreward:"))
    {
      // exit:checkreward: stores the rest of the URL as reward data and closes; plain checkreward:
      // on the next branch stores it but keeps the browser open.
      InGameBrowserActivity.rewardCheckData = url.replace("exit:checkreward:", "");
      activity.closeBrowser();
      handled = true;
    }
    else if (url.startsWith("checkreward:"))
    {
      InGameBrowserActivity.rewardCheckData = url.replace("checkreward:", "");
      handled = true;
    }
    else if (url.startsWith("play:"))
    {
      try
      {
        // The package name is the text after play: up to any query, e.g. play:com.x.y?ref=1 gives
        // com.x.y. If no launch intent exists, the resulting exception is swallowed and the URL
        // still counts as handled.
        String packageName = url.replace("play:", "").split("[?]")[0];
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setSelector(null);
        activity.startActivity(launchIntent);
      }
      catch (Exception localException1)
      {
      }
      handled = true;
    }
    else if ((url.startsWith("mailto:")) || (url.startsWith("instagram://")))
    {
      try
      {
        // These two schemes are parsed as intent URIs and sent out with component and selector
        // cleared, so the system picks the handler.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        activity.startActivity(intent);
      }
      catch (Exception localException3)
      {
      }
      handled = true;
    }
    else if (url.startsWith("goto:"))
    {
      // goto: URLs are taken with no action.
      handled = true;
    }
    else if ((url.equals("exit:")) || (url.equals("unavailable:")))
    {
      activity.closeBrowser();
      handled = true;
    }
    else if (url.startsWith("market://"))
    {
      activity.openMarket(url);
      handled = true;
    }
    else if (url.startsWith("amzn://"))
    {
      activity.openAmazonStore(url);
      handled = true;
    }
    else if (url.contains("www.amazon.com"))
    {
      activity.openAmazonStore(url.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
      handled = true;
    }
    else if (url.startsWith("skt:"))
    {
      activity.openSktStore(url.replaceAll("skt:", ""));
      handled = true;
    }
    else if (url.startsWith("link:"))
    {
      // link: URLs get the same store rewrite; anything else is passed to openExternalLink.
      String link = url.replaceAll("link:", "");
      if (link.contains("www.amazon.com"))
      {
        activity.openAmazonStore(link.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
        handled = true;
      }
      else
      {
        InGameBrowserActivity.openExternalLink(link);
        handled = true;
      }
    }
    else if (url.contains("/redir/"))
    {
      // Redirects of the SKTMARKET type are reloaded with &pp=1 removed; other redirect URLs
      // return false and load normally.
      if (url.contains("type=SKTMARKET"))
      {
        webView.loadUrl(url.replaceAll("&pp=1", ""));
        handled = true;
      }
    }
    else if ((url.contains("wapshop.studio.example/support/")) || (url.contains("wapshop.studio.example/bannedaccount/")))
    {
      // Support pages are swapped for their /webview/ form, and when a hitId is present the
      // current language code is appended as &lang=.
      String webviewUrl = url.replace("/support/", "/webview/");
      if (webviewUrl.indexOf("hitId") != -1)
        webviewUrl = webviewUrl + "&lang=" + InGameBrowserActivity.languageCodes[InGameBrowserActivity.languageIndex];
      // The next page events belong to this redirected load and are not handled again.
      activity.skipPageEvents = true;
      webView.loadUrl(webviewUrl);
      handled = true;
    }
    return handled;
  }
}
