/*
 * createView builds the layout through the createLayout, addChild and cellSize hooks, adds the
 * countdown, skip and close views, and calls showCreative for the pair adCount and creativeCount.
 * Each later creative comes through switchPlay, which moves the indices, resets the per-creative
 * counters and calls showCreative again, until endPlay sets finished. Tick tasks on the Timer
 * thread change the volatile fields and send messages to DelayHandler, which changes views on the
 * main thread. The activity's onResume, onPause and onDestroy must be passed on so the ticks start
 * and stop with it.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.AdReporter;
import com.jalnotra.data.VideoAdListener;
import com.jalnotra.video.vast.VASTAdUtils;
import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTExtension;
import com.jalnotra.video.vast.model.VASTIcon;
import com.jalnotra.video.vast.model.VASTModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The VAST player of AdViewVideoActivity on a web view: the page plays each creative's media
 * file while VideoProgressTask, every 250 ms, fires the tracking events and drives the countdown
 * (10003), the skip text (10002), the icons (610001 + i), the extension view (10006) and the end
 * of each creative. After the last one comes the end frame (10005) with the close button
 * (10001), or the player closes by itself ("closeable"). VideoViewModelSurfaceView plays on a
 * SurfaceView instead.
 */
public class VideoViewModel implements View.OnClickListener, ClickWebView.ClickListener {
	/** The page that plays a video file; pauseVideo and playVideo are what PauseResumeTask calls. */
	private static final String VIDEO_PAGE = "<html><body style=\"margin:0\"><video id=\"v\" src=\"__VIDEO__\" autoplay"
			+ " playsinline style=\"width:100%;height:100%\"></video><script>var v = document.getElementById('v');"
			+ " function pauseVideo() { v.pause(); } function playVideo() { v.play(); }</script></body></html>";

	/**
	 * The activity; close casts it back to Activity to finish it.
	 */
	final Context context;
	/**
	 * Built with the model, so the tick thread can send view changes from the first tick.
	 */
	final DelayHandler handler = new DelayHandler(this);
	/**
	 * Read unchecked from the intent's "vastModels" extra; adCount indexes it and creativeCount
	 * indexes each ad's creative list.
	 */
	final ArrayList<VASTModel> mVastModel;
	/**
	 * Volatile because the tick task on the Timer thread and the main thread both read and write
	 * them.
	 */
	volatile boolean hasError, isHoldOn, isScaled;
	/**
	 * adCount and creativeCount select the creative shown; switchPlay sets mQuartile and
	 * currentVideoPlayTime back to 0 for each new creative.
	 */
	volatile int adCount, creativeCount, currentVideoPlayTime, mQuartile, holdOnTime;
	/**
	 * screenWidth and screenHeight are set in createView before createLayout uses them; the
	 * extension view's width is the smaller of the two.
	 */
	int desiredWidth, desiredHeight, screenWidth, screenHeight;
	/** Text of a hold; the web player does not hold. */
	String holdOnText;
	/** The web player's layout; the ticks hide its progress bar. */
	AdContainerView containerView;
	/**
	 * Null while ticks are stopped; each start makes a new Timer, because a cancelled Timer cannot
	 * schedule again.
	 */
	Timer timer;
	/** Set once the last creative has ended. */
	boolean finished;
	/**
	 * Whatever createLayout returned; findViewById searches it, so it must exist before any tick
	 * or click.
	 */
	private RelativeLayout layout;
	private final VideoAdListener listener;
	private final Bundle settings;
	/**
	 * Number of icons the previous creative added, so showCreative can remove ids 610001 up to
	 * 610000 plus this count.
	 */
	private int iconCount;

	@SuppressWarnings("unchecked")
	public VideoViewModel(Activity activity, Intent data) {
		this.context = activity;
		this.settings = data.getExtras();
		this.mVastModel = (ArrayList<VASTModel>) data.getSerializableExtra("vastModels");
		this.listener = VASTAdUtils.getShownListener();
	}

