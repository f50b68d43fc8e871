/*
 * Receives either the loaded NativeAd list or an error message when loading fails.
 */
package com.jalnotra.data;

import com.jalnotra.open.NativeAd;

import java.util.ArrayList;

public interface NativeAdsListener {
    /**
     * 返回原生数据
     */
    void onNativeAdReceived(ArrayList<NativeAd> nativeAdList);

    /**
     * 返回Error
     */
    void onNativeAdReceiveFailed(String errorMessage);
}
