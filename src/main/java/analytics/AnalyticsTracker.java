/*
 * Every public logging method builds a fresh parameter map and ends in send. send drops the event
 * when tracking is disabled or the name is in NdsEventFilter; otherwise it copies the map and
 * records it through ReportingService. The record runs on the executor set by initWithExecutor
 * when there is one, and on the calling thread otherwise. logProperty also stores the property in
 * UserProperties before reporting it as a user_property event.
 */
package analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import standin.ReportingService;

/**
 * Builds analytics events and hands each to the analytics service, unless statistics are off or
 * the event's name is filtered out by online config. Labels go in as "label", values as "value",
 * counts as "count".
 */
public class AnalyticsTracker {
    /**
     * Read on every send. setEnabled(false) stops later events but not ones already queued on the
     * executor, since the queued task does not check it again.
     */
    private static volatile boolean enabled = true;
    /**
     * Null until initWithExecutor runs. It is volatile so that a send on any thread sees the
     * executor once it is set.
     */
    private static volatile ExecutorService executor;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void initContext(Context context) {
        ReportingService.init(context);
    }

    /**
     * Sets the tracker up to send from the given executor instead of the caller's thread.
     */
    public static void initWithExecutor(Context context, ExecutorService executorService) {
        initContext(context);
        executor = executorService;
    }

    public static void logSimple(String event) {
        send(event, null);
    }

    public static void logNamed(String event) {
        send(event, null);
    }

    public static void logRaw(String event) {
        send(event, null);
    }

    public static void logTag(String event) {
        send(event, null);
    }

    public static void logEnd(String event) {
        // With no label or count the map starts empty, so the event carries only end=true.
        HashMap<String, Object> params = params(null);
        params.put("end", true);
        send(event, params);
    }

    public static void logValue(String event, int count, double value) {
        HashMap<String, Object> params = params(null, count);
        params.put("value", value);
        send(event, params);
    }

    public static void logContextParams(Context context, String event, HashMap<String, Object> map) {
        send(event, map);
    }

    public static void logContextValue(Context context, String event, int value) {
        HashMap<String, Object> params = params(null);
        params.put("value", value);
        send(event, params);
    }

    public static void logContextEvent(Context context, String event) {
        send(event, null);
    }

    /**
     * Example: label "lvl", value 3 and count 2 give {label=lvl, count=2, value=3}.
     */
    public static void logEventDetailed(Context context, String event, String label, int value, int count) {
        HashMap<String, Object> params = params(label, count);
        params.put("value", value);
        send(event, params);
    }

    public static void logEventWithValue(Context context, String event, int count) {
        send(event, params(null, count));
    }

    public static void logLabelContext(Context context, String event, String label) {
        send(event, params(label));
    }

    public static void logLabelValue(Context context, String event, String label, int count) {
        send(event, params(label, count));
    }

    /**
     * Only the first count is kept: logCountArgs(e, 5, 9) sends {count=5}, and with no counts the
     * map is empty.
     */
    public static void logCountArgs(String event, int... count) {
        send(event, params(null, count));
    }

    public static void logLabelArgs(String event, String label, int... count) {
        send(event, params(label, count));
    }

    /**
     * Entries of map are added after the count, so a "count" key in map replaces the varargs
     * count.
     */
    public static void logEventWithParams(String event, HashMap<String, Object> map, int... count) {
        HashMap<String, Object> params = params(null, count);
        if (map != null) {
            params.putAll(map);
        }
        send(event, params);
    }

    /**
     * Sets a user property; UserProperties keeps it for the online-config request.
     */
    public static void logProperty(String property, String value) {
        UserProperties.put(property, value);
        HashMap<String, Object> params = params(null);
        params.put(property, value);
        send("user_property", params);
    }

    public static void onEvent(String event, HashMap<String, Object> map) {
        send(event, map);
    }

    public static void trackEvent(String event, HashMap<String, Object> map, int level) {
        // Copies the caller's map before adding _level, so the caller's map is left unchanged; a
        // _level key already in it is overwritten.
        HashMap<String, Object> params = map == null ? params(null) : new HashMap<>(map);
        params.put("_level", level);
        send(event, params);
    }

    /**
     * Shared label/count builder: label is set only when it is not null, and count only when at
     * least one count is given.
     */
    private static HashMap<String, Object> params(String label, int... count) {
        HashMap<String, Object> params = new HashMap<>();
        if (label != null) {
            params.put("label", label);
        }
        if (count.length > 0) {
            params.put("count", count[0]);
        }
        return params;
    }

    static void send(final String event, Map<String, Object> params) {
        if (!enabled || NdsEventFilter.getInstance().isFiltered(event)) {
            return;
        }
        // The copy is taken on the caller's thread, so a queued task never sees later changes to
        // the caller's map; a null map becomes an empty one.
        final Map<String, Object> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        // Read once into a local, so the null check and the execute call use the same executor.
        ExecutorService exec = executor;
        if (exec != null) {
            exec.execute(() -> ReportingService.record("analytics", event, copy));
        } else {
            ReportingService.record("analytics", event, copy);
        }
    }
}
