/*
 * Drives a staged app update through a remote shelf service with three requests: filtering
 * candidate apks, pre-installing them as install sessions, and abandoning staged sessions. Each
 * public call registers a listener under the request's method name and posts a message. All but
 * the empty-list install path first take a wake lock. A background HandlerThread then binds the
 * service, builds a Request bundle and sends it with callObserver as the reply channel. Answers
 * come back through the static entry points into performShelfSecondCheck,
 * performUpdatePreInstallProgress and handleAbandonResult. Timeouts, retries and simulated
 * progress are delayed messages on that same handler, and error reports first unbind the service
 * and release the wake lock.
 */
package app.sota;

import app.binder.ServiceBinder;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.ota.core.FileManager;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.shelf.Request;
import com.oplus.ota.shelf.ShelfInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.reflect.p_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, reached through getInstance. Its public methods only post messages, so
 * the real work happens later on the handler thread.
 */
public final class SotaUpdateManager {
    /**
     * Message codes for UpdateHandler. Only their distinctness matters, because the switch
     * dispatches on them and removeMessages cancels pending timeouts and progress steps by code.
     */
    private static final int MSG_OTA_SOTA_PRE_INSTALL = 12007;
    private static final int MSG_SOTA_FILTERING = 12011;
    private static final int MSG_SOTA_FILTER_FAILED = 12012;
    private static final int MSG_SOTA_ABANDON_SESSION_INSTALL = 12013;
    private static final int MSG_SOTA_PRE_INSTALL_PROGRESS = 12015;
    private static final int MSG_SOTA_PRE_INSTALL_FINALIZING = 12016;
    private static final int MSG_SOTA_PRE_INSTALL_TIMEOUT = 12008;
    /** Authority of the app's FileProvider that shares the downloaded apks with the installer. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.oplus.ota.fileprovider";
    /**
     * Captured from the first getInstance call; contexts passed to later calls are ignored. Used
     * for binding, wake locks, FileProvider URIs and URI grants.
     */
    private Context context;
    /**
     * Shared by the simulated pre-install and finalizing chains, which each add 0.25 per 500 ms
     * step. It is reset to 0 before each chain starts, so both count from 0 to 1.0.
     */
    private float progress;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile SotaUpdateManager instance;

    /**
     * One listener per request method name: installStageAppList, filterAppList and
     * abandonStageApp. A later registration under the same key replaces the earlier one, and a
     * report goes to whichever listener is stored when it fires.
     */
    private HashMap<String, SotaUpdateListener> listeners;
    /**
     * Request, retry, timeout and progress messages all run one after another on this handler's
     * background thread, so listener callbacks from those messages arrive on that thread.
     */
    private UpdateHandler handler;
    /**
     * Proxy to the bound shelf service; null means not bound. unbindShelfService clears it so the
     * next request binds again.
     */
    private IShelfCtrl shelfService = null;
    /**
     * Passed with every sendRequest as the reply channel, and also used as the lock object for
     * listener registration.
     */
    private ShelfCallObserver callObserver = new ShelfCallObserver();
    /**
     * Partial wake lock taken by the start methods only when none is held, capped at one hour
     * (3600000 ms). It is released and cleared in unbindShelfService.
     */
    private PowerManager.WakeLock wakeLock = null;


    /**
     * service monitor
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.d("SotaUpdateManager", "ShelfService onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d("SotaUpdateManager", "ShelfService onServiceDisconnected");
            // A disconnect is treated as failure of whatever request is in flight.
            // handleShelfError chooses the listener to tell from values stored in prefs.
            handleShelfError();
        }
        @Override
        public void onBindingDied(ComponentName name) {
            ServiceConnection.super.onBindingDied(name);
            Logger.d("SotaUpdateManager", "ShelfService onBindingDied");
            // A dead binding only unbinds and releases the wake lock; no listener is told here.
            SotaUpdateManager.this.onShelfBindingDied();
        }
    };


    /**
     * Callbacks for the three requests. Which of them fire depends on the key the listener was
     * registered under.
     */
    public interface SotaUpdateListener {
        void onFilterResult(ArrayList<ShelfInfo> shelfInfoList, int result);

        void onAbandonFinished(int reason);

        void onPreInstallProgress(float progress);

        void onFinalizingProgress(float progress);

        void onFinalized();

        void onUpdateError(int errorCode);

    }

