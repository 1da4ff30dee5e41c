package app.upgrade.dialog;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Base64;

import java.nio.charset.StandardCharsets;


public final class DatabaseContract {
    /**
     * Decoded once when the class initializes. CONTENT_URI reads it, which forces this class to
     * initialize first.
     */
    public static final String AUTHORITY = new String(Base64.decode("Y29tLmNvbG9yb3Muc2F1LmRi".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
    public static final class UpdateInfoColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(new StringBuilder("content://").append(AUTHORITY).append("/update_info").toString());

    }
}
