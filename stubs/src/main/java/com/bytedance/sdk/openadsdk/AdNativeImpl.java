// Part of the plain stand-in for the TT (Pangle) SDK, not the real SDK: the loader. Loads answer on
// the main looper; an empty code id answers onError. A reward video load gives one ad (loaded,
// then cached) whose show fires show, complete, reward and close. An express load gives the slot's
// ad count (at least one) of ads, each with a plain coloured View: a click on it fires onAdClicked,
// a long click the dislike callback's onSelected, and render() fires onRenderSuccess with the
// view and the slot's express size, then onAdShow.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class AdNativeImpl implements TTAdNative {
    private static final int NO_AD = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    AdNativeImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        // Unlike the real SDK, which requests the ad from its servers, nothing is fetched here.
        // The answer is posted to the main looper, so it arrives after the caller has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSlot.codeId)) {
                    listener.onError(NO_AD, "no ad: empty code id");
                    return;
                }
                listener.onRewardVideoAdLoad(new RewardAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    private void loadExpress(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSlot.codeId)) {
                    listener.onError(NO_AD, "no ad: empty code id");
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
                for (int i = 0; i < Math.max(adSlot.adCount, 1); i++) {
                    ads.add(new ExpressAd(context, adSlot, i));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    private static class RewardAd implements TTRewardVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AdSlot adSlot;
        private RewardAdInteractionListener listener;
        private boolean shown;

        RewardAd(AdSlot adSlot) {
            this.adSlot = adSlot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The real SDK opens its own full-screen player. This stub starts no activity and ignores
         * the activity argument: it only logs and fires the callbacks in one main-looper turn.
         */
        @Override
        public void showRewardVideoAd(Activity activity) {
            final boolean again = shown;
            shown = true;
            Log.i("TTRewardVideoAd", "show " + adSlot.codeId + " orientation " + adSlot.orientation
                    + " at " + adSlot.imageWidth + "x" + adSlot.imageHeight);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (again) {
                        listener.onVideoError();
                        return;
                    }
                    listener.onAdShow();
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, 1, "reward");
                    listener.onAdClose();
                }
            });
        }
    }

    private static class ExpressAd implements TTNativeExpressAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AdSlot adSlot;
        private final View view;
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;
        private boolean destroyed;

        ExpressAd(Context context, AdSlot adSlot, int index) {
            this.adSlot = adSlot;
            this.view = new View(context);
            view.setBackgroundColor(Color.rgb(0xe0, 0x40, 0x30));
            view.setContentDescription("TT express ad " + (index + 1) + " for " + adSlot.codeId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, 0);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dislikeCallback == null) {
                        return false;
                    }
                    dislikeCallback.onSelected(0, "dislike");
                    return true;
                }
            });
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The real SDK renders the creative and can report onRenderFail. This stub always reports
         * success with its plain view, unless the ad has been destroyed or has no listener.
         */
        @Override
        public void render() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed || listener == null) {
                        return;
                    }
                    listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
                    listener.onAdShow(view, 0);
                }
            });
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislikeCallback = callback;
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public void destroy() {
            destroyed = true;
            listener = null;
            dislikeCallback = null;
        }
    }
}
