/*
 * Stages opex packages for mounting. The update lists stored by DbHelper are walked, and each
 * package's archive must have the same signers as a certificate archive bundled in assets. It must
 * also satisfy the OTA version limits read from its OpexCfg. A package that passes is copied into
 * /data/oplus/os/opex/mount/<businessCode>/<versionCode>/, verified again, and its mount directory
 * is appended as one line to the new-package file. getMountResultList later reads that file back
 * to report which listed directories hold files. Both prepareInstall and prepareSotaInstall return
 * early unless the oplus.opex.merge property is set.
 */
package com.oplus.ota.opex

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemProperties
import android.text.TextUtils
import android.util.ArrayMap
import com.oplus.ota.db.PackageListInfo
import app.prefs.DbHelper
import app.prefs.DefaultPrefStore
import ota.report.OtaReporter
import com.oplus.common.OtaCommonUtil
import ota.util.Logger as OtaLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.attribute.PosixFilePermission

object OpexPackageHelper {

    /**
     * Holds one mount directory path per line. copySingleOpexPackage only ever appends to it and
     * getMountResultList reads it, so entries build up across calls and staging a package again
     * adds a duplicate line.
     */
    private const val OPEX_NEW_PACKAGE_FILE_PATH = "/data/oplus/os/ota_opex/OpexNewPackage"

    /**
     * Root under which packages are copied to mount/<businessCode>/<versionCode>/;
     * chmodRecursively runs over this whole tree after each new copy.
     */
    private const val OPEX_MOUNT_DIR_PATH = "/data/oplus/os/opex/"

    /**
     * Asset path of the archive whose signers every opex archive must match; verifySignature
     * writes it into the cache dir as cert.zip before comparing.
     */
    private const val OVL_UPDATE_SIGN = "opex/ovl_update_sign_1.zip"

    private const val TAG = "OpexPackageHelper"

    /**
     * Opex packages are handled only on devices that merge them (oplus.opex.merge).
     */
    fun isOpexEnabled(): Boolean = SystemProperties.getBoolean("oplus.opex.merge", false)

    /**
     * Mount result of each package listed in the new-package file: a package counts as mounted
     * when its mount directory (.../mount/<businessCode>/<versionCode>) holds files.
     */
    fun getMountResultList(): ArrayList<MountResult> {
        val results = ArrayList<MountResult>()
        val listFile = File(OPEX_NEW_PACKAGE_FILE_PATH)
        // No list file means nothing has been staged yet, so an empty list is returned rather than
        // an error.
        if (!listFile.exists()) {
            return results
        }
        for (line in listFile.readLines()) {
            if (line.isBlank()) {
                continue
            }
            // Each line is a mount directory such as .../mount/A/3, so the parent's name gives
            // business code A and the directory's own name gives version code 3.
            val dir = File(line.trim())
            // listFiles returns null when the path is missing or is not a directory, and that
            // counts as not mounted, the same as an empty directory.
            val mounted = dir.listFiles()?.isNotEmpty() == true
            results.add(
                MountResult(
                    dir.parentFile?.name ?: "", dir.name, mounted,
                    if (mounted) 0 else 1, if (mounted) "" else "mount dir is empty"
                )
            )
        }
        return results
    }

    @JvmStatic
    fun prepareInstall(context: Context) {
        // Reads the same property as isOpexEnabled; without it nothing is copied or reported.
        if (!SystemProperties.getBoolean("oplus.opex.merge", false)) {
            OtaLogger.warn(TAG, "the device is not support Opex.")
            return
        }
        try {
            // An IOException from any copy or list write stops the remaining packages and skips
            // the report, so results are sent only when every processed package returned a code.
            val copyResult = copyOpexPackages(context)
            val uploadMap = ArrayMap<String, String>()
            // The report value is the list's toString, which gives the data-class rendering of
            // each CopyResult in order.
            uploadMap["opex_copy_packages_result_list"] = copyResult.toString()
            OtaReporter.reportOpexCopyInfo(context, uploadMap, 20)
        } catch (ioException: IOException) {
            OtaLogger.warn(TAG, "prepareInstall error $ioException")
        }
    }

    /**
     * Copies the SOTA opex packages (types 40 and 41) to the mount directory before the install,
     * as prepareInstall does for the OTA ones; each package's result is logged.
     */
    @JvmStatic
    fun prepareSotaInstall(context: Context) {
        if (!isOpexEnabled()) {
            OtaLogger.warn(TAG, "the device is not support Opex.")
            return
        }
        // A null list means there is nothing to stage; unlike copyOpexPackages, every listed entry
        // is copied without a type filter, and results are only logged, not reported.
        val info = DbHelper.getInstance().getSotaOpexUpdatePackageList() ?: return
        try {
            for (i in info.packageName.indices) {
                val resultCode = copySingleOpexPackage(info, i, context)
                OtaLogger.debug(TAG, "copy sota opex ${info.packageName[i]} result=${resultCode.name}")
            }
        } catch (ioException: IOException) {
            OtaLogger.warn(TAG, "prepareSotaInstall error $ioException")
        }
    }

