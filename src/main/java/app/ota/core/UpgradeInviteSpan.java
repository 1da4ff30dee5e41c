/*
 * Clickable text span in an install dialog: tapping it opens UpgradeInviteActivity, reports the
 * click twice (a global dialog click, then an install-notification answer with click_type 6) and
 * dismisses the dialog it was built with.
 */
package app.ota.core;

import android.annotation.NonNull;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.oplus.ota.R;

import app.prefs.DefaultPrefStore;
import com.oplus.otaui.activity.UpgradeInviteActivity;
import ota.report.OtaReporter;

final class UpgradeInviteSpan extends ClickableSpan {

    final Context context;
    final AlertDialog dialog;

    UpgradeInviteSpan(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Context context = this.context;
        AlertDialog dialog = this.dialog;
        String str = "100";
        String str2 = "install_dialog";
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, as
        // Android requires for such contexts.
        context.startActivity(new Intent(context, UpgradeInviteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        OtaReporter.reportGlobalDialogClick(context, str, str2);
        // Missing preferences fall back to "3,3,3,3,3" for the frequency and 0 for the dialog
        // index.
        str2 = DefaultPrefStore.getInstance().getStringOrDefault("upgrade_show_install_dialog_time_interval", "3,3,3,3,3");
        int mShowNumTemp = DefaultPrefStore.getInstance().getIntOrDefault(0, "show_install_dialog_count_dcs");

        ArrayMap<String, String> map = new ArrayMap();
        map.put("notification_type", String.valueOf(1));
        map.put("frequency", str2);
        map.put("dialog_cur_index", String.valueOf(mShowNumTemp));
        map.put("click_type", String.valueOf(6));
        OtaReporter.reportInstallNotificationAnswered(context, map);
        dialog.dismiss();
    }

    /**
     * super.updateDrawState is not called, so the span gets neither the default link color nor an
     * underline; only this palette color is applied and any shadow is cleared.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(this.context.getResources().getColor(R.color.op_pick_color_palette_prime));
        ds.clearShadowLayer();
    }
}
