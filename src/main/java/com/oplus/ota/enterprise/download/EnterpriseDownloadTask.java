/*
 * Downloads an enterprise OTA package over HTTP into a temp file in the OTA download directory,
 * resuming from the recorded offset with a Range request and renaming the finished file to
 * "otapackage" plus the URL's suffix. call() runs the transfer as a Callable, retrying
 * connections, writing chunks through a RandomAccessFile, reporting progress through the callback,
 * and returning a Result that names success, failure or the kind of pause. cancel() and pause()
 * set flags that the read loop checks through shouldContinue(), so a running call() stops after
 * its current chunk. The EnterpriseDownloadInfo object is shared state: call() rereads url, sizes
 * and mode on each retry and writes progress, status and the final path back.
 */
package com.oplus.ota.enterprise.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import app.enterprise.db.EnterpriseDbUtil;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.remote.IDownloadInfoCallback;
import app.ota.core.FileManager;
import ota.enterprise.OtaFileManager;

/**
 * call() returns a Result constant typed as Object, so callers cast the value they get from the
 * Callable.
 */
public class EnterpriseDownloadTask implements Callable {
    private static final String TAG = "EnterpriseDownloadTask";

    /**
     * Set by cancel() or pause() on other threads and read by shouldContinue() inside the read
     * loop; after the loop, call() checks them in the order cancelled, paused, autoJobPaused to
     * pick the Result.
     */
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean autoJobPaused = false;
    /**
     * Shared with the callback; call() rereads totalSize, downloadedSize and url at the top of
     * every retry so changes made between attempts take effect.
     */
    private EnterpriseDownloadInfo info; // url, file path, progress...
    private Context context;
    private IDownloadInfoCallback callback;

    public enum Result {
        SUCCESS,
        FAILED,
        FAILED_NO_SPACE,
        FAILED_FILE_DELETE,
        PAUSED_NETWORK_ERR,
        CANCELED,
        PAUSED_MANUAL,
        PAUSED_WAIT_WIFI,
        PAUSED_WAIT_NETWORK,
        PAUSED_AUTO_JOB,
    }

    public EnterpriseDownloadTask(Context context, EnterpriseDownloadInfo downloadInfo, IDownloadInfoCallback callback) {
        this.info = downloadInfo;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Thread interruption stops the transfer the same way the three flags do, but it yields no
     * pause Result of its own.
     */
    private boolean shouldContinue() {
        boolean isInterrupt = Thread.currentThread().isInterrupted();
        return !isInterrupt && !cancelled && !paused && !autoJobPaused;
    }

    /**
     * Only flags the task and resets the recorded progress; the running read loop notices at its
     * next chunk and call() then returns CANCELED. The partial file is left in place until
     * deleteDownloadFile() is called.
     */
    public void cancel() {
        Logger.d(TAG, "receive cancel request");
        cancelled = true;
        info.downloadedSize = 0;
        info.status = 9;
    }

    public void deleteDownloadFile() {
        File f = new File(info.filePath);
        if (f.exists()) {
            boolean b = f.delete();
            Logger.d(TAG, "delete downloaded file " + info.filePath + ", result=" + b);
        }
    }

    /**
     * Returns null on a malformed URL or when opening fails, which call() turns into
     * PAUSED_NETWORK_ERR. Timeouts are 10 s to connect and 30 s per read.
     */
    public HttpURLConnection createConnection(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return null;
        }

        try {
            HttpURLConnection connection =  (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            return connection;
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "create connection IllegalArgumentException:" + e.toString());
            return null;
        } catch(IOException e) {
           Logger.d(TAG, "create connection IOException:" + e.toString());
           return null;
        }

    }

