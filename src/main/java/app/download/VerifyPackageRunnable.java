/*
 * Verifies a downloaded OTA package when run and reports the outcome to a Handler. run checks that
 * the package info and its first path are present, then widens file permissions on the OTA base
 * directory, the download directory and the package file. It then passes the package to
 * OtaPackageVerifier. Every path through run ends in reportResult, which clears the
 * status_verify_ota_package preference and posts message 3003.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ota.core.FileManager;
import app.ota.core.OtaPackageVerifier;
import app.prefs.DefaultPrefStore;

import com.oplus.ota.db.PackageListInfo;

import ota.util.Logger;
import ota.AbUpdateUtils;

import java.io.File;
import java.util.Arrays;

public final class VerifyPackageRunnable implements Runnable {
    private boolean autoDownload;
    private Context context;
    private Handler handler;
    private PackageListInfo packageInfo;

    public VerifyPackageRunnable(Context context, PackageListInfo info, Handler handler, boolean isAutoDownload) {
        this.context = context;
        this.packageInfo = info;
        this.handler = handler;
        this.autoDownload = isAutoDownload;
    }

    /**
     * A code of 0 means success. Any other code, such as -8 for missing package info or path, is
     * sent as failedReason with result false.
     */
    protected  final void reportResult(int result) {
        Logger.d("VerifyDownloadedPackageRunnable", "setResult ,result = " + result);
        DefaultPrefStore.getInstance().putBoolean2("status_verify_ota_package", false);
        boolean success = result == 0;
        Message msg = this.handler.obtainMessage(3003);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", success);
        bundle.putInt("failedReason", result);
        bundle.putBoolean("autoDownload", this.autoDownload);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    @Override
     public final void run() {
        if (this.packageInfo == null) {
            reportResult(-8);
            return;
        }
        Logger.i("VerifyDownloadedPackageRunnable", "info.path.size() = " + this.packageInfo.path.size());
        String filePath = this.packageInfo.path.get(0);
        if (filePath == null || filePath.isEmpty()) {
            Logger.d("VerifyDownloadedPackageRunnable", "filePath is empty or null");
            reportResult(-8);
            return;
        }
        Logger.i("VerifyDownloadedPackageRunnable", "filePath = " + filePath);
        // The permission chain short-circuits, so once one call fails the later ones are skipped;
        // the outcome is only logged, and verification runs regardless.
        boolean chmodResult = AbUpdateUtils.setFilePermissionsFull(new File(FileManager.getOtaBaseDir()));
        Context verifyContext = this.context;
        chmodResult = chmodResult && AbUpdateUtils.setFilePermissionsFull(FileManager.getDownloadDir())
                && AbUpdateUtils.setFilePermissionsFull(new File(filePath));
        Logger.error("VerifyDownloadedPackageRunnable", "chmodResult = " + chmodResult);
        Logger.d("VerifyDownloadedPackageRunnable", "Ota state is status_verify_ota_package, cannot pause");
        // Verifies just the first path; the 30 and false are passed through unchanged.
        reportResult(OtaPackageVerifier.verifyPackages(verifyContext, Arrays.asList(new OtaPackageVerifier.PackageSource(filePath)), 30, false));
    }
}
