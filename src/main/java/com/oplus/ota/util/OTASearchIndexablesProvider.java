/*
 * Feeds the system settings search with up to three raw entries for the OTA app (main entry,
 * feature selection, appointment) and with the keys of entries that must stay out of results.
 * onCreate reads two ServerConfig flags once, and both query methods combine them with a live
 * feature-disabled check. As a result, the rows from queryRawData and the keys from
 * queryNonIndexableKeys cover complementary cases. No XML resources are indexed.
 */
package com.oplus.ota.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import core.OtaFeatureState;
import app.ota.core.ServerConfig;

import com.oplus.ota.R;
import com.oplus.otaui.activity.AppointmentActivity;
import com.oplus.otaui.activity.EntryActivity;
import com.oplus.otaui.activity.OtaFeatureSelectActivity;

import ota.util.Logger;
public class OTASearchIndexablesProvider extends SearchIndexablesProvider {
    /**
     * joinResourceStrings turns each id array into one semicolon-separated cell: keyword arrays
     * fill position 5 of their row and title arrays fill position 6.
     */
    private static final int[] entryKeywordIds = {R.string.entrance, R.string.search_network_update_entry, R.string.ota_backup_entry, 2131755506};
    private static final int[] entryTitleIds = {R.string.msg_module_warning_system_title, R.string.entrance};
    private static final int[] settingsKeywordIds = {R.string.ota_feature_select, R.string.auto_download_after_wlan, R.string.auto_install_after_download, R.string.app_name};
    private static final int[] settingsTitleIds = {R.string.msg_module_warning_system_title, R.string.entrance, R.string.login_account, R.string.ota_feature_select};
    private static final int[] appointmentKeywordIds = {R.string.ota_appointment_entry, R.string.appointment_update_system_title, R.string.appointment_update_system_summary, R.string.appointment_cancel, R.string.module_upgrade_title, R.string.adjust_time};
    private static final int[] appointmentTitleIds = {R.string.msg_module_warning_system_title, R.string.entrance, R.string.login_account, R.string.ota_appointment_entry};

    /**
     * Both flags are read only in onCreate, so later ServerConfig changes show up only after the
     * provider is created again.
     */
    private boolean appointmentSupported;
    private boolean otaHidden;


    @Override
    public final boolean onCreate() {
        this.appointmentSupported = ServerConfig.isAppointmentEntryShown(this.getContext());
        this.otaHidden = ServerConfig.isOtaHidden(this.getContext());
        return true;
    }

    @Override
    public final Cursor queryNonIndexableKeys(final String[] array) {
        Logger.debug("OTASearchIndexablesProvider", "queryNonIndexableKeys start");
        final MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        final Context context = this.getContext();
        // This is the same condition queryRawData uses. When it holds, that method adds no rows
        // and all three keys are listed here. Otherwise only the appointment key can be dismissed,
        // and when appointments are supported the cursor comes back empty.
        if (this.otaHidden || OtaFeatureState.getInstance(context).isFeatureDisabled()) {
            Logger.debug("OTASearchIndexablesProvider", "dismiss all indexable keys");
            matrixCursor.addRow(new Object[]{"ota_entry"});
            matrixCursor.addRow(new Object[]{"ota_settings_entry"});
            matrixCursor.addRow(new Object[]{"appointment_entry"});
        } else if (!this.appointmentSupported) {
            Logger.debug("OTASearchIndexablesProvider", "No appointment entry, dismiss appointment indexable key");
            matrixCursor.addRow(new Object[]{"appointment_entry"});
        }
        return matrixCursor;
    }

    @Override
    public final Cursor queryRawData(final String[] array) {
        Logger.debug("OTASearchIndexablesProvider", "queryRawData enter");
        final Context context = this.getContext();
        final MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        // The projection argument is ignored; every row carries all raw columns.
        if (!this.otaHidden && !OtaFeatureState.getInstance(context).isFeatureDisabled()) {
            // The array is sized to the contract's column count, so any position not set below
            // stays null.
            final Object[] array2 = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
            // Positions follow INDEXABLES_RAW_COLUMNS: 0 rank, 1 title, 2-4 summaries and entries,
            // 7 class name, 8 icon, 9 intent action, 10 target package, 11 target class, 12 key,
            // 13 user id. Ranks run 1, 2, 3 across the three rows.
            array2[0] = 1;
            array2[1] = context.getString(R.string.entrance);
            array2[6] = joinResourceStrings(context, OTASearchIndexablesProvider.entryTitleIds);
            array2[5] = joinResourceStrings(context, OTASearchIndexablesProvider.entryKeywordIds);
            array2[3] = null;
            array2[4] = null;
            array2[2] = null;
            // This key is the same string queryNonIndexableKeys emits to dismiss this entry, so
            // the two must change together.
            array2[12] = "ota_entry";
            array2[8] = R.drawable.oplus_ota_icon;
            array2[10] = "com.oplus.ota";
            array2[9] = "com.oplus.ota.MAIN";
            array2[7] = EntryActivity.class.getName();
            array2[11] = EntryActivity.class.getName();
            array2[13] = -1;
            matrixCursor.addRow(array2);
            final Object[] array3 = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
            array3[0] = 2;
            array3[1] = context.getString(R.string.ota_feature_select);
            array3[6] = joinResourceStrings(context, OTASearchIndexablesProvider.settingsTitleIds);
            array3[5] = joinResourceStrings(context, OTASearchIndexablesProvider.settingsKeywordIds);
            array3[3] = null;
            array3[4] = null;
            array3[2] = null;
            array3[12] = "ota_settings_entry";
            array3[8] = R.drawable.oplus_ota_icon;
            array3[10] = "com.oplus.ota";
            array3[9] = "oplus.intent.action.Ota_Feature_Select";
            array3[7] = OtaFeatureSelectActivity.class.getName();
            array3[11] = OtaFeatureSelectActivity.class.getName();
            array3[13] = -1;
            matrixCursor.addRow(array3);
            // Mirrors the else-if branch of queryNonIndexableKeys: the appointment row is built
            // only when that method does not dismiss its key.
            if (this.appointmentSupported) {
                final Object[] array4 = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
                array4[0] = 3;
                array4[1] = context.getString(R.string.ota_appointment_entry);
                array4[6] = joinResourceStrings(context, OTASearchIndexablesProvider.appointmentTitleIds);
                array4[5] = joinResourceStrings(context, OTASearchIndexablesProvider.appointmentKeywordIds);
                array4[3] = null;
                array4[4] = null;
                array4[2] = null;
                array4[12] = "appointment_entry";
                array4[8] = R.drawable.oplus_ota_icon;
                array4[10] = "com.oplus.ota";
                array4[9] = "oplus.intent.action.ota_appointment";
                array4[7] = AppointmentActivity.class.getName();
                array4[11] = AppointmentActivity.class.getName();
                array4[13] = -1;
                matrixCursor.addRow(array4);
            }
        }
        return matrixCursor;
    }

    @Override
    public final Cursor queryXmlResources(final String[] array) {
        // Returns an empty cursor with the XML resource columns; the projection is ignored.
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    }

    /**
     * Resolves each id with getString and separates the strings with ';' with no trailing
     * separator. For example, ids for "A", "B" and "C" give "A;B;C", a single id gives just its
     * string, and an empty array gives an empty string.
     */
    private static String joinResourceStrings(final Context context, final int[] array) {
        final StringBuilder sb = new StringBuilder();
        for (int length = array.length, i = 0; i < length; ++i) {
            sb.append(context.getString(array[i]));
            if (i != length - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
}
