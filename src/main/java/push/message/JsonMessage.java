/*
 * Holds the fields of one push event and turns them into a JSON string, adding the optional ids
 * and property only when they are non-empty.
 */
package push.message;

import android.text.TextUtils;

import org.json.JSONObject;

public final class JsonMessage {
    private String appPackage;
    private String globalId;
    private String taskId;
    /**
     * Defaults to 4096 and no setter appears here, so serialized messages carry that type.
     */
    private int messageType = 4096;
    private String property = null;
    private String eventId;
    /**
     * Captured when the object is created, not when toJson runs.
     */
    private long eventTime = System.currentTimeMillis();

    public JsonMessage() {
    }

    /**
     * This constructor also sets eventId to push_register; the no-argument constructor leaves it
     * null.
     */
    public JsonMessage(String appPackage) {
        this.appPackage = appPackage;
        this.eventId = "push_register";
    }

    public final String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a null value, so an unset eventID or appPackage is left out of the
            // output instead of being written as null.
            jsonObject.putOpt("messageType", Integer.valueOf(this.messageType));
            jsonObject.putOpt("eventID", this.eventId);
            jsonObject.putOpt("appPackage", this.appPackage);
            jsonObject.putOpt("eventTime", Long.valueOf(this.eventTime));
            if (!TextUtils.isEmpty(this.globalId)) {
                jsonObject.putOpt("globalID", this.globalId);
            }
            if (!TextUtils.isEmpty(this.taskId)) {
                jsonObject.putOpt("taskID", this.taskId);
            }
            if (!TextUtils.isEmpty(this.property)) {
                jsonObject.putOpt("property", this.property);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
