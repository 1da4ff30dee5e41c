/*
 * Saves a download's state to DownloadDatabase and passes status changes to the download's
 * listener on the main thread. Worker code calls dispatchStatus for each status change and
 * dispatchStart for periodic progress. Both first write the info and its pieces. They then copy
 * the info into a DownloadInfoSnapshot and post it as a Message whose what field is the status
 * code. MessageHandler reads that code and calls the matching listener method. Once a download
 * reaches a final status, dispatchStatus also removes its record, and on failure its temporary
 * file.
 */
package app.download2;

import app.download.OtaDownloadTask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;

import download.DownloadEventListener;

import database.DownloadDatabase;

import java.io.File;
import java.util.List;

import kotlin.reflect.p_2;
import ota.util.Logger;

public final class DownloadDispatcher
{
    /**
     * Reads what as the status code (10 downloading, 15 paused, 20 failed, 25 complete) and obj as
     * the snapshot, so listener calls never read the live DownloadInfo.
     */
    private static final class MessageHandler extends Handler
    {
        public MessageHandler(Looper l) {
            super(l);
        }

        public void handleMessage(Message msg) {
            // A message without a snapshot, or a snapshot without a listener, is dropped after a
            // log line and nothing is reported.
            DownloadInfo.DownloadInfoSnapshot downloadInfo = (DownloadInfo.DownloadInfoSnapshot)msg.obj;
            if (downloadInfo == null) {
                p_2.debugLog("DownloadResponse", "downloadInfo is null return");
                return;
            }
            DownloadEventListener downloadListener = downloadInfo.getListener();
            if (downloadListener == null) {
                p_2.debugLog("DownloadResponse", "downloadListener is null, not callback return");
                return;
            }

            int status = msg.what;
            switch (status){
                case 10:
                    // A null speed is reported as "0", so the listener always gets a string.
                    String speed = downloadInfo.getSpeed();
                    if (speed == null) {
                        speed = "0";
                    }
                    String downloadId = downloadInfo.getDownloadId();
                    long progress = downloadInfo.getProgress();
                    long totalSize = downloadInfo.getTotalSize();
                    ((OtaDownloadTask) downloadListener).onDownloadProgress(downloadId, progress, totalSize, speed);
                    break;
                case 15:
                    DownloadPauseException pauseException = downloadInfo.getPauseException();
                    ((OtaDownloadTask)downloadListener).onPaused(pauseException);
                    p_2.debugLog("DownloadResponse", "status: " + status + " onDownloadPaused: " + downloadInfo.getPauseException());
                    break;
                case 20:
                    DownloadException downloadException = downloadInfo.getDownloadException();
                    String pieceSummary = downloadInfo.getPieceSummary();
                    String realMd5 = downloadInfo.getRealMd5();
                    ((OtaDownloadTask) downloadListener).onDownloadFailed(downloadException, pieceSummary, realMd5);
                    p_2.debugLog("DownloadResponse", "status: " + status + " onDownloadFailed: " + downloadInfo.getDownloadException());
                    break;
                case 25:
                    String downloadId1 = downloadInfo.getDownloadId();
                    ((OtaDownloadTask)downloadListener).onDownloadSuccess(downloadId1);
                    p_2.debugLog("DownloadResponse", "status: " + status + " onDownloadSuccess: " + downloadInfo.getDownloadId());
                    break;
                // Any other code is only logged and the listener hears nothing.
                default:
                    p_2.debugLog("DownloadResponse", "status: " + status);
            }
        }
    }

    private final DownloadDatabase database;
    private final MessageHandler handler;

    public DownloadDispatcher(DownloadDatabase database){
        this.database = database;
        // Bound to the main looper, so every listener callback runs on the main thread whichever
        // thread called dispatchStatus or dispatchStart.
        this.handler = new MessageHandler(Looper.getMainLooper());
    }

    /**
     * Writes the info row, then each piece in list order, and returns false at the first failed
     * write. Once the info row is saved, a null or empty piece list counts as success.
     */
    private boolean persistInfo(DownloadInfo info)
    {
        if (!database.saveInfo(info)) return false;

        List<DownloadPieceInfo> pieces = info.getPieces();
        if (pieces == null) {
            return true;
        }
        for (DownloadPieceInfo piece : pieces)
        {
            if (!database.savePiece(piece))
            {
                return false;
            }
        }

        return true;
    }

    public void dispatchStatus(DownloadInfo info)
    {
        // persistInfo always runs first. If it fails while the status is 10 or lower, the live
        // info switches to 20 with code 6 and the method returns without posting anything. With a
        // higher status the failed write is ignored and dispatch goes on.
        if (!persistInfo(info) && info.getStatus() <= 10){
            info.setStatus(20);
            info.setDownloadException(new DownloadException(6, "database error"));
            p_2.debugLog("DownloadResponse", "download database error, but in downloading return");
            return;
        }

        // The snapshot is taken before any record is deleted and keeps the status, so the posted
        // message still carries the final state after cleanup.
        DownloadInfo.DownloadInfoSnapshot snapshot = new DownloadInfo.DownloadInfoSnapshot();
        snapshot.copyFrom(info);

        if (25 == info.getStatus())
        {
            database.deleteInfo(info.getDownloadId());
            p_2.debugLog("DownloadResponse", "delete downloadInfo by status is complete");
        }
        // On failure both the database record and the partial file at the temporary download path
        // are removed, so neither outlives the failed download.
        if (20 == info.getStatus()){
            database.deleteInfo(info.getDownloadId());
            File file = new File(info.getDownloadPath());
            try{
                boolean result = file.delete();
                p_2.debugLog("DownloadResponse", "delete downloadInfo and file by status error, result: " + result);
            } catch (Exception e){
                Logger.e("DownloadResponse", "delete file failed, when download status error: " + e.toString());
            }
        }

        // Code 6 is the code this class attaches to a failed database write. Any exception
        // carrying it makes the database restore itself before the message is posted.
        DownloadException e = info.getDownloadException();
        if (e != null && 6 == e.getCode()) {
            database.restoreDatabase();
            Logger.i("DownloadResponse", "restore database for download");
        }

        Message msg = this.handler.obtainMessage();
        msg.obj = snapshot;
        msg.what = snapshot.getStatus();
        msg.sendToTarget();
    }

    /**
     * Used for progress reports. It saves data the same way as dispatchStatus, but posts only
     * while the status is 10 and never deletes records or files.
     */
    public void dispatchStart(DownloadInfo info)
    {
        if (!this.persistInfo(info) && info.getStatus() <= 10){
            info.setStatus(20);
            info.setDownloadException(new DownloadException(6, "database error"));
            p_2.debugLog("DownloadResponse", "download database error, but in downloading return");
            return;
        }
        if (info.getStatus() == 10) {
            DownloadInfo.DownloadInfoSnapshot dSnapshot = new DownloadInfo.DownloadInfoSnapshot();
            dSnapshot.copyFrom(info);
            Message msg = this.handler.obtainMessage();
            msg.obj = dSnapshot;
            msg.what = dSnapshot.getStatus();
            msg.sendToTarget();
        }
    }
}
