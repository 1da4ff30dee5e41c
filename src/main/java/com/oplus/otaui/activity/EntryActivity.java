/*
 * Runs the main screen of a system update app. It binds a remote update-control service, switches
 * among five page fragments (loading, busy, idle, no-network and local-package) according to the
 * update state stored in DefaultPrefStore, and turns menu taps, notification intents and dialog
 * intents into service calls. Each command method first checks whether the binder is connected; if
 * it is not, the method stores a command name (and sometimes a download type) in pendingCommands,
 * and onServiceConnected replays that one command. Service callbacks arrive through
 * EntryStatusObserver and reach the main thread as posted fragment changes, button-state updates
 * or numbered messages to UiHandler. The static flags refreshPending and forbidCheckUpdate are
 * shared by every instance in the process; onResume rebuilds the page whenever refreshPending is
 * set.
 */
package com.oplus.otaui.activity;

import com.oplus.ota.R;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.service.OTAService;
import com.oplus.ota.service.IOTAUICtrl;
import com.oplus.ota.service.IStatusObserver;
import com.oplus.otaui.activity.fragment.FragmentBusy;
import com.oplus.otaui.activity.fragment.FragmentIdle;
import com.oplus.otaui.activity.fragment.FragmentLoading;
import com.oplus.otaui.activity.fragment.FragmentLocalUpdate;
import com.oplus.otaui.activity.fragment.FragmentNoWifi;

import ota.AbUpdateUtils;
import app.dispatch.AlertDialogBuilder;
import callback.SelfUpdateCallback;
import app.download.StringBuildHelper;
import app.ota.core.FileManager;
import app.ota.core.NotificationHelper;
import app.ota.core.ServerConfig;
import ota.dialog2.OtaDialogHelper;
import ota.dialog2.StatusBarHelper;
import app.enterprise.db.EnterpriseDbUtil;
import policy.LocalUpdatePolicy;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import ota.report.OtaReporter;
import theme.ColorResolver;
import selfupdate.SelfUpdateDialog;
import reporter.StatisticsReporter;
import status.StatusListener;
import ota.strategy.OtaStrategy;
import upgrade.CrossUpgradeChecker;
import ota.util.ConditionChecker;
import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import util.OtaStates;
import util.OtaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle order matters here: onCreate creates the fragments, uiHandler and the first page;
 * onStart binds the service; onResume acts on the intent extras and then consumes them; onStop and
 * onDestroy clean up taste mode, local-update data, the binding and possibly the process.
 */
public class EntryActivity extends BaseActivity {

    /**
     * Holds only a weak reference to the activity, so delayed messages such as the 10-second
     * timers do not keep a finished activity alive. Any message that arrives after the activity
     * has been collected is dropped. Because it is built with the no-argument Handler constructor,
     * it runs on the looper of the thread that constructs the activity.
     */
    static final class UiHandler extends Handler {
        WeakReference<EntryActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EntryActivity activity = activityRef.get();
            if (activity == null) {
                Logger.d(LOG_TAG, "weak get is null!");
                return;
            }
            // Reads the persisted state again for every message; -1 is the default when no state
            // was ever written, so a fresh install behaves like the first entry of skipStates.
            int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
            LogMessageBuilder.logInt("UiHandler state = ", state, LOG_TAG);
            if (state == 14) {
                // a local package check is running, ignore any message
                return;
            }

            // Message codes: 3 and -1 come from NetworkStateTask (probe failed or succeeded), 1002
            // asks for the idle or busy page, 7000 to 7005 are verify results forwarded by
            // showVerifyResult, and 1000 and 1001 are the slow-check and give-up timers started by
            // checkStateAndShowFragment.
            switch (msg.what) {
                case 3:
                    // A local-update session owns the page, so a failed probe must not swap in the
                    // busy or no-network page over the local page.
                    if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
                        Logger.d(LOG_TAG, "is local update ,no need to refresh UI after check network");
                        return;
                    }

                    // Example: with state 1, an unreachable network shows the no-network page and
                    // sets refreshPending, so the next onResume runs checkStateAndShowFragment
                    // again. With state 3, which is not in the list, the busy page is shown
                    // instead.
                    if (getSkipStates().contains(state)) {
                        markRefreshPending();
                        EntryActivity.showFragment(activity, activity.noWifiFragment);
                    } else {
                        EntryActivity.showFragment(activity, activity.busyFragment);
                    }
                    break;
                case -1:
                    // For states 17 and 13 no query is sent. Both timers are cancelled first;
                    // otherwise the slow-check toast and the no-network fallback could still fire
                    // over the idle page.
                    if (state == 17 || state == 13) {
                        removeMessages(1000);
                        removeMessages(1001);
                        Logger.d(LOG_TAG, "Reboot from recovery, user enter OtaUI, show FargmentIdle!");
                        EntryActivity.showFragment(activity, activity.idleFragment);
                        return;
                    }

                    // forbidCheckUpdate is one-shot. onCreate sets it from the launch intent, it
                    // suppresses exactly one query after a reachable probe, and it is then
                    // cleared, so later probes query again.
                    if (isForbidCheckUpdate()) {
                        Logger.d(LOG_TAG, "not need refresh UI after check network,"
                                + " because forbid check update");
                        clearForbidCheckUpdate();
                        return;
                    }
                    if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
                        Logger.d(LOG_TAG, "is local update ,no need to refresh UI after check network");
                        return;
                    }

                    // Under roaming no query goes out. The timers are cancelled so the loading
                    // page does not fall through to the no-network page, and the busy page is
                    // shown instead.
                    if (OtaCommonUtil.isRoamingNetwork(activity)) {
                        Logger.d(LOG_TAG, "do not query update under roaming");
                        removeMessages(1000);
                        removeMessages(1001);
                        EntryActivity.showFragment(activity, activity.busyFragment);
                        return;
                    }
                    // Either calls the service now or caches "query" for onServiceConnected; the
                    // result comes back later through EntryStatusObserver.hasUpdate.
                    EntryActivity.queryUpdate(activity);
                    break;
                // Sent by hasUpdate for statuses 1, -1, 2 and 4, and by onCreate when a taste view
                // opens with a stored state of 1 or more.
                case 1002:
                    if (state == 17 || state == 13) {
                        Logger.d(LOG_TAG, "Reboot from recovery, user enter OtaUI, show FargmentIdle!");
                        EntryActivity.showFragment(activity, activity.idleFragment);
                    } else {
                        EntryActivity.showFragment(activity, activity.busyFragment);
                    }
                    break;
                case 7000:
                    Logger.d(LOG_TAG, "show broken dialog!");
                    OtaDialogHelper.getInstance().showAlertById(123472, activity);
                    break;
                case 7001:
                    Logger.d(LOG_TAG, "show delete dialog!");
                    OtaDialogHelper.getInstance().showAlertById(123473, activity);
                    break;
                case 7005:
                    Logger.d(LOG_TAG, "show delete dialog!");
                    OtaDialogHelper.getInstance().showAlertById(123474, activity);
                    break;
                case 7002:
                    Logger.d(LOG_TAG, "remove verify rotating dialog!");
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    // A missing bundle is replaced by an empty one, so the "reason" lookup below
                    // falls back to 7002 and nothing is re-sent.
                    Bundle data = msg.getData();
                    int reason;
                    if (data == null) {
                        Logger.d(LOG_TAG, "bundle is empty!");
                        data = new Bundle();
                    }
                    // The reason can itself be a message code for this handler. Example: what 7002
                    // with reason 7001 first dismisses the rotating dialog, then re-sends 7001,
                    // which shows the delete alert. A reason equal to 7002 is only logged, which
                    // stops the message from re-sending itself forever; a reason with no case here
                    // ends in default and does nothing.
                    reason = data.getInt("reason", 7002);
                    if (7002 != reason) {
                        sendEmptyMessage(reason);
                        break;
                    }
                    LogMessageBuilder.logInt("UiHandler verify reason: ", reason, LOG_TAG);
                    break;
                // Fires 10 seconds after the loading page is posted. If that page is still added
                // and resumed, a slow-check toast appears and 1001 is scheduled for 10 seconds
                // later, so the no-network page appears about 20 seconds after loading began,
                // unless hasUpdate, a roaming probe or a state change removes 1001 first.
                case 1000:
                    if (activity.loadingFragment != null && activity.loadingFragment.isAdded()
                            && activity.loadingFragment.isResumed()) {
                        sendEmptyMessageDelayed(1001, 10 * 1000L);
                        Toast.makeText(activity,
                                activity.getString(R.string.ota_check_slow_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1001:
                    // showNoWifiFragment returns early in local-update mode, so this timer never
                    // replaces the local page.
                    activity.showNoWifiFragment();
                    break;
                default:
                    break;
            }
        }

        public UiHandler() {
        }

    }

    /**
     * Request code for the document picker opened by the local-update menu item. onActivityResult
     * starts a local update only for this code together with RESULT_OK.
     */
    private static final int CHOOSE_AB_UPDATE_DIR_REQUEST_CODE = 100;
    /**
     * States in which a failed network probe leads to the no-network page rather than the busy
     * page. The static block fills it once, and afterwards it is only read through getSkipStates.
     */
    private static final ArrayList skipStates = new ArrayList<>();
    private static final String LOG_TAG = "EntryActivity";
    /**
     * Set when the user pauses a download and cleared when a download is started again.
     * EntryStatusObserver.updateDownloadProgress reads it to ignore progress callbacks that arrive
     * after a manual pause. Because it is static, every instance in the process sees the same
     * value.
     */
    public static final AtomicBoolean downloadPaused = new AtomicBoolean(false);
    /**
     * When true, the next onResume rebuilds the page from the stored state. It is set by the
     * no-network path, by dark-mode changes and by hasUpdate status 4, and it is cleared by
     * checkStateAndShowFragment unless that method returns early on resultReturned.
     */
    private static boolean refreshPending;
    /**
     * One-shot suppression of the next query, set in onCreate and consumed by UiHandler case -1.
     */
    private static boolean forbidCheckUpdate;
    public MenuItem featureSelectItem;
    public MenuItem appointmentItem;
    public MenuItem localUpdateItem;
    /**
     * Self reference assigned at the start of onCreate. The static helpers and the observer reach
     * the activity as a Context through it, and it stays null for an instance whose onCreate has
     * not run.
     */
    private EntryActivity context = null;
    private COUIToolbar toolbar;
    private androidx.appcompat.app.AlertDialog dialog;
    private FragmentBusy busyFragment = null;
    private FragmentIdle idleFragment = null;
    private FragmentNoWifi noWifiFragment = null;
    private FragmentLoading loadingFragment = null;
    private FragmentLocalUpdate localUpdateFragment = null;
    /**
     * Binder proxy to the update service. It is null until onServiceConnected and again after a
     * disconnect; every command method tests it to decide between calling the service now and
     * caching the command.
     */
    private IOTAUICtrl backWorkService = null;
    private FrameLayout fragmentContainer = null;
    /**
     * True from startLocalUpdate until localPackageMatched or localUpdateFailed clears it. While
     * it is true, hasUpdate ignores online results even if the is_local_update preference has not
     * yet been read back as true.
     */
    private boolean localUpdateStarted = false;
    /**
     * Together with localUpdateType, set only when startLocalUpdate runs while the service is
     * unbound, so the cached local_update_check command can replay the call with the same
     * arguments.
     */
    private String localUpdateUri;
    private int localUpdateType;
    /**
     * The fragment passed to the last replace. Its only use is deciding whether a busy-to-idle
     * switch gets the shared-element transition.
     */
    private Fragment currentFragment;

