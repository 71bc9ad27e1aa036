// Stand-in for the analytics and crash-reporting services behind AnalyticsTracker, EventLogger
// and CrashReporter: records each event or report it is given, writes it to logcat, and keeps it
// for a run to read.
package standin;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportingService {

    public static class Entry {
        public final String service;
        public final String name;
        public final Map<String, Object> params;

        Entry(String service, String name, Map<String, Object> params) {
            this.service = service;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return service + " " + name + " " + params;
        }
    }

    private static final List<Entry> entries = new CopyOnWriteArrayList<>();
    private static volatile String app = "";

    /** The app whose events follow. */
    public static void init(Context context) {
        app = context.getPackageName();
    }

    public static void record(String service, String name, Map<String, Object> params) {
        Entry entry = new Entry(service, name, params);
        entries.add(entry);
        Log.i("ReportingService", app + " " + entry);
    }

    /** Everything recorded so far, oldest first. */
    public static List<Entry> entries() {
        return entries;
    }
}
