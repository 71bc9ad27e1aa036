/*
 * Checks MarketUtils.gotoMarketForResult with real Robolectric activities. With no activity
 * running and a null argument it must fail. Once activities run, it must start this app's Play
 * Store details page for result, with request code 119, from the activity passed or, for null,
 * from the activity last brought up.
 */
package com.common.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.common.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Own class: the activity stack follows only the JVM's first Application.
@RunWith(RobolectricTestRunner.class)
public class MarketResultTest {

    @Test
    public void marketForResultFromGivenOrTopActivity() {
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        assertFalse(MarketUtils.gotoMarketForResult(null));
        Activity given = Robolectric.buildActivity(Activity.class).setup().get();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(MarketUtils.gotoMarketForResult(given));
        // With null the call is expected to pick top, the last activity set up, so each loop pass
        // below finds exactly one request in its own activity.
        assertTrue(MarketUtils.gotoMarketForResult(null));
        for (Activity act : new Activity[]{given, top}) {
            var started = shadowOf(act).getNextStartedActivityForResult();
            assertEquals(119, started.requestCode);
            assertEquals("market://details?id=" + app.getPackageName(), started.intent.getDataString());
            assertEquals("com.android.vending", started.intent.getPackage());
        }
    }
}
