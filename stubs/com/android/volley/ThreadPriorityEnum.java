// Stand-in for the vendor's private Volley fork: the priorities a queue's worker threads can run at.
package com.android.volley;

public enum ThreadPriorityEnum {
    LOW(Thread.MIN_PRIORITY),
    SLIGHT_LOW(Thread.NORM_PRIORITY - 1),
    NORMAL(Thread.NORM_PRIORITY),
    SLIGHT_HIGH(Thread.NORM_PRIORITY + 1),
    HIGH(Thread.MAX_PRIORITY);

    private final int priority;

    ThreadPriorityEnum(int priority) {
        this.priority = priority;
    }

    /** The java.lang.Thread priority. */
    public int getPriority() {
        return priority;
    }
}
