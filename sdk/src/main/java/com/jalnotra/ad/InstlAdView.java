/*
 * Requests one own interstitial, prepares it and shows it on demand. The constructor starts a
 * thread that runs request: it fetches and parses the answer, downloads the two corner images and
 * posts received, ready or failed to the main thread. showInstl, called on the main thread once
 * the ad is loaded, builds an InterstitialAdView, attaches it in the chosen display mode and
 * reports the display. The view then calls onTouchAd and onCloseBtnClicked. adView, popupWindow
 * and dialog are set only while the ad is on screen and are cleared on close, while loaded and the
 * ad remain.
 */
package com.jalnotra.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceResponse;

import com.jalnotra.AdReporter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.data.IconAdListener;
import com.jalnotra.data.SpreadAdListener;
import com.jalnotra.utils.AdLayout;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.DimPopupWindow;
import com.jalnotra.utils.InterstitialAdView;
import com.jalnotra.web.AdWebView;

import java.util.List;

/**
 * The interstitial. Created, it asks the server for an own interstitial and caches the images
 * its view reads as files; showInstl shows it in an InterstitialAdView over the activity
 * (AdManager.DISPLAYMODE_DEFAULT), in a DimPopupWindow (DISPLAYMODE_POPUPWINDOWS) or in a Dialog
 * (DISPLAYMODE_DIALOG). The view reports its clicks and close here, as its IconAdListener. The
 * app's listener hears end (received), click (ready), show, start (clicked), close and error,
 * which InstlManagerImpl renames.
 * <p>
 * The ad's fields: adWidth and adHeight its aspect; layoutType 2 a card, 4 a fixed ratio;
 * showMode its place (1 top, 2 centre, 3 bottom; -3 hides the bottom image); imageUrl its
 * image; adDescText its title, clickUrl and downloadUrl the title's background and text colours;
 * adIcon and adLogoUrl the left and right bottom corner images; targetUrl the page a click
 * opens; configLoader's impressionUrl and clickTrackUrl the display and click reports.
 */
public final class InstlAdView implements IconAdListener {

	/**
	 * Ad type of the request.
	 */
	private static final int AD_TYPE = 2;

	/**
	 * Any other value, including the default 0, attaches the view to the activity's content.
	 */
	private static final int DISPLAYMODE_POPUPWINDOWS = 1, DISPLAYMODE_DIALOG = 2;

	/**
	 * Id of the layout's close view.
	 */
	private static final int CLOSE_VIEW_ID = 10010;

	private final Context context;
	private final String appId, posId;
	private final boolean canClose;
	/**
	 * request's results are posted through this main-looper handler, so the listener always runs
	 * on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SpreadAdListener adListener;
	private int displayMode;
	private AdSettings adSettings;
	/**
	 * Local paths of the downloaded corner images, passed to the view through getAdIcon and
	 * getAdLogo.
	 */
	private String adIconPath, adLogoPath;
	/**
	 * Set only in onReady, after both images are downloaded, and never cleared.
	 */
	private boolean loaded;
	/**
	 * Non-null exactly while the ad is on screen; showInstl does nothing while it is set.
	 */
	private InterstitialAdView adView;
	private DimPopupWindow popupWindow;
	private Dialog dialog;

