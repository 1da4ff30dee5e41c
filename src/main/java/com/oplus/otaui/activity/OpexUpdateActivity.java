/*
 * Drives the screen that checks, downloads and installs an opex package, acting as the
 * OpexUpdateManager callback that onCreate sets and onDestroy clears. Each status callback reports
 * an event code, builds the version, size and percent text from its JSON on the calling thread,
 * then posts the view changes to a main-looper handler. Those changes pick one of three layouts:
 * progress bar with summary, empty content, or local count only. Each layout also dismisses the
 * loading fragment that onCreate shows while it waits. A no-network view replaces all of this when
 * no network is available at start, and layout widths follow the screen type on each configuration
 * change.
 */
package com.oplus.otaui.activity;

import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.download.StringBuildHelper;
import app.prefs.DefaultPrefStore;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;
import com.oplus.ota.R;
import com.oplus.ota.opex.OpexUpdateCallback;
import com.oplus.ota.opex.OpexUpdateManager;
import com.oplus.otaui.activity.fragment.opex.FragmentOpexLoading;
import ota.dialog2.StatusBarHelper;
import ota.report.OtaReporter;
import ota.util.ConditionChecker;
import ota.util.DeviceInfo;
import ota.util.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

public class OpexUpdateActivity extends BaseActivity implements OpexUpdateCallback {
    private static final String TAG = "OpexUpdateActivity";
    /**
     * Shared manager obtained in onCreate; onResume calls listenTask on it, so onCreate must have
     * run first.
     */
    private OpexUpdateManager opexManager;
    /**
     * Main-looper handler created in onCreate; the callbacks' view work and the loading timeout go
     * through it, and the null checks in setLoadingVisible cover calls made before it exists.
     */
    private Handler handler;
    private COUIInstallLoadProgress progressBar;
    /**
     * Set to this in onCreate before any use as a Context, such as the night-mode check, observer
     * registration and reports.
     */
    private OpexUpdateActivity context;
    private TextView summaryText;
    private View contentView, progressContainer;
    private COUIToolbar toolbar;
    private AppBarLayout appBarLayout;
    private RelativeLayout containerLayout;
    /**
     * One fragment instance created in onCreate and reused; isAdded decides whether
     * setLoadingVisible adds it or removes it.
     */
    private FragmentOpexLoading opexLoadingFragment;
    private TextView noNetworkText;
    private EffectiveAnimationView animationView;
    private SettingsObserver settingsObserver;

    /**
     * Timeout fallback scheduled by setLoadingVisible(true): if no layout change hides the loading
     * fragment first, this removes it after the delay.
     */
    private final Runnable hideLoadingRunnable = () -> {
        Logger.d(TAG, "timeout , hide loading.");
        OpexUpdateActivity.this.setLoadingVisible(false);
    };
    /**
     * Zero: the default read when local_opex_num is unset, and the bound at or below which
     * checkLocalOpex shows the empty state.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Percent is opexDownloadSize over opexTotalSize, e.g. 52428800 of 104857600 bytes gives 50.0.
     * A missing key logs and returns 0, and because the division is float, a zero total gives
     * Infinity or NaN instead of throwing.
     */
    private static float getOpexDownloadPercent(JSONObject jsonObject) {
        float percen = 0.0F;
        try {
            long downloadSize = jsonObject.getLong("opexDownloadSize");
            long totalSize = jsonObject.getLong("opexTotalSize");
            percen = (float) downloadSize * 1.0F / (float) totalSize * 100.0F;
        } catch (Exception e) {
            StringBuildHelper.appendErrorAndLog(e, new StringBuilder("getOpexDownloadPercent failed, error:"), TAG);
        }

        return percen;
    }

    /**
     * Total bytes are divided by 1024 * 1024 and shown with one decimal and an MB suffix, e.g.
     * 104857600 gives "100.0MB"; a missing key yields an empty string.
     */
    private static String getOpexTotalSizeText(JSONObject jsonObject) {
        String opexTotalSizeText = "";
        try {
            long totalSize = jsonObject.getLong("opexTotalSize");
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            opexTotalSizeText = (decimalFormat.format((float) totalSize / (1024.0F * 1024.0F))) + "MB";
        } catch (Exception e) {
            StringBuildHelper.appendErrorAndLog(e, new StringBuilder("getOpexTotalSize failed, error:"), TAG);
        }

        return opexTotalSizeText;
    }

