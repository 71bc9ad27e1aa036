/*
 * Writes a string under a key into the DBT_DATA_STORE preference file, through one shared
 * instance. Saving an existing key replaces its value. apply queues the disk write, so the call
 * returns before the write finishes.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * Keeps data that the app saves under a key of its own.
 */
public class DataStore {
    private static final DataStore instance = new DataStore();

    public static DataStore getInstance() {
        return instance;
    }

    public void save(Context context, String key, String data) {
        context.getSharedPreferences("DBT_DATA_STORE", Context.MODE_PRIVATE).edit().putString(key, data).apply();
    }
}
