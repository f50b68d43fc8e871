package com.jalnotra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the server has logged a request that contains the text. */
    public static void awaitReport(String text) throws Exception {
        await("report " + text, () -> received(text));
    }

    public static boolean received(String text) {
        try {
            return AdServer.received().stream().anyMatch(line -> line.contains(text));
        } catch (Exception e) {
            return false;
        }
    }

    /** The callbacks a listener heard, in order. */
    public static final class Calls {
        public final List<String> list = new ArrayList<>();

        public synchronized void add(String call) {
            list.add(call);
        }

        public synchronized boolean has(String call) {
            return list.contains(call);
        }
    }
}
