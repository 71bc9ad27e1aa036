/*
 * Runs NamedTasks on one cached thread pool and times each one. init sets the debug flag, the
 * sampling percentage and the callback; before init, or with a null callback, nothing is reported.
 * After each task, debug mode logs the duration, and a sampled share of durations is sent to the
 * callback as a map.
 */
package com.common.common.workmanager;

import com.common.common.utils.NumberParser;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.ThreadInfoCallback;

/**
 * The shared thread pool. A sampled share of the finished tasks, samplingRate percent of them, is
 * reported to the callback with the task's name and duration.
 */
public class WorkManager {
    private static final ExecutorService executor = Executors.newCachedThreadPool(
            runnable -> new Thread(runnable, "cmwm-pool"));
    private static final Random random = new Random();
    private static boolean debug;
    private static int samplingRate;
    private static ThreadInfoCallback callback;

    public static void init(boolean isDebug, String rate, ThreadInfoCallback threadInfoCallback) {
        debug = isDebug;
        // The rate text is parsed as a whole percent. For example, "25" samples about one task in
        // four, while unreadable text gives 0, so nothing is sent.
        samplingRate = NumberParser.toInt(rate, 0);
        callback = threadInfoCallback;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void execute(final NamedTask task) {
        executor.execute(() -> {
            long start = System.currentTimeMillis();
            // If run throws, report is skipped and the exception ends this pool task.
            task.run();
            report(task.getName(), System.currentTimeMillis() - start);
        });
    }

    private static void report(String name, long duration) {
        ThreadInfoCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (debug) {
            cb.log("COM-WorkManager", name + " took " + duration + "ms");
        }
        // nextInt(100) gives 0 to 99, so a rate of 0 sends nothing and a rate of 100 or more sends
        // every report.
        if (random.nextInt(100) < samplingRate) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("thread_name", name);
            params.put("duration", duration);
            cb.onThreadInfo(params);
        }
    }
}
