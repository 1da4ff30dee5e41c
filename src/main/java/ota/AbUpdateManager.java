/*
 * Drives an A/B system update through Android's UpdateEngine and relays its progress to registered
 * listeners. One shared instance binds a callback to the engine, watches the engine's binder for
 * death and rebinds after it. startPayload checks the zip's metadata and passes the payload
 * offset, size and header lines to applyPayload. Engine callbacks arrive on UpdateCallback, which
 * copies the listener list under its own monitor and forwards status events when the stored update
 * state or the OTA state from EnterpriseDbUtil is above 1. setContext must run before startPayload
 * or any callback, because both read the context.
 */
package ota;

import app.download.StringBuildHelper;
import app.enterprise.db.EnterpriseDbUtil;
import app.prefs.DefaultPrefStore;
import ota.strategy.OtaStrategy;
import ota.util.Logger;
import android.content.Context;
import android.net.Uri;
import android.os.IUpdateEngine;
import android.os.PowerManager;
import android.os.RecoverySystem;
import android.os.UpdateEngine;
import android.os.UpdateEngineCallback;

import com.oplus.ota.OTAApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class AbUpdateManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AbUpdateManager instance;

    private UpdateEngine updateEngine;
    private UpdateEngineCallback mUpdateEngineCallback;

    private Context context;
    /**
     * Set true by the first onStatusUpdate, and reset to false when the engine dies.
     * bindEngineAsync reads it to decide whether it has to wait.
     */
    private volatile boolean bound;
    private ArrayList<UpdateStateListener> listeners;
    /**
     * Holds the last status the engine reported. bindEngineAsync sets it to -118 while the bind is
     * unconfirmed, and the death handler resets it to 0 after notifying listeners.
     */
    private int engineState;
    private float downloadProgress;
    private float verifyProgress;
    private float finalizeProgress;
    /**
     * Taken in startPayload and released by releaseWakeLock on errors, on payload completion and
     * on the reboot-needed status.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Monitor shared by bindEngineAsync, which waits on it, and onStatusUpdate, which notifies it.
     * The array is only used for locking.
     */
    private byte[] waitLock = new byte[0];

    public interface UpdateStateListener {
        void onDownloadProgress(float f);

        void onVerifyProgress(float f);

        void onFinalizeProgress(float f);

        void onResult(int i);

        void onRebootNeeded();

        void onError(int i);
    }

    /**
     * Receives engine callbacks and fans them out to a copy of the listeners. The outer class
     * locks on mUpdateEngineCallback, which is this same object, so synchronized(this) here and
     * synchronized(mUpdateEngineCallback) outside guard the listener list with one monitor.
     */
    private final class UpdateCallback extends UpdateEngineCallback {
        /**
         * A copy of the listener list, taken under the lock before each dispatch. Listeners can
         * then register or unregister during a callback without disturbing the loop.
         */
        private ArrayList<UpdateStateListener> listenerSnapshot = null;

        UpdateCallback() {
            super();
        }

        @Override
        public final void onStatusUpdate(final int status, final float progress) {
            // The first status callback confirms the engine is bound
            synchronized (AbUpdateManager.this.waitLock) {
                AbUpdateManager.this.waitLock.notifyAll();
                AbUpdateManager.this.bound = true;
            }
            Logger.info("ABUpdateManager", "UpdateEngineCallback onStatusUpdate-- ,status = " + status + " ,progress=" + progress);
            // Both gates are read on every status. When the stored update_state (default -1) and
            // the OTA state are both 1 or below, events are only logged. For example, update_state
            // 2 with OTA state 0 still reaches the listeners.
            final int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            AbUpdateManager.this.engineState = status;
            final int otaState = EnterpriseDbUtil.getOtaState(AbUpdateManager.this.context);
            // Status 0 and 11 return without telling anyone. Status 1, 7, 8, 9 and every unlisted
            // value fall into the default branch, which reports onError and drops the wake lock.
            switch (status) {
                case 0:
                    Logger.debug("ABUpdateManager", "IDLE");
                    return;
                case 11:
                    return;
                case 1:
                case 7:
                case 8:
                case 9:
                default:
                    Logger.info("ABUpdateManager", "TBD state...");
                    synchronized (this) {
                        this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
                    }
                    if (updateState > 1 || otaState > 1) {
                        Iterator it = this.listenerSnapshot.iterator();
                        while (it.hasNext()) {
                            ((UpdateStateListener) it.next()).onError(status);
                        }
                    } else {
                        Logger.info("ABUpdateManager", "ota has no update, maybe clear data, no need feedback to listener");
                    }
                    AbUpdateManager.this.releaseWakeLock();
                    return;
                case 2:
                case 3:
                    Logger.debug("ABUpdateManager", "DOWNLOADING");
                    // Near-zero ticks are ignored so they do not overwrite a progress value
                    // already shown. For example, 0.0005 is dropped but 0.002 is stored.
                    if (progress < 0.001f) {
                        return;
                    }
                    AbUpdateManager.this.downloadProgress = progress;
                    // Clamped to the range 0 to 1, so a reported 1.03 becomes 1.0.
                    if (AbUpdateManager.this.downloadProgress > 1.0f) {
                        AbUpdateManager.this.downloadProgress = 1.0f;
                    }
                    synchronized (this) {
                        this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
                    }
                    if (updateState > 1 || otaState > 1) {
                        Iterator it2 = this.listenerSnapshot.iterator();
                        while (it2.hasNext()) {
                            ((UpdateStateListener) it2.next()).onDownloadProgress(AbUpdateManager.this.downloadProgress);
                        }
                        return;
                    }
                    Logger.info("ABUpdateManager", "ota has no update, maybe clear data, no need feedback to listener");
                    return;
                case 4:
                    Logger.debug("ABUpdateManager", "VERIFYING");
                    if (progress < 0.001f) {
                        return;
                    }
                    AbUpdateManager.this.verifyProgress = progress;
                    if (AbUpdateManager.this.verifyProgress > 1.0f) {
                        AbUpdateManager.this.verifyProgress = 1.0f;
                    }
                    synchronized (this) {
                        this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
                    }
                    // Unlike the other branches, verify progress is gated on the stored
                    // update_state alone.
                    if (updateState > 1) {
                        Iterator it3 = this.listenerSnapshot.iterator();
                        while (it3.hasNext()) {
                            ((UpdateStateListener) it3.next()).onVerifyProgress(AbUpdateManager.this.verifyProgress);
                        }
                        return;
                    }
                    Logger.info("ABUpdateManager", "ota has no update, maybe clear data, no need feedback to listener");
                    return;
                case 5:
                    Logger.debug("ABUpdateManager", "FINALIZING");
                    if (progress < 0.001f) {
                        return;
                    }
                    AbUpdateManager.this.finalizeProgress = progress;
                    if (AbUpdateManager.this.finalizeProgress > 1.0f) {
                        AbUpdateManager.this.finalizeProgress = 1.0f;
                    }
                    synchronized (this) {
                        this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
                    }
                    if (updateState > 1 || otaState > 1) {
                        Iterator it4 = this.listenerSnapshot.iterator();
                        while (it4.hasNext()) {
                            ((UpdateStateListener) it4.next()).onFinalizeProgress(AbUpdateManager.this.finalizeProgress);
                        }
                        return;
                    }
                    Logger.info("ABUpdateManager", "ota has no update, maybe clear data, no need feedback to listener");
                    return;
                // The reboot-needed status tells listeners and releases the wake lock, because the
                // engine has no more work for this payload.
                case 6:
                    Logger.debug("ABUpdateManager", "UPDATED_NEED_REBOOT");
                    synchronized (this) {
                        this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
                    }
                    if (updateState > 1 || otaState > 1) {
                        Iterator it5 = this.listenerSnapshot.iterator();
                        while (it5.hasNext()) {
                            ((UpdateStateListener) it5.next()).onRebootNeeded();
                        }
                    } else {
                        Logger.info("ABUpdateManager", "ota has no update, maybe clear data, no need feedback to listener");
                    }
                    AbUpdateManager.this.releaseWakeLock();
                    return;
            }
        }

        @Override
        public final void onPayloadApplicationComplete(final int resultCode) {
            Logger.info("ABUpdateManager", "UpdateEngineCallback onPayloadApplicationComplete ,resultCode = " + resultCode);
            synchronized (this) {
                this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
            }
            final int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            final int otaState = EnterpriseDbUtil.getOtaState(AbUpdateManager.this.context);
            if (this.listenerSnapshot == null || (updateState <= 1 && otaState <= 1)) {
                Logger.info("ABUpdateManager", "ota has no update, maybe clear data, no need feedback to listener");
            } else {
                for (UpdateStateListener listener : this.listenerSnapshot) {
                    if (0 == resultCode || 52 == resultCode) {
                        listener.onRebootNeeded();
                    } else {
                        listener.onError(resultCode);
                    }
                    listener.onResult(resultCode);
                }
            }
            AbUpdateManager.this.releaseWakeLock();
        }

        /**
         * Called by the death handler in watchEngineDeath. Every listener gets onError(-1004) with
         * no update-state gate.
         */
        public final void notifyEngineDeath() {
            synchronized (this) {
                this.listenerSnapshot = new ArrayList((Collection) AbUpdateManager.this.listeners);
            }
            Logger.debug("ABUpdateManager", "onUpdateEngineDeath, listener size:" + this.listenerSnapshot.size());
            Iterator it = this.listenerSnapshot.iterator();
            while (it.hasNext()) {
                ((UpdateStateListener) it.next()).onError(-1004);
            }
        }
    }

    /**
     * The engine and callback are created only when virtual A/B is enabled. Otherwise both stay
     * null and watchEngineDeath returns early.
     */
    private AbUpdateManager() {
        this.bound = false;
        this.listeners = new ArrayList<>();
        this.engineState = 0;
        if (AbUpdateUtils.isVirtualAbEnabled()) {
            this.updateEngine = new UpdateEngine();
            this.mUpdateEngineCallback = new UpdateCallback();
        }
        watchEngineDeath();
    }

    public static AbUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AbUpdateManager.class) {
                if (instance == null) {
                    instance = new AbUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be set before startPayload, which fetches the power service from it, and before status
     * callbacks, which pass it to EnterpriseDbUtil.
     */
    public void setContext(OTAApplication context) {
        this.context = context;
    }

    /**
     * Reads UpdateEngine's private mUpdateEngine field by reflection to reach the engine binder
     * and link a death recipient to it. If the field or link fails, the exception is logged and no
     * watch is installed.
     */
    private void watchEngineDeath() {
        if (!AbUpdateUtils.isVirtualAbEnabled()) {
            Logger.debug("ABUpdateManager", "not support VAB");
            return;
        }
        try {
            Field declaredField = UpdateEngine.class.getDeclaredField("mUpdateEngine");
            declaredField.setAccessible(true);
            // When update_engine dies, recreate and rebind it, then re-register the death watch
            ((IUpdateEngine) declaredField.get(this.updateEngine)).asBinder().linkToDeath(() -> {
                Logger.debug("ABUpdateManager", "update_engine linkToDeath. state:" + this.engineState);
                // Captured before the sleep and rebind, because bindEngineAsync overwrites
                // engineState with -118. Listeners are told of the death only if the engine was in
                // one of the updateEngineUsers states.
                boolean contains = AbUpdateUtils.updateEngineUsers.contains(Integer.valueOf(this.engineState));
                try {
                    // The two-second pause gives the service time to restart before a new
                    // UpdateEngine is built and bound.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    Logger.info("ABUpdateManager", "sleep error:" + e.toString());
                }
                this.updateEngine = new UpdateEngine();
                this.bound = false;
                bindEngineAsync();
                boolean z = this.mUpdateEngineCallback instanceof UpdateCallback;
                Logger.debug("ABUpdateManager", "isABUpdateCallback:" + z + " isUpdateEngineWork:" + contains);
                if (z && contains) {
                    this.engineState = 0;
                    ((UpdateCallback) this.mUpdateEngineCallback).notifyEngineDeath();
                }
                // The old recipient was linked to the dead binder, so the watch is re-armed on the
                // new engine's binder.
                watchEngineDeath();
            }, 0);
        } catch (Exception e) {
            Logger.info("ABUpdateManager", "linkToDeath has exception:" + e.toString());
        }
    }

    /**
     * Null and duplicate listeners are ignored, so registering twice still yields one callback per
     * event.
     */
    public void registerListener(UpdateStateListener updateStateListener) {
        synchronized (this.mUpdateEngineCallback) {
            if (updateStateListener != null && !this.listeners.contains(updateStateListener)) {
                Logger.debug("ABUpdateManager", "registerUpdateStateListener");
                this.listeners.add(updateStateListener);
            }
        }
    }

    public void unregisterListener(UpdateStateListener updateStateListener) {
        synchronized (this.mUpdateEngineCallback) {
            if (updateStateListener != null) {
                if (this.listeners.contains(updateStateListener)) {
                    Logger.debug("ABUpdateManager", "unRegisterUpdateStateListener");
                    this.listeners.remove(updateStateListener);
                }
            }
        }
    }

    /**
     * Binds on a separate thread and blocks the caller for at most 600 ms, until the first
     * onStatusUpdate notifies waitLock. The caller learns the outcome only through bound and
     * engineState: engineState stays -118 if no status arrived in time. If a status already set
     * bound, there is no wait.
     */
    public void bindEngineAsync() {
        if (AbUpdateUtils.isVirtualAbEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AbUpdateManager.this.updateEngine.bind(AbUpdateManager.this.mUpdateEngineCallback);
                }
            }).start();
            // Wait briefly for the first status callback to confirm binding
            synchronized (this.waitLock) {
                try {
                    if (!this.bound) {
                        this.engineState = -118;
                        this.waitLock.wait(600L);
                    }
                } catch (InterruptedException e) {
                    Logger.info("ABUpdateManager", "wait BindUpdateEngine InterruptedException" + e);
                }
            }
        }
    }

    /**
     * Calls the hidden checkPayloadPremise method by reflection. It returns 0 when there is no
     * engine or the call fails.
     */
    public int checkPremise() {
        if (this.updateEngine == null) {
            return 0;
        }
        try {
            return ((Integer) UpdateEngine.class.getDeclaredMethod("checkPayloadPremise", new Class[0]).invoke(this.updateEngine, new Object[0])).intValue();
        } catch (Exception e) {
            StringBuildHelper.logException(e, new StringBuilder("pre-detection check failed:"), "ABUpdateManager");
            return 0;
        }
    }

    /**
     * Runs in two phases. Preparation takes a wake lock for at most one hour (3600000 ms), cancels
     * any running update and resets the engine if it is in status 6; a failure here reports -1010.
     * Validation follows: a missing file gives -1001, malformed metadata gives -1002, and any
     * other exception gives -1010. The listener is registered before any error, so it always hears
     * the outcome.
     */
    public void startPayload(String zipPath, UpdateStateListener listener) {
        Logger.debug("ABUpdateManager", "startPayload enter...");
        try {
            if (this.wakeLock == null || !this.wakeLock.isHeld()) {
                this.wakeLock = ((PowerManager) this.context.getSystemService("power")).newWakeLock(536870913, "ota:ABUpdateManager");
                this.wakeLock.acquire(3600000L);
            }
            Logger.debug("ABUpdateManager", "mUpdateEngineState = " + this.engineState);
            cancelUpdate();
            // A finished update left in status 6 must be reset before the engine accepts a new
            // payload.
            if (this.engineState == 6) {
                Logger.info("ABUpdateManager", "mUpdateEngine.resetStatus()");
                this.updateEngine.resetStatus();
            }
        } catch (Exception e) {
            registerListener(listener);
            Logger.error("ABUpdateManager", "ABUpdateManageroperate state exception:" + e.toString());
            e.printStackTrace();
            notifyError(-1010);
            return;
        }
        try {
            registerListener(listener);
            File file = new File(zipPath);
            if (file.exists()) {
                HashMap metadataMap = AbUpdateUtils.toKeyValueMap(AbUpdateUtils.readZipEntryLines(file, "META-INF/com/android/metadata"));
                if (metadataMap == null) {
                    Logger.info("ABUpdateManager", "applyPayload META-INF/com/android/metadata not exist");
                    notifyError(-1002);
                } else if (!metadataMap.containsKey("ota-type") || !((String) metadataMap.get("ota-type")).equalsIgnoreCase("AB")) {
                    Logger.info("ABUpdateManager", "applyPayload not AB install package");
                    notifyError(-1002);
                } else {
                    // ota-property-files is a comma list of name:offset:size entries. If the key
                    // is absent the value is null, and the contains call throws into the catch,
                    // giving -1010.
                    String str = (String) metadataMap.get("ota-property-files");
                    if (!str.contains("payload.bin")) {
                        Logger.info("ABUpdateManager", "applyPayload does not contains payload.bin");
                        notifyError(-1002);
                    } else {
                        String[] split = str.split(",");
                        String str2 = "";
                        int i = split.length;
                        int i2 = 0;
                        while (true) {
                            if (i2 >= i) {
                                break;
                            }
                            String str3 = split[i2];
                            if (str3.startsWith("payload.bin")) {
                                str2 = str3;
                                break;
                            }
                            i2++;
                        }
                        // For "payload.bin:1234:5678,payload_metadata.bin:1234:90" the fields are
                        // ["payload.bin","1234","5678"], giving offset 1234 and size 5678. If no
                        // entry starts with payload.bin, str2 stays empty and splits to one field,
                        // which gives -1002.
                        String[] split2 = str2.split(":");
                        if (split2.length >= 3) {
                            String[] split3 = split;
                            long parseLong = Long.parseLong(split2[1]);
                            long parseLong2 = Long.parseLong(split2[2]);
                            String str4 = "";
                            int i3 = split3.length;
                            int i4 = 0;
                            while (true) {
                                if (i4 >= i3) {
                                    break;
                                }
                                String str5 = split3[i4];
                                if (str5.startsWith("payload_metadata.bin")) {
                                    str4 = str5;
                                    break;
                                }
                                i4++;
                            }
                            // The payload_metadata.bin entry must also have at least three fields.
                            // A non-numeric offset or size throws NumberFormatException, which the
                            // outer catch turns into -1010.
                            String[] split4 = str4.split(":");
                            if (split4.length >= 3) {
                                long parseLong3 = Long.parseLong(split4[1]);
                                long parseLong4 = Long.parseLong(split4[2]);
                                // Each line of payload_properties.txt becomes one header key=value
                                // pair for the engine. A missing entry fails with -1002, while an
                                // empty file is only logged and the install goes on with no
                                // headers.
                                java.util.ArrayList arrayList = AbUpdateUtils.readZipEntryLines(file, "payload_properties.txt");
                                if (arrayList == null) {
                                    Logger.info("ABUpdateManager", "payloadPropList is null");
                                    notifyError(-1002);
                                } else {
                                    if (arrayList.size() == 0) {
                                        Logger.info("ABUpdateManager", "payloadPropList.size() == 0 ");
                                    }
                                    String[] strArr = AbUpdateUtils.toStringArray(arrayList);
                                    // The engine takes the payload as a file URI string, not a
                                    // filesystem path.
                                    String valueOf = String.valueOf(Uri.fromFile(file));
                                    Logger.info("ABUpdateManager", "payloadFile:" + valueOf + " ,offset:" + parseLong + " ,size:" + parseLong2 + " ,headerKeyValuePairs:" + Arrays.toString(strArr));
                                    if (this.updateEngine == null) {
                                        Logger.info("ABUpdateManager", "mUpdateEngine == null");
                                        notifyError(-1010);
                                    } else {
                                        Logger.info("ABUpdateManager", "Calling applyPayload...");
                                        // During a silent update the install flag records a fixed
                                        // path instead of the given zip path.
                                        if (OtaStrategy.isSilentUpdate()) {
                                            AbUpdateUtils.writeLastInstallFlag("/data/ota_package/OTA/.otaPackage/.SAU/zip/xxx.zip");
                                        } else {
                                            AbUpdateUtils.writeLastInstallFlag(zipPath);
                                        }
                                        applyPayloadFile(valueOf, parseLong, parseLong2, strArr);
                                    }
                                }
                            } else {
                                Logger.info("ABUpdateManager", "payloadMetadataBinItem.bin params is error");
                                notifyError(-1002);
                            }
                        } else {
                            Logger.info("ABUpdateManager", "payload.bin params is error");
                            notifyError(-1002);
                        }
                    }
                }
            } else {
                Logger.debug("ABUpdateManager", "File does not exists:" + file);
                notifyError(-1001);
            }
        } catch (Exception e2) {
            Logger.error("ABUpdateManager", "ABUpdateManagerinstall exception:" + e2.toString());
            e2.printStackTrace();
            notifyError(-1010);
        }
    }

    /**
     * Removes any SWITCH_SLOT_ON_REBOOT header already in the list, matched case-insensitively by
     * HeaderFilter(0), then appends its own 1 or 0 and persists the choice. For example,
     * ["A=1","switch_slot_on_reboot=0"] with auto-switch true becomes
     * ["A=1","SWITCH_SLOT_ON_REBOOT=1"]. Any exception reports -1010 to listeners.
     */
    public void applyPayloadFile(String str, long offset, long size, String[] strArr) {
        try {
            boolean shouldAutoSwitchSlotOnReboot = AbUpdateUtils.shouldAutoSwitchSlotOnReboot(strArr);
            java.util.ArrayList arrayList = new java.util.ArrayList(Arrays.asList(strArr));
            arrayList.removeIf(new HeaderFilter(0));
            if (shouldAutoSwitchSlotOnReboot) {
                arrayList.add("SWITCH_SLOT_ON_REBOOT=1");
                DefaultPrefStore.getInstance().putBoolean("ab_update_should_auto_switch_slot", true);
            } else {
                arrayList.add("SWITCH_SLOT_ON_REBOOT=0");
                DefaultPrefStore.getInstance().putBoolean("ab_update_should_auto_switch_slot", false);
            }
            String[] strArr2 = (String[]) arrayList.toArray(new String[0]);
            Logger.info("ABUpdateManager", "Finally input headers=" + Arrays.toString(strArr2));
            this.updateEngine.applyPayload(str, offset, size, strArr2);
        } catch (Exception e) {
            notifyError(-1010);
            e.printStackTrace();
            StringBuildHelper.logException(e, new StringBuilder("UpdateEngine applyPayload exception "), "ABUpdateManager");
        }
    }

    /**
     * Errors are logged and swallowed, including a null engine, so startPayload and
     * clearUpdateEngine continue after a failed cancel.
     */
    public void cancelUpdate() {
        try {
            this.updateEngine.cancel();
        } catch (Exception e) {
            Logger.warn("ABUpdateManager", "UpdateEngine cancel exception " + e.getMessage());
        }
    }

    public void suspendEngine() {
        Logger.debug("ABUpdateManager", "suspend ");
        try {
            this.updateEngine.suspend();
        } catch (Exception e) {
            Logger.warn("ABUpdateManager", "UpdateEngine suspend exception " + e.getMessage());
        }
    }

    /**
     * Switches slots only when all four stored flags are false. Each set flag means the slot
     * changes on reboot by itself. Reflection failures are only logged.
     */
    public void switchSlotIfNeed() {
        Logger.debug("ABUpdateManager", "switchSlotIfNeed");
        if (!DefaultPrefStore.getInstance().getBooleanOrDefault("ab_update_have_switch_slot_method", false)) {
            Logger.warn("ABUpdateManager", "switchSlotIfNeed: has not switchSlot, not need switch slot, it will be auto switched on reboot.");
        } else if (DefaultPrefStore.getInstance().getBooleanOrDefault("ab_update_power_wash", false)) {
            Logger.warn("ABUpdateManager", "switchSlotIfNeed: POWERWASH=1, not need switch slot, it will be auto switched on reboot.");
        } else if (DefaultPrefStore.getInstance().getBooleanOrDefault("ab_update_switch_slot_on_reboot_flag", false)) {
            Logger.warn("ABUpdateManager", "switchSlotIfNeed: SWITCH_SLOT_ON_REBOOT=1, not need switch slot, it will be auto switched on reboot.");
        } else if (DefaultPrefStore.getInstance().getBooleanOrDefault("ab_update_auto_switch_slot_in_sell_mode", false)) {
            Logger.warn("ABUpdateManager", "switchSlotIfNeed: in sell mode, not need switch slot, it will be auto switched on reboot.");
        } else {
            UpdateEngine engine = this.updateEngine;
            // switchSlot is not part of the public SDK, so it is invoked by reflection
            try {
                Class.forName("android.os.UpdateEngine").getMethod("switchSlot", (Class<?>[]) null).invoke(engine, (Object[]) null);
                Logger.debug("OsVersionDepDecoupling", "switchSlot success.");
            } catch (Exception e) {
                Logger.info("OsVersionDepDecoupling", e.getMessage());
            }
        }
    }

    /**
     * Returns the download fraction only, not verify or finalize progress.
     */
    public float getProgress() {
        return this.downloadProgress;
    }

    public int getEngineState() {
        return this.engineState;
    }

    /**
     * Copies the listeners under the shared callback monitor, reports the code to each one, then
     * releases the wake lock.
     */
    private void notifyError(int i) {
        java.util.ArrayList arrayList;
        synchronized (this.mUpdateEngineCallback) {
            arrayList = new java.util.ArrayList(this.listeners);
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((UpdateStateListener) it.next()).onError(i);
        }
        releaseWakeLock();
    }

    /**
     * Errors from release are logged rather than thrown, so the notification paths that call this
     * always finish.
     */
    private void releaseWakeLock() {
        if (this.wakeLock != null) {
            try {
                Logger.debug("ABUpdateManager", "releaseWakeLock");
                this.wakeLock.release();
            } catch (Exception e) {
                Logger.debug("ABUpdateManager", "releaseWakeLock Exception " + e.getMessage());
            }
        }
    }

    /**
     * Cancels the engine, resets its status and cancels any recovery update scheduled through
     * RecoverySystem. A failure in reset skips the recovery cancel and is logged.
     */
    public void clearUpdateEngine() {
        Logger.debug("ABUpdateManager", "clearUpdateEngine mUpdateEngineState = " + this.engineState);
        cancelUpdate();
        try {
            this.updateEngine.resetStatus();
            RecoverySystem.cancelScheduledUpdate(this.context);
        } catch (Exception e) {
            Logger.warn("ABUpdateManager", "UpdateEngine resetStatus exception " + e.getMessage());
        }
    }
}
