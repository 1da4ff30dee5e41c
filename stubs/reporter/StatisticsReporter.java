// Stand-in for the statistics SDK's reporter (statistics/track SDK, not served by a registry). The
// real SDK uploads events to the vendor statistics service; here each event is logged and kept in a
// bounded in-memory list (recentEvents).
package reporter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.TrackEvent;

public final class StatisticsReporter {

    private static final String TAG = "StatisticsReporter";
    private static final int MAX_EVENTS = 200;

    /** 1 once initialize has run, 0 before. */
    public static volatile int reportFlag = 0;

    private static volatile boolean debug = false;
    private static ReportConfig config;
    private static String appId;
    private static final List<String[]> EVENTS = new ArrayList<>();

    private StatisticsReporter() {
    }

    public static synchronized void initialize(Context context, ReportConfig reportConfig, String id) {
        config = reportConfig;
        appId = id;
        reportFlag = 1;
    }

    public static void reportDebug(boolean enabled) {
        debug = enabled;
    }

    public static void reportEvent(Context context, String logTag, String eventId, Map<String, String> params) {
        record(logTag, eventId, params);
    }

    public static void report(Context context, String logTag, String eventId, Map<String, String> params) {
        record(logTag, eventId, params);
    }

    public static void report(TrackEvent event) {
        if (event != null) {
            record(event.getLogTag(), event.getEventId(), event.getParams());
        }
    }

    /** Recorded events, oldest first: {logTag, eventId, params}. */
    public static synchronized List<String[]> recentEvents() {
        return Collections.unmodifiableList(new ArrayList<>(EVENTS));
    }

    private static synchronized void record(String logTag, String eventId, Map<String, String> params) {
        String text = params == null ? "{}" : new HashMap<>(params).toString();
        if (debug) {
            Log.d(TAG, logTag + "/" + eventId + " " + text);
        }
        if (EVENTS.size() >= MAX_EVENTS) {
            EVENTS.remove(0);
        }
        EVENTS.add(new String[]{logTag, eventId, text});
    }
}
