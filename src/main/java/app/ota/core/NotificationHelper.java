/*
 * Builds and posts the OTA app's system notifications: download progress and pause, new-version
 * and install prompts, A/B update stages, recruitment entries, upgrade invites and questionnaires.
 * One shared instance from getInstance creates two channels once and keeps the Context and
 * NotificationManager. Most notify methods resolve an explicit entry activity through
 * OtaCommonUtil, return without posting if none resolves, start from createBaseBuilder, add
 * PendingIntents for the body tap and buttons, and post under a fixed id. Most download, install
 * and A/B notices share id 88766, so each replaces the last. The four progress-style methods cache
 * their builders and only refresh the text or progress on later calls.
 */
package app.ota.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DecimalFormat;

import com.oplus.common.OtaCommonUtil;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import app.prefs.RecruitPrefStore;
import ota.report.OtaReporter;
import ota.strategy.OtaStrategy;
import upgrade.CrossUpgradeChecker;
import ota.util.DeviceInfo;
import ota.util.Logger;
/**
 * The constructor is private, so getInstance is the only way to get an instance. All state lives
 * in that one instance, so the cached builders persist across calls from any caller until
 * cancelNotification resets them or the process ends.
 */
public final class NotificationHelper {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * helper to other threads.
     */
    private static volatile NotificationHelper instance;
    /**
     * Cached builder for download progress, created on the first notifyProgress call with the stop
     * button attached; later calls only update the title and progress. cancelNotification resets
     * it to null, so the next call rebuilds it.
     */
    private Notification.Builder downloadingBuilder;
    /**
     * Cached builder for notifyABUpdateProgress; cancelNotification also resets it to null.
     */
    private Notification.Builder progressBuilder;
    /**
     * Cached builder for notifyABVerifyingProgress. cancelNotification leaves it set, so once
     * built it is reused, content intent included, for the life of the instance.
     */
    private Notification.Builder verifyingBuilder;
    /**
     * Cached builder for notifyABFinalizingProgress; like the verifying builder,
     * cancelNotification does not reset it.
     */
    private Notification.Builder abFinalizingBuilder;
    /**
     * Context from the first getInstance call. Every notification and PendingIntent built here
     * uses it for the life of the singleton.
     */
    private Context context;
    private NotificationManager notificationManager;

