/*
 * Passes every read straight through to the wrapped stream, except that a request for zero bytes
 * returns 0 at once without touching that stream.
 */
package app.bitstream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SafeInputStream extends FilterInputStream {

    public SafeInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public int read() throws IOException {
        return super.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // This routes through the three-argument overload, so an empty array also takes the
        // zero-length shortcut.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        return super.read(buffer, offset, len);
    }

}
