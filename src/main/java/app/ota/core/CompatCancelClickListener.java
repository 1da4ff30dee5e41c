/*
 * Reports a compatibility_button click with the value "40" through OtaReporter when pressed; it
 * neither dismisses the dialog nor changes any state itself.
 */
package app.ota.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import ota.report.OtaReporter;

final class CompatCancelClickListener implements DialogInterface.OnClickListener {

    final Context context;

    CompatCancelClickListener(ContextThemeWrapper context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OtaReporter.reportGlobalDialogClick(this.context, "40", "compatibility_button");
    }
}
