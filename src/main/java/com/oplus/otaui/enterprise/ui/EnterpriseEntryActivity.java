/*
 * Lets the user type a six-character enterprise code and query the enterprise update service for
 * it. When the launching intent carries the OccupyScreen extra, it instead reports a rollback and
 * forwards at once to EnterpriseDownloadActivity. The activity registers StateObserver with the
 * service on resume and unregisters it on pause. Service states are reposted as messages to
 * UiHandler, which closes the loading dialog and then opens PackageInfoActivity, shows a toast or
 * shows the code error. The static code field, updated through onCodeChanged, is the value the
 * Enter key sends to startQueryUpdate.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.R;
import com.oplus.ota.enterprise.IObserver;

import app.ota.core.ServerConfig;
import app.dispatch.AlertDialogBuilder;
import enterprise.report.EnterpriseReportUtil;
import ota.dialog2.StatusBarHelper;
import theme.ColorResolver;
import ota.util.ConditionChecker;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import java.lang.ref.WeakReference;

public class EnterpriseEntryActivity extends EnterpriseBaseActivity {
    private static final String TAG = "EnterpriseEntryActivity";
    /**
     * A self reference, passed as the Context to the report and color helpers and returned by
     * getEntryActivity.
     */
    private EnterpriseEntryActivity entryApp;
    /**
     * The loading dialog is built once in onCreate and reused for every query, and it exists only
     * on the non-OccupyScreen path.
     */
    AlertDialog dialog;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private VerificationCodeInput codeInput;
    private Button confirmButton;

    private static TextView messageView;
    /**
     * The latest code reported by the input, stored statically so that getCode and
     * dispatchKeyEvent read the same value.
     */
    private static String code;

    /**
     * Created with the activity, so messages run on the thread that built it. It carries the
     * service states plus the internal messages -100 (timeout), -101 (edit during error) and -102
     * (delayed reset).
     */
    private UiHandler uiHandler = new UiHandler(this);
    /**
     * Set from the launching intent, this decides in onCreate whether the entry screen is shown at
     * all.
     */
    private boolean occupyScreen = false;
    /**
     * The same instance is registered in onResume and again before each query.
     */
    private IObserver stateObserver = new StateObserver();
    /**
     * Null until onCreate builds the dialog; startLoading is called on it each time the dialog is
     * shown.
     */
    private AlertDialogBuilder dialogBuilder = null;

    /**
     * The activity is held only weakly, so a queued delayed message (the timeout waits up to 15
     * seconds) does not keep a finished activity reachable. Once the activity is gone, every
     * message is dropped after logging.
     */
    static final class UiHandler extends Handler {
        WeakReference<EnterpriseEntryActivity> enterpriseEntryActivity;

        UiHandler(EnterpriseEntryActivity activity) {
            enterpriseEntryActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnterpriseEntryActivity activity = enterpriseEntryActivity.get();
            int what = msg.what;
            LogMessageBuilder.log("UIHandler : handleMessage state = ", what, TAG);
            if (activity == null) {
                return;
            }
            // Example: a rejected code arrives as 1004, which shows the error and queues -102. If
            // the user types within 1500 ms, -101 removes that -102 and resets at once; otherwise
            // -102 resets after the delay.
            switch (what) {
                // Both states open the package details screen after closing the dialog.
                case 1002:
                case 1003:
                    activity.dismissDialog();
                    activity.startActivity(new Intent(activity, PackageInfoActivity.class));
                    break;
                case 1001:
                    activity.dismissDialog();
                    Toast.makeText(activity, R.string.no_update_toast, Toast.LENGTH_SHORT).show();
                    break;
                // Both states show the code error, which clears itself later through -102.
                case 1005:
                case 1004:
                    activity.dismissDialog();
                    activity.showErrorAndReset();
                    break;
                case 1006:
                    activity.dismissDialog();
                    Toast.makeText(activity, R.string.query_failed_toast, Toast.LENGTH_SHORT).show();
                    break;
                // The query timed out with no state from the service, so only the dialog is closed
                // and no message is shown.
                case -100:
                    activity.dismissDialog();
                    break;
                // VerificationCodeInput sends this when the user edits while the error is shown.
                // The queued -102 is removed so the reset does not run a second time.
                case -101:
                    activity.cancelErrorReset();
                    activity.resetInput();
                    break;
                // This is the delayed reset scheduled by showErrorAndReset.
                case -102:
                    activity.resetInput();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The Binder callback object given to the enterprise service. Only onStateChanged drives the
     * UI; the other callbacks log or do nothing.
     */
    private final class StateObserver extends IObserver.Stub {
        private StateObserver() {
        }

        @Override
        public void onStateChanged(int state) {
            Logger.d(TAG, "StateObserver : hasUpdate");
            // A state has arrived, so the pending 15-second timeout is dropped. The state then
            // goes through the handler rather than touching views from the Binder callback, and
            // its value becomes msg.what, so it must match a case in UiHandler.
            uiHandler.removeMessages(-100);
            uiHandler.sendEmptyMessage(state);
        }

        @Override
        public void onRetry(int state) {

        }

        @Override
        public void onProgress(int progress) {
            Logger.d(TAG, "StateObserver : ");
        }

        @Override
        public void onProgressDetail(int progress, int progressType) {

        }

        @Override
        public void onDownloadError(int lastInstallResult) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onPause2(boolean immediately) {

        }

        @Override
        public void onResume2() {

        }

        @Override
        public void onSpeedUpdate(float speed) {

        }

        @Override
        public void onTimeRemaining(float time) {
            Logger.d(TAG, "abUpdateVerifying: ");
        }

        @Override
        public void onDestroy2() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onFractionUpdate(float fraction) {

        }
    }

    /**
     * With OccupyScreen set, this reports the rollback, starts EnterpriseDownloadActivity with the
     * flag passed on, and finishes without inflating any layout. Otherwise it builds the code
     * entry screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.trace(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        entryApp = this;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A bad extra is only printed, leaving occupyScreen false so the normal entry
                // screen is shown.
                occupyScreen = intent.getBooleanExtra("OccupyScreen", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.trace(TAG, "OccupyScreen = " + occupyScreen);
        Logger.trace(TAG, "isBusinessVersion = " + ServerConfig.showEnterpriseUpdateEntry);

        if (occupyScreen) {
            EnterpriseReportUtil.reportRollbackToOpenPlatform(entryApp);
        }

        if (occupyScreen) {
            Intent goDownLoadintent = new Intent(this, EnterpriseDownloadActivity.class);
            goDownLoadintent.putExtra("OccupyScreen", occupyScreen);
            this.startActivity(goDownLoadintent);
            // Finishing removes this screen from the back stack, so going back from the download
            // screen skips it.
            finish();
        } else {
            setContentView(R.layout.activity_entry);
            StatusBarHelper.setupStatusBar(this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbar.setBackgroundColor(ColorResolver.resolveColor(R.color.couiTransparentColor, entryApp));
            appBarLayout = (AppBarLayout) findViewById(R.id.layout_appbar);
            appBarLayout.setBackground(null);
            View bg = OtaCommonUtil.createStatusBarImageView(this);
            appBarLayout.addView(bg, 0, bg.getLayoutParams());
            View dividerView = findViewById(R.id.dividerView);
            if (getResources().getBoolean(R.bool.coui_dependent_tapBar_device)) {
                dividerView.setVisibility(View.GONE);
            }

            messageView = (TextView) findViewById(R.id.text_message);

            codeInput = (VerificationCodeInput) findViewById(R.id.code_input);
            // The input posts -101 to this handler when it is edited while in the error state.
            codeInput.setHandler(uiHandler);
            confirmButton = (Button) findViewById(R.id.button_confirm);

            // The button stays disabled until onCodeChanged sees exactly six characters.
            confirmButton.setEnabled(false);
            dialogBuilder = new AlertDialogBuilder(this, R.style.OrangeAlertDialogTheme);
            dialogBuilder.setLoadingText(getString(R.string.net_connecting));
            dialogBuilder.applyLoadingStyle();
            dialogBuilder.setOnKeyListener(new BackKeyListener());
            dialog = dialogBuilder.create();
            // A tap outside cannot close the loading dialog while the query runs; it closes
            // through dismissDialog.
            dialog.setCanceledOnTouchOutside(false);
            codeInput.setOnVerifyCodeChangeListener(new VerificationCodeListener(this));
            findViewById(R.id.img_back).setOnClickListener(new EntryCloseListener(this));
            confirmButton.setOnClickListener(new StartQueryClickListener(this));
        }
    }

    /**
     * Unregisters whenever the activity leaves the foreground, so states that arrive while another
     * screen is on top are not handled here. A missing service is only logged, and a
     * RemoteException is only printed.
     */
    @Override
    protected void onPause() {
        Logger.trace(TAG, "onPause");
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
     * Re-registers the observer removed in onPause and refocuses the input so the keyboard comes
     * back.
     */
    @Override
    protected void onResume() {
        Logger.trace(TAG, "onResume");
        super.onResume();
        EnterpriseReportUtil.reportActivityResume(entryApp, true, "page_enterprise_entry");
        codeInput.requestInputFocus();
        try {
            if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
                ((OTAApplication) getApplication()).getEnterpriseService().registerUpdateObserver(stateObserver);
            } else {
                Logger.i(TAG, "Enterprise Service in null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an Enter key-down with a six-character code starts a query here; any other key or a
     * shorter code falls through to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((code != null) && (code.length() == 6)) {
                // A network type of 0 stops the query with the network check toast, and the event
                // is still passed on.
                if (ConditionChecker.getNetworkType(this) == 0) {
                    Toast.makeText(entryApp, R.string.network_check_toast, Toast.LENGTH_SHORT).show();
                    return super.dispatchKeyEvent(event);
                }
                try {
                    Logger.i(TAG, "startQueryUpdate from activity");
                    EnterpriseReportUtil.reportUpdateCheck(entryApp);
                    // The observer is registered again before querying. With no service nothing is
                    // queried, but the dialog and timeout below still run, so the dialog closes
                    // after 15 seconds.
                    if (((OTAApplication) getApplication()).getEnterpriseService() != null) {
                        ((OTAApplication) getApplication()).getEnterpriseService().registerUpdateObserver(stateObserver);
                        ((OTAApplication) getApplication()).getEnterpriseService().startQueryUpdate(code);
                    } else {
                        Logger.i(TAG, "Enterprise Service in null");
                    }

                    dialog.show();
                    dialogBuilder.startLoading();
                    // time out the query if no state arrives
                    uiHandler.sendEmptyMessageDelayed(-100, 15000);

                    // Returning true consumes the Enter press so it does not also reach the
                    // focused view.
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for other keys, short codes, no network, or when a RemoteException was thrown.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.record(TAG, "onDestroy");
    }

    /**
     * Dismisses the loading dialog, which is kept for the next query. Calling it again does nothing.
     */
    void dismissDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * These static accessors let listener classes in this package reach the activity's private
     * fields.
     */
    static EnterpriseEntryActivity getEntryActivity(EnterpriseEntryActivity activity) {
        return activity.entryApp;
    }

    static String getCode() {
        return code;
    }

    static IObserver getStateObserver(EnterpriseEntryActivity activity) {
        return activity.stateObserver;
    }

    static AlertDialogBuilder getDialogBuilder(EnterpriseEntryActivity activity) {
        return activity.dialogBuilder;
    }

    static UiHandler getUiHandler(EnterpriseEntryActivity activity) {
        return activity.uiHandler;
    }

    /**
     * Keeps the typed code; the confirm button is enabled only for a full six-character code.
     */
    static void onCodeChanged(EnterpriseEntryActivity activity, String newCode) {
        code = newCode;
        activity.confirmButton.setEnabled(newCode != null && newCode.length() == 6);
    }

    /**
     * Removes any queued delayed reset so resetInput does not run twice for one error.
     */
    void cancelErrorReset() {
        uiHandler.removeMessages(-102);
    }

    /**
     * Clears the message, returns the boxes to their normal look and raises the keyboard again.
     * The typed text itself is not touched here.
     */
    void resetInput() {
        messageView.setText("");
        codeInput.resetState();
        codeInput.requestInputFocus();
    }

    /**
     * Shows the code error in the theme color and paints every box with the error background.
     * After 1500 ms it posts -102 to reset the input, unless a -101 cancels that first.
     */
    void showErrorAndReset() {
        messageView.setText(R.string.code_error);
        messageView.setTextColor(ColorResolver.resolveColor(R.attr.theme_color, this));
        codeInput.showErrorState();
        codeInput.requestInputFocus();
        uiHandler.sendEmptyMessageDelayed(-102, 1500);
    }
}
