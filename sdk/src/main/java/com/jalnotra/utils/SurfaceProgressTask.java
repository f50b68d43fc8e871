/*
 * Does the per-tick bookkeeping of a VAST creative by reading and writing fields of
 * VideoViewModelSurfaceView directly: play time, quartile counter, hold time, error flag and
 * scaling flag. Each run fires quartile tracking and toggles icon and extension views by posting
 * messages to the view model's handler. When the task is not holding, it also reports completion,
 * rescales HTML creatives and refreshes the circular countdown. When it is holding, it counts hold
 * time and gives up after ten seconds by setting hasError and sending message 3. View work goes
 * through the handler or runOnUiThread, because a TimerTask runs on its Timer's own thread.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTIcon;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Timer tick for VAST playback on the surface view. Each run adds 250 ms to currentVideoPlayTime,
 * so it only follows real time at that period. Nothing runs once hasError is set.
 */
final class SurfaceProgressTask extends TimerTask {
    /**
     * All state this task uses lives on the view model; the task only reads and writes that
     * model's fields.
     */
    final VideoViewModelSurfaceView viewModel;
    /**
     * Set only in the constructor. It chooses between the playback branch and the hold-counting
     * branches of run.
     */
    private boolean holding;
    /**
     * When true, every non-holding tick stops after the completion checks.
     */
    final boolean noSkip;

    SurfaceProgressTask(VideoViewModelSurfaceView viewModel, boolean holding, boolean noSkip) {
        super();
        this.viewModel = viewModel;
        this.holding = holding;
        this.noSkip = noSkip;
    }

