/*
 * Wraps one SpreadAdView behind SpreadManager. loadSpreadAd checks the ids and builds the view
 * with the caller's container. Every later call, including the onResume, onPause and destroy
 * lifecycle hooks, is forwarded only when the view exists. Unlike the banner and interstitial
 * wrappers, it also forwards render success and prepare-closed events.
 */
package com.jalnotra.open;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnotra.ad.SpreadAdView;
import com.jalnotra.data.SpreadAdListener;
import com.jalnotra.open.interfaces.AdViewSpreadListener;
import com.jalnotra.utils.AdUtils;

public final class SpreadManagerImpl implements SpreadManager {

    private SpreadAdView spreadAd;

    @Override
    public final void loadSpreadAd(Context context, String appId, String posId, ViewGroup parentContainer) {
        // Null or empty ids only log an error; spreadAd keeps its previous value, which may be
        // null.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            AdUtils.logError("appId或者posId参数不正确，请传入正确值后再试！");
            return;
        }
        spreadAd = new SpreadAdView(context, appId, posId, parentContainer);
    }

    /**
     * Render success and prepare-closed pass through by name; start becomes clicked, show becomes
     * displayed and end becomes received. Error carries its message to failed-received, close
     * becomes closed, and the click event is dropped. Call this after loadSpreadAd: while spreadAd
     * is null, the listener is never attached.
     */
    @Override
    public final void setSpreadListener(AdViewSpreadListener listener) {
        if (spreadAd != null) {
            spreadAd.setAdListener(new SpreadAdListener() {
                @Override
                public final void onRenderSuccess() {
                    if (listener != null) {
                        listener.onRenderSuccess();
                    }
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
                    if (listener != null) {
                        listener.onAdSpreadPrepareClosed();
                    }
                }
            });
        }
    }

    @Override
    public final void setBackgroundColor(int backgroundColor) {
        if (spreadAd != null) {
            spreadAd.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public final void setBackgroundDrawable(Drawable backgroundDrawable) {
        if (spreadAd != null) {
            spreadAd.setBackgroundDrawable(backgroundDrawable);
        }
    }

    @Override
    public final void setSpreadNotifyType(int msgType) {
        if (spreadAd != null) {
            spreadAd.setSpreadNotifyType(msgType);
        }
    }

    /**
     * Forwarded to the view and ignored when no valid load has happened.
     */
    @Override
    public final void onResume() {
        if (spreadAd != null) {
            spreadAd.onResume();
        }
    }

    @Override
    public final void onPause() {
        if (spreadAd != null) {
            spreadAd.onPause();
        }
    }

    /**
     * Calls SpreadAdView.destroy but does not clear spreadAd, so later calls still reach the same
     * view.
     */
    @Override
    public final void destroy() {
        if (spreadAd != null) {
            spreadAd.destroy();
        }
    }
}
