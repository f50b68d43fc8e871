/*
 * Callbacks for a video ad, covering load result, readiness, play start and finish, click, close
 * and playback errors with a reason.
 */
package com.jalnotra.open.interfaces;

public interface AdViewVideoListener {
	public void onReceivedVideo();

	public void onFailedReceivedVideo(String errReason);

	public void onVideoReady();

	public void onVideoStartPlayed();

	public void onVideoFinished();

	public void onVideoClicked();

	public void onVideoClosed();

	public void onPlayedError(String errReason);
}
