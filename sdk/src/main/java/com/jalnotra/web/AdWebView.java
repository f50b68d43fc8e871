/*
 * Wraps a WebView in a FrameLayout so the frame can take touches away from the page. The inner
 * client forwards page start, finish and error as STATE_* codes, plus URL overrides and request
 * interception, to the AdEventListener. When interception is on and a TouchCallback is set,
 * onInterceptTouchEvent claims each gesture and onTouchEvent turns down, up and cancel into
 * callback calls; otherwise touches reach the page as usual. The flag can be switched at any time,
 * but it has no effect until a callback is set.
 */
package com.jalnotra.web;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalnotra.web.listener.AdEventListener;

/**
 * The web ad view: a web view whose page state, navigations and requests go to an
 * AdEventListener. While touches are intercepted they go to the TouchCallback instead of the
 * page, which lets the owner count a tap as a click before the page sees it.
 */
public class AdWebView extends FrameLayout {

	public static final int STATE_LOADING = 1;
	public static final int STATE_LOADED = 2;
	public static final int STATE_ERROR = 3;

	/**
	 * Told about touches while they are intercepted. webEvent is the same touch in the web
	 * view's own coordinates.
	 */
	public interface TouchCallback {
		void onPress(MotionEvent event);

		void onCancel(MotionEvent event, MotionEvent webEvent);

		void onRelease(MotionEvent webEvent, MotionEvent event);

		boolean isIntercepted();
	}

	private final WebView webView;
	private final AdEventListener listener;
	private TouchCallback touchCallback;
	private boolean interceptTouch;

	/**
	 * userAgent: the one the page is loaded with, or null for the web view's own.
	 */
	public AdWebView(Context context, String userAgent, AdEventListener listener,
			boolean interceptTouch) {
		super(context);
		this.listener = listener;
		this.interceptTouch = interceptTouch;
		webView = new WebView(context);
		// A transparent background lets whatever is behind the frame show through where the page
		// draws nothing.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		if (userAgent != null) {
			webView.getSettings().setUserAgentString(userAgent);
		}
		webView.setWebViewClient(new AdWebViewClient());
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public final WebView getWebView() {
		return webView;
	}

	public final void setTouchCallback(TouchCallback callback) {
		this.touchCallback = callback;
	}

	public final void enableTouchIntercept() {
		interceptTouch = true;
	}

	public final void disableTouchIntercept() {
		interceptTouch = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true sends the events to this frame's onTouchEvent, so the WebView gets none
		// of them while both conditions hold.
		return interceptTouch && touchCallback != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!interceptTouch || touchCallback == null) {
			return super.onTouchEvent(event);
		}
		// The copy is shifted by the web view's offset inside the frame, so a touch at (50, 30)
		// with the web view at left 10, top 0 gives (40, 30). It is recycled after the switch, so
		// callbacks must not keep webEvent. Note that onRelease takes webEvent first while
		// onCancel takes it second.
		MotionEvent webEvent = MotionEvent.obtain(event);
		webEvent.offsetLocation(-webView.getLeft(), -webView.getTop());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchCallback.onPress(event);
			break;
		case MotionEvent.ACTION_UP:
			touchCallback.onRelease(webEvent, event);
			break;
		case MotionEvent.ACTION_CANCEL:
			touchCallback.onCancel(event, webEvent);
			break;
		default:
			break;
		}
		webEvent.recycle();
		// Returning true keeps the rest of the gesture coming here; moves fall to default and are
		// consumed with no callback.
		return true;
	}

	private final class AdWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			listener.onStateChanged(STATE_LOADING);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			listener.onStateChanged(STATE_LOADED);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			listener.onStateChanged(STATE_ERROR);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return listener.shouldOverrideUrl(url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return listener.shouldInterceptRequest(url);
		}
	}
}
