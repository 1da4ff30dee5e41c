/*
 * Base for update prompt dialogs. It holds the context, the AlertDialog that a subclass builds,
 * and the title, size, version and description strings that subclasses display. The constructor
 * reads the dialog type from DialogConfig and hands it to applyState, while configureButtons picks
 * button labels and cancelability for each state through setButtonLabels. Button clicks reach the
 * public listener through createClickListener.
 */
package app.upgrade.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.oplus.sau.common.R;

public abstract class BaseUpdateDialog {
    protected androidx.appcompat.app.AlertDialog dialog;
    protected Context context;
    protected String title = "";
    protected String sizeText = "";
    protected String versionText = "";
    protected String descriptionText = "";
    
    public ButtonClickListener listener;
    
    public interface ButtonClickListener {
        void onButtonClick(int which);
    }
    
    public BaseUpdateDialog(Context context) {
        this.context = context;
        int state  = config.DialogConfig.getDialogType();
        // applyState runs inside the base constructor, so subclass field initializers have not run
        // yet, while the base fields above are already set.
        applyState(state);
    }
    
    protected abstract void applyState(int state);
    
    protected abstract void setButtonLabels(String left, String right);
    
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    /**
     * The listener field is read at click time, not when this object is created, so it can be
     * assigned later but must be non-null by the first click.
     */
    protected final DialogInterface.OnClickListener createClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onButtonClick(which);
            }
        };
    }
    
    public final androidx.appcompat.app.AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Does nothing before a dialog is built. States 6 and 8 offer a later choice and stay
     * cancelable; 7 and 9 offer exit and block cancel. For example, state 9 gives exit on the
     * left, download and install on the right, and no back-cancel. Other values leave labels and
     * cancelability as they were.
     */
    public final void configureButtons(int state) {
        if (dialog == null) return;
        Context ctx = context;

        switch (state) {
            case 6:
                setButtonLabels(ctx.getString(R.string.sau_dialog_install_later),
                        ctx.getString(R.string.sau_dialog_install_now));
                dialog.setCancelable(true);
                break;
            case 7:
                setButtonLabels(ctx.getString(R.string.sau_dialog_upgrade_exit),
                        ctx.getString(R.string.sau_dialog_install_now));
                dialog.setCancelable(false);
                break;
            case 8:
                setButtonLabels(ctx.getString(R.string.sau_dialog_upgrade_later),
                        ctx.getString(R.string.sau_dialog_download_install));
                dialog.setCancelable(true);
                break;
            case 9:
                setButtonLabels(ctx.getString(R.string.sau_dialog_upgrade_exit),
                        ctx.getString(R.string.sau_dialog_download_install));
                dialog.setCancelable(false);
                break;
        }
    }
    
    public abstract void show();

    /**
     * Only states 1 and 2 change the title; any other state keeps the current one, which starts
     * empty.
     */
    public final void setTitleForState(int state) {
        Context ctx = context;
        if (state == 1) {
            title = ctx.getString(R.string.sau_dialog_mobile_propmt);
        } else if (state == 2) {
            title = ctx.getString(R.string.sau_dialog_downloaded_prompt);
        }
    }
    
    public final void setCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }
    
    /**
     * The size and version setters append their value to a localized label with no separator,
     * while the description setter puts its text on a new line after the label.
     */
    public final void setSizeText(String sizeInfo) {
        sizeText = context.getString(R.string.sau_dialog_size) + sizeInfo;
    }
    
    public final void setDescriptionText(String desc) {
        descriptionText = context.getString(R.string.sau_dialog_description_head)
                + "\n" + desc;
    }
    
    public final void setVersionText(String vName) {
        versionText = context.getString(R.string.sau_dialog_vername) + vName;
    }
}
