/*
 * Wraps one native ad as an ad-source object plus the text, image and video fields that callers
 * read. Rendering, video control, video-status reporting and listener registration all forward
 * that object to the AdAdapter controller. Impression reporting branches on the type string and
 * may first fire the tracker's URL with an optional sufid suffix. Callers must set the controller,
 * type and ad object through the setters before calling the behaviour methods. The report and
 * listener methods catch every Throwable and print it, so a missing or wrongly typed field makes
 * the call silently do nothing.
 */
package com.jalnotra.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.XAdNativeResponse;
import com.jalnotra.AdReporter;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.adapter.gdt.nativead.BidNativeAdapter;
import com.jalnotra.open.NativeAd;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;
import com.jalnotra.utils.AdUtils;

import java.util.List;

public final class NativeAdImpl implements NativeAd {

	/**
	 * Ad-source object passed back to the controller. Every forwarding method skips its call while
	 * this is null.
	 */
	private Object adObject;
	private String title;
	private String appName;
	private String secDescription;
	private int duration; //time
	private String videoUrl;
	private String adImage;
	private String iconUrl;
	private int iconWidth;
	private int iconHeight;
	private List<String> imageList;
	private int imageWidth;
	private int imageHeight;
	private String adIcon;
	private String adFlagIcon ;
	private String adFlagLogo ;
	
	private String preImgUrl;
	private String endHtml;
	
	/**
	 * Compared with AdAdapter.SOURCE_GDT, AdAdapter.SOURCE_OWN and "1007". If it is null, the
	 * listener and report methods throw a NullPointerException that their catch blocks swallow.
	 */
	private String type;
	private int adType;
	private String engHtmlUrl;
	private AdAdapter controller;
	private AdSlot tracker;
	/**
	 * Zero adds nothing to the tracker URL. Any other value is appended as "&sufid=" plus the
	 * number, so 7 yields "...&sufid=7".
	 */
	private int sufId;
	/**
	 * For SOURCE_OWN ads, the listener is attached to this view instead of to adObject.
	 */
	private View nativeView = null;
	
	/**
	 * 视频继续播放
	 */
	@Override
	public void videoResume() {
		// Only adObject is null-checked, so the controller must already be set whenever adObject
		// is non-null.
		if(adObject!=null) {
			controller.resumeVideo(adObject);
		}
	}
	
	/**
	 * 视频停止播放
	 */
	@Override
	public void videoStop() {
		if(adObject!=null) {
			controller.stopVideo(adObject);
		}
	}
	
	
	/* 
	 * 包含视频的时候使用，传入视频容器
	 */
	 @Override
	 public void renderVideoAd(ViewGroup container) {
		   AdUtils.log("renderNativeAd");
		   // The container is logged before the adObject check, so a null container throws here
		   // even when there is no ad object.
		   AdUtils.log(container.toString());
		   if(adObject!=null) {
			   controller.renderVideoAd(adObject, container);
		   }
	 }
	
	/* 
	 * 不包含视频的时候调用，传入整个大的ViewLayout，以及用于点击的View
	 */
	 @Override
	 public void renderNativeAd(ViewGroup container,List<View> clickViews) {
		   AdUtils.log("renderNativeAd");
		   AdUtils.log(container.toString());
		   if(adObject!=null) {
			   controller.renderNativeAd(adObject, container,clickViews);
		   }
	 } 
	