    /**
     * Private so that instances come only from getInstance. The background HandlerThread is
     * started here and is not quit anywhere in this class.
     */
    private SotaUpdateManager(Context context) {
        Logger.d("SotaUpdateManager", "SotaUpdateManager");
        this.context = context;
        listeners = new HashMap<String, SotaUpdateListener>();
        HandlerThread handlerThread = new HandlerThread("SotaUpdateManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new UpdateHandler(handlerThread.getLooper());
    }

    /**
     * The unlocked first test skips locking once the instance exists. The second test inside the
     * lock stops two racing threads from both constructing one.
     */
    public static SotaUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SotaUpdateManager.class) {
                if (instance == null) {
                    instance = new SotaUpdateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The listener is registered first so that even the empty-list path reports to it. With an
     * empty list nothing is sent to the service. Scan records from the database are saved and a
     * simulated chain runs: 0.25, 0.5, 0.75 and 1.0 at 500 ms steps, then finalizing from 0.25 to
     * 1.0 and onFinalized, about four seconds in all.
     */
    public void startSessionInstall(final ArrayList<ShelfInfo> shelfAppInfoList, SotaUpdateListener listener) {
        Logger.d("SotaUpdateManager", "startSessionInstall");

        registerListener("installStageAppList", listener);
        if (shelfAppInfoList.isEmpty()) {
            Logger.d("SotaUpdateManager", "there is no session install app, return!");
            ArrayList<InstallRecordAppBean> appList = collectInstallItems(null);
            // Passing null makes collectInstallItems return only the scan records built from the
            // database update list.
            p_2.saveInstallRecords(appList);
            this.progress = 0.0F;
            Message msg = handler.obtainMessage(MSG_SOTA_PRE_INSTALL_PROGRESS);
            handler.sendMessageDelayed(msg, 500);
            return;
        }
        // The wake lock is taken only on the service path; the empty-list return above never takes
        // one.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:SotaUpdateManager");
            wakeLock.acquire(3600000);
        }
        Message msg = handler.obtainMessage(MSG_OTA_SOTA_PRE_INSTALL);
        Bundle bundle = new Bundle();
        // The list travels as msg.obj inside a Bundle, and the handler reads it back under the
        // same key.
        bundle.putParcelableArrayList("appList",shelfAppInfoList);
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    /**
     * The reason is kept in two places. The pref sota_abandon_reason is read later by
     * handleShelfError and handleAbandonResult, after the reply arrives. msg.arg2 is used when the
     * request cannot be sent at all.
     */
    public void abandonSessionInstall(final ArrayList<String> appList, int reason,SotaUpdateListener listener) {
        LogMessageBuilder.debugWithValue("abandonSessionInstall, reason = ", reason, "SotaUpdateManager");
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:SotaUpdateManager");
            wakeLock.acquire(3600000);
        }
        DefaultPrefStore.getInstance().putInt(reason, "sota_abandon_reason");
        registerListener("abandonStageApp",listener);
        Message msg = handler.obtainMessage(MSG_SOTA_ABANDON_SESSION_INSTALL);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("appList",appList);
        msg.obj = bundle;
        msg.arg2 = reason;
        handler.sendMessage(msg);
    }

    /**
     * Posts MSG_SOTA_FILTERING with arg1 left at 0, which starts the attempt counter that the
     * handler checks.
     */
    public void startFilter(SotaUpdateListener updateListener) {
        Logger.d("SotaUpdateManager", "startFilterSotaApp");
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:SotaUpdateManager");
            wakeLock.acquire(3600000);
        }
        this.registerListener("filterAppList", updateListener);
        Message msg = handler.obtainMessage(MSG_SOTA_FILTERING);
        handler.sendMessage(msg);
    }

    /**
     * Removes whatever is stored under the key as long as sotaListener is non-null. The passed
     * listener is not compared with the stored one.
     */
    public void unregisterListener(String listenerKey, SotaUpdateListener sotaListener) {
        synchronized (callObserver) {
            if (sotaListener != null && this.listeners.containsKey(listenerKey)) {
                Logger.d("SotaUpdateManager", "unRegisterUpdateStateListener");
                this.listeners.remove(listenerKey);
            }
        }
    }

    /**
     * Null listeners and empty keys are ignored without any report.
     */
    public void registerListener(String listenerKey, SotaUpdateListener updateListener) {
        synchronized (callObserver) {
            if (updateListener != null && !TextUtils.isEmpty(listenerKey)) {
                Logger.d("SotaUpdateManager", "registerSotaUpdateStateListener");
                this.listeners.put(listenerKey, updateListener);
            }
        }
    }


    /**
     * Reply object handed to the shelf service. Its constructor attaches the interface descriptor
     * so a local queryLocalInterface lookup returns this object, and manager gives callback code
     * the outer instance.
     */
    final class ShelfCallObserver extends ICallObserver.Stub {
        final SotaUpdateManager manager = SotaUpdateManager.this;

        ShelfCallObserver() {
            this.attachInterface(this, "com.oplus.ota.shelf.ICallObserver");
        }
    }

