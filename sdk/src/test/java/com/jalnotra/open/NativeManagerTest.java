/*
 * Exercises native ads end to end against the local server. request builds a manager and attaches
 * a listener that stores each delivered batch and gives every ad an interaction listener tagged
 * with its index, then asks for a count. Ads from the SDK's own positions, a GDT position and a TT
 * position are rendered either in the SDK's NativeAdView or in a layout the test supplies. Each
 * path is checked for the impression and click URLs it sends, including the sufid that marks every
 * ad after the first. Further cases cover a failing slot handing over to the next one, an unfilled
 * position and missing ids.
 */
package com.jalnotra.open;

import static com.jalnotra.TestSupport.await;
import static com.jalnotra.TestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import adserver.AdServer;

import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.open.interfaces.AdNativeInteractionListener;
import com.jalnotra.open.interfaces.AdViewNativeListener;
import com.jalnotra.utils.NativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

    private final Calls calls = new Calls();
    /**
     * Each element is one delivery from onNativeAdReceived; the TT test checks that there is only
     * one.
     */
    private final List<ArrayList<NativeAd>> received = new ArrayList<>();
    private Activity activity;
    private FrameLayout screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
    }

    /** Requests the ads; each received ad gets an interaction listener at once, as an app does. */
    private NativeManager request(String posId, int count) {
        NativeManager manager = new NativeManagerImpl();
        manager.loadNativeAd(activity, "app-1", posId);
        manager.setAdSize(320, 120);
        manager.setNativeListener(new AdViewNativeListener() {
            public void onNativeAdReceiveFailed(String reason) { calls.add("failed:" + reason); }
            public void onNativeAdReceived(ArrayList<NativeAd> ads) {
                received.add(ads);
                for (int i = 0; i < ads.size(); i++) {
                    // Copying i into a final local lets each anonymous listener record its own
                    // index, so "displayed2" means the third ad of the batch.
                    final int n = i;
                    ads.get(i).setInteractionListener(new AdNativeInteractionListener() {
                        public void onNativeViewRendered(View v) { calls.add("rendered" + n); }
                        public void onNativeViewDisplayed(View v) { calls.add("displayed" + n); }
                        public void onNativeViewClicked(View v) { calls.add("clicked" + n); }
                        public void onNativeViewRenderFailed(String reason) { calls.add("renderFailed" + n); }
                        public void onAdClosed(View v) { calls.add("closed" + n); }
                    });
                }
            }
        });
        manager.requestAd(count);
        return manager;
    }

    /**
     * Only the first delivery is returned; any later ones stay in received.
     */
    private List<NativeAd> awaitAds() throws Exception {
        await("native ads", () -> !received.isEmpty());
        return received.get(0);
    }

    @Test
    public void ownAdsRenderInTheirViewsAndReportImpressionAndClick() throws Exception {
        request("native-own", 5);
        List<NativeAd> ads = awaitAds();
        // Five were asked for, yet the own position yields two, so the served count and not the
        // requested one sets the size.
        assertEquals(2, ads.size());
        NativeAd first = ads.get(0);
        assertEquals("Own native ad", first.getTitle());
        assertEquals("Text beside a picture", first.getSec_description());
        assertTrue(first.getAdImage().endsWith("/files/native-image.png"));
        assertTrue(first.getIconUrl().endsWith("/files/native-icon.png"));
        assertEquals(AdViewNativeType.NATIVE_TYPE_IMAGE, first.getAdType());

        // the SDK's view: picture fetched and drawn, sized from setAdSize
        NativeAdView view = (NativeAdView) first.getNativeView();
        screen.addView(view);
        // The picture is fetched over the network, so the test polls for "displayed0" rather than
        // idling the looper once.
        await("displayed", () -> calls.has("displayed0"));
        // The bitmap is 320 pixels wide, the width given to setAdSize, while the view measures 320
        // times the display density; at density 1.5 the view would be 480 pixels wide.
        assertEquals(320, ((BitmapDrawable) ((ImageView) view.findViewById(80001)).getDrawable()).getBitmap().getWidth());
        assertEquals((int) (320 * activity.getResources().getDisplayMetrics().density), view.getMeasuredWidth());

        first.reportImpression(view);
        await("impression", () -> serverGot("GET /track/imp?pos=native-own"));
        view.findViewById(80003).performClick();
        awaitReport("/track/click?pos=native-own");
        // The landing page is started from the application context rather than the activity, so it
        // is read from the application's shadow.
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.kyview.AdviewWebView", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("adviewurl").endsWith("/landing?pos=native-own"));
        // View 80007 closes the ad: the view leaves its parent and "closed0" is recorded.
        view.findViewById(80007).performClick();
        assertNull(view.getParent());
        assertTrue(calls.has("clicked0") && calls.has("closed0"));

        // the second ad in the app's own layout: its sufid goes with its reports
        NativeAd second = ads.get(1);
        Button button = new Button(activity);
        // In the app's own layout the given button list decides which views count as clicks, and
        // the impression is still sent through an explicit reportImpression.
        second.renderNativeAd(screen, Collections.singletonList(button));
        second.reportImpression(screen);
        awaitReport("/track/imp?pos=native-own-2&sufid=1");
        button.performClick();
        awaitReport("/track/click?pos=native-own-2&sufid=1");
        assertTrue(calls.has("clicked1"));
        second.reportVideoStatus(activity, 1); // AdManager.VIDEO_STATUS_START
        // The video status goes to the agent endpoint under the position the manager was loaded
        // with, native-own, not the native-own-2 that the second ad's tracking carries.
        awaitReport("/agent/report?appId=app-1&posId=native-own&type=1");
    }

    @Test
    public void gdtPositionGivesTheRequestedCountBoundByTheGdtAdapter() throws Exception {
        request("native-gdt", 3);
        List<NativeAd> ads = awaitAds();
        // Three asked for, three delivered: this GDT position fills the requested count.
        assertEquals(3, ads.size());
        assertEquals("GDT ad 1 for gdt-native-1", ads.get(0).getTitle());
        // Types arrive as 1, 3 and 2 in order, and the third ad carries three images.
        assertEquals(Arrays.asList(1, 3, 2), Arrays.asList(ads.get(0).getAdType(), ads.get(1).getAdType(), ads.get(2).getAdType()));
        assertEquals(3, ads.get(2).getImageList().size());

        NativeAd second = ads.get(1);
        View title = new View(activity);
        screen.addView(title);
        // Unlike the own ads, rendering a GDT ad reports its impression without a reportImpression
        // call.
        second.renderNativeAd(screen, Collections.singletonList(title));
        awaitReport("/track/imp?pos=native-gdt&sufid=1");
        title.performClick();
        awaitReport("/track/click?pos=native-gdt&sufid=1");
        assertTrue(calls.has("clicked1"));

        FrameLayout video = new FrameLayout(activity);
        // renderVideoAd adds exactly one child to the given container; playback progress is
        // visible only as AdUtils log lines.
        second.renderVideoAd(video);
        assertEquals(1, video.getChildCount());
        await("video start", () -> logged("onVideoStart"));
        second.videoStop();
        second.videoResume();
        // Stop and resume are logged at once, so they are asserted without waiting, while the
        // start needed polling.
        assertTrue(logged("onVideoStop") && logged("onVideoResume"));
    }

    @Test
    public void ttPositionHandsItsAdsOverOnceAndReportsEachDisplay() throws Exception {
        request("native-tt", 3);
        List<NativeAd> ads = awaitAds();
        // All three ads report display before the test goes on, yet received holds a single batch,
        // so the TT ads are handed over in one delivery.
        await("three displays", () -> calls.has("displayed2"));
        assertEquals(1, received.size());
        assertEquals(3, ads.size());
        assertTrue(calls.has("rendered0") && calls.has("displayed0"));
        assertEquals(AdViewNativeType.NATIVE_TEMPLATE, ads.get(2).getAdType());
        // The third ad's impression goes out with sufid=2 without any call from the test.
        awaitReport("/track/imp?pos=native-tt&sufid=2");

        View view = ads.get(0).getNativeView();
        screen.addView(view);
        view.performClick();
        // The first TT ad's click is sent without a sufid, which is why the line must match
        // exactly.
        await("click", () -> serverGot("GET /track/click?pos=native-tt"));
        // A long click closes a TT view: it leaves its parent, and "closed0" is recorded after
        // "clicked0".
        view.performLongClick();
        assertNull(view.getParent());
        assertTrue(calls.has("clicked0") && calls.has("closed0"));
    }

    @Test
    public void failedSlotIsReportedAndTheNextSlotServes() throws Exception {
        request("native-gdt-empty-then-tt", 1);
        // The empty GDT slot reports a failure with an empty reason; the next slot then delivers
        // the single ad, and its impression carries that slot's own position name.
        awaitReport("/track/fail?pos=native-gdt-empty&reason=");
        assertEquals(1, awaitAds().size());
        awaitReport("/track/imp?pos=native-then-tt");
    }

    @Test
    public void unknownPositionFailsAndNoIdsLoadNothing() throws Exception {
        request("native-unknown", 1);
        // The failure reason is the server's no-fill JSON, passed on unchanged.
        await("failure", () -> calls.has("failed:{\"res\":0,\"msg\":\"NO_FILL\"}"));

        NativeManager manager = new NativeManagerImpl();
        // With an empty posId, requestAd only logs the parameter error under AdUtils; no listener
        // is set, so the log is the only thing to observe.
        manager.loadNativeAd(activity, "app-1", "");
        manager.requestAd(1);
        assertTrue(ShadowLog.getLogsForTag("AdUtils").stream().anyMatch(item -> item.msg.contains("appId或者posId参数不正确")));
    }

    private static boolean logged(String line) {
        // Matches whole messages only, so a longer line that merely contains the text does not
        // count.
        return ShadowLog.getLogsForTag("AdUtils").stream().anyMatch(item -> item.msg.equals(line));
    }

    /** The server received exactly that request line (so no sufid for the first ad). */
    private static boolean serverGot(String line) {
        try {
            return AdServer.received().contains(line);
        } catch (Exception e) {
            return false;
        }
    }
}
