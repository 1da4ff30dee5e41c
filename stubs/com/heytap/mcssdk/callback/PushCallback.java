// Stand-in for the push SDK's registration callback (push SDK, not served by a registry).
package com.heytap.mcssdk.callback;

public interface PushCallback {
    /** The push service answered a register request: result code 0 and the registration id. */
    void onRegister(int resultCode, String registerId);
}
