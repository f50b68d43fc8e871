/*
 * An app-placed banner that repeats a request, load and show cycle on a timer. requestAd schedules
 * the next refresh and sends the server request on a shared single-thread executor. The answer
 * returns on the main thread to onAnswer, which picks own ads or the first network slot and passes
 * it to loadAdapter. The adapter calls back into this view: onReceived swaps its view in, onReady
 * marks it loaded, onDisplay and onTouchAd send reports, and onAdFailed moves to the next slot.
 * loaded and displayed describe only the current ad and reset with each new one, while stopped is
 * never cleared once set.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnotra.AdReporter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.data.SpreadAdListener;
import com.jalnotra.data.WebAdListener;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.web.AdWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The banner the app adds to its layout. It asks the server for a banner of the position, loads
 * it through the adapter of the answer's source (own ads, or the answer's network slots in
 * order) and shows the adapter's view, then asks again every refresh period until stopRequest.
 * It is the adapters' listener: it sends the display and click reports (a slot's clickTrackUrl
 * and closeUrl, an own ad's paramMap and headerMap URLs) and tells the SpreadAdListener.
 */
public class BannerAdView extends RelativeLayout implements WebAdListener {

	/**
	 * AdManager.BANNER_SMART: the banner spans the width it is given.
	 */
	private static final int BANNER_SMART = 5;

	/**
	 * Static and single-threaded, so the requests of every banner in the process run one after
	 * another, never in parallel.
	 */
	private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();

	/**
	 * Refreshes, answers and callbacks all run on the main thread through this handler, so the
	 * fields need no locking.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String appId, posId;
	private final int bannerSize;
	private final ImageView closeBtn;
	/**
	 * A single instance, so removeCallbacks can always cancel the pending refresh.
	 */
	private final Runnable refreshTask = new RefreshTask();
	private int refreshTime;
	/**
	 * displayed gates both the close button and the one-time display report from onLayoutChanged.
	 */
	private boolean showCloseBtn, stopped, loaded, displayed;
	private SpreadAdListener listener;
	private AdSettings ad;
	private AdAdapter adapter;
	private View adView;

