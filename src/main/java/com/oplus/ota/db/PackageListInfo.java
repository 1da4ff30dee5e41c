package com.oplus.ota.db;

import java.util.ArrayList;

/**
 * The update packages of one query or one read of the package table, held as parallel lists:
 * index i of every list describes the same package (one table row). The lists follow the column
 * order DbHelper reads; the parser of the server answer fills the same lists. The fields after
 * the first block are further names for those lists (the component names of the answer are the
 * package names of the table, the opex aids are the package names, ...): the same list objects.
 */
public final class PackageListInfo {
    /**
     * Every package adds exactly one entry to every list. A list that grows alone shifts index i
     * onto another package.
     */
    public final ArrayList<String> packageNames = new ArrayList<>();
    public final ArrayList<String> versionNames = new ArrayList<>();
    public final ArrayList<Integer> types = new ArrayList<>();
    public final ArrayList<Long> sizes = new ArrayList<>();
    public final ArrayList<String> md5s = new ArrayList<>();
    public final ArrayList<String> reservedValues = new ArrayList<>();
    public final ArrayList<String> urls = new ArrayList<>();
    public final ArrayList<String> activeUrls = new ArrayList<>();
    public final ArrayList<Integer> downloadStates = new ArrayList<>();
    public final ArrayList<Long> downloadedSizes = new ArrayList<>();
    public final ArrayList<String> paths = new ArrayList<>();
    public final ArrayList<String> ids = new ArrayList<>();
    public final ArrayList<String> streamingPropertyFiles = new ArrayList<>();
    public final ArrayList<String> streamingExtraParams = new ArrayList<>();
    public final ArrayList<String> streamingProperties = new ArrayList<>();
    public final ArrayList<String> reservedStreamingValues = new ArrayList<>();
    public final ArrayList<String> apkSotaNames = new ArrayList<>();
    public final ArrayList<String> apkSotaVersions = new ArrayList<>();
    public final ArrayList<String> apkRequestVersions = new ArrayList<>();
    public final ArrayList<Long> allSizes = new ArrayList<>();
    public final ArrayList<String> allMd5s = new ArrayList<>();
    public final ArrayList<Integer> patchResults = new ArrayList<>();
    public final ArrayList<String> patchFailReasons = new ArrayList<>();

    // The same lists under other names.
    public final ArrayList<String> componentNames = packageNames;
    /**
     * Writing through any of these names changes the list it names. For example,
     * componentNames.add also grows packageNames.
     */
    public final ArrayList<String> packages = packageNames;
    public final ArrayList<String> packageList = packageNames;
    public final ArrayList<String> packageName = packageNames;
    public final ArrayList<String> downloadFiles = packageNames;
    public final ArrayList<String> aids = packageNames;
    public final ArrayList<String> componentVersions = versionNames;
    public final ArrayList<String> versions = versionNames;
    public final ArrayList<String> versionName = versionNames;
    /**
     * versionCodes is versionNames, so codes and names cannot be held apart.
     */
    public final ArrayList<String> versionCodes = versionNames;
    public final ArrayList<Integer> componentTypes = types;
    public final ArrayList<Integer> fileTypes = types;
    public final ArrayList<Long> componentSizes = sizes;
    public final ArrayList<Long> fileSizes = sizes;
    public final ArrayList<String> md5List = md5s;
    public final ArrayList<String> imgHashes = md5s;
    /**
     * actualMd5List is reservedValues, not md5s. Writing it leaves md5List unchanged.
     */
    public final ArrayList<String> actualMd5List = reservedValues;
    public final ArrayList<String> autoUrls = urls;
    public final ArrayList<String> manualUrls = activeUrls;
    public final ArrayList<Integer> states = downloadStates;
    public final ArrayList<String> filePaths = paths;
    public final ArrayList<String> path = paths;
    public final ArrayList<String> packagePaths = paths;
    public final ArrayList<String> downloadPaths = paths;
    public final ArrayList<String> componentIds = ids;
    public final ArrayList<String> downloadIds = ids;
    public final ArrayList<String> streamingHeaders = streamingPropertyFiles;
    public final ArrayList<String> streamingStrProperties = streamingPropertyFiles;
    public final ArrayList<String> extraParams = streamingExtraParams;
    /**
     * downloadErrors and downloadTypes are the same list. An entry stored under one is read back
     * under the other.
     */
    public final ArrayList<String> downloadErrors = reservedStreamingValues;
    public final ArrayList<String> downloadTypes = reservedStreamingValues;
    public final ArrayList<String> sotaNames = apkSotaNames;
    public final ArrayList<String> sotaVersions = apkSotaVersions;
    public final ArrayList<String> sotaModuleRequestVersions = apkRequestVersions;
    public final ArrayList<Long> sotaSizesAll = allSizes;
    public final ArrayList<String> sotaMd5sAll = allMd5s;
    /**
     * sotaFlags and processStatuses are the same list, patchResults.
     */
    public final ArrayList<Integer> sotaFlags = patchResults;
    public final ArrayList<Integer> processStatuses = patchResults;
    /**
     * sotaExtras2 and errorCodes are the same list, patchFailReasons.
     */
    public final ArrayList<String> sotaExtras2 = patchFailReasons;
    public final ArrayList<String> errorCodes = patchFailReasons;

