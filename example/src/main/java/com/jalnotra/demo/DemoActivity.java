/*
 * An activity whose vertical layout collects ad views at its top and one text line per event at
 * its bottom. Each load method creates an ad through AdManager or an older view class and
 * registers a listener that reports every callback through show; for videos and interstitials, the
 * ready callback also shows the ad. show logs under TAG as well as adding a text line, and the
 * test waits for those exact log lines, so changing a line's wording breaks the test. onCreate
 * must run first: it creates the layout every method adds to and initialises the SDK.
 */
package com.jalnotra.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.adbid.AdInstlBIDView;
import com.jalnotra.adbid.AdViewBIDView;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.open.AdManager;
import com.jalnotra.open.BannerManager;
import com.jalnotra.open.InitSDKManager;
import com.jalnotra.open.InstlManager;
import com.jalnotra.open.NativeAd;
import com.jalnotra.open.NativeManager;
import com.jalnotra.open.SpreadManager;
import com.jalnotra.open.VideoManager;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;
import com.jalnotra.open.interfaces.AdViewBannerListener;
import com.jalnotra.open.interfaces.AdViewInstlListener;
import com.jalnotra.open.interfaces.AdViewNativeListener;
import com.jalnotra.open.interfaces.AdViewSpreadListener;
import com.jalnotra.open.interfaces.AdViewVideoListener;
import com.jalnotra.utils.OuterValueTable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The demo app's screen: it starts the SDK as an app would and shows what it hears.
 */
public class DemoActivity extends Activity {

    /**
     * The test reads the logs of this tag, so every line shown here must go through it.
     */
    static final String TAG = "Demo";
    /**
     * Sent with every request the newer ads make.
     */
    static final String APP_ID = "demo-app";

