package com.oplus.ota;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ota.core.ConfigUpdater;
import app.ota.core.DeviceIdHelper;
import app.ota.core.ServerConfig;
import app.ota.init.OtaInitRunnable;
import app.ota.updateresult.UpdateResultHelper;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.RecruitPrefStore;

import com.coloros.operationmanual.sdk.OperationTask;
import com.oplus.ota.enterprise.EnterpriseOTAService;
import com.oplus.ota.enterprise.IOTAAction;

import okhttp3.OkHttpClient;

import ota.AbUpdateManager;
import ota.util.Logger;

/**
 * The application: keeps the process-wide instance, the shared HTTP client and the locks that the
 * request runnables hold, and starts the initialisation work off the main thread.
 */
public class OTAApplication extends Application {
    public static final String TAG = "OTA";

    /** Held by the feedback and push runnables around their requests. */
    public static final Object requestLock = new Object();
    /** Held by the recruit-info and feedback-result runnables. */
    public static final Object httpLock = new Object();
    /** Held by the update query and the recruit-card query. */
    public static final Object syncLock = new Object();
    /** Held by the three check runnables (new version, questionnaire, recruit promote). */
    public static final Object sRequestLock = new Object();
    /** Held by the shelf (SOTA) query runnables. */
    public static final Object sLock = new Object();

    /**
     * True when this process is not the app's main process: preferences are then read and written
     * through OtaConnectHelper, in the main process, instead of opened locally.
     */
    public static volatile boolean useConnectHelper = false;

    /**
     * Null until onCreate runs, so getInstance and getAppContext return null before then.
     */
    private static volatile OTAApplication instance;
    private static volatile OkHttpClient httpClient;

    private volatile IOTAAction enterpriseService;
    private boolean enterpriseBinding = false;
    private final ServiceConnection enterpriseConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            enterpriseService = IOTAAction.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            enterpriseService = null;
            // Clearing the flag lets the next getEnterpriseService call bind again.
            enterpriseBinding = false;
        }
    };

    /**
     * The enterprise update service (EnterpriseOTAService). The first call starts binding it and
     * returns null; the enterprise screens call it again on their next step.
     */
    public IOTAAction getEnterpriseService() {
        // Binds at most once while a bind is pending or live. If bindService returns false the
        // flag stays false, and the next call tries again.
        if (enterpriseService == null && !enterpriseBinding) {
            enterpriseBinding = bindService(new Intent(this, EnterpriseOTAService.class), enterpriseConnection,
                    Context.BIND_AUTO_CREATE);
        }
        return enterpriseService;
    }

    public static OTAApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * One client for the whole process, built on first use.
     */
    public static OkHttpClient getHttpClient() {
        // httpClient is volatile, so a thread that skips the lock still sees a fully built client.
        // The second check keeps two threads from each building one.
        if (httpClient == null) {
            synchronized (OTAApplication.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }

    /**
     * The same client as getHttpClient.
     */
    public static OkHttpClient getOkHttpClient() {
        return getHttpClient();
    }

    /**
     * Reads the server and feature config, hands the application to the A/B update manager, then
     * handles the result of an install the device restarted from. Runs on the thread of OtaInitRunnable.
     */
    public static void init() {
        // Uses instance, which onCreate sets before starting the thread that calls this.
        ServerConfig.init2(instance);
        AbUpdateManager.getInstance().setContext(instance);
        // Binds the update engine (A/B devices only) so its progress and result callbacks arrive.
        AbUpdateManager.getInstance().bindEngineAsync();
        UpdateResultHelper.Companion.getInstance(instance).dealWithUpdateResult();
    }

    /**
     * Loads the device ids. Runs on the thread of OperationTask type 1.
     */
    public static void initAsync() {
        DeviceIdHelper.initAsync(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the stores and threads started below can reach the application through
        // getInstance.
        instance = this;
        String processName = Application.getProcessName();
        // A null process name counts as the main process. A name such as "<package>:remote"
        // differs from the package name and sets the flag.
        useConnectHelper = processName != null && !processName.equals(getPackageName());
        // The stores read useConnectHelper when they are built, so they come after it is set.
        DefaultPrefStore.init(this);
        PersistentPrefStore.init(this);
        RecruitPrefStore.init(this);
        DbHelper.init(this);
        // Rom-update config broadcasts (ROM_UPDATE_CONFIG_SUCCESS) reach ConfigReceiver from here on.
        ConfigUpdater.getInstance(this).registerReceiver();
        Logger.initLogSwitch(this);
        // Both threads start only after the stores and receiver are set up. They run alongside
        // each other, in no fixed order.
        new Thread(new OtaInitRunnable()).start();
        new Thread(new OperationTask(1)).start();
    }
}
