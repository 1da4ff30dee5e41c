/*
 * Downloads one byte range of a shared file over HTTP on its own thread and reports the result to
 * a DownloadTask. run picks the automatic or manual URL, calls downloadFromUrl, and turns thrown
 * pause exceptions into a bounded number of delayed retries, while a DownloadException ends the
 * piece with an error. downloadFromUrl requests only the bytes still missing, follows 301/302
 * redirects, writes the body at the matching file offset and updates the shared DownloadPieceInfo
 * progress. DownloadInfo is shared state that checkState reads before each chunk, so a status
 * change made elsewhere stops the transfer mid-stream.
 */
package app.download2;

import app.download.StringBuildHelper;

import config.DownloadConfig;

import android.content.Context;
import android.os.Process;

import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;
import com.oplus.ota.downloader.util.DownloadUtils;
import com.oplus.ota.downloader.util.BufferedRandomAccessFile;
import com.oplus.ota.downloader.util.SignVerifyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;

import kotlin.reflect.p_2;
import ota.util.Logger;

public final class DownloadFilePieceThread implements Runnable {
    private final Context context;
    private final DownloadInfo mDownloadInfo;
    private final DownloadPieceInfo mDownloadPieceInfo;

    private final DownloadConfig mConfig;
    private final DownloadTask mDownloadListener;
    /**
     * Counts retries after pause codes other than 53. It is capped at 3 and never reset, so it
     * also gates protocol retries for the thread's whole life.
     */
    private int mRetryCount = 0;
    /**
     * Counts retries after code 53 pause exceptions, capped at 6. It is only consulted while
     * mRetryCount is still below 3.
     */
    private int mProtocolRetryCount = 0;

    public DownloadFilePieceThread(Context context, DownloadInfo downloadInfo, DownloadPieceInfo downloadPieceInfo, DownloadConfig config,
            DownloadTask downloadListener) {
        this.context = context;
        this.mDownloadInfo = downloadInfo;
        this.mDownloadPieceInfo = downloadPieceInfo;
        this.mConfig = config;
        this.mDownloadListener = downloadListener;
    }

    /**
     * Checks failure first, then pause, then completion, and fires the matching callback before
     * returning false. A piece that is already complete is reported as a success without any
     * network request.
     */
    private boolean shouldDownload() {
        DownloadInfo downloadInfo = this.mDownloadInfo;
        boolean isFailed = downloadInfo.isFailed();
        DownloadTask downloadTask = this.mDownloadListener;
        DownloadPieceInfo downloadPieceInfo = this.mDownloadPieceInfo;
        if (isFailed) {
            downloadTask.onPieceError(downloadPieceInfo, downloadInfo.getDownloadException());
            return false;
        }
        if (downloadInfo.isPaused()) {
            downloadTask.onPiecePaused(downloadPieceInfo, downloadInfo.getPauseException());
            return false;
        }
        if (downloadPieceInfo.isComplete()) {
            downloadTask.onPieceSuccess(downloadPieceInfo);
            return false;
        }
        return true;
    }

    /**
     * Takes the status codes from DownloadInfo. Status 15 becomes a pause exception with code 51,
     * which run never retries. Status 20 rethrows the stored DownloadException, or a new one with
     * code 5 when none is stored.
     */
    public static void checkState(DownloadInfo downloadInfo) {
        if (15 == downloadInfo.getStatus()) {
            throw new DownloadPauseException(51);
        }
        if (20 == downloadInfo.getStatus()) {
            DownloadException downloadException = downloadInfo.getDownloadException();
            if (downloadException != null) {
                throw downloadException;
            }
            throw new DownloadException(5, "download error");
        }
    }