    /**
     * Opex packages are offered to the user when the device handles them and the last update
     * query stored at least one.
     */
    @JvmStatic
    fun isOpexAvailable(): Boolean {
        // The property is checked after the database read, so the list is fetched even on devices
        // without opex support.
        val info = DbHelper.getInstance()?.getOpexPackageList()
        return isOpexEnabled() && info != null && info.packageName.isNotEmpty()
    }

    /**
     * Opex check flag sent with the update query: 1 when the device handles opex packages, else 0.
     */
    @JvmStatic
    fun getCheckStatus(): Int = if (isOpexEnabled()) 1 else 0

    private fun copyOpexPackages(context: Context): ArrayList<CopyResult> {
        OtaLogger.debug(TAG, "start copy opex package.")
        val resultList = ArrayList<CopyResult>()
        // Reads the OTA opex list, whereas prepareSotaInstall reads the SOTA list.
        val info = DbHelper.getInstance().getOpexPackageList()
        if (info == null || info.packageName.isEmpty()) {
            OtaLogger.debug(TAG, "opexInfo is null, copy failed.")
            return resultList
        }
        for (i in info.packageName.indices) {
            // Only entries with type 20 are copied and get a result; other entries are skipped
            // silently.
            if (info.types[i] == 20) {
                val time = System.currentTimeMillis()
                val copyResult = CopyResult()
                val businessCode = info.packageName[i]
                val versionCode = info.versionName[i]
                copyResult.businessCode = businessCode
                copyResult.versionCode = versionCode
                copyResult.packageSizes = info.sizes[i].toString() + ""
                val resultCode = copySingleOpexPackage(info, i, context)
                copyResult.packageResults = resultCode.name
                // Elapsed milliseconds cover this package's source verification, version check,
                // copy, re-verification and list write.
                copyResult.packageCopyConsumeTimes = "${System.currentTimeMillis() - time}"
                resultList.add(copyResult)
            }
        }
        return resultList
    }

