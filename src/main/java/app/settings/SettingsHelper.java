package app.settings;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Access to the app settings that the update switches are mirrored into, beside Settings.Global.
 * A value that was never written reads as -1.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static final class GlobalSettingsWriter {

        private GlobalSettingsWriter() {
        }

        public static int getInt(ContentResolver resolver, String name) {
            // Reads Settings.System, not Global; an unset name and a stored -1 read the same.
            return Settings.System.getInt(resolver, name, -1);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return Settings.System.putInt(resolver, name, value);
        }

        /**
         * Same as putInt; true when the write succeeded.
         */
        public static boolean writeInt(ContentResolver resolver, String name, int value) {
            return putInt(resolver, name, value);
        }
    }
}
