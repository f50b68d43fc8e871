/*
 * Boots the SDK inside a Robolectric application and checks two things: that init starts the oaid
 * library, which shows only as a log line naming the package, and that the static setters on
 * InitSDKManager write straight into OuterValueTable fields.
 */
package com.jalnotra.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.jalnotra.utils.OuterValueTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitSDKManagerTest {

    @Test
    public void initStartsTheOaidLibraryAndSettingsReachTheTable() {
        Application app = RuntimeEnvironment.getApplication();
        InitSDKManager.getInstance().init(app);
        boolean started = false;
        // Every line under the tag is scanned, because the start message need not be the only or
        // the last line logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JLibrary")) {
            started |= item.msg.contains("initialised for " + app.getPackageName());
        }
        assertTrue(started);
        // Init must also log neither failure phrase under the manager's own tag, so a load problem
        // fails the test even when the start message appears.
        assertTrue(ShadowLog.getLogsForTag("InitSDkManager").stream()
                .noneMatch(item -> item.msg.contains("not found") || item.msg.contains("load error")));

        InitSDKManager.setOaid("oaid-123");
        InitSDKManager.setDownloadNotificationEnable(false);
        assertEquals("oaid-123", OuterValueTable.OAID);
        assertFalse(OuterValueTable.downloadConfirm);
    }
}
