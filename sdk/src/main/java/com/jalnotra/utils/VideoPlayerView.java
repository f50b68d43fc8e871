/*
 * Runs a MediaPlayer on this SurfaceView's surface and tells a PlayerListener how playback goes.
 * surfaceCreated builds the player and calls the listener, prepareVideo loads a file and seeks to
 * the saved position, and the seek callback starts playback, calls videoPrepared and starts a
 * Timer that sends updateTime. pause saves the position, resume replaces the player through
 * surfaceCreated, and stop, completion and surface loss cancel the timer. The callbacks share
 * mediaPlayer, timer and position, so prepareVideo has effect only after surfaceCreated. Touch
 * down and up points are recorded on the side for getTouchInfo.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Plays one video on this surface, records raw touch points and times, and reports progress
 * through PlayerListener.
 */
public final class VideoPlayerView extends SurfaceView implements
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

	/**
	 * Null until surfaceCreated and again after destroy; every method except destroy checks it
	 * before use.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Holds at most one progress task: each cancel sets it to null and onSeekComplete makes a new
	 * one, so stop and onCompletion may find it null.
	 */
	private Timer timer = new Timer();
	private PlayerListener listener;
	/**
	 * Milliseconds to seek to on the next prepareVideo; pause sets it, while onSeekComplete and
	 * stop set it back to 0.
	 */
	private int position = 0;
	/**
	 * Wall-clock milliseconds from onTouchEvent or setClickTime; 0 until the first touch or click.
	 */
	private long downTime, upTime;
	/**
	 * Raw screen pixels from the last ACTION_DOWN and ACTION_UP.
	 */
	private int downX, downY, upX, upY;

	public VideoPlayerView(Context context, PlayerListener listener) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		this.listener = listener;
	}

	/**
	 * Any JSON failure returns an empty object, never a partial one.
	 */
	public JSONObject getTouchInfo() {
		// Six keys holding the last recorded values; for a tap at 120,300 released at 122,301,
		// upTime minus downTime is the press length in ms.
		JSONObject object = new JSONObject();
		try {
			object.put("downX", downX);
			object.put("downY", downY);
			object.put("upX", upX);
			object.put("upY", upY);
			object.put("downTime", downTime);
			object.put("upTime", upTime);
		} catch (Throwable e) {
			e.printStackTrace();
			return new JSONObject();
		}
		return object;
	}

	/**
	 * For clicks not seen by onTouchEvent. Down and up get the same time, and the coordinates keep
	 * their earlier values.
	 */
	public void setClickTime(long clickTime) {
		this.downTime = this.upTime = clickTime;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates. The event still goes to super, so default handling continues.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			upTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// mediaPlayer exists only after the surface is created. prepareVideo and pause do nothing
		// before then. The player of an earlier surface is released.
		if (mediaPlayer != null)
			mediaPlayer.release();
		// A new player for each surface; setDisplay ties its output to this holder, so a surface
		// created again needs a new player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(holder);
		// Video sizes go to the listener, which can size the surface to match;
		// VideoViewModelSurfaceView calls setFixedSize with them.
		mediaPlayer
				.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public final void onVideoSizeChanged(MediaPlayer mp,
							int width, int height) {
						if (null != listener)
							listener.videoSizeChanged(width, height);
					}
				});
		// From here prepareVideo can work, and VideoViewModelSurfaceView prepares its current file
		// in this callback.
		if (null != listener)
			listener.surfaceCreated();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		try {
			AdUtils.logInfo("surfaceDestroyed");
			// Nulled because a cancelled Timer cannot be scheduled again. onSeekComplete builds a
			// fresh one.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {

	}

	/**
	 * Sets the surface buffer to the given pixel size; any failure is printed and ignored.
	 */
	public final void setFixedSize(int w, int h) {
		try {
			getHolder().setFixedSize(w, h);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void pause() {
		if (null != mediaPlayer) {
			mediaPlayer.pause();
			// The next prepareVideo seeks to this saved position. The completion listener is
			// cleared so a paused player reports no completion.
			position = mediaPlayer.getCurrentPosition();
			mediaPlayer.setOnCompletionListener(null);
		}
	}

	public final void resume() {
		AdUtils.logInfo("resume video: " + position);
		if (null != mediaPlayer) {
			mediaPlayer.reset();
			mediaPlayer.release();
			// A released player cannot play again: a new one takes its place, and the listener
			// prepares the video on it from the saved position.
			surfaceCreated(getHolder());
			// Completion is reported again, undoing the null set in pause.
			mediaPlayer.setOnCompletionListener(this);
		}
	}

	public final void stop() {
		if (null != mediaPlayer) {
			// The seek comes before stop because a stopped player must be prepared again before it
			// accepts seekTo.
			mediaPlayer.seekTo(0);
			mediaPlayer.stop();
			// The next prepare starts from the beginning.
			position = 0;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Does nothing while mediaPlayer is null. prepare is synchronous and blocks the calling thread
	 * until the file is ready; any failure is printed, and then playback never starts and
	 * videoPrepared is never called.
	 */
	public final void prepareVideo(String path) {
		try {
			if (null != mediaPlayer) {
				// reset returns a player that already held a file to the idle state that
				// setDataSource requires.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(getContext(), Uri.parse(path));
				mediaPlayer.prepare();
				// Playback starts only in onSeekComplete. Position is reset there, so a later
				// prepare starts at 0 unless pause saves a new one.
				mediaPlayer.seekTo(position);

				mediaPlayer
						.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

							@Override
							public final void onSeekComplete(MediaPlayer mp) {
								AdUtils.logInfo("onSeekCompletess");
								position = 0;
								mp.start();
								if (null != listener)
									listener.videoPrepared();
								// report playback progress every 100 ms
								try {
									// A task left from an earlier prepare stops with its timer.
									if (timer != null)
										timer.cancel();
									timer = new Timer();
									// First tick 100 ms after start, then every 100 ms.
									timer
											.scheduleAtFixedRate(
													new ProgressTimerTask(mp),
													100,
													100);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
				// Completion is reported only for a player prepared here; pause clears it again.
				mediaPlayer.setOnCompletionListener(this);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		try {
			AdUtils.logInfo("onCompletion" + mp);
			if (null != listener)
				listener.videoCompleted();
			// Stops progress reports once playback ends.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling this twice throws a NullPointerException, which is caught. Afterwards pause and stop
	 * do nothing.
	 */
	public final void destroy() {
		try {
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * updateTime comes from the timer thread; the other calls come from surface and player
	 * callbacks.
	 */
	public interface PlayerListener {
		public void surfaceCreated();

		public void videoPrepared();

		public void videoCompleted();

		public void videoSizeChanged(int videoWidth, int videoHeight);

		/**
		 * now and total are in milliseconds, as returned by MediaPlayer.
		 */
		public void updateTime(int now, int total);
	}

	/**
	 * Polls the player handed over by onSeekComplete; an exception on any tick is printed and the
	 * next tick runs as usual.
	 */
	private final class ProgressTimerTask extends TimerTask {
		private MediaPlayer player;

		private ProgressTimerTask(MediaPlayer player) {
			this.player = player;
		}

		@Override
		public final void run() {
			// Runs on the Timer's background thread, not the UI thread.
			try {
				// The listener is the outer field, read again on every tick.
				if (null != player && null != listener)
					listener.updateTime(player.getCurrentPosition(),
							player.getDuration());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
