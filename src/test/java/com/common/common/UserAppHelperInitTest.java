/*
 * Runs one full UserAppHelper.init on the Robolectric application and checks its visible results:
 * the stored application, a SharedPreferencesUtil that works with no context passed in, and
 * encryption data in VolleySingleton.
 */
package com.common.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleySingleton;
import com.common.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAppHelperInitTest {

    @Test
    public void initRunsTheWholeChain() {
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);

        assertSame(app, UserAppHelper.getApplication());
        // The store works without a context once init has set it up.
        SharedPreferencesUtil.getInstance().setBoolean("init_check", true);
        // Reading the same key back shows the value reached a working store and was not dropped.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("init_check", false));
        // The encryption data is set, since no online value turns it off.
        assertNotNull(VolleySingleton.getEncryptionData());
    }
}
