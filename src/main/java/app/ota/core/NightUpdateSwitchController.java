/*
 * Backs a settings tile switch with the global setting can_update_at_night, treating 1 as on and
 * any other value as off. Toggling writes the new value through two paths and reports the click.
 * Then, unless a manual download is flagged, it schedules or cancels the delayed auto-install
 * alarm, but only when the stored update_state is 6 or 12.
 */
package app.ota.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;
import com.oplus.common.OtaCommonUtil;
import com.oplus.settingstilelib.application.SwitchController;
import app.prefs.DefaultPrefStore;
import ota.report.OtaReporter;
import app.settings.SettingsHelper;
import ota.strategy.OtaStrategy;
import ota.util.LogMessageBuilder;
import ota.util.Logger;

public final class NightUpdateSwitchController extends SwitchController {

    private Context context;
    /**
     * Taken from the application instance, not the passed context, so isChecked and the first
     * write in onCheckedChanged go through the application's resolver.
     */
    private final ContentResolver resolver;

    public NightUpdateSwitchController(Context context) {
        this.context = context;
        this.resolver = OTAApplication.getInstance().getContentResolver();
    }

    @Override
    protected final SwitchController.MetaData getMetaData() {
        return new SwitchController.MetaData();
    }

    @Override
    public final void release() {

    }

    @Override
    protected final boolean isChecked() {
        // A missing setting reads as 0, so the switch shows off until something writes 1.
        int value = Settings.Global.getInt(this.resolver, "can_update_at_night", 0);
        if (value == 1) {
            Logger.debugWithTag("OTAEnhancedSwitchController", "at night set switch true");
            return true;
        } else {
            Logger.debugWithTag("OTAEnhancedSwitchController", "at night switch false");
            return false;
        }

    }

    @Override
    protected final void onCheckedChanged(boolean z) {
        Context context = this.context;
        ContentResolver contentResolver = this.resolver;
        if (z) {
            Logger.debugWithTag("OTAEnhancedSwitchController", "set can_update_at_night 1");
            Settings.Global.putInt(contentResolver, "can_update_at_night", 1);
            // The same value is written again through SettingsHelper, this time using the passed
            // context's resolver.
            SettingsHelper.GlobalSettingsWriter.writeInt(context.getContentResolver(), "can_update_at_night", 1);
        } else {
            Logger.debugWithTag("OTAEnhancedSwitchController", "set can_update_at_night 0");
            Settings.Global.putInt(contentResolver, "can_update_at_night", 0);
            SettingsHelper.GlobalSettingsWriter.writeInt(context.getContentResolver(), "can_update_at_night", 0);
        }
        // The click is reported before the manual-download check, so it is recorded even when the
        // alarm logic below is skipped.
        OtaReporter.reportAutoInstallSwitchClick(context);
        if (OtaCommonUtil.getManualDownloadFlag()) {
            Logger.debugWithTag("OTAEnhancedSwitchController", "when manualDownloadFlag = true, no need to reset or cancel alarm ");
            return;
        }
        // Defaults to -1 when update_state was never stored; -1 matches neither 6 nor 12, so no
        // alarm changes.
        int status = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        LogMessageBuilder.logInt("status =  ", status, "OTAEnhancedSwitchController");
        if (status == 6 || status == 12) {
            // Turning on schedules the alarm only if isAtNightUpdateAllowed agrees, otherwise
            // nothing happens. Turning off always cancels the alarm within these two states.
            if (z && OtaStrategy.isAtNightUpdateAllowed(context)) {
                OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "at_night_install_entry");
            } else if (!z) {
                OtaStrategy.cancelDelayAutoInstallAlarm(context);
            }
        }
    }
}