    /**
     * The shown version is the stored local count plus the incoming opexNum, e.g. 3 + 2 formats 5;
     * a missing or non-integer opexNum leaves the text empty.
     */
    private static String getOpexVersionText(JSONObject jsonObject) {
        String opexVersionText = "";
        try {
            int localOpexNum = DefaultPrefStore.getInstance().getIntOrDefault(DEFAULT_INDEX, "local_opex_num");
            int newOpexNum = jsonObject.getInt("opexNum");
            opexVersionText = DeviceInfo.formatNumber(localOpexNum + newOpexNum);
        } catch (Exception e) {
            StringBuildHelper.appendErrorAndLog(e, new StringBuilder("getOpexVer failed, error:"), TAG);
        }
        return opexVersionText;
    }

    /**
     * Static entry that shows the action bar again, when there is one, before switching to the
     * no-network view.
     */
    public static void resetToNoNetwork(OpexUpdateActivity activity) {

        androidx.appcompat.app.ActionBar actionbar = activity.getSupportActionBar();
        if (actionbar != null) {
            actionbar.show();
        }
        activity.showNoNetwork();
    }

    /**
     * Shows the no-network text and an empty-state animation chosen by night mode, then drops the
     * loading fragment and its timeout; it needs context and the views found in onCreate.
     */
    private void showNoNetwork() {
        Logger.d(TAG, "no available net!!!");
        noNetworkText.setVisibility(View.VISIBLE);
        noNetworkText.setText(getString(R.string.network_unavailable));
        if(OtaCommonUtil.isNightMode(context)){
            Logger.d(TAG, " isDarkMode : " + OtaCommonUtil.isNightMode(context) + " , set imageView alpha");
            animationView.setAnimation(R.raw.empty_view_dark_theme);
        } else {
            animationView.setAnimation(R.raw.empty_view_light_theme);
        }
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        setLoadingVisible(false);
    }

    /**
     * Static accessors take the activity explicitly; the posted callbacks reach views and context
     * through them.
     */
    static OpexUpdateActivity getActivity(OpexUpdateActivity opexUpdateActivity) {
        return opexUpdateActivity.context;
    }

    static COUIInstallLoadProgress getProgressBar(OpexUpdateActivity opexUpdateActivity) {
        return opexUpdateActivity.progressBar;
    }

    static OpexUpdateManager getOpexManager(OpexUpdateActivity opexUpdateActivity) {
        return opexUpdateActivity.opexManager;
    }

    static TextView getSummaryText(OpexUpdateActivity opexUpdateActivity) {
        return opexUpdateActivity.summaryText;
    }

    /**
     * Progress layout: the content view, no-network text and animation hide while the bar and its
     * container show. Every callback that changes the bar ends here.
     */
    static void showProgressState(OpexUpdateActivity opexUpdateActivity) {
        opexUpdateActivity.contentView.setVisibility(View.GONE);
        opexUpdateActivity.noNetworkText.setVisibility(View.GONE);
        opexUpdateActivity.animationView.setVisibility(View.GONE);
        opexUpdateActivity.progressBar.setVisibility(View.VISIBLE);
        opexUpdateActivity.progressContainer.setVisibility(View.VISIBLE);
        opexUpdateActivity.setLoadingVisible(false);
    }

    static AppBarLayout getAppBarLayout(OpexUpdateActivity opexUpdateActivity) {
        return opexUpdateActivity.appBarLayout;
    }

    static RelativeLayout getContainerLayout(OpexUpdateActivity opexUpdateActivity) {
        return opexUpdateActivity.containerLayout;
    }

    /**
     * Empty layout used when there is no local package count: only the content view is visible.
     */
    static void showEmptyState(OpexUpdateActivity opexUpdateActivity) {
        opexUpdateActivity.contentView.setVisibility(View.VISIBLE);
        opexUpdateActivity.progressBar.setVisibility(View.GONE);
        opexUpdateActivity.progressContainer.setVisibility(View.GONE);
        opexUpdateActivity.noNetworkText.setVisibility(View.GONE);
        opexUpdateActivity.animationView.setVisibility(View.GONE);
        opexUpdateActivity.setLoadingVisible(false);
    }

