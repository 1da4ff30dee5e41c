/*
 * Packs and unpacks little-endian integers of up to eight bytes at a given offset in a byte array.
 */
package app.bitstream;

public final class ByteArrays {

    public static final byte[] EMPTY = new byte[0];

    public static long readLongLE(int offset, byte[] buffer, int numBytes) {
        if (numBytes > 8) {
            throw new IllegalArgumentException("Can't read more than eight bytes into a long value");
        }
        long result = 0;
        for (int i = 0; i < numBytes; i++) {
            // Byte i lands at bit 8*i, so {0x34, 0x12} with numBytes 2 gives 0x1234. The 0xffL
            // mask stops negative bytes from sign-extending, and numBytes 0 gives 0.
            result |= (buffer[offset + i] & 0xffL) << (8 * i);
        }
        return result;
    }

    public static void writeLongLE(long value, byte[] bytes, int offset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            bytes[offset + i] = (byte) (value & 0xffL);
            value >>= 8;
        }
    }

}
