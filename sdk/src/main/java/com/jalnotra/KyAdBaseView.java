/*
 * Holds what the older banner and interstitial views share: the size rules, the listeners, plain
 * HTTP helpers and the ad request. An AdRequestTask runs on a worker thread, since getResponse
 * blocks. It fetches and parses the answer into retAdBean and adsBean and calls the subclass's
 * createBitmap on that same thread. It then posts exactly one Message to the main-looper handler,
 * which hands it to handlerMsgs. Reports go out through UrlRequestTask, and landing pages open
 * through openWebBrowser.
 */
package com.jalnotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.jalnotra.interfaces.OnAdListener;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.obj.AdRequestInfo;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.obj.RetAdBean;
import com.jalnotra.utils.AdUtils;
import com.kyview.AdviewWebView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Base of the older banner and interstitial: the ad size, the ad and its answer flags, the
 * listeners, the ad request and the reports. The request's outcome reaches handlerMsgs on the
 * main thread: what 0 when the ad and its picture are loaded, what 1 with the error text in obj
 * otherwise.
 * <p>
 * The ad request posts the query to AdViewUtils.applyUrl. The answer is a JSON object:
 * {"res":1,"serverAgent":0|1,"agt":0|1,"ad":{..}} whose "ad" keys are the field names of
 * AdsBean, or {"res":0,"msg":"NO_FILL"} (or another reason) when there is no ad.
 */
public abstract class KyAdBaseView extends RelativeLayout {
	public static boolean isTestMode = false;
	/**
	 * Static like isTestMode, so every interstitial in the process shares this one listener, and
	 * setInstlAdListener replaces it for all of them.
	 */
	protected static OnAdListener instlAdListener = null;

	/**
	 * Chooses the row calcAdSize reads; 0 and any value outside 1 to 4 give the screen-wide size.
	 */
	protected int adSize = 0;
	/**
	 * Pixels, set by calcAdSize from adSize and the display density.
	 */
	protected int adWidth = 0;
	protected int adHeight = 0;
	protected float centerX = 0;
	protected float centerY = 0;
	/**
	 * Written by AdRequestTask on its worker thread and nulled when the answer has no ad;
	 * handlerMsgs reads it on the main thread after the message arrives.
	 */
	protected AdsBean adsBean = null;
	/**
	 * Only an answer with res 1 replaces it, so after a failed request it still holds the previous
	 * answer's values.
	 */
	protected RetAdBean retAdBean = null;
	protected OnAdListener bannerAdListener = null;
	protected OnAdViewListener onAdViewListener = null;
	protected OnAdViewListener onAdInstlListener = null;

	/**
	 * Bound to the main looper, so handleMessage, and with it handlerMsgs, always runs on the main
	 * thread even though AdRequestTask sends from a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handlerMsgs(msg);
		}
	};

	public KyAdBaseView(Context context) {
		super(context);
	}

	/**
	 * Called once per AdRequestTask run, on the main thread, so it may touch views.
	 */
	public abstract void handlerMsgs(Message msg);

	/** Loads the ad's picture on the request's thread; true when the ad can be shown. */
	public abstract boolean createBitmap(Object obj);

