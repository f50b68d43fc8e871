/*
 * Builds a JSON request from app and device data, posts it through AdUtils, parses the JSON answer
 * into AdSettings and AdSlot beans by reflection, and sends event reports as background GET
 * requests whose answers are not read. prepareRequest has to run before createAppInfo for the user
 * agent to be sent; otherwise it is the empty string. Reports share one single-thread executor, so
 * they go out one at a time in the order they were queued. Parse errors are caught and printed,
 * and the caller gets whatever was filled before the error.
 */
package com.jalnotra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.jalnotra.content.AdCreative;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.content.AppInfo;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.OuterValueTable;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the ad request, reads the server's answer and sends the reports.
 * <p>
 * The answer is a JSON object: "res" 1 with "ads" (own ads), or 0 with "msg" and, where networks
 * serve the position, "slots" to try in order. An ad or a slot is an object whose keys are the
 * setter names of AdSettings (with "configLoader" an AdCreative object) or of AdSlot: a slot's
 * statusCode is the network's source code, trackUrl its app id, impressUrl its position id,
 * clickTrackUrl the impression report, closeUrl the click report and reportData the failure
 * report.
 */
public final class AdReporter {

	/**
	 * Built once, from AdUtils.SERVER_URL, when the class loads.
	 */
	private static final String REPORT_URL = AdUtils.SERVER_URL + "/agent/report";

	/**
	 * One worker thread, so reports are sent one by one in order.
	 */
	private static final ExecutorService REPORTS = Executors.newSingleThreadExecutor();

	/**
	 * Shared by all requests and empty until prepareRequest sets it.
	 */
	private static String userAgent = "";

	private AdReporter() {
	}

	public static void initialize(Context context) {
		AdUtils.initContext(context);
	}

	/**
	 * Reads the web view's user agent, sent with the request; it runs on the caller's thread.
	 */
	public static void prepareRequest(Context context) {
		try {
			userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Throwable e) {
			// Falls back to the http.agent system property, or the empty string when that is
			// unset.
			userAgent = System.getProperty("http.agent", "");
		}
	}

	/**
	 * The app and device of this request; the position id travels in extInfo.
	 */
	public static AppInfo createAppInfo(Context context, String appId, String posId, int sdkBuildCode,
			int adType) {
		AppInfo info = new AppInfo();
		info.setAppId(appId);
		// The position id is read back from extInfo as "posId" when the request is built.
		info.setExtInfo(posId);
		info.setSdkBuildCode(sdkBuildCode);
		info.setLayoutType(adType);
		info.setOaid(OuterValueTable.OAID);
		info.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		// The device id is the Android id.
		info.setDeviceId(info.getAndroidId());
		info.setAppName(AdUtils.getAppName(context));
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.setAppVersion(pkg.versionName);
		} catch (Exception e) {
			// On failure the app version stays unset.
			e.printStackTrace();
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		info.setScreenWidth(metrics.widthPixels);
		info.setScreenHeight(metrics.heightPixels);
		info.setDpi(metrics.densityDpi);
		info.setPixelRatio((double) metrics.density);
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setBrand(Build.BRAND);
		info.setManufacturer(Build.MANUFACTURER);
		info.setLanguage(Locale.getDefault().getLanguage());
		info.setTimezone(TimeZone.getDefault().getID());
		// 1 for Wi-Fi, 2 for another connection, 0 for none. Wi-Fi is checked first.
		info.setNetworkType(AdUtils.isWifiConnected(context) ? 1 : AdUtils.isNetworkAvailable(context) ? 2 : 0);
		info.setUa(userAgent);
		return info;
	}

	/**
	 * Puts each AppInfo field under its request key. On any JSON error the body is "{}".
	 */
	public static String buildRequest(AppInfo info) {
		try {
			JSONObject json = new JSONObject();
			json.put("appId", info.getAppId());
			json.put("posId", info.getExtInfo());
			json.put("adType", info.getLayoutType());
			json.put("sdkBuild", info.getSdkBuildCode());
			json.put("token", info.getToken());
			json.put("oaid", info.getOaid());
			json.put("deviceId", info.getDeviceId());
			json.put("appName", info.getAppName());
			json.put("appVersion", info.getAppVersion());
			json.put("os", "android");
			json.put("osVersion", info.getOsVersion());
			json.put("brand", info.getBrand());
			json.put("manufacturer", info.getManufacturer());
			json.put("screenWidth", info.getScreenWidth());
			json.put("screenHeight", info.getScreenHeight());
			json.put("dpi", info.getDpi());
			json.put("density", info.getPixelRatio());
			json.put("language", info.getLanguage());
			json.put("timezone", info.getTimezone());
			json.put("network", info.getNetworkType());
			json.put("battery", info.getBatteryLevel());
			json.put("ua", info.getUa());
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "{}";
		}
	}

	/**
	 * Asks the server for ads of that type at the position; the answer's text, or null when the
	 * server can't be reached. Runs on the caller's thread, so not on the main thread.
	 */
	public static String requestAd(Context context, String appId, String posId, int adType) {
		// The token is computed last, from the info with its battery level already set.
		AppInfo info = createAppInfo(context, appId, posId, 998, adType);
		info.setBatteryLevel(AdUtils.getBatteryLevel(context));
		info.setToken(AdUtils.createToken(info));
		return AdUtils.postData(AdUtils.REQUEST_URL, buildRequest(info));
	}

