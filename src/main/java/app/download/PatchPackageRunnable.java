/*
 * Applies downloaded patch files to the base code of installed apps to build full APKs, records
 * each result, and sends one result message to a Handler. run first checks that there is room for
 * the total patch size held by DbHelper, reporting -2007 if not. It then runs doPatch, and runs it
 * a second time if any entry failed. Groups from the shelf multi-install list fail together,
 * results are stored by MD5, and leftover files are deleted. The overall result is 0 if any entry
 * ended at 0 or -1, otherwise -2004. The hasPatchFailure flag is shared between doPatch and run.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.ota.db.PackageListInfo;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.ota.core.FileManager;
import app.sota.ShelfOtaUtils;
import ota.util.Logger;
import ota.strategy.OtaStrategy;
import patch.PatchApplier;

import java.io.File;
import java.util.ArrayList;

public final class PatchPackageRunnable implements Runnable {
    private Context context;
    private Handler handler;
    /**
     * Set by doPatch for any failing entry, and cleared before the retry so that after the retry
     * it reflects only the second pass.
     */
    private boolean hasPatchFailure = false;
    private PackageListInfo packageInfo;

    public PatchPackageRunnable(Context context, PackageListInfo packageInfo, Handler handler) {
        this.context = context;
        this.packageInfo = packageInfo;
        this.handler = handler;
    }

    @Override
    public final void run() {
        boolean isValidFileSpace;
        int accurateMultiPatchError;
        long patchTotalSize;
        Logger.d("PatchPackageSotaRunnable", "PatchPackageSotaRunnable start");
        patchTotalSize = DbHelper.getInstance().getSotaPatchTotalSize();
        // Each return path in run goes through notifyPatchResult, which sets this flag back to
        // false.
        DefaultPrefStore.getInstance().putBoolean2("status_verify_ota_package", true);
        isValidFileSpace = OtaStrategy.isDownloadSpaceEnough(this.context, patchTotalSize);
        if (!isValidFileSpace) {
            Logger.d("PatchPackageSotaRunnable", "apk doPatch space not enough!");
            notifyPatchResult(-2007);
            return;
        }
        doPatch();
        // A single retry: doPatch skips entries already at 0, so only the failed type 31 entries
        // are patched again.
        if (this.hasPatchFailure) {
            this.hasPatchFailure = false;
            doPatch();
        }
        PackageListInfo packageListInfo = this.packageInfo;
        if (!this.hasPatchFailure) {
            Logger.d("PatchPackageSotaRunnable", "All patches successfully! no need setMultiPatchResult");
        } else {
            Logger.d("PatchPackageSotaRunnable", "setMultiPatchResult");
            // Each list element is a colon-separated group of package names, for example "a:b".
            ArrayList<String> shelfMultiInstallList = ShelfOtaUtils.getShelfMultiInstallList();
            Logger.d("PatchPackageSotaRunnable", "shelfMultiInstallList = " + shelfMultiInstallList.toString());
            for (String pkg : shelfMultiInstallList) {
                String[] split = pkg.split(":");
                Logger.d("PatchPackageSotaRunnable", "mDownloadInfo packageName = " + packageListInfo.packageNames.toString());
                for (String packagePackageName : split) {
                    if (packageListInfo.packageNames.contains(packagePackageName)) {
                        int packagePackageNameIndex = packageListInfo.packageNames.indexOf(packagePackageName);
                        // Throughout run, a result of -1 or 0 counts as not failed; any other
                        // value marks the member as failed.
                        if (!(packageListInfo.patchResults.get(packagePackageNameIndex).intValue() == -1 || packageListInfo.patchResults.get(packagePackageNameIndex).intValue() == 0)) {
                            // One failed package in a combined install group fails the whole group
                            for (String combinePackageName : split) {
                                if (packageListInfo.packageNames.contains(combinePackageName)) {
                                    int combinePackageNameIndex = packageListInfo.packageNames.indexOf(combinePackageName);
                                    if (packageListInfo.patchResults.get(combinePackageNameIndex).intValue() == -1 || packageListInfo.patchResults.get(combinePackageNameIndex).intValue() == 0) {
                                        Logger.d("PatchPackageSotaRunnable", "set " + combinePackageName + " patch fail cause PATCH_MULTI_ERROR");
                                        accurateMultiPatchError = -2006;
                                        packageListInfo.patchResults.set(combinePackageNameIndex, Integer.valueOf(accurateMultiPatchError));
                                        packageListInfo.patchFailReasons.set(combinePackageNameIndex, "patch_multi_error");
                                    }
                                }
                            }
                            // One failed member is enough to handle the group, so the scan of this
                            // group stops here.
                            break;
                        }
                    }
                }
            }
        }

        // For each entry, the result and reason are written to the database row matched by the
        // entry's MD5, and then its files are cleaned up.
        for (int i = 0; i < packageListInfo.packageNames.size(); i++) {
            Logger.d("PatchPackageSotaRunnable", "patchResult = " + packageListInfo.patchResults.get(i) + " patch_fail_reason = " + packageListInfo.patchFailReasons.get(i));
            ContentValues values = new ContentValues();
            values.put("md5", packageListInfo.md5List.get(i));
            values.put("patch_result", packageListInfo.patchResults.get(i));
            values.put("patch_fail_reason", packageListInfo.patchFailReasons.get(i));
            DbHelper.getInstance().updateByMd5Args(values);
            try {
                accurateMultiPatchError = packageListInfo.patchResults.get(i).intValue();
                // A downloaded type 31 patch file is deleted whether patching succeeded or not.
                if (31 == packageListInfo.fileTypes.get(i).intValue()) {
                    File file = new File(packageListInfo.filePaths.get(i));
                    if (file.exists()) {
                        boolean result = file.delete();
                        Logger.e("PatchPackageSotaRunnable", "delete downloaded patch file " + packageListInfo.filePaths.get(i) + ", result=" + result);
                    }
                }
                // For type 30 or 31 entries with a failing result, the package_version.apk in the
                // sota dir is deleted so a failed output is not kept.
                if (30 == packageListInfo.fileTypes.get(i).intValue() || 31 == packageListInfo.fileTypes.get(i).intValue()) {
                    if (!(accurateMultiPatchError == 0 || accurateMultiPatchError == -1)) {
                        File file = new File(FileManager.getSotaDir(), packageListInfo.packageNames.get(i) + "_" + packageListInfo.versions.get(i) + ".apk");
                        if (file.exists()) {
                            boolean result = file.delete();
                            Logger.e("PatchPackageSotaRunnable", "delete downloaded patch apk file " + file.getAbsolutePath() + ", result=" + result);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d("PatchPackageSotaRunnable", "error occur while cleaning files:" + e.getMessage());
            }
        }

        // For example, results [-2002, -2006] give -2004, while [0, -2002] give 0; an empty result
        // list also gives -2004. On failure, two preferences are also updated:
        // is_support_app_patch becomes false and clear_data_query_again becomes true.
        if (!packageListInfo.patchResults.contains(0) && !packageListInfo.patchResults.contains(-1)) {
            notifyPatchResult(-2004);
            PersistentPrefStore.getInstance().putBoolean2("is_support_app_patch", false);
            DefaultPrefStore.getInstance().putBoolean2("clear_data_query_again", true);
        } else {
            notifyPatchResult(0);
        }
    }

    private void notifyPatchResult(int result) {
        Logger.d("PatchPackageSotaRunnable", "setResult ,result = " + result);
        DefaultPrefStore.getInstance().putBoolean2("status_verify_ota_package", false);

        // Only a result of 0 counts as success; the raw code is sent as failedReason as well.
        boolean isSuccess = result == 0;
        Handler handler = this.handler;
        Message message = handler.obtainMessage(12005);
        message.getData().putBoolean("isSuccess", isSuccess);
        message.getData().putInt("failedReason", result);
        handler.sendMessage(message);
    }

    public final void doPatch() {
        Logger.d("PatchPackageSotaRunnable", "doPatch now!");
        int packageNameError = -2000;
        int packageNameNotFound = -2001;
        // Only type 31 entries whose result is not 0 are patched; full packages and earlier
        // successes are left as they are.
        for (int i = 0; i < this.packageInfo.packageNames.size(); i++) {
            String packageName = this.packageInfo.packageNames.get(i);
            if (this.packageInfo.fileTypes.get(i).intValue() != 31) {
                Logger.d("PatchPackageSotaRunnable", packageName + " is full package.");
            } else if (this.packageInfo.patchResults.get(i).intValue() == 0) { // 0 , patchResult is SUCCESS
                Logger.d("PatchPackageSotaRunnable", packageName + " ,patchResult = " + this.packageInfo.patchResults.get(i) + " patchResult is patch_success");
            } else {
                String filePath = this.packageInfo.filePaths.get(i);
                File sourceFile = null;
                if (!TextUtils.isEmpty(filePath)) {
                    sourceFile = new File(filePath);
                }
                // A missing or nonexistent patch file is recorded as -2000 without calling the
                // patcher.
                if (TextUtils.isEmpty(filePath) || (sourceFile != null && !sourceFile.exists())) {
                    Logger.d("PatchPackageSotaRunnable", packageName + " ,filePath is empty or null");
                    this.packageInfo.patchResults.set(i, packageNameError);    //-2000
                    this.packageInfo.patchFailReasons.set(i, "patch_file_not_exist");
                    this.hasPatchFailure = true;
                } else {
                    Logger.d("PatchPackageSotaRunnable", packageName + " patchPath = " + filePath);

                    String installedPkgName = this.packageInfo.packageNames.get(i);
                    // The base code path of the installed app is the source for the patch; if it
                    // is missing the result is -2001.
                    String installedPkgCodePath = ShelfOtaUtils.getBaseCodePath(this.context, installedPkgName);
                    File dexFile = null;
                    if (!TextUtils.isEmpty(installedPkgCodePath)) {
                        dexFile = new File(installedPkgCodePath);
                    }
                    if (TextUtils.isEmpty(installedPkgCodePath) || (dexFile != null && !dexFile.exists())) {
                        Logger.d("PatchPackageSotaRunnable", packageName + " ,installedPkgCodePath is empty or null");
                        this.packageInfo.patchResults.set(i, packageNameNotFound);    // -2001
                        this.packageInfo.patchFailReasons.set(i, "base_file_not_exist");
                        this.hasPatchFailure = true;
                    } else {
                        Logger.d("PatchPackageSotaRunnable", "installedPkgCodePath = " + installedPkgCodePath);
                        // The output name matches the one downloadNext uses for type 30 files and
                        // the one run deletes on failure.
                        String destFileName = this.packageInfo.packageNames.get(i) + "_" + this.packageInfo.versions.get(i) + ".apk";
                        File destFile = new File(FileManager.getSotaDir(), destFileName);


                        // Takes the patch path, base code path, output path and expected target
                        // MD5. The returned code is mapped to a reason string, and any unlisted
                        // nonzero code becomes other_error.
                        int patchResult2 = PatchApplier.applyPatch(this.packageInfo.filePaths.get(i), installedPkgCodePath, destFile.getAbsolutePath(), this.packageInfo.targetMd5List.get(i));

                        String patchFailReason;
                        switch (patchResult2) {
                            case -2005:
                                patchFailReason = "dest_file_not_exists";
                                break;
                            case -2004:
                                patchFailReason = "patch_result_failed";
                                break;
                            case -2003:
                                patchFailReason = "patch_invalid_param";
                                break;
                            case -2002:
                                patchFailReason = "patch_md5_no_match_reason";
                                break;
                            case 0:
                                patchFailReason = "patch_success";
                                break;
                            default:
                                patchFailReason = "other_error";
                                break;
                        }
                        this.packageInfo.patchResults.set(i, patchResult2);
                        this.packageInfo.patchFailReasons.set(i, patchFailReason);
                        // Any nonzero result marks the pass as failed, which triggers the retry in
                        // run or the group handling after it.
                        if (patchResult2 != 0) {
                            this.hasPatchFailure = true;
                        }
                    }
                }
            }
        }
    }
}