    /**
     * Ad views are inserted at index 0, so the newest is on top; text lines are appended at the
     * end.
     */
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);

        // The SDK is initialised here, and the OAID and the download notification switch are set
        // right after, before any ad is requested.
        InitSDKManager.getInstance().init(this);
        InitSDKManager.setOaid("demo-oaid-0001");
        InitSDKManager.setDownloadNotificationEnable(true);
        // The first line, logged once the calls above have returned.
        show("SDK initialised");
    }

    /**
     * Loads a video ad and plays it as soon as it is ready.
     */
    void loadVideo(final String posId) {
        // Final, so the ready callback can start playback on the same manager.
        final VideoManager video = AdManager.createVideoAd();
        video.loadVideoAd(this, APP_ID, posId);
        video.setVideoListener(new AdViewVideoListener() {
            public void onReceivedVideo() { show(posId + ": video received"); }
            public void onFailedReceivedVideo(String reason) { show(posId + ": video failed " + reason); }
            public void onVideoReady() {
                show(posId + ": video ready");
                // Playback starts only from the ready callback, never straight after loading.
                video.playVideo(DemoActivity.this);
            }
            public void onVideoStartPlayed() { show(posId + ": video started"); }
            public void onVideoFinished() { show(posId + ": video finished"); }
            public void onVideoClicked() { show(posId + ": video clicked"); }
            public void onVideoClosed() { show(posId + ": video closed"); }
            public void onPlayedError(String reason) { show(posId + ": video error " + reason); }
        });
    }

    /**
     * Adds a smart banner (AdManager.BANNER_SMART, 5) of the position with its close button;
     * returns its view.
     */
    View loadBanner(final String posId) {
        BannerManager banner = AdManager.createBannerAd();
        // 5 is AdManager.BANNER_SMART, as the doc above notes.
        banner.loadBannerAd(this, APP_ID, posId, 5);
        banner.setShowCloseBtn(true);
        banner.setBannerListener(new AdViewBannerListener() {
            public void onAdFailedReceived(String reason) { show(posId + ": banner failed " + reason); }
            public void onAdReceived() { show(posId + ": banner received"); }
            public void onAdDisplayed() { show(posId + ": banner displayed"); }
            public void onAdClicked() { show(posId + ": banner clicked"); }
            public void onAdClosed() { show(posId + ": banner closed"); }
        });
        // The layout goes at the top of the screen, and the same layout is returned for the test
        // to touch.
        content.addView(banner.getBannerLayout(), 0);
        return banner.getBannerLayout();
    }

    /**
     * Loads native ads and shows them at the top of the screen: in the SDK's view where the ad
     * has one, else in a small layout of the app's own that the ad is rendered into.
     */
    void loadNative(final String posId, int count) {
        NativeManager natives = AdManager.createNativeAd();
        natives.loadNativeAd(this, APP_ID, posId);
        // 320 by 100 is requested; the SDK's native views are then given a height of 100 below.
        natives.setAdSize(320, 100);
        natives.setNativeListener(new AdViewNativeListener() {
            public void onNativeAdReceiveFailed(String reason) { show(posId + ": native failed " + reason); }
            // All ads of one answer share one box, placed at the top of the screen. For example,
            // two ads give one box with two rows.
            public void onNativeAdReceived(ArrayList<NativeAd> ads) {
                show(posId + ": " + ads.size() + " native ads received");
                LinearLayout box = new LinearLayout(DemoActivity.this);
                box.setOrientation(LinearLayout.VERTICAL);
                content.addView(box, 0);
                for (NativeAd ad : ads) {
                    showNative(posId, ad, box);
                }
            }
        });
        // The listener is set before the request, so the answer always finds it.
        natives.requestAd(count);
    }

    /**
     * Reports the ad's events, places its view in the box and reports the impression on whichever
     * view was used.
     */
    private void showNative(final String posId, NativeAd ad, LinearLayout box) {
        ad.setInteractionListener(new AdNativeInteractionListener() {
            public void onNativeViewRendered(View v) { show(posId + ": native rendered"); }
            public void onNativeViewDisplayed(View v) { show(posId + ": native displayed"); }
            public void onNativeViewClicked(View v) { show(posId + ": native clicked"); }
            public void onNativeViewRenderFailed(String reason) { show(posId + ": native render failed " + reason); }
            public void onAdClosed(View v) { show(posId + ": native closed"); }
        });
        View view = ad.getNativeView();
        // With no view from the SDK, the app builds a 60 px green frame with the ad's title and
        // lets the ad render into it. The title is the only view in the list passed to the ad.
        if (view == null) {
            FrameLayout frame = new FrameLayout(this);
            frame.setBackgroundColor(Color.rgb(0xd0, 0xe8, 0xd0));
            TextView title = new TextView(this);
            title.setText(ad.getTitle());
            frame.addView(title);
            box.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
            ad.renderNativeAd(frame, Collections.<View>singletonList(title));
            view = frame;
        } else {
            // The SDK's view gets the full width and a height of 100, the height asked for in
            // setAdSize.
            box.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        }
        // Reported on the frame or the SDK's view, whichever was added to the box.
        ad.reportImpression(view);
    }

    /**
     * Loads an interstitial and shows it in the display mode (AdManager.DISPLAYMODE_*) as soon as
     * it is ready; name labels its lines.
     */
    void loadInstl(String posId, int mode, final String name) {
        // Final, so the ready callback can show this same interstitial.
        final InstlManager instl = AdManager.createInstlAd();
        instl.loadInstlAd(this, APP_ID, posId, true);
        instl.setInstlListener(new AdViewInstlListener() {
            public void onAdReceived() { show(name + ": interstitial received"); }
            public void onAdFailedReceived(String reason) { show(name + ": interstitial failed " + reason); }
            public void onAdReady() {
                show(name + ": interstitial ready");
                // Shown from the ready callback, in the mode set below.
                instl.showInstl(DemoActivity.this);
            }
            public void onAdDisplayed() { show(name + ": interstitial displayed"); }
            public void onAdClicked() { show(name + ": interstitial clicked"); }
            public void onAdClosed() { show(name + ": interstitial closed"); }
        });
        // Set after loading, ahead of the ready callback, which the test waits for on the looper.
        instl.setDisplayMode(mode);
    }

    /**
     * Plays the server's own video ad in the web player (viewType 0) or the SurfaceView player.
     */
    void loadOwnVideo(int viewType) {
        // A static value, so it holds for every video played after this call until it is set
        // again.
        OuterValueTable.videoViewType = viewType;
        loadVideo("video-own");
    }

    /**
     * Shows the position's splash over the screen, its countdown as text over a grey strip.
     */
    void loadSpread(final String posId) {
        // The frame covers the whole window over the content layout and holds the splash.
        FrameLayout frame = new FrameLayout(this);
        addContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        SpreadManager spread = AdManager.createSpreadAd();
        spread.loadSpreadAd(this, APP_ID, posId, frame);
        spread.setBackgroundColor(Color.rgb(0x60, 0x60, 0x60));
        // The countdown is shown as text.
        spread.setSpreadNotifyType(AdManager.NOTIFY_COUNTER_TEXT);
        spread.setSpreadListener(new AdViewSpreadListener() {
            public void onAdFailedReceived(String reason) { show(posId + ": splash failed " + reason); }
            public void onAdReceived() { show(posId + ": splash received"); }
            public void onAdDisplayed() { show(posId + ": splash displayed"); }
            public void onAdClicked() { show(posId + ": splash clicked"); }
            public void onAdClosed() { show(posId + ": splash closed"); }
            public void onAdSpreadPrepareClosed() { show(posId + ": splash closing"); }
            public void onAdClosedByUser() { show(posId + ": splash closed by the user"); }
            public void onRenderSuccess() { show(posId + ": splash rendered"); }
        });
    }

    /**
     * Adds an older banner to the screen: it requests its ad, shows it and refreshes it with
     * a flip.
     */
    AdViewBIDView loadLegacyBanner(String key) {
        // A 320x50 banner added at the top of the screen; the test keeps the returned view to tap
        // and later remove it.
        AdViewBIDView banner = new AdViewBIDView(this, key, AdViewBIDView.BANNER_320X50, true);
        banner.setOpenAnim(true);
        banner.setOnAdViewListener(legacyListener(key));
        content.addView(banner, 0);
        return banner;
    }

    /**
     * Requests an older interstitial, which opens AdViewInstlActivity with its picture.
     */
    void loadLegacyInstl(String key) {
        // The view is not kept: only its listener's lines show what happens to it.
        new AdInstlBIDView(this, key, "demo", true).setOnAdInstlListener(legacyListener(key));
    }

    /**
     * One listener format for both older ad kinds; the test awaits lines such as "legacy-instl:
     * displayed".
     */
    private OnAdViewListener legacyListener(final String key) {
        return new OnAdViewListener() {
            public void onAdRecieved(KyAdBaseView v) { show(key + ": received"); }
            public void onAdRecieveFailed(KyAdBaseView v, String error) { show(key + ": failed " + error); }
            public void onAdDisplayAd(KyAdBaseView v) { show(key + ": displayed"); }
            public void onAdClosedAd(KyAdBaseView v) { show(key + ": closed"); }
        };
    }

    /**
     * Called from SDK callbacks and from the test alike. It adds a view to content, so it has to
     * run on the main thread.
     */
    void show(String line) {
        Log.i(TAG, line);
        TextView text = new TextView(this);
        text.setText(line);
        text.setTextColor(Color.BLACK);
        content.addView(text);
    }
}