    /**
     * Local-count layout: the summary shows the formatted count, and the container stays visible
     * with the progress bar hidden.
     */
    static void showLocalOpexNum(OpexUpdateActivity opexUpdateActivity, int i) {
        String opexVersionText = DeviceInfo.formatNumber(i);
        opexUpdateActivity.summaryText.setText(opexVersionText);
        opexUpdateActivity.contentView.setVisibility(View.GONE);
        opexUpdateActivity.progressBar.setVisibility(View.GONE);
        opexUpdateActivity.noNetworkText.setVisibility(View.GONE);
        opexUpdateActivity.animationView.setVisibility(View.GONE);
        opexUpdateActivity.progressContainer.setVisibility(View.VISIBLE);
        opexUpdateActivity.setLoadingVisible(false);
    }

    /**
     * Reports, then reads the stored local count; zero or less, which includes the unset default,
     * gives the empty layout, and otherwise the count is shown. Both paths post to the handler, so
     * the method can run off the main thread.
     */
    public void checkLocalOpex() {
        OtaReporter.reportGlobalDialogClick(this.context, "226", "opex_manual_update");
        final int localOpexNum = DefaultPrefStore.getInstance().getIntOrDefault(DEFAULT_INDEX, "local_opex_num");
        if (localOpexNum <= DEFAULT_INDEX) {
            handler.post(()-> showEmptyState(OpexUpdateActivity.this));
            return;
        }
        handler.post(()-> showLocalOpexNum(OpexUpdateActivity.this, localOpexNum));
    }

