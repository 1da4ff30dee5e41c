/*
 * Hosts the feature selection preference fragment in settings_lay and reports statistics events
 * when the page is entered and left. onResume records the start time and reports entry with the
 * stored update state and test mode. onPause reports exit with the same fields plus the stay time
 * in seconds.
 */
package com.oplus.otaui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.oplus.ota.R;

import app.download.StringBuildHelper;
import app.ota.select.OtaFeatureSelectFragment;
import app.prefs.DefaultPrefStore;
import com.oplus.common.OtaCommonUtil;
import ota.dialog2.StatusBarHelper;
import reporter.StatisticsReporter;
import ota.util.Logger;

public class OtaFeatureSelectActivity extends BaseActivity {
    private static final String TAG = "OtaFeatureSelectActivity";
    private OtaFeatureSelectActivity activity = null;
    private OtaFeatureSelectFragment fragment;
    /**
     * Set on each onResume; onPause measures the stay from it.
     */
    private long startTime = 0;

    public void finish() {
        super.finish();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The preference list uses the settings layout with its own toolbar (preferenceTheme).
        getTheme().applyStyle(R.style.OtaFeatureSelectThemeOverlay, true);

        // Inflated after the theme overlay is applied so the layout's views pick up its
        // attributes.
        setContentView(R.layout.ota_feature_select_activity);
        this.activity = this;
        this.fragment = new OtaFeatureSelectFragment();
        // The fragment replaces whatever settings_lay holds, so it is the only content in that
        // container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_lay, this.fragment);
        transaction.commit();
        StatusBarHelper.setupStatusBar(this);
        FrameLayout mContainer = this.findViewById(R.id.settings_lay);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The home item finishes and is consumed; any other item goes to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            finish();
            return true;
        }
    }

    protected void onPause() {
        super.onPause();
        long endTime = System.currentTimeMillis();
        // Whole seconds, truncated: 95400 ms gives 95.
        long stayTime = (endTime - startTime) / 1000L;
        OtaFeatureSelectActivity activity = this.activity;
        ArrayMap map = new ArrayMap<>();
        map.put("stay_time", String.valueOf(stayTime));
        // update_state reads as -1 when unset.
        map.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state")));
        map.put("test_mode", String.valueOf(OtaCommonUtil.getTestMode()));
        StringBuildHelper.appendMapAndLog(map, new StringBuilder("report quit setting page: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "quit_setting_page", map);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onResume() {
        super.onResume();
        this.startTime = System.currentTimeMillis();
        OtaFeatureSelectActivity activity = this.activity;
        ArrayMap map = new ArrayMap<>();
        map.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state")));
        map.put("test_mode", String.valueOf(OtaCommonUtil.getTestMode()));
        StringBuildHelper.appendMapAndLog(map, new StringBuilder("report enter setting page: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "enter_setting_page", map);
    }
}