    final class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            switch (msgWhat) {
                // Keeps only entries whose apk file exists and exposes each one through
                // FileProvider with a URI grant to the installer package. Then it sends
                // installStageAppList with the multi-install groups and arms a three-minute
                // timeout.
                case MSG_OTA_SOTA_PRE_INSTALL: {
                    Logger.d("SotaUpdateManager", "MSG_OTA_SOTA_PRE_INSTALL");
                    Bundle installBundle = (Bundle) msg.obj;
                    ArrayList<ShelfInfo> shelfAppInfoList = installBundle.getParcelableArrayList("appList");
                    if (shelfAppInfoList == null || shelfAppInfoList.isEmpty()) {
                        // An empty list falls back to the simulated progress chain rather than an
                        // error.
                        SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_PRE_INSTALL_PROGRESS).sendToTarget();
                        return;
                    }
                    if (SotaUpdateManager.this.shelfService == null) {
                        // Binding happens on the handler thread. If no proxy results, shelfService
                        // stays null and the request fails below with -2003.
                        SotaUpdateManager.this.shelfService = IShelfCtrl.Stub.asInterface(bindShelfService());
                    }
                    Context context = SotaUpdateManager.this.context;
                    Logger.d("ShelfOtaUtils", "getSotaSessionInfo");
                    ArrayList<ShelfInfo> shelfInfoList = new ArrayList<>();
                    for (ShelfInfo shelfInfo : shelfAppInfoList) {
                        // The file name is packageName_versionCode.apk; for example, version 12 of
                        // pkg gives /data/sota_package/.app/pkg_12.apk. A missing file skips only
                        // that entry.
                        String fileName = shelfInfo.packageName + "_" + shelfInfo.versionCode + ".apk";
                        File file = new File("/data/sota_package/.app/" + fileName);
                        if (file.exists()) {
                            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
                            // read access, kept across restarts
                            context.grantUriPermission("com.oplus.sau", uri, 65);
                            // The shelf service gets the content URI string in place of the raw
                            // file path.
                            shelfInfo.uri = uri.toString();
                            shelfInfoList.add(shelfInfo);
                            Logger.d("ShelfOtaUtils", "uri == " + uri.toString());
                            continue;
                        }
                        Logger.d("ShelfOtaUtils", shelfInfo.packageName + ",apk file not found,install skip!!!");
                    }
                    // Error -2004 is reported only when none of the listed apk files exists.
                    if (shelfInfoList.isEmpty()) {
                        reportUpdateError(-2004);
                        return;
                    }
                    ArrayList<String> installGroup = ShelfOtaUtils.getShelfMultiInstallList();
                    Bundle preInstallBundle = new Bundle();
                    preInstallBundle.putParcelableArrayList("appList", shelfInfoList);
                    preInstallBundle.putStringArrayList("installGroup", installGroup);
                    Request shelfRequest = new Request();
                    shelfRequest.bundle = preInstallBundle;
                    shelfRequest.methodName = "installStageAppList";
                    if (SotaUpdateManager.this.shelfService != null) {
                        try {
                            // update_state 9 is stored before sending, so that a disconnect during
                            // the install makes handleShelfError report an install error.
                            DefaultPrefStore.getInstance().putInt(9, "update_state");
                            boolean isNull = SotaUpdateManager.this.shelfService == null;
                            Logger.d("SotaUpdateManager", "install request.bundle = " + shelfRequest.bundle + ",install methodName = " + shelfRequest.methodName + ",installService = null ?" + isNull);
                            ShelfOtaUtils.setSotaState("start");
                            SotaUpdateManager.this.shelfService.sendRequest(shelfRequest, SotaUpdateManager.this.callObserver);
                            // Three-minute timeout for the install request. A progress callback
                            // with result 2 restarts it, and handleShelfError removes it.
                            SotaUpdateManager.this.handler.sendEmptyMessageDelayed(MSG_SOTA_PRE_INSTALL_TIMEOUT, 180000);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.d("SotaUpdateManager", "sota pre-install failed");
                            SotaUpdateManager.this.reportUpdateError(-2003);
                        }
                    } else {
                        Logger.i("SotaUpdateManager", "mShelfService is null, pre-install failed!");
                        SotaUpdateManager.this.reportUpdateError(-2003);
                    }
                    return;
                }
                // Fires only when neither a success nor a progress answer has arrived within three
                // minutes of the last one.
                case MSG_SOTA_PRE_INSTALL_TIMEOUT:
                    Logger.d("SotaUpdateManager", "MSG_SOTA_PRE_INSTALL_TIMEOUT");
                    SotaUpdateManager.this.reportUpdateError(-2002);
                    break;
                // arg1 counts attempts. Attempts 0, 1 and 2 may each bind and send, and the
                // message carrying arg1 3 ends in MSG_SOTA_FILTER_FAILED.
                case MSG_SOTA_FILTERING: {
                    Logger.d("SotaUpdateManager", "MSG_SOTA_FILTERING");
                    int count = msg.arg1;
                    if (count > 2) {
                        Logger.d("SotaUpdateManager", "sota filter failed");
                        SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_FILTER_FAILED).sendToTarget();
                        return;
                    }
                    if (SotaUpdateManager.this.shelfService == null) {
                        SotaUpdateManager.this.shelfService = IShelfCtrl.Stub.asInterface(bindShelfService());
                    }