	@Override
	public void reportVideoStatus(Context context, int status) {
		try {
			if(adObject!=null) {
				// adObject must be an AdSettings for this path. Any other type throws
				// ClassCastException, which is printed, and nothing is reported.
				controller.reportVideoStatus(context, (AdSettings)adObject,status);
			}
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setInteractionListener(AdNativeInteractionListener listener) {
		try {
			if(listener!=null) {
				// Own-source ads register the listener on nativeView. All other sources register
				// it on the ad object.
				controller.setInteractionListener(type.equals(AdAdapter.SOURCE_OWN) ? nativeView : adObject, listener);
			}
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportClick(View view, int x, int y) {
		try {
			if(adObject == null) {
				AdUtils.log("object is null");
				return;
			}
			if(type.equals(AdAdapter.SOURCE_GDT)||type.equals(AdAdapter.SOURCE_OWN)) {
				// no click report is sent for these types
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportImpression(View view) {
		try {
			if(adObject == null) {
				AdUtils.log("object is null");
				return;
			}
			// For SOURCE_GDT the method returns without firing any URL.
			if(type.equals(AdAdapter.SOURCE_GDT)) {
				return;
			}else if(type.equals(AdAdapter.SOURCE_OWN)) {
				if(tracker != null) {
					// Fires the tracker's click-track URL, plus the sufid suffix when sufId is
					// non-zero. This is skipped when no tracker was set.
					AdReporter.reportUrl(tracker.getClickTrackUrl()+(sufId == 0 ? "" : "&sufid="+sufId));
				}
				((BidNativeAdapter)controller).handleDisplay(view, adObject);
				return;
			}else if(type.equals("1007")) {
				if(tracker != null) {
					AdReporter.reportUrl(tracker.getClickTrackUrl()+(sufId == 0 ? "" : "&sufid="+sufId));
				}
				((XAdNativeResponse)adObject).recordImpression(view);
			}
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setSufId(int sufId) {
		this.sufId = sufId;
	}

	public void setTracker(AdSlot tracker) {
		this.tracker = tracker;
	}

	@Override
	public View getNativeView() {
		return nativeView;
	}

	@Override
	public String getdAppName() {
		return appName;
	}

	@Override
	public String getAdFlagIcon() {
		return adFlagIcon;
	}

	@Override
	public String getAdFlagLogo() {
		return adFlagLogo;
	}

	@Override
	public String getSec_description() {
		return secDescription;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getAdImage() {
		return adImage;
	}

	@Override
	public String getAdIcon() {
		return adIcon;
	}

	@Override
	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public String getPreImgUrl() {
		return preImgUrl;
	}

	@Override
	public String getEndHtml() {
		return endHtml;
	}

	@Override
	public String getEngHtmlUrl() {
		return engHtmlUrl;
	}
	
	@Override
	public List<String> getImageList() {
		return imageList;
	}

	@Override
	public int getImageWidth() {
		return imageWidth;
	}

	@Override
	public int getImageHeight() {
		return imageHeight;
	}

	@Override
	public int getIconWidth() {
		return iconWidth;
	}
	
	/**
	 * Returns the value stored by setIconHeight.
	 */
	@Override
	public int getIconHieght() {
		return iconHeight;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAdFlagIcon(String adFlagIcon) {
		this.adFlagIcon = adFlagIcon ;
	}

	public void setAdFlagLogo(String adFlagLogo) {
		this.adFlagLogo = adFlagLogo ;
	}

	public void setSecDescription(String secDescription) {
		this.secDescription = secDescription;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public void setAdIcon(String adIcon) {
		this.adIcon = adIcon;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPreImgUrl(String preImgUrl) {
		this.preImgUrl = preImgUrl;
	}

	public void setEndHtml(String endHtml) {
		this.endHtml = endHtml;
	}
	
	public void setEngHtmlUrl(String engHtmlUrl) {
		this.engHtmlUrl = engHtmlUrl;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}
	
	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setNativeView(View nativeView) {
		this.nativeView = nativeView;
	}
	
	/**
	 * The list reference is kept as passed, so later changes by the caller show through
	 * getImageList.
	 */
	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public void setAdObject(Object adObject) {
		this.adObject = adObject;
	}

	/**
	 * Every forwarding method needs this set, and reportImpression also casts it for own-source
	 * ads.
	 */
	public void setController(AdAdapter controller) {
		this.controller = controller;
	}

	public void setType(String type) {
		this.type = type;
	}
}
