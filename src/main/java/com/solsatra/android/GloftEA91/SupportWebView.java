/*
 * Shows one web page in a WebView, taking its address from the launch intent's extras, and lets
 * the back key step through the page history before leaving the screen.
 */
package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SupportWebView extends Activity {
	
	 private WebView webView;

	@Override
	public void onBackPressed()
	{
		// Back returns to the previous page while the WebView has one, and only then closes the
		// activity.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		String webUrl ="";
		
		// The checks run in this order and the first key whose marker matches wins; if none
		// matches, the address stays empty.
		if (("PP").equals(getIntent().getStringExtra("KeyPP")))
			webUrl = getIntent().getStringExtra("PP");
		else if (("Cookies").equals(getIntent().getStringExtra("KeyCookies")))
			webUrl = getIntent().getStringExtra("Cookies");
		else if (("TOU").equals(getIntent().getStringExtra("KeyTOU")))
			webUrl = getIntent().getStringExtra("TOU");
		else if (("UELA").equals(getIntent().getStringExtra("KeyUELA")))
			webUrl = getIntent().getStringExtra("UELA");
		else if (("CC").equals(getIntent().getStringExtra("KeyCC")))
			webUrl = getIntent().getStringExtra("CC");
		
		 webView = (WebView) findViewById(R.id.webview);
		 webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
        webView.getSettings().setJavaScriptEnabled(true);
	}
}