    @Override
    public Object call() throws IOException, InterruptedException {
        // Fixed temp name in the download directory, shared by every run so a later run can resume
        // from the bytes already written.
        File tempFile = new File(OtaFileManager.getDownloadDir() + OtaFileManager.fileSeparator + "enterprise_update.ota");
        // The free-space check is skipped when the temp file already exists, so a resumed download
        // never fails with FAILED_NO_SPACE.
        if(tempFile.exists() || (FileManager.getAvailableSize(OtaFileManager.getDownloadDir()) >= info.totalSize)) {
            long num = info.downloadedSize;
            if(num == 0 && tempFile.exists()) {
                //download from start, check if any file exist
                Logger.important(TAG, "residual file from last download:" + tempFile.getAbsolutePath());
            }
            info.filePath = OtaFileManager.getDownloadDir();
            Logger.important(TAG, "temp-file :" + OtaFileManager.getDownloadDir());
            Logger.important(TAG, "temp-file.getAbsolutePath :" + tempFile.getAbsolutePath());
            // Retries left when the download fails although the network is connected
            int numConnectRetry = 4;
            int numRetry = 3;
            long size;
            long downloadedSize;
            while (true) {
                //read info everytime, in case info updated
                size = info.totalSize;
                downloadedSize = info.downloadedSize;
                String urlStr = info.url;
                // Opened before the file is created, so the temp file may exist even when the
                // attempt then returns PAUSED_NETWORK_ERR.
                HttpURLConnection connection = createConnection(urlStr);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Logger.important(TAG, "set normal download speed; url=" + urlStr);

                if(!tempFile.exists()) {
                    boolean res = tempFile.createNewFile();
                    LogMessageBuilder.logBoolean("create download file, success=",res,TAG);
                }
                if (connection == null) {
                    Logger.d(TAG, " download fail, connection==null");
                    return Result.PAUSED_NETWORK_ERR;
                }
                RandomAccessFile raf = null;
                InputStream in = null;
                try {
                    connection.setRequestMethod("GET");
                    // Resume offset is the smaller of the bytes on disk and the recorded progress.
                    // Example: 500 bytes on disk, 800 recorded, so the request is "bytes=500-" and
                    // downloadedSize drops to 500.
                    long rangeStart = Math.min(tempFile.length(), downloadedSize);
            
                    String rangeValue = "bytes=" + rangeStart + "-";
                    if (downloadedSize > rangeStart) {
                        downloadedSize = rangeStart;
                        Logger.important(TAG, "something happened to donwloaded file, change downloaded size to 0.");
                    }
                    Logger.d(TAG, " rangeValue is:" + rangeValue + " rangeStart:" + rangeStart);
                    connection.setRequestProperty("RANGE", rangeValue);
                    connection.setRequestProperty("Content-type", "application/octet-stream");
                    connection.connect();
                    // getContentLength() gives -1 when the server sends no length or it exceeds
                    // Integer.MAX_VALUE, which this branch and the 2G check below rely on.
                    int leftLength = connection.getContentLength();
                    if (leftLength < 0) {
                        // no length from the server; the file may already be complete
                        Logger.d(TAG, " leftLength < 0: file length:" + tempFile.length() + " download size is:" + downloadedSize);
                        // With no length but recorded size, progress and file length all equal,
                        // the earlier run already finished and only the rename is left. If the
                        // rename fails, control falls through to the size check.
                        if (size == downloadedSize && tempFile.length() == downloadedSize) {
                            Logger.d(TAG, " download okay,download successfully");
                            String fileName = info.url;
                            // The suffix is taken from the URL from its last '.' on, so
                            // ".../pkg.zip" yields "otapackage.zip" beside the temp file.
                            String fileSuffix = fileName.substring(fileName.lastIndexOf('.'));
                            File toFile = new File(tempFile.getParent() + File.separator + "otapackage" + fileSuffix);
                            Logger.d(TAG, "Target File:" + toFile.getAbsolutePath());
                            info.filePath = toFile.getAbsolutePath();
                            if(!toFile.exists()) {
                                if(toFile.createNewFile()) {
                                    boolean isRename = tempFile.renameTo(toFile);
                                    if(isRename) {
                                        return Result.SUCCESS;
                                    }
                                }
                            } else {
                                boolean isRename = tempFile.renameTo(toFile);
                                if(isRename) {
                                    return Result.SUCCESS;
                                }
                            }

                        }
                    }
                    Logger.d(TAG, "size =" + size + "; leftLength=" + leftLength + "; downloadedSize=" + downloadedSize);
                    if (size >= Integer.MAX_VALUE && leftLength < 0) {
                        // if the package is bigger than 2G then leftLength may be negative.
                        Logger.important(TAG, "the left size of package bigger than 2G, skip leftLength check");
                    } else {
                        // The remaining length plus the resume offset must equal the expected
                        // total. Example: total 1000, offset 400, server reports 600, so the
                        // download proceeds; any other value costs one numRetry and starts a new
                        // attempt.
                        if (size != (leftLength + downloadedSize)) {
                            Logger.important(TAG, " download fail,size != leftLength + downloadedSize");
                            numRetry--;
                            // The third mismatch treats the package as changed: old files and
                            // stored records are wiped and the result is FAILED.
                            if (numRetry == 0) {//download fail for 3 times, consider it as package changed
                                Logger.important(TAG, "Package changed deleteOTAFile and  deleteItem");
                                OtaFileManager.deleteOldOtaFile(context);
                                EnterpriseDbUtil.clearData(context);
                                return Result.FAILED;
                            }
                            //download after restart and the size does not match, reset the size in record
                            if (info.downloadedSize == 0 && info.totalSize != leftLength) {
                                Logger.important(TAG, "package does not match!! Reset");
                                info.totalSize = leftLength;
                                EnterpriseDbUtil.setPackageSize(context, leftLength);
                                EnterpriseDbUtil.setTotalSize(context, leftLength);
                            }
                            // continue still runs the finally block, so the connection is closed
                            // before the next attempt.
                            continue;
                        }
                    }
                    // "rws" writes content and metadata to storage on every write; setLength
                    // preallocates the full size and seek places writing at the resume offset.
                    raf = new RandomAccessFile(tempFile, "rws");
                    Logger.d(TAG, "RandomAccessFile mode remove d, modified to rws");
                    raf.setLength(size);
                    raf.seek(rangeStart);
                    in = connection.getInputStream();
                    int readed = 0;
                    long lastSaved = 0;
                    byte[] buffer = new byte[4096];
                    Logger.i(TAG, "before while");
                    while (shouldContinue() && (readed = in.read(buffer, 0,
                            buffer.length)) != -1) {
                        raf.write(buffer, 0, readed);
                        downloadedSize += readed;
                        lastSaved += readed;
                        info.status = 2;
                        // Inform the caller of the current download status
                        if ((lastSaved >= size*0.005 || lastSaved >= 1024 * 1024) && shouldContinue()) {
                            info.downloadedSize = downloadedSize;
                            callback.notifyDownloadInfo(info);// save downloadsize
                            lastSaved = 0;
                        }
                        // The file being removed mid-transfer ends the task at once; the finally
                        // block still closes the streams.
                        if (!tempFile.exists()) {
                            return Result.FAILED_FILE_DELETE;
                        }
                        // Checked after every chunk. A disallowed network uses up the shared
                        // numRetry with a 1 s wait; the loop keeps reading while budget remains.
                        int instantType = checkNetworkType();
                        if (instantType != 0) {
                            // Network not usable for download, try again after 1s
                            if ((--numRetry) == 0) {
                                return instantType == 1 ? Result.PAUSED_WAIT_WIFI
                                        : Result.PAUSED_WAIT_NETWORK;
                            }
                            Logger.d(TAG, "network disconnected");
                            Thread.sleep(1000L); 
                        }
                    }
                    Logger.i(TAG, "run out of  while readed = [" + readed + "]");
                    // Reached on end of stream or when shouldContinue() turns false; the flags
                    // below tell which.
                    break;
                } catch (Exception e) {
                    Logger.d(TAG, " download exception " + e.toString());
                    // A disallowed network spends numRetry with a 1 s wait; a usable one spends
                    // numConnectRetry with a 5 s wait. After either wait the while loop opens a
                    // new connection. Thread.sleep can throw InterruptedException out of call().
                    int netWaitType = checkNetworkType();
                    if (netWaitType != 0) {
                        if (--numRetry == 0) {
                            Logger.warn(TAG, "netWaitType=" + netWaitType);
                            return netWaitType == 1 ? Result.PAUSED_WAIT_WIFI
                                    : Result.PAUSED_WAIT_NETWORK;
                        }
                        Logger.d(TAG,"try other times!");
                        Thread.sleep(1000L);
                    } else {
                        if ((--numConnectRetry) == 0) {
                            Logger.d(TAG,
                                    "network connected but download exception, do not retry anymore");
                            return Result.PAUSED_NETWORK_ERR;
                        }
                        Logger.d(TAG,
                                "network connected but download exception, retry in 5s, numConnectRetry="
                                + numConnectRetry);
                        Thread.sleep(1000 * 5L);
                    }
                } finally {
                    Logger.d(TAG,"finally disconnect the connection!");
                    if (raf != null) {
                        try{
                            raf.close();
                         }catch(IOException ioException){
                             Logger.d(TAG," close raf ioException," + ioException.toString());
                         }
                    }
                    if (in != null) {
                        try{
                           in.close();
                        }catch(IOException ioException){
                            Logger.d(TAG," close is ioException,"+ioException.toString());
                        }
                    }
                    connection.disconnect();
                }
            }
            Logger.d(TAG, "mCancled=" + cancelled + ", mPaused="
                    + paused + ", mAutoJobPaused " + autoJobPaused);
            if (cancelled) {
                return Result.CANCELED;
            } else if (paused) {
                return Result.PAUSED_MANUAL;
            } else if (autoJobPaused) {
                Logger.d(TAG, "Auto job pause!");
                return Result.PAUSED_AUTO_JOB;
            }
            // Saved before the final check, so a stream that ended early keeps its real progress
            // for the next resume even though the result is FAILED.
            info.downloadedSize = downloadedSize;

            // Success needs both the counted bytes and the on-disk length to match the total; a
            // short stream ends as FAILED.
            if ((size == downloadedSize) && (tempFile.length() == downloadedSize)) {
                Logger.d(TAG, " download okay,download successfully ,downloadedSize = " + downloadedSize);
                String fileName = info.url;
                String fileSuffix = fileName.substring(fileName.lastIndexOf('.'));
                File toFile = new File(tempFile.getParent() + File.separator + "otapackage" + fileSuffix);
                Logger.d(TAG," to file is:" + toFile.getAbsolutePath());
                info.filePath = toFile.getAbsolutePath();
                // An existing target is replaced by renameTo; a failed create or rename ends as
                // FAILED with the temp file kept.
                if(!toFile.exists()) {
                    boolean isCreated = toFile.createNewFile();
                    if(isCreated) {
                        boolean isRename = tempFile.renameTo(toFile);
                        if(isRename) {
                            Logger.d(TAG, " create and rename ok");
                            return Result.SUCCESS;
                        }
                    }
                } else {
                    Logger.d(TAG," toFile exist");
                    boolean isRename = tempFile.renameTo(toFile);
                    if(isRename) {
                        Logger.d(TAG, " rename ok ");
                        return Result.SUCCESS;
                    }
                }

            }
            return Result.FAILED;
        } else {
            Logger.important(TAG,  " sd card space not enough, require " + info.downloadedSize);
            return Result.FAILED_NO_SPACE;
        }
    }

