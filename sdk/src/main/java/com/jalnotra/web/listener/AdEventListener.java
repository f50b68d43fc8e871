package com.jalnotra.web.listener;

import android.webkit.WebResourceResponse;

/**
 * What a web ad view tells its owner: page load state, navigations and resource requests.
 */
public interface AdEventListener {
	/**
	 * AdWebView.STATE_LOADING, STATE_LOADED or STATE_ERROR.
	 */
	void onStateChanged(int state);

	/**
	 * True when the owner handled the navigation and the web view must not load it.
	 */
	boolean shouldOverrideUrl(String url);

	/**
	 * A response for the request, or null to let the web view load it.
	 */
	WebResourceResponse shouldInterceptRequest(String requestUrl);
}
