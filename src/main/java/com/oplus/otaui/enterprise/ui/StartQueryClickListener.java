/*
 * Click handler that starts an enterprise update query from the entry screen. It checks the
 * network first, then requires the activity's stored code to be exactly six characters. It then
 * reports the check, registers the activity's state observer with the enterprise service and asks
 * the service to query with that code. After that it shows the loading dialog with its animation
 * and queues message -100 on the UI handler. A RemoteException from the service calls is printed
 * and skips all later steps, including the dialog.
 */
package com.oplus.otaui.enterprise.ui;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.R;

import enterprise.report.EnterpriseReportUtil;
import ota.util.ConditionChecker;
import ota.util.Logger;
final class StartQueryClickListener implements View.OnClickListener {
    final EnterpriseEntryActivity activity;

    StartQueryClickListener(EnterpriseEntryActivity enterpriseEntryActivity) {
        this.activity = enterpriseEntryActivity;
    }

    public final void onClick(View view) {
        // A network type of 0 only shows the network-check toast and ends the click.
        if (ConditionChecker.getNetworkType(EnterpriseEntryActivity.getEntryActivity(this.activity)) == 0) {
            Toast.makeText(EnterpriseEntryActivity.getEntryActivity(this.activity), R.string.network_check_toast, 0).show();
        } else if (EnterpriseEntryActivity.getCode() != null && EnterpriseEntryActivity.getCode().length() == 6) {
            try {
                Logger.i("EnterpriseEntryActivity", "startQueryUpdate from activity");
                EnterpriseReportUtil.reportUpdateCheck(EnterpriseEntryActivity.getEntryActivity(this.activity));
                // With a service, the observer is registered before startQueryUpdate so it is in
                // place when the query reports back; without one only a log line is written, yet
                // the dialog is still shown and -100 still queued.
                if (((OTAApplication) this.activity.getApplication()).getEnterpriseService() != null) {
                    ((OTAApplication) this.activity.getApplication()).getEnterpriseService().registerUpdateObserver(EnterpriseEntryActivity.getStateObserver(this.activity));
                    ((OTAApplication) this.activity.getApplication()).getEnterpriseService().startQueryUpdate(EnterpriseEntryActivity.getCode());
                } else {
                    Logger.i("EnterpriseEntryActivity", "Enterprise Service in null");
                }
                this.activity.dialog.show();
                EnterpriseEntryActivity.getDialogBuilder(this.activity).startLoading();
                // The progress view may be absent from the dialog layout, hence the null check
                // before playing.
                EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) this.activity.dialog.findViewById(R.id.progress);
                if (effectiveAnimationView != null) {
                    effectiveAnimationView.playAnimation();
                }
                // Message -100 arrives 15000 ms (15 s) after the click.
                EnterpriseEntryActivity.getUiHandler(this.activity).sendEmptyMessageDelayed(-100, 15000);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
