/*
 * Base slot callbacks extended with video steps: VAST parsing done, download start, ready, cancel
 * or existing file, playback start, click, finish and errors.
 */
package com.jalnotra.data;

import com.jalnotra.content.AdSlot;

public interface VideoAdListener extends BaseAdListener {
    void onVastParseDone();

    void onDownloadStart();

    void onDownloadReady();

    void onDownloadCancel();

    void onDownloadExist();

    void onVideoPlayStarted(AdSlot slot);

    void onVideoClicked(AdSlot slot);

    void onVideoPlayFinished(AdSlot slot);

    void onVideoReceived(String videoUrl);

    void onError(String result);
}
