// Stand-in for the TT (Pangle) SDK's TTRewardVideoAd, not the real SDK: a loaded reward video and
// its interaction listener. The stand-in's own ads come from TTAdNative.loadRewardVideoAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onAdShow();

        void onAdVideoBarClick();
    }
}
