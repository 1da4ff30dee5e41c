/*
 * Runs a compatibility search in the background when the service is started with the search
 * action, then stores the result and schedules the next search. onStartCommand turns each matching
 * start into a single pending message 101 on a main-thread handler. The handler queues a
 * CompatibilitySearchRunnable on a single-thread executor and passes it the service and the
 * handler. Message 102 writes the result to DefaultPrefStore and sets an alarm for the next
 * search. onCreate must run before any start command because it creates both the executor and the
 * handler.
 */
package com.oplus.ota.compatibility;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.oplus.common.OtaCommonUtil;

import compatibility.CompatibilitySearchRunnable;
import compatibility.CompatibilityUtil;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.prefs.DefaultPrefStore;

public class CompatibilityService extends Service {

    private ServiceHandler handler;
    private static ExecutorService executor;
    /**
     * Refers to the service instance so the handler, an inner class, can pass it as the Context to
     * helpers.
     */
    private CompatibilityService self = CompatibilityService.this;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.debug("CompatibilityService", "CompatibilityService onCreate");
        // The executor is static and is replaced on each onCreate, so searches run one at a time,
        // in order, off the main thread.
        executor = Executors.newSingleThreadExecutor();
        handler = new ServiceHandler(Looper.getMainLooper());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("CompatibilityService", "CompatibilityService onDestroy");
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        if (intent == null) {
            // A return value of 2 is Service.START_NOT_STICKY, so the system does not restart the
            // service with a null intent after killing it.
            return 2;
        }
        String action = intent.getAction();
        Logger.info("CompatibilityService", "CompatibilityService onStartCommand action=" + action);
        if ("oplus.intent.action.OTA_COMPABILITY_SEARCH".equals(action)) {
            // Dropping a pending 101 before sending a new one merges repeated search requests that
            // arrive before the handler runs into a single search.
            if (handler.hasMessages(101)) {
                handler.removeMessages(101);
            }
            handler.sendEmptyMessage(101);
        }
        return 2;
    }

    /**
     * Message 101 starts the compatibility search, message 102 stores its result
     * and schedules the next search.
     */
    final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            int i = message.what;
            LogMessageBuilder.logValue("Compatibility--handlerMessage what: ", i, "CompatibilityService");
            switch (i) {
                case 101:
                    OtaCommonUtil.sendDeepSleepRequest(self, true, "query_job");
                    executor.execute(new CompatibilitySearchRunnable(self, this));
                    break;
                case 102:
                    // If the result extra is missing, the value defaults to 0, which is still
                    // stored and still triggers the alarm.
                    int i2 = message.getData().getInt("compability_search_result", 0);
                    DefaultPrefStore.getInstance().putInt(i2, "compability_search_result");
                    CompatibilityUtil.setCompatibilitySearchAlarm(self, CompatibilityUtil.getSearchDelayMillis());
            }
        }
    }
}
