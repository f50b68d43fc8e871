/*
 * Wraps one InstlAdView behind InstlManager. loadInstlAd checks the ids and builds the view. The
 * listener, display-mode and show calls are forwarded only once the view exists, so they silently
 * do nothing before a successful load.
 */
package com.jalnotra.open;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.ad.InstlAdView;
import com.jalnotra.data.SpreadAdListener;
import com.jalnotra.open.interfaces.AdViewInstlListener;
import com.jalnotra.utils.AdUtils;

public final class InstlManagerImpl implements InstlManager {

    private InstlAdView instlAd;

    @Override
    public final void loadInstlAd(Context context, String appId, String posId, boolean canClose) {
        // Null or empty ids log an error and return, leaving any earlier instlAd untouched.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            AdUtils.logError("appId或者posId参数不正确，请传入正确值后再试！");
            return;
        }
        instlAd = new InstlAdView(context, appId, posId, canClose);
    }

    /**
     * Maps internal spread callbacks onto interstitial callbacks: start becomes clicked, show
     * becomes displayed, click becomes ready and end becomes received. Error and close pass
     * straight through, while render success and prepare-closed are dropped. listener may be null,
     * because each event checks it.
     */
    @Override
    public final void setInstlListener(AdViewInstlListener listener) {
        if (instlAd != null) {
            instlAd.setAdListener(new SpreadAdListener() {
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
                    if (listener != null) {
                        listener.onAdReady();
                    }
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

    /**
     * The mode is forwarded as given, with no range check here.
     */
    @Override
    public final void setDisplayMode(int displayMode) {
        if (instlAd != null) {
            instlAd.setDisplayMode(displayMode);
        }
    }

    /**
     * Must come after loadInstlAd with valid ids; otherwise the call is ignored.
     */
    @Override
    public final void showInstl(Activity context) {
        if (instlAd != null) {
            instlAd.showInstl(context);
        }
    }

    @Override
    public final void destroy() {

    }
}
