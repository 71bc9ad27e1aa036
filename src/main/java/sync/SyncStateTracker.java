/*
 * Records a start time per key and, at finish, removes it and logs the elapsed milliseconds. The
 * concurrent map lets jobs start and finish on different threads.
 */
package sync;

import com.common.common.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times the library's sync jobs from start to finish.
 */
public class SyncStateTracker {
    public static final String ONLINE_CONFIG = "online_config";
    private static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static void start(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    public static void finish(String key) {
        // Because of remove, a second finish, or a finish with no start, logs nothing. Starting a
        // key again resets its clock.
        Long start = startTimes.remove(key);
        if (start != null) {
            Logger.LogD("COM-SyncStateTracker", key + " finished in " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
