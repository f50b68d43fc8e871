package com.jalnotra.demo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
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
        screenshot(app.getWindow().getDecorView(), "main");

        // J2: an own banner (tapped), a GDT and a TT banner
        View own = app.loadBanner("banner-own");
        app.loadBanner("banner-gdt");
        app.loadBanner("banner-tt");
        await("banner-own: banner displayed");
        await("banner-gdt: banner displayed");
        await("banner-tt: banner displayed");
        long now = SystemClock.uptimeMillis();
        own.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
        own.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 20, 0));
        await("banner-own: banner clicked");
        screenshot(app.getWindow().getDecorView(), "banner");
        // J6: own ads in the SDK's views, a GDT ad in the app's layout, a TT express ad
        app.loadNative("native-own", 2);
        await("native-own: native displayed");
        app.loadNative("native-gdt", 1);
        await("native-gdt: 1 native ads received");
        app.loadNative("native-tt", 1);
        await("native-tt: native displayed");
        screenshot(app.getWindow().getDecorView(), "native");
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

    /** Runs the main looper until the app has shown that line; ten seconds at most. */
    static void await(String line) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
