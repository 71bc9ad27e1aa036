/*
 * Reads two online-config values and applies them to RequestLogger in one configure call, so the
 * switch and the types change together.
 */
package com.common.common.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import analytics.RequestLogger;
import online.torranor.RemoteConfig;

/**
 * Loads the network-log settings from online config: "net_log_switch" ("1" turns request logging
 * on) and "net_log_types" (the request types to intercept, comma separated).
 */
public class NetConfigLoader {
    private static final NetConfigLoader instance = new NetConfigLoader();

    public static NetConfigLoader getInstance() {
        return instance;
    }

    public void refresh() {
        List<String> types = new ArrayList<>();
        // Blank parts are dropped and the rest trimmed: " cdn, ,remotecfg" gives [cdn, remotecfg].
        for (String type : RemoteConfig.getString("net_log_types").split(",")) {
            if (!TextUtils.isEmpty(type.trim())) {
                types.add(type.trim());
            }
        }
        // Only the exact text "1" turns logging on; "true" or " 1" leaves it off.
        RequestLogger.getInstance().configure("1".equals(RemoteConfig.getString("net_log_switch")), types);
    }
}
