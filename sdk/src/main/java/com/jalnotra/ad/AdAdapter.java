/*
 * Base of the per-network ad adapters and the factory that picks one. create finds the adapter
 * class by ad type and source and builds it by reflection. The caller then sets the listener and,
 * for a network slot, the slot, and calls load, which runs initAdapter, puts the listener in the
 * bundle and calls the subclass's loadAd. Subclasses raise events through the protected on* and
 * report* methods, which pass them on with adInfo and cast to the video, web or native listener
 * only where the listener is one. After release every event is silently dropped.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalnotra.AdReporter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.data.BaseAdListener;
import com.jalnotra.data.NativeAdListener;
import com.jalnotra.data.VideoAdListener;
import com.jalnotra.data.WebAdListener;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;
import com.jalnotra.utils.AdUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the network adapters. An adapter loads one ad from its source and reports what
 * happens to the listener set with setAdListener, for the slot set with setSlot (none for own
 * ads).
 */
public abstract class AdAdapter {

	/**
	 * Type and source values are joined as strings to form the ADAPTERS keys; for example,
	 * TYPE_VIDEO + SOURCE_OWN is "59999".
	 */
	public static final int TYPE_BANNER = 1;
	public static final int TYPE_VIDEO = 5;
	public static final int TYPE_NATIVE = 6;

	public static final String SOURCE_OWN = "9999";
	public static final String SOURCE_GDT = "1006";
	public static final String SOURCE_TT = "1008";

	/**
	 * Adapter class by ad type and source. They are found by name, so a build without one
	 * network's adapters still runs the others.
	 */
	private static final String[][] ADAPTERS = {
			{ TYPE_VIDEO + SOURCE_OWN, "com.jalnotra.ad.vast.VastVideoAd" },
			{ TYPE_VIDEO + SOURCE_GDT, "com.jalnotra.ad.vast.GdtRewardVideoAd" },
			{ TYPE_VIDEO + SOURCE_TT, "com.jalnotra.ad.vast.TTRewardVideoAdapter" },
			{ TYPE_BANNER + SOURCE_OWN, "com.jalnotra.adapter.banner.BidBannerAdapter" },
			{ TYPE_BANNER + SOURCE_GDT, "com.jalnotra.adapter.banner.GdtBannerAdapter" },
			{ TYPE_BANNER + SOURCE_TT, "com.jalnotra.adapter.banner.TtBannerAdapter" },
			{ TYPE_NATIVE + SOURCE_OWN, "com.jalnotra.adapter.gdt.nativead.BidNativeAdapter" },
			{ TYPE_NATIVE + SOURCE_GDT, "com.jalnotra.adapter.gdt.nativead.GdtNativeAdapter" },
			{ TYPE_NATIVE + SOURCE_TT, "com.jalnotra.adapter.gdt.nativead.TTNativeExpressAdapter" } };

	/**
	 * The slot this adapter serves; its URLs carry the impression (clickTrackUrl), click
	 * (closeUrl) and failure (reportData) reports.
	 */
	protected AdSlot adInfo;

	/**
	 * Stays -1 until setSlot; own ads never get a slot.
	 */
	protected int slotIndex = -1;

	/**
	 * Null after release; every event method checks it, and instanceof is false for null, so late
	 * events are dropped.
	 */
	private BaseAdListener adListener;

	/**
	 * Set by onAdsLoaded and cleared by destroyAd; getCount and getSufId read it.
	 */
	private List<HashMap<String, Object>> loadedAds;

	/**
	 * The adapter for that ad type and source. An unknown pair gets an adapter that fails its
	 * load, so the caller moves on to the next slot.
	 */
	public static AdAdapter create(Context context, int adType, String source, int requestType) {
		// int plus String concatenates: adType 1 and source "1008" give "11008".
		String key = adType + source;
		for (String[] adapter : ADAPTERS) {
			if (adapter[0].equals(key)) {
				try {
					// Needs a public no-argument constructor, and the cast fails for a class that
					// is not an AdAdapter.
					return (AdAdapter) Class.forName(adapter[1]).newInstance();
				} catch (Throwable e) {
					// Catching Throwable covers a missing network library (NoClassDefFoundError)
					// as well; the loop then finds no other match and falls through to
					// MissingAdapter.
					e.printStackTrace();
				}
			}
		}
		AdUtils.logError("no adapter for type " + adType + " source " + source);
		// Never returns null, so callers need no null check; the failure arrives later through the
		// listener, once load is called.
		return new MissingAdapter(key);
	}

	public void setAdListener(BaseAdListener listener) {
		this.adListener = listener;
	}

	public void setSlot(int index, AdSlot slot) {
		this.slotIndex = index;
		this.adInfo = slot;
	}

	/**
	 * Prepares the adapter, hands it the listener under "interface" and loads the ad.
	 */
	public void load(Context context, Bundle bundle) {
		// Runs before the listener is bundled and before loadAd, so subclasses can prepare their
		// SDK here.
		initAdapter(context);
		// If setAdListener was never called, the bundle gets a null entry under this key.
		bundle.putSerializable("interface", adListener);
		loadAd(context, bundle);
	}

	protected void initAdapter(Context context) {
	}

	public abstract View getAdView();

	public abstract void loadAd(Context context, Bundle bundle);

	public void playVideo(Context context) {
		// By default play means showAd, which this base answers with false; video adapters
		// override one or the other.
		showAd(context);
	}

	public boolean showAd(Context context) {
		return false;
	}

	public Intent getIntent() {
		// Delegates to getAdIntent, which returns null unless a subclass overrides it.
		return getAdIntent();
	}

	public Intent getAdIntent() {
		return null;
	}

	public void release() {
		// After this no event reaches anyone; loadedAds is kept until destroyAd.
		adListener = null;
	}

