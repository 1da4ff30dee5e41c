package app.codec2;

/**
 * Base64 text of bytes, standard alphabet with padding and no line breaks, the form ParamDecoder
 * sends its encrypted values in.
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        // Null input gives null output rather than an exception.
        return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
    }
}
