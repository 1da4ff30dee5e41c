/*
 * Shows OTA dialogs as system overlays: a download prompt, an install warning, a local package
 * copy screen and an app compatibility list. It also holds the static click handlers for the
 * download and install lists. The show methods return early without overlay permission and dismiss
 * the previous dialog of the same kind. They build through AlertDialogBuilder, adjust the window's
 * menu and home key handling, and keep the result in a field of the singleton so a later call can
 * replace or dismiss it. The click handlers report the tapped item with frequency and count read
 * from preferences, then start the main screen, install, schedule a delay, or offer follow-up
 * dialogs. The compatibility check runs on an AsyncTask and shows its dialog from onPostExecute.
 */
package app.ota.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.ArrayMap;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;
import compatibility.AppEntry;
import compatibility.AppListAdapter;
import compatibility.CompatibilityKeys;
import compatibility.CompatibilityUtil;
import ui.dialog.IconListAdapter;
import app.dispatch.AlertDialogBuilder;
import ota.AbUpdateUtils;
import app.prefs.DefaultPrefStore;
import ota.report.OtaReporter;
import ota.strategy.OtaStrategy;
import ota.util.LogMessageBuilder;
import ota.util.Logger;

public final class NoticeDialogManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager.
     */
    private static volatile NoticeDialogManager instance;
    /**
     * Each field holds the last dialog of its kind. The next show of that kind dismisses it first
     * if it is still showing, so each field tracks at most one dialog.
     */
    private AlertDialog installWarningDialog = null;
    private AlertDialog notifyDownloadDialog = null;
    private AlertDialog compatibilityDialog = null;
    private AlertDialog downloadDialog = null;
    private AlertDialog autoInstallDialog = null;
    private AlertDialog installDelayDialog = null;
    private AlertDialog localPkgCopyDialog = null;

    private NoticeDialogManager() {
    }

    /**
     * Static, with the manager passed in, so a listener can call it. The which argument is the
     * tapped list position: 0 opens the main screen to start a manual download, 1 opens it without
     * download extras, and 2 dismisses and may offer enabling auto-download. Any other position
     * only clears the popup flag.
     */
    public static void handleDownloadDialogClick(NoticeDialogManager manager, Context context, DialogInterface dialog, int which) {
        // Cleared first, so the flag ends false whatever item was tapped, including positions the
        // branches below ignore.
        AbUpdateUtils.setOtaGlobalDialogPopup(false);
        // The defaults "1,1,1" and 0 apply when these preferences were never written. Both values
        // go into every report this handler sends.
        String frequency = DefaultPrefStore.getInstance().getStringOrDefault("upgrade_show_download_dialog_time_interval", "1,1,1");
        int dialogIndex = DefaultPrefStore.getInstance().getInt(0, "show_download_dialog_count_dcs");
        ArrayMap<String, String> eventMap = new ArrayMap<>();
        eventMap.put("notification_type", String.valueOf(1));
        eventMap.put("frequency", frequency);
        eventMap.put("dialog_cur_index", String.valueOf(dialogIndex));
        if (which == 0) {
            Intent entryIntent = OtaCommonUtil.resolveActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
            // If no activity resolves for the MAIN action, position 0 only logs: the dialog is
            // neither dismissed nor reported and stays up.
            if (entryIntent == null) {
                Logger.debugWithTag("OTA_NoticeAlertDialog", "entry ui is not exist!!");
            } else {
                Intent intent = new Intent(entryIntent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(context.getPackageName());
                intent.putExtra("button_click", "manualDownloadStart");
                intent.putExtra("enter_from_any", 3);
                intent.putExtra("downloadType", "dialogManualDownloadInstall");
                // Position 0 stores 18 and position 1 stores 13 under the same key, so the two
                // paths leave different values behind.
                DefaultPrefStore.getInstance().putString("click_query_info_button", "18");
                context.startActivity(intent);
                dialog.dismiss();
                eventMap.put("click_type", String.valueOf(1));
                OtaReporter.reportDownloadNotificationAnswered(context, eventMap);
                // Written only after the activity has started and the answer is reported, so a
                // missing entry screen leaves this preference unchanged.
                DefaultPrefStore.getInstance().putString("shelf_download_entry", "global_dialog_download");
            }
        } else if (which == 1) {
            Intent entryIntent = OtaCommonUtil.resolveActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
            if (entryIntent == null) {
                Logger.debugWithTag("OTA_NoticeAlertDialog", "entry ui is not exist!!");
            } else {
                Intent intent = new Intent(entryIntent);
                DefaultPrefStore.getInstance().putString("click_query_info_button", "13");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Unlike position 0, this dismisses and reports even when the entry activity is
            // missing.
            dialog.dismiss();
            eventMap.put("click_type", String.valueOf(2));
            OtaReporter.reportDownloadNotificationAnswered(context, eventMap);
        } else if (which == 2) {
            dialog.dismiss();
            eventMap.put("click_type", String.valueOf(3));
            OtaReporter.reportDownloadNotificationAnswered(context, eventMap);
            if (context != null) {
                int networkType = Settings.Global.getInt(context.getContentResolver(), "auto_download_network_type", 1);
                LogMessageBuilder.logInt("dataType = ", networkType, "OTA_NoticeAlertDialog");
                // Only network type 3 leads to the follow-up dialog. The setting defaults to 1
                // when absent, so an unset device sees nothing more.
                if (3 == networkType) {
                    ContextThemeWrapper wrapper = OtaCommonUtil.createThemedContext(R.style.container_theme, context);
                    AlertDialogBuilder builder = new AlertDialogBuilder(wrapper, 2131820875);
                    // Any earlier auto-download dialog still showing is dismissed before the field
                    // is overwritten, so no showing dialog is lost untracked.
                    if (manager.downloadDialog != null && manager.downloadDialog.isShowing()) {
                        manager.downloadDialog.dismiss();
                    }
                    builder.setTitle(context.getString(2131755394));
                    builder.applyDefaultStyle();
                    builder.setActionButton(context.getString(2131755227), new AutoDownloadEnableListener(context));
                    builder.setDismissButton(context.getString(2131755226), new AutoInstallNegativeListener());
                    if (Settings.canDrawOverlays(context)) {
                        builder.setOverlayWindowType();
                    }
                    manager.downloadDialog = builder.create();
                    // Window attributes are adjusted after create and before show, so they are in
                    // place when the window is added.
                    ignoreMenuHomeKey(manager.downloadDialog.getWindow());
                    manager.downloadDialog.show();
                }
            }
        }
    }

    /**
     * Same shape as the download handler, for the install list. Position 0 installs now if
     * checkInstallCondition passes. Position 1 schedules a delayed install and may offer turning
     * on night updates. Position 2 postpones and may offer the auto-install dialog. Each of these
     * three dismisses and reports whether or not the condition check passed.
     */
    public static void handleInstallDialogClick(NoticeDialogManager manager, Context context, DialogInterface dialog, int which) {
        AbUpdateUtils.setOtaGlobalDialogPopup(false);
        // The defaults differ from the download handler: "3,3,3,3,3" and the install count key.
        String frequency = DefaultPrefStore.getInstance().getStringOrDefault("upgrade_show_install_dialog_time_interval", "3,3,3,3,3");
        int dialogIndex = DefaultPrefStore.getInstance().getInt(0, "show_install_dialog_count_dcs");
        ArrayMap<String, String> eventMap = new ArrayMap<>();
        eventMap.put("notification_type", String.valueOf(1));
        eventMap.put("frequency", frequency);
        eventMap.put("dialog_cur_index", String.valueOf(dialogIndex));
        if (which == 0) {
            OtaReporter.reportGlobalDialogClick(context, "11", "install_dialog");
            // The entry tag passed to checkInstallCondition matches the one passed to
            // startInstallFromDialog, so both calls see the same source.
            if (OtaCommonUtil.checkInstallCondition(context, "global_dialog_install")) {
                OtaStrategy.startInstallFromDialog(context, "global_dialog_install");
            }
            dialog.dismiss();
            eventMap.put("click_type", String.valueOf(1));
            OtaReporter.reportInstallNotificationAnswered(context, eventMap);
        } else if (which == 1) {
            OtaReporter.reportGlobalDialogClick(context, "12", "install_dialog");
            if (OtaCommonUtil.checkInstallCondition(context, "global_dialog_install_delay")) {
                OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "global_dialog_install_delay");
                // Read after the alarm is scheduled. A value of 0, or an absent setting, shows the
                // night-update offer; any other value shows a toast instead.
                int nightUpdateFlag = Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0);
                LogMessageBuilder.logInt("show at night update flags: ", nightUpdateFlag, "OTA_NoticeAlertDialog");
                if (nightUpdateFlag == 0) {
                    ContextThemeWrapper wrapper = OtaCommonUtil.createThemedContext(R.style.container_theme, context);
                    AlertDialogBuilder builder = new AlertDialogBuilder(wrapper, 2131820875);
                    // As in the download handler, a still-showing earlier delay dialog is
                    // dismissed before its field is replaced.
                    if (manager.installDelayDialog != null && manager.installDelayDialog.isShowing()) {
                        manager.installDelayDialog.dismiss();
                    }
                    builder.setTitleRes(2131755061);
                    builder.applyDefaultStyle();
                    builder.setPositiveButton(2131755060, new NightUpdateConfirmListener(context));
                    builder.setNegativeButton(R.string.dialog_cancel, new NightUpdateCancelListener());
                    builder.setOnDismissListener(new NightUpdateDismissListener(context));
                    if (Settings.canDrawOverlays(context)) {
                        builder.setOverlayWindowType();
                    }
                    manager.installDelayDialog = builder.create();
                    ignoreMenuHomeKey(manager.installDelayDialog.getWindow());
                    manager.installDelayDialog.show();
                } else {
                    Toast.makeText(context, 2131755199, Toast.LENGTH_SHORT).show();
                }
            }
            dialog.dismiss();
            eventMap.put("click_type", String.valueOf(2));
            OtaReporter.reportInstallNotificationAnswered(context, eventMap);
        } else if (which == 2) {
            OtaReporter.reportGlobalDialogClick(context, "14", "install_dialog");
            dialog.dismiss();
            eventMap.put("click_type", String.valueOf(3));
            OtaReporter.reportInstallNotificationAnswered(context, eventMap);
            // Postponement is handled before the context null check below, while the report just
            // above has already used context.
            OtaCommonUtil.handleInstallPostponed(context);
            if (context != null) {
                // Both a flagged manual download and a nonzero can_update_at_night fall through to
                // the closing log. Only the path that shows the dialog returns early.
                if (OtaCommonUtil.getManualDownloadFlag()) {
                    Logger.debugWithTag("OTA_NoticeAlertDialog",
                            "Is manualDownloaded no need to showNoticeAutoInstallDialog.");
                } else {
                    int updateFlags = Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0);
                    LogMessageBuilder.logInt("updateFlags = ", updateFlags, "OTA_NoticeAlertDialog");
                    if (updateFlags == 0) {
                        ContextThemeWrapper wrapper = OtaCommonUtil.createThemedContext(R.style.container_theme, context);
                        AlertDialogBuilder builder = new AlertDialogBuilder(wrapper, 2131820875);
                        if (manager.autoInstallDialog != null && manager.autoInstallDialog.isShowing()) {
                            manager.autoInstallDialog.dismiss();
                        }
                        builder.setTitle(context.getString(2131755395));
                        builder.applyDefaultStyle();
                        builder.setActionButton(context.getString(2131755227), new NightUpdateEnableListener(context));
                        builder.setDismissButton(context.getString(2131755226), new AutoInstallCancelListener());
                        if (Settings.canDrawOverlays(context)) {
                            builder.setOverlayWindowType();
                        }
                        manager.autoInstallDialog = builder.create();
                        ignoreMenuHomeKey(manager.autoInstallDialog.getWindow());
                        manager.autoInstallDialog.show();
                        return;
                    }
                }
                Logger.debugWithTag("OTA_NoticeAlertDialog",
                        "Night install switch is on ,no need to showNoticeAutoInstallDialog.");
            }
        }
    }

    /**
     * Double-checked locking. The unlocked first read skips locking once the instance exists, and
     * the second check under the class lock stops two threads from each creating one.
     */
    public static NoticeDialogManager getInstance() {
        if (instance == null) {
            synchronized (NoticeDialogManager.class) {
                if (instance == null) {
                    instance = new NoticeDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null window only logs. An exception from the helper is logged and swallowed, and the
     * attributes object, changed or not, is written back either way.
     */
    private static void ignoreMenuHomeKey(Window window) {
        if (window == null) {
            Logger.infoWithTag("OTA_NoticeAlertDialog", "ignoreMenuHOmeKey: window is null!");
            return;
        }

        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        try {
            WindowManagerHelper.hideHomeMenuKey(localLayoutParams);
        } catch (Exception e) {
            Logger.debugWithTag("OTA_NoticeAlertDialog", "Have some exception");
        }
        window.setAttributes(localLayoutParams);
    }

    /**
     * False when the download dialog has never been created, as well as when it was dismissed.
     */
    public final boolean isNotifyDownloadDialogShowing() {
        boolean dialogShowing = false;
        if (notifyDownloadDialog != null) {
            dialogShowing = notifyDownloadDialog.isShowing();
        }
        return dialogShowing;
    }

    /**
     * Nulls the field after dismissing, unlike the other dialog fields, so a repeated call does
     * nothing.
     */
    public final void dismissLocalPkgCopyDialog() {
        if (localPkgCopyDialog != null) {
            localPkgCopyDialog.dismiss();
            localPkgCopyDialog = null;
        }
    }

    /**
     * The click is reported first. The result dialog appears only when the background task
     * finishes.
     */
    public final void startCompatibilityCheck(Context context, String packagePath) {
        OtaReporter.reportGlobalDialogClick(context, "39", "compatibility_button");
        // A new task is made on each call, because an AsyncTask instance can be executed only
        // once.
        new CompatibilityCheckTask(context, packagePath).execute();
    }

    public final void showInstallWarningDialog(Context context) {
        Logger.debugWithTag("OTA_NoticeAlertDialog", "show install warning dialogs");
        // A null context and missing overlay permission both return before anything is built or
        // dismissed.
        if (context == null || !Settings.canDrawOverlays(context)) {
            Logger.debugWithTag("OTA_NoticeAlertDialog", "There are no overlays right to showInstallWarningDialog, so return");
            return;
        }

        if (installWarningDialog != null && installWarningDialog.isShowing()) {
            installWarningDialog.dismiss();
        }
        ContextThemeWrapper context2 = OtaCommonUtil.createThemedContext(R.style.AlertDialogTheme, context);
        AlertDialogBuilder builder = new AlertDialogBuilder(context2, 2131820881);

        // Three entries with the same drawable id, passed with the item strings to IconListAdapter
        // to form the rows.
        int[] drawables = {2131821717, 2131821717, 2131821717};
        String[] items = context.getResources().getStringArray(R.array.blacklist_dialog_others_items);
        IconListAdapter listAdapter = new IconListAdapter(context2, items, drawables);

        builder.setTitle(context.getString(R.string.dialog_title_find_package_has_newest_version));
        // Taps go to handleInstallDialogClick with this manager, so its follow-up dialogs are
        // stored in this instance's fields.
        builder.setAdapter(listAdapter, (dialog, which) -> handleInstallDialogClick(this, context, dialog, which));
        builder.disableDefaultDismiss();
        if (Settings.canDrawOverlays(context)) {
            builder.setOverlayWindowType();
        }

        // This plain message is replaced after show by a version whose link part is a clickable
        // span.
        if (OtaCommonUtil.isUpgradeInviteAvailable(context)) {
            builder.setMessage(context.getString(R.string.warning_notes));
        }
        try {
            installWarningDialog = builder.create();
            ignoreMenuHomeKey(installWarningDialog.getWindow());
            installWarningDialog.show();
            // The span work comes after show, because an AlertDialog creates its content,
            // including the message view found below, only when it is first shown.
            if (OtaCommonUtil.isUpgradeInviteAvailable(context)) {
                String msg = context.getString(R.string.warning_notes);
                String link = context.getString(R.string.warning_link);
                String text = msg + " " + link;
                AlertDialog alertDialog = installWarningDialog;

                SpannableString spannableString;
                // Worked example: msg "Notes" and link "More" give the text "Notes More". That
                // yields start 6 and end 10, equal to the length, so the span covers the whole
                // link. indexOf takes the first occurrence, so a link string that also appears
                // inside msg would be matched there.
                int start = text.indexOf(link);
                int end = start + link.length();

                if (TextUtils.isEmpty(text) || start >= text.length()) {
                    spannableString = new SpannableString(text);
                } else {
                    spannableString = new SpannableString(text);
                    // 结束位置超出文本长度时截断
                    if (end > text.length()) {
                        end = text.length() - 1;
                    }
                    spannableString.setSpan(new UpgradeInviteSpan(context, alertDialog), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                TextView textView = installWarningDialog.findViewById(android.R.id.message);

                if (textView != null) {
                    textView.setText(spannableString);
                    // LinkMovementMethod is needed for the span's click to receive touches inside
                    // the TextView.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setIncludeFontPadding(false);
                }
            }
            // The popup flag is set only after show succeeds. A BadTokenException skips it and is
            // just logged.
            AbUpdateUtils.setOtaGlobalDialogPopup(true);
        } catch (WindowManager.BadTokenException e) {
            Logger.errorWithTag("OTA_NoticeAlertDialog", "Unable to add window -- token null is not valid: " + e.getMessage());
        }
    }

    /**
     * show is not inside a try here, so a BadTokenException reaches the caller, and the popup flag
     * is not touched.
     */
    public final void showLocalPkgCopyDialog(Context context) {
        Logger.debugWithTag("OTA_NoticeAlertDialog", "start showLocalPkgCopyDialog");
        if (context == null) {
            return;
        }

        if (!Settings.canDrawOverlays(context)) {
            Logger.debugWithTag("OTA_NoticeAlertDialog", "There are no overlays right to showLocalPkgCopyDialog, so return");
            return;
        }
        ContextThemeWrapper contextTheme = OtaCommonUtil.createThemedContext(R.style.AlertDialogTheme, context);
        AlertDialogBuilder builder = new AlertDialogBuilder(contextTheme, 2131820876);
        if (localPkgCopyDialog != null && localPkgCopyDialog.isShowing()) {
            localPkgCopyDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so layout_ attributes on the layout's root are ignored.
        View copyDialogView = inflater.inflate(R.layout.dialog_local_pkg_copy, null);

        // 控制对话框构建
        builder.setOverlayWindowType();
        builder.applyDefaultStyle();
        builder.setView(copyDialogView);
        // No buttons are added. dismissLocalPkgCopyDialog is the shown way to close this dialog.
        builder.disableDefaultDismiss();
        localPkgCopyDialog = builder.create();
        ignoreMenuHomeKey(localPkgCopyDialog.getWindow());//不允许menu键和home键
        localPkgCopyDialog.show();
    }

    public final void showNotifyDownloadDialog(Context context) {
        if (context == null || !Settings.canDrawOverlays(context)) {
            Logger.debugWithTag("OTA_NoticeAlertDialog", "There are no overlays right to showNotifyDownloadDialog, so return");
            return;
        }
        // When both AbUpdateUtils checks, isVirtualAbSau and isSauGlobalDialogPopup, are true,
        // this returns without showing anything.
        if (AbUpdateUtils.isVirtualAbSau() && AbUpdateUtils.isSauGlobalDialogPopup()) {
            Logger.debugWithTag("OTA_NoticeAlertDialog", "sau popup ,ota do not popup dialog");
            return;
        }
        String msg = context.getResources().getString(R.string.upgrade_notification_content);
        // A non-empty stored night_update_content replaces the default message; null or empty
        // keeps the resource string.
        String customContent = DefaultPrefStore.getInstance().getString("night_update_content");

        if (!TextUtils.isEmpty(customContent)) {
            msg = customContent;
        }

        ContextThemeWrapper context2 = OtaCommonUtil.createThemedContext(R.style.AlertDialogTheme, context);
        if (notifyDownloadDialog != null && notifyDownloadDialog.isShowing()) {
            notifyDownloadDialog.dismiss();
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context2, 2131820881);
        String[] items = context.getResources().getStringArray(R.array.blacklist_dialog_download_items);
        int[] drawables = {2131821717, 2131821717, 2131821717};
        IconListAdapter listAdapter = new IconListAdapter(context2, items, drawables);

        builder.setTitle(context.getString(R.string.system_upgrade));
        builder.setMessage(msg);
        // Clicks go through ActionClickListener, which gets this manager and context.
        builder.setAdapter(listAdapter, new ActionClickListener(this, context));
        builder.disableDefaultDismiss();
        if (Settings.canDrawOverlays(context)) {
            builder.setOverlayWindowType();
        }

        try {
            notifyDownloadDialog = builder.create();
            ignoreMenuHomeKey(notifyDownloadDialog.getWindow());
            notifyDownloadDialog.show();
            AbUpdateUtils.setOtaGlobalDialogPopup(true);
        } catch (WindowManager.BadTokenException e) {
            Logger.errorWithTag("OTA_NoticeAlertDialog", "Unable to add window -- token null is not valid: " + e.getMessage());
        }
    }

    /**
     * Inner class so onPostExecute can reach the manager's compatibilityDialog field.
     * doInBackground turns stored incompatibility records into icon-and-label entries for apps
     * still installed at the recorded version. onPostExecute runs on the main thread and replaces
     * any earlier compatibility dialog with one listing those apps.
     */
    private final class CompatibilityCheckTask extends AsyncTask<Void, Void, List<AppEntry>> {

        private String packagePath;
        private ContextThemeWrapper wrapper;

        public CompatibilityCheckTask(Context context, String packagePath) {
            // The themed wrapper is built in the constructor and serves as the Context for both
            // the package lookups and the dialog.
            this.wrapper = OtaCommonUtil.createThemedContext(R.style.container_theme, context);
            this.packagePath = packagePath;
        }

        @Override
        protected final List<AppEntry> doInBackground(Void... params) {
            List<AppEntry> list = new ArrayList<>();
            Context context = wrapper;
            List<String> incompatibleApps = CompatibilityUtil.getIncompatibleApps();
            List<String> resultKeys = CompatibilityKeys.resultKeys;
            // Column positions inside each record come from resultKeys, so fields are read by key
            // name rather than fixed positions.
            int arrayIndex_packageName = resultKeys.indexOf("packageName");
            int arrayIndex_versionCode = resultKeys.indexOf("versionCode");

            Logger.debugWithTag("CompatibilityUtil", "packageName = " + arrayIndex_packageName + " versionCode = " + arrayIndex_versionCode);
            HashMap<String, CompatibilityUtil.VersionInfo> allPackagesMap = null;

            // With more than 100 records, a single getInstalledPackages call replaces the per-app
            // lookups. With 100 or fewer, getAppVersionInfo runs once per record. If the bulk call
            // throws, the list stays empty and every record then misses.
            if (incompatibleApps.size() > 100) {
                // 结果较多时，一次性从 PM 获取全部非系统应用的版本号
                Logger.debugWithTag("CompatibilityUtil",
                        "getAllPackageInfosMap--filterSystem = true---filterVersionCodeMajor = true");
                allPackagesMap = new HashMap<>();
                List<PackageInfo> installedPackages = new ArrayList<>();
                try {
                    installedPackages = context.getPackageManager().getInstalledPackages(0);
                } catch (Exception e) {
                    Logger.debugWithTag("CompatibilityUtil", "getPackageInfos" + e.getMessage());
                }
                for (PackageInfo packageInfo : installedPackages) {
                    // 跳过系统应用（ApplicationInfo.FLAG_SYSTEM）
                    if ((packageInfo.applicationInfo.flags & 1) != 0) {
                        continue;
                    }
                    CompatibilityUtil.VersionInfo versionInfo = new CompatibilityUtil.VersionInfo();
                    // Masking with 0xffffffffL keeps the low 32 bits of the long version code. For
                    // example, (2L << 32) + 1050 becomes "1050", which is then compared with the
                    // stored string.
                    versionInfo.versionCode = String.valueOf(packageInfo.getLongVersionCode() & 0xffffffffL);
                    allPackagesMap.put(packageInfo.packageName, versionInfo);
                }
            }

            List<String> packageNames = new ArrayList<>();
            for (String incompatibleApp : incompatibleApps) {
                try {
                    String[] appArray = incompatibleApp.split("%compabilitySharedprefSeparator%");
                    // A record whose piece count differs from resultKeys is skipped. Any other
                    // exception, such as a bad index, is logged and skips only that record.
                    if (appArray.length != resultKeys.size()) {
                        Logger.warnWithTag("CompatibilityUtil", "compability_result_sharedpref_order size error");
                        continue;
                    }

                    CompatibilityUtil.VersionInfo info;
                    String packageName = appArray[arrayIndex_packageName];
                    if (allPackagesMap != null) {
                        info = allPackagesMap.get(packageName);
                    } else {
                        info = CompatibilityUtil.getAppVersionInfo(context, packageName);
                    }
                    // Only an exact string match with the installed version keeps the app, so an
                    // updated or uninstalled app drops out.
                    if (info != null && appArray[arrayIndex_versionCode].equals(info.versionCode)) {
                        packageNames.add(packageName);
                    }
                } catch (Exception e) {
                    Logger.warnWithTag("CompatibilityUtil", "getIncompatibleAppList error" + e.getMessage());
                }
            }
            for (String packageName : packageNames) {
                AppEntry appInfo = null;
                if (context != null && packageName != null) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        // An app removed between the match and this lookup throws
                        // NameNotFoundException and is left out instead of failing the task.
                        PackageItemInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        appInfo = new AppEntry();
                        appInfo.icon = applicationInfo.loadIcon(packageManager);
                        appInfo.label = applicationInfo.loadLabel(packageManager).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        appInfo = null;
                    }
                }
                if (appInfo != null) {
                    list.add(appInfo);
                }
            }
            return list;
        }

        @Override
        protected final void onPostExecute(List<AppEntry> list) {
            List<AppEntry> appEntries = list;
            // Cancels any earlier compatibility dialog even when the permission check below fails,
            // so none is left showing in that case.
            if (getCompatibilityDialog(NoticeDialogManager.this) != null) {
                getCompatibilityDialog(NoticeDialogManager.this).cancel();
            }
            ContextThemeWrapper context = wrapper;
            if (!Settings.canDrawOverlays(context)) {
                Logger.debugWithTag("OTA_NoticeAlertDialog", "There are no overlays right to showCompatibilityDialog, so return");
            } else {
                // Stored in the field before show, so a later run can cancel it.
                setCompatibilityDialog(NoticeDialogManager.this, createCompatibilityDialog(NoticeDialogManager.this, context, packagePath, appEntries));
                getCompatibilityDialog(NoticeDialogManager.this).show();
            }

        }
    }

    /**
     * These static accessors let the inner task read and replace the manager's
     * compatibilityDialog.
     */
    static AlertDialog getCompatibilityDialog(NoticeDialogManager instance) {
        return instance.compatibilityDialog;
    }

    static void setCompatibilityDialog(NoticeDialogManager instance, AlertDialog compatibilityDialog) {
        instance.compatibilityDialog = compatibilityDialog;
    }

    /**
     * Builds the dialog but does not show it; onPostExecute does that. The adapter has no click
     * listener, so the app rows only display. Touches outside the dialog don't cancel it. The
     * task's packagePath arrives here as packageName and goes to CompatDownloadClickListener.
     */
    static AlertDialog createCompatibilityDialog(NoticeDialogManager instance, ContextThemeWrapper wrapper, String packageName, List<AppEntry> list) {
        AlertDialogBuilder builder = new AlertDialogBuilder(OtaCommonUtil.createThemedContext(R.style.AlertDialogTheme, wrapper), 2131820873);
        builder.setOverlayWindowType();
        builder.setTitleRes(R.string.app_compatibility_dialog_title);
        builder.setMessageRes(R.string.app_compatibility_dialog_subtitle);
        builder.setAdapter(new AppListAdapter(wrapper, list), null);
        builder.disableDefaultDismiss();
        builder.setNegativeButton(R.string.dialog_cancel, new CompatCancelClickListener(wrapper));
        builder.setPositiveButton(2131755088, new CompatDownloadClickListener(wrapper, packageName));
        builder.setOnDismissListener(new DialogDismissListener());

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        ignoreMenuHomeKey(dialog.getWindow());//不允许menu键和home键
        return dialog;
    }

}
