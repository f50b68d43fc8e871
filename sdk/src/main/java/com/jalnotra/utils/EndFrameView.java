/*
 * Shows an end-of-ad panel in one of two modes, chosen once in the constructor. The first mode is
 * a web view that renders markup or a URL. The second is a native layout of background image,
 * icon, title, description and button. setSourceSize turns the source's dimensions into a
 * content-area size and marks layout dirty, and onLayout then places each child by its view id:
 * stacked vertically in portrait modes, or with the content on the left and a text column on the
 * right otherwise. setData fills whichever mode was built and also stores report URL lists, a deep
 * link and a click URL. shouldOverrideUrl uses those to open the deep link or hand the click on,
 * sometimes after a confirmation dialog; the shared clicked flag tells user taps apart from
 * navigation the page starts itself.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.AdReporter;
import com.jalnotra.web.AdWebView;
import com.jalnotra.web.listener.AdEventListener;

import java.lang.ref.SoftReference;

public final class EndFrameView extends RelativeLayout implements AdEventListener {
	private ImageView iconView, bgView;
	private TextView titleView, descView, buttonView;
	/**
	 * Set by setSourceSize when the computed content size changes, so that onLayout repositions
	 * children even when the view's bounds did not change.
	 */
	private boolean layoutDirty = false;
	/**
	 * Non-null only in web mode. In that mode the native child views are never created, so the
	 * native branch of setData must not be used.
	 */
	AdWebView webAdView;
	/**
	 * orientation is read once from the activity at construction. contentWidth and contentHeight
	 * stay 0 until setSourceSize succeeds, and onLayout treats 0 as "use default proportions".
	 */
	private int orientation = 0, contentWidth, contentHeight;
	private SoftReference<Bitmap> iconBitmapRef = null, bgBitmapRef = null;
	private String[] downloadStartReport, downloadedReport, installReport,
			dlSucReport = new String[0], dlFailReport = new String[0];
	private String deepLink, endClickUrl;
	/**
	 * Set on touch-down by the web touch callback and cleared once a click has been handled;
	 * shouldOverrideUrl branches on it.
	 */
	boolean clicked;

	public EndFrameView(final Context context, boolean useWebAd) {
		super(context);
		// The context must be an Activity; any other context fails this cast.
		orientation = ((Activity) context).getRequestedOrientation();
		if (useWebAd) {
			webAdView = new AdWebView(context, null, this, true);
			addView(webAdView);
		} else {
			iconView = new ImageView(context);
			bgView = new ImageView(context);
			titleView = new TextView(context);
			descView = new TextView(context);
			buttonView = new TextView(context);

			// These ids are what onLayout switches on and what the BELOW rules refer to, so they
			// must stay unique within this layout.
			iconView.setId(30004);
			titleView.setId(30001);
			descView.setId(30002);
			buttonView.setId(30003);

			bgView.setId(30005);

			titleView.setGravity(Gravity.CENTER);
			descView.setGravity(Gravity.CENTER);
			buttonView.setGravity(Gravity.CENTER);

			titleView.getPaint().setFakeBoldText(true);

			titleView.setTextColor(android.graphics.Color.BLACK);
			descView.setTextColor(android.graphics.Color.BLACK);
			buttonView.setTextColor(android.graphics.Color.WHITE);
			setBackgroundColor(android.graphics.Color.WHITE);

			titleView.setSingleLine(true);
			descView.setMaxLines(3);
			buttonView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			descView.setEllipsize(TextUtils.TruncateAt.END);
			buttonView.setEllipsize(TextUtils.TruncateAt.END);

			buttonView.setBackgroundDrawable(AdUtils.createColorDrawable(context,
					"#00BFFF"));
			bgView.setScaleType(ScaleType.FIT_XY);

			// Children draw in the order they are added, so the background goes first and sits
			// under the other views.
			addView(bgView);
			addView(iconView);
			addView(titleView);
			addView(descView);
			addView(buttonView);
		}
	}

	/**
	 * Example, portrait 1080x1920 with a 1280x720 source: fitWidth = 1080/1280 = 0.84375, and the
	 * height cap ratio is 1280/720 ≈ 1.78. The width fit is smaller, so the content becomes
	 * 1080x607. In landscape 1920x1080 with the same source, fitWidth = 1280/1280 = 1.0 and
	 * fitHeight = 1080/720 = 1.5, so the content becomes 1280x1080.
	 */
	public final void setSourceSize(int w, int h) {
		try {
			// Guards the divisions below. A zero size only logs, and the previous content size is
			// kept.
			if (w == 0 || h == 0) {
				AdUtils.logInfo(new StringBuilder("获取资源尺寸错误sw=").append(getWidth())
						.append(";sh=").append(getHeight()).append(";w=")
						.append(w).append(";h=").append(h).toString());
				return;
			}
			int assumeHeight, assumeWidth;
			// In portrait the content spans the full width, and its height is the scaled source
			// height capped at two thirds of the view height.
			if (orientationMode(orientation) == 1) {
				float fitWidth = (float) getWidth() / w;
				if (fitWidth < getHeight() / 3f * 2 / h) {
					assumeHeight = (int) (h * fitWidth);
					assumeWidth = getWidth();
				} else {
					assumeHeight = (int) (getHeight() / 3f * 2);
					assumeWidth = getWidth();
				}
			} else {
				// In landscape the content spans the full height, and its width is the scaled
				// source width capped at two thirds of the view width.
				float fitWidth = getWidth() / 3f * 2 / w;
				float fitHeight = (float) getHeight() / h;
				if (fitWidth < fitHeight) {
					assumeHeight = getHeight();
					assumeWidth = (int) (getWidth() / 3f * 2);
				} else {
					assumeHeight = getHeight();
					assumeWidth = (int) (fitHeight * w);
				}
			}
			// Requesting a new layout only when the size really changed avoids layout passes that
			// would change nothing.
			layoutDirty = !(contentHeight == assumeHeight && contentWidth == assumeWidth);

			contentHeight = assumeHeight;
			contentWidth = assumeWidth;

			if (layoutDirty)
				requestLayout();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns 1 for the portrait variants and 2 for everything else, including unspecified or
	 * sensor-free orientations, which the default case lays out as landscape.
	 */
	private static int orientationMode(int orientation) {
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
			return 2;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
			return 1;
		default:
			return 2;
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int h = getHeight();
		int w = getWidth();
		// setLayoutParams inside onLayout requests another layout. On that second pass both
		// changed and layoutDirty are false, so this return stops the loop.
		if (!changed && !layoutDirty)
			return;
		layoutDirty = false;
		if (orientationMode(orientation) == 1) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				switch (child.getId()) {
				case 30003:
					// The button is 60% of the width, and its height is 20% of that width. For
					// w=1080 that gives 648x129, pinned to the bottom with margin h/36.
					RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
							(int) (w * 0.6),
							(int) (0.6 * w * 0.2));
					buttonParams.bottomMargin = h / 36;
					buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					buttonView.setLayoutParams(buttonParams);
					break;
				case 30004:
					RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
							w / 5, w / 5);
					// Puts the icon's centre on the lower edge of the content. Shift binds looser
					// than division, so the default is (h/3)*2. Example: contentHeight 607 and w
					// 1080 give a 216 px icon with topMargin 607-108 = 499. A negative result is
					// clamped to 0.
					int assume = contentHeight == 0 ? h / 3 << 1
							: contentHeight;
					assume = assume - (w / 5) / 2;
					iconParams.topMargin = assume < 0 ? 0 : assume;
					iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iconView.setLayoutParams(iconParams);
					break;

				case 30001:
					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
							w / 4 * 3,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The title hangs below the icon and the description below the title, so the
					// text follows wherever the icon lands.
					titleParams.addRule(RelativeLayout.BELOW, 30004);
					titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					titleParams.topMargin = h / 40;
					titleParams.bottomMargin = h / 60;
					titleView.setLayoutParams(titleParams);
					break;
				case 30002:
					RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
							w / 4 * 3,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					descParams.addRule(RelativeLayout.BELOW, 30001);
					descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					descView.setLayoutParams(descParams);
					break;
				case 30005:
					// The background sits at the top-left with the content size. Before
					// setSourceSize it defaults to full width by two thirds of the height.
					RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
							contentWidth == 0 ? w : contentWidth,
							contentHeight == 0 ? h / 3 << 1 : contentHeight);
					bgView.setLayoutParams(bgParams);
					break;
				}

			}
		} else {
			// In landscape the text column is the strip to the right of contentWidth, and its
			// centre x is contentWidth + (w - contentWidth)/2.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				switch (child.getId()) {
				case 30003:
					RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
							w / 4, (int) (w / 3 * 0.2));
					buttonParams.bottomMargin = h / 10;
					// Subtracting w/8, half of the button width, centres the button in the right
					// strip. Example: w 1920 and contentWidth 1280 give 1280 + 320 - 240 = 1360.
					buttonParams.leftMargin = contentWidth + (w - contentWidth) / 2
							- w / 8;
					buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					buttonView.setLayoutParams(buttonParams);
					break;
				case 30004:
					RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
							h / 5, h / 5);
					// Subtracting h/10, half of the h/5 icon size, centres the icon horizontally
					// in the right strip.
					iconParams.leftMargin = contentWidth + (w - contentWidth) / 2
							- h / 10;
					iconParams.topMargin = h / 6;
					iconView.setLayoutParams(iconParams);
					break;
				case 30001:
					// The text fills the right strip. Before the content size is known it falls
					// back to a third of the width.
					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
							contentWidth == 0 ? w / 3 : w - contentWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					titleParams.addRule(RelativeLayout.BELOW, 30004);
					titleParams.leftMargin = contentWidth;
					titleParams.topMargin = h / 20;
					titleParams.bottomMargin = h / 20;
					titleView.setLayoutParams(titleParams);
					break;
				case 30002:
					RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
							contentWidth == 0 ? w / 3 : w - contentWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					descParams.addRule(RelativeLayout.BELOW, 30001);
					descView.setPadding(h / 20, 0, h / 20, 0);
					descParams.leftMargin = contentWidth;
					descView.setLayoutParams(descParams);
					break;
				case 30005:
					RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
							contentWidth == 0 ? w / 3 << 1 : contentWidth,
							contentHeight == 0 ? h : contentHeight);
					bgView.setLayoutParams(bgParams);
					break;
				}
			}
		}
	}

	/**
	 * isHtml must match the mode chosen in the constructor. After either branch, the report lists,
	 * deep link and click URL are read for shouldOverrideUrl and getIntent.
	 */
	public final void setData(Bundle data) {
		try {
			if (data.getBoolean("isHtml")) {
				final String html = data.getString("endHtml"), mimeType = data
						.getString("htmlHeader");
				final boolean hasAdLink = data.getBoolean("hasAdLink");
				try {
					if (webAdView != null) {
						// A press marks the gesture as a user click. On release with no ad link,
						// the tap is replayed into the inner WebView with interception off, so the
						// page handles it itself. With an ad link, the frame's own click is
						// performed instead.
						webAdView
								.setTouchCallback(new AdWebView.TouchCallback() {
									private long touchDownTime;

									@Override
									public final void onPress(MotionEvent event) {
										touchDownTime = System
												.currentTimeMillis();
										clicked = true;
									}

									@Override
									public final void onCancel(
											MotionEvent event,
											MotionEvent webEvent) {
										webAdView.enableTouchIntercept();
									}

									@Override
									public final void onRelease(
											MotionEvent webEvent,
											MotionEvent event) {
										if (!hasAdLink) {
											MotionEvent downEvent, upEvent;
											// x is how long the finger was held. The synthetic
											// events are shifted by it so their times come after
											// the real touch.
											long x = System.currentTimeMillis()
													- touchDownTime;
											webAdView.disableTouchIntercept();

											// The synthetic down uses webEvent's coordinates. The
											// up follows 50 ms later at event's coordinates.
											downEvent = MotionEvent
													.obtain(
															webEvent.getDownTime()
																	+ x,
															webEvent.getDownTime()
																	+ x,
															MotionEvent.ACTION_DOWN,
															webEvent.getX(),
															webEvent.getY(), 0);

											upEvent = MotionEvent
													.obtain(
															webEvent.getDownTime()
																	+ x,
															webEvent.getDownTime()
																	+ x
																	+ 50,
															MotionEvent.ACTION_UP,
															event.getX(),
															event.getY(), 0);
											webAdView.getWebView().dispatchTouchEvent(downEvent);
											webAdView.getWebView().dispatchTouchEvent(upEvent);
											// Events from MotionEvent.obtain come from a shared
											// pool and are handed back after dispatch.
											downEvent.recycle();
											upEvent.recycle();
										} else {
											performClick();
										}
										// Runs after both paths, so interception is back on and
										// clicked is cleared for the next gesture.
										webAdView.enableTouchIntercept();
										clicked = false;
									}

									@Override
									public final boolean isIntercepted() {
										return false;
									}
								});
						// A value starting with "http" is loaded as a URL. Anything else is loaded
						// as inline content, with the MIME type defaulting to text/html.
						if (!html.startsWith("http"))
							webAdView.getWebView().loadData(html, TextUtils.isEmpty(
									mimeType) ? "text/html" : mimeType, "utf-8");
						else
							webAdView.getWebView().loadUrl(html);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

			} else {
				double density;
				try {
					// Text sizes are raw pixels, stepped by density bucket. For example, density
					// 2.75 gives a title of 48 px and a description of 40 px.
					if ((density = AdUtils.getDensity(getContext())) <= 2) {
						titleView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
						descView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
					} else if (density > 2 && density < 3) {
						titleView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
						descView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
					} else if (density >= 3 && density < 4) {
						titleView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 56);
						descView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
					} else if (density >= 4) {
						titleView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70);
						descView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				String bgPath, iconPath, title, subTitle, buttonText;
				iconPath = data.getString("iconPath");
				bgPath = data.getString("bgPath");
				title = data.getString("title");
				subTitle = data.getString("subTitle");
				buttonText = data.getString("buttonText");

				// decodeFile returns null when a file cannot be decoded, and a null bitmap leaves
				// that image view blank.
				Bitmap icon = BitmapFactory
						.decodeFile(iconPath), bg = BitmapFactory
						.decodeFile(bgPath);
				iconBitmapRef = new SoftReference<Bitmap>(icon);
				bgBitmapRef = new SoftReference<Bitmap>(bg);
				bgView.setImageBitmap(bgBitmapRef.get());
				iconView.setImageBitmap(iconBitmapRef.get());
				titleView.setText(title);
				descView.setText(subTitle);

				// With no button text, the filled background is removed so no empty coloured bar
				// shows.
				if (TextUtils.isEmpty(buttonText))
					buttonView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				buttonView.setText(buttonText);
			}
			downloadStartReport = data.getStringArray("downloadstart_report");
			downloadedReport = data.getStringArray("downloaded_report");
			installReport = data.getStringArray("install_report");

			dlSucReport = data.getStringArray("dlSuc_report");
			dlFailReport = data.getStringArray("dlFail_report");
			deepLink = data.getString("deeplink");
			endClickUrl = data.getString("endClickUrl");

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Recycles and then clears both bitmaps. Call this only once the views no longer draw them,
	 * because drawing a recycled bitmap throws.
	 */
	public final void recycleBitmaps() {
		try {
			if (iconBitmapRef != null) {
				if (null != iconBitmapRef.get())
					iconBitmapRef.get().recycle();
				iconBitmapRef.clear();
			}
			if (bgBitmapRef != null) {
				if (null != bgBitmapRef.get())
					bgBitmapRef.get().recycle();
				bgBitmapRef.clear();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onStateChanged(int state) {

	}

	/**
	 * Without a user click, only schemes other than http, java or ftp are consumed, by opening
	 * them as a deep link; other URLs load normally. With a click, a non-Wi-Fi connection and
	 * downloadConfirm both lead to a confirmation dialog first; otherwise the click is handled at
	 * once.
	 */
	@Override
	public final boolean shouldOverrideUrl(final String url) {
		if (!clicked) {
			AdUtils.logInfo("onShouldOverride 非点击加载");
			if (!url.startsWith("http") && !url.startsWith("java")
					&& !url.startsWith("ftp")) {
				AdUtils.openDeepLink(getContext(), url);
				return true;
			} else {
				return false;
			}
		}
		AdUtils.logInfo(new StringBuilder("onShouldOverride").append(url).toString());
		try {

			if (AdUtils.isWifiConnected(getContext())
					|| !OuterValueTable.downloadConfirm) {

				Intent intent = getIntent(url);
				// A stored deep link takes priority over the clicked URL. Which report list fires
				// depends on whether openDeepLink reports success.
				if (!TextUtils.isEmpty(deepLink)) {
					try {
						if (AdUtils.openDeepLink(getContext(), deepLink)) {
							for (String report : dlSucReport) {
								AdReporter
										.reportUrl(report);
							}
						} else {
							for (String report : dlFailReport) {
								AdReporter
										.reportUrl(report);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					AdUtils.handleClickUrl(getContext(), url, intent);
				}

				// Resetting the flag makes later navigations count as non-click loads.
				clicked = false;
			} else {
				AdUtils.showDownloadConfirmDialog(
						getContext(),
						new DialogInterface.OnClickListener() {

							// Captures the frame and URL so that the dialog's listener can repeat
							// the same deep-link-or-click handling after the user confirms.
							private String clickUrl;
							private EndFrameView frame;
							{
								frame = EndFrameView.this;
								clickUrl = url;
							}

							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								Intent intent = frame.getIntent(clickUrl);
								if (!TextUtils.isEmpty(frame.deepLink)) {
									try {
										if (AdUtils.openDeepLink(frame
												.getContext(), frame.deepLink)) {
											for (String report : frame.dlSucReport) {
												AdReporter
														.reportUrl(report);
											}
										} else {
											for (String report : frame.dlFailReport) {
												AdReporter
														.reportUrl(report);
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else {
									AdUtils.handleClickUrl(frame.getContext(),
											clickUrl, intent);
								}
								frame.clicked = false;
							}
						}, null);
			}
			// Returns true both after immediate handling and while the dialog is pending, so the
			// WebView never loads the clicked URL itself.
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached only after an exception, which lets the WebView load the URL.
		return false;
	}

	/**
	 * Packs the clicked URL, click URL, report lists and deep link into an intent, which
	 * AdUtils.handleClickUrl receives. isVideo is always true here.
	 */
	private Intent getIntent(String url) {
		Intent intent = new Intent();
		intent.putExtra("adview_url", url);
		intent.putExtra("isVideo", true);
		intent.putExtra("clickUrl", endClickUrl);
		intent.putExtra("downloadstart_report",
				downloadStartReport);
		intent.putExtra("downloaded_report",
				downloadedReport);
		intent.putExtra("install_report", installReport);
		intent.putExtra("deeplink", deepLink);
		return intent;
	}

	/**
	 * Returning null lets the WebView load every request normally.
	 */
	@Override
	public final WebResourceResponse shouldInterceptRequest(
			String requestUrl) {
		return null;
	}
}
