/*
 * Routes app-level calls to the library's parts. Online-config reads go to RemoteConfig, error
 * reports to CrashReporter, page enter and leave events and custom events to AnalyticsTracker, and
 * process exit to UserAppHelper's exit tasks. The instance method only hands the activity to
 * UserAppHelper as its context.
 */
package com.common.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.common.common.utils.AdConfigManager;
import com.common.common.utils.SharedPreferencesUtil;

import analytics.AnalyticsTracker;
import online.torranor.RemoteConfig;
import report.CrashReporter;

/**
 * Per-activity helper that BaseAct creates, and the statics that the activities and the library
 * share.
 */
public class ActHelper {
    public void init(Activity act) {
        UserAppHelper.getInstance().setContext(act);
    }

    public static String getOnlineConfigParams(String key) {
        return RemoteConfig.getString(key);
    }

    public static void reportError(Context context, String errorMessage) {
        CrashReporter.reportError(errorMessage);
    }

    public static void onEvent(String event, String label) {
        AnalyticsTracker.logLabelArgs(event, label);
    }

    public static void onNewEvent(String event) {
        AnalyticsTracker.logSimple(event);
    }

    /**
     * The last step before the process is killed.
     */
    public static void onKillProcess(Context context) {
        UserAppHelper.getInstance().runExitTasks();
    }

    public static void onPause(Activity act) {
        // The label is the activity's full class name, so each page is reported under its own
        // label.
        AnalyticsTracker.logLabelArgs("page_leave", act.getClass().getName());
    }

    public static void onResume(Activity act) {
        AnalyticsTracker.logLabelArgs("page_enter", act.getClass().getName());
    }

    public static int getAppDebugStatic() {
        return UserAppHelper.getAppDebugStatic(1);
    }

    public static String getAdzConfigAppId() {
        return AdConfigManager.getInstance().getAppId();
    }

    /**
     * The version name stored at the first launch, kept from then on.
     */
    public static String getInstallVersion(Context context) {
        String version = SharedPreferencesUtil.getInstance().getString(context, "DBT_INSTALL_VERSION", "");
        // An empty stored value means nothing has been saved yet, so the current version name is
        // read and saved. From then on the saved value is returned, even after the app is updated.
        if (version.isEmpty()) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A missing package or a null version name is stored as an empty string, so the lookup
            // runs again on the next call.
            version = version == null ? "" : version;
            SharedPreferencesUtil.getInstance().setString(context, "DBT_INSTALL_VERSION", version);
        }
        return version;
    }
}
