/*
 * Robolectric tests of BannerManagerImpl against AdServer. Each test loads a position through
 * load, which records the listener's callbacks in calls and puts the banner layout on screen. It
 * then waits for callbacks and for tracking requests in the server log. The tests cover the own
 * banner's web content, click and close, the GDT and TT network banners, timed refresh and
 * stopping it, and failures.
 */
package com.jalnotra.ad;

import static com.jalnotra.TestSupport.await;
import static com.jalnotra.TestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServer;

import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.open.BannerManager;
import com.jalnotra.open.BannerManagerImpl;
import com.jalnotra.open.interfaces.AdViewBannerListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private final Calls calls = new Calls();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // setup takes the activity to resumed so the banner layout attaches to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BannerManager load(String posId) {
        BannerManager banner = new BannerManagerImpl();
        banner.loadBannerAd(activity, "app-1", posId, 5);
        banner.setBannerListener(new AdViewBannerListener() {
            public void onAdFailedReceived(String reason) { calls.add("failed:" + reason); }
            public void onAdReceived() { calls.add("received"); }
            public void onAdDisplayed() { calls.add("displayed"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdClosed() { calls.add("closed"); }
        });
        // An empty position id gives no layout, as the last test checks, so only a real layout is
        // attached.
        if (banner.getBannerLayout() != null) {
            activity.setContentView(banner.getBannerLayout());
        }
        return banner;
    }

    private static View find(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException when no view carries that description, which fails the
        // test.
        return found.get(0);
    }

    private static int requests() throws Exception {
        // Counts only exact ad-request lines, not tracking hits, so the refresh checks see each
        // fetch once.
        return (int) AdServer.received().stream().filter(line -> line.equals("POST /agent/getAd")).count();
    }

    @Test
    public void ownBannerShowsItsImageReportsDisplayAndClickAndCloses() throws Exception {
        BannerManager banner = load("banner-own");
        banner.setShowCloseBtn(true);
        await("displayed", () -> calls.has("displayed"));
        awaitReport("/track/imp?pos=banner-own");
        ViewGroup layout = (ViewGroup) banner.getBannerLayout();
        // The page's web view is found three levels down: the first child of the first child of
        // the layout's first child.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The banner page is loaded as data with a base URL, so the image path is looked for
        // inside that HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/files/banner-own.png"));
        // Child 1 of the layout is the close button, visible because setShowCloseBtn(true) came
        // before display.
        View closeBtn = layout.getChildAt(1);
        assertEquals(View.VISIBLE, closeBtn.getVisibility());

        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point (40, 20) form a tap, which the
        // banner reports as a click.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 20, 0));
        awaitReport("/track/click?pos=banner-own");
        // The click opens the landing page in AdviewWebView, with its URL in the extra adviewurl.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kyview.AdviewWebView", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("adviewurl").endsWith("/files/banner-own.html"));

        closeBtn.performClick();
        // The whole order is checked, so closed must come last, after the tap's clicked.
        assertEquals(Arrays.asList("received", "displayed", "clicked", "closed"), calls.list);
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void gdtAndTtPositionsShowTheNetworkBanner() throws Exception {
        BannerManager banner = load("banner-gdt");
        await("gdt displayed", () -> calls.has("displayed"));
        // The content description names the network banner and its slot id, which is how the view
        // is found.
        find(banner.getBannerLayout(), "GDT banner gdt-banner-1").performClick();
        awaitReport("/track/imp?pos=banner-gdt");
        awaitReport("/track/click?pos=banner-gdt");
        assertEquals(Arrays.asList("received", "displayed", "clicked"), calls.list);

        calls.list.clear();
        banner = load("banner-tt");
        await("tt displayed", () -> calls.has("displayed"));
        View ad = find(banner.getBannerLayout(), "TT express ad 1 for tt-banner-1");
        ad.performClick();
        awaitReport("/track/click?pos=banner-tt");
        // Both awaits search the whole log, so the order in which the two reports arrived does not
        // matter.
        awaitReport("/track/imp?pos=banner-tt");
        // the network's dislike closes the banner
        ad.performLongClick();
        assertEquals(Arrays.asList("received", "displayed", "clicked", "closed"), calls.list);
    }

    @Test
    public void bannerRefreshesEveryPeriodUntilStopped() throws Exception {
        BannerManager banner = load("banner-gdt");
        // A 10 s refresh period; the test moves the looper clock by that much rather than waiting
        // for it.
        banner.setRefreshTime(10);
        await("displayed", () -> calls.has("displayed"));
        assertEquals(1, requests());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A size of 4 means a second received and displayed pair has followed the first.
        await("second banner", () -> calls.list.size() == 4);
        assertEquals(2, requests());

        banner.setBannerStopRequest();
        // After the stop, 60 s of looper time (six refresh periods) plus 300 ms of real time for
        // any request in flight must add no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        assertEquals(2, requests());
    }

    @Test
    public void unknownPositionIsNoFillAndEmptyIdsGiveNoBanner() throws Exception {
        load("banner-unknown");
        // The failure reason is the server's JSON body passed through unchanged.
        await("failure", () -> calls.has("failed:{\"res\":0,\"msg\":\"NO_FILL\"}"));

        BannerManager banner = new BannerManagerImpl();
        banner.loadBannerAd(activity, "app-1", "", 5);
        // Checked straight after the call with no wait: an empty position id yields no layout at
        // all.
        assertNull(banner.getBannerLayout());
    }
}
