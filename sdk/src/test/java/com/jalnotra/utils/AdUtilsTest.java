/*
 * Checks three environment probes in AdUtils under Robolectric: whether a class name resolves,
 * whether the active network is up and is Wi-Fi, and whether the shipped manifest declares an
 * activity.
 */
package com.jalnotra.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    /**
     * Robolectric's application for the test; the network test drives its connectivity service and
     * the activity test reads its manifest.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void classCheckFindsOnlyPresentClasses() {
        // The first name must resolve on the test's classpath and the second must not.
        assertTrue(AdUtils.hasClass("com.bytedance.sdk.openadsdk.TTFullScreenVideoAd"));
        assertFalse(AdUtils.hasClass("com.bytedance.sdk.openadsdk.NoSuchAd"));
    }

    @Test
    public void networkAndWifiChecksFollowTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each step replaces the shadow's active network, so the probes always see the last one
        // set. A connected mobile network must count as available but not as Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdUtils.isNetworkAvailable(app));
        assertFalse(AdUtils.isWifiConnected(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdUtils.isWifiConnected(app));

        // With no active network at all, both probes must answer false rather than fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AdUtils.isNetworkAvailable(app));
        assertFalse(AdUtils.isWifiConnected(app));
    }

    @Test
    public void activityCheckReadsTheShippedManifest() {
        // Only names declared in the manifest may count as registered, with the same third
        // argument in all three calls.
        assertTrue(AdUtils.isActivityRegistered(app, "com.kyview.AdViewVideoActivity", 1));
        assertTrue(AdUtils.isActivityRegistered(app, "com.kyview.AdviewWebView", 1));
        assertFalse(AdUtils.isActivityRegistered(app, "com.kyview.NotDeclared", 1));
    }
}
