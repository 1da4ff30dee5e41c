/*
 * Abstract byte codec that runs a subclass's block encoder or decoder over a whole array and
 * collects the output. Each encode or decode call creates a fresh CodecContext and calls the
 * abstract block method twice: once with the full input, then once with length -1. It then copies
 * whatever the block method wrote into the context buffer into an exactly sized result array.
 * Subclasses reserve room with ensureBufferSize and advance pos; readResults drains the buffer
 * from readPos.
 */
package app.codec;

import app.download.StringBuildHelper;

import java.util.Arrays;

import org.apache.commons.codec.BinaryDecoder;
import org.apache.commons.codec.BinaryEncoder;

public abstract class BaseNCodec implements BinaryEncoder, BinaryDecoder {

    protected final int lineLength;

    @Deprecated
    protected final byte PAD_DEFAULT = (byte) '=';

    /**
     * Per-call mutable state: buffer holds output, pos is the next write index and readPos the
     * next read index, so pos - readPos bytes are pending; the other fields are only printed here.
     */
    static final class CodecContext {
        byte[] buffer;
        int currentLinePos;
        boolean eof;
        int ibitWorkArea;
        int modulus;
        int pos;
        int readPos;

        public CodecContext() {
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("[buffer=");
            sb.append(Arrays.toString(this.buffer));
            sb.append(" currentLinePos=");
            sb.append(this.currentLinePos);
            sb.append(" eof=");
            sb.append(this.eof);
            sb.append(" ibitWorkArea=");
            sb.append(this.ibitWorkArea);
            sb.append(" lbitWorkArea=");
            sb.append(0L);
            sb.append(" modulus=");
            sb.append(this.modulus);
            sb.append(" pos=");
            sb.append(this.pos);
            sb.append(" readPos=");
            return StringBuildHelper.appendIntString(sb, this.readPos, "]");
        }


    }

    protected BaseNCodec(int i) {
        this.lineLength = 0;
    }

    /**
     * The first call allocates 8192 bytes and resets both positions; later calls double the array
     * once, keeping its contents. For example, length 8192, pos 8000 and i 300 gives a 16384-byte
     * buffer.
     */
    protected static byte[] ensureBufferSize(int i, CodecContext codecContext) {
        byte[] bArr = codecContext.buffer;
        if (bArr == null || bArr.length < codecContext.pos + i) {
            byte[] bArr2 = codecContext.buffer;
            if (bArr2 == null) {
                codecContext.buffer = new byte[8192];
                codecContext.pos = 0;
                codecContext.readPos = 0;
            } else {
                byte[] bArr3 = new byte[(bArr2.length * 2)];
                System.arraycopy(bArr2, 0, bArr3, 0, bArr2.length);
                codecContext.buffer = bArr3;
            }
        }
        return codecContext.buffer;
    }

    /**
     * Copies at most i pending bytes. For example, pos 10, readPos 4 and i 100 copies 6 bytes and
     * sets readPos to 10. Once all are read the buffer is dropped, so the next ensureBufferSize
     * allocates anew; a null buffer copies nothing.
     */
    static void readResults(byte[] bArr, int i, CodecContext codecContext) {
        if (codecContext.buffer != null) {
            int min = Math.min(codecContext.pos - codecContext.readPos, i);
            System.arraycopy(codecContext.buffer, codecContext.readPos, bArr, 0, min);
            int i2 = codecContext.readPos + min;
            codecContext.readPos = i2;
            if (i2 >= codecContext.pos) {
                codecContext.buffer = null;
            }
        }
    }

    abstract void decodeBlock(byte[] bArr, int i, CodecContext codecContext);

    @Override
    public final Object decode(Object obj) {
        return null;
    }

    /**
     * Null or empty input is returned unchanged; the -1 call marks end of input so the block
     * method can flush pending bits.
     */
    public final byte[] decode(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            return bArr;
        }
        CodecContext codecContext = new CodecContext();
        decodeBlock(bArr, bArr.length, codecContext);
        decodeBlock(bArr, -1, codecContext);
        int i = codecContext.pos;
        byte[] bArr2 = new byte[i];
        readResults(bArr2, i, codecContext);
        return bArr2;
    }

    @Override
    public final Object encode(Object obj) {
        return null;
    }

    abstract void encodeBlock(byte[] bArr, int i, CodecContext codecContext);

    public final byte[] encode(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            return bArr;
        }
        CodecContext codecContext = new CodecContext();
        encodeBlock(bArr, bArr.length, codecContext);
        encodeBlock(bArr, -1, codecContext);
        // Only bytes not yet read are sized into the result.
        int i = codecContext.pos - codecContext.readPos;
        byte[] bArr2 = new byte[i];
        readResults(bArr2, i, codecContext);
        return bArr2;
    }
}
