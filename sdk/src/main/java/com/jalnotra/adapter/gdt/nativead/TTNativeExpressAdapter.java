/*
 * Loads template-style native ads through the TTAdSdk classes and hands them to the AdAdapter base
 * class. loadAd initializes the SDK with the bundle's appId and requests ads for posId, using the
 * count and size from the NativeAdListener in the bundle, with this object as the callback.
 * onNativeExpressAdLoad wraps each returned ad in a map, starts its rendering and passes the list
 * to onAdsLoaded, while onError reports failure. setInteractionListener forwards render, show,
 * click and dislike events to the caller's listener and reports tracking URLs. destroyAd destroys
 * every stored ad.
 */
package com.jalnotra.adapter.gdt.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalnotra.AdReporter;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.data.NativeAdListener;
import com.jalnotra.open.AdViewNativeType;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TTNativeExpressAdapter extends AdAdapter implements TTAdNative.NativeExpressAdListener
{
	/**
	 * onNativeExpressAdLoad appends to this list and destroyAd walks it; each entry holds the view
	 * under "nativeView", the ad under "adItem" and the type under "adType".
	 */
	private ArrayList<HashMap<String, Object>> adItems = new ArrayList<>();
	/**
	 * Set in loadAd and later cast to Activity in setInteractionListener, so loadAd must run first
	 * with an Activity context.
	 */
	private Context context;
	/**
	 * Read from the "interface" bundle entry; supplies the ad count and the accepted width and
	 * height for the request.
	 */
	private NativeAdListener adConfig;

	@Override
	public final View getAdView(){return null;}

	@Override
	protected final void initAdapter(Context context){
		AdUtils.log("initAdapter AdTTAdNativeAdapter");
	}

	@Override
	public final void loadAd(Context context, Bundle param){
		//load ad
		try {
			this.context = context;
			// Checking by class name lets the adapter report a failure instead of throwing when
			// the SDK is absent at runtime.
			if(!AdUtils.hasClass("com.bytedance.sdk.openadsdk.TTNativeExpressAd")){
				super.onAdFailed("com.bytedance.sdk.openadsdk.TTNativeExpressAd not found");
        		return;
			}
			String appId = param.getString("appId");
			String posId = param.getString("posId");

			initSdk(context, appId);
			TTAdManager adManager = TTAdSdk.getAdManager();
			TTAdNative adNative = adManager.createAdNative(context);
			// The bundle must carry a Serializable NativeAdListener under "interface"; if it is
			// missing, the null dereference below is caught and reported through onAdFailed.
			adConfig = (NativeAdListener)param.getSerializable("interface");
			// Results arrive asynchronously on this object through onNativeExpressAdLoad or
			// onError.
			adNative.loadNativeExpressAd(new AdSlot.Builder()
    				.setCodeId(posId).setAdCount(adConfig.getAdCount())
    				.setExpressViewAcceptedSize(adConfig.getAdWidth(),  adConfig.getAdHeight())
    				.setSupportDeepLink(true).build(), this);
		} catch (Throwable e) {
			e.printStackTrace();
			super.onAdFailed("com.bytedance.sdk.openadsdk.TTNativeExpressAd not found");
		}
	}
	
	/**
	 * ad must be a TTNativeExpressAd, such as an "adItem" value from the loaded maps.
	 */
	@Override
	public final void setInteractionListener(final Object ad, final AdNativeInteractionListener listener) {
		((TTNativeExpressAd)ad).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onRenderSuccess(View view, float width, float height) {
				if(listener!=null) {
					listener.onNativeViewRendered(view);
				}
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				if(listener!=null) {
					listener.onNativeViewRenderFailed(msg);
				}
			}

			@Override
			public void onAdShow(View view, int type) {
				try {
					if(listener!=null) {
						listener.onNativeViewDisplayed(view);
					}
    				// A sufId of 0 leaves the URL unchanged; any other value, e.g. 3, appends
    				// "&sufid=3".
    				int sufId = getSufId(ad);
    				if (null != adInfo) {
    					AdReporter.reportUrl(adInfo.getClickTrackUrl()+ (sufId==0?"":"&sufid="+sufId));
    				}
    			} catch (Throwable th) {
    				th.printStackTrace();
    			}
			}

			@Override
			public void onAdClicked(View view, int type) {
				try {
					if(listener!=null) {
						listener.onNativeViewClicked(view);
					}
    				int sufId = getSufId(ad);
    				if (null != adInfo) {
    					AdReporter.reportUrl(adInfo.getCloseUrl() + (sufId==0?"":"&sufid="+sufId));
    				}
    			} catch (Throwable th) {
    				th.printStackTrace();
    			}
			}
		});
		((TTNativeExpressAd)ad).setDislikeCallback((Activity)context, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value) {
				// With a null listener nothing happens, and the view stays attached. Otherwise the
				// view is detached first; a failure such as a missing parent is caught, and
				// onAdClosed is still called.
				if(listener!=null){
					try {
						View adView = ((TTNativeExpressAd)ad).getExpressAdView();
						ViewGroup parent = (ViewGroup) adView.getParent();
						parent.removeView(adView);
					}
					catch (Throwable th) {
						th.printStackTrace();
					}
					listener.onAdClosed(((TTNativeExpressAd)ad).getExpressAdView());
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onError(int code, String message) {
		// Code and message are folded into one string, e.g. code 5 and message "x" give "TT error
		// code=5;msg=x".
		super.onAdFailed("TT error code=" + code + ";msg=" + message);
	}

	@Override
	public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
		try {
			for(TTNativeExpressAd ad : list) {
				HashMap<String, Object> adResult = new HashMap<String, Object>();
				adResult.put("nativeView", ad.getExpressAdView());
				adResult.put("adItem", ad);
				adResult.put("adType", AdViewNativeType.NATIVE_TEMPLATE);
				adItems.add(adResult);
				// Render results arrive through the listener installed in setInteractionListener.
				ad.render();
			}
			// Called once with the whole list, after every ad in this batch has been asked to
			// render.
			super.onAdsLoaded(adItems);
		} catch (Throwable th) {
			// An exception inside the loop skips onAdsLoaded, so no load result is reported for
			// that batch.
			th.printStackTrace();
		}
	}

	@Override
	public final void destroyAd() {
		// The base class is destroyed before the stored ads.
		super.destroyAd();
		try {
			// Every loaded ad is destroyed; with none loaded, nothing is.
			for (HashMap<String, Object> map : adItems) {
				((TTNativeExpressAd) map.get("adItem")).destroy();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
}
