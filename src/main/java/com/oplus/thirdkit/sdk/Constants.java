package com.oplus.thirdkit.sdk;

import android.content.ContentResolver;
import android.net.Uri;

public class Constants {
    public static final String AUTHORITY = "com.oplus.thirdkit";
    /**
     * Base content URI for this authority, built from the content scheme.
     */
    public static final Uri AUTHORITY_URI = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
}
