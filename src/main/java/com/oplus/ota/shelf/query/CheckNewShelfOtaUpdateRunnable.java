/*
 * Runs one shelf update query while holding OTAApplication.sLock and a 20-second partial wake
 * lock. It builds a request from the given shelf infos and query parameter, sends it only once
 * device setup is complete, and parses only a 200 response. Each parsed package entry is inserted
 * as one row through DbHelper, and the handler then gets message 2003. On every other outcome the
 * handler gets message 2001, after ShelfStateStore records state 0 and the two stored shelf URLs
 * are removed. Errors, a missing response and non-200 codes all take that same path.
 */
package com.oplus.ota.shelf.query;

import ota.query.RequestBuilder;
import ota.query.ResponseParser;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.shelf.ShelfInfo;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;

import ota.util.Logger;
import state.ShelfStateStore;

/**
 * Check shelf update from server
 */
public class CheckNewShelfOtaUpdateRunnable implements Runnable {
    private final static String TAG = "CheckNewShelfOtaUpdateRunnable";
    private final Context context;
    private final Handler handler;
    private ArrayList<ShelfInfo> shelfInfos;
    private String queryParam;

    public CheckNewShelfOtaUpdateRunnable(Context context, Handler handler, ArrayList<ShelfInfo> shelfInfos , String queryParam) {
        this.context = context;
        this.handler = handler;
        this.shelfInfos = shelfInfos;
        this.queryParam = queryParam;
    }

    /**
     * QUERY_ERROR has no case of its own and falls into default, so it is reported exactly like
     * NO_UPDATE. The initial Message is replaced in every branch by one obtained from the handler.
     */
    private void dispatchResult(ShelfQueryUpdateResult result) {
        Message msg = new Message();
        switch (result) {
            case HAS_NEW_UPDATE:
                Logger.i(TAG,"shelf update has new update");
                ShelfStateStore.setShelfUpdateState(context, 1, 1);
                msg = handler.obtainMessage(2003);
                break;
            case NO_UPDATE:
            default:
                Logger.i(TAG,"shelf update no update");
                ShelfStateStore.setShelfUpdateState(context, 0, 1);
                DefaultPrefStore.getInstance().remove("shelf_main_ui_url");
                DefaultPrefStore.getInstance().remove("shelf_panel_url");
                msg = handler.obtainMessage(2001);
                break;
        }
        handler.sendMessage(msg);
    }




    /**
     * A null parse result reports NO_UPDATE. Otherwise every index of packageNames is written as a
     * row, and HAS_NEW_UPDATE is sent even when that list is empty.
     */
    private void saveUpdateResponse(ResponseBody body){
        PackageListInfo shelfInfo = ResponseParser.parseShelfOtaResponse(body);
        if(shelfInfo == null){
            dispatchResult(ShelfQueryUpdateResult.NO_UPDATE);
            return;
        }
        Logger.i(TAG, "saveOTAUpdateResponse: "+shelfInfo.toString());
        // All the parallel lists are read at the same index, so each must be at least as long as
        // packageNames.
        for (int i = 0; i < shelfInfo.packageNames.size(); i++) {
            ContentValues value = new ContentValues();
            value.put("package_name", shelfInfo.packageNames.get(i));
            value.put("version_name", shelfInfo.versionNames.get(i));
            value.put("type", shelfInfo.types.get(i));
            value.put("size", shelfInfo.sizes.get(i));
            value.put("md5", shelfInfo.md5s.get(i));
            value.put("url", shelfInfo.urls.get(i));
            value.put("active_url", shelfInfo.activeUrls.get(i));
            value.put("id", shelfInfo.ids.get(i));
            value.put("streaming_property_files", shelfInfo.streamingPropertyFiles.get(i));
            value.put("streaming_extra_params", shelfInfo.streamingExtraParams.get(i));
            value.put("streaming_properties", shelfInfo.streamingProperties.get(i));
            value.put("apk_sota_name", shelfInfo.apkSotaNames.get(i));
            value.put("apk_sota_version", shelfInfo.apkSotaVersions.get(i));
            value.put("apk_request_version", shelfInfo.apkRequestVersions.get(i));
            value.put("size_all", shelfInfo.allSizes.get(i));
            value.put("md5_all", shelfInfo.allMd5s.get(i));
            Logger.d(TAG, "insert value: " + value.toString());

            // One insert per package, and all rows are written before the handler is notified.
            DbHelper.getInstance().insert2(value);
        }
        dispatchResult(ShelfQueryUpdateResult.HAS_NEW_UPDATE);
    }

    @Override
    public void run() {
        // Holding OTAApplication.sLock serializes this query with the other shelf runnables here,
        // which lock the same object.
        synchronized (OTAApplication.sLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:"+ TAG);
            // A timed acquire releases the wake lock by itself after 20000 ms if it is still held.
            wakeLock.acquire(20000);
            Response response;
            try {
                //generate query request
                Request request = RequestBuilder.buildCheckShelfOtaRq(context, shelfInfos, null, queryParam);

                //execute query request
                int isProvisioned = Settings.Secure.getInt(context.getContentResolver(),
                        "user_setup_complete", 0);
                // user_setup_complete defaults to 0 when unset. Before setup no network call is
                // made, and the null response is reported as an error.
                if (isProvisioned == 1) {
                    response = OTAApplication.getHttpClient().newCall(request).execute();
                } else {
                    response = null;
                }
            } catch (Exception e) {
                // Any failure while building or executing the request releases the wake lock and
                // reports QUERY_ERROR before returning, skipping the close below because no
                // response exists.
                Logger.error(TAG, "" + e);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                dispatchResult(ShelfQueryUpdateResult.QUERY_ERROR);
                return;
            }
            if (response == null) {
                Logger.i(TAG,"HttpResponse response is null");
                dispatchResult(ShelfQueryUpdateResult.QUERY_ERROR);
            } else {
                ResponseBody responseBody = response.body();
                int state = response.code();
                Logger.i(TAG, "QueryOTAHttpTask response state is " + state);
                //parse query response
                if (state == 200) {
                    saveUpdateResponse(responseBody);
                } else {
                    Logger.d(TAG, "Http response return error.");
                    dispatchResult(ShelfQueryUpdateResult.QUERY_ERROR);
                }
            }
            if (response != null) {
                // Closing releases the response body and connection after parsing has read it.
                response.close();
            }

            // The isHeld check guards the release, because the timed acquire may already have
            // expired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }


    private enum ShelfQueryUpdateResult {
        HAS_NEW_UPDATE, NO_UPDATE, QUERY_ERROR
    }
}
