/*
 * A single shared filter whose set is replaced whole on each update. Readers on other threads
 * therefore see either the old set or the new one, never a half-built set.
 */
package analytics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The event names whose reports are dropped, from the online parameter nds_event_filter: a JSON
 * array of names, given as an array or as its text.
 */
public class NdsEventFilter {
    private static final NdsEventFilter instance = new NdsEventFilter();
    private volatile Set<String> filtered = Collections.emptySet();

    public static NdsEventFilter getInstance() {
        return instance;
    }

    public void update(JsonElement element) {
        Set<String> names = new HashSet<>();
        try {
            // A string value holds the array's JSON text, so it is parsed first. A string that
            // parses to something other than an array leaves the set empty.
            if (element != null && element.isJsonPrimitive()) {
                element = JsonParser.parseString(element.getAsString());
            }
            if (element != null && element.isJsonArray()) {
                for (JsonElement name : (JsonArray) element) {
                    names.add(name.getAsString());
                }
            }
        } catch (RuntimeException e) {
            names.clear();
        }
        filtered = names;
    }

    public boolean isFiltered(String event) {
        return filtered.contains(event);
    }
}
