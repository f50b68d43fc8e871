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
import com.jalnotra.utils.AdUtils;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TTNativeExpressAdapter extends AdAdapter implements TTAdNative.NativeExpressAdListener
{
	private ArrayList<HashMap<String, Object>> adItems = new ArrayList<>();
	private Context context;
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
			// Checking for the class first means that, without the SDK, the adapter reports
			// failure and returns before any TT type is used.
			if(!AdUtils.hasClass("com.bytedance.sdk.openadsdk.TTNativeExpressAd")){
				super.onAdFailed("com.bytedance.sdk.openadsdk.TTNativeExpressAd not found");
        		return;
			}
			String appId = param.getString("appId");
			String posId = param.getString("posId");

			initSdk(context, appId);
			TTAdManager adManager = TTAdSdk.getAdManager();
			TTAdNative mTTAdNative = adManager.createAdNative(context);
			// adConfig must be read before the slot is built, since it supplies the ad count and
			// accepted size.
			adConfig = (NativeAdListener)param.getSerializable("interface");
			mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
    				.setCodeId(posId).setAdCount(adConfig.getAdCount())
    				.setExpressViewAcceptedSize(adConfig.getAdWidth(),  adConfig.getAdHeight())
    				.setSupportDeepLink(true).build(), this);
		} catch (Throwable e) {
			e.printStackTrace();
			super.onAdFailed("com.bytedance.sdk.openadsdk.TTNativeExpressAd not found");
		}
	}
	
	@Override
	public final void setInteractionListener(final Object o, final AdNativeInteractionListener listener) {
		((TTNativeExpressAd)o).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onRenderSuccess(View view, float v, float v1) {
				if(listener!=null) {
					listener.onNativeViewRendered(view);
				}
			}

			@Override
			public void onRenderFail(View view, String s, int i) {
				if(listener!=null) {
					listener.onNativeViewRenderFailed(s);
				}
			}

			@Override
			public void onAdShow(View view, int i) {
				try {
					if(listener!=null) {
						listener.onNativeViewDisplayed(view);
					}
    				// The sufid parameter is appended only when getSufId returns non-zero. For
    				// example, sufId 3 gives "<impression url>&sufid=3", and 0 leaves the URL
    				// unchanged.
    				int sufId = 0;
    				sufId = getSufId(o);
    				if (null != adInfo) {
    					AdReporter.reportUrl(adInfo.getClickTrackUrl()+ (sufId==0?"":"&sufid="+sufId));
    				}
    			} catch (Throwable th) {
    				th.printStackTrace();
    			}
			}

			@Override
			public void onAdClicked(View view, int i) {
				try {
					if(listener!=null) {
						listener.onNativeViewClicked(view);
					}
    				int sufId = 0;
    				sufId = getSufId(o);
    				if (null != adInfo) {
    					AdReporter.reportUrl(adInfo.getCloseUrl() + (sufId==0?"":"&sufid="+sufId));
    				}
    			} catch (Throwable th) {
    				th.printStackTrace();
    			}
			}
		});
		((TTNativeExpressAd)o).setDislikeCallback((Activity)context, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int i, String s) {
				// With a null listener, a dislike neither removes the view nor reports a close.
				// Removal errors, such as a view with no parent, are swallowed so onAdClosed still
				// fires.
				if(listener!=null){
					try {
						View v = ((TTNativeExpressAd)o).getExpressAdView();
						ViewGroup parent = (ViewGroup) v.getParent();
						parent.removeView(v);
					}
					catch (Throwable th) {
						th.printStackTrace();
					}
					listener.onAdClosed(((TTNativeExpressAd)o).getExpressAdView());
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onError(int i, String s) {
		super.onAdFailed("TT error code=" + i + ";msg=" + s);
	}

	@Override
	public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
		try {
			for(TTNativeExpressAd view : list) {
				HashMap<String, Object> adResult = new HashMap<String, Object>();
				adResult.put("nativeView", view.getExpressAdView());
				adResult.put("adItem", view);
				// Type 4 tags each entry as an express ad.
				adResult.put("adType", 4);
				adItems.add(adResult);
				// Render results arrive through the listener installed in setInteractionListener.
				view.render();
			}
			super.onAdsLoaded(adItems);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	@Override
	public final void destroyAd() {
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