    /**
     * Static accessors like this one let the observer and the UI helpers reach private state. They
     * return fields as they are, so the fragment getters return null before onCreate creates the
     * fragments.
     */
    static FragmentLocalUpdate getLocalUpdateFragment(EntryActivity entryActivity) {
        return entryActivity.localUpdateFragment;
    }

    static {
        // Membership is checked with contains on boxed Integers, so the stored -1 also matches the
        // default returned when update_state was never written.
        skipStates.add(Integer.valueOf(-1));
        skipStates.add(Integer.valueOf(0));
        skipStates.add(Integer.valueOf(1));
        skipStates.add(Integer.valueOf(13));
        skipStates.add(Integer.valueOf(17));
        skipStates.add(Integer.valueOf(18));
        skipStates.add(Integer.valueOf(19));

        ArrayList skipStateList = new ArrayList<>();
        skipStateList.add(Integer.valueOf(6));
        skipStateList.add(Integer.valueOf(7));

        // Both flags are static, so these initial values apply once per process, not once per
        // activity; a new activity in the same process inherits whatever the previous one left.
        refreshPending = false;
        forbidCheckUpdate = false;
    }

    /**
     * Set when the feature-select screen (request 1) or request 2 returns. The next
     * checkStateAndShowFragment consumes it: the network probe still runs, but no page change is
     * posted, so the page on screen stays as it is.
     */
    private boolean resultReturned = false;
    /**
     * handler is the UiHandler built in the constructor and carries both the numbered messages and
     * the posted button-state updates. uiHandler runs fragment changes on the main looper and is
     * created only in onCreate, so postFragmentChange requires onCreate to have reached that
     * point.
     */
    private Handler handler;
    private Handler uiHandler;
    private LinkedList<StatusListener> fragmentQueue = new LinkedList<>();
    // key 0: cached command, key 1: download type, run once the service is connected
    private SparseArray<String> pendingCommands = new SparseArray<>();

    /**
     * The weak reference is filled right after the handler is built; the handler exists before
     * onCreate, so messages can be sent as soon as onCreate starts.
     */
    public EntryActivity() {
        UiHandler messageHandler = new UiHandler();
        messageHandler.activityRef = new WeakReference<>(this);
        handler = messageHandler;
    }

    /**
     * On connect it registers statusObserver under this activity's hashCode, the same key
     * onDestroy uses to unregister, and then replays the cached command, if any.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backWorkService = IOTAUICtrl.Stub.asInterface(service);
            try {
                // A RemoteException during registration is only logged; the cached command below
                // is still replayed, even though callbacks may then never arrive.
                backWorkService.registerUpdateObserver(EntryActivity.this.hashCode(), statusObserver);
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }

            Logger.d(LOG_TAG, "onServiceConnected");

            // Key 1 defaults to an empty string when no type was cached. Example:
            // retryDownload("x") while unbound stores "retry_download" and "x", and here
            // retryDownload("x") runs with the live binder.
            String cmd = pendingCommands.get(0);
            String downloadType = pendingCommands.get(1, "");

            // With nothing cached the method ends before clear, which is harmless because the
            // array is already empty.
            if (cmd == null || cmd.isEmpty()) {
                return;
            }
            Logger.w(LOG_TAG, "do cached cmd : " + cmd + "downloadType : " + downloadType);
            if (cmd.equals("download")) {
                // realStartDownload stores its numeric argument in downloadType before checking
                // the binder, so this replay passes the same number the cached call had.
                realStartDownload(getDownloadType(EntryActivity.this), downloadType);
            } else if (cmd.equals("install")) {
                startInstall();
            } else if (cmd.equals("query")) {
                queryUpdate(EntryActivity.this);
            } else if (cmd.equals("taste_db")) {
                tasteUpdateData();
            } else if (cmd.equals("delete_data")) {
                deleteOtaUpdateData();
            } else if (cmd.equals("pause_download")) {
                pauseDownload();
            } else if (cmd.equals("retry_download")) {
                retryDownload(downloadType);
            } else if (cmd.equals("ab_update_start")) {
                startAbUpdate();
            } else if (cmd.equals("ab_update_reboot")) {
                rebootToSwitchSlot();
            } else if (cmd.equals("local_update_check")) {
                Logger.w(LOG_TAG, "do cached cmd : local_update_check");
                startLocalUpdate(localUpdateType, localUpdateUri);
            }
            // Cleared after the dispatch, so a later reconnect does not run the same command
            // twice.
            pendingCommands.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(LOG_TAG, "onServiceDisconnected");
            backWorkService = null;
            bindOtaService();
        }
    };
    /**
     * One observer per activity; the service receives it in onServiceConnected and drops it by
     * hashCode in onDestroy.
     */
    private IStatusObserver statusObserver = new EntryStatusObserver();

    static int getLocalUpdateType(EntryActivity entryActivity) {
        return entryActivity.localUpdateType;
    }

    static FragmentNoWifi getNoWifiFragment(EntryActivity entryActivity) {
        return entryActivity.noWifiFragment;
    }

    static IStatusObserver getStatusObserver(EntryActivity entryActivity) {
        return entryActivity.statusObserver;
    }

    static boolean isLocalUpdateStarted(EntryActivity entryActivity) {
        return entryActivity.localUpdateStarted;
    }

    static IOTAUICtrl getBackWorkService(EntryActivity entryActivity) {
        return entryActivity.backWorkService;
    }

    static String getLocalUpdateUri(EntryActivity entryActivity) {
        return entryActivity.localUpdateUri;
    }

    static Handler getUiHandler(EntryActivity entryActivity) {
        return entryActivity.handler;
    }

    static void setBackWorkService(EntryActivity entryActivity, IOTAUICtrl otaUiControl) {
        entryActivity.backWorkService = otaUiControl;
    }

    static void clearLocalUpdatePending(EntryActivity entryActivity) {
        entryActivity.localUpdateStarted = false;
    }

    static void rebindOtaService(EntryActivity entryActivity) {
        entryActivity.bindOtaService();
    }

    static FragmentBusy getBusyFragment(EntryActivity entryActivity) {
        return entryActivity.busyFragment;
    }

    static FragmentIdle getIdleFragment(EntryActivity entryActivity) {
        return entryActivity.idleFragment;
    }

    static SparseArray getCachedCommands(EntryActivity entryActivity) {
        return entryActivity.pendingCommands;
    }

    static int getDownloadType(EntryActivity entryActivity) {
        return entryActivity.downloadType;
    }

    static Context getContext(EntryActivity entryActivity) {
        return entryActivity.context;
    }

    static FragmentLoading getLoadingFragment(EntryActivity entryActivity) {
        return entryActivity.loadingFragment;
    }

    /**
     * Always goes through postFragmentChange, so the switch happens later on the main looper even
     * when called from the main thread; calls from binder threads depend on this.
     */
    static void showFragment(EntryActivity entryActivity, Fragment fragment) {
        entryActivity.postFragmentChange(fragment);
    }

    static void runTasteUpdate(EntryActivity entryActivity) {
        entryActivity.tasteUpdateData();
    }

    static void runDeleteOtaData(EntryActivity entryActivity) {
        entryActivity.deleteOtaUpdateData();
    }

    static void runBackPressed(EntryActivity entryActivity) {
        entryActivity.handleBackPressed();
    }

    static void showInitialFragment(EntryActivity entryActivity) {
        entryActivity.checkStateAndShowFragment();
    }

    static void dispatchUpdateState(EntryActivity entryActivity, int i) {
        entryActivity.postUpdateState(i);
    }

    static void startLocalUpdateCheck(EntryActivity entryActivity, String str, int i) {
        entryActivity.startLocalUpdate(i, str);
    }

