/*
 * Adds a 1048576-byte window, aligned to its own size, to a RandomAccessFile opened in "rws" mode.
 * read and write copy to and from the window when the request fits, and otherwise flush it and
 * work on the file directly. Both then call seekBuffer with the new position. filePointer is the
 * logical position, and the real file pointer follows it only on flushes and direct I/O.
 * lastPosition records the highest byte written, so length counts bytes still held in the window,
 * and close must run to write the last dirty window.
 */
package com.oplus.ota.downloader.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class BufferedRandomAccessFile extends RandomAccessFile {
    protected byte[] buffer;
    /**
     * bufferSize is a power of two, so the mask clears its low 20 bits and position & mask rounds
     * down to a window start; 1,500,000 maps to 1,048,576.
     */
    protected long bufferAlignMask;
    protected boolean bufferDirty;
    /**
     * Inclusive last index the window may hold; -1 at open makes the first seekBuffer call set up
     * a window.
     */
    protected long bufferEnd;
    /**
     * Number of valid bytes in buffer, and exactly what flushBuffer writes.
     */
    protected int bufferLength;
    protected int bufferSize;
    protected long bufferStart;
    protected long filePointer;
    protected long initialLength;
    /**
     * Highest byte index known to exist, raised by writes and set by setLength; -1 for a file
     * opened empty.
     */
    protected long lastPosition;
    /**
     * Set when bytes reach the file through a flush or a direct write, and never cleared here.
     */
    public boolean modified;

    public BufferedRandomAccessFile(String str_fp) throws IOException {
        super(str_fp, "rws");
        this.bufferDirty = false;
        this.modified = false;
        this.bufferLength = 0;
        this.bufferStart = 0;
        this.bufferEnd = -1;
        this.initialLength = super.length();
        this.lastPosition = this.initialLength - 1;
        this.filePointer = super.getFilePointer();
        this.bufferSize = 1048576;
        this.buffer = new byte[this.bufferSize];
        this.bufferAlignMask = ~(((long) this.bufferSize) - 1);
    }

    /**
     * A clean window writes nothing, so callers can flush freely before direct file I/O.
     */
    public final void flushBuffer() throws IOException {
        if (this.bufferDirty) {
            if (super.getFilePointer() != this.bufferStart) {
                seek(this.bufferStart);
            }
            super.write(this.buffer, 0, this.bufferLength);
            this.modified = true;
            this.bufferDirty = false;
        }
    }

    // Moves the logical position; leaving the buffered window flushes the buffer and refills or restarts it.
    public final void seekBuffer(long position, boolean force) throws IOException {
        if (position < this.bufferStart || position > this.bufferEnd) {
            flushBuffer();
            // A position inside the existing data reloads the aligned window from disk, so later
            // reads and partial writes see the bytes on file.
            if (position >= 0 && position <= this.lastPosition && this.lastPosition != 0 && !force) {
                this.bufferStart = position & this.bufferAlignMask;
                seek(this.bufferStart);
                this.bufferDirty = false;
                this.bufferLength = super.read(this.buffer, 0, this.buffer.length);
            } else if ((position == 0 && this.lastPosition == 0) || position == this.lastPosition + 1 || force) {
                this.bufferStart = position;
                this.bufferLength = 0;
            }
            this.bufferEnd = (this.bufferStart + ((long) this.bufferSize)) - 1;
        }
        this.filePointer = position;
    }

    @Override
    public final void close() throws IOException {
        flushBuffer();
        super.close();
    }

    @Override
    public final long getFilePointer() {
        return this.filePointer;
    }

    @Override
    public final long length() {
        // The larger value is returned, so bytes written past the opening length count before they
        // are flushed.
        return this.lastPosition + 1 > this.initialLength ? this.lastPosition + 1 : this.initialLength;
    }

    @Override
    public final int read(byte[] bytes, int offset, int count) throws IOException {
        int readCount;
        long lastByte = (this.filePointer + ((long) count)) - 1;
        // The request lies inside both the window and the file, so it is copied from memory with
        // no disk access.
        if (lastByte <= this.bufferEnd && lastByte <= this.lastPosition) {
            System.arraycopy(this.buffer, (int) (this.filePointer - this.bufferStart), bytes, offset, count);
            readCount = count;
        } else if (lastByte > this.lastPosition) {
            readCount = (int) ((length() - this.filePointer) + 1);
            flushBuffer();
            seek(this.filePointer);
            readCount = super.read(bytes, offset, readCount);
        } else {
            // The request crosses the window's end, so buffered writes are flushed before the file
            // is read directly.
            flushBuffer();
            seek(this.filePointer);
            readCount = super.read(bytes, offset, count);
        }
        seekBuffer(((long) readCount) + this.filePointer, false);
        return readCount;
    }

    @Override
    public final int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public final void setLength(long newLength) throws IOException {
        // lastPosition never drops below 0, so truncating to 0 leaves it at 0 rather than -1.
        if (newLength > 0) {
            this.lastPosition = newLength - 1;
        } else {
            this.lastPosition = 0;
        }
        super.setLength(newLength);
    }

    @Override
    public final void write(byte[] bytes, int offset, int count) throws IOException {
        long end = this.filePointer + ((long) count);
        long lastByte = end - 1;
        if (lastByte <= this.bufferEnd) {
            System.arraycopy(bytes, offset, this.buffer, (int) (this.filePointer - this.bufferStart), count);
            // Dirty bytes past this write stay in the flushed range; a window only read in is not
            // written back, so the bytes of other writers in it are left alone.
            this.bufferLength = Math.max(this.bufferDirty ? this.bufferLength : 0, (int) ((lastByte - this.bufferStart) + 1));
            this.bufferDirty = true;
        } else {
            seek(this.filePointer);
            super.write(bytes, offset, count);
            this.modified = true;
        }
        if (lastByte > this.lastPosition) {
            this.lastPosition = lastByte;
        }
        // end can equal lastPosition + 1, which opens an empty window there instead of reading the
        // disk.
        seekBuffer(end, false);
    }

    @Override
    public final void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }
}
