/*
 * Posts the enterprise update notifications from one shared instance. Every notification uses the
 * same ID, so each new one replaces whatever is showing. The constructor creates the two channels
 * if they are missing. buildBaseBuilder then picks one of them each time it is called. Each show
 * method first resolves an explicit activity for the enterprise action, and posts nothing if none
 * resolves. The three progress methods keep their builders between calls; cancelNotification
 * clears only the update-progress builder and removes the notification.
 */
package ota.enterprise;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;

import app.ota.core.UserProfileUtil;

import app.enterprise.db.EnterpriseDbUtil;

import ota.util.Logger;
public final class EnterpriseNotificationHelper {
    /**
     * Channel used while the OTA app is on top; it is created with the lower importance value (3)
     * of the two channels.
     */
    private static final String NOTIFY_CHANNEL_DEFAULT_ID = "ota_enterprise_channel_default_id";
    /**
     * Every method posts and cancels under this one ID, so a success, failure or prompt
     * notification replaces a running progress notification rather than adding a second one.
     */
    static final int NOTIFY_ID = 56214;
    private static final String TAG = "EnterpriseNotificationHelper";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile EnterpriseNotificationHelper instance;
    private Context context;
    /**
     * Created lazily by showFinalizingProgress and then reused; nothing in this class resets it to
     * null.
     */
    private Notification.Builder abFinalizingBuilder;
    /**
     * Created lazily by showUpdateProgress and reused on later calls; cancelNotification is the
     * only place that resets it.
     */
    private Notification.Builder abUpdateBuilder;
    /**
     * Created lazily by showVerifyingProgress and reused; like the finalizing builder, nothing
     * here resets it.
     */
    private Notification.Builder abVerifyBuilder;
    private NotificationManager notificationManager;

