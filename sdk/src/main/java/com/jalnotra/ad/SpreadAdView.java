/*
 * RequestTask asks the server and fetches the icon and logo on a worker thread, and AnswerTask
 * hands the result to the main thread, where everything after it runs. The closed flag is shared
 * by all of these steps: once destroy sets it, a late answer, a queued ShowTask or a second close
 * does nothing. The countdown is a chain of one-second STATE_TICK messages on SpreadHelper;
 * onPause breaks the chain and onResume restarts it. Every way of closing ends in close, which
 * tells the listener before and after destroy.
 */
package com.jalnotra.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import com.jalnotra.AdReporter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.data.IconAdListener;
import com.jalnotra.data.SpreadAdListener;
import com.jalnotra.utils.AdContentView;
import com.jalnotra.utils.AdLayout;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.LocalBroadcaster;
import com.jalnotra.video.VideoAdManager;
import com.jalnotra.video.VideoListener;
import com.jalnotra.web.AdWebView;

import java.util.List;

/**
 * The splash. Created, it fills the container and asks the server for the position's splash. An
 * image splash is laid out by an AdLayout, the strip below it showing this view's background,
 * and closes when its countdown (shown on the close view, as a number or as text) ends or the
 * close view is tapped. A video splash (an ad with a VAST document) is loaded and played by
 * VideoAdManager with SpreadVideoListener as its listener; when the video closes, a local broadcast
 * tells SpreadCloseReceiver, which closes the splash.
 * <p>
 * The ad's fields are those of the interstitial (see InstlAdView); splashTimeout is the countdown
 * in seconds, closeType 1 closes a video splash when its video ends.
 */
public class SpreadAdView extends RelativeLayout {

	/**
	 * Passed both to the request and to the parsing of its answer, so the list is read as the same
	 * type that was asked for.
	 */
	private static final int AD_TYPE = 4;

	private static final int NOTIFY_COUNTER_TEXT = 2;

	static final int STATE_TICK = 1, STATE_CLOSE = 9;

	static final String ACTION_VIDEO_CLOSED = "com.jalnotra.spread.VIDEO_CLOSED";

	/**
	 * Package-visible because SpreadVideoListener calls it directly for video clicks.
	 */
	SpreadAdListener spreadListener;

	/**
	 * True only when the ad's closeType is 1; SpreadVideoListener reads it when playback finishes.
	 */
	boolean closeOnFinish;

	/**
	 * Package-visible so SpreadCloseReceiver can queue STATE_CLOSE on it.
	 */
	final SpreadHelper helper = new SpreadHelper();

	private final String appId, posId;
	private final AdEvents adEvents = new AdEvents();
	private SpreadCloseReceiver receiver;
	/**
	 * receiverDone means the receiver has unregistered itself; closed is set by destroy and
	 * checked by every later step.
	 */
	private boolean receiverDone, paused, closed;
	/**
	 * Five seconds unless the ad gives a positive splashTimeout; notifyType 1 shows the bare
	 * number.
	 */
	private int notifyType = 1, countdown = 5;
	private AdSettings ad;
	private String iconPath, logoPath;
	private AdLayout adLayout;

	public SpreadAdView(Context context, String appId, String posId, ViewGroup parentContainer) {
		super(context);
		this.appId = appId;
		this.posId = posId;
		// The view fills the container at once, before the answer arrives, so the splash area is
		// covered while the request runs.
		parentContainer.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Started from the constructor, so setAdListener must follow it quickly; events that fire
		// before a listener is set are lost.
		new Thread(new RequestTask(this)).start();
	}

	/**
	 * Static accessor that lets SpreadCloseReceiver set the private flag.
	 */
	static void setReceiverDone(SpreadAdView view, boolean done) {
		view.receiverDone = done;
	}

	public final void setAdListener(SpreadAdListener listener) {
		this.spreadListener = listener;
	}

