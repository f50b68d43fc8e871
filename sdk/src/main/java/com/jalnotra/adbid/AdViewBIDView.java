/*
 * Shows a banner ad in a RelativeLayout and refreshes it on a single-thread scheduler. requestAd
 * queues a ScheduleTask. That task builds the request info with initApplyBean, turns it into a
 * query string with getApplyInfoContent and queues an AdRequestTask with it and
 * AdViewUtils.applyUrl. handlerMsgs answers a message whose what is 0 by posting an AdDisplayTask,
 * which builds the layout with initLayout, fills in picture and text, and starts the next cycle.
 * The isSchedule flag, read and written on both the UI and scheduler threads, keeps one cycle
 * pending per view; hasWindow ends cycles while the window is gone. Touches go through onTouch,
 * which sends a click report and opens the ad's link or download.
 */
package com.jalnotra.adbid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.gif.GifImageView;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.obj.AdRequestInfo;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.util.AdViewUtils;
import com.jalnotra.util.RotateAnimation;
import com.jalnotra.utils.AdUtils;
import com.kyview.DownloadService;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdViewBIDView extends KyAdBaseView implements View.OnTouchListener {
	/**
	 * Of these size codes, only BANNER_AUTO is used in this file, as the banner type passed to
	 * initApplyBean.
	 */
	public static final int BANNER_AUTO = 0;
	public static final int BANNER_320X50 = 1;
	public static final int BANNER_480X75 = 2;
	public static final int BANNER_728X90 = 3;
	/**
	 * Vertical slide distance for the title/subtitle switch, in pixels. AdDisplayTask sets it to
	 * adHeight - 1 before a subtitle animation starts, and TextSwitchListener reads it on every
	 * step.
	 */
	public int ANIM_OFF = 30;

	private AdRequestInfo applyAdBean = null;
	/**
	 * Filled only for ad type 3, with the bytes of the first full-screen picture.
	 */
	public byte[] bitmapBuffer = null;
	/**
	 * Set to adHeight whenever an icon stream loads for ad types 1 and 2.
	 */
	private int iconSize = 0;
	private Context context = null;
	private long rotateTime;
	private String appId;
	/**
	 * Picture or icon stream fetched in createBitmap and handed to the GifImageView in
	 * AdDisplayTask. Null means no image, which also moves the title to the left edge in
	 * initLayout.
	 */
	private InputStream gifIs = null;

	/**
	 * Seconds between cycles. The fifth constructor and setReFreshTime(-1) set -1, and then
	 * ScheduleTask returns without requesting; isSchedule stays set, so later requestAd calls
	 * return at once.
	 */
	private int reFreshTime = 30;
	private boolean isOpenAnim = false;
	/**
	 * Cleared only when the window becomes GONE; INVISIBLE leaves it unchanged.
	 */
	private boolean hasWindow = false;
	/**
	 * Stays true until requestAd gets a nonzero delay. While it is true, the window becoming
	 * visible starts no request, so the constructor's first request is not doubled.
	 */
	private boolean isFirst = true;
	/**
	 * Shared between the UI thread and the scheduler thread; see requestAd.
	 */
	private boolean isSchedule = false;
	public boolean closeAble = true;
	/**
	 * Counts handled messages while isOpenAnim is on; odd and even values choose the rotation
	 * direction in applyRotation.
	 */
	private int count = 1;
	/**
	 * The first two constructors set 996 and the fifth takes the caller's value. initApplyBean
	 * maps 997, 998 and 996 to request types 0, 1 and 2; any other value leaves the request type
	 * unset.
	 */
	private int requestType = 998;
	/**
	 * One-thread executor; ScheduleTask and requestAd create a new one whenever it is null or
	 * terminated.
	 */
	public ScheduledExecutorService scheduler;
	/**
	 * Created by every constructor. ScheduleTask adds this view the first time it sends a request
	 * while the screen is unlocked; its presence then selects the locked-screen back-off.
	 */
	public ArrayList schedulerList = null;

	/**
	 * One step of the refresh cycle, run on the scheduler thread. It requests now, retries later
	 * or ends the cycle. delay is the interval that led here and is reused for retries and
	 * back-off.
	 */
	final class ScheduleTask implements Runnable {
		private int delay = 0;

		public ScheduleTask(int delay) {
			this.delay = delay;
		}

		public void run() {
			// Gives the schedule calls below a live executor even if the old one was shut down.
			if (scheduler == null || scheduler.isTerminated()) {
				scheduler = Executors.newScheduledThreadPool(1);
			}
			// No window: the cycle ends and the flag is cleared, so the next visibility change can
			// start another.
			if (!hasWindow) {
				isSchedule = false;
				return;
			}
			// Refresh is off (-1). Returning here keeps isSchedule set.
			if (delay == -1) {
				return;
			}
			if (!AdUtils.isNetworkAvailable(context)) {
				// Offline: retry after the same delay, or after 15 s when delay is 0 or less. The
				// first request (delay 0) therefore waits 15 s, then RefreshTask(15) calls
				// requestAd(15).
				int retryDelay = delay <= 0 ? 15 : delay;
				scheduler.schedule(new RefreshTask(retryDelay), retryDelay, TimeUnit.SECONDS);
			} else {
				if (AdViewUtils.isScreenLocked(context)) {
					AdUtils.logInfo("isScreenLocked");
					if (schedulerList.contains(AdViewBIDView.this)) {
						// Locked screen for a view that has already requested: the wait doubles
						// each time, e.g. 30 s, then 60 s, then 120 s, until the screen is
						// unlocked.
						scheduler.schedule(new ScheduleTask(delay << 1), delay << 1, TimeUnit.SECONDS);
					} else {
						for (int i = 0; i < schedulerList.size(); i++) {
							if (((KyAdBaseView) schedulerList.get(i)).equals(AdViewBIDView.this)) {
								((AdViewBIDView) schedulerList.get(i)).scheduler.shutdownNow();
								schedulerList.remove(i);
							}
						}
						// A view that has not requested yet checks again after 15 s.
						scheduler.schedule(new RefreshTask(15), 15, TimeUnit.SECONDS);
					}
				} else {
					// Each request builds fresh request info, with a new timestamp and token.
					// Spaces are stripped from the query string before it is queued with no delay.
					if (!schedulerList.contains(AdViewBIDView.this)) {
						schedulerList.add(AdViewBIDView.this);
					}
					initApplyBean(requestType, BANNER_AUTO, 1, isTestMode);
					scheduler.schedule(new AdRequestTask(getApplyInfoContent(applyAdBean).replace(" ", ""),
							AdViewUtils.applyUrl), 0, TimeUnit.SECONDS);
				}
			}
		}
	}

	/**
	 * Deferred retry: starts a new cycle with the same delay. A nonzero delay also ends the
	 * first-cycle state.
	 */
	final class RefreshTask implements Runnable {
		private int delay = -1;

		public RefreshTask(int delay) {
			this.delay = delay;
		}

		public void run() {
			// The cycle that scheduled this task ends here, so the new one is not refused.
			isSchedule = false;
			requestAd(delay);
		}
	}

	/**
	 * Stores the size code and calls calcAdSize before the first request, which runs at once with
	 * delay 0. isTestMode in KyAdBaseView is static, so the flag from the most recently built view
	 * applies to all views.
	 */
	public AdViewBIDView(Context context, String keyAdView, int adSize, boolean isTestMode) {
		super(context);
		this.adSize = adSize;
		calcAdSize();
		gifIs = null;
		requestType = 996;
		KyAdBaseView.isTestMode = isTestMode;
		this.context = context;
		appId = keyAdView;
		hasWindow = true;
		isFirst = true;
		if (schedulerList == null) {
			schedulerList = new ArrayList<AdViewBIDView>();
		}
		requestAd(0);
	}

	/**
	 * Same as the first constructor, but calls AdViewUtils.setServerUrl(true) before sizing.
	 */
	public AdViewBIDView(Context context, String keyAdView, String keyViewRelativeLayout, int adSize,
			boolean isTestMode) {
		super(context);
		this.adSize = adSize;
		AdViewUtils.setServerUrl(true);
		calcAdSize();
		gifIs = null;
		requestType = 996;
		KyAdBaseView.isTestMode = isTestMode;
		this.context = context;
		appId = keyAdView;
		hasWindow = true;
		isFirst = true;
		if (schedulerList == null) {
			schedulerList = new ArrayList<AdViewBIDView>();
		}
		requestAd(0);
	}

	/**
	 * Uses size code 0 and refresh time -1. Once the first ad is shown, or its request fails,
	 * requestAd(-1) ends the cycle, so no further requests run unless setReFreshTime is called.
	 */
	public AdViewBIDView(Context context, String keyAdView, int type, boolean isTestMode, int reserved) {
		super(context);
		this.adSize = 0;
		calcAdSize();
		gifIs = null;
		requestType = type;
		reFreshTime = -1;
		hasWindow = true;
		if (schedulerList == null) {
			schedulerList = new ArrayList<AdViewBIDView>();
		}
		KyAdBaseView.isTestMode = isTestMode;
		this.context = context;
		appId = keyAdView;
		requestAd(0);
	}

	/**
	 * At most one cycle is pending per view. isSchedule blocks new ones until ScheduleTask finds
	 * no window, a RefreshTask runs, the request fails or AdDisplayTask finishes. Any nonzero
	 * delay ends the first cycle, which lets visibility changes trigger refreshes.
	 */
	private void requestAd(int delay) {
		if (delay != 0)
			isFirst = false;
		if (isSchedule)
			return;
		if (scheduler == null || scheduler.isTerminated()) {
			scheduler = Executors.newScheduledThreadPool(1);
		}
		// With delay 0 the check runs at once on the scheduler thread, and the calling thread does
		// not wait for it.
		scheduler.schedule(new ScheduleTask(delay), delay, TimeUnit.SECONDS);
		isSchedule = true;
	}

	public void setOpenAnim(boolean open) {
		isOpenAnim = open;
	}

	/**
	 * 
	 * @param timeSecond
	 *            取值 >= 0 < 15 为 15秒 <br/>
	 *            = -1 待机 <br/>
	 *            < -1 为 15 秒
	 */
	public void setReFreshTime(int timeSecond) {
		// Examples: 5 becomes 15, 40 stays 40, -1 stays -1 (refresh off), -7 becomes 15. The value
		// is read when a cycle ends, so a change applies from the next cycle.
		timeSecond = timeSecond >= 0 && timeSecond < 15 ? 15 : timeSecond;
		timeSecond = timeSecond < -1 ? 15 : timeSecond;
		reFreshTime = timeSecond;
	}

	/**
	 * 关闭广告按钮 默认true
	 * 
	 * @param closeAble
	 */
	public void setShowCloseBtn(boolean closeAble) {
		// Read by addCloseBtn each time an ad is shown, so a change takes effect with the next ad.
		this.closeAble = closeAble;
	}

	private String getApplyInfoContent(AdRequestInfo infoBean) {
		// Produces "bi=<package>&an=<app name>&...&du=<uptime>". Values are appended as returned,
		// and a null getter adds the text "null". Only latitude and longitude were URL-encoded in
		// initApplyBean; ScheduleTask removes spaces afterwards.
		StringBuilder applyInfoContent = new StringBuilder("bi=");
		applyInfoContent.append(infoBean.getPackageName()).append("&");
		applyInfoContent.append("an=").append(infoBean.getAppName()).append("&");
		applyInfoContent.append("aid=").append(infoBean.getAppId()).append("&");
		applyInfoContent.append("sv=").append(infoBean.getSortOrder()).append("&");
		applyInfoContent.append("cv=").append(infoBean.getFlags()).append("&");
		applyInfoContent.append("sy=").append(infoBean.getConfigVersion()).append("&");
		applyInfoContent.append("st=").append(infoBean.getBannerType()).append("&");
		applyInfoContent.append("as=").append(infoBean.getAdSize()).append("&");
		applyInfoContent.append("ac=").append(infoBean.getAdCount()).append("&");
		applyInfoContent.append("tm=").append(infoBean.getTestMode()).append("&");
		applyInfoContent.append("se=").append(infoBean.getOperator()).append("&");
		applyInfoContent.append("ti=").append(infoBean.getTime()).append("&");
		applyInfoContent.append("ud=").append(infoBean.getDeviceId()).append("&");
		applyInfoContent.append("to=").append(infoBean.getToken()).append("&");
		applyInfoContent.append("re=").append(infoBean.getScreenSize()).append("&");
		applyInfoContent.append("ro=").append(infoBean.getRequestType()).append("&");
		applyInfoContent.append("dt=").append(infoBean.getModel()).append("&");
		applyInfoContent.append("db=").append(infoBean.getBrand()).append("&");
		applyInfoContent.append("lat=").append(infoBean.getLatitude()).append("&");
		applyInfoContent.append("lon=").append(infoBean.getLongitude()).append("&");
		applyInfoContent.append("nt=").append(infoBean.getCarrier()).append("&");
		applyInfoContent.append("src=").append(infoBean.getAdSource()).append("&");
		applyInfoContent.append("du=").append(infoBean.getUptime());

		return applyInfoContent.toString();
	}

	/**
	 * isMissTouch is 0 for a normal click and 1 for a touch near the edge, and is sent as ca. With
	 * no network, or if the manifest lacks the com.kyview.AdviewWebView activity or the
	 * com.kyview.DownloadService service, a toast is shown and nothing is reported or opened.
	 */
	private void clickEvent(int isMissTouch) {
		if (!AdUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		PackageManager pm = context.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(context.getPackageName(), "com.kyview.AdviewWebView"),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "请在AndroidManifest中添加com.kyview.AdviewWebView声明", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			pm.getServiceInfo(new ComponentName(context.getPackageName(), "com.kyview.DownloadService"),
					PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "请在AndroidManifest中添加com.kyview.DownloadService声明", Toast.LENGTH_SHORT).show();
			return;
		}
		// The click report runs on its own thread, with mon_c as the monitor link.
		new Thread(new UrlRequestTask(getContent(adsBean, applyAdBean, adsBean.getMon_c(), isMissTouch), AdViewUtils.clickUrl,
				false)).start();
		// Source 2: action 1 opens the link in a browser, action 2 starts DownloadService with the
		// link, package, icon and app name, and other actions open nothing. Source 4 opens
		// nothing; every other source opens the link.
		if (adsBean.getAdSource() == 2) {
			switch (adsBean.getAdAct()) {
			case 1:
				openWebBrowser(context, adsBean.getAdLink());
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(context, DownloadService.class);
				intent.putExtra("adview_url", adsBean.getAdLink());
				intent.putExtra("package", adsBean.getdPackageName());
				intent.putExtra("appicon", adsBean.getdAppIcon());
				intent.putExtra("appname", adsBean.getdAppName());
				context.startService(intent);
				break;
			}
		} else if (adsBean.getAdSource() != 4) {
			openWebBrowser(context, adsBean.getAdLink());
		}
	}

	/**
	 * Builds the query string for click and display reports. infoBean is first stamped with the
	 * current time in seconds, the same value sent as ti, before getMd5Token is called on it. Any
	 * exception makes the result null, and that null is what the caller passes on.
	 */
	private String getContent(AdsBean adsBean, AdRequestInfo infoBean, String monitorLink, int isMissTouch) {
		String content = null;
		long times = System.currentTimeMillis() / 1000l;
		infoBean.setTime(String.valueOf(times));
		try {
			StringBuilder requestParams = new StringBuilder("adi=");
			requestParams.append(adsBean.getIdAd()).append("&");
			requestParams.append("ai=").append(adsBean.getAdInfo()).append("&");
			requestParams.append("bi=").append(infoBean.getPackageName()).append("&");
			requestParams.append("sv=").append(infoBean.getSortOrder()).append("&");
			requestParams.append("st=").append(infoBean.getBannerType()).append("&");
			requestParams.append("cv=").append(infoBean.getFlags()).append("&");
			requestParams.append("aid=").append(infoBean.getAppId()).append("&");
			requestParams.append("sy=").append(infoBean.getConfigVersion()).append("&");
			requestParams.append("as=").append(infoBean.getAdSize()).append("&");
			requestParams.append("tm=").append(infoBean.getTestMode()).append("&");
			requestParams.append("se=").append(infoBean.getOperator()).append("&");
			requestParams.append("ud=").append(infoBean.getDeviceId()).append("&");
			requestParams.append("ti=").append(times).append("&");
			requestParams.append("to=").append(getMd5Token(infoBean)).append("&");
			requestParams.append("ro=").append(infoBean.getRequestType()).append("&");
			requestParams.append("src=").append(adsBean.getAdSource()).append("&");
			requestParams.append("sgt=").append(retAdBean.getServerAgent()).append("&");
			requestParams.append("agt=").append(retAdBean.getAgt());

			// Only clicks send ca; reportImpression passes -1.
			if (isMissTouch != -1) {
				requestParams.append("&");
				requestParams.append("ca=").append(isMissTouch);
			}
			// adl carries the URL-encoded ad log link when the server agent flag in retAdBean is
			// 1.
			if (retAdBean.getServerAgent() == 1) {
				requestParams.append("&");
				requestParams.append("adl=").append(URLEncoder.encode(adsBean.getAdLogLink()));
			}
			// With agt 1 the monitor link goes in agl; an ad without one sends none.
			if (retAdBean.getAgt() == 1 && monitorLink != null) {
				requestParams.append("&");
				requestParams.append("agl=").append(URLEncoder.encode(monitorLink));
			}
			content = requestParams.toString();
		} catch (Exception e) {
			content = null;
		}
		return content;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Back to visible after the first cycle: start a refresh after reFreshTime seconds.
		// requestAd ignores this while a cycle is still pending.
		if (visibility == View.VISIBLE) {
			hasWindow = true;
			if (!isFirst) {
				requestAd(reFreshTime);
			}
		} else if (visibility == View.GONE) {
			hasWindow = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = 0;
		int heightSpecSize = 0;
		widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// A known ad size caps the measured size with AT_MOST, so the view is never larger than
		// the ad.
		if (adWidth > 0)
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.AT_MOST);
		if (adHeight > 0)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Font sizes are in sp: 8 characters gives 18, 12 gives 16, 18 gives 14 and 25 gives 12.
	 */
	private void changeTextSize(TextView textView, int length) {
		if (length < 10) {
			textView.setTextSize(18);
		} else if (length > 9 && length <= 14) {
			textView.setTextSize(16);
		} else if (length > 14 && length <= 20) {
			textView.setTextSize(14);
		} else {
			textView.setTextSize(12);
		}
	}

	@Override
	public boolean createBitmap(Object picObj) {
		String[] picList = null;
		try {
			switch (adsBean.getAdType()) {
			case 0:
				if (adsBean != null && adsBean.getAdPic() != null) {
					picList = adsBean.getAdPic().split(",");
				}
				for (int i = 0; i < picList.length; i++) {
					picList[i] = new StringBuilder(String.valueOf(adsBean.getGetImageUrl())).append(picList[i])
							.toString();
				}
				// Only the first picture of the list is shown.
				gifIs = AdViewUtils.getInputStream(context, picList[0]);
				break;
			case 1:
			case 2:
				String picUrl = null;
				if (adsBean.getAdIcon() != null && !adsBean.getAdIcon().trim().equals("")) {
					picUrl = new StringBuilder(String.valueOf(adsBean.getGetImageUrl())).append(adsBean.getAdIcon())
							.toString();
				}
				gifIs = AdViewUtils.getInputStream(context, picUrl);
				if (gifIs != null) {
					iconSize = adHeight;
				}
				break;
			case 3:
				if (adsBean.getAdPic() != null && !adsBean.getAdPic().trim().equals("")) {
					String[] fullScreenPicList = adsBean.getAdPic().split(",");
					for (int i = 0; i < fullScreenPicList.length; i++) {
						fullScreenPicList[i] = new StringBuilder(String.valueOf(adsBean.getGetImageUrl()))
								.append(fullScreenPicList[i]).toString();
					}
					InputStream fullScreenIs = AdViewUtils.getInputStream(context, fullScreenPicList[0]);
					bitmapBuffer = input2byte(fullScreenIs);
					return true;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adsBean.getAdSource() == 2
				&& (adsBean.getAdType() == 1 || adsBean.getAdType() == 2)) {
			// Source 2 text ads may be shown without an icon.
			return true;
		} else {
			if (gifIs == null)
				return false;
		}
		return true;
	}

	/**
	 * 读取图片，可按指定宽高缩放并水平翻转
	 * 
	 * @param iconPath
	 * @param exType
	 *            是否水平翻转
	 * @return Bitmap
	 */
	private Bitmap getFinalBitmap(final String iconPath, final boolean exType, final int width, final int height) {
		// Scales to width x height when both are nonzero: a 100x50 bitmap aimed at 200x100 scales
		// by 2 on each axis. With exType set, the result is then mirrored horizontally. Exceptions
		// are swallowed, and whatever bitmap was reached is returned.
		Bitmap bitmap = null;
		if (iconPath == null) {
			return null;
		}
		try {
			InputStream is = AdViewUtils.getInputStream(context, iconPath);
			bitmap = getBitmap(is);
			if (width != 0 && height != 0 && bitmap != null) {
				float scaleWidth = ((float) width / bitmap.getWidth());
				float scaleHeight = ((float) height / bitmap.getHeight());
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				if (bitmap != null) {
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
			if (exType && bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(-1, 1); // 镜像水平翻转
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	@Override
	public void handlerMsgs(Message msg) {
		try {
			// A failed request ends the cycle too, so the next one is scheduled here.
			if (msg.what != 0) {
				isSchedule = false;
				requestAd(reFreshTime);
			}
			// No ad: both listeners get NO_FILL.
			if (adsBean == null) {
				if (null != bannerAdListener) {
					bannerAdListener.onConnectFailed(this, "NO_FILL");
				}
				if (onAdViewListener != null) {
					onAdViewListener.onAdRecieveFailed(this, "NO_FILL");
				}
				return;
			}
			// The first rotation only records the center (see applyRotation); later ads turn the
			// view out before the new content appears.
			if (isOpenAnim) {
				/* 动画过程 */
				applyRotation(AdViewBIDView.this, count, 0, -90f);
				count++;
			}
			switch (msg.what) {
			case 0:
				// The display runs 400 ms later, the same length as the rotation. The impression
				// is reported and listeners are notified at once, before the new views exist.
				postDelayed(new AdDisplayTask(adsBean), 400);
				reportImpression();
				if (onAdViewListener != null) {
					onAdViewListener.onAdRecieved(this);
				}
				if (null != bannerAdListener) {
					bannerAdListener.onReceivedAd(this);
				}
				break;

			case 1:
				// An empty reason becomes UNKNOW_ERROR, and a null obj becomes the text "null".
				String result = "";
				try {
					result = String.valueOf(msg.obj);
					result = result.equals("") ? "UNKNOW_ERROR" : result;
				} catch (Exception e) {
					result = e.toString();
					e.printStackTrace();
				} finally {
					if (null != bannerAdListener) {
						bannerAdListener.onConnectFailed(this, result);
					}
					if (onAdViewListener != null) {
						onAdViewListener.onAdRecieveFailed(AdViewBIDView.this, result);
					}
				}
				break;
			}
		} catch (Exception e) {
			// Any exception is reported to both listeners as its text.
			e.printStackTrace();
			if (null != bannerAdListener) {
				bannerAdListener.onConnectFailed(this, e.toString());
			}
			if (onAdViewListener != null) {
				onAdViewListener.onAdRecieveFailed(AdViewBIDView.this, e.toString());
			}
		}
	}

	/**
	 * Runs on the UI thread after postDelayed. It shows the adsBean it captured when posted and
	 * then starts the next cycle.
	 */
	final class AdDisplayTask implements Runnable {
		private AdsBean adsBean = null;

		public AdDisplayTask(AdsBean adsBean) {
			this.adsBean = adsBean;
		}

		private String title = null;
		private String subTitle = null;
		private GifImageView gifView = null;
		private TextView titleView = null;
		private TextView subTitleView = null;

		public void run() {
			// Clears the previous ad before building the new one.
			removeAllViews();
			HashMap<String, String> colorMap = getColorSet(1);
			View view = initLayout(adsBean, colorMap);
			// No banner layout exists for this ad type (3 is the interstitial's picture): the
			// cycle goes on to the next ad.
			if (view == null) {
				isSchedule = false;
				requestAd(reFreshTime);
				return;
			}
			// Added after the ad layout, so the close button is drawn above it.
			addCloseBtn(AdViewBIDView.this);
			// Fixed ids set in initLayout.
			gifView = (GifImageView) view.findViewById(10001);
			titleView = (TextView) view.findViewById(10002);
			subTitleView = (TextView) view.findViewById(10003);
			View icon = view.findViewById(10004);
			// Type 1 shows a title and a subtitle, type 2 only its text, and type 0 no text.
			switch (adsBean.getAdType()) {
			case 1:
				title = adsBean.getAdTitle();
				subTitle = adsBean.getAdSubTitle();
				break;
			case 2:
				title = adsBean.getAdText();
				break;
			default:
				break;
			}
			if (gifView != null && gifIs != null) {
				gifView.setGifImage(gifIs);
			}
			if (title != null && titleView != null && title.length() > 0) {
				changeTextSize(titleView, title.length());
				// Passes the pattern for {...} segments together with the keyword color from
				// colorMap.
				titleView.setText(AdViewUtils.changeTextColorCateg(title, "\\{([^\\}]*)\\}",
						null,
						Color.parseColor(colorMap.get("keyword"))));
				if (subTitle != null && subTitle.trim().length() > 0) {
					// The slide distance is the ad height minus one, so the text leaves the
					// visible strip.
					ANIM_OFF = adHeight - 1;
					/* 文字切换 */
					AnimationSet textSwitchAnim = setUserAnimation(0, 0, 0, 0 - ANIM_OFF, 1.0f, 0.0f, 300, 3000);
					textSwitchAnim.setAnimationListener(new TextSwitchListener(titleView, subTitleView, title,
							subTitle,
							Color.parseColor(colorMap.get("keyword")), 0, 0,
							0));
					titleView.setAnimation(textSwitchAnim);
					titleView.startAnimation(textSwitchAnim);
				}
			}
			// Normal end of the cycle; the next one waits reFreshTime seconds.
			isSchedule = false;
			requestAd(reFreshTime);
		}
	}

	/**
	 * 文字自动切换
	 */
	final class TextSwitchListener implements Animation.AnimationListener {
		private String text1 = null;
		private String text2 = null;
		private TextView textView;

		private int x, y, state;
		private int color;

		public TextSwitchListener(TextView textView, TextView subTitleView, String title, String subTitle, int color,
				int bgCor, int textCor,
				int fontST) {
			this.textView = textView;
			text1 = title;
			text2 = subTitle;
			x = y = state = 0;
			this.color = color;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			String finalText;
			AnimationSet anim = null;
			switch (state) {
			case 0:
				finalText = text2;
				state = 1;
				anim = setUserAnimation(x, x, y + ANIM_OFF, y, 0, 1.0f, 300, 100);
				// Font size is recomputed for each text's length.
				changeTextSize(textView, finalText.length());
				break;
			case 1:
				finalText = text2;
				state = 2;
				anim = setUserAnimation(x, x, y, y + ANIM_OFF, 1.0f, 0f, 300, 3100);
				changeTextSize(textView, finalText.length());
				break;
			case 2:
				finalText = text1;
				state = 3;
				anim = setUserAnimation(x, x, y - ANIM_OFF, y, 0, 1.0f, 300, 100);
				changeTextSize(textView, finalText.length());
				break;
			case 3:
				finalText = text1;
				state = 0;
				anim = setUserAnimation(x, x, y, y - ANIM_OFF, 1.0f, 0f, 300, 3100);
				changeTextSize(textView, finalText.length());
				break;
			default:
				finalText = "";
				break;
			}
			textView.setText(AdViewUtils.changeTextColorCateg(finalText, "\\{([^\\}]*)\\}",
					null, color));
			// Re-attaching this listener keeps the four-step loop going.
			anim.setAnimationListener(this);
			textView.setAnimation(anim);
			textView.startAnimation(anim);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Combines a translate and a fade with the same duration and start offset. (0, 0, 0,
	 * -ANIM_OFF, 1, 0, 300, 3000) waits 3 s, then moves up by ANIM_OFF while fading out over 300
	 * ms. Returns null if construction throws.
	 */
	private AnimationSet setUserAnimation(int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, float fromAlpha,
			float toAlpha, int time,
			int startOffset) {
		AnimationSet animationSet = null;
		try {
			animationSet = new AnimationSet(false);
			AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
			TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			alphaAnimation.setStartOffset(startOffset);
			alphaAnimation.setDuration(time);
			translateAnimation.setDuration(time);
			translateAnimation.setStartOffset(startOffset);
			animationSet.addAnimation(translateAnimation);
			animationSet.addAnimation(alphaAnimation);
		} catch (Exception e) {
		}
		return animationSet;
	}

	/** 上报一次展示 **/
	public void reportImpression() {
		if (adsBean == null) {
			return;
		}
		if (onAdViewListener != null) {
			onAdViewListener.onAdDisplayAd(AdViewBIDView.this);
		}
		if (adsBean.getAdSource() == 2) {
			new Thread(new Runnable() {
				public void run() {
					if (retAdBean != null) {
						if (retAdBean.getServerAgent() == 1 && adsBean.getAdLogLink() != null) {
							getResponse(adsBean.getAdLogLink(), "");
						}
						if (retAdBean.getAgt() == 1 && adsBean.getMon_s() != null) {
							getResponse(adsBean.getMon_s(), "");
						}
					}
				}

			}).start();
		} else {
			adsBean.getAdSource();
		}
		// The display report is always sent, with mon_s as the monitor link.
		new Thread(new UrlRequestTask(getContent(adsBean, applyAdBean, adsBean.getMon_s(), -1),
				AdViewUtils.displayUrl, false)).start();
	}

	/**
	 * Replaces applyAdBean with new request info on every call; clickEvent and reportImpression
	 * use the most recent one. The token is computed last, after every other field is set.
	 */
	public void initApplyBean(int requestType, int adType, int adCount, boolean isTestMode) {
		long timestamp = System.currentTimeMillis() / 1000l;
		String[] location = AdViewUtils.getLocation(context);
		applyAdBean = new AdRequestInfo();
		applyAdBean.setAppId(appId);
		applyAdBean.setAdCount(adCount);
		applyAdBean.setBannerType(adType);
		applyAdBean.setConfigVersion(0);
		applyAdBean.setFlags(0);
		applyAdBean.setCarrier(AdViewUtils.defaultNetType);
		applyAdBean.setAppName(AdUtils.getAppName(context));// 应用名称
		applyAdBean.setPackageName(context.getPackageName());// 包名
		applyAdBean.setDeviceId(AdViewUtils.getDeviceId(context));// imei
		applyAdBean.setOperator(AdViewUtils.getOperator(context));// 运营商
		applyAdBean.setTime(String.valueOf(timestamp));// 手机时间戳
		// 997, 998 and 996 map to 0, 1 and 2; any other code leaves the request type unset.
		if (requestType == 997) {
			applyAdBean.setRequestType(0);
		} else if (requestType == 998) {
			applyAdBean.setRequestType(1);
		} else if (requestType == 996) {
			applyAdBean.setRequestType(2);
		}
		applyAdBean.setBrand(AdViewUtils.getBrand());
		applyAdBean.setModel(AdViewUtils.getModel());// 设备名称
		applyAdBean.setAdSource(3);// app source
		applyAdBean.setSortOrder(AdViewUtils.getNetType(context));
		applyAdBean.setUptime(AdViewUtils.getUptime(context));
		// Location element 1 is the latitude and element 0 the longitude, both URL-encoded.
		// Without a location, both stay unset.
		if (location != null) {
			// Location element 1 is stored as the latitude and element 0 as the longitude.
			applyAdBean.setLatitude(URLEncoder.encode(location[1]));
			applyAdBean.setLongitude(URLEncoder.encode(location[0]));
		}
		if (!isTestMode) {
			applyAdBean.setTestMode(0);
		} else {
			applyAdBean.setTestMode(1);
		}
		// Width and height joined with x, e.g. 320 and 50 give "320x50".
		applyAdBean.setAdSize(new StringBuilder().append(adWidth).append("x").append(adHeight).toString());// reqSize
		int[] reqWh = AdUtils.getScreenSize(context, true, true);
		applyAdBean.setScreenSize(new StringBuilder().append(reqWh[0]).append("x").append(reqWh[1]).toString());
		applyAdBean.setToken(getMd5Token(applyAdBean));// md5Token
	}

	/**
	 * Builds the views for the ad type. It returns this view for type 0, where the picture fills
	 * the whole ad, and layoutBg for types 1 and 2; it returns null for any other type, including
	 * 3. Ids 10001 to 10009 are what AdDisplayTask and onTouch look up. Colors come from the ad's
	 * own strings or from the colorMap entries title, subtitle, icon, parent and behave.
	 */
	public View initLayout(Object picObj, HashMap<String, String> colorMap) {
		AdsBean adsBean = (AdsBean) picObj;
		if (adsBean == null) {
			return null;
		}
		setBackgroundDrawable(null);
		int defWidth = adWidth > 0 ? adWidth : LayoutParams.WRAP_CONTENT;

		LayoutParams titleParams = new LayoutParams(defWidth, LayoutParams.MATCH_PARENT);
		LayoutParams subTitleParams = new LayoutParams(defWidth, LayoutParams.WRAP_CONTENT);
		// Action button at 60% of the height with integer math: 50 gives 50/10*6 = 30, and 75
		// gives 7*6 = 42.
		LayoutParams actParams = new LayoutParams(adHeight / 10 * 6, adHeight / 10 * 6);
		LayoutParams bgParams = new LayoutParams(adWidth, adHeight);
		LayoutParams gifLayoutParams = new LayoutParams(adWidth, adHeight);
		LayoutParams iconLayoutParams = new LayoutParams(adHeight, adHeight);
		LayoutParams behaveParams = new LayoutParams(adHeight, adHeight);
		GifImageView gifView = new GifImageView(context);
		TextView titleView = new TextView(context);
		TextView subTitleView = new TextView(context);
		ImageView imageView = new ImageView(context);
		RelativeLayout layoutBg = new RelativeLayout(context);
		RelativeLayout layoutIcon = new RelativeLayout(context);
		RelativeLayout layoutBh = new RelativeLayout(context);

		bgParams.addRule(CENTER_IN_PARENT);
		gifLayoutParams.addRule(CENTER_IN_PARENT);

		gifView.setId(10001);
		titleView.setId(10002);
		subTitleView.setId(10003);
		imageView.setId(10004);
		layoutBg.setId(10005);
		layoutIcon.setId(10008);
		layoutBh.setId(10009);
		this.setId(10007);
		subTitleView.setVisibility(View.GONE);
		titleView.setTextSize(14);
		subTitleView.setTextSize(12);
		titleView.setMaxLines(2);
		subTitleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		subTitleView.setEllipsize(TextUtils.TruncateAt.END);
		if (adsBean.getAdTitleColor() != null && !adsBean.getAdTitleColor().equals("")) {
			titleView.setTextColor(Color.parseColor(adsBean.getAdTitleColor()));
		} else {
			titleView.setTextColor(Color.parseColor(colorMap.get("title")));
		}
		if (adsBean.getAdSubTitleColor() != null && !adsBean.getAdSubTitleColor().equals("")) {
			subTitleView.setTextColor(Color.parseColor(adsBean.getAdSubTitleColor()));
		} else {
			subTitleView.setTextColor(Color.parseColor(colorMap.get("subtitle")));
		}
		gifView.setImageType(GifImageView.ImageType.COVER);

		// 显示样式类型
		switch (adsBean.getAdType()) {
		case 0:
			gifView.setShowDimension(adWidth, adHeight);
			this.addView(gifView, gifLayoutParams);
			gifView.setOnTouchListener(AdViewBIDView.this);
			return this;

		case 1:
		case 2:
			if (null != gifIs) {
				if (adsBean.getAdBgColor() != null && !adsBean.getAdBgColor().equals("")) {
					layoutIcon.setBackgroundColor(Color.parseColor(adsBean.getAdBgColor()));

				} else {
					layoutIcon.setBackgroundColor(Color.parseColor(colorMap.get("icon")));
				}
			}
			if (adsBean.getAdBgColor() != null && !adsBean.getAdBgColor().equals("")) {
				layoutBg.setBackgroundColor(Color.parseColor(adsBean.getAdBgColor()));
			} else {
				layoutBg.setBackgroundColor(Color.parseColor(colorMap.get("parent")));
			}

			if (adsBean.getAdTitleColor() != null && !adsBean.getAdTitleColor().equals("")) {
				titleView.setTextColor(Color.parseColor(adsBean.getAdTitleColor()));
			} else {
				titleView.setTextColor(Color.parseColor(colorMap.get("title")));
			}

			if (adsBean.getAdSubTitleColor() != null && !adsBean.getAdSubTitleColor().equals("")) {
				subTitleView.setTextColor(Color.parseColor(adsBean.getAdSubTitleColor()));
			} else {
				subTitleView.setTextColor(Color.parseColor(colorMap.get("subtitle")));
			}

			if (adsBean.getAdBehaveBgColor() != null && !adsBean.getAdBehaveBgColor().equals("")) {
				layoutBh.setBackgroundColor(Color.parseColor(adsBean.getAdBehaveBgColor()));
			} else {
				layoutBh.setBackgroundColor(Color.parseColor(colorMap.get("behave")));
			}

			/* gif */
			LayoutParams iconParams = new LayoutParams((adHeight << 3) / 10, (adHeight << 3) / 10);
			gifView.setShowDimension((adHeight << 3) / 10, (adHeight << 3) / 10);
			layoutIcon.setGravity(Gravity.CENTER);
			layoutIcon.addView(gifView, iconParams);
			
			// The action icon is loaded from the class path, at the path getActIcon returns for
			// the ad's action.
			imageView.setBackgroundDrawable(new BitmapDrawable(this.getClass().getResourceAsStream(getActIcon(adsBean.getAdAct()))));
			imageView.setOnTouchListener(AdViewBIDView.this);
			actParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutBh.addView(imageView, actParams);
			behaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutBg.addView(layoutBh, behaveParams);
			titleParams.width = defWidth - adHeight;
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The title sits to the right of the icon container only when an icon was loaded.
			if (null != gifIs) {
				titleParams.addRule(RelativeLayout.RIGHT_OF, layoutIcon.getId());
			} else {
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			// For a 320x50 ad: left margin 5, title width 320-100-10 = 210 with an icon, or
			// 320-50-10 = 260 without.
			titleParams.setMargins(adWidth / 64, 0, 0, 0);
			if (null != gifIs) {
				titleParams.width = defWidth - (adHeight << 1) - adWidth / 32;
				subTitleParams.width = defWidth - (adHeight << 1) - adWidth / 32;
			} else {
				titleParams.width = defWidth - adHeight - adWidth / 32;
				subTitleParams.width = defWidth - adHeight - adWidth / 32;
			}
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			layoutBg.addView(layoutIcon, iconLayoutParams);
			layoutBg.addView(titleView, titleParams);			
			this.addView(layoutBg, bgParams);
			// Touches on the background are handled in onTouch's default branch, with a miss-touch
			// check.
			layoutBg.setOnTouchListener(AdViewBIDView.this);
			return layoutBg;

		default:
			break;

		}
		return null;
	}

	/**
	 *关闭广告按钮
	 * 
	 * @param rl
	 */
	private void addCloseBtn(RelativeLayout rl) {
		// Square button one third of the ad height (50 gives 16) at the right edge, vertically
		// centered, loaded from /assets/close_ad_btn.png on the class path.
		if (!closeAble) {
			return;
		}
		ImageView close = new ImageView(context);
		close.setId(10006);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getClass().getResourceAsStream("/assets/close_ad_btn.png"));

		close.setClickable(true);
		close.setOnTouchListener(this);
		close.setBackgroundDrawable(bitmapDrawable);

		LayoutParams lp = new LayoutParams(adHeight / 3, adHeight / 3);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(close, lp);
	}

	/**
	 * Shows an empty PopupWindow centered on the activity's decor view; the cast throws if context
	 * is not an Activity.
	 */
	private void createPopWindows(Context context) {
		PopupWindow pw = new PopupWindow(context);
		@SuppressWarnings("unused")
		View view = new View(context);
		pw.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// 10004 is the action button and always counts as a normal click, on ACTION_UP; it takes
		// the whole touch, so the layout behind it does not click too. The close button reports
		// only on ACTION_UP and returns before onAdClicked.
		switch (v.getId()) {
		case 10004:
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			clickEvent(0);
			break;
		case 10006:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (onAdViewListener != null) {
					onAdViewListener.onAdClosedAd(this);
				}
				break;
			default:
				break;
			}
			return false;
		// The picture view for type 0 and the background layout for types 1 and 2 land here. Each
		// event delivered here calls clickEvent with the result of the edge check.
		default:
			clickEvent(isMissTouch(event));
			break;
		}

		if (null != bannerAdListener) {
			bannerAdListener.onAdClicked(this);
		}
		// Returning false lets the touched view's own handling run.
		return false;
	}

	/**
	 * flag = 1 误点<br/>
	 * = 0 正常
	 * 
	 * @param event
	 * @return flag
	 */
	private int isMissTouch(MotionEvent event) {
		// A touch counts as normal only inside the central area. For a 320x50 view, x must be in
		// [20, 300] and y in [8, 41] after integer division. The event's coordinates are relative
		// to the touched view, but the bounds come from this view's size.
		int flag = 1;
		float x;
		float y;
		x = event.getX();
		y = event.getY();
		if (x >= this.getWidth() / 16 && x <= this.getWidth() * 15 / 16 && y >= this.getHeight() / 6
				&& y <= this.getHeight() * 5 / 6) {
			flag = 0;
		}
		return flag;
	}

	@Override
	public void setOnAdViewListener(OnAdViewListener listener) {
		super.setOnAdViewListener(listener);
	}

	/**
	 * 定制容器组件的旋转动画
	 * 
	 * @param mContainer
	 * @param position
	 * @param offsetX
	 * @param offsetY
	 */
	private void applyRotation(View mContainer, int position, float offsetX, float offsetY) {
		// The first call only records the center from the ad size and starts no animation. Later
		// calls turn 0 to -90 degrees for an odd position and 0 to 90 for an even one, over 400
		// ms, keeping the end state. RotateEndListener then rotates back with direction 1 or -1.
		if (centerX == 0 && centerY == 0) {
			centerX = (adWidth) / 2;
			centerY = (adHeight) / 2;
			return;
		}
		float startAngle, endAngle;
		if (position % 2 == 1) {
			startAngle = 0;
			endAngle = -90;
			position = 1;
		} else {
			startAngle = 0;
			endAngle = 90;
			position = -1;
		}
		RotateAnimation rotation = new RotateAnimation(startAngle, endAngle, centerX, centerY);
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		// 旋转动画结束时的操作
		rotation.setAnimationListener(new RotateEndListener(mContainer, position));
		mContainer.startAnimation(rotation);
	}

	/**
	 * 旋转后动画
	 */
	private final class RotateEndListener implements Animation.AnimationListener {
		private final int direction;
		private final View view;

		private RotateEndListener(View mContainer, int position) {
			this.direction = position;
			this.view = mContainer;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			view.post(new RotateBackTask(view, direction));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	final class RotateBackTask implements Runnable {
		private final int direction;
		private final View view;

		public RotateBackTask(View mContainer, int position) {
			this.direction = position;
			this.view = mContainer;
		}

		/**
		 * After a turn to -90 (direction 1) the view comes back from 90 to 0; after a turn to 90
		 * (direction -1) it goes from 270 to 360. Either way the new content appears to turn in
		 * from the far side.
		 */
		public void run() {
			// rollback
			if (centerX == 0 && centerY == 0) {
				return;
			}
			float startAngle, endAngle;
			if (direction >= 0) {
				startAngle = 90;
				endAngle = 0;
			} else {
				startAngle = 270;
				endAngle = 360;
			}
			RotateAnimation rotation = new RotateAnimation(startAngle, endAngle, centerX, centerY);
			rotation.setDuration(400);
			rotation.setFillAfter(true);
			view.startAnimation(rotation);
		}
	}
}
