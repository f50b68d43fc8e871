/*
 * Plays a VAST video ad through VASTAdUtils. loadAd reads an AdSettings object from the bundle and
 * gets VAST XML in one of two ways: by replacing placeholder tokens in a decoded template with
 * fragments built from the settings, or from getCacheKey(). It then builds a player bundle,
 * registers a listener and calls loadVast. The listener maps player events onto AdAdapter
 * notifications and starts the player itself once parsing is done. showAd and getAdIntent rely on
 * the videoPlayer field that loadAd sets, and buildTagXml and buildTrackingXml produce the
 * fragment for each token.
 */
package com.jalnotra.ad.vast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jalnotra.AdReporter;
import com.jalnotra.ad.AdAdapter;
import com.jalnotra.common.helper.ContentDecoder;
import com.jalnotra.content.AdCreative;
import com.jalnotra.content.AdSettings;
import com.jalnotra.content.AdSlot;
import com.jalnotra.data.VideoAdListener;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.video.vast.VASTAdUtils;

import java.util.Arrays;
import java.util.HashMap;

public class VastVideoAd extends AdAdapter {
	private VASTAdUtils videoPlayer;
	/**
	 * Kept after loading so the listener can pass it, with appId, to AdReporter when playback
	 * fails.
	 */
	private AdSettings adBean;
	private String appId = "";

	/**
	 * Placeholder tokens for the template; String.replace swaps every occurrence of each one and
	 * leaves the text unchanged when a token is absent.
	 */
	private String skipOffsetToken = "__SKIP_OFFSET__";
	private String startEventToken = "__START_EVENT__";
	private String middleEventToken = "__MIDDLE_EVENT__";
	private String endEventToken = "__END_EVENT__";
	private String durationToken = "__DURATION__";
	private String mediaFileToken = "__MEDIAFILE__";
	private String impressionToken = "__IMPRESSION__";
	private String clickThroughToken = "__CLICKTHROUGHT__";
	private String clickTrackingToken = "__CLICKTRACKING__";
	private String extensionToken = "__EXTENSION__";

	public VastVideoAd() {
	}

	@Override
	protected void initAdapter(Context context) {
	}

	@Override
	public View getAdView() {
		return null;
	}

