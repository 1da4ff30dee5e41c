/*
 * Groups small stateless helpers: StringBuilder shortcuts that join a prefix, a value and a
 * suffix, a URI builder, BouncyCastle conversions for elliptic curves, points, object identifiers
 * and XMSS^MT parameter maps, and debug-log helpers. Most of the named variants forward unchanged
 * to appendLong, logInt or logBoolean, so their output is the same.
 */
package ota.util;

import org.bouncycastle.jce.spec.ECParameterSpec;

import java.net.URI;
import java.security.spec.EllipticCurve;
import java.util.HashMap;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import okio.Path;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.pqc.crypto.xmss.XMSSMTParameters;

public final class LogMessageBuilder {
    public static String appendPath(String str, Path path) { return new StringBuilder(str).append(path).toString(); }
    /**
     * Returns the builder rather than a String, so callers can keep appending; the value is
     * written in decimal.
     */
    public static StringBuilder appendLong(String str, long value, String str2) { return new StringBuilder(str).append(value).append(str2); }
    /**
     * Appends to the caller's builder, so it changes that builder before parsing. URI.create
     * throws IllegalArgumentException when the joined text is not a valid URI.
     */
    public static URI buildUri(StringBuilder sb, String str, String relativePath) {
        sb.append(str);
        sb.append(relativePath);
        return URI.create(sb.toString());
    }
    /**
     * Converts BouncyCastle's curve and its seed into the JCA EllipticCurve through EC5Util.
     */
    public static EllipticCurve toEllipticCurve(ECParameterSpec params) {
        ECCurve domain = params.getCurve();
        params.getSeed();
        return org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util.convertCurve(domain, params.getSeed());
    }
    /**
     * Only the first point is normalized before the additions. Elliptic-curve addition is
     * commutative, so the order of the three points does not change the resulting point.
     */
    public static ECPoint combinePoints(ECPoint point1, ECPoint point2, ECPoint point3) { return point1.normalize().add(point2).add(point3); }
    /**
     * The constructor rejects text that is not a valid dotted OID, and intern returns one shared
     * instance for equal identifiers.
     */
    public static ASN1ObjectIdentifier parseAsn1Object(String str) { return new ASN1ObjectIdentifier(str).intern(); }
    /**
     * Stores into a raw HashMap, so a second call with the same key replaces the earlier
     * parameters.
     */
    public static void putXmssKey(int height, int prerequisiteHeight, ASN1ObjectIdentifier asn1Object, HashMap map, Integer key) {
        map.put(key, new XMSSMTParameters(height, prerequisiteHeight, asn1Object));
    }
    /**
     * The message is built before Logger checks its switch, and it is dropped when debug logging
     * is off.
     */
    public static void logInt(String str, int value, String tag) { Logger.debugWithTag(tag, new StringBuilder(str).append(value).toString()); }
    public static void logBoolean(String str, boolean value, String tag) { Logger.debugWithTag(tag, new StringBuilder(str).append(value).toString()); }
    /**
     * Appends in argument order: str, str2, str3, then str4.
     */
    public static void appendAll(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }
    /**
     * These four return exactly the builder that appendLong returns.
     */
    public static StringBuilder buildWithLong(String str, long value, String str2) { return appendLong(str, value, str2); }
    public static StringBuilder formatSpaceMessage(String str, long value, String str2) { return appendLong(str, value, str2); }
    public static StringBuilder start(String str, long value, String str2) { return appendLong(str, value, str2); }
    public static StringBuilder of(String str, long value, String str2) { return appendLong(str, value, str2); }
    public static StringBuilder start(String str) { return new StringBuilder(str); }
    public static void debugWithValue(String str, int value, String tag) { logInt(str, value, tag); }
    public static void log(String str, int value, String tag) { logInt(str, value, tag); }
    public static void logDebugIndexInteger(String str, int value, String tag) { logInt(str, value, tag); }
    public static void logIntMessage(String str, int value, String tag) { logInt(str, value, tag); }
    public static void logMessageWithInt(String str, int value, String tag) { logInt(str, value, tag); }
    public static void logValue(String str, int value, String tag) { logInt(str, value, tag); }
    public static void logWithInt(String str, int value, String tag) { logInt(str, value, tag); }
    public static void logWithValue(String str, int value, String tag) { logInt(str, value, tag); }
    public static void i(String str, boolean value, String tag) { logBoolean(str, value, tag); }
    public static void logBoolMessage(String str, boolean value, String tag) { logBoolean(str, value, tag); }
    public static void logDebugBoolean(String str, boolean value, String tag) { logBoolean(str, value, tag); }
    public static void logValue(String str, boolean value, String tag) { logBoolean(str, value, tag); }
    public static void logWithBoolean(String str, boolean value, String tag) { logBoolean(str, value, tag); }
}
