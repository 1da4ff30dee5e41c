/*
 * Static helpers that turn a message built from strings, ints, maps or throwables into one call.
 * They fall into three groups: builders returned for further appending, finished strings, and log
 * calls that pass the joined text to Logger at debug, info or error level. Methods with the same
 * parameters and body are interchangeable; which one a call site uses changes nothing in the
 * output.
 */
package app.download;

import java.util.Map;

import ota.util.Logger;

/**
 * Shared string-building and logging helpers: each one appends its parts in the order given and
 * either returns the builder, returns the string, or logs the result under the tag given last.
 */
public final class StringBuildHelper {
    private StringBuildHelper() {
    }

    /**
     * builderOf does the same; a null str makes the StringBuilder constructor throw
     * NullPointerException, so the first part must not be null.
     */
    public static StringBuilder newBuilderWith(String str) {
        return new StringBuilder(str);
    }

    public static StringBuilder builderOf(String str) {
        return new StringBuilder(str);
    }

    /**
     * builderTwoStrings does the same: ("a=", "1") gives a builder holding "a=1", and a null str2
     * is appended as the text "null".
     */
    public static StringBuilder newBuilder(String str, String str2) {
        return new StringBuilder(str).append(str2);
    }

    public static StringBuilder builderTwoStrings(String str, String str2) {
        return new StringBuilder(str).append(str2);
    }

    public static StringBuilder concatToBuilder(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    /**
     * buildWithInts and concatIntsToBuilder do the same: ("size ", 3, " of ", 10, " done") gives
     * "size 3 of 10 done", ints written in decimal with a minus sign when negative.
     */
    public static StringBuilder build(String str, int value, String str2, int value2, String str3) {
        return new StringBuilder(str).append(value).append(str2).append(value2).append(str3);
    }

    public static StringBuilder buildWithInts(String str, int value, String str2, int value2, String str3) {
        return new StringBuilder(str).append(value).append(str2).append(value2).append(str3);
    }

    public static StringBuilder concatIntsToBuilder(String str, int value, String str2, int value2, String str3) {
        return new StringBuilder(str).append(value).append(str2).append(value2).append(str3);
    }

    /**
     * String concatenation writes null as "null", so these never throw: concat(null, "x") returns
     * "nullx".
     */
    public static String appendString(String str, String str2) {
        return str + str2;
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concatStrings(String str, String str2) {
        return str + str2;
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    /**
     * The caller's builder is changed as well as read, so a builder reused afterwards still holds
     * the appended parts.
     */
    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        return sb.append(str).append(str2).toString();
    }

    /**
     * The char is appended as itself, not as its code: a builder holding "n=" with (5, ';') gives
     * "n=5;".
     */
    public static String appendIntChar(StringBuilder sb, int value, char c) {
        return sb.append(value).append(c).toString();
    }

    public static String appendIntString2(StringBuilder sb, int value, String str) {
        return sb.append(value).append(str).toString();
    }

    /**
     * Appends into the caller's builder, which the caller goes on appending to.
     */
    public static void appendFourValues(StringBuilder sb, int value, String str, int value2, String str2) {
        sb.append(value).append(str).append(value2).append(str2);
    }

    /**
     * Same result as appendFourValues.
     */
    public static void appendInts(StringBuilder sb, int value, String str, int value2, String str2) {
        sb.append(value).append(str).append(value2).append(str2);
    }

    /**
     * The map is appended through its toString, e.g. "{a=1, b=2}" in the map's own iteration
     * order; a null map is written as "null".
     */
    public static void appendAndLog(Map<?, ?> map, StringBuilder sb, String tag) {
        Logger.debugWithTag(tag, sb.append(map).toString());
    }

    public static void appendMapAndLog(Map<?, ?> map, StringBuilder sb, String tag) {
        Logger.debugWithTag(tag, sb.append(map).toString());
    }

    public static void logArrayMap(Map<?, ?> map, StringBuilder sb, String tag) {
        Logger.debugWithTag(tag, sb.append(map).toString());
    }

    public static void logMap(Map<?, ?> map, StringBuilder sb, String tag) {
        Logger.debugWithTag(tag, sb.append(map).toString());
    }

    /**
     * Throwable.toString gives the class name, then ": " and the message when there is one; the
     * stack trace is not logged.
     */
    public static void logException(Throwable e, StringBuilder sb, String tag) {
        Logger.errorWithTag(tag, sb.append(e).toString());
    }

    public static void logIOException(Throwable e, StringBuilder sb, String tag) {
        Logger.errorWithTag(tag, sb.append(e).toString());
    }

    public static void appendErrorAndLog(Throwable e, StringBuilder sb, String tag) {
        Logger.errorWithTag(tag, sb.append(e).toString());
    }

    /**
     * These four debug loggers join the two strings with +, so a null part shows up as "null".
     */
    public static void log(String str, String str2, String tag) {
        Logger.debugWithTag(tag, str + str2);
    }

    public static void logDebugTwoStrings(String str, String str2, String tag) {
        Logger.debugWithTag(tag, str + str2);
    }

    public static void logJoined(String str, String str2, String tag) {
        Logger.debugWithTag(tag, str + str2);
    }

    public static void logString(String str, String str2, String tag) {
        Logger.debugWithTag(tag, str + str2);
    }

    /**
     * ("retry ", 2, tag) logs "retry 2"; the int variants below differ only in name.
     */
    public static void logDebugWithInt(String str, int value, String tag) {
        Logger.debugWithTag(tag, str + value);
    }

    public static void logJoinedInt(String str, int value, String tag) {
        Logger.debugWithTag(tag, str + value);
    }

    public static void logInt(String str, int value, String tag) {
        Logger.debugWithTag(tag, str + value);
    }

    public static void logIntWithTag(String str, int value, String tag) {
        Logger.debugWithTag(tag, str + value);
    }

    public static void logWithValue(String str, int value, String tag) {
        Logger.debugWithTag(tag, str + value);
    }

    /**
     * The one int variant that logs at info level instead of debug.
     */
    public static void logInfoIntValue(String str, int value, String tag) {
        Logger.infoWithTag(tag, str + value);
    }
}
