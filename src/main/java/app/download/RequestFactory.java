/*
 * Collects static helpers that build strings with StringBuilder, write them to the app Logger or
 * to logcat, evaluate small fixed arithmetic formulas, and hand out single-element iterators over
 * one coroutine main-dispatcher factory or one exception pre-handler. The helpers share no state,
 * so they can be called from any thread in any order. Methods that take a StringBuilder append to
 * the caller's builder, and it keeps that text after the call; methods that take a String start a
 * fresh builder. The class is also a MessageSupplier whose message is a fixed text.
 */
package app.download;

import android.util.ArrayMap;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import ota.util.Logger;
import support.MessageSupplier;

public final class RequestFactory implements MessageSupplier {

    /**
     * The type argument is ignored; instances hold no state and serve only get().
     */
    public RequestFactory(int type) {}

    /**
     * Plain + concatenation writes a null argument as the text "null" instead of throwing, e.g.
     * concat(null, "x") gives "nullx".
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Returns an iterator over exactly one AndroidDispatcherFactory; any failure while building it
     * is rethrown as ServiceConfigurationError, the error type ServiceLoader reports, so callers
     * handle it as they would a failed service lookup.
     */
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static String appendInt (String paramString, int paramInt) {
        StringBuilder sb=new StringBuilder(paramString);
        sb.append(paramInt);
        return sb.toString();
    }
    public static String appendIntAndString (String paramString, int paramInt1, String paramString2) {
        StringBuilder sb=new StringBuilder(paramString);
        sb.append(paramInt1);
        sb.append(paramString2);
        return sb.toString();
    }
    public static String appendLong (String paramString, long paramLong) {
        StringBuilder sb=new StringBuilder(paramString);
        sb.append(paramLong);
        return sb.toString();
    }
    /**
     * Appends to the caller's builder, so the builder keeps the added text; the returned String is
     * a snapshot of its whole contents, not only the new part.
     */
    public static String finishWithIntAndChar(StringBuilder sb, int paramInt, char paramChar) {
        sb.append(paramInt);
        sb.append(paramChar);
        return sb.toString();
    }
    public static String finishWithIntAndString(StringBuilder sb, int paramInt, String paramString) {
        sb.append(paramInt);
        sb.append(paramString);
        return sb.toString();
    }
    public static String appendString(String mapRequest, String paramString) {
        StringBuilder sb = new StringBuilder(mapRequest);
        sb.append(paramString);
    return sb.toString();
    }

    public static String appendTwoStrings(String a, String b, String str) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(str);
        return sb.toString();
    }

    public static String finishWithTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Returns the builder instead of a String so callers can keep appending, for example with the
     * finish helpers above.
     */
    public static StringBuilder builderOf(String paramString) {
        StringBuilder sb = new StringBuilder();
        sb.append( paramString);
        return sb;
    }

    public static StringBuilder builderOfIntAndString(String paramString, int paramInt, String paramString2) {
        StringBuilder sb = new StringBuilder(paramString);
        sb.append(paramInt);
        sb.append(paramString2);
        return sb;
    }

    public static StringBuilder builderOfThreeStrings(String paramString, String paramString2, String paramString3) {
        StringBuilder sb = new StringBuilder(paramString);
        sb.append(paramString2);
        sb.append(paramString3);
        return sb;
    }

    public static StringBuilder builderOfIntPair(String message, int i, String str, int i2, String str2) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(i);
        sb.append(str);
        sb.append(i2);
        sb.append(str2);
        return sb;
    }

    public static StringBuilder builderOfTwoStrings(String a, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        return sb;
    }

    /**
     * Same pattern as loadMainDispatcherFactories, but yields one AndroidExceptionPreHandler.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static float subtractMultiplyAdd(float f, float f2, float f3, float f4) {
        return ((f - f2) * f3) + f4;
    }

    /**
     * Integer division truncates toward zero before the add, e.g. (7, 1, 4, 2) gives (6 / 4) + 2 =
     * 3; an i3 of zero throws ArithmeticException.
     */
    public static int subtractDivideAdd(int i, int i2, int i3, int i4) {
        return ((i - i2) / i3) + i4;
    }

    /**
     * Long arithmetic wraps silently on overflow instead of throwing.
     */
    public static long multiplyAddAdd(long j, long j2, long j3, long j4) {
        return (j * j2) + j3 + j4;
    }

    /**
     * Appends getMessage(), which shows as "null" when the exception has no message, then logs the
     * whole builder at error level.
     */
    public static void logErrorMessage(Exception e, StringBuilder sb, String str) {
        sb.append(e.getMessage());
        Logger.error(str, sb.toString());
    }

    /**
     * Uses toString() rather than getMessage(), so the exception class name also appears in the
     * debug line.
     */
    public static void logDebugIoException(IOException e, StringBuilder sb, String str) {
        sb.append(e.toString());
        Logger.d(str, sb.toString());
    }

    /**
     * ArrayMap.toString() lists every key and value, so the whole map lands in the log line.
     */
    public static void logDebugMap(ArrayMap arrayMap, StringBuilder sb, String str) {
        sb.append(arrayMap.toString());
        Logger.d(str, sb.toString());
    }

    /**
     * Writes straight to android.util.Log instead of the app Logger that the other logging helpers
     * use.
     */
    public static void logcatDebugInt(StringBuilder msg, int i, String str) {
        msg.append(i);
        Log.d(str, msg.toString());
    }

    /**
     * Only mutates msg and logs nothing; callers must log or finish the builder themselves for the
     * text to appear.
     */
    public static void appendIntPair(StringBuilder msg, int i, String tag, int value, String methodName) {
        msg.append(i);
        msg.append(tag);
        msg.append(value);
        msg.append(methodName);
    }

    public static void logInfoIntValue(String s, int a, String TAG) {
        StringBuilder builder = new StringBuilder(s);
        builder.append(a);
        Logger.i(TAG, builder.toString());
    }
    public static void logDebugTwoStrings(String s, String message, String TAG) {
        StringBuilder builder = new StringBuilder(s);
        builder.append(message);
        Logger.d(TAG, builder.toString());
    }

    /**
     * Calls branch on the same target once for each of the four strings, in argument order.
     */
    public static void callWithStrings(ASN1ObjectIdentifier target, String s, String s1, String s2, String s3) {
        target.branch(s);
        target.branch(s1);
        target.branch(s2);
        target.branch(s3);
    }

    public static int sum(int i, int i2, int i3, int i4) {
        return i + i2 + i3 + i4;
    }

    /**
     * Supplies the fixed failure text wherever this object is used as a MessageSupplier.
     */
    @Override
    public String get() {
        return "get provider client failed.";
    }
}
