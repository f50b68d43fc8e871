/*
 * Drives one video ad at a time: requestVideo runs a VideoRequestTask on a shared single-thread
 * scheduler, its VideoHandler answers through onAdState or onAdResult, and those build an
 * AdAdapter that loads the video and calls back into the VideoAdListener methods here. The
 * processing flag blocks new requests until a ready, failure, cancel or play-finished callback
 * clears it, and the ready flag gates playVideo. Events are relayed to one VideoListener, and a
 * failed slot is replaced by the next one from the settings' slot list until none remains.
 */
package com.jalnotra.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.jalnotra.AdReporter;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.data.AdStateListener;
import com.jalnotra.data.VideoAdListener;
import com.jalnotra.utils.AdUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class VideoAdManager implements VideoAdListener, AdStateListener {

	/**
	 * Lazily created singleton; getInstance swaps in the newest Context on each call, and adapters
	 * built later use that context.
	 */
	private static VideoAdManager instance;
	private Context context;
	/**
	 * One static thread shared by every request, so request tasks run one at a time off the
	 * caller's thread.
	 */
	private static ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	private AdAdapter videoAdapter;
	private AdSettings ad;
	/**
	 * processing blocks overlapping requests, ready gates playVideo, and playing blocks a second
	 * play.
	 */
	private boolean processing, ready = false, playing, paster = false;
	private VideoListener listener;
	private boolean autoClose = false;
	private int orientation = -1;
	private String bgColor = "#undefine";
	private boolean needConfirm;
	/**
	 * Times of the latest two video receipts; 0 means none since the last reset.
	 */
	private long previousReceiveTime = 0, lastReceiveTime = 0;

	public static VideoAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new VideoAdManager(context);
		}
		instance.context = context;
		return instance;
	}

	private VideoAdManager(Context context) {
		this.context = context;
		AdReporter.initialize(context);
	}

	/**
	 * Returns silently while a request runs; clearing ready first stops playVideo from replaying
	 * the old adapter in the meantime.
	 */
	public final void requestVideo(String appId, String posId, boolean needConfirm) {
		if (processing) {
			AdUtils.logInfo("video request is processing");
			return;
		}
		this.paster = false;
		this.needConfirm = false;
		AdReporter.prepareRequest(context);
		processing = true;
		ready = false;
		scheduler.execute(new VideoRequestTask(context, appId, posId, this, 6));
	}

	/**
	 * Unlike the other overload, this one reports a busy state to the given listener, installs
	 * that listener for later callbacks, and lets non-empty configs replace the network request.
	 */
	public final void requestVideo(String appId, String posId, String configs,
			VideoListener videoListener, boolean needConfirm) {
		if (processing) {
			AdUtils.logInfo("video request is processing");
			if (videoListener != null) {
				videoListener.onFailedReceivedVideo("video is processing");
			}
			return;
		}
		this.needConfirm = needConfirm;
		AdReporter.prepareRequest(context);
		processing = true;
		ready = false;
		setListener(videoListener);
		scheduler.execute(new VideoRequestTask(context, appId, posId, this,
				configs));
	}

	/**
	 * Hands the events of the loaded video to that listener instead of this manager; the splash
	 * plays its video so. That video no longer counts as received here.
	 */
	public final void setAdListener(VideoAdListener videoAdListener) {
		if (videoAdapter != null) {
			videoAdapter.setAdListener(videoAdListener);
		}
		// With both at zero, a close before any new receipt, or after just one, sets ready to
		// false.
		previousReceiveTime = lastReceiveTime = 0;
	}

	public final void resetReady() {
		ready = false;
	}

	public final void setListener(VideoListener videoListener) {
		this.listener = videoListener;
	}

	/**
	 * Accepts '#' plus 6 or 8 characters, e.g. "#FF0000" (length 7) or "#80FF0000" (length 9); the
	 * characters are not checked as hex digits, a rejected value keeps the old color, and a null
	 * color throws.
	 */
	public final void setBgColor(String color) {
		if (color.startsWith("#")
				&& (color.length() == 7 || color.length() == 9)) {
			this.bgColor = color;
		} else {
			AdUtils.logInfo("color is not valid");
		}
	}

	public final void autoCloseEnable(boolean enable) {
		this.autoClose = enable;
	}

	public final void setVideoOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Needs ready and not playing; playback uses the Context given here, not the stored one.
	 */
	public final void playVideo(Context context) {

		AdUtils.logInfo("isReady=" + ready + ";isProcessing=" + processing);
		if (playing) {
			AdUtils.logInfo("video is playing");
			return;
		}
		if (!ready) {
			AdUtils.logInfo("video is not ready");
			return;
		}
		if (videoAdapter != null) {
			videoAdapter.playVideo(context);
		}
	}

	public final Intent getVideoIntent() {
		if (videoAdapter != null) {
			return videoAdapter.getIntent();
		}
		return null;
	}

	/**
	 * Success path from VideoHandler: builds an own-source adapter with no slot and index -1; a
	 * null ad changes nothing else, so processing stays set.
	 */
	@Override
	public final void onAdState(AdSettings ad) {
		this.ad = ad;

		if (ad != null) {
			videoAdapter = createAdapter(context, ad, true,
					needConfirm, -1, null); 
		}
	}

	/**
	 * The exact text matched below comes from VideoHandler's code-6 case and resets the flags
	 * without telling the listener; otherwise a current slot with a non-empty status code is still
	 * loaded, and only its absence counts as failure.
	 */
	@Override
	public final void onAdResult(AdSettings ad, int adErrorCode,
			String errorResult) {
		this.ad = ad;
		if (errorResult.equals("VideoActivity NOT Found")) {
			processing = false;
			ready = false;
			AdUtils.logInfo("AdViewVideoActivity not found in manifest");
		} else {
			if (ad == null || null == ad.getCurrentSlot()
					|| TextUtils.isEmpty(ad.getCurrentSlot().getStatusCode())) {

				processing = false;
				ready = false;
				AdUtils.logInfo("onFailedReceived = " + 2 + "   "
						+ errorResult);
				if (listener != null) {
					listener.onFailedReceivedVideo(errorResult);
				}
			} else {
				videoAdapter = createAdapter(context, ad, false,
						needConfirm, -1, ad.getCurrentSlot());
			}
		}

	}

	/**
	 * fromAd uses the whole settings with source "9999". Otherwise the slot supplies source, appId
	 * and posId, so slot must then be non-null.
	 */
	private AdAdapter createAdapter(Context context, AdSettings ad,
			boolean fromAd, boolean needconfirm, int index, AdSlot slot) {
		Bundle bundle = new Bundle();
		if (fromAd) {
			bundle.putString("aggsrc", AdAdapter.SOURCE_OWN);
			bundle.putSerializable("adsBean", ad);
			bundle.putBoolean("isPaster", paster);
			// Put only when true, so otherwise the key is absent rather than false.
			if (needconfirm) {
				bundle.putBoolean("needConfirm", true);
			}
		} else {
			bundle.putSerializable("agDataBean", slot);
			bundle.putString("aggsrc", slot.getStatusCode());
			bundle.putString("appId", slot.getTrackUrl());
			bundle.putString("posId", slot.getImpressUrl());
		}
		bundle.putBoolean("closeable", autoClose);
		bundle.putInt("vastOrientation", orientation);
		bundle.putString("bgColor",
				bgColor.equals("#undefine") ? "#000000" : bgColor);
		// Without a slot the request type passed is 0.
		AdAdapter adapter = AdAdapter.create(context, AdAdapter.TYPE_VIDEO,
				bundle.getString("aggsrc"),
				slot == null ? 0 : slot.getRequestType());
		// Listener and slot are set before load so that callbacks raised during loading reach this
		// manager with the slot index already known.
		adapter.setAdListener(this);
		if (!fromAd) {
			adapter.setSlot(index, slot);
		}

		adapter.load(context, bundle);
		return adapter;
	}

	@Override
	public final void onVideoClicked(AdSlot slot) {

		// Exceptions from reporting or from the app's listener are printed, not passed back to the
		// adapter that raised the event.
		try {

			if (slot != null && null != slot.getCloseUrl()) {
				AdReporter.reportUrl(slot.getCloseUrl());
			}
			if (listener != null) {
				listener.onVideoClicked();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onVideoPlayFinished(AdSlot slot) {
		// Finishing also ends processing so a new request is accepted; ready is left as it was.
		playing = false;
		processing = false;
		try {

			if (listener != null) {
				listener.onVideoFinished();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onVideoPlayStarted(AdSlot slot) {
		playing = true;
		try {

			if (slot != null && null != slot.getClickTrackUrl()) {
				AdReporter.reportUrl(slot.getClickTrackUrl());
			}
			if (listener != null) {
				listener.onVideoStartPlayed();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onVideoReceived(String videoTag) {
		// The first receipt sets both times to now, and each later one shifts last into previous;
		// e.g. receipts at 1000 and 5000 ms leave previous=1000 and last=5000.
		if (previousReceiveTime == 0) {
			previousReceiveTime = lastReceiveTime = System.currentTimeMillis();
		} else {
			previousReceiveTime = lastReceiveTime;
			lastReceiveTime = System.currentTimeMillis();
		}
		if (listener != null) {
			listener.onVideoReceived();
		}
	}

	@Override
	public final void onDownloadCancel() {
		processing = false;
		ready = false;
	}

	@Override
	public final void onDownloadStart() {
		if (listener != null) {
			listener.onVideoDownloadStart();
		}
	}

	@Override
	public final void onError(String msg) {
	}

	/**
	 * A cached file makes the video ready at once; onVideoReady(true) marks it as local, while
	 * onReady reports false.
	 */
	@Override
	public final void onDownloadExist() {

		processing = false;
		ready = true;
		if (listener != null) {
			listener.onVideoReady(true);
		}

	}

	@Override
	public final void onVastParseDone() {

	}

	@Override
	public final void onDownloadReady() {

	}

	@Override
	public final void onReady(AdSlot slot, boolean isFreqReq) {

		processing = false;
		ready = true;
		if (listener != null) {
			listener.onVideoReady(false);
		}

	}

	@Override
	public final void onReceived(AdSlot slot, boolean isFreqReq) {
		this.onVideoReceived(null);
	}

	/**
	 * Reports the failure, then asks AdReporter.nextSlotIndex for the next slot; -1 or any
	 * exception ends the sequence with all flags cleared and the listener told.
	 */
	@Override
	public final void onAdFailed(AdSlot slot, String reason,
			boolean isFreqReq) {
		try {
			if (slot != null && null != slot.getReportData()) {
				AdReporter.reportFailure(slot.getReportData(), reason);
			}
			int dataPoolIndex = AdReporter.nextSlotIndex(ad, slot);
			if (dataPoolIndex != -1) {
				this.videoAdapter = createAdapter(context, ad,
						false, needConfirm, dataPoolIndex, ad.getSlotList().get(dataPoolIndex));
			} else {
				playing = false;
				processing = false;
				ready = false;
				if (listener != null) {
					listener.onFailedReceivedVideo(reason);
				}
			}
		} catch (Throwable e) {
			playing = false;
			processing = false;
			ready = false;
			if (listener != null) {
				listener.onFailedReceivedVideo(reason);
			}
			e.printStackTrace();
		}
	}

	@Override
	public final void onDisplay(AdSlot slot, boolean isFreqReq) {

	}

	@Override
	public final void onCloseBtnClicked() {
		// E.g. receipts at 1000 and 5000 ms differ, so ready stays true; a single receipt at 1000
		// sets both times equal, so ready turns false.
		playing = false;
		// stays ready only if another video was received after the first one
		if (previousReceiveTime == lastReceiveTime) {
			ready = false;
		} else {
			ready = true;
		}
		// Zeroing both means the next close counts only videos received after this one.
		lastReceiveTime = 0;
		previousReceiveTime = 0;
		if (listener != null) {
			listener.onVideoClosed();
		}
	}

	/**
	 * msg.arg1 picks the slot; a null slot list, an index at or past the list size, or any
	 * exception (such as from a null ad or a negative index) reports failure, each with its own
	 * message.
	 */
	@Override
	public final void rotatedAd(Message msg) {
		try {
			Message rotateMsg = Message.obtain(msg);
			if (null == ad.getSlotList()) {
				if (listener != null) {
					listener.onFailedReceivedVideo("request failed");
				}
				return;
			}
			if (rotateMsg.arg1 < ad.getSlotList().size()) {

				AdSlot slot = ad.getSlotList().get(rotateMsg.arg1);

				this.videoAdapter = this.createAdapter(context, ad, false, needConfirm,
						rotateMsg.arg1, slot);
			} else {
				if (listener != null) {
					listener.onFailedReceivedVideo("rotated error");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailedReceivedVideo("rotated tc error");
			}

		}
	}

	public final boolean isReady() {
		AdUtils.logInfo("isReady=" + ready);
		return ready;
	}

}
