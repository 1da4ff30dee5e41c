/*
 * Screen for installing an update from a local package file, driven by the integer update_state
 * kept in DefaultPrefStore. When the fragment resumes or refreshView is called, a
 * LocalUpdateStatusRunnable is posted to the root view. It reads that state and calls
 * updateButtonState, which sets the progress button's state, label and percentage and fills the
 * version/size and status texts. Button clicks go to LocalUpdateClickListener, which reaches the
 * hosting EntryActivity through activityOf. A stored failure code is turned into tip text through
 * the static errorTextIds table.
 */
package com.oplus.otaui.activity.fragment;

import com.oplus.ota.R;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ota.AbUpdateUtils;
import ota.util.DeviceInfo;
import ota.util.Logger;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.oplus.common.OtaCommonUtil;
import com.oplus.otaui.activity.EntryActivity;
import ota.dialog2.OtaDialogHelper;
import app.prefs.DefaultPrefStore;
import app.sota.ShelfOtaUtils;
import status.StatusListener;
import app.download.StringBuildHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

public class FragmentLocalUpdate extends Fragment implements StatusListener {
    /**
     * Maps a stored local_update_failed_error_code to a tip string. Several codes share the
     * common-error text, and codes not listed fall back to the state-based text chosen in
     * updateStatusText.
     */
    private static final HashMap<Integer, Integer> errorTextIds;
    private EntryActivity activity;
    private View rootView;
    private COUIInstallLoadProgress progressBar;

