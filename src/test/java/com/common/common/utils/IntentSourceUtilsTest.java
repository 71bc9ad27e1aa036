/*
 * Checks IntentSourceUtils. parseIntentData keeps the last URI path segment as open-app user info
 * until it is cleared. getOpenSourceInfo sorts an intent into a push kind, widget, deep link or
 * other scheme, or returns null when there is no source.
 */
package com.common.common.utils;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.common.common.UserAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentSourceUtilsTest {

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void parseKeepsLastPathSegmentUntilCleared() {
        IntentSourceUtils.parseIntentData(view("game://open/user/u42"));
        assertEquals("u42", IntentSourceUtils.getOpenAppUserInfo());
        IntentSourceUtils.clearOpenAppUserInfo();
        assertEquals("", IntentSourceUtils.getOpenAppUserInfo());
    }

    @Test
    public void eachOpenSourceIsToldApart() {
        assertSource("push", "firebase_push", new Intent().putExtra("google.message_id", "m1"));
        // oneSignalPush stays set for the next cases, yet a CM_TYPE extra still picks umeng or
        // local push, so that extra wins over the flag.
        IntentSourceUtils.oneSignalPush = true;
        assertSource("push", "onesignal_push", new Intent());
        assertSource("push", "umeng_push", new Intent().putExtra("CM_TYPE", "UM_PUSH_REMOTE"));
        assertSource("push", "local_push", new Intent().putExtra("CM_TYPE", "LOCAL_PUSH"));
        assertSource("widget_open", "widget_open://w/1", view("widget_open://w/1"));
        assertSource("deep_link", "https://a.example/p", view("https://a.example/p"));
        // A scheme other than widget_open or https is filed under other_protocal with its full
        // URI.
        assertSource("other_protocal", "game://x", view("game://x"));
        assertNull(IntentSourceUtils.getOpenSourceInfo(new Intent(Intent.ACTION_MAIN)));
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static void assertSource(String source, String uri, Intent intent) {
        var info = IntentSourceUtils.getOpenSourceInfo(intent);
        assertEquals(source, info.get("open_source"));
        assertEquals(uri, info.get("open_uri"));
    }
}
