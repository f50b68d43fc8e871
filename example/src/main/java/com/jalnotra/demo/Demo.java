package com.jalnotra.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnotra.AdViewInstlActivity;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the demo app under Robolectric: prints what the app and the SDK log and writes one PNG
 * per screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demo {

    private static final List<String> TAGS = Arrays.asList(DemoActivity.TAG, "AdUtils", "JLibrary", "InitSDkManager");

    @Test
    public void run() throws Exception {
        System.out.println("ad server: " + AdServer.start());
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity app = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // J5 through the networks; the SDK refuses a second request within three seconds
        app.loadVideo("video-gdt");
        await("video-gdt: video closed");
        Thread.sleep(3100);
        app.loadVideo("video-tt");
        await("video-tt: video closed");
        legacyAds(app);

        screenshot(app.getWindow().getDecorView(), "main");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (TAGS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("reports the ad server received:");
        for (String line : AdServer.received()) {
            System.out.println("  " + line);
        }
    }

    /**
     * J7 to J9: the older banners, the click on the text banner's action that downloads the app,
     * the older interstitial and the landing page its click opens. Their animations run for ever,
     * so frames meanwhile wait for the clock, which await moves on.
     */
    static void legacyAds(DemoActivity app) throws Exception {
        ShadowApplication started = shadowOf(app.getApplication());
        ShadowChoreographer.setPaused(true);
        View image = app.loadLegacyBanner("legacy-banner-image");
        View text = app.loadLegacyBanner("legacy-banner-text");
        await("legacy-banner-image: displayed");
        await("legacy-banner-text: displayed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot(app.getWindow().getDecorView(), "legacy-banners");

        touch(text.findViewById(10004));
        Intent download = started.getNextStartedService();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        for (int i = 0; i < 500 && started.peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        app.show("install raised for " + started.getNextStartedActivity().getData());

        app.loadLegacyInstl("legacy-instl");
        await("legacy-instl: displayed");
        AdViewInstlActivity instl = Robolectric.buildActivity(AdViewInstlActivity.class,
                started.getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screenshot(instl.getWindow().getDecorView(), "legacy-instl");
        touch(instl.findViewById(20001));
        await("legacy-instl: closed");
        AdviewWebView page = Robolectric.buildActivity(AdviewWebView.class, started.getNextStartedActivity())
                .setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        app.show("landing page " + shadowOf(web).getLastLoadedUrl());
        touch(instl.findViewById(20002));

        ((ViewGroup) image.getParent()).removeView(image);
        ((ViewGroup) text.getParent()).removeView(text);
        ShadowChoreographer.setPaused(false);
    }

    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
    }

    /** Runs the main looper until the app has shown that line; ten seconds at most. */
    static void await(String line) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DemoActivity.TAG)) {
                if (item.msg.equals(line)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the demo did not show: " + line);
    }

    static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
