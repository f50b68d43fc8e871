/*
 * Collects stateless helpers plus one cached value, the display metrics. initContext or the first
 * getDensity call loads them, and the drawable builders reuse them. The server URLs are fixed when
 * the class loads. The network checks, postData and download block on I/O. The click helpers start
 * activities or services, and the dialog helper needs an activity to show on.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotra.content.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Static helpers shared by the ad views, adapters and the request path: logging, device and
 * network state, screen metrics, drawables, click handling and the HTTP post.
 */
public final class AdUtils {

	private static final String TAG = "AdUtils";

	/**
	 * The ad server's base URL comes from this system property, e.g. http://127.0.0.1:8080.
	 */
	public static final String SERVER_PROPERTY = "jalnotra.server";

	/**
	 * Read once when the class loads and never again, so the property must be set before AdUtils
	 * is first used. When it is unset, SERVER_URL is "" and REQUEST_URL is the relative
	 * "/agent/getAd". new URL rejects that, so postData returns null for it.
	 */
	public static final String SERVER_URL = System.getProperty(SERVER_PROPERTY, "");

	public static final String REQUEST_URL = SERVER_URL + "/agent/getAd";

	/**
	 * Shared by all callers and kept until loadDisplayMetrics runs again.
	 */
	private static DisplayMetrics displayMetrics;

	private AdUtils() {
	}

