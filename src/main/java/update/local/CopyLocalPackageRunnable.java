/*
 * Copies a local update package, given as a file path or a content URI, into the local update
 * directory and reports an integer result code to a Handler. run() holds a partial wake lock and
 * branches on whether virtual A/B is enabled. It skips the copy for three special package names;
 * otherwise it calls copyToLocal, which retries and checks the copy's certificate. On virtual A/B
 * the package metadata is verified again after the copy, and a failure turns the result into -105.
 * Each branch that returns normally sends exactly one result before the lock is released.
 */
package update.local;

import app.download.StringBuildHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import app.ota.core.OtaPackageVerifier;
import app.ota.core.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ota.util.Logger;
import ota.util.LogMessageBuilder;
import docfile.ContentUriInfo;
import ota.AbUpdateUtils;
import app.prefs.DefaultPrefStore;
import ota.strategy.OtaStrategy;
import com.oplus.common.OtaCommonUtil;

public final class CopyLocalPackageRunnable implements Runnable {

    private Context context;
    /**
     * Created and acquired at the start of run() and released and reset to null in its finally
     * block, so a reused instance gets a fresh lock on each run.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Either a filesystem path or a content URI string; copyToLocal tries it as a File first and
     * falls back to parsing it as a Uri.
     */
    private String packagePath;
    private Handler handler;

    public CopyLocalPackageRunnable(Context context, Handler handler, String packagePath) {
        this.context = context;
        this.packagePath = packagePath;
        this.handler = handler;
    }

