/*
 * Receives push messages through the SDK service callbacks and decrypts those that are
 * DownloadTask instances on a background HandlerThread. dispatchMessage packs the encrypted
 * content and message id into a Bundle, and MessageHandler unpacks it, decrypts it to JSON with
 * OtaStrategy and passes it to the OtaPushHelper created in onCreate. Failure paths report
 * CLIENT_FAIL through OtaPushHelper with code -10 for an unsupported object, -30 for empty content
 * or a null JSON result, and -20 for an exception. onCreate must run first, because it creates the
 * helper, the thread and the handler.
 */
package com.oplus.ota.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import push.message.AppMessage;
import push.message.DownloadTask;
import push.message.NotificationMessage;

import com.heytap.mcssdk.AppPushService;

import java.lang.ref.WeakReference;

import ota.util.Logger;
import org.json.JSONObject;

import ota.push.OtaPushHelper;

import ota.strategy.OtaStrategy;

public class OtaPushService extends AppPushService {

    private MessageHandler serviceHandler;
    private HandlerThread handlerThread;
    private OtaPushHelper pushManager;

    // Decrypts queued push payloads on the handler thread and stops the service afterwards.
    private final class MessageHandler extends Handler {

        /**
         * Held weakly so this field alone does not keep the service reachable; if the service is
         * gone when a message runs, the message is dropped without any report.
         */
        private WeakReference<OtaPushService> serviceRef;

        public MessageHandler(Looper looper, OtaPushService service) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtaPushService otaPushService = this.serviceRef.get();
            if (otaPushService == null) {
                return;
            }
            Bundle data = msg.getData();

            // Missing keys read as an empty string, so an absent payload falls into the empty
            // check below and is reported with -30.
            String pushData = data.getString("pushData", "");
            String messageId = data.getString("messageId", "");

            if (TextUtils.isEmpty(pushData)) {
                Logger.d("OtaPushService", "encryptString is empty, return!");
                OtaPushHelper.reportPushResult(this.serviceRef.get(),
                        OtaPushHelper.buildJson(
                                this.serviceRef.get(),
                                "CLIENT_FAIL",
                                -30,
                                messageId));
                return;
            }

            // dispatchMessage only ever queues messages with what set to 1, so the other branch
            // just logs and stops the service.
            if (msg.what != 1) {
                Logger.d("OtaPushService", "this is not a spt msg!");
            } else {
                try {
                    // Decryption trouble shows up either as a null result, reported with -30
                    // below, or as an exception, reported with -20 in the catch.
                    JSONObject pushJson = OtaStrategy.decryptToJson(pushData);
                    if (pushJson != null) {
                        Logger.d("OtaPushService",
                                "show the push json: pushID = " + messageId + ", " + pushJson.toString());
                        OtaPushService.getPushManager(OtaPushService.this).handlePushMessage(pushJson, messageId);
                    } else {
                        Logger.d("OtaPushService", "json object is null!");
                        OtaPushHelper.reportPushResult(this.serviceRef.get(),
                                OtaPushHelper.buildJson(
                                        this.serviceRef.get(),
                                        "CLIENT_FAIL",
                                        -30,
                                        messageId));
                    }
                } catch (Exception e) {
                    OtaPushHelper.reportPushResult(this.serviceRef.get(),
                            OtaPushHelper.buildJson(
                                    this.serviceRef.get(),
                                    "CLIENT_FAIL",
                                    -20,
                                    messageId));
                    e.printStackTrace();
                }
            }

            // stopSelf without a start id stops the service even if later payloads are still
            // queued; quitSafely in onDestroy still delivers those already due.
            otaPushService.stopSelf();
        }

    }

    static OtaPushHelper getPushManager(OtaPushService service) {
        return service.pushManager;
    }

    /**
     * Only a DownloadTask is queued for decryption; any other object is reported at once with -10
     * and an empty message id. obj must not be null, because its class is logged first.
     */
    private void dispatchMessage(String str, Object obj) {
        Logger.d("OtaPushService", "encryptString:" + str + " object: " + obj.getClass());
        Message message = new Message();
        if (obj instanceof DownloadTask) {
            message.what = 1;
            String messageId = ((DownloadTask) obj).getMessageId();
            Bundle bundle = new Bundle();
            bundle.putString("pushData", str);
            bundle.putString("messageId", messageId);
            message.setData(bundle);
            this.serviceHandler.sendMessage(message);
            return;
        }
        Logger.w("OtaPushService", "msg type not suit");
        OtaPushHelper.reportPushResult(this, OtaPushHelper.buildJson(
                this,
                "CLIENT_FAIL",
                -10,
                ""));
    }

    @Override
    public final void a(AppMessage appMessage) {
        Logger.d("OtaPushService", "encryptString: appMessage = " + appMessage.toString());
        dispatchMessage(appMessage.getContent(), appMessage);
    }

    @Override
    public final void b(DownloadTask downloadTask) {
        Logger.d("OtaPushService", "encryptString: SptDataMessage = " + downloadTask.toString());
        dispatchMessage(downloadTask.getContent(), downloadTask);
    }

    @Override
    public final void c(Context context, NotificationMessage notificationMessage) {
        super.c(context, notificationMessage);
        dispatchMessage(notificationMessage.getContent(), notificationMessage);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.d("OtaPushService", "onCreate");
        this.pushManager = new OtaPushHelper(getApplicationContext());
        // The thread is created with priority 10. Its looper is quit in onDestroy.
        this.handlerThread = new HandlerThread("OtaPushService", 10);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        this.handlerThread.start();
        this.serviceHandler = new MessageHandler(this.handlerThread.getLooper(), this);
    }

    @Override
    public final void onDestroy() {
        // Messages already due still run; later ones are dropped before the service is torn down.
        this.handlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        Logger.d("OtaPushService", "onStartCommand");
        return super.onStartCommand(intent, i, i2);
    }
}
