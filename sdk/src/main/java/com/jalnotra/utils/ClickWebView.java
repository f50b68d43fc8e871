/*
 * Provides the ad WebView, set up for JavaScript, autoplay and mixed content, which can intercept
 * taps to record their screen coordinates and times. After enableClickTracking(true),
 * dispatchTouchEvent stores each down and up event in shared fields, reports the up to the
 * ClickListener with the type and tag set beforehand, and getTouchData returns the last recorded
 * values as JSON. isClicked notes that a touch reached the view until setClicked resets it.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

public final class ClickWebView extends WebView {

    /**
     * Raw screen coordinates and wall-clock milliseconds of the last tracked tap; all stay zero
     * until one is recorded.
     */
    private int downX, downY, upX, upY;
    private long downTime, upTime;
    private boolean isClickTrackingOpen = false, isClicked = false;
    private int tag, type;

    private ClickListener clickListener;

    public ClickWebView(Context context) {
        super(context);

        this.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets ad media start playing without a user gesture on API 17 and above.
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setScrollbarFadingEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    public final JSONObject getTouchData() {
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("downX", downX);
            retJson.put("downY", downY);
            retJson.put("upX", upX);
            retJson.put("upY", upY);
            retJson.put("downTime", downTime);
            retJson.put("upTime", upTime);
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure an empty object is returned rather than a partly filled one.
            return new JSONObject();
        }

        return retJson;

    }

    public final void enableClickTracking(boolean isOpen) {
        this.isClickTrackingOpen = isOpen;
    }

    public final void setClickTag(int tag) {
        this.tag = tag;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (isClickTrackingOpen) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    downTime = System.currentTimeMillis();
                    // Returning true consumes the down without passing it to the page and makes
                    // this view receive the rest of the gesture.
                    return true;
                case MotionEvent.ACTION_UP:
                    upX = (int) ev.getRawX();
                    upY = (int) ev.getRawY();
                    upTime = System.currentTimeMillis();
                    if (clickListener != null) {
                        // There is no break, so the up event continues to the code below and is
                        // passed on to the WebView.
                        clickListener.onClicked(type, tag);
                    }

            }
        }
        // Set for every event that reaches here, tracked or not, including moves and cancels.
        this.isClicked = true;
        return super.dispatchTouchEvent(ev);
    }

    public final void setClicked(boolean isClick) {
        isClicked = isClick;
    }

    public final boolean isClicked() {
        return isClicked;
    }

    public interface ClickListener {
        void onClicked(int type, int tag);
    }

}