	@Override
	public void loadAd(Context context, final Bundle extraBundle) {
		try {
			// The settings must sit under "adsBean"; if the value is missing or of another type,
			// an exception here reaches the outer catch, which only prints the trace.
			this.adBean = (AdSettings) extraBundle.getSerializable("adsBean");
			appId = adBean.getAppId();
			String vastXml = null;

			try {
				// XML is built from the settings only when the retry count is 2. For any other
				// count, or any exception in this block, vastXml stays null and the
				// getCacheKey() value is used. Such exceptions include a missing "bgColor", a null
				// tracking map, or a non-numeric duration or skip value.
				if (adBean.getRetryCount() == 2) {
					// A bgColor of "#undefine" is overwritten with the click URL when one exists,
					// so the player bundle built below gets that value.
					if (extraBundle.getString("bgColor").equals("#undefine") && !TextUtils.isEmpty(adBean.getClickUrl())) {
						extraBundle.putString("bgColor", adBean.getClickUrl());
					}
					adBean.getConfigLoader();
					String encodedTemplate = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0idXRmLTgiIHN0YW5kYWxvbmU9InllcyI/Pgo8VkFTVCB2ZXJzaW9uPSIzLjAiPgogICAgPEFkPgogICAgICAgIDxJbkxpbmU+CiAgICAgICAgICAgIDxBZFN5c3RlbS8+CiAgICAgICAgICAgIDxBZFRpdGxlPgogICAgICAgICAgICA8L0FkVGl0bGU+CiAgICAgICAgICAgICAgIF9fSU1QUkVTU0lPTl9fCiAgICAgICAgICAgIDxDcmVhdGl2ZXM+CiAgICAgICAgICAgICAgICA8Q3JlYXRpdmU+CiAgICAgICAgICAgICAgICAgICAgPExpbmVhciBfX1NLSVBfT0ZGU0VUX18+CiAgICAgICAgICAgICAgICAgICAgICAgIF9fRFVSQVRJT05fXwogICAgICAgICAgICAgICAgICAgICAgICA8VHJhY2tpbmdFdmVudHM+CiAgICAgICAgICAgICAgICAgICAgICAgICAgICBfX1NUQVJUX0VWRU5UX18KICAgICAgICAgICAgICAgICAgICAgICAgICAgIF9fTUlERExFX0VWRU5UX18KICAgICAgICAgICAgICAgICAgICAgICAgICAgIF9fRU5EX0VWRU5UX18KICAgICAgICAgICAgICAgICAgICAgICAgPC9UcmFja2luZ0V2ZW50cz4KICAgICAgICAgICAgICAgICAgICAgICAgPFZpZGVvQ2xpY2tzPgogICAgICAgICAgICAgICAgICAgICAgICAgICAgX19DTElDS1RIUk9VR0hUX18KICAgICAgICAgICAgICAgICAgICAgICAgICAgIF9fQ0xJQ0tUUkFDS0lOR19fCiAgICAgICAgICAgICAgICAgICAgICAgIDwvVmlkZW9DbGlja3M+CiAgICAgICAgICAgICAgICAgICAgICAgIDxNZWRpYUZpbGVzPgogICAgICAgICAgICAgICAgICAgICAgICAgICAgX19NRURJQUZJTEVfXwogICAgICAgICAgICAgICAgICAgICAgICA8L01lZGlhRmlsZXM+CiAgICAgICAgICAgICAgICAgICAgPC9MaW5lYXI+CiAgICAgICAgICAgICAgICA8L0NyZWF0aXZlPgogICAgICAgICAgICA8L0NyZWF0aXZlcz4KICAgICAgICAgICAgPEV4dGVuc2lvbnM+CiAgICAgICAgICAgICAgICA8RXh0ZW5zaW9uPgogICAgICAgICAgICAgICAgICAgIF9fRVhURU5TSU9OX18KICAgICAgICAgICAgICAgIDwvRXh0ZW5zaW9uPgogICAgICAgICAgICA8L0V4dGVuc2lvbnM+CiAgICAgICAgPC9JbkxpbmU+CiAgICA8L0FkPgo8L1ZBU1Q+Cg==";

					AdCreative creative = adBean.getConfigLoader();
					// Each token is replaced by a fragment whose element is chosen by the mode
					// number. For example, the creative's priority goes through mode 10 to become
					// the skipoffset attribute, and its duration goes through mode 4 to become the
					// Duration element.
					String allVastText = ContentDecoder.decode(encodedTemplate).replace(skipOffsetToken, buildTagXml(10, creative.getPriority() + ""))
							.replace(durationToken, buildTagXml(4, creative.getDuration() + ""))
							.replace(impressionToken, buildTrackingXml(6, adBean.getParamMap())).replace(startEventToken, buildTagXml(1, adBean.getKeywords()))
							.replace(middleEventToken, buildTagXml(2, adBean.getHosts())).replace(endEventToken, buildTagXml(3, adBean.getIps()))
							.replace(clickThroughToken, buildTagXml(7, adBean.getAdSource()))
							.replace(clickTrackingToken, buildTrackingXml(8, adBean.getHeaderMap())).replace(mediaFileToken, buildTagXml(5, creative.getVideoUrl(), creative.getVideoHeight() + "", creative.getVideoWidth() + ""));

					// Mode 9 reads positions 0 to 27 by index, so these 28 values must stay in
					// this order; each one fills the Ky_ element at the same position. Numeric
					// values and Arrays.toString results are never empty, so their elements always
					// appear, and a null array becomes the text "null".
					allVastText = allVastText.replace(extensionToken, buildTagXml(9, creative.getEndHtml(), creative.getIconKey(), creative.getImpressionUrl(), creative.getClickTrackUrl(),
							creative.getDownloadUrl(), creative.getPackageName(), creative.getAppLink(), creative.getWeight() + "", creative.getSourceTag(), creative.getIconUrl(), creative.getTitle(), creative.getDesc(),
							creative.getMinPrice() + "", creative.getMaxPrice() + "", creative.getLandingUrl(),creative.getAdSlot(),Arrays.toString(adBean.getAdUrls()),Arrays.toString(adBean.getVideoUrls()),Arrays.toString(adBean.getImgUrls()),adBean.getFileDir(),adBean.getAdLogoUrl(),
					  adBean.getCloseCount()+"",adBean.getImgWidth()+"",adBean.getPkgName()+"",adBean.getUa()+"",Arrays.toString(adBean.getCacheUrls()),Arrays.toString(adBean.getBackupUrls()),adBean.getSortIndex()+""));
					vastXml = allVastText;

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Falls back to the cache key when no XML was built.
			if (TextUtils.isEmpty(vastXml)) {
				vastXml = adBean.getCacheKey();
			}

			// Fails the ad when neither source gave any text.
			if (TextUtils.isEmpty(vastXml)) {
				onAdFailed("EMPTY BODY");
				return;
			}

			Bundle vastBundle = new Bundle();
			vastBundle.putInt("cacheTime", 30);
			vastBundle.putInt("vastOrientation", extraBundle.getInt("vastOrientation"));
			vastBundle.putString("bgColor", extraBundle.getString("bgColor"));
			vastBundle.putBoolean("closeable", extraBundle.getBoolean("closeable"));
			// needConfirm defaults to true when absent; the other flags use Bundle's defaults of
			// false and 0.
			vastBundle.putBoolean("needConfirm", extraBundle.getBoolean("needConfirm", true));

			videoPlayer = new VASTAdUtils(context, vastBundle);
			final Context adContext = context;
			videoPlayer.setVideoListener(new VideoAdListener() {
				private VastVideoAd vastAd;
				private Context context;

				{
					// An instance initializer captures the adapter and context, so every callback
					// reaches this adapter's notifications.
					vastAd = VastVideoAd.this;
					context = adContext;
				}

				@Override
				public void onReady(AdSlot slot, boolean ready) {

				}

				@Override
				public void onReceived(AdSlot slot, boolean received) {

				}

				@Override
				public void onAdFailed(AdSlot slot, String error, boolean isLocal) {

				}

				@Override
				public void onDisplay(AdSlot slot, boolean displayed) {

				}

				@Override
				public void onCloseBtnClicked() {
					vastAd.onAdClosed();
				}

				@Override
				public void rotatedAd(Message msg) {

				}

				@Override
				public void onVideoPlayStarted(AdSlot slot) {
					AdUtils.log("onVideoPlayStarted");
					vastAd.onVideoStarted();
				}

				@Override
				public void onVideoReceived(String result) {

				}

				@Override
				public void onDownloadCancel() {
					AdUtils.log("onDownloadCancel");
					vastAd.onDownloadCancelled();
				}

				@Override
				public void onDownloadStart() {
					AdUtils.log("onDownloadStart");
					vastAd.onDownloadStarted();
				}

				@Override
				public void onDownloadReady() {
					AdUtils.log("onDownloadReady");
					vastAd.onAdReady();
				}

				@Override
				public void onVastParseDone() {
					AdUtils.log("onVastParseDone");
					// start() is called here, as soon as parsing is done, not from showAd.
					vastAd.onAdLoaded();
					vastAd.videoPlayer.start();
				}

				@Override
				public void onDownloadExist() {
					AdUtils.log("onDownloadExist");
					vastAd.onDownloadExisted();
				}

				@Override
				public void onVideoPlayFinished(AdSlot slot) {
					AdUtils.log("onVideoPlayFinished");
					vastAd.onVideoFinished();
				}

				@Override
				public void onVideoClicked(AdSlot slot) {
					AdUtils.log("onVideoClicked");
					// Fixed -999 values stand in for the click arguments.
					vastAd.onAdClicked(null, null, -999, -999);
				}

				@Override
				public void onError(String msg) {
					AdUtils.log("onError=" + msg);
					// The "{play_error}" message is reported through AdReporter with code 3
					// instead of failing the ad; any other message goes to onAdFailed.
					if (msg.equals("{play_error}")) {
						AdReporter.report(context, vastAd.adBean, vastAd.appId, 3);
					} else
						vastAd.onAdFailed(msg);
				}

			});
			// Results of loading arrive through the listener registered above.
			videoPlayer.loadVast(vastXml);

		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Appends the mode's fragment for every URL in every map entry, ignoring keys, in HashMap
	 * iteration order. For example, entries with one and two URLs give three elements. A null map
	 * or a null array throws, and the caller's catch then falls back to the cache key.
	 */
	private String buildTrackingXml(int trackingMode, HashMap<String, String[]> paramMap) {
		String builder = "";
		for (String key : paramMap.keySet()) {
			String[] urls = paramMap.get(key);
			builder += buildTagXml(trackingMode, urls);

		}
		return builder;
	}

	/**
	 * Modes: 1 start, 2 midpoint, 3 complete tracking, 4 duration, 5 media file,
	 * 6 impression, 7 click-through, 8 click tracking, 9 extension, 10 skip offset.
	 */
	private static String buildTagXml(int mode, String... param) {
		// The loop builds text only for the list modes 1, 2, 3, 6, 7 and 8; the other modes ignore
		// it and are handled by the second switch.
		String builder = "";
		for (String p : param) {
			switch (mode) {
			case 6:
				builder += "<Impression>\n   <![CDATA[" + p + "]]>\n</Impression>";
				break;
			case 8:
				builder += "<ClickTracking>\n   <![CDATA[" + p + "]]>\n</ClickTracking>";
				break;
			case 1:
				builder += "<Tracking event=\"start\">\n   <![CDATA[" + p + "]]></Tracking>";
				break;
			case 2:
				builder += "<Tracking event=\"midpoint\">\n   <![CDATA[" + p + "]]></Tracking>";
				break;
			case 3:
				builder += "<Tracking event=\"complete\">\n   <![CDATA[" + p + "]]></Tracking>";
				break;
			case 7:
				builder += "<ClickThrough>\n   <![CDATA[" + p + "]]>\n </ClickThrough>";
				break;
			default:
				break;

			}
		}
		String r = "";
		switch (mode) {
			case 4:
				// Splits seconds into hours, minutes and seconds without zero padding: 3725 gives
				// seconds 5, mins 62, leftMins 2, hours 1, so "1:2:5". A non-numeric value throws
				// NumberFormatException.
				int duration = Integer.valueOf(param[0]);
				int leftSeconds = duration % 60;
				int mins = duration / 60;
				int leftMins = mins % 60;
				int hours = mins / 60;
				r = "<Duration>" + hours + ":" + leftMins + ":" + leftSeconds + "</Duration>";
				break;
			case 5:
				// Expects the order url, height, width, so the width attribute comes from param[2]
				// and the height attribute from param[1].
				r = "<MediaFile type=\"video/mp4\" width=\"" + param[2] + "\" height=\"" + param[1] + "\">\n        <![CDATA[" + param[0] + "]]>\n </MediaFile>";
				break;
			case 9:
				// Each non-empty value is wrapped in CDATA inside its Ky_ element, and empty
				// values are left out. Ky_EndLink and Ky_EndUrl are not followed by a newline.
				// Fewer than 28 arguments throws ArrayIndexOutOfBoundsException.
				r = (TextUtils.isEmpty(param[0]) ? "" : ("<Ky_EndHtml><![CDATA[" + param[0] + "]]></Ky_EndHtml>\n"))//
						+ (TextUtils.isEmpty(param[1]) ? "" : ("<Ky_EndImage><![CDATA[" + param[1] + "]]></Ky_EndImage>\n"))//
						+ (TextUtils.isEmpty(param[2]) ? "" : ("<Ky_EndIconUrl><![CDATA[" + param[2] + "]]></Ky_EndIconUrl>\n"))//
						+ (TextUtils.isEmpty(param[3]) ? "" : ("<Ky_EndDesc><![CDATA[" + param[3] + "]]></Ky_EndDesc>\n"))//
						+ (TextUtils.isEmpty(param[4]) ? "" : ("<Ky_EndTitle><![CDATA[" + param[4] + "]]></Ky_EndTitle>\n"))//
						+ (TextUtils.isEmpty(param[5]) ? "" : ("<Ky_EndText><![CDATA[" + param[5] + "]]></Ky_EndText>\n"))//
						+ (TextUtils.isEmpty(param[6]) ? "" : ("<Ky_EndLink><![CDATA[" + param[6] + "]]></Ky_EndLink>"))//
						+ (TextUtils.isEmpty(param[7]) ? "" : ("<Ky_EndType><![CDATA[" + param[7] + "]]></Ky_EndType>\n"))//
						+ (TextUtils.isEmpty(param[8]) ? "" : ("<Ky_EndUrl><![CDATA[" + param[8] + "]]></Ky_EndUrl>"))//
						+ (TextUtils.isEmpty(param[9]) ? "" : ("<Ky_IconUrl><![CDATA[" + param[9] + "]]></Ky_IconUrl>\n"))//
						+ (TextUtils.isEmpty(param[10]) ? "" : ("<Ky_IconTitle><![CDATA[" + param[10] + "]]></Ky_IconTitle>\n"))//
						+ (TextUtils.isEmpty(param[11]) ? "" : ("<Ky_IconDesc><![CDATA[" + param[11] + "]]></Ky_IconDesc>\n"))//
						+ (TextUtils.isEmpty(param[12]) ? "" : ("<Ky_IconStartTime><![CDATA[" + param[12] + "]]></Ky_IconStartTime>\n"))//
						+ (TextUtils.isEmpty(param[13]) ? "" : ("<Ky_IconEndTime><![CDATA[" + param[13] + "]]></Ky_IconEndTime>\n"))//
						+ (TextUtils.isEmpty(param[14]) ? "" : ("<Ky_IconButtonText><![CDATA[" + param[14] + "]]></Ky_IconButtonText>\n"))	//
						+ (TextUtils.isEmpty(param[15]) ? "" : ("<Ky_HtmlHeader><![CDATA[" + param[15] + "]]></Ky_HtmlHeader>\n"))
						+ (TextUtils.isEmpty(param[16]) ? "" : ("<Ky_InstalledUrl><![CDATA[" + param[16] + "]]></Ky_InstalledUrl>\n"))
						+ (TextUtils.isEmpty(param[17]) ? "" : ("<Ky_DownloadStartUrl><![CDATA[" + param[17] + "]]></Ky_DownloadStartUrl>\n"))
						+ (TextUtils.isEmpty(param[18]) ? "" : ("<Ky_DownloadFinishedUrl><![CDATA[" + param[18] + "]]></Ky_DownloadFinishedUrl>\n"))
						+ (TextUtils.isEmpty(param[19]) ? "" : ("<Ky_AdIconUrl><![CDATA[" + param[19] + "]]></Ky_AdIconUrl>\n"))
						+ (TextUtils.isEmpty(param[20]) ? "" : ("<Ky_AdLogoUrl><![CDATA[" + param[20] + "]]></Ky_AdLogoUrl>\n"))
						+ (TextUtils.isEmpty(param[21]) ? "" : ("<Ky_AdAct><![CDATA[" + param[21] + "]]></Ky_AdAct>\n"))
						+ (TextUtils.isEmpty(param[22]) ? "" : ("<Ky_AlType><![CDATA[" + param[22] + "]]></Ky_AlType>\n"))
						+ (TextUtils.isEmpty(param[23]) ? "" : ("<Ky_DeepLink><![CDATA[" + param[23] + "]]></Ky_DeepLink>\n"))
						+ (TextUtils.isEmpty(param[24]) ? "" : ("<Ky_Gdt_conversion_link><![CDATA[" + param[24] + "]]></Ky_Gdt_conversion_link>\n"))
						+ (TextUtils.isEmpty(param[25]) ? "" : ("<Ky_DLSucUrl><![CDATA[" + param[25] + "]]></Ky_DLSucUrl>\n"))
						+ (TextUtils.isEmpty(param[26]) ? "" : ("<Ky_DLFailUrl><![CDATA[" + param[26] + "]]></Ky_DLFailUrl>\n"))
						+ (TextUtils.isEmpty(param[27]) ? "" : ("<Ky_CDT><![CDATA[" + param[27] + "]]></Ky_CDT>\n"));
				break;
			case 10:
				// An empty value or "-1" gives no attribute, which leaves the Linear tag without a
				// skip offset. For example, "5" gives skipoffset="0:0:5".
				if(!TextUtils.isEmpty(param[0]) && !param[0].equals("-1")){
					duration = Integer.valueOf(param[0]);
					leftSeconds = duration % 60;
					mins = duration / 60;
					leftMins = mins % 60;
					hours = mins / 60;
					r = "skipoffset=\"" + hours + ":" + leftMins + ":" + leftSeconds + "\"";
				}else{
					r = "";
				}
				break;
			default:
				// List modes return the concatenated loop output, which is "" when no values are
				// passed.
				r = builder;
				break;
		}
		return r;
	}


	@Override
	public boolean showAd(Context context) {
		try {
			// Returns true on every path, including when no player exists or show throws.
			if (videoPlayer != null) {
				videoPlayer.show(context);
			} else {
				AdUtils.log("video occurred error");
				return true;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public Intent getAdIntent() {
		// Needs loadAd to have created videoPlayer first.
		return videoPlayer.getIntent();
	}
}
