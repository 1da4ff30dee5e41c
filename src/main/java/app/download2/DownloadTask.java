/*
 * Runs one download from start to a verified file. start checks the target folder and then resumes
 * from saved pieces, re-checks a file that is already complete, fails, or submits a
 * ContentLengthFetcher. startSegmented splits a known size into one byte range per configured
 * thread. startDownloading then runs a DownloadFilePieceThread for each range on the executor.
 * Piece threads report back through tryUpdateProgress and the onPiece methods, which share this
 * object's monitor. The last piece to stop either renames and verifies the file or calls finish.
 * Each outcome reaches DownloadDispatcher and the DownloadManager callbacks.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;

import config.DownloadConfig;

import download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.reflect.p_2;
import ota.util.Logger;

public final class DownloadTask
{
    private final Context context;
    private final DownloadInfo info;
    private final ExecutorService executor;
    private final DownloadConfig config;
    private final DownloadDispatcher dispatcher;
    private final DownloadCallback callbacks;
    /**
     * True while a progress update runs, so other piece threads skip the update instead of waiting
     * on the monitor.
     */
    private final AtomicBoolean updating;
    /**
     * Set at construction, so the first progress report comes at least one second after the task
     * is created.
     */
    private long lastUpdateTime;

    public DownloadTask(Context context, DownloadInfo info, ExecutorService executor, DownloadDispatcher dispatcher, DownloadConfig config, DownloadManager callback)
    {
        this.updating = new AtomicBoolean(false);
        this.lastUpdateTime = System.currentTimeMillis();
        this.context = context;
        this.info = info;
        this.executor = executor;
        this.callbacks = callback;
        this.dispatcher = dispatcher;
        this.config = config;
    }

    /**
     * Hashes the final file at path, not the temporary one. It uses SHA-256 when type is 20 and
     * MD5 otherwise, and compares case-insensitively with the expected value. The computed hash is
     * stored as realMd5 in both cases, so failure reports can include it.
     */
    private void verifyMd5()
    {
        DownloadInfo d = this.info;
        String md5 = d.getMd5();
        check:
        {
            boolean matches;
            if (d.getType() == 20) {
                String realMd5 = com.oplus.ota.downloader.util.DownloadUtils.getFileSha256(new File(d.getPath()));
                d.setRealMd5(realMd5);
                Logger.w("DownloadTask", "server sha256:" + md5 + " and real sha256:" + realMd5);
                // A null or empty hash counts as a mismatch and falls through to the failure
                // below.
                if (TextUtils.isEmpty(realMd5)) {
                    break check;
                }
                matches = realMd5.equalsIgnoreCase(md5);
            } else {
                String realMd5 = com.oplus.ota.downloader.util.DownloadUtils.getFileMd5(new File(d.getPath()));
                d.setRealMd5(realMd5);
                Logger.w("DownloadTask", "server md5:" + md5 + " and realMd5:" + realMd5);
                if (TextUtils.isEmpty(realMd5)) {
                    break check;
                }
                matches = realMd5.equalsIgnoreCase(md5);
            }

            if (matches) {
                // Success goes straight to dispatchStatus, skipping finish, so no piece summary is
                // built and the manager hears onSuccess, not onFailure.
                d.setStatus(25);
                DownloadCallback callback = this.callbacks;
                if (callback != null) {
                    ((DownloadManager) callback).onSuccess(d);
                }

                dispatcher.dispatchStatus(d);
                return;
            }
        }

        // Reached on a mismatch or an empty hash; code 4 marks the verification failure, which
        // finish reports and dispatches.
        d.setStatus(20);
        d.setDownloadException(new DownloadException(4, "download md5 verify error."));
        finish(d);
    }

    /**
     * Progress is the sum of all piece progress values. Speed is the growth since the previous
     * call, not a per-second rate. Example: pieces at 100 and 250 with a previous total of 300
     * give progress 350 and speed "50". A drop in the total gives "0".
     */
    private void updateSpeedAndProgress()
    {
        DownloadInfo d = info;
        long progress = 0L;
        for (DownloadPieceInfo piece : d.getPieces()) {
            progress += piece.getProgress();
        }
        long speed = progress - d.getProgress();
        if (speed < 0){
            d.setSpeed("0");
        } else{
            d.setSpeed(String.valueOf(speed));
        }
        p_2.debugLog("DownloadTask",  "download all progress: " + progress + " and speed:"+speed);
        d.setProgress(progress);
    }

    /**
     * Sets status 10 and reports it. It marks every piece as running (verified true) before any
     * thread is submitted. A piece that finishes early therefore still sees the others running and
     * does not end the download alone.
     */
    private void startDownloading()
    {
        DownloadInfo info = this.info;
        p_2.debugLog("DownloadTask",  "begin downloading, totalSize: " + info.getTotalSize() + " has download: " + info.getProgress());
        List<DownloadPieceInfo> pieces = info.getPieces();
        ArrayList<DownloadFilePieceThread> tasks = new ArrayList<>();
        info.setStatus(10);
        this.dispatcher.dispatchStatus(info);
        for (DownloadPieceInfo piece : pieces){
            piece.setVerified(true);
            long start = piece.getStart();
            long end = piece.getEnd();
            long pieceProgress = piece.getProgress();
            // Resume offset, used only in the log line. Example: a piece spanning 0 to 999 with
            // progress 400 continues at byte 400.
            long startLength = start + pieceProgress;
            int threadId = piece.getThreadId();
            StringBuilder sb = new StringBuilder();
            p_2.debugLog("DownloadTask",  sb.append("thread").append(threadId).append(" :start form ").append(start).append(" end to ").append(end).append(" progress:").append(startLength).toString());
            String path = info.getDownloadPath();
            long length = info.getTotalSize();
            // Sets the temporary file to the total length, once for each piece. A failure here is
            // only logged and the pieces still start.
            try (com.oplus.ota.downloader.util.BufferedRandomAccessFile randFile = new com.oplus.ota.downloader.util.BufferedRandomAccessFile(path)) {
                randFile.setLength(length);
            } catch (Exception e) {
                Logger.e("DownloadTask", e.toString());
            }
            tasks.add(new DownloadFilePieceThread(context, info, piece, this.config, this));
        }
        for (DownloadFilePieceThread task : tasks){
            if (task != null) {
                this.executor.submit(task);
            }
        }
    }

    /**
     * Common end path for failures and pauses. It joins each non-null piece checksum with a
     * trailing ';', for example "a1;b2;", and stores it as pieceSummary. It reports onFailure to
     * the manager and then calls dispatchStatus. For status 20, dispatchStatus removes the record
     * and the temporary file; paused downloads also reach onFailure here.
     */
    public void finish(DownloadInfo info)
    {
        StringBuilder sumBuffer = new StringBuilder();
        for (DownloadPieceInfo piece : this.info.getPieces()) {
            String sum = piece.getChecksum();
            if (sum != null) {
                sumBuffer.append(sum);
                sumBuffer.append(";");
            }
        }
        String pieceSummary = sumBuffer.toString();
        this.info.setPieceSummary(pieceSummary);
        ((DownloadManager) this.callbacks).onFailure(info);
        this.dispatcher.dispatchStatus(info);
    }

    public void onPieceError(DownloadPieceInfo piece, DownloadException exception)
    {
        // Every piece callback locks this task, so marking a piece stopped and checking the others
        // cannot interleave with another piece doing the same.
        synchronized (this) {
            // Only the first error is kept; later failing pieces set status 20 again but do not
            // replace the exception.
            if (this.info.getDownloadException() == null){
                info.setDownloadException(exception);
            }
            this.info.setStatus(20);
            piece.setVerified(false);
            // finish only once no piece is still running
            for (DownloadPieceInfo other : this.info.getPieces()) {
                if (other.isVerified()){
                    return;
                }
            }
            finish(info);
        }
    }

    public void onPiecePaused(DownloadPieceInfo piece, DownloadPauseException pause)
    {
         synchronized(this) {
             // The first pause reason is kept, in the same way onPieceError keeps the first error.
             if (this.info.getPauseException() == null){
                 info.setPauseException(pause);
             }
             info.setStatus(15);
             piece.setVerified(false);
             for (DownloadPieceInfo other : info.getPieces()) {
                 if (other.isVerified()){
                     return;
                 }
             }
             finish(info);
         }
    }

    /**
     * Marks this piece stopped and returns while any other piece still runs. The last piece
     * recomputes progress. If the total equals totalSize, the file is renamed and hashed.
     * Otherwise a requested pause becomes onPiecePaused, and anything else fails with code 10,
     * unless an earlier piece error already set an exception.
     */
    public void onPieceSuccess(DownloadPieceInfo piece)
    {
        synchronized (this) {
            piece.setVerified(false);
            long totalSize;

            for (DownloadPieceInfo other : this.info.getPieces()) {
                if (other.isVerified())
                    return;
            }
            updateSpeedAndProgress();
            if (info.getProgress() == info.getTotalSize())
            {
                // Posted before the rename with the status left as it was during downloading, so
                // the listener gets the final progress before the outcome.
                dispatcher.dispatchStatus(info);
                Logger.i("DownloadTask",  "onDownloadSuccess thread:" + piece.getThreadId());

                boolean label = false;
                File downloadFile = new File(info.getDownloadPath());
                File destFile = new File(info.getPath());
                try {
                    // A false result and an exception both leave label false, and both fail the
                    // download with code 8.
                    label = downloadFile.renameTo(destFile);
                } catch (Exception e) {
                    String tag = "b";
                    Logger.e(tag, "rename failed: " + e.toString());
                }
                if (!label) {
                    info.setStatus(20);
                    info.setDownloadException(new DownloadException(8, "download file rename failed."));
                    finish(info);
                } else {
                    verifyMd5();
                }
            }
            else
            {
                if (info.isPaused()) {
                    Logger.e("DownloadTask", "need to pause status:" + info.getStatus());
                    DownloadPauseException pause = info.getPauseException();
                    if (pause == null) {
                        pause = new DownloadPauseException(51, "has not download finish.");
                    }
                    // Re-enters the monitor this thread already holds. This piece is already
                    // marked stopped, so onPiecePaused finds no running piece and calls finish
                    // with status 15. Code 51 is used only when no pause reason was recorded.
                    onPiecePaused(piece,  pause);
                } else {
                    int pieceNum = info.getPieceNum();
                    StringBuilder message = (new StringBuilder()).append("progress is error when download finish. size: ").append(info.getPieces().size()).append(" pieceNum: ").append(pieceNum).append(" progress:").append(info.getProgress()).append(" totalSize:");
                    totalSize = info.getTotalSize();
                    Logger.e("DownloadTask", message.append(totalSize).toString());
                    info.setStatus(20);
                    if (info.getDownloadException() == null) {
                        info.setDownloadException(new DownloadException(10, "progress not right."));
                    }
                    finish(info);
                }
            }
        }
    }

    /**
     * Called often by piece threads. The flag is checked before and inside the monitor, so a
     * thread that finds an update in progress returns at once instead of blocking. Math.abs also
     * lets an update through if the clock moved back by more than a second, and dispatchStart
     * posts it only while the status is 10.
     */
    public void tryUpdateProgress()
    {
        if (!updating.get()) {
            synchronized(this) {
                if (!updating.get()) {
                    updating.set(true);
                    long now = System.currentTimeMillis();
                    long lastTime = lastUpdateTime;
                    // report progress at most once per second
                    if (Math.abs(now - lastTime) > 1000L) {
                        updateSpeedAndProgress();
                        dispatcher.dispatchStart(info);
                        lastUpdateTime = now;
                    }

                    updating.set(false);
                }
            }
        }
    }

    /**
     * Splits totalSize into threadNum ranges of totalSize / threadNum bytes, with the last range
     * taking the remainder. Example: 10 bytes and 3 threads give 0-2, 3-5 and 6-9. threadNum must
     * be positive, because zero makes the division throw ArithmeticException.
     */
    public void startSegmented(long totalSize)
    {
        DownloadInfo info = this.info;
        info.setTotalSize(totalSize);
        int threadNum = config.getThreadNum();
        StringBuilder builder = new StringBuilder();
        p_2.debugLog("DownloadTask",  builder.append("success to get download info, totalSize = ").append(totalSize).append(", begin to segmented, config:").append(threadNum).toString());

        ArrayList<DownloadPieceInfo> pieces = new ArrayList<>();
        long blockSize = totalSize/threadNum;
        for (int j = 0; j < threadNum; ++j){
            long start = (long)j * blockSize;
            long end;
            if (j == threadNum - 1){
                end = totalSize - 1L;
            } else {
                end = start + blockSize - 1L;
            }

            String downloadId = info.getDownloadId();
            String path = info.getPath();
            // Piece ids are the id's hashCode plus the index, so they are distinct within one
            // download; the int sum wraps on overflow.
            int pieceId = downloadId.hashCode() + j;
            pieces.add(new DownloadPieceInfo(pieceId, j, downloadId, path, start, end, 0L));
        }
        info.setPieces(pieces);
        // pieceNum is set to the list size so that a later resume passes the count check in start.
        info.setPieceNum(pieces.size());
        startDownloading();
    }

    public void start()
    {
        DownloadInfo info = this.info;
        File file = new File(info.getPath());
        if (!file.exists()) {
            // Only the parent folder is created. A missing or uncreatable parent fails with code 1
            // before any network work starts.
            File parentFile = file.getParentFile();
            boolean mkDirs;
            if ((parentFile != null) && parentFile.exists()) {
                mkDirs = true;
            } else {
                if (parentFile == null) {
                    Logger.e("DownloadTask", "parentFile is null");
                    mkDirs = false;
                } else {
                    mkDirs = parentFile.mkdirs();
                    p_2.debugLog("DownloadTask", "create file: " + mkDirs);
                }
            }
            if (!mkDirs) {
                info.setStatus(20);
                info.setDownloadException(new DownloadException(1, "file cannot create."));
                finish(info);
                return;
            }
        }

        // A positive saved progress means a resume. When the temporary file is present, the saved
        // pieces are reused, and their count must equal pieceNum.
        if (info.getProgress() > 0L) {
            boolean tmpExists = (new File(info.getDownloadPath())).exists();
            if (tmpExists) {
                int pieceNum = info.getPieceNum();
                int size = info.getPieces().size();
                if (pieceNum != size) {
                    info.setStatus(20);
                    StringBuilder message = (new StringBuilder()).append("downloadPiece size error. size:").append(size).append(" downloadPieces:");
                    info.setDownloadException(new DownloadException(10, message.append(pieceNum).toString()));
                    finish(info);
                    return;
                }
                this.startDownloading();
                return;
            }

            // Without the temporary file, a finished download has already been renamed. The file
            // is re-hashed only when it exists and progress equals totalSize; otherwise the
            // download fails as deleted.
            boolean fileExists = (new File(info.getPath())).exists();
            boolean complete = false;
            if (info.getProgress() == info.getTotalSize())
                complete = true;

            if (fileExists && complete){
                p_2.debugLog("DownloadTask", "downloadSuccess, not need to download again, check md5 and callback");
                verifyMd5();
                return;
            }

            info.setStatus(20);
            info.setDownloadException(new DownloadException(1, "file has been deleted."));
            finish(info);
        } else {
            // With no progress yet, the fetcher is given this task and runs on the executor.
            ContentLengthFetcher fetcher = new ContentLengthFetcher(info, this, context);
            this.executor.submit(fetcher);
        }
    }
}
