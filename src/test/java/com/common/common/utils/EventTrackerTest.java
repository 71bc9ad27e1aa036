/*
 * Checks EventTracker calls against the entries ReportingService records. Setup runs init with an
 * online config that supplies welcome_text and an nds_event_filter blocking the name "blocked".
 * The one helper asserts that a call adds exactly one entry and returns its name with sorted
 * params, and count tallies entries by name. The tests also cover deferred init, once-only events,
 * the statistics switch and StringTransformUtils lookups.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.common.common.UserAppHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import analytics.UserProperties;
import standin.ReportingService;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The filter value is a JSON array held inside a string, hence the double escaping.
        app.getSharedPreferences("onlineSp2", 0).edit().putString("onlineJson2",
                "{\"welcome_text\":\"Hi\",\"nds_event_filter\":\"[\\\"blocked\\\"]\"}").commit();
        UserAppHelper.getInstance().init(app);
    }

    @Test
    public void eventsReachTheAnalyticsService() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("k", "v");
        assertEquals("a{}", one(() -> EventTracker.logSimpleEvent("a")));
        assertEquals("a{count=2, value=1.5}", one(() -> EventTracker.logValueEvent("a", 2, 1.5)));
        // Traced case: logEventWithCategory("a", "L", 5) gives count=5, label=L and value=1, so
        // the number goes to count and value is set to 1.
        assertEquals("a{count=5, label=L, value=1}", one(() -> EventTracker.logEventWithCategory("a", "L", 5)));
        assertEquals("a{value=6}", one(() -> EventTracker.logEventWithCurrentContext("a", 6)));
        assertEquals("a{count=0, k=v}", one(() -> EventTracker.logEventWithParams("a", map)));
        assertEquals("share{content_type=t, item_id=i}", one(() -> EventTracker.logShareEvent("t", "i")));
        assertEquals("user_property{vip=gold}", one(() -> EventTracker.logUserProperty("vip", "gold")));
        assertEquals("gold", UserProperties.getAll().get("vip"));
        // The device_id is non-empty before ANDROID_ID is set, and equals that ID once it is set.
        assertTrue(new JSONObject(EventTracker.buildDeviceInfoJson(app)).getString("device_id").length() > 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", new JSONObject(EventTracker.buildDeviceInfoJson(app)).getString("device_id"));
    }

    @Test
    public void initSetsTheTrackerUp() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // The single pool thread is held on the gate for up to five seconds, so work queued behind
        // it cannot run yet.
        pool.submit(() -> gate.await(5, TimeUnit.SECONDS));
        try {
            EventTracker.initWithExecutor(app, pool);
            EventTracker.logSimpleEvent("q");
            // An event logged while the pool is blocked is not reported yet. After the gate opens
            // and initSdk runs, it arrives along with the second one. Polling up to 100 times at
            // 50 ms waits for the count to reach 2.
            assertEquals(0, count("q"));
            gate.countDown();
            EventTracker.initSdk(app);
            EventTracker.logSimpleEvent("q");
            for (int i = 0; i < 100 && count("q") < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, count("q"));
        } finally {
            // Gives the tracker a null executor so this pool is not kept for later tests.
            EventTracker.initWithExecutor(app, null);
        }
    }

    @Test
    public void onceOnlyEventsSendOncePerFlag() {
        for (int i = 0; i < 2; i++) {
            EventTracker.logEventDefault("o1");
            EventTracker.logEventOnceByName("o2");
            EventTracker.logEventOnceWithParams("o3", new HashMap<>());
            EventTracker.logEventOnceWithLabel("o4", "L" + i);
            EventTracker.logEventOnceLabeledValue("o5", "L", i);
            EventTracker.logEventOnceWithLabelTag("o6", "L" + i);
        }
        // Across both rounds each variant sends once, except logEventOnceWithLabelTag, which sends
        // again for a new label (L0, then L1). logEventOnceWithLabel sends only once despite the
        // new label.
        assertEquals("111112", "" + count("o1") + count("o2") + count("o3") + count("o4") + count("o5") + count("o6"));
        // The once-only flag is stored in DBT_COMMON_PREFS as app_new_event_ plus the event name.
        assertTrue(app.getSharedPreferences("DBT_COMMON_PREFS", 0).getBoolean("app_new_event_o1", false));
    }

    @Test
    public void statisticsSwitchAndNdsFilterDropEvents() {
        int before = ReportingService.entries().size();
        UserAppHelper.setStatisticsEnabled(false);
        EventTracker.logSimpleEvent("off");
        EventTracker.logShareEvent("t", "i");
        UserAppHelper.setStatisticsEnabled(true);
        EventTracker.logSimpleEvent("blocked");
        // With statistics off, both events are dropped. With statistics on, the filtered name is
        // still dropped, so the count is unchanged.
        assertEquals(before, ReportingService.entries().size());
        assertEquals("on{}", one(() -> EventTracker.logSimpleEvent("on")));
    }

    @Test
    public void stringTransformGivesOnlineValueOrEmpty() {
        assertEquals("Hi", StringTransformUtils.transformStringWithContext(app, "welcome_text"));
        assertEquals("Hi", StringTransformUtils.transformStringSafe("welcome_text"));
        // A key missing from the online config yields an empty string.
        assertEquals("", StringTransformUtils.transformStringOrEmpty("no_such_key"));
    }

    private static String one(Runnable call) {
        List<ReportingService.Entry> all = ReportingService.entries();
        int before = all.size();
        call.run();
        assertEquals(before + 1, all.size());
        return all.get(before).name + new TreeMap<>(all.get(before).params);
    }

    private static int count(String name) {
        return (int) ReportingService.entries().stream().filter(e -> e.name.equals(name)).count();
    }
}
