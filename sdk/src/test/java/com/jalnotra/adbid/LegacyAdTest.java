/*
 * Robolectric tests of the older AdViewBIDView banner and AdInstlBIDView interstitial against
 * AdServer, in native graphics mode so drawn colours can be read. The choreographer is paused, and
 * the local await moves the looper clock 20 ms per pass, which drives the SDK's timed steps. Each
 * test builds a view with a recording listener and waits for callbacks and server log lines. It
 * then drives touches, started intents and system state through image and text banners, the
 * download service, the interstitial screen, refetching after failures, and waiting out a locked
 * screen or lost network.
 */
package com.jalnotra.adbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnotra.AdViewInstlActivity;
import com.jalnotra.KyAdBaseView;
import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.util.RotateAnimation;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import adserver.AdServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyAdTest {

    private final Calls calls = new Calls();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // the text and GIF banners animate for ever: frames wait for the clock instead of moving it,
        // so the waits below move it
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // detached banners stop refreshing
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeAllViews();
    }

    /** Runs the main looper, moving its clock on, until the condition holds; ten seconds at most. */
    private static void await(String what, BooleanSupplier condition) throws Exception {
        // Unlike TestSupport.await, each pass moves the looper clock by 20 ms, so 500 passes give
        // ten seconds of looper time and about ten of real time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a change made during the last pass
        // still counts.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private static void awaitReport(String text) throws Exception {
        await("report " + text, () -> TestSupport.received(text));
    }

    private OnAdViewListener listener(final String name) {
        return new OnAdViewListener() {
            public void onAdRecieved(KyAdBaseView v) { calls.add(name + ":received"); }
            public void onAdRecieveFailed(KyAdBaseView v, String error) { calls.add(name + ":failed:" + error); }
            public void onAdDisplayAd(KyAdBaseView v) { calls.add(name + ":displayed"); }
            public void onAdClosedAd(KyAdBaseView v) { calls.add(name + ":closed"); }
        };
    }

    private AdViewBIDView banner(String key) {
        return show(new AdViewBIDView(activity, key, AdViewBIDView.BANNER_320X50, true));
    }

    /** A banner whose refresh waits are milliseconds, not seconds: its scheduler is set as it is made. */
    private AdViewBIDView fastBanner(String key) {
        return show(new AdViewBIDView(activity, key, AdViewBIDView.BANNER_320X50, true) {
            @Override
            protected void calcAdSize() {
                // The unit is swapped for MILLISECONDS while the number is kept, so a delay of 15
                // seconds runs after 15 ms.
                scheduler = new ScheduledThreadPoolExecutor(1) {
                    @Override
                    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
                        return super.schedule(task, delay, TimeUnit.MILLISECONDS);
                    }
                };
                // The superclass sizing still runs, now with the scheduler already in place for
                // the first schedule.
                super.calcAdSize();
            }
        });
    }

    private AdViewBIDView show(AdViewBIDView banner) {
        banner.setOnAdViewListener(listener("banner"));
        // Making the banner the content puts it in the activity's window; tearDown removes it
        // again.
        activity.setContentView(banner);
        return banner;
    }

    /** The banner ad requests the server has had for the key. */
    private static long requests(String key) {
        try {
            return AdServer.received().stream()
                    .filter(line -> line.contains("applyAd?") && line.contains("&aid=" + key + "&") && line.contains("&st=0&")).count();
        } catch (IOException e) {
            // The IOException from reading the log is rethrown unchecked so this method can be
            // called inside lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private void awaitDisplay() throws Exception {
        await("display", () -> calls.has("banner:displayed"));
        // the banner is built 400 ms after the ad arrives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private AdInstlBIDView instl(String key) throws Exception {
        Thread.sleep(500); // the view drops a request made within 500 ms of the last one
        AdInstlBIDView instl = new AdInstlBIDView(activity, key, "keyword", true);
        instl.setOnAdInstlListener(listener("instl"));
        return instl;
    }

    private static void touch(View view, float x, float y) {
        // A lone down with no up; the image views below report a click on it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, x, y);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The colour the view draws at its centre. */
    private static int centre(View view) {
        // Draws the view into an ARGB bitmap of its own size. The view must already be laid out,
        // since a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static String report(String text) throws Exception {
        awaitReport(text);
        // The first matching line is returned whole so that its query parameters can be checked.
        return AdServer.received().stream().filter(line -> line.contains(text)).findFirst().get();
    }

    private static Intent started(Class<?> type) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            // Services and activities come from separate queues, and each poll takes an intent off
            // its queue, so intents for other components are dropped until one for the type
            // appears.
            Intent intent = type == DownloadService.class ? app.getNextStartedService() : app.getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String landing() {
        // The server's base URL is read from the system property named by
        // AdServer.SERVER_PROPERTY.
        return System.getProperty(AdServer.SERVER_PROPERTY) + "/files/legacy-landing.html";
    }

    /** The landing page loads in the web view. */
    private static void assertLandingPageLoads(Intent intent, String url) {
        AdviewWebView page = Robolectric.buildActivity(AdviewWebView.class, intent).setup().get();
        // The web view is the activity's only content child, as set by AdviewWebView.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the URL passed to loadUrl.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void imageBannerShowsReportsOpensTheLandingPageAndRefreshesWithAFlip() throws Exception {
        AdViewBIDView banner = banner("legacy-banner-image");
        // The flip animation and the 15 s refresh are set right after construction, before the
        // first ad shows.
        banner.setOpenAnim(true);
        banner.setReFreshTime(15);
        awaitDisplay();
        assertTrue(calls.has("banner:received"));
        View picture = banner.findViewById(10001);
        assertNotNull(banner.findViewById(10006)); // the close button
        // A drawn pixel is checked, so this fails if the image never decoded or drew.
        assertEquals(Color.parseColor("#1E5AA8"), centre(picture));
        assertTrue(report("display?adi=lb-1").contains("&agl="));
        // Besides its own display report, the banner also hits the third-party show URL.
        awaitReport("GET /thirdparty/show?ad=lb-1");

        touch(picture, 1, 1); // at the edge: a miss-touch
        String click = report("click?adi=lb-1");
        assertTrue(click, click.contains("&ca=1") && click.contains("&agl=" + "http%3A%2F%2F"));
        Intent web = started(AdviewWebView.class);
        assertEquals(landing(), web.getStringExtra("adviewurl"));
        assertLandingPageLoads(web, landing());

        calls.list.clear();
        // Real time rather than looper time: the refresh waits on the banner's scheduler, so 15 s
        // must really pass before the second ad.
        Thread.sleep(15000);
        awaitDisplay();
        // The refresh brings in the new ad with a RotateAnimation because setOpenAnim(true) was
        // set.
        assertTrue(banner.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void textBannerActionDownloadsTheAppAndRaisesTheInstall() throws Exception {
        AdViewBIDView banner = banner("legacy-banner-text");
        awaitDisplay();
        assertEquals("Jalnotra demo app", ((TextView) banner.findViewById(10002)).getText().toString());

        // a tap on the action button, through the banner: one normal click, not a second one of
        // the layout behind it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // its layout
        View action = banner.findViewById(10004);
        int[] at = new int[2];
        int[] origin = new int[2];
        action.getLocationInWindow(at);
        banner.getLocationInWindow(origin);
        // The tap goes to the banner at the action button's centre in banner coordinates, found by
        // subtracting window positions. A button at (200, 60), 80 by 30 in size, in a banner at
        // (0, 40) gives (240, 35).
        tap(banner, at[0] - origin[0] + action.getWidth() / 2f, at[1] - origin[1] + action.getHeight() / 2f);
        // ca=0 marks a normal click, unlike the ca=1 of the edge touch in the image test.
        assertTrue(report("click?adi=lb-2").contains("&ca=0"));
        Thread.sleep(300);
        // After 300 ms the log still holds one click line, so the layout behind the button
        // reported no second click.
        assertEquals(1, AdServer.received().stream().filter(line -> line.contains("click?adi=lb-2")).count());
        Intent download = started(DownloadService.class);
        assertEquals("Legacy demo", download.getStringExtra("appname"));
        // The service is run by hand with start id 1; its own thread fetches the file from
        // AdServer and raises the install.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Polling with peek leaves the install intent queued for the next line to take.
        await("install", () -> app.peekNextStartedActivity() != null);
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The file is named after the package extra plus ".apk".
        assertEquals("com.example.legacydemo.apk", file.getName());
        assertEquals(22, file.length());
    }

    @Test
    public void interstitialShowsTheImageAndBroadcastsClickAndClose() throws Exception {
        // The interstitial needs no attaching: once its ad arrives it starts AdViewInstlActivity
        // itself.
        instl("legacy-instl");
        Intent shown = started(AdViewInstlActivity.class);
        // By the time the screen has started, both received and displayed have already been
        // called.
        assertTrue(calls.has("instl:received") && calls.has("instl:displayed"));
        assertTrue(report("reportInstl?adi=li-1").contains("&agl="));
        awaitReport("GET /thirdparty/log?ad=li-1");

        // The started intent is replayed into a real build of the screen, since Robolectric only
        // records started activities and does not create them.
        AdViewInstlActivity screen = Robolectric.buildActivity(AdViewInstlActivity.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // its first layout
        View picture = screen.findViewById(20001);
        // The layout pass above is needed here, or the picture would have zero size and centre
        // would throw.
        assertEquals(Color.WHITE, centre(picture));
        touch(picture, picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(report("clickInstl?adi=li-1").contains("&ca=0"));
        awaitReport("GET /thirdparty/click?ad=li-1");
        await("click broadcast", () -> calls.has("instl:closed")); // the code reports a click as closed
        // The interstitial click opens the same landing page as the banner's.
        assertLandingPageLoads(started(AdviewWebView.class), landing());

        // A tap at (0, 0) on the close view finishes the screen.
        tap(screen.findViewById(20002), 0, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerRequestsAgainAfterNoFillAndAfterAnAdItCannotShow() throws Exception {
        fastBanner("legacy-unknown");
        await("no fill", () -> calls.has("banner:failed:NO_FILL"));
        // The check is ">= 2" because the fast waits may have added further retries before it
        // runs.
        await("a request after the no fill", () -> requests("legacy-unknown") >= 2);

        // setContentView replaces the first banner, detaching it so it stops refreshing, the same
        // behaviour tearDown relies on.
        fastBanner("legacy-instl"); // the interstitial's ad, of type 3, has no banner layout
        awaitDisplay();
        await("a request after it", () -> requests("legacy-instl") >= 2);
    }

    @Test
    public void bannerWaitsOutALockedScreenAndNoNetworkThenLoads() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is locked the banner makes no request, as the zero count 200 ms later
        // shows.
        shadowOf(keyguard).setKeyguardLocked(true);
        fastBanner("legacy-banner-text");
        Thread.sleep(200);
        assertEquals(0, requests("legacy-banner-text"));
        shadowOf(keyguard).setKeyguardLocked(false);
        // Once unlocked, the waiting banner requests and receives its ad.
        await("received", () -> calls.has("banner:received"));

        // the network goes before the next cycle and comes back later
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the next fast cycle makes no request, so the count 200 ms later
        // is still 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        awaitDisplay();
        calls.list.clear();
        Thread.sleep(200);
        assertEquals(1, requests("legacy-banner-text"));
        // Restoring the saved NetworkInfo lets a later cycle request and receive again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        await("received again", () -> calls.has("banner:received"));
    }

    @Test
    public void noFillReachesTheListeners() throws Exception {
        banner("legacy-unknown");
        instl("legacy-unknown");
        // Each no-fill must reach its own listener, tagged banner and instl respectively.
        await("no fill", () -> calls.has("banner:failed:NO_FILL") && calls.has("instl:failed:NO_FILL"));
    }
}
