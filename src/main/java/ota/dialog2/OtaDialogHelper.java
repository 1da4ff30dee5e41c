/*
 * Singleton that builds, shows and dismisses the OTA app's dialogs through AlertDialogBuilder and
 * keeps references to the ones it may later replace. showAlertById picks a dialog by integer id
 * and hands the same id to DialogActionListener, so button taps branch on it. One alertDialog
 * field is shared by several dialogs. The rotating and wait dialogs each pair a dialog field with
 * its builder, and their dismiss methods clear both. Dialogs that may appear outside an activity
 * get an overlay window type, and ignoreMenuHomeKey hides their home and menu keys.
 */
package ota.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.dispatch.AlertDialogBuilder;
import app.ota.core.ActionClickListener;
import app.ota.core.WindowManagerHelper;
import app.ota.select.DialogCallback;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.sota.ShelfOtaUtils;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.common.OtaCommonUtil;
import com.oplus.otaui.activity.EntryActivity;

import java.util.stream.Stream;

import org.json.JSONObject;

import ui.dialog.CheckedListAdapter;
import ui.dialog.IconListAdapter;

import ota.util.Logger;
import ota.AbUpdateUtils;
import ota.HeaderFilter;
import ota.report.OtaReporter;

public final class OtaDialogHelper {
    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile OtaDialogHelper instance;

    /**
     * Button handler for the dialogs from showAlertById; actionId is that dialog's id, so one
     * class serves all of them.
     */
    final class DialogActionListener implements DialogInterface.OnClickListener {
        private int actionId;
        private Context context;

        public DialogActionListener(int actionId, Context context) {
            this.actionId = actionId;
            this.context = context;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            int actionId = this.actionId;
            Context context = this.context;
            // Ids without a case, such as 123486 from showAlertById, reach default, which only
            // logs and does not call dismiss.
            switch (actionId) {
                // Ids 123472 to 123474 relaunch EntryActivity with query_again_immediately,
                // whichever button was tapped.
                case 123472:
                case 123473:
                case 123474:
                    Intent intent = new Intent(context, EntryActivity.class);
                    intent.setFlags(268435456);
                    intent.putExtra("button_click", "query_again_immediately");
                    context.startActivity(intent);
                    dialogInterface.dismiss();
                    return;
                // The three storage ids share this branch. Only the positive button (which == -1)
                // builds the clear intent, and it starts only if some activity resolves it. Both
                // buttons then dismiss.
                case 123476:
                case 20201217:
                case 202008122:
                    if (which == -1) {
                        Logger.d("OTADialogHelper", "Click Dialog: FAILURE_NO_ENOUGH_SPACE Positive Button");
                        OtaReporter.reportGlobalDialogClick(context, "31", "storage_clear");
                        Intent clearIntent = new Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
                        clearIntent.putExtra("enter_from", "StorageMonitor");
                        clearIntent.putExtra("DEEP_CLEAN", 2);
                        clearIntent.addFlags(335544320);
                        if (clearIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(clearIntent);
                        }
                    } else {
                        Logger.d("OTADialogHelper", "Click Dialog: FAILURE_NO_ENOUGH_SPACE Negative Button");
                    }
                    dialogInterface.dismiss();
                    return;
                // A positive tap sends the same query-again intent as the first branch; a negative
                // tap only logs. Either way the dialog is dismissed.
                case 123478:
                    if (which != -1) {
                        Logger.d("OTADialogHelper", "Click Dialog: DIALOG_ROOT_INFORMATION Negative Button");
                    } else {
                        Logger.d("OTADialogHelper", "Click Dialog: DIALOG_ROOT_INFORMATION Positive Button");
                        Intent queryIntent = new Intent(context, EntryActivity.class);
                        queryIntent.setFlags(268435456);
                        queryIntent.putExtra("button_click", "query_again_immediately");
                        context.startActivity(queryIntent);
                    }
                    dialogInterface.dismiss();
                    return;
                default:
                    Logger.d("OTADialogHelper", "the dialog id is not exist!");
                    return;
            }
        }
    }

    // Swallows the first press of the search and back keys.
    static final class MenuBackKeyFilter implements DialogInterface.OnKeyListener {
        @Override
        public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            return (keyCode == 84 || keyCode == 4) && keyEvent.getRepeatCount() == 0;
        }