    private fun copySingleOpexPackage(
        opexInfo: PackageListInfo,
        index: Int,
        context: Context,
    ): OpexCopyResultCode {
        // Ends true only when the package was copied and passed re-verification, or when its
        // target already existed; any false becomes FAILED_COPY_FAIL.
        var bool: Boolean
        OtaLogger.debug(TAG, "start copySingleOpexPackage $opexInfo")
        val opexPath = opexInfo.path[index]
        // Checks run before anything is written, in this order: empty path, signature of the
        // source archive, then version limits; each has its own result code.
        if (TextUtils.isEmpty(opexPath)) {
            return OpexCopyResultCode.FAILED_FILE_PATH_EMPTY
        }
        OtaLogger.debug(TAG, "start verifyOpexInfo $opexPath")
        if (!verifySignature(opexPath, context)) {
            OtaLogger.warn(TAG, "verifySignature failed! signature mismatch")
            return OpexCopyResultCode.FAILED_SIGNATURE_MISMATCH
        }
        // Reads the package's version limits from the archive; a null otaInfo or an empty limit
        // list skips the version check entirely.
        val otaInfo = OpexCfg.Builder().apply { setZipFile(File(opexPath)) }.build()
        val localVersion = DefaultPrefStore.getInstance().getStringOrDefault("realOtaVersion", "")
        val limits = otaInfo?.otaVersionLimits
        // Direction 0 requires the local version to be in the list, and any other direction
        // requires it to be absent. With limits [V1,V2], direction 0 and local V3, contains is
        // false and match is true, so they differ and the package is rejected; with direction 1 it
        // passes. An empty local version is rejected whenever limits exist.
        val match = otaInfo?.otaVersionLimitsDirection == 0
        if (limits != null && limits.isNotEmpty() && (TextUtils.isEmpty(localVersion) ||
                limits!!.contains(localVersion) != match)
        ) {
            OtaLogger.error("ota ver not match. local=" + localVersion + ", limit=" + limits!!.contentToString())
            return OpexCopyResultCode.FAILED_NEW_OTA_VERSION_MISMATCH
        }
        // A source file missing at this point takes the else branch and ends as a copy failure.
        if (!TextUtils.isEmpty(opexPath) && File(opexPath).exists()) {
            val opexBusinessCode = opexInfo.packageName[index]
            val opexVersionCode = opexInfo.versionName[index]
            if (TextUtils.isEmpty(opexBusinessCode) || TextUtils.isEmpty(opexVersionCode)) {
                bool =
                    java.lang.Boolean.FALSE
                OtaLogger.warn(TAG, "opex copy failed. opexBusinessCode or opexVersionCode is null")
            } else {
                val absoluteDstFileDir = OPEX_MOUNT_DIR_PATH + "mount" + File.separator + opexBusinessCode + File.separator + opexVersionCode + File.separator
                val targetFileDir = File(absoluteDstFileDir)
                // The copy goes ahead if the directory already exists or mkdirs succeeds.
                if (!targetFileDir.exists() && !targetFileDir.mkdirs()) {
                    OtaLogger.warn(TAG, "targetFileDir mkdir error")
                    bool =
                        java.lang.Boolean.FALSE
                } else {
                    // Drops everything up to and including the last separator; for an absolute
                    // path such as "/data/x/a.zip" this leaves "a.zip", which is appended
                    // under the mount directory.
                    val subPath = opexPath.substring(
                        opexPath.lastIndexOf(File.separator) + 1
                    )
                    val targetFile = File(absoluteDstFileDir + subPath)
                    val sourceFile = File(opexPath)
                    // An existing target counts as success without copying or re-verifying it, and
                    // the package is still appended to the list.
                    if (targetFile.exists()) {
                        OtaLogger.warn(TAG, "targetFile already exist, sau opex create the file")
                        bool = true
                    } else {
                        // copyFileOrFolder's result can be overridden by the following signature
                        // check, which deletes a target that fails.
                        bool = OtaCommonUtil.copyFileOrFolder(sourceFile, targetFile)
                        // Owner, group and permissions are reset over the whole opex root, not
                        // just this package's directory, before the target is verified again.
                        chmodRecursively(OPEX_MOUNT_DIR_PATH)
                        if (!verifySignature(targetFile.absolutePath, context)) {
                            OtaLogger.warn(TAG, "targetFile verifySignature failed! copy failed")
                            targetFile.delete()
                            bool = java.lang.Boolean.FALSE
                        }
                    }
                }
            }
        } else {
            OtaLogger.warn(TAG, "opex package path is empty or not exists.")
            bool = java.lang.Boolean.FALSE
        }
        if (bool != true) {
            return OpexCopyResultCode.FAILED_COPY_FAIL
        }
        // Reached only on success. The mount directory, without a trailing separator or file name,
        // becomes the next line, which is the layout getMountResultList splits into parent and
        // name.
        val businessCode = opexInfo.packageName[index]
        val versionCode = opexInfo.versionName[index]
        val outputFile = File(OPEX_NEW_PACKAGE_FILE_PATH)
        // A failure to create the parent surfaces as an IOException when the stream is opened
        // below.
        if (!File(outputFile.parent).exists()) {
            File(outputFile.parent).mkdirs()
        }
        val writeContent =
            OPEX_MOUNT_DIR_PATH + "mount" + File.separator + businessCode + File.separator + versionCode + System.lineSeparator()
        // Append mode makes each successful package add exactly one line and keeps earlier
        // entries.
        val fos = FileOutputStream(outputFile, true)
        try {
            fos.write(writeContent.toByteArray(charset("UTF-8")))
            fos.close()
            // Only runs after a successful write; a write failure closes the stream and rethrows
            // to prepareInstall.
            chmodRecursively("/data/oplus/os/ota_opex")
            return OpexCopyResultCode.SUCCESS
        } catch (th: Throwable) {
            fos.close()
            throw th
        }
    }

