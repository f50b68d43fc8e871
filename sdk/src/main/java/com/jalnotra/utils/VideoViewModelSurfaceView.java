/*
 * Replaces VideoViewModel's layout hooks and playCreative, and acts as VideoPlayerView's listener.
 * playCreative stores the path and asks the view to prepare it; when the surface does not exist
 * yet, surfaceCreated prepares it again. Every change between holding and playing replaces the
 * tick task, because SurfaceProgressTask is given isHoldOn when it is built. videoPrepared ends
 * the hold, and updateTime keeps lastVideoPlayTime for the ticks.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnotra.video.vast.model.VASTCreative;

import java.io.File;
import java.util.Timer;

/**
 * The VAST player on a SurfaceView: VideoPlayerLayout's VideoPlayerView plays each creative with
 * a MediaPlayer, and SurfaceProgressTask ticks as VideoProgressTask does for the web player.
 * Until the player has prepared, the ticks hold (nothing fires) and give up after 10 seconds.
 */
public final class VideoViewModelSurfaceView extends VideoViewModel implements VideoPlayerView.PlayerListener {
	/** This player's layout; it stands in for the web layout of VideoViewModel. */
	VideoPlayerLayout playerLayout;
	/** The player's last reported position in ms; -1 before it plays. */
	volatile int lastVideoPlayTime = -1;
	/**
	 * Kept so surfaceCreated can prepare a creative chosen before the surface existed.
	 */
	private String videoPath;

	public VideoViewModelSurfaceView(Activity activity, Intent data) {
		super(activity, data);
		// The first creative starts held, before any prepare.
		isHoldOn = true;
	}

	@Override
	RelativeLayout createLayout(String bgColor) {
		playerLayout = new VideoPlayerLayout(context, this);
		playerLayout.setScreenInfo(screenWidth, screenHeight, 1, bgColor);
		playerLayout.showAdView();
		playerLayout.addProgressBar();
		playerLayout.setProgressVisible(1);
		// Surface clicks go to onClick, where id 10009 falls through to the creative's
		// ClickThrough.
		playerLayout.findViewById(10009).setOnClickListener(this);
		return playerLayout;
	}

	@Override
	void addChild(View view, RelativeLayout.LayoutParams params) {
		playerLayout.addChildView(view, params);
	}

	@Override
	int cellSize() {
		return playerLayout.getIconSize();
	}

	private VideoPlayerView adView() {
		return (VideoPlayerView) playerLayout.findViewById(10009);
	}

	/**
	 * Holds until the player has prepared the file (before the surface exists, surfaceCreated
	 * prepares it).
	 */
	@Override
	void playCreative(VASTCreative creative, File file) {
		videoPath = file.getPath();
		// -1 marks the new creative as not yet playing.
		lastVideoPlayTime = -1;
		// Only a move from a playing creative restarts the ticks; held ticks were already built
		// with isHoldOn true.
		if (!isHoldOn) {
			isHoldOn = true;
			stopTicks();
			startTicks();
		}
		adView().prepareVideo(videoPath);
	}

	@Override
	void startTicks() {
		timer = new Timer();
		timer.schedule(new SurfaceProgressTask(this, isHoldOn, false), 250, 250);
	}

	final void showSkipText(int seconds) {
		// Appends "" to pass the whole seconds as text, so 5 becomes "5".
		showSkipText(seconds + "");
	}

	@Override
	public final void surfaceCreated() {
		adView().prepareVideo(videoPath);
	}

	@Override
	public final void videoPrepared() {
		playerLayout.setProgressVisible(0);
		isHoldOn = false;
		holdOnTime = 0;
		// Ticks restart only while they run; when paused, timer is null and onResume later starts
		// them unheld.
		if (timer != null) {
			stopTicks();
			startTicks();
		}
	}

	@Override
	public final void videoCompleted() {
		// the ticks end the creative at its VAST duration
	}

	@Override
	public final void videoSizeChanged(int videoWidth, int videoHeight) {
		adView().setFixedSize(videoWidth, videoHeight);
	}

	@Override
	public final void updateTime(int now, int total) {
		// Called on VideoPlayerView's timer thread; the volatile field carries the value to the
		// tick thread.
		lastVideoPlayTime = now;
	}

	@Override
	public final void onResume() {
		if (!finished) {
			startTicks();
		}
	}

	@Override
	public final void onPause() {
		stopTicks();
		// pause saves the player's position for the next prepare.
		adView().pause();
	}

	@Override
	public final void onDestroy() {
		stopTicks();
		adView().destroy();
		recycle();
	}
}
