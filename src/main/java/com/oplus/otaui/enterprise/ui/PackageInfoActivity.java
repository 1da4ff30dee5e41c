/*
 * Shows the enterprise package found by the code query and lets the user open the privacy policy
 * and start the download. onCreate fills a static list of label and value pairs from the
 * enterprise content provider, the package size helper and fixed strings, then hands it to a
 * RecyclerView adapter. The download button's enabled state follows the agree box and opens
 * EnterpriseDownloadActivity. The policy button reports the tap and opens LegalActivity, and both
 * the toolbar arrow and the home item finish the screen.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;
import com.oplus.ota.R;
import com.oplus.ota.enterprise.db.EnterpriseContentProvider;
import com.oplus.otaui.view.EnterprisePackageInfoListView;

import app.enterprise.db.EnterpriseDbUtil;
import app.download.StringBuildHelper;
import enterprise.report.EnterpriseReportUtil;
import ota.dialog2.StatusBarHelper;
import theme.ColorResolver;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import java.util.ArrayList;
import java.util.Calendar;

public class PackageInfoActivity extends EnterpriseBaseActivity {
    private static final String TAG = "EnterpriseDBUtil";

    private PackageInfoActivity activity;
    private COUIToolbar toolbar;
    private AppBarLayout appBarLayout;
    private CheckBox agreeCheckBox;
    private Button legalButton;
    private Button downloadButton;
    private EnterprisePackageInfoListView infoList;

    /**
     * Used only for the onDestroy record; the query logs use TAG.
     */
    String logTag = "PackageInfoActivity";
    /**
     * Each entry is a two-element String array, label first and value second, in display order.
     */
    private static ArrayList infoRows = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packageinfo);
        activity = this;

        agreeCheckBox = (CheckBox) findViewById(R.id.agree_check_box);
        legalButton = (Button) findViewById(R.id.legal);
        downloadButton = (Button) findViewById(R.id.start_download);
        infoList = (EnterprisePackageInfoListView) findViewById(R.id.list_packageinfo);

        StatusBarHelper.setupStatusBar(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new PackageInfoCloseListener(this));
        toolbar.setBackgroundColor(ColorResolver.resolveColor(R.color.couiTransparentColor, activity));
        appBarLayout = findViewById(R.id.layout_appbar);
        appBarLayout.setBackground(null);
        View bg = OtaCommonUtil.createStatusBarImageView(this);
        appBarLayout.addView(bg, 0, bg.getLayoutParams());
        View dividerView = findViewById(R.id.dividerView);
        if (getResources().getBoolean(R.bool.coui_dependent_tapBar_device)) {
            dividerView.setVisibility(View.GONE);
        }

        // The list is static and outlives the activity, so it is cleared first. Without this, each
        // recreation would append another five rows.
        infoRows.clear();

        String[] rowContent = new String[2];
        rowContent[0] = getString(R.string.version_id);
        // Queries every row with no projection or filter. The loop keeps the last row's version,
        // and a null or empty cursor leaves it as the empty string.
        Cursor cursor = activity.getContentResolver().query(EnterpriseContentProvider.CONTENT_URI, null,
                null, null, null, null);
        String versionId = "";
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    versionId = cursor.getString(cursor.getColumnIndex("version"));
                }
            } finally {
                cursor.close();
            }
        }
        StringBuildHelper.log("getVersionId = ", versionId, TAG);
        rowContent[1] = versionId;
        infoRows.add(rowContent);

        rowContent = new String[2];
        rowContent[0] = getString(R.string.create_time);
        // A second query reads the creation time as milliseconds. With no rows it stays 0, and the
        // shown date is that of millisecond 0 in the device's default time zone.
        cursor = activity.getContentResolver().query(EnterpriseContentProvider.CONTENT_URI, null,
                null, null, null, null);
        long createTime = 0;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                }
            } finally {
                cursor.close();
            }
        }
        Logger.d(TAG, "getCreateTime = " + createTime);
        Long time = Long.parseLong(createTime+"");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String date = OtaCommonUtil.formatDate('-', calendar);

        rowContent[1] = date;
        infoRows.add(rowContent);

        rowContent = new String[2];
        rowContent[0] = getString(R.string.package_size);
        // The size comes from EnterpriseDbUtil rather than from a cursor and is formatted for
        // display.
        rowContent[1] = OtaCommonUtil.formatSize(activity, EnterpriseDbUtil.getPackageSize(activity));
        infoRows.add(rowContent);

        rowContent = new String[2];
        int rollbackAble = 0;
        rowContent[0] = getString(R.string.rollback_able);
        // A third query reads the rollback flag. Only a stored 1 shows the rollback-able text; 0,
        // no rows or any other number shows the unable text.
        cursor = activity.getContentResolver().query(EnterpriseContentProvider.CONTENT_URI, null,
                null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rollbackAble = cursor.getInt(cursor.getColumnIndex("rollbackAble"));
                }
            } finally {
                cursor.close();
            }
        }
        LogMessageBuilder.log("getRollbackAble = ", rollbackAble, TAG);
        rowContent[1] = getString(rollbackAble == 1 ? R.string.rollback_able_text :
                R.string.rollback_unable_text);
        infoRows.add(rowContent);

        rowContent = new String[2];
        rowContent[0] = getString(R.string.tips);
        // The two strings are joined with a newline, so this value spans two lines.
        rowContent[1] = getString(R.string.device_check_text)+"\n"+getString(R.string.tips_content);
        infoRows.add(rowContent);

        // Orientation 1 is vertical, and items are not reversed.
        infoList.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        EnterprisePackageInfoListView.PackageInfoAdapter adapter =
                new EnterprisePackageInfoListView.PackageInfoAdapter();
        adapter.setItems(infoRows);
        infoList.setAdapter(adapter);

        legalButton.setText(getString(R.string.privacy_policy));
        legalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported, then the policy page opens on top, so going back returns
                // here.
                EnterpriseReportUtil.reportClickAgree(activity);
                PackageInfoActivity.this.startActivity(new Intent(PackageInfoActivity.this,
                        LegalActivity.class));
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                downloadButton.setEnabled(isChecked);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download screen is started without finishing this one.
                PackageInfoActivity.this.startActivity(new Intent(PackageInfoActivity.this,
                        EnterpriseDownloadActivity.class));
            }
        });

        // On screens at least 600 dp wide, the button takes the fixed download_button_width. A
        // failure is printed and leaves the inflated width.
        if (ScreenUtil.getScreenWidthDp(activity) >= 600) {
            try {
                downloadButton.getLayoutParams().width =
                        (int)activity.getResources().getDimension(R.dimen.download_button_width);
                downloadButton.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EnterpriseReportUtil.reportActivityResume(activity, false, "page_enterprise_packageinfo");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.record(logTag, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
