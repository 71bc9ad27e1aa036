/*
 * Static helpers that read device facts: identifiers through DeviceIdProvider, plus IMEI, network
 * type, screen, memory, root markers, brand, model and locale region. Methods without a context
 * argument use UserAppHelper's application. memoryInfo is package-visible so that LowMemoryChecker
 * can share it, and each call takes a fresh MemoryInfo reading.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.common.common.UserAppHelper;

import java.io.File;

/**
 * What the library reads off the device.
 */
public class DevicesUtils {

    public static String getDeviceId() {
        return DeviceIdProvider.getPrimaryId();
    }

    /**
     * The IMEI when asked for and given, else the device id.
     */
    public static String getDeviceInfo(boolean isIMEI) {
        String imei = isIMEI ? getImei(UserAppHelper.getApplication()) : "";
        // When isIMEI is false, or the IMEI comes back empty, the ANDROID_ID from getDeviceId is
        // returned instead.
        return imei.isEmpty() ? getDeviceId() : imei;
    }

    /**
     * The IMEI, "" where the app may not read it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null IMEI gives "". Without permission, getImei throws
            // SecurityException, which is also turned into "".
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * WIFI, MOBILE, another connection type's name, or NONE.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, reads as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Any other type uses its name in upper case, such as ETHERNET. String.valueOf
                // keeps a null name from throwing and turns it into "NULL".
                return String.valueOf(info.getTypeName()).toUpperCase();
        }
    }

    /**
     * Width x height in pixels, then the density dpi.
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 2340 screen at 440 dpi gives "1080x2340,440".
        return dm.widthPixels + "x" + dm.heightPixels + "," + dm.densityDpi;
    }

    public static boolean isRooted() {
        // Returns true when an su binary exists in any of these directories. They are checked in
        // order and the loop stops at the first hit; otherwise the result depends on the build
        // tags.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static long getTotalMemory(Context context) {
        // Both memory figures are in bytes and come from a fresh reading on each call.
        return memoryInfo(context).totalMem;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getDeviceOaid() {
        return DeviceIdProvider.getInstance().getOaid(UserAppHelper.getApplication());
    }

    /**
     * The country of the device's locale.
     */
    public static String getRegion(Context context) {
        // Uses the first locale in the device's list. The country can be "" when that locale has
        // none.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
