package util;

import java.util.Map;

import ota.util.Logger;

/**
 * Logging entry used by the enterprise download task, the opex helper and the web view wrapper;
 * it writes through the app's Logger.
 */
public final class OtaLogger {
    private OtaLogger() {
    }

    public static void d(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void i(String tag, String message) {
        Logger.i(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void important(String tag, String message) {
        Logger.important(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void error(String message) {
        Logger.error(message);
    }

    public static void logDetail(String tag, String message, Map<String, String> details) {
        Logger.info(tag, message, details);
    }
}