    public final void run() {
        if (!this.viewModel.hasError) {
            // The creative duration is in seconds and is turned into milliseconds. This needs a
            // model at adCount and a creative at creativeCount.
            int duration = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getDuration().intValue() * 1000;
            // Both views are looked up again on every tick. A null 10001 sends noSkip tasks down
            // the completion path, and a null 10003 skips the countdown refresh.
            final CircleProgressView progressView = (CircleProgressView)this.viewModel.findViewById(10003);
            final ImageView imageView = (ImageView)this.viewModel.findViewById(10001);
            // At most one quartile fires per tick, using an integer percent. Example: with a
            // duration of 20000 ms, 10000 ms gives 50, which meets 25 * 2 for the midpoint. The
            // duration check avoids dividing by zero.
            if (!this.viewModel.isHoldOn && 0 != this.viewModel.currentVideoPlayTime && duration != 0 && this.viewModel.currentVideoPlayTime * 100 / duration >= 25 * this.viewModel.mQuartile) {
                // With mQuartile at 0 the threshold is 0, so start fires on the first tick with a
                // non-zero play time, for example 250 ms. While isHoldOn is set, no quartile
                // fires.
                if (this.viewModel.mQuartile == 0) {
                    LogUtils.log("Video at start: (" + this.viewModel.currentVideoPlayTime * 100 / duration + "%)");
                    this.viewModel.processEvent(TRACKING_EVENTS_TYPE.start);
                } else if (this.viewModel.mQuartile == 1) {
                    LogUtils.log("Video at first quartile: (" + this.viewModel.currentVideoPlayTime * 100 / duration + "%)");
                    this.viewModel.processEvent(TRACKING_EVENTS_TYPE.firstQuartile);
                } else if (this.viewModel.mQuartile == 2) {
                    LogUtils.log("Video at midpoint: (" + this.viewModel.currentVideoPlayTime * 100 / duration + "%)");
                    this.viewModel.processEvent(TRACKING_EVENTS_TYPE.midpoint);
                } else if (this.viewModel.mQuartile == 3) {
                    LogUtils.log("Video at third quartile: (" + this.viewModel.currentVideoPlayTime * 100 / duration + "%)");
                    this.viewModel.processEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                }

                // Above 3, the counter still advances, with no event, whenever the percent reaches
                // 25 * mQuartile.
                ++this.viewModel.mQuartile;
            }

            // show or hide each VAST icon according to its offset and duration
            ArrayList<VASTIcon> vastIcons = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getVastIcons();
            if (vastIcons != null && vastIcons.size() > 0) {
                // Icon views use the ID 610001 + list index. With an offset of 3 and a duration of
                // 5 (seconds), the icon shows between 3000 and 8000 ms and hides after that.
                for(int index = 0; index < vastIcons.size(); ++index) {
                    VASTIcon icon = vastIcons.get(index);
                    // Only icons that have a duration are managed. Duration and offset are parsed
                    // as whole seconds on every tick.
                    if (!TextUtils.isEmpty(icon.getDuration())) {
                        Message message;
                        // arg1 carries the target visibility: 8 hides and 0 shows. Each message is
                        // sent only when the view's state differs.
                        if (this.viewModel.currentVideoPlayTime > 1000 * (Integer.valueOf(icon.getDuration()).intValue() + Integer.valueOf(icon.getOffset()).intValue()) && null != this.viewModel.findViewById(610001 + index) && this.viewModel.findViewById(610001 + index).isShown()) {
                            message = new Message();
                            message.what = 10;
                            // arg2 carries the icon's view id so the handler can find the view.
                            message.arg2 = 610001 + index;
                            message.arg1 = View.GONE;
                            this.viewModel.handler.sendMessage(message);
                        } else if (!TextUtils.isEmpty(icon.getOffset()) && this.viewModel.currentVideoPlayTime > 1000 * Integer.valueOf(icon.getOffset()).intValue() && this.viewModel.currentVideoPlayTime < 1000 * (Integer.valueOf(icon.getDuration()).intValue() + Integer.valueOf(icon.getOffset()).intValue()) && null != this.viewModel.findViewById(610001 + index) && !this.viewModel.findViewById(610001 + index).isShown()) {
                            message = new Message();
                            message.what = 10;
                            message.arg2 = 610001 + index;
                            message.arg1 = View.VISIBLE;
                            this.viewModel.handler.sendMessage(message);
                        }
                    }
                }
            }

            // show the extension view inside its time window and hide it afterwards
            try {
                if (null != this.viewModel.mVastModel.get(this.viewModel.adCount) && null != this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean()) {
                    // The extension window is in milliseconds with exclusive bounds. Message 15 is
                    // sent inside it while view 10006 is not VISIBLE, and message 14 after it
                    // while the view is not GONE.
                    int showStart = 1000 * this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean().getShowOffset();
                    int showEnd = 1000 * (this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean().getShowOffset() + this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean().getShowDuration());
                    if (this.viewModel.currentVideoPlayTime > showStart && this.viewModel.currentVideoPlayTime < showEnd && null != this.viewModel.findViewById(10006) && this.viewModel.findViewById(10006).getVisibility() != View.VISIBLE) {
                        this.viewModel.handler.sendEmptyMessage(15);
                    }

                    if (this.viewModel.currentVideoPlayTime > showEnd && null != this.viewModel.findViewById(10006) && this.viewModel.findViewById(10006).getVisibility() != View.GONE) {
                        this.viewModel.handler.sendEmptyMessage(14);
                    }
                }
            } catch (Throwable t) {
                // A failure here only prints the trace, and the tick continues.
                t.printStackTrace();
            }

            // A task built with holding false runs the playback branch; otherwise one of the hold
            // branches below runs.
            if (!this.holding) {
                // Without view 10001, a noSkip task reports completion on the UI thread on every
                // such tick.
                if (imageView == null) {
                    ((Activity)this.viewModel.context).runOnUiThread(new Runnable() {
                        private SurfaceProgressTask progressTask = SurfaceProgressTask.this;
                        public final void run() {
                            if (this.progressTask.noSkip) {
                                this.progressTask.viewModel.playerLayout.setProgressVisible(0);
                                this.progressTask.viewModel.processEvent(TRACKING_EVENTS_TYPE.complete);
                                this.progressTask.viewModel.switchPlay(true);
                            }

                        }
                    });
                }

                // Past the creative's end, play time and hold time are reset and completion is
                // reported from the UI thread.
                if (this.viewModel.currentVideoPlayTime > duration) {
                    ((Activity)this.viewModel.context).runOnUiThread(new Runnable() {
                        private SurfaceProgressTask progressTask = SurfaceProgressTask.this;
                        public final void run() {
                            this.progressTask.viewModel.currentVideoPlayTime = 0;
                            this.progressTask.viewModel.holdOnTime = 0;
                            this.progressTask.viewModel.processEvent(TRACKING_EVENTS_TYPE.complete);
                            // Completion past the end passes false to switchPlay, while the noSkip
                            // path above passes true.
                            this.progressTask.viewModel.switchPlay(false);
                        }
                    });
                }

                // noSkip tasks stop here and also skip the 250 ms increment at the end.
                if (this.noSkip) {
                    return;
                }

                // HTML creatives are rescaled only once, and only when no progress view exists.
                // (?i) makes only "html" case-insensitive.
                if (this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getPickedVideoType().matches("text/.*(?i)(html)") && !this.viewModel.isScaled && null == this.viewModel.findViewById(10003)) {
                    // matches tests the whole type string, so for example "text/HTML" qualifies
                    // but "TEXT/html" does not.
                    int pickedWidth = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getPickedVideoWidth();
                    int pickedHeight = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getPickedVideoHeight();
                    // A zero picked size falls back to the screen dimensions.
                    if (pickedWidth == 0 || pickedHeight == 0) {
                        this.viewModel.desiredWidth = this.viewModel.screenWidth;
                        this.viewModel.desiredHeight = this.viewModel.screenHeight;
                    }

                    // Set before the message is sent, so later ticks skip this block even before
                    // the handler has run.
                    this.viewModel.isScaled = true;
                    Message message = new Message();
                    message.what = 9;
                    // The message text is always "w=-1&h=-1".
                    message.obj = "w=" + -1 + "&h=" + -1;
                    this.viewModel.handler.sendMessage(message);
                }

                if (progressView != null) {
                    ((Activity)this.viewModel.context).runOnUiThread(new Runnable() {
                        private CircleProgressView circleView = progressView;
                        private SurfaceProgressTask progressTask = SurfaceProgressTask.this;

                        public final void run() {
                            // Recomputed on the UI thread instead of being captured, so it uses
                            // adCount and creativeCount as they are when the runnable runs.
                            int duration = this.progressTask.viewModel.mVastModel.get(this.progressTask.viewModel.adCount).getCreativeList().get(this.progressTask.viewModel.creativeCount).getDuration().intValue() * 1000;
                            // The loading bar is hidden on every countdown refresh.
                            this.progressTask.viewModel.playerLayout.setProgressVisible(0);
                            if (null != this.progressTask.viewModel.findViewById(10002) && !this.progressTask.viewModel.findViewById(10002).isShown()) {
                                // Whole seconds come from integer division. For example, 4250 ms
                                // gives 4.
                                this.progressTask.viewModel.showSkipText(this.progressTask.viewModel.currentVideoPlayTime / 1000);
                            }

                            // Example: a duration of 15000 with a play time of 4250 gives "10"
                            // remaining and an arc of 102 degrees.
                            this.circleView.setContent((duration - this.progressTask.viewModel.currentVideoPlayTime) / 1000 + "");
                            this.circleView.setProgress((int)((float)this.progressTask.viewModel.currentVideoPlayTime / (float)duration * 360.0F));
                        }
                    });
                }
            } else if (!this.viewModel.isHoldOn && this.viewModel.lastVideoPlayTime != -1) {
                // A recorded lastVideoPlayTime while not on hold restarts the hold counter.
                this.viewModel.holdOnTime = 0;
            } else {
                // give up after holding for more than 10 seconds
                this.viewModel.holdOnTime = this.viewModel.holdOnTime + 250;
                // Forty held ticks reach exactly 10000, which is not enough. The forty-first makes
                // 10250 and gives up.
                if (this.viewModel.holdOnTime > 10000) {
                    this.viewModel.holdOnTime = 0;
                    // Once this is set, every later tick returns at the top of run.
                    this.viewModel.hasError = true;
                    this.viewModel.currentVideoPlayTime = 0;
                    this.viewModel.handler.sendEmptyMessage(3);
                    // Returning here skips the final increment, so play time stays at 0.
                    return;
                }
            }

            // Held ticks that have not given up still advance play time.
            this.viewModel.currentVideoPlayTime = this.viewModel.currentVideoPlayTime + 250;
        }
    }
}
