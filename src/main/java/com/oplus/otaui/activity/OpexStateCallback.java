/*
 * Single-click handler for OpexUpdateActivity. It reads the stored opex_update_state and, for each
 * known state, reports a dialog click code under opex_manual_update and switches the opex manager
 * to the matching view. For the completed states it also forces the progress bar to a finished
 * look.
 */
package com.oplus.otaui.activity;

import app.download.StringBuildHelper;
import click.SingleClickListener;
import ota.util.LogMessageBuilder;
import ota.report.OtaReporter;
import com.oplus.ota.R;
import app.prefs.DefaultPrefStore;

final class OpexStateCallback extends SingleClickListener {
    final OpexUpdateActivity activity;

    OpexStateCallback(OpexUpdateActivity opexUpdateActivity) {
        this.activity = opexUpdateActivity;
    }

    @Override
    protected final void onSingleClick() {
        // An unset state reads as Integer.MAX_VALUE, which matches no case and ends in the "do
        // nothing" log.
        int intOrDefault = DefaultPrefStore.getInstance().getIntOrDefault(Integer.MAX_VALUE, "opex_update_state");
        StringBuildHelper.logInfoIntValue("opex status=", intOrDefault, "OpexUpdateActivity");
        // States 0 and 4 report 221 and show idle; 1 and 2 report 222 and show updating; 3 reports
        // 223 and shows waiting.
        if (intOrDefault == 0) {
            OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "221", "opex_manual_update");
            OpexUpdateActivity.getOpexManager(this.activity).showIdleState();
        } else if (intOrDefault == 4) {
            OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "221", "opex_manual_update");
            OpexUpdateActivity.getOpexManager(this.activity).showIdleState();
        } else if (intOrDefault != 5) {
            // 11 and 12 skip the switch and fall through to the completed block at the end of this
            // branch; 5 takes the identical else block below.
            if (intOrDefault != 11) {
                if (intOrDefault != 12) {
                    switch (intOrDefault) {
                        case 1:
                        case 2:
                            OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "222", "opex_manual_update");
                            OpexUpdateActivity.getOpexManager(this.activity).showUpdatingState();
                            return;
                        case 3:
                            OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "223", "opex_manual_update");
                            OpexUpdateActivity.getOpexManager(this.activity).showWaitingState();
                            return;
                        default:
                            // 20, 21 and 22 break out of both switches into the same completed
                            // block; any other value returns after logging.
                            switch (intOrDefault) {
                                case 20:
                                case 21:
                                case 22:
                                    break;
                                default:
                                    LogMessageBuilder.logMessageWithInt("do nothing for state:", intOrDefault, "OpexUpdateActivity");
                                    return;
                            }
                    }
                }
            }
            // Completed handling: report 224, set the progress bar to state 0 with the installed
            // text at 100 percent, then show the completed state.
            OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "224", "opex_manual_update");
            OpexUpdateActivity.getProgressBar(this.activity).setState(0);
            OpexUpdateActivity.getProgressBar(this.activity).setTextId(R.string.opex_has_installed);
            OpexUpdateActivity.getProgressBar(this.activity).setProgress(100);
            OpexUpdateActivity.getOpexManager(this.activity).showCompletedState();
        } else {
            OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "224", "opex_manual_update");
            OpexUpdateActivity.getProgressBar(this.activity).setState(0);
            OpexUpdateActivity.getProgressBar(this.activity).setTextId(R.string.opex_has_installed);
            OpexUpdateActivity.getProgressBar(this.activity).setProgress(100);
            OpexUpdateActivity.getOpexManager(this.activity).showCompletedState();
        }
    }
}
