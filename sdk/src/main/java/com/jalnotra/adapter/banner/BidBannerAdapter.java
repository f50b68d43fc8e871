/*
 * Wraps a BidBannerView as this adapter's banner: loadAd builds the view from the load arguments,
 * and getAdView hands it back.
 */
package com.jalnotra.adapter.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalnotra.ad.AdAdapter;
import com.jalnotra.data.WebAdListener;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.BidBannerView;

public class BidBannerAdapter extends AdAdapter
{
    private BidBannerView adView;


    @Override
    protected final void initAdapter(Context ctx)
    {
        AdUtils.log("initAdapter AdBIDBannerAdapter");
    }

    @Override
    public final void loadAd(Context ctx, Bundle args)
    {
        // The listener comes from the "interface" entry of args, and getAdView returns null until
        // this has run.
        this.adView = new BidBannerView(ctx, args, (WebAdListener) args.getSerializable("interface"));
    }

    @Override
    public final View getAdView()
    {
        return this.adView;
    }
}
