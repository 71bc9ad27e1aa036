/*
 * Keeps one JSON object of app state in memory and mirrors it to a private preference file under
 * the key "state". setChannel and handleIntent change only the object in memory, and nothing
 * reaches storage until save. load replaces the whole object with what was last saved, which drops
 * any unsaved changes. Every public method except restore is synchronized on the instance, so
 * reads and writes of the object don't interleave.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's state kept across process death: the channel set by the app and the source of the
 * intent that opened it. save writes it to the preferences; load and restore read it back.
 */
public class AppStateManager {
    private static final String PREFS_NAME = "DBT_APP_STATE";
    private static final AppStateManager instance = new AppStateManager();
    private JSONObject state = new JSONObject();

    public static AppStateManager getInstance() {
        return instance;
    }

    public synchronized void save(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("state", state.toString()).apply();
    }

    public synchronized void load(Context context) {
        // With nothing saved, the default "{}" gives an empty object. If the stored text isn't
        // valid JSON, the catch keeps the object already in memory.
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("state", "{}");
        try {
            state = new JSONObject(json);
        } catch (JSONException e) {
            Logger.LogE("COM-AppStateManager", "stored state unreadable", e);
        }
    }

    public void restore(Context context) {
        load(context);
    }

    public synchronized Map<String, Object> getMap(String key) {
        Map<String, Object> map = new HashMap<>();
        // Only a nested object is copied out. A missing key or a value that is not an object gives
        // an empty map, never null.
        JSONObject object = state.optJSONObject(key);
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, object.opt(name));
            }
        }
        return map;
    }

    public synchronized void setChannel(String channel) {
        put("channel", channel);
    }

    /**
     * Keeps where the intent came from under "open_source".
     */
    public synchronized void handleIntent(Intent intent) {
        IntentSourceUtils.parseIntentData(intent);
        Map<String, String> source = IntentSourceUtils.getOpenSourceInfo(intent);
        // Nothing is kept when getOpenSourceInfo returns null, so an earlier open_source value
        // stays in place.
        if (source != null) {
            put("open_source", new JSONObject(source));
        }
    }

    public synchronized String getConfigInfo() {
        return state.toString();
    }

    /**
     * Not synchronized itself; every caller already holds the instance lock.
     */
    private void put(String key, Object value) {
        try {
            state.put(key, value);
        } catch (JSONException e) {
            Logger.LogE("COM-AppStateManager", "cannot keep " + key, e);
        }
    }
}
