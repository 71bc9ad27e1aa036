/*
 * Tests TestDeviceReporter.reportTestDevice under Robolectric by counting log lines. A report
 * attempt shows as one "jniCall 3" line under UserAppEnv. Its end shows as one "request fail...>"
 * line under COM-Logger, since no server answers. Reports must be skipped while debug logging is
 * off or while DBT_TEST_DEVICE is already true.
 */
package com.common.common.utils;

import static org.junit.Assert.*;

import com.common.common.AppConfig;
import com.common.common.UserAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestDeviceReporterTest {

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reportIsAttemptedAndEndsInErrorListener() throws Exception {
        showLog(true);
        TestDeviceReporter.reportTestDevice();
        awaitRequestEnd();
        // A failed request must leave DBT_TEST_DEVICE false, so a later call would try again.
        assertEquals(1, logs("UserAppEnv", "jniCall 3"));
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("DBT_TEST_DEVICE", false));
    }

    @Test
    public void reportSkippedWhenLogsHiddenOrReported() throws Exception {
        showLog(false);
        TestDeviceReporter.reportTestDevice();
        showLog(true);
        // The first pass (flag true) must be skipped and the second (flag false) must report, so
        // three calls give one attempt.
        for (boolean reported : new boolean[]{true, false}) {
            SharedPreferencesUtil.getInstance().setBoolean("DBT_TEST_DEVICE", reported);
            TestDeviceReporter.reportTestDevice();
        }
        awaitRequestEnd();
        // The extra pause gives a second, unwanted report time to log before the count.
        Thread.sleep(300);
        assertEquals(1, logs("UserAppEnv", "jniCall 3"));
    }

    private static void showLog(boolean show) {
        // showLog runs Logger.init again after changing AppConfig.debug.
        AppConfig.debug = show;
        Logger.init(RuntimeEnvironment.getApplication());
    }

    private static long logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    private static void awaitRequestEnd() throws InterruptedException {
        // Polls up to 100 times every 50 ms (5 s) for the failure log, then requires exactly one.
        for (int i = 0; i < 100 && logs("COM-Logger", "request fail...>") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, logs("COM-Logger", "request fail...>"));
    }
}
