/*
 * Builds a parameter map for each crash or error text and records it with ReportingService under
 * "crash". A throwable is recorded under its class name with its message and stack trace, and a
 * plain error text is recorded under "error".
 */
package report;

import android.util.Log;

import java.util.HashMap;

import standin.ReportingService;

/**
 * Hands crashes and error texts to the crash-reporting service.
 */
public class CrashReporter {

    public static void report(Throwable throwable) {
        HashMap<String, Object> params = new HashMap<>();
        // String.valueOf turns a null message into the text "null".
        params.put("message", String.valueOf(throwable.getMessage()));
        params.put("trace", Log.getStackTraceString(throwable));
        ReportingService.record("crash", throwable.getClass().getName(), params);
    }

    public static void reportError(String errorMessage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", errorMessage);
        ReportingService.record("crash", "error", params);
    }
}
