package com.oplus.otaui.enterprise.ui;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.ota.OTAApplication;

import enterprise.report.EnterpriseReportUtil;
import utils.ConditionChecker;
import utils.Logger;

final class StartQueryClickListener implements View.OnClickListener {
    final EnterpriseEntryActivity activity;

    StartQueryClickListener(EnterpriseEntryActivity enterpriseEntryActivity) {
        this.activity = enterpriseEntryActivity;
    }

    public final void onClick(View view) {
        // Type 0 is treated as no network, so the query is refused with a toast.
        if (ConditionChecker.getNetworkType(EnterpriseEntryActivity.getEntryActivity(this.activity)) == 0) {
            Toast.makeText(EnterpriseEntryActivity.getEntryActivity(this.activity), 2131755420, 0).show();
        } else if (EnterpriseEntryActivity.getCode() != null && EnterpriseEntryActivity.getCode().length() == 6) {
            try {
                Logger.i("EnterpriseEntryActivity", "startQueryUpdate from activity");
                EnterpriseReportUtil.reportUpdateCheck(EnterpriseEntryActivity.getEntryActivity(this.activity));
                // The observer is registered before the query starts so no state change from the
                // service is missed; if the service is absent only a log line is written, yet the
                // progress dialog still shows.
                if (((OTAApplication) this.activity.getApplication()).getEnterpriseService() != null) {
                    ((OTAApplication) this.activity.getApplication()).getEnterpriseService().registerStateObserver(EnterpriseEntryActivity.getStateObserver(this.activity));
                    ((OTAApplication) this.activity.getApplication()).getEnterpriseService().startQueryUpdate(EnterpriseEntryActivity.getCode());
                } else {
                    Logger.i("EnterpriseEntryActivity", "Enterprise Service in null");
                }
                this.activity.dialog.show();
                EnterpriseEntryActivity.getDialogBuilder(this.activity).a0();
                EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) this.activity.dialog.findViewById(2131296878);
                if (effectiveAnimationView != null) {
                    effectiveAnimationView.m();
                }
                // Message -100 after 15 seconds acts as the timeout for the query; the handler
                // must drop it if a result arrives first.
                EnterpriseEntryActivity.getUiHandler(this.activity).sendEmptyMessageDelayed(-100, 15000);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
