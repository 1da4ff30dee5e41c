/*
 * Activity that shows the upgrade invite H5 page in a WebView and answers the page's native
 * commands. When there is a network, onCreate reads the page URL from DefaultPrefStore, hides the
 * action bar, posts a DispatchRunnable to the web container and shows a wait dialog whose
 * TaskRunnable is posted 20 seconds ahead. Without a network it goes straight to the main UI.
 * attachWebView adds the WebView hidden, hideLoading fades it in, and the page pulls its data from
 * getUpgradeInviteH5Message. exitRequested and h5Page link the exit paths to onDestroy, which
 * sends a leave report with the page name H5 last gave.
 */
package com.oplus.otaui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.heytap.webview.extension.theme.H5ThemeHelper;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;
import com.oplus.os.OplusBuild;
import com.oplus.ota.R;
import com.oplus.otaui.web.WebViewWrapper;
import com.oplus.otaui.web.js.NativeUICommandInterface;
import app.listener.DispatchRunnable;
import app.prefs.DefaultPrefStore;
import app.task.TaskRunnable;
import ota.dialog2.OtaDialogHelper;
import ota.report.OtaReporter;
import ota.strategy.OtaStrategy;
import theme.ColorResolver;
import ota.util.ConditionChecker;
import ota.util.DeviceInfo;
import ota.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInviteActivity extends BaseActivity implements NativeUICommandInterface {

    public static final int INIT_FLAG = 0;

    /**
     * Set to this in onCreate and used as the Context for reports, dialogs, resources and intents,
     * so it is null before onCreate runs.
     */
    private UpgradeInviteActivity self = null;
    private COUIToolbar toolbar;
    private AppBarLayout appBarLayout;
    private RelativeLayout webContainer;
    private WebViewWrapper webViewWrapper;

    /**
     * Smallest width in dp, screen type and tablet flag are captured in onCreate and sent to the
     * page in the H5 message. onConfigurationChanged compares against them, so setScreen is only
     * pushed when width or type actually change.
     */
    private int smallestWidthDp;
    private ScreenUtil.ScreenType screenType;
    private boolean isTabletDevice;

    /**
     * Page URL read from DefaultPrefStore in onCreate; when it is null or empty, attachWebView
     * adds no WebView and loads nothing.
     */
    private String h5Url = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; it carries only the loading timeout.
     */
    private Handler handler = new Handler();

    /**
     * 将WebView加入容器并加载H5页面
     */
    public static void attachWebView(final UpgradeInviteActivity activity) {
        // Nothing is attached while the wrapper has no WebView.
        if (activity.webViewWrapper.getWebView() != null) {
            activity.webContainer.setPadding(activity.webContainer.getPaddingLeft(),
                    activity.webContainer.getPaddingTop(), activity.webContainer.getPaddingRight(),
                    activity.webContainer.getPaddingBottom());
            if (!TextUtils.isEmpty(activity.h5Url)) {
                // The full-size WebView keeps the taskbar height clear below and the status bar
                // height clear above, both converted from dp to pixels for this activity.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //底部空白
                lp.bottomMargin = OtaCommonUtil.dpToPx(
                        OtaCommonUtil.getTaskbarHeight(activity.self),
                        activity.self);
                //顶部空白
                lp.topMargin = OtaCommonUtil.dpToPx(
                        OtaCommonUtil.getStatusBarHeightDp(activity.self),
                        activity.self);
                // Added invisible so the page stays hidden while it loads; hideLoading later fades
                // it in.
                activity.webViewWrapper.getWebView().setVisibility(View.INVISIBLE);
                activity.webContainer.addView(activity.webViewWrapper.getWebView(), lp);

                Logger.d("UpgradeInviteActivity", "H5ThemeHelper.initTheme");
                H5ThemeHelper.b(activity.webViewWrapper.getWebView(), true);
                activity.webViewWrapper.loadUrl(activity.h5Url);
            }
        }
    }

    /**
     * Page name last reported by H5 through onBeforeCloseH5. It stays null until the page answers
     * and is attached to the leave report in onDestroy.
     */
    private String h5Page = null;
    /**
     * Set by closeH5Page and startDownloadOrInstall. When it is true, onDestroy skips the leave
     * report; other exits, jumpToMainUI included, leave it false.
     */
    private boolean exitRequested = false;

    /**
     * This public entry point and the package-private one below only forward to onH5LoadFailed, so
     * other classes can trigger the fallback.
     */
    public static void reportLoadFailure(UpgradeInviteActivity activity) {
        activity.onH5LoadFailed();
    }

    static void handleLoadFailure(UpgradeInviteActivity activity) {
        activity.onH5LoadFailed();
    }

    /**
     * Fallback for a page that cannot be shown. It dismisses the wait dialog and removes its
     * timeout, hides the WebView, then opens EntryActivity and finishes. exitRequested stays
     * false, so onDestroy still sends the leave report.
     */
    private void onH5LoadFailed() {
        Logger.d("UpgradeInviteActivity", "load upgrade invite h5 failed!!!");
        showLoading(false);
        if (webViewWrapper != null) {
            webViewWrapper.getWebView().setVisibility(View.GONE);
        }
        jumpToMainUI();
    }

    /**
     * Timeout task built with this activity; showLoading(true) posts it 20000 ms ahead and
     * showLoading(false) removes it.
     */
    private TaskRunnable timeoutRunnable = new TaskRunnable(3, this);

    /**
     * Called by the page once it is ready. It leaves the wait dialog alone and only reveals the
     * WebView with a 300 ms fade from transparent to opaque that keeps its final state.
     */
    @Override
    public final void hideLoading() {
        Logger.d("UpgradeInviteActivity", "showWebView");
        if (webViewWrapper != null && webViewWrapper.getWebView() != null) {
            // The visibility check makes repeat calls harmless: once the WebView is visible, no
            // new animation starts and the background is not set again.
            if (webViewWrapper.getWebView().getVisibility() != View.VISIBLE) {
                Logger.d("UpgradeInviteActivity", "set webview visible");
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                animation.setFillAfter(true);

                String bgColor = OtaCommonUtil.getUpgradeInviteMessage(
                        0, "backgroundColor");
                Logger.d("UpgradeInviteActivity", "bgColor = " + bgColor);
                // An empty backgroundColor keeps the container background; a non-empty one must be
                // a string Color.parseColor accepts, such as #RRGGBB.
                if (!TextUtils.isEmpty(bgColor)) {
                    webContainer.setBackgroundColor(Color.parseColor(bgColor));
                }

                webViewWrapper.getWebView().setAnimation(animation);
                webViewWrapper.getWebView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void closeH5Page() {
        // Marking the exit as requested keeps onDestroy from sending the leave report.
        exitRequested = true;
        finish();
    }

    @Override
    public final void reportPageButton(String buttonId, String btnName) {
        // Only two button names are reported; any other name is ignored. The download-or-install
        // button sends 102 for states 6 and 12, the states getUpgradeInviteH5Message labels with
        // the install text, and 103 for every other state, including -1 when none is stored. The
        // show-later button sends 104.
        if (btnName.equals("upgradeInviteDownloadOrInstallButton")) {

            int state = DefaultPrefStore.getInstance().getIntOrDefault(
                    -1,
                    "update_state");
            if (state == 6
                    || state == 12) {
                OtaReporter.reportGlobalDialogClick(self, "102",
                        buttonId);
            } else {
                OtaReporter.reportGlobalDialogClick(self, "103",
                        buttonId);
            }

        } else if (btnName.equals("upgradeInviteShowLaterButton")) {
            OtaReporter.reportGlobalDialogClick(self, "104",
                    buttonId);
        }
    }

    @Override
    public final void jumpToMainUI() {
        Logger.d("UpgradeInviteActivity", "jumpToMainUI");
        Intent intent = new Intent(self, EntryActivity.class);
        // The EntryActivity intent carries FLAG_ACTIVITY_CLEAR_TASK. exitRequested is not set, so
        // the leave report still goes out in onDestroy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        self.startActivity(intent);
        finish();
    }

    @Override
    public final boolean hasAvailableNet() {
        return ConditionChecker.isNetworkAvailable(self);
    }

    @Override
    public final void showLoading(boolean item) {
        // A true argument shows the wait dialog and schedules the timeout only while the activity
        // is not finishing; while finishing it just removes a pending timeout. A false argument
        // dismisses the dialog and removes the timeout. removeCallbacks drops every pending post
        // of the runnable, so one false call also cancels repeated true calls.
        if (item) {
            if (!isFinishing()) {
                OtaDialogHelper.getInstance().showWaitDialog(self);

                if (handler != null) {
                    handler.postDelayed(timeoutRunnable, 20000L);
                }
            } else {
                Logger.d("UpgradeInviteActivity", "activity is finishing...");
                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }
            }
        } else {
            OtaDialogHelper.getInstance().dismissWaitDialog();
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    }

    /**
     * @return 返回H5所需的信息
     */
    @Override
    public final JSONObject getUpgradeInviteH5Message() {
        // The object is created before any put, so a JSONException returns the fields added so far
        // rather than null.
        JSONObject localJSONObject = null;
        String message = DefaultPrefStore.getInstance().getString(
                "upgrade_invite_h5_message");
        Logger.d("UpgradeInviteActivity", "message = " + message);
        try {
            localJSONObject = new JSONObject();
            localJSONObject.put("androidVersion", DeviceInfo.getOsVersion());
            localJSONObject.put("colorOSVersion", OtaCommonUtil.buildOsVersionName(
                    OplusBuild.VERSION.RELEASE));
            // The stored message string is passed through unchanged; when nothing is stored, the
            // null value leaves the key out, since JSONObject.put with null removes the mapping.
            localJSONObject.put("message", message);
            localJSONObject.put("showLater", self.getResources()
                    .getString(R.string.upgrade_invite_show_later));
            localJSONObject.put("smallestWidth", smallestWidthDp);
            localJSONObject.put("screenType", screenType.toString());
            localJSONObject.put("isTabletDevice", isTabletDevice);

            int state = DefaultPrefStore.getInstance().getIntOrDefault(
                    -1,
                    "update_state");
            // The button text follows the stored update state: 1, 3, 4 and 5 get the download
            // text, 6 and 12 the install text, and any other value, including -1 when none is
            // stored, gets an empty string. For example, state 12 puts the
            // ota_upgrade_invite_install string under downloadOrInstall.
            switch (state) {
                case 1:
                case 3:
                case 4:
                case 5:
                    String down = self.getResources()
                            .getString(R.string.ota_upgrade_invite_download);
                    localJSONObject.put("downloadOrInstall", down);
                    break;
                case 6:
                case 12:
                    String install = self.getResources()
                            .getString(R.string.ota_upgrade_invite_install);
                    localJSONObject.put("downloadOrInstall", install);
                    break;
                default:
                    localJSONObject.put("downloadOrInstall", "");
            }

            localJSONObject.put("isRTL", OtaCommonUtil.isRtlLayout(self));

            String title = self.getResources().getString(R.string.upgrade_invite_title);
            localJSONObject.put("title", title);
            // titleBg reuses the backgroundColor entry that hideLoading paints behind the WebView.
            localJSONObject.put("titleBg",
                    OtaCommonUtil.getUpgradeInviteMessage(0, "backgroundColor"));
            Logger.d("UpgradeInviteActivity", "origin localJSONObject = " + localJSONObject);
        } catch (JSONException e) {
            Logger.e("UpgradeInviteActivity",
                    " getUpgradeInviteH5Message JSONException : " + e.getMessage());
        }
        return localJSONObject;
    }

    @Override
    public final void startDownloadOrInstall() {
        // Set first, so onDestroy skips the leave report on every path below, the early finish
        // included.
        exitRequested = true;

        int state = DefaultPrefStore.getInstance().getIntOrDefault(
                -1,
                "update_state");
        if (state == 6
                || state == 12) {
            // In states 6 and 12 the install only starts when confirmInstallOrDownload returns
            // true; otherwise the activity just finishes.
            if (OtaCommonUtil.confirmInstallOrDownload(
                    self, "upgrade_invite_install")) {
                OtaStrategy.startInstallFromDialog(
                        self, "upgrade_invite_install");
            }
        } else {
            Intent entryIntent = new Intent("com.oplus.ota.MAIN");
            // Action com.oplus.ota.MAIN is turned into an explicit activity intent first; a null
            // result finishes at once without starting anything.
            Intent intent = OtaCommonUtil
                    .getExplicitActivityIntent(self, entryIntent);
            if (intent == null) {
                Logger.d("UpgradeInviteActivity", "entry ui is not exist!!");
                finish();
                return;
            }

            Intent startIntent = new Intent(intent);
            // CLEAR_TOP with SINGLE_TOP lets a running instance of the target activity take this
            // intent instead of a new one stacked on top. The extras mark the intent as a manual
            // download started from the invite.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startIntent.putExtra("button_click",
                    "manualDownloadStart");
            startIntent.putExtra("enter_from_any", 4);
            startIntent.putExtra("downloadType",
                    "upgradeInviteManualDownloadInstall");
            startIntent.setPackage("com.oplus.ota");
            self.startActivity(startIntent);
        }

        finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int folderState = Settings.Global.getInt(this.getContentResolver(),
                "oplus_system_folding_mode", -1);
        boolean isFlip = DeviceInfo.isFlipDevice();
        boolean isFoldedChange = isFoldHandled();
        Logger.d("UpgradeInviteActivity", "onConfigurationChanged, isFlip:"
                + isFlip + ", folderState:" + folderState
                + ", isFoldedChange:" + isFoldedChange
                + ", isTableDevice:" + isTabletDevice);

        // Only some devices react. Flip devices never do. A non-tablet returns when the
        // folding-mode setting is missing (-1), or when no fold was handled and the mode is not 1.
        // Tablets always go on, as does a foldable when isFoldHandled is true or the mode is 1.
        if (isFlip) {
            Logger.d("UpgradeInviteActivity",
                    "flip device, do not answer onConfigurationChanged");
            return;
        } else if (folderState == -1 && !isTabletDevice) {
            Logger.d("UpgradeInviteActivity",
                    "device is not foldable, do not answer onConfigurationChanged");
            return;
        } else if (!isFoldedChange && folderState != 1 && !isTabletDevice) {
            Logger.d("UpgradeInviteActivity", "no foldedChange, do not answer onConfigurationChanged");
            return;
        }

        int newSmallestWidthDp = ScreenUtil.getSmallestScreenWidthDp(self);
        ScreenUtil.ScreenType newScreenType = ScreenUtil.getScreenType(self);
        StringBuilder builder = new StringBuilder("oldSmallestScreenWidthDp = ");
        builder.append(smallestWidthDp).append(", newSmallestScreenWidthDp = ");
        builder.append(newSmallestWidthDp).append(",oldScreenType = ");
        builder.append(screenType).append(",newScreenType = ");
        builder.append(newScreenType).append(",isTableDevice = ");
        builder.append(isTabletDevice);
        Logger.d("UpgradeInviteActivity", builder.toString());
        // The fields are updated before the push, so an identical later configuration sends
        // nothing. For example, a width change from 360 to 600 dp evaluates setScreen with
        // smallestWidth 600, the current screen type and the tablet flag.
        if (smallestWidthDp != newSmallestWidthDp || screenType != newScreenType) {
            smallestWidthDp = newSmallestWidthDp;
            screenType = newScreenType;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("smallestWidth", smallestWidthDp);
                jsonObject.put("screenType", screenType.toString());
                jsonObject.put("isTabletDevice", isTabletDevice);
            } catch (JSONException e) {
                Logger.e("UpgradeInviteActivity",
                        "setScreen JSONException : " + e.getMessage());
            }

            Logger.d("UpgradeInviteActivity",
                    "setScreen json string = " + jsonObject.toString());
            // The JSON text is inserted straight into the script as an object literal. Without a
            // WebView the new values are still stored but not sent.
            if (webViewWrapper.getWebView() != null) {
                webViewWrapper.getWebView()
                        .evaluateJavascript("javascript:setScreen(" + jsonObject + ")",
                                new ScreenValueCallback());
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_invite);
        // self must be set before anything below uses it as a Context.
        self = this;

        setTheme(R.style.upgradeInviteTheme);

        // Screen metrics are captured here so the first H5 message already carries them.
        smallestWidthDp = ScreenUtil.getSmallestScreenWidthDp(self);
        screenType = ScreenUtil.getScreenType(self);
        isTabletDevice = DeviceInfo.isTablet();

        h5Url = DefaultPrefStore.getInstance().getString("upgrade_invite_h5_url");

        Logger.d("UpgradeInviteActivity", "url!" + h5Url);

        toolbar = (COUIToolbar) findViewById(R.id.search_toolbar);
        toolbar.setBackgroundColor(ColorResolver.resolve(R.color.coui_toolbar_background, self));
        toolbar.setTitleTextColor(getResources().getColor(R.color.upgrade_invite_title_color));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        // This replaces the whole system UI visibility with the light-status-bar flag alone.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The wrapper and its listener exist before the network check, so onH5LoadFailed can hide
        // the WebView on the offline path.
        webViewWrapper = new WebViewWrapper(this);
        webViewWrapper.setLoadListener(new InviteWebViewCallback(this));

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setBackground(null);

        View statusBar = OtaCommonUtil.createStatusBarImageView(this);
        appBarLayout.addView(statusBar, 0, statusBar.getLayoutParams());

        View shadow = findViewById(R.id.toolbar_shadow);
        boolean isScroll = getResources().getBoolean(R.bool.is_upgrade_invite_support_scroll);
        if (isScroll) {
            shadow.setVisibility(View.GONE);
        }

        // With no network the page is never loaded and the activity falls back to the main UI
        // right away. webContainer is assigned only in the other branch, so it stays null offline.
        if (!ConditionChecker.isNetworkAvailable(self)) {
            onH5LoadFailed();
        } else {
            ActionBar actionBar2 = getSupportActionBar();
            if (actionBar2 != null) {
                actionBar2.hide();
            }
            webContainer = (RelativeLayout) findViewById(R.id.rl_web);
            // post runs the DispatchRunnable later on the main thread, after onCreate has
            // returned, while the wait dialog and its timeout start now.
            webContainer.post(new DispatchRunnable(2, this));
            showLoading(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            String button_click = null;
            // Reading extras is wrapped in a catch, so a bad intent only logs and button_click
            // stays null.
            try {
                button_click = intent.getStringExtra("button_click");
                intent.getBooleanExtra(
                        "upgrade_invite_show_download", false);
            } catch (Exception e) {
                Logger.d("UpgradeInviteActivity", "get button_click error!");
            }

            // Without a button_click extra, onCreate ends here and nothing is reported.
            if (TextUtils.isEmpty(button_click)) {
                return;
            }

            // A plain notification tap reports 101. A highlighted one reports the notification
            // answer with the stored interval list (default 1,3,5,7,7,7), the stored count
            // (default 0) as the current index, notification type 2 and click type 6.
            if (button_click.equals("enter_upgrade_invite_from_notification")) {
                OtaReporter.reportGlobalDialogClick(self, "101",
                        "notify_click");
            } else if (button_click.equals("enter_upgrade_invite_from_notification_highlight")) {
                String str = DefaultPrefStore.getInstance().readValue(
                        "upgrade_download_notify_time_interval",
                        "1,3,5,7,7,7");
                int index = DefaultPrefStore.getInstance().getIntOrDefault(
                        0, "show_download_notify_count_dcs");
                ArrayMap<String, String> info = new ArrayMap<String, String>();
                info.put("notification_type",
                        String.valueOf(2));
                info.put("frequency", str);
                info.put("notify_cur_index",
                        String.valueOf(index));
                info.put("click_type",
                        String.valueOf(6));
                OtaReporter.reportDownloadNotificationAnswered(self, info);
            }
        }
    }

    @Override
    protected final void onDestroy() {
        Logger.d("UpgradeInviteActivity", "onDestroy().");
        // h5Page may still be null here if the page has not answered onBeforeCloseH5, since
        // evaluateJavascript returns its result asynchronously.
        if (!exitRequested) {
            OtaReporter.reportGlobalDialogClick(self, "105", h5Page);
        }
        // Dismissing the wait dialog and removing the timeout before destruction keeps the pending
        // timeout from running after the activity is gone.
        showLoading(false);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        Logger.d("UpgradeInviteActivity", "onPause().");
        super.onPause();
        // Only a finishing activity asks the page for its current page, then recycles the WebView
        // and ends loading; a pause without finishing changes nothing here.
        if (isFinishing()) {
            Logger.d("UpgradeInviteActivity", "onPause() finishing.");
            if (webViewWrapper != null) {
                if (webViewWrapper.getWebView() != null) {
                    //向H5获取当前页面
                    webViewWrapper.getWebView()
                            .evaluateJavascript("javascript:onBeforeCloseH5()",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            try {
                                                if (!TextUtils.isEmpty(value)) {
                                                    Logger.d("UpgradeInviteActivity",
                                                            "call onBeforeCloseH5 value = " +
                                                                    value);
                                                    // evaluateJavascript hands back JSON text, so a
                                                    // returned string arrives quoted with escaped
                                                    // quotes. Removing the backslashes and cutting from
                                                    // the first { to the last } turns
                                                    // "{\"page\":\"detail\"}" into {"page":"detail"},
                                                    // giving h5Page = detail. optString gives an empty
                                                    // string when there is no page key.
                                                    value = value.replace("\\", "");
                                                    int firstBeginIndex = value.indexOf("{");
                                                    int lastEndIndex = value.lastIndexOf("}");
                                                    if (firstBeginIndex >= 0 && lastEndIndex >= 0) {
                                                        value = value.substring(firstBeginIndex,
                                                                lastEndIndex + 1);
                                                        Logger.d("UpgradeInviteActivity",
                                                                "value = " + value);
                                                        JSONObject h5Message = new JSONObject(
                                                                value);
                                                        h5Page = h5Message
                                                                .optString("page");
                                                    } else {
                                                        // Text that lacks either brace is stored whole,
                                                        // outer quotes included.
                                                        h5Page = value;
                                                    }
                                                }
                                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                                // If the last } comes before the first {, substring
                                                // throws; invalid JSON throws too. Either way the
                                                // text is stored as far as it was cleaned and cut.
                                                h5Page = value;
                                                Logger.e("UpgradeInviteActivity",
                                                        "getH5Page JSONException : " +
                                                                e.getMessage());
                                            }
                                        }
                                    });
                }
                // recycle runs right after the request is sent, without waiting for the page's
                // answer.
                webViewWrapper.recycle();
                showLoading(false);
            }
        }
    }

    /**
     * Unlike onPause, this asks the page on every stop, finishing or not. It parses the answer the
     * same way and does not recycle the WebView.
     */
    @Override
    public final void onStop() {
        if (webViewWrapper != null && webViewWrapper.getWebView() != null) {
            //向H5获取当前页面
            webViewWrapper.getWebView()
                    .evaluateJavascript("javascript:onBeforeCloseH5()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                if (!TextUtils.isEmpty(value)) {
                                    Logger.d("UpgradeInviteActivity",
                                            "call onBeforeCloseH5 value = " + value);
                                    value = value.replace("\\", "");
                                    int firstBeginIndex = value.indexOf("{");
                                    int lastEndIndex = value.lastIndexOf("}");
                                    if (firstBeginIndex >= 0 && lastEndIndex >= 0) {
                                        value = value.substring(firstBeginIndex, lastEndIndex + 1);
                                        Logger.d("UpgradeInviteActivity", "value = " + value);
                                        JSONObject h5Message = new JSONObject(value);
                                        h5Page = h5Message.optString("page");
                                    } else {
                                        h5Page = value;
                                    }
                                }
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                h5Page = value;
                                Logger.e("UpgradeInviteActivity", "getH5Page JSONException : " +
                                        e.getMessage());
                            }
                        }
                    });
        }
        super.onStop();
    }
}
