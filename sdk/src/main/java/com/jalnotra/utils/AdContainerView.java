/*
 * Builds a full-screen ad container on a RelativeLayout: configure stores the screen size and
 * background colour, addContentWebView then adds a centred ClickWebView that fills the layout, and
 * addProgressBar adds a hidden centred spinner that setProgressVisible toggles. updateContentSize
 * later resizes the web view, removeViewById and addLoggedView manage other children, and
 * onDestroy tears the web view down, after which resize calls only log.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class AdContainerView extends RelativeLayout {

    private WebView contentWebView;
    private ProgressBar progressBar;

    /**
     * cellSize is one fourteenth of the shorter screen side, in whatever units configure receives.
     */
    private int screenHeight, screenWidth, cellSize;
    private String bgColor;

    public AdContainerView(Context context) {
        super(context);
    }

    public final void configure(int width, int height, float density, String backgroundColor) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.bgColor = backgroundColor;
        // Integer division on the shorter side: width 1080 and height 1920 give 1080 / 14 = 77,
        // with the remainder dropped.
        this.cellSize = this.screenWidth > this.screenHeight ? this.screenHeight / 14 : this.screenWidth / 14;
    }


    public final void addContentWebView() {
        // configure must run first so bgColor is set; this parse sits outside the try, so a null
        // or unrecognised colour string throws to the caller and no web view is added.
        this.setBackgroundColor(Color.parseColor(this.bgColor));
        try {
            // 真实广告页面
            RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentWebView = new ClickWebView(this.getContext());
            // The fixed id lets removeViewById(10009) take the web view out later.
            contentWebView.setId(10009);
            contentWebView.setLayoutParams(webViewParam);
            addView(contentWebView, webViewParam);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void addProgressBar() {
        RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(this.getContext());
        progressBar.setLayoutParams(progressBarParam);
        addView(progressBar);
        progressBar.setVisibility(View.GONE);
    }

    public final int getCellSize() {
        return this.cellSize;
    }

    public final void addLoggedView(View v, RelativeLayout.LayoutParams lp) {
        // The view's string form and id are logged before it is added with the caller's params.
        AdUtils.logInfo(v + "\uff1bRelativeLayout;" + v.getId());
        addView(v, lp);
    }

    public final void onDestroy() {
        try {
            AdUtils.logInfo("entered cleanUpMediaPlayer ");
            try {
                if (contentWebView != null) {
                    contentWebView.stopLoading();
                    // Loading a blank page before destroy clears the current ad content first.
                    contentWebView.loadUrl("about:blank");
                    contentWebView.destroy();
                    // Nulling the field makes later updateContentSize calls log and return; the
                    // destroyed view is not removed from this layout here.
                    contentWebView = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 0 hides the progress bar, any other value shows it
    public final void setProgressVisible(int state) {
        if (state == 0) {
            try {
                if (this.progressBar != null && this.progressBar.getVisibility() == View.VISIBLE) {
                    this.progressBar.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            try {
                // isShown also requires every ancestor to be visible, so under a hidden parent the
                // bar is set visible again even if it already is.
                if (this.progressBar != null && !this.progressBar.isShown()) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    public final void updateContentSize(int width, int height) {
        if (contentWebView == null) {
            AdUtils.logInfo("updateLayoutSize contentWebView is null");
            return;
        }
        // The cast holds because addContentWebView gave the web view RelativeLayout params; they
        // are edited in place and reapplied so the layout updates.
        RelativeLayout.LayoutParams webViewLayoutParam = (RelativeLayout.LayoutParams) contentWebView.getLayoutParams();
        webViewLayoutParam.width = width;
        webViewLayoutParam.height = height;
        webViewLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentWebView.setLayoutParams(webViewLayoutParam);
    }


    public final void removeViewById(int viewId) {
        try {

            // An id with no matching view leaves the layout unchanged, and any exception is only
            // printed.
            if (null != findViewById(viewId)) {
                this.removeView(findViewById(viewId));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