	/**
	 * The player's layout, playing the first creative.
	 */
	public final View createView() {
		// Pixel width and height are needed before createLayout, which configures the container
		// with them.
		int[] size = AdUtils.getScreenSize(context, true, true);
		screenWidth = size[0];
		screenHeight = size[1];
		layout = createLayout(settings.getString("bgColor"));
		// Side of the square countdown and close views; the skip text is two cells wide and one
		// cell high.
		int cell = cellSize();

		CircleProgressView progress = new CircleProgressView(context);
		progress.setId(10003);
		progress.initTextPaint(cell / 2);
		progress.resetTextColor(Color.WHITE);
		addChild(progress, params(cell, cell, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP));

		TextView skip = new TextView(context);
		skip.setId(10002);
		skip.setText("跳过");
		skip.setGravity(Gravity.CENTER);
		skip.setTextColor(Color.WHITE);
		skip.setBackgroundColor(Color.parseColor(ResourceConfig.overlayColor));
		skip.setVisibility(View.GONE);
		skip.setOnClickListener(this);
		addChild(skip, params(cell * 2, cell, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP));

		ImageView close = new ImageView(context);
		close.setId(10001);
		close.setImageBitmap(BitmapFactory.decodeStream(getClass().getResourceAsStream("/assets/close_ad_btn.png")));
		close.setVisibility(View.GONE);
		close.setOnClickListener(this);
		// Close and skip share the top right corner; close stays hidden until endPlay brings it to
		// the front.
		addChild(close, params(cell, cell, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP));

		// adCount and creativeCount are still 0, so the first creative of the first ad plays.
		showCreative();
		return layout;
	}

	RelativeLayout createLayout(String bgColor) {
		containerView = new AdContainerView(context);
		containerView.configure(screenWidth, screenHeight, (float) AdUtils.getDensity(context), bgColor);
		containerView.addContentWebView();
		containerView.addProgressBar();
		containerView.setProgressVisible(1);
		// The content web view has id 10009; a click on it comes back through onClicked.
		ClickWebView webView = (ClickWebView) containerView.findViewById(10009);
		webView.enableClickTracking(true);
		webView.setClickListener(this);
		return containerView;
	}

	void addChild(View view, RelativeLayout.LayoutParams params) {
		containerView.addLoggedView(view, params);
	}

	int cellSize() {
		return containerView.getCellSize();
	}

	/**
	 * Plays the cached media file: an HTML creative as it is, a video in VIDEO_PAGE.
	 */
	void playCreative(VASTCreative creative, File file) {
		WebView webView = (WebView) findViewById(10009);
		// matches needs the whole type: "text/" case-sensitive, anything, then "html" in any case,
		// so "text/html" and "text/HTML" load as pages but "TEXT/html" and "video/mp4" go into
		// VIDEO_PAGE.
		if (creative.getPickedVideoType().matches("text/.*(?i)(html)")) {
			webView.loadUrl(Uri.fromFile(file).toString());
		} else {
			webView.loadDataWithBaseURL("file:///", VIDEO_PAGE.replace("__VIDEO__", Uri.fromFile(file).toString()),
					"text/html", "utf-8", null);
		}
	}

	void startTicks() {
		timer = new Timer();
		// schedule has fixed delay, not fixed rate: a late tick pushes the next ones back instead
		// of bunching them up.
		timer.schedule(new VideoProgressTask(this, false, false), 250, 250);
	}

	final void stopTicks() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	final View findViewById(int id) {
		return layout.findViewById(id);
	}

	final VASTCreative currentCreative() {
		// Throws IndexOutOfBoundsException when an index runs past its list; switchPlay only moves
		// on while the next index exists.
		return mVastModel.get(adCount).getCreativeList().get(creativeCount);
	}

