/*
 * Fetches the video ad settings on the scheduler thread and reports the outcome to a VideoHandler:
 * code 1 with the first parsed settings, code 2 with an error text, or code 6 when the activity
 * check fails. The handler is built in the constructor, so results arrive on the thread that
 * created the task, which therefore needs a Looper. Given configs are parsed in place of a network
 * response. Otherwise the request is built from AppInfo and refused when the device is offline or
 * the request comes too soon after the previous one.
 */
package com.jalnotra.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnotra.AdReporter;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.common.helper.ContentDecoder;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AppInfo;
import com.jalnotra.data.AdStateListener;
import com.jalnotra.utils.AdUtils;

import java.util.List;

import org.json.JSONObject;

public final class VideoRequestTask implements Runnable {


	private Context context = null;
	private String appId = null, posId = null;
	private int concurrentType = 6;
	private VideoHandler adHandler = null;
	private String configs;

	public VideoRequestTask(Context context, String appId, String posId,
			AdStateListener listener, int concurrentType) {
		AdUtils.initContext(context);
		this.appId = appId;
		this.posId = posId;
		this.context = context;
		this.concurrentType = concurrentType;
		this.adHandler = new VideoHandler(listener);
	}

	public VideoRequestTask(Context context, String appId, String posId,
			AdStateListener listener, String configs) {
		AdUtils.initContext(context);
		this.appId = appId;
		this.posId = posId;
		this.context = context;
		this.configs = configs;
		this.adHandler = new VideoHandler(listener);
	}

	/**
	 * True only for a JSON object whose res is 1, e.g. {"res":1}; a missing res counts as 0, and
	 * unparsable text gives false.
	 */
	private static boolean isSuccessResponse(String response) {
		try {
			return new JSONObject(response).optInt("res", 0) == 1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final void run() {
		try {
			// Class.forName throws when the class is absent, and the outer catch turns that into
			// the same code 6.
			if (null == Class.forName("com.kyview.AdViewVideoActivity")
					|| !AdUtils.isActivityRegistered(context,
							"com.kyview.AdViewVideoActivity", 1)) {
				ContentDecoder.sendMessage(adHandler, 6, null);
				return;
			}

			Bundle bundle = new Bundle();
			String jsonData = null;
			try {
				// Non-empty configs skip the network check, the interval check and the request
				// itself.
				if (!TextUtils.isEmpty(configs)) {
					jsonData = configs;
				} else {
					AppInfo info = AdReporter.createAppInfo(context, appId, posId,
							998, AdAdapter.TYPE_VIDEO);

					info.setBatteryLevel(AdUtils.getBatteryLevel(context));
					info.setScreenWidth(1);

					info.setToken(AdUtils.createToken(info));

					if (!AdUtils.isNetworkAvailable(context)) {
						bundle.putString("msg", "请检查网络是否流畅");
						ContentDecoder.sendMessage(adHandler, 2,
								bundle);
						return;
					}

					SharedPreferences pref = ContentDecoder.getPreferences(context,
							"video_req");

					// reject requests made within 3 seconds of the last one
					if (pref != null) {
						long timeReq = pref.getLong("req_time", 0l);

						// E.g. a stored time of 10000 and a current time of 12000 give 2000, which
						// is refused; an interval of more than 3000 is needed.
						long interval = System.currentTimeMillis() - timeReq;
						if (interval <= 3000) {
							bundle.putString("msg", "请求间隔过短");
							ContentDecoder.sendMessage(adHandler, 2,
									bundle);
							return;
						}
					}

					jsonData = AdUtils.postData(AdUtils.REQUEST_URL,
							AdReporter.buildRequest(info));
				}
				AdUtils.logInfo(jsonData);
				if (jsonData != null) {
					if (!isSuccessResponse(jsonData)) {
						AdSettings ad = AdReporter.parseAdSettings(jsonData,
								null);
						bundle.putSerializable("adsBean", ad);
						bundle.putString("msg", jsonData);
						AdReporter.parseAdSettings(jsonData, ad);
						ContentDecoder.sendMessage(adHandler, 2,
								bundle);
						return;
					}
					List<AdSettings> adsList = AdReporter.parseAdList(
							AdReporter.parseAgData(jsonData).getAdData(), AdAdapter.TYPE_VIDEO);
					// Only the first settings are used; they are accepted when their ad count is 7
					// or they carry a cache key or a config loader, and otherwise GET_AD_FAILED is
					// sent.
					if (adsList != null && !adsList.isEmpty()) {
						AdSettings ad = adsList.get(0);
						ad.setAppId(appId);
						ad.setMediaType(jsonData);

						if (ad.getAdCount() == 7
								|| (!TextUtils.isEmpty(ad.getCacheKey()) || null != ad
										.getConfigLoader())) {
							bundle.putSerializable("adsBean", ad);
							ContentDecoder.sendMessage(adHandler, 1,
									bundle);
						} else {
							bundle.putString("msg", "GET_AD_FAILED");
							ContentDecoder.sendMessage(adHandler, 2,
									bundle);
						}
					} else {
						bundle.putString("msg", "NO_FILL");
						ContentDecoder.sendMessage(adHandler, 2,
								bundle);
					}
				} else {
					bundle.putString("msg", "GET_AD_ERROR");
					ContentDecoder.sendMessage(adHandler, 2,
							bundle);
				}
			} catch (Throwable e) {
				// Any throw inside, including one from parsing, is reported as GET_AD_ERROR.
				e.printStackTrace();
				bundle.putString("msg", "GET_AD_ERROR");
				ContentDecoder.sendMessage(adHandler, 2, bundle);
			} finally {
				// Runs after every exit from the inner try, including refusals and the configs
				// path, so each attempt restarts the 3-second interval.
				ContentDecoder.putValue(context, "video_req", "req_time",
						System.currentTimeMillis());
			}
		} catch (Throwable e) {
			ContentDecoder.sendMessage(adHandler, 6,
					null);
			e.printStackTrace();
		}
	}

}
