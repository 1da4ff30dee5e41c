// Stand-in for the device's update_engine service ("android.os.UpdateEngineService", reached through
// android.os.UpdateEngine). It applies an A/B payload plainly: it reads the payload bytes named by
// the url/offset/size, checks them against the FILE_SIZE / FILE_HASH headers, and reports
// progress and the result back through the same IUpdateEngineCallback the real engine uses. No
// partition is written. A host (e.g. the Robolectric run) registers an instance as the service.
package updateengine;

import android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Runs each applyPayload on its own worker thread. The worker parses the headers, reads up to size
 * bytes after offset while hashing them, and pushes status and progress to the bound callbacks
 * through setStatus. It then makes one complete call with the result code. suspend, resume and
 * cancel only flip volatile flags that the worker polls.
 */
public class UpdateEngineStandIn extends IUpdateEngine.Stub {
    public static final String SERVICE_NAME = "android.os.UpdateEngineService";

    // android.os.UpdateEngine.UpdateStatusConstants
    public static final int IDLE = 0;
    public static final int DOWNLOADING = 3;
    public static final int VERIFYING = 4;
    public static final int FINALIZING = 5;
    public static final int UPDATED_NEED_REBOOT = 6;

    // android.os.UpdateEngine.ErrorCodeConstants
    public static final int SUCCESS = 0;
    public static final int DOWNLOAD_TRANSFER_ERROR = 9;
    public static final int PAYLOAD_HASH_MISMATCH_ERROR = 10;
    public static final int PAYLOAD_SIZE_MISMATCH_ERROR = 11;
    public static final int USER_CANCELED = 48;

    private final ArrayList<IUpdateEngineCallback> callbacks = new ArrayList<>();
    private volatile int status = IDLE;
    private volatile float progress;
    private volatile boolean cancelled;
    private volatile boolean suspended;
    private volatile boolean switchSlotOnReboot;
    private Thread worker;

    public int getStatus() {
        return status;
    }

    public boolean isSwitchSlotOnReboot() {
        return switchSlotOnReboot;
    }

    @Override
    public synchronized boolean bind(IUpdateEngineCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // like update_engine, a newly bound client is told the current status at once
        try {
            callback.onStatusUpdate(status, progress);
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean unbind(IUpdateEngineCallback callback) {
        return callbacks.remove(callback);
    }

    @Override
    public synchronized void applyPayload(String url, long offset, long size, String[] headers) {
        if (worker != null && worker.isAlive()) {
            throw new IllegalStateException("An update is already in progress");
        }
        cancelled = false;
        suspended = false;
        worker = new Thread(() -> apply(url, offset, size, headers), "UpdateEngineStandIn");
        worker.start();
    }

    @Override
    public void applyPayloadFd(ParcelFileDescriptor pfd, long offset, long size, String[] headers) {
        // Unlike update_engine, which applies a payload read from the given descriptor, this stub
        // throws on every call.
        throw new UnsupportedOperationException("applyPayloadFd");
    }

    private void apply(String url, long offset, long size, String[] headers) {
        long fileSize = -1;
        String fileHash = null;
        for (String header : headers) {
            if (header.startsWith("FILE_SIZE=")) {
                fileSize = Long.parseLong(header.substring("FILE_SIZE=".length()).trim());
            } else if (header.startsWith("FILE_HASH=")) {
                fileHash = header.substring("FILE_HASH=".length()).trim();
            } else if (header.startsWith("SWITCH_SLOT_ON_REBOOT=")) {
                switchSlotOnReboot = "1".equals(header.substring("SWITCH_SLOT_ON_REBOOT=".length()).trim());
            }
        }
        int result;
        try (InputStream in = open(url)) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            long read = 0;
            setStatus(DOWNLOADING, 0f);
            while (read < size) {
                while (suspended && !cancelled) {
                    Thread.sleep(50);
                }
                if (cancelled) {
                    break;
                }
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - read));
                if (n < 0) {
                    break;
                }
                sha256.update(buffer, 0, n);
                read += n;
                setStatus(DOWNLOADING, (float) read / size);
            }
            if (cancelled) {
                result = USER_CANCELED;
            } else if (read != size || (fileSize >= 0 && fileSize != read)) {
                result = PAYLOAD_SIZE_MISMATCH_ERROR;
            } else {
                setStatus(VERIFYING, 0f);
                String hash = Base64.encodeToString(sha256.digest(), Base64.NO_WRAP);
                setStatus(VERIFYING, 1f);
                if (fileHash != null && !fileHash.equals(hash)) {
                    result = PAYLOAD_HASH_MISMATCH_ERROR;
                } else {
                    setStatus(FINALIZING, 0f);
                    setStatus(FINALIZING, 1f);
                    result = SUCCESS;
                }
            }
        } catch (Exception e) {
            result = DOWNLOAD_TRANSFER_ERROR;
        }
        if (result == SUCCESS) {
            setStatus(UPDATED_NEED_REBOOT, 1f);
        } else {
            setStatus(IDLE, 0f);
        }
        complete(result);
    }

    private static InputStream open(String url) throws Exception {
        if (url.startsWith("file://")) {
            return new FileInputStream(new java.io.File(java.net.URI.create(url)));
        }
        return new URL(url).openStream();
    }

    private void setStatus(int newStatus, float newProgress) {
        status = newStatus;
        progress = newProgress;
        for (IUpdateEngineCallback callback : snapshot()) {
            try {
                callback.onStatusUpdate(newStatus, newProgress);
            } catch (RemoteException ignored) {
                // a client that went away is skipped
            }
        }
    }

    private void complete(int errorCode) {
        for (IUpdateEngineCallback callback : snapshot()) {
            try {
                callback.onPayloadApplicationComplete(errorCode);
            } catch (RemoteException ignored) {
                // a client that went away is skipped
            }
        }
    }

    private synchronized ArrayList<IUpdateEngineCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }

    @Override
    public void suspend() {
        suspended = true;
    }

    @Override
    public void resume() {
        suspended = false;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void resetStatus() {
        if (worker != null && worker.isAlive()) {
            throw new IllegalStateException("Cannot reset while an update is in progress");
        }
        status = IDLE;
        progress = 0f;
    }

    /**
     * The metadata file name is ignored here, whereas update_engine checks the metadata before
     * marking the slot switch.
     */
    @Override
    public void setShouldSwitchSlotOnReboot(String metadataFilename) {
        switchSlotOnReboot = true;
    }

    @Override
    public void resetShouldSwitchSlotOnReboot() {
        switchSlotOnReboot = false;
    }

    @Override
    public boolean verifyPayloadApplicable(String metadataFilename) {
        // Only checks that the file exists, where update_engine parses and checks the payload
        // metadata.
        return new java.io.File(metadataFilename).isFile();
    }

    /**
     * Ignores both arguments, where update_engine works out how much space the payload needs.
     */
    @Override
    public long allocateSpaceForPayload(String metadataFilename, String[] headers) {
        // 0 means enough space is available
        return 0;
    }

    /**
     * Reports SUCCESS at once through the given callback without doing any cleanup work, unlike
     * update_engine.
     */
    @Override
    public void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) {
        try {
            callback.onPayloadApplicationComplete(SUCCESS);
        } catch (RemoteException ignored) {
            // a client that went away is skipped
        }
    }
}
