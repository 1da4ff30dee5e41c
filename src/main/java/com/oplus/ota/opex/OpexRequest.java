/*
 * Calls a named method on the content provider at the fixed opex_info URI and returns its result
 * Bundle. It returns null when no provider is found or the call throws.
 */
package com.oplus.ota.opex;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ota.util.Logger;
public final class OpexRequest {
    private static final Uri CONTENT_URI = Uri.parse("content://com.oplus.sau.db/opex_info");

    public static Bundle callRemote(Context context, String send_msg_str) {
        ContentProviderClient client = null;
        Bundle bundle = null;
        try {
            // An unstable client turns a crash of the provider process into an exception caught
            // below. The finally block always closes an acquired client.
            client = context.getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
            if (client != null) {
                bundle = client.call(send_msg_str, "", new Bundle());
            } else {
                Logger.d("OpexRequest", "client is null.");
            }
        } catch (Exception e) {
            Logger.error("OpexRequest", "call remote error: " + e.getMessage());
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return bundle;
    }
}
