/*
 * CMStore logs through it only when isDebug returns true.
 */
package com.common.common.store;

import android.content.Context;

/**
 * What the key-value store needs from its host.
 */
public interface StoreCallback {
    Context getContext();

    void log(String tag, String msg);

    boolean isDebug();
}
