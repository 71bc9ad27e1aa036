/*
 * WorkManager calls onThreadInfo with a map holding thread_name and duration, and calls log with
 * debug lines.
 */
package monitor;

import java.util.HashMap;

/**
 * Receives the work manager's thread reports and log lines.
 */
public interface ThreadInfoCallback {
    void onThreadInfo(HashMap<String, Object> params);

    void log(String tag, String msg);
}
