/*
 * Wraps a buffered stream so that closing the wrapper, for example in try-with-resources, leaves
 * the underlying stream open for further reads.
 */
package app.bitstream;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;

public final class NonClosingInputStream extends FilterInputStream {

    public NonClosingInputStream(BufferedInputStream bufferedInputStream) {
        super(bufferedInputStream);
    }

    @Override
    public void close() {
        // leaves the backing stream open
    }

}
