/*
 * Shows a loading dialog with a rotating progress style. updateProgress builds a new builder and
 * AlertDialog titled with the message, and show displays that dialog and then touches its progress
 * view. updateProgress must run before show; until then both fields are null and show does
 * nothing.
 */
package ota.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.sauaar.R;

import app.dispatch.AlertDialogBuilder;

import app.upgrade.dialog.BaseRunningDialog;

/**
 * 显示加载等待的对话框的升级组件，在其中使用PROGRESS控件显示对应信息<br>
 *
 * @see BaseRunningDialog
 */
public final class LoadingDialog extends BaseRunningDialog {
    /**
     * 创建一个等待资源加载的升级组件<br>
     *
     * @param context 创建对话框使用的上下文对象
     */
    public LoadingDialog(final Context context) {
        super(context);
    }

    /*
     * 用于构建显示PROGRESS对话框的控件构造器对象
     */
    private AlertDialogBuilder dialogBuilder;
    /*
     * 用于显示PROGRESS对话框的控件对象
     */
    private AlertDialog dialog;

    /**
     * {@inheritDoc}<br>
     *
     * @param style   {@inheritDoc}
     * @param message {@inheritDoc}
     */
    @Override
    public final void updateProgress(final int style, final String message) {
        // Style 0 selects a builder with only the rotating theme, and any other value is passed
        // alongside it. Each call replaces both fields with new instances.
        Context context = this.context;
        if (0 == style) {
            this.dialogBuilder = new AlertDialogBuilder(context, R.style.COUIAlertDialog_Rotating);
        } else {
            this.dialogBuilder = new AlertDialogBuilder(context, style, R.style.COUIAlertDialog_Rotating);
        }
        // The title is set between prepareSetup and finishSetup, and create runs only after setup
        // is finished.
        this.dialogBuilder.prepareSetup();
        this.dialogBuilder.setTitleText(message);
        this.dialogBuilder.finishSetup();
        this.dialog = dialogBuilder.create();
    }

    /**
     * {@inheritDoc}<br>
     */
    @Override
    public final void show() {
        // It does nothing until updateProgress has built the dialog.
        if (this.dialog != null && this.dialogBuilder != null) {
            this.dialog.show();
            // The builder's post-show step is called only after the dialog is shown.
            this.dialogBuilder.updateAfterShow();
            // The progress view is looked up in the shown dialog and used only when it exists.
            EffectiveAnimationView progress = (EffectiveAnimationView) this.dialog.findViewById(R.id.progress);
            if (null != progress) {
                progress.m();
            }
        }
    }
}
