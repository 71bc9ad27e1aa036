/*
 * Reads the stored launch total once per process, adds one, writes it back, and then keeps
 * returning that value.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * Counts the app's launches: the first call in a process counts this one.
 */
public class LaunchCounter {
    private static final LaunchCounter instance = new LaunchCounter();
    private int launchCount = -1;

    public static LaunchCounter getInstance() {
        return instance;
    }

    public synchronized int getLaunchCount(Context context) {
        // -1 means this process has not counted yet, so later calls return the cached number
        // without writing. For example, a stored 4 makes every call in this process return 5.
        if (launchCount < 0) {
            launchCount = SharedPreferencesUtil.getInstance().getInt(context, "DBT_LAUNCH_COUNT", 0) + 1;
            SharedPreferencesUtil.getInstance().setInt(context, "DBT_LAUNCH_COUNT", launchCount);
        }
        return launchCount;
    }
}