                    // The candidate list is a JSON array of objects with moduleName and
                    // moduleVersion, kept in prefs. An absent or empty value yields no candidates.
                    String jsonString = DefaultPrefStore.getInstance().readValue("new_shelf_apk_list_array", "");
                    ArrayList<ShelfInfo> firstAppInfoList = new ArrayList();
                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            JSONArray jsonArray = new JSONArray(jsonString);

                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Non-object entries are skipped. Missing fields fall back to
                                    // the optString and optInt defaults, an empty name and version
                                    // 0.
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject == null) {
                                        continue;
                                    }
                                    ShelfInfo shelfInfo = new ShelfInfo();
                                    String moduleName = jsonObject.optString("moduleName");
                                    int moduleVersion = jsonObject.optInt("moduleVersion");
                                    shelfInfo.packageName = moduleName;
                                    shelfInfo.versionCode = moduleVersion;
                                    firstAppInfoList.add(shelfInfo);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.e("ShelfOtaUtils", "parse firstAppInfo got ex", e);
                        }
                        Iterator iterator = firstAppInfoList.iterator();
                        while (iterator.hasNext()) {
                            ShelfInfo shelfInfo = (ShelfInfo) iterator.next();
                            Logger.d("ShelfOtaUtils", shelfInfo.packageName + "," + shelfInfo.versionCode);

                        }
                    }

                    // With no candidates the filter fails at once, without retrying.
                    if (firstAppInfoList == null || firstAppInfoList.isEmpty()) {
                        Logger.d("SotaUpdateManager", "first stage shelfInfoList is null, no update");
                        SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_FILTER_FAILED).sendToTarget();
                        return;
                    }
                    Bundle filterBundle = new Bundle();
                    filterBundle.putParcelableArrayList("appList", firstAppInfoList);
                    Request shelfRequest = new Request();
                    shelfRequest.bundle = filterBundle;
                    shelfRequest.methodName = "filterAppList";

                    if (SotaUpdateManager.this.shelfService != null) {
                        try {
                            boolean isNull = SotaUpdateManager.this.shelfService == null;
                            Logger.d("SotaUpdateManager", "filter request.bundle = " + shelfRequest.bundle + ",filter methodName = " + shelfRequest.methodName + ",filterService = null ?" + isNull);


                            SotaUpdateManager.this.shelfService.sendRequest(shelfRequest, SotaUpdateManager.this.callObserver);
                            // The reply timeout comes from persistent prefs, 10000 ms by default.
                            // performShelfSecondCheck removes this delayed failure when a usable
                            // answer arrives.
                            long timeout = PersistentPrefStore.getInstance().getLongOrDefault("key_ota_shelf_filter_time_out", 10000L);
                            Logger.d("SotaUpdateManager", "LOAD_TIME_OUT = " + timeout);
                            SotaUpdateManager.this.handler.sendEmptyMessageDelayed(MSG_SOTA_FILTER_FAILED, timeout);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.d("SotaUpdateManager", "sota filter failed");
                            SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_FILTER_FAILED).sendToTarget();
                        }
                    }
                    // Reached when shelfService is still null after binding, or after a send
                    // exception. The attempt is posted again with the counter raised by one.
                    msg = SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_FILTERING, count + 1, 0);
                    SotaUpdateManager.this.handler.sendMessage(msg);
                    break;
                }
                // Reports filter failure to the listener with a null list and result 101; a
                // success reports 100 from performShelfSecondCheck.
                case MSG_SOTA_FILTER_FAILED:
                    Logger.d("SotaUpdateManager", "MSG_SOTA_FILTER_FAILED");
                    SotaUpdateManager.this.notifyFilterFinished();
                    break;
                // Sends abandonStageApp with the package names under pkgList. No timeout is armed,
                // so completion depends on the service reply or a disconnect.
                case MSG_SOTA_ABANDON_SESSION_INSTALL: {
                    Logger.d("SotaUpdateManager", "MSG_SOTA_ABANDON_SESSION_INSTALL");
                    if (SotaUpdateManager.this.shelfService == null) {
                        SotaUpdateManager.this.shelfService = IShelfCtrl.Stub.asInterface(bindShelfService());
                    }
                    Bundle abandonBundle = (Bundle) msg.obj;
                    ArrayList<String> appList = abandonBundle.getStringArrayList("appList");
                    Bundle bundle2 = new Bundle();
                    bundle2.putStringArrayList("pkgList", appList);
                    Request shelfRequest = new Request();
                    shelfRequest.bundle = bundle2;
                    shelfRequest.methodName = "abandonStageApp";
                    if (SotaUpdateManager.this.shelfService != null) {
                        try {
                            boolean isNull = SotaUpdateManager.this.shelfService == null;
                            Logger.d("SotaUpdateManager", "abandon request.bundle = " + shelfRequest.bundle + ",abandon methodName = " + shelfRequest.methodName + ",abandonService = null ?" + isNull);
                            SotaUpdateManager.this.shelfService.sendRequest(shelfRequest, SotaUpdateManager.this.callObserver);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.d("SotaUpdateManager", "sota abandon session failed");
                            // msg.arg2 carries the reason from abandonSessionInstall and is passed
                            // back as the finish reason.
                            SotaUpdateManager.this.reportAbandonError(msg.arg2);
                        }
                    } else {
                        Logger.i("SotaUpdateManager", "mShelfService is null, sota abandon session failed");
                        SotaUpdateManager.this.reportAbandonError(msg.arg2);
                    }
                    return;
                }
                // Simulated step: adds 0.25 and reports it. Starting from 0, the listener sees
                // 0.25, 0.5, 0.75 and 1.0, 500 ms apart.
                case MSG_SOTA_PRE_INSTALL_PROGRESS: {
                    Logger.d("SotaUpdateManager", "MSG_SOTA_PRE_INSTALL_PROGRESS");

                    SotaUpdateManager.this.progress = SotaUpdateManager.this.progress + 0.25F;
                    SotaUpdateListener listener = (SotaUpdateListener) SotaUpdateManager.this.listeners.get("installStageAppList");
                    // Without an install listener nothing is posted again, so the chain stops and
                    // progress keeps its last value.
                    if (listener == null) {
                        return;
                    }
                    listener.onPreInstallProgress(SotaUpdateManager.this.progress);
                    // Reset to 0 before finalizing starts, because the MSG_SOTA_PRE_INSTALL_FINALIZING
                    // handler adds to this same field. Removing pending MSG_SOTA_PRE_INSTALL_PROGRESS
                    // messages stops a second chain from pushing progress past 1.0.
                    if (SotaUpdateManager.this.progress >= 1.0F) {
                        SotaUpdateManager.this.progress = 0.0F;
                        SotaUpdateManager.this.handler.removeMessages(MSG_SOTA_PRE_INSTALL_PROGRESS);
                        msg = SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_PRE_INSTALL_FINALIZING);
                        SotaUpdateManager.this.handler.sendMessageDelayed(msg, 500);
                        return;
                    }
                    msg = SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_PRE_INSTALL_PROGRESS);
                    SotaUpdateManager.this.handler.sendMessageDelayed(msg, 500);
                    return;
                }
                case MSG_SOTA_PRE_INSTALL_FINALIZING: {
                    //finalizing
                    Logger.d("SotaUpdateManager", "MSG_SOTA_PRE_INSTALL_FINALIZING");
                    // Finalizing counts from the 0 left by the reset, reporting 0.25, 0.5 and
                    // 0.75. At 1.0 it also calls onFinalized and posts no further step.
                    SotaUpdateManager.this.progress = SotaUpdateManager.this.progress + 0.25F;
                    SotaUpdateListener listener = (SotaUpdateListener) SotaUpdateManager.this.listeners.get("installStageAppList");
                    if (listener == null) {
                        return;
                    }
                    listener.onFinalizingProgress(SotaUpdateManager.this.progress);
                    if (SotaUpdateManager.this.progress >= 1.0F) {
                        listener.onFinalized();
                        // Drops any finalizing step still queued, so no second chain can report
                        // past 1.0.
                        SotaUpdateManager.this.handler.removeMessages(MSG_SOTA_PRE_INSTALL_FINALIZING);
                    } else {
                        msg = SotaUpdateManager.this.handler.obtainMessage(MSG_SOTA_PRE_INSTALL_FINALIZING);
                        SotaUpdateManager.this.handler.sendMessageDelayed(msg, 500);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Binds explicitly to the fixed service component through ServiceBinder, with
     * serviceConnection receiving disconnect and binding-death events. Callers wrap the returned
     * binder with asInterface.
     */
    private IBinder bindShelfService() {
        Logger.d("SotaUpdateManager", "bindShelfService");

        ComponentName shelfServiceName = new ComponentName("com.oplus.sau", "com.oplus.ota.shelf.SauShelfService");
        Intent intent = new Intent();
        intent.setComponent(shelfServiceName);
        return ServiceBinder.bind(context, intent, serviceConnection);
    }

    /**
     * Builds install records in two passes. Scan records come from the database update list, whose
     * parallel lists are read at the same index. Session records come from the returned shelf
     * entries not already covered by a scan record.
     */
    public ArrayList<InstallRecordAppBean> collectInstallItems(ArrayList<ShelfInfo> shelfAppInfoList) {
        PackageListInfo bean = DbHelper.getInstance().getUpdatePackageList();

        ArrayList<InstallRecordAppBean> installRecordAppBeans = new ArrayList<>();
        String shelfMultiPackages = DefaultPrefStore.getInstance().getString("shelf_multi_install_list");
        // A scan record needs a non-empty name, fileType 30 or 31, and a non-empty code path under
        // /data. The name must also be absent from the multi-install list string.
        if (bean != null && bean.packageNames.size() != 0) {
            for (int index = 0; index < bean.packageNames.size(); index++) {
                String packageName = (String) bean.packageNames.get(index);
                int processStatus = (Integer) bean.processStatuses.get(index);
                String errorCode = (String) bean.errorCodes.get(index);
                int fileType = (Integer) bean.fileTypes.get(index);
                if (TextUtils.isEmpty(packageName)) {
                    Logger.d("SotaUpdateManager", "packageName not valid!");
                } else if (30 != fileType && 31 != fileType) {
                    Logger.d("SotaUpdateManager", "not app type!");
                } else {
                    String apkPath = ShelfOtaUtils.getBaseCodePath(this.context, packageName);
                    if (TextUtils.isEmpty(apkPath)) {
                        Logger.d("SotaUpdateManager", "sota package is invalid");
                    } else if (apkPath.startsWith("/data") && !shelfMultiPackages.contains(packageName)) {
                        Logger.d("SotaUpdateManager", packageName + " is data app,need pms install by scan");
                        InstallRecordAppBean appBean = new InstallRecordAppBean();
                        appBean.packageName = packageName;
                        appBean.installType = "scan";
                        // Statuses -1 and 0 are both recorded as 0; any other status passes
                        // through unchanged.
                        if (-1 == processStatus || 0 == processStatus) {
                            processStatus = 0;
                        }
                        appBean.result = processStatus;
                        appBean.errorMsg = errorCode;
                        // The path joins the SOTA dir with name_version.apk, so pkg at version 12
                        // gives the SOTA dir plus /pkg_12.apk.
                        String absolutePath = FileManager.getSotaDir() + "/" + packageName + "_" + bean.versions.get(index) + ".apk";
                        appBean.path = absolutePath;
                        installRecordAppBeans.add(appBean);
                    }

                }

            }


        }
        // A null or empty shelf list returns only the scan records, which the empty-list path of
        // startSessionInstall relies on.
        if (shelfAppInfoList == null || shelfAppInfoList.isEmpty()) {

            return installRecordAppBeans;
        } else {
            ArrayList<String> groupList = ShelfOtaUtils.getShelfMultiInstallList();
            Iterator iterator = shelfAppInfoList.iterator();

            while (iterator.hasNext()) {

                ShelfInfo shelfInfo = (ShelfInfo) iterator.next();
                Logger.d("SotaUpdateManager", "returned appInfo : " + shelfInfo);
                // already recorded as a scan install
                if (installRecordAppBeans.toString().contains(shelfInfo.packageName)) {
                    continue;
                }
                String packageName = shelfInfo.packageName;
                int existIndex = -1;
                if (groupList.size() != 0) {
                    for (int i = 0; i < groupList.size(); i++) {
                        // The first group entry containing the name as a substring wins, and the
                        // record is named by that whole group entry. Two members of one group
                        // therefore give two records with the same name.
                        if (groupList.get(i).contains(packageName)) {
                            existIndex = i;
                            break;
                        }
                    }
                }

                if (-1 != existIndex) {

                    InstallRecordAppBean appBean = new InstallRecordAppBean();
                    appBean.packageName = groupList.get(existIndex);
                    appBean.installType = "session";
                    // installState is taken directly from the service's reply.
                    appBean.result = shelfInfo.installState;
                    appBean.errorMsg = "";
                    appBean.path = "";
                    installRecordAppBeans.add(appBean);

                } else {

                    InstallRecordAppBean appBean = new InstallRecordAppBean();
                    appBean.packageName = packageName;
                    appBean.installType = "session";
                    appBean.result = shelfInfo.installState;
                    appBean.errorMsg = "";
                    appBean.path = "";
                    installRecordAppBeans.add(appBean);
                }


            }
            return installRecordAppBeans;
        }
    }


    /**
     * Decides which request failed from stored prefs, in this order. update_state 9 or 8 means
     * pre-install, a stored abandon reason of -3001 means abandon, and update_state 1 only logs.
     * Anything else counts as a filter failure. The defaults -1 and -3002 make unset prefs fall
     * through to the filter case.
     */
    private void handleShelfError() {
        unbindShelfService();
        int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        int abandonReason = DefaultPrefStore.getInstance().getIntOrDefault(-3002,
                "sota_abandon_reason");
        Logger.d("SotaUpdateManager", "handleError, state = " + state + " abandonReason = " + abandonReason);
        if (9 == state || 8 == state) {
            Logger.d("SotaUpdateManager", "sota pre install error");
            // The install timeout is removed so that it cannot report a second error after -2001.
            handler.removeMessages(MSG_SOTA_PRE_INSTALL_TIMEOUT);
            notifyUpdateError(-2001);
        } else if (-3001 == abandonReason) {
            Logger.d("SotaUpdateManager", "sota install error");
            notifyAbandonFinished(-3001);
        } else if (1 == state) {
            Logger.d("SotaUpdateManager", "abandon fail,but there has new version");
        } else {
            Logger.d("SotaUpdateManager", "sota filter error");
            // Goes through the handler, so the filter failure is reported on the handler thread
            // like the other filter outcomes.
            handler.obtainMessage(MSG_SOTA_FILTER_FAILED).sendToTarget();
        }
    }

    // Entry points for ICallObserver.Stub, which routes each shelf service answer to its manager.
    static void handleShelfError(SotaUpdateManager manager) {
        manager.handleShelfError();
    }

    static Handler getHandler(SotaUpdateManager manager) {
        // Lets callback code post work to this manager's handler thread.
        return manager.handler;
    }

    static void handlePreInstallProgress(SotaUpdateManager manager, Bundle bundle, int result) {
        manager.performUpdatePreInstallProgress(bundle, result);
    }

    static void handleFilterResult(SotaUpdateManager manager, Bundle bundle) {
        manager.performShelfSecondCheck(bundle);
    }

    static void finishAbandonWithStoredReason(SotaUpdateManager manager) {
        manager.handleAbandonResult();
    }

    /**
     * Finishes the abandon stage with the reason saved when it was started.
     */
    void handleAbandonResult() {
        // -3002 is reported when no reason was stored.
        notifyAbandonFinished(DefaultPrefStore.getInstance().getIntOrDefault(-3002, "sota_abandon_reason"));
    }

    /**
     * Handles the result bundle of the filter request.
     */
    void performShelfSecondCheck(Bundle bundle) {
        // A missing bundle, a missing list, or a list that getFilteredShelfInfos reduces to
        // nothing queues MSG_SOTA_FILTER_FAILED rather than reporting directly.
        Logger.d("SotaUpdateManager", "performShelfSecondCheck");
        if (bundle == null) {
            Logger.d("SotaUpdateManager", "sota callback for filter,bundle == null");
            handler.sendEmptyMessage(MSG_SOTA_FILTER_FAILED);
            return;
        }
        ArrayList<ShelfInfo> appInfoList = bundle.getParcelableArrayList("appList");
        if (appInfoList == null || appInfoList.isEmpty()) {
            Logger.d("SotaUpdateManager", "sota callback for filter,appInfoList is null!");
            handler.sendEmptyMessage(MSG_SOTA_FILTER_FAILED);
            return;
        }
        Logger.d("SotaUpdateManager", "sota callback for filter, appInfoList = " + appInfoList.toString());
        ArrayList<ShelfInfo> shelfInfoWithVersionList = ShelfOtaUtils.getFilteredShelfInfos(context, appInfoList);
        if (shelfInfoWithVersionList == null || shelfInfoWithVersionList.isEmpty()) {
            Logger.d("SotaUpdateManager",
                    "sota callback for filter, shelfInfoWithVersionList is null, all apps is not matched!");
            handler.sendEmptyMessage(MSG_SOTA_FILTER_FAILED);
            return;
        }
        Logger.d("SotaUpdateManager", "sotaFilterFinished");
        // Only a usable answer cancels the filter timeout, unbinds, and delivers the matched list
        // with result 100.
        handler.removeMessages(MSG_SOTA_FILTER_FAILED);
        unbindShelfService();
        SotaUpdateListener listener = this.listeners.get("filterAppList");
        if (listener != null) {
            listener.onFilterResult(shelfInfoWithVersionList, 100);
        }
    }

    /**
     * Handles the result bundle of the pre-install request; result 1 is success, 2 is in progress.
     */
    void performUpdatePreInstallProgress(Bundle bundle, int result) {
        Logger.d("SotaUpdateManager", "performUpdatePreInstallProgress");
        if (bundle == null) {
            Logger.d("SotaUpdateManager", "performUpdatePreInstallProgress,bundle is null");
            notifyUpdateError(-2000);
            return;
        }
        SotaUpdateListener listener = this.listeners.get("installStageAppList");
        // Both result branches read the per-app states from this list.
        ArrayList<ShelfInfo> shelfAppInfoList = bundle.getParcelableArrayList("appList");
        if (result == 1) {
            Logger.i("SotaUpdateManager", "ShelfConstants.CALL_RESULT.SUCCESS");
            // On success the timeout is cancelled and the read grant is revoked for each database
            // apk file still present. The service is then unbound, the records are saved, and the
            // finalizing chain runs from 0.
            handler.removeMessages(MSG_SOTA_PRE_INSTALL_TIMEOUT);
            Logger.d("ShelfOtaUtils", "revokeFileUri");
            PackageListInfo packageListInfo = DbHelper.getInstance().getUpdatePackageList();
            if (packageListInfo != null) {
                for (int index = 0; index < packageListInfo.packageNames.size(); index++) {
                    String fileName = packageListInfo.packageNames.get(index) + "_" + packageListInfo.versions.get(index) + ".apk";
                    File file = new File("/data/sota_package/.app/" + fileName);
                    if (file.exists()) {
                        context.revokeUriPermission("com.oplus.sau", FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file), 1);
                    }
                }
            }
            unbindShelfService();
            if (shelfAppInfoList != null && !shelfAppInfoList.isEmpty()) {
                p_2.saveInstallRecords(collectInstallItems(shelfAppInfoList));
                ShelfOtaUtils.setSotaState("done");
                this.progress = 0.0F;
                Message msg = handler.obtainMessage(MSG_SOTA_PRE_INSTALL_FINALIZING);
                handler.sendMessageDelayed(msg, 500);
            } else {
                Logger.i("SotaUpdateManager", "shelfAppInfoList is empty,unzip failed");
                notifyUpdateError(-2000);
            }
        } else if (result == 2) {
            Logger.i("SotaUpdateManager", "ShelfConstants.CALL_RESULT.PROCESS");
            // Each in-progress report restarts the timeout, so it fires only after three minutes
            // without a report.
            handler.removeMessages(MSG_SOTA_PRE_INSTALL_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_SOTA_PRE_INSTALL_TIMEOUT, 180000);
            if (shelfAppInfoList != null && !shelfAppInfoList.isEmpty()) {
                // Progress is the share of entries whose installState is no longer -1000; for
                // example, 3 changed out of 4 gives 3 / 4 = 0.75. The float cast stops integer
                // division from giving 0.
                int current = 0;
                for (ShelfInfo shelfInfo : shelfAppInfoList) {
                    Logger.d("SotaUpdateManager", "returned appInfo : " + shelfInfo);
                    if (shelfInfo.installState != -1000) {
                        current++;
                    }
                }
                float percent = (float) current / shelfAppInfoList.size();
                Logger.d("SotaUpdateManager", "current = " + current + " ,shelfAppInfoList.size() = "
                        + shelfAppInfoList.size() + " ,percent = " + percent);
                if (listener != null) {
                    listener.onPreInstallProgress(percent);
                }
            } else {
                Logger.i("SotaUpdateManager", "shelfAppInfoList is empty");
                notifyUpdateError(-2000);
            }
        } else {
            // Any other result code is reported as failure -2000.
            notifyUpdateError(-2000);
        }
    }

    private void unbindShelfService() {
        // Clears shelfService first so that the next request binds again, and calls
        // ServiceBinder.unbind even when nothing is bound. A failed release is only logged and
        // leaves wakeLock set, so later start calls do not take a new lock.
        Logger.d("SotaUpdateManager", "unbindShelfService");
        shelfService = null;
        ServiceBinder.unbind(context, serviceConnection);
        if (wakeLock != null) {
            try {
                Logger.d("SotaUpdateManager", "releaseWakeLock");
                wakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
                Logger.d("SotaUpdateManager", "releaseWakeLock Exception " + e.getMessage());
            }
        }

    }

    private void reportAbandonError(int reason) {
        // Abandon failures and completions reach the listener through the same callback and differ
        // only by reason.
        notifyAbandonFinished(reason);
    }

    private void notifyAbandonFinished(int reason) {
        Logger.d("SotaUpdateManager", "sotaAbandonFinished");
        unbindShelfService();
        SotaUpdateListener listener = this.listeners.get("abandonStageApp");
        if (listener != null) {
            listener.onAbandonFinished(reason);
        }
    }


    private void notifyFilterFinished() {
        // The filter listener gets a null list with 101, so it must check the code before using
        // the list.
        Logger.d("SotaUpdateManager", "sotaFilterFinished");
        unbindShelfService();
        SotaUpdateListener listener = this.listeners.get("filterAppList");
        if (listener != null) {
            listener.onFilterResult(null, 101);
        }

    }


    private void reportUpdateError(int reason) {
        // Forwards the error code unchanged to notifyUpdateError.
        notifyUpdateError(reason);
    }

    private void notifyUpdateError(int reason) {
        // Unbinds before calling back, so a listener that starts a new request gets a fresh
        // binding and wake lock.
        Logger.d("SotaUpdateManager", "sotaUpdateError");
        unbindShelfService();
        SotaUpdateListener listener = this.listeners.get("installStageAppList");
        if (listener != null) {
            listener.onUpdateError(reason);
        }
    }

    private void onShelfBindingDied() {
        // Only tears down the binding; unlike a disconnect, it tells no listener.
        unbindShelfService();
    }
}
