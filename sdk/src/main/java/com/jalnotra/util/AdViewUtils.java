/*
 * The request and report URLs are static fields built when the class loads and rebuilt by
 * setServerUrl, so every view shares one set. The device getters read a system service or a Build
 * field on each call and cache nothing. getInputStream pulls a whole URL into memory, and
 * changeTextColorCateg turns marked keywords into coloured spans.
 */
package com.jalnotra.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.utils.AdUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers of the older views: the server's URLs, the device values of the ad request,
 * picture downloads and the keyword colours of the banner texts.
 */
public class AdViewUtils {
	/** The ad request. */
	public static String applyUrl;
	/** The interstitial's impression report. */
	public static String reportUrl;
	/** The banner's impression report. */
	public static String displayUrl;
	/** The banner's click report. */
	public static String clickUrl;
	/** The interstitial's click report. */
	public static String instlClickUrl;
	/** The nt value when no net type is looked up. */
	public static String defaultNetType = "unknown";

	static {
		// Runs on the class's first use, so the URLs hold the legacy paths before anyone calls
		// setServerUrl.
		setServerUrl(false);
	}

	/** Points the URLs at the server's legacy paths, or at its bid paths when bid is set. */
	public static void setServerUrl(boolean bid) {
		String base = AdUtils.SERVER_URL + (bid ? "/legacy/bid/" : "/legacy/");
		applyUrl = base + "applyAd";
		reportUrl = base + "reportInstl";
		displayUrl = base + "display";
		clickUrl = base + "click";
		instlClickUrl = base + "clickInstl";
	}

	/** {longitude, latitude} of the last network location; null without one or its permission. */
	public static String[] getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// A null LocationManager or a SecurityException also ends in the catch, so callers
			// only need to test for null.
			return location == null ? null : new String[] { String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude()) };
		} catch (Exception e) {
			return null;
		}
	}

	/** The device id: the Android id, as IMEIs are closed to apps. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The network operator's MCC and MNC, "" without a SIM. */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperator();
	}

	/** The device's brand. */
	public static String getBrand() {
		return Build.BRAND;
	}

	/** The device's model name. */
	public static String getModel() {
		return Build.MODEL;
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetType(Context context) {
		// Wi-Fi is tested first, so any other connected network, Ethernet included, reports
		// "mobile".
		return AdUtils.isWifiConnected(context) ? "wifi" : AdUtils.isNetworkAvailable(context) ? "mobile" : "none";
	}

	/** Seconds the device has been in use since it started. */
	public static String getUptime(Context context) {
		return String.valueOf(SystemClock.elapsedRealtime() / 1000);
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	/** Downloads the URL whole; the stream can be reset to read it again. */
	public static InputStream getInputStream(Context context, String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		// Each timeout is 10 seconds, so a stalled server fails the call with an IOException
		// instead of hanging.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Holding the bytes in a ByteArrayInputStream is what makes mark and reset work for a
		// second read.
		return new ByteArrayInputStream(KyAdBaseView.input2byte(conn.getInputStream()));
	}

	/**
	 * The text with each match of the regex replaced by its group 1 in the colour, and in the
	 * style when one is given: "{Free} game" shows "Free" coloured.
	 */
	public static CharSequence changeTextColorCateg(String text, String regex, CharacterStyle style, int color) {
		SpannableStringBuilder out = new SpannableStringBuilder();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (matcher.find()) {
			out.append(text, last, matcher.start());
			// start is taken after the text before the match is copied, so the spans cover only
			// the group's text.
			int start = out.length();
			// The regex must have a group 1, or group(1) throws IndexOutOfBoundsException.
			out.append(matcher.group(1));
			out.setSpan(new ForegroundColorSpan(color), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (style != null) {
				// A span object can sit at only one place in a Spannable, so each match gets a new
				// colour span and a wrapped copy of the style.
				out.setSpan(CharacterStyle.wrap(style), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			last = matcher.end();
		}
		// Example: the regex \{(.*?)\} on "{Free} game" matches 0 to 6. "Free" is appended with
		// its spans and last becomes 6. " game" is then appended, giving "Free game".
		return out.append(text, last, text.length());
	}
}
