/*
 * Hosts the enterprise system-update page. It switches between a download page, a loading page, a
 * message page and a clear-data page, and it forwards user actions (query, download, pause,
 * cancel, install, retry) to the application's enterprise service over a remote interface. Service
 * callbacks return along two paths: some post a state code to the handler, which picks the page or
 * a dialog, and the others go through notifyState, which posts a code to the registered status
 * listeners. A background network check feeds its result into the same handler as a message code.
 * The observer is registered in onResume and before most service calls, and it is unregistered in
 * onPause; onCreate must run first because it builds the fragments and views that the rest relies
 * on.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ota.AbUpdateUtils;
import theme.ColorResolver;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.ota.R;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.enterprise.IObserver;
import com.oplus.util.OplusNetworkUtil;
import app.enterprise.db.EnterpriseDbUtil;
import app.dispatch.AlertDialogBuilder;
import ota.dialog2.OtaDialogHelper;
import ota.dialog2.StatusBarHelper;
import status.StatusListener;
import notice.NoticeDialogHelper;
import ota.enterprise.EnterpriseNotificationHelper;
import enterprise.report.EnterpriseReportUtil;
import app.download.ui.DownloadFragment;
import app.download.ui.IdleFragment;
import app.download.ui.LoadingFragment;
import app.download.ui.NoWifiFragment;
import app.upgrade.UpgradeCodeUtil;
import ota.util.ConditionChecker;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class EnterpriseDownloadActivity extends EnterpriseBaseActivity {
    protected static final String TAG = "EnterpriseDownloadActivity";

    /**
     * Stored update states that need a network check. onResume shows the loading page for them,
     * and the handler's network-result cases act only when the stored state is in this list.
     */
    private static final ArrayList<Integer> sNetworkErrorCodes = new ArrayList<Integer>();
    /**
     * Message strings indexed by the network-check result code 0 to 3 that the handler receives.
     * showMessageFragment reads entry what, so a result of 2 selects the third string and also
     * sets need_login.
     */
    private static final int[] sMessageNeedStrings = {
        R.string.storage_not_enough_str,
        R.string.mobile_and_wlan_network_not_connect_str,
        R.string.system_update_connection_timeout_message,
        R.string.battery_notenough_str
    };
    /**
     * Self-reference assigned in onCreate and null before that, so helpers that read it must run
     * after onCreate.
     */
    private EnterpriseDownloadActivity mActivity;
    private ScrollView scrollView = null;
    private AppBarLayout mAppBarLayout;
    private COUIToolbar mToolbar;
    private DownloadFragment mainFragment;
    private LoadingFragment retryFragment;
    private NoWifiFragment messageFragment;
    private IdleFragment clearFragment;
    /**
     * Read from the OccupyScreen intent extra in onCreate. When true, startQueryUpdate sends
     * 000000 instead of the stored upgrade code.
     */
    private boolean mIsOccupyScreen = false;
    public int pendingState;

    static {
        sNetworkErrorCodes.add(-1);
        sNetworkErrorCodes.add(0);
        sNetworkErrorCodes.add(14);
        sNetworkErrorCodes.add(15);
        sNetworkErrorCodes.add(16);
    }

    /**
     * A single observer instance is passed on every register call, so the service receives the
     * same object each time.
     */
    private IObserver mUpdateObserver;

    /**
     * Bound to the looper of the thread that constructs the activity. It serializes page changes,
     * dialog work and listener notifications that come from other threads.
     */
    private Handler mHandler;
    /**
     * Receivers of notifyState codes; onCreate adds only the download fragment. The list is
     * iterated inside runnables posted to the handler.
     */
    private LinkedList<StatusListener> mStateChangeListeners;

    public EnterpriseDownloadActivity() {
        mHandler = new ActivityHandler(this);
        mUpdateObserver = new UpdateObserver();
        mStateChangeListeners = new LinkedList<StatusListener>();
    }

    /**
     * Registers the observer before the query so the result comes back to this activity. When the
     * service is not yet available it only logs.
     */
    static void startQueryUpdate(EnterpriseDownloadActivity activity) {
        if (((OTAApplication) activity.getApplication()).getEnterpriseService() != null) {
            try {
                Logger.i(TAG, "startQueryUpdate from activity");
                String upgradeCode = UpgradeCodeUtil.getUpgradeCode(
                        activity.mActivity, "");
                // Any code that is not exactly six characters, or any code while the screen is
                // occupied, becomes 000000. Example: a stored 12345, or the default empty string,
                // gives 000000; a stored 123456 with OccupyScreen false is sent unchanged.
                upgradeCode = (activity.mIsOccupyScreen || upgradeCode.length() != 6)
                                ? "000000"
                                : upgradeCode;
                ((OTAApplication) activity.getApplication()).getEnterpriseService()
                        .registerUpdateObserver(
                                activity.mUpdateObserver);
                ((OTAApplication) activity.getApplication()).getEnterpriseService().startQueryUpdate(upgradeCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "Enterprise Service in null");
        }
    }

    /**
     * Shows the message page only if it is not already added, so a repeated network result does
     * not reset its arguments. what must be 0 to 3 to index sMessageNeedStrings.
     */
    static void showMessageFragment(
            EnterpriseDownloadActivity activity, int what) {
        if (!activity.messageFragment.isAdded()) {
            Bundle data = new Bundle();
            data.putInt("showStringId", sMessageNeedStrings[what]);
            if (2 == what) {
                data.putBoolean("need_login", true);
            }
            activity.messageFragment.setArguments(data);
            activity.changeFragment(activity.messageFragment);
        }
    }

    /**
     * Static entry that starts a download with network type 0 and skips the network-type choice in
     * prepareDownload.
     */
    static void startDownloadNow(EnterpriseDownloadActivity activity) {
        activity.startDownload(0);
    }

    /**
     * Static access to views assigned in onCreate; both getters return null before then.
     */
    static AppBarLayout getAppBarLayout(EnterpriseDownloadActivity activity) {
        return activity.mAppBarLayout;
    }

    static ScrollView getScrollView(EnterpriseDownloadActivity activity) {
        return activity.scrollView;
    }

    /**
     * Handles every state and result code as a message on the activity's thread. It holds the
     * activity weakly so queued or delayed messages, such as the 15-second clear-data fallback, do
     * not keep a finished activity alive; messages that arrive after collection are dropped.
     */
    static final class ActivityHandler extends Handler {
        WeakReference<EnterpriseDownloadActivity> mActivityRef;

        ActivityHandler(EnterpriseDownloadActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnterpriseDownloadActivity activity = mActivityRef.get();
            if (activity == null) {
                Logger.d(TAG, "weak get is null!");
                return;
            }
            // The stored update state is read for every message, but only the network-result cases
            // use it.
            int state = EnterpriseDbUtil.getUpdateState(activity);
            switch (msg.what) {
                // -1 is the network-check result when no health-check URL exists. It triggers a
                // fresh query only while the stored state still needs one.
                case -1:
                    if (getNetworkErrorCodes().contains(state)) {
                        startQueryUpdate(activity);
                    }
                    break;
                // Network-check results 0 to 3 show the matching message while the stored state is
                // in sNetworkErrorCodes, and otherwise go to the download page. Example: result 1
                // with stored state 14 shows the second message string; with stored state 3 it
                // shows the download page.
                case 0:
                case 1:
                case 2:
                case 3:
                    if (getNetworkErrorCodes().contains(state)) {
                        showMessageFragment(activity, msg.what);
                    } else {
                        showFragment(activity, activity.mainFragment);
                    }
                    break;
                // Codes from 1001 upward are service states posted by the observer. 1001 and 1004
                // to 1006 show the clear-data page, and 1002 and 1003 show the download page.
                case 1001:
                    showFragment(activity, activity.clearFragment);
                    break;
                case 1002:
                case 1003:
                    showFragment(activity, activity.mainFragment);
                    break;
                case 1004:
                case 1005:
                    showFragment(activity, activity.clearFragment);
                    break;
                case 1006:
                    showFragment(activity, activity.clearFragment);
                    break;
                // The rotating dialog opened by resumeDownload or checkUpdateStatus is dismissed
                // before each result dialog or toast, so it does not stay under the result.
                case 1008:
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    activity.showDownloadErrorDialog();
                    break;
                case 1009:
                    showFragment(activity, activity.mainFragment);
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    Toast.makeText(activity, R.string.install_in_call_toast,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1011:
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    activity.showNetworkErrorDialog();
                    break;
                case 1012:
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    activity.showUpdateFailedDialog();
                    break;
                case 1016:
                    showFragment(activity, activity.mainFragment);
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    // Notice dialog kind 2; kind 1 is shown by onDestroy2 and by onResume's
                    // notification-click path.
                    NoticeDialogHelper.getInstance().showDialog(2, activity);
                    break;
                case 10010:
                    showFragment(activity, activity.mainFragment);
                    OtaDialogHelper.getInstance().dismissRotatingDialog();
                    Toast.makeText(activity, R.string.battery_notenough_str,
                            Toast.LENGTH_SHORT).show();
                    break;
                // 100001 is the delayed fallback scheduled in onResume and cancelled by
                // onStateChanged.
                case 100001:
                    showClearDataFragment(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static entry to notifyState for callers that hold only the activity.
     */
    static void dispatchState(EnterpriseDownloadActivity activity, int state) {
        activity.notifyState(state);
    }

    static ArrayList<Integer> getNetworkErrorCodes() {
        return sNetworkErrorCodes;
    }

    /**
     * Replaces the container content with the fragment unless it is already added. In that case it
     * only calls refreshState on the download page, if that page is added. Exceptions from the
     * transaction are printed and swallowed, which leaves the current page as it was.
     */
    private void changeFragment(Fragment fragment) {
        try {
            if (!fragment.isAdded()) {
                Logger.d(TAG, "try to changeFragment ...." + fragment.toString());
                FragmentTransaction fragmentManager =
                        getSupportFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.container, fragment);
                fragmentManager.show(fragment);
                fragmentManager.commit();
            } else {
                if (mainFragment.isAdded()) {
                    mainFragment.refreshState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts instead of calling directly because callers include observer callbacks that may run
     * off the main thread. Listeners therefore run on the handler's thread, in list order, after
     * the caller returns. The state value is captured when posted, so two quick calls deliver both
     * codes in order.
     */
    private void notifyState(int state) {
        Logger.verbose(TAG, "notifyState " + state);
        if (!mStateChangeListeners.isEmpty()) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener listener : mStateChangeListeners) {
                                listener.onStatusChanged(state);
                            }
                        }
                    });
        } else {
            Logger.d(TAG, "mStateChangeListeners.isEmpty()");
        }
    }

    /**
     * Registers the observer before asking the service to download so progress callbacks reach
     * this activity, then pushes state 2 to listeners at once instead of waiting for the service.
     * A RemoteException skips the state push.
     */
    private void startDownload(int networkType) {
        if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
            try {
                Logger.i(TAG, "real start download");
                ((OTAApplication) getApplication()).getEnterpriseService().registerUpdateObserver(mUpdateObserver);
                ((OTAApplication) getApplication()).getEnterpriseService().startDownload(networkType);
                notifyState(2);
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.error(TAG, " " + e);
            }
        } else {
            Logger.i(TAG, "Enterprise Service in null");
        }
    }

    /**
     * Calls the service's cancelDownload and pushes state 1; unlike the other actions it does not
     * register the observer first.
     */
    public final void stopUpdate() {
        if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
            try {
                ((OTAApplication) getApplication()).getEnterpriseService().cancelDownload();
                notifyState(1);
            } catch (RemoteException e) {
                Logger.error(TAG, " " + e);
            }
        } else {
            Logger.i(TAG, "Enterprise Service in null");
        }
    }

    /**
     * Runs the network check on a background thread, and the result arrives at the handler as a
     * message code. Each call creates a new task because an AsyncTask instance can execute only
     * once.
     */
    public final void queryNetworkState() {
        NetworkStateTask networkStateTask = new NetworkStateTask(mHandler);
        networkStateTask.execute();
    }

    /**
     * Shows the loading page and asks this app's own service to rerun the clear-data query;
     * setPackage keeps the intent inside this package. It then swaps the stored intent for an
     * empty one so flags read in onResume, such as query_again_immediately, are not acted on
     * again.
     */
    public final void restartClearDataQuery() {
        changeFragment(retryFragment);
        Intent intent = new Intent("oplus.intent.ota.enterprise.CLEAR_DATA_QUERY_AGAIN");
        intent.setPackage(getPackageName());
        startService(intent);
        Intent intentUi = new Intent();
        onNewIntent(intentUi);
    }

    /**
     * Calls the service's pauseDownload and pushes state 4, the same code that onProgress gives
     * for reason -5.
     */
    public final void cancelDownload() {
        if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
            try {
                ((OTAApplication) getApplication()).getEnterpriseService().pauseDownload();
                notifyState(4);
            } catch (RemoteException e) {
                Logger.error(TAG, " " + e);
            }
        } else {
            Logger.i(TAG, "Enterprise Service in null");
        }
    }

    /**
     * Chooses by network type. Type 0 blocks with a toast only when the stored state is 1, 4 or 5,
     * and otherwise returns with no action. Type 1 asks the user through a dialog whose buttons
     * are handled by the two cellular listeners. Type 2 starts the download with network type 1
     * directly.
     */
    public final void prepareDownload() {
        Logger.i(TAG, "prepareDownload");
        int networkState = ConditionChecker.getNetworkType(mActivity);
        if (0 == networkState) {
            int updateState =
                    EnterpriseDbUtil.getUpdateState(mActivity);
            if (1 == updateState
                    || 5 == updateState
                    || 4 == updateState) {
                Logger.d(TAG, "network is not OK!");
                Toast.makeText(this, R.string.network_is_not_ok_to_download, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } else if (1 == networkState) {
            AlertDialogBuilder builder =
                    OtaDialogHelper.createBuilder(mActivity);
            builder.setTitle(R.string.check_data_download_message);
            builder.setPositiveButton(R.string.need_wifi_network_str, new CellularConfirmListener(this));
            builder.setNegativeButton(R.string.allow_cellular_download, new CellularDeclineListener(this));
            TextView button = builder.show().getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(mActivity.getResources().getColor(R.color.dialog_red_color));
            }
        } else if (2 == networkState) {
            startDownload(1);
        }
    }

    /**
     * Error dialog whose button relaunches this activity with query_again_immediately set, so
     * onResume runs the network check again. The network-error and install-failed dialogs below
     * use the same relaunch.
     */
    public final void showDownloadErrorDialog() {
        AlertDialogBuilder builder =
                new AlertDialogBuilder(mActivity, R.style.COUIAlertDialog);
        builder.setTitle(R.string.system_update_other_error);
        builder.setPositiveButton(R.string.understood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mActivity,
                        EnterpriseDownloadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("query_again_immediately", true);
                mActivity.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the rotating dialog first, then registers the observer and asks the service to reboot
     * into install. The handler dismisses the dialog when a result code such as 1008, 1009, 1011,
     * 1012, 1016 or 10010 arrives.
     */
    public final void resumeDownload() {
        if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
            try {
                OtaDialogHelper.getInstance().showRotatingDialog(
                        mActivity);
                ((OTAApplication) getApplication()).getEnterpriseService().registerUpdateObserver(mUpdateObserver);
                ((OTAApplication) getApplication()).getEnterpriseService().rebootToInstall();
            } catch (RemoteException e) {
                Logger.error(TAG, " " + e);
            }
        } else {
            Logger.d(TAG, "Enterprise Service in null");
        }
    }

    /**
     * On virtual A/B devices it pushes state 8 and asks the service to retry install, with no
     * rotating dialog. Otherwise it shows the rotating dialog, pushes the stored state to
     * listeners again and starts install with argument false.
     */
    public final void checkUpdateStatus() {
        if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
            try {
                ((OTAApplication) getApplication()).getEnterpriseService().registerUpdateObserver(mUpdateObserver);
                if (AbUpdateUtils.isVirtualAbEnabled()) {
                    notifyState(8);
                    ((OTAApplication) getApplication()).getEnterpriseService().retryInstall();
                } else {
                    OtaDialogHelper.getInstance().showRotatingDialog(
                            mActivity);
                    notifyState(EnterpriseDbUtil.getUpdateState(mActivity));
                    ((OTAApplication) getApplication()).getEnterpriseService().startInstall(false);
                }
            } catch (RemoteException e) {
                Logger.error(TAG, " " + e);
            }
        } else {
            Logger.d(TAG, "Enterprise Service in null");
        }
    }

    /**
     * Shown when onDownloadError reports 1013. The confirm button opens the activity registered
     * for the action string, with the extras set below, and the cancel button only dismisses.
     */
    public final void showStorageMonitorDialog() {
        AlertDialogBuilder builder =
                new AlertDialogBuilder(mActivity, R.style.COUIAlertDialog);
        builder.setTitle(R.string.storage_monitor_content);
        builder.setPositiveButton(
                R.string.storage_monitor_content_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                "oplus.intent.action.CLEAR_MAIN_ACTIVITY");
                        intent.putExtra("enter_from", "StorageMonitor");
                        intent.putExtra("DEEP_CLEAN", 2);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.storage_monitor_content_cancel, new DismissClickListener());
        builder.show();
    }

    /**
     * Same relaunch-and-requery button as showDownloadErrorDialog, shown for handler code 1011.
     */
    public final void showNetworkErrorDialog() {
        AlertDialogBuilder builder =
                new AlertDialogBuilder(mActivity, R.style.COUIAlertDialog);
        builder.setTitle(R.string.system_update_conn_error);
        builder.setPositiveButton(R.string.understood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mActivity,
                        EnterpriseDownloadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("query_again_immediately", true);
                mActivity.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same relaunch-and-requery button, shown for handler code 1012.
     */
    public final void showUpdateFailedDialog() {
        AlertDialogBuilder builder =
                new AlertDialogBuilder(mActivity, R.style.COUIAlertDialog);
        builder.setTitle(R.string.system_update_install_failed);
        builder.setPositiveButton(R.string.understood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mActivity,
                        EnterpriseDownloadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("query_again_immediately", true);
                mActivity.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Static wrapper around changeFragment used by the handler.
     */
    static void showFragment(EnterpriseDownloadActivity activity, Fragment fragment) {
        activity.changeFragment(fragment);
    }

    /**
     * Fallback for message 100001. It switches to the clear-data page only while the loading page
     * is still added, so a page chosen in the meantime is kept.
     */
    static void showClearDataFragment(EnterpriseDownloadActivity activity) {
        if (activity.clearFragment == null) {
            activity.clearFragment = new IdleFragment();
        }
        if (activity.retryFragment.isAdded()) {
            activity.changeFragment(activity.clearFragment);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_download);
        mActivity = this;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                mIsOccupyScreen = intent.getBooleanExtra("OccupyScreen", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StatusBarHelper.setupStatusBar(this);
        mToolbar = (COUIToolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.coui_back_arrow);
        mToolbar.setBackgroundColor(ColorResolver.getColor(R.color.activity_background_color, mActivity));
        mToolbar.setNavigationOnClickListener(new DownloadCloseListener(this));
        mToolbar.setTitle("");
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mAppBarLayout.setBackground(null);
        View statusBarImageView =
                OtaCommonUtil.createStatusBarImageView(this);
        // Inserted at index 0 so the status-bar view comes before the toolbar inside the app bar.
        mAppBarLayout.addView(statusBarImageView, 0, statusBarImageView.getLayoutParams());
        View line = findViewById(R.id.line);

        // Tablets hide the divider line.
        if (getResources().getBoolean(R.bool.tablet)) {
            line.setVisibility(View.GONE);
        }
        scrollView = (ScrollView) findViewById(com.oplus.thirdkit.sdk.R.id.scrollView);
        scrollView.setNestedScrollingEnabled(true);
        // Posted to the app bar's queue, so it runs after onCreate returns rather than during it.
        mAppBarLayout.post(new PaddingUpdater(this));
        mainFragment = new DownloadFragment();
        clearFragment = new IdleFragment();
        messageFragment = new NoWifiFragment();
        retryFragment = new LoadingFragment();
        // Only the download page receives notifyState codes; the other pages change only through
        // the handler.
        mStateChangeListeners.add(mainFragment);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        Logger.error(TAG, "onDestroy");
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        // Replacing the stored intent is how consumed extras get cleared: afterwards getIntent
        // returns the empty intent.
        setIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the observer so a paused page stops receiving service states; onResume and most
     * actions register it again.
     */
    @Override
    protected final void onPause() {
        Logger.verbose(TAG, "onPause");
        super.onPause();
        try {
            if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
                ((OTAApplication) getApplication()).getEnterpriseService().unRegisterUpdateObserver();
            } else {
                Logger.i(TAG, "Enterprise Service in null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. It registers the observer again, starts a network check, picks the
     * loading or download page from the stored state, then handles the one-shot extras.
     */
    @Override
    protected final void onResume() {
        Logger.verbose(TAG, "onResume");
        super.onResume();
        EnterpriseReportUtil.reportActivityResume(mActivity, false, "page_enterprise_download");
        try {
            if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
                Logger.verbose(TAG, "onResume registerUpdateObserver");
                ((OTAApplication) getApplication()).getEnterpriseService().registerUpdateObserver(mUpdateObserver);
            } else {
                Logger.d(TAG, "Enterprise Service in null");
            }
        } catch (RemoteException e) {
            Logger.d(TAG, "onResume RemoteException");
            e.printStackTrace();
        }
        queryNetworkState();
        int state = EnterpriseDbUtil.getUpdateState(this);
        // Example: stored state 15 shows the loading page and schedules the fallback; stored state
        // 3 goes straight to the download page.
        if (sNetworkErrorCodes.contains(state)) {
            changeFragment(retryFragment);
            // Switch to the clear-data page if no update state has arrived by then.
            mHandler.sendEmptyMessageDelayed(100001, 15000L);
        } else {
            changeFragment(mainFragment);
        }
        // This may be the empty intent set by an earlier restartClearDataQuery, in which case both
        // extras read as absent.
        Intent intent = getIntent();
        boolean queryAgainImmediately = false;
        try {
            queryAgainImmediately = intent.getBooleanExtra("query_again_immediately", false);
        } catch (Exception e) {
            Logger.d(TAG, "get query_again_immediately flag error!");
        }
        // The flag is consumed by replacing the stored intent, and then a second network check
        // runs.
        if (queryAgainImmediately) {
            Intent intentUi = new Intent();
            onNewIntent(intentUi);
            queryNetworkState();
        }
        // The click extra is read from the local intent captured above, not the replaced one. If
        // both extras are present, the value ab_update_low_memory_notice (case-insensitive) still
        // cancels the notification and shows notice dialog kind 1.
        String clickType = null;
        try {
            clickType = intent.getStringExtra("button_click");
            if (clickType != null
                    && clickType.equalsIgnoreCase("ab_update_low_memory_notice")) {
                Logger.d(TAG, "intent from notification: " + "AB_UPDATE_LOW_MEMORY_NOTICE");
                EnterpriseNotificationHelper.getInstance(mActivity).cancelNotification();
                NoticeDialogHelper.getInstance().showDialog(1, mActivity);
            }
        } catch (Exception e) {
            Logger.d(TAG, "get clickType flag error!");
        }
    }

    /**
     * Runs the network health check off the main thread and delivers its integer result to the
     * handler as the message code. The handler acts on -1 and 0 to 3, and values with no matching
     * case fall to its default.
     */
    final class NetworkStateTask extends AsyncTask<Integer, Integer, Integer> {
        private Handler handler;

        NetworkStateTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int result;
            String link = OtaCommonUtil.getHealthCheckUrl();
            Logger.d(TAG, "The link:" + link);
            // An empty or null URL skips the network call and yields -1, which the handler turns
            // into a new query.
            if (android.text.TextUtils.isEmpty(link)) {
                result = -1;
            } else {
                result = OplusNetworkUtil.getErrorString(mActivity, link);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer networkState) {
            Logger.d(TAG, "the networkState: " + networkState);
            int state = networkState.intValue();
            // The result goes through the handler so it shares one switch with the service states.
            handler.sendMessage(handler.obtainMessage(state));
        }
    }

    /**
     * Remote callback object for the enterprise service. onStateChanged and onProgressDetail
     * forward the state as a handler message, and the others push listener codes through
     * notifyState. Toasts and dialogs are posted to the handler because callbacks may arrive off
     * the main thread.
     */
    private final class UpdateObserver extends IObserver.Stub {
        UpdateObserver() {
        }

        @Override
        public void onStateChanged(int state) {
            LogMessageBuilder.logInt("hasUpdate=", state, TAG);
            // States that arrive for a finishing or destroyed activity are dropped, so no page
            // change is queued on it.
            if (isFinishing() || isDestroyed()) {
                Logger.d(TAG, "the activity is recoveryed, don`t handle this");
                return;
            }
            // Cancels the 15-second clear-data fallback from onResume, since a real state has
            // arrived.
            mHandler.removeMessages(100001);
            mHandler.sendEmptyMessage(state);
        }

        @Override
        public void onDownloadError(int errorNo) {
            notifyState(3);
            // Every error pushes state 3 first; only error 1013 also shows the storage dialog.
            if (errorNo == 1013) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showStorageMonitorDialog();
                    }
                });
            }
        }

        /**
         * The argument of this callback is not used, nor are those of the speed, pause and
         * fraction callbacks; each only pushes its code.
         */
        @Override
        public void onTimeRemaining(float time) {
            Logger.d(TAG, "abUpdateVerifying: ");
            notifyState(18);
        }

        @Override
        public void onSpeedUpdate(float speed) {
            Logger.d(TAG, "abUpdateProgress: ");
            notifyState(9);
        }

        /**
         * Pushes 7, the same code as onStart, and also shows notice dialog kind 1 on the handler's
         * thread.
         */
        @Override
        public void onDestroy2() {
            Logger.d(TAG, "abUpdateLowMemory: ");
            notifyState(7);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoticeDialogHelper.getInstance().showDialog(1, mActivity);
                }
            });
        }

        @Override
        public void onPause2(boolean isWait) {
            notifyState(6);
        }

        @Override
        public void onFractionUpdate(float fraction) {
            Logger.d(TAG, "abUpdateFinalizing: ");
            notifyState(11);
        }

        @Override
        public void onRetry(int state) {
            LogMessageBuilder.logInt("abUpdateError: ", state, TAG);
            notifyState(10);
        }

        @Override
        public void onCancel() {
            notifyState(3);
        }

        @Override
        public void onFinish() {
            Logger.d(TAG, "abUpdateSuccess: ");
            notifyState(12);
        }

        @Override
        public void onStart() {
            Logger.d(TAG, "abUpdateWaiting: ");
            notifyState(7);
        }

        @Override
        public void onProgress(int reason) {
            LogMessageBuilder.logInt("downloadPause reason = ", reason, TAG);
            if (reason == -8 || reason == -6 || reason == -7) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,
                                mActivity.
                                        getString(R.string.duration_of_last_update_verify_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (reason == -5) {
                notifyState(4);
            } else {
                notifyState(5);
            }
        }

        @Override
        public void onComplete() {
            notifyState(2);
        }

        /**
         * Only the state argument is used. Unlike onStateChanged, it neither checks for a
         * finishing activity nor cancels the 100001 fallback.
         */
        @Override
        public void onProgressDetail(int type, int state) {
            mHandler.sendEmptyMessage(state);
        }

        @Override
        public void onResume2() {
            Logger.d(TAG, "updateLoading: ");
            notifyState(8);
        }
    }
}
