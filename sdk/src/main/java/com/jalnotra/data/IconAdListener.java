package com.jalnotra.data;

import android.graphics.drawable.Drawable;

import com.jalnotra.utils.AdLayout;
import com.jalnotra.content.AdSlot;

/**
 * A web ad listener for icon ads, exposing icon url, close mode, drawable and layout.
 */
public interface IconAdListener extends WebAdListener {
    /**
     *
     * @param slot 广告位信息
     * @param isRefresh 是否轮播渲染
     */
    void onIconLoaded(AdSlot slot, boolean isRefresh);

    String getIconUrl();

    int getCloseMode();

    Drawable getIconDrawable();

    /**
     * File path of the ad logo image, the right one of the two bottom corner images.
     */
    String getAdLogo();

    AdLayout getIconInfo();
}
