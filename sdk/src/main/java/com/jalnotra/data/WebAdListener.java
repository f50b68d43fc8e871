package com.jalnotra.data;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;

import com.jalnotra.web.TrackingUrlBuilder;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;

/**
 * Base callbacks plus what a web-rendered ad needs: load and visibility state, layout, touch and
 * url events, and request interception.
 */
public interface WebAdListener extends BaseAdListener {
    boolean isLoaded();

    boolean isVisible();

    void onLayoutChanged(TrackingUrlBuilder trackingUrlBuilder, Rect screen);

    void onUrlOpened(String url);

    void onTouchAd(MotionEvent event, AdSlot adSlotBean, String touchType, float width, float height);

    boolean isClickable();

    AdSettings getAdsBean();

    String getAdIcon();

    String getAdTitle();

    WebResourceResponse interceptRequest(String mUrl);
}
