/*
 * A singleton that registers itself for lifecycle callbacks on the first getInstance call. It adds
 * each activity when it is created and removes it when it is destroyed, so the last entry is the
 * most recently created live activity. All list access is synchronized, and getActivityStack
 * returns a copy so that callers can iterate while activities come and go.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, oldest first, through lifecycle callbacks registered when it
 * is first made.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityStackManager instance;
    private final Application application;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager(Application application) {
        this.application = application;
        // Registration happens here, so activities created before the first getInstance call are
        // never added.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The application is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static synchronized ActivityStackManager getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityStackManager(application);
        }
        return instance;
    }

    public boolean isDebuggable() {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public synchronized Activity getTopActivity() {
        // Top means the most recently created activity that is still alive, not necessarily the
        // one in front; the result is null when none is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized List<Activity> getActivityStack() {
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