    /**
     * The context from the first call is stored for the life of the singleton; context arguments
     * on later calls are ignored.
     */
    public static EnterpriseNotificationHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (EnterpriseNotificationHelper.class) {
                if (instance == null) {
                    instance = new EnterpriseNotificationHelper(ctx);
                }
            }
        }
        return instance;
    }

    private EnterpriseNotificationHelper(Context ctx) {
        this.context = ctx;
        new EnterprisePrefs(ctx);
        this.notificationManager = (NotificationManager) ctx.getSystemService("notification");
        new Notification().icon = android.R.drawable.stat_sys_download;
        // Channels are created only when absent, so an existing channel and any user changes to it
        // are left as they are; this one gets importance value 4.
        if (this.notificationManager.getNotificationChannel("ota_enterprise_notify_channel_id") == null) {
            this.notificationManager.createNotificationChannel(new NotificationChannel("ota_enterprise_notify_channel_id", ctx.getResources().getText(R.string.ota_enterprise_notify_channel_id), 4));
        }
        if (this.notificationManager.getNotificationChannel(NOTIFY_CHANNEL_DEFAULT_ID) == null) {
            this.notificationManager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL_DEFAULT_ID, ctx.getResources().getText(R.string.ota_enterprise_default_channel_id), 3));
        }
    }

    /**
     * Sets the icon, timestamp, ticker and big-text style shared by every notification here. The
     * channel is chosen at each call, so a builder cached earlier keeps the channel that applied
     * when it was made.
     */
    private Notification.Builder buildBaseBuilder(Context ctx) {
        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setSmallIcon(R.drawable.ota_enterprise_icon).setWhen(System.currentTimeMillis()).setTicker(this.context.getString(R.string.ota_enterprise)).setStyle(new Notification.BigTextStyle());
        // When the OTA app is in front, the default (lower-importance) channel is used; otherwise
        // the notify channel is used.
        if (OtaCommonUtil.isOtaAppOnTop()) {
            builder.setChannelId(NOTIFY_CHANNEL_DEFAULT_ID);
        } else {
            builder.setChannelId("ota_enterprise_notify_channel_id");
        }
        return builder;
    }

    /**
     * Tapping the prompt opens the enterprise download screen, and setAutoCancel removes the
     * prompt on tap.
     */
    public final void showDownloadPrompt() {
        Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
        // No resolvable entry activity means nothing is posted; the same early return appears in
        // every show method.
        if (entryIntent == null) {
            Logger.d(TAG, "entry ui is not exist!!");
            return;
        }
        // Copies the resolved intent and pins the package on the copy, leaving the intent returned
        // by the lookup untouched.
        Intent launchIntent = new Intent(entryIntent);
        launchIntent.setPackage("com.oplus.ota");
        String appName = this.context.getString(R.string.ota_enterprise);
        String content = this.context.getString(R.string.ota_enterprise_get_download);
        Notification.Builder builder = buildBaseBuilder(this.context);
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320)).setContentTitle(appName).setContentText(content).setAutoCancel(true);
        Notification notification = builder.build();
        this.notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Later calls skip setup, only reset the text and re-post under NOTIFY_ID. setOnlyAlertOnce
     * keeps these repeats from alerting again.
     */
    public final void showUpdateProgress() {
        Logger.d(TAG, "NotificationHelper notifyABUpdateProgress");
        if (this.abUpdateBuilder == null) {
            Logger.d(TAG, "NotificationHelper initABUpdateNotificationBuilder");
            Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
            // Returning here leaves the builder null, so the next call tries the lookup again.
            if (entryIntent == null) {
                Logger.d(TAG, "entry ui is not exist!!");
                return;
            }
            Intent launchIntent = new Intent(entryIntent);
            launchIntent.setPackage("com.oplus.ota");
            this.abUpdateBuilder = buildBaseBuilder(this.context);
            this.abUpdateBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1).setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320));
        }
        this.abUpdateBuilder.setContentText(this.context.getString(R.string.ota_enterprise_content_download_update));
        Notification notify = this.abUpdateBuilder.build();
        // The flag bit is OR-ed into the built notification directly because the builder has no
        // setter for it.
        notify.flags |= 32;
        this.notificationManager.notify(NOTIFY_ID, notify);
    }

    /**
     * Uses a fresh builder with no title. Posting under NOTIFY_ID replaces any progress
     * notification that is showing.
     */
    public final void showUpdateSuccess() {
        Logger.d(TAG, "NotificationHelper notifyABUpdateSuccess");
        Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
        if (entryIntent == null) {
            Logger.d(TAG, "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(entryIntent);
        launchIntent.setPackage("com.oplus.ota");
        String content = this.context.getString(R.string.ota_enterprise_content_download_success);
        Notification.Builder builder = buildBaseBuilder(this.context);
        builder.setPriority(1);
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320)).setContentText(content);
        Notification notification = builder.build();
        notification.flags |= 16;
        this.notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Same steps as showUpdateSuccess; only the content text differs.
     */
    public final void showUpdateFail() {
        Logger.d(TAG, "NotificationHelper notifyABUpdateFail");
        Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
        if (entryIntent == null) {
            Logger.d(TAG, "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(entryIntent);
        launchIntent.setPackage("com.oplus.ota");
        String content = this.context.getString(R.string.ota_enterprise_content_download_fail);
        Notification.Builder builder = buildBaseBuilder(this.context);
        builder.setPriority(1);
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320)).setContentText(content);
        Notification notification = builder.build();
        notification.flags |= 16;
        this.notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Same pattern as showUpdateProgress, with its own cached builder and the same content text.
     */
    public final void showFinalizingProgress() {
        Logger.d(TAG, "NotificationHelper notifyABFinalizingProgress");
        if (this.abFinalizingBuilder == null) {
            Logger.d(TAG, "NotificationHelper initABFinalizingNotificationBuilder");
            Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
            if (entryIntent == null) {
                Logger.d(TAG, "entry ui is not exist!!");
                return;
            }
            Intent launchIntent = new Intent(entryIntent);
            launchIntent.setPackage("com.oplus.ota");
            this.abFinalizingBuilder = buildBaseBuilder(this.context);
            this.abFinalizingBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1).setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320));
        }
        this.abFinalizingBuilder.setContentText(this.context.getString(R.string.ota_enterprise_content_download_update));
        Notification notify = this.abFinalizingBuilder.build();
        notify.flags |= 32;
        this.notificationManager.notify(NOTIFY_ID, notify);
    }

    /**
     * Same pattern as showUpdateProgress, using the verify builder and the same content text.
     */
    public final void showVerifyingProgress() {
        Logger.d(TAG, "NotificationHelper notifyABVerifyingProgress");
        if (this.abVerifyBuilder == null) {
            Logger.d(TAG, "NotificationHelper initABVerifyingNotificationBuilder");
            Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
            if (entryIntent == null) {
                Logger.d(TAG, "entry ui is not exist!!");
                return;
            }
            Intent launchIntent = new Intent(entryIntent);
            launchIntent.setPackage("com.oplus.ota");
            this.abVerifyBuilder = buildBaseBuilder(this.context);
            this.abVerifyBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1).setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320));
        }
        this.abVerifyBuilder.setContentText(this.context.getString(R.string.ota_enterprise_content_download_update));
        Notification notify = this.abVerifyBuilder.build();
        notify.flags |= 32;
        this.notificationManager.notify(NOTIFY_ID, notify);
    }

    /**
     * Only the update builder is cleared. The finalizing and verify builders survive, so their
     * next calls reuse the old builders without a new lookup.
     */
    public final void cancelNotification() {
        Logger.d(TAG, "cancel the Notification");
        this.abUpdateBuilder = null;
        this.notificationManager.cancel(NOTIFY_ID);
    }

    /**
     * Builds an ongoing notification whose text is the new version read from EnterpriseDbUtil,
     * plus one action button for an immediate install.
     */
    public final void showNewVersion() {
        String message = EnterpriseDbUtil.getNewVersion(this.context);
        Logger.d(TAG, "getNewVersion = " + message);
        Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
        if (entryIntent == null) {
            Logger.d(TAG, "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(entryIntent);
        launchIntent.setPackage("com.oplus.ota");
        launchIntent.setFlags(268435456);
        Notification.Builder builder = buildBaseBuilder(this.context);
        builder.setOngoing(true).setContentTitle(this.context.getResources().getText(R.string.ota_enterprise_content_download_success)).setContentText(message).setPriority(1).setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320));
        // The button intent is a separate copy carrying the extra "button_click" =
        // "install_right_now", so the opened screen can tell a button press from a plain tap.
        Intent installIntent = new Intent(entryIntent);
        installIntent.setFlags(268435456);
        installIntent.putExtra("button_click", "install_right_now");
        installIntent.setPackage("com.oplus.ota");
        // Request code 1 differs from the content intent's 0. PendingIntents whose intents differ
        // only in extras would otherwise be treated as the same one.
        PendingIntent upDataInfoButtonPi = PendingIntent.getActivity(this.context, 1, installIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, this.context.getResources().getText(R.string.ota_enterprise_notify_update_1), upDataInfoButtonPi).build());
        Notification notification = builder.build();
        notification.flags |= 16;
        this.notificationManager.notify(NOTIFY_ID, notification);
    }

    public final void showInstallSuccess() {
        // In a managed (work) profile the success notice is skipped entirely.
        if (UserProfileUtil.getInstance(this.context).isManagedProfile()) {
            Logger.d(TAG, "we in the work profile, don`t notify!");
            return;
        }
        Logger.d(TAG, "NotificationHelper notifyInstallSuccess");
        Intent intent = new Intent("com.oplus.otaui.action.enterprise.download");
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
        if (entryIntent == null) {
            Logger.d(TAG, "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(entryIntent);
        launchIntent.setPackage("com.oplus.ota");
        launchIntent.setFlags(805306368);
        Notification.Builder builder = buildBaseBuilder(this.context);
        // The content text is the success note followed directly by the new version string, e.g.
        // note "Updated to " plus "V2" gives "Updated to V2".
        builder.setContentTitle(this.context.getString(R.string.ota_enterprise_package_update_success)).setContentText(this.context.getString(R.string.ota_enterprise_install_success_note) + EnterpriseDbUtil.getNewVersion(this.context)).setPriority(1).setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320));
        Notification notification = builder.build();
        notification.flags |= 16;
        this.notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Opens the package-info screen rather than the download screen. EnterpriseOtaDialogHelper
     * posts it in place of the push dialog when it lacks overlay permission.
     */
    public final void showPackageInfo() {
        Intent intent = new Intent("com.oplus.otaui.action.enterprise.packageinfo");
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(this.context, intent);
        if (entryIntent == null) {
            Logger.d(TAG, "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(entryIntent);
        launchIntent.setFlags(268435456);
        launchIntent.setPackage("com.oplus.ota");
        Notification.Builder builder = buildBaseBuilder(this.context);
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, launchIntent, 335544320)).setContentText(this.context.getString(R.string.ota_enterprise_dialog_push_content)).setAutoCancel(true);
        Notification notification = builder.build();
        this.notificationManager.notify(NOTIFY_ID, notification);
    }
}
