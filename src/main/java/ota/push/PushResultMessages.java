/*
 * Maps each push result code to the text sent with it in the push feedback.
 */
package ota.push;

import java.util.HashMap;
import java.util.Map;

/**
 * Text sent with each push result code in the push feedback ("msg" beside "msgCode").
 */
public final class PushResultMessages {

    /**
     * The codes are 0 for success and negative multiples of 10 for failures; get returns null for
     * any code not listed here.
     */
    public static final Map<Integer, String> messageMap = new HashMap<>();

    static {
        messageMap.put(0, "success");
        messageMap.put(-10, "message type not suit");
        messageMap.put(-20, "decrypt push data exception");
        messageMap.put(-30, "push data is empty or invalid");
        messageMap.put(-40, "the expect version is not suit");
        messageMap.put(-50, "the imei code is not suit");
        messageMap.put(-60, "the product name is not suit");
        messageMap.put(-70, "the update state is not suit for the action");
    }

    private PushResultMessages() {
    }
}
