/*
 * Gathers helpers the Robolectric tests share. startServer brings up AdServer with an empty log,
 * and await pumps the main looper in real time until a condition holds. awaitReport and received
 * look for text among the server's logged requests, and loadVideo hooks a VideoManagerImpl to a
 * Calls recorder. Tests call startServer in setup, so each test's report checks see only the
 * requests it caused.
 */
package com.jalnotra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalnotra.open.VideoManager;
import com.jalnotra.open.VideoManagerImpl;
import com.jalnotra.open.interfaces.AdViewVideoListener;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in ad server, waiting on the main looper, and a recorder of
 * listener callbacks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() throws Exception {
        AdServer.start();
        AdServer.clearLog();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever is already due on the main looper without moving its clock,
            // then sleeps 20 ms of real time so the server and background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Conditions are checked about every 20 ms; after 10000 ms of wall time, fail throws an
        // AssertionError.
        fail("timed out waiting for " + what);
    }

    /** Waits until the server has logged a request that contains the text. */
    public static void awaitReport(String text) throws Exception {
        await("report " + text, () -> received(text));
    }

    public static boolean received(String text) {
        try {
            // Any failure to read the log counts as not received, so the caller keeps waiting
            // rather than erroring.
            return AdServer.received().stream().anyMatch(line -> line.contains(text));
        } catch (Exception e) {
            return false;
        }
    }

    /** Loads the position's video ad through VideoManagerImpl, its callbacks recorded in calls. */
    public static VideoManager loadVideo(Activity activity, String posId, Calls calls) {
        VideoManager video = new VideoManagerImpl();
        video.loadVideoAd(activity, "app-1", posId);
        video.setVideoListener(new AdViewVideoListener() {
            public void onReceivedVideo() { calls.add("received"); }
            public void onFailedReceivedVideo(String reason) { calls.add("failed:" + reason); }
            public void onVideoReady() { calls.add("ready"); }
            public void onVideoStartPlayed() { calls.add("started"); }
            public void onVideoFinished() { calls.add("finished"); }
            public void onVideoClicked() { calls.add("clicked"); }
            public void onVideoClosed() { calls.add("closed"); }
            public void onPlayedError(String reason) { calls.add("error:" + reason); }
        });
        return video;
    }

    /** The callbacks a listener heard, in order. */
    public static final class Calls {
        public final List<String> list = new ArrayList<>();

        /**
         * Synchronized so that callbacks on other threads and the test's checks don't interleave.
         */
        public synchronized void add(String call) {
            list.add(call);
        }

        public synchronized boolean has(String call) {
            return list.contains(call);
        }
    }
}
