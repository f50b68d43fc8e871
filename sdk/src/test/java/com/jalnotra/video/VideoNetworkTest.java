/*
 * Plays video ads for several position ids against the local ad server and checks the failure
 * paths around a load. Each test starts the server, builds a plain activity and loads through
 * TestSupport.loadVideo with one Calls recorder. It then waits on the recorded listener calls and
 * on the reports that the server logs. The checks cover two positions that play through, a failing
 * slot followed by one that serves, an unknown position, the request-interval refusal, and an
 * empty id or a missing network.
 */
package com.jalnotra.video;

import static com.jalnotra.TestSupport.await;
import static com.jalnotra.TestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.open.VideoManager;
import com.jalnotra.open.VideoManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoNetworkTest {

    /**
     * The recorder is shared by every load in a test, so a second load's callbacks land in the
     * same list as the first load's.
     */
    private final Calls calls = new Calls();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts once per process; later calls only return its base URL.
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private VideoManager load(String posId) {
        return TestSupport.loadVideo(activity, posId, calls);
    }

    /**
     * Requires exactly these five callbacks in this order, then the server's impression report.
     * The ad must no longer count as ready after closing, so each loaded ad plays once.
     */
    private void playThrough(VideoManager video, String posId) throws Exception {
        await("ready", () -> calls.has("ready"));
        assertTrue(video.isReady());
        video.playVideo(activity);
        await("closed", () -> calls.has("closed"));
        assertEquals(java.util.Arrays.asList("received", "ready", "started", "finished", "closed"), calls.list);
        awaitReport("/track/imp?pos=" + posId);
        assertFalse(video.isReady());
    }

    @Test
    public void gdtPositionPlaysThroughTheGdtAdapter() throws Exception {
        VideoManager video = load("video-gdt");
        playThrough(video, "video-gdt");
        // Checked after playing: the ad request to the agent must also be in the server's log.
        awaitReport("POST /agent/getAd");
    }

    @Test
    public void ttPositionPlaysThroughTheTtAdapter() throws Exception {
        playThrough(load("video-tt"), "video-tt");
    }

    @Test
    public void failedSlotIsReportedAndTheNextSlotServes() throws Exception {
        VideoManager video = load("video-gdt-empty-then-tt");
        // The first slot's failure must be reported with its position and a reason before the next
        // slot's ad plays through.
        awaitReport("/track/fail?pos=video-gdt-empty&reason=");
        playThrough(video, "video-then-tt");
    }

    @Test
    public void unknownPositionIsNoFill() throws Exception {
        load("video-unknown");
        // The failure text must carry the server's NO_FILL answer exactly, as JSON.
        await("failure", () -> calls.has("failed:{\"res\":0,\"msg\":\"NO_FILL\"}"));
    }

    @Test
    public void secondRequestWithinThreeSecondsIsRefused() throws Exception {
        load("video-unknown");
        // Waiting for any callback makes sure that the first request has finished. The second
        // request, made well within three seconds of it, must then be refused with the interval
        // message.
        await("first answer", () -> !calls.list.isEmpty());
        load("video-gdt");
        await("refusal", () -> calls.has("failed:请求间隔过短"));
    }

    @Test
    public void noNetworkOrNoIdsEndTheRequest() throws Exception {
        // A manager made directly with an empty id never becomes ready and only logs the
        // bad-parameter message under the AdUtils tag. No listener is given, so nothing reaches
        // calls.
        VideoManager video = new VideoManagerImpl();
        video.loadVideoAd(activity, "", "video-gdt");
        assertFalse(video.isReady());
        assertTrue(ShadowLog.getLogsForTag("AdUtils").stream().anyMatch(item -> item.msg.contains("appId或者posId参数不正确")));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the active network is removed, an otherwise valid load must fail with the network
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        load("video-gdt");
        await("failure", () -> calls.has("failed:请检查网络是否流畅"));
    }
}
