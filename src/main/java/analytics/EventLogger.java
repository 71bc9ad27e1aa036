/*
 * Copies each Bundle entry into a map and passes it straight to the tracker's send, so the same
 * enable switch and name filter apply. transform reads a single online-config value.
 */
package analytics;

import android.os.Bundle;

import java.util.HashMap;

import online.torranor.RemoteConfig;

/**
 * The standard events, with their parameters in a Bundle.
 */
public class EventLogger {

    public static void logEvent(String event, Bundle bundle) {
        HashMap<String, Object> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        AnalyticsTracker.send(event, params);
    }

    /**
     * The online-config value of the key.
     */
    public static String transform(String key) {
        return RemoteConfig.getConfigValue(key);
    }
}
