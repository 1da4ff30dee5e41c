/*
 * Reads bit fields of 0 to 63 bits from a byte stream in little-endian or big-endian bit order.
 * Bytes are pulled one at a time into the 64-bit accumulator bitBuffer, and bitCount tracks how
 * many of its bits are still unread. readBits tops the accumulator up and then slices the
 * requested bits off. Leftover bits carry over between calls until reset discards them, so that
 * the next read starts on a byte boundary.
 */
package app.bitstream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public final class BitInputStreamReader implements Closeable {

    private final SafeInputStream input;
    private final ByteOrder byteOrder;
    private long bitBuffer;
    private int bitCount;

    /**
     * BIT_MASKS[n] has the n lowest bits set, e.g. BIT_MASKS[3] = 0b111 = 7. Index 0 stays 0, so a
     * zero-bit read returns 0.
     */
    private static final long[] BIT_MASKS = new long[64];

    static {
        for (int i = 1; i <= 63; i++) {
            BIT_MASKS[i] = (BIT_MASKS[i - 1] << 1) + 1;
        }
    }

    public BitInputStreamReader(InputStream inputStream, ByteOrder byteOrder) {
        this.input = new SafeInputStream(inputStream);
        this.byteOrder = byteOrder;
    }

    public void reset() {
        bitBuffer = 0L;
        bitCount = 0;
    }

    public long readBits(int count) throws IOException {
        if (count < 0 || count > 63) {
            throw new IOException("count must not be negative or greater than 63");
        }
        // Whole bytes are added only while bitCount is below 57, so at most 56 + 8 = 64 bits are
        // ever held and a shifted-in byte never falls off the top of the long.
        while (bitCount < count && bitCount < 57) {
            final long nextByte = input.read();
            // At end of stream the negative value from read is returned as the result, so callers
            // must check for -1; bits already buffered are kept.
            if (nextByte < 0L) {
                return nextByte;
            }
            // Little-endian places each new byte above the existing bits, so the oldest bits stay
            // lowest. Big-endian shifts the old bits up and appends the byte at the bottom, so the
            // oldest bits stay highest.
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                bitBuffer |= nextByte << bitCount;
            } else {
                bitBuffer <<= 8;
                bitBuffer |= nextByte;
            }
            bitCount += 8;
        }
        long bitsOut;
        // This branch runs only when the loop stopped at 57 or more bits and count is still
        // larger, so bitsLeft is 1 to 6. Example: bitCount 60 and count 63 give bitsLeft 3 and
        // nextCount 5; three bits of the next byte finish the value, and its other five become the
        // new buffer.
        if (bitCount < count) {
            final int bitsLeft = count - bitCount;
            final int nextCount = 8 - bitsLeft;
            long nextByte = input.read();
            if (nextByte < 0) {
                bitsOut = nextByte;
            } else {
                long nextBits;
                if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    // keep the first bitsLeft bits [7]
                    nextBits = nextByte & BIT_MASKS[bitsLeft];
                    // prepend them to bitBuffer
                    bitBuffer |= nextBits << bitCount;
                    // keep the last nextCount bits [0..6]
                    nextBits = nextByte >>> bitsLeft & BIT_MASKS[nextCount];
                } else {
                    // keep the first bitsLeft bits [7]
                    nextBits = (nextByte >>> nextCount) & BIT_MASKS[bitsLeft];
                    // prepend them to bitBuffer
                    bitBuffer <<= bitsLeft;
                    bitBuffer |= nextBits;
                    // keep the last nextCount bits [0..6]
                    nextBits = nextByte & BIT_MASKS[nextCount];
                }
                // After the shift, the field occupies exactly the low count bits, and the mask
                // drops any older bits above them.
                bitsOut = bitBuffer & BIT_MASKS[count];
                // Every earlier buffered bit went into bitsOut, so the buffer is replaced outright
                // by the unused part of the byte.
                bitBuffer = nextBits;
                bitCount = nextCount;
            }
        } else {
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                // bits from buffer
                bitsOut = bitBuffer & BIT_MASKS[count];
                // drop those bits from buffer
                bitBuffer >>>= count;
            } else {
                // Big-endian leaves the consumed bits in the high part of bitBuffer. Only the
                // lowered bitCount and the mask hide them, and later shifts push them further up.
                bitsOut = (bitBuffer >> (bitCount - count)) & BIT_MASKS[count];
            }
            bitCount -= count;
        }
        return bitsOut;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

}