	/**
	 * adWidth and adHeight in pixels for adSize: 1 320x50, 2 480x75, 3 728x90, 4 (interstitial)
	 * 300x250, all in dp; 0 (auto) the screen's width at the 320x50 ratio.
	 */
	protected void calcAdSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The row index is adSize; row 0 only keeps the indices aligned and is never read, because
		// adSize 0 takes the else branch.
		int[][] sizes = { { 0, 0 }, { 320, 50 }, { 480, 75 }, { 728, 90 }, { 300, 250 } };
		if (adSize > 0 && adSize < sizes.length) {
			// dp times density, truncated: adSize 1 at density 2.75 gives 880 by 137 (137.5 cut
			// down).
			adWidth = (int) (sizes[adSize][0] * metrics.density);
			adHeight = (int) (sizes[adSize][1] * metrics.density);
		} else {
			adWidth = metrics.widthPixels;
			// Keeps the 320:50 ratio with integer division: a 1080-pixel-wide screen gives 1080 *
			// 50 / 320 = 168.
			adHeight = adWidth * 50 / 320;
		}
	}

	/** Hex MD5 of aid, bi and ti; the server checks the request's to= against it. */
	public String getMd5Token(AdRequestInfo info) {
		try {
			// Joined with no separator, in this order; changing either the order or the values
			// changes every token.
			String text = info.getAppId() + info.getPackageName() + info.getTime();
			StringBuilder token = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
				// exactly two lowercase hex digits and the token is 32 characters.
				token.append(String.format("%02x", b & 0xff));
			}
			return token.toString();
		} catch (Exception e) {
			// Any failure, such as a missing MD5 provider, yields an empty token instead of
			// throwing.
			return "";
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] input2byte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4 KB chunks until read returns -1, which marks the end of the stream.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The stream is closed here, so callers must not reuse it.
		in.close();
		return out.toByteArray();
	}

	public Bitmap getBitmap(InputStream in) {
		// BitmapFactory returns null when the data cannot be decoded, so callers must check the
		// result.
		return BitmapFactory.decodeStream(in);
	}

	/** The colours of the text banners; scheme 1, the only one, is dark text on a light ground. */
	public HashMap<String, String> getColorSet(int scheme) {
		// A new map on each call, so a caller's changes never reach other callers.
		HashMap<String, String> colors = new HashMap<String, String>();
		colors.put("title", "#222222");
		colors.put("subtitle", "#666666");
		colors.put("icon", "#FFFFFF");
		colors.put("parent", "#EEF2F7");
		colors.put("behave", "#2F80ED");
		colors.put("keyword", "#E8541E");
		return colors;
	}

	/** The class path of the action button's icon: adAct 2 download, otherwise open the link. */
	public String getActIcon(int adAct) {
		// Any value other than 2, including 0 and unknown actions, gets the link icon.
		return adAct == 2 ? "/assets/ad_act_download.png" : "/assets/ad_act_link.png";
	}

	public void setOnAdViewListener(OnAdViewListener listener) {
		onAdViewListener = listener;
	}

	/** The interstitial's listener of received, failed, displayed and closed. */
	public void setOnAdInstlListener(OnAdViewListener listener) {
		onAdInstlListener = listener;
	}

	/** Hears received, failed and clicked of a banner (and failed of an interstitial). */
	public void setOnAdListener(OnAdListener listener) {
		bannerAdListener = listener;
	}

	/** The one listener of the interstitials' ads, clicks and closes. */
	public static void setInstlAdListener(OnAdListener listener) {
		instlAdListener = listener;
	}

	/**
	 * Requests the URL, posting the content as a form when there is any; the answer's text, or
	 * null when the request fails. Runs on the caller's thread.
	 */
	public static String getResponse(String url, String content) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connecting and for reading; a timeout ends in the catch and
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// With no content the connection stays a GET; setDoOutput switches HttpURLConnection
			// to POST.
			if (content != null && content.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(content.getBytes("UTF-8"));
				out.close();
			}
			// Reading the body sends the request; an HTTP error status makes getInputStream throw,
			// so that case also returns null.
			return new String(input2byte(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			AdUtils.log("request " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs after both success and failure, releasing the connection once the body has
				// been read.
				conn.disconnect();
			}
		}
	}

	/** Opens the landing page in com.kyview.AdviewWebView. */
	public static void openWebBrowser(Context context, String url) {
		Intent intent = new Intent(context, AdviewWebView.class);
		intent.putExtra("adviewurl", url);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context, such as an application or a
			// service, needs a new task, or Android throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Sends a report query to the url: in a POST form when post is set, else in the URL. */
	public static class UrlRequestTask implements Runnable {
		private final String content;
		private final String url;
		private final boolean post;

		public UrlRequestTask(String content, String url, boolean post) {
			this.content = content;
			this.url = url;
			this.post = post;
		}

		/**
		 * Blocks on the network, so run it on a worker thread; the answer is discarded.
		 */
		public void run() {
			if (post) {
				getResponse(url, content);
			} else {
				// content is appended as is, so it must already be URL-encoded.
				getResponse(url + "?" + content, null);
			}
		}
	}

	/**
	 * The ad request: posts the query to the url, keeps the answer in retAdBean and adsBean (null
	 * when there is no ad), loads the picture through createBitmap and tells handlerMsgs.
	 */
	public class AdRequestTask implements Runnable {
		private final String content;
		private final String url;

		public AdRequestTask(String content, String url) {
			this.content = content;
			this.url = url;
		}

		public void run() {
			// Starts as a failure with empty text; only a loaded ad with a usable picture changes
			// what to 0, so every other path sends what 1.
			Message msg = handler.obtainMessage(1, "");
			try {
				// A failed request gives a null answer, and parsing it throws into the catch
				// below, which sends the exception's text.
				JSONObject answer = new JSONObject(getResponse(url, content));
				// A res of 0 and a missing res both count as no ad; msg carries the reason, or
				// empty text when the key is absent.
				if (answer.optInt("res") != 1) {
					adsBean = null;
					msg.obj = answer.optString("msg");
				} else {
					// retAdBean is set before "ad" is read, so an answer with res 1 but no "ad"
					// object still replaces retAdBean and then throws into the catch.
					retAdBean = fill(new RetAdBean(), answer);
					adsBean = fill(new AdsBean(), answer.getJSONObject("ad"));
					// createBitmap runs here on the worker thread; false leaves what at 1 with
					// empty text.
					if (createBitmap(adsBean)) {
						msg.what = 0;
					}
				}
			} catch (Exception e) {
				msg.obj = e.toString();
			}
			// Sent exactly once on every path, exceptions included.
			msg.sendToTarget();
		}
	}

	/** Sets each field of the bean that the JSON object names. */
	private static <T> T fill(T bean, JSONObject json) throws Exception {
		// Only the bean class's own fields are set, not inherited ones; JSON keys that match no
		// field are ignored, and fields the JSON lacks keep their values.
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (json.has(field.getName())) {
				field.setAccessible(true);
				// int fields are read as JSON ints; every other field type receives getString's
				// text.
				field.set(bean, field.getType() == int.class ? json.getInt(field.getName())
						: json.getString(field.getName()));
			}
		}
		return bean;
	}
}
