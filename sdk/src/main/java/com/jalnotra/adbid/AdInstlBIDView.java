/*
 * Requests an interstitial ad in the background, then shows it in a separate activity and relays
 * its events to listeners. Each constructor builds an AdRequestInfo through initApplyBean, turns
 * it into a query string and posts it on a new thread. The base class then drives createBitmap to
 * download the picture and handlerMsgs with the result. On success, a shared static ClickReceiver
 * is registered and onReceivedAd reports the impression and launches AdViewInstlActivity. Close
 * and click broadcasts from that activity come back through ClickReceiver.
 */
package com.jalnotra.adbid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.jalnotra.AdViewInstlActivity;
import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.OnAdListener;
import com.jalnotra.obj.AdRequestInfo;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.util.AdViewUtils;
import com.jalnotra.utils.AdUtils;

import java.io.InputStream;
import java.net.URLEncoder;

public class AdInstlBIDView extends KyAdBaseView implements OnAdListener {
	public AdRequestInfo applyAdBean = null;
	public byte[] bitmapBuffer = null;
	private Context context = null;
	private String key = null;
	private int applyType = 998;
	/**
	 * Static, so the 500 ms throttle applies across all instances, not per view.
	 */
	private static long lastTime = 0;
	/**
	 * One receiver shared by every instance; it stays bound to the view that first created it
	 * until a close broadcast clears it.
	 */
	private static BroadcastReceiver broadcast = null;

	public AdInstlBIDView(Context context, String key, int applyType,
			boolean isTestMode) {
		super(context);
		super.adSize = 4;
		calcAdSize();

		// Ignore requests made within 500 ms of the previous one
		if ((System.currentTimeMillis() - lastTime) < 500) {
			lastTime = System.currentTimeMillis();
			return;
		}
		lastTime = System.currentTimeMillis();
		this.context = context;
		this.key = key;
		this.applyType = applyType;

		initApplyBean(applyType, isTestMode);
		AdRequestTask task = new AdRequestTask(getApplyInfoContent(applyAdBean),
				AdViewUtils.applyUrl);
		new Thread(task).start();
	}

	/**
	 * The keyword argument is not used. Unlike the other constructors, this one registers the view
	 * as its own instlAdListener, so a received ad leads to onReceivedAd and the activity launch.
	 */
	public AdInstlBIDView(Context context, String key, String keyword,
			boolean isTestMode) {
		super(context);
		super.adSize = 4;
		AdViewUtils.setServerUrl(true);
		calcAdSize();

		// Ignore requests made within 500 ms of the previous one
		if ((System.currentTimeMillis() - lastTime) < 500) {
			lastTime = System.currentTimeMillis();
			return;
		}
		lastTime = System.currentTimeMillis();
		this.context = context;
		this.key = key;
		this.applyType = 996;

		// With no applyType parameter here, this passes the field just set to 996, which maps to
		// request type 2.
		initApplyBean(applyType, isTestMode);
		setInstlAdListener(this);
		AdRequestTask task = new AdRequestTask(getApplyInfoContent(applyAdBean),
				AdViewUtils.applyUrl);
		new Thread(task).start();
	}

	public AdInstlBIDView(Context context, String key, boolean isTestMode) {
		super(context);
		super.adSize = 4;
		calcAdSize();

		// Ignore requests made within 500 ms of the previous one
		if ((System.currentTimeMillis() - lastTime) < 500) {
			lastTime = System.currentTimeMillis();
			return;
		}
		lastTime = System.currentTimeMillis();
		this.context = context;
		this.key = key;
		this.applyType = 996;

		initApplyBean(applyType, isTestMode);
		AdRequestTask task = new AdRequestTask(getApplyInfoContent(applyAdBean),
				AdViewUtils.applyUrl);
		new Thread(task).start();
	}

	/**
	 * Values are concatenated as stored; only latitude and longitude were URL-encoded earlier in
	 * initApplyBean.
	 */
	private String getApplyInfoContent(AdRequestInfo applyBean) {
		return "bi=" + applyBean.getPackageName() + "&an="
				+ applyBean.getAppName() + "&aid=" + applyBean.getAppId()
				+ "&sv=" + applyBean.getSortOrder() + "&cv="
				+ applyBean.getFlags() + "&sy="
				+ applyBean.getConfigVersion() + "&st="
				+ applyBean.getBannerType() + "&as="
				+ applyBean.getAdSize() + "&ac="
				+ applyBean.getAdCount() + "&tm="
				+ applyBean.getTestMode() + "&se="
				+ applyBean.getOperator() + "&ti="
				+ applyBean.getTime() + "&ud="
				+ applyBean.getDeviceId() + "&to="
				+ applyBean.getToken() + "&ro="
				+ applyBean.getRequestType() + "&re="
				+ applyBean.getScreenSize() + "&dt="
				+ applyBean.getModel() + "&db="
				+ applyBean.getBrand() + "&lat="
				+ applyBean.getLatitude() + "&lon="
				+ applyBean.getLongitude() + "&nt="
				+ applyBean.getCarrier() + "&src="
				+ applyBean.getAdSource() + "&du="
				+ applyBean.getUptime();
	}

