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

    SpreadVideoListener(SpreadAdView.VideoCloseHandler videoclosehandler)
    {
        this.owner = videoclosehandler;
    }

    @Override
    public final void onAdFailed(AdSlot agDataBean, String error, boolean force)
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
    public final void onDisplay(AdSlot agDataBean, boolean force)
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
    public final void onReady(AdSlot agDataBean, boolean force)
    {
    }

    @Override
    public final void onReceived(AdSlot agDataBean, boolean force)
    {
    }

    @Override
    public final void onVastParseDone()
    {
    }

    @Override
    public final void onVideoClicked(AdSlot agDataBean)
    {
        // spreadListener is optional; a click with none set is ignored.
        if (null != owner.spreadAdView.spreadListener)
        {
            owner.spreadAdView.spreadListener.onSpreadStart();
        }
    }

    @Override
    public final void onVideoPlayFinished(AdSlot agDataBean)
    {
        // Finishing playback closes only when closeOnFinish is set. Otherwise only the close
        // button reaches onVideoClosed.
        if (owner.spreadAdView.closeOnFinish)
        {
            owner.onVideoClosed();
        }
    }

    @Override
    public final void onVideoPlayStarted(AdSlot agDataBean)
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

    private SpreadAdView.VideoCloseHandler owner;
}
