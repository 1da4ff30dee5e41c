package logging;

import ota.util.Logger;

/**
 * Logs a caught exception as an error line: the given message start followed by the exception.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(Throwable e, StringBuilder message, String tag) {
        // Appends to the caller's builder, so that builder is changed after the call.
        message.append(e);
        Logger.e(tag, message.toString());
    }
}