    public EnterpriseDownloadInfo getDownloadInfo() {
        return info;
    }

    // 0: download allowed, 1: wait for wifi, 2: wait for network
    public int checkNetworkType() {
        ConnectivityManager networkInfo = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = networkInfo.getActiveNetworkInfo();
        int network;
        // No active or available network is coded 0 here, which is not a wifi or mobile code, so
        // it ends in the final branch.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            network = 0;
        } else {
            switch (networkinfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                network = 1;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                String mWapName = networkinfo.getExtraInfo();
                // These two wap names get code 3, which falls to the final branch like wimax and
                // unknown types.
                if ("uniwap".equals(mWapName) || "3gwap".equals(mWapName)) {
                    network = 3;
                    break;
                }
                network = 2;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                network = 4;
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                network = 6;
                break;
            default:
                network = 5;
            }
        }
        if (network == 1 || network == 6) {
            return 0;
        } else if (network == 2) {
            if (info.downloadMode == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (info.downloadMode == 0) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * An auto-job pause is only recorded when no manual pause is set, and a manual pause does not
     * override an auto-job pause. Example: paused already true, pause(true) keeps paused true and
     * autoJobPaused false. Either way the status becomes 3.
     */
    public void pause(boolean isAutoJob) {
        boolean sholdPauseDueToJob = isAutoJob && !paused;
        if (sholdPauseDueToJob) {
            Logger.d(TAG, "pause is due to job!");
            autoJobPaused = true;
            paused = false;
        } else if (!autoJobPaused) {
            Logger.d(TAG, "pause is due to other!");
            paused = true;
            autoJobPaused = false;
        }
        info.status = 3;
    }
}
