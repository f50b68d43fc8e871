/*
 * Meant to be called in order: setVideoListener, loadVast, start after onVastParseDone, then show
 * or getIntent. loadVast builds one model per Ad element. start collects every media and image
 * URL, drops blanks and duplicates, and downloads on a background thread, posting the result to
 * the main looper. getIntent copies settings and models into the intent and stores the listener in
 * a static field, which the player reads when it is constructed.
 */
package com.jalnotra.video.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnotra.data.VideoAdListener;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTIcon;
import com.jalnotra.video.vast.model.VASTModel;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The own video player's front: parses the VAST document, downloads its media file and images
 * into the cache and starts com.kyview.AdViewVideoActivity, which reports to the listener.
 * <p>
 * Settings: "cacheTime" (minutes a downloaded file stays fresh), "vastOrientation", "bgColor",
 * "closeable" (close by itself after playing) and "needConfirm" (ask before opening a click off
 * Wi-Fi); the activity gets them with the models ("vastModels").
 */
public final class VASTAdUtils {
	/** The Ky_* extension values that name an image the player shows. */
	private static final String[] EXTENSION_IMAGES = { "Ky_IconUrl", "Ky_EndImage", "Ky_EndIconUrl" };

	/**
	 * Static so the started activity can reach it; each getIntent call overwrites it.
	 */
	private static VideoAdListener shownListener;

	private final Context context;
	private final Bundle settings;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoAdListener listener;
	/**
	 * Set by loadVast; start and getIntent iterate or send it.
	 */
	private ArrayList<VASTModel> models;

	public VASTAdUtils(Context context, Bundle settings) {
		this.context = context;
		this.settings = settings;
	}

	public final void setVideoListener(VideoAdListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener of the player whose intent was built last; AdViewVideoActivity reports to it.
	 */
	public static VideoAdListener getShownListener() {
		return shownListener;
	}

	/**
	 * Parses the VAST text: onVastParseDone, or onError with the broken rule (no ad, no linear
	 * creative, no media file, bad duration, a malformed icon time or no XML).
	 */
	public final void loadVast(String vast) {
		try {
			// Every Ad element anywhere in the document, in document order; a model that throws
			// ends the whole parse.
			NodeList ads = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(vast.trim()))).getElementsByTagName("Ad");
			models = new ArrayList<VASTModel>();
			for (int i = 0; i < ads.getLength(); i++) {
				models.add(new VASTModel((org.w3c.dom.Element) ads.item(i)));
			}
			if (models.isEmpty()) {
				// Well-formed XML without any Ad element also counts as a failure.
				throw new IllegalArgumentException("no ad");
			}
		} catch (Throwable e) {
			AdUtils.logError("VAST parse failed: " + e.getMessage());
			// The message is "VAST " plus the exception message, such as "VAST no media file".
			listener.onError("VAST " + e.getMessage());
			return;
		}
		listener.onVastParseDone();
	}

	/**
	 * Downloads what the player shows: onDownloadExist when every file is cached and fresh,
	 * else onDownloadStart and then onDownloadReady or onError, on the main thread.
	 */
	public final void start() {
		// URLs in order: each creative's media file and icon images, then the ad's extension
		// images.
		final ArrayList<String> urls = new ArrayList<String>();
		for (VASTModel model : models) {
			for (VASTCreative creative : model.getCreativeList()) {
				urls.add(creative.getPickedVideoUrl());
				for (VASTIcon icon : creative.getVastIcons()) {
					urls.add(icon.getImageUrl());
				}
			}
			for (String key : EXTENSION_IMAGES) {
				if (model.getExtensionBean() != null) {
					urls.add(model.getExtensionBean().getValue(key));
				}
			}
		}
		boolean exist = true;
		// The loop runs backwards so a removal never shifts an index still to visit; indexOf below
		// i finds an earlier copy, so only the first stays. For a, b, a, index 2 goes and a, b
		// remain.
		for (int i = urls.size() - 1; i >= 0; i--) {
			File file = AdUtils.getCacheFile(context, urls.get(i));
			if (TextUtils.isEmpty(urls.get(i)) || urls.indexOf(urls.get(i)) < i) {
				urls.remove(i);
			} else if (!file.exists() || System.currentTimeMillis() - file.lastModified() > settings.getInt("cacheTime") * 60000L) {
				exist = false;
			}
		}
		if (exist) {
			listener.onDownloadExist();
			return;
		}
		listener.onDownloadStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String failed = null;
				for (String url : urls) {
					// After the first failure the remaining URLs are not tried, and only that
					// first failed URL is reported.
					if (failed == null && AdUtils.download(context, url) == null) {
						failed = url;
					}
				}
				final String error = failed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							listener.onDownloadReady();
						} else {
							listener.onError("download failed: " + error);
						}
					}
				});
			}
		}).start();
	}

	public final void show(Context context) {
		Intent intent = getIntent();
		if (!(context instanceof Activity)) {
			// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The player's intent: the settings and the models; the listener goes with it.
	 */
	public final Intent getIntent() {
		shownListener = listener;
		Intent intent = new Intent();
		intent.setClassName(context, "com.kyview.AdViewVideoActivity");
		intent.putExtras(settings);
		intent.putExtra("vastModels", models);
		return intent;
	}
}
