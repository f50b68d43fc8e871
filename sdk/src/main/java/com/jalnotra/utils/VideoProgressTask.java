/*
 * Timer task that drives ad playback for a VideoViewModel by reading and changing that model's
 * public state on each run. Each run does nothing once the model is in error. Otherwise it fires
 * quartile tracking events, toggles VAST icons and the extension view by time window, and, when
 * not holding, handles completion, one-time HTML scaling and the circular countdown. View changes
 * go through numbered messages to the model's handler or through runOnUiThread. Each run ends by
 * advancing the model's play clock by 250 ms, except on the paths that return early.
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

final class VideoProgressTask extends TimerTask {
    final VideoViewModel viewModel;
    /**
     * Fixed at construction: true selects the hold-on counting branch near the end of run instead
     * of the playback branch.
     */
    private boolean holding;
    /**
     * When true and not holding, run returns right after the completion checks, so the scaling and
     * countdown steps are never reached.
     */
    final boolean noSkip;

    VideoProgressTask(VideoViewModel viewModel, boolean holding, boolean noSkip) {
        super();
        this.viewModel = viewModel;
        this.holding = holding;
        this.noSkip = noSkip;
    }

    public final void run() {
        if (!this.viewModel.hasError) {
            // Creative duration in seconds turned into milliseconds, the unit of
            // currentVideoPlayTime; e.g. 20 becomes 20000.
            int duration = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getDuration().intValue() * 1000;
            final CircleProgressView progressView = (CircleProgressView)this.viewModel.findViewById(10003);
            final ImageView imageView = (ImageView)this.viewModel.findViewById(10001);
            // Percent played uses integer math, and duration != 0 guards the division. Quartile k
            // fires once the percent reaches 25*k; e.g. 5000 of 20000 ms is 25 percent, which
            // fires firstQuartile when mQuartile is 1. A zero play time is skipped, so start fires
            // on the first run after the clock has moved.
            if (!this.viewModel.isHoldOn && 0 != this.viewModel.currentVideoPlayTime && duration != 0 && this.viewModel.currentVideoPlayTime * 100 / duration >= 25 * this.viewModel.mQuartile) {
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

                // Incremented even past 3, where no event matches, so each of the four events
                // fires at most once while mQuartile only grows here.
                ++this.viewModel.mQuartile;
            }

            // show or hide each VAST icon according to its offset and duration
            ArrayList<VASTIcon> vastIcons = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getVastIcons();
            if (vastIcons != null && vastIcons.size() > 0) {
                for(int index = 0; index < vastIcons.size(); ++index) {
                    VASTIcon icon = vastIcons.get(index);
                    // Only icons with a duration are handled, and each icon's view id is 610001
                    // plus its list index; an icon with offset 2 and duration 5 is shown between
                    // 2000 and 7000 ms and hidden after 7000 ms.
                    if (!TextUtils.isEmpty(icon.getDuration())) {
                        Message message;
                        if (this.viewModel.currentVideoPlayTime > 1000 * (Integer.valueOf(icon.getDuration()).intValue() + Integer.valueOf(icon.getOffset()).intValue()) && null != this.viewModel.findViewById(610001 + index) && this.viewModel.findViewById(610001 + index).isShown()) {
                            // Message 10 carries the icon view id in arg2 and the wanted
                            // visibility in arg1; the isShown checks stop the same change from
                            // being sent again on every run.
                            message = new Message();
                            message.what = 10;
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
                    // The window is built from the extension's offset and duration in seconds;
                    // e.g. offset 3 and duration 5 give 3000 to 8000 ms.
                    int showStart = 1000 * this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean().getShowOffset();
                    int showEnd = 1000 * (this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean().getShowOffset() + this.viewModel.mVastModel.get(this.viewModel.adCount).getExtensionBean().getShowDuration());
                    if (this.viewModel.currentVideoPlayTime > showStart && this.viewModel.currentVideoPlayTime < showEnd && null != this.viewModel.findViewById(10006) && this.viewModel.findViewById(10006).getVisibility() != View.VISIBLE) {
                        // The visibility check stops message 15 from being sent again while view
                        // 10006 is already visible.
                        this.viewModel.handler.sendEmptyMessage(15);
                    }

                    if (this.viewModel.currentVideoPlayTime > showEnd && null != this.viewModel.findViewById(10006) && this.viewModel.findViewById(10006).getVisibility() != View.GONE) {
                        // Likewise, message 14 is sent only until view 10006 is GONE.
                        this.viewModel.handler.sendEmptyMessage(14);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (!this.holding) {
                // With no view 10001 and noSkip set, every such run hides the progress, reports
                // complete and calls switchPlay(true) on the UI thread.
                if (imageView == null) {
                    ((Activity)this.viewModel.context).runOnUiThread(new Runnable() {
                        private VideoProgressTask progressTask = VideoProgressTask.this;
                        public final void run() {
                            if (this.progressTask.noSkip) {
                                this.progressTask.viewModel.containerView.setProgressVisible(0);
                                this.progressTask.viewModel.processEvent(TRACKING_EVENTS_TYPE.complete);
                                this.progressTask.viewModel.switchPlay(true);
                            }

                        }
                    });
                }

                // Past the full duration, the UI-thread runnable resets both the play and hold
                // clocks, reports complete and calls switchPlay(false).
                if (this.viewModel.currentVideoPlayTime > duration) {
                    ((Activity)this.viewModel.context).runOnUiThread(new Runnable() {
                        private VideoProgressTask progressTask = VideoProgressTask.this;
                        public final void run() {
                            this.progressTask.viewModel.currentVideoPlayTime = 0;
                            this.progressTask.viewModel.holdOnTime = 0;
                            this.progressTask.viewModel.processEvent(TRACKING_EVENTS_TYPE.complete);
                            this.progressTask.viewModel.switchPlay(false);
                        }
                    });
                }

                // Returning here also skips the 250 ms advance at the end, so with noSkip set and
                // not holding, this task never moves the play clock.
                if (this.noSkip) {
                    return;
                }

                // The regex matches the whole type string: it must start with text/ and end in
                // html, with html case-insensitive, e.g. text/html or text/HTML. Setting isScaled
                // makes this step run once, and it is skipped while progress view 10003 exists.
                if (this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getPickedVideoType().matches("text/.*(?i)(html)") && !this.viewModel.isScaled && null == this.viewModel.findViewById(10003)) {
                    int pickedWidth = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getPickedVideoWidth();
                    int pickedHeight = this.viewModel.mVastModel.get(this.viewModel.adCount).getCreativeList().get(this.viewModel.creativeCount).getPickedVideoHeight();
                    // A zero picked width or height falls back to the full screen size.
                    if (pickedWidth == 0 || pickedHeight == 0) {
                        this.viewModel.desiredWidth = this.viewModel.screenWidth;
                        this.viewModel.desiredHeight = this.viewModel.screenHeight;
                    }

                    this.viewModel.isScaled = true;
                    Message message = new Message();
                    message.what = 9;
                    // The concatenation yields the string w=-1&h=-1 for message 9.
                    message.obj = "w=" + -1 + "&h=" + -1;
                    this.viewModel.handler.sendMessage(message);
                }

                if (progressView != null) {
                    ((Activity)this.viewModel.context).runOnUiThread(new Runnable() {
                        private CircleProgressView circleView = progressView;
                        private VideoProgressTask progressTask = VideoProgressTask.this;

                        public final void run() {
                            // Duration is read again on the UI thread from the model's current
                            // indices, which may differ from the ones the outer run used.
                            int duration = this.progressTask.viewModel.mVastModel.get(this.progressTask.viewModel.adCount).getCreativeList().get(this.progressTask.viewModel.creativeCount).getDuration().intValue() * 1000;
                            this.progressTask.viewModel.containerView.setProgressVisible(0);
                            if (null != this.progressTask.viewModel.findViewById(10002) && !this.progressTask.viewModel.findViewById(10002).isShown()) {
                                // Shows seconds played as a float string, e.g. 2500 ms gives 2.5,
                                // only while skip view 10002 exists but is not shown.
                                this.progressTask.viewModel.showSkipText(this.progressTask.viewModel.currentVideoPlayTime / 1000.0F + "");
                            }

                            // Remaining whole seconds use integer division and the sweep is out of
                            // 360 degrees; at 2500 of 15000 ms the text is 12 and the progress is
                            // 60.
                            this.circleView.setContent((duration - this.progressTask.viewModel.currentVideoPlayTime) / 1000 + "");
                            this.circleView.setProgress((int)((float)this.progressTask.viewModel.currentVideoPlayTime / (float)duration * 360.0F));
                        }
                    });
                }
            } else if (!this.viewModel.isHoldOn && !TextUtils.isEmpty(this.viewModel.holdOnText)) {
                // Holding while not in the hold-on state and with hold-on text set resets the hold
                // counter, then falls through to advance the play clock.
                this.viewModel.holdOnTime = 0;
            } else {
                // give up after holding for more than 10 seconds
                this.viewModel.holdOnTime = this.viewModel.holdOnTime + 250;
                // The counter grows by 250 per run, so it first passes 10000 on the 41st run in a
                // row, at 10250. Then the error state is set, the play clock is reset, message 3
                // is sent, and the return skips the advance below.
                if (this.viewModel.holdOnTime > 10000) {
                    this.viewModel.holdOnTime = 0;
                    this.viewModel.setErrorState(true);
                    this.viewModel.currentVideoPlayTime = 0;
                    this.viewModel.handler.sendEmptyMessage(3);
                    return;
                }
            }

            // The clock moves a fixed 250 ms per run, so it matches real time only when the task
            // is scheduled at that period.
            this.viewModel.currentVideoPlayTime = this.viewModel.currentVideoPlayTime + 250;
        }
    }
}
