/*
 * Wraps a VideoAdManager obtained from VideoAdManager.getInstance, forwarding configuration,
 * playback and readiness calls to it. loadVideoAd must succeed first, with a non-empty appId and
 * posId, because it is the only place the controller is set. Until then every other method does
 * nothing and isReady returns false. setVideoListener wraps the caller's AdViewVideoListener in a
 * VideoListener adapter, so it must also be called after loading.
 */
package com.jalnotra.open;

import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.open.interfaces.AdViewVideoListener;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.video.VideoAdManager;
import com.jalnotra.video.VideoListener;

public final class VideoManagerImpl implements VideoManager {
	private VideoAdManager videoController;

	@Override
	public final void setVideoListener(final AdViewVideoListener adListener) {
		// Calling this before loadVideoAd has set the controller drops the listener without any
		// notice.
		if (videoController != null)
			videoController.setListener(new VideoListener() {
				// The captured listener may be null, so each callback checks it before forwarding.
				private AdViewVideoListener listener = adListener;

				@Override
				public final void onVideoReceived() {
					if (null != listener)
						listener.onReceivedVideo();
				}

				@Override
				public final void onFailedReceivedVideo(String errReason) {
					if (null != listener)
						listener.onFailedReceivedVideo(errReason);
				}

				// Download start is not passed on, because AdViewVideoListener has no matching
				// callback.
				@Override
				public final void onVideoDownloadStart() {
				}

				// isSuccess is ignored, so onVideoReady is forwarded whether it is true or false.
				@Override
				public final void onVideoReady(boolean isSuccess) {
					if (null != listener)
						listener.onVideoReady();
				}

				@Override
				public final void onVideoClicked() {
					if (null != listener)
						listener.onVideoClicked();
				}

				@Override
				public final void onVideoFinished() {
					if (null != listener)
						listener.onVideoFinished();
				}

				@Override
				public final void onVideoStartPlayed() {
					if (null != listener)
						listener.onVideoStartPlayed();
				}

				@Override
				public final void onVideoClosed() {
					if (null != listener)
						listener.onVideoClosed();
				}
			});
	}

	@Override
	public final void loadVideoAd(Context context, String appId, String posId) {
		// If either id is null or empty, a message is logged and any controller from an earlier
		// load is kept.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
			// Each valid load replaces the stored controller before requesting, so a listener set
			// earlier stays on the instance returned for the old context.
			videoController = VideoAdManager.getInstance(context);
			videoController.requestVideo(appId, posId, false);
		} else
			AdUtils.logInfo("appId或者posId参数不正确，请传入正确值后再试！");
	}
	
	@Override
	public final void setVideoBackgroungColor(String color) {
		if (videoController != null) 
			videoController.setBgColor(color);
	}

	@Override
	public final void autoCloseEnable(boolean autoClose) {
		if (videoController != null) 
			videoController.autoCloseEnable(autoClose);
	}

	@Override
	public final void setVideoOrientation(int orientation) {
		if (videoController != null)
			videoController.setVideoOrientation(orientation);
	}
	
	@Override
	public final void playVideo(Context context) {
		if (videoController != null) 
			videoController.playVideo(context);
	}

	@Override
	public final boolean isReady() {
		// Returns false until a valid loadVideoAd has stored a controller.
		if (videoController != null)
			return videoController.isReady();
		else
			return false;
	}
}
