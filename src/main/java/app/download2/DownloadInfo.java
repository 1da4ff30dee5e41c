/*
 * Holds the state of one download. Its fixed fields include the final path, the URLs, the expected
 * hash, the id and the type. Its mutable fields include the status, sizes, progress, speed,
 * errors, listener and the list of DownloadPieceInfo byte ranges. DownloadTask and its piece
 * threads update this object. DownloadDispatcher saves it and copies it into a
 * DownloadInfoSnapshot before the main thread sees it. Equality and hashing rest on downloadId
 * alone.
 */
package app.download2;

import app.download.StringBuildHelper;

import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;

import download.DownloadEventListener;

import java.util.ArrayList;
import java.util.List;

public final class DownloadInfo
{
    /**
     * Copy of the fields the listener needs. Only copyFrom writes it, so once posted it is not
     * changed by workers that keep updating the live DownloadInfo.
     */
    static final class DownloadInfoSnapshot
    {
        private int status;
        private long progress;
        private long totalSize;
        private String speed;
        private String downloadId;
        private String pieceSummary;
        private DownloadException downloadException;
        private DownloadPauseException pauseException;
        private DownloadEventListener listener;
        private String realMd5;

        /**
         * Copies numbers and string references and shares the listener. It builds new exception
         * objects from code, message and cause, so the snapshot does not hold the source's
         * exception instances. A null exception stays null.
         */
        public void copyFrom(DownloadInfo src)
        {
            this.listener = src.listener;
            this.downloadId = src.downloadId;
            this.progress = src.progress;
            this.totalSize = src.totalSize;
            this.speed = src.speed;
            this.pieceSummary = src.pieceSummary;
            this.status = src.status;
            this.realMd5 = src.realMd5;
            int type = src.type;
            DownloadException de = src.downloadException;
            if (de != null) {
                this.downloadException = new DownloadException(de.getCode(), de.getMessage(), de.getCause());
            }
            DownloadPauseException pe = src.getPauseException();
            if (pe != null) {
                this.pauseException = new DownloadPauseException(pe.getCode(), pe.getMessage(), pe.getCause());
            }
        }

        public String getPieceSummary() {
            return this.pieceSummary;
        }
        public DownloadException getDownloadException() {
            return this.downloadException;
        }
        public DownloadEventListener getListener() {
            return this.listener;
        }
        public DownloadPauseException getPauseException() {
            return this.pauseException;
        }
        public long getProgress() {
            return this.progress;
        }
        public String getDownloadId() {
            return this.downloadId;
        }
        public String getRealMd5() {
            return this.realMd5;
        }
        public String getSpeed() {
            return this.speed;
        }
        public int getStatus() {
            return this.status;
        }
        public long getTotalSize() {
            return this.totalSize;
        }
    }

    private final String path;
    private final String manualUrl;
    private final String autoUrl;
    private final String md5;
    private final String downloadId;
    /**
     * Temporary file that receives the downloaded bytes; DownloadTask renames it to path once
     * every piece has finished.
     */
    private final String downloadPath;
    private final long createTime;
    private final int type;
    // 10 downloading, 15 paused, 20 failed, 25 complete
    private volatile int status;
    private long totalSize;
    private String speed;
    private long progress;
    /**
     * Expected piece count, kept apart from pieces.size(); DownloadTask.start fails a resume when
     * the two differ.
     */
    private int pieceNum;
    private boolean speedMode = false;
    private boolean supportDataDownload = true;
    private DownloadException downloadException;
    private DownloadPauseException pauseException;
    private DownloadEventListener listener;
    /**
     * Starts as an empty list rather than null, so getPieces can be iterated before pieces are
     * assigned; setPieces replaces the whole list.
     */
    private List<DownloadPieceInfo> pieces = new ArrayList<>();
    private String realMd5;
    /**
     * Non-null piece checksums, each followed by ';', stored by DownloadTask.finish for failure
     * reports.
     */
    private String pieceSummary;

    public DownloadInfo(String downloadId, String path, String manualUrl, String autoUrl, String md5, int status, long createTime, long totalSize, long progress, int pieceNum, int type) {
        this.downloadId = downloadId;
        this.path = path;
        this.manualUrl = manualUrl;
        this.autoUrl = autoUrl;
        this.md5 = md5;
        this.status = status;
        this.createTime = createTime;
        this.totalSize = totalSize;
        this.progress = progress;
        this.pieceNum = pieceNum;
        // The temporary path is built by StringBuildHelper.concatStrings from path and ".tmp".
        this.downloadPath = StringBuildHelper.concatStrings(path, ".tmp");
        this.type = type;
    }

