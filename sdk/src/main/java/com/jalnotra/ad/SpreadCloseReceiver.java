/*
 * SpreadAdView registers it before requesting a video splash, and VideoCloseHandler's broadcast
 * reaches it. It turns the video's close into a STATE_CLOSE message on the splash's handler.
 */
package com.jalnotra.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotra.utils.LocalBroadcaster;

/**
 * Receiver that flags the owning view as done and reports state 9, then unregisters itself so it
 * handles at most one broadcast.
 */
final class SpreadCloseReceiver extends BroadcastReceiver
{

    SpreadCloseReceiver(SpreadAdView spreadView)
    {
        super();
        adView = spreadView;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Any failure is printed and swallowed. A throw before unregistering leaves this receiver
        // registered.
        try
        {
            // Set first, so the view's destroy, which close calls, does not unregister the
            // receiver a second time.
            SpreadAdView.setReceiverDone(adView, true);
            // Queues the close on the main looper instead of closing here, so close runs on a
            // later turn after this method has unregistered the receiver.
            adView.helper.notifyState(SpreadAdView.STATE_CLOSE);
            LocalBroadcaster.getSpreadInstance(context).unregisterReceiver(this);
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return;
    }

    private SpreadAdView adView;
}
