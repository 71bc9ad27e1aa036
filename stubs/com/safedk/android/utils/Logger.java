// Stand-in for the SafeDK logger that the vendor's build injects: writes the line to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
