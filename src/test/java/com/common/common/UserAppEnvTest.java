/*
 * Checks that the UserAppEnv helper calls return the data they are given and report success. This
 * holds both under the default app type and after switching to SDK_TYPE and loading the static
 * library. It also checks that the static getters return the application, its AssetManager, and
 * the same env object as com.common.UserAppEnv.
 */
package com.common.common;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAppEnvTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(app);
    }

    @Test
    public void helpersUseStandInUnlessSdkThenNative() {
        UserAppEnv env = new UserAppEnv();
        assertEquals("data", env.jniCallHelper("3", "data"));
        assertEquals("data", env.sendAndRecvByClientHelper("a", "k", "data", 1));
        assertEquals(true, env.sendDataByClientHelper("a", "k", "data", 1));
        // The app type is process-wide, so the finally block restores GAME for the other tests.
        UserAppHelper.setAppType(AppType.SDK_TYPE);
        try {
            UserAppEnv.initStaticLibrary(app);
            assertEquals("x", env.jniCallHelper("3", "x"));
            assertEquals("d", env.sendAndRecvByClientHelper("a", "k", "d", 1));
            assertEquals(true, env.sendDataByClientHelper("a", "k", "d", 1));
        } finally {
            UserAppHelper.setAppType(AppType.GAME);
        }
    }

    @Test
    public void staticsDelegateToStandIn() {
        UserAppEnv.initStaticLibrary(app);
        assertSame(app, UserAppEnv.getAppMain());
        assertSame(app.getAssets(), UserAppEnv.getAssetManager());
        assertSame(com.common.UserAppEnv.getAppEnv(), UserAppEnv.getAppEnv());
    }
}
