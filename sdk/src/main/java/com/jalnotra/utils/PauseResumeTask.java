/*
 * Pauses the web view's video by calling its page's pauseVideo JavaScript function, then posts a
 * call to playVideo on the given handler 200 ms later. Errors from either call are swallowed.
 */
package com.jalnotra.utils;

import android.webkit.WebView;

final class PauseResumeTask implements Runnable {
    private VideoViewModel.DelayHandler delayHandler;
    final WebView webView;

    PauseResumeTask(VideoViewModel.DelayHandler delayHandler, WebView webView) {
        this.delayHandler = delayHandler;
        this.webView = webView;
    }

    public final void run() {
        try {
            this.webView.loadUrl("javascript:pauseVideo()");
            // Posting the resume instead of running it right away gives the page 200 ms between
            // pause and play; the resume runs whenever the handler delivers it.
            this.delayHandler.postDelayed(new Runnable() {
                private PauseResumeTask task = PauseResumeTask.this;
                public final void run() {
                    try {
                        this.task.webView.loadUrl("javascript:playVideo()");
                    } catch (Throwable t) {
                        ;
                    }

                }
            }, 200L);
        } catch (Throwable t) {
            ;
        }

    }
}