	public static void log(String msg) {
		// String.valueOf lets a null message log as "null" instead of making Log throw.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * Reads what the helpers below keep from the app's context (its display metrics).
	 */
	public static void initContext(Context context) {
		// Call it early; otherwise getDensity loads the metrics from the first context it is
		// given.
		loadDisplayMetrics(context.getApplicationContext());
	}

	/**
	 * True when the class resolves; any error, including a linkage error, counts as absent.
	 */
	public static boolean hasClass(String className) {
		try {
			// Class.forName also initializes the class and runs its static code; a failure there,
			// like a missing class, returns false.
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * True when the activity is declared in the app's manifest.
	 */
	public static boolean isActivityRegistered(Context context, String className, int flags) {
		try {
			// Only presence matters here; the flags are passed straight to the lookup.
			context.getPackageManager().getActivityInfo(
					new ComponentName(context.getPackageName(), className), flags);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Battery level in percent, or "" when the system gives no battery state.
	 */
	public static String getBatteryLevel(Context context) {
		// A null receiver returns the last sticky battery intent without registering anything, so
		// nothing needs unregistering.
		Intent battery = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return "";
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Example: level 45 of scale 50 gives 90. Integer division truncates, so 1 of 3 gives 33.
		return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		return String.valueOf(context.getApplicationInfo().loadLabel(pm));
	}

	/**
	 * MD5 (hex) over the app id, device id and app name (a missing one counts as empty); the
	 * server checks it the same way.
	 */
	public static String createToken(AppInfo info) {
		try {
			StringBuilder text = new StringBuilder();
			// The parts are joined with no separator, so app id "ab" with device id "c" hashes the
			// same as "a" with "bc".
			for (String part : new String[] { info.getAppId(), info.getDeviceId(), info.getAppName() }) {
				text.append(part == null ? "" : part);
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder token = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, and %02x keeps the leading zero, so byte
				// -16 becomes "f0" and 10 becomes "0a". A successful token is 32 characters.
				token.append(String.format("%02x", b & 0xff));
			}
			return token.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Posts the body as JSON and returns the response text, or null on any failure.
	 */
	public static String postData(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// doOutput must be set before getOutputStream, or the connection refuses to send a
			// body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Only 200 counts; any other code, 204 included, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path once the connection exists, including the early
				// null return.
				conn.disconnect();
			}
		}
	}

	/**
	 * The cache file that the URL's download goes to.
	 */
	public static File getCacheFile(Context context, String url) {
		// Two URLs with the same hashCode share a file. A negative hash prints as its unsigned hex
		// form, so -1 gives ad_ffffffff.
		return new File(context.getCacheDir(), "ad_" + Integer.toHexString(url.hashCode()));
	}

	/**
	 * Downloads the URL into its cache file (through a ".part" file, so a broken download leaves
	 * none); the file's path, or null when it can't be had.
	 */
	public static String download(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// No check is made for an existing cache file; every call fetches the URL again.
		File file = getCacheFile(context, url);
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return part.renameTo(file) ? file.getPath() : null;
		} catch (Throwable e) {
			logError("download " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Caches the display metrics that getDensity reads.
	 */
	public static void loadDisplayMetrics(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	public static double getDensity(Context context) {
		// Fallback for when initContext was never called; the metrics of the first context passed
		// are the ones cached.
		if (displayMetrics == null) {
			loadDisplayMetrics(context);
		}
		return displayMetrics.density;
	}

	public static double getFontScale(Context context) {
		// Read on every call, so a change of font size shows at once, unlike the cached density.
		return context.getResources().getConfiguration().fontScale;
	}

	/**
	 * [0] width, [1] height in pixels. withBars: the whole display, system bars included;
	 * otherwise the area the app gets. asRotated: as the device is turned now; otherwise
	 * portrait, the shorter side first.
	 */
	public static int[] getScreenSize(Context context, boolean withBars, boolean asRotated) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (withBars) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Example: a landscape 2340x1080 screen returns {1080, 2340} with asRotated false and
		// {2340, 1080} with asRotated true.
		if (!asRotated && width > height) {
			return new int[] { height, width };
		}
		return new int[] { width, height };
	}

	private static int getSystemDimension(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimension, which gives 0 here.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight(Context context) {
		return getSystemDimension(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return getSystemDimension(context, "navigation_bar_height");
	}

	/**
	 * Height of the title bar above the activity's content; 0 when the context has no window.
	 */
	public static int getTitleBarHeight(Context context) {
		if (!(context instanceof Activity)) {
			return 0;
		}
		Window window = ((Activity) context).getWindow();
		// getTop is 0 until the window is laid out, so call this after layout. Example: a content
		// top of 210 and a status bar of 63 give 147; Math.max turns a negative result into 0.
		int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return Math.max(0, contentTop - getStatusBarHeight(context));
	}

	/**
	 * A solid rounded rectangle in the given colour.
	 */
	public static Drawable createColorDrawable(Context context, String color) {
		GradientDrawable drawable = new GradientDrawable();
		// Color.parseColor throws IllegalArgumentException on text it cannot parse, and that
		// exception reaches the caller.
		drawable.setColor(Color.parseColor(color));
		drawable.setCornerRadius((float) (4 * getDensity(context)));
		return drawable;
	}

	/**
	 * A rounded rectangle filled with one colour and outlined with another.
	 */
	public static Drawable createStrokeDrawable(Context context, String fill, String stroke) {
		GradientDrawable drawable = (GradientDrawable) createColorDrawable(context, fill);
		// The cast holds because createColorDrawable always builds a GradientDrawable. The stroke
		// is one density unit but never under one pixel: density 0.75 gives 1 and density 3 gives
		// 3, beside a corner radius of 12.
		drawable.setStroke((int) Math.max(1, getDensity(context)), Color.parseColor(stroke));
		return drawable;
	}

	/**
	 * Opens the link with whatever app handles it; false when none does.
	 */
	public static boolean openDeepLink(Context context, String uri) {
		if (TextUtils.isEmpty(uri)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Checking resolveActivity first returns false instead of throwing
			// ActivityNotFoundException when nothing handles the link.
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				return false;
			}
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * An .apk link is downloaded by com.kyview.DownloadService with the intent's extras; any
	 * other link opens in com.kyview.AdviewWebView.
	 */
	public static void handleClickUrl(Context context, String url, Intent intent) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (Uri.parse(url).getPath() != null && Uri.parse(url).getPath().endsWith(".apk")) {
			// The caller's intent is changed and sent, so its extras reach the service along with
			// adview_url.
			intent.setClassName(context, "com.kyview.DownloadService");
			intent.putExtra("adview_url", url);
			context.startService(intent);
		} else {
			// A new intent is used here, so the caller's extras do not reach the web activity, and
			// the URL goes under adviewurl, not adview_url.
			Intent web = new Intent();
			web.setClassName(context, "com.kyview.AdviewWebView");
			web.putExtra("adviewurl", url);
			web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(web);
		}
	}

	public static void showDownloadConfirmDialog(Context context,
			DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
		// AlertDialog needs an activity context to show its window. The two listeners go to the
		// positive and negative buttons.
		new AlertDialog.Builder(context).setMessage("当前不是WiFi网络，确定要下载吗？")
				.setPositiveButton("下载", confirm).setNegativeButton("取消", cancel).show();
	}
}
