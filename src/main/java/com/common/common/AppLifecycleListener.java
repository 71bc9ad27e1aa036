/*
 * Callback pair for the whole app moving between foreground and background.
 */
package com.common.common;

public interface AppLifecycleListener {
    /**
     * 进入前台
     */
    void onAppEnterForeground();

    /**
     * 进入后台
     */
    void onAppEnterBackground();
}
