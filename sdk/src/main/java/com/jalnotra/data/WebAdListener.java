/*
 * Base slot callbacks extended for ads shown in an AdWebView: loaded, visible and clickable
 * queries, layout and URL events, touches with coordinates, and the ad's settings, icon and title.
 */
package com.jalnotra.data;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;

import com.jalnotra.web.AdWebView;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;

public interface WebAdListener extends BaseAdListener {
    boolean isLoaded();

    boolean isVisible();

    void onLayoutChanged(AdWebView webView, Rect screen);

    void onUrlOpened(String url);

    void onTouchAd(MotionEvent event, AdSlot slot, String touchType, float x, float y);

    boolean isClickable();

    AdSettings getAdsBean();

    String getAdIcon();

    String getAdTitle();

    /**
     * Lets the listener return a WebResourceResponse for a URL the web view requests.
     */
    WebResourceResponse interceptRequest(String url);
}
