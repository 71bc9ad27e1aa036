/*
 * Reports the system's lowMemory flag from a fresh MemoryInfo reading taken through DevicesUtils.
 */
package com.common.common.utils;

import android.content.Context;

public class LowMemoryChecker {

    public static boolean isLowMemory(Context context) {
        return DevicesUtils.memoryInfo(context).lowMemory;
    }
}
