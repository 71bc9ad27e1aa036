/*
 * Wires the tracker to the shared work-pool executor, so events are recorded off the caller's
 * thread.
 */
package analytics;

import android.content.Context;

import com.common.common.workmanager.WorkManager;

/**
 * Sets the analytics tracker up to send from the shared work pool.
 */
public class AnalyticsInitializer {

    public static void init(Context context) {
        AnalyticsTracker.initWithExecutor(context, WorkManager.getExecutor());
    }
}
