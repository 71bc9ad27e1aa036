/*
 * init must run before getPreferences, which throws NullPointerException while the callback is
 * null. After init, each call opens a private preferences file by name through the callback's
 * current context.
 */
package com.common.common.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key-value store behind the calls that take no context. Its context comes from the callback
 * given to init.
 */
public class CMStore {
    private static StoreCallback callback;

    public static void init(Context context, StoreCallback storeCallback) {
        callback = storeCallback;
        if (storeCallback.isDebug()) {
            storeCallback.log("COM-CMStore", "store ready for " + context.getPackageName());
        }
    }

    public static SharedPreferences getPreferences(String name) {
        return callback.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
