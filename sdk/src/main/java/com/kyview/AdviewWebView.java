/*
 * Builds a JavaScript-enabled web view as the whole content, loads the intent's URL into it and
 * destroys the view along with the activity.
 */
package com.kyview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The landing page of the older ads: shows the URL of the extra "adviewurl" in a web view, which
 * also opens the page's links.
 */
public class AdviewWebView extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this web view rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("adviewurl"));
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
