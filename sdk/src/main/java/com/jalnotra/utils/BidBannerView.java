/*
 * Shows one served ad as a small HTML page inside an AdWebView and reports its life to a
 * WebAdListener. The constructor reads the ad from the Bundle and builds an img tag from its image
 * URL, or, when there is none, from the listener's icon followed by its HTML-encoded title. It
 * loads that page and posts onReceived to the main looper, so the call runs after construction
 * returns. The web view calls back through AdEventListener: load state becomes onReady or
 * onAdFailed, and links and resource requests go to the listener. Each layout pass reports the
 * visible screen rectangle, and every released tap is reported as a click.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.jalnotra.content.AdSettings;
import com.jalnotra.data.WebAdListener;
import com.jalnotra.web.AdWebView;
import com.jalnotra.web.listener.AdEventListener;

/**
 * The own banner: the served ad ("adsBean") in a web ad view, its image, or its icon and title
 * when it has none. Its WebAdListener hears that the ad arrived, where the view lies on screen
 * after each layout, whether the page loaded, the taps that count as clicks (intercepted while
 * the listener is clickable) and the links the page opens.
 */
public final class BidBannerView extends FrameLayout implements AdEventListener {
	private final WebAdListener listener;
	private final AdWebView webAdView;
	/**
	 * Reused on every layout pass. It holds the global visible rectangle, or an empty one when no
	 * part of the view is visible.
	 */
	private final Rect screen = new Rect();

	public BidBannerView(Context context, Bundle args, final WebAdListener listener) {
		super(context);
		this.listener = listener;
		// The Bundle must hold an AdSettings under "adsBean", because the constructor dereferences
		// it straight away.
		AdSettings ad = (AdSettings) args.getSerializable("adsBean");
		// The clickable flag is passed as a value, so it is read only once, here.
		webAdView = new AdWebView(context, null, this, listener.isClickable());
		webAdView.setTouchCallback(new TapCallback());
		addView(webAdView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		String body = !TextUtils.isEmpty(ad.getImageUrl())
				? "<img src=\"" + ad.getImageUrl() + "\" style=\"width:100%;height:100%\">"
				: "<img src=\"" + listener.getAdIcon() + "\" style=\"height:100%\"> "
						+ TextUtils.htmlEncode(String.valueOf(listener.getAdTitle()));
		webAdView.getWebView().loadDataWithBaseURL(null,
				"<html><body style=\"margin:0\">" + body + "</body></html>", "text/html", "utf-8", null);
		// Told once the adapter holds this view.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceived(null, true);
			}
		});
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// getGlobalVisibleRect returns false when nothing is visible. The rectangle is then
		// emptied, so the listener never receives bounds left over from an earlier layout.
		if (!getGlobalVisibleRect(screen)) {
			screen.setEmpty();
		}
		listener.onLayoutChanged(webAdView, screen);
	}

	@Override
	public final void onStateChanged(int state) {
		if (state == AdWebView.STATE_LOADED) {
			listener.onReady(null, false);
		} else if (state == AdWebView.STATE_ERROR) {
			listener.onAdFailed(null, "banner page failed", true);
		}
	}

	/**
	 * Links stay out of the banner: the listener opens them.
	 */
	@Override
	public final boolean shouldOverrideUrl(String url) {
		listener.onUrlOpened(url);
		return true;
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(String requestUrl) {
		return listener.interceptRequest(requestUrl);
	}

	/**
	 * A tap released on the banner is a click at its point.
	 */
	private final class TapCallback implements AdWebView.TouchCallback {
		@Override
		public void onPress(MotionEvent event) {
		}

		@Override
		public void onCancel(MotionEvent event, MotionEvent webEvent) {
		}

		@Override
		public void onRelease(MotionEvent webEvent, MotionEvent event) {
			// The coordinates come from the second argument, not from webEvent.
			listener.onTouchAd(event, null, "click", event.getX(), event.getY());
		}

		@Override
		public boolean isIntercepted() {
			return true;
		}
	}
}
