/*
 * Asks the server whether the shelf version has been taken down and reports the outcome to the
 * handler. It runs under the shared lock and a 20-second partial wake lock, and queries only once
 * device setup is complete. If a 200 response is parsed as down, the shelf exist state is set to
 * 0, shelf state and info are cleared, cleanup is flagged, shelf files are removed, and message
 * 12010 is sent. Every other outcome, including errors, records exist state 1 and sends 10005.
 * Both messages carry the caller's checkDownType and night-install flag in a Bundle.
 */
package com.oplus.ota.shelf.query;

import ota.query.RequestBuilder;
import ota.query.ResponseParser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;

import app.prefs.DefaultPrefStore;

import okhttp3.Response;
import okhttp3.Request;

import util.DarkModeUtils;
import ota.util.Logger;
import state.ShelfStateStore;

/**
 * Check shelf down from server
 */
public class CheckShelfOtaDownRunnable implements Runnable {
    private final static String TAG = "CheckShelfOtaDownRunnable";
    private final Context context;
    private final Handler handler;
    private int checkDownType;
    /**
     * A boxed Boolean assigned from a primitive, so it is never null here; putBoolean unboxes it.
     */
    private Boolean nightInstall;

    public CheckShelfOtaDownRunnable(Context context, Handler handler, int checkDownType, boolean isNightInstall) {
        this.context = context;
        this.handler = handler;
        this.checkDownType = checkDownType;
        this.nightInstall = isNightInstall;
    }

    private enum  ShelfQueryDownResult {
        DOWN,
        NO_DOWN,
        QUERY_ERROR
    }

    /**
     * QUERY_ERROR falls into default together with NO_DOWN, so a failed query is recorded as the
     * shelf still existing and nothing is cleaned.
     */
    private void dispatchResult(ShelfQueryDownResult result){
        Message msg = new Message();
        switch (result){
            case DOWN:
                Logger.i(TAG,"shelf version down");
                ShelfStateStore.setShelfExistState(context,0,1 );
                //clear data for shelf down
                DarkModeUtils.setShelfState(context, -1);
                DarkModeUtils.clearShelfInfo(context);
                DarkModeUtils.setNeedClean(context, true);
                DarkModeUtils.clearShelfFiles(context);
                // Also stores a persisted true flag under clearDown_clean_data through
                // DefaultPrefStore.
                DefaultPrefStore.getInstance().writeValue("clearDown_clean_data", Boolean.TRUE);
                msg = handler.obtainMessage(12010);
                break;
            case NO_DOWN:
            default:
                Logger.i(TAG, "shelf version still exist");
                ShelfStateStore.setShelfExistState(context,1,1 );
                msg = handler.obtainMessage(10005);
                break;
        }
        // The extras go on whichever message the switch chose, so the handler gets checkDownType
        // and the night-install flag back on both paths.
        Bundle bundle = new Bundle();
        bundle.putInt("checkDownType", checkDownType);
        bundle.putBoolean("is_night_install", nightInstall);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }




    @Override
    public void run() {
        synchronized (OTAApplication.sLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"ota:"+TAG);
            wakeLock.acquire(20000);
            Response response;
            try {
                //generate query request
                Request request = RequestBuilder.buildCheckShelfOtaDownRq(context);
                int isProvisioned = Settings.Secure.getInt(context.getContentResolver(),
                        "user_setup_complete", 0);
                // Before device setup completes no request is sent, and the null response is
                // reported as an error.
                if(isProvisioned == 1){
                    response = OTAApplication.getHttpClient().newCall(request).execute();
                }else {
                    response = null;
                }
            } catch (Exception e) {
                // The wake lock is released here because this path returns early and never reaches
                // the shared release below.
                Logger.error(TAG, "" + e);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                dispatchResult(ShelfQueryDownResult.QUERY_ERROR);
                return;
            }

            if (response == null) {
                Logger.i(TAG,"HttpResponse response is null");
                dispatchResult(ShelfQueryDownResult.QUERY_ERROR);
            } else {
                int state = response.code();
                Logger.i(TAG,"QueryOTAHttpTask response state is " + state);
                if (state == 200) {
                    // Only a 200 response is parsed; the parser's boolean alone decides between
                    // DOWN and NO_DOWN.
                    boolean isDown = ResponseParser.parseShelfOtaDownResponse(response.body());
                    if(isDown){
                        dispatchResult(ShelfQueryDownResult.DOWN);
                    }else{
                        dispatchResult(ShelfQueryDownResult.NO_DOWN);
                    }
                } else {
                    Logger.d(TAG, "Http response return error.");
                    dispatchResult(ShelfQueryDownResult.QUERY_ERROR);
                }
            }

            if (response != null) {
                // The response is closed after the body has been parsed and the result dispatched.
                response.close();
            }

            // Guarded by isHeld because the 20-second timed acquire may already have released the
            // lock.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
