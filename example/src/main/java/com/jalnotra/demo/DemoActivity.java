package com.jalnotra.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.adbid.AdInstlBIDView;
import com.jalnotra.adbid.AdViewBIDView;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.open.InitSDKManager;
import com.jalnotra.open.VideoManager;
import com.jalnotra.open.VideoManagerImpl;
import com.jalnotra.open.interfaces.AdViewVideoListener;

/**
 * The demo app's screen: it starts the SDK as an app would and shows what it hears.
 */
public class DemoActivity extends Activity {

    static final String TAG = "Demo";
    static final String APP_ID = "demo-app";

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);

        InitSDKManager.getInstance().init(this);
        InitSDKManager.setOaid("demo-oaid-0001");
        InitSDKManager.setDownloadNotificationEnable(true);
        show("SDK initialised");
    }

    /**
     * Loads a video ad and plays it as soon as it is ready.
     */
    void loadVideo(final String posId) {
        final VideoManager video = new VideoManagerImpl();
        video.loadVideoAd(this, APP_ID, posId);
        video.setVideoListener(new AdViewVideoListener() {
            public void onReceivedVideo() { show(posId + ": video received"); }
            public void onFailedReceivedVideo(String reason) { show(posId + ": video failed " + reason); }
            public void onVideoReady() {
                show(posId + ": video ready");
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
     * Adds an older banner (J7) to the screen: it requests its ad, shows it and refreshes it with
     * a flip.
     */
    AdViewBIDView loadLegacyBanner(String key) {
        AdViewBIDView banner = new AdViewBIDView(this, key, AdViewBIDView.BANNER_320X50, true);
        banner.setOpenAnim(true);
        banner.setOnAdViewListener(legacyListener(key));
        content.addView(banner);
        return banner;
    }

    /**
     * Requests an older interstitial (J8), which opens AdViewInstlActivity with its picture.
     */
    void loadLegacyInstl(String key) {
        new AdInstlBIDView(this, key, "demo", true).setOnAdInstlListener(legacyListener(key));
    }

    private OnAdViewListener legacyListener(final String key) {
        return new OnAdViewListener() {
            public void onAdRecieved(KyAdBaseView v) { show(key + ": received"); }
            public void onAdRecieveFailed(KyAdBaseView v, String error) { show(key + ": failed " + error); }
            public void onAdDisplayAd(KyAdBaseView v) { show(key + ": displayed"); }
            public void onAdClosedAd(KyAdBaseView v) { show(key + ": closed"); }
        };
    }

    void show(String line) {
        Log.i(TAG, line);
        TextView text = new TextView(this);
        text.setText(line);
        text.setTextColor(Color.BLACK);
        content.addView(text);
    }
}
