/*
 * A request for a position runs on a worker thread. Its answer returns to the main thread through
 * the handler, and onAnswer picks the source: the answer's own ads if there are any, otherwise its
 * current network slot. load builds the adapter for that source and registers this loader as its
 * listener. The adapter then reads the count, size and style through the getters and reports back
 * through onAdsLoaded or onAdFailed. A failed slot moves on to the next slot index, and the app
 * hears of the failure only when no slot is left.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.jalnotra.AdReporter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.content.NativeAdImpl;
import com.jalnotra.data.NativeAdListener;
import com.jalnotra.data.NativeAdsListener;
import com.jalnotra.open.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the server for native ads of a position and loads them through the adapter of their source
 * (own ads, or the answer's network slots in order); the adapters' results reach the app as a list
 * of NativeAd. It is the adapters' listener and tells them the count and size asked for.
 */
public final class NativeAdLoader implements NativeAdListener {

	/**
	 * Main-looper handler: the request thread posts the answer here, so onAnswer, the adapters'
	 * start and the app's listener all begin on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String appId, posId;
	private NativeAdsListener listener;
	/**
	 * adCount is 1 until requestAd sets it; width, height and adAct stay 0 unless their setters
	 * are called, and adapters read all four through the getters.
	 */
	private int adCount = 1, adWidth, adHeight, adAct;
	private AdSettings settings;
	private AdAdapter adapter;

	public NativeAdLoader(Context context, String appId, String posId) {
		this.context = context;
		this.appId = appId;
		this.posId = posId;
		AdReporter.initialize(context);
	}

	public final void setNativeListener(NativeAdsListener listener) {
		this.listener = listener;
	}

	public final void setAdSize(int width, int height) {
		this.adWidth = width;
		this.adHeight = height;
	}

	public final void setAdAct(int adAct) {
		this.adAct = adAct;
	}

	/**
	 * Requests off the main thread; the answer is handled on it.
	 */
	public final void requestAd(int adCount) {
		// Stored before the request starts, so an adapter that later calls getAdCount sees the
		// count of this request.
		this.adCount = adCount;
		AdReporter.prepareRequest(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = AdReporter.requestAd(context, appId, posId, AdAdapter.TYPE_NATIVE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onAnswer(answer);
					}
				});
			}
		}).start();
	}

	public final void destroy() {
		// Cleared first, so results that arrive after destroy are dropped by the null checks in
		// failed and onAdsLoaded.
		listener = null;
		if (adapter != null) {
			adapter.destroyAd();
		}
	}

	private void onAnswer(String answer) {
		if (answer == null) {
			failed("GET_AD_ERROR");
			return;
		}
		// Kept in a field because onAdFailed later walks its slot list to find the next slot.
		settings = AdReporter.parseAdSettings(answer, null);
		List<AdSettings> ads = AdReporter.parseAdList(AdReporter.parseAgData(answer).getAdData(), AdAdapter.TYPE_NATIVE);
		if (ads != null && !ads.isEmpty()) {
			for (AdSettings ad : ads) {
				// Each own ad carries the loader's ids; BidNativeAdapter reads the position from
				// the ad when it builds its view.
				ad.setAppId(appId);
				ad.setPosId(posId);
			}
			Bundle bundle = new Bundle();
			// Copied into an ArrayList, which is Serializable, because the bundle stores the list
			// with putSerializable.
			bundle.putSerializable("adsBean", new ArrayList<AdSettings>(ads));
			// Own ads have no slot: index -1 and a null slot make load use request type 0 and skip
			// setSlot.
			load(AdAdapter.SOURCE_OWN, -1, null, bundle);
		} else if (settings.getCurrentSlot() != null) {
			// The current slot starts the walk at index 0; each failure moves onAdFailed to the
			// next index.
			loadSlot(0, settings.getCurrentSlot());
		} else {
			failed(answer);
		}
	}

	private void loadSlot(int index, AdSlot slot) {
		Bundle bundle = new Bundle();
		bundle.putString("appId", slot.getTrackUrl());
		bundle.putString("posId", slot.getImpressUrl());
		load(slot.getStatusCode(), index, slot, bundle);
	}

	private void load(String source, int index, AdSlot slot, Bundle bundle) {
		// Overwrites the adapter field, so destroy and the controller of later ads always refer to
		// the latest adapter.
		adapter = AdAdapter.create(context, AdAdapter.TYPE_NATIVE, source, slot == null ? 0 : slot.getRequestType());
		adapter.setAdListener(this);
		if (slot != null) {
			adapter.setSlot(index, slot);
		}
		adapter.load(context, bundle);
	}

	private void failed(String reason) {
		if (listener != null) {
			listener.onNativeAdReceiveFailed(reason);
		}
	}

	/**
	 * One NativeAd per result map, in order; its position is its sufid.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final void onAdsLoaded(AdSlot slot, List nativeAdList) {
		ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
		for (int i = 0; i < nativeAdList.size(); i++) {
			// Each entry must be a HashMap; a key the adapter did not put yields null, e.g.
			// BidNativeAdapter puts no "imageList".
			HashMap<String, Object> map = (HashMap<String, Object>) nativeAdList.get(i);
			NativeAdImpl ad = new NativeAdImpl();
			ad.setTitle((String) map.get("title"));
			ad.setIconUrl((String) map.get("iconUrl"));
			ad.setSecDescription((String) map.get("description"));
			ad.setAdImage((String) map.get("imageUrl"));
			ad.setAdType((Integer) map.get("adType"));
			ad.setImageList((List<String>) map.get("imageList"));
			ad.setAdObject(map.get("adItem"));
			ad.setNativeView((View) map.get("nativeView"));
			ad.setController(adapter);
			// A null slot means the ads came from the answer's own list, so they are typed
			// SOURCE_OWN; slot ads take the slot's status code.
			ad.setType(slot == null ? AdAdapter.SOURCE_OWN : slot.getStatusCode());
			ad.setTracker(slot);
			// The sufid is the list position: the first ad gets 0, the third gets 2.
			ad.setSufId(i);
			ads.add(ad);
		}
		if (listener != null) {
			listener.onNativeAdReceived(ads);
		}
	}

	/**
	 * Reports the failure of a slot and loads the next one; the app hears the failure when none
	 * is left.
	 */
	@Override
	public final void onAdFailed(AdSlot slot, String reason, boolean report) {
		if (slot != null && slot.getReportData() != null) {
			AdReporter.reportFailure(slot.getReportData(), reason);
		}
		// -1 means no slot is left to try, so the reason reaches the app; otherwise the next slot
		// is loaded with the same bundle keys as the first.
		int next = AdReporter.nextSlotIndex(settings, slot);
		if (next != -1) {
			loadSlot(next, settings.getSlotList().get(next));
		} else {
			failed(reason);
		}
	}

	@Override
	public final int getAdCount() {
		return adCount;
	}

	/**
	 * The behaviour mode set with setAdAct.
	 */
	@Override
	public final int getAdStyle() {
		return adAct;
	}

	@Override
	public final int getAdType() {
		return AdAdapter.TYPE_NATIVE;
	}

	@Override
	public final int getAdWidth() {
		return adWidth;
	}

	@Override
	public final int getAdHeight() {
		return adHeight;
	}

	@Override
	public final void onReady(AdSlot slot, boolean fromCache) {
	}

	@Override
	public final void onReceived(AdSlot slot, boolean fromGlobalBid) {
	}

	@Override
	public final void onDisplay(AdSlot slot, boolean success) {
	}

	@Override
	public final void onCloseBtnClicked() {
	}

	@Override
	public final void rotatedAd(Message message) {
	}
}
