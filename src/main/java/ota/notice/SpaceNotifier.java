/*
 * Shows a warning notification when there is not enough storage for an update, either for a
 * stopped step or with the space still needed. Both public methods only build the text and hand it
 * to post, which makes the channel and posts the notification.
 */
package ota.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.Formatter;

import com.oplus.ota.R;

import ota.util.Logger;

/**
 * Tells the user that the storage is too small for the update: a notification naming the step
 * that was stopped (2 download remind, 5 install), or the space still needed for the download.
 */
public final class SpaceNotifier {
    private static final String TAG = "SpaceNotifier";
    private static final String CHANNEL_ID = "ota_space";
    private static final int NOTIFICATION_ID = 3301;

    /**
     * Only scene 5 gets the install text; every other scene, 2 included, gets the download text.
     */
    public static void notifyInsufficientSpace(int scene, Context context) {
        Logger.d(TAG, "insufficient space, scene = " + scene);
        int text = scene == 5 ? R.string.ota_space_insufficient_install : R.string.ota_space_insufficient_download;
        post(context, context.getString(text));
    }

    public static void showSpaceShortage(Context context, double requiredSpace) {
        // The cast drops any fractional bytes, and formatFileSize turns the byte count into a
        // readable size with units for the message.
        String size = Formatter.formatFileSize(context, (long) requiredSpace);
        Logger.d(TAG, "space shortage, required = " + size);
        post(context, context.getString(R.string.ota_space_required, size));
    }

    private static void post(Context context, String text) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // With no notification service there is nothing to post, so the call ends quietly.
        if (manager == null) {
            return;
        }
        // The channel is created before every post; recreating an existing channel id is allowed
        // by Android and does not add a second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.ota_space_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.ota_space_title))
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        // Both messages use the same id, so a newer space warning replaces the one already shown
        // rather than stacking.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
