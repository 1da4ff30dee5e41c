/*
 * Shows a remote web page, built from a server URL plus device query parameters, inside a
 * WebViewWrapper, with a native loading fragment and an offline page as fallbacks. The page calls
 * the NativeUICommandInterface methods here to read device and update state, show dialogs, start
 * other activities, store recruit state in secure settings and send check-for-update broadcasts.
 * Native code talks back by running page functions such as setScreen, notifyH5DetectState,
 * onClickLeft and cancleAction through evaluateJavascript or javascript: URLs. Two content
 * observers feed it: one on a global update-check flag pushes detection state to the page, and one
 * on a dark-mode system setting marks the view for a rebuild on the next onResume. onCreate must
 * run first, because it sets activity2, the offline views and the URL that initView and most
 * callbacks rely on.
 */
package com.oplus.otaui.activity;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.customer.feedback.sdk.FeedbackHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;
import com.oplus.os.OplusBuild;
import com.oplus.ota.R;
import com.oplus.otaui.activity.fragment.FragmentLoadingForAppointment;
import com.oplus.otaui.web.WebViewWrapper;
import com.oplus.otaui.web.js.NativeUICommandInterface;

import ota.util.AppConstants;
import ota.util.ConditionChecker;
import ota.util.DeviceInfo;
import ota.util.Logger;
import app.codec2.ParamDecoder;
import app.ota.core.DeviceIdHelper;
import app.ota.core.ServerConfig;
import app.dispatch.AlertDialogBuilder;
import upgrade.CrossUpgradeChecker;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import ota.report.OtaReporter;
import ota.dialog2.StatusBarHelper;
import tasks.IndexedRunnable;
import theme.ColorResolver;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity implements NativeUICommandInterface {
    private COUIToolbar toolbar;
    private WebViewWrapper webView;
    /**
     * Set to this in onCreate and used as the Context by most methods, so it is null before
     * onCreate runs.
     */
    private AppointmentActivity activity2;
    private RelativeLayout webContainer;
    private TextView noNetworkText = null;
    private EffectiveAnimationView noNetworkAnimation = null;
    /**
     * Carries the loading timeout: showLoading(true) posts timeoutRunnable here with a 20 second
     * delay, and showLoading(false) removes it.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Wall-clock milliseconds taken in each onResume; onStop turns the difference into whole
     * seconds spent on the page.
     */
    private long startTime = 0;
    private FragmentLoadingForAppointment loadingFragment = null;
    /**
     * Last smallest width and screen type sent to the page, either in getDeviceInfo or in
     * setScreen; onConfigurationChanged compares fresh values against these two.
     */
    private int smallestWidthDp;
    private ScreenUtil.ScreenType screenType;
    private boolean isTablet;
    private String url;
    private DarkModeObserver darkModeObserver;
    private HasCheckUpdateObserver hasCheckUpdateObserver;
    private AppBarLayout appBarLayout;
    private View statusBarView;
    /**
     * Set by DarkModeObserver and checked in onResume, which rebuilds the view when it is true;
     * only the online branch of initView clears it.
     */
    private boolean needRefresh = false;
    private IndexedRunnable timeoutRunnable = new IndexedRunnable(2, this);

    /**
     * Shows the action bar again, since the online branch of initView hides it, and then shows the
     * offline page. Static so that code holding only an instance can trigger it.
     */
    public static void showActionBarAndNoNetworkPage(AppointmentActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        activity.showNoNetworkPage();
    }

    /**
     * Static accessors that let other code in this package read the activity's private state
     * without exposing it publicly.
     */
    static WebViewWrapper getWebView(AppointmentActivity activity) {
        return activity.webView;
    }

    static AppBarLayout getAppBarLayout(AppointmentActivity activity) {
        return activity.appBarLayout;
    }

    static RelativeLayout getWebContainer(AppointmentActivity activity) {
        return activity.webContainer;
    }

    static String getUrl(AppointmentActivity activity) {
        return activity.url;
    }

    static AppointmentActivity getActivity(AppointmentActivity activity) {
        return activity.activity2;
    }

    static void refreshNoNetworkPage(AppointmentActivity activity) {
        activity.showNoNetworkPage();
    }

    /**
     * Needs onCreate to have run, because noNetworkText and noNetworkAnimation are looked up there
     * and are used here without null checks.
     */
    private void showNoNetworkPage() {

        Logger.debug("AppointmentActivity", "no available net!!!");

        noNetworkText.setVisibility(View.VISIBLE);
        // The web view is hidden rather than recycled, so a later hideLoading can make it visible
        // again.
        if (webView != null) {
            webView.getWebView().setVisibility(View.GONE);
        }
        noNetworkText.setText(getString(R.string.no_net_working));
        // Picks the night or day animation from the current night mode. A later dark-mode change
        // is handled through needRefresh, not here.
        if (OtaCommonUtil.isNightMode(activity2)) {
            Logger.debug("AppointmentActivity", " isDarkMode : " + OtaCommonUtil.isNightMode(activity2) + " , set imageView alpha");
            noNetworkAnimation.setAnimation(R.raw.in_appoint_no_network_night);
        } else {
            noNetworkAnimation.setAnimation(R.raw.in_appoint_no_network);
        }
        noNetworkAnimation.m();
        noNetworkAnimation.setVisibility(View.VISIBLE);
        // Cancels the loading timeout and removes the loading fragment, so neither stays over the
        // offline page.
        showLoading(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        activity2 = this;
        noNetworkText = (TextView) findViewById(R.id.no_network_text);
        noNetworkText.setVisibility(View.GONE);
        noNetworkAnimation = (EffectiveAnimationView) findViewById(R.id.no_network_animation);
        noNetworkAnimation.setVisibility(View.GONE);
        // Initial screen metrics kept for onConfigurationChanged and getDeviceInfo.
        smallestWidthDp = ScreenUtil.getSmallestScreenWidthDp(activity2);
        screenType = ScreenUtil.getScreenType(activity2);
        isTablet = DeviceInfo.isTabletDevice();

        loadingFragment = new FragmentLoadingForAppointment();
        url = ServerConfig.newAppointmentUrl;

        hasCheckUpdateObserver = new HasCheckUpdateObserver(new Handler());
        ContentResolver contentResolver = activity2.getContentResolver();
        if (contentResolver != null) {
            // Watches the global update-check flag. HasCheckUpdateObserver pushes a detection
            // state to the page when the flag turns positive, and onDestroy unregisters it.
            contentResolver.registerContentObserver(Settings.Global.getUriFor("oplus.ota.hasCheckUpdate"), false, hasCheckUpdateObserver);
        }

        darkModeObserver = new DarkModeObserver(new Handler());
        darkModeObserver.registerObserver(activity2);
        Logger.debug("AppointmentActivity", "url = " + url);
        // The fixed versionCode=3 here is the same value getVersionCode returns to the page.
        url = url + "?uLang=" + OtaCommonUtil.getLanguageTag(activity2) + "&newLanguage=" + OtaCommonUtil.getSystemLanguageTag() + "&colorOSVersion=" + OtaCommonUtil.buildOsVersionName(OplusBuild.VERSION.RELEASE) + "&clientVersionCode=" + DeviceInfo.getOtaVersion() + "&androidVersion=" + Build.VERSION.RELEASE + "&brand=" + DeviceInfo.getBrand() + "&productName=" + DeviceInfo.getModel() + "&versionCode=3";
        String feedbackCode = ServerConfig.feedbackActivityRegionMark;
        int region = OtaCommonUtil.getRegionCode();

        // Same test that getSupportFeedbackInfo uses, so the page is told feedback is supported
        // exactly when the feedback SDK is configured here.
        if (!TextUtils.isEmpty(feedbackCode) && region != -1) {
            FeedbackHelper.setDataSavedCountry(OtaCommonUtil.getRegionCode());
            FeedbackHelper.setNetworkUserAgree(true);
            if (DeviceInfo.isTabletDevice()) {
                FeedbackHelper.getInstance(activity2).setCommonOrientationType(2);
            }
            FeedbackHelper.setUserPrivacyBehaviorAgree(true, false);
            FeedbackHelper.setId(DeviceIdHelper.getDeviceId(activity2));
        }
        initView();
    }

    /**
     * Builds the toolbar, status bar view and web view. It is called from onCreate and again from
     * onResume when needRefresh is set, so every step has to tolerate running a second time on the
     * same activity.
     */
    public final void initView() {
        toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_bar_center_no);
        toolbar.setBackgroundColor(ColorResolver.resolveColor(R.color.coui_action_bar_bg_color, activity2));
        toolbar.setTitleTextColor(getResources().getColor(R.color.ota_high_preference_text_color));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The navigation button goes through the overridden finish, which hands back navigation to
        // the page once it has loaded.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        StatusBarHelper.setupStatusBar(this);

        // On a rebuild the previous wrapper is recycled before a new one replaces it, so two web
        // views never exist at once.
        if (webView != null) {
            webView.recycle();
        }
        webView = new WebViewWrapper(this);
        webView.setLoadListener(new AppointmentPageListener(this));

        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setBackground(null);
        // Drops the status bar view added by the previous call; without this, each rebuild would
        // stack another one into the app bar.
        if (statusBarView != null) {
            appBarLayout.removeView(statusBarView);
        }
        View mStatusBar = OtaCommonUtil.createStatusBarImageView(this);
        statusBarView = mStatusBar;
        // Index 0 places the status bar view before the other children of the app bar.
        appBarLayout.addView(mStatusBar, 0, mStatusBar.getLayoutParams());
        View rookView = findViewById(R.id.toolbar_layout);
        // When this theme flag is set, the toolbar layout stays hidden.
        if (getResources().getBoolean(R.bool.is_ota_theme_spilt_wings)) {
            rookView.setVisibility(View.GONE);
        }

        // When offline, the web view is never attached and needRefresh is not cleared, so a set
        // flag makes every onResume retry this method.
        if (!ConditionChecker.isNetworkAvailable(activity2)) {
            showNoNetworkPage();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The action bar stays hidden while the page loads; the offline page and
                // hideLoading decide its later state.
                actionBar.hide();
            }
            webContainer = (RelativeLayout) findViewById(R.id.web_container);
            // Posting to the container makes the layout runnable run on the UI thread later, after
            // the current work finishes, instead of inside this call.
            webContainer.post(new AppointmentLayoutRunnable(this));
            showLoading(true);
            needRefresh = false;
        }
    }

    @Override
    protected void onResume() {
        startTime = System.currentTimeMillis();
        // Entry source for the report: 1 by default, 2 when opened from a notification, and 5 when
        // enter_from is "otaCard". The card check comes second, so it wins if both extras are
        // present.
        int fromType = 1;
        Intent intent = getIntent();
        if (intent != null) {
            boolean show = intent.getBooleanExtra("enter_recruit_from_notification", false);
            if (show) {
                fromType = 2;
            }
            String enterFrom = intent.getStringExtra("enter_from");
            if (!TextUtils.isEmpty(enterFrom) && enterFrom.equals("otaCard")) {
                Logger.debug("AppointmentActivity", "enter ota from otaCard");
                fromType = 5;
            }
        }
        OtaReporter.reportEnterRecruitPage(fromType, activity2);
        OtaCommonUtil.updateOtaCard(-3, activity2);
        // Rebuild requested by DarkModeObserver while the page was not in front.
        if (needRefresh) {
            initView();
        }
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Reopens the entry screen first when this activity was started with isTasteShowVerInfo,
        // then runs the normal back handling.
        launchEntryForTaste();
        super.onBackPressed();
    }

    /**
     * Once the page has loaded, finishing is handed to the page's onClickLeft function and the
     * activity stays open. Paths that must close for certain, such as onApplySuccess, call
     * super.finish directly.
     */
    @Override
    public void finish() {
        Logger.debug("AppointmentActivity", "onOptionsItemSelected: action back");
        if (webView != null && webView.isPageLoaded()) {
            webView.loadUrl("javascript:onClickLeft()");
        } else {
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        // Seconds since the last onResume, rounded down by integer division; for example, 12500 ms
        // gives 12.
        long currentTime = (System.currentTimeMillis() - startTime) / 1000;
        OtaReporter.reportQuitRecruitPage(activity2, currentTime);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("AppointmentActivity", "onDestroy().");
        // Cancels any pending timeout and removes the loading fragment before destruction.
        // commitAllowingStateLoss lets this work after the state has been saved.
        showLoading(false);
        if (activity2 != null) {
            // Both observers were registered through activity2, so they are unregistered through
            // it.
            activity2.getContentResolver().unregisterContentObserver(hasCheckUpdateObserver);
            activity2.getContentResolver().unregisterContentObserver(darkModeObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Defaults to -1 when the setting is absent; below, -1 together with a non-tablet means
        // the device is treated as not foldable.
        int status = Settings.Global.getInt(getContentResolver(), "oplus_system_folding_mode", -1);
        boolean isFlip = DeviceInfo.isFlipDevice();
        boolean foldedChange = isFoldHandled();
        Logger.debug("AppointmentActivity", "onConfigurationChanged, isFlip:" + isFlip + ", folderState:" + status + ", isFoldedChange:" + foldedChange + ", isTableDevice:" + isTablet);
        // <上下翻盖 滑动折叠 ipad> 处理逻辑
        if (webView != null) {
            // The bottom margin is refreshed on every configuration change, before the device-type
            // checks can return early.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getWebView().getLayoutParams();
            layoutParams.bottomMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getBottomSpace(activity2), activity2);
            webView.getWebView().setLayoutParams(layoutParams);
        }

        // 不处理上下翻盖的相关逻辑
        if (isFlip) {
            Logger.debug("AppointmentActivity", "flip device, do not answer onConfigurationChanged");
            return;
        }

        // 滑动折叠屏 和 ipad 的处理逻辑, 不是对应的机型不处理
        if (status == -1 && !isTablet) {
            Logger.debug("AppointmentActivity", "device is not foldable, do not answer onConfigurationChanged");
            return;
        }

        // Goes on only for tablets, for a fold change reported by isFoldHandled, or for
        // folding-mode status 1.
        if (!foldedChange && status != 1 && !isTablet) {
            Logger.debug("AppointmentActivity", "no foldedChange, do not answer onConfigurationChanged");
            return;
        }
        int newSmallestScreenWidthDp = ScreenUtil.getSmallestScreenWidthDp(activity2);
        ScreenUtil.ScreenType newScreenType = ScreenUtil.getScreenType(activity2);
        Logger.debug("AppointmentActivity", "oldSmallestScreenWidthDp = " + smallestWidthDp + ", newSmallestScreenWidthDp = " + newSmallestScreenWidthDp + ",oldScreenType = " + screenType + ",newScreenType = " + newScreenType);
        // The page is told only when a value has really changed. For example, width 360 changing
        // to 600 sends setScreen with both current values and updates the stored pair.
        if (smallestWidthDp != newSmallestScreenWidthDp || screenType != newScreenType) {
            smallestWidthDp = newSmallestScreenWidthDp;
            screenType = newScreenType;
            JSONObject object = new JSONObject();
            try {
                object.put("smallestWidth", smallestWidthDp);
                object.put("screenType", screenType);
            } catch (JSONException jsonException) {
                Logger.error("AppointmentActivity", "setScreen JSONException : " + jsonException.getMessage());
            }
            Logger.debug("AppointmentActivity", "setScreen json string = " + object.toString());
            if (webView.getWebView() != null) {
                // The screen type is put into the JSON as the enum object, so its string form is
                // what the page receives.
                webView.getWebView().evaluateJavascript((new StringBuilder("javascript:setScreen(")).append(object).append(")").toString(), new SetScreenCallback());
            }
        }
    }

    /**
     * Shows or hides the loading fragment and arms or cancels the 20 second timeout; every other
     * method goes through here to change the loading state.
     */
    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (!isFinishing()) {
                // The isAdded check keeps the fragment from being added twice when loading is
                // shown again.
                if (loadingFragment != null && !loadingFragment.isAdded()) {
                    Logger.debug("AppointmentActivity", "try to showFragment ...." + loadingFragment.toString());
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, loadingFragment);
                    transaction.show(loadingFragment);
                    // commitAllowingStateLoss avoids the exception a plain commit throws after the
                    // activity state has been saved.
                    transaction.commitAllowingStateLoss();
                }
                if (timeoutHandler != null) {
                    // Each call with true posts the runnable again, and each removeCallbacks
                    // clears every pending post of it.
                    timeoutHandler.postDelayed(timeoutRunnable, 20000L);
                }
            } else {
                // While finishing, the timeout is only cancelled and no fragment is shown.
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                Logger.debug("AppointmentActivity", "activity is finishing...");
            }
        } else {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            if (loadingFragment != null && loadingFragment.isAdded()) {
                Logger.debug("AppointmentActivity", "try to dismissFragment ...." + loadingFragment.toString());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(loadingFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public JSONObject encodeAes(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        Iterator<String> keys = jsonObject.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, ParamDecoder.encryptAes(jsonObject.getString(key)));
            }
        } catch (Exception e) {
            Logger.debug("AppointmentActivity", e.getMessage());
        }
        return result;
    }

    @Override
    public void jumpToMainUi() {
        Logger.debug("AppointmentActivity", "jumpToMainUI");
        // Opens the entry screen and then calls the overridden finish, so closing this activity
        // follows the same page-loaded rule as the back button.
        Intent intent = new Intent(activity2, EntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity2.startActivity(intent);
        finish();
    }

    @Override
    public void handleUpgradeAction(JSONObject jsonObject) {
        // Only the "tasteUpgradeNow" type is acted on; an empty or any other type does nothing.
        String type = jsonObject.optString("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("tasteUpgradeNow")) {
            OtaReporter.reportGlobalDialogClick(activity2, "46", "tasteShowVerInfo");
            Intent intent = new Intent(activity2, EntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Asks the entry screen to show version information for the taste build.
            intent.putExtra("isTasteShowVerInfo", true);
            activity2.startActivity(intent);
            finish();
        }
    }

    @Override
    public void showBottomDialog(String title, String canBtnText, String upgradeBtnText) {
        // The negative button tells the page the action was cancelled through cancleAction.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity2, R.style.Alert_dialog_style);
        builder.setMessage(title);
        builder.setNegativeButton(canBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                webView.loadUrl("javascript:cancleAction()");
            }
        });

        // The positive button has an empty listener, so pressing it runs nothing in this class.
        builder.setPositiveButton(upgradeBtnText, new NoOpClickListener());
        builder.show();
    }

    @Override
    public void showMiddleDialog(String title, String content, String btnText) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity2, R.style.Alert_dialog_style_middle);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The single button reports back to the page through handlRemainNone.
                webView.loadUrl("javascript:handlRemainNone()");
            }
        });

        builder.show();
    }

    @Override
    public void jumpToPrivacyPolicy() {
        Logger.debug("AppointmentActivity", "jumpToPrivacyPolicy");
        // Starts the system statement page for statement flag 2 in its own task.
        Intent privacyPolicyIntent = new Intent("com.oplus.bootreg.activity.statementpage");
        privacyPolicyIntent.setPackage("com.coloros.bootreg");
        privacyPolicyIntent.putExtra("statement_intent_flag", 2);
        privacyPolicyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity2.startActivity(privacyPolicyIntent);
    }

    @Override
    public JSONObject getVersionCode() {
        JSONObject result = new JSONObject();
        try {
            result.put("versionCode", 3);
        } catch (JSONException jsonException) {
            Logger.debug("AppointmentActivity", jsonException.getMessage());
        }
        return result;
    }

    @Override
    public JSONObject getDeviceInfo() {
        JSONObject result = new JSONObject();
        try {
            result.put("appVersion", 2);
            result.put("otaVersion", DeviceInfo.getOtaVersion());
            result.put("prjNum", DeviceInfo.getProjectNumber());
            result.put("model", DeviceInfo.getModel());
            // If encryption throws, imei keeps the unencrypted open id.
            String imei = DeviceIdHelper.getOpenId(activity2);
            try {
                imei = ParamDecoder.encryptAes(imei);
            } catch (Exception e) {
                Logger.debug("AppointmentActivity", e.getMessage());
            }
            result.put("uLang", OtaCommonUtil.getLanguageTag(activity2));
            result.put("newLanguage", OtaCommonUtil.getSystemLanguageTag());
            result.put("romVersion", DeviceInfo.getRomVersion());
            result.put("androidVersion", DeviceInfo.getAndroidVersion());
            result.put("colorOSVersion", OtaCommonUtil.buildOsVersionName(OplusBuild.VERSION.RELEASE));
            result.put("token", "");
            result.put("mode", OtaCommonUtil.getOtaTestFlag());
            result.put("brand", DeviceInfo.getBrand());
            result.put("darkMode", OtaCommonUtil.isNightMode(activity2));
            // These come from the fields, so they match what the last setScreen call told the
            // page.
            result.put("smallestWidth", smallestWidthDp);
            result.put("screenType", screenType.toString());
            result.put("nvCarrier", DeviceInfo.getNvCarrier());
            result.put("apiVersion", 6);
            result.put("isRTL", OtaCommonUtil.isRtlLayout(activity2));
            PackageManager pm = activity2.getPackageManager();
            try {
                // Unlike getVersionCode, this versionCode is the installed package's own version
                // code.
                result.put("versionCode", pm.getPackageInfo(activity2.getPackageName(), 0).getLongVersionCode());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionTypeId = PersistentPrefStore.getInstance().getString("curVersionTypeId");
            result.put("betaTasteInteract", OtaCommonUtil.isTasteInteractOpen(activity2));
            result.put("versionTypeId", versionTypeId);

            Intent intent = getIntent();
            // Default type is 2. With isTasteShowVerInfo set, an update_state of 1 or less gives
            // 0; without it, only a state below 1 gives 0. Otherwise a taste version mismatch
            // gives 1. For example, state 1 gives 0 with the flag and 1 or 2 without it, depending
            // on the match.
            int type = 2;
            boolean isTasteShowVerInfo = false;
            if (intent != null) {
                isTasteShowVerInfo = intent.getBooleanExtra("isTasteShowVerInfo", false);
            }

            int currentState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            if (isTasteShowVerInfo) {
                if (currentState <= 1) {
                    type = 0;
                } else if (!OtaCommonUtil.isTasteVersionMatch(true)) {
                    type = 1;
                }
            } else {
                if (currentState < 1) {
                    type = 0;
                } else if (!OtaCommonUtil.isTasteVersionMatch(true)) {
                    type = 1;
                }
            }
            result.put("type", type);
            result.put("isSupportInteract", CrossUpgradeChecker.isSupportInteract(activity2));
            // The object is logged before imei is added, so the logged string leaves the id out.
            Logger.info("AppointmentActivity", "AppointmentActivity json string = " + result.toString(), null);
            result.put("imei", imei);
        } catch (JSONException jsonException) {
            Logger.debug("AppointmentActivity", jsonException.getMessage());
            Logger.error("AppointmentActivity", "AppointmentActivityAppointmentActivity JSONException.");
        }
        return result;
    }

    @Override
    public JSONObject getStatusBarHeight() {
        JSONObject result = new JSONObject();
        // Height in dp, as measured by OtaCommonUtil.
        int statusBarHeight = OtaCommonUtil.getStatusBarHeightDp(activity2);
        try {
            result.put("statusBarHeight", statusBarHeight);
        } catch (JSONException jsonException) {
            Logger.debug("AppointmentActivity", jsonException.getMessage());
        }

        return result;

    }

    @Override
    public void jumpToFeedbackActivity() {
        // NEW_TASK together with CLEAR_TASK starts the feedback screen at the root of a cleared
        // task; a missing activity is only logged.
        try {
            Intent intent = new Intent(this, OtaFeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("AppointmentActivity", "openFeedback fail，" + e.getMessage());
        }
    }

    @Override
    public void jumpToInteract(JSONObject jsonObject) {
        // The page's recruitActivityID is used unless versionType names a secure setting that
        // holds JSON. In that case the stored recruitActivityID replaces it, even when the stored
        // object lacks that key and yields an empty string. notifyOtaRecruitState writes such JSON
        // under "closedBeta" and "publicBeta".
        int operation_intent = jsonObject.optInt("OperationType");
        String activity_recruit_id = jsonObject.optString("recruitActivityID");
        String versionType = jsonObject.optString("versionType");
        if (!TextUtils.isEmpty(versionType)) {
            String result = Settings.Secure.getString(activity2.getContentResolver(), versionType);
            if (result != null) {
                try {
                    JSONObject versionTypeObj = new JSONObject(result);
                    activity_recruit_id = versionTypeObj.optString("recruitActivityID");
                } catch (JSONException jsonException) {
                    Logger.error("AppointmentActivity", "jumpToInteract JSONException : " + jsonException.getMessage());
                }
            }
        }
        // Launches another app's operation screen in a new task with the chosen id and operation
        // type.
        Intent intent = new Intent("com.oplus.operationManual.CUSTOM_LAUNCH");
        intent.setPackage("com.coloros.operationManual");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity_id", activity_recruit_id);
        intent.putExtra("OperationType", operation_intent);
        startActivity(intent);
    }

    @Override
    public void jumpToActivityByIntent(JSONObject jsonObject) {
        if (jsonObject == null) {
            Logger.debug("AppointmentActivity", "jsonObject is null");
            return;
        }
        String action = jsonObject.optString("action", "");
        if (TextUtils.isEmpty(action)) {
            Logger.debug("AppointmentActivity", "action is empty");
            return;
        }
        Intent intent = new Intent(action);
        String intentPackage = jsonObject.optString("package", "");
        if (!TextUtils.isEmpty(intentPackage)) {
            intent.setPackage(intentPackage);
        }
        // Only the category values are used and their keys are ignored; empty values are skipped.
        JSONObject categoryMap = jsonObject.optJSONObject("category");
        if (categoryMap != null) {
            Iterator<String> iterator = categoryMap.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = categoryMap.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    intent.addCategory(value);
                }
            }
        }
        // Each extra is added as a string, and empty values are dropped.
        JSONObject extraMap = jsonObject.optJSONObject("extraMap");
        if (extraMap != null) {
            Iterator<String> iterator = extraMap.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = extraMap.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra(key, value);
                }
            }
        }
        JSONObject dataMap = jsonObject.optJSONObject("data");
        if (dataMap != null) {
            String uri = dataMap.optString("uri");
            String mimeType = dataMap.optString("mimeType");
            // setData and setType each clear the other, so setDataAndType is used when both are
            // given.
            if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(mimeType)) {
                intent.setDataAndType(Uri.parse(uri), mimeType);
            } else if (!TextUtils.isEmpty(uri) && TextUtils.isEmpty(mimeType)) {
                intent.setData(Uri.parse(uri));
            } else if (TextUtils.isEmpty(uri) && !TextUtils.isEmpty(mimeType)) {
                intent.setType(mimeType);
            }
        }
        // start activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The flags set just above replace any earlier ones, so the target opens in a new, cleared
        // task; a missing target is only logged.
        try {
            activity2.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("AppointmentActivity", "Activity Not Found");
        }
    }


    @Override
    public void notifyOtaRecruitState(JSONObject jsonObject) {
        Logger.debug("AppointmentActivity", "updateRecruitStateInfo : " + jsonObject);
        if (jsonObject != null) {
            // A missing recruitObject means nothing is written.
            JSONObject recruitObject = jsonObject.optJSONObject("recruitObject");
            if (recruitObject == null) {
                return;
            }
            Iterator<String> keys = recruitObject.keys();
            String closedBetaJson = "";
            String publicBetaJson = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(key)) { // parse jsonObject
                    // Any non-empty key whose value is not an object aborts the whole update, even
                    // after beta entries were already found.
                    JSONObject recIdObj = recruitObject.optJSONObject(key);
                    if (recIdObj == null) {
                        return;
                    }
                    // Keys match without regard to case, and any beta type not present stays an
                    // empty string.
                    if ("closedBeta".equalsIgnoreCase(key)) {
                        closedBetaJson = recIdObj.toString();
                    }
                    if ("publicBeta".equalsIgnoreCase(key)) {
                        publicBetaJson = recIdObj.toString();
                    }
                }
            }
            PersistentPrefStore ps = PersistentPrefStore.getInstance();
            String curVersionTypeId = ps.getString("curVersionTypeId");
            Context mContext = this.activity2;
            if (mContext == null) { // invalid param
                Logger.warn("CommonUtil", "parseAndUpdateRecruitState context is null");
            } else {
                // The stored version type picks what is written: 0 writes both entries, 2 only
                // closedBeta and 3 only publicBeta; any other code writes nothing.
                int codeType = OtaCommonUtil.getRecruitTypeCode(curVersionTypeId);
                switch (codeType) {
                    case 0:
                        Settings.Secure.putString(mContext.getContentResolver(), "closedBeta", closedBetaJson);
                        Settings.Secure.putString(mContext.getContentResolver(), "publicBeta", publicBetaJson);
                        break;
                    case 2:
                        Settings.Secure.putString(mContext.getContentResolver(), "closedBeta", closedBetaJson);
                        break;
                    case 3:
                        Settings.Secure.putString(mContext.getContentResolver(), "publicBeta", publicBetaJson);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tells the page the detection state. A state of 1 always sends type 2. Any other state sends
     * 0 when update_state is not in ACTIVE_UPDATE_STATES, 1 when it is but the taste version does
     * not match, and 2 otherwise.
     */
    public final void notifyH5DetectState2(final int state) {
        int type = 2;
        if (state != 1) {
            int currentState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            if (AppConstants.ACTIVE_UPDATE_STATES.contains(currentState)) {
                if (!OtaCommonUtil.isTasteVersionMatch(true)) {
                    type = 1;
                }
            } else {
                type = 0;
            }
        }

        PersistentPrefStore ps = PersistentPrefStore.getInstance();
        String curVersionTypeId = ps.getString("curVersionTypeId");
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("betaTasteInteract", OtaCommonUtil.isTasteInteractOpen(activity2));
            object.put("versionTypeId", curVersionTypeId);
        } catch (JSONException jsonException) {
            Logger.error("AppointmentActivity", "notifyH5DetectState JSONException : " + jsonException.getMessage());
        }
        Logger.debug("AppointmentActivity", "notifyH5DetectState json string = " + object.toString());
        // Needs webView to have been set by initView.
        if (webView.getWebView() != null) {
            webView.getWebView().evaluateJavascript((new StringBuilder("javascript:notifyH5DetectState(")).append(object).append(")").toString(), new ReceiveValueLogger());
        }
    }

    @Override
    public void hideLoading() {
        Logger.debug("AppointmentActivity", "showWebView");
        if (webView != null && webView.getWebView() != null && webView.getWebView().getVisibility() != View.VISIBLE) {
            Logger.debug("AppointmentActivity", "set webview visible");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            webContainer.setBackgroundColor(ColorResolver.resolveColor(R.attr.couiColorBackgroundWithCard, this));
            webView.getWebView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void show(String text) {
        // Writes page-side log text to the native log at info level.
        Logger.info("AppointmentActivity", "log from webview: " + text, null);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
        // The title color is set again along with the new title.
        toolbar.setTitleTextColor(getResources().getColor(R.color.ota_high_preference_text_color));
    }

    @Override
    public void onApplySuccess() {
        // Calls super.finish, skipping the overridden finish that would otherwise give control
        // back to the page.
        launchEntryForTaste();
        super.finish();
    }

    @Override
    public JSONObject getSupportFeedbackInfo() {
        boolean isSupport = true;
        String feedbackCode = ServerConfig.feedbackActivityRegionMark;
        int region = OtaCommonUtil.getRegionCode();
        // Support needs both a non-empty region mark and a region code other than -1.
        if (TextUtils.isEmpty(feedbackCode) || region == -1) {
            isSupport = false;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("isSupport", isSupport);
        } catch (JSONException jsonException) {
            Logger.debug("AppointmentActivity", jsonException.getMessage());
        }
        return result;
    }

    @Override
    public boolean hasAvailableNet() {
        return ConditionChecker.isNetworkAvailable(activity2);
    }

    @Override
    public boolean getUpdateFlag() {
        DefaultPrefStore ps = DefaultPrefStore.getInstance();
        return ps.getIntOrDefault(-1, "update_state") > 1;
    }

    /**
     * Watches the system dark-mode brightness setting. A change only sets needRefresh, so the
     * rebuild waits until the next onResume.
     */
    private final class DarkModeObserver extends ContentObserver {
        private Context context = null;

        public DarkModeObserver(Handler handler) {
            super(handler);
        }

        /**
         * Must be called before any change arrives, because onChange reads context.
         */
        void registerObserver(Context context) {
            this.context = context;
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.registerContentObserver(Settings.System.getUriFor("DarkMode_BackgroundMaxL_System"), false, this);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            // The value is read only to be logged; -1 remains when the setting is missing.
            float value = -1;
            try {
                value = Settings.System.getFloat(context.getContentResolver(), "DarkMode_BackgroundMaxL_System");
            } catch (Settings.SettingNotFoundException e) {
                Logger.debug("AppointmentActivity", "settings not found : " + e.getMessage());
            }
            Logger.debug("AppointmentActivity", "darkModeValue : " + value);
            needRefresh = true;
            super.onChange(selfChange);
        }
    }

    /**
     * Runs on the main-thread Handler given in onCreate. It reads the global update-check flag and
     * forwards any positive value to notifyH5DetectState2.
     */
    private final class HasCheckUpdateObserver extends ContentObserver {
        public HasCheckUpdateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Also runs the single-argument onChange of the base class.
            onChange(selfChange);
            // A missing flag reads as 0, and triggerRecruitCheck resets it to 0, so only a later
            // positive value reaches the page.
            int state = Settings.Global.getInt(getContentResolver(), "oplus.ota.hasCheckUpdate", 0);
            if (state > 0) {
                notifyH5DetectState2(state);
            }
        }
    }

    /**
     * Does something only when the activity was started with isTasteShowVerInfo. It then reopens
     * the entry screen and passes the flag on as true only when update_state is above 1.
     */
    public final void launchEntryForTaste() {
        Intent intent = getIntent();
        boolean isTasteShowVerInfo = false;
        if (intent != null) {
            isTasteShowVerInfo = intent.getBooleanExtra("isTasteShowVerInfo", false);
        }
        if (isTasteShowVerInfo) {
            int currentState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            Intent intent1 = new Intent(activity2, EntryActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (currentState > 1) {
                intent1.putExtra("isTasteShowVerInfo", true);
            } else {
                intent1.putExtra("isTasteShowVerInfo", false);
            }
            activity2.startActivity(intent1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug("AppointmentActivity", "onOptionsItemSelected: ");
        // The home item goes through the overridden finish, so the page can take over back
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setFeedbackRecruitInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            Logger.debug("AppointmentActivity", "jsonObject is null");
            return;
        }
        // recruit_show is always reported, even when empty, while number is added only when it is
        // non-empty.
        String recruitShow = jsonObject.optString("recruit_show", "");
        String number = jsonObject.optString("number", "");
        ArrayMap<String, String> messages = new ArrayMap<>();
        messages.put("recruit_show", recruitShow);
        if (!TextUtils.isEmpty(number)) {
            messages.put("number", number);
        }
        OtaReporter.reportRecruitInfoFeedback(activity2, messages);
    }

    @Override
    public void onPause() {
        Logger.debug("AppointmentActivity", "onPause().");
        super.onPause();
        // When leaving for good, the timeout and loading fragment are cleared here without waiting
        // for onDestroy.
        if (isFinishing()) {
            Logger.debug("AppointmentActivity", "onPause() finishing.");
            if (webView != null) {
                showLoading(false);
            }
        }
    }

    @Override
    public void setApplyTarget(String versionInfo) {
        PersistentPrefStore ps = PersistentPrefStore.getInstance();
        String recordVersionCode = ps.getString("record_recruitId");
        Logger.debug("AppointmentActivity", "recordRecruitId: " + recordVersionCode);
        // A report and a broadcast go out only when the new target differs from the stored
        // record_recruitId. An empty new value counts as a cancel of the stored id; any other
        // value counts as a success.
        if (!recordVersionCode.equals(versionInfo)) {
            if (TextUtils.isEmpty(versionInfo)) {
                OtaReporter.reportCancelRecruit(activity2, recordVersionCode);
            } else {
                OtaReporter.reportRecruitSuccess(activity2, versionInfo);
            }

            Intent intent = new Intent("oplus.intent.action.ACTION_OTA_RECRUIT_SUCCESS");
            intent.putExtra("versionCode", versionInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.oplus.ota");
            // Limited to one package and to receivers that hold the named permission.
            getApplicationContext().sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        }
    }

    @Override
    public void triggerRecruitCheck(JSONObject jsonObject) {
        // Type 1 may answer straight from the stored update state without a new check; any other
        // type always broadcasts a check.
        int type = jsonObject.optInt("triggerRecruitType");
        OtaReporter.reportGlobalDialogClick(activity2, "47", "tasteQueryNewVer");
        // Resets the global flag first, so HasCheckUpdateObserver reacts only to the value the
        // check writes afterwards.
        Settings.Global.putInt(activity2.getContentResolver(), "oplus.ota.hasCheckUpdate", 0);
        if (type == 1) {
            int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");

            Intent intent = getIntent();
            boolean isTasteShowVerInfo = false;
            if (intent != null) {
                isTasteShowVerInfo = intent.getBooleanExtra("isTasteShowVerInfo", false);
            }

            // The threshold depends on isTasteShowVerInfo: with it, update_state must be above 1;
            // without it, 1 is already enough. For example, state 1 without the flag answers at
            // once through notifyH5DetectState2(0).
            if (isTasteShowVerInfo) {
                if (updateState > 1) {
                    notifyH5DetectState2(0);
                    return;
                }
            } else {
                if (updateState >= 1) {
                    notifyH5DetectState2(0);
                    return;
                }
            }
            DefaultPrefStore ps = DefaultPrefStore.getInstance();
            // Marks the upcoming check as a taste check before the broadcast is sent.
            ps.putBoolean("taste", true);
        }

        Intent checkIntent = new Intent("oplus.intent.ota.OTA_CHECK_NEW_VERSION_UPDATE");
        checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        checkIntent.setPackage("com.oplus.ota");
        getApplicationContext().sendBroadcast(checkIntent, "oplus.permission.OPLUS_COMPONENT_SAFE"); // 发送检测广播
    }

}