	public String getContent(AdsBean adsBean, AdRequestInfo applyBean,
			String monitorLink) {

		// Time is in seconds. It is written back into the bean before getMd5Token runs, so the
		// token matches the ti value sent.
		long time = System.currentTimeMillis() / 1000;
		applyBean.setTime(String.valueOf(time));
		String content = null;
		try {
			content = "adi=" + adsBean.getIdAd() + "&ai="
					+ adsBean.getAdInfo() + "&bi="
					+ applyBean.getPackageName() + "&sv="
					+ applyBean.getSortOrder() + "&st="
					+ applyBean.getBannerType() + "&cv="
					+ applyBean.getFlags() + "&aid="
					+ applyBean.getAppId() + "&sy="
					+ applyBean.getConfigVersion() + "&as="
					+ applyBean.getAdSize() + "&tm="
					+ applyBean.getTestMode() + "&se="
					+ applyBean.getOperator() + "&ud="
					+ applyBean.getDeviceId() + "&ti=" + time
					+ "&to=" + super.getMd5Token(applyBean)
					+ "&ro=" + applyBean.getRequestType() + "&src="
					+ adsBean.getAdSource() + "&sgt="
					+ retAdBean.getServerAgent() + "&agt="
					+ retAdBean.getAgt();
			// The log link is sent to the server only when it acts as agent (serverAgent 1); with
			// 0, reportImpression requests the link from the device instead.
			if (retAdBean.getServerAgent() == 1) {
				content += "&adl="
						+ URLEncoder
								.encode(adsBean.getAdLogLink());
			}
			if (retAdBean.getAgt() == 1 && monitorLink != null) {
				content += "&agl=" + URLEncoder.encode(monitorLink);
			}
		} catch (Exception e) {
			content = null;
		}
		return content;
	}

	@Override
	public boolean createBitmap(Object obj) {
		try {
			// With no picture, the method returns false unless an earlier call already filled
			// bitmapBuffer.
			if (adsBean.getAdPic() == null
					|| adsBean.getAdPic().trim().equals("")) {
			} else {
				// Only the first comma-separated name is used. For "a.jpg,b.jpg" the URL is the
				// image base URL plus "a.jpg".
				String temp[] = adsBean.getAdPic().split(",");
				String picUrl = adsBean.getGetImageUrl() + temp[0];
				InputStream input = null;
				input = AdViewUtils.getInputStream(context, picUrl);
				bitmapBuffer = input2byte(input);
				return true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (bitmapBuffer == null) {

			return false;
		}
		return true;
	}

	@Override
	public void handlerMsgs(Message msg) {
		switch (msg.what) {
		// What 0 means the ad loaded. Listeners are notified only for ad type 3.
		case 0:
			registerBroadcast(this);

			switch (adsBean.getAdType()) {
			case 3:
				if (onAdInstlListener != null) {
					onAdInstlListener.onAdRecieved(this);
				}
				if (instlAdListener != null) {
					instlAdListener.onReceivedAd(this);
				}
			}

			break;
		case 1:
			String errString = "";
			try {
				// A null obj becomes the text "null", not an empty string, so UNKNOW_ERROR applies
				// only to an explicitly empty message.
				errString = String.valueOf(msg.obj);
				if (errString.equals("")) {
					errString = "UNKNOW_ERROR";
				}
			} catch (Exception e) {

			} finally {
				// Both failure listeners are called from finally, so they run even if building the
				// message throws.
				if (bannerAdListener != null) {
					bannerAdListener.onConnectFailed(this, errString);
				}
				if (onAdInstlListener != null) {
					onAdInstlListener.onAdRecieveFailed(this,
							errString);
				}
			}
			break;
		}
	}

	public void reportImpression() {
		try {
			if (onAdInstlListener != null) {
				onAdInstlListener.onAdDisplayAd(this);
			}
			if (adsBean == null) {
				return;
			} else if (adsBean.getAdSource() == 2) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(retAdBean != null){
							if (retAdBean.getServerAgent() == 0
									&& null != adsBean.getAdLogLink()) {
								getResponse(adsBean.getAdLogLink(), "");
							}
							if (retAdBean.getAgt() == 0
									&& null != adsBean.getMon_s()) {
								getResponse(adsBean.getMon_s(), "");
							}
						}
					}
				}).start();
			}
			// The impression report passes the impression monitor (mon_s), whereas onReceivedAd
			// builds click content with mon_c.
			UrlRequestTask task = new UrlRequestTask(
					getContent(adsBean, applyAdBean, adsBean.getMon_s()),
					AdViewUtils.reportUrl, true);
			new Thread(task).start();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads context and key, so it only gives a usable bean after a constructor has stored them.
	 */
	public void initApplyBean(int applyType, boolean isTestMode) {
		int size[] = AdUtils.getScreenSize(getContext(), false, true);
		long time = System.currentTimeMillis() / 1000;
		String[] location = AdViewUtils.getLocation(context);
		applyAdBean = new AdRequestInfo();
		applyAdBean.setAppId(key);
		applyAdBean.setAdCount(1);
		applyAdBean.setBannerType(1);
		applyAdBean.setConfigVersion(0);
		applyAdBean.setFlags(0);
		applyAdBean.setCarrier(AdViewUtils.defaultNetType);
		applyAdBean.setAppName(AdUtils.getAppName(context));
		applyAdBean.setPackageName(context.getPackageName());
		applyAdBean.setDeviceId(AdViewUtils.getDeviceId(context));
		applyAdBean.setOperator(AdViewUtils.getOperator(context));
		applyAdBean.setTime(String.valueOf(time));

		// Map the ad request type to the type code sent to the server
		if (applyType == 997) {
			applyAdBean.setRequestType(0);
		} else if (applyType == 998) {
			applyAdBean.setRequestType(1);
		} else if (applyType == 996) {
			applyAdBean.setRequestType(2);
		}
		applyAdBean.setBrand(AdViewUtils.getBrand());
		applyAdBean.setModel(AdViewUtils.getModel());
		applyAdBean.setAdSource(3);
		// Overwrites the carrier set above. Likewise, a location below replaces the latitude from
		// getUptime.
		applyAdBean.setCarrier(AdViewUtils.getNetType(context));
		applyAdBean.setLatitude(AdViewUtils.getUptime(context));
		if (location != null) {
			// The location array holds longitude at index 0 and latitude at index 1.
			String latitude = URLEncoder.encode(location[1]);
			applyAdBean.setLatitude(latitude);

			String longitude = URLEncoder.encode(location[0]);
			applyAdBean.setLongitude(longitude);

		}
		if (isTestMode) {
			applyAdBean.setTestMode(1);
		} else {
			applyAdBean.setTestMode(0);
		}
		applyAdBean.setAdSize(adWidth + "x" + adHeight);

		// The token is computed from the bean as filled so far, so the screen size set afterwards
		// cannot affect it.
		applyAdBean.setToken(super.getMd5Token(applyAdBean));
		applyAdBean.setScreenSize(size[0] + "x" + size[1]);
	}

