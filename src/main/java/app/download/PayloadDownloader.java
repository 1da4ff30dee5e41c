/*
 * Downloads the streaming metadata block of an OTA payload into one file under the download
 * directory, checks it against a SHA-256 hash taken from the package info, and can read it back
 * line by line. PayloadDownloader queues MetadataDownloadTask instances on one static
 * single-thread executor. The caller either blocks on the result or queues the task and moves on.
 * Cancellation goes through setResult, which records the first result on the downloader and passes
 * it to the stored task. There it lands in the static lastResult, which both the read loop and the
 * next download call check. markFinished clears that value once the cancelled task ends.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import app.ota.core.FileManager;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.download.DownloadResult;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.AbUpdateUtils;
import ota.UpdatePropertyInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PayloadDownloader {
    /**
     * Shared by all instances and created lazily in downloadMetadata, then recreated if shut down,
     * so metadata tasks run one at a time in the order they were submitted.
     */
    private static ExecutorService executor;
    /**
     * Set only by the sync path of downloadMetadata; setResult cancels through it.
     */
    private MetadataTask task;
    private Context context;
    private PackageListInfo packageInfo;
    /**
     * Starts as NONE; the first non-NONE value given to setResult sticks, and later sync downloads
     * return it at once.
     */
    private DownloadResult result;

    public PayloadDownloader(Context context, PackageListInfo info) {
        this.result = DownloadResult.NONE;
        this.packageInfo = info;
        this.context = context;
    }

    /**
     * Same path as buildMetadataFilePath; the nested task uses it for existence checks and
     * hashing.
     */
    static  String metadataFilePath() {
        return buildMetadataFilePath();
    }

    /**
     * Any exception is logged and swallowed, so a caller cannot tell whether the file is gone.
     */
    public static  void deleteMetadata() {
        try {
            File file = new File(buildMetadataFilePath());
            if (file.exists()) {
                FileManager.deleteRecursively(file);
            }
        } catch (Exception e) {
            Logger.warn("StreamingMetadata", "error occur while cleaning files");
        }
    }

    /**
     * Returns the file's lines in order without line terminators. An empty file gives an empty
     * list. Returns null when the file is missing or an IOException occurs while reading. Other
     * throwables are rethrown after the reader is closed.
     */
    public static  ArrayList readMetadata() {
        File file = new File(buildMetadataFilePath());
        if (!file.exists()) {
            Logger.error("StreamingMetadata", "MetadataFile filePath not exists " + buildMetadataFilePath());
            return null;
        }
        ArrayList arrayList = new ArrayList();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = br.readLine();
                String line = readLine;
                if (readLine != null) {
                    arrayList.add(line);
                } else {
                    break;
                }
            }
            // On success the reader is closed here; a close failure is only logged, and the lines
            // already read are still returned.
            try {
                br.close();
            } catch (IOException closeError) {
                Logger.error("StreamingMetadata", "BufferedReader close IOException: " + closeError.getMessage());
            }
            Logger.d("StreamingMetadata", "metadata content: " + arrayList);
            return arrayList;
        } catch (IOException e) {
            Logger.error("StreamingMetadata", "getMetadataContent IOException: " + e.getMessage());
            if (br != null) {
                try {
                    br.close();
                } catch (IOException closeError) {
                    Logger.error("StreamingMetadata", "BufferedReader close IOException: " + closeError.getMessage());
                }
            }
            return null;
        } catch (Throwable t) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException closeError) {
                    Logger.error("StreamingMetadata", "BufferedReader close IOException: " + closeError.getMessage());
                }
            }
            throw t;
        }
    }

    /**
     * The download directory, the platform separator and streamingMetadata; every read, write and
     * delete of metadata uses this one fixed name, so only one package's metadata can exist at a
     * time.
     */
    private static  String buildMetadataFilePath() {
        return StringBuildHelper.appendTwoStrings(new StringBuilder().append(FileManager.getDownloadDir()), File.separator, "streamingMetadata");
    }

    /**
     * Only the first call that moves result off NONE takes effect, and later calls return without
     * touching the task. Holding the instance lock keeps this consistent with the check-and-create
     * step in downloadMetadata.
     */
    public final synchronized void setResult(DownloadResult mResult) {
        if (this.result != DownloadResult.NONE) {
            return;
        }
        this.result = mResult;
        // The task is null until a sync download starts, and the async path never stores its task
        // here, so only a sync task is reached.
        if (this.task != null) {
            ((MetadataDownloadTask) this.task).cancel(mResult);
        }
    }

    /**
     * With sync true, the caller blocks until the task finishes and gets its result, or gets the
     * stored result without any download if setResult already ran. With sync false, a new task is
     * queued and NONE returns at once, with no outcome reported back. Any exception, including
     * interruption or a task failure surfaced by get, maps to FAILED.
     */
    public final DownloadResult downloadMetadata(boolean sync) {
        LogMessageBuilder.i("downloadMetadata sync: ", sync, "StreamingMetadata");
        try {
            synchronized (PayloadDownloader.class) {
                // The class-level lock stops concurrent downloaders from each creating an
                // executor.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
            if (sync) {
                MetadataTask syncTask;
                synchronized (this) {
                    // This is checked under the same lock as setResult, so a result set before the
                    // task exists is returned instead of starting a download.
                    if (this.result != DownloadResult.NONE) {
                        return this.result;
                    }
                    this.task = new MetadataDownloadTask(this.context, this.packageInfo);
                    syncTask = this.task;
                }
                // waits outside the lock so that setResult can still cancel the task
                return (DownloadResult) executor.submit(syncTask).get();
            }
            // Exceptions from this task are logged inside run and never surface here.
            executor.execute(new MetadataDownloadTask(this.context, this.packageInfo));
            return DownloadResult.NONE;
        } catch (Exception e) {
            Logger.warn("StreamingMetadata", "downloadMetadata Exception: " + e.getMessage());
            return DownloadResult.FAILED;
        }
    }

    /**
     * Does the ranged download itself. It is a Callable for the blocking path and a Runnable for
     * the queued path, and both end in markFinished.
     */
    private static final class MetadataDownloadTask implements MetadataTask, Runnable {
        /**
         * Static, so a cancel value set on one task is seen by whichever task next enters
         * download; NONE means no cancel is pending.
         */
        private static DownloadResult lastResult = DownloadResult.NONE;
        /**
         * Becomes true on cancel or on finish, after which further cancel calls are ignored.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private Context context;
        private PackageListInfo info;

        public MetadataDownloadTask(Context context, PackageListInfo info) {
            this.info = info;
            this.context = context;
        }

        /**
         * If this task was cancelled and the cancel value is still pending, the value is cleared
         * so the next task starts fresh. The task is then marked done so a late cancel cannot set
         * a new value. Example: cancel(PAUSED_WAIT_WIFI) sets cancelled and lastResult, the read
         * loop stops, download returns PAUSED_WAIT_WIFI, and this resets lastResult to NONE.
         */
        private void markFinished() {
            synchronized (MetadataDownloadTask.class) {
                if (lastResult != DownloadResult.NONE && this.cancelled.get()) {
                    lastResult = DownloadResult.NONE;
                }
                this.cancelled.set(true);
            }
        }

        /**
         * Reads the whole file into memory and compares its SHA-256 hex, ignoring case, with the
         * hash in the first extra param, given as metadata_hash:<hex> or :<hex>. Returns false if
         * the file is missing, larger than Integer.MAX_VALUE bytes or unreadable, or if the param
         * is malformed or does not match.
         */
        public static boolean verifyMetadataFile(PackageListInfo info) {
            int readByte;
            File file = new File(PayloadDownloader.metadataFilePath());
            if (!file.exists()) {
                Logger.error("MetadataDownloadTask", "verifyMetadataFile filePath not exists " + PayloadDownloader.metadataFilePath());
                return false;
            }
            byte[] expectedMetadataBytes = new byte[1024];
            byte[] metadataBytes;
            FileInputStream fileInputStream = null;
            try {
                if (file.length() > 2147483647L) {
                    Logger.error("MetadataDownloadTask", "MetadataFile file bigger than 2G ");
                    return false;
                }
                long expectedMetadataSize = file.length();
                metadataBytes = new byte[((int) expectedMetadataSize)];
                Logger.i("MetadataDownloadTask", "verify metadata File length: " + expectedMetadataSize);
                fileInputStream = new FileInputStream(file);
                int offset = 0;
                while (true) {
                    // Reads in 1024-byte chunks and copies each into metadataBytes at the running
                    // offset.
                    int read = fileInputStream.read(expectedMetadataBytes);
                    readByte = read;
                    if (read == -1) {
                        break;
                    }
                    Logger.d("MetadataDownloadTask", "fileInputStream readLength: " + readByte);
                    System.arraycopy(expectedMetadataBytes, 0, metadataBytes, offset, readByte);
                    offset += readByte;
                }
            } catch (Exception e) {
                Logger.error("MetadataDownloadTask", "verifyMetadataFile Exception: " + e.getMessage());
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException closeError) {
                        Logger.error("MetadataDownloadTask", "FileInputStream close IOException: " + closeError.getMessage());
                    }
                }
                return false;
            } catch (Throwable t) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException closeError) {
                        Logger.error("MetadataDownloadTask", "FileInputStream close IOException: " + closeError.getMessage());
                    }
                }
                throw t;
            }
            try {
                fileInputStream.close();
            } catch (IOException closeError) {
                Logger.error("MetadataDownloadTask", "FileInputStream close IOException: " + closeError.getMessage());
            }
            String expectedMetadataSizeStr = info.extraParams.get(0);
            // split drops trailing empty strings, so metadata_hash: with no value yields one part
            // and is rejected; a:b:c yields three parts and is rejected too.
            String[] key_value = expectedMetadataSizeStr.split(":");
            if (key_value.length != 2) {
                Logger.error("MetadataDownloadTask", "ota streaming extra params params is error: " + expectedMetadataSizeStr);
                return false;
            } else if (!TextUtils.isEmpty(key_value[0]) && !key_value[0].equals("metadata_hash")) {
                Logger.error("MetadataDownloadTask", "ota streaming extra params params is error: " + expectedMetadataSizeStr);
                return false;
            } else {
                String metadataBytesHash = OtaCommonUtil.sha256Hex(metadataBytes);
                if (TextUtils.isEmpty(metadataBytesHash) || TextUtils.isEmpty(key_value[1]) || !metadataBytesHash.equalsIgnoreCase(key_value[1])) {
                    Logger.error("MetadataDownloadTask", "realHash: " + metadataBytesHash + ",  metadataHash: " + key_value[1]);
                    return false;
                }
                return true;
            }
        }

        /**
         * Only the first cancel on a task records its value in the shared lastResult; a cancel
         * after the task was already cancelled or finished is logged and ignored.
         */
        public final void cancel(DownloadResult mResult) {
            synchronized (MetadataDownloadTask.class) {
                if (!this.cancelled.get()) {
                    this.cancelled.set(true);
                    lastResult = mResult;
                } else {
                    Logger.d("MetadataDownloadTask", "receive cancel but already cancel or metadataDownloadTask end");
                }
            }
        }

        /**
         * Loops only to reconnect after an exception. Every other path
         * returns. An existing file of the right size with a valid hash is reused without any
         * network access.
         */
        public final DownloadResult download() throws Exception {
            // A pending cancel value is returned straight away, before any file or network work.
            DownloadResult currentResult = lastResult;
            if (currentResult != DownloadResult.NONE) {
                return currentResult;
            }
            // The offset and length of the metadata range within the remote payload come from the
            // streaming property named metadata; without it the download fails.
            UpdatePropertyInfo metadataProperty = AbUpdateUtils.parseStreamingProperty(this.info, "metadata");
            if (metadataProperty == null) {
                return DownloadResult.FAILED;
            }
            long offset = metadataProperty.getOffset();
            long payloadMetadataSize = metadataProperty.getLength();
            // the retry counter is shared by every connection of this call
            int numConnectRetry = 3;
            while (true) {
                File file = new File(PayloadDownloader.metadataFilePath());
                if (file.exists()) {
                    // A file of the expected size with a valid hash ends the call with SUCCESS.
                    // Any other existing file is deleted, so writing starts from an empty file.
                    if (file.length() == payloadMetadataSize && verifyMetadataFile(this.info)) {
                        return DownloadResult.SUCCESS;
                    }
                    FileManager.deleteRecursively(file);
                }
                // After the delete above the file normally no longer exists, so this compares free
                // space under the OTA base directory with the full metadata size.
                if (OtaCommonUtil.getAvailableStorage(FileManager.getOtaBaseDir()) < payloadMetadataSize && !file.exists()) {
                    Logger.warn("MetadataDownloadTask", " sd card space not enough, require " + payloadMetadataSize);
                    return DownloadResult.FAILED_NO_SPACE;
                }
                if (!file.exists()) {
                    boolean createFileSuccess = file.createNewFile();
                    LogMessageBuilder.i("create download file, success=", createFileSuccess, "MetadataDownloadTask");
                }
                URL url = null;
                try {
                    url = new URL(metadataProperty.getFilePath());
                } catch (MalformedURLException e) {
                    // an invalid address leaves the connection unset
                }
                HttpURLConnection connection = null;
                if (url != null) {
                    try {
                        HttpURLConnection openedConnection = (HttpURLConnection) url.openConnection();
                        // A timeout throws inside the try below and goes through the same retry
                        // handling as any other exception.
                        openedConnection.setConnectTimeout(10000);
                        openedConnection.setReadTimeout(30000);
                        connection = openedConnection;
                    } catch (IllegalArgumentException e) {
                        Logger.d("MetadataDownloadTask", "create connection IllegalArgumentException:" + e.toString());
                    } catch (IOException e) {
                        StringBuilder sb = new StringBuilder("create connection IOException:");
                        StringBuildHelper.logIOException(e, sb, "MetadataDownloadTask");
                    }
                }
                // A bad URL or a failure to open the connection ends the call without retrying.
                if (connection == null) {
                    Logger.d("MetadataDownloadTask", " download fail, connection==null");
                    return DownloadResult.PAUSED_NETWORK_ERR;
                }
                InputStream is = null;
                RandomAccessFile raf = null;
                try {
                    connection.setRequestMethod("GET");
                    // The range end is inclusive: offset 1000 and size 500 give bytes=1000-1499,
                    // exactly 500 bytes.
                    connection.setRequestProperty("RANGE", "bytes=" + offset + "-" + ((payloadMetadataSize + offset) - 1));
                    connection.setRequestProperty("Content-type", "application/octet-stream");
                    connection.connect();
                    long leftLength = connection.getContentLengthLong();
                    Logger.d("MetadataDownloadTask", "leftLength=" + leftLength);
                    // The server must report exactly the requested length. Any other length, such
                    // as a full response that ignores the range, fails.
                    if (payloadMetadataSize != leftLength) {
                        Logger.warn("MetadataDownloadTask", " download fail,payloadMetadataSize != leftLength");
                        // Fails without retrying. The finally block still closes and disconnects.
                        return DownloadResult.FAILED;
                    }
                    // rws writes each chunk's content and metadata to storage synchronously; the
                    // file is fresh, so writing starts at byte 0.
                    raf = new RandomAccessFile(file, "rws");
                    Logger.d("MetadataDownloadTask", "RandomAccessFile mode remove d, modified to rws");
                    is = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    Logger.i("MetadataDownloadTask", "payloadMetadata before while");
                    int read = 0;
                    // The loop also ends early once a cancel sets lastResult, which leaves a
                    // partial file in place.
                    while (lastResult == DownloadResult.NONE && (read = is.read(buffer, 0, buffer.length)) != -1) {
                        raf.write(buffer, 0, read);
                        // Removing the file mid-download, for example through deleteMetadata,
                        // stops the download.
                        if (!file.exists()) {
                            return DownloadResult.FAILED_FILE_DELETE;
                        }
                        int netWaitType = OtaCommonUtil.getSupportMobileMode(this.context);
                        // While the mobile-mode check is non-zero, each chunk uses up one retry.
                        // With the counter at 3 and that state throughout, the third chunk ends
                        // the call with a pause: PAUSED_WAIT_WIFI for 1, PAUSED_WAIT_NETWORK
                        // otherwise. Retries already spent by earlier exceptions make this happen
                        // sooner.
                        if (netWaitType != 0 && --numConnectRetry == 0) {
                            if (netWaitType == 1) {
                                return DownloadResult.PAUSED_WAIT_WIFI;
                            }
                            return DownloadResult.PAUSED_WAIT_NETWORK;
                        }
                    }
                    Logger.i("MetadataDownloadTask", "run out of  while readed = [" + read + "]");
                } catch (Exception e) {
                    Logger.warn("MetadataDownloadTask", " download exception " + e.toString());
                    // A non-zero mode spends one retry and reconnects until the counter reaches
                    // zero. A zero mode sleeps 5 s and reconnects without spending a retry, so in
                    // that mode this path repeats for as long as exceptions occur.
                    int netWaitType = OtaCommonUtil.getSupportMobileMode(this.context);
                    if (netWaitType != 0) {
                        if (--numConnectRetry == 0) {
                            Logger.error("MetadataDownloadTask", "netWaitType=" + netWaitType);
                            if (netWaitType == 1) {
                                return DownloadResult.PAUSED_WAIT_WIFI;
                            }
                            return DownloadResult.PAUSED_WAIT_NETWORK;
                        }
                        Logger.d("MetadataDownloadTask", "try other times!");
                    } else {
                        Logger.d("MetadataDownloadTask", "network connected but download exception, retry in 5s, numConnectRetry=" + 3);
                        Thread.sleep(5000);
                    }
                    // The finally block closes the streams and disconnects before the loop
                    // restarts, and the next pass deletes the partial file unless it already
                    // matches size and hash.
                    continue;
                } finally {
                    Logger.d("MetadataDownloadTask", "finally disconnect the connection!");
                    // Runs on every exit from the try, including the early returns inside the read
                    // loop.
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException closeError) {
                            StringBuilder sb = new StringBuilder(" close raf ioException,");
                            StringBuildHelper.logIOException(closeError, sb, "MetadataDownloadTask");
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException closeError) {
                            StringBuilder sb = new StringBuilder(" close is ioException,");
                            StringBuildHelper.logIOException(closeError, sb, "MetadataDownloadTask");
                        }
                    }
                    connection.disconnect();
                }
                // A cancel value that arrived during reading is returned as is. Otherwise the
                // finished file must match the size and hash, or it is deleted and the call fails.
                DownloadResult finalResult = lastResult;
                if (finalResult == DownloadResult.NONE) {
                    if (file.length() == payloadMetadataSize && verifyMetadataFile(this.info)) {
                        Logger.d("MetadataDownloadTask", " download metadata successfully");
                        return DownloadResult.SUCCESS;
                    }
                    FileManager.deleteRecursively(file);
                    finalResult = DownloadResult.FAILED;
                }
                return finalResult;
            }
        }

        /**
         * Used by the blocking path; the result and any exception reach the caller through
         * Future.get, and markFinished runs either way.
         */
        @Override
         public final DownloadResult call() throws Exception {
            DownloadResult result;
            try {
                result = download();
                return result;
            } finally {
                markFinished();
            }
        }

        /**
         * Used by the queued path; the result is discarded and exceptions are only logged.
         */
        @Override
         public final void run() {
            try {
                download();
            } catch (Exception e) {
                Logger.warn("MetadataDownloadTask", "downloadMetadata Exception: " + e.getMessage());
            } finally {
                markFinished();
            }
        }
    }

    /**
     * Callable yielding a DownloadResult; this is the type held in task and submitted to the
     * executor.
     */
    public interface MetadataTask extends Callable<DownloadResult> { }
}