	/**
	 * AdManager.NOTIFY_COUNTER_NUM shows the seconds left, NOTIFY_COUNTER_TEXT a line of text.
	 */
	public final void setSpreadNotifyType(int type) {
		this.notifyType = type;
	}

	/**
	 * The countdown stops while the app is paused (e.g. behind the page a click opened).
	 */
	public final void onPause() {
		paused = true;
		helper.removeMessages(STATE_TICK);
	}

	public final void onResume() {
		// Only an image splash that is still open resumes; a video splash has no adLayout and no
		// countdown. The first tick comes a full second after resuming.
		if (paused && adLayout != null && !closed) {
			helper.sendEmptyMessageDelayed(STATE_TICK, 1000);
		}
		paused = false;
	}

	public final void destroy() {
		closed = true;
		helper.removeCallbacksAndMessages(null);
		// Skipped when the receiver already unregistered itself after its broadcast.
		if (receiver != null && !receiverDone) {
			LocalBroadcaster.getSpreadInstance(getContext()).unregisterReceiver(receiver);
		}
		removeAllViews();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * On the main thread with the server's answer (null when it could not be had) and its ads.
	 */
	private void onAnswer(String answer, List<AdSettings> ads) {
		if (closed) {
			return;
		}
		if (ads == null || ads.isEmpty()) {
			// A null answer is reported as "GET_AD_ERROR"; an answer with no ads is passed to
			// onSpreadError as it stands, and destroy follows.
			adEvents.onAdFailed(null, answer == null ? "GET_AD_ERROR" : answer, false);
			return;
		}
		ad = ads.get(0);
		// For example, a splashTimeout of 3 makes the countdown 3; null or 0 keeps 5.
		if (ad.getSplashTimeout() != null && ad.getSplashTimeout() > 0) {
			countdown = ad.getSplashTimeout();
		}
		closeOnFinish = ad.getCloseType() != null && ad.getCloseType() == 1;
		adEvents.onReceived(null, false);
		if (!TextUtils.isEmpty(ad.getCacheKey())) {
			// Registered before the video is requested, so a close broadcast can never arrive
			// before the receiver is listening.
			receiver = new SpreadCloseReceiver(this);
			LocalBroadcaster.getSpreadInstance(getContext()).registerReceiver(receiver,
					new IntentFilter(ACTION_VIDEO_CLOSED));
			VideoAdManager.getInstance(getContext()).requestVideo(appId, posId, answer,
					new VideoCloseHandler(this), false);
		} else if (getWidth() > 0) {
			showImage();
		} else {
			post(new ShowTask(this));
		}
	}

	/**
	 * Lays the image splash out in this view, which must be laid out by now, and starts the
	 * countdown.
	 */
	private void showImage() {
		adLayout = new AdLayout(getContext());
		adLayout.setAdInfo(adEvents);
		addView(adLayout);
		adLayout.init();
		// Sized from the ad's own width and height, with its layout type and show mode.
		adLayout.configure(ad.getAdWidth(), ad.getAdHeight(), ad.getLayoutType(), ad.getShowMode(), 1, 1,
				null, null);
		adLayout.bindContent(ad, ad.getImageUrl());
		if (spreadListener != null) {
			// onRenderSuccess comes before onDisplay, which also reports the impression URL.
			spreadListener.onRenderSuccess();
		}
		adEvents.onDisplay(null, true);
		showCountdown();
		// First tick one second after display; with a countdown of 5, ticks show 4, 3, 2, 1 and
		// the fifth tick closes.
		helper.sendEmptyMessageDelayed(STATE_TICK, 1000);
	}

	private void showCountdown() {
		AdContentView.AdTitleView closeView = (AdContentView.AdTitleView) adLayout.findViewById(10010);
		if (notifyType == NOTIFY_COUNTER_TEXT) {
			// Text mode prefixes the remaining seconds and scales a 14-unit size by the screen
			// density to get pixels.
			closeView.text = "跳过" + countdown;
			closeView.textSize = (float) (14 * AdUtils.getDensity(getContext()));
		} else {
			closeView.text = String.valueOf(countdown);
		}
		// Translucent black, alpha 0x66 of 0xFF, behind the number or text.
		closeView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
		// The fields were set directly, so the view must be redrawn to show them.
		closeView.invalidate();
	}

	private void close() {
		// Guards against a tap and the last tick, or the receiver, closing twice.
		if (closed) {
			return;
		}
		if (spreadListener != null) {
			spreadListener.onAdSpreadPrepareClosed();
		}
		destroy();
		if (spreadListener != null) {
			spreadListener.onSpreadClose();
		}
	}

	/**
	 * The splash's state: STATE_TICK counts a second down, STATE_CLOSE closes the splash.
	 */
	final class SpreadHelper extends Handler {

		SpreadHelper() {
			super(Looper.getMainLooper());
		}

		void notifyState(int state) {
			sendEmptyMessage(state);
		}

		@Override
		public void handleMessage(Message msg) {
			// The decrement runs on every tick because of short-circuit order; reaching 0 closes
			// even if the view is paused.
			if (msg.what == STATE_CLOSE || (msg.what == STATE_TICK && --countdown <= 0)) {
				close();
			} else if (msg.what == STATE_TICK && !paused) {
				showCountdown();
				sendEmptyMessageDelayed(STATE_TICK, 1000);
			}
		}
	}

	/**
	 * The video splash's side of VideoAdManager: plays the video once it is ready and hands its
	 * events to SpreadVideoListener; the video closed, it lets the splash know.
	 */
	static final class VideoCloseHandler implements VideoListener {

		final SpreadAdView spreadAdView;

		private boolean videoClosed;

		VideoCloseHandler(SpreadAdView spreadAdView) {
			this.spreadAdView = spreadAdView;
		}

		@Override
		public void onVideoReady(boolean isLocalExist) {
			VideoAdManager manager = VideoAdManager.getInstance(spreadAdView.getContext());
			// The listener is set before playVideo so that play, click and close events from this
			// playback reach SpreadVideoListener.
			manager.setAdListener(new SpreadVideoListener(this));
			manager.playVideo(spreadAdView.getContext());
			spreadAdView.adEvents.onDisplay(null, true);
		}

		@Override
		public void onFailedReceivedVideo(String msg) {
			// Same path as a failed request: onSpreadError, then destroy, which also unregisters
			// the receiver.
			spreadAdView.adEvents.onAdFailed(null, msg, false);
		}

		/**
		 * Once only, though both the end of the video and its close may call it.
		 */
		@Override
		public void onVideoClosed() {
			if (!videoClosed) {
				videoClosed = true;
				LocalBroadcaster.getSpreadInstance(spreadAdView.getContext())
						.sendBroadcast(new Intent(ACTION_VIDEO_CLOSED));
			}
		}

		@Override
		public void onVideoReceived() {
		}

		@Override
		public void onVideoDownloadStart() {
		}

		@Override
		public void onVideoStartPlayed() {
		}

		@Override
		public void onVideoFinished() {
		}

		@Override
		public void onVideoClicked() {
		}
	}

	private static final class RequestTask implements Runnable {
		private final SpreadAdView view;

		RequestTask(SpreadAdView view) {
			this.view = view;
		}

		/**
		 * Asks for the splash and caches the two corner images, which the layout reads as files.
		 */
		@Override
		public void run() {
			String answer = AdReporter.requestAd(view.getContext(), view.appId, view.posId, AD_TYPE);
			// A null answer skips parsing; onAnswer then reports "GET_AD_ERROR".
			List<AdSettings> ads = answer == null ? null
					: AdReporter.parseAdList(AdReporter.parseAgData(answer).getAdData(), AD_TYPE);
			if (ads != null && !ads.isEmpty()) {
				// Downloaded here, off the main thread; the fields are read on the main thread
				// only after the post below.
				view.iconPath = AdUtils.download(view.getContext(), ads.get(0).getAdIcon());
				view.logoPath = AdUtils.download(view.getContext(), ads.get(0).getAdLogoUrl());
			}
			view.post(new AnswerTask(view, answer, ads));
		}
	}

	private static final class AnswerTask implements Runnable {
		private final SpreadAdView view;
		private final String answer;
		private final List<AdSettings> ads;

		AnswerTask(SpreadAdView view, String answer, List<AdSettings> ads) {
			this.view = view;
			this.answer = answer;
			this.ads = ads;
		}

		@Override
		public void run() {
			view.onAnswer(answer, ads);
		}
	}

	private static final class ShowTask implements Runnable {
		private final SpreadAdView view;

		ShowTask(SpreadAdView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// destroy may have run between the post and this turn of the main thread.
			if (!view.closed) {
				view.showImage();
			}
		}
	}

	/**
	 * What the splash's AdLayout and its ad tell the splash: received, shown, failed, a click on
	 * its title or icon, a tap on its close view.
	 */
	private final class AdEvents implements IconAdListener {

		@Override
		public void onReceived(AdSlot slot, boolean isAdFromGlobalBid) {
			if (spreadListener != null) {
				// The app hears that an ad was received through onSpreadEnd.
				spreadListener.onSpreadEnd();
			}
		}

		@Override
		public void onDisplay(AdSlot slot, boolean success) {
			if (ad.getConfigLoader() != null) {
				AdReporter.reportUrl(ad.getConfigLoader().getImpressionUrl());
			}
			if (spreadListener != null) {
				spreadListener.onSpreadShow();
			}
		}

		@Override
		public void onAdFailed(AdSlot slot, String reason, boolean report) {
			if (spreadListener != null) {
				spreadListener.onSpreadError(reason);
			}
			// Destroys without onSpreadClose, so after an error the app hears only onSpreadError.
			destroy();
		}

		@Override
		public void onTouchAd(MotionEvent event, AdSlot slot, String touchType, float x,
				float y) {
			if (ad.getConfigLoader() != null) {
				AdReporter.reportUrl(ad.getConfigLoader().getClickTrackUrl());
			}
			// Reports the click, then opens the target URL in the app's context, then tells the
			// listener.
			AdUtils.handleClickUrl(getContext(), ad.getTargetUrl(), new Intent());
			if (spreadListener != null) {
				spreadListener.onSpreadStart();
			}
		}

		@Override
		public void onCloseBtnClicked() {
			close();
		}

		@Override
		public String getIconUrl() {
			return "/assets/instl_act_icon.png";
		}

		/**
		 * 2: all of the close view closes the splash.
		 */
		@Override
		public int getCloseMode() {
			return 2;
		}

		/**
		 * None: the strip shows the splash's background.
		 */
		@Override
		public Drawable getIconDrawable() {
			return null;
		}

		@Override
		public String getAdIcon() {
			return iconPath;
		}

		@Override
		public String getAdLogo() {
			return logoPath;
		}

		@Override
		public AdSettings getAdsBean() {
			return ad;
		}

		@Override
		public String getAdTitle() {
			return ad.getAdTitleText();
		}

		@Override
		public AdLayout getIconInfo() {
			return adLayout;
		}

		@Override
		public boolean isLoaded() {
			// ad is set only when an answer with ads arrives, so isLoaded stays false after a
			// failed request.
			return ad != null;
		}

		@Override
		public boolean isVisible() {
			return !closed;
		}

		@Override
		public boolean isClickable() {
			return true;
		}

		// The splash's layout calls none of these: it has no slots, rotation or page of its own.

		@Override
		public void onReady(AdSlot slot, boolean fromCache) {
		}

		@Override
		public void rotatedAd(Message message) {
		}

		@Override
		public void onLayoutChanged(AdWebView webView, Rect screen) {
		}

		@Override
		public void onUrlOpened(String url) {
		}

		@Override
		public WebResourceResponse interceptRequest(String url) {
			return null;
		}

		@Override
		public void onIconLoaded(AdSlot slot, boolean isRefresh) {
		}
	}
}