    private void downloadFromUrl(String url) {
        DownloadPieceInfo downloadPieceInfo = this.mDownloadPieceInfo;
        DownloadInfo downloadInfo = this.mDownloadInfo;
        Context context = this.context;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setRequestMethod("GET");
            // Resumes where the piece stopped. With start 1000, end 1999 and progress 200, the
            // request asks for bytes=1200-1999.
            long progress = downloadPieceInfo.getProgress();
            long start = progress + downloadPieceInfo.getStart();
            httpURLConnection.setRequestProperty("RANGE", "bytes=" + start + "-" + downloadPieceInfo.getEnd());
            httpURLConnection.addRequestProperty("userId", "sample-client|" + DownloadUtils.getAppVersionCode(context, "com.oplus.ota"));
            // A null context skips the preferences lookup and counts as 0, so no signed headers
            // are added.
            int gkaRequest = context == null ? 0
                    : context.getSharedPreferences("state_info", 0).getInt("gka_req_download", 0);
            // Signed request headers are only sent when requested and for download types 0 and 1
            if (gkaRequest == 1 && (downloadInfo.getType() == 1 || downloadInfo.getType() == 0)) {
                try {
                    String deviceId = SignVerifyUtils.getMd5(SignVerifyUtils.getGuid(context));
                    String timeStamp = String.valueOf(SignVerifyUtils.getServerTimestamp(context));
                    URI uri = new URI(url);
                    String path = uri.getPath();
                    String query = uri.getQuery();
                    String pathAndQuery = path + (query != null ? "?".concat(query) : "");
                    SignVerifyUtils.SignRequest signSource = new SignVerifyUtils.SignRequest(deviceId, timeStamp,
                            pathAndQuery.replaceFirst("/", "").replace("=", ":"));
                    String appConstValue = SignVerifyUtils.getInstance().checkAndRefreshChain();
                    String signature = SignVerifyUtils.signData(signSource);
                    httpURLConnection.addRequestProperty("id", deviceId);
                    httpURLConnection.addRequestProperty("ts", timeStamp);
                    httpURLConnection.addRequestProperty("ac", appConstValue);
                    httpURLConnection.addRequestProperty("as", signature);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("generate header exception:");
                    sb.append(e.getMessage());
                    Logger.e("DownloadFilePieceThread", sb.toString());
                }
            }
            File file = new File(downloadInfo.getDownloadPath());
            int responseCode = httpURLConnection.getResponseCode();
            if (206 == responseCode) {
                long contentLength = httpURLConnection.getContentLengthLong();
                // The server must send exactly the bytes still missing. In the example above, size
                // 1000 must equal contentLength 800 plus progress 200, or the piece fails with
                // code 3.
                if (downloadPieceInfo.getSize() != contentLength + downloadPieceInfo.getProgress()) {
                    Logger.e("DownloadFilePieceThread", "threadId:" + downloadPieceInfo.getThreadId() + " download size not match totalPieceSize = " + downloadPieceInfo.getSize() + " contentLength = " + contentLength + " progress = " + downloadPieceInfo.getProgress());
                    throw new DownloadException(3, "download size not match");
                }
                // The value returned by DownloadUtils.resolveHostAddress for this connection is
                // what gets stored as the piece checksum.
                String checksum = DownloadUtils.resolveHostAddress(httpURLConnection);
                downloadPieceInfo.setChecksum(checksum);
                DownloadTask downloadTask = this.mDownloadListener;
                try (InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedRandomAccessFile pieceFileWriter = new BufferedRandomAccessFile(downloadInfo.getDownloadPath())) {
                    // Positions the writer at the first missing byte, so pieces sharing one file
                    // each fill only their own range.
                    pieceFileWriter.seekBuffer(start, true);
                    byte[] buffer = new byte[4096];
                    long nextPieceProgress = 0;
                    // Checked once before the first read and then after every chunk, so a pause or
                    // failure takes effect within one 4096-byte read.
                    checkState(downloadInfo);
                    while (true) {
                        int read = inputStream.read(buffer, 0, 4096);
                        if (read == -1) {
                            break;
                        }
                        pieceFileWriter.write(buffer, 0, read);
                        nextPieceProgress += read;
                        // Progress is published only when the writer raises its modified flag.
                        // Clearing the flag afterwards keeps the next report from firing until the
                        // writer sets it again.
                        if (pieceFileWriter.modified) {
                            downloadPieceInfo.setProgress(progress + nextPieceProgress);
                            downloadTask.tryUpdateProgress();
                            pieceFileWriter.modified = false;
                        }
                        // If the target file disappears mid-download, the piece fails with code 1
                        // instead of writing on.
                        if (!file.exists()) {
                            throw new DownloadException(1, "file not exits in downloading.");
                        }
                        checkState(downloadInfo);
                    }
                    // At end of stream, progress is forced to the full size, so isComplete holds
                    // even if the last chunks never raised the modified flag.
                    downloadPieceInfo.setProgress(downloadPieceInfo.getSize());
                    downloadTask.tryUpdateProgress();
                }
                // Called only after try-with-resources has closed the stream and the writer.
                downloadTask.onPieceSuccess(downloadPieceInfo);
            } else if (302 == responseCode || 301 == responseCode) {
                // Each redirect nests another call with the Location header. The outer connection
                // is disconnected only after the nested call returns or throws.
                downloadFromUrl(httpURLConnection.getHeaderField("location"));
            } else {
                throw new DownloadException(2, "UnSupported response code:" + responseCode);
            }
        } catch (ProtocolException e) {
            Logger.e("DownloadFilePieceThread", "exception", e);
            throw new DownloadPauseException(53, "Protocol error:" + e.getMessage(), e);
        } catch (MalformedURLException e) {
            throw new DownloadException(9, "Bad link:" + e, e);
        } catch (UnknownHostException e) {
            throw new DownloadPauseException(50, "connect error:" + e, e);
        } catch (SocketException e) {
            throw new DownloadPauseException(50, "connect error:" + e, e);
        } catch (SocketTimeoutException e) {
            throw new DownloadPauseException(50, "connect error:" + e, e);
        } catch (FileNotFoundException e) {
            throw new DownloadException(1, "file not found:" + e, e);
        } catch (IOException e) {
            throw new DownloadPauseException(52, "IO Exception:" + e, e);
        } finally {
            // Runs on every path, including redirects and exceptions, so each hop's connection is
            // released.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    @Override
    public final void run() {
        DownloadTask downloadTask = this.mDownloadListener;
        // If the piece is already failed, paused or complete, shouldDownload has already reported
        // that, so nothing more is done.
        if (!shouldDownload()) {
            p_2.debugLog("DownloadFilePieceThread", "before downloading return");
        } else {
            while (true) {
                DownloadInfo downloadInfo = this.mDownloadInfo;
                // These checks return without any callback, because the failure, pause or success
                // was already reported or is handled elsewhere.
                if (downloadInfo.isPaused()) {
                    return;
                }
                if (downloadInfo.isFailed()) {
                    return;
                }
                DownloadPieceInfo downloadPieceInfo = this.mDownloadPieceInfo;
                if (downloadPieceInfo.isComplete()) {
                    return;
                }
                try {
                    String url;
                    if (downloadInfo.isSpeedMode()) {
                        url = downloadInfo.getAutoUrl();
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    } else {
                        url = downloadInfo.getManualUrl();
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    }
                    // A normal return means the piece finished. continue re-enters the loop, where
                    // isComplete ends the thread.
                    downloadFromUrl(url);
                    continue;
                } catch (DownloadPauseException e) {
                    // Retries only while mRetryCount is below 3, never for code 51, and only while
                    // mProtocolRetryCount is below 6. Code 53 waits 6000 ms and counts as a
                    // protocol retry. Any other code waits 3000 ms and counts toward mRetryCount.
                    if (this.mRetryCount < 3) {
                        if (51 != e.getCode() && this.mProtocolRetryCount < 6) {
                            long delay = 3000;
                            if (e.getCode() == 53) {
                                this.mProtocolRetryCount++;
                                p_2.debugLog("DownloadFilePieceThread", "threadId: " + downloadPieceInfo.getThreadId() + " :retry " + this.mProtocolRetryCount + " times and 5s: " + e.toString());
                                delay = 6000;
                            } else {
                                this.mRetryCount++;
                                p_2.debugLog("DownloadFilePieceThread", "threadId: " + downloadPieceInfo.getThreadId() + " :retry " + this.mRetryCount + " times and 3s: " + e.toString());
                            }
                            // An interrupted sleep is only logged. The retry still goes ahead.
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException ie) {
                                Logger.e("DownloadFilePieceThread", ie.toString());
                            }
                            boolean isSupportDataDownload = downloadInfo.isSupportDataDownload();
                            Context context = this.context;
                            if (context == null) {
                                Logger.e("b", "wait net type, context is null");
                            } else {
                                int networkType = DownloadUtils.getNetworkType(context);
                                p_2.debugLog("b", "wait net type: " + networkType);
                                // Pauses the piece instead of retrying only when the network type
                                // is 2 and DownloadInfo does not allow data download.
                                if (networkType != 1 && networkType != 3 && networkType == 2 && !isSupportDataDownload) {
                                    p_2.debugLog("DownloadFilePieceThread", "need to pause, supportDownload: " + isSupportDataDownload);
                                    downloadTask.onPiecePaused(downloadPieceInfo, e);
                                    return;
                                }
                            }
                            // Re-checks shared state after the wait, so a pause or failure raised
                            // by another piece stops this retry and fires its callback.
                            if (shouldDownload()) {
                                continue;
                            } else {
                                p_2.debugLog("DownloadFilePieceThread", "in retry, but pause");
                                return;
                            }
                        }
                    }
                    // Reached when the retry limits are used up or the code is 51, and the piece
                    // is reported paused with the last exception.
                    downloadTask.onPiecePaused(downloadPieceInfo, e);
                    return;
                } catch (DownloadException e) {
                    p_2.debugLog("DownloadFilePieceThread", "downloadException:" + e + " return threadId:" + downloadPieceInfo.getThreadId());
                    downloadTask.onPieceError(downloadPieceInfo, e);
                } catch (Exception e) {
                    p_2.debugLog("DownloadFilePieceThread", "otherException:" + e + " return threadId:" + downloadPieceInfo.getThreadId());
                    // Any other exception is wrapped as a DownloadException with code 7, so
                    // onPieceError always receives that type.
                    downloadTask.onPieceError(downloadPieceInfo, new DownloadException(7, e));
                }
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Includes mRetryCount but not mProtocolRetryCount.
        return StringBuildHelper.appendIntChar(new StringBuilder("DownloadFilePieceThread{mDownloadInfo=").append(this.mDownloadInfo).append(", mDownloadPieceInfo=").append(this.mDownloadPieceInfo).append(", mConfig=").append(this.mConfig).append(", mDownloadListener=").append(this.mDownloadListener).append(", mRetryCount="), this.mRetryCount, '}');
    }
}
