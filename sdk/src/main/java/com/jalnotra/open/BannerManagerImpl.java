/*
 * Wraps one BannerAdView behind the BannerManager interface. loadBannerAd checks the ids and
 * builds the view, and every other call is forwarded only when that view exists. The setters
 * silently do nothing while bannerAd is null, so callers must load first. A load with an empty
 * appId or posId leaves any previous view in place.
 */
package com.jalnotra.open;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalnotra.ad.BannerAdView;
import com.jalnotra.data.SpreadAdListener;
import com.jalnotra.open.interfaces.AdViewBannerListener;
import com.jalnotra.utils.AdUtils;

public final class BannerManagerImpl implements BannerManager {

    private BannerAdView bannerAd;

    @Override
    public final void loadBannerAd(Context context, String appId, String posId, int bannerSize) {
        // TextUtils.isEmpty treats null and "" alike, so either missing id logs an error and
        // returns before any view is built.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            AdUtils.logError("appId或者posId参数不正确，请传入正确值后再试！");
            return;
        }
        bannerAd = new BannerAdView(context, appId, posId, bannerSize, 30);
    }

    /**
     * Translates internal spread callbacks into banner callbacks: start becomes clicked, show
     * becomes displayed and end becomes received, while error and close pass straight through.
     * Render success, click and prepare-closed are dropped. Each event checks listener for null,
     * so passing null is allowed.
     */
    @Override
    public final void setBannerListener(AdViewBannerListener listener) {
        if (bannerAd != null) {
            bannerAd.setAdListener(new SpreadAdListener() {
                @Override
                public final void onRenderSuccess() {

                }

                @Override
                public final void onSpreadStart() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public final void onSpreadShow() {
                    if (listener != null) {
                        listener.onAdDisplayed();
                    }
                }

                @Override
                public final void onSpreadClick() {

                }

                @Override
                public final void onSpreadEnd() {
                    if (listener != null) {
                        listener.onAdReceived();
                    }
                }

                @Override
                public final void onSpreadError(String msg) {
                    if (listener != null) {
                        listener.onAdFailedReceived(msg);
                    }
                }

                @Override
                public final void onSpreadClose() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public final void onAdSpreadPrepareClosed() {

                }
            });
        }
    }

    @Override
    public final void setRefreshTime(int period) {
        if (bannerAd != null) {
            bannerAd.setRefreshTime(period);
        }
    }

    @Override
    public final void setShowCloseBtn(boolean showCloseBtn) {
        if (bannerAd != null) {
            bannerAd.setShowCloseBtn(showCloseBtn);
        }
    }

    /**
     * Returns the BannerAdView itself as the host's View, or null when no valid load has happened.
     */
    @Override
    public final View getBannerLayout() {
        return bannerAd;
    }

    @Override
    public final void setBannerStopRequest() {
        if (bannerAd != null) {
            bannerAd.stopRequest();
        }
    }
}
