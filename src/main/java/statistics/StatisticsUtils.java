package statistics;

import android.content.Context;
import android.util.ArrayMap;

import reporter.StatisticsReporter;

/**
 * Sends a password-page statistics event: the event id with the type of the page that sent it.
 */
public final class StatisticsUtils {

    private StatisticsUtils() {
    }

    public static void recordEvent(Context context, int type, String eventId) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The page type is the only extra field and is sent as text, e.g. type 21 becomes "21".
        map.put("type", String.valueOf(type));
        StatisticsReporter.reportEvent(context, "ota_report", eventId, map);
    }
}
