/*
 * Keeps the local cloud-config data for one product and one set of conditions, both on disk and in
 * SharedPreferences. A product key and a condition key are derived once; from them come a private
 * preferences file, a config directory tree, and a name prefix for databases. Callers store
 * versions, paths and flags in the preferences, and ask buildConfigPath where a database, single
 * file, directory or temp download belongs. listLocalConfigs reads those same names back, keeps
 * one entry per config id, and deletes older copies along the way. updateConfigs removes data left
 * by other conditions and sources whose version differs from the given items.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import android.content.SharedPreferences
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.CloudConfigApi
import com.oplus.nearx.cloudconfig.bean.ConfigFile
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import logging.CloudLogger
import utils.ContextUtils
import utils.NetworkUtils

internal class DirConfig(
    private val context: Context,
    env: Env,
    productId: String,
    configRootDir: String,
    conditions: String,
    private val logger: CloudLogger?,
    isSecurity: Boolean

) : CloudConfigApi {

    companion object {
        private const val TAG = "DirData"

        /**
         * Accepts names like "Nearx_abc@3": the prefix, an id made of letters, digits, underscores
         * or hyphens, then "@" and a numeric version. This is the shape buildConfigPath gives to
         * file and directory sources.
         */
        private val configNamePattern = """^Nearx_[A-Za-z0-9_-]+@\d+$""".toRegex()
    }

    /**
     * Starts with "Nearx", so the condition directory name also starts with it; updateConfigs
     * relies on this to find the directories of other conditions.
     */
    private val conditionKey = "Nearx" + NetworkUtils.encode(conditions)
    /**
     * Example: productId "p1", no app name, debug env gives "p1_app_test".
     */
    private val productKey =
        productId + "_" + (ContextUtils.getAppName(context) ?: "app") + if (env.isDebug()) "_test" else ""

    /**
     * Database names are this prefix followed by "<configId>@<version>", so they carry both the
     * product key and the condition key.
     */
    private val filePrefix = "Nearx_${productKey}_${conditionKey}_"

    /**
     * updateConfigs finds other conditions' preference files by this name up to the condition key.
     */
    private val sharedPrefsName =
        "CloudConfig@Nearx_" + NetworkUtils.encode(productKey) + "_" + conditionKey
    private val prefsLazy by lazy { context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE) }

    /**
     * Android keeps SharedPreferences XML files in this folder under the app data dir.
     */
    private val sharedPrefsDirLazy: File? by lazy {
        File(context.dataDir, "shared_prefs")
    }

    /**
     * Uses configRootDir/productKey when a root is given and the folder exists or can be made;
     * otherwise it uses the app's private directory.
     */
    private val configDirLazy by lazy {
        if (configRootDir.isNotEmpty()) {
            val dir = File(configRootDir + File.separator + productKey)
            if (!dir.exists() && !dir.mkdirs()) {
                logMessage("create Dir[${dir}] failed.., use Default Dir")
                context.getDir(productKey, Context.MODE_PRIVATE)
            } else {
                dir
            }
        } else {
            context.getDir(productKey, Context.MODE_PRIVATE)
        }
    }

    /**
     * Lives under the config dir; the result of mkdir is ignored.
     */
    private val conditionDirLazy by lazy {
        File("$configDirLazy${File.separator}$conditionKey")
            .apply {
                if (!exists()) {
                    mkdir()
                }
            }
    }

    /**
     * Reading conditionDirLazy in the template creates the parent first, so the plain mkdir is
     * enough here.
     */
    private val fileConfigDirLazy by lazy {
        File("$conditionDirLazy${File.separator}files")
            .apply {
                if (!exists()) {
                    mkdir()
                }
            }
    }

    private val tempConfigDirLazy by lazy {
        File("$conditionDirLazy${File.separator}temp")
            .apply {
                if (!exists()) {
                    mkdirs()
                }
            }
    }

    /**
     * Starts at -2 and changes only through setState.
     */
    private var state = -2

    fun setState(state: Int) {
        this.state = state
    }

    fun getState() = state

    fun setConfigVersion(configId: String, version: Int) {
        getSharedPrefs().edit().putInt(configId, version).apply()
    }

    /**
     * The key "<configId>_<type>" stays apart from the plain configId key used for versions and
     * paths; an unset flag reads false.
     */
    fun setBooleanFlag(configId: String, type: Int) {
        getSharedPrefs().edit().putBoolean("${configId}_$type", true).apply()
    }

    fun getBooleanFlag(configId: String, type: Int): Boolean {
        return getSharedPrefs().getBoolean("${configId}_$type", false)
    }

    fun setConfigPath(configId: String, filePath: String) {
        getSharedPrefs().edit().putString(configId, filePath).apply()
    }

    fun setProductVersion(productVersion: Int) {
        getSharedPrefs().edit().putInt("ProductVersion", productVersion).apply()
        logger?.debug("DataSource", "update product version. {ProductVersion -> $productVersion}", null)
    }

    /**
     * Returns 0 until setProductVersion has run.
     */
    fun getProductVersion(): Int {
        return getSharedPrefs().getInt("ProductVersion", 0)
    }

    fun setConfigLong(configId: String, version: Long) {
        getSharedPrefs().edit().putLong(configId, version).apply()
    }

    fun getConfigString(configId: String, defaultVersion: String = ""): String? {
        return getSharedPrefs().getString(configId, defaultVersion)
    }

    fun getConfigInt(configId: String, defaultInt: Int = 0): Int {
        return getSharedPrefs().getInt(configId, defaultInt)
    }

    fun getConfigLong(configId: String, defaultLong: Long = 0L): Long {
        return getSharedPrefs().getLong(configId, defaultLong)
    }

    private fun getFileConfigDir(): File {
        return fileConfigDirLazy
    }

    private fun getSharedPrefs(): SharedPreferences {
        return prefsLazy
    }

    /**
     * Scans the files dir for matching names, treating regular files as type 2 and directories as
     * type 3, then scans app databases as type 1.
     */
    fun listLocalConfigs(): List<ConfigFile> {

        val configFiles: MutableList<ConfigFile> = CopyOnWriteArrayList()

        getFileConfigDir().listFiles(ConfigFileFilter)?.forEach { configFile ->
            logMessage(">> local cached fileConfig is $configFile")
            if (configFile.isFile) {
                mergeLocalConfig(2, configFiles, configFile)
            } else {
                mergeLocalConfig(3, configFiles, configFile)
            }
        }

        context.databaseList().filter { databaseName ->
            databaseName.matches("""^$filePrefix\S+@\d+$""".toRegex())
        }.forEach { databaseName ->
            logMessage(">> find local config database is [$databaseName]")
            // The File is only used for its name; it is not a real path.
            mergeLocalConfig(1, configFiles, File(databaseName))
        }

        // Older entries can remain in configFiles because mergeLocalConfig adds newer ones at
        // index 0, so keeping the first entry per id keeps the newest. Example: Nearx_a@1 then
        // Nearx_a@2 gives [(a,2), (a,1)], and the result keeps version 2.
        val configIds = HashSet<String>()
        val result = ArrayList<ConfigFile>()
        for (item in configFiles) {
            if (configIds.add(item.configId)) result += item
        }
        return result
    }

    /**
     * If the incoming source is newer, the stored entry's source is deleted, using the incoming
     * type to build its path. Otherwise, including at an equal version, the incoming source itself
     * is deleted.
     */
    private fun mergeLocalConfig(type: Int, configFiles: MutableList<ConfigFile>, configFile: File) {
        val (remoteConfigId, remoteVersion) = parseConfigName(type, configFile)
        val localConfigFile = configFiles.find { configFile -> remoteConfigId == configFile.configId }
        if (localConfigFile == null) {
            configFiles += ConfigFile(remoteConfigId, type, remoteVersion)
        } else {
            if (localConfigFile.version < remoteVersion) {
                val oldConfigFile = File(buildConfigPath(remoteConfigId, localConfigFile.version, type))
                // deleteDatabase takes a database name, so only the file name of the built path is
                // passed.
                if (type == 1) context.deleteDatabase(oldConfigFile.name)
                else oldConfigFile.delete()

                logMessage("delete old data source($type): $oldConfigFile")
                configFiles.add(0, ConfigFile(remoteConfigId, type, remoteVersion))
            } else {
                logMessage("delete old data source($type): $localConfigFile")
                if (type == 1) {
                    context.deleteDatabase(configFile.name)
                } else {
                    configFile.delete()
                }
            }
        }
    }

    /**
     * Example: type 2 "Nearx_abc@5" gives ("abc", 5); a database named filePrefix + "abc@5" gives
     * the same pair.
     */
    private fun parseConfigName(type: Int, configFile: File): Pair<String, Int> {
        // file and directory sources carry only the "Nearx_" prefix, databases the full file prefix
        val configName = configFile.name.substring(
            when (type) {
                3, 2 -> "Nearx_"
                else -> filePrefix
            }.length
        )
        val configFileInfo = configName.split("@")
        // A missing or non-numeric version becomes 0.
        val version = configFileInfo.last().toIntOrNull()
        val configId = configFileInfo.first()

        return configId to (version ?: 0)
    }

    /**
     * Removes every version of configId, not only the given file. For databases it matches names
     * by the full prefix; for files and directories it deletes each sibling named
     * "Nearx_<configId>@<n>", depth first. It then removes the configId preference key.
     */
    fun deleteConfig(configId: String, type: Int, configFile: File) {
        if (type == 1) {
            val filterFileName = context.databaseList().filter { fileName ->
                fileName.matches("""^$filePrefix${configId}@\d+$""".toRegex())
            }
            for (fileName in filterFileName) {
                context.deleteDatabase(fileName)
                logMessage("delete old data source($type): $fileName")
            }
        } else {
            configFile.parentFile?.listFiles(ConfigNameFilter(configId))
                ?.forEach {
                    deleteRecursive(it)
                    logMessage("delete old data source($type): $it")
                }
        }
        getSharedPrefs().edit().remove(configId).apply()
    }

    private class ConfigNameFilter(private val configId: String) : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            return name.matches("""^Nearx_$configId@\d+$""".toRegex())
        }
    }


    /**
     * Used by listLocalConfigs to skip entries in the files dir that do not follow the
     * "Nearx_<id>@<version>" naming.
     */
    private object ConfigFileFilter : FileFilter {
        override fun accept(pathname: File): Boolean {
            return pathname.name.matches(configNamePattern)
        }
    }

    /**
     * Removes local data sources and shared preferences that belong to other conditions
     * or no longer match the given config items.
     */
    fun updateConfigs(beanItems: Any) {

        // Any "Nearx" entry other than the current condition's directory belongs to another
        // condition and is removed with all its contents.
        configDirLazy.listFiles().filter { file ->
            file.name.startsWith("Nearx") && file.name != conditionKey
        }.forEach { file ->
            logMessage("delete other conditions file source: $file")
            deleteRecursive(file)
        }

        // Every entry in the files dir is checked against every given item.
        getFileConfigDir().listFiles()?.forEach { file -> handldItems(beanItems, file) }


        // Catches databases of this product under any condition; updateConfig deletes those
        // without the current conditionKey in their name.
        context.databaseList().filter {
            it.matches("""Nearx_${productKey}_\S+@\d+$""".toRegex())
        }.forEach {
            handldItems(beanItems, it)
        }


        sharedPrefsDirLazy?.listFiles(object : FilenameFilter {
            override fun accept(dir: File, fileName: String): Boolean {
                return (fileName.startsWith("CloudConfig@Nearx_" + NetworkUtils.encode(productKey) + "_")
                        && fileName != sharedPrefsName + ".xml")
            }
        })?.forEach { file ->
            logMessage("delete other conditions sharedPreference: $file")
            // Clearing through the editor also empties any SharedPreferences instance the process
            // already holds for that name. commit finishes before the file is deleted.
            context.getSharedPreferences(file.name.substringBeforeLast("."), Context.MODE_PRIVATE)
                    .edit().clear().commit()
            file.delete()
        }
    }

    fun getConditionsDimen(): Int {
        return getSharedPrefs().getInt("ConditionsDimen", 0)
    }

    /**
     * beanItems is either a List of UpdateConfigItem or a single one; any other element type
     * throws ClassCastException.
     */
    private fun handldItems(beanItems: Any, file: Any?) {
        if (beanItems is List<*>) {
            for (beanItem in beanItems) {
                updateConfig(beanItem as UpdateConfigItem, file)
            }
        } else {
            updateConfig(beanItems as UpdateConfigItem, file)
        }
    }

    /**
     * A String is a database name and a File is an entry of the files dir. If the name or path
     * lacks conditionKey, the source is deleted outright. Otherwise it is deleted when its id
     * equals config_code and the item has no version or a different one. Example: item (abc, 4)
     * deletes Nearx_abc@3 and keeps Nearx_abc@4.
     */
    private fun updateConfig(beanItem: UpdateConfigItem, file: Any?) {
        val path = if (file is File) file.absolutePath else file as String
        val match = if (file is String) {
            parseConfigName(1, context.getDatabasePath(file))
        } else {
            parseConfigName(2, file as File)
        }

        if (!path.contains(conditionKey)) {
            logMessage("delete other conditions data source: $file")
            if (file is String) {
                context.deleteDatabase(file)
            } else {
                deleteRecursive(file as File)
            }
        } else {
            if (beanItem.config_code == match.first) {
                if (beanItem.version == null || beanItem.version != match.second) {
                    logMessage("delete other conditions data source: $file")
                    if (file is String) {
                        context.deleteDatabase(file)
                    } else {
                        deleteRecursive(file as File)
                    }
                }
            }
        }
    }

    /**
     * Example: "abc", version 2, source 2 gives "<files dir>/Nearx_abc@2", which ConfigFileFilter
     * and parseConfigName read back. Source 1 puts the database in the app's databases dir under
     * filePrefix.
     */
    override fun buildConfigPath(
        configId: String,
        versionCode: Int,
        source: Int,
        endfix: String
    ): String {
        val name = "$configId@$versionCode"

        when (source) {
            // database
            1 -> {
                return context.getDatabasePath("${filePrefix}${name}").absolutePath
            }
            // single file
            2 -> {
                return "${getFileConfigDir()}${File.separator}Nearx_${name}"
            }
            // directory
            3 -> {
                return "${getFileConfigDir()}${File.separator}${File.separator}Nearx_${name}"
            }
        }

        //临时路径
        val tempConfigFile = File("$conditionDirLazy${File.separator}temp")
        if (!tempConfigFile.exists()) tempConfigFile.mkdirs()

        // The random UUID makes each temp name unique, so repeated requests for the same id and
        // version get distinct files.
        val uuid = UUID.randomUUID()
        return "$tempConfigFile${File.separator}Nearx_${name}_${uuid}_$endfix"
    }

    /**
     * Children go first because File.delete does not remove a directory that is not empty.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.forEach { child ->
                deleteRecursive(child)
            }
        }
        fileOrDirectory.delete()
    }

    fun logWarning(message: String, tag: String, e: Throwable?) {
        logger?.warn(tag, message, e)
    }

    /**
     * Does nothing when no logger was given.
     */
    private fun logMessage(any: Any?, tag: String = TAG) {
        logger?.debug(tag, "$any", null)
    }

}
