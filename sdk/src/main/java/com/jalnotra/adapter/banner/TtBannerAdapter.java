/*
 * Loads one express banner through the com.bytedance openadsdk library and shows it inside a
 * RelativeLayout. initAdapter must run before loadAd, because it sets the 320 by 50 size that the
 * ad slot requests and creates the container that getAdView returns. The load calls back
 * onNativeExpressAdLoad, which renders the first ad and binds its dislike callback.
 * onRenderSuccess then adds the rendered view to the container. Load, render, show, click and
 * dislike events go to the AdAdapter reporting methods.
 */
package com.jalnotra.adapter.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.utils.AdUtils;

import java.util.List;

public class TtBannerAdapter extends AdAdapter implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener
{
    private int expressWidth;
    private int expressHeight;
    private float density;
    private Context context;
    private RelativeLayout adContainer;

    @Override
    protected final void initAdapter(Context ctx)
    {
        AdUtils.log("initAdapter AdTTAdBannerAdapter");
        this.context = ctx;
        this.adContainer = new RelativeLayout(ctx);
        // Density scales the 320 by 50 size to pixels for the container, so at density 3.0 it
        // becomes 960 by 150.
        this.density = (float) AdUtils.getDensity(ctx);
        this.expressWidth = 320;
        this.expressHeight = 50;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (this.expressWidth * this.density), (int) (this.expressHeight * this.density));
        this.adContainer.setLayoutParams(params);
    }

    @Override
    public final void loadAd(Context ctx, Bundle args)
    {
        try
        {
            if (!AdUtils.hasClass("com.bytedance.sdk.openadsdk.TTNativeExpressAd"))
            {
                super.onAdFailed("com.bytedance.sdk.openadsdk.TTNativeExpressAd not found");
                return;
            }
            String appId = args.getString("appId");
            String posId = args.getString("posId");
            initSdk(ctx, appId);
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            TTAdNative adNative = ttAdManager.createAdNative(ctx);
            // The accepted size is given unscaled, as 320 by 50, while the container uses the
            // density-scaled size. One ad is requested.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .build();
            adNative.loadBannerExpressAd(adSlot, this);
        }
        catch (Throwable e)
        {
            e.printStackTrace();

            super.onAdFailed("com.bytedance.sdk.openadsdk.TTNativeExpressAd not found");
        }

    }

    @Override
    public final View getAdView()
    {
        return adContainer;
    }

    //事件回调
    @Override
    public void onError(int code, String message)
    {
        super.reportFail("TT error code=" + code + ";msg=" + message, true);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
    {
        try
        {
            // A null or empty list returns before reportLoaded, so nothing is reported. Only the
            // first ad is used.
            if (ads == null || ads.size() == 0) return;
            TTNativeExpressAd ad = ads.get(0);
            ad.setExpressInteractionListener(this);
            ad.render();
            //dislike设置
            bindDislike(ad);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // This runs after the try block, so loaded is reported even when render or bindDislike
        // threw.
        super.reportLoaded(true);
    }

    @Override
    public void onAdClicked(View view, int type)
    {
        super.onAdClicked(null, null, 888.0F, 888.0F);
    }

    @Override
    public void onAdShow(View view, int type)
    {
        super.reportShow(true);
    }

    @Override
    public void onRenderFail(View view, String msg, int code)
    {
        super.reportFail(msg, true);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height)
    {
        try
        {
            // The rendered view is added centred at the scaled container size, and the width and
            // height passed in are not used.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (this.expressWidth * this.density), (int) (this.expressHeight * this.density));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.adContainer.addView(view, params);
            super.reportRendered(true);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void bindDislike(TTNativeExpressAd ad)
    {
        // Casts the stored Context to Activity. A non-Activity context throws here, and the
        // exception is caught in onNativeExpressAdLoad.
        ad.setDislikeCallback((Activity) this.context, new TTAdDislike.DislikeInteractionCallback()
        {
            @Override
            public void onSelected(int position, String value)
            {
                try
                {
                    // Reports the close, then removes the ad's express view from the container.
                    // Cancelling the dislike does nothing.
                    TtBannerAdapter.super.onAdClosed();
                    adContainer.removeView(ad.getExpressAdView());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel()
            {
            }
        });
    }
}