	/**
	 * Puts up the current creative's icons and its ad's extension view, and plays it.
	 */
	private void showCreative() {
		// On the first call iconCount is 0 and no extension view exists yet.
		for (int i = 0; i < iconCount; i++) {
			layout.removeView(findViewById(610001 + i));
		}
		layout.removeView(findViewById(10006));
		int cell = cellSize();
		ArrayList<VASTIcon> icons = currentCreative().getVastIcons();
		iconCount = icons.size();
		// Ids count up from 610001; onClick turns id minus 610001 back into the icon index, so
		// 610002 is icon 1.
		for (int i = 0; i < iconCount; i++) {
			ImageView icon = new ImageView(context);
			icon.setId(610001 + i);
			// Images come from the cache file of their URL, which VASTAdUtils.start downloads
			// before the player opens.
			icon.setImageBitmap(BitmapFactory.decodeFile(cachePath(icons.get(i).getImageUrl())));
			// an icon with a duration waits for the ticks to show it
			icon.setVisibility(TextUtils.isEmpty(icons.get(i).getDuration()) ? View.VISIBLE : View.GONE);
			icon.setOnClickListener(this);
			// Any x position other than "left" goes right, and any y position other than "top"
			// goes to the bottom.
			addChild(icon, params(cell, cell, "left".equals(icons.get(i).getXPosition()) ? RelativeLayout.ALIGN_PARENT_LEFT
					: RelativeLayout.ALIGN_PARENT_RIGHT, "top".equals(icons.get(i).getYPosition()) ? RelativeLayout.ALIGN_PARENT_TOP
					: RelativeLayout.ALIGN_PARENT_BOTTOM));
		}
		VASTExtension extension = mVastModel.get(adCount).getExtensionBean();
		if (extension != null) {
			IconAdView iconAd = new IconAdView(context);
			iconAd.setId(10006);
			// The width is the smaller screen side and the height a fifth of it, so a 1080×1920
			// screen gives 1080×216, one cell above the bottom.
			int side = Math.min(screenWidth, screenHeight);
			RelativeLayout.LayoutParams params = params(side, side / 5, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = cell;
			iconAd.setLayoutParams(params);
			Bundle data = new Bundle();
			data.putString("iconPath", cachePath(extension.getValue("Ky_IconUrl")));
			data.putString("iconTitle", extension.getValue("Ky_IconTitle"));
			data.putString("iconSubTitle", extension.getValue("Ky_IconDesc"));
			data.putString("iconButtonText", extension.getValue("Ky_IconButtonText"));
			iconAd.setData(data);
			iconAd.setVisibility(View.GONE);
			iconAd.setOnClickListener(this);
			addChild(iconAd, params);
		}
		// The media file is looked up in the same cache by the picked URL.
		playCreative(currentCreative(), AdUtils.getCacheFile(context, currentCreative().getPickedVideoUrl()));
	}

	/**
	 * Reports the event's tracking URLs; the start of an ad's first creative also reports its
	 * impressions, and the start of the first ad tells the listener.
	 */
	final void processEvent(TRACKING_EVENTS_TYPE event) {
		// Impressions go out once per ad, at the start of its first creative; onVideoPlayStarted
		// is sent only for the first ad, through message 1, because this may run on the tick
		// thread.
		if (event == TRACKING_EVENTS_TYPE.start && creativeCount == 0) {
			report(mVastModel.get(adCount).getImpressions());
			if (adCount == 0) {
				handler.sendEmptyMessage(1);
			}
		}
		report(currentCreative().getTrackings(event));
	}

	/**
	 * Each URL goes to AdReporter.reportUrl in list order; an empty list reports nothing.
	 */
	private static void report(ArrayList<String> urls) {
		for (String url : urls) {
			AdReporter.reportUrl(url);
		}
	}

	/**
	 * After a creative: the next creative, the next ad's first one, or the end; skipAll ends at
	 * once.
	 */
	final void switchPlay(boolean skipAll) {
		// After endPlay, a late tick or a skip click changes nothing.
		if (finished) {
			return;
		}
		// With two ads holding 2 and 1 creatives, the pairs go (0,0), then (0,1), then (1,0), then
		// endPlay; skipAll goes straight to endPlay.
		if (!skipAll && creativeCount + 1 < mVastModel.get(adCount).getCreativeList().size()) {
			creativeCount++;
		} else if (!skipAll && adCount + 1 < mVastModel.size()) {
			creativeCount = 0;
			adCount++;
		} else {
			endPlay();
			return;
		}
		mQuartile = 0;
		currentVideoPlayTime = 0;
		isScaled = false;
		// The skip text stays hidden until showSkipText finds the new creative's offset reached.
		findViewById(10002).setVisibility(View.GONE);
		showCreative();
	}

	private void endPlay() {
		// finished is set first, so switchPlay and onResume ignore anything that comes later.
		finished = true;
		stopTicks();
		listener.onVideoPlayFinished(null);
		// With "closeable", the player finishes here and shows no end frame.
		if (settings.getBoolean("closeable")) {
			close();
			return;
		}
		// The end frame uses the extension of the last ad played; without one, only the close
		// button appears.
		VASTExtension extension = mVastModel.get(adCount).getExtensionBean();
		if (extension != null) {
			Bundle data = new Bundle();
			data.putBoolean("isHtml", !TextUtils.isEmpty(extension.getValue("Ky_EndHtml")));
			data.putString("endHtml", extension.getValue("Ky_EndHtml"));
			data.putString("htmlHeader", extension.getValue("Ky_HtmlHeader"));
			data.putBoolean("hasAdLink", !TextUtils.isEmpty(extension.getValue("Ky_EndLink")));
			data.putString("iconPath", cachePath(extension.getValue("Ky_EndIconUrl")));
			data.putString("bgPath", cachePath(extension.getValue("Ky_EndImage")));
			data.putString("title", extension.getValue("Ky_EndTitle"));
			data.putString("subTitle", extension.getValue("Ky_EndDesc"));
			data.putString("buttonText", extension.getValue("Ky_EndText"));
			data.putStringArray("downloadstart_report", extension.getValues("Ky_DownloadStartUrl"));
			data.putStringArray("downloaded_report", extension.getValues("Ky_DownloadFinishedUrl"));
			data.putStringArray("install_report", extension.getValues("Ky_InstalledUrl"));
			data.putStringArray("dlSuc_report", extension.getValues("Ky_DLSucUrl"));
			data.putStringArray("dlFail_report", extension.getValues("Ky_DLFailUrl"));
			data.putString("deeplink", extension.getValue("Ky_DeepLink"));
			data.putString("endClickUrl", extension.getValue("Ky_EndUrl"));
			final EndFrameView endFrame = new EndFrameView(context, data.getBoolean("isHtml"));
			endFrame.setId(10005);
			endFrame.setData(data);
			endFrame.setOnClickListener(this);
			addChild(endFrame, params(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT));
			// the image takes the video's place, once the frame has its size
			endFrame.post(new Runnable() {
				@Override
				public void run() {
					endFrame.setSourceSize(currentCreative().getPickedVideoWidth(), currentCreative().getPickedVideoHeight());
				}
			});
		}
		// bringToFront puts the close button above the end frame added just before.
		findViewById(10001).bringToFront();
		findViewById(10001).setVisibility(View.VISIBLE);
	}

	final void showSkipText(String seconds) {
		int skipOffset = currentCreative().getSkipOffset();
		// With skip offset 5, seconds "5.0" shows the skip text and "4.75" does not; an offset of
		// -1 never shows it, and a non-numeric string throws NumberFormatException.
		if (skipOffset >= 0 && Float.parseFloat(seconds) >= skipOffset) {
			findViewById(10002).setVisibility(View.VISIBLE);
		}
	}

	final void setErrorState(boolean error) {
		hasError = error;
	}

	@Override
	public final void onClicked(int type, int tag) {
		click(currentCreative().getClickThrough());
	}

	@Override
	public final void onClick(View v) {
		// Icon ids start at 610001, above every other id here, so the test for them comes after
		// the exact ids 10001 and 10002; clicks on other views, and on the end frame without an
		// end link, use the creative's ClickThrough.
		int id = v.getId();
		if (id == 10001) {
			close();
		} else if (id == 10002) {
			switchPlay(true);
		} else if (id >= 610001) {
			openUrl(currentCreative().getVastIcons().get(id - 610001).getClickThrough());
		} else if (id == 10005 && mVastModel.get(adCount).getExtensionBean().getValue("Ky_EndLink").length() > 0) {
			click(mVastModel.get(adCount).getExtensionBean().getValue("Ky_EndLink"));
		} else {
			click(currentCreative().getClickThrough());
		}
	}

	/**
	 * A click on the ad: its tracking, the listener, then the link.
	 */
	private void click(String url) {
		// Click trackings are always those of the current creative, also for clicks on icons'
		// links elsewhere or the end frame.
		report(currentCreative().getClickTrackings());
		listener.onVideoClicked(null);
		openUrl(url);
	}

	/**
	 * Off Wi-Fi, with confirmation on (OuterValueTable.downloadConfirm and the ad's
	 * "needConfirm"), the user is asked first.
	 */
	private void openUrl(final String url) {
		// needConfirm counts as true when the setting is absent.
		if (settings.getBoolean("needConfirm", true) && OuterValueTable.downloadConfirm && !AdUtils.isWifiConnected(context)) {
			AdUtils.showDownloadConfirmDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AdUtils.handleClickUrl(context, url, new Intent());
				}
			}, null);
		} else {
			AdUtils.handleClickUrl(context, url, new Intent());
		}
	}

	public final void close() {
		// Ticks stop before the activity finishes, so none runs against a finished activity.
		stopTicks();
		listener.onCloseBtnClicked();
		((Activity) context).finish();
	}

	/**
	 * Ticks and, through PauseResumeTask on the handler, the page's video start again, but only
	 * while creatives remain.
	 */
	public void onResume() {
		if (!finished) {
			startTicks();
			handler.post(new PauseResumeTask(handler, (WebView) findViewById(10009)));
		}
	}

	public void onPause() {
		// pauseVideo is the function VIDEO_PAGE defines.
		stopTicks();
		((WebView) findViewById(10009)).loadUrl("javascript:pauseVideo()");
	}

	public void onDestroy() {
		stopTicks();
		containerView.onDestroy();
		recycle();
	}

	/**
	 * Either view may be missing: the end frame exists only after endPlay with an extension, and
	 * the extension view only when the ad has one.
	 */
	final void recycle() {
		if (findViewById(10005) != null) {
			((EndFrameView) findViewById(10005)).recycleBitmaps();
		}
		if (findViewById(10006) != null) {
			((IconAdView) findViewById(10006)).recycleBitmaps();
		}
	}

	private String cachePath(String url) {
		return AdUtils.getCacheFile(context, url).getPath();
	}

	/**
	 * Two rules per view, such as ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP for the top right
	 * corner.
	 */
	private static RelativeLayout.LayoutParams params(int width, int height, int horizontal, int vertical) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(horizontal);
		params.addRule(vertical);
		return params;
	}

	/**
	 * Carries the ticks' messages to the main thread: 1 the first start, 3 a hold given up, 9
	 * an HTML creative's size "w=..&h=..", 10 icon arg2 to visibility arg1, 15 and 14 show and
	 * hide the extension view. PauseResumeTask posts on it.
	 */
	static final class DelayHandler extends Handler {
		private final VideoViewModel model;

		DelayHandler(VideoViewModel model) {
			// The main looper lets handleMessage change views, whatever thread sent the message.
			super(Looper.getMainLooper());
			this.model = model;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				model.listener.onVideoPlayStarted(null);
				break;
			case 3:
				model.listener.onError("{play_error}");
				model.close();
				break;
			case 9:
				// "w=640&h=360" splits on = and & into w, 640, h, 360, so index 1 is the width and
				// index 3 the height; the keys are not checked, so w must come before h.
				String[] size = ((String) msg.obj).split("[=&]");
				if (model.containerView != null) {
					model.containerView.updateContentSize(Integer.parseInt(size[1]), Integer.parseInt(size[3]));
				}
				break;
			case 10:
				if (model.findViewById(msg.arg2) != null) {
					// arg1 holds a View visibility constant such as View.GONE.
					model.findViewById(msg.arg2).setVisibility(msg.arg1);
				}
				break;
			case 14:
			case 15:
				// Messages 14 and 15 need extension view 10006 to exist.
				model.findViewById(10006).setVisibility(msg.what == 15 ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
