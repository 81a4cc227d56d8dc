package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.wrapper.ActivityProvider;

/**
 * The in-game browser: shows the page of the starting intent's data URI in a WebView, with a
 * loading dialog while a page loads. BrowserWebViewClient routes the links. Optional extras:
 * "callback_scheme" (a URL starting with it hands the rest to handleCallback and closes the
 * browser) and "injected_javascript" (run on every page once loaded).
 */
public class InGameBrowserActivity extends Activity
{
  public static String exitStatus = "";
  public static String rewardCheckData = "";
  // The language codes of the launcher's language menu; the page gets the current one as lang.
  public static final String[] languageCodes = { "en", "fr", "it", "de", "sp", "br", "ru", "tr", "vi", "pl", "in", "th", "le", "ar" };
  public static int languageIndex = 0;
  // One message per language code; the resources pick the translation.
  public static final int[] backPressMessageIds = forEachLanguage(R.string.browser_wait);
  final int[] okLabelIds = forEachLanguage(R.string.browser_ok);
  final int[] loadErrorMessageIds = forEachLanguage(R.string.browser_load_error);

  private static String callbackScheme = null;
  private static String injectedJavascript = null;

  // Set for a redirected load whose page events are not handled again (BrowserWebViewClient).
  boolean skipPageEvents = false;
  private KeyForwardingWebView webView;
  private LoadingProgressDialog loadingDialog;

  private static int[] forEachLanguage(int id)
  {
    int[] ids = new int[languageCodes.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = id;
    return ids;
  }

  public static String getCallbackScheme()
  {
    return callbackScheme;
  }

  public static boolean isCallbackSchemeEnabled()
  {
    return callbackScheme != null && callbackScheme.length() > 0;
  }

  public static String getInjectedJavascript()
  {
    return injectedJavascript;
  }

  /** What the page passes back through the callback scheme becomes the exit status. */
  public static void handleCallback(String data)
  {
    exitStatus = data;
  }

  /** Opens a link outside the app, in whatever handles it; nothing happens when nothing does. */
  public static void openExternalLink(String url)
  {
    try
    {
      StartActivity.startActivity(ActivityProvider.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    catch (Exception e)
    {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ActivityProvider.setActivity(this);
    exitStatus = "";
    callbackScheme = getIntent().getStringExtra("callback_scheme");
    injectedJavascript = getIntent().getStringExtra("injected_javascript");
    languageIndex = 0;
    for (int i = 0; i < languageCodes.length; i++)
      if (languageCodes[i].equals(ActivityProvider.getLanguage()))
        languageIndex = i;

    loadingDialog = new LoadingProgressDialog(this, this);
    loadingDialog.setCanceledOnTouchOutside(false);
    webView = new KeyForwardingWebView(this, this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new BrowserWebViewClient(this));
    FrameLayout frame = new FrameLayout(this);
    frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    setContentView(frame);
    if (getIntent().getDataString() != null)
      webView.loadUrl(getIntent().getDataString());
  }

  @Override
  protected void onDestroy()
  {
    loadingDialog.dismiss();
    webView.destroy();
    super.onDestroy();
  }

  void onPageLoadStarted()
  {
    if (!isFinishing())
      loadingDialog.show();
  }

  void onPageLoadFinished()
  {
    loadingDialog.dismiss();
  }

  void closeBrowser()
  {
    finish();
  }

  void openMarket(String url)
  {
    openExternalLink(url);
  }

  void openAmazonStore(String url)
  {
    openExternalLink(url);
  }

  void openSktStore(String url)
  {
    openExternalLink(url);
  }
}