    public boolean isPaused()
    {
        // True only for status 15; DownloadTask uses it to decide whether an incomplete download
        // is a pause or an error.
        return status == 15;
    }

    public boolean isSpeedMode() { return speedMode; }
    public boolean isSupportDataDownload() { return supportDataDownload; }
    public void setPieceSummary(String summary) { pieceSummary = summary; }
    public void setDownloadException(DownloadException e) { downloadException = e; }
    /**
     * Takes a raw ArrayList, so element types are not checked at compile time; elements are
     * expected to be DownloadPieceInfo because getPieces hands them out as such.
     */
    public void setPieces(ArrayList pieceList) { pieces = pieceList; }
    public void setListener(DownloadEventListener l) { listener = l; }
    public void setPauseException(DownloadPauseException p) { pauseException = p; }
    public void setPieceNum(int num) { pieceNum = num; }
    public void setProgress(long progress) { this.progress = progress; }
    public void setSupportDataDownload(boolean supportDownloadData) { supportDataDownload = supportDownloadData; }
    public void setRealMd5(String realMd5) { this.realMd5 = realMd5; }
    public void setSpeed(String speed) { this.speed = speed; }
    public void setSpeedMode(boolean speedMode) { this.speedMode = speedMode; }
    /**
     * Leaves the exception fields alone; callers set the matching exception separately.
     */
    public void setStatus(int status) { this.status = status; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }

    /**
     * The same instance is equal; null or another class is not; otherwise two infos are equal
     * exactly when their download ids match. A null downloadId on this instance makes the
     * comparison throw NullPointerException.
     */
    public boolean equals(Object o) {
        if (this != o){
            if (o != null && DownloadInfo.class == o.getClass()){
                DownloadInfo dl = (DownloadInfo) o;
                if (!(this.downloadId.equals(dl.downloadId))) return false;
            } else{
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only downloadId; a null id throws NullPointerException.
        return this.downloadId.hashCode();
    }

    public String getAutoUrl() {
        return this.autoUrl;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public DownloadException getDownloadException() {
        return this.downloadException;
    }

    /**
     * Returns the field itself, so callers iterate and change the same piece objects the task and
     * its threads share.
     */
    public List<DownloadPieceInfo> getPieces() {
        return this.pieces;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public DownloadPauseException getPauseException() {
        return this.pauseException;
    }

    public int getPieceNum() {
        return this.pieceNum;
    }

    public long getProgress() {
        return this.progress;
    }

    public String getDownloadId() {
        return this.downloadId;
    }

    public String getManualUrl() {
        return this.manualUrl;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getPath() {
        return this.path;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public int getType() {
        return this.type;
    }

    public boolean isFailed()
    {
        // True only for status 20.
        return this.status == 20;
    }

    public String toString() {
        // Builds a log line with every field, including the listener and each piece's own
        // toString.
        return "DownloadInfo{mStatus=" + this.status +
                ", mPath='" + this.path + '\'' +
                ", mManualUrl='" + this.manualUrl + '\'' +
                ", mAutoUrl='" + this.autoUrl + '\'' +
                ", mMd5='" + this.md5 + '\'' +
                ", mDownloadId='" + this.downloadId + '\'' +
                ", mDownloadPath='" + this.downloadPath + '\'' +
                ", mCreateTime=" + this.createTime +
                ", mDownloadPieceNum=" + this.pieceNum +
                ", mSpeed='" + this.speed + '\'' +
                ", mTotalSize=" + this.totalSize +
                ", mDownloadProgress=" + this.progress +
                ", mIsSpeedMode=" + this.speedMode +
                ", mIsSupportDataDownload=" + this.supportDataDownload +
                ", mDownloadException=" + this.downloadException +
                ", mDownloadPauseException=" + this.pauseException +
                ", mDownloadListener=" + this.listener +
                ", mDownloadFilePieces=" + this.pieces +
                ", mRealMd5='" + this.realMd5 + '\'' +
                ", mType='" + this.type +
                "'}";
    }
}