	@Override
	public void onReceivedAd(KyAdBaseView adview) {
		AdInstlBIDView view = (AdInstlBIDView) adview;
		view.reportImpression();
		Intent intent = new Intent(context, AdViewInstlActivity.class);
		// The activity gets the ad data, the downloaded image bytes and a prebuilt click report
		// string, built with the click monitor mon_c.
		intent.putExtra("retAdBean", view.retAdBean);
		intent.putExtra("adsBean", view.adsBean);
		intent.putExtra("buffer", view.bitmapBuffer);
		intent.putExtra(
				"content",
				view.getContent(view.adsBean, view.applyAdBean,
						view.adsBean.getMon_c()));
		intent.putExtra("rationType", 998);

		// FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String errorInfo) {
	}

	@Override
	public void onAdClicked(KyAdBaseView view) {
		// Clearing the listener after one notification keeps a later click or close from notifying
		// it again.
		if (onAdInstlListener != null) {
			onAdInstlListener.onAdClosedAd(view);
			onAdInstlListener = null;
		}
	}

	public void registerBroadcast(AdInstlBIDView adView) {
		// A receiver created earlier is reused even if it holds a different view.
		if (broadcast == null) {
			broadcast = new ClickReceiver(adView);
		}
		IntentFilter filter = new IntentFilter();

		filter.addAction("clickadview");
		// From API 33, the not-exported flag limits delivery to broadcasts sent from within the
		// app.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(broadcast, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(broadcast, filter);
		}
	}

	@Override
	public void onAdClose(final KyAdBaseView adView) {
		if (onAdInstlListener != null) {
			onAdInstlListener.onAdClosedAd(adView);
			onAdInstlListener = null;
		}
	}

	public static final class ClickReceiver extends BroadcastReceiver {
		private AdInstlBIDView adView;

		public ClickReceiver() {

		}

		public ClickReceiver(AdInstlBIDView adView) {
			this.adView = adView;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("clickadview".equals(action)) {
				String type = intent.getStringExtra("receiverType");
				// A close unregisters the receiver and clears the static field, so the next
				// successful load binds a fresh receiver to its own view.
				if ("CLICKCLOSE".equals(type)) {
					if (instlAdListener != null) {
						instlAdListener.onAdClose(adView);
					}
					context.unregisterReceiver(broadcast);
					broadcast = null;
				} else if ("CLICKINATAL".equals(type)) {
					if (instlAdListener != null) {
						instlAdListener.onAdClicked(adView);
					}
				}
			}
		}
	}

}
