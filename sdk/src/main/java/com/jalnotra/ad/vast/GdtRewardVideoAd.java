/*
 * Adapts a third-party rewarded-video SDK to the AdAdapter contract. loadAd creates and loads the
 * SDK ad object, and showAd plays it. The SDK's listener callbacks arrive on this same object and
 * are forwarded to AdAdapter notification methods. loadAd must run first, because showAd reads the
 * rewardVideoAd field that loadAd sets, and any load failure is reported through onAdFailed
 * instead of being thrown.
 */
package com.jalnotra.ad.vast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalnotra.ad.AdAdapter;
import com.jalnotra.utils.AdUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAd extends AdAdapter implements RewardVideoADListener {

	/**
	 * Set only by loadAd, and reused by showAd to check and play the loaded ad.
	 */
	private RewardVideoAD rewardVideoAd;

	@Override
	protected void initAdapter(Context context) {
	}

	@Override
	public View getAdView() {
		return null;
	}

	@Override
	public void loadAd(Context context, Bundle bundle) {
		try {
			// Checks at runtime that the SDK listener class can be found, so the adapter reports a
			// failure instead of throwing when it cannot.
			if (!AdUtils.hasClass("com.qq.e.ads.rewardvideo.RewardVideoADListener")) {
				super.onAdFailed("com.qq.e.ads.rewardvideo.RewardVideoADListener not found");
				return;
			}
			String appId = bundle.getString("appId");
			String posId = bundle.getString("posId");
			// SDK version codes below 120 take the app id in the constructor; newer versions take
			// it through the manager's initWith before a constructor without it.
			if (SDKStatus.getSDKVersionCode() < 120) {
				rewardVideoAd = new RewardVideoAD(context, appId, posId, this);
			} else {
				GDTADManager.getInstance().initWith(context, appId);
				rewardVideoAd = new RewardVideoAD(context, posId, this);
			}

			rewardVideoAd.loadAD();
		} catch (Throwable e) {
			e.printStackTrace();
			super.onAdFailed("init failed");
		}
	}


	@Override
	public boolean showAd(Context context) {
		try {

			// An ad that has already been shown is not played again; if loadAd never set the
			// field, this call throws and the catch returns false.
			if (rewardVideoAd.hasShown())
				return false;

			if (rewardVideoAd != null)
				rewardVideoAd.showAD();
				return true;

		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

	}

	@Override
	public void onADLoad() {
		AdUtils.log("onADLoad");
		super.onAdLoaded();
	}

	@Override
	public void onVideoCached() {
		AdUtils.log("onVideoCached");
		// Ready is signalled only once the video is cached, after onADLoad has reported it loaded.
		super.onAdReady();
	}

	@Override
	public void onADShow() {
		AdUtils.log("onADShow");
		// The start of playback is reported as both video-started and shown, in that order.
		super.onVideoStarted();
		super.onAdShown();
	}

	@Override
	public void onADExpose() {
		AdUtils.log("onADExpose");
	}

	@Override
	public void onReward() {
		AdUtils.log("onReward");
	}

	@Override
	public void onADClick() {
		AdUtils.log("onADClick");
		// The SDK supplies no click details, so null and zero values are passed.
		super.onAdClicked(null, null, 0, 0);
	}

	@Override
	public void onVideoComplete() {
		super.onVideoFinished();
	}

	@Override
	public void onADClose() {
		super.onAdClosed();
	}

	@Override
	public void onError(AdError adError) {
		super.onAdFailed("onVideoError Error " + adError.getErrorMsg());
	}
}