        public MenuBackKeyFilter() {}
    }

    /**
     * Shared by showAlertById and the 2G, roaming and low-battery dialogs. Only showAlertById
     * dismisses a showing one before replacing it; the others just overwrite the reference.
     */
    private AlertDialog alertDialog;
    /**
     * Kept beside rotatingDialog so showRotatingDialog can call updateAfterShow after showing;
     * dismissRotatingDialog nulls both together.
     */
    private AlertDialogBuilder rotatingDialogBuilder;
    /**
     * Paired with waitDialog in the same way; dismissWaitDialog nulls both together.
     */
    private AlertDialogBuilder waitDialogBuilder;
    private AlertDialog jumpDialog;
    private AlertDialog rotatingDialog;
    private AlertDialog singleListDialog;
    private AlertDialog pendingDialog = null;
    private AlertDialog waitDialog;

    private OtaDialogHelper() {
        this.waitDialog = null;
        this.rotatingDialog = null;
        this.alertDialog = null;
        this.jumpDialog = null;
        this.singleListDialog = null;
        this.rotatingDialogBuilder = null;
        this.waitDialogBuilder = null;
    }

    // Id 123470 builds the non-cancelable rotating dialog; any other id builds the wait dialog.
    private AlertDialog createRotatingDialog(int dialogId, Context context) {
        AlertDialog dialog;
        if (dialogId != 123470) {
            // The wait branch sets no key listener and leaves the dialog cancelable, so back can
            // still cancel it; waitDialog stays set until dismissWaitDialog.
            this.waitDialogBuilder = new AlertDialogBuilder(context, 2131820887);
            AlertDialog waitingDialog = this.waitDialogBuilder.create();
            waitingDialog.setTitle(2131755314);
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.create();
            dialog = waitingDialog;
        } else {
            this.rotatingDialogBuilder = new AlertDialogBuilder(context, 2131820887);
            AlertDialog preparingDialog = this.rotatingDialogBuilder.create();
            preparingDialog.setTitle(2131755550);
            preparingDialog.setCancelable(false);
            // Together with setCancelable(false), the filter consumes first presses of search and
            // back, so these keys do not close this dialog.
            preparingDialog.setOnKeyListener(new MenuBackKeyFilter());
            preparingDialog.setCanceledOnTouchOutside(false);
            dialog = preparingDialog;
        }
        return dialog;
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static OtaDialogHelper getInstance() {
        if (instance == null) {
            synchronized (OtaDialogHelper.class) {
                if (instance == null) {
                    instance = new OtaDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null context. Only showAlertById checks for that, so the other show
     * methods that call this need a non-null context.
     */
    public static AlertDialogBuilder createBuilder(Context context) {
        AlertDialogBuilder builder = null;
        if (context != null) {
            builder = new AlertDialogBuilder(context, 2131820875);
        }
        return builder;
    }

    /**
     * Reads the window's layout params, lets WindowManagerHelper change them and writes them back
     * with setAttributes so the change applies. If the helper throws, it is logged and the params
     * are still written.
     */
    private static void ignoreMenuHomeKey(Window window) {
        if (window == null) {
            Logger.i("OTADialogHelper", "ignoreMenuHOmeKey: window is null!");
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        try {
            WindowManagerHelper.hideHomeMenuKey(attributes);
        } catch (Exception ex) {
            Logger.d("OTADialogHelper", "Have some Exception");
        }
        window.setAttributes(attributes);
    }

    /**
     * Builds a non-cancelable icon list whose taps go to OtaActionClickListener by row position.
     * It is kept in no field, so this helper cannot dismiss it later; it closes through that
     * listener.
     */
    public static void showIconListDialog(Context context) {
        String string = context.getResources().getString(2131755200);
        String[] action = context.getResources().getStringArray(2130903063);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, 2131820881);
        int[] task = {2131821717, 2131821717, 2131821717};
        IconListAdapter adapter = new IconListAdapter(context, action, task);
        alertDialogBuilder.setTitle(string);
        alertDialogBuilder.setAdapter(adapter, new OtaActionClickListener(context));
        Dialog value = alertDialogBuilder.create();
        value.setCancelable(false);
        // Window type 2038 is applied only when Settings.canDrawOverlays allows it; otherwise the
        // dialog keeps the builder's default type.
        if (Settings.canDrawOverlays(context)) {
            value.getWindow().setType(2038);
        }
        ignoreMenuHomeKey(value.getWindow());
        value.show();
    }

    public final void showSingleChoiceDialog(Context context) {
        Dialog dialog = this.singleListDialog;
        // Stops a second copy from stacking on a visible one; a dismissed dialog is rebuilt.
        if (dialog != null && dialog.isShowing()) {
            Logger.d("OTADialogHelper", "new single list alert dialog already showing, do nothing!");
            return;
        }
        String[] stringArray = context.getResources().getStringArray(2130903053);
        // Defaults to 1 when unset. The value indexes the checked array, so it must be below the
        // number of entries, or the next assignment throws ArrayIndexOutOfBoundsException.
        // Example: stored 2 gives [false, false, true, ...], checking the third row.
        int networkType = Settings.Global.getInt(context.getContentResolver(), "auto_download_network_type", 1);
        boolean[] action = new boolean[stringArray.length];
        action[networkType] = true;
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(context, 2131493009, stringArray, null, action, false);
        AutoDownloadClickListener autoDownloadClickListener = new AutoDownloadClickListener(networkType, context);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, 2131820873);
        alertDialogBuilder.setTitle(2131755089);
        alertDialogBuilder.setMessage(2131755214);
        alertDialogBuilder.setAdapter(checkedListAdapter, autoDownloadClickListener);
        alertDialogBuilder.setNegativeButton(2131755099, null);
        this.singleListDialog = alertDialogBuilder.show();
    }

    /**
     * With no wait dialog this only clears the builder. Nulling waitDialog is what lets the next
     * showWaitDialog build a new one.
     */
    public final void dismissWaitDialog() {
        AppCompatDialog dialog = this.waitDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.waitDialog = null;
        }
        if (this.waitDialogBuilder != null) {
            this.waitDialogBuilder = null;
        }
    }

    public final void dismissRotatingDialog() {
        Logger.d("OTADialogHelper", "removeRotatingDialog");
        AppCompatDialog dialog = this.rotatingDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.rotatingDialog = null;
        }
        if (this.rotatingDialogBuilder != null) {
            this.rotatingDialogBuilder = null;
        }
    }

    /**
     * Dismisses a showing alertDialog, then builds the dialog for dialogId. The three storage ids
     * compute a required size and format it into the title; other known ids show a fixed title
     * with one button. Unknown ids and a null context leave alertDialog null.
     */
    public final void showAlertById(int dialogId, Context context) {
        Dialog shownDialog = this.alertDialog;
        if (shownDialog != null && shownDialog.isShowing()) {
            Logger.d("OTADialogHelper", "isShowing, dismiss firstly");
            this.alertDialog.dismiss();
        }
        AlertDialogBuilder builder = createBuilder(context);
        AlertDialog value = null;
        if (builder == null) {
            Logger.d("OTADialogHelper", "builder is null, so return null!");
        } else {
            switch (dialogId) {
                case 20201217:
                    // Uses the shelf-OTA key while shelf packages are installing, else the A/B
                    // key. A missing key yields 0, which is still formatted into the message.
                    long sotaRequiredSize = ShelfOtaUtils.hasInstallingPackages() ? DefaultPrefStore.getInstance().getLong("sota_update_free_memory_size", 0L) : DefaultPrefStore.getInstance().getLong("ab_update_free_memory_size", 0L);
                    String sotaMessage = String.format(context.getResources().getString(2131755285), OtaCommonUtil.formatSize(context, sotaRequiredSize));
                    // Without an available clear activity only the negative button is added, so
                    // the positive branch of DialogActionListener cannot be reached.
                    if (OtaCommonUtil.isClearMainActivityAvailable(context)) {
                        builder.setTitle(sotaMessage);
                        builder.setPositiveButton(2131755087, new DialogActionListener(dialogId, context));
                        builder.setNegativeButton(2131755008, new DialogActionListener(dialogId, context));
                        value = builder.show();
                    } else {
                        builder.setTitle(sotaMessage);
                        builder.setNegativeButton(2131755008, new DialogActionListener(dialogId, context));
                        value = builder.show();
                    }
                    break;
                case 202008122:
                    // Local updates read the stored A/B size; otherwise DbHelper supplies the
                    // required space.
                    long clearRequiredSize = DefaultPrefStore.getInstance().getBoolean("is_local_update", false) ? DefaultPrefStore.getInstance().getLong("ab_update_free_memory_size", 0L) : DbHelper.getInstance().getRequiredSpace();
                    String clearMessage = String.format(context.getResources().getString(2131755393), OtaCommonUtil.formatSize(context, clearRequiredSize));
                    if (OtaCommonUtil.isClearMainActivityAvailable(context)) {
                        builder.setTitle(clearMessage);
                        builder.setPositiveButton(2131755087, new DialogActionListener(dialogId, context));
                        builder.setNegativeButton(2131755008, new DialogActionListener(dialogId, context));
                        value = builder.show();
                    } else {
                        builder.setTitle(clearMessage);
                        builder.setNegativeButton(2131755008, new DialogActionListener(dialogId, context));
                        value = builder.show();
                    }
                    break;
                case 123472:
                    builder.setTitle(2131755437);
                    builder.setPositiveButton(2131755008, new DialogActionListener(dialogId, context));
                    value = builder.show();
                    break;
                case 123473:
                    builder.setTitle(2131755438);
                    builder.setPositiveButton(2131755008, new DialogActionListener(dialogId, context));
                    value = builder.show();
                    break;
                case 123474:
                    builder.setTitle(2131755245);
                    builder.setPositiveButton(2131755008, new DialogActionListener(dialogId, context));
                    value = builder.show();
                    break;
                case 123476:
                    // A three-way choice, checked in order: virtual A/B SAU uses the stored A/B
                    // size, then installing shelf packages use the shelf size, else DbHelper's
                    // required space is used.
                    long installRequiredSize = AbUpdateUtils.isVirtualAbSau() ? DefaultPrefStore.getInstance().getLong("ab_update_free_memory_size", 0L) : ShelfOtaUtils.hasInstallingPackages() ? DbHelper.getInstance().getShelfRequiredSpace() : DbHelper.getInstance().getRequiredSpace();
                    String installMessage = String.format(context.getResources().getString(2131755392), OtaCommonUtil.formatSize(context, installRequiredSize));
                    if (OtaCommonUtil.isClearMainActivityAvailable(context)) {
                        builder.setTitle(installMessage);
                        builder.setPositiveButton(2131755087, new DialogActionListener(dialogId, context));
                        builder.setNegativeButton(2131755008, new DialogActionListener(dialogId, context));
                        value = builder.show();
                    } else {
                        builder.setTitle(installMessage);
                        builder.setNegativeButton(2131755008, new DialogActionListener(dialogId, context));
                        value = builder.show();
                    }
                    break;
                case 123478:
                    AlertDialogBuilder rootBuilder = new AlertDialogBuilder(context, 2131820875);
                    rootBuilder.setTitle(2131755198);
                    rootBuilder.setPositiveButton(2131755486, new DialogActionListener(dialogId, context));
                    rootBuilder.setNegativeButton(2131755485, new DialogActionListener(dialogId, context));
                    value = rootBuilder.show();
                    break;
                case 123486:
                    Logger.d("OTADialogHelper", "DIALOG_SHELF_INSTALL_SUCCESS");
                    builder.setTitle(2131755400);
                    builder.setPositiveButton(2131755008, new DialogActionListener(dialogId, context));
                    value = builder.show();
                    break;
                default:
                    Logger.d("OTADialogHelper", "Id does not belong to COUIAlertDialog !!");
                    break;
            }
        }
        // Assigned even when null, so an unknown id drops the reference to any earlier alert.
        this.alertDialog = value;
        if (value != null) {
            Logger.d("OTADialogHelper", "Alert Dialog is showing");
            TextView view = (TextView) this.alertDialog.findViewById(android.R.id.message);
            if (view != null) {
                view.setGravity(17);
                return;
            }
            return;
        }
        Logger.d("OTADialogHelper", "Alert Dialog is null");
    }

    /**
     * Overwrites alertDialog without dismissing a showing one, unlike showAlertById. A null
     * context makes createBuilder return null, so the next line throws.
     */
    public final void show2GNetworkDialog(Context context) {
        AlertDialogBuilder builder = createBuilder(context);
        builder.setTitle(2131755041);
        builder.setMessage(2131755042);
        builder.setPositiveButton(2131755044, new DismissOnlyClickListener());
        this.alertDialog = builder.show();
        Logger.d("OTADialogHelper", "2GNetwork Dialog is showing");
    }

    /**
     * Same title and button text as the 2G dialog; only the message and the listener class differ.
     */
    public final void showRoamingDialog(Context context) {
        AlertDialogBuilder builder = createBuilder(context);
        builder.setTitle(2131755041);
        builder.setMessage(2131755043);
        builder.setPositiveButton(2131755044, new DismissClickListener());
        this.alertDialog = builder.show();
        Logger.d("OTADialogHelper", "Roaming Dialog is showing");
    }

    /**
     * Reads five strings from jSONObject, so jSONObject must be non-null; missing keys become
     * empty strings. Without overlay permission it only toasts the content. If any of the five
     * strings matches HeaderFilter(4), nothing is shown. Otherwise an overlay dialog opens whose
     * positive button runs ActionClickListener with the uri.
     */
    public final void showDialogBeforeJump(Context context, JSONObject jSONObject) {
        Logger.d("OTADialogHelper", "start showDialogBeforeJumpToActivity");
        if (context == null) {
            return;
        }
        ContextThemeWrapper createThemedContext = OtaCommonUtil.createThemedContext(2131821024, context);
        AlertDialogBuilder jumpDialogBuilder = new AlertDialogBuilder(createThemedContext, 2131820875);
        // The previous jump dialog is dismissed before the checks, so it closes even when the new
        // one is not shown.
        Dialog shownDialog = this.jumpDialog;
        if (shownDialog != null && shownDialog.isShowing()) {
            this.jumpDialog.dismiss();
        }
        String dialogTitle = jSONObject.optString("dialogTitle", "");
        String dialogContent = jSONObject.optString("dialogContent", "");
        String dialogPositive = jSONObject.optString("dialogPositive", "");
        String dialogNegative = jSONObject.optString("dialogNegative", "");
        String jumpUri = jSONObject.optString("uri", "");
        if (!Settings.canDrawOverlays(context)) {
            Logger.d("OTADialogHelper", "There are no overlays right to showDialogBeforeJumpToActivity, so return");
            Toast.makeText(context, dialogContent, 1).show();
        } else if (Stream.of(new String[]{dialogTitle, dialogContent, dialogPositive, dialogNegative, jumpUri}).anyMatch(new HeaderFilter(4))) {
            Logger.d("OTADialogHelper", "dialogInfo is null, not allow show dialog");
        } else {
            jumpDialogBuilder.setTitle(dialogTitle);
            jumpDialogBuilder.setMessage(dialogContent);
            jumpDialogBuilder.applyDefaultStyle();
            jumpDialogBuilder.setOverlayWindowType();
            jumpDialogBuilder.setPositiveButton(dialogPositive, new ActionClickListener(context, jumpUri));
            jumpDialogBuilder.setNegativeButton(dialogNegative, new CancelClickListener());
            this.jumpDialog = jumpDialogBuilder.show();
            ignoreMenuHomeKey(this.jumpDialog.getWindow());
        }
    }

    /**
     * Builds and shows only while waitDialog is null. dismissWaitDialog alone clears that field,
     * so later calls show nothing until it runs, even if the user cancelled the dialog meanwhile.
     */
    public final void showWaitDialog(Context context) {
        if (this.waitDialog == null) {
            this.waitDialog = createRotatingDialog(0, context);
            // Id 0 takes the wait branch of createRotatingDialog, which always sets
            // waitDialogBuilder, so this check holds after that call.
            if (this.waitDialogBuilder != null) {
                Logger.d("OTADialogHelper", "show rotating dialog!");
                this.waitDialog.show();
                this.waitDialogBuilder.updateAfterShow();
                EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) this.waitDialog.findViewById(2131296878);
                if (effectiveAnimationView != null) {
                    effectiveAnimationView.m();
                }
            }
        }
    }

    /**
     * The caller's listener handles the negative button, the only button. This overwrites
     * alertDialog without dismissing a showing one.
     */
    public final void showLowBatteryDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialogBuilder builder = createBuilder(context);
        builder.setTitle(2131755194);
        builder.setNegativeButton(2131755008, onClickListener);
        this.alertDialog = builder.show();
        Logger.d("OTADialogHelper", "LowBattery Dialog is showing");
        TextView view = (TextView) this.alertDialog.findViewById(android.R.id.message);
        if (view != null) {
            view.setGravity(17);
        }
    }

    /**
     * Both buttons share dialogCallback; only the which argument tells them apart. Keys are hidden
     * on the window before show, then updateAfterShow runs after it.
     */
    public final void showUpdateDialog(Activity activity, DialogCallback dialogCallback) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 2131820875);
        builder.setTitle(2131755113);
        builder.setMessage(2131755111);
        builder.setPositiveButton(2131755218, dialogCallback);
        builder.setNegativeButton(2131755099, dialogCallback);
        builder.applyDefaultStyle();
        this.pendingDialog = builder.create();
        ignoreMenuHomeKey(this.pendingDialog.getWindow());
        this.pendingDialog.show();
        builder.updateAfterShow();
    }

    /**
     * Unlike the wait dialog, this replaces the stored rotating dialog on every call after
     * dismissing the previous one.
     */
    public final void showRotatingDialog(Context context) {
        dismissRotatingDialog();
        this.rotatingDialog = createRotatingDialog(123470, context);
        // createRotatingDialog(123470) always sets rotatingDialogBuilder, so this branch runs
        // after that call.
        if (this.rotatingDialogBuilder != null) {
            Logger.d("OTADialogHelper", "show rotating dialog!");
            this.rotatingDialog.show();
            this.rotatingDialogBuilder.updateAfterShow();
            EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) this.rotatingDialog.findViewById(2131296878);
            if (effectiveAnimationView != null) {
                effectiveAnimationView.m();
            }
        }
    }
}
