/*
 * Loads the video-own position through TestSupport and builds AdViewVideoActivity from the intent
 * that playVideo leaves. The tests then drive the player's views by numeric id: the web or surface
 * player 10009, the icon, the extension view, the end frame and the close button. Progress is
 * checked two ways, through the listener calls recorded in calls and through the tracking lines
 * that the local server logs. The VAST test bypasses the network and feeds documents straight to
 * VASTAdUtils, reading the parsed models back from the intent it builds.
 */
package com.jalnotra.video;

import static com.jalnotra.TestSupport.await;
import static com.jalnotra.TestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.data.VideoAdListener;
import com.jalnotra.open.InitSDKManager;
import com.jalnotra.open.VideoManager;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.OuterValueTable;
import com.jalnotra.video.vast.VASTAdUtils;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;
import com.kyview.AdViewVideoActivity;

import adserver.AdServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Video with the server's own VAST ad ("video-own"), the VAST rules the player rests on, and the
 * already-downloaded branch.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOwnTest {

    private final Calls calls = new Calls();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitSDKManager.setDownloadNotificationEnable(true);
    }

    private VideoManager load() {
        return TestSupport.loadVideo(activity, "video-own", calls);
    }

    /** Plays the ready ad: the app's playVideo starts the player activity, which the host runs. */
    private AdViewVideoActivity play(VideoManager video) throws Exception {
        await("ready", () -> calls.has("ready"));
        assertTrue(video.isReady());
        video.playVideo(activity);
        // Robolectric records started activities without launching them, so the player is built
        // from that intent here and returned for the caller to drive.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdViewVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdViewVideoActivity.class, intent).setup().get();
    }

    /** Waits for the end frame, then closes the player with its close button. */
    private void finish(AdViewVideoActivity player) throws Exception {
        await("finished", () -> calls.has("finished"));
        assertEquals(View.VISIBLE, player.findViewById(10005).getVisibility());
        player.findViewById(10001).performClick();
        assertTrue(player.isFinishing());
        // Closing must finish the player and bring the VAST complete event to the server.
        awaitReport("/track/video-own?event=complete");
    }

    @Test
    public void ownVastAdPlaysInTheWebPlayerFromLoadToClose() throws Exception {
        VideoManager video = load();
        AdViewVideoActivity player = play(video);
        await("started", () -> calls.has("started"));
        // The events up to the first quartile must arrive before the tap; midpoint and third
        // quartile are awaited after it.
        for (String event : new String[] { "impression", "start", "firstQuartile" }) {
            awaitReport("/track/video-own?event=" + event);
        }
        // the icon (1 to 3 s) and the extension view (1 to 3 s) show while the video plays
        await("icon and extension view", () -> player.findViewById(610001).isShown() && player.findViewById(10006).isShown());

        // a tap on the video off Wi-Fi asks first, then opens the click-through
        View web = player.findViewById(10009);
        // The down and up events share one down time and one point (10, 10), forming a single tap
        // 50 ms long.
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The positive button accepts. Idling the main looper then runs what the dialog posted,
        // after which the player must have started the landing activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent landing = shadowOf(player).getNextStartedActivity();
        assertEquals("com.kyview.AdviewWebView", landing.getComponent().getClassName());
        // The URL must point at this server's file, so {server} in the served text has been
        // replaced with the base URL that start() returns.
        assertEquals(AdServer.start() + "/files/video-own-landing.html", landing.getStringExtra("adviewurl"));
        awaitReport("/track/video-own?event=click");

        for (String event : new String[] { "midpoint", "thirdQuartile" }) {
            awaitReport("/track/video-own?event=" + event);
        }
        finish(player);
        // clicked sits between started and finished, so the click must be reported while the video
        // is still playing.
        assertEquals(Arrays.asList("received", "ready", "started", "clicked", "finished", "closed"), calls.list);
        assertFalse(video.isReady());
    }

    @Test
    public void surfacePlayerPlaysTheCachedFileWithTheMediaPlayer() throws Exception {
        // The path is the cache file that AdUtils derives from the video's URL. Registering 4000
        // ms of media for it, with no preparation delay, lets the shadow media player prepare that
        // file.
        String file = AdUtils.getCacheFile(activity, AdServer.start() + "/files/video-own.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // With a value of 1, id 10009 is a SurfaceView instead of the web player. The field is
        // static, so the finally block restores 0 for the other tests.
        OuterValueTable.videoViewType = 1;
        try {
            AdViewVideoActivity player = play(load());
            // Robolectric makes no surface: the host creates it, and the player prepares the file
            SurfaceView surface = (SurfaceView) player.findViewById(10009);
            SurfaceHolder holder = surface.getHolder();
            List<ShadowMediaPlayer> players = new ArrayList<>();
            // The listener is set before the surface exists, so every MediaPlayer that the player
            // makes is captured, the first at index 0.
            ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(shadow));
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            await("started", () -> calls.has("started"));
            // the app goes to the background and back: the surface's player is released and another made
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(holder);
                callback.surfaceCreated(holder);
            }
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            finish(player);
            // There is no clicked here, because this run makes no tap.
            assertEquals(Arrays.asList("received", "ready", "started", "finished", "closed"), calls.list);
        } finally {
            OuterValueTable.videoViewType = 0;
        }
    }

    @Test
    public void secondLoadFindsTheDownloadedFiles() throws Exception {
        load();
        await("ready", () -> calls.has("ready"));
        // The first load must fetch the video file from the server exactly once.
        assertEquals(1, downloads());
        // the SDK refuses a second request within three seconds
        Thread.sleep(3100);
        // Clearing calls makes the next wait depend on the new load only. A download count still
        // at 1 shows that the second load reused the file it already had.
        calls.list.clear();
        load();
        await("ready again", () -> calls.has("ready"));
        assertEquals(1, downloads());
    }

    private static long downloads() throws Exception {
        // Counts logged requests for the video file. A request carrying a query would not end with
        // the path and so would not be counted.
        return AdServer.received().stream().filter(line -> line.endsWith("/files/video-own.mp4")).count();
    }

    /** The VAST document of one linear creative with that inside. */
    private static String vast(String linear, String extension) {
        // Wraps the parts in a single Ad, InLine and Creative, so a parse yields one model with
        // one creative, which the asserts index at 0.
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>" + linear
                + "</Linear></Creative></Creatives><Extensions><Extension>" + extension
                + "</Extension></Extensions></InLine></Ad></VAST>";
    }

    /**
     * One well-formed mp4 media file, for the cases that must pass the media check.
     */
    private static final String MEDIA = "<MediaFiles><MediaFile type=\"video/mp4\">http://host/a.mp4</MediaFile></MediaFiles>";

    @SuppressWarnings("unchecked")
    private ArrayList<VASTModel> parse(String vast) {
        // A fresh player is made for each parse. The proxy listener records each call as its
        // method name plus its first argument, for example "onError:VAST no media file".
        VASTAdUtils player = new VASTAdUtils(activity, new Bundle());
        player.setVideoListener((VideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { VideoAdListener.class }, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                }));
        player.loadVast(vast);
        return (ArrayList<VASTModel>) player.getIntent().getSerializableExtra("vastModels");
    }

    @Test
    public void vastRulesThePlayerRestsOn() {
        // Each of these three documents must fail in turn: no media files at all, a duration not
        // in hh:mm:ss form, and a media file whose URL is only a blank.
        parse(vast("<Duration>00:00:04</Duration>", ""));
        parse(vast("<Duration>4 s</Duration>" + MEDIA, ""));
        parse(vast("<Duration>00:00:04</Duration><MediaFiles><MediaFile type=\"video/mp4\"> </MediaFile></MediaFiles>", ""));
        assertEquals(Arrays.asList("onError:VAST no media file", "onError:VAST bad duration: 4 s", "onError:VAST no media file"), calls.list);

        calls.list.clear();
        // The duration 01:02:03.500 must give 1 × 3600 + 2 × 60 + 3 = 3723 seconds, with the
        // fraction dropped.
        ArrayList<VASTModel> models = parse(vast("<Duration>01:02:03.500</Duration>" + MEDIA
                + "<Icons><Icon offset=\"00:00:05\" duration=\"00:01:10\"/><Icon duration=\"00:00:02\"/><Icon/></Icons>",
                "<Ky_IconStartTime>3</Ky_IconStartTime><Ky_IconEndTime>8</Ky_IconEndTime><Ky_DLSucUrl>[http://a, http://b]</Ky_DLSucUrl>"));
        assertEquals(Arrays.asList("onVastParseDone"), calls.list);
        VASTCreative creative = models.get(0).getCreativeList().get(0);
        assertEquals(3723, creative.getDuration().intValue());
        // No skipoffset attribute gives -1. In the icon check below, 00:00:05 and 00:01:10 become
        // 5 and 70, and an icon without a duration prints an empty one.
        assertEquals(-1, creative.getSkipOffset());
        // icon times are whole seconds; no offset starts at 0, no duration stays up
        assertEquals(Arrays.asList("5/70", "0/2", "0/"), creative.getVastIcons().stream()
                .map(icon -> icon.getOffset() + "/" + icon.getDuration()).collect(Collectors.toList()));
        // the extension view shows from its start time for (end - start) seconds
        assertEquals(3, models.get(0).getExtensionBean().getShowOffset());
        // Ky_IconStartTime 3 and Ky_IconEndTime 8 give a show offset of 3 and a show duration of 8
        // - 3 = 5.
        assertEquals(5, models.get(0).getExtensionBean().getShowDuration());
        // The bracketed, comma-separated text splits into two URLs. A tag that is absent gives an
        // empty array, not null.
        assertEquals(Arrays.asList("http://a", "http://b"), Arrays.asList(models.get(0).getExtensionBean().getValues("Ky_DLSucUrl")));
        assertEquals(0, models.get(0).getExtensionBean().getValues("Ky_DLFailUrl").length);
    }
}
