/*
 * Entry points that forward to OnlineConfigManager. start initializes it with the context and asks
 * for a refresh, and getString and getConfigValue read the same parameter by key. The instance
 * methods pass on exposure reports and the first-frame signal.
 */
package online.torranor;

import android.content.Context;

/**
 * The public face of online config.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    /**
     * Starts the sync with the remote-config server.
     */
    public static void start(Context context) {
        OnlineConfigManager.init(context).refreshConfig();
    }

    public static String getString(String key) {
        return OnlineConfigManager.getParam(key);
    }

    public static String getConfigValue(String key) {
        return OnlineConfigManager.getParam(key);
    }

    /**
     * Reports the AB exposure of a parameter that was read.
     */
    public void onParamRead(String key) {
        OnlineConfigManager.getInstance().reportEvent(key);
    }

    /**
     * The game announces its first frame: the load state is handed on from then on.
     */
    public void onFirstFrame() {
        OnlineConfigManager.getInstance().onFirstFrame();
    }
}