	/**
	 * Starts the first request; refreshTime is the period in seconds (0 or less: no refresh).
	 */
	public BannerAdView(Context context, String appId, String posId, int bannerSize, int refreshTime) {
		super(context);
		this.appId = appId;
		this.posId = posId;
		this.bannerSize = bannerSize;
		this.refreshTime = refreshTime;
		AdReporter.initialize(context);
		AdReporter.prepareRequest(context);
		closeBtn = new ImageView(context);
		closeBtn.setImageDrawable(new BitmapDrawable(getResources(),
				getClass().getResourceAsStream("/assets/close_ad_btn.png")));
		closeBtn.setVisibility(View.INVISIBLE);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseBtnClicked();
			}
		});
		// A third of 50 scaled by density: at density 3.0 the button is 50 by 50 pixels.
		int size = (int) (50 * AdUtils.getDensity(context) / 3);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Added before any ad view, and ad views go in at index 0, so the button always stays on
		// top.
		addView(closeBtn, params);
		// Last, once the close button exists and every field is set.
		requestAd();
	}

	public final void setAdListener(SpreadAdListener listener) {
		this.listener = listener;
	}

	/**
	 * The next request comes one new period from now.
	 */
	public final void setRefreshTime(int period) {
		this.refreshTime = period;
		// Cancels the pending refresh and restarts the count; a period of 0 or less leaves none
		// pending.
		scheduleRefresh();
	}

	public final void setShowCloseBtn(boolean showCloseBtn) {
		this.showCloseBtn = showCloseBtn;
		// Shows the button only while an ad is displayed; otherwise the setting waits for
		// onDisplay.
		closeBtn.setVisibility(showCloseBtn && displayed ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * No request follows; an answer already on its way is still shown.
	 */
	public final void stopRequest() {
		stopped = true;
		// Only the queued refresh is cancelled; requestAd also checks stopped, so a refresh that
		// is already running does nothing.
		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 50 dp high; a smart banner takes the given width, any other size 320 dp.
		double density = AdUtils.getDensity(getContext());
		// At density 2.0 a non-smart banner measures 640 by 100 pixels, whatever the parent
		// offers.
		int width = bannerSize == BANNER_SMART ? MeasureSpec.getSize(widthMeasureSpec) : (int) (320 * density);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (50 * density), MeasureSpec.EXACTLY));
	}

	private void scheduleRefresh() {
		// Removing first keeps at most one refresh pending, however often this is called.
		handler.removeCallbacks(refreshTask);
		if (!stopped && refreshTime > 0) {
			// Milliseconds as a long, so large periods cannot overflow int: 30 seconds gives
			// 30000.
			handler.postDelayed(refreshTask, refreshTime * 1000L);
		}
	}

	private void requestAd() {
		if (stopped) {
			return;
		}
		// Scheduled before the request, so the period counts from the request's start, not from
		// its answer.
		scheduleRefresh();
		// Captured on the main thread for use on the executor's thread.
		final Context context = getContext();
		REQUESTS.execute(new Runnable() {
			@Override
			public void run() {
				// A blocking network call on the executor thread; null when it fails.
				final String answer = AdReporter.requestAd(context, appId, posId, AdAdapter.TYPE_BANNER);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Back on the main thread, where the adapter is created and views change.
						onAnswer(answer);
					}
				});
			}
		});
	}

	/**
	 * Own ads ("res" 1) load the first ad; otherwise the first network slot, and an answer
	 * without slots fails with its text.
	 */
	private void onAnswer(String answer) {
		AdUtils.logInfo(answer);
		try {
			if (answer == null) {
				failed("GET_AD_ERROR");
			} else if (new JSONObject(answer).optInt("res") == 1) {
				// res 1 means own ads, taken from the answer's agent data for the banner type.
				List<AdSettings> ads = AdReporter.parseAdList(AdReporter.parseAgData(answer).getAdData(),
						AdAdapter.TYPE_BANNER);
				if (ads == null || ads.isEmpty()) {
					failed("NO_FILL");
					return;
				}
				ad = ads.get(0);
				ad.setAppId(appId);
				// Own ad: index -1 and no slot, so the adapter's adInfo stays null and its events
				// arrive with a null slot.
				loadAdapter(-1, null);
			} else {
				// Any other answer is read as a list of network slots.
				ad = AdReporter.parseAdSettings(answer, null);
				if (ad.getCurrentSlot() == null) {
					// The whole answer text becomes the failure reason.
					failed(answer);
					return;
				}
				// The first slot, index 0; later slots are tried from onAdFailed.
				loadAdapter(0, ad.getCurrentSlot());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Parse errors reach the app as the exception's text instead of crashing the main
			// thread.
			failed(String.valueOf(e));
		}
	}

	/**
	 * An own ad (slot null) goes to its adapter under "adsBean"; a slot hands on the network's
	 * app and position ids.
	 */
	private void loadAdapter(int index, AdSlot slot) {
		Bundle bundle = new Bundle();
		if (slot == null) {
			bundle.putSerializable("adsBean", ad);
		} else {
			// appId comes from the slot's trackUrl and posId from its impressUrl.
			bundle.putString("appId", slot.getTrackUrl());
			bundle.putString("posId", slot.getImpressUrl());
		}
		// The source is the slot's statusCode: "1006" picks GdtBannerAdapter, while an unknown
		// code gets a MissingAdapter that fails at once and moves to the next slot.
		adapter = AdAdapter.create(getContext(), AdAdapter.TYPE_BANNER,
				slot == null ? AdAdapter.SOURCE_OWN : slot.getStatusCode(),
				slot == null ? 0 : slot.getRequestType());
		// The adapter field always points at the newest adapter, which onReceived asks for its
		// view.
		adapter.setAdListener(this);
		if (slot != null) {
			adapter.setSlot(index, slot);
		}
		adapter.load(getContext(), bundle);
	}

	private void failed(String reason) {
		if (listener != null) {
			listener.onSpreadError(reason);
		}
	}

	/**
	 * Reports every URL of every list in the map; a null map sends nothing.
	 */
	private static void reportAll(HashMap<String, String[]> urls) {
		if (urls != null) {
			for (String[] list : urls.values()) {
				for (String url : list) {
					AdReporter.reportUrl(url);
				}
			}
		}
	}

	/**
	 * The adapter's view replaces the one shown.
	 */
	@Override
	public final void onReceived(AdSlot slot, boolean isAdFromGlobalBid) {
		// The view comes from the current adapter, not from the slot.
		View view = adapter.getAdView();
		if (view != adView) {
			if (adView != null) {
				removeView(adView);
			}
			adView = view;
			// A view still held by another parent is detached first, because addView throws for a
			// child that already has a parent.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// A new ad starts unloaded and undisplayed, so it must render and reach the screen again
		// before its display is reported.
		loaded = false;
		displayed = false;
		closeBtn.setVisibility(View.INVISIBLE);
		if (listener != null) {
			listener.onSpreadEnd();
		}
	}

	@Override
	public final void onReady(AdSlot slot, boolean fromCache) {
		loaded = true;
		if (listener != null) {
			listener.onRenderSuccess();
		}
	}

	/**
	 * The failed slot's report goes out and the next slot loads; with none left the app hears
	 * the failure.
	 */
	@Override
	public final void onAdFailed(AdSlot slot, String reason, boolean report) {
		if (slot != null && slot.getReportData() != null) {
			AdReporter.reportFailure(slot.getReportData(), reason);
		}
		// -1 means no slot is left; otherwise successive failures walk the slots in order.
		int next = AdReporter.nextSlotIndex(ad, slot);
		if (next != -1) {
			loadAdapter(next, ad.getSlotList().get(next));
		} else {
			failed(reason);
		}
	}

	@Override
	public final void onDisplay(AdSlot slot, boolean success) {
		// Set first, so onLayoutChanged, which also calls this, reports only once per ad.
		displayed = true;
		if (slot != null) {
			// A network slot's display report is its clickTrackUrl; an own ad reports every URL of
			// its paramMap.
			AdReporter.reportUrl(slot.getClickTrackUrl());
		} else if (ad != null) {
			reportAll(ad.getParamMap());
		}
		closeBtn.setVisibility(showCloseBtn ? View.VISIBLE : View.INVISIBLE);
		if (listener != null) {
			listener.onSpreadShow();
		}
	}

	/**
	 * The banner closes for good: it hides and asks no more.
	 */
	@Override
	public final void onCloseBtnClicked() {
		// Cancels the refresh before hiding; GONE also gives up the banner's layout space.
		stopRequest();
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onSpreadClose();
		}
	}

	/**
	 * Banners move to the next slot in onAdFailed; no adapter asks for a rotation.
	 */
	@Override
	public final void rotatedAd(Message message) {
	}

	@Override
	public final boolean isLoaded() {
		return loaded;
	}

	@Override
	public final boolean isVisible() {
		return isShown();
	}

	/**
	 * The own banner is displayed once its web view lies on screen.
	 */
	@Override
	public final void onLayoutChanged(AdWebView webView, Rect screen) {
		// Needs all three: not yet reported for this ad, a non-empty on-screen rectangle, and
		// every ancestor visible (isShown).
		if (!displayed && !screen.isEmpty() && isVisible()) {
			onDisplay(null, true);
		}
	}

	@Override
	public final void onUrlOpened(String url) {
		AdUtils.handleClickUrl(getContext(), url, new Intent());
	}

	/**
	 * A click: a network slot reports its closeUrl; an own ad reports its headerMap URLs and opens
	 * its target.
	 */
	@Override
	public final void onTouchAd(MotionEvent event, AdSlot slot, String touchType, float x,
			float y) {
		if (slot != null) {
			AdReporter.reportUrl(slot.getCloseUrl());
		} else if (ad != null) {
			reportAll(ad.getHeaderMap());
			onUrlOpened(ad.getTargetUrl());
		}
		if (listener != null) {
			// Called for every click, own or network, after its report.
			listener.onSpreadStart();
		}
	}

	@Override
	public final boolean isClickable() {
		// False until an answer has been parsed, and also for an ad with an empty targetUrl.
		return ad != null && !TextUtils.isEmpty(ad.getTargetUrl());
	}

	@Override
	public final AdSettings getAdsBean() {
		return ad;
	}

	@Override
	public final String getAdIcon() {
		return ad == null ? null : ad.getAdIcon();
	}

	@Override
	public final String getAdTitle() {
		return ad == null ? null : ad.getAdTitleText();
	}

	/**
	 * The web view loads every request itself.
	 */
	@Override
	public final WebResourceResponse interceptRequest(String url) {
		return null;
	}

	private final class RefreshTask implements Runnable {
		@Override
		public void run() {
			requestAd();
		}
	}
}