    /**
     * Failure after a check: the bar goes to state 0 with the error label, and the summary is
     * filled from the JSON.
     */
    public void showCheckFailed(JSONObject jsonObject) {
        OtaReporter.reportGlobalDialogClick(this.context, "225", "opex_manual_update");
        final String versionText = getOpexVersionText(jsonObject);
        final String totalSizeText = getOpexTotalSizeText(jsonObject);

        // Strings are built before posting, so the lambda captures only final values, and views
        // are touched only on the main looper.
        handler.post(() -> {
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setTextId(R.string.opex_error);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setState(0);
            OpexUpdateActivity.getSummaryText(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.version_info), versionText, totalSizeText));
            OpexUpdateActivity.showProgressState(OpexUpdateActivity.this);
        });
    }

    /**
     * The bar goes to state 2 with the preparing label and the percent cast to int, e.g. 42.8
     * becomes 42.
     */
    public void showDownloadProgress(JSONObject jsonObject) {
        OtaReporter.reportGlobalDialogClick(this.context, "228", "opex_manual_update");
        final String versionText = getOpexVersionText(jsonObject);
        final String totalSizeText = getOpexTotalSizeText(jsonObject);
        final float percent = getOpexDownloadPercent(jsonObject);
        handler.post(() -> {
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setState(2);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setTextId(R.string.download_preparing);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setProgress((int) percent);
            OpexUpdateActivity.getSummaryText(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.version_info), versionText, totalSizeText));
            OpexUpdateActivity.showProgressState(OpexUpdateActivity.this);
        });
    }

    /**
     * Download finished: the bar returns to state 0 with the install_now label.
     */
    public void showDownloadComplete(JSONObject jsonObject) {
        OtaReporter.reportGlobalDialogClick(this.context, "229", "opex_manual_update");
        final String versionText = getOpexVersionText(jsonObject);
        final String totalSizeText = getOpexTotalSizeText(jsonObject);
        handler.post(() -> {
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setState(0);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setTextId(R.string.install_now);
            OpexUpdateActivity.getSummaryText(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.version_info), versionText, totalSizeText));
            OpexUpdateActivity.showProgressState(OpexUpdateActivity.this);
        });
    }

    /**
     * Sends no report, unlike the other status callbacks, and sets the bar to state 1 with a
     * formatted percent label.
     */
    public void showDownloading(JSONObject jsonObject) {
        final String versionText = getOpexVersionText(jsonObject);
        final String totalSizeText = getOpexTotalSizeText(jsonObject);
        final float percent = getOpexDownloadPercent(jsonObject);
        handler.post(() -> {
            //update progress ui
            NumberFormat numberFormat = new DecimalFormat("##0.0");
            String displayPercent = numberFormat.format(percent);
            // Keeps the label below 100 while downloading: 99.97 formats as "100.0" and is
            // replaced with "99.9", while the bar itself gets the truncated 99.
            if (percent > 99.9f) {
                displayPercent = "99.9";
            }
            // Wraps the number and the locale's percent symbol so they stay together inside
            // right-to-left text.
            String progressText = BidiFormatter.getInstance().unicodeWrap(StringBuildHelper.builderOf(displayPercent)
                    .append(OtaCommonUtil.getPercentSymbol(OpexUpdateActivity.getActivity(OpexUpdateActivity.this)))
                    .toString());
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.opex_downloading_progress), progressText));
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setProgress((int) percent);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setState(1);
            OpexUpdateActivity.getSummaryText(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.version_info), versionText, totalSizeText));
            OpexUpdateActivity.showProgressState(OpexUpdateActivity.this);
        });
    }


    /**
     * Shows a toast, then moves the bar to state 3 with the installed label.
     */
    public void showInstallSuccess(JSONObject jsonObject) {
        OtaReporter.reportGlobalDialogClick(this.context, "230", "opex_manual_update");

        final String versionText = getOpexVersionText(jsonObject);
        final String totalSizeText = getOpexTotalSizeText(jsonObject);
        handler.post(() -> {
            Toast.makeText(OpexUpdateActivity.getActivity(OpexUpdateActivity.this), R.string.opex_install_success, Toast.LENGTH_SHORT).show();
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setTextId(R.string.opex_has_installed);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setState(3);
            OpexUpdateActivity.getSummaryText(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.version_info), versionText, totalSizeText));
            OpexUpdateActivity.showProgressState(OpexUpdateActivity.this);
        });
    }

    /**
     * Toast only; the bar and summary keep their current state.
     */
    public void showSignatureError() {
        OtaReporter.reportGlobalDialogClick(this.context, "233", "opex_manual_update");
        handler.post(() -> Toast.makeText(OpexUpdateActivity.getActivity(OpexUpdateActivity.this), R.string.opex_package_signature_error, Toast.LENGTH_SHORT).show());
    }

    /**
     * This uses the same button text and state 0 as showDownloadComplete, so the install can be retried.
     */
    public void showInstallFailed(JSONObject jsonObject) {
        OtaReporter.reportGlobalDialogClick(this.context, "232", "opex_manual_update");

        final String versionText = getOpexVersionText(jsonObject);
        final String totalSizeText = getOpexTotalSizeText(jsonObject);
        handler.post(() -> {
            Toast.makeText(OpexUpdateActivity.getActivity(OpexUpdateActivity.this), R.string.opex_upgrade_failed_after_download, Toast.LENGTH_SHORT).show();
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setState(0);
            OpexUpdateActivity.getProgressBar(OpexUpdateActivity.this).setTextId(R.string.install_now);
            OpexUpdateActivity.getSummaryText(OpexUpdateActivity.this).setText(String.format(OpexUpdateActivity.this.getString(R.string.version_info), versionText, totalSizeText));
            OpexUpdateActivity.showProgressState(OpexUpdateActivity.this);
        });
    }

    /**
     * Like showSignatureError, showNetworkError and showDmVerityDisabled, this is only a toast
     * with its own text and report code.
     */
    public void showStorageError() {
        OtaReporter.reportGlobalDialogClick(this.context, "236", "opex_manual_update");
        handler.post(() -> Toast.makeText(OpexUpdateActivity.getActivity(OpexUpdateActivity.this), R.string.opex_storage_error, Toast.LENGTH_SHORT).show());
    }

    public void showNetworkError() {
        OtaReporter.reportGlobalDialogClick(this.context, "234", "opex_manual_update");
        handler.post(() -> Toast.makeText(OpexUpdateActivity.getActivity(OpexUpdateActivity.this), R.string.opex_network_error_after_download, Toast.LENGTH_SHORT).show());
    }

    public void showDmVerityDisabled() {
        OtaReporter.reportGlobalDialogClick(this.context, "235", "opex_manual_update");
        handler.post(()-> Toast.makeText(OpexUpdateActivity.this.context, "The dm-verity is disable. Please check fastboot unlock status", Toast.LENGTH_SHORT).show());
    }

    /**
     * Logs each call before finishing; the home case of onOptionsItemSelected arrives here.
     */
    @Override
    public void finish() {
        Logger.d(TAG, "onOptionsItemSelected: action back");
        super.finish();
    }

    /**
     * Showing does nothing while finishing except cancel the timeout. Otherwise it adds the
     * fragment to right_layout only if not yet added, and posts hideLoadingRunnable 5 * 2000 =
     * 10000 ms later. Hiding cancels the timeout first, then removes the fragment if it is added.
     */
    public void setLoadingVisible(boolean show) {
        if (show) {
            if (!isFinishing()) {
                if (opexLoadingFragment != null && !opexLoadingFragment.isAdded()) {
                    Logger.d(TAG, "try to showFragment ...." + opexLoadingFragment.toString());
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets this run after state has been saved, where
                    // commit would throw.
                    transaction.replace(R.id.right_layout, opexLoadingFragment);
                    transaction.show(opexLoadingFragment);
                    transaction.commitAllowingStateLoss();
                }

                if (null != handler) {
                    handler.postDelayed(hideLoadingRunnable, 5 * 2000);
                }
            } else {
                if (null != handler) {
                    handler.removeCallbacks(hideLoadingRunnable);
                }
                Logger.d(TAG, "activity is finishing...");
            }
        } else {
            if (null != handler) {
                // removeCallbacks drops every pending post of this Runnable, so repeated show
                // calls are all cancelled at once.
                handler.removeCallbacks(hideLoadingRunnable);
            }
            if (null != opexLoadingFragment && opexLoadingFragment.isAdded()) {
                Logger.d(TAG, "try to dismissFragment ...." + opexLoadingFragment.toString());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(opexLoadingFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sets container and content widths and the bar's touch-mode width by screen type: small 280
     * dp (touch 296), medium 486 (280), large 488 (344). Any other type is logged and the widths
     * are left alone, but the bottom margin below still applies.
     */
    private void updateLayoutForScreen(Context context) {
        ScreenUtil.ScreenType screenType = ScreenUtil.getScreenType(context);
        ViewGroup.LayoutParams progressContainerLp = progressContainer.getLayoutParams();
        ViewGroup.LayoutParams contentViewLp = contentView.getLayoutParams();
        switch (screenType) {
            case SMALL:
                progressContainerLp.width = OtaCommonUtil.dpToPx(280, context);
                contentViewLp.width = OtaCommonUtil.dpToPx(280, context);
                progressBar.setTouchModeWidth(OtaCommonUtil.dpToPx(296, context));
                progressContainer.setLayoutParams(progressContainerLp);
                contentView.setLayoutParams(contentViewLp);
                break;
            case MEDIUM:
                progressContainerLp.width = OtaCommonUtil.dpToPx(486, context);
                contentViewLp.width = OtaCommonUtil.dpToPx(486, context);
                progressBar.setTouchModeWidth(OtaCommonUtil.dpToPx(280, context));
                progressContainer.setLayoutParams(progressContainerLp);
                contentView.setLayoutParams(contentViewLp);
                break;
            case LARGE:
                progressContainerLp.width = OtaCommonUtil.dpToPx(488, context);
                contentViewLp.width = OtaCommonUtil.dpToPx(488, context);
                progressBar.setTouchModeWidth(OtaCommonUtil.dpToPx(344, context));
                progressContainer.setLayoutParams(progressContainerLp);
                contentView.setLayoutParams(contentViewLp);
                break;
            default:
                Logger.d(TAG, "screen type not expect");
                break;
        }

        // The cast requires the bar's parent to be a LinearLayout. The margin is taskbar height
        // plus 24, converted together as dp, so a height of 0 gives 24 dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        lp.bottomMargin = OtaCommonUtil.dpToPx((OtaCommonUtil.getTaskbarHeight(context) + 24), context);
        progressBar.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies widths and margin again, since the screen type and taskbar height can change
        // with the configuration.
        updateLayoutForScreen(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ota_update_activity_tablet);
        // Must come before showNoNetwork and the observer registration, which both use context.
        context = this;
        noNetworkText = (TextView) findViewById(R.id.text_no_network);
        noNetworkText.setVisibility(View.GONE);
        animationView = (EffectiveAnimationView) findViewById(R.id.animation_view);
        animationView.setVisibility(View.GONE);
        opexLoadingFragment = new FragmentOpexLoading();
        // Created before setLoadingVisible(true) below so the timeout can be scheduled.
        handler = new Handler(Looper.getMainLooper());
        progressContainer = findViewById(R.id.progress_container);
        contentView = findViewById(R.id.version_content);
        progressBar = (COUIInstallLoadProgress) findViewById(R.id.opex_progress_bar);
        summaryText = (TextView) findViewById(R.id.text_view_summary_ota);
        // Handler built on the thread running onCreate; onDestroy unregisters this observer.
        settingsObserver = new SettingsObserver(new Handler());
        settingsObserver.registerObserver(context);
        opexManager = OpexUpdateManager.getInstance(this);
        // From here manager events reach the status callbacks above, until onDestroy calls
        // clearCallback.
        opexManager.setCallback(this);
        // Taps on the bar go to an OpexStateCallback holding this activity.
        if (progressBar != null){
            progressBar.setOnClickListener(new OpexStateCallback(this));
        }
        StatusBarHelper.setupStatusBar(this);

        toolbar = findViewById(R.id.ota_app_bar);
        toolbar.setTitle(R.string.opex_version);
        toolbar.setTitleTextColor(getResources().getColor(R.color.ota_coui_myapp_toolbar_title_text_color));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new OpexToolbarClickListener(this));
        setSupportActionBar(toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        appBarLayout.setBackground(null);
        View statusView = OtaCommonUtil.createStatusBarImageView(this);
        appBarLayout.addView(statusView, 0, statusView.getLayoutParams());
        View line = (View) findViewById(R.id.appbar_bottom_line);
        if (getResources().getBoolean(R.bool.show_status_bar_image)){
            line.setVisibility(View.GONE);
        }
        // Without network the no-network view shows and containerLayout stays null. Otherwise the
        // loading fragment shows while an OpexLayoutRunnable is posted through the container view.
        if (!ConditionChecker.isNetworkAvailable(context)) {
            showNoNetwork();
        } else {
            getSupportActionBar();
            containerLayout = (RelativeLayout) findViewById(R.id.container);
            containerLayout.post(new OpexLayoutRunnable(this));
            setLoadingVisible(true);
        }
        // Runs in both branches so the widths match the screen from the start.
        updateLayoutForScreen(context);
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy().");
        // Unregisters the observer and detaches this activity from the manager through
        // clearCallback before super.onDestroy.
        if (null != context) {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.unregisterContentObserver(settingsObserver);
        }
        if (opexManager != null) {
            opexManager.clearCallback();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG, "onOptionsItemSelected: ");
        int id = item.getItemId();
        // Home finishes but still falls through to super, whose result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        // Stores need_shut_down as true on every pause.
        DefaultPrefStore.getInstance().putBoolean2("need_shut_down", true);
        super.onPause();
        Logger.d(TAG, "onPause().");
    }

    protected void onResume() {
        // Called before super.onResume, and depends on opexManager having been set in onCreate.
        opexManager.listenTask();
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Watches the system setting DarkMode_BackgroundMaxL_System; on a change it only reads the
     * float and logs it.
     */
    private final class SettingsObserver extends ContentObserver {
        private Context context;

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        final void registerObserver(Context context) {
            this.context = context;
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.registerContentObserver(
                        Settings.System.getUriFor("DarkMode_BackgroundMaxL_System"),
                        false,
                        this);
            }

        }

        public void onChange(boolean selfChange) {
            int transScale = DEFAULT_INDEX;
            // Stays -1.0 in the log when the setting does not exist.
            float darkModeValue = -1.0F;
            try {
                // Uses the context stored by registerObserver, so that call must have happened
                // first.
                darkModeValue = Settings.System.getFloat(context.getContentResolver(), "DarkMode_BackgroundMaxL_System");
            } catch (Settings.SettingNotFoundException e) {
                Logger.d(TAG, "settings not found : " + e.getMessage());
            }

            Logger.d(TAG, "darkModeValue : " + darkModeValue);

            super.onChange(selfChange);
        }
    }
}
