/*
 * Static facade that routes app analytics calls to AnalyticsTracker, EventLogger and
 * AnalyticsInitializer. Most methods forward directly. Convenience overloads fill in the
 * application from UserAppHelper or a default count of 0, then call the forwarding methods at the
 * bottom of the class. The "once" variants share a flag store through UserAppHelper.getBoolean2
 * and setBoolean2: each builds a key from the event name (and sometimes the label), checks it,
 * logs, and only then sets it. Standard events pack fixed parameter names into a Bundle for
 * EventLogger, and buildDeviceInfoJson assembles a JSON string of device identifiers with
 * fallbacks.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import analytics.AnalyticsInitializer;
import analytics.AnalyticsTracker;
import analytics.EventLogger;

public class EventTracker {

    // ==================== 简单事件 ====================

    public static void logSimpleEvent(String event) {
        // Forwards unchanged with no deduplication, so every call is logged.
        AnalyticsTracker.logSimple(event);
    }

    public static void logEventDefault(String event) {
        // Unlike logSimpleEvent, this goes through the once-only path under the "app_new_event_"
        // key, so a second call with the same name logs nothing.
        logEventOnceSimple(event, 0);
    }

    public static void logEventNamed(String event) {
        AnalyticsTracker.logNamed(event);
    }

    public static void logEventRaw(String event) {
        AnalyticsTracker.logRaw(event);
    }

    public static void logEventTag(String event) {
        AnalyticsTracker.logTag(event);
    }

    public static void logEventCount(String event) {
        // The varargs forwarder receives a one-element count array holding 0.
        logEventWithCountArgs(event, 0);
    }

    public static void logSimpleEventName(String event) {
        // Uses the application from UserAppHelper as the context; the other "Current" overloads
        // below follow the same pattern.
        logEventInContext(UserAppHelper.getApplication(), event);
    }

    // ==================== 只发一次事件 ====================

    public static void logEventOnceByName(String event) {
        // This key uses the "app_event_" prefix, while logEventOnce and its siblings use
        // "app_new_event_". The two families track "already sent" independently, so an event sent
        // here can still be sent once through logEventOnce.
        String key = "app_event_" + event;
        if (!UserAppHelper.getBoolean2(key, false)) {
            logEventInContext(UserAppHelper.getApplication(), event);
            // The flag is written only after the log call returns; if logging throws, the flag
            // stays false and the next call tries again.
            UserAppHelper.setBoolean2(key, true);
        }
    }

    public static void logEventOnce(String event, HashMap<String, Object> map, int... count) {
        // logEventOnce, logEventOnceSimple and logEventOnceWithLabel all build this same
        // "app_new_event_" + event key. Whichever of them runs first for an event name blocks the
        // other two for that name.
        String key = "app_new_event_" + event;
        if (!UserAppHelper.getBoolean2(key, false)) {
            logEventParams(event, map, count);
            UserAppHelper.setBoolean2(key, true);
        }
    }

    public static void logEventOnceSimple(String event, int... count) {
        String key = "app_new_event_" + event;
        if (!UserAppHelper.getBoolean2(key, false)) {
            logEventWithCountArgs(event, count);
            UserAppHelper.setBoolean2(key, true);
        }
    }

    public static void logEventOnceWithParams(String event, HashMap<String, Object> map) {
        // Supplies a default count of 0 before going through the once-only check.
        logEventOnce(event, map, 0);
    }

    public static void logEventOnceWithLabel(String event, String label, int... count) {
        // The label is not part of this key, so after the first labelled send of an event, calls
        // with any other label for that event are dropped.
        String key = "app_new_event_" + event;
        if (!UserAppHelper.getBoolean2(key, false)) {
            logEventWithLabelArgs(event, label, count);
            UserAppHelper.setBoolean2(key, true);
        }
    }

    public static void logEventOnceWithLabelTag(String event, String label) {
        // Here the label is part of the key: event "level" with label "3" gives
        // "app_event_level_label_3", so each distinct label fires once. logEventOnceLabeledValue
        // builds the identical key, so the two methods suppress each other for the same event and
        // label.
        String key = "app_event_" + event + "_label_" + label;
        if (!UserAppHelper.getBoolean2(key, false)) {
            logEventWithLabelContext(UserAppHelper.getApplication(), event, label);
            UserAppHelper.setBoolean2(key, true);
        }
    }

    public static void logEventOnceLabeledValue(String event, String label, int value) {
        String key = "app_event_" + event + "_label_" + label;
        if (!UserAppHelper.getBoolean2(key, false)) {
            logEventWithLabelValue(UserAppHelper.getApplication(), event, label, value);
            UserAppHelper.setBoolean2(key, true);
        }
    }

    // ==================== 带值事件 ====================

    public static void logValueEvent(String event, int count, double value) {
        // Count and value are passed through unchanged; no default is applied.
        AnalyticsTracker.logValue(event, count, value);
    }

    public static void logEventWithCount(String event, int count) {
        logEventWithValue(UserAppHelper.getApplication(), event, count);
    }

    // ==================== 带标签事件 ====================

    public static void logEventWithLabel(String event, String label) {
        logEventWithLabelArgs(event, label, 0);
    }

    public static void logLabeledEvent(String event, String label) {
        // This routes through logEventOnceWithLabel, so it is deduplicated on the event name
        // alone, and later calls with new labels for that event log nothing.
        logEventOnceWithLabel(event, label, 0);
    }

    public static void logEventWithCurrentLabel(String event, String label) {
        logEventWithLabelContext(UserAppHelper.getApplication(), event, label);
    }

    public static void logEventWithCurrentLabelValue(String event, String label, int count) {
        logEventWithLabelValue(UserAppHelper.getApplication(), event, label, count);
    }

    public static void logEventWithCategory(String event, String category, int count) {
        // The value argument is always 1; the caller's count goes in the last position.
        logEventDetailed(UserAppHelper.getApplication(), event, category, 1, count);
    }

    // ==================== 带参数事件 ====================

    public static void logEventWithParams(String event, HashMap<String, Object> map) {
        // The count array holds a single 0; the map is passed as given.
        logEventParams(event, map, 0);
    }

    public static void logEventWithParamsContext(Context context, String event, HashMap<String, Object> map) {
        AnalyticsTracker.logContextParams(context, event, map);
    }

    // ==================== 带上下文事件 ====================

    public static void logEventForContext(Context context, String event, int value) {
        AnalyticsTracker.logContextValue(context, event, value);
    }

    public static void logEventInContext(Context context, String event) {
        AnalyticsTracker.logContextEvent(context, event);
    }

    public static void logEventWithCurrentContext(String event, int value) {
        logEventForContext(UserAppHelper.getApplication(), event, value);
    }

    // ==================== 标准事件 ====================

    public static void logShareEvent(String contentType, String itemId) {
        // Each standard event builds a fresh Bundle with fixed parameter keys and hands it to
        // EventLogger under a fixed event name, with values exactly as the caller passed them.
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        EventLogger.logEvent("share", bundle);
    }

    public static void logSelectContent(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        EventLogger.logEvent("select_content", bundle);
    }

    public static void logUnlockAchievement(String achievementId) {
        Bundle bundle = new Bundle();
        bundle.putString("achievement_id", achievementId);
        EventLogger.logEvent("unlock_achievement", bundle);
    }

    public static void logPostScore(String character, String level, String score) {
        Bundle bundle = new Bundle();
        bundle.putString("character", character);
        bundle.putString("level", level);
        bundle.putString("score", score);
        EventLogger.logEvent("post_score", bundle);
    }

    public static void logSpendVirtualCurrency(String currencyName, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", currencyName);
        // Stored with putInt, unlike the string-valued parameters of the other standard events.
        bundle.putInt("value", value);
        EventLogger.logEvent("spend_virtual_currency", bundle);
    }

    public static void logEarnVirtualCurrency(String currencyName, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", currencyName);
        bundle.putInt("value", value);
        EventLogger.logEvent("earn_virtual_currency", bundle);
    }

    public static void logTutorialBegin(String lesson) {
        Bundle bundle = new Bundle();
        bundle.putString("lesson", lesson);
        EventLogger.logEvent("tutorial_begin", bundle);
    }

    public static void logTutorialComplete(String lesson) {
        Bundle bundle = new Bundle();
        bundle.putString("lesson", lesson);
        EventLogger.logEvent("tutorial_complete", bundle);
    }

    // ==================== 空方法 ====================

    public static void logEventNoop(String event) { }

    public static void logEventPlaceholder(String event) { }

    public static void initEvents(Context context) { }

    public static void setupTracking(Context context, String mapKey) { }

    // ==================== 转发方法 ====================

    public static void logEventDetailed(Context context, String event, String label, int value, int count) {
        // Parameter order matches AnalyticsTracker.logEventDetailed one to one: context, event,
        // label, value, count.
        AnalyticsTracker.logEventDetailed(context, event, label, value, count);
    }

    public static void logEventWithValue(Context context, String event, int count) {
        AnalyticsTracker.logEventWithValue(context, event, count);
    }

    public static void logEventEnd(String event) {
        AnalyticsTracker.logEnd(event);
    }

    public static void logEventWithLabelContext(Context context, String event, String label) {
        AnalyticsTracker.logLabelContext(context, event, label);
    }

    public static void logEventWithLabelValue(Context context, String event, String label, int count) {
        AnalyticsTracker.logLabelValue(context, event, label, count);
    }

    public static void logEventWithCountArgs(String event, int... count) {
        // Varargs arrive as an int array; a call with no counts passes an empty array.
        AnalyticsTracker.logCountArgs(event, count);
    }

    public static void logEventWithLabelArgs(String event, String label, int... count) {
        AnalyticsTracker.logLabelArgs(event, label, count);
    }

    public static void logEventParams(String event, HashMap<String, Object> map, int... count) {
        AnalyticsTracker.logEventWithParams(event, map, count);
    }

    public static void trackEvent(String event, HashMap<String, Object> map) {
        AnalyticsTracker.onEvent(event, map);
    }

    public static void initContext(Context context) {
        AnalyticsTracker.initContext(context);
    }

    public static void initWithExecutor(Context context, ExecutorService executor) {
        AnalyticsTracker.initWithExecutor(context, executor);
    }

    public static void logUserProperty(String property, String value) {
        AnalyticsTracker.logProperty(property, value);
    }

    public static void initSdk(Context context) {
        AnalyticsInitializer.init(context);
    }

    /**
     * device_id is chosen in priority order: primary ID, then MAC address, then fallback ID. Each
     * lookup has its own try, so one failing provider does not stop the others. Example: if
     * getPrimaryId throws and getMacAddress returns "aa:bb", both "mac" and "device_id" are
     * "aa:bb" and the fallback is not queried.
     */
    public static String buildDeviceInfoJson(Context context) {
        try {
            String mac = "";
            String deviceId = "";
            JSONObject jsonObject = new JSONObject();
            try {
                deviceId = DeviceIdProvider.getPrimaryId();
            } catch (Exception e) {}
            try {
                mac = DeviceIdProvider.getMacAddress();
                // "mac" is added only when getMacAddress returns without throwing; otherwise the
                // key is absent from the JSON.
                jsonObject.put("mac", mac);
            } catch (Exception e) {}
            if (TextUtils.isEmpty(deviceId)) {
                // TextUtils.isEmpty treats null and "" alike, so a null primary ID also falls
                // through to the MAC.
                deviceId = mac;
            }
            if (TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = DeviceIdProvider.getFallbackId();
                } catch (Exception e) {}
            }
            jsonObject.put("device_id", deviceId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
