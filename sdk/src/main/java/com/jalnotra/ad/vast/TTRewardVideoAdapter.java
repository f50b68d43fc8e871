/*
 * Wraps the openadsdk reward video SDK behind AdAdapter. initAdapter stores the screen size,
 * loadAd requests a reward video using the bundle's appId and posId, and the SDK listeners turn
 * its callbacks into the adapter's loaded, ready, shown, closed, clicked and failed events. The
 * loaded ad is kept in rewardVideoAd, so showAd can only play it after onRewardVideoAdLoad has
 * fired. If initAdapter has not run, the image size sent with the request is 0 by 0.
 */
package com.jalnotra.ad.vast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.utils.AdUtils;

public class TTRewardVideoAdapter extends AdAdapter {

	private int width, height;

	@Override
	protected final void initAdapter(Context context) {
		AdUtils.log("initAdapter AdTTRewardVideoAdapter");
		int[] size = AdUtils.getScreenSize(context, true, true);
		width = size[0];
		height = size[1];
	}

	@Override
	public final View getAdView() {
		return null;
	}

	@Override
	public final void loadAd(Context context, Bundle bundle) {
		try {
			// Fails early when the SDK classes are absent, so none of the SDK calls below are
			// reached.
			if (!AdUtils.hasClass("com.bytedance.sdk.openadsdk.TTFullScreenVideoAd")) {
				super.onAdFailed(
						"com.bytedance.sdk.openadsdk.TTFullScreenVideoAd not found");
				return;
			}
			String ttAppId = bundle.getString("appId");
			String ttVideoId = bundle.getString("posId");
			int ttOrientation = TTAdConstant.VERTICAL;
			try {
				// Even values pick HORIZONTAL and odd ones VERTICAL, e.g. 2 gives horizontal and 1
				// or -3 gives vertical; a missing key yields -1 and keeps VERTICAL.
				int vastOrientation = bundle.getInt("vastOrientation", -1);
				if (vastOrientation != -1) {
					ttOrientation = vastOrientation % 2 == 0
							? TTAdConstant.HORIZONTAL
							: TTAdConstant.VERTICAL;
				}
			} catch (Throwable ignored) {
				// If reading the bundle value throws, landscape is used instead of the portrait
				// default.
				ttOrientation = TTAdConstant.HORIZONTAL;
			}
			TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
			ttAdManager.setAppId(ttAppId);
			// Concatenating with an empty string turns a null app name into the text "null".
			ttAdManager.setName(AdUtils.getAppName(context) + "");
			TTAdNative adNative = ttAdManager.createAdNative(context);
			adNative.loadRewardVideoAd(new AdSlot.Builder().setCodeId(ttVideoId)
					.setSupportDeepLink(true).setUserID("").setImageAcceptedSize(width, height)
					.setOrientation(ttOrientation).build(),
					new TTAdNative.RewardVideoAdListener() {
						@Override
						public void onError(int code, String message) {
							onAdFailed("TT error code=" + code + ";msg=" + message);
						}

						@Override
						public void onRewardVideoCached() {
							// The video file is cached after the load callback, so readiness is
							// reported separately from loading.
							onAdReady();
						}

						@Override
						public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
							onAdLoaded();
							// Stored here for showAd to play later.
							rewardVideoAd = ad;

							ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

								@Override
								public void onRewardVerify(boolean rewardVerify, int rewardAmount,
										String rewardName) {
								}

								@Override
								public void onSkippedVideo() {
								}

								@Override
								public void onAdClose() {
									// Closing counts as the end of the video, so finished is
									// reported before closed.
									onVideoFinished();
									onAdClosed();
								}

								@Override
								public void onVideoComplete() {
								}

								@Override
								public void onVideoError() {
									onAdFailed("tt onVideoError Error");
								}

								@Override
								public void onAdShow() {
									onAdShown();
									onVideoStarted();
								}

								@Override
								public void onAdVideoBarClick() {
									// The SDK gives no view or touch position, so null and zero
									// coordinates are passed.
									onAdClicked(null, null, 0, 0);
								}
							});
						}
					});
		} catch (Throwable e) {
			e.printStackTrace();
			// Any error while configuring or requesting, including a missing bundle, is reported
			// as a load failure.
			super.onAdFailed("init failed");
		}
	}

	/**
	 * Null until the first successful load; set from the SDK callback and read by showAd.
	 */
	TTRewardVideoAd rewardVideoAd;

	@Override
	public final boolean showAd(Context context) {
		// 展示广告
		try {
			if (rewardVideoAd != null) {
				// The context must be an Activity; any other context throws ClassCastException,
				// which is caught so the method returns false.
				rewardVideoAd.showRewardVideoAd((Activity) context);
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// False when no ad was loaded yet or showing it threw.
		return false;
	}
}
