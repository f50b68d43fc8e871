package com.jalnotra.data;

import com.jalnotra.content.AdSlot2;

/**
 * Video callbacks for VAST parsing, download state, playback and errors, added to the base events.
 */
public interface VideoAdListener extends BaseAdListener {
    void onVastParseDone();

    void onDownloadStart();

    void onDownloadReady();

    void onDownloadCancel();

    void onDownloadExist();

    void onVideoPlayStarted(AdSlot2 adsBean);

    void onVideoClicked(AdSlot2 adsBean);

    void onVideoPlayFinished(AdSlot2 adsBean);

    void onVideoReceived(String videoUrl);

    void onError(String result);
}
