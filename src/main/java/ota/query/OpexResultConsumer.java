/*
 * BiConsumer applied to each (opexId, checkDownResult) map entry: it records a CheckDownResult in
 * the caller's list and, for qualifying results, deletes the package's downloaded files, its
 * DbHelper entry and its id in the stored opexIdSet. Keys and values must be Strings, since both
 * are cast directly.
 */
package ota.query;

import android.text.TextUtils;

import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.opex.OpexPackageHelper;
import ota.util.Logger;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * 处理每个 opex 的 checkDown 结果，结果为 "1" 或 "2" 时清除该包已下载的数据
 */
public final class OpexResultConsumer implements BiConsumer {
    /**
     * Raw list owned by the caller; every accepted entry is appended to it, whether or not its
     * data is cleared.
     */
    private final ArrayList results;

    public OpexResultConsumer(ArrayList results) {
        this.results = results;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        String opexId = (String) obj;
        String checkDownResult = (String) obj2;
        Logger.debugWithTag("CheckNewVersionDownRunnable", "opex id:" + opexId + " checkDownResult:" + checkDownResult);
        // The id must contain an underscore: text before the last one is the package name, text
        // after it the version, so pkg_a_7 gives pkg_a and 7. Without one, substring(0, -1)
        // throws.
        String pkgName = opexId.substring(0, opexId.lastIndexOf("_"));
        String versionCode = opexId.substring(opexId.lastIndexOf("_") + 1);
        OpexPackageHelper.CheckDownResult result = new OpexPackageHelper.CheckDownResult();
        result.setCheckDownResult(checkDownResult);
        result.setVersionCode(versionCode);
        result.setBusinessCode(pkgName);
        this.results.add(result);

        int c;
        boolean shouldDisposeDownload1;
        // c is only an intermediate code; cleanup follows for 0 and 1, and unknown strings map to
        // -1 and are just recorded.
        switch (checkDownResult) {
            case "0":
                c = 2;
                break;
            case "1":
                c = 0;
                break;
            case "2":
                c = 1;
                break;
            default:
                c = -1;
                break;
        }
        shouldDisposeDownload1 = c == 0 || c == 1;

        if (shouldDisposeDownload1) {
            //清除该包名数据
            Logger.debugWithTag("OpexPackageHelper", "clearOpexPkgInfoById " + opexId);
            DbHelper dbHelper = DbHelper.getInstance();
            PackageListInfo opexPkgInfoList = dbHelper.getPackageById(opexId);

            if (opexPkgInfoList != null) {
                ArrayList<String> downloadFiles = opexPkgInfoList.downloadFiles;
                // Counts by downloadFiles but reads downloadPaths, so downloadPaths must have at
                // least that many entries.
                if (downloadFiles.size() > 0) {
                    int downloadFilesSize = downloadFiles.size();
                    for (int i = 0; i < downloadFilesSize; i++) {
                        String str = (String) opexPkgInfoList.downloadPaths.get(i);
                        // Empty paths and files already gone are skipped; a failed delete is only
                        // logged, and the loop continues.
                        if (!TextUtils.isEmpty(str)) {
                            File file = new File(str);
                            if (file.exists()) {
                                boolean deleteSuccess = file.delete();
                                Logger.debugWithTag("OpexPackageHelper", "delete downloaded opexPkgFile " + opexPkgInfoList.downloadPaths.get(i) + ", result=" + deleteSuccess);
                            }
                        }
                    }
                }
            }

            // Runs even when no package info was found, so the stored entry is removed either way.
            DbHelper.getInstance().removePackage(opexId);
            //移除保存 OpexId 信息
            Set lastRecordOpexIdSet = DefaultPrefStore.getInstance().getStringSet("opexIdSet", new HashSet());
            lastRecordOpexIdSet.remove(opexId);
            Logger.debugWithTag("OpexPackageHelper", "lastRecordOpexIdSet " + lastRecordOpexIdSet);
            DefaultPrefStore.getInstance().putStringSet("opexIdSet", lastRecordOpexIdSet);
        }
    }
}