    /**
     * Runs once, inside getInstance's lock. Each channel is created only when the lookup finds it
     * absent. The alert channel gets importance 4 and the default channel 3, and createBaseBuilder
     * chooses between them.
     */
    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService("notification");
        new Notification().icon = android.R.drawable.stat_sys_download;
        // Both lookups run before any creation, and createNotificationChannel is skipped for a
        // channel that already exists.
        NotificationChannel channel = notificationManager.getNotificationChannel("ota_notify_new_channel_id");
        NotificationChannel defaultChannel = notificationManager.getNotificationChannel("ota_notify_new_channel_default_id");
        if (channel == null) {
            CharSequence name = context.getResources().getText(2131755103);
            notificationManager.createNotificationChannel(new NotificationChannel("ota_notify_new_channel_id", name, 4));
        }
        if (defaultChannel == null) {
            CharSequence name = context.getResources().getText(2131755248);
            notificationManager.createNotificationChannel(new NotificationChannel("ota_notify_new_channel_default_id", name, 3));
        }
    }

    /**
     * Shared starting point for every notification: small icon, current timestamp, ticker text,
     * and a BigTextStyle so long content text can expand. The channel is picked when the builder
     * is created: the default channel while OtaCommonUtil.isOtaAppOnTop returns true, otherwise
     * the alert channel. Callers may override it afterwards, as the progress builders do. The
     * builder uses the parameter while the ticker string comes from the stored field; every caller
     * passes the stored field, so the two are the same.
     */
    private Notification.Builder createBaseBuilder(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(2131231649).setWhen(System.currentTimeMillis()).setTicker(this.context.getString(2131755538))
                .setStyle(new Notification.BigTextStyle());
        if (OtaCommonUtil.isOtaAppOnTop()) {
            builder.setChannelId("ota_notify_new_channel_default_id");
        } else {
            builder.setChannelId("ota_notify_new_channel_id");
        }
        return builder;
    }

    /**
     * Double-checked locking: the unsynchronized first read keeps later calls lock-free. The
     * second check inside the lock stops two threads that both saw null from each constructing a
     * helper. The context argument only matters on the first call; later calls ignore it.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Removes the notification posted by notifyNewUserQuestionnaire, which uses the same id.
     */
    public final void cancelQuestionnaireNotification() {
        Logger.d("NotificationHelper", "cancel the new user Questionnaire Notification");
        notificationManager.cancel(20020402);
    }

    /**
     * Clears the shared 88766 slot used by the download, install and A/B notices. With the
     * download and A/B progress builders set to null, their next notify call rebuilds them with
     * fresh intents. The verifying and finalizing builders are left in place.
     */
    public final void cancelNotification() {
        Logger.d("NotificationHelper", "cancel the Notification");
        downloadingBuilder = null;
        progressBuilder = null;
        notificationManager.cancel(88766);
    }

    /**
     * Removes the invite notice posted by notifyInstallForUpgradeInvite under the same id.
     */
    public final void cancelUpgradeInviteNotification() {
        Logger.d("NotificationHelper", "cancel the UpgradeInvite Notification");
        notificationManager.cancel(20020401);
    }

    /**
     * Posts or refreshes the ongoing A/B finalizing notice. The builder is created on first use
     * and reused after that, so the channel and content intent are set once and each call only
     * resets the text. If the entry activity does not resolve on the first call, nothing is cached
     * and a later call tries again.
     */
    public final void notifyABFinalizingProgress() {
        Logger.d("NotificationHelper", "NotificationHelper notifyABFinalizingProgress");
        Notification.Builder builder = this.abFinalizingBuilder;
        Context context = this.context;
        if (builder == null) {
            Logger.d("NotificationHelper", "NotificationHelper initABFinalizingNotificationBuilder");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setPackage("com.oplus.ota");
            (this.abFinalizingBuilder = createBaseBuilder(context)).setChannelId("ota_notify_new_channel_default_id");
            // setOnlyAlertOnce keeps repeated refreshes under id 88766 from alerting again after
            // the first post.
            this.abFinalizingBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1)
                    .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        }
        this.abFinalizingBuilder.setContentText(context.getString(2131755549));
        Notification notification = this.abFinalizingBuilder.build();
        // The flag bit is OR-ed into the built Notification, so the bits the builder already set,
        // such as ongoing, are kept. The progress-style notices add 0x20 here, while the
        // dismissible prompts add 0x10.
        notification.flags |= 0x20;
        notificationManager.notify(88766, notification);
    }

    /**
     * Posts the A/B update failure notice with one action button that reopens the entry activity.
     * The button_click extra tells the activity which button was tapped.
     */
    public final void notifyABUpdateFail() {
        Logger.d("NotificationHelper", "NotificationHelper notifyABUpdateFail");
        Intent mainIntent = new Intent("com.oplus.ota.MAIN");
        Context context = this.context;
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, mainIntent);
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setPackage("com.oplus.ota");
        Notification.Builder builder = createBaseBuilder(context);
        // The body tap uses request code 1 and the button uses 2. Both wrap the same entry
        // activity and package, and extras do not count toward PendingIntent identity, so the
        // request codes are what keep the two apart.
        builder.setPriority(1).setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320))
                .setContentText(context.getString(2131755398));
        // The is_local_update preference, false when unset, picks the button: a view-details
        // action with its own label for a local update, otherwise a retry action.
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)) {
            Intent actionIntent = new Intent(entryIntent);
            actionIntent.setFlags(268435456);
            actionIntent.putExtra("button_click", "ab_update_view_details");
            actionIntent.setPackage("com.oplus.ota");
            PendingIntent activity = PendingIntent.getActivity(context, 2, actionIntent, 335544320);
            builder.addAction(new Notification.Action.Builder(null, context.getResources().getText(2131755276), activity)
                    .build());
        } else {
            Intent actionIntent = new Intent(entryIntent);
            actionIntent.setFlags(268435456);
            actionIntent.putExtra("button_click", "ab_update_retry");
            actionIntent.setPackage("com.oplus.ota");
            PendingIntent activity = PendingIntent.getActivity(context, 2, actionIntent, 335544320);
            builder.addAction(new Notification.Action.Builder(null, context.getResources().getText(2131755083), activity)
                    .build());
        }
        Notification notification = builder.build();
        notification.flags |= 0x10;
        notificationManager.notify(88766, notification);
    }

    /**
     * Posts the low-storage notice for an A/B update. Unlike the failure notice, the body tap
     * carries the same button_click value as the button, so tapping either one opens the entry
     * activity in the view-details flow.
     */
    public final void notifyABUpdateLowMemory() {
        Logger.d("NotificationHelper", "NotificationHelper notifyABUpdateLowMemory");
        Intent mainIntent = new Intent("com.oplus.ota.MAIN");
        Context context = this.context;
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, mainIntent);
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setPackage("com.oplus.ota");
        contentIntent.putExtra("button_click", "ab_update_low_memory_view_details");
        Notification.Builder builder = createBaseBuilder(context);
        builder.setPriority(1).setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320))
                .setContentText(context.getString(2131755192));
        Intent actionIntent = new Intent(entryIntent);
        actionIntent.setFlags(268435456);
        actionIntent.putExtra("button_click", "ab_update_low_memory_view_details");
        actionIntent.setPackage("com.oplus.ota");
        PendingIntent activity = PendingIntent.getActivity(context, 2, actionIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, context.getResources().getText(2131755083), activity).build());
        Notification notification = builder.build();
        notification.flags |= 0x10;
        notificationManager.notify(88766, notification);
    }

    /**
     * Same caching pattern as notifyABFinalizingProgress, with its own builder field, which
     * cancelNotification resets. All three A/B progress methods post the same text resource under
     * id 88766, so whichever ran last owns the slot.
     */
    public final void notifyABUpdateProgress() {
        Logger.d("NotificationHelper", "NotificationHelper notifyABUpdateProgress");
        Notification.Builder builder = this.progressBuilder;
        Context context = this.context;
        if (builder == null) {
            Logger.d("NotificationHelper", "NotificationHelper initUpdateProgressBuilder");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setPackage("com.oplus.ota");
            (this.progressBuilder = createBaseBuilder(context)).setChannelId("ota_notify_new_channel_default_id");
            this.progressBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1)
                    .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        }
        this.progressBuilder.setContentText(context.getString(2131755549));
        Notification notification = this.progressBuilder.build();
        notification.flags |= 0x20;
        notificationManager.notify(88766, notification);
    }

    /**
     * Third builder of the same shape. Its field survives cancelNotification, so after the first
     * successful call the original content intent is reused on every later call.
     */
    public final void notifyABVerifyingProgress() {
        Logger.d("NotificationHelper", "NotificationHelper notifyABVerifyingProgress");
        Notification.Builder builder = this.verifyingBuilder;
        Context context = this.context;
        if (builder == null) {
            Logger.d("NotificationHelper", "NotificationHelper initABVerifyingNotificationBuilder");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setPackage("com.oplus.ota");
            (this.verifyingBuilder = createBaseBuilder(context)).setChannelId("ota_notify_new_channel_default_id");
            this.verifyingBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1)
                    .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        }
        this.verifyingBuilder.setContentText(context.getString(2131755549));
        Notification notification = this.verifyingBuilder.build();
        notification.flags |= 0x20;
        notificationManager.notify(88766, notification);
    }

    /**
     * Posts the one-shot recruitment entry stored in preferences, but only when the installed
     * build's version date lies inside a stored begin/end window. With neither bound stored, begin
     * defaults to 0 and end to the version date itself, so the window always includes it. After
     * posting, the stored title and content are removed, so later calls find an empty title and
     * return until new values are stored.
     */
    public final void notifyAppointmentEntry() {
        if (OtaCommonUtil.isMajorVuDisabled()) {
            Logger.d("NotificationHelper", "is isDisableMajorvu, so don't notify");
            return;
        }
        Context context;
        SharedPrefsStore prefs = new PrefManager(context = this.context, 0);
        String version = OtaCommonUtil.getOtaVersionString(context);
        // the version date sits between the 12th and the 4th character from the end
        int[] offsets = {12, 4};
        // Example: for a 16-character version "ABC1234567890123" this is substring(4, 12), which
        // gives "23456789". A version shorter than 12 characters makes substring throw, and a
        // non-numeric slice makes parseInt throw. Both are left to the caller. Eight digits always
        // fit in an int.
        String versionDate = version.substring(version.length() - offsets[0], version.length() - offsets[1]);
        String dateBegin = prefs.getStringOrDefault("upgrade_testing_notify_version_date_begin", "0");
        String dateEnd = prefs.getStringOrDefault("upgrade_testing_notify_version_date_end", versionDate);
        // The comparison is numeric and both bounds are inclusive, so a versionDate equal to
        // either bound passes.
        if (Integer.parseInt(versionDate) >= Integer.parseInt(dateBegin) && Integer.parseInt(versionDate) <= Integer.parseInt(dateEnd)) {
            Logger.d("NotificationHelper", "notifyAppointmentEntry");
            String title = prefs.getString("upgrade_testing_notify_title");
            String content = prefs.getString("upgrade_testing_notify_content");
            // Only the title is required; empty content still posts, just without body text.
            if (TextUtils.isEmpty(title)) {
                Logger.d("NotificationHelper", "title is null!!!");
                return;
            }
            Notification.Builder builder = createBaseBuilder(context);
            builder.setContentTitle(title).setContentText(content).setOngoing(true).setPriority(1);
            // If the activity is missing, the method returns before posting. The stored title and
            // content are then kept for the next try.
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("oplus.intent.action.ota_appointment"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setFlags(2097152);
            contentIntent.setPackage("com.oplus.ota");
            // Sets enter_recruit_from_notification to true for the receiving activity.
            contentIntent.putExtra("enter_recruit_from_notification", true);
            builder.setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
            Notification notification = builder.build();
            notification.flags |= 0x10;
            // Id 1987923 is shared with notifyAppointmentEntryForPromote, so either recruitment
            // notice replaces the other.
            notificationManager.notify(1987923, notification);
            prefs.removeKey("upgrade_testing_notify_title");
            prefs.removeKey("upgrade_testing_notify_content");
            // The report runs only after a post; every early return skips it.
            OtaReporter.reportShowRecruitNotification(context);
            return;
        }
        Logger.d("NotificationHelper", "dataBegin: " + dateBegin + " and dataEnd: " + dateEnd + " but versionDate: " + versionDate);
    }

    /**
     * Posts the promoted recruitment entry, with its text taken from RecruitPrefStore. Each
     * recruit id is shown at most once: it is compared, ignoring case, against the last shown id,
     * and written back once shown. With no id stored both reads return the empty string, they
     * match, and nothing is shown.
     */
    public final void notifyAppointmentEntryForPromote() {
        String recruitAid = RecruitPrefStore.getInstance().readValue("recruit_promote_recruitaid", "");
        int commonFlag = OtaCommonUtil.commonFlag;
        // Both conditions must hold, a new recruit id and OtaCommonUtil.isRecruitPromoteActive
        // returning true. Otherwise control falls through to the log at the end.
        if (!recruitAid.equalsIgnoreCase(RecruitPrefStore.getInstance().readValue("recruit_promote_recruitaid_last_show", "")) && OtaCommonUtil.isRecruitPromoteActive()) {
            if (OtaCommonUtil.isMajorVuDisabled()) {
                Logger.d("NotificationHelper", "is isDisableMajorvu, so don't notify");
                return;
            }
            Logger.d("NotificationHelper", "notifyAppointmentEntryForPromote");
            String title = RecruitPrefStore.getInstance().readValue("recruit_promote_noticetitle", "");
            String content = RecruitPrefStore.getInstance().readValue("recruit_promote_noticecontent", "");
            if (TextUtils.isEmpty(title)) {
                Logger.d("NotificationHelper", "title is null!!!");
                return;
            }
            Context context = this.context;
            Notification.Builder builder = createBaseBuilder(context);
            builder.setContentTitle(title).setContentText(content).setOngoing(true).setPriority(1);
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("oplus.intent.action.ota_appointment"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setFlags(2097152);
            contentIntent.setPackage("com.oplus.ota");
            contentIntent.putExtra("enter_recruit_from_notification", true);
            builder.setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
            Notification notification = builder.build();
            // Saving here, after every early-return check has passed, is what marks this id as
            // shown. An early return above leaves the id eligible for the next call.
            RecruitPrefStore.getInstance().writeValue("recruit_promote_recruitaid_last_show", recruitAid);
            notification.flags |= 0x10;
            notificationManager.notify(1987923, notification);
            OtaReporter.reportShowRecruitNotification(context);
            return;
        }
        Logger.d("NotificationHelper", "is same RecruitPromote, or is out of effect time, so don't notify");
    }

    /**
     * Posts the new-version prompt with a download button, or a continue-download prompt when the
     * stored update_state is 4 or 5. It is skipped entirely when OtaStrategy disables download and
     * install reminders or when isLowStorageStrategyAllowed returns true. An optional second
     * button opens the upgrade-invite screen.
     */
    public final void notifyNewVersionUpdate() {
        if (OtaStrategy.isDownloadInstallRemindDisabled()) {
            Logger.d("NotificationHelper", "notifyNewVersionUpdate false, has disable download and install remind");
            return;
        }
        Context context = this.context;
        if (OtaStrategy.isLowStorageStrategyAllowed(context)) {
            Logger.d("NotificationHelper", "notifyNewVersionUpdate false, big version upgrade and not has enough space");
            return;
        }
        // The default comes first in getIntOrDefault. An unset update_state reads as -1, which
        // falls into the new-version branch.
        int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        Logger.d("NotificationHelper", "notifyDownload ,state = " + state);
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        CharSequence title = context.getResources().getText(2131755205);
        CharSequence contentText = context.getString(2131755397);
        CharSequence actionText = context.getResources().getText(2131755213);
        // A stored night_update_content replaces the default body, but only for a new version;
        // states 4 and 5 overwrite it below.
        String nightUpdateContent = DefaultPrefStore.getInstance().getString("night_update_content");
        if (!TextUtils.isEmpty(nightUpdateContent)) {
            contentText = nightUpdateContent;
        }
        // States 4 and 5 switch to the continue text and button label and clear the title.
        // setContentTitle(null) below then leaves the notice without a title.
        if (state == 4 || state == 5) {
            contentText = context.getResources().getText(2131755391);
            actionText = context.getResources().getText(2131755080);
            title = null;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setFlags(2097152);
        contentIntent.setPackage("com.oplus.ota");
        Notification.Builder builder = createBaseBuilder(context);
        builder.setContentTitle(title).setContentText(contentText).setPriority(1)
                .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        Intent downloadIntent = new Intent(entryIntent);
        downloadIntent.setFlags(603979776);
        downloadIntent.putExtra("button_click", "manualDownloadStart");
        // This repeats the state test, so the button label and the downloadType sent to the
        // activity stay in step: notifyManualDownloadInstall for a new version,
        // notifyDownloadContinue for states 4 and 5.
        if (state != 4 && state != 5) {
            downloadIntent.putExtra("downloadType", "notifyManualDownloadInstall");
        } else {
            downloadIntent.putExtra("downloadType", "notifyDownloadContinue");
        }
        downloadIntent.setPackage("com.oplus.ota");
        PendingIntent activity = PendingIntent.getActivity(context, 2, downloadIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, actionText, activity).build());
        // The invite button is added only when the invite is available and its activity resolves.
        // Request code 3 keeps its PendingIntent apart from the body (1) and download (2) ones.
        if (OtaCommonUtil.isUpgradeInviteAvailable(context)) {
            Intent inviteEntryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("oplus.intent.action.ota_upgradeinvite"));
            if (inviteEntryIntent != null) {
                Intent inviteIntent = new Intent(inviteEntryIntent);
                inviteIntent.putExtra("button_click", "enter_upgrade_invite_from_notification_highlight");
                inviteIntent.putExtra("upgrade_invite_show_download", true);
                inviteIntent.setFlags(268435456);
                inviteIntent.setPackage("com.oplus.ota");
                PendingIntent inviteActivity = PendingIntent.getActivity(context, 3, inviteIntent, 335544320);
                builder.addAction(new Notification.Action.Builder(null, context.getString(2131755540), inviteActivity).build());
            } else {
                Logger.d("NotificationHelper", "upgradeInvite is not exist!!");
            }
        }
        Notification notification = builder.build();
        notification.flags |= 0x10;
        this.notificationManager.notify(88766, notification);
    }

    /**
     * Posts a dismissible download-failure notice with a title and a retry button. The button
     * reopens the entry activity with button_click set to download_retry.
     */
    public final void notifyDownloadFail() {
        Logger.d("NotificationHelper", "NotificationHelper notifyDownloadFail");
        Intent mainIntent = new Intent("com.oplus.ota.MAIN");
        Context context = this.context;
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, mainIntent);
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setPackage("com.oplus.ota");
        Notification.Builder builder = createBaseBuilder(context);
        builder.setPriority(1).setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320))
                .setContentTitle(context.getString(2131755215));
        Intent retryIntent = new Intent(entryIntent);
        retryIntent.setFlags(268435456);
        retryIntent.putExtra("button_click", "download_retry");
        retryIntent.setPackage("com.oplus.ota");
        PendingIntent activity = PendingIntent.getActivity(context, 2, retryIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, context.getResources().getText(2131755083), activity).build());
        Notification notification = builder.build();
        notification.flags |= 0x10;
        notificationManager.notify(88766, notification);
    }

    /**
     * Posts the paused-download notice with the last known progress bar and a continue button.
     * Progress comes from DbHelper's downloaded and total sizes. When the total is 0, the bar is
     * left out.
     */
    public final void notifyDownloadStop() {
        Logger.d("NotificationHelper", "NotificationHelper notifyDownloadStop");
        Intent mainIntent = new Intent("com.oplus.ota.MAIN");
        Context context = this.context;
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, mainIntent);
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        Notification.Builder builder = createBaseBuilder(context);
        builder.setPriority(1).setOngoing(true).setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320))
                .setContentTitle(context.getString(2131755221));
        long downloadedSize = DbHelper.getInstance().getDownloadedSize();
        long totalSize = DbHelper.getInstance().getTotalSize();
        if (totalSize != 0L) {
            // The sizes are turned into floats before dividing, so the ratio keeps its fraction
            // before the final cast: 300 of 1200 bytes gives 0.25 * 100 = 25. Any exception from
            // setProgress is caught and logged, so the notice still posts.
            int percent = (int) (downloadedSize * 1.0F / totalSize * 100.0F);
            try {
                builder.setProgress(100, percent, false);
            } catch (Exception ex) {
                Logger.i("NotificationHelper", "notifyDownloadStop percent= " + ex.toString());
            }
        }
        Intent continueIntent = new Intent(entryIntent);
        continueIntent.setFlags(268435456);
        continueIntent.putExtra("button_click", "manualDownloadStart");
        // Only this continue path sets enter_from_any to 2; the continue button in
        // notifyNewVersionUpdate does not.
        continueIntent.putExtra("enter_from_any", 2);
        continueIntent.putExtra("downloadType", "notifyDownloadContinue");
        continueIntent.setPackage("com.oplus.ota");
        PendingIntent activity = PendingIntent.getActivity(context, 2, continueIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, context.getResources().getText(2131755088), activity).build());
        Notification notification = builder.build();
        // This notice is ongoing and takes 0x20, like the progress notices, rather than the 0x10
        // of the other prompts.
        notification.flags |= 0x20;
        notificationManager.notify(88766, notification);
    }

    /**
     * Tells the user an install is pending and offers an install-now button, then stores
     * isNotifyWillInstallAtNight as true. The flag is written only after a post; the storage check
     * and a missing entry activity both return before it.
     */
    public final void notifyForAutoInstall() {
        Context context = this.context;
        if (OtaStrategy.isLowStorageStrategyAllowed(context)) {
            Logger.d("NotificationHelper", "notifyForAutoInstall false, big version upgrade and not has enough space");
            return;
        }
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "build notifyForAutoInstallNotification entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setFlags(268435456);
        contentIntent.setPackage("com.oplus.ota");
        String contentText = context.getString(2131755315);
        Notification.Builder builder = createBaseBuilder(context);
        builder.setContentText(contentText).setPriority(1)
                .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        Intent installIntent = new Intent(entryIntent);
        installIntent.setFlags(268435456);
        installIntent.putExtra("button_click", "install_from_notification");
        installIntent.setPackage("com.oplus.ota");
        PendingIntent activity = PendingIntent.getActivity(context, 2, installIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, context.getString(2131755481), activity).build());
        Notification notification = builder.build();
        notification.flags |= 0x10;
        notificationManager.notify(88766, notification);
        Logger.d("CommonUtil", "setNightInstallNotifyFlag = true");
        DefaultPrefStore.getInstance().putBoolean("isNotifyWillInstallAtNight", true);
    }

    /**
     * Posts the install prompt. When OtaCommonUtil.isBigVersionUpdate returns true, it adds two
     * broadcast buttons, install tonight and cancel, and becomes ongoing. Otherwise it is a
     * dismissible prompt with one install button.
     */
    public final void notifyInstallNewVersion() {
        Context context = this.context;
        if (OtaStrategy.isLowStorageStrategyAllowed(context)) {
            Logger.d("NotificationHelper",
                    "notifyInstallNewVersion false, big version upgrade and not has enough space");
            return;
        }
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "buildInstallNewVersionNotification entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setFlags(268435456);
        contentIntent.setPackage("com.oplus.ota");
        // cancel_notify is set on both the body intent and the button intent, so the activity
        // receives it whichever is tapped.
        contentIntent.putExtra("cancel_notify", true);
        String contentText = context.getString(2131755399);
        Notification.Builder builder = createBaseBuilder(context);
        builder.setContentText(contentText).setContentTitle(context.getString(2131755247)).setPriority(1)
                .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        Intent installIntent = new Intent(entryIntent);
        installIntent.setFlags(268435456);
        installIntent.putExtra("button_click", "install_from_notification");
        installIntent.putExtra("cancel_notify", true);
        installIntent.setPackage("com.oplus.ota");
        PendingIntent activity = PendingIntent.getActivity(context, 2, installIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, context.getString(2131755481), activity).build());
        if (OtaCommonUtil.isBigVersionUpdate(context)) {
            Intent tonightIntent = new Intent("oplus.intent.action.ACTION_INSTALL_TONIGHT");
            tonightIntent.setPackage("com.oplus.ota");
            // The two broadcasts use their own request codes, 3 and 4, and different actions, so
            // neither replaces the other or the activity PendingIntents.
            PendingIntent tonightBroadcast = PendingIntent.getBroadcast(context, 3, tonightIntent, 335544320);
            builder.addAction(new Notification.Action.Builder(null, context.getString(2131755480), tonightBroadcast).build());
            Intent cancelIntent = new Intent("oplus.intent.action.ACTION_CANCEL_NOTIFY");
            cancelIntent.setPackage("com.oplus.ota");
            PendingIntent cancelBroadcast = PendingIntent.getBroadcast(context, 4, cancelIntent, 335544320);
            builder.addAction(new Notification.Action.Builder(null, context.getString(2131755483), cancelBroadcast).build());
            builder.setOngoing(true);
        }
        Notification notification = builder.build();
        // isBigVersionUpdate is queried a second time here. The auto-cancel bit is added only when
        // it returns false, which matches the ongoing state set above as long as both calls agree.
        if (!OtaCommonUtil.isBigVersionUpdate(context)) {
            notification.flags |= 0x10;
        }
        notificationManager.notify(88766, notification);
    }

    /**
     * Dismissible failure notice with no button; tapping it opens the entry activity.
     */
    public final void notifyInstallFail() {
        Logger.d("NotificationHelper", "NotificationHelper notifyInstallFail");
        Intent mainIntent = new Intent("com.oplus.ota.MAIN");
        Context context = this.context;
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, mainIntent);
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setFlags(805306368);
        contentIntent.setPackage("com.oplus.ota");
        Notification.Builder builder = createBaseBuilder(context);
        builder.setContentText(context.getString(2131755246)).setPriority(1)
                .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        Notification notification = builder.build();
        notification.flags |= 0x10;
        notificationManager.notify(88766, notification);
    }

    /**
     * Posts an upgrade-invite prompt whose title and content come from
     * OtaCommonUtil.getUpgradeInviteMessage for the current invite count. The count starts at 0
     * and is incremented only when both strings are non-empty and the notice is posted, so the
     * next call asks for the following message. Example: a count of 2 posts the messages for 2 and
     * stores 3.
     */
    public final void notifyInstallForUpgradeInvite() {
        Context context = this.context;
        if (OtaStrategy.isLowStorageStrategyAllowed(context)) {
            Logger.d("NotificationHelper",
                    "notifyInstallForUpgradeInvite false, big version upgrade and not has enough space");
            return;
        }
        if (!OtaCommonUtil.isUpgradeInviteAvailable(context)) {
            return;
        }
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("oplus.intent.action.ota_upgradeinvite"));
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "buildNotifyInstallForUpgradeInvite entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setFlags(268435456);
        contentIntent.setPackage("com.oplus.ota");
        contentIntent.putExtra("button_click", "enter_upgrade_invite_from_notification");
        int inviteCount = DefaultPrefStore.getInstance().getIntOrDefault(0, "upgrade_invite_count");
        String title = OtaCommonUtil.getUpgradeInviteMessage(inviteCount, "title");
        String content = OtaCommonUtil.getUpgradeInviteMessage(inviteCount, "content");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            Notification.Builder builder = createBaseBuilder(context);
            builder.setContentTitle(title).setContentText(content).setPriority(1)
                    .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
            DefaultPrefStore.getInstance().putInt(inviteCount + 1, "upgrade_invite_count");
            Notification notification = builder.build();
            notification.flags |= 0x10;
            // Posted under its own id, 20020401, which cancelUpgradeInviteNotification removes, so
            // it does not replace the notices under 88766.
            this.notificationManager.notify(20020401, notification);
            return;
        }
        Logger.d("NotificationHelper", "notifyInstallForUpgradeInvite false, title or content is empty");
    }

    /**
     * The title is always the same success string. A cross upgrade, as reported by
     * CrossUpgradeChecker, also adds body text.
     */
    public final void notifyInstallSuccess() {
        Logger.d("NotificationHelper", "NotificationHelper notifyInstallSuccess");
        Intent mainIntent = new Intent("com.oplus.ota.MAIN");
        Context context = this.context;
        Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, mainIntent);
        if (entryIntent == null) {
            Logger.d("NotificationHelper", "entry ui is not exist!!");
            return;
        }
        Intent contentIntent = new Intent(entryIntent);
        contentIntent.setFlags(805306368);
        contentIntent.setPackage("com.oplus.ota");
        Notification.Builder builder = createBaseBuilder(context);
        if (CrossUpgradeChecker.isCrossUpgrade(context)) {
            builder.setContentTitle(context.getString(2131755400)).setContentText(context.getString(2131755403));
        } else {
            builder.setContentTitle(context.getString(2131755400));
        }
        builder.setPriority(1).setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
        Notification notification = builder.build();
        notification.flags |= 0x10;
        notificationManager.notify(88766, notification);
    }

    /**
     * Posts an ongoing questionnaire invitation, but only if a questionnaire link is stored. It
     * overrides the base icon and ticker and sets the android.substName extra to the same string
     * as the ticker. The join broadcast serves as both a button and the body tap.
     */
    public final void notifyNewUserQuestionnaire() {
        Logger.d("NotificationHelper", "NotificationHelper notifyNewUserQuestionnaire");
        if (TextUtils.isEmpty((String) PersistentPrefStore.getInstance().readValue("key_questionnaire_link", ""))) {
            Logger.d("NotificationHelper", "questionnaire link empty, return");
            return;
        }
        Context context = this.context;
        Notification.Builder builder = createBaseBuilder(context);
        Bundle extras = new Bundle();
        extras.putString("android.substName", context.getString(2131755471));
        builder.setPriority(1).setOngoing(true).setContentText(context.getString(2131755469)).setSmallIcon(2131231648)
                .setTicker(context.getString(2131755471)).addExtras(extras);
        // The later button appears only while key_questionnaire_alarm_delay_count is 0, its value
        // when unset.
        if (PersistentPrefStore.getInstance().getIntOrDefault(0, "key_questionnaire_alarm_delay_count") == 0) {
            Intent laterIntent = new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_LATER");
            laterIntent.setPackage("com.oplus.ota");
            // The later and join broadcasts both use request code 0. Their actions differ, so they
            // remain separate PendingIntents.
            PendingIntent laterBroadcast = PendingIntent.getBroadcast(context, 0, laterIntent, 335544320);
            builder.addAction(new Notification.Action.Builder(null, context.getString(2131755202), laterBroadcast).build());
        }
        Intent joinIntent = new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_JOIN");
        joinIntent.setPackage("com.oplus.ota");
        PendingIntent joinBroadcast = PendingIntent.getBroadcast(context, 0, joinIntent, 335544320);
        builder.addAction(new Notification.Action.Builder(null, context.getString(2131755470), joinBroadcast).build());
        // Tapping the body sends the same join broadcast as the button.
        builder.setContentIntent(joinBroadcast);
        Notification notification = builder.build();
        // Posted as ongoing with 0x20 under 20020402, so it stays until
        // cancelQuestionnaireNotification removes it.
        notification.flags |= 0x20;
        notificationManager.notify(20020402, notification);
    }

    /**
     * Posts or refreshes the ongoing download progress notice. On first use it builds and caches a
     * builder with the stop button. Each call then reads the current sizes from DbHelper and
     * updates both the bar and the title percentage. When the total size is 0, the previous bar
     * and title are kept.
     */
    public final void notifyProgress() {
        Logger.d("NotificationHelper", "NotificationHelper notifyProgress");
        Notification.Builder builder = this.downloadingBuilder;
        Context context = this.context;
        if (builder == null) {
            Logger.d("NotificationHelper", "NotificationHelper initDownloadingNotification");
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setPackage("com.oplus.ota");
            (this.downloadingBuilder = createBaseBuilder(context)).setChannelId("ota_notify_new_channel_default_id");
            this.downloadingBuilder.setOngoing(true).setOnlyAlertOnce(true).setPriority(1)
                    .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320))
                    .setContentTitle(context.getString(2131755220));
            Intent stopIntent = new Intent(entryIntent);
            stopIntent.setFlags(268435456);
            stopIntent.putExtra("button_click", "download_stop");
            stopIntent.setPackage("com.oplus.ota");
            PendingIntent activity = PendingIntent.getActivity(context, 2, stopIntent, 335544320);
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null,
                    context.getResources().getText(2131755090), activity);
            this.downloadingBuilder.addAction(actionBuilder.build());
        }
        long downloadedSize = DbHelper.getInstance().getDownloadedSize();
        long totalSize = DbHelper.getInstance().getTotalSize();
        // Example: 1 of 3 bytes gives 33.333..., a bar value of 33, and a title ending in "33.3"
        // plus OtaCommonUtil.getPercentSymbol(context). The pattern "##0.0" always prints one
        // decimal and at least one integer digit, so 0.04 prints as "0.0".
        if (totalSize != 0L) {
            float percent = downloadedSize * 1.0F / totalSize * 100.0F;
            int progress = (int) percent;
            try {
                this.downloadingBuilder.setProgress(100, progress, false);
                String formatted = new DecimalFormat("##0.0").format(percent);
                // When OtaCommonUtil.isProgressComplete returns true for the percent, the title
                // shows 99.9 instead of the formatted value. The bar still uses the truncated
                // integer.
                String shown = OtaCommonUtil.isProgressComplete(percent) ? "99.9" : formatted;
                // The title is rebuilt from the base string on every call, not appended to, so
                // repeated calls do not stack percentages.
                this.downloadingBuilder.setContentTitle(context.getString(2131755220) + ": " + shown + OtaCommonUtil.getPercentSymbol(context));
            } catch (Exception ex) {
                Logger.i("NotificationHelper", "updateProgress percent= " + ex.toString());
            }
        }
        Notification notification = this.downloadingBuilder.build();
        notification.flags |= 0x20;
        this.notificationManager.notify(88766, notification);
    }

    /**
     * Posts a one-shot prompt to open the questionnaire when OtaStrategy's questionnaire setting
     * is above 0 and Build.BRAND does not match the brand string, ignoring case. Before the
     * activity is resolved, it sets settings_need_start_ota_questionnaire to 0 and stores
     * questionnaire_has_showed_ plus DeviceInfo.getVersion() as true. Both writes therefore happen
     * even when the activity is missing and nothing is posted.
     */
    public final void notifyStartOtaQuestionnaire() {
        Context context = this.context;
        if (OtaStrategy.getQuestionnaireSettingValue(context) > 0 && !"realme".equalsIgnoreCase(Build.BRAND)) {
            Settings.Secure.putInt(context.getContentResolver(), "settings_need_start_ota_questionnaire", 0);
            PersistentPrefStore.getInstance().putBoolean("questionnaire_has_showed_" + DeviceInfo.getVersion(), true);
            Intent entryIntent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("oplus.intent.action.START_OTA_QUESTIONNAIRE"));
            if (entryIntent == null) {
                Logger.d("NotificationHelper", "notifyStartOtaQuestionnaire entry ui is not exist!!");
                return;
            }
            Intent contentIntent = new Intent(entryIntent);
            contentIntent.setFlags(268435456);
            contentIntent.setPackage("com.oplus.ota");
            Notification.Builder builder = createBaseBuilder(context);
            builder.setContentText(context.getResources().getText(2131755473)).setPriority(1)
                    .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, 335544320));
            Notification notification = builder.build();
            notification.flags |= 0x10;
            // Uses its own id, 1987924, which no cancel method in this class targets.
            notificationManager.notify(1987924, notification);
            Logger.d("NotificationHelper", "notifyStartOtaQuestionnaire success!!");
            return;
        }
        Logger.log("NotificationHelper", "notifyStartOtaQuestionnaire no need notify");
    }
}
