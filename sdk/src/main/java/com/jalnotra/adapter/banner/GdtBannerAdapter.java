/*
 * Loads a banner through UnifiedBannerView from the com.qq.e library and passes its callbacks on
 * to the AdAdapter reporting methods. loadAd checks that the class is present, reads appId and
 * posId from the arguments, and starts the load with this object as the listener. Each onADReceive
 * counts the ad and reports it as loaded, rendered and shown. onNoAD reports a failure, and clicks
 * and closes go to the base class.
 */
package com.jalnotra.adapter.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnotra.ad.AdAdapter;
import com.jalnotra.utils.AdUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

public class GdtBannerAdapter extends AdAdapter implements UnifiedBannerADListener
{
    private UnifiedBannerView bannerView;
    /**
     * Passed as the flag to reportFail on each onNoAD.
     */
    private boolean reportFail = true;
    /**
     * Starts at -1, so the first onADReceive brings it to 0. getCount returns it.
     */
    private int count = -1;
    /**
     * Stays true until the first onADReceive finishes, so later receives report loaded and
     * rendered as false.
     */
    private boolean firstReceive = true;


    @Override
    protected final void initAdapter(Context ctx)
    {
        AdUtils.log("initAdapter AdGDTBanner2Adapter");
    }

    @Override
    public final void loadAd(Context ctx, Bundle args)
    {
        try
        {
            if (!AdUtils.hasClass("com.qq.e.ads.banner2.UnifiedBannerView")) {
                onAdFailed("com.qq.e.ads.banner2.UnifiedBannerView not found");
                return;
            }
            String posId,appId;
            appId = args.getString("appId");
            posId = args.getString("posId");
            // If appId or posId is empty, nothing is loaded and the failure is reported.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId))
            {
                // SDK versions below 120 take appId in the constructor. Newer ones get it through
                // GDTADManager.initWith before the view is built. Both branches cast ctx to
                // Activity, so any other Context throws and is caught below as a failure.
                if (SDKStatus.getSDKVersionCode() < 120)
                    bannerView = new UnifiedBannerView((Activity) ctx, appId, posId, this);
                else
                {
                    GDTADManager.getInstance().initWith(ctx, appId);
                    bannerView = new UnifiedBannerView((Activity) ctx, posId, this);
                }
                bannerView.setRefresh(0);
                bannerView.loadAD();
            }
            else
            {
                onAdFailed("appId or posId is empty");
            }
        }
        catch (Throwable e)
        {
            onAdFailed("com.qq.e.ads.banner2.UnifiedBannerView not found");
            e.printStackTrace();
        }
    }

    @Override
    public final View getAdView()
    {
        return bannerView;
    }

    @Override
    public final String getAdTag()
    {
        return super.getAdTag() + "-2";
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public void onNoAD(AdError adError)
    {
        try
        {
            AdUtils.log(String.format("gdt onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
            reportFail(String.format("gdt onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()), reportFail);
            this.reportFail = true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onADClicked()
    {
        try
        {
            // Passed on with null for the first two arguments and 888.0F for the last two.
            onAdClicked(null, null, 888.0F, 888.0F);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onADExposure()
    {

    }

    @Override
    public void onADClosed()
    {
        super.onAdClosed();

    }

    @Override
    public void onADLeftApplication()
    {

    }

    @Override
    public void onADOpenOverlay()
    {

    }

    @Override
    public void onADCloseOverlay()
    {

    }

    @Override
    public void onADReceive()
    {
        try
        {
            this.count++;
            // A second receive (count 1) reports loaded and rendered with false, but show is still
            // reported with true.
            this.reportLoaded(this.firstReceive);
            this.reportRendered(this.firstReceive);
            this.reportShow(true);
            this.firstReceive = false;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
