/*
 * Callbacks through which VideoAdManager reports a video ad's receipt, failure, readiness,
 * download start, playback, click and close to the app.
 */
package com.jalnotra.video;

import java.io.Serializable;

public interface VideoListener extends Serializable{

	public void onVideoReceived();

	public void onFailedReceivedVideo(String msg);

	public void onVideoReady(boolean isLocalExist);

	public void onVideoDownloadStart();

	public void onVideoStartPlayed();

	public void onVideoFinished();

	public void onVideoClicked();

	public void onVideoClosed();

}
