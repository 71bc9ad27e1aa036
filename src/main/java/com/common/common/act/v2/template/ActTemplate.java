/*
 * Base of the pages. ActAgent calls each lifecycle or input method with the Activity's own
 * implementation wrapped in superCall, and the default runs it and returns its result. An override
 * decides whether to run superCall, and whether to do so before or after its own work. Skipping it
 * skips the Activity's own behavior; for lifecycle methods such as onCreate, Android then throws
 * SuperNotCalledException.
 */
package com.common.common.act.v2.template;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import bridge.ActionCallback;
import bridge.NotifyListener;

/**
 * A page that ActAgent drives. Every method gets the Activity's own method as superCall; by
 * default it just runs it, so the Activity's lifecycle goes on. Subclasses override what they need.
 */
public abstract class ActTemplate {
    /**
     * Set by the agent through setNotifyState and cleared on detach. It is null before it is set
     * and after detach, so code that runs later, such as a delayed callback, must check it.
     */
    protected NotifyListener notifyListener;

    public void setNotifyState(NotifyListener listener) {
        notifyListener = listener;
    }

    /**
     * The agent has left this template's activity: it may no longer show anything there.
     */
    public void onDetachedFromActivity() {
        notifyListener = null;
    }

    /**
     * The shown subclasses call superCall first, so the Activity has finished its own onCreate
     * before they show views.
     */
    public void onCreate(Bundle savedInstanceState, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onStart(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onRestart(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onResume(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onPause(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onStop(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onDestroy(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onNewIntent(Intent intent, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onSaveInstanceState(Bundle outState, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onConfigurationChanged(Configuration newConfig, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onWindowFocusChanged(boolean hasFocus, ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onPointerCaptureChanged(boolean hasCapture, ActionCallback<Object> superCall) {
        superCall.call();
    }

    /**
     * Running superCall lets the Activity's default back handling finish it; an override that
     * skips superCall keeps the page open.
     */
    public void onBackPressed(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onLowMemory(ActionCallback<Object> superCall) {
        superCall.call();
    }

    public void onTrimMemory(int level, ActionCallback<Object> superCall) {
        superCall.call();
    }

    /**
     * The boolean methods return superCall's result, which tells Android whether the event was
     * consumed. An override that returns true without calling superCall stops the Activity's own
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, ActionCallback<Boolean> superCall) {
        return superCall.call();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, ActionCallback<Boolean> superCall) {
        return superCall.call();
    }

    public boolean dispatchKeyEvent(KeyEvent event, ActionCallback<Boolean> superCall) {
        return superCall.call();
    }

    public boolean dispatchTouchEvent(MotionEvent event, ActionCallback<Boolean> superCall) {
        return superCall.call();
    }

    public boolean onTouchEvent(MotionEvent event, ActionCallback<Boolean> superCall) {
        return superCall.call();
    }

    public boolean onGenericMotionEvent(MotionEvent event, ActionCallback<Boolean> superCall) {
        return superCall.call();
    }
}