	/**
	 * The answer's network slots, the first of them current. Fills into when given, else a new
	 * object.
	 */
	public static AdSettings parseAdSettings(String json, AdSettings into) {
		// Reuses the given object, so its existing fields survive unless a slot list replaces
		// them.
		AdSettings settings = into == null ? new AdSettings() : into;
		try {
			JSONArray slots = new JSONObject(json).optJSONArray("slots");
			// A missing or empty "slots" array leaves the settings as they were.
			if (slots != null && slots.length() > 0) {
				ArrayList<AdSlot> slotList = new ArrayList<AdSlot>();
				for (int i = 0; i < slots.length(); i++) {
					AdSlot slot = new AdSlot();
					fill(slot, slots.getJSONObject(i));
					slotList.add(slot);
				}
				// The list is set only after every slot has parsed. For slots [A, B], the list is
				// [A, B] and A becomes the current slot.
				settings.setSlotList(slotList);
				settings.setCurrentSlot(slotList.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return settings;
	}

	public static AgData parseAgData(String json) {
		AgData data = new AgData();
		try {
			// adData stays null when the answer has no "ads" array or is not valid JSON.
			data.adData = new JSONObject(json).optJSONArray("ads");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * One settings object per ad; null when there are none.
	 */
	public static List<AdSettings> parseAdList(JSONArray ads, int adType) {
		if (ads == null) {
			return null;
		}
		List<AdSettings> list = new ArrayList<AdSettings>();
		// An ad that fails to parse is skipped and the rest are kept. An empty array gives an
		// empty list, not null.
		for (int i = 0; i < ads.length(); i++) {
			try {
				AdSettings ad = new AdSettings();
				fill(ad, ads.getJSONObject(i));
				// An ad without its own type takes the requested type as a string.
				if (ad.getAdType() == null) {
					ad.setAdType(String.valueOf(adType));
				}
				list.add(ad);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Index of the slot to try after the failed one (the first after an own ad, which has no
	 * slot), or -1 when none is left; that slot becomes the current one.
	 */
	public static int nextSlotIndex(AdSettings ad, AdSlot failed) {
		if (ad == null || ad.getSlotList() == null) {
			return -1;
		}
		// indexOf gives -1 for an ad with no slot, so the next index is 0. For slots [A, B, C], a
		// failed B gives 2 and makes C current; a failed C gives 3, which is past the end, so -1.
		int next = ad.getSlotList().indexOf(failed) + 1;
		if (next >= ad.getSlotList().size()) {
			return -1;
		}
		ad.setCurrentSlot(ad.getSlotList().get(next));
		return next;
	}

	/**
	 * Sends an event of the ad (AdManager.VIDEO_STATUS_* codes; 3 a play error) to the server.
	 */
	public static void report(Context context, AdSettings ad, String appId, int type) {
		// The position comes from the ad, and the type code is appended as a plain number.
		reportUrl(REPORT_URL + "?appId=" + encode(appId) + "&posId=" + encode(ad.getPosId()) + "&type="
				+ type);
	}

	public static void reportFailure(String reportData, String reason) {
		// "&reason=" is added when the report URL already has a query, "?reason=" when it has
		// none.
		reportUrl(reportData + (reportData.contains("?") ? "&" : "?") + "reason=" + encode(reason));
	}

	/**
	 * Hits the URL once in the background; the answer is not read.
	 */
	public static void reportUrl(final String url) {
		// Skips empty URLs and the text "null", which org.json's getString gives for a JSON null.
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			return;
		}
		REPORTS.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Both the connect and read timeouts are ten seconds. getResponseCode sends
					// the request, and only the status is logged.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					AdUtils.log("report " + url + " -> " + conn.getResponseCode());
				} catch (Throwable e) {
					AdUtils.log("report " + url + " failed: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			// Null becomes the empty string, so a missing value is sent as an empty parameter.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sets each key of the object through the bean's setter of that name.
	 */
	private static void fill(Object bean, JSONObject json) throws Exception {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// The setter name is built from the key, for example "configLoader" becomes
			// "setConfigLoader". Keys with no matching one-argument public method are ignored.
			String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			for (Method method : bean.getClass().getMethods()) {
				if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
					// The first matching method is used, and its parameter type decides how the
					// value is read.
					method.invoke(bean, convert(method.getParameterTypes()[0], json, key));
					break;
				}
			}
		}
	}

	private static Object convert(Class<?> type, JSONObject json, String key) throws Exception {
		// Supports strings, integers, longs, string arrays, maps of string arrays and nested
		// AdCreative objects. Any other type throws, which drops the whole ad or answer being
		// filled.
		if (type == String.class) {
			return json.getString(key);
		} else if (type == Integer.class || type == int.class) {
			return json.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return json.getLong(key);
		} else if (type == String[].class) {
			return toArray(json.getJSONArray(key));
		} else if (type == HashMap.class) {
			HashMap<String, String[]> map = new HashMap<String, String[]>();
			JSONObject object = json.getJSONObject(key);
			Iterator<String> names = object.keys();
			while (names.hasNext()) {
				String name = names.next();
				map.put(name, toArray(object.getJSONArray(name)));
			}
			return map;
		} else if (type == AdCreative.class) {
			AdCreative creative = new AdCreative();
			// A nested creative is filled by the same reflection, key by key.
			fill(creative, json.getJSONObject(key));
			return creative;
		}
		throw new IllegalArgumentException("unsupported field " + key);
	}

	private static String[] toArray(JSONArray array) throws Exception {
		String[] values = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			values[i] = array.getString(i);
		}
		return values;
	}

	/**
	 * The ads of an answer.
	 */
	public static final class AgData {
		/**
		 * Set only by parseAgData.
		 */
		private JSONArray adData;

		public JSONArray getAdData() {
			return adData;
		}
	}
}
