/*
 * Provides sizing logic shared by a codec that maps 3-byte input blocks to 4-byte output blocks,
 * with optional line breaking. Per-stream working state lives in a separate Context2 rather than
 * in the codec. ensureBufferSize lazily creates and grows that context's output buffer.
 * getEncodedLength predicts the total output size, separators included.
 */
package app.codec2;

import app.download.StringBuildHelper;

import java.util.Arrays;

public abstract class BaseNCodec {
    private final int unencodedBlockSize;
    private final int encodedBlockSize;
    protected final int lineLength;
    private final int lineSeparatorLength;
    @Deprecated
    protected final byte padding = 61;

    protected BaseNCodec(int lineLength, int lineSeparatorLength) {
        this.unencodedBlockSize = 3;
        this.encodedBlockSize = 4;
        // Line length is rounded down to a multiple of 4 so that lines break only between whole
        // output blocks: 78 becomes 76. It is 0, meaning no line breaking, unless both lengths are
        // positive.
        this.lineLength = lineLength > 0 && lineSeparatorLength > 0 ? lineLength / 4 * 4 : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * The first call allocates 8192 bytes and zeroes both positions. Later calls double the array,
     * keeping its contents, when pos + size would overrun it.
     */
    protected static byte[] ensureBufferSize(int size, Context2 context) {
        byte[] tmpx = context.buffer;
        if (tmpx == null) {
            context.buffer = new byte[8192];
            context.pos = 0;
            context.readPos = 0;
        } else if (tmpx.length < context.pos + size) {
            final byte[] newBuffer = new byte[tmpx.length * 2];
            System.arraycopy(tmpx, 0, newBuffer, 0, tmpx.length);
            context.buffer = newBuffer;
        }

        return context.buffer;
    }

    public final long getEncodedLength(byte[] pArray) {
        // The input is rounded up to whole blocks: 10 bytes make 4 blocks, giving 16 bytes of
        // output.
        long length = (long)((pArray.length + this.unencodedBlockSize - 1) / this.unencodedBlockSize) * (long)this.encodedBlockSize;
        int lineLength = this.lineLength;
        if (lineLength > 0) {
            // One separator is counted for each started line, including the last one. With
            // lineLength 76 and separator length 2, 100 output bytes span 2 lines, adding 4 for a
            // total of 104.
            length += ((long)lineLength + length - 1L) / (long)lineLength * (long)this.lineSeparatorLength;
        }

        return length;
    }

    /**
     * Holds the mutable state for one stream. pos and readPos index into buffer and are reset when
     * ensureBufferSize first allocates it.
     */
    static final class Context2 {
        byte[] buffer;
        int pos;
        int readPos;
        boolean eof;
        int currentLinePos;
        int modulus;
        int bitWorkArea;

        public Context2() {
        }

        /**
         * lbitWorkArea is always printed as 0, because this context keeps only the int work area.
         */
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[buffer=");
            builder.append(Arrays.toString(this.buffer));
            builder.append(" currentLinePos=");
            builder.append(this.currentLinePos);
            builder.append(" eof=");
            builder.append(this.eof);
            builder.append(" ibitWorkArea=");
            builder.append(this.bitWorkArea);
            builder.append(" lbitWorkArea=");
            builder.append(0L);
            builder.append(" modulus=");
            builder.append(this.modulus);
            builder.append(" pos=");
            builder.append(this.pos);
            builder.append(" readPos=");
            return StringBuildHelper.appendIntString2(builder, this.readPos, "]");
        }
    }
}
