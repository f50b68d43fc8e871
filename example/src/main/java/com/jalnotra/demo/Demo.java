package com.jalnotra.demo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalnotra.video.vast.VASTAdUtils;
import com.kyview.AdViewVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the demo app under Robolectric: prints what the app and the SDK log and writes one PNG
 * per screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demo {

    private static final List<String> TAGS = Arrays.asList(DemoActivity.TAG, "AdUtils", "JLibrary", "InitSDkManager", "VideoPlayer");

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

        // J5 with the server's own VAST ad: in the web player, then (its files cached) in the
        // SurfaceView player; the host starts the player activity and registers the media file
        String file = VASTAdUtils.getCacheFile(app, AdServer.start() + "/files/video-own.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(4000, 0));
        for (int run = 1; run <= 2; run++) {
            final int times = run;
            Thread.sleep(3100);
            app.loadOwnVideo(run - 1);
            waitFor("video-own ready", () -> shown("video-own: video ready") == times);
            AdViewVideoActivity player = Robolectric.buildActivity(AdViewVideoActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View video = player.findViewById(10009);
            if (video instanceof SurfaceView) {
                // Robolectric makes no surface: the host creates the player's
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) video).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(((SurfaceView) video).getHolder());
                }
            }
            String name = run == 1 ? "video-own-web" : "video-own-surface";
            waitFor("icon and extension view", () -> player.findViewById(610001).isShown() && player.findViewById(10006).isShown());
            screenshot(player.getWindow().getDecorView(), name);
            waitFor("video-own finished", () -> shown("video-own: video finished") == times);
            screenshot(player.getWindow().getDecorView(), name + "-end");
            player.findViewById(10001).performClick();
            waitFor("video-own closed", () -> shown("video-own: video closed") == times);
        }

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

    /** Runs the main looper until the condition holds; ten seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the demo did not reach: " + what);
        }
    }

    /** How often the app has shown that line. */
    static long shown(String line) {
        return ShadowLog.getLogsForTag(DemoActivity.TAG).stream().filter(item -> item.msg.equals(line)).count();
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
