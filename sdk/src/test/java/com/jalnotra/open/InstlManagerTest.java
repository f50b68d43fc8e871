/*
 * Drives the interstitial from loading to closing against the local test server started before
 * each test. load wires a listener that records every callback name in calls. show waits for
 * "ready", shows the ad, drains the main looper and checks the impression report. find and tap
 * then act on the windows the SDK added, looked up by view id. The three display modes differ in
 * which window holds the ad, so each mode test asserts that window's root and then closes through
 * the same closeAndCheck.
 */
package com.jalnotra.open;

import static com.jalnotra.TestSupport.await;
import static com.jalnotra.TestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.jalnotra.TestSupport;
import com.jalnotra.TestSupport.Calls;
import com.jalnotra.open.interfaces.AdViewInstlListener;
import com.jalnotra.utils.AdContentView;
import com.jalnotra.utils.ClickWebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstlManagerTest {

    /**
     * Callback names in arrival order; tests compare the whole list, so an extra or repeated
     * callback fails them.
     */
    private final Calls calls = new Calls();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The listener is attached only after loadInstlAd, yet show still expects "received" first, so
     * the load must answer asynchronously.
     */
    private InstlManager load(String posId, boolean canClose, int mode) {
        InstlManager instl = new InstlManagerImpl();
        instl.loadInstlAd(activity, "app-1", posId, canClose);
        instl.setInstlListener(new AdViewInstlListener() {
            public void onAdFailedReceived(String reason) { calls.add("failed:" + reason); }
            public void onAdReceived() { calls.add("received"); }
            public void onAdDisplayed() { calls.add("displayed"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdClosed() { calls.add("closed"); }
            public void onAdReady() { calls.add("ready"); }
        });
        instl.setDisplayMode(mode);
        return instl;
    }

    /** Loads the own interstitial in the mode, shows it and returns the window's root. */
    private View show(int mode, boolean canClose) throws Exception {
        InstlManager instl = load("instl-own", canClose, mode);
        await("ready", () -> calls.has("ready"));
        instl.showInstl(activity);
        // Showing posts work to the main looper; idling runs it so that the windows and the
        // "displayed" callback exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("received", "ready", "displayed"), calls.list);
        awaitReport("/track/imp?pos=instl-own");
        // Returns the root of whichever window holds view 10007, the title view in the default
        // test, so each mode test can check which window hosts the ad.
        return find(10007).getRootView();
    }

    /** The view of that id in the topmost window that holds one. */
    private static View find(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Walks the window roots from the last added down, so a popup or dialog window is searched
        // before the activity's decor view that lies under it.
        for (int i = names.length - 1; i >= 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** A tap on the middle of the view, given to its window as a touch there. */
    private static void tap(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same centre point make one tap; the root routes it by
        // coordinates, so a view covered by another at that point would not receive it.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
        // Click handling posted during the tap runs here, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void closeAndCheck() {
        // View 10010 is the close control; after the tap "closed" must be the only new callback,
        // and the title must be gone from every window.
        tap(find(10010));
        assertEquals(Arrays.asList("received", "ready", "displayed", "closed"), calls.list);
        assertNull(find(10007));
    }

    @Test
    public void defaultModeShowsTheServedAdOverTheActivityUntilClosed() throws Exception {
        assertSame(activity.getWindow().getDecorView(), show(0, true));
        assertEquals("Jalnotra demo interstitial", ((AdContentView.AdTitleView) find(10007)).text);
        // Each of these image views must hold a bitmap, which shows that the served images were
        // fetched and decoded and not just laid out.
        for (int id : new int[] { 10004, 90001, 90002 }) {
            assertNotNull("image " + id, ((BitmapDrawable) ((ImageView) find(id)).getDrawable()).getBitmap());
        }
        closeAndCheck();
    }

    @Test
    public void popupModeShowsInADimmedWindowUntilClosed() throws Exception {
        assertEquals("PopupContainer", show(1, true).getClass().getSimpleName());
        closeAndCheck();
    }

    @Test
    public void dialogModeShowsInADialogUntilClosed() throws Exception {
        View root = show(2, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(dialog.getWindow().getDecorView(), root);
        closeAndCheck();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void titleClickOpensThePageWhileThePageGetsItsTouches() throws Exception {
        show(0, false);
        // With canClose false the close control exists but is not shown.
        assertFalse(find(10010).isShown());
        tap(find(10007));
        assertTrue(calls.has("clicked"));
        awaitReport("/track/click?pos=instl-own");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kyview.AdviewWebView", opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("adviewurl").endsWith("/files/instl-page.html"));

        // the page's web view (which measures nothing here) hears the touch: its tracking is off
        ClickWebView page = ((AdContentView) find(70003)).getClickWebView();
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        // downX keeps its initial 0 although the touch went down at x 40.
        assertEquals(0, page.getTouchData().getInt("downX"));
    }

    @Test
    public void cardKeepsItsHeightOverTheBottomImage() throws Exception {
        InstlManager instl = load("card-own", true, 0);
        await("ready", () -> calls.has("ready"));
        instl.showInstl(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View card = find(10008);
        // Card height is twice five twelfths of the card's width, with integer division: a
        // 480-pixel card gives 5 * 480 / 12 = 200, so 400, and a 100-pixel card gives 41, so 82
        // rather than 83.
        assertEquals(2 * (5 * card.getWidth() / 12), card.getHeight());
    }

    @Test
    public void unknownPositionIsNoFill() throws Exception {
        InstlManager instl = load("instl-none", true, 0);
        // Waits for any callback, then requires it to be the single failure, with the server's
        // no-fill JSON as its reason.
        await("failure", () -> !calls.list.isEmpty());
        assertEquals(Arrays.asList("failed:{\"res\":0,\"msg\":\"NO_FILL\"}"), calls.list);
        // Showing after a failed load must do nothing and add no ad window.
        instl.showInstl(activity);
        assertNull(find(10007));
    }
}
