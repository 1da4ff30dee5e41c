package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Names of the id services are kept Base64-encoded in the code; decode gives the text back.
 */
public final class StringUtil {
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
