/*
 * Looks a key up in the application meta-data of the manifest, through the application held by
 * UserAppHelper. It returns the value as text, or the default when there is none.
 */
package com.common.common;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's constants: the meta-data entries of the application's manifest.
 */
public class ConstantReader {

    public static String getAdsContantValueString(String key, String defaultValue) {
        Object value = null;
        Application app = UserAppHelper.getApplication();
        if (app != null) {
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                value = metaData == null ? null : metaData.get(key);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Any value type is turned into text, so an integer constant 5 comes back as "5". No
        // application, no meta-data or a missing key gives the default.
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean getAdsContantValueBool(String key, boolean defaultValue) {
        String value = getAdsContantValueString(key, null);
        // A stored value other than "true" (in any case) reads as false, not as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
