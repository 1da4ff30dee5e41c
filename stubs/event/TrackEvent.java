// Stand-in for the statistics SDK's track event: app id, log tag, event id and a params map.
package event;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Event holder whose setParams replaces its own map's entries with a copy of the given map, while
 * getParams returns that live map.
 */
public class TrackEvent {
    private final Context context;
    private String appId;
    private String logTag;
    private String eventId;
    private final Map<String, String> params = new HashMap<>();

    public TrackEvent(Context context) {
        this.context = context;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setParams(Map<String, String> map) {
        params.clear();
        if (map != null) {
            params.putAll(map);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }
}
