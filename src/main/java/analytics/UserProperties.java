/*
 * Keeps every user property in one JSON string under the key "all" of the DBT_USER_PROPERTIES
 * store. put reads that string, sets one property and writes it back; getAll turns the string into
 * a map. Both methods are synchronized, so two puts cannot overwrite each other's change.
 */
package analytics;

import com.common.common.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user properties set through the tracker, kept as one JSON object in the store.
 */
public class UserProperties {
    private static final String PREFS_NAME = "DBT_USER_PROPERTIES";

    static synchronized void put(String property, String value) {
        try {
            JSONObject all = read();
            all.put(property, value);
            SharedPreferencesUtil.getInstance().setStringWithTag(PREFS_NAME, "all", all.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized Map<String, Object> getAll() throws JSONException {
        JSONObject all = read();
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, all.get(key));
        }
        return map;
    }

    private static JSONObject read() throws JSONException {
        return new JSONObject(SharedPreferencesUtil.getInstance().getStringWithTag(PREFS_NAME, "all", "{}"));
    }
}
