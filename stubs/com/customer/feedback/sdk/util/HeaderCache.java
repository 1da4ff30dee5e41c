// Stand-in for the feedback SDK's header cache (feedback SDK, not served by a registry): keeps the
// last request headers it is given.
package com.customer.feedback.sdk.util;

import java.util.HashMap;
import java.util.Map;

public final class HeaderCache {

    private static final Map<String, String> HEADERS = new HashMap<>();

    private HeaderCache() {
    }

    public static synchronized void save(Map<String, String> headers) {
        HEADERS.clear();
        if (headers != null) {
            HEADERS.putAll(headers);
        }
    }
}