    // up to 3 attempts; returns 1 on success, else the result of the last attempt
    private int copyToLocal(String path) {
        // Starts at 1, but every attempt that does not return early overwrites it, so after three
        // failed attempts it holds the last attempt's code, e.g. -19 when the certificate check
        // fails on the third try.
        int copyResult = 1;
        for (int i = 0; i < 3; i++) {
            Context context2 = this.context;
            InputStream in = null;
            try {
                File source = new File(path);
                Logger.debug("CopyLocalPackageRunnable", "path = " + path + "file name = " + source.getName());
                // The destination is fixed, so each attempt deletes any earlier copy, including
                // one left by a failed previous attempt, before writing again.
                File localUpdatePackage = new File(FileManager.getLocalUpdateDir() + File.separator + "localUpdate.zip");
                if (localUpdatePackage.exists()) {
                    localUpdatePackage.delete();
                }
                long fileLength = 0;
                if (source.exists()) {
                    FileInputStream in2 = new FileInputStream(path);
                    in = in2;
                    fileLength = source.length();
                } else {
                    // Not a local file, so the string is treated as a content URI; read permission
                    // must be persisted first, and a SecurityException ends this attempt with -7
                    // and moves on to the next one.
                    Uri uri = Uri.parse(path);
                    try {
                        context2.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Logger.debug("CopyLocalPackageRunnable", "uri is granted");
                        if (uri == null) {
                            copyResult = -8;
                            continue;
                        }
                    } catch (SecurityException e2) {
                        Logger.warn("CopyLocalPackageRunnable", "takePersistableUriPermission ex");
                        copyResult = -7;
                        continue;
                    }
                    // The length comes from the content provider's metadata rather than from the
                    // stream, and it feeds the space check below.
                    fileLength = ContentUriInfo.fromUri(context2, uri).getLength();
                    in = context2.getContentResolver().openInputStream(uri);
                }
                // space still missing for a virtual A/B update, 0 otherwise
                long missingSpace = AbUpdateUtils.isVirtualAbEnabled()
                        ? fileLength - OtaCommonUtil.getAvailableStorage(FileManager.getOtaDir()) : 0;
                // Example on virtual A/B: a 3 GB package with 2 GB free in the OTA directory
                // leaves 1 GB missing, which is stored under ab_update_free_memory_size and makes
                // this attempt -104; without virtual A/B the value is 0 and the copy branch is
                // always taken.
                if (missingSpace <= 0) {
                    Logger.warn("CopyLocalPackageRunnable", "start copy file");
                    if (in != null) {
                        // On a successful copy the file permissions are widened and the path is
                        // stored under local_pkg_path, where OTAInstallRunnable later reads it;
                        // only then is the certificate checked.
                        if (FileUtils.copyToFile(in, localUpdatePackage)) {
                            LocalPackageInfoUtil.logChmodResult(localUpdatePackage);
                            DefaultPrefStore.getInstance().putString2("local_pkg_path", localUpdatePackage.getAbsolutePath());
                            // Only a return of 1 counts as a valid certificate; any other value
                            // gives -19 and another attempt, with local_pkg_path already written.
                            int verifyResult = OtaCommonUtil.verifyLocalPackageCert(localUpdatePackage);
                            if (verifyResult != 1) {
                                try {
                                    in.close();
                                } catch (IOException e4) {
                                    Logger.debug("CopyLocalPackageRunnable", " close ioException," + e4.getMessage());
                                }
                                copyResult = -19;
                            } else {
                                try {
                                    in.close();
                                } catch (IOException e5) {
                                    Logger.debug("CopyLocalPackageRunnable", " close ioException," + e5.getMessage());
                                }
                                // The only early exit: the stream is closed and success is
                                // reported without further attempts.
                                return 1;
                            }
                        } else {
                            Logger.debug("CopyLocalPackageRunnable", "copyToFile fail!");
                            try {
                                in.close();
                            } catch (IOException e6) {
                                Logger.debug("CopyLocalPackageRunnable", " close ioException," + e6.getMessage());
                            }
                            copyResult = -105;
                        }
                    } else {
                        Logger.warn("CopyLocalPackageRunnable", "in is null");
                        copyResult = -105;
                    }
                } else {
                    DefaultPrefStore.getInstance().putLong2("ab_update_free_memory_size", missingSpace);
                    copyResult = -104;
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e8) {
                            Logger.debug("CopyLocalPackageRunnable", " close ioException," + e8.getMessage());
                        }
                    }
                }
            } catch (Exception e9) {
                e9.printStackTrace();
                Logger.warn("CopyLocalPackageRunnable", e9.getMessage());
                copyResult = -105;
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e10) {
                        Logger.debug("CopyLocalPackageRunnable", " close ioException," + e10.getMessage());
                    }
                }
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e11) {
                        Logger.debug("CopyLocalPackageRunnable", " close ioException," + e11.getMessage());
                    }
                }
                throw th;
            }
        }
        return copyResult;
    }

    /**
     * Posts message code 11101 with the code under the bundle key "result"; the handler must be
     * non-null, and the message is handled later on the handler's looper, not on this thread.
     */
    protected final void sendResult(int result) {
        LogMessageBuilder.logIntMessage("sendCMDToService, key = result,value = ", result, "CopyLocalPackageRunnable");
        Handler handler2 = this.handler;
        Message msg = handler2.obtainMessage();
        msg.what = 11101;
        Bundle bad = new Bundle();
        bad.putInt("result", result);
        msg.setData(bad);
        handler2.sendMessage(msg);
    }

    @Override
    public final void run() {
        Context context2 = this.context;
        // The partial lock keeps the CPU running during a long copy even when the screen is off.
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                            "ota:CopyLocalPackageRunnable");
            this.wakeLock.acquire();
        }
        try {
        // Without virtual A/B, the battery and free space for 1.2 times the recorded
        // local_pkg_size are checked up front; with virtual A/B, copyToLocal measures space
        // against the package length itself.
        if (!AbUpdateUtils.isVirtualAbEnabled()) {
            if (OtaStrategy.isBatteryLow(context2)) {
                sendResult(-115);
            } else {
                String name = OtaCommonUtil.getFilePathFromUri(context2, Uri.parse(this.packagePath));
                // Packages whose resolved path contains one of these names are not copied and are
                // reported as success straight away.
                if (name.contains("oplus_component_local.zip") || name.contains("oplus_ota_downgrade.zip") || name.contains("oplus_ota_opex_local.zip")) {
                    sendResult(1);
                } else if (!LocalPackageInfoUtil.hasEnoughSpace()) {
                    // hasEnoughSpace sizes its check from local_pkg_size, which
                    // saveLocalPackageInfo stores beforehand.
                    sendResult(-104);
                } else {
                    int resultCode = copyToLocal(this.packagePath);
                    sendResult(resultCode);
                }
            }
        } else {
            String name2 = OtaCommonUtil.getFilePathFromUri(context2, Uri.parse(this.packagePath));
            if (name2.contains("oplus_component_local.zip") || name2.contains("oplus_ota_downgrade.zip") || name2.contains("oplus_ota_opex_local.zip")) {
                sendResult(1);
            } else {
                // Verification below runs whatever copyToLocal returned; the copy code is kept
                // unless verification fails, which replaces it with -105.
                int resultCode2 = copyToLocal(this.packagePath);
                boolean success = true;
                String path = OtaCommonUtil.getFilePathFromUri(context2, Uri.parse(this.packagePath));
                try {
                    // Downgrade and opex packages skip the second verification; component packages
                    // never reach this point because of the check above.
                    if (path.contains("oplus_ota_downgrade.zip") || path.contains("oplus_ota_opex_local.zip")) {
                        Logger.debug("CopyLocalPackageRunnable", "This is vab downgrade package");
                    } else {
                        // Metadata lines are read from the original packagePath, not from the
                        // copy; any nonzero verifier return counts as failure, and so does an
                        // exception such as a missing file.
                        if (OtaPackageVerifier.verifyPackages(context2, Arrays.asList(new OtaPackageVerifier.PackageSource("local_update", LocalPackageInfoUtil.readPackageEntries(context2, this.packagePath))), 20, true) != 0) {
                            success = false;
                        }
                    }
                } catch (Exception e) {
                    StringBuildHelper.logException(e, new StringBuilder("file not found : "), "CopyLocalPackageRunnable");
                    success = false;
                }
                LogMessageBuilder.logBoolMessage("Local update, verify again after copy done, verifyResult:", success, "CopyLocalPackageRunnable");
                if (!success) {
                    resultCode2 = -105;
                }
                sendResult(resultCode2);
            }
        }
        } finally {
        // The lock is released after sendResult, or when run() ends with an exception.
        PowerManager.WakeLock wakeLock3 = this.wakeLock;
        if (wakeLock3 != null) {
            wakeLock3.release();
            this.wakeLock = null;
        }
        }
    }
}