	public InstlAdView(Context context, String appId, String posId, boolean canClose) {
		this.context = context;
		this.appId = appId;
		this.posId = posId;
		this.canClose = canClose;
		// A plain thread per instance, because request blocks on the network and on the downloads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				request();
			}
		}).start();
	}

	/**
	 * When the object is built on the main thread, a listener set in the same task is in place
	 * before any event, because the posted events queue behind that task.
	 */
	public final void setAdListener(SpreadAdListener listener) {
		this.adListener = listener;
	}

	/**
	 * Read only by showInstl, so it can change up to the moment the ad is shown.
	 */
	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * Runs on its own thread; what comes of it reaches the listener on the main thread.
	 */
	private void request() {
		String answer = AdReporter.requestAd(context, appId, posId, AD_TYPE);
		List<AdSettings> ads = answer == null ? null
				: AdReporter.parseAdList(AdReporter.parseAgData(answer).getAdData(), AD_TYPE);
		if (ads == null || ads.isEmpty()) {
			// With no ads the whole answer text is the reason; a failed request gives
			// GET_AD_ERROR.
			final String reason = answer == null ? "GET_AD_ERROR" : answer;
			handler.post(new Runnable() {
				@Override
				public void run() {
					onAdFailed(null, reason, false);
				}
			});
			return;
		}
		// Only the first ad is used.
		adSettings = ads.get(0);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posted before the downloads, so the app hears of the ad while its images are
				// still loading.
				onReceived(null, false);
			}
		});
		// The two downloads run one after the other on this thread, and ready is posted only after
		// both.
		adIconPath = AdUtils.download(context, adSettings.getAdIcon());
		adLogoPath = AdUtils.download(context, adSettings.getAdLogoUrl());
		handler.post(new Runnable() {
			@Override
			public void run() {
				onReady(null, false);
			}
		});
	}

	/**
	 * Shows the ad once it is ready, laid out for the activity's orientation and the display mode.
	 */
	public final void showInstl(Activity activity) {
		// Not loaded yet, or already showing: nothing happens except a log line.
		if (!loaded || adView != null) {
			AdUtils.logError("插屏广告未就绪");
			return;
		}
		adView = new InterstitialAdView(activity);
		adView.setAdInfo(this);
		// Called in this order: init, then configure with the ad's size, layout type, place, the
		// activity's orientation and the display mode, then bindContent with the image URL.
		adView.init();
		adView.configure(adSettings.getAdWidth(), adSettings.getAdHeight(), adSettings.getLayoutType(),
				adSettings.getShowMode(), activity.getResources().getConfiguration().orientation, displayMode,
				null, null);
		adView.bindContent(adSettings, adSettings.getImageUrl());
		if (!canClose) {
			// Hides the close view by its id, so the ad cannot be closed from its own layout.
			adView.findViewById(CLOSE_VIEW_ID).setVisibility(View.GONE);
		}
		if (displayMode == DISPLAYMODE_POPUPWINDOWS) {
			popupWindow = new DimPopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.show(activity.getWindow().getDecorView(), 0);
		} else if (displayMode == DISPLAYMODE_DIALOG) {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so back or an outside tap cannot dismiss it without going through
			// onCloseBtnClicked, which clears the state.
			dialog.setCancelable(false);
			// A transparent window background, so only the ad view's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(adView);
			dialog.show();
		} else {
			activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The display is reported as soon as the view is attached, not when it is laid out.
		onDisplay(null, true);
	}

	@Override
	public final void onReceived(AdSlot slot, boolean isAdFromGlobalBid) {
		if (adListener != null) {
			adListener.onSpreadEnd();
		}
	}

	@Override
	public final void onReady(AdSlot slot, boolean fromCache) {
		// Runs on the main thread after the downloads, so showInstl sees loaded only once both
		// image paths are set.
		loaded = true;
		if (adListener != null) {
			adListener.onSpreadClick();
		}
	}

	@Override
	public final void onAdFailed(AdSlot slot, String reason, boolean report) {
		if (adListener != null) {
			adListener.onSpreadError(reason);
		}
	}

	@Override
	public final void onDisplay(AdSlot slot, boolean success) {
		// Reports only when the ad has a configLoader.
		if (adSettings.getConfigLoader() != null) {
			AdReporter.reportUrl(adSettings.getConfigLoader().getImpressionUrl());
		}
		if (adListener != null) {
			adListener.onSpreadShow();
		}
	}

	/**
	 * The close view: takes the ad off the screen.
	 */
	@Override
	public final void onCloseBtnClicked() {
		// Exactly one of the three holds the view, and the checks follow the modes showInstl used.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else if (dialog != null) {
			dialog.dismiss();
		} else if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		// All three are cleared, so showInstl can show the same ad again; loaded stays true.
		adView = null;
		popupWindow = null;
		dialog = null;
		if (adListener != null) {
			adListener.onSpreadClose();
		}
	}

	/**
	 * A click on the title or the icon: reports it and opens the ad's page.
	 */
	@Override
	public final void onTouchAd(MotionEvent event, AdSlot slot, String touchType, float x,
			float y) {
		if (adSettings.getConfigLoader() != null) {
			AdReporter.reportUrl(adSettings.getConfigLoader().getClickTrackUrl());
		}
		// Uses the showing activity's context, taken from the view.
		AdUtils.handleClickUrl(adView.getContext(), adSettings.getTargetUrl(), new Intent());
		if (adListener != null) {
			adListener.onSpreadStart();
		}
	}

	@Override
	public final boolean isLoaded() {
		return loaded;
	}

	@Override
	public final boolean isVisible() {
		// True from showInstl until close, whatever the view's own visibility.
		return adView != null;
	}

	@Override
	public final boolean isClickable() {
		return true;
	}

	@Override
	public final AdSettings getAdsBean() {
		return adSettings;
	}

	@Override
	public final String getAdIcon() {
		return adIconPath;
	}

	@Override
	public final String getAdLogo() {
		return adLogoPath;
	}

	@Override
	public final String getAdTitle() {
		return adSettings.getAdTitleText();
	}

	/**
	 * The icon beside the title, a resource on the class path.
	 */
	@Override
	public final String getIconUrl() {
		return "/assets/instl_act_icon.png";
	}

	/**
	 * 2: all of the close view closes the ad (with 1, its right half only).
	 */
	@Override
	public final int getCloseMode() {
		return 2;
	}

	/**
	 * The bottom image shows the app's icon.
	 */
	@Override
	public final Drawable getIconDrawable() {
		// Loaded again from the package manager on every call.
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	@Override
	public final AdLayout getIconInfo() {
		// The shown view itself serves as the AdLayout; null when nothing is on screen.
		return adView;
	}

	// The interstitial's view calls none of these: it has no slots, rotation or page of its own.

	@Override
	public final void rotatedAd(Message message) {
	}

	@Override
	public final void onLayoutChanged(AdWebView webView, Rect screen) {
	}

	@Override
	public final void onUrlOpened(String url) {
	}

	@Override
	public final WebResourceResponse interceptRequest(String url) {
		return null;
	}

	@Override
	public final void onIconLoaded(AdSlot slot, boolean isRefresh) {
	}
}
