/*
 * Static wrappers over android.util.Log that stay silent until init turns showLog on, so nothing
 * is logged before init. Other classes, such as ModeInfoProvider, read the same flag to tell debug
 * from release.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.common.common.AppConfig;

/**
 * Log lines go to android.util.Log only while logs are shown: in a debuggable app, or with
 * AppConfig.debug set, as decided by init.
 */
public class Logger {
    private static final String TAG = "COM-Logger";
    private static boolean showLog = false;

    public static void init(Application app) {
        // The flag is fixed when init runs. Changing AppConfig.debug later has no effect until
        // init is called again.
        showLog = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || AppConfig.debug;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        if (showLog) {
            // String.valueOf makes a null message log as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void LogI(String tag, String msg) {
        if (showLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void LogE(String tag, String msg) {
        if (showLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void LogE(String tag, String msg, Throwable tr) {
        if (showLog) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