    // Compares the signers of the given archive with those of the bundled certificate archive.
    private fun verifySignature(opexFilePath: String, context: Context): Boolean {
        val file = File(opexFilePath)
        if (!file.exists()) {
            OtaLogger.warn(TAG, "opexFilePath $opexFilePath is not exists.")
            return false
        }
        // cert.zip in the cache dir is reused across calls but written from the asset each time
        // before any comparison.
        val cartFile = File(context.cacheDir, "cert.zip")
        if (!cartFile.exists()) {
            if (!File(cartFile.parent).exists()) {
                File(cartFile.parent).mkdirs()
            }
            cartFile.createNewFile()
        } else {
            OtaLogger.warn(TAG, "File $cartFile already exists")
        }
        try {
            context.assets.open(OVL_UPDATE_SIGN).use { inputStream ->
                OtaCommonUtil.streamToFile(
                    cartFile, inputStream
                )
            }
        } catch (e: IOException) {
            OtaLogger.warn(TAG, "verifySignature!$e")
            return false
        }
        if (!cartFile.exists()) {
            OtaLogger.warn(TAG, "cert file create failed.")
            return false
        }
        val mPM = context.packageManager
        // API 33 added the PackageInfoFlags overload and older releases take int flags; both
        // request signing certificates so signingInfo gets filled.
        val archivePkgInfo = if (Build.VERSION.SDK_INT >= 33) {
            mPM.getPackageArchiveInfo(
                opexFilePath, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
            )
        } else {
            mPM.getPackageArchiveInfo(opexFilePath, PackageManager.GET_SIGNING_CERTIFICATES)
        }
        val cartInfo = if (Build.VERSION.SDK_INT >= 33) {
            mPM.getPackageArchiveInfo(
                cartFile.absolutePath, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
            )
        } else {
            mPM.getPackageArchiveInfo(cartFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
        }
        // An archive that fails to parse on either side counts as a mismatch.
        if (cartInfo == null || archivePkgInfo == null) {
            return false
        }
        val signatures = archivePkgInfo.signingInfo?.apkContentsSigners ?: return false
        val certSignatures = cartInfo.signingInfo?.apkContentsSigners ?: return false
        // Comparing as sets ignores signer order and repeats; for single-signer archives this is
        // equality of the one signature.
        return signatures.toSet() == certSignatures.toSet()
    }

    /**
     * Returns false without changing anything for an empty path or an empty or unlistable
     * directory. Otherwise it gives the directory and each child group cache and owner/group rwx
     * with no access for others, then recurses into subdirectories. The recursive calls' results
     * are ignored.
     */
    private fun chmodRecursively(dirPath: String): Boolean {
        if (TextUtils.isEmpty(dirPath)) {
            return false
        }
        val files = File(dirPath).listFiles()
        if (files == null || files.isEmpty()) {
            return false
        }
        chown(dirPath, "", "cache")
        OtaCommonUtil.setFilePermissions(
            dirPath,
            arrayOf(
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE,
                PosixFilePermission.GROUP_READ,
                PosixFilePermission.GROUP_WRITE,
                PosixFilePermission.GROUP_EXECUTE
            )
        )
        for (file in files) {
            chown(file.absolutePath, "", "cache")
            OtaCommonUtil.setFilePermissions(
                file.absolutePath,
                arrayOf(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE,
                    PosixFilePermission.OWNER_EXECUTE,
                    PosixFilePermission.GROUP_READ,
                    PosixFilePermission.GROUP_WRITE,
                    PosixFilePermission.GROUP_EXECUTE
                )
            )
            if (file.isDirectory) {
                chmodRecursively(file.absolutePath)
            }
        }
        return true
    }

    /**
     * Changes the owner and group of the path by name; an empty name keeps the current one. A
     * failure is only logged.
     */
    private fun chown(path: String, owner: String, group: String) {
        try {
            val uid = if (owner.isEmpty()) -1 else android.os.Process.getUidForName(owner)
            val gid = if (group.isEmpty()) -1 else android.os.Process.getGidForName(group)
            android.system.Os.chown(path, uid, gid)
        } catch (e: Exception) {
            OtaLogger.warn(TAG, "chown $path failed: $e")
        }
    }

    /**
     * Outcome of copySingleOpexPackage; its name is what gets logged and stored as packageResults.
     */
    enum class OpexCopyResultCode {
        SUCCESS,
        FAILED_COPY_FAIL,
        FAILED_SIGNATURE_MISMATCH,
        FAILED_NEW_OTA_VERSION_MISMATCH,
        FAILED_FILE_PATH_EMPTY
    }

    enum class OpexIdCompareResult {
        ERROR,
        IS_SAME_LIST,
        HAS_NEW_OPEX_ID,
        HAS_OPEX_ID_DOWN
    }

    /**
     * One report entry per type-20 package; all fields are text, so the list's toString goes
     * straight into the report map.
     */
    private data class CopyResult(
        var businessCode: String = "",
        var versionCode: String = "",
        var packageSizes: String = "",
        var packageResults: String = "",
        var packageCopyConsumeTimes: String = ""
    )

    /**
     * Built by getMountResultList, where failedType 0 goes with isSuccess true and 1 with false.
     */
    data class MountResult(
        var businessCode: String = "",
        var versionCode: String = "",
        var isSuccess: Boolean = false,
        var failedType: Int = 0,
        var failedMsg: String = ""
    )

    data class CheckDownResult(
        var businessCode: String = "",
        var versionCode: String = "",
        var checkDownResult: String = ""
    )

}