	public void destroyAd() {
		loadedAds = null;
	}

	public String getAdTag() {
		// The runtime subclass name, for example MissingAdapter, used in reportFail's log line.
		return getClass().getSimpleName();
	}

	/**
	 * How many ads this adapter has received.
	 */
	public int getCount() {
		// 0 both before any native result arrives and after destroyAd.
		return loadedAds == null ? 0 : loadedAds.size();
	}

	/**
	 * Starts the TT SDK for the app before its ad manager is used.
	 */
	protected void initSdk(Context context, String appId) {
		// The manager is process-wide, so this sets the app id and name for every adapter that
		// uses TTAdSdk.
		TTAdManager manager = TTAdSdk.getAdManager();
		manager.setAppId(appId);
		manager.setName(AdUtils.getAppName(context));
	}

	// Native ad hooks; the native adapters override what their network supports.

	public void resumeVideo(Object ad) {
	}

	public void stopVideo(Object ad) {
	}

	public void renderVideoAd(Object ad, ViewGroup container) {
	}

	public void renderNativeAd(Object ad, ViewGroup container, List<View> clickViews) {
	}

	public void setInteractionListener(Object ad, AdNativeInteractionListener listener) {
	}

	/**
	 * Reports a video status (AdManager.VIDEO_STATUS_*) of the ad to the server.
	 */
	public void reportVideoStatus(Context context, AdSettings ad, int status) {
		// The report carries the ad's own app id.
		AdReporter.report(context, ad, ad.getAppId(), status);
	}

	// Events, passed on to the listener with this adapter's slot.

	protected void onAdLoaded() {
		// Passes first as false, which listeners receive as isAdFromGlobalBid.
		reportLoaded(false);
	}

	protected void reportLoaded(boolean first) {
		if (adListener != null) {
			adListener.onReceived(adInfo, first);
		}
	}

	protected void onAdReady() {
		// false reaches the listener as fromCache.
		reportRendered(false);
	}

	protected void reportRendered(boolean first) {
		if (adListener != null) {
			adListener.onReady(adInfo, first);
		}
	}

	protected void onAdFailed(String reason) {
		reportFail(reason, false);
	}

	protected void reportFail(String reason, boolean report) {
		// Logged even with no listener, so failures after release still show in the log.
		AdUtils.log(getAdTag() + " failed: " + reason);
		if (adListener != null) {
			adListener.onAdFailed(adInfo, reason, report);
		}
	}

	protected void onAdShown() {
		// Always passes success as true.
		reportShow(true);
	}

	protected void reportShow(boolean success) {
		if (adListener != null) {
			adListener.onDisplay(adInfo, success);
		}
	}

	protected void onAdClosed() {
		if (adListener != null) {
			// Hands closing to the listener; for BannerAdView that hides the banner and stops its
			// refreshes.
			adListener.onCloseBtnClicked();
		}
	}

	/**
	 * A click at x, y (for a video the position may be -999, 0 or absent).
	 */
	protected void onAdClicked(MotionEvent event, AdSlot slot, float x, float y) {
		// The video listener is checked first, so a listener of both kinds hears only
		// onVideoClicked; the event and coordinates reach only a WebAdListener, with touch type
		// "click".
		if (adListener instanceof VideoAdListener) {
			((VideoAdListener) adListener).onVideoClicked(adInfo);
		} else if (adListener instanceof WebAdListener) {
			((WebAdListener) adListener).onTouchAd(event, adInfo, "click", x, y);
		}
	}

	protected void onVideoStarted() {
		if (adListener instanceof VideoAdListener) {
			((VideoAdListener) adListener).onVideoPlayStarted(adInfo);
		}
	}

	protected void onVideoFinished() {
		if (adListener instanceof VideoAdListener) {
			((VideoAdListener) adListener).onVideoPlayFinished(adInfo);
		}
	}

	protected void onDownloadStarted() {
		if (adListener instanceof VideoAdListener) {
			((VideoAdListener) adListener).onDownloadStart();
		}
	}

	protected void onDownloadCancelled() {
		if (adListener instanceof VideoAdListener) {
			((VideoAdListener) adListener).onDownloadCancel();
		}
	}

	protected void onDownloadExisted() {
		if (adListener instanceof VideoAdListener) {
			((VideoAdListener) adListener).onDownloadExist();
		}
	}

	/**
	 * Native results, one map per ad; each holds the network's ad object under "adItem".
	 */
	protected void onAdsLoaded(List<HashMap<String, Object>> ads) {
		// Kept even when the listener is not a NativeAdListener, so getCount and getSufId still
		// work.
		this.loadedAds = ads;
		if (adListener instanceof NativeAdListener) {
			((NativeAdListener) adListener).onAdsLoaded(adInfo, ads);
		}
	}

	/**
	 * Position of the ad in the delivered results, sent as "sufid" with its reports; 0, the
	 * first ad, adds nothing.
	 */
	protected int getSufId(Object ad) {
		if (loadedAds != null) {
			for (int i = 0; i < loadedAds.size(); i++) {
				// Compared by identity (==), so it must be the exact object the network delivered;
				// an ad that is not found gives 0, the same as the first ad.
				if (loadedAds.get(i).get("adItem") == ad) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Stands for a source this build has no adapter for: its load fails.
	 */
	private static final class MissingAdapter extends AdAdapter {

		private final String key;

		MissingAdapter(String key) {
			this.key = key;
		}

		@Override
		public View getAdView() {
			return null;
		}

		@Override
		public void loadAd(Context context, Bundle bundle) {
			// Fails through the normal path with adInfo as setSlot left it, so BannerAdView's
			// onAdFailed moves on to the next slot.
			onAdFailed("no adapter for " + key);
		}
	}
}
