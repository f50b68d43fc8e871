/*
 * Runs the splash ad in a container that fills the activity, and drives its timing by advancing
 * the main looper's clock. load creates the splash through AdManager and records each callback
 * name. countdown reads the text of view 10010, which is also the close control, and release sends
 * only a finger-up to a view. Tests cover the image countdown and its pause, clicks and closes,
 * the card layout, and video splashes played in an AdViewVideoActivity built from the intent the
 * splash starts.
 */
package com.jalnotra.open;

import static com.jalnotra.TestSupport.await;
import static com.jalnotra.TestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.open.interfaces.AdViewSpreadListener;
import com.jalnotra.utils.AdContentView;
import com.kyview.AdViewVideoActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpreadManagerTest {

    private final Calls calls = new Calls();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private SpreadManager load(String posId) {
        // The listener is attached only after loadSpreadAd, and the tests still see "received"
        // first.
        SpreadManager spread = AdManager.createSpreadAd();
        spread.loadSpreadAd(activity, "app-1", posId, container);
        spread.setSpreadListener(new AdViewSpreadListener() {
            public void onAdFailedReceived(String reason) { calls.add("failed:" + reason); }
            public void onAdReceived() { calls.add("received"); }
            public void onAdDisplayed() { calls.add("displayed"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdClosed() { calls.add("closed"); }
            public void onAdSpreadPrepareClosed() { calls.add("prepare-closed"); }
            public void onAdClosedByUser() { calls.add("closed-by-user"); }
            public void onRenderSuccess() { calls.add("render"); }
        });
        return spread;
    }

    private static void pass(int seconds) {
        // idleFor moves the looper clock forward and runs every task that falls due within that
        // span, so countdown ticks happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String countdown() {
        return ((AdContentView.AdTitleView) container.findViewById(10010)).text;
    }

    private static void release(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, at point 5,5 in the view's own coordinates; the splash views act
        // on the release alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void imageSplashCountsDownAndCloses() throws Exception {
        SpreadManager spread = load("spread-own");
        spread.setBackgroundColor(Color.BLUE);
        // With the counter-text notify type the countdown text has a prefix before the seconds,
        // while the default type shows a bare number.
        spread.setSpreadNotifyType(AdManager.NOTIFY_COUNTER_TEXT);
        await("displayed", () -> calls.has("displayed"));
        assertEquals(Arrays.asList("received", "render", "displayed"), calls.list);
        awaitReport("/track/imp?pos=spread-own");
        // The count starts at 3 and drops by one each second; after the remaining two seconds
        // "prepare-closed" comes just before "closed", and the container is emptied.
        assertEquals("跳过3", countdown());
        pass(1);
        assertEquals("跳过2", countdown());
        pass(2);
        assertEquals(Arrays.asList("received", "render", "displayed", "prepare-closed", "closed"), calls.list);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void countdownHoldsWhilePausedAndTheCloseViewCloses() throws Exception {
        SpreadManager spread = load("spread-own");
        await("displayed", () -> calls.has("displayed"));
        assertEquals("3", countdown());
        spread.onPause();
        // Ten paused seconds leave the count at 3, and one second after resume brings it to 2, so
        // paused time is not counted.
        pass(10);
        assertEquals("3", countdown());
        spread.onResume();
        pass(1);
        assertEquals("2", countdown());

        // Releasing view 10007 counts as a click and opens the web page; releasing the countdown
        // view afterwards closes the splash early.
        release(container.findViewById(10007));
        assertTrue(calls.has("clicked"));
        awaitReport("/track/click?pos=spread-own");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kyview.AdviewWebView", page.getComponent().getClassName());

        release(container.findViewById(10010));
        assertTrue(calls.has("closed"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void cardSplashKeepsItsCardHeight() throws Exception {
        load("card-own");
        await("displayed", () -> calls.has("displayed"));
        // Same card rule as the interstitial, using the container width: a 480-pixel container
        // gives a 400-pixel card.
        assertEquals(2 * (5 * container.getWidth() / 12), container.findViewById(10008).getHeight());
    }

    /** Plays the video splash of the position to its end; returns the player. */
    private AdViewVideoActivity playVideoSplash(String posId) throws Exception {
        load(posId);
        await("displayed", () -> calls.has("displayed"));
        // The video splash plays in its own activity, and Robolectric only records the start, so
        // the test builds that activity from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AdViewVideoActivity player = Robolectric.buildActivity(AdViewVideoActivity.class, intent).setup().get();
        // View 10005 becoming visible marks the end of playback.
        await("video end frame", () -> player.findViewById(10005) != null && player.findViewById(10005).isShown());
        return player;
    }

    @Test
    public void videoSplashClosesOnFinishOnlyWhenItSaysSo() throws Exception {
        AdViewVideoActivity player = playVideoSplash("spread-video");
        await("closed", () -> calls.has("closed"));
        // This position closes by itself at the end; the later click on 10001 adds no second
        // close, and the video path has no "render" callback.
        player.findViewById(10001).performClick();
        assertEquals(Arrays.asList("received", "displayed", "prepare-closed", "closed"), calls.list);

        calls.list.clear();
        player = playVideoSplash("spread-video-keep");
        // This position keeps the splash after playback: five more seconds bring no close until
        // view 10001 is clicked.
        pass(5);
        assertFalse(calls.has("closed"));
        player.findViewById(10001).performClick();
        await("closed", () -> calls.has("closed"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void unknownPositionFailsAndLeavesNoSplash() throws Exception {
        load("spread-unknown");
        await("failure", () -> calls.has("failed:{\"res\":0,\"msg\":\"NO_FILL\"}"));
        // A no-fill load must leave the container empty, with no splash added.
        assertEquals(0, container.getChildCount());
    }
}
