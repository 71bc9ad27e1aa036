/*
 * Creates a single-thread scheduled executor whose worker thread carries the given name. Its tasks
 * run one at a time.
 */
package com.common.common.workmanager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPoolProvider {

    public static ScheduledExecutorService newScheduledPool(final String name) {
        return Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, name));
    }
}
