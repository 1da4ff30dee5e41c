/*
 * Finds launcher apps that are not system apps and not on a resource ignore list, whose
 * notifications are off even though they request POST_NOTIFICATIONS and target API 26 or higher,
 * then reports their labels and turns their notifications back on. init builds the static app
 * list. detect sorts that list by the usage order loaded in the constructor and joins the labels
 * into one message. repair walks the same list, enabling each app and raising its "miscellaneous"
 * channel's importance. init must run before detect or repair, otherwise both see an empty or
 * stale list, and all instances share these static lists.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NotificationEnableDiagnosis implements BaseDiagnosis {

    private static final String TAG = "NotificationDiagnosis";

    /**
     * Binder proxy to the system notification service, looked up once at class load; it is null
     * when no service is registered, which is the only thing isItemSupport checks.
     */
    private static final INotificationManager notificationManager = INotificationManager.Stub.asInterface(
            ServiceManager.getService(Context.NOTIFICATION_SERVICE));
    /**
     * Apps found by the latest init; detect and repair both read it, and detect reorders it in
     * place.
     */
    private static final List<Item> mAppsList = new LinkedList<>();
    /**
     * Package names in usage order, refilled whenever the constructor runs with a non-null
     * context.
     */
    private static final List<String> mUsageSortList = new LinkedList<>();
    private static final List<String> mIgnoreList = new LinkedList<>();
    private static NotificationEnableDiagnosis mNotificationEnableDiagnosis;
    private String SUGGEST = "t17010102";

    public NotificationEnableDiagnosis(Context context) {
        if (context != null) {
            mUsageSortList.clear();
            mUsageSortList.addAll(DiagnosisUtil.getAppsSortByUsage(context));
        }
    }

    /**
     * Creates the instance only on the first call, so the usage order comes from that first
     * context; later contexts are ignored unless the public constructor is called directly.
     */
    public static synchronized NotificationEnableDiagnosis getInstance(Context context) {
        if (mNotificationEnableDiagnosis == null) {
            mNotificationEnableDiagnosis = new NotificationEnableDiagnosis(context);
        }
        return mNotificationEnableDiagnosis;
    }

    /**
     * True when the package requests a permission containing POST_NOTIFICATIONS; an uninstalled
     * package raises a RuntimeException that wraps NameNotFoundException and propagates out of
     * initAppsList.
     */
    private boolean canModifySwitch(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo == null) {
                return false;
            }
            String[] permissions = packageInfo.requestedPermissions;
            LogUtil.d(TAG, "permissions = " + Arrays.toString(permissions));
            return containsTar(permissions, "android.permission.POST_NOTIFICATIONS");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean canShowBannerFlag(NotificationChannel channel) {
        boolean response = false;
        if (null != channel) {
            // The reflective helper's result is unboxed straight to boolean, so it must return a
            // Boolean here; a null channel gives false.
            response = (boolean) DiagnosisUtil.reflectCallChannelExt(channel, "canShowBanner", "mOplusNotificationChannelExt", false, null, null);

        }
        return response;
    }

    /**
     * Uses a substring match rather than equality, so any requested permission whose name contains
     * tar counts; a null array gives false.
     */
    private boolean containsTar(String[] permission, String tar) {
        if (permission == null) {
            return false;
        }
        for (String s : permission) {
            if (s.contains(tar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SecurityException and RemoteException are logged and turned into null, which callers treat
     * as no such channel.
     */
    private NotificationChannel getChannel(INotificationManager inm, final String pkg, int uid, final String channelId, final String conversationId) {
        try {
            return inm.getNotificationChannelForPackage(pkg, uid, channelId, conversationId, false);
        } catch (SecurityException | RemoteException e) {
            LogUtil.e(TAG, "getChannel e:" + e.getMessage());
            return null;
        }
    }

    /**
     * Also refills the shared ignore list from resources on every call, so a resource change takes
     * effect at the next init.
     */
    private List<Item> initAppsList(Context context) {
        List<Item> list = new LinkedList<>();

        List<ResolveInfo> apps = DiagnosisUtil.getAllLauncherApps(context, context.getPackageManager());
        mIgnoreList.clear();
        mIgnoreList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.notification_ignore_list)));

        for (ResolveInfo app : apps) {
            final ApplicationInfo applicationInfo = app.activityInfo.applicationInfo;
            String pkg = applicationInfo.packageName;
            if (DiagnosisUtil.isSystemApp(applicationInfo)) {
                LogUtil.d(TAG, "initAppsList: isSystemApp : " + pkg);
                continue;
            }
            if (mIgnoreList.contains(pkg)) {
                LogUtil.d(TAG, "initAppsList: ignore pkg : " + pkg);
                continue;
            }
            int uid = app.activityInfo.applicationInfo.uid;
            boolean enabled;
            try {
                enabled = notificationManager.areNotificationsEnabledForPackage(pkg, uid);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "getAppsSwitchClosed error: " + e.getMessage());
                // An app whose state cannot be read is left out rather than reported.
                continue;
            }

            // Because of the && order, the permission and target-SDK lookups run only for apps
            // whose notifications are already off.
            if (!enabled && canModifySwitch(context, pkg) && DiagnosisUtil.getAppTargetSdkVersion(context, pkg) >= 26) { // only apps that request POST_NOTIFICATIONS and target API 26+
                String label = DiagnosisUtil.loadLabel(context, app);
                Item item = new Item(pkg, label, uid);
                list.add(item);
                LogUtil.d(TAG, "initAppsList: enabled " + pkg);
            }
        }
        return list;
    }

    /**
     * Enabling picks IMPORTANCE_HIGH when the channel allows banners and IMPORTANCE_DEFAULT
     * otherwise, for example DEFAULT when canShowBanner is false, while disabling picks
     * IMPORTANCE_NONE. The field is then locked as user-set; nothing reaches the service unless
     * sync is true.
     */
    private void setChannelState(INotificationManager inm, String pkg, int uid, NotificationChannel channel, final boolean enabled, boolean sync) {
        if (channel != null) {
            channel.setImportance(enabled ? (canShowBannerFlag(channel) ? NotificationManager.IMPORTANCE_HIGH
                    : NotificationManager.IMPORTANCE_DEFAULT) : NotificationManager.IMPORTANCE_NONE);
            channel.lockFields(NotificationChannel.USER_LOCKED_IMPORTANCE);
        }
        if (sync) {
            updateChannel(inm, pkg, uid, channel);
        }
    }

    /**
     * A RemoteException is only logged, so the caller cannot tell whether the update reached the
     * service.
     */
    private void updateChannel(INotificationManager inm, String pkg, int uid, NotificationChannel channel) {
        try {
            inm.updateNotificationChannelForPackage(pkg, uid, channel);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "Error calling NoMan" + e.getMessage());
        }
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult dr) {
        // The result stays "t2" when the service is unavailable, becomes "t7" when it is available
        // but no app is listed, and becomes SUGGEST with repair id "1701" when apps are listed.
        ErrorData data = new ErrorData("t2");

        if (isItemSupport(context, itemId)) {
            data.setErrorNo("t7");
            List<Item> itemList = mAppsList;
            // Sorting mutates the shared list, so a later repair walks the apps in the same order.
            DiagnosisUtil.sortItemListByOrder(itemList, mUsageSortList);

            if (!itemList.isEmpty()) {
                StringBuilder buffer = new StringBuilder();
                // Puts the separator only between labels, so apps A and B give the single
                // parameter "A、B".
                boolean isFirst = true;
                for (Item appsBean : itemList) {
                    if (!isFirst) {
                        buffer.append("、");
                    }
                    buffer.append(appsBean.label);
                    isFirst = false;
                    LogUtil.d(TAG, "detect: " + appsBean.packageName);
                }
                data.setErrorNo(SUGGEST);
                data.setParams(new String[]{buffer.toString()});
                data.setRepairList("1701");
            }
        }
        OplusTrackHelper.getInstance().doUploadDetect(itemId, data);
        dr.setErrors(Collections.singletonList(data));

    }

    @Override
    public void init(Context context) {
        if (context != null) {
            mAppsList.clear();
            mAppsList.addAll(initAppsList(context));
        }
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        return !(notificationManager == null);
    }

    @Override
    public void repair(Context context, String itemId, List<RepairResult> list) {
        RepairResult repairResult = new RepairResult(itemId, "SUCCESS");

        if (!mAppsList.isEmpty()) {
            boolean isFailed = false;
            for (Item item : mAppsList) {
                try {
                    notificationManager.setNotificationsEnabledForPackage(item.packageName, item.uid, true);
                    // modify notification channel importance if necessary
                    NotificationChannel miscChannel = getChannel(notificationManager, item.packageName, item.uid, "miscellaneous", null);

                    if (miscChannel != null) {
                        // sync is true, so the raised importance is written back to the service
                        // immediately.
                        setChannelState(notificationManager, item.packageName, item.uid, miscChannel, true,true);
                    }

                    // check whether the repair took effect
                    if (!notificationManager.areNotificationsEnabledForPackage(item.packageName, item.uid) && !isFailed) {
                        // Once set, the flag stays true, so one failed app fails the whole repair.
                        isFailed = true;
                    }

                    LogUtil.d(TAG, "repair: " + item.packageName);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "startRepair has error = " + e.getMessage());
                }
            }
            if (isFailed) {
                repairResult.setResult("FAILED");
            }
        }
        OplusTrackHelper.getInstance().doUploadRepair(itemId, repairResult);
        list.add(repairResult);
    }

    /**
     * Inner (non-static) holder for the package, label and uid captured at init time.
     */
    public class Item {
        public String packageName;
        public String label;
        public int uid;

        public Item(String packageName, String label, int uid) {
            this.packageName = packageName;
            this.label = label;
            this.uid = uid;
        }
    }
}