    /** Query: 1 same version already known, 2 same version with opex down; download: result code. */
    public int resultCode;
    /** State of the download task working on these packages (2 running, 4 paused, ...). */
    public int taskState;
    /** Download status the download manager reports to its observer (4 paused, 5 done, 10 cancelled, 6/8/9/11-22 failed). */
    public int status;
    /** The answer carried only a shelf (SOTA) update, no system packages. */
    public boolean isSotaUpdate;

    /**
     * Starts with every list empty and every state at 0 or false.
     */
    public PackageListInfo() {
    }

    /** A working copy: new lists with the same entries, and the same states. */
    public PackageListInfo(PackageListInfo other) {
        // Field initialisers run before this body, so the copy's aliases point at its own new
        // lists, not the source's. other must not be null.
        packageNames.addAll(other.packageNames);
        versionNames.addAll(other.versionNames);
        types.addAll(other.types);
        sizes.addAll(other.sizes);
        md5s.addAll(other.md5s);
        reservedValues.addAll(other.reservedValues);
        urls.addAll(other.urls);
        activeUrls.addAll(other.activeUrls);
        downloadStates.addAll(other.downloadStates);
        downloadedSizes.addAll(other.downloadedSizes);
        paths.addAll(other.paths);
        ids.addAll(other.ids);
        streamingPropertyFiles.addAll(other.streamingPropertyFiles);
        streamingExtraParams.addAll(other.streamingExtraParams);
        streamingProperties.addAll(other.streamingProperties);
        reservedStreamingValues.addAll(other.reservedStreamingValues);
        apkSotaNames.addAll(other.apkSotaNames);
        apkSotaVersions.addAll(other.apkSotaVersions);
        apkRequestVersions.addAll(other.apkRequestVersions);
        allSizes.addAll(other.allSizes);
        allMd5s.addAll(other.allMd5s);
        patchResults.addAll(other.patchResults);
        patchFailReasons.addAll(other.patchFailReasons);
        // Only resultCode, taskState and isSotaUpdate are copied. status starts at 0 in the copy.
        resultCode = other.resultCode;
        taskState = other.taskState;
        isSotaUpdate = other.isSotaUpdate;
    }

    @Override
    public String toString() {
        // Lists not named here are left out of the log line.
        return "PackageListInfo{packageNames=" + packageNames
                + ", versionNames=" + versionNames
                + ", types=" + types
                + ", sizes=" + sizes
                + ", md5s=" + md5s
                + ", urls=" + urls
                + ", activeUrls=" + activeUrls
                + ", downloadStates=" + downloadStates
                + ", downloadedSizes=" + downloadedSizes
                + ", paths=" + paths
                + ", ids=" + ids
                + ", patchResults=" + patchResults
                + ", resultCode=" + resultCode
                + ", taskState=" + taskState
                + ", isSotaUpdate=" + isSotaUpdate + "}";
    }
}
