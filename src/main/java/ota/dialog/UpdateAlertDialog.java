/*
 * Shows the update prompt dialog. applyState builds a themed AlertDialog titled with the
 * new-version string and stores it in both this class and the base class. setButtonLabels attaches
 * the cancel and install buttons, and show composes the message from title, version, size and
 * description. Calls must go applyState, then setButtonLabels, then show; before applyState, the
 * other two do nothing because the dialog is null.
 */
package ota.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.sauaar.R;

import android.view.ContextThemeWrapper;

import app.dispatch.AlertDialogBuilder;

import app.upgrade.dialog.BaseUpdateDialog;

/**
 * 显示弹窗对话框的升级组件，在其中使用ALERT控件显示对应信息<br>
 *
 * @see BaseUpdateDialog
 */
public final class UpdateAlertDialog extends BaseUpdateDialog {
    /**
     * 创建一个显示弹窗对话框的升级组件实例<br>
     *
     * @param context 用于创建对话框的上下文对象
     */
    public UpdateAlertDialog(final Context context) {
        super(context);
    }

    /*
     * 用于构建显示ALERT对话框的控件构造器对象
     */
    private AlertDialogBuilder dialogBuilder;

    /*
     * 用于显示ALERT对话框的对话框对象
     */
    private AlertDialog dialog;

    /**
     * {@inheritDoc}<br>
     */
    @Override
    protected final void applyState(final int style) {
        // The builder is created on this themed wrapper rather than on the raw context.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context,
                R.style.Theme_COUI_Main);
        final int mode = 0;
        com.garberex.appcompat.theme.a_2.c().a(contextThemeWrapper);
        // Style 0 selects the bottom-warning dialog style; any other value is used directly as the
        // builder's theme.
        if (mode == style) {
            dialogBuilder = new AlertDialogBuilder(contextThemeWrapper, com.support.appcompat.R.style.COUIAlertDialog_BottomWarning);
        } else {
            dialogBuilder = new AlertDialogBuilder(contextThemeWrapper, style);
        }
        dialogBuilder.setTitle(R.string.sau_dialog_new_version);
        // Assigning both fields lets the base class and this class act on the same dialog
        // instance.
        super.dialog = dialog = dialogBuilder.create();
    }

    /**
     * {@inheritDoc}<br>
     *
     * @param cancel  {@inheritDoc}
     * @param install {@inheritDoc}
     */
    @Override
    protected final void setButtonLabels(final String cancel, final String install) {
        if (dialog != null) {
            // These values match DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. Each button
            // gets its own listener from createClickListener.
            final int cancelType = -2, installType = -1;
            this.dialog.setButton(cancelType, cancel, this.createClickListener());
            this.dialog.setButton(installType, install, this.createClickListener());
        }
    }

    /**
     * {@inheritDoc}<br>
     */
    @Override
    public final void show() {
        if (this.dialog != null && this.dialogBuilder != null) {
            // The message is set on both the builder and the dialog, so buildMessage runs twice
            // per show.
            this.dialogBuilder.setMessage(this.buildMessage());
            this.dialog.setMessage(this.buildMessage());
            this.dialog.show();
            // The message TextView is looked up after show and adjusted only if it is found.
            TextView textMessageView = (TextView) this.dialog.findViewById(android.R.id.message);
            if (null != textMessageView) {
                textMessageView.setFallbackLineSpacing(false);
            }
            this.dialogBuilder.updateAfterShow();
        }
    }

    /**
     * 构建对话框显示信息<br>
     * @return 对话框要显示的信息
     */
    private String buildMessage() {
        // A title line is added only when the title is non-empty, while version, size and
        // description are always appended. For example, title "T" with "V", "S", "D" gives
        // "T\nV\nS\nD", and an empty title gives "V\nS\nD".
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(this.title)) {
            message.append(this.title);
            message.append("\n");
        }
        message.append(this.versionText);
        message.append("\n");
        message.append(this.sizeText);
        message.append("\n");
        message.append(this.descriptionText);
        return message.toString();
    }
}