    static {
        HashMap<Integer, Integer> hashMap = new HashMap<>();
        errorTextIds = hashMap;
        hashMap.put(-101, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-6, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-7, Integer.valueOf(R.string.updater_localPkg_tip_incorrect_zip));
        hashMap.put(-8, Integer.valueOf(R.string.updater_localPkg_tip_deviceMisMatch));
        hashMap.put(-104, Integer.valueOf(R.string.updater_localPkg_tip_verify_error));
        hashMap.put(-105, Integer.valueOf(R.string.updater_localPkg_tip_incorrect_zip));
        hashMap.put(-19, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-35, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-34, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-43, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-130, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-131, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-132, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-133, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-134, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
        hashMap.put(-135, Integer.valueOf(R.string.updater_localPkg_tip_common_error));
    }

    public FragmentLocalUpdate() {
        Logger.d("FragmentLocalUpdate", "new FragmentLocalUpdate");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is an EntryActivity. The reference is cleared
        // in onDetach, which is why later methods check activity for null.
        this.activity = (EntryActivity) activity;
    }

    @Override
    public void onDetach() {
        Logger.d("FragmentLocalUpdate", "onDetach");
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onResume() {
        Logger.d("FragmentLocalUpdate", "onResume");
        super.onResume();
        try {
            // rootView is null before onCreateView. Posting reads and applies the state on the UI
            // thread after onResume returns.
            if (this.rootView != null) {
                this.rootView.post(new LocalUpdateStatusRunnable(this));
            }
        } catch (RuntimeException e) {
            Logger.d("FragmentLocalUpdate", "RuntimeException" + e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.d("FragmentLocalUpdate", "onConfigurationChanged");
        // Repeats the layout adjustments made in onCreateView so they follow the new
        // configuration.
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, true);
        OtaCommonUtil.relayoutEntryLayout(this.activity, this.rootView);
    }

    @Override
    public void onDestroy() {
        Logger.d("FragmentLocalUpdate", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Logger.d("FragmentLocalUpdate", "onStart");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.d("FragmentLocalUpdate", "onCreateView");
        View inflate = layoutInflater.inflate(R.layout.activity_update, viewGroup, false);
        this.rootView = inflate;
        ((TextView) inflate.findViewById(R.id.info)).setText(R.string.updater_settings_localPkg_title);
        ((TextView) this.rootView.findViewById(R.id.version)).setText(DeviceInfo.getDisplayVersion());
        // 8 is View.GONE, so the package tag is hidden on this screen.
        this.rootView.findViewById(R.id.packageTag).setVisibility(8);
        this.progressBar = (COUIInstallLoadProgress) this.rootView.findViewById(R.id.entry_progress);
        // The changelog view is reused for three instruction hints, separated by blank lines.
        String str = this.activity.getString(R.string.main_localUpgrade_hint_insert) + "\n\n" + this.activity.getString(R.string.main_localUpgrade_hint_menu) + "\n\n" + this.activity.getString(R.string.main_localUpgrade_hint_upgrade);
        ((TextView) this.rootView.findViewById(R.id.changelog)).setText(str);
        // The click listener is attached only when both exist. activity is set in onAttach, which
        // runs before onCreateView.
        if (this.progressBar != null && this.activity != null) {
            this.progressBar.setOnClickListener(new LocalUpdateClickListener(this));
        }
        OtaCommonUtil.setupLogoImages(this.activity, this.rootView, true);
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, true);
        OtaCommonUtil.relayoutEntryLayout(this.activity, this.rootView);

        View view = this.rootView.findViewById(R.id.scrollview_container);
        if (OtaCommonUtil.isNightMode(this.activity)) {
            // In night mode the scroll container background is replaced with a drawable resource.
            view.setBackground(this.activity.getResources().getDrawable(2131101600));
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Logger.d("FragmentLocalUpdate", "onViewCreated");
        super.onViewCreated(view, bundle);
        // The local update menu item is enabled only when is_local_update is set. Otherwise its
        // current enabled state is left as it is.
        boolean booleanOrDefault = DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false);
        EntryActivity entryActivity = this.activity;
        if (!(entryActivity == null || entryActivity.localUpdateItem == null || !booleanOrDefault)) {
            this.activity.localUpdateItem.setEnabled(true);
        }
    }

    @Override
    public String toString() {
        return "FragmentLocalUpdate{}";
    }

    /**
     * Writes 'version | size' into the failed text view: target 'V2' becomes 'V2 | ' followed by
     * formatSize's text. size is -1 when local_pkg_size is unset, and nothing changes when no
     * target version is stored.
     */
    private void updateVersionText() {
        String targetVersion = DefaultPrefStore.getInstance().getString("local_pkg_target_ota_version_show");
        long size = DefaultPrefStore.getInstance().getLongOrDefault("local_pkg_size", -1L);
        if (!TextUtils.isEmpty(targetVersion)) {
            ((TextView) rootView.findViewById(R.id.failed)).setText(
                    StringBuildHelper.builderTwoStrings(targetVersion, " | ").append(OtaCommonUtil.formatSize(activity, size)).toString());
        }
    }

    /**
     * Chooses the message for the idle and failed states. The default is the retry text, and
     * states 30 and 33 use the reboot text. State 15 without isVirtualAbEnabled blanks
     * targetVersion, which forces the message-only branch below.
     */
    private void updateStatusText() {
        String targetVersion = DefaultPrefStore.getInstance().getString("local_pkg_target_ota_version_show");
        long size = DefaultPrefStore.getInstance().getLongOrDefault("local_pkg_size", -1L);
        int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        int statusResId = R.string.updater_ready_to_update_second_status_retry;
        if (updateState != 15) {
            if (updateState == 30 || updateState == 33) {
                statusResId = R.string.updater_ready_to_update_reboot_status;
            }
        } else if (!AbUpdateUtils.isVirtualAbEnabled()) {
            targetVersion = "";
        }
        int errorCode = DefaultPrefStore.getInstance().getIntOrDefault(-1, "local_update_failed_error_code");
        // A stored error code overrides the state-based text: -8 selects the device-mismatch tip,
        // while -1 (nothing stored) keeps statusResId.
        int errorResId = errorTextIds.getOrDefault(errorCode, statusResId);
        // Without a target version only the message is shown, in the incompatible colour, and the
        // version/size line is hidden (8 is View.GONE).
        if (TextUtils.isEmpty(targetVersion)) {
            ((TextView) rootView.findViewById(R.id.success)).setText(errorResId);
            ((TextView) rootView.findViewById(R.id.success)).setTextColor(getContext().getColor(R.color.incompatible_text_color));
            ((TextView) rootView.findViewById(R.id.failed)).setVisibility(8);
            return;
        }
        // local_update_notify is a one-shot flag, cleared before showing so the dialog or toast
        // appears once and not on every refresh. State 32 gets the low-battery dialog; any other
        // state gets a short toast with the chosen message.
        boolean isDlgShow = DefaultPrefStore.getInstance().getBooleanOrDefault("local_update_notify", false);
        if (isDlgShow) {
            DefaultPrefStore.getInstance().putBoolean2("local_update_notify", false);
            if (updateState == 32) {
                OtaDialogHelper.getInstance().showLowBatteryDialog(activity, new DismissListener());
            } else {
                Toast.makeText(activity, errorResId, Toast.LENGTH_SHORT).show();
            }
        }
        ((TextView) rootView.findViewById(R.id.failed)).setText(
                StringBuildHelper.builderTwoStrings(targetVersion, " | ").append(OtaCommonUtil.formatSize(activity, size)).toString());
    }

    /**
     * Accessor used by LocalUpdateClickListener; it returns null once the fragment is detached.
     */
    static EntryActivity activityOf(FragmentLocalUpdate outer) {
        return outer.activity;
    }

    /**
     * Refresh entry point for callers outside the lifecycle; it does nothing before the view
     * exists.
     */
    public void refreshView() {
        if (rootView != null) {
            rootView.post(new LocalUpdateStatusRunnable(this));
        }
    }

    @Override
    public void updateButtonState(int updateState) {
        // States that arrive while the fragment is detached, paused or has no view are dropped.
        // onResume posts a fresh read to catch up.
        if (activity == null) {
            return;
        }
        if (!isAdded() || !isResumed() || rootView == null) {
            return;
        }
        // Cases 10, 30, 32 and 33 break to the shared tail after the switch. Every other listed
        // case returns directly, and unlisted states change nothing.
        switch (updateState) {
            // States 6, 12 and 17 show a full bar in state 0, labelled go-to-check.
            case 6:
            case 12:
            case 17:
                updateVersionText();
                progressBar.setProgress(100);
                progressBar.setState(0);
                progressBar.setTextId(R.string.updater_go_to_check);
                return;
            case 7:
                updateVersionText();
                progressBar.setState(0);
                progressBar.setTextId(2131755082);
                return;
            case 8: {
                updateVersionText();
                progressBar.setState(1);
                progressBar.setTextId(R.string.updater_localPkg_update_verified_status);
                String text = activity.getString(R.string.updater_localPkg_update_verified_status);
                float percent = 0L * 1.0f / 100L * 100.0f;
                try {
                    progressBar.setProgress((int) percent);
                    String percentStr = new DecimalFormat("##0.0").format((double) percent);
                    if (OtaCommonUtil.isProgressComplete(percent)) {
                        percentStr = "99.9";
                    }
                    // When status_verify_ota_package is set, the label shows 100 whatever the
                    // computed percent.
                    if (DefaultPrefStore.getInstance().getBooleanOrDefault("status_verify_ota_package", false)) {
                        percentStr = String.valueOf(100);
                    }
                    Logger.i("FragmentLocalUpdate", "updateProgress percent = " + percentStr + "%, thread = " + Thread.currentThread().getName());
                    if (!TextUtils.isEmpty(text)) {
                        progressBar.setText(String.format(text, percentStr + OtaCommonUtil.getPercentSymbol(activity)));
                    }
                } catch (Exception e) {
                    Logger.i("FragmentLocalUpdate", "updateProgress percent= " + e.toString());
                }
                // The local update menu item is disabled while this state is shown.
                if (activity != null && activity.localUpdateItem != null) {
                    activity.localUpdateItem.setEnabled(false);
                }
                return;
            }
            // The install phase fills 0 to 0.7 of the bar: a stored 0.5 gives 0.35, which
            // updateProgress shows as 35.0. The sota key is read instead when ShelfOtaUtils
            // reports installing packages.
            case 9: {
                updateVersionText();
                progressBar.setState(1);
                float currProgress = DefaultPrefStore.getInstance().getFloat(ShelfOtaUtils.hasInstallingPackages() ? "sota_update_progress_float" : "ab_update_progress_float");
                float targetProgress = (float) (((double) currProgress) * 0.7d);
                updateProgress(activity.getString(R.string.updater_localPkg_update_verified_status), targetProgress);
                return;
            }
            case 10:
            case 30:
            case 32:
            case 33:
                break;
            // The finalizing phase fills 0.9 to 1.0: a stored 0.5 gives 0.5*0.1+0.9 = 0.95, shown
            // as 95.0.
            case 11: {
                if (progressBar == null) {
                    return;
                }
                updateVersionText();
                progressBar.setState(1);
                float verifyProgress2 = (float) ((float) (DefaultPrefStore.getInstance().getFloat(ShelfOtaUtils.hasInstallingPackages() ? "sota_finalizing_progress_float" : "ab_finalizing_progress_float") * 0.1) + 0.9);
                updateProgress(activity.getString(R.string.updater_localPkg_update_verified_status), verifyProgress2);
                return;
            }
            case 14:
                Logger.i("FragmentLocalUpdate", "STATUS_LOCAL_UPDATE_CHECKING");
                return;
            // States 15 and 16 offer install: a full bar labelled go-to-install, the status or
            // error text, and the local update menu item re-enabled.
            case 15:
            case 16:
                progressBar.setState(0);
                progressBar.setProgress(100);
                progressBar.setTextId(R.string.updater_go_to_install);
                updateStatusText();
                if (activity != null && activity.localUpdateItem != null) {
                    activity.localUpdateItem.setEnabled(true);
                    return;
                }
                return;
            // State 31 shows the verifying label with no percentage.
            case 31:
                updateVersionText();
                progressBar.setState(1);
                progressBar.setTextId(R.string.updater_localPkg_update_verifying_status);
                return;
            // The verifying phase fills 0.7 to 0.9: a stored 0.5 gives 0.5*0.2+0.7 = 0.8. Phases
            // 9, 34 and 11 thus join into one continuous bar.
            case 34: {
                if (progressBar == null) {
                    return;
                }
                updateVersionText();
                progressBar.setState(1);
                float verifyProgress = (float) ((float) (DefaultPrefStore.getInstance().getFloat(ShelfOtaUtils.hasInstallingPackages() ? "sota_finalizing_progress_float" : "ab_verifying_progress_float") * 0.2) + 0.7);
                updateProgress(activity.getString(R.string.updater_localPkg_update_verified_status), verifyProgress);
                return;
            }
            default:
                return;
        }
        // Shared tail for 10, 30, 32 and 33: the button in state 0 labelled update-again, plus the
        // status text and the menu item re-enabled.
        progressBar.setState(0);
        progressBar.setTextId(R.string.updater_localPkg_update_again);
        updateStatusText();
        if (activity != null && activity.localUpdateItem != null) {
            activity.localUpdateItem.setEnabled(true);
        }
    }

    /**
     * rawPercent is a fraction from 0 to 1, scaled to percent. The bar gets the truncated int
     * (0.957 gives 95) while the label keeps one decimal ('95.7'). Any formatting exception is
     * logged, and the bar keeps whatever was already set.
     */
    private void updateProgress(String text, float rawPercent) {
        float percent = rawPercent * 100.0f;
        try {
            progressBar.setProgress((int) percent);
            String percentStr = new DecimalFormat("##0.0").format((double) percent);
            // When isProgressComplete accepts the value, the label shows a whole 100 instead of
            // the decimal.
            if (OtaCommonUtil.isProgressComplete(percent)) {
                percentStr = String.valueOf(100);
            }
            if (DefaultPrefStore.getInstance().getBooleanOrDefault("status_verify_ota_package", false)) {
                percentStr = String.valueOf(100);
            }
            Logger.i("FragmentLocalUpdate", "updateProgress percent = " + percentStr + "%, thread = " + Thread.currentThread().getName());
            if (!TextUtils.isEmpty(text)) {
                StringBuilder sb = new StringBuilder();
                sb.append(percentStr);
                sb.append(OtaCommonUtil.getPercentSymbol(activity));
                progressBar.setText(String.format(text, sb.toString()));
            }
        } catch (Exception e) {
            Logger.i("FragmentLocalUpdate", "updateProgress percent= " + e.toString());
        }
    }
}
