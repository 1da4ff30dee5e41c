/*
 * Shows a single push dialog that offers to install an enterprise package from a given URL. A null
 * context, a dialog already showing, or an active phone call makes the request a no-op. Without
 * overlay permission the package-info notification is posted instead. The positive button opens
 * the package-info screen and drops the stored dialog reference.
 */
package ota.enterprise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;

import app.ota.core.WindowManagerHelper;

import app.dispatch.AlertDialogBuilder;

import ota.util.Logger;
import ota.strategy.OtaStrategy;

public final class EnterpriseOtaDialogHelper {
    private static final String TAG = "EnterpriseOTADialogHelper";
    private static volatile EnterpriseOtaDialogHelper instance;
    /**
     * Dialog from the last successful show. It is reset only when the positive button is clicked;
     * otherwise it stays set after the dialog closes.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    public static EnterpriseOtaDialogHelper getInstance() {
        if (instance == null) {
            synchronized (EnterpriseOtaDialogHelper.class) {
                if (instance == null) {
                    instance = new EnterpriseOtaDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * False both when no dialog was ever shown and when the stored one is no longer showing.
     */
    public final boolean isDialogShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public final void showPushDialog(Context context, String pushUrl) {
        AlertDialogBuilder builder;
        // A null context leaves builder null, and the check just below logs and returns.
        if (context != null) {
            builder = new AlertDialogBuilder(OtaCommonUtil.createThemedContext(R.style.EnterpriseTheme, context), R.style.COUIAlertDialog);
        } else {
            builder = null;
        }
        if (builder == null) {
            Logger.e(TAG, "showPushDialog builder is null !");
            return;
        }
        // A dialog that is still showing blocks a second one; the new push is dropped, not queued.
        if (this.dialog != null && this.dialog.isShowing()) {
            Logger.logSkipped();
        } else if (!OtaStrategy.isPhoneInCall(context)) {
            if (!Settings.canDrawOverlays(context)) {
                Logger.d(TAG, "There are no overlays right to showPushDialog, so return");
                EnterpriseNotificationHelper.getInstance(context).showPackageInfo();
                return;
            }
            builder.initStyle();
            builder.setTitle(R.string.ota_enterprise_dialog_push_content);
            // Message is the push label, a colon and the URL exactly as passed in.
            builder.setMessage(context.getResources().getText(R.string.ota_enterprise_dialog_push) + ":" + pushUrl);
            builder.setPositiveButton(R.string.ota_enterprise_install, new DialogClickListener(context));
            builder.prepare();
            // The window is read only after show, so the dialog is already on screen when its
            // attributes change.
            this.dialog = builder.show();
            Window window = this.dialog.getWindow();
            if (window == null) {
                Logger.i(TAG, "ignoreMenuHOmeKey: window is null!");
                return;
            }
            WindowManager.LayoutParams wl = window.getAttributes();
            // A failure to hide the home/menu key is logged and swallowed; the attributes are
            // still written back below.
            try {
                WindowManagerHelper.hideHomeMenuKey(wl);
            } catch (Exception e) {
                Logger.d(TAG, "Have some exception");
            }
            window.setAttributes(wl);
        }
    }

    /**
     * An inner (non-static) class, so the click handler can clear the outer helper's dialog field.
     */
    final class DialogClickListener implements DialogInterface.OnClickListener {
        private Context context;

        public DialogClickListener(Context c) {
            this.context = c;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent("com.oplus.otaui.action.enterprise.packageinfo");
            intent.setPackage("com.oplus.ota");
            intent.setFlags(268435456);
            this.context.startActivity(intent);
            // Clearing the reference lets the next showPushDialog call proceed past the isShowing
            // check.
            EnterpriseOtaDialogHelper.this.dialog = null;
        }
    }
}
