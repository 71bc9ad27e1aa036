/*
 * Reads and writes typed values by key in the DBT_COMMON_PREFS preference file. The methods that
 * take a context open the file with it. The context-free methods and the WithTag pair go through
 * CMStore, and the WithTag pair can name any file. Writes use apply, so the call returns before
 * the disk write finishes.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.store.CMStore;

/**
 * The app's stored values. Calls with a context use it; calls without one go through CMStore.
 * Both use the same preference file, so each reads what the other writes.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "DBT_COMMON_PREFS";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defValue) {
        // If a key was stored under another type, the typed getter throws ClassCastException, so
        // each key must keep one type.
        return prefs(context).getInt(key, defValue);
    }

    public void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return CMStore.getPreferences(PREFS_NAME).getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        CMStore.getPreferences(PREFS_NAME).edit().putBoolean(key, value).apply();
    }

    /**
     * prefsName chooses the file, so these two methods can reach files other than
     * DBT_COMMON_PREFS. A missing key returns defValue.
     */
    public String getStringWithTag(String prefsName, String key, String defValue) {
        return CMStore.getPreferences(prefsName).getString(key, defValue);
    }

    public void setStringWithTag(String prefsName, String key, String value) {
        CMStore.getPreferences(prefsName).edit().putString(key, value).apply();
    }
}
