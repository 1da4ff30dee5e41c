/*
 * Asks the server whether shelf description data exists. It uses the same lock, 20-second wake
 * lock, setup check and 200-only parsing as the other shelf queries. Whatever happens,
 * dispatchResult sends message 2006 with no data attached, so the message does not tell success
 * from failure; the result only changes what is logged. On a 200 response,
 * ResponseParser.parseShelfOtaDescriptionResponse decides whether it counts as success.
 */
package com.oplus.ota.shelf.query;

import ota.query.RequestBuilder;
import ota.query.ResponseParser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;

import ota.util.Logger;
public class CheckShelfDescriptionRunnable implements Runnable {
    private final static String TAG = "CheckShelfDescriptionRunnable";

    private final Context context;
    private final Handler handler;

    public CheckShelfDescriptionRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Both values lead to the same message and differ only in the log text.
     */
    private enum ShelfQueryDescriptionResult {
        HAS_DESCRIPTION,
        QUERY_ERROR
    }

    private void dispatchResult(ShelfQueryDescriptionResult result) {
        switch (result) {
            case HAS_DESCRIPTION:
                Logger.i(TAG, "shelf has description info!!");
                break;
            case QUERY_ERROR:
                Logger.i(TAG,"query shelf description error");
                break;
            default:
                break;
        }

        // Sent for every outcome, including exceptions, a missing response and non-200 codes.
        Message msg = handler.obtainMessage(2006);
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // Serialized with the other shelf runnables through OTAApplication.sLock; the wake lock
        // releases itself after 20 seconds if it is still held.
        synchronized (OTAApplication.sLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:"+ TAG);
            wakeLock.acquire(20000);

            Response response;
            try {
                //generate query request
                Request request = RequestBuilder.buildCheckShelfOtaDescriptionRq(context);

                //execute query request
                int isProvisioned = Settings.Secure.getInt(context.getContentResolver(),
                        "user_setup_complete", 0);
                // Before device setup completes no request is sent, and the null response path
                // reports an error.
                if (isProvisioned == 1) {
                    response = OTAApplication.getHttpClient().newCall(request).execute();
                } else {
                    response = null;
                }
            } catch (Exception e) {
                // The wake lock is released here because this path returns before the shared
                // release at the end.
                Logger.error(TAG, "" + e);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                dispatchResult(ShelfQueryDescriptionResult.QUERY_ERROR);
                return;
            }
            if (response == null) {
                Logger.i(TAG,"HttpResponse response is null");
                dispatchResult(ShelfQueryDescriptionResult.QUERY_ERROR);
            } else {
                ResponseBody responseBody = response.body();
                int state = response.code();
                Logger.i(TAG, "QueryOTAHttpTask response state is " + state);

                //parse query response
                if (state == 200) {
                    // The parser reads the body; false is treated the same as a failed query.
                    boolean hasDescription = ResponseParser.parseShelfOtaDescriptionResponse(responseBody);
                    if (hasDescription) {
                        dispatchResult(ShelfQueryDescriptionResult.HAS_DESCRIPTION);
                    } else {
                        dispatchResult(ShelfQueryDescriptionResult.QUERY_ERROR);
                    }
                } else {
                    Logger.d(TAG, "Http response return error.");
                    dispatchResult(ShelfQueryDescriptionResult.QUERY_ERROR);
                }
            }
            if (response != null) {
                // The response is closed only after parsing has finished with its body.
                response.close();
            }

            // Guarded by isHeld because the timed acquire may already have expired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
