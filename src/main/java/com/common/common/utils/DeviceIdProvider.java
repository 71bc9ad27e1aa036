/*
 * Reads device identifiers from system settings, the network interfaces and the package manager.
 * The static methods take their context from UserAppHelper's application, while the instance
 * methods take one as an argument. The fallback id comes from UserSession, which makes and keeps
 * it on first use.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.common.common.UserAppHelper;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's identifiers.
 */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * The ANDROID_ID of this app on this device.
     */
    public static String getPrimaryId() {
        return Settings.Secure.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address, or null where the device gives none.
     */
    public static String getMacAddress() throws Exception {
        // Only the interface named wlan0 with a non-empty hardware address counts; with no match
        // the result is null. getNetworkInterfaces can throw, which the throws clause passes on to
        // the caller.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = nif.getHardwareAddress();
            if (nif.getName().equalsIgnoreCase("wlan0") && mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits, joined by colons. Bytes 0x0A,
                    // 0x1B give "0A:1B", and a negative byte prints unsigned, so -1 gives "FF".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * The id made for this install and kept (UserSession's user id).
     */
    public static String getFallbackId() {
        return UserSession.getUserId();
    }

    /**
     * The advertising id that the system settings hold, "" where there is none.
     */
    public String getOaid(Context context) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return oaid == null ? "" : oaid;
    }

    /**
     * The app's version code, sent as the request version of online config.
     */
    public String getRequestVersion(Context context) {
        try {
            // For a package name that cannot be found, the method returns "0" instead of throwing.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
