/*
 * Holds one piece of a download: an inclusive byte range fixed at construction, plus mutable
 * progress, a checksum and a verified flag.
 */
package app.download2;

public final class DownloadPieceInfo {
    private final int id;
    private final int threadId;
    private final String url;
    private final String path;
    private final long start;
    private final long end;
    /**
     * Counts bytes already written from start, so the next byte to fetch is start + progress.
     */
    private long progress;
    private final long size;
    private String checksum;
    private boolean verified;

    public DownloadPieceInfo(int id, int threadId, String url, String path, long start, long end, long progress) {
        this.id = id;
        this.threadId = threadId;
        this.url = url;
        this.path = path;
        this.start = start;
        this.end = end;
        this.progress = progress;
        // The range includes both ends, so start 0 and end 1023 give a size of 1024 bytes.
        this.size = end - start + 1;
    }

    public final String getChecksum() {
        return this.checksum;
    }

    public final String getUrl() {
        return this.url;
    }

    public final long getEnd() {
        return this.end;
    }

    public final int getId() {
        return this.id;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getProgress() {
        return this.progress;
    }

    public final long getStart() {
        return this.start;
    }

    public final int getThreadId() {
        return this.threadId;
    }

    public final long getSize() {
        return this.size;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final boolean isComplete() {
        // Uses >= so that a progress at or past size counts as done. With size 1024, progress 1024
        // completes the piece.
        return this.progress >= this.size;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final void setProgress(long progress) {
        this.progress = progress;
    }
}
