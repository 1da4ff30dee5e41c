// Stand-in for the device framework's identifier provider (com.android.id.impl.IdProviderImpl),
// which no registry serves. It gives a stable id per id type: the SHA-256 of the device's
// ANDROID_ID and the type, as 64 hex characters.
package com.android.id.impl;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class IdProviderImpl {
    public String getOpenid(Context context, String type) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((androidId + ":" + type).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
