// Stand-in for the vendor's private Volley fork: the settings of a new request queue.
package com.android.volley;

public class RequestQueueConfig {

    private int threadPoolSize = 4;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    int getThreadPoolSize() {
        return threadPoolSize;
    }
}
