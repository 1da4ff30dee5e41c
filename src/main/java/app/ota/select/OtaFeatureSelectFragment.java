/*
 * Runs the OTA options screen. onResume prunes preference items using the server config, the beta
 * check and the state of the sau package, then restores the switches and the data menu from
 * Settings.Global. The wifi and night-install switches report changes through onPreferenceChange.
 * The data menu goes through DownloadTypeListener into onDownloadTypeChanged, which either writes
 * auto_download_network_type directly or, for type 3, shows a dialog whose confirm result reaches
 * onCloseAutoDownloadDialogResult. Both data-menu handlers end in updateDataJumpItem, and all of
 * these paths read the activity field set in onAttach and cleared in onDetach.
 */
package app.ota.select;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;
import com.oplus.ota.R;
import com.oplus.ota.downloader.util.PackageUtil;

import java.io.Serializable;

import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.ota.core.ServerConfig;
import ota.dialog2.OtaDialogHelper;
import app.prefs.DefaultPrefStore;
import ota.report.OtaReporter;
import app.settings.SettingsHelper;
import ota.strategy.OtaStrategy;
import theme.ColorResolver;

/**
 * Settings screen for OTA options; it listens for changes on the wifi and night-install switches
 * and builds the visible item set in onResume().
 */
public class OtaFeatureSelectFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Fallback when auto_download_network_type has never been written. Type 1 shows the wifi
     * switch as on, and updateDataJumpItem labels it wlan only.
     */
    private static final int DEFAULT_NETWORK_TYPE = 1;

    /**
     * The static callbacks reach this through the fragment, so they rely on it still being
     * attached; after onDetach any of them would dereference null.
     */
    private Activity activity = null;
    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        Logger.d("OtaFeatureSelectActivity", "onAttach");
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ota_feature_select_preferences, rootKey);
    }

    @Override
    public final void onDetach() {
        Logger.d("OtaFeatureSelectActivity", "onDetach");
        super.onDetach();
        this.activity = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Uses the attached activity, so this must run after onAttach() and before onDetach() clears it.
        ContentResolver contentResolver = activity.getContentResolver();
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup categoryItem = (PreferenceCategory) findPreference("category_entry");
        if (categoryItem != null) {
            COUIJumpPreference enterpriseItem = (COUIJumpPreference) findPreference("enterprise_update_item");
            // The enterprise entry and its whole category are removed only when the entry exists
            // and the server config hides it.
            if (enterpriseItem != null && !ServerConfig.showEnterpriseUpdateEntry) {
                Logger.d("OtaFeatureSelectActivity", "not enterprise platform");
                categoryItem.removePreference(enterpriseItem);
                preferenceScreen.removePreference(categoryItem);
            }

            PreferenceCategory dividerOne = (PreferenceCategory) findPreference("divider_one");
            // The category reference survives removal from the screen. For example, if the
            // enterprise item was its only child and was removed above, the count is 0 and
            // divider_one is dropped as well.
            if (categoryItem.getPreferenceCount() == 0 && dividerOne != null) {
                preferenceScreen.removePreference(dividerOne);
            }
        }
        PreferenceGroup categroySwitch = (PreferenceCategory) findPreference("category_switch");
        COUIMenuPreference dataJumpItem = (COUIMenuPreference) findPreference("data_jump_item");
        COUISwitchPreference nightInstallItem = (COUISwitchPreference) findPreference("night_install_item");
        // Either check alone marks the build as beta.
        boolean isBetaTest = DeviceInfo.getVersionType().equals(OtaCommonUtil.getBetaVersionType())
                || OtaCommonUtil.isBetaVersion();
        if(isBetaTest){
            if (dataJumpItem != null) {
                String[] resDefaultSummaryArray = getResources().getStringArray(R.array.ota_feature_select_array);
                // Copies all but the last resource entry. A 4-item array keeps items 0..2, so the
                // last option and its index can no longer be chosen. Entries and values are the
                // same labels, so findIndexOfValue later returns a label's position as the
                // download type.
                String[] defaultSummaryArray = new String[resDefaultSummaryArray.length - 1];
                System.arraycopy(resDefaultSummaryArray, 0, defaultSummaryArray, 0, resDefaultSummaryArray.length - 1);
                dataJumpItem.setEntries(defaultSummaryArray);
                dataJumpItem.setEntryValues(defaultSummaryArray);
            }

            if (nightInstallItem != null) {
                // Night install stays visible but locked on beta builds; its checked state is
                // still restored below.
                nightInstallItem.setEnabled(false);
            }
        }

        COUISwitchPreference wifiSwitchItem = (COUISwitchPreference) findPreference("wifi_switch_item");
        PreferenceCategory opexUpgradeEntry = (PreferenceCategory) findPreference("opex_upgrade_entry");

        if (opexUpgradeEntry != null) {
            //高于版本的不删除
            int sauVersionCode = PackageUtil.getVersionCode(getContext(),
                    "com.oplus.sau");
            // The opex entry is kept only if the sau package is enabled and reports version code
            // 15000015 or higher. For example, 15000014 removes it.
            if (!OtaCommonUtil.isPackageEnabled(getContext(),
                    "com.oplus.sau")
                    || sauVersionCode < 15000015) {
                Logger.d("OtaFeatureSelectActivity", "sau app disabled or version code less than 15000015, remove opex entry");
                preferenceScreen.removePreference(opexUpgradeEntry);
            }
        }

        // Choice type 0 hides both network items, type 3 shows only the wifi switch, and every
        // other type shows only the data menu.
        if(ServerConfig.cellularDownloadChoiceType != 0){
            if(ServerConfig.cellularDownloadChoiceType != 3) {
                if (wifiSwitchItem != null && categroySwitch != null) {
                    categroySwitch.removePreference(wifiSwitchItem);
                }
                // This path reads the stored type and sets the menu's summary, value and change
                // listener.
                updateDataJumpItem(activity);
            }
            else{
                if (dataJumpItem != null && categroySwitch != null) {
                   categroySwitch.removePreference(dataJumpItem);
                }
                int autoDownloadNetworkType = Settings.Global.getInt(contentResolver,
                        "auto_download_network_type", DEFAULT_NETWORK_TYPE);
                if (wifiSwitchItem != null) {
                    // Types 0 and 1 both allow wlan, so the switch shows on. A missing setting
                    // falls back to 1 and also shows on; 2, 3 or any other value shows off.
                    if (1 == autoDownloadNetworkType || 0 == autoDownloadNetworkType) {
                        wifiSwitchItem.setChecked(true);
                        Logger.d("OtaFeatureSelectActivity", "set wifi switch true");
                    } else {
                        wifiSwitchItem.setChecked(false);
                        Logger.d("OtaFeatureSelectActivity", "set wifi switch false");
                    }
                    // Registered after setChecked() so restoring the stored state does not go through
                    // onPreferenceChange().
                    wifiSwitchItem.setOnPreferenceChangeListener(this);
                }
            }
        }
        else{
            if (wifiSwitchItem != null && categroySwitch != null){
                categroySwitch.removePreference(wifiSwitchItem);
            }
            if(dataJumpItem != null && categroySwitch != null){
                categroySwitch.removePreference(dataJumpItem);
            }
        }

        // Only a stored 1 shows the switch on; the default 0 and any other value show it off.
        int isOpen = Settings.Global.getInt(contentResolver, "can_update_at_night", 0);
        if (nightInstallItem != null) {
            if (isOpen == 1) {
                nightInstallItem.setChecked(true);
                Logger.d("OtaFeatureSelectActivity", "at night set switch true");
            } else {
                nightInstallItem.setChecked(false);
                Logger.d("OtaFeatureSelectActivity", "at night switch false");
            }
            // onResume runs on every return to the screen, so the listener is set again each time,
            // replacing the previous one.
            nightInstallItem.setOnPreferenceChangeListener(this);
        }

        if(categroySwitch != null) {
            PreferenceCategory dividerTwo = (PreferenceCategory) findPreference("divider_two");
            // The same empty-category rule as divider_one: once no switch or menu is left,
            // divider_two goes too.
            if (categroySwitch.getPreferenceCount() == 0 && dividerTwo != null) {
                preferenceScreen.removePreference(dividerTwo);
            }
        }

        RecyclerView listview = getListView();
        if (listview != null) {
            listview.setItemAnimator(null);
            // 设置列表顶部内边距
            listview.setPadding(listview.getPaddingLeft(), 18, listview.getPaddingRight(), listview.getPaddingBottom());
        }

        // getListView() is dereferenced here without the null check used above, so this assumes the list
        // view exists.
        getListView().getAdapter().notifyDataSetChanged();
        getListView().setVerticalScrollBarEnabled(false);
    }

    /**
     * Maps the stored type to a label: 0 both networks, 1 wlan only, 2 mobile only, 3 download
     * closed. Any other value leaves summary and value untouched. The label is also set as the
     * menu value so the menu marks the current choice. A new DownloadTypeListener is built on each
     * call because it captures networkType by value.
     */
    private void updateDataJumpItem(Activity activity) {
        COUIMenuPreference dataJumpItem = (COUIMenuPreference) findPreference("data_jump_item");
        if (dataJumpItem == null) {
            return;
        }
        int networkType = Settings.Global.getInt(activity.getContentResolver(),
                "auto_download_network_type", DEFAULT_NETWORK_TYPE);
        switch (networkType) {
            case 0:
                String summary = getString(R.string.ota_wlan_and_mobile);
                dataJumpItem.setSummary(summary);
                dataJumpItem.setValue(summary);
                break;
            case 1:
                summary = getString(R.string.ota_wlan_item_only);
                dataJumpItem.setSummary(summary);
                dataJumpItem.setValue(summary);
                break;
            case 2:
                summary = getString(R.string.ota_mobile_item_only);
                dataJumpItem.setSummary(summary);
                dataJumpItem.setValue(summary);
                break;
            case 3:
                summary = getString(R.string.ota_download_close);
                dataJumpItem.setSummary(summary);
                dataJumpItem.setValue(summary);
                break;
            default:
                break;
        }
        dataJumpItem.setOnPreferenceChangeListener(new DownloadTypeListener(this, dataJumpItem, networkType));
    }

    // 关闭自动下载确认框的回调，which 为 -1 时表示确认
    public static void onCloseAutoDownloadDialogResult(OtaFeatureSelectFragment fragment, int downloadType, int networkType, int which) {
        // Only the confirm button writes the type, updates the enhanced switch and alarm, and
        // reports. networkType is the type before the change and is used only for the report. Any
        // other button stores nothing, and the refresh below restores the menu from the unchanged
        // setting.
        if (which == -1) {
            Settings.Global.putInt(fragment.activity.getContentResolver(), "auto_download_network_type", downloadType);
            OtaCommonUtil.setEnhancedAutoDownloadSwitch(downloadType, fragment.activity);
            OtaCommonUtil.updateAutoDownloadAlarm(downloadType, fragment.activity);
            OtaReporter.reportGlobalDialogClick(fragment.activity, "24", "auto_download_switch");
            OtaReporter.reportAutoDownloadSwitchClick(networkType, fragment.activity);
        }
        fragment.updateDataJumpItem(fragment.activity);
    }

    public static void onDownloadTypeChanged(final OtaFeatureSelectFragment fragment, final COUIMenuPreference menuPreference, final int networkType, final Serializable newValue) {
        // The new type is the chosen label's position among the menu's entry values, so the menu
        // order must match types 0..3. A position outside 0..3 falls to default and only triggers
        // the refresh.
        int downloadType = menuPreference.findIndexOfValue(newValue.toString());
        switch (downloadType) {
            case 0:
                // Picking the type already stored only logs. Otherwise the setting, the enhanced
                // switch and the alarm are updated in that order, and the report gets the previous
                // type.
                if (networkType == 0) {
                    Logger.d("OtaFeatureSelectActivity", "already choose this type: " + downloadType + " do nothing!");
                } else {
                    Logger.d("OtaFeatureSelectActivity", "we change other to wlan_data keys!");
                    Settings.Global.putInt(fragment.activity.getContentResolver(), "auto_download_network_type", downloadType);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(downloadType, fragment.activity);
                    OtaCommonUtil.updateAutoDownloadAlarm(downloadType, fragment.activity);
                    OtaReporter.reportGlobalDialogClick(fragment.activity, "21", "auto_download_switch");
                    OtaReporter.reportAutoDownloadSwitchClick(networkType, fragment.activity);
                }
                break;
            case 1:
                if (networkType == 1) {
                    Logger.d("OtaFeatureSelectActivity", "already choose this type: " + downloadType + " do nothing!");
                } else {
                    Logger.d("OtaFeatureSelectActivity", "we change other to wlan keys!");
                    Settings.Global.putInt(fragment.activity.getContentResolver(), "auto_download_network_type", downloadType);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(downloadType, fragment.activity);
                    OtaCommonUtil.updateAutoDownloadAlarm(downloadType, fragment.activity);
                    OtaReporter.reportGlobalDialogClick(fragment.activity, "22", "auto_download_switch");
                    OtaReporter.reportAutoDownloadSwitchClick(networkType, fragment.activity);
                }
                break;
            case 2:
                if (networkType == 2) {
                    Logger.d("OtaFeatureSelectActivity", "already choose this type: " + downloadType + " do nothing!");
                } else {
                    Logger.d("OtaFeatureSelectActivity", "we change other to data keys!");
                    Settings.Global.putInt(fragment.activity.getContentResolver(), "auto_download_network_type", downloadType);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(downloadType, fragment.activity);
                    OtaCommonUtil.updateAutoDownloadAlarm(downloadType, fragment.activity);
                    OtaReporter.reportGlobalDialogClick(fragment.activity, "23", "auto_download_switch");
                    OtaReporter.reportAutoDownloadSwitchClick(networkType, fragment.activity);
                }
                break;
            case 3:
                if (networkType == 3) {
                    Logger.d("OtaFeatureSelectActivity", "already choose this type: " + downloadType + " do nothing!");
                } else {
                    Logger.d("OtaFeatureSelectActivity", "we change other to no auto download keys!");
                    // Turning auto download off is not written here. The setting keeps its old
                    // value until the dialog result arrives through DialogCallback.
                    OtaDialogHelper.getInstance().showUpdateDialog(fragment.activity, new DialogCallback(fragment, downloadType, networkType));
                }
                break;
            default:
                break;
        }
        // Runs on every branch, including no-op and unknown ones, so the next listener always
        // captures the type currently stored in Settings.
        fragment.updateDataJumpItem(fragment.activity);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = getView();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.coui_back_arrow);
        // The back arrow finishes the hosting activity rather than popping the fragment.
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(getResources().getColor(R.color.coui_action_bar_title_text_color));
        // The background is resolved against the activity from a raw resource id rather than an R
        // constant.
        toolbar.setBackgroundColor(ColorResolver.resolveColor(
                2131101599, activity));
        AppBarLayout appBar = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
        appBar.setBackground(null);
        View topLayout = OtaCommonUtil.createStatusBarImageView(getActivity());
        // The status bar view is added as the app bar's first child, ahead of the toolbar.
        appBar.addView(topLayout, 0, topLayout.getLayoutParams());
        View line = getView().findViewById(R.id.divider_line);
        // With the expanding app bar enabled, the divider line is hidden.
        if (getActivity().getResources().getBoolean(R.bool.ota_enable_expand_app_bar)) {
            line.setVisibility(View.GONE);
        }
        // Posted so it runs after layout, when the app bar has a measured height; read directly,
        // the height could still be 0. For example, a 200 px app bar gives the list container a
        // top margin of 200, so the list starts below it.
        rootView.post(() -> {
                int height = appBar.getMeasuredHeight();
                FrameLayout frameLayout = rootView.findViewById(android.R.id.list_container);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) frameLayout.getLayoutParams();
                params.topMargin = height;
                frameLayout.setLayoutParams(params);
        });

        // On screens at least 700 dp wide the content view is centered with a fixed width: the
        // landscape dimen in landscape, otherwise the portrait dimen. Narrower screens keep the
        // layout's own sizing.
        if (ScreenUtil.getScreenWidthDp(activity) >= 700) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout listLayout = rootView.findViewById(android.R.id.list_container);
                View contentView = listLayout.findViewById(R.id.ota_content_view);
                if (contentView != null) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    flp.width = (int) getResources().getDimension(R.dimen.ota_content_view_width_land);
                    flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    flp.gravity = Gravity.CENTER_HORIZONTAL;
                    contentView.setLayoutParams(flp);
                }
            } else {
                FrameLayout listLayout = rootView.findViewById(android.R.id.list_container);
                View contentView = listLayout.findViewById(R.id.ota_content_view);
                if (contentView != null) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    flp.width = (int) getResources().getDimension(R.dimen.ota_content_view_width);
                    flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    flp.gravity = Gravity.CENTER_HORIZONTAL;
                    contentView.setLayoutParams(flp);
                }
            }
            rootView.requestLayout();
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning false leaves any click to the preference's default handling.
        return false;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {

        final String prefKey = preference.getKey();
        // A preference without a key is rejected, so its new value is not applied.
        if (prefKey == null) {
            return false;
        }

        boolean value = false;
        // Only switches carry a Boolean. Any other preference leaves value false, which the cases
        // below would treat as off.
        if (preference instanceof COUISwitchPreference) {
            value = (Boolean) newValue;
        }
        switch (prefKey) {
            case "wifi_switch_item":

                // Read before the write below, so the report gets the type that was in effect
                // before the switch changed.
                int networkType = Settings.Global.getInt(activity.getContentResolver(),
                        "auto_download_network_type", DEFAULT_NETWORK_TYPE);

                if (value) {
                    Logger.d("OtaFeatureSelectActivity", "set wifi_switch_key 1");
                    // On stores wlan-only type 1, off stores 3. The enhanced switch and alarm get
                    // the same type as the setting.
                    Settings.Global.putInt(activity.getContentResolver(), "auto_download_network_type", 1);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(DEFAULT_NETWORK_TYPE, activity);
                    OtaCommonUtil.updateAutoDownloadAlarm(DEFAULT_NETWORK_TYPE, activity);
                    OtaReporter.reportGlobalDialogClick(activity, "22", "auto_download_switch");
                } else {
                    Logger.d("OtaFeatureSelectActivity", "set wifi_switch_key 3");
                    Settings.Global.putInt(activity.getContentResolver(), "auto_download_network_type", 3);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(3, activity);
                    OtaCommonUtil.updateAutoDownloadAlarm(3, activity);
                    OtaReporter.reportGlobalDialogClick(activity, "24", "auto_download_switch");
                }
                OtaReporter.reportAutoDownloadSwitchClick(networkType, activity);
                break;
            case "night_install_item":
                if (value) {
                    Logger.d("OtaFeatureSelectActivity", "set can_update_at_night 1");
                    Settings.Global.putInt(activity.getContentResolver(), "can_update_at_night", 1);
                    // The same value is written a second time through SettingsHelper's writer
                    // after the direct Settings.Global write.
                    SettingsHelper.GlobalSettingsWriter.putInt(activity.getContentResolver(),"can_update_at_night", 1);
                } else {
                    Logger.d("OtaFeatureSelectActivity", "set can_update_at_night 0");
                    Settings.Global.putInt(activity.getContentResolver(), "can_update_at_night", 0);
                    SettingsHelper.GlobalSettingsWriter.putInt(activity.getContentResolver(),"can_update_at_night", 0);
                }
                OtaReporter.reportAutoInstallSwitchClick(activity);
                // With manual download set, the alarm logic is skipped, but only after the setting
                // and the report are already done.
                if (OtaCommonUtil.isManualDownload()) {
                    Logger.d("OtaFeatureSelectActivity", "when manualDownloadFlag = true, no need to reset or cancel alarm ");
                    break;
                }
                int status = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                LogMessageBuilder.logValue("status =  ", status, "OtaFeatureSelectActivity");
                // Alarms are changed only in update states 6 or 12. An unset state reads as -1 and
                // leaves them alone.
                if ((status == 6) || (status == 12)) {
                    // Switching on schedules the power-on alarm only when night update is
                    // currently allowed; switching off always cancels the delayed alarm.
                    if (value && OtaStrategy.isAtNightUpdateAllowed(getContext())) {
                        OtaStrategy.scheduleAutoInstallPowerOnAlarm(getContext(), "at_night_install_entry");
                    } else if (!value) {
                        OtaStrategy.cancelDelayAutoInstallAlarm(getContext());
                    }
                }
                break;

            default:
                break;
        }
        // Any keyed preference, matched or not, returns true, so the switch keeps its new checked
        // state.
        return true;
    }

}
