/*
 * Drives the demo activity through every ad format in a fixed order: videos, interstitials in
 * three display modes, banners, splash, native ads, the server's own video in two players, then
 * the older banners and interstitial. Each step is checked by waiting for a line the activity logs
 * under its tag. Work posted to the main looper runs only when await, waitFor or an idle call here
 * runs the looper, and both wait helpers also sleep in real time so the SDK's background threads
 * can progress. Screens are drawn to bitmaps, one view by screenshot or every window by screen,
 * and write stores them as PNG files; at the end the chosen log lines and the server's received
 * reports are printed.
 */
package com.jalnotra.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.jalnotra.AdViewInstlActivity;
import com.jalnotra.utils.AdUtils;
import com.kyview.AdViewVideoActivity;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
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

    /**
     * Tags whose log lines are printed at the end: the demo's own and the SDK's. Lines under any
     * other tag are left out.
     */
    private static final List<String> TAGS = Arrays.asList(DemoActivity.TAG, "AdUtils", "JLibrary", "InitSDkManager", "VideoPlayer");

    @Test
    public void run() throws Exception {
        // The same call serves again below as the base of the own video file's URL.
        System.out.println("ad server: " + AdServer.start());
        // setup() takes the activity through create, start and resume and makes it visible, so
        // onCreate has initialised the SDK before any ad is loaded.
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity app = controller.get();
        // Runs what onCreate and the SDK's initialisation posted to the main looper before the
        // first request goes out.
        shadowOf(Looper.getMainLooper()).idle();

        // Video through the networks; the SDK refuses a second request within three seconds
        app.loadVideo("video-gdt");
        // loadVideo plays the ad from its ready callback, so the closed line marks the whole load,
        // play and close cycle.
        await("video-gdt: video closed");
        // Waits in wall time just over the three seconds named above, leaving a 100 ms margin.
        Thread.sleep(3100);
        app.loadVideo("video-tt");
        await("video-tt: video closed");

        // Interstitial in each display mode: shown when ready, the title clicked once, then closed
        String[] modes = { "instl-default", "instl-popup", "instl-dialog" };
        // The index doubles as the display mode passed to loadInstl, so the labels must stay in
        // the order of the mode values 0, 1 and 2.
        for (int mode = 0; mode < modes.length; mode++) {
            app.loadInstl("instl-own", mode, modes[mode]);
            await(modes[mode] + ": interstitial displayed");
            // Taken only after the displayed line is seen, so a popup or dialog the interstitial
            // opened is already the last registered root.
            View window = topWindow();
            // screen rather than screenshot, so a popup or dialog is drawn over the activity at
            // its place.
            screen(modes[mode]);
            // Only the default mode is clicked; the popup and dialog modes go straight to their
            // close view.
            if (mode == 0) {
                tap(window.findViewById(10007));
                await(modes[mode] + ": interstitial clicked");
            }
            // The same window is searched for view 10010, and the closed line must follow that tap
            // or await fails after ten seconds.
            tap(window.findViewById(10010));
            await(modes[mode] + ": interstitial closed");
        }

        // Banners: an own banner (tapped), a GDT and a TT banner
        View own = app.loadBanner("banner-own");
        app.loadBanner("banner-gdt");
        app.loadBanner("banner-tt");
        // await searches the whole log, so a banner whose line arrived while an earlier await was
        // running still matches at once.
        await("banner-own: banner displayed");
        await("banner-gdt: banner displayed");
        await("banner-tt: banner displayed");
        // Down and up share one down time and land at (40, 20) in the banner's own coordinates.
        // They go straight to the banner view, not through the window as tap does.
        long now = SystemClock.uptimeMillis();
        own.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
        own.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 20, 0));
        await("banner-own: banner clicked");
        // Drawn after the click line, so the screen also shows the click's text line.
        screenshot(app.getWindow().getDecorView(), "banner");

        // Splash: an image splash, its countdown as text, closed when the countdown ends
        app.loadSpread("spread-own");
        // The screenshot is taken while the countdown is still running.
        await("spread-own: splash displayed");
        screenshot(app.getWindow().getDecorView(), "spread");
        // Moves the looper clock three seconds so the countdown can run out; the closed line is
        // then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("spread-own: splash closed");

        // Native: own ads in the SDK's views, a GDT ad in the app's layout, a TT express ad
        app.loadNative("native-own", 2);
        await("native-own: native displayed");
        app.loadNative("native-gdt", 1);
        // The GDT ad has no view of the SDK's, so the received line is awaited and the app's own
        // layout shows it.
        await("native-gdt: 1 native ads received");
        app.loadNative("native-tt", 1);
        await("native-tt: native displayed");
        screenshot(app.getWindow().getDecorView(), "native");

        // Video with the server's own VAST ad: in the web player, then (its files cached) in the
        // SurfaceView player; the host starts the player activity and registers the media file
        String file = AdUtils.getCacheFile(app, AdServer.start() + "/files/video-own.mp4").getPath();
        // ShadowMediaPlayer fails on a data source with no registered media info. This entry gives
        // the file 4000 ms of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Run 1 uses view type 0 (the web player) and run 2 type 1 (the SurfaceView player). The
        // lines of run 1 stay in the log, so run 2 counts occurrences with shown instead of using
        // await, which any earlier match would satisfy.
        for (int run = 1; run <= 2; run++) {
            // A final copy of the run number for the lambdas below.
            final int times = run;
            // Keeps the SDK's three-second gap, also before run 1, since the TT video was the last
            // video request.
            Thread.sleep(3100);
            // run - 1 is the view type: 0 for run 1, 1 for run 2.
            app.loadOwnVideo(run - 1);
            waitFor("video-own ready", () -> shown("video-own: video ready") == times);
            // The SDK only asks to start the player activity; the test builds it from that intent,
            // and getNextStartedActivity consumes the intent.
            AdViewVideoActivity player = Robolectric.buildActivity(AdViewVideoActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // View 10009 is a SurfaceView only in run 2; run 1 skips the callbacks.
            View video = player.findViewById(10009);
            if (video instanceof SurfaceView) {
                // Robolectric makes no surface: the host creates the player's
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) video).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(((SurfaceView) video).getHolder());
                }
            }
            String name = run == 1 ? "video-own-web" : "video-own-surface";
            // Both views must be shown before the screenshot, or it would miss them.
            waitFor("icon and extension view", () -> player.findViewById(610001).isShown() && player.findViewById(10006).isShown());
            screenshot(player.getWindow().getDecorView(), name);
            // Counted against times, like the ready line, so run 2 waits for its own finish line.
            waitFor("video-own finished", () -> shown("video-own: video finished") == times);
            screenshot(player.getWindow().getDecorView(), name + "-end");
            // The closed line must follow this click before the next run starts.
            player.findViewById(10001).performClick();
            waitFor("video-own closed", () -> shown("video-own: video closed") == times);
        }

        // The older banners and interstitial, the landing page and the download
        legacyAds(app);

        // Taken after the older banners are removed, so only the newer ads and the text lines
        // appear.
        screenshot(app.getWindow().getDecorView(), "main");
        // ShadowLog keeps every line of the run, so this prints the full history of the chosen
        // tags in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (TAGS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("reports the ad server received:");
        // Printed as the server recorded them, one per line.
        for (String line : AdServer.received()) {
            System.out.println("  " + line);
        }
    }

    /**
     * The older banners, the click on the text banner's action that downloads the app,
     * the older interstitial and the landing page its click opens. Their animations run for ever,
     * so frames meanwhile wait for the clock, which await moves on.
     */
    static void legacyAds(DemoActivity app) throws Exception {
        // Records the services and activities started through the application; each getNext call
        // consumes the oldest entry, so the calls below must follow the order in which the app
        // starts them.
        ShadowApplication started = shadowOf(app.getApplication());
        // The older ads animate without end. With the Choreographer paused, their frames wait for
        // the looper clock, which only the idle calls here and in await move.
        ShadowChoreographer.setPaused(true);
        View image = app.loadLegacyBanner("legacy-banner-image");
        View text = app.loadLegacyBanner("legacy-banner-text");
        await("legacy-banner-image: displayed");
        await("legacy-banner-text: displayed");
        // Moves the clock half a second so the banners' pending frames run before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot(app.getWindow().getDecorView(), "legacy-banners");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the text banner's layout
        // Tapping view 10004 of the text banner is expected to start the download service, read on
        // the next line.
        tap(text.findViewById(10004));
        Intent download = started.getNextStartedService();
        // Robolectric does not run a started service by itself, so the test creates it and
        // delivers the start intent with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // Polls up to 500 times 20 ms, ten seconds in all, for the install activity. peek leaves
        // the intent in place for the getNext call below.
        for (int i = 0; i < 500 && started.peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        // Shows the install intent's data on the screen and in the log.
        app.show("install raised for " + started.getNextStartedActivity().getData());

        app.loadLegacyInstl("legacy-instl");
        await("legacy-instl: displayed");
        // Builds the interstitial activity from the intent the older interstitial started.
        AdViewInstlActivity instl = Robolectric.buildActivity(AdViewInstlActivity.class,
                started.getNextStartedActivity()).setup().get();
        // Lets the activity lay out and draw before its screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screenshot(instl.getWindow().getDecorView(), "legacy-instl");
        // Uses touch, a single down event, for view 20001; the closed line must follow.
        touch(instl.findViewById(20001));
        await("legacy-instl: closed");
        // The landing page activity the interstitial's click opened, next in the started queue.
        AdviewWebView page = Robolectric.buildActivity(AdviewWebView.class, started.getNextStartedActivity())
                .setup().get();
        // The landing page's WebView is taken as the first child of its content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        app.show("landing page " + shadowOf(web).getLastLoadedUrl());
        tap(instl.findViewById(20002));

        ((ViewGroup) image.getParent()).removeView(image);
        ((ViewGroup) text.getParent()).removeView(text);
        // Resumed only after the animated banners are gone, so the later frames belong to the rest
        // of the screen.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Sends one down event at the view's centre in its own coordinates, straight to the view, with
     * down and event time 0.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
    }

    /** Runs the main looper until the app has shown that line; ten seconds at most. */
    static void await(String line) throws Exception {
        // 500 rounds, each moving the looper clock 20 ms and sleeping 20 ms, so at most ten
        // seconds pass on either clock. The search covers the whole log, so a line logged before
        // the call matches at once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DemoActivity.TAG)) {
                if (item.msg.equals(line)) {
                    return;
                }
            }
            // The real sleep lets background threads of the SDK and the ad server progress between
            // rounds.
            Thread.sleep(20);
        }
        throw new AssertionError("the demo did not show: " + line);
    }

    /** The root view of the window on top: the activity's, a popup's or a dialog's. */
    static View topWindow() {
        // Roots are listed in the order their windows were added, so the last is the one on top.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
    }

    /** Touches the middle of the view, as a finger on its window would. */
    static void tap(View view) {
        // The visible rectangle in window coordinates; its centre is where the finger lands.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Sent to the root view, so normal hit testing picks the target, as for a real finger.
            // Down and up share one time.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
    }

    /** Writes the screen: every window at its place, those that dim what lies behind over a dim. */
    static void screen(String name) throws Exception {
        // The bitmap takes the first root's size, the activity's, and windows are drawn in the
        // order they were added.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        View first = WindowManagerGlobal.getInstance().getRootView(names[0]);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] at = new int[2];
        for (String window : names) {
            View root = WindowManagerGlobal.getInstance().getRootView(window);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            // A dimming window first darkens everything drawn so far. For example, a dimAmount of
            // 0.6 gives black at alpha 153.
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            // Each root is drawn shifted to its place on the screen, and the canvas is restored
            // for the next one.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        write(bitmap, name);
    }

    /** Runs the main looper until the condition holds; ten seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Checks the condition before each round. idle() runs only tasks already due and does not
        // move the clock, unlike await.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the last round, so a condition met in that round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the demo did not reach: " + what);
        }
    }

    /** How often the app has shown that line. */
    static long shown(String line) {
        // Counts exact matches over the whole log under the demo's tag.
        return ShadowLog.getLogsForTag(DemoActivity.TAG).stream().filter(item -> item.msg.equals(line)).count();
    }

    static void screenshot(View view, String name) throws Exception {
        // The view must already be laid out, since a bitmap needs a width and height above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        write(bitmap, name);
    }

    static void write(Bitmap bitmap, String name) throws Exception {
        // The path is relative to the working directory, and the folder is created when missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
