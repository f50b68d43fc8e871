/*
 * Wraps a NativeAdLoader behind NativeManager. loadNativeAd checks the ids and builds the loader,
 * and the setters forward to it when present. requestAd starts the fetch, and the results reach
 * the caller's listener as a list of NativeAd items.
 */
package com.jalnotra.open;

import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.ad.NativeAdLoader;
import com.jalnotra.data.NativeAdsListener;
import com.jalnotra.open.interfaces.AdViewNativeListener;
import com.jalnotra.utils.AdUtils;

import java.util.ArrayList;

public final class NativeManagerImpl implements NativeManager {
    private NativeAdLoader nativeAd;
    /**
     * -9 marks a dimension as unset. requestAd applies the stored size only when both dimensions
     * differ from -9.
     */
    private int adWidth = -9;
    private int adHeight = -9;

    @Override
    public final void loadNativeAd(Context context, String appId, String posId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            AdUtils.logError("appId或者posId参数不正确，请传入正确值后再试！");
            return;
        }
        nativeAd = new NativeAdLoader(context, appId, posId);
    }

    @Override
    public final void setNativeListener(final AdViewNativeListener adListener) {
        if (nativeAd != null) {
            // The wrapper copies the caller's listener into its own field. It forwards received
            // lists and failure messages, skipping them when that listener is null.
            nativeAd.setNativeListener(new NativeAdsListener() {
                private AdViewNativeListener listener = adListener;
                @Override
                public final void onNativeAdReceived(ArrayList<NativeAd> nativeAdList) {
                    if (listener!=null) {
                        listener.onNativeAdReceived(nativeAdList);
                    }
                }

                @Override
                public final void onNativeAdReceiveFailed(String msg) {
                    if (listener!=null) {
                        listener.onNativeAdReceiveFailed(msg);
                    }
                }
            });
        }
    }

    @Override
    public final void setBrowserType(int browserType) {
        // 浏览器打开方式当前不做处理
        if (this.nativeAd != null) {
            NativeAdLoader nativeAd = this.nativeAd;
        }
    }

    @Override
    public final void setAdSize(int width, int height) {
        if (nativeAd != null) {
            nativeAd.setAdSize(width, height);
        }
    }

    @Override
    public final void destroy() {
        if (nativeAd != null)
            nativeAd.destroy();
    }

    /**
     * If both stored dimensions are set, applies them right before asking the loader for adCount
     * ads. Does nothing before a valid load.
     */
    @Override
    public final void requestAd(int adCount) {
        if (nativeAd != null) {
            if (adWidth != -9 && adHeight != -9) {
                nativeAd.setAdSize(adWidth, adHeight);
            }
            nativeAd.requestAd(adCount);
        }
    }

    @Override
    public final void setAdAct(int adAct) {
        if (nativeAd != null) {
            nativeAd.setAdAct(adAct);
        }
    }
}
