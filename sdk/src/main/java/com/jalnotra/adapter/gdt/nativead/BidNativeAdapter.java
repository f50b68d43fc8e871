/*
 * loadAd takes the listener (under "interface") and the own ads (under "adsBean") from the bundle.
 * It downloads three pictures per ad on a worker thread, then builds the views back on the main
 * thread in showAds. Each ad gets an OwnAd that pairs its AdSettings with its NativeAdView and is
 * kept in ownAds, so later calls that pass either the ad or the view can find it. The maps passed
 * to onAdsLoaded use the keys that NativeAdLoader.onAdsLoaded reads.
 */
package com.jalnotra.adapter.gdt.nativead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.AdReporter;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.data.NativeAdListener;
import com.jalnotra.data.ViewEventListener;
import com.jalnotra.open.AdViewNativeType;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Own native ads of the server ("adsBean", a list of AdSettings). Each is drawn in a NativeAdView
 * of its layoutType once its picture (imageUrl), ad icon (adIcon) and ad mark (adLogoUrl) are
 * fetched. The values of its paramMap are its impression reports, those of its headerMap its
 * click reports; a click opens its targetUrl.
 */
public class BidNativeAdapter extends AdAdapter {
	/**
	 * showAds is posted here so the views are created on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<OwnAd> ownAds = new ArrayList<OwnAd>();

	@Override
	protected final void initAdapter(Context context) {
		AdUtils.log("initAdapter BidNativeAdapter");
	}

	@Override
	public final View getAdView() {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void loadAd(final Context context, Bundle extras) {
		final NativeAdListener config = (NativeAdListener) extras.getSerializable("interface");
		final List<AdSettings> ads = (List<AdSettings>) extras.getSerializable("adsBean");
		// the pictures are fetched off the main thread, the views built on it
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String[]> files = new ArrayList<String[]>();
				// Bounded by both the list and the count asked for: 5 ads with a count of 3 give 3
				// entries, and 2 ads with a count of 3 give 2. Each entry holds the picture, icon
				// and mark paths, in that order.
				for (int i = 0; i < ads.size() && i < config.getAdCount(); i++) {
					AdSettings ad = ads.get(i);
					files.add(new String[] { AdUtils.download(context, ad.getImageUrl()), AdUtils.download(context, ad.getAdIcon()),
							AdUtils.download(context, ad.getAdLogoUrl()) });
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						showAds(context, config, ads, files);
					}
				});
			}
		}).start();
	}

	private void showAds(Context context, NativeAdListener config, List<AdSettings> ads, List<String[]> files) {
		// Empty when the list had no ads or the requested count was 0 or less.
		if (files.isEmpty()) {
			onAdFailed("no own native ad");
			return;
		}
		List<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
		// files never has more entries than ads, so ads.get(i) stays in range.
		for (int i = 0; i < files.size(); i++) {
			AdSettings ad = ads.get(i);
			int layout = ad.getLayoutType();
			OwnAd own = new OwnAd(ad);
			own.view = new NativeAdView(context, ad.getPosId(), layout, config.getAdWidth(), config.getAdHeight(), own);
			Bundle info = new Bundle();
			info.putInt("nativeType", layout);
			info.putString("title", ad.getAdTitleText());
			info.putString("subTitle", ad.getAdDescText());
			// the video layout has a text close button, the others a picture
			if (layout == 3) {
				own.view.bindData(info);
				// Slot 3 takes the first video URL, or null when the ad has none.
				own.view.loadImage(3, ad.getVideoUrls() == null ? null : ad.getVideoUrls()[0]);
			} else {
				own.view.setData(info);
				own.view.loadImage(2, files.get(i)[0]);
			}
			// Icon into slot 1 and mark into slot 0, for every layout.
			own.view.loadImage(1, files.get(i)[1]);
			own.view.loadImage(0, files.get(i)[2]);
			ownAds.add(own);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", ad.getAdTitleText());
			map.put("description", ad.getAdDescText());
			map.put("imageUrl", ad.getImageUrl());
			map.put("iconUrl", ad.getAdIcon());
			// Layout 3 is typed as a self-rendered video; every other layout as an image.
			map.put("adType", layout == 3 ? AdViewNativeType.NATIVE_VIDEO_SDK_RENDER : AdViewNativeType.NATIVE_TYPE_IMAGE);
			map.put("adItem", ad);
			// The view itself goes to the app, so setInteractionListener can be called with it
			// later and find it.
			map.put("nativeView", own.view);
			maps.add(map);
		}
		onAdsLoaded(maps);
	}

	/**
	 * The impression of the ad (its AdSettings).
	 */
	public final void handleDisplay(View view, Object adObject) {
		// adObject must be an AdSettings, such as the map's "adItem"; any other object fails the
		// cast.
		report(((AdSettings) adObject).getParamMap(), getSufId(adObject));
	}

	/**
	 * An ad shown in the app's own layout: its click views act as a click on the ad.
	 */
	@Override
	public final void renderNativeAd(Object ad, ViewGroup container, List<View> clickViews) {
		OwnAd own = find(ad);
		// An object this adapter did not build, or no click views, binds nothing.
		if (own != null && clickViews != null) {
			for (View view : clickViews) {
				view.setOnClickListener(own);
			}
		}
	}

	/**
	 * Own ads are bound by their view.
	 */
	@Override
	public final void setInteractionListener(Object view, AdNativeInteractionListener listener) {
		OwnAd own = find(view);
		if (own != null) {
			own.listener = listener;
		}
	}

	private OwnAd find(Object adOrView) {
		for (OwnAd own : ownAds) {
			// Compared by identity, so only the very objects this adapter built match; the first
			// match wins.
			if (own.ad == adOrView || own.view == adOrView) {
				return own;
			}
		}
		return null;
	}

	private static void report(HashMap<String, String[]> urls, int sufId) {
		if (urls == null) {
			return;
		}
		for (String[] list : urls.values()) {
			for (String url : list) {
				// Every URL under every key is reported. A sufId of 0 leaves the URL as it is; a
				// sufId of 2 appends "&sufid=2".
				AdReporter.reportUrl(url + (sufId == 0 ? "" : "&sufid=" + sufId));
			}
		}
	}

	/**
	 * One own ad and its view, whose events it hears: the view attached is the ad displayed, a tap
	 * on its title, picture or video a click, its close button closes it.
	 */
	private final class OwnAd implements ViewEventListener, View.OnClickListener {
		private final AdSettings ad;
		private NativeAdView view;
		private AdNativeInteractionListener listener;

		OwnAd(AdSettings ad) {
			this.ad = ad;
		}

		@Override
		public final void onViewDisplayed(String slotId, View v) {
			if (listener != null) {
				listener.onNativeViewDisplayed(v);
			}
		}

		@Override
		public final void onViewClicked(String slotId, View v) {
			onClick(v);
		}

		@Override
		public final void onClick(View v) {
			// Reports the click, then tells the app, then opens the target URL.
			report(ad.getHeaderMap(), getSufId(ad));
			if (listener != null) {
				listener.onNativeViewClicked(v);
			}
			AdUtils.handleClickUrl(v.getContext(), ad.getTargetUrl(), new Intent());
		}

		@Override
		public final void onCloseClicked(View v) {
			// Only the view leaves its parent; the OwnAd stays in ownAds, so find still matches
			// it.
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			if (listener != null) {
				listener.onAdClosed(v);
			}
		}

		@Override
		public final void onViewAttached(View v) {
		}

		@Override
		public final void onViewChanged(View v, int quartile) {
		}

		@Override
		public final void onMessage(String message) {
			AdUtils.logError("native view: " + message);
		}
	}
}
