/*
 * VideoCloseHandler installs this listener on VideoAdManager just before playback. Every path that
 * ends the video goes through the owner's onVideoClosed, which broadcasts once to the splash's
 * SpreadCloseReceiver. closeOnFinish and spreadListener are read straight off the splash, so their
 * values at the moment of the event count.
 */
package com.jalnotra.ad;

import android.os.Message;

import com.jalnotra.content.AdSlot;
import com.jalnotra.data.VideoAdListener;
import com.jalnotra.video.VideoAdManager;

/**
 * Video callbacks for a spread ad. Only close, click and play-finished do anything; every other
 * callback is a no-op.
 */
final class SpreadVideoListener
    implements VideoAdListener
{

    SpreadVideoListener(SpreadAdView.VideoCloseHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onAdFailed(AdSlot slot, String reason, boolean report)
    {
    }

    @Override
    public final void onCloseBtnClicked()
    {
        // The ready flag is reset before onVideoClosed runs. The close button always closes,
        // whatever closeOnFinish says.
        VideoAdManager.getInstance(owner.spreadAdView.getContext()).resetReady();
        owner.onVideoClosed();
    }

    @Override
    public final void onDisplay(AdSlot slot, boolean success)
    {
    }

    @Override
    public final void onDownloadCancel()
    {
    }

    @Override
    public final void onDownloadExist()
    {
    }

    @Override
    public final void onDownloadReady()
    {
    }

    @Override
    public final void onDownloadStart()
    {
    }

    @Override
    public final void onError(String error)
    {
    }

    @Override
    public final void onReady(AdSlot slot, boolean fromCache)
    {
    }

    @Override
    public final void onReceived(AdSlot slot, boolean isAdFromGlobalBid)
    {
    }

    @Override
    public final void onVastParseDone()
    {
    }

    @Override
    public final void onVideoClicked(AdSlot slot)
    {
        // spreadListener is optional; a click with none set is ignored.
        if (null != owner.spreadAdView.spreadListener)
        {
            owner.spreadAdView.spreadListener.onSpreadStart();
        }
    }

    @Override
    public final void onVideoPlayFinished(AdSlot slot)
    {
        // Finishing playback closes only when closeOnFinish is set. Otherwise only the close
        // button reaches onVideoClosed.
        if (owner.spreadAdView.closeOnFinish)
        {
            // For example, an ad with closeType 1 sets closeOnFinish, so the end of playback
            // broadcasts the close; any other or absent closeType leaves closing to the close
            // button.
            owner.onVideoClosed();
        }
    }

    @Override
    public final void onVideoPlayStarted(AdSlot slot)
    {
    }

    @Override
    public final void onVideoReceived(String vast)
    {
    }

    @Override
    public final void rotatedAd(Message msg)
    {
    }

    /**
     * Gives access both to the splash, through spreadAdView, and to the once-only onVideoClosed.
     */
    private SpreadAdView.VideoCloseHandler owner;
}
