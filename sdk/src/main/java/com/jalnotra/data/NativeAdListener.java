/*
 * Adds to the base slot callbacks a raw list of loaded native ads plus the requested count, style,
 * type and size.
 */
package com.jalnotra.data;

import java.util.List;

import com.jalnotra.content.AdSlot;

/**
 * 原生回调接口
 *
 */
public interface NativeAdListener extends BaseAdListener {
    void onAdsLoaded(AdSlot slot, List nativeAdList);

    int getAdCount();

    int getAdStyle();

    int getAdType();

    int getAdWidth();

    int getAdHeight();
}