    /**
     * Static so UiHandler can call it with the activity taken from its weak reference. When
     * unbound, it caches "query", replacing any other pending command.
     */
    static void queryUpdate(EntryActivity entryActivity) {
        if (entryActivity.backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "startQueryUpdate from activity");
                entryActivity.backWorkService.startQueryUpdate();
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection operation over to install!");
            entryActivity.pendingCommands.put(0, "query");
        }
    }

    static void installUpdate(EntryActivity entryActivity) {
        entryActivity.startInstall();
    }

    static ArrayList getSkipStates() {
        return skipStates;
    }

    static boolean isForbidCheckUpdate() {
        return forbidCheckUpdate;
    }

    static void clearForbidCheckUpdate() {
        forbidCheckUpdate = false;
    }

    static void markRefreshPending() {
        refreshPending = true;
    }

    private long resumedAt = 0L;

    private int downloadType = 1;

    public boolean showTasteVersionInfo = false;

    /**
     * Binds by explicit component with BIND_AUTO_CREATE, so the service is created if it is not
     * running. It is called from onStart when there is no proxy and from onServiceDisconnected.
     */
    private void bindOtaService() {
        Logger.d(LOG_TAG, "bindOtaService");
        ComponentName cn = new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService");
        Intent intent = new Intent();
        intent.setComponent(cn);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void postFragmentChange(Fragment fragment) {
        // Posting defers changeFragment until the current main-thread work has finished, which
        // also makes calls from binder threads reach the FragmentManager on the main thread.
        uiHandler.post(() -> changeFragment(this, fragment));
    }

    /**
     * Asks the service for taste-version data; when unbound it caches "taste_db". onCreate calls
     * it for taste launches whose stored state is below 1.
     */
    private void tasteUpdateData() {
        if (backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "tasteUpdateData from activity");
                backWorkService.tasteUpdateData();
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection operation over to install!");
            pendingCommands.put(0, "taste_db");
        }
    }

    /**
     * Asks the service to delete its update data; when unbound it caches "delete_data". onStop
     * uses it to leave taste mode.
     */
    private void deleteOtaUpdateData() {
        if (backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "deletaOtaUpdateData from activity");
                backWorkService.deleteOtaData();
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection operation over to install!");
            pendingCommands.put(0, "delete_data");
        }
    }

    /**
     * If the busy page's web view is showing version details, back calls a page script instead of
     * closing; otherwise the activity finishes. The check uses the fragment's own
     * getVersionDetailShow.
     */
    private void handleBackPressed() {
        if (busyFragment != null
                && busyFragment.getWebView() != null) {
            final WebView webView = busyFragment.getWebView();
            if (webView != null && busyFragment.getVersionDetailShow()) {
                String js = "javascript:notifyH5EntryOTATheme()";
                // The script's return value is only logged; the activity stays open in this
                // branch.
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        StringBuildHelper.logString("onReceiveValue ,call notifyH5EntryOTATheme! value = ", value,
                                LOG_TAG);
                    }
                });
                return;
            }
        }
        finish();
    }

    /**
     * Chooses the first page to show. In local-update mode it shows the local page, or the loading
     * page while state 14 (set by startLocalUpdate) is stored. An install launched from a
     * notification or dialog shows the busy page without probing. Otherwise it probes the network
     * and shows the loading page with the timer chain.
     */
    private void checkStateAndShowFragment() {
        final DefaultPrefStore prefStore = DefaultPrefStore.getInstance();
        int state = prefStore.getInt(-1, "update_state");
        // Old timers are removed first, so a repeated check never leaves a stale 1000 or 1001 that
        // would jump to the no-network page early.
        handler.removeMessages(1000);
        handler.removeMessages(1001);
        if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
            if (state != 14) {
                postFragmentChange(localUpdateFragment);
            } else {
                postFragmentChange(loadingFragment);
            }
            return;
        }
        boolean isInstallOrDownload = false;
        Intent intent = getIntent();
        if (intent != null) {
            String action = null;
            try {
                // Extras are read inside try, so a malformed intent only logs and is treated as a
                // normal entry.
                action = intent.getStringExtra("button_click");
            } catch (Exception e) {
                Logger.d(LOG_TAG, "get button_click error!");
            }
            if (!TextUtils.isEmpty(action)
                    && (action.equals("install_from_notification")
                    || action.equals("install_from_dialog"))) {
                isInstallOrDownload = true;
            }
        }
        if (!isInstallOrDownload) {
            // The probe answers later as message -1 or 3 to UiHandler, which then queries or picks
            // the busy or no-network page.
            checkNetworkState();
        }
        // Returning from feature select keeps the current page; the probe above still runs, and
        // its message decides whether a query follows.
        if (this.resultReturned) {
            this.resultReturned = false;
            return;
        }
        refreshPending = false;
        if (isInstallOrDownload) {
            postFragmentChange(this.busyFragment);
            return;
        }
        postFragmentChange(this.loadingFragment);
        // Starts the 10 s plus 10 s timer chain traced in UiHandler case 1000.
        handler.sendEmptyMessageDelayed(1000, 10 * 1000L);
    }

    /**
     * Returns true only when the update is local and the stored local_pkg_wipe value equals "1".
     * In that case it refreshes the local page's buttons for the state and shows the icon-list
     * dialog, and the callers stop before installing. It returns true even when
     * OtaDialogHelper.getInstance() gives null, so the install is still stopped.
     */
    private boolean handleWipeMode(int state) {
        boolean isLocalUpdate = DefaultPrefStore.getInstance().getBoolean("is_local_update", false);
        LogMessageBuilder.logBoolean("isLocalUpdate:", isLocalUpdate, LOG_TAG);
        if (!isLocalUpdate) {
            return false;
        }
        boolean isWipeMode = DefaultPrefStore.getInstance().getString("local_pkg_wipe").compareTo("1") == 0;
        LogMessageBuilder.logBoolean("isWipeMode:", isWipeMode, LOG_TAG);
        if (!isWipeMode) {
            return false;
        }
        if (OtaDialogHelper.getInstance() != null) {
            this.localUpdateFragment.updateButtonState(state);
            OtaDialogHelper.showIconListDialog(this.context);
        }
        return true;
    }

    /**
     * Posts to handler so the fragments are touched on its looper. The is_local_update flag is
     * read when the post runs, not when it is queued. The state goes to the local page (also
     * refreshing the options menu) in local mode, or to the busy page otherwise; a null target
     * makes it a no-op.
     */
    private void postUpdateState(int state) {
        final int currentState = state;
        handler.post(() -> {
            boolean isLocalUpdate = DefaultPrefStore.getInstance().getBoolean("is_local_update", false);
            LogMessageBuilder.logBoolean("isLocalUpdate:", isLocalUpdate, LOG_TAG);
            if (isLocalUpdate) {
                if (localUpdateFragment != null) {
                    localUpdateFragment.updateButtonState(currentState);
                    refreshOptionsMenu(EntryActivity.this);
                }
            } else if (busyFragment != null) {
                busyFragment.updateButtonState(currentState);
            }
        });
    }

    /**
     * Wipes the existing update data and cancels the timers, then stores local mode, the URI and
     * state 14 before asking the service to check the file. Because the state is stored first,
     * UiHandler ignores probe messages and checkStateAndShowFragment keeps the loading page until
     * the service reports back.
     */
    private void startLocalUpdate(int what, String uri) {
        OtaCommonUtil.deleteAllOtaData(context, true);
        handler.removeMessages(1000);
        handler.removeMessages(1001);
        DefaultPrefStore.getInstance().putBoolean("is_local_update", true);
        DefaultPrefStore.getInstance().putString("local_pkg_uri", uri);
        DefaultPrefStore.getInstance().putInt(14, "update_state");
        DefaultPrefStore.getInstance().putBoolean("local_update_notify", true);
        localUpdateStarted = true;
        postFragmentChange(loadingFragment);
        if (backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "prepareCheckLocalFile from activity");
                // The observer callbacks localPackageMatched and localUpdateFailed, which clear
                // localUpdateStarted, end this pending phase.
                backWorkService.checkLocalFile(uri, what);
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection");
            // The arguments are kept on fields because the cached command is just a name;
            // onServiceConnected reads them back when it replays local_update_check.
            localUpdateUri = uri;
            localUpdateType = what;
            pendingCommands.put(0, "local_update_check");
        }
    }

    /**
     * Replaces the container content only when the fragment is not already added. If it is already
     * added, the method refreshes whichever of the busy or local page is attached instead of
     * replacing it. Any exception is logged, so a failed transaction does not crash the activity.
     */
    public static void changeFragment(EntryActivity entryActivity, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
                // In local mode the menu depends on state, so onCreateOptionsMenu is re-run on
                // every page change.
                entryActivity.invalidateOptionsMenu();
            }
            if (!fragment.isAdded()) {
                Logger.d(LOG_TAG, "try to changeFragment ...." + fragment.toString());
                FragmentManager fm = entryActivity.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // shared element transition from the busy page to the idle page
                if (entryActivity.currentFragment == entryActivity.busyFragment
                        && (fragment == entryActivity.idleFragment)) {
                    ft.addSharedElement(entryActivity.busyFragment.getView().findViewById(R.id.loading_text),
                            "sharedElementTransition");
                }
                entryActivity.currentFragment = fragment;
                ft.replace(R.id.fragment_container, fragment);
                ft.show(fragment);
                // commitAllowingStateLoss allows the commit even after the activity's state has
                // been saved. executePendingTransactions applies it at once, so isAdded is true on
                // return and a second call for the same fragment takes the refresh branch.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } else {
                if (entryActivity.busyFragment != null && entryActivity.busyFragment.isAdded()) {
                    entryActivity.busyFragment.refreshOtaInfo();
                } else if (entryActivity.localUpdateFragment != null
                        && entryActivity.localUpdateFragment.isAdded()) {
                    entryActivity.localUpdateFragment.refreshView();
                }
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Only in local-update mode; invalidateOptionsMenu makes the framework call
     * onCreateOptionsMenu again to rebuild the items.
     */
    static void refreshOptionsMenu(EntryActivity activity) {
        if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Called on a background thread started in onPause. It reports the stay time in seconds, the
     * current state and the test flag, and logs the same map under the "DcsUtil" tag.
     */
    public static void reportQuitMainPage(EntryActivity ctx, long stayTime) {
        final EntryActivity activity = ctx.context;
        final ArrayMap<String, String> map = new ArrayMap<>();
        map.put("stay_time", String.valueOf(stayTime));
        map.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getInt(-1, "update_state")));
        map.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        StringBuildHelper.logMap(map, new StringBuilder("report quit main page: "), "DcsUtil");
        StatisticsReporter.report(activity, "ota_report", "quit_main_page", map);
    }

    /**
     * Shows the self-update dialog at most once within 86,400,000 ms (24 h) of
     * lastSelfUpdateDialogPopTime, and never while an update package is available. Math.abs makes
     * a stored time in the future also count as recent. Example: a pop 10 h ago skips the dialog.
     * The launcher badge is cleared in every case.
     */
    public static void checkSelfUpdate(EntryActivity activity) {
        final Context context = activity.context;
        Logger.d("OtaSelfUpdateUtils", "start check ota app self update");
        if (Math.abs(System.currentTimeMillis()
                - DefaultPrefStore.getInstance().getLong("lastSelfUpdateDialogPopTime", 0L)) < 86400000L) {
            Logger.d("OtaSelfUpdateUtils", "No need to checkSelfUpdate, for the time interval less than 24 hours.");
        } else {
            int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
            if (OtaStates.UPDATE_AVAILABLE_STATES.contains(state)) {
                Logger.d("OtaSelfUpdateUtils", "No need to checkSelfUpdate, for the ota package has update");
            } else {
                SelfUpdateDialog.Builder builder = new SelfUpdateDialog.Builder(context);
                builder.setMessage(context.getString(R.string.self_update_message));
                builder.setCallback(new SelfUpdateCallback());
                builder.setDefaultButtons();
                new SelfUpdateDialog(builder).show();
            }
        }
        OtaCommonUtil.setLauncherCornerMark(0, activity.context);
    }

    /**
     * Sets have_manually_download first. In local mode it posts state 8 on virtual A/B devices and
     * 31 otherwise; in online mode it shows the rotating dialog and re-posts the stored state, and
     * verify or error callbacks dismiss that dialog later. When unbound it caches "install".
     */
    public void startInstall() {
        if (backWorkService != null) {
            try {
                DefaultPrefStore.getInstance().putBoolean("have_manually_download", true);
                if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
                    if (AbUpdateUtils.isVirtualAbEnabled()) {
                        postUpdateState(8);
                    } else {
                        postUpdateState(31);
                    }
                } else {
                    OtaDialogHelper.getInstance().showRotatingDialog(this.context);
                    Logger.d(LOG_TAG, "startInstall state = "
                            + DefaultPrefStore.getInstance().getInt(-1, "update_state"));
                    postUpdateState(DefaultPrefStore.getInstance().getInt(-1, "update_state"));
                }
                backWorkService.startInstall(true);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, " " + e);
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection operation over to install!");
            pendingCommands.put(0, "install");
        }
    }

    /**
     * Watches one system dark-mode setting. Each change only sets refreshPending, so the page is
     * rebuilt on the next onResume; the value read is only logged, with -1 when the setting is
     * absent. onCreate registers it with a main-thread Handler, and onDestroy unregisters it.
     */
    private final class DarkModeObserver extends ContentObserver {

        private Context context;

        public DarkModeObserver(Handler handler) {
            super(handler);
        }

        void registerDarkModeObserver(Context context) {
            this.context = context;
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.registerContentObserver(
                        Settings.System.getUriFor("DarkMode_BackgroundMaxL_System"), false, this);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            float darkModeValue;
            try {
                darkModeValue = Settings.System.getFloat(context.getContentResolver(),
                        "DarkMode_BackgroundMaxL_System");
            } catch (Settings.SettingNotFoundException e) {
                Logger.d(LOG_TAG, "settings not found : " + e.getMessage());
                darkModeValue = -1.0f;
            }
            Logger.d(LOG_TAG, "darkModeValue : " + darkModeValue);
            markRefreshPending();
            super.onChange(selfChange);
        }
    }

    private DarkModeObserver darkModeObserver;

    private AppBarLayout appBarLayout;

    /**
     * Hides the status and navigation bars, lays content out behind them, makes the navigation bar
     * transparent and hides the app bar. exitFullScreenMode undoes the visibility flags and shows
     * the app bar again.
     */
    public void applyImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        appBarLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels the download only when bound, but always posts state 1, so the buttons reset even
     * when unbound; no command is cached in that case.
     */
    public void stopCurrentTask() {
        if (backWorkService != null) {
            try {
                backWorkService.cancelDownload();
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, " " + e);
            }
        }
        postUpdateState(1);
    }

    public void showIdleFragment() {
        Logger.d(LOG_TAG, "changeIdleFragment: ");
        postFragmentChange(idleFragment);
    }

    /**
     * A no-op in local-update mode, which keeps the 1001 timer and the busy page's no-network
     * calls from covering the local page.
     */
    public void showNoWifiFragment() {
        Logger.d(LOG_TAG, "changeNowifiFragment: ");
        if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
            return;
        }
        postFragmentChange(noWifiFragment);
    }

    /**
     * Probes whether the check URL is reachable, on a worker thread, and maps the answer to a
     * UiHandler code: -1 when reachable and 3 when not. onPostExecute runs on the main thread and
     * sends that code to the handler given at construction.
     */
    final class NetworkStateTask extends AsyncTask<Integer, Void, Integer> {
        private Handler handler;

        NetworkStateTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Integer doInBackground(Integer[] objects) {
            String urlStr = OtaCommonUtil.getNetworkCheckUrl();
            StringBuildHelper.logString("The link: ", urlStr, LOG_TAG);
            boolean hasInternet = ConditionChecker.isNetworkReachableByUri(urlStr);
            if (hasInternet) {
                return Integer.valueOf(-1);
            } else {
                return Integer.valueOf(3);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Logger.d(LOG_TAG, "the networkState: " + integer);
            int networkState = integer;
            handler.sendMessage(handler.obtainMessage(networkState));
        }
    }

    /**
     * Each call starts its own task, and each task delivers its own message.
     */
    public void checkNetworkState() {
        NetworkStateTask mNetworkStateTask;
        mNetworkStateTask = new NetworkStateTask(handler);
        mNetworkStateTask.execute(new Integer[0]);
    }

    public void queryAgainClearData() {
        //show Loading Fragment
        postFragmentChange(loadingFragment);
        //start ota query operation.
        Intent intent = new Intent("oplus.intent.action.OTA_CLEAR_DATA_QUERY_AGAIN");
        // Starts the service with the clear-data-and-query action addressed to the explicit
        // component; the loading page is already posted, so the result arrives through hasUpdate.
        intent.setComponent(new ComponentName(getPackageName(), OTAService.class.getName()));
        startService(intent);
        // Replacing the stored intent with an empty one makes onResume skip the extras that
        // triggered this call.
        onNewIntent(new Intent());
    }

    @Override
    public void applyDefaultOrientation() {
        super.applyDefaultOrientation();
    }

    /**
     * With an update available, opens the upgrade invite screen if it is allowed. Otherwise it
     * routes directly when the version matches, or alternately when the cross-upgrade guide can be
     * shown; each branch reports its click code first. NEW_TASK is added because the start goes
     * through the context field.
     */
    public void openUpgradeGuide() {
        int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        if (OtaStates.UPDATE_AVAILABLE_STATES.contains(state)) {
            if (OtaCommonUtil.isUpgradeInviteAvailable(context)) {
                OtaReporter.reportGlobalDialogClick(context, "211", "highLightState");
                Context inviteContext = context;
                Intent upgradeInviteIntent = new Intent(inviteContext, UpgradeInviteActivity.class);
                upgradeInviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inviteContext.startActivity(upgradeInviteIntent);
            }
        } else {
            if (OtaCommonUtil.isWsnVersionMatch(context)) {
                OtaReporter.reportGlobalDialogClick(context, "213", "highLightState");
                OtaUtils.routeDirectly(this);
            } else if (CrossUpgradeChecker.canShowGuide(context)) {
                OtaReporter.reportGlobalDialogClick(context, "212", "highLightState");
                OtaUtils.routeAlternately(this);
            }
        }
    }

    /**
     * Refused while the package is being verified. When bound, it pauses, sets downloadPaused so
     * later progress callbacks are filtered, and posts state 4, even if the remote call threw.
     * When unbound it caches "pause_download".
     */
    public void pauseDownload() {

        if (DefaultPrefStore.getInstance().getBoolean("status_verify_ota_package", false)) {
            Logger.w(LOG_TAG, "ota in verify, cannot stop");
            return;
        }
        if (backWorkService != null) {
            try {
                backWorkService.pauseDownload();
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, " " + e);
            }
            downloadPaused.set(true);
            postUpdateState(4);
        } else {
            Logger.w(LOG_TAG, "pauseDownload, mBackWorkService is null, so need wait connection operation over to download!");
            pendingCommands.put(0, "pause_download");
        }
    }

    public void setToolbarTitle(boolean tasteOta) {
        // Returns before onCreate has set the toolbar and uiHandler; the title change itself is
        // posted on handler.
        if (toolbar == null || uiHandler == null) {
            return;
        }
        final boolean taste = tasteOta;
        final EntryActivity activity = this;
        handler.post(() -> {
            if (taste) {
                activity.toolbar.setTitle(R.string.taste_version_title);
            } else {
                activity.toolbar.setTitle(com.oplus.thirdkit.sdk.R.string.app_name);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 (feature select) and 2 only mark resultReturned, so the next
        // checkStateAndShowFragment keeps the current page.
        if (requestCode == 1 || requestCode == 2) {
            resultReturned = true;
            return;
        }
        if (requestCode != CHOOSE_AB_UPDATE_DIR_REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        Logger.e(LOG_TAG, "uri = " + uri);
        try {
            // Taking the persistable read grant keeps the picked document readable after this
            // activity ends; a failure is logged and the local update still goes ahead.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Logger.d(LOG_TAG, "uri is granted");
        } catch (SecurityException e) {
            Logger.e(LOG_TAG, "takePersistableUriPermission ex");
        }

        // The same policy check that disables the menu item is repeated here, so a result arriving
        // after the policy changed is dropped.
        if (LocalUpdatePolicy.isUpdateDisabled(this.context)
                && !LocalUpdatePolicy.canReChooseLocalUpdate()) {
            Logger.e(LOG_TAG, "isLocalUpdateDisabled is true");
            return;
        }
        // Type 0 marks a picker-chosen file; onResume passes 1 for engineer-mode paths.
        startLocalUpdate(0, uri.toString());
    }

    @Override
    public void onBackPressed() {
        Logger.d(LOG_TAG, "onBackPressed");
        handleBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A missing folding-mode setting reads as -1.
        final int folderState = Settings.Global.getInt(getContentResolver(),
                "oplus_system_folding_mode", -1);
        final boolean isFolded = DeviceInfo.isSystemFoldingOn(this);
        final boolean isFlip = DeviceInfo.isFoldRemapDisplayDisabled();
        final boolean isFoldedChange = isFoldHandled();
        final boolean isTableDevice = DeviceInfo.isTablet();
        Logger.d(LOG_TAG,
                "onConfigurationChanged, isFlip:" + isFlip
                        + ", folderState:" + folderState
                        + ", isFoldedChange:" + isFoldedChange
                        + ", isFolded:" + isFolded
                        + ", isTableDevice:" + isTableDevice);
        // Example: a tablet with folderState -1 passes the second check because it is a tablet,
        // and the third check for the same reason, so its busy page is refreshed. A phone with -1
        // stops at the second check.
        if (isFlip) {
            Logger.d(LOG_TAG, "flip device, do not answer onConfigurationChanged");
            return;
        }
        if (folderState == -1 && !isTableDevice) {
            Logger.d(LOG_TAG, "device is not foldable, do not answer onConfigurationChanged");
            return;
        }
        if (!isFoldedChange && folderState != 1 && !isTableDevice) {
            Logger.d(LOG_TAG, "no foldedChange, do not answer onConfigurationChanged");
            return;
        }
        // Only the busy page reacts, and only when it is attached.
        if (busyFragment != null && busyFragment.isAdded()) {
            busyFragment.refreshScreen(isFolded);
        }
    }

    @SuppressLint("Security")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_main);

        // Set before anything else, because the helpers used below and the static accessors read
        // it.
        context = this;

        StatusBarHelper.setupStatusBar(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(com.oplus.thirdkit.sdk.R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.coui_toolbar_title_text_color));
        toolbar.inflateMenu(R.menu.menu_main);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ColorResolver.resolveColor(R.color.new_background_color, context));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new ToolbarClickListener(this));

        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.setBackground(null);
        View headView = OtaCommonUtil.createStatusBarImageView(this);
        appBarLayout.addView(headView, 0, headView.getLayoutParams());

        View tabView = findViewById(R.id.divider_line);
        if (getResources().getBoolean(R.bool.coui_dependent_tapBar_device)) {
            tabView.setVisibility(View.GONE);
        }

        fragmentContainer = findViewById(R.id.fragment_container);

        Intent intent = getIntent();
        if (intent != null) {
            // onNewIntent here only stores the intent with setIntent; the taste flag is then read
            // from the launch intent.
            onNewIntent(intent);
            showTasteVersionInfo = intent.getBooleanExtra("isTasteShowVerInfo", false);
        }

        // In a freeze period the activity finishes before the fragments, uiHandler and the
        // dark-mode observer are created, so those stay null for this instance.
        if (OtaStrategy.isInFreezePeriod(context)) {
            Toast.makeText(context, R.string.update_freeze_period_toast, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Each page is created once per activity and reused for every switch; changeFragment
        // compares these instances by identity.
        busyFragment = new FragmentBusy();
        idleFragment = new FragmentIdle();
        noWifiFragment = new FragmentNoWifi();
        loadingFragment = new FragmentLoading();
        localUpdateFragment = new FragmentLocalUpdate();

        fragmentQueue.add(busyFragment);
        fragmentQueue.add(localUpdateFragment);
        // Fragment changes always run on the main looper through this handler, whatever thread
        // requests them.
        uiHandler = new Handler(Looper.getMainLooper());

        darkModeObserver = new DarkModeObserver(new Handler());
        darkModeObserver.registerDarkModeObserver(context);

        intent = getIntent();
        if (intent != null) {
            // The extra sets the one-shot suppression, and jumpToDescriptionActivity equal to
            // "yes" forces it on as well.
            forbidCheckUpdate = intent.getBooleanExtra("forbid_check_update", false);
            String jumpToDescriptionActivity = intent.getStringExtra("jumpToDescriptionActivity");
            if (!TextUtils.isEmpty(jumpToDescriptionActivity) && jumpToDescriptionActivity.equals("yes")) {
                forbidCheckUpdate = true;
            }
            Logger.d(LOG_TAG, "no need check update:" + forbidCheckUpdate);
        } else {
            forbidCheckUpdate = false;
        }

        int otaState = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        // Taste launches show the loading page first. A stored state below 1 (including the
        // default -1 and 0) fetches taste data from the service; a state of 1 or more sends 1002,
        // which picks the idle or busy page.
        if (showTasteVersionInfo) {
            postFragmentChange(loadingFragment);
            if (otaState < 1) {
                tasteUpdateData();
            } else {
                handler.sendEmptyMessage(1002);
            }
        } else {
            checkStateAndShowFragment();
        }

        // Posted to the decor view so the self-update check runs later on the main thread, after
        // the view hierarchy is attached, instead of inside onCreate.
        getWindow().getDecorView().post(() -> checkSelfUpdate(this));

        // When ServerConfig.useGota is false, a dialog is shown whose only button cancels it and
        // finishes the activity.
        if (!ServerConfig.useGota) {
            OtaDialogHelper.getInstance();
            EntryActivity dialogContext = this.context;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            };
            AlertDialogBuilder builder = new AlertDialogBuilder(dialogContext, R.style.COUIAlertDialog_Center);
            builder.setTitle(R.string.gota_not_supported_title);
            builder.setNegativeButton(R.string.cancel, listener);
            builder.applyDefaultStyle();
            builder.show();
        }
    }

    /**
     * Re-run after each invalidateOptionsMenu. With useGota on, the feature-select and appointment
     * items are removed. The appointment item is kept only if showAppointmentEntry is set and
     * isMajorVuDisabled is false. The local-update item needs developer options or useGota, and it
     * is disabled rather than removed when policy forbids it.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Logger.d(LOG_TAG, "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        if (menu == null) {
            return false;
        }
        int channel = OtaCommonUtil.channelType;
        if (ServerConfig.useGota) {
            menu.removeItem(R.id.menu_feature_select);
            menu.removeItem(R.id.menu_appointment);
        }
        featureSelectItem = menu.findItem(R.id.menu_feature_select);
        if (featureSelectItem != null) {
            featureSelectItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Request code 1 means the return path sets resultReturned, so the page is not
                    // reset after the user leaves feature select.
                    startActivityForResult(new Intent(context, OtaFeatureSelectActivity.class), 1);
                    return true;
                }
            });
        }

        boolean startForAppoint = ServerConfig.showAppointmentEntry
                && !OtaCommonUtil.isMajorVuDisabled();
        if (startForAppoint) {
            appointmentItem = menu.findItem(R.id.menu_appointment);
            if (appointmentItem != null) {
                appointmentItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent appotIntent = new Intent(context, AppointmentActivity.class);
                        // Passes the taste flag on, so the appointment screen sees the same mode
                        // as this one.
                        appotIntent.putExtra("isTasteShowVerInfo", showTasteVersionInfo);
                        startActivity(appotIntent);
                        return true;
                    }
                });
            }
        } else {
            menu.removeItem(R.id.menu_appointment);
        }

        // Reads the global developer-options switch; any non-zero value counts as on.
        boolean showLocalUpdateEntry = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        Logger.d("CommonUtil", "settingEnabled value = " + showLocalUpdateEntry);
        Logger.d(LOG_TAG, "showLocalUpdateEntry: " + showLocalUpdateEntry + " isLocalUpdateChannel: " + ServerConfig.useGota);
        if (!showLocalUpdateEntry && !ServerConfig.useGota) {
            menu.removeItem(R.id.menu_local_update);
            return true;
        }
        localUpdateItem = menu.findItem(R.id.menu_local_update);
        if (localUpdateItem != null) {
            // Returns with the item disabled and no listener, so tapping it does nothing.
            if (LocalUpdatePolicy.isUpdateDisabled(this.context)
                    && !LocalUpdatePolicy.canReChooseLocalUpdate()) {
                localUpdateItem.setEnabled(false);
                return true;
            }
            localUpdateItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens the system document picker for any openable file; the chosen URI comes
                    // back to onActivityResult under CHOOSE_AB_UPDATE_DIR_REQUEST_CODE.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, CHOOSE_AB_UPDATE_DIR_REQUEST_CODE);
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * Local-update data is wiped if the update was local and the state is one of 6, 7, 15, 16, 30,
     * 32 or 33, so a local session does not outlive the screen. The observer is then unregistered
     * under the same hashCode key, the service unbound and the dark-mode observer removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        boolean isLocalUpdate = DefaultPrefStore.getInstance().getBoolean("is_local_update", false);
        Logger.e(LOG_TAG, "onDestroy otaState = " + state + ", isLocalUpdate = "
                + isLocalUpdate);
        if (isLocalUpdate
                && (state == 6
                || state == 7
                || state == 15
                || state == 16
                || state == 30
                || state == 32
                || state == 33)) {
            Logger.e(LOG_TAG, "onDestroy -> removeLocalUpdateData");
            OtaCommonUtil.cancelDelayNotifyReboot(context);
            OtaCommonUtil.deleteAllOtaData(context, true);
            OtaCommonUtil.resetVersionCards(context);
            OtaCommonUtil.refreshCardAndSettings(context);
        }
        if (backWorkService != null) {
            try {
                backWorkService.unRegisterUpdateObserver(this.hashCode());
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        }
        unbindService(serviceConnection);
        Logger.d(LOG_TAG, "unbindService");
        if (context != null && darkModeObserver != null) {
            context.getContentResolver().unregisterContentObserver(darkModeObserver);
        }
        // The process is killed only when the app is not on top, the stored state is 1 or below
        // and the enterprise DB state is 1 or below. Example: a stored state 2, such as a running
        // download, returns here and keeps the process.
        if (this.context != null) {
            if (OtaCommonUtil.isOtaAppOnTop()) {
                Logger.d(LOG_TAG, "ota in front, so return!!");
                return;
            }
            if (state > 1) {
                return;
            }

            if (EnterpriseDbUtil.getOtaState(this.context) > 1) {
                return;
            }

            Logger.d(LOG_TAG, "Process.killProcess(Process.myPid())");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Only stores the intent. Since onResume reads getIntent, replacing it with an empty Intent is
     * how handled extras are consumed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(LOG_TAG, "onNewIntent");
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stay time in whole seconds since the last onResume; a pause 95,400 ms after resume
        // reports 95.
        final long stayTime = (System.currentTimeMillis() - this.resumedAt) / 1000L;

        // Reporting runs on its own thread, so the pause is not blocked by the statistics call.
        new Thread(() -> {
            EntryActivity.reportQuitMainPage(EntryActivity.this, stayTime);
        }).start();

        handler.removeMessages(1003);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG, "onResume");
        this.resumedAt = System.currentTimeMillis();
        // Rebuilds the page after a no-network fallback, a dark-mode change or hasUpdate status 4.
        if (refreshPending) {
            checkStateAndShowFragment();
        }

        Intent intent = getIntent();
        if (intent != null) {
            String jumpToDescriptionActivity = intent.getStringExtra("jumpToDescriptionActivity");
            // The intent is consumed before the busy page is posted, so the code below reads an
            // empty intent and only reports enter_from 1.
            if (!TextUtils.isEmpty(jumpToDescriptionActivity) && jumpToDescriptionActivity.equals("yes")) {
                onNewIntent(new Intent());
                postFragmentChange(busyFragment);
            }
        }

        intent = getIntent();
        int enterFrom = 1;
        String notify = null;
        if (intent != null) {
            String localFilePath = null;
            try {
                // local_file_uri is read first. Only when it is empty is local_file_path read,
                // together with request_from; "engineermode" gives type 1 and anything else 0.
                // Example: a path with request_from "engineermode" starts startLocalUpdate(1,
                // path).
                localFilePath = intent.getStringExtra("local_file_uri");
            } catch (Exception e) {
                Logger.d(LOG_TAG, "get local_file_uri error!");
            }
            int requestFrom = 0;
            if (TextUtils.isEmpty(localFilePath)) {
                try {
                    localFilePath = intent.getStringExtra("local_file_path");
                    requestFrom = TextUtils.equals(intent.getStringExtra("request_from"), "engineermode") ? 1 : 0;
                } catch (Exception e) {
                    Logger.d(LOG_TAG, "get local_file_path error!");
                    requestFrom = 0;
                }
            }
            Logger.d(LOG_TAG, "getExtraStringFromIntent local_file_uri = " + localFilePath);

            // This branch needs a virtual A/B device and a non-empty path. It consumes the intent,
            // so the update starts only once, and it skips the enter-page report.
            if (AbUpdateUtils.isVirtualAbEnabled()
                    && (localFilePath != null) && !localFilePath.isEmpty()) {
                startLocalUpdate(requestFrom, localFilePath);
                onNewIntent(new Intent());
            } else {
                String enterKey = intent.getStringExtra("enter_from");
                if (!TextUtils.isEmpty(enterKey)) {
                    // An entry from the version card is reported as enter_from 5 unless a button
                    // action below overrides it.
                    if (enterKey.equals("otaCard")) {
                        Logger.d(LOG_TAG, "enter ota from otaCard");
                        enterFrom = 5;
                    }
                }

                boolean cancelNotify = false;
                try {
                    notify = intent.getStringExtra("button_click");
                    cancelNotify = intent.getBooleanExtra("cancel_notify", false);
                } catch (Exception e) {
                    Logger.d(LOG_TAG, "get button_click error!");
                }
                // Clears both the update notification and the upgrade-invite notification when the
                // launcher asks for it.
                if (cancelNotify) {
                    NotificationHelper.getInstance(context).cancelNotification();
                    NotificationHelper.getInstance(context).cancelUpgradeInviteNotification();
                }

                if (notify != null) {
                    int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
                    Logger.w(LOG_TAG, "getExtraStringFromIntent notify=" + notify + ",state = " + state);
                    // Reports the notification answer with the stored reminder schedule (default
                    // "3,5,7,7,7") and the shown count. Install proceeds only when
                    // confirmInstallOrDownload returns true, and the entry is then recorded as
                    // notification_install.
                    if (notify.equals("install_from_notification")) {
                        String intervalSettingsStr = DefaultPrefStore.getInstance().getString(
                                "upgrade_install_notify_time_interval", "3,5,7,7,7");
                        int notifyCount = DefaultPrefStore.getInstance()
                                .getInt(0, "show_install_notify_count_dcs");
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("notification_type", String.valueOf(2));
                        params.put("frequency", intervalSettingsStr);
                        params.put("notify_cur_index", String.valueOf(notifyCount));
                        params.put("click_type", String.valueOf(4));
                        OtaReporter.reportInstallNotificationAnswered(this.context, params);
                        if (OtaCommonUtil.confirmInstallOrDownload(this.context, "notification_install")) {
                            NotificationHelper.getInstance(context).cancelNotification();
                            DefaultPrefStore.getInstance().putString("install_entry", "notification_install");
                            OtaReporter.reportGlobalDialogClick(this.context, "27", "notyfy_button");
                            prepareInstall();
                        }
                        enterFrom = 2;
                    } else if (notify.equals("download_stop")) {
                        pauseDownload();
                        enterFrom = 2;
                    } else if (notify.equals("download_retry")) {
                        // The clear_data_query_again flag chooses between querying again from
                        // scratch and retrying the same package.
                        if (DefaultPrefStore.getInstance().getBoolean("clear_data_query_again", false)) {
                            queryAgainClearData();
                        } else {
                            retryDownload("notifyManualDownloadInstall");
                        }
                        enterFrom = 2;
                    } else if (notify.equals("ab_update_retry")) {
                        queryAgainClearData();
                        enterFrom = 2;
                    } else if (notify.equals("ab_update_view_details")) {
                        NotificationHelper.getInstance(context).cancelNotification();
                        enterFrom = 2;
                    } else if (notify.equals("ab_update_low_memory_view_details")) {
                        NotificationHelper.getInstance(context).cancelNotification();
                        OtaDialogHelper.getInstance().showAlertById(20201217, context);
                        enterFrom = 2;
                    } else if (notify.equals("ab_start_install_immediately")) {
                        startAbUpdate();
                        enterFrom = 3;
                    } else if (notify.equals("install_from_dialog")) {
                        prepareInstall();
                        enterFrom = 3;
                    } else if (notify.equals("query_again_immediately")) {
                        queryAgainClearData();
                        enterFrom = 3;
                    } else if (notify.equals("none_start_install_immediately")) {
                        startInstall();
                        enterFrom = 3;
                    } else if (notify.equals("GOOGLE_UPGRADE_INVITE_ENTRY")) {
                        StringBuildHelper.logWithValue("Enter ota form google upgradeInvite and otaStates = ", state,
                                LOG_TAG);
                        // The invite entry installs when a package is ready, downloads when one is
                        // only available, and otherwise just logs; in every case it reports
                        // enter_from 6.
                        if (OtaStates.INSTALL_READY_STATES.contains(state)) {
                            prepareInstall();
                        } else if (OtaStates.UPDATE_AVAILABLE_STATES.contains(state)) {
                            startDownload("upgradeInviteManualDownloadInstall");
                        } else {
                            Logger.i(LOG_TAG, "No new ota version");
                        }
                        enterFrom = 6;
                    } else if (notify.equals("manualDownloadStart")) {
                        // The sender's enter_from_any replaces the computed value, with 2 as the
                        // default; the download report below is sent only for that notification
                        // entry with type notifyManualDownloadInstall.
                        enterFrom = intent.getIntExtra("enter_from_any", 2);
                        String downloadType = intent.getStringExtra("downloadType");
                        if (enterFrom == 2) {
                            DefaultPrefStore.getInstance().putString("shelf_download_entry", "notification_download");
                            if ("notifyManualDownloadInstall".equals(downloadType)) {
                                String intervalSettingsStr = DefaultPrefStore.getInstance().getString(
                                        "upgrade_download_notify_time_interval", "1,3,5,7,7,7");
                                int notifyCount = DefaultPrefStore.getInstance()
                                        .getInt(0, "show_download_notify_count_dcs");
                                ArrayMap<String, String> params = new ArrayMap<>();
                                params.put("notification_type", String.valueOf(2));
                                params.put("frequency", intervalSettingsStr);
                                params.put("notify_cur_index", String.valueOf(notifyCount));
                                params.put("click_type", String.valueOf(4));
                                OtaReporter.reportDownloadNotificationAnswered(this.context, params);
                            }
                        }
                        // Dispatch by stored state: 1 downloads after confirmation, 7 starts the
                        // A/B update, 3, 4 or 5 download after confirmation, and any other state
                        // does nothing.
                        if (state == 1) {
                            if (OtaCommonUtil.confirmInstallOrDownload(this.context, downloadType)) {
                                if (showTasteVersionInfo) {
                                    OtaReporter.reportGlobalDialogClick(this.context, "48", "tasteUpgradeNow");
                                } else {
                                    OtaReporter.reportGlobalDialogClick(this.context, "28", "uiview_button");
                                }
                                startDownload(downloadType);
                            }
                        } else if (state == 7) {
                            OtaReporter.reportGlobalDialogClick(this.context, "26", "notyfy_button");
                            startAbUpdate();
                        } else if (state == 3
                                || state == 4
                                || state == 5) {
                            if (OtaCommonUtil.confirmInstallOrDownload(this.context, downloadType)) {
                                OtaReporter.reportGlobalDialogClick(this.context, "26", "notyfy_button");
                                startDownload(downloadType);
                            }
                        }
                    }
                    // Consumes the intent, so returning to the activity does not repeat the
                    // action.
                    onNewIntent(new Intent());
                }
                // Every entry that does not go through the local-file branch is reported. Example:
                // opening from the version card with no button reports enter_from 5.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("enter_from", String.valueOf(enterFrom));
                map.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getInt(-1, "update_state")));
                map.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
                StringBuildHelper.logMap(map, new StringBuilder("report enter main page: "), "DcsUtil");
                StatisticsReporter.report(this.context, "ota_report", "enter_main_page", map);

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding happens only when there is no proxy, so a stop and start while connected does
        // not bind a second time; onDestroy does the single unbind.
        if (backWorkService == null) {
            bindOtaService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(LOG_TAG, "onStop");
        int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        // Leaving a taste view with the stored state at 1 or below drops the taste version and its
        // data. It also removes the extra, so a recreated activity does not re-enter taste mode,
        // and finishes.
        if (showTasteVersionInfo && state <= 1) {
            PersistentPrefStore.getInstance().remove("newTasteOtaVersion");
            deleteOtaUpdateData();
            getIntent().removeExtra("isTasteShowVerInfo");
            showTasteVersionInfo = false;
            finish();
        }
    }

    @Override
    public void applyScreenOrientation() {
        super.applyScreenOrientation();
        // The container is laid out again after the base class applies the new orientation.
        fragmentContainer.requestLayout();
    }

    public void startDownload(String downloadType) {
        Logger.i(LOG_TAG, "prepareDownload");
        // With network type 0 and state 1, 5 or 4 the method shows a toast and stops; with no
        // network in other states it continues to the checks below.
        if (ConditionChecker.getNetworkType(this) == 0) {
            int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
            if (1 == state
                    || 5 == state
                    || 4 == state) {
                Logger.d(LOG_TAG, "network is not OK!");
                Toast.makeText(this, 2131755383, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Under roaming a dialog is shown and the stored state is posted again, so the buttons
        // return to their state before the tap.
        if (OtaCommonUtil.isRoamingNetwork(context)) {
            Logger.d(LOG_TAG, "under roaming popup can not download dialog");
            OtaDialogHelper.getInstance().showRoamingDialog(context);
            //restore activity's state
            postUpdateState(DefaultPrefStore.getInstance().getInt(-1, "update_state"));
            return;
        }
        // Any result other than 1 from the space check shows the same alert used by
        // showDownloadLowMemory, and nothing is downloaded.
        if (1 == OtaStrategy.checkDownloadSpace(context)) {

            if (1 == ConditionChecker.getNetworkType(context)) {

                // This network type needs either ServerConfig.allowDownloadUnder2g or a mobile
                // class other than 1; otherwise the 2G dialog is shown and the state is restored.
                if (ServerConfig.allowDownloadUnder2g
                        || kotlin.reflect.p_2.getMobileNetworkClass(context) != 1) {

                    // Remaining bytes go into the title. Example: 3,000 MB total with 1,200 MB
                    // downloaded formats 1,800 MB.
                    long totalSize = DbHelper.getInstance().getTotalSize();
                    long haveSize = DbHelper.getInstance().getDownloadedSize();
                    String downloadTips = context.getResources().getString(2131755396);
                    downloadTips = String.format(downloadTips, (Object)
                            OtaCommonUtil.formatSize(context, (totalSize - haveSize)));
                    String positiveButtonStr = getString(2131755217);
                    String downloadSecondTip = null;
                    int cellularDownloadNotice = ServerConfig.cellularDownloadChoiceType;
                    LogMessageBuilder.logInt("download notice type = ", cellularDownloadNotice, LOG_TAG);
                    // cellularDownloadChoiceType replaces the texts. Type 1 sets a title and a
                    // message, type 2 appends a third line to the message, and type 3 replaces the
                    // title only, leaving the message null.
                    if (cellularDownloadNotice == 1) {
                        downloadTips = context.getString(2131755224);
                        downloadSecondTip = context.getString(2131755223);
                    } else if (cellularDownloadNotice == 2) {
                        downloadTips = context.getString(2131755224);
                        downloadSecondTip = context.getString(2131755223);
                        downloadSecondTip += "\n" + context.getString(2131755225);
                    } else if (cellularDownloadNotice == 3) {
                        downloadTips = context.getString(2131755045);
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(context, 2131820875);

                    // A previous confirmation is dismissed so only one is open; the field keeps
                    // the new dialog for the next call.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    builder.setTitle(downloadTips);
                    builder.setNegativeButton(2131755099, null);
                    builder.setMessage(downloadSecondTip);
                    // Only the positive button starts the download through
                    // ConfirmDownloadClickListener with this downloadType; the negative button
                    // just closes the dialog.
                    builder.setPositiveButton(positiveButtonStr, new ConfirmDownloadClickListener(this, downloadType));
                    builder.applyDefaultStyle();
                    dialog = builder.create();
                    dialog.show();
                    builder.refreshAfterShow();
                } else {
                    Logger.d(LOG_TAG, "popup 2G can not download dialog");
                    OtaDialogHelper.getInstance().show2GNetworkDialog(context);
                    //restore activity's state
                    postUpdateState(DefaultPrefStore.getInstance().getInt(-1, "update_state"));
                    return;
                }
            } else {
                // On other network types the download starts immediately with numeric type 1. The
                // single-choice dialog appears only when auto_download_network_type is 3 and the
                // choice type is not 3, and the download does not wait for it.
                int autoDownloadType = Settings.Global.getInt(context.getContentResolver(),
                        "auto_download_network_type", 1);
                int mode = ServerConfig.cellularDownloadChoiceType == 3 ? 1 : 0;
                if (autoDownloadType == 3 && mode == 0) {
                    OtaDialogHelper.getInstance().showSingleChoiceDialog(this.context);
                }
                realStartDownload(1, downloadType);
            }
        } else {
            OtaDialogHelper.getInstance().showAlertById(123476, context);
        }
    }

    public void prepareInstall() {
        EntryActivity context = this.context;
        if (context == null) {
            return;
        }
        // Every branch below overwrites the default. Code 2 means storage is not mounted, 3 means
        // no free space, 1 means low battery on a device without virtual A/B, and 4 means go
        // ahead. Local updates skip the space and battery checks.
        int result = FileManager.DEFAULT_MODE;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.d("OTAStrategy", "install condition:mounted failure");
            result = 2;
        } else if (!DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
            String otaBaseDir = FileManager.getOtaBaseDir();
            long dataFreeSpace;
            if (otaBaseDir != null && !otaBaseDir.equals("")) {
                dataFreeSpace = FileManager.getAvailableSize(otaBaseDir);
            } else {
                dataFreeSpace = FileManager.getAvailableSize(FileManager.getOtaBaseDir());
            }
            Logger.d("OTAStrategy", "needDataSpace: 0 dataFreeSpace: " + dataFreeSpace);
            // Only zero or negative free space blocks; no required size is compared.
            if (dataFreeSpace <= 0L) {
                result = 3;
            } else if (OtaStrategy.isBatteryLow(context) && !AbUpdateUtils.isVirtualAbEnabled()) {
                Logger.i("OTAStrategy", "ota low power, skip install");
                result = 1;
            } else {
                result = 4;
            }
        } else {
            result = 4;
        }
        // Go-ahead dispatch by stored state: 12 reboots to switch slot, 7 and 30 start the A/B
        // update, 6 and 32 install, 33 re-checks component packages or installs, and any other
        // state is only logged. handleWipeMode can stop the three update paths first.
        if (result == 4) {
            int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
            if (state == 12) {
                rebootToSwitchSlot();
            } else if (state == 7
                    || state == 30) {
                if (handleWipeMode(state)) {
                    return;
                }
                startAbUpdate();
            } else if (state == 6
                    || state == 32) {
                if (handleWipeMode(state)) {
                    return;
                }
                startInstall();
            } else if (state == 33) {

                String filePathOrUrl = DefaultPrefStore.getInstance().getString("local_pkg_uri");
                String fileName = OtaCommonUtil.getFileName(this.context, Uri.parse(filePathOrUrl));
                // A file name containing this marker restarts the local check with the stored URI
                // instead of installing.
                if (fileName.contains("oplus_component_local.zip")) {
                    startLocalUpdate(0, filePathOrUrl);
                } else {
                    if (handleWipeMode(state)) {
                        return;
                    }
                    startInstall();
                }
            } else {
                StringBuildHelper.logWithValue("prepareInstall, error state = ", state, LOG_TAG);
            }
        } else if (result == 3) {
            // The low-space alert depends on whether the device supports virtual A/B only.
            if (AbUpdateUtils.isVirtualAbOnly()) {
                OtaDialogHelper.getInstance().showAlertById(20201217, this.context);
            } else {
                OtaDialogHelper.getInstance().showAlertById(202008122, this.context);
            }
        } else if (result == 1) {
            OtaDialogHelper.getInstance().showLowBatteryDialog(this.context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (result == 2) {
            Toast.makeText(this.context, 2131755501, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Battery is checked first, even before the binder, so a low battery shows the dialog and
     * caches nothing. The rotating dialog is shown before the remote call.
     */
    public void rebootToSwitchSlot() {
        if (OtaStrategy.isBatteryLow(context)) {
            OtaDialogHelper.getInstance().showLowBatteryDialog(this.context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "rebootToSwitchSlot from activity");
                OtaDialogHelper.getInstance().showRotatingDialog(this.context);
                backWorkService.rebootToSwitchSlot();
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection operation");
            pendingCommands.put(0, "ab_update_reboot");
        }
    }

    /**
     * When bound, it first cancels and posts state 1 through stopCurrentTask, then downloads if
     * confirmation is skipped or the user confirms. When unbound it caches both the command and
     * the type.
     */
    public void retryDownload(String downloadType) {
        if (backWorkService != null) {
            stopCurrentTask();
            if (OtaCommonUtil.skipDownloadConfirm()) {
                startDownload(downloadType);
            } else if (OtaCommonUtil.confirmInstallOrDownload(this.context, downloadType)) {
                startDownload(downloadType);
            }
        } else {
            Logger.w(LOG_TAG, "retryDownload, mBackWorkService is null, so need wait connection operation over to download!");
            pendingCommands.put(0, "retry_download");
            pendingCommands.put(1, downloadType);
        }
    }

    /**
     * State 8 is posted only after the remote call returns, so a RemoteException leaves the
     * buttons as they were.
     */
    public void startAbUpdate() {
        if (backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "startABUpdate from activity");
                DefaultPrefStore.getInstance().putBoolean("have_manually_download", true);
                backWorkService.startABUpdate();
                postUpdateState(8);
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, e.getMessage());
            }
        } else {
            Logger.d(LOG_TAG, "mBackWorkService is null, so need wait connection operation");
            pendingCommands.put(0, "ab_update_start");
        }
    }

    /**
     * The numeric type is stored before the binder check, which is what the replay in
     * onServiceConnected relies on. Progress is unpaused and state 2 is posted even if the remote
     * call threw.
     */
    public void realStartDownload(int download, String downloadType) {
        this.downloadType = download;
        if (backWorkService != null) {
            try {
                Logger.i(LOG_TAG, "real start download");
                DefaultPrefStore.getInstance().putBoolean("have_manually_download", true);
                backWorkService.startDownload(download, downloadType);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, " " + e);
            }
            downloadPaused.set(false);
            postUpdateState(2);
        } else {
            Logger.w(LOG_TAG, "mBackWorkService is null, so need wait connection operation over to download!");
            pendingCommands.put(0, "download");
            pendingCommands.put(1, downloadType);
        }
    }

    // The busy page's actions.

    private boolean versionDetailShow = false;

    /**
     * Each of these forwards to the method named in its body, so its behaviour, including caching
     * while unbound, is that method's.
     */
    public void startCheckUpdate() {
        checkNetworkState();
    }

    public void showNoWifi() {
        showNoWifiFragment();
    }

    public void clearDownload() {
        stopCurrentTask();
    }

    public void queryUpdateAgain() {
        queryAgainClearData();
    }

    public void redownload(String downloadType) {
        retryDownload(downloadType);
    }

    public void startInstallRetry() {
        prepareInstall();
    }

    public void handleDownloadingClick() {
        pauseDownload();
    }

    public void showHighLight() {
        openUpgradeGuide();
    }

    public void showLoadFailed() {
        if (busyFragment != null && busyFragment.isAdded()) {
            busyFragment.showLoadingError();
        }
    }

    /**
     * The argument does not change what happens; only the orientation and layout pass run.
     */
    public void updateScreenLayout(boolean reloadPage) {
        applyScreenOrientation();
    }

    /** Keeps whether the busy page's version details panel is open, as FragmentBusy reports it. */
    public void setVersionDetailShow(boolean show) {
        versionDetailShow = show;
    }

    public void enterFullScreenMode() {
        applyImmersiveMode();
    }

    /** Lays the page out again for the full-screen window. */
    public void applyFullScreen() {
        applyScreenOrientation();
    }

    /** Leaves the full-screen mode set by applyImmersiveMode. */
    public void exitFullScreenMode() {
        // Resetting visibility to LAYOUT_STABLE alone drops every immersive flag set by
        // applyImmersiveMode; the transparent navigation colour and the system-bar background flag
        // stay as they were.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appBarLayout.setVisibility(View.VISIBLE);
    }

    /** Dark navigation bar icons, for a light page. */
    public void showNavigationBar() {
        View decor = getWindow().getDecorView();
        // ORs in one bit, so the other visibility flags set earlier are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /** Light navigation bar icons, for a dark page. */
    public void hideNavigationBar() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /**
     * The binder stub the service calls back. Its methods run on a binder thread, so every UI
     * effect goes through dispatchUpdateState (a handler post), showFragment (a uiHandler post) or
     * an explicit post. Most callbacks simply map to a state code for the busy or local page.
     */
    final class EntryStatusObserver extends IStatusObserver.Stub {

        {
            EntryStatusObserver.this.attachInterface(
                    EntryStatusObserver.this,
                    "com.oplus.ota.service.IStatusObserver");
        }

        EntryStatusObserver() {
        }

        @Override
        public void updateDownloadProgress() {
            // After a manual pause the callback sleeps 500 ms on the binder thread and reads the
            // stored state. If it is not 2, the progress is dropped; if it is 2, the service
            // resumed on its own, so the flag is cleared and progress continues.
            if (downloadPaused.get()) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Logger.d(LOG_TAG, e.getMessage());
                }
                if (DefaultPrefStore.getInstance().getInt(-1, "update_state") != 2) {
                    Logger.w(LOG_TAG, "already manu stopped download, do not update progress any more.");
                    return;
                }
                Logger.w(LOG_TAG,
                        "manual stopped download before, but the 8 hours comes, so it has begin downloading!");
                downloadPaused.set(false);
            }
            EntryActivity.dispatchUpdateState(EntryActivity.this, 2);
        }

        @Override
        public void changeLoadingFragment() {
            Logger.d(LOG_TAG, "changeLoadingFragment: ");
            EntryActivity.showFragment(EntryActivity.this, loadingFragment);
        }

        @Override
        public void downLoadFinished(boolean success) {
            // The success flag is not read; both outcomes post state 3.
            EntryActivity.dispatchUpdateState(EntryActivity.this, 3);
        }

        @Override
        public void localPackageMatched() {
            Logger.d(LOG_TAG, "localPackageMatched: ");
            // Clearing the pending flag lets hasUpdate handle online results again once the local
            // page is shown.
            EntryActivity.clearLocalUpdatePending(EntryActivity.this);
            EntryActivity.showFragment(EntryActivity.this, getLocalUpdateFragment(EntryActivity.this));
        }

        @Override
        public void hasUpdate(int status) {
            StringBuildHelper.logWithValue("hasUpdate=", status, LOG_TAG);
            // A callback arriving after the activity has started finishing does nothing.
            if (EntryActivity.this.isFinishing() || EntryActivity.this.isDestroyed()) {
                Logger.d(LOG_TAG, "the activity is recoveryed, don`t handle this");
                return;
            }
            getUiHandler(EntryActivity.this).removeMessages(1000);
            getUiHandler(EntryActivity.this).removeMessages(1001);
            int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
            // In local mode, online results are ignored unless the stored state is -1 or 0.
            if ((DefaultPrefStore.getInstance().getBoolean("is_local_update", false)
                    || EntryActivity.isLocalUpdateStarted(EntryActivity.this))
                    && state != -1
                    && state != 0) {
                Logger.d(LOG_TAG, "local update do not response on-line OTA results");
                return;
            }
            // Status handling: 1 and 4 record a higher version and send 1002, with 4 also setting
            // refreshPending and dismissing the dialog. -1 and 2 send 1002, -2 shows the
            // no-network page, 0 only dismisses the dialog, and 3 picks busy or no-network from
            // live connectivity. Any other value only cancels the timers.
            if (1 == status) {
                DefaultPrefStore.getInstance().putBoolean("has_higher_version", true);
                getUiHandler(EntryActivity.this).sendEmptyMessage(1002);

            } else if (-2 == status) {
                EntryActivity.showFragment(EntryActivity.this, noWifiFragment);

            } else if (status == 0) {
                OtaDialogHelper.getInstance().dismissRotatingDialog();

            } else if (-1 == status) {
                getUiHandler(EntryActivity.this).sendEmptyMessage(1002);

            } else if (2 == status) {
                getUiHandler(EntryActivity.this).sendEmptyMessage(1002);

            } else if (3 == status) {
                if (ConditionChecker.isNetworkAvailable(getContext(EntryActivity.this))) {
                    EntryActivity.showFragment(EntryActivity.this, busyFragment);
                } else {
                    EntryActivity.showFragment(EntryActivity.this, noWifiFragment);
                }
            } else if (4 == status) {
                markRefreshPending();
                OtaDialogHelper.getInstance().dismissRotatingDialog();
                DefaultPrefStore.getInstance().putBoolean("has_higher_version", true);
                getUiHandler(EntryActivity.this).sendEmptyMessage(1002);
            }

        }

        @Override
        public void abUpdateError(int errorCode) {
            Logger.d(LOG_TAG, "abUpdateError: " + errorCode);
            // The rotating dialog from startInstall or rebootToSwitchSlot is dismissed before
            // state 10 is posted.
            OtaDialogHelper.getInstance().dismissRotatingDialog();
            EntryActivity.dispatchUpdateState(EntryActivity.this, 10);
        }

        @Override
        public void showVerifyResult(int what, int reason) {
            Logger.d(LOG_TAG, "show verify result what: " + what + " reason: " + reason);
            // The code and reason go to UiHandler unchanged. Example: what 7002 with reason 7000
            // dismisses the dialog and then re-sends 7000, which shows its alert.
            Message message = getUiHandler(EntryActivity.this).obtainMessage(what);
            Bundle bundle = new Bundle();
            bundle.putInt("reason", reason);
            message.setData(bundle);
            getUiHandler(EntryActivity.this).sendMessage(message);
        }

        @Override
        public void localUpdateFailed(int errorCode) {
            Logger.d(LOG_TAG, "localUpdateFailed: ");
            clearLocalUpdatePending(EntryActivity.this);
            OtaDialogHelper.getInstance().dismissRotatingDialog();
            EntryActivity.showFragment(EntryActivity.this, getLocalUpdateFragment(EntryActivity.this));
            // Toasts only for the codes allowed by toastVerifyError.
            EntryActivity.toastVerifyError(EntryActivity.this, errorCode);
        }

        @Override
        public void abUpdateWaiting() {
            Logger.d(LOG_TAG, "abUpdateWaiting: ");
            EntryActivity.dispatchUpdateState(EntryActivity.this, 7);
        }

        @Override
        public void showDownloadLowMemory() {
            Logger.d(LOG_TAG, "showDownloadLowMemory: ");
            EntryActivity.showFragment(EntryActivity.this, busyFragment);
            // The alert is posted after the page change, so it appears over the busy page.
            getUiHandler(EntryActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    OtaDialogHelper.getInstance().showAlertById(123476,
                            getContext(EntryActivity.this));
                }
            });
        }

        @Override
        public void downloadPause(int reason) {
            StringBuildHelper.logWithValue("downloadPause reason = ", reason, LOG_TAG);

            // Reasons -8, -6 and -7 add a toast. Reason -5 then posts state 4, and every other
            // reason posts 5.
            if (reason == -8
                    || reason == -6
                    || reason == -7) {

                getUiHandler(EntryActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(EntryActivity.this), getContext(EntryActivity.this)
                                .getString(2131755542), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (reason == -5) {
                EntryActivity.dispatchUpdateState(EntryActivity.this, 4);
            } else {
                EntryActivity.dispatchUpdateState(EntryActivity.this, 5);
            }
        }

        @Override
        public void updateLoading() {
            Logger.d(LOG_TAG, "updateLoading");
            EntryActivity.dispatchUpdateState(EntryActivity.this, 8);
        }

        @Override
        public void abUpdateFinalizing(float progress) {
            EntryActivity.dispatchUpdateState(EntryActivity.this, 11);
        }

        @Override
        public void abUpdateSuccess() {
            Logger.d(LOG_TAG, "abUpdateSuccess: ");
            EntryActivity.dispatchUpdateState(EntryActivity.this, 12);
        }

        @Override
        public void abUpdateLowMemory() {
            Logger.d(LOG_TAG, "abUpdateLowMemory: ");
            // The low-memory alert appears over the page that matches the current mode.
            boolean isLocalUpdate = DefaultPrefStore.getInstance().getBoolean("is_local_update", false);
            if (isLocalUpdate) {
                EntryActivity.showFragment(EntryActivity.this, localUpdateFragment);
            } else {
                EntryActivity.showFragment(EntryActivity.this, busyFragment);
            }
            getUiHandler(EntryActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    OtaDialogHelper.getInstance().showAlertById(20201217,
                            getContext(EntryActivity.this));
                }
            });
        }

        @Override
        public void abUpdateVerifying(float progress) {
            EntryActivity.dispatchUpdateState(EntryActivity.this, 34);
        }

        public void downloadCompleted() {
            EntryActivity.dispatchUpdateState(EntryActivity.this, 3);
        }

        @Override
        public void abUpdateProgress(float progress) {
            EntryActivity.dispatchUpdateState(EntryActivity.this, 9);
        }

        public void verifyFinished(boolean result) {
            EntryActivity.dispatchUpdateState(EntryActivity.this, 6);
        }

        @Override
        public void showUpdateLowPower() {
            Logger.d(LOG_TAG, "showUpdateLowPower");
            // State 32 is posted before the dialog, so the page shows the waiting-for-power
            // buttons behind it.
            EntryActivity.dispatchUpdateState(EntryActivity.this, 32);
            getUiHandler(EntryActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    OtaDialogHelper.getInstance().showLowBatteryDialog(
                            getContext(EntryActivity.this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }

        @Override
        public void refreshUIBystate() {
            // checkStateAndShowFragment posts its own fragment change, so the page switch happens
            // two posts later.
            getUiHandler(EntryActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    EntryActivity.showInitialFragment(EntryActivity.this);
                }
            });
        }

        @Override
        public void downloadFailed() {
            Logger.d(LOG_TAG, "downloadFailed: ");
            EntryActivity.dispatchUpdateState(EntryActivity.this, 5);
        }

        @Override
        public void downloadError() {
            Logger.d(LOG_TAG, "downloadError: ");
            EntryActivity.dispatchUpdateState(EntryActivity.this, 5);
        }

        @Override
        public void downloadTasteLimitFailed() {
            Logger.d(LOG_TAG, "downloadTasteLimitFailed: ");
            OtaDialogHelper.getInstance().dismissRotatingDialog();
            EntryActivity.showFragment(EntryActivity.this, busyFragment);
        }

        @Override
        public void localUpdateForbid(int reason) {
            Logger.d(LOG_TAG, "localUpdateForbid: " + reason);
            // A forbidden local update goes through the same path as a failed one, with the reason
            // as the error code.
            localUpdateFailed(reason);
        }

        @Override
        public void noneAbUpdateLowMemory() {
            Logger.d(LOG_TAG, "noneAbUpdateLowMemory: ");
            // Unlike the other callbacks, the page change and the alert both run inside one post.
            getUiHandler(EntryActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    EntryActivity.showFragment(EntryActivity.this, getLocalUpdateFragment(EntryActivity.this));
                    OtaDialogHelper.getInstance().showAlertById(202008122, getContext(EntryActivity.this));
                }
            });
        }
    }

    /**
     * Outside test mode (test flag not 1) only codes -37 and -124 get a toast; in test mode every
     * code in the table does. Codes missing from the table give an empty message, which is logged
     * but not toasted. Example: -12 returns at once normally, and in test mode toasts
     * NOT_MATCH_NUMBER_VERSION.
     */
    static void toastVerifyError(EntryActivity context, int command) {
        List<Integer> errorCodesTobeShow = Arrays.asList(new Integer[]{-37, -124});
        if (!errorCodesTobeShow.contains(command) && (OtaCommonUtil.getOtaTestFlag() != 1)) {
            return;
        }
        String msg;
        switch (command) {
            case -124:
                msg = "The dm-verity is disable. Please check fastboot unlock status";
                break;
            case -43:
                msg = "NOT_MATCH_COMPONENT_NAME";
                break;
            case -37:
                msg = "The build type is mismatched. Please check the updated package";
                break;
            case -35:
                msg = "METADATA_NOT_EXIST";
                break;
            case -34:
                msg = "OTA_TYPE_NOT_EXIST";
                break;
            case -24:
                msg = "NOT_MATCH_SECURITY_PATCH_VENDOR";
                break;
            case -23:
                msg = "NOT_MATCH_SECURITY_PATCH";
                break;
            case -8:
                msg = "FILE_NOT_EXIST";
                break;
            case -7:
                msg = "READ_EXCEPTION";
                break;
            case -6:
                msg = "NOT_INSTALL_PKG";
                break;
            case -135:
                msg = "METADATA_LINES_NOT_EXIST";
                break;
            case -134:
                msg = "SUB_FILE_LIST_NOT_EXIST";
                break;
            case -133:
                msg = "ZIP_FILE_NOT_EXIST";
                break;
            case -132:
                msg = "SUB_FILES_NOT_EXIST";
                break;
            case -131:
                msg = "SIGN_TXT_NOT_EXIST";
                break;
            case -130:
                msg = "DOWNGRADE_TXT_NOT_EXIST";
                break;
            case -13:
                msg = "NOT_MATCH_PREFIX";
                break;
            case -12:
                msg = "NOT_MATCH_NUMBER_VERSION";
                break;
            case -11:
                msg = "NOT_MATCH_NV";
                break;
            case -10:
                msg = "NOT_MATCH_PRODUCT_NAME";
                break;
            default:
                msg = "";
                break;
        }

        if (!msg.isEmpty()) {
            // Posted to the activity's handler because callers run on binder threads.
            context.handler.post(new VerifyErrorToast(context, msg));
        }

        Logger.d(LOG_TAG, "toastVerifyError:".concat(msg));
    }

}
