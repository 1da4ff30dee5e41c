// Stand-in for the device's SAU service (content provider content://com.oplus.sau.db/opex_info)
// that downloads and mounts opex add-on packages for OpexRequest.callRemote. It offers the opex
// packages (type 20) that the update query stored in the app's package list, downloads them in
// steps of their declared sizes while the network is up, and installs (mounts) them once
// downloaded. Replies carry "taskStatus" (0 accepted, -130 no network) and the current
// "opexStatus" with "opexExtraData" {opexNum, opexDownloadSize, opexTotalSize}.
package com.oplus.sau;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.oplus.ota.db.PackageListInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.DbHelper;

public class OpexServiceProvider extends ContentProvider {
    private static final int NONE = -1;
    private static final int OFFERED = 0;
    private static final int DOWNLOADING = 1;
    private static final int PAUSED = 3;
    private static final int DOWNLOADED = 4;
    private static final int INSTALLED = 5;
    private static final int INSTALLING = 20;
    private static final int STEPS = 4;
    private static final long STEP_MS = 500L;

    private final Object lock = new Object();
    private Handler worker;
    private int status = NONE;
    private int packageNum;
    private long totalSize;
    private long downloadedSize;

    @Override
    public boolean onCreate() {
        HandlerThread thread = new HandlerThread("sau_opex");
        thread.start();
        worker = new Handler(thread.getLooper());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        int taskStatus = 0;
        synchronized (lock) {
            switch (method) {
                case "queryOpexUpdate":
                    if (status != DOWNLOADING && status != PAUSED && status != INSTALLING) {
                        loadOfferedPackages();
                    }
                    break;
                case "downloadOpex":
                case "resumeDownloadOpex":
                    if (!isNetworkUp()) {
                        taskStatus = -130;
                    } else if (status == OFFERED || status == PAUSED) {
                        status = DOWNLOADING;
                        worker.postDelayed(this::downloadStep, STEP_MS);
                    }
                    break;
                case "pauseDownloadOpex":
                    if (status == DOWNLOADING) {
                        status = PAUSED;
                    }
                    break;
                case "installOpex":
                    if (status == DOWNLOADED) {
                        status = INSTALLING;
                        worker.postDelayed(this::finishInstall, STEP_MS);
                    }
                    break;
                case "getOpexUpdateInfo":
                    break;
                default:
                    return null;
            }
            Bundle reply = statusBundle();
            reply.putInt("taskStatus", taskStatus);
            return reply;
        }
    }

    private void loadOfferedPackages() {
        PackageListInfo info = DbHelper.getInstance() == null ? null : DbHelper.getInstance().getOpexPackageList();
        packageNum = info == null ? 0 : info.packageNames.size();
        totalSize = 0;
        if (info != null) {
            for (Long size : info.sizes) {
                totalSize += size == null ? 0 : size;
            }
        }
        downloadedSize = 0;
        status = packageNum > 0 ? OFFERED : NONE;
    }

    private void downloadStep() {
        synchronized (lock) {
            if (status != DOWNLOADING) {
                return;
            }
            if (!isNetworkUp()) {
                status = PAUSED;
                return;
            }
            downloadedSize = Math.min(totalSize, downloadedSize + Math.max(1, totalSize / STEPS));
            if (downloadedSize >= totalSize) {
                status = DOWNLOADED;
            } else {
                worker.postDelayed(this::downloadStep, STEP_MS);
            }
        }
    }

    private void finishInstall() {
        synchronized (lock) {
            if (status == INSTALLING) {
                status = INSTALLED;
            }
        }
    }

    private Bundle statusBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("opexStatus", status);
        JSONObject extra = new JSONObject();
        try {
            extra.put("opexNum", packageNum);
            extra.put("opexDownloadSize", downloadedSize);
            extra.put("opexTotalSize", totalSize);
        } catch (JSONException e) {
            // put with a non-null key and a number does not throw
        }
        bundle.putString("opexExtraData", extra.toString());
        return bundle;
    }

    private boolean isNetworkUp() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
