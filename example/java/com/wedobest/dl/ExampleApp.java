/*
 * Sets up the application-wide helper and then the crash handler in Application.onCreate, which
 * Android runs before any activity of the process starts.
 */
package com.wedobest.dl;

import android.app.Application;

import com.common.common.CrashHandler;
import com.common.common.UserAppHelper;

/**
 * The host app: starts the library and its crash handler.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UserAppHelper.getInstance().init(this);
        CrashHandler.getInstance().init(this);
    }
}
