// Stand-in for the push SDK's AppPushService (push SDK, not served by a registry). The real SDK
// service receives messages from the system push service as intents, parses them and calls a(),
// b() or c() by message type. This stand-in does the same with the intent extras "type",
// "content", "messageId" and "title", so a test can deliver a message by starting the service.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import push.message.AppMessage;
import push.message.DownloadTask;
import push.message.NotificationMessage;

public class AppPushService extends Service {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";

    /** An app message arrived. */
    public void a(AppMessage appMessage) {
    }

    /** A data message arrived. */
    public void b(DownloadTask downloadTask) {
    }

    /** A notification message arrived. */
    public void c(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TYPE)) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            if (content == null) {
                content = "";
            }
            if (type == DownloadTask.TYPE) {
                DownloadTask task = new DownloadTask();
                task.setType(type);
                task.setContent(content);
                String id = intent.getStringExtra(EXTRA_MESSAGE_ID);
                task.setMessageId(id == null ? "" : id);
                b(task);
            } else if (type == AppMessage.TYPE) {
                AppMessage message = new AppMessage();
                message.setType(type);
                message.setContent(content);
                a(message);
            } else if (type == NotificationMessage.TYPE) {
                NotificationMessage message = new NotificationMessage();
                message.setType(type);
                message.setContent(content);
                String title = intent.getStringExtra(EXTRA_TITLE);
                message.setTitle(title == null ? "" : title);
                c(getApplicationContext(), message);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
