/*
 * Shows a loading view while a WebView loads an H5 page about the installed or pending system
 * update, then fades to the page once it is ready. The fragment is the native side of the page's
 * command interface. The page pulls device and version data as JSON, and pushes button clicks,
 * toasts, full-screen and navigation-bar requests back to it. The stored update_state integer
 * drives which URL is loaded, which version fields are sent, and which button buildUpdateButton
 * describes. updateButtonState and notifyScreenChanged push later changes into the page through
 * evaluateJavascript. It relies on the lifecycle order: onAttach caches the host, onCreate reads
 * screen metrics, and onCreateView builds the views and starts the load.
 */
package com.oplus.otaui.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.UpdateEngine;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garberex.appcompat.progressbar.COUICompProgressIndicator;
import com.heytap.webview.extension.theme.H5ThemeHelper;
import com.oplus.anim.AnimationProperty;
import com.oplus.anim.SimpleColorFilter;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.R;
import com.oplus.ota.db.OtaConnectHelper;
import com.oplus.ota.opex.OpexPackageHelper;
import com.oplus.otaui.activity.EntryActivity;
import com.oplus.otaui.web.WebViewWrapper;
import com.oplus.otaui.web.js.NativeUICommandInterface;

import ota.util.AppConstants;
import ota.util.ConditionChecker;
import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.ota.core.ServerConfig;
import ota.dialog2.OtaDialogHelper;
import app.download.StringBuildHelper;
import status.StatusListener;
import ota.AbUpdateUtils;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import ota.report.OtaReporter;
import app.sota.ShelfOtaUtils;
import app.util.Layer;
import value.Composition;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBusy extends Fragment implements StatusListener, NativeUICommandInterface {
    private static final String TAG = "FragmentBusy";

    /**
     * Host cached in onAttach and used as the Context for resources, formatting helpers and
     * preference-based checks. It is the same object as entryActivity, held under its base type.
     */
    private Activity activity;

    /**
     * Host cast to EntryActivity in onAttach. Most page commands are forwarded to it, and several
     * methods use it without a null check, so they assume the fragment is attached.
     */
    private EntryActivity entryActivity;

    /**
     * Inflated layout root. It stays null until onCreateView, and while it is null
     * buildUpdateButton returns an empty object.
     */
    private View rootView;

    /**
     * 加载H5的WebView
     */
    private WebView webView;


    /**
     * Loading view that onCreateView makes visible and hideLoading removes with a fade.
     */
    private View busyView;

    /**
     * Container around the WebView. It is INVISIBLE from onCreateView until hideLoading shows it.
     */
    private View webContainer;

    /**
     * URL loaded into the WebView. onCreateView picks it from prefs by update state and shelf
     * status, and rewrites an http: scheme to https:.
     */
    private String versionDescription;

    // 最小屏幕宽度(dp)
    private int smallestWidthDp;

    // 屏幕类型
    private ScreenUtil.ScreenType screenType;

    /**
     * Goes to true through setPageLoaded or markPageLoaded, and is reset to false in onCreateView
     * before the page load starts. Other classes read it through isPageLoaded.
     */
    private boolean pageLoaded;

    /**
     * Mirrors the page's isVersionDetailShow flag as set by setVersionDetailState, and
     * onDestroyView clears it. volatile makes a write from one thread visible to readers on other
     * threads.
     */
    private volatile boolean isVersionDetailShow = false;

    /**
     * True once hideLoading has swapped the busy view for the page. buildButtonJson shows notice
     * toasts only while it is true, and onDestroyView clears it.
     */
    private volatile boolean isShowWebView = false;

    /**
     * Set when hideLoading starts the busy-view fade. onStart clears it and leaves the busy view
     * GONE with no animation attached. onDestroy also resets it.
     */
    private volatile boolean webViewFadingOut = false;

    /**
     * Registers this fragment with the WebView as its native command handler in onCreateView, and
     * is recycled in onDestroy.
     */
    private WebViewWrapper webViewWrapper;

    /**
     * Assigned a new BusyHandler, built with this fragment, in each onCreateView call. It is
     * package-visible, so other classes in this package can reach it.
     */
    Handler handler = null;

    public FragmentBusy() {
    }

    /**
     * The package-private static accessors below let other classes in this package read or set
     * this fragment's private state without instance methods.
     */
    static boolean isPageLoaded(FragmentBusy busy) {
        return busy.pageLoaded;
    }

    static String getVersionDescription(FragmentBusy busy) {
        return busy.versionDescription;
    }

    static void setPageLoaded(FragmentBusy busy) {
        busy.pageLoaded = true;
    }

    /**
     * Same effect as setPageLoaded. pageLoaded moves from false to true only through these two
     * methods, and back to false only in onCreateView.
     */
    static void markPageLoaded(FragmentBusy busy) {
        setPageLoaded(busy);
    }

    static EntryActivity getEntryActivity(FragmentBusy busy) {
        return busy.entryActivity;
    }

    @Override
    public boolean getUpdateFlag() {
        return false;
    }

    @Override
    public JSONObject encodeAes(JSONObject jsonObject) {
        return null;
    }

    /**
     * Leaves full-screen mode through the host. Then, on a non-tablet fold device whose
     * folding-mode global setting exists (any value other than -1), it re-reads screen metrics.
     * notifyScreenChanged pushes them to the page only when the smallest width or screen type
     * differs from the cached values.
     */
    @Override
    public void exitFullScreen2() {
        Logger.d(TAG, "exitFullScreen()");
        if (entryActivity != null) {
            entryActivity.exitFullScreenMode();
        }
        if (entryActivity != null) {
            int foldingMode = Settings.Global.getInt(entryActivity.getContentResolver(), "oplus_system_folding_mode", -1);
            boolean isFoldDevice = DeviceInfo.isFoldDevice(entryActivity);
            if (!DeviceInfo.isTablet() && (foldingMode != -1) && isFoldDevice) {
                notifyScreenChanged();
            }
        } else {
            Logger.d(TAG, "mActivity is null");
        }
    }

    /**
     * Both steps go to the host in this order, enter and then apply. The fragment keeps no
     * full-screen flag of its own, so the host owns that state.
     */
    @Override
    public void setFullScreen2() {
        Logger.d(TAG, "setFullScreen()");
        if (entryActivity != null) {
            entryActivity.enterFullScreenMode();
            entryActivity.applyFullScreen();
        }
    }

    @Override
    public void applyLightNavigationBar() {
        Logger.d(TAG, "showNavBar()");
        if (entryActivity != null) {
            entryActivity.showNavigationBar();
        }
    }

    @Override
    public void applyDarkNavigationBar() {
        Logger.d(TAG, "hideNavBar()");
        if (entryActivity != null) {
            entryActivity.hideNavigationBar();
        }
    }

    /**
     * Runs the page's updateOtaInfo once each time the has_higher_version flag is found set,
     * because the flag is removed right after. The flag is removed even when webView is null, and
     * in that case the page call does not happen.
     */
    public void refreshOtaInfo() {
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("has_higher_version", false)) {
            Logger.d(TAG, "updateOtaInfo");
            if (null != webView) {
                webView.evaluateJavascript("javascript:updateOtaInfo()", new DescriptionInfo());
            }
            DefaultPrefStore.getInstance().removeKey("has_higher_version");
        }
        // The BusyStatusRunnable post runs whether or not the flag was set. The post is queued on
        // the root view, so it runs on the UI thread after the current work.
        if (null != rootView) {
            rootView.post(new BusyStatusRunnable(this));
        }
    }

    @Override
    public void showLoadingError() {
        Logger.d(TAG, "showNoWifi");
        entryActivity.showNoWifi();
    }

    /**
     * Builds the full JSON the page reads. Any update_state below 1, including the -1 read when it
     * is unset, describes the installed system. A state of 1 or above describes the pending update
     * from prefs, or for shelf installs the new shelf version alongside the current OS numbers.
     * Returns null once the fragment is detached. A JSONException is logged, and the object is
     * returned with whatever keys were put before it.
     */
    @Override
    public JSONObject getOtaInfo() {
        if (!isAdded()) {
            Logger.d(TAG, "FragmentBusy is not added to its Activity, return null!");
            return null;
        }
        JSONObject otaObject = new JSONObject();
        long totalSize = DbHelper.getInstance().getTotalSize();
        String size = OtaCommonUtil.formatSize(activity, totalSize);
        String newTimestamp = DefaultPrefStore.getInstance().getString("new_timestamp_h5");
        String message = DefaultPrefStore.getInstance().getString("new_firstTitle");
        String recordLink = DefaultPrefStore.getInstance().getString("video");
        String poster = DefaultPrefStore.getInstance().getString("poster");
        String model = DeviceInfo.getModel();
        String nvCarrier = DeviceInfo.getNvCarrier();
        String pipelineKey = DeviceInfo.getPipelineKey();
        int mode = OtaCommonUtil.getOtaTestFlag();
        String version = "1";
        String versionType = DefaultPrefStore.getInstance().getString("new_version_type");
        String versionTitle;
        String curVersion;
        String newVersion = "";
        String romVersion;
        String realOsVersion;
        String colorOSVersion;
        String androidVersion;
        int updateState = DefaultPrefStore.getInstance().getIntOrMinusOne("update_state");
        if (updateState < 1) {
            // The display version comes from the system property, with
            // OtaCommonUtil.getDisplayVersion as the fallback when it is unset. For a shelf update
            // only the title switches to the current shelf version, while romVersion keeps the
            // property value.
            romVersion = SystemProperties.get("persist.sys.oplus.ota_ver_display", OtaCommonUtil.getDisplayVersion());
            versionTitle = romVersion;
            if (ShelfOtaUtils.isShelfUpdate()) {
                versionTitle = ShelfOtaUtils.getCurrentSotaVersion();
            }
            colorOSVersion = OtaCommonUtil.getOtaVersionNumber();//老版本
            androidVersion = OtaCommonUtil.getAndroidVersionString();//老版本
            realOsVersion = DeviceInfo.getRealOsVersion();
        } else {
            if (ShelfOtaUtils.hasInstallingPackages()) {
                versionTitle = DefaultPrefStore.getInstance().getString("new_shelf_version");
                colorOSVersion = OtaCommonUtil.getOtaVersionNumber();
                androidVersion = OtaCommonUtil.getAndroidVersionString();
                // An empty stored version type is regenerated once through saveNewVersionType and
                // read again. Only the shelf-install branch does this.
                if (versionType.isEmpty()) {
                    OtaCommonUtil.saveNewVersionType(activity);
                    versionType = DefaultPrefStore.getInstance().getString("new_version_type");
                }
                newVersion = DeviceInfo.getOtaVersion();
            } else {
                versionTitle = DefaultPrefStore.getInstance().getString("new_romVer");
                colorOSVersion = DefaultPrefStore.getInstance().getString("new_colorosVersion");
                androidVersion = DefaultPrefStore.getInstance().getString("new_androidVersion");
                newVersion = DefaultPrefStore.getInstance().getString("new_otaVersion");
            }
            realOsVersion = DefaultPrefStore.getInstance().getString("realOsVersion");
            // In the pending-update branch romVersion and versionTitle end up as the same string.
            romVersion = versionTitle;
        }
        // Falls back to the OS version number when no real OS version is known, for example when
        // the realOsVersion pref is empty.
        if (TextUtils.isEmpty(realOsVersion)) {
            realOsVersion = colorOSVersion;
        }
        // With a non-zero patch number the shown current version is the last OTA version.
        // Otherwise it is the plain OTA version string.
        if (OtaCommonUtil.isPatchNumberNonZero(activity)) {
            curVersion = OtaCommonUtil.getLastOtaVersion(activity);
        } else {
            curVersion = OtaCommonUtil.getOtaVersionString(activity);
        }
        String opexVersionName = DefaultPrefStore.getInstance().getString("opexVersionName");
        String opexTitle = DefaultPrefStore.getInstance().getString("opexTitle");
        String opexContent = DefaultPrefStore.getInstance().getString("opexContent");
        try {
            // type is 1 for every state from 1 upward and 0 for everything below, matching the
            // branch taken above.
            if (updateState >= 1) {
                otaObject.put("type", 1);
            } else {
                otaObject.put("type", 0);
            }
            otaObject.put("curVersion", curVersion);
            otaObject.put("newVersion", newVersion);
            otaObject.put("size", size);
            otaObject.put("osVersion", colorOSVersion);
            otaObject.put("curOSVersion", OtaCommonUtil.getOtaVersionNumber());
            otaObject.put("OplusOSVersion", OtaCommonUtil.getRomVersion());
            otaObject.put("androidVersion", androidVersion);
            otaObject.put("versionType", versionType);
            otaObject.put("versionTime", newTimestamp);
            otaObject.put("message", message);
            otaObject.put("recordLink", recordLink);
            otaObject.put("poster", poster);
            otaObject.put("language", OtaCommonUtil.getLanguageTag(activity));
            otaObject.put("newLanguage", OtaCommonUtil.getSystemLanguageTag());
            otaObject.put("brand", DeviceInfo.getBrand());
            otaObject.put("darkMode", OtaCommonUtil.isNightMode(activity));
            otaObject.put("otaVersion", newVersion);
            otaObject.put("romVersion", romVersion);
            otaObject.put("model", model);
            otaObject.put("mode", mode);
            otaObject.put("nvCarrier", nvCarrier);
            otaObject.put("infVersion", version);
            otaObject.put("pipelineKey", pipelineKey);
            // These are the cached metrics from onCreate or the last notifyScreenChanged, not
            // fresh readings. screenType must already be set, or toString fails outside the
            // JSONException catch.
            otaObject.put("smallestWidth", smallestWidthDp);
            otaObject.put("screenType", screenType.toString());
            otaObject.put("apiVersion", 6);
            otaObject.put("isRTL", OtaCommonUtil.isRtlLayout(activity));
            otaObject.put("cotaVersion", DefaultPrefStore.getInstance().getStringOrDefault("app_show_cota_version", ""));
            otaObject.put("bigVersion", OtaCommonUtil.isBigVersionUpdate(activity));
            // Falls back to the device's OTA version when no mask version is stored.
            otaObject.put("maskOtaVersion", PersistentPrefStore.getInstance().getStringOrDefault("mask_ota_version", DeviceInfo.getOtaVersion()));

            //opex
            if (OpexPackageHelper.isOpexAvailable()) {
                // The opex block is added only when OpexPackageHelper reports it is available. Its
                // three strings come from prefs and may be empty.
                JSONObject opexObject = new JSONObject();
                opexObject.put("opexVersionName", opexVersionName);
                opexObject.put("title", opexTitle);
                opexObject.put("content", opexContent);
                otaObject.put("opex", opexObject);
            }
            // Shelf data is attached in two cases. A pending update with installing shelf packages
            // sends sota_update_list. No pending update while a shelf update applies sends
            // sota_update_success_list.
            String sotaNoUpdateList;
            String sotaUpdateList = null;
            boolean isSotaQuery = false;
            if (updateState >= 1) {
                if (ShelfOtaUtils.hasInstallingPackages()) {
                    sotaUpdateList = PersistentPrefStore.getInstance().getStringOrDefault("sota_update_list", "");
                    isSotaQuery = true;
                }
            } else {
                if (ShelfOtaUtils.isShelfUpdate()) {
                    isSotaQuery = true;
                    sotaUpdateList = PersistentPrefStore.getInstance().getStringOrDefault("sota_update_success_list", "");
                }
            }
            if (isSotaQuery) {
                sotaNoUpdateList = PersistentPrefStore.getInstance().getStringOrDefault("sota_no_update_list", "");
                // Lists are stored as JSON array text. An empty string just skips the key.
                // Malformed text throws JSONException, which skips every put that follows,
                // including updateButton and versionTypeId.
                if (sotaNoUpdateList != null && !sotaNoUpdateList.isEmpty()) {
                    otaObject.put("sotaNoUpdate", new JSONArray(sotaNoUpdateList));
                }
                if (sotaUpdateList != null && !sotaUpdateList.isEmpty()) {
                    otaObject.put("sota", new JSONArray(sotaUpdateList));
                }
                otaObject.put("deviceId", DeviceInfo.getDeviceId(activity));
                otaObject.put("sotaProtocolVersion", "2");
                // versionTitle here is either the current shelf version (no pending update) or the
                // stored new shelf version (installing).
                otaObject.put("sotaVersion", versionTitle);
                otaObject.put("osType", DeviceInfo.getOsType());
            }
            otaObject.put("crossVersion", OtaCommonUtil.isOsVersionCrossUpdate(getContext()));
            // buildUpdateButton can show a notice toast as a side effect once the page is visible,
            // so reading this info can toast.
            otaObject.put("updateButton", buildUpdateButton(updateState));
            otaObject.put("marketName", DeviceInfo.getMarketName());
            otaObject.put("deviceType", DeviceInfo.getDeviceType());
            otaObject.put("isExpVersion", DeviceInfo.isExpVersion());
            // Uses entryActivity directly. The isAdded check at the top means onAttach has already
            // set it.
            otaObject.put("highLight", OtaCommonUtil.isHighLightEnabled(activity, entryActivity.showTasteVersionInfo));
            otaObject.put("cardHeight", OtaCommonUtil.getCardHeight(activity, screenType, false));
            otaObject.put("webViewHeight", OtaCommonUtil.getAvailableHeightDp(activity));
            otaObject.put("realOSversion", realOsVersion);
            otaObject.put("projectNumber", DeviceInfo.getProjectNumber());

            String curVersionTypeId = PersistentPrefStore.getInstance().getString("curVersionTypeId");//当前系统版本typeld
            String versionTypeId = DefaultPrefStore.getInstance().getString("versionTypeId");//可升级版本typeld

            // For a state listed in AppConstants.newVersionStates, the target version's type id
            // and beta flag are sent. For any other state, the installed system's are sent.
            if(AppConstants.newVersionStates.contains(updateState)){
                otaObject.put("versionTypeId", versionTypeId);
                otaObject.put("showBetaIcon", OtaCommonUtil.isBetaVersion(versionTypeId));
            }else{
                otaObject.put("versionTypeId", curVersionTypeId);
                otaObject.put("showBetaIcon", OtaCommonUtil.isBetaVersion(curVersionTypeId));
            }
        } catch (JSONException e) {
            Logger.error("FragmentBusy", " JSONException : " + e.getMessage());
        }
        Logger.logFull(TAG, "FragmentBusy json string = " + otaObject.toString(), null);
        return otaObject;
    }

    /**
     * Builds a smaller version JSON using the same state-based version selection as getOtaInfo.
     * The differences are that osVersion passes through formatOsVersion, versionType is sent only
     * with shelf data, and the media, opex, realOSversion and crossVersion fields are left out.
     */
    public JSONObject getVersionInfo() {
        int updateState = DefaultPrefStore.getInstance().getIntOrMinusOne("update_state");
        boolean isSotaQuery = true;
        String romVersion;
        String newVersion;
        String androidVersion;
        String colorOSVersion;
        String sotaVersion;
        // State 1 or above gives the pending update's values. For shelf installs these are the new
        // shelf version with the current OS and Android numbers, and sotaVersion equals
        // romVersion.
        if (updateState >= 1) {
            if (ShelfOtaUtils.hasInstallingPackages()) {
                romVersion = DefaultPrefStore.getInstance().getString("new_shelf_version");
                colorOSVersion = OtaCommonUtil.getOtaVersionNumber();
                androidVersion = OtaCommonUtil.getAndroidVersionString();
                newVersion = DeviceInfo.getOtaVersion();
            } else {
                romVersion = DefaultPrefStore.getInstance().getString("new_romVer");
                colorOSVersion = DefaultPrefStore.getInstance().getString("new_colorosVersion");
                androidVersion = DefaultPrefStore.getInstance().getString("new_androidVersion");
                newVersion = DefaultPrefStore.getInstance().getString("new_otaVersion");
            }
            sotaVersion = romVersion;
        } else {
            // Below 1 gives the installed system's values. sotaVersion switches to the current
            // shelf version only during a shelf update, and newVersion is empty.
            romVersion = SystemProperties.get("persist.sys.oplus.ota_ver_display", OtaCommonUtil.getDisplayVersion());
            sotaVersion = ShelfOtaUtils.isShelfUpdate() ? ShelfOtaUtils.getCurrentSotaVersion() : romVersion;
            colorOSVersion = OtaCommonUtil.getOtaVersionNumber();
            androidVersion = OtaCommonUtil.getAndroidVersionString();
            newVersion = "";
        }
        String curVersion;
        if (OtaCommonUtil.isPatchNumberNonZero(activity)) {
            curVersion = OtaCommonUtil.getLastOtaVersion(activity);
        } else {
            curVersion = OtaCommonUtil.getOtaVersionString(activity);
        }
        JSONObject otaObject = new JSONObject();
        // update_state is read a second time here. type, the shelf lists and updateButton use this
        // reading, while the versionTypeId choice at the end uses the first one.
        int currentState = DefaultPrefStore.getInstance().getIntOrMinusOne("update_state");
        try {
            if (currentState >= 1) {
                otaObject.put("type", 1);
            } else {
                otaObject.put("type", 0);
            }
            otaObject.put("androidVersion", androidVersion);
            otaObject.put("curVersion", curVersion);
            otaObject.put("newVersion", newVersion);
            otaObject.put("curOSVersion", OtaCommonUtil.getOtaVersionNumber());
            otaObject.put("osVersion", OtaCommonUtil.formatOsVersion(colorOSVersion));
            otaObject.put("OplusOSVersion", OtaCommonUtil.getRomVersion());
            long totalSize = DbHelper.getInstance().getTotalSize();
            otaObject.put("size", OtaCommonUtil.formatSize(activity, totalSize));
            otaObject.put("romVersion", romVersion);
            otaObject.put("language", OtaCommonUtil.getLanguageTag(activity));
            otaObject.put("newLanguage", OtaCommonUtil.getSystemLanguageTag());
            otaObject.put("brand", DeviceInfo.getBrand());
            otaObject.put("darkMode", OtaCommonUtil.isNightMode(activity));
            otaObject.put("model", DeviceInfo.getModel());
            otaObject.put("mode", OtaCommonUtil.getOtaTestFlag());
            otaObject.put("nvCarrier", DeviceInfo.getNvCarrier());
            otaObject.put("pipelineKey", DeviceInfo.getPipelineKey());
            otaObject.put("smallestWidth", smallestWidthDp);
            otaObject.put("screenType", screenType.toString());
            otaObject.put("apiVersion", 6);
            otaObject.put("isRTL", OtaCommonUtil.isRtlLayout(activity));
            otaObject.put("cotaVersion", DefaultPrefStore.getInstance().getStringOrDefault("app_show_cota_version", ""));
            otaObject.put("bigVersion", OtaCommonUtil.isBigVersionUpdate(activity));
            otaObject.put("maskOtaVersion", PersistentPrefStore.getInstance().getStringOrDefault("mask_ota_version", DeviceInfo.getOtaVersion()));
            // isSotaQuery starts true and is cleared in both branches that have no shelf list.
            // Shelf fields are therefore sent in the same two cases as in getOtaInfo.
            String sotaUpdateList;
            if (currentState >= 1) {
                if (ShelfOtaUtils.hasInstallingPackages()) {
                    sotaUpdateList = PersistentPrefStore.getInstance().getStringOrDefault("sota_update_list", "");
                } else {
                    sotaUpdateList = "";
                    isSotaQuery = false;
                }
            } else if (ShelfOtaUtils.isShelfUpdate()) {
                sotaUpdateList = PersistentPrefStore.getInstance().getStringOrDefault("sota_update_success_list", "");
            } else {
                sotaUpdateList = "";
                isSotaQuery = false;
            }
            if (isSotaQuery) {
                String sotaNoUpdateList = PersistentPrefStore.getInstance().getStringOrDefault("sota_no_update_list", "");
                // versionType is read only when shelf data is sent, and is regenerated once
                // through saveNewVersionType if it is empty.
                String versionType = DefaultPrefStore.getInstance().getString("new_version_type");
                if (versionType.isEmpty()) {
                    OtaCommonUtil.saveNewVersionType(activity);
                    versionType = DefaultPrefStore.getInstance().getString("new_version_type");
                }
                // An empty list string skips its key. Malformed array text throws JSONException
                // and skips the remaining puts.
                if (sotaNoUpdateList != null && !sotaNoUpdateList.isEmpty()) {
                    otaObject.put("sotaNoUpdate", new JSONArray(sotaNoUpdateList));
                }
                if (sotaUpdateList != null && !sotaUpdateList.isEmpty()) {
                    otaObject.put("sota", new JSONArray(sotaUpdateList));
                }
                otaObject.put("versionType", versionType);
                otaObject.put("deviceId", DeviceInfo.getDeviceId(activity));
                otaObject.put("sotaProtocolVersion", "2");
                otaObject.put("sotaVersion", sotaVersion);
                otaObject.put("osType", DeviceInfo.getOsType());
            }
            otaObject.put("updateButton", buildUpdateButton(currentState));
            otaObject.put("marketName", DeviceInfo.getMarketName());
            otaObject.put("deviceType", DeviceInfo.getDeviceType());
            otaObject.put("isExpVersion", DeviceInfo.isExpVersion());
            otaObject.put("highLight", OtaCommonUtil.isHighLightEnabled(activity, entryActivity.showTasteVersionInfo));
            otaObject.put("cardHeight", OtaCommonUtil.getCardHeight(activity, screenType, false));
            otaObject.put("webViewHeight", OtaCommonUtil.getAvailableHeightDp(activity));
            otaObject.put("projectNumber", DeviceInfo.getProjectNumber());
            String curVersionTypeId = PersistentPrefStore.getInstance().getString("curVersionTypeId");//当前系统版本typeld
            String versionTypeId = DefaultPrefStore.getInstance().getString("versionTypeId");//可升级版本typeld
            if (AppConstants.newVersionStates.contains(updateState)) {
                otaObject.put("versionTypeId", versionTypeId);
                otaObject.put("showBetaIcon", OtaCommonUtil.isBetaVersion(versionTypeId));
            } else {
                otaObject.put("versionTypeId", curVersionTypeId);
                otaObject.put("showBetaIcon", OtaCommonUtil.isBetaVersion(curVersionTypeId));
            }
        } catch (JSONException e) {
            Logger.error("FragmentBusy", " JSONException : " + e.getMessage());
        }
        return otaObject;
    }

    /**
     * Wraps ConditionChecker's integer network status as a one-key object, e.g. {"netStatus":1}.
     * On a JSONException the object comes back empty.
     */
    @Override
    public JSONObject getNetStatus2() {
        JSONObject netObject = new JSONObject();
        int netStatus = ConditionChecker.getNetStatus(activity);
        try {
            netObject.put("netStatus", netStatus);
        } catch (JSONException e) {
            Logger.error("FragmentBusy", " JSONException : " + e.getMessage());
        }
        return netObject;
    }

    /**
     * Handles clicks reported by the page; the type field selects the action. A missing or empty
     * type does nothing. Every non-empty type is reported before the switch, even one with no
     * matching case.
     */
    @Override
    public void onClickButtonFromH5(JSONObject jsonObject) {
        String name = jsonObject.optString("type");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        OtaReporter.reportGlobalDialogClick(entryActivity, name, name);
        switch (name) {
            case "highLight":
                entryActivity.showHighLight();
                break;
            case "negativeButton":
                entryActivity.finish();
                break;
            case "positiveButton":
                // The positive button's action depends on the stored update state, read with -1 as
                // the default. States with no case below, including that -1, do nothing.
                int updateStatus = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                StringBuildHelper.logJoinedInt("click status=", updateStatus, TAG);
                if (entryActivity == null) {
                    return;
                }
                switch (updateStatus) {
                    case 0:
                        entryActivity.startCheckUpdate();
                        break;
                    case 1:
                        // The click report uses one id when the host shows taste-version info and
                        // another otherwise. The report is sent before the block check, so even a
                        // blocked click is reported.
                        if (entryActivity.showTasteVersionInfo) {
                            OtaReporter.reportGlobalDialogClick(activity, "48", "tasteUpgradeNow");
                        } else {
                            OtaReporter.reportGlobalDialogClick(activity, "28", "uiview_button");

                        }
                        // A blocked update shows alert 123478 instead of downloading. Otherwise,
                        // if checkEntryAllowed agrees, ui_download is recorded as the shelf
                        // download entry and the manual download starts.
                        if (OtaCommonUtil.isUpdateBlocked()) {
                            OtaDialogHelper.getInstance().showAlertById(123478, activity);
                            break;
                        }
                        if (OtaCommonUtil.checkEntryAllowed(activity, "UIManualDownloadInstall")) {
                            DefaultPrefStore.getInstance().putString2("shelf_download_entry", "ui_download");
                            entryActivity.startDownload("UIManualDownloadInstall");
                        }
                        break;
                    case 7:
                        entryActivity.startInstall();
                        break;
                    case 30:
                        entryActivity.startInstall();
                        break;
                    // States 4 and 5 continue the download under the uiDownloadContinue entry.
                    // Unlike state 1, they skip the checkEntryAllowed gate but still honour the
                    // block check.
                    case 4:
                    case 5:
                        if (OtaCommonUtil.isUpdateBlocked()) {
                            OtaDialogHelper.getInstance().showAlertById(123478, activity);
                            break;
                        }
                        DefaultPrefStore.getInstance().putString2("shelf_download_entry", "ui_download");
                        entryActivity.startDownload("uiDownloadContinue");
                        break;
                    // State 3 always clears the download first, and then takes one of three paths:
                    // the block alert, a new query when clear_data_query_again is set, or a manual
                    // redownload.
                    case 3:
                        entryActivity.clearDownload();
                        if (OtaCommonUtil.isUpdateBlocked()) {
                            OtaDialogHelper.getInstance().showAlertById(123478, activity);
                        } else {
                            if (DefaultPrefStore.getInstance().getBooleanOrDefault("clear_data_query_again", false)) {
                                entryActivity.queryUpdateAgain();
                            } else {
                                DefaultPrefStore.getInstance().putString2("shelf_download_entry", "ui_download");
                                entryActivity.redownload("UIManualDownloadInstall");
                            }
                        }
                        break;
                    // These four states share one install path. It records ui_install as the
                    // install entry, reports the click, then starts the install, all only when
                    // checkEntryAllowed agrees. State 12 runs the same steps but calls
                    // startInstallRetry.
                    case 6:
                    case 17:
                    case 32:
                    case 33:
                        if (OtaCommonUtil.checkEntryAllowed(activity, "ui_install")) {
                            DefaultPrefStore.getInstance().putString2("install_entry", "ui_install");
                            OtaReporter.reportGlobalDialogClick(activity, "29", "uiview_button");
                            entryActivity.startInstall();
                        }
                        break;
                    case 12:
                        if (OtaCommonUtil.checkEntryAllowed(activity, "ui_install")) {
                            DefaultPrefStore.getInstance().putString2("install_entry", "ui_install");
                            OtaReporter.reportGlobalDialogClick(activity, "29", "uiview_button");
                            entryActivity.startInstallRetry();
                        }
                        break;
                    // Clicks are ignored while the virtual A/B update engine reports FINALIZING or
                    // while the package-verify flag is set. Otherwise the host handles the click
                    // for this in-progress state.
                    case 2:
                        if (AbUpdateUtils.isVirtualAbSau()
                                && OtaConnectHelper.callGetUpdateEngineState(OTAApplication.getAppContext()) == UpdateEngine.UpdateStatusConstants.FINALIZING) {
                            Logger.d(TAG, "StreamingDownload finalizing can't click");
                            break;
                        }
                        if (DefaultPrefStore.getInstance().getBooleanOrDefault("status_verify_ota_package", false)) {
                            Logger.warn(TAG, "ota in verify, can't click");
                            break;
                        }
                        entryActivity.handleDownloadingClick();
                        break;
                    case 10:
                        entryActivity.queryUpdateAgain();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * duration is only logged; the toast always uses LENGTH_SHORT and shows nothing when the host
     * is gone.
     */
    @Override
    public void showWebToast(int duration, String textToShow) {
        if (entryActivity != null) {
            LogMessageBuilder.logWithInt("showToast: duration is ", duration, TAG);
            Toast.makeText(entryActivity, textToShow, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * optBoolean gives false when the key is missing, so a payload without it clears the flag. The
     * value is mirrored into the host as well.
     */
    @Override
    public void setVersionDetailState(JSONObject jsonObject) {
        boolean versionDetailShow = jsonObject.optBoolean("isVersionDetailShow");
        isVersionDetailShow = versionDetailShow;
        LogMessageBuilder.logWithBoolean("setIsShowWebView: ", versionDetailShow, TAG);
        entryActivity.setVersionDetailShow(versionDetailShow);
    }

    public boolean getVersionDetailShow() {
        return isVersionDetailShow;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * isChanged is not read. notifyScreenChanged compares against the cached metrics on its own.
     */
    public void refreshScreen(boolean isChanged) {
        notifyScreenChanged();
    }

    /**
     * Caches the host twice, once as Activity and once as EntryActivity. A host of any other type
     * throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "onAttach");
        super.onAttach(activity);
        this.activity = activity;
        this.entryActivity = (EntryActivity) activity;
    }

    /**
     * The busy-view layout is refreshed only while that view is visible. The WebView bottom margin
     * is recomputed on every change, which needs webView to be non-null, as it is between
     * onCreateView and onDestroy.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.d(TAG, "onConfigurationChanged");
        if (null != busyView && busyView.getVisibility() == View.VISIBLE) {
            OtaCommonUtil.updateBusyViewLayout(entryActivity, rootView, false);
            OtaCommonUtil.updateBusyViewTitle(entryActivity, rootView);
            OtaCommonUtil.updateBusyViewMargins(entryActivity, rootView);
            OtaCommonUtil.updateBusyViewPadding(entryActivity, rootView);
        }
        // Adjust the bottom margin of the web view
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Bottom margin is given in dp by getBottomMarginDp and converted to pixels for the
        // current display.
        params.bottomMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getBottomMarginDp(activity), activity);
        webView.setLayoutParams(params);
    }

    /**
     * Screen metrics are read from the activity set in onAttach, which runs before onCreate. The
     * shared-element enter and return transitions are 600 ms fades, the same length as the
     * busy-view fade in hideLoading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        screenType = ScreenUtil.getScreenType(activity);
        smallestWidthDp = ScreenUtil.getSmallestScreenWidthDp(activity);
        TransitionInflater inflater = TransitionInflater.from(getContext());
        setSharedElementEnterTransition(inflater.inflateTransition(android.R.transition.fade).setDuration(600));
        setSharedElementReturnTransition(inflater.inflateTransition(android.R.transition.fade).setDuration(600));
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the busy view and the WebView, wires the page bridge, then starts loading the
     * description URL. The web container starts INVISIBLE, so only the busy view shows until
     * hideLoading swaps them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_ota_busy, container, false);
        webContainer = rootView.findViewById(R.id.content);
        webContainer.setVisibility(View.INVISIBLE);
        webView = webContainer.findViewById(R.id.web_view);
        webView.setVerticalScrollBarEnabled(false);
        // A transparent background lets whatever lies behind the WebView show through until the
        // page draws.
        webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        busyView = rootView.findViewById(R.id.busyview);
        TextView errorMsgView = rootView.findViewById(R.id.error_msg);
        errorMsgView.setVisibility(View.GONE);
        TextView titleView = rootView.findViewById(R.id.sau_title);
        titleView.setText(DeviceInfo.getMarketName());
        ((TextView) rootView.findViewById(R.id.sau_subTitle)).setText(R.string.login_user_oplus_version_self_scan_platform);
        ((TextView) rootView.findViewById(R.id.tv_os_version)).setText(SystemProperties.get("persist.sys.oplus.ota_ver_display", OtaCommonUtil.getDisplayVersion()));
        rootView.findViewById(R.id.version_desc).setVisibility(View.VISIBLE);
        // The loading animation view is sized to 16 dp square, converted to pixels for this
        // context.
        COUICompProgressIndicator progressIndicator = rootView.findViewById(R.id.busy_loading_view);
        progressIndicator.getAnimationView().getLayoutParams().height = OtaCommonUtil.dpToPx(16, getContext());
        progressIndicator.getAnimationView().getLayoutParams().width = OtaCommonUtil.dpToPx(16, getContext());
        // With light text, the title and loading text are set to white and excluded from
        // force-dark so the system does not recolour them. The loading animation is recoloured
        // through a color filter.
        if (DeviceInfo.useLightText()) {
            ((TextView) rootView.findViewById(R.id.sau_title)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) rootView.findViewById(R.id.sau_title)).setForceDarkAllowed(false);
            ((TextView) rootView.findViewById(R.id.loading_text)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) rootView.findViewById(R.id.loading_text)).setForceDarkAllowed(false);
            progressIndicator.getAnimationView().addValueCallback(new Layer("**"), AnimationProperty.COLOR_FILTER, new Composition<>(new SimpleColorFilter(getResources().getColor(R.color.coui_ota_loading))));
        }
        // setupBusyView runs first, then the layout, margin, title and padding updates.
        // onConfigurationChanged repeats those four updates while the busy view is visible.
        OtaCommonUtil.setupBusyView(entryActivity, rootView, false);
        OtaCommonUtil.updateBusyViewLayout(entryActivity, rootView, false);
        OtaCommonUtil.updateBusyViewMargins(entryActivity, rootView);
        OtaCommonUtil.updateBusyViewTitle(entryActivity, rootView);
        busyView.setVisibility(View.VISIBLE);
        OtaCommonUtil.updateBusyViewPadding(entryActivity, rootView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // JavaScript must be on for the page and its native command interface to work;
        // content-provider access stays off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(false);
        // Reset before the load starts, so a recreated view counts as not loaded until the client
        // or handler marks it.
        pageLoaded = false;
        handler = new BusyHandler(this);
        // The client is built with this fragment and installed after the bottom margin is applied.
        BusyWebViewClient webViewClient = new BusyWebViewClient(this);
        // Adjust the bottom margin of the web view
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        params.bottomMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getBottomMarginDp(activity), activity);
        webView.setLayoutParams(params);
        webView.setWebViewClient(webViewClient);

        webViewWrapper = new WebViewWrapper();
        webViewWrapper.attachWebView(webView, this);
        H5ThemeHelper.b(webView, false);
        // URL choice uses shelf_main_ui_url in two cases: a pending update (state 1 or above) with
        // installing shelf packages, or no pending update while a shelf update applies. Every
        // other case loads new_description.
        if (DefaultPrefStore.getInstance().getIntOrMinusOne("update_state") >= 1) {
            if (ShelfOtaUtils.hasInstallingPackages()) {
                versionDescription = DefaultPrefStore.getInstance().getString("shelf_main_ui_url");
            } else {
                versionDescription = DefaultPrefStore.getInstance().getString("new_description");
            }
        } else {
            if (ShelfOtaUtils.isShelfUpdate()) {
                versionDescription = DefaultPrefStore.getInstance().getString("shelf_main_ui_url");
            } else {
                versionDescription = DefaultPrefStore.getInstance().getString("new_description");
            }
        }
        // A URL that starts with http: is rewritten to use https: before it is loaded.
        if (versionDescription.startsWith("http:")) {
            Logger.d(TAG, "replace to https");
            versionDescription = versionDescription.replace("http:", "https:");
        }
        Logger.d(TAG, "mVersionDescription = " + versionDescription);
        // An empty URL shows the host's load-failed view instead. No page load starts, and nothing
        // here hides the busy view.
        if (TextUtils.isEmpty(versionDescription)) {
            entryActivity.showLoadFailed();
        } else {
            if (null != webView) {
                webView.loadUrl(versionDescription);
            }
            StringBuildHelper.logJoined("urlStr: ", versionDescription, TAG);
        }
        return rootView;
    }

    /**
     * After super.onDestroy it clears the WebView's chrome client and drops the reference,
     * recycles the bridge wrapper, and resets the fade flag.
     */
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestory");
        super.onDestroy();
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView = null;
        }
        if (webViewWrapper != null) {
            webViewWrapper.recycle();
        }
        webViewFadingOut = false;
    }

    /**
     * Leaving the view also leaves full screen and clears both page flags. A recreated view
     * therefore starts with the page hidden and no version detail shown.
     */
    @Override
    public void onDestroyView() {
        exitFullScreen2();
        isShowWebView = false;
        Logger.d(TAG, "setIsShowWebView: " + isShowWebView);
        isVersionDetailShow = false;
        Logger.d(TAG, "setIsShowWebView: " + isShowWebView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Posts BusyStatusRunnable to the UI thread, reports the highlight state when it is enabled,
     * and refreshes the view style. A RuntimeException from any of these is logged and swallowed
     * so the resume completes.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        try {
            if (null != rootView) {
                rootView.post(new BusyStatusRunnable(this));
            }
            if (OtaCommonUtil.isHighLightEnabled(activity, entryActivity.showTasteVersionInfo)) {
                OtaReporter.reportGlobalDialogClick(activity, "210", "highLightState");
            }
            OtaCommonUtil.refreshViewStyle(getContext(), rootView);
        } catch (RuntimeException e) {
            Logger.d(TAG, "RuntimeException" + e.toString());
        }
    }

    /**
     * If a busy-view fade was started, it is cut short here before super.onStart: the animation is
     * cleared and the view forced GONE.
     */
    @Override
    public void onStart() {
        Logger.d(TAG, "onStart");
        if (webViewFadingOut) {
            webViewFadingOut = false;
            busyView.clearAnimation();
            busyView.setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String toString() {
        return "FragmentBusy{}";
    }

    /**
     * Called when the page is ready, to replace the busy view with the page. It only acts while
     * the busy view is visible, so repeat calls do nothing. It sets the fade flag, shows the
     * WebView and its container, attaches a 600 ms fade-out to the busy view, sets that view GONE,
     * and marks the page as shown.
     */
    @Override
    public void hideLoading() {
        Logger.d(TAG, "showWebView");
        if (busyView.getVisibility() == View.VISIBLE) {
            webViewFadingOut = true;
            if (null != webView) {
                webView.setVisibility(View.VISIBLE);
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(600);
            // setFillAfter keeps the final alpha of 0 applied when the animation ends.
            alphaAnimation.setFillAfter(true);
            busyView.setAnimation(alphaAnimation);
            webContainer.setVisibility(View.VISIBLE);
            busyView.setVisibility(View.GONE);
            isShowWebView = true;
            Logger.d(TAG, "setIsShowWebView: " + isShowWebView);
        }
    }

    /**
     * Gives downPart's share of totalSize as a percent with one decimal; 512 of 2048 gives "25.0".
     * A zero total returns an empty string instead of dividing. When isComplete reports true the
     * text is capped at "99.9", and while the package-verify flag is set it becomes "100". If an
     * exception is thrown it returns "0".
     */
    private static String formatPercent(long downPart, long totalSize) {
        String percent = "0";
        if (0 == totalSize) {
            return "";
        } else {
            float downProgress =  (1f * downPart / totalSize) * 100;
            try {
                // "##0.0" always prints one decimal and at least one integer digit, e.g. 3.14159
                // prints "3.1" and 45 prints "45.0".
                percent = new DecimalFormat("##0.0").format(downProgress);
                if (OtaCommonUtil.isComplete(downProgress)) {
                    percent = "99.9";
                }
                if (DefaultPrefStore.getInstance().getBooleanOrDefault("status_verify_ota_package", false)) {
                    percent =  String.valueOf(100);
                }
            } catch (Exception e) {
                Logger.i(TAG, "updateProgress percent= " + e.toString());
            }
        }
        return percent;
    }

    /**
     * Takes a fraction from 0 to 1 and formats it as a percent; 0.35 gives "35.0". When isComplete
     * reports true, or while the verify flag is set, it returns "100" with no decimal. Unlike
     * formatPercent it has no empty result and maps completion to 100, not 99.9.
     */
    private static String formatProgress(float progress) {
        progress = 100 * progress;
        String percent = "0";
        try {
            percent = new DecimalFormat("##0.0").format(progress);
            if (OtaCommonUtil.isComplete(progress)) {
                percent = String.valueOf(100);
            }
            if (DefaultPrefStore.getInstance().getBooleanOrDefault("status_verify_ota_package", false)) {
                percent =  String.valueOf(100);
            }
        } catch (Exception e) {
            Logger.i(TAG,"updateProgress percent= " + e.toString());
        }
        return percent;
    }

    /**
     * Pushes the button for a new status to the page. Calls made while the fragment is detached or
     * not resumed are dropped, not queued.
     */
    @Override
    public void updateButtonState(int updateStatus) {
        if (activity == null || !isAdded() || !isResumed()) {
            return;
        }
        JSONObject json = buildUpdateButton(updateStatus);
        if (webView != null) {
            // The JSON object's toString text is spliced in as a literal argument, so the page's
            // updateButton receives an object, not a string.
            webView.evaluateJavascript("javascript:updateButton(" + json + ")", new UpdateButtonCallback());
        }
    }

    /**
     * Re-reads the smallest width and screen type, and returns early when both match the cached
     * values. Otherwise it caches the new pair, asks the host to update its layout, and sends
     * smallestWidth, screenType and webViewHeight to the page's setScreen. For example, a change
     * from 360 dp to 600 dp with the same screen type still sends.
     */
    private void notifyScreenChanged() {
        int newSmallestWidthDp = ScreenUtil.getSmallestScreenWidthDp(activity);
        ScreenUtil.ScreenType newScreenType = ScreenUtil.getScreenType(activity);
        StringBuilder sb = new StringBuilder().append("oldSmallestScreenWidthDp = ");
        StringBuildHelper.appendFourValues(sb, smallestWidthDp, ", newSmallestScreenWidthDp = ", newSmallestWidthDp,
                ",oldScreenType = ");
        Logger.d(TAG, sb.append(screenType).append(",newScreenType = ").append(newScreenType).toString());
        if (smallestWidthDp == newSmallestWidthDp && screenType == newScreenType) {
            return;
        }
        smallestWidthDp = newSmallestWidthDp;
        screenType = newScreenType;

        JSONObject screenObj = new JSONObject();
        try {
            screenObj.put("smallestWidth", smallestWidthDp);
            screenObj.put("screenType", screenType.toString());
            screenObj.put("webViewHeight", OtaCommonUtil.getAvailableHeightDp(activity));
        } catch (JSONException e) {
            Logger.error("FragmentBusy", " JSONException : " + e.getMessage());
        }
        Logger.d(TAG, "FragmentBusy setScreen json string = " + screenObj.toString());
        // The host layout update runs even when webView is null, so the native layout stays in
        // step without the page.
        entryActivity.updateScreenLayout(false);
        if (null != webView) {
            webView.evaluateJavascript("javascript:setScreen(" + screenObj + ")", new SetScreenCallback());
        }
    }

    @Override
    public boolean hasAvailableNet() {
        return false;
    }

    /**
     * Maps an update status to the button JSON the page renders: labels, progress text, notice and
     * positiveButtonState. It returns an empty object before onCreateView and for unhandled
     * statuses, including 14, which only logs. States 8, 9, 11, 31 and 34 send positiveButtonState
     * "2". State 2 sends "1", or "2" while finalizing. The rest send "0".
     */
    private JSONObject buildUpdateButton(int status) {
        JSONObject buttonObject = new JSONObject();
        if (null != rootView) {
        switch (status) {
            case 14:
                Logger.i(TAG,"STATUS_LOCAL_UPDATE_CHECKING");
                break;
            case 1:
                if (1 != status) {
                    Logger.d(TAG, "state: " + status + "is wrong, not change to has update view");
                    return new JSONObject();
                }
                if (entryActivity != null) {
                    // The menu item change goes through runOnUiThread, so it runs on the UI thread
                    // whichever thread builds the button.
                    entryActivity.runOnUiThread(() -> {
                        MenuItem localUpdateItem = entryActivity.localUpdateItem;
                        if (localUpdateItem != null) {
                            localUpdateItem.setEnabled(false);
                        }
                    });
                }
                // When local install is enabled, the negative button gets its own label. Otherwise
                // it is empty and only the positive button shows.
                if (ServerConfig.localInstallEnabled) {
                    buttonObject = buildButtonJson(
                            activity.getString(2131755212),
                            activity.getString(2131755260),
                            "",
                            "",
                            String.valueOf(0)
                            );
                } else {
                    buttonObject = buildButtonJson(
                            activity.getString(2131755212),
                            "",
                            "",
                            "",
                            String.valueOf(0)
                    );
                }
                break;
            case 2:
            case 4:
            case 5:
                buttonObject = buildHasUpdateView(status);
                break;
            case 3:
            case 6:
            case 17:
                buttonObject = buildDownloadResult(status);
                break;
            // State 7 uses the same positive label as states 4 and 5, with no progress or notice.
            case 7:
                buttonObject = buildButtonJson(
                        activity.getString(2131755080),
                        "",
                        "",
                        "",
                        String.valueOf(0)
                );
                break;
            case 8: {
                if (entryActivity != null) {
                    entryActivity.runOnUiThread(() -> {
                        MenuItem localUpdateItem = entryActivity.localUpdateItem;
                        if (localUpdateItem != null) {
                            localUpdateItem.setEnabled(false);
                        }
                    });
                }
                // formatPercent(0, 100) normally gives "0.0". The verify flag or isComplete can
                // override that value.
                String updatePercent = formatPercent(0, 100);
                buttonObject = buildButtonJson(
                        formatTitle(activity.getString(2131755250), updatePercent, false),
                        "",
                        updatePercent,
                        "",
                        String.valueOf(2)
                );
                break;
            }
            case 9: {
                // Install progress is mapped into the 0–70% band; a stored 0.5 becomes 0.5 × 0.7 =
                // 0.35, shown as "35.0". The shelf progress key is used while shelf packages are
                // installing.
                float updateProgress = (float) ((ShelfOtaUtils.hasInstallingPackages()
                        ? DefaultPrefStore.getInstance().getFloat("sota_update_progress_float")
                        : DefaultPrefStore.getInstance().getFloat("ab_update_progress_float")) * 0.7);
                String percentString = formatProgress(updateProgress);
                buttonObject = buildButtonJson(
                        formatTitle(activity.getString(2131755250), percentString, false),
                        "",
                        formatProgress(updateProgress),
                        "",
                        String.valueOf(2)
                );
                break;
            }
            case 10:
                // State 10 re-enables the local update menu item and sends progress "100" with a
                // notice, which toasts if the page is visible.
                if (entryActivity != null) {
                    entryActivity.runOnUiThread(() -> {
                        MenuItem localUpdateItem = entryActivity.localUpdateItem;
                        if (localUpdateItem != null) {
                            localUpdateItem.setEnabled(true);
                        }
                    });
                }
                buttonObject = buildButtonJson(
                        activity.getString(2131755083),
                        "",
                        String.valueOf(100),
                        activity.getResources().getString(2131755398),
                        String.valueOf(0)
                );
                break;
            case 11: {
                // Finalizing is mapped into the 90–100% band; 0.5 × 0.1 + 0.9 = 0.95, shown as
                // "95.0".
                String percentString = formatProgress((float) ((float) ((ShelfOtaUtils.hasInstallingPackages()
                        ? DefaultPrefStore.getInstance().getFloat("sota_finalizing_progress_float")
                        : DefaultPrefStore.getInstance().getFloat("ab_finalizing_progress_float")) * 0.1) + 0.9));
                buttonObject = buildButtonJson(
                        formatTitle(activity.getString(2131755250), percentString, false),
                        "",
                        percentString,
                        "",
                        String.valueOf(2)
                );
                break;
            }
            // State 12 uses a single label with no progress or notice. The click handler pairs
            // this state with startInstallRetry.
            case 12:
                buttonObject = buildButtonJson(
                        activity.getString(2131755481),
                        "",
                        "",
                        "",
                        String.valueOf(0)
                );
                break;
            case 30:
            case 33:
                // States 30 and 33 share a label, and their notice depends on whether virtual A/B
                // is enabled.
                if (AbUpdateUtils.isVirtualAbEnabled()) {
                    buttonObject = buildButtonJson(
                            activity.getString(2131755083),
                            "",
                            "",
                            activity.getResources().getString(2131755398),
                            String.valueOf(0)
                    );
                } else {
                    buttonObject = buildButtonJson(
                            activity.getString(2131755083),
                            "",
                            "",
                            activity.getResources().getString(2131755192),
                            String.valueOf(0)
                    );
                }
                break;
            // State 31 shows a fixed label with positiveButtonState "2" and no progress value.
            case 31:
                buttonObject = buildButtonJson(
                        activity.getString(2131755314),
                        "",
                        "",
                        "",
                        String.valueOf(2)
                );
                break;
            case 34: {
                // Verifying is mapped into the 70–90% band; 0.5 × 0.2 + 0.7 = 0.8, shown as
                // "80.0". Together with states 9 and 11 the bar runs 0–70, 70–90, then 90–100.
                // While shelf packages are installing, the finalizing key is read here.
                String percentString = formatProgress((float) ((float) ((ShelfOtaUtils.hasInstallingPackages()
                        ? DefaultPrefStore.getInstance().getFloat("sota_finalizing_progress_float")
                        : DefaultPrefStore.getInstance().getFloat("ab_verifying_progress_float")) * 0.2) + 0.7));
                buttonObject = buildButtonJson(
                        formatTitle(activity.getString(2131755250), percentString, false),
                        "",
                        percentString,
                        "",
                        String.valueOf(2)
                );
                break;
            }
            default:
                break;
            }
        }
        return buttonObject;
    }

    /**
     * With havePercent, the percent and symbol are appended after a space, e.g. "Title 45.0%" with
     * a "%" symbol. Otherwise title is used as a String.format pattern and the percent text fills
     * its first placeholder. A title without a placeholder drops the percent, because extra format
     * arguments are ignored.
     */
    private String formatTitle(String title, String percent, boolean havePercent) {
        if (havePercent) {
            return title + " " + percent + OtaCommonUtil.getPercentSymbol(activity);
        }
        return String.format(title, StringBuildHelper.newBuilderWith(percent)
                .append(OtaCommonUtil.getPercentSymbol(activity)).toString());
    }

    /**
     * buildUpdateButton only passes states 3, 6 and 17 here. State 3 and every state of 6 or more
     * get the same notice with different labels; state 3's label matches states 10, 30 and 33. Any
     * other state below 6 logs and returns an empty object.
     */
    private JSONObject buildDownloadResult(int status) {
        JSONObject jsonObject;
        if (3 == status || 6 <= status) {
            if (3 == status) {
                jsonObject = buildButtonJson(
                        activity.getString(2131755083),
                        "",
                        "",
                        activity.getResources().getString(2131755215),
                        String.valueOf(0)
                );
                return jsonObject;
            }
            jsonObject = buildButtonJson(
                    activity.getString(2131755082),
                    "",
                    "",
                    activity.getResources().getString(2131755215),
                    String.valueOf(0)
            );
            return jsonObject;
        }
        Logger.d(TAG, "state: " + status + "is wrong, not change to download result view");
        return new JSONObject();
    }

    /**
     * Accepts states 2, 4 and 5 and returns an empty object for others. States 4 and 5 show the
     * resume label with the download percent and state "0". State 2 appends the percent to its
     * label with state "1", except on virtual A/B SAU while the engine is FINALIZING.
     */
    private JSONObject buildHasUpdateView(int status) {
        JSONObject buttonObject;
        if (2 == status || 4 == status || 5 == status) {
            long downPart = DbHelper.getInstance().getDownloadedSize();
            long totalSize = DbHelper.getInstance().getTotalSize();
            // A zero total is replaced by 1 with nothing downloaded, so formatPercent returns
            // "0.0" instead of the empty string.
            if (0 == totalSize) {
                totalSize = 1;
                downPart = 0;
            }
            String percent = formatPercent(downPart, totalSize);
            if (status == 4 || status == 5) {
                buttonObject = buildButtonJson(activity.getString(2131755080),
                        "",
                        percent,
                        "",
                        String.valueOf(0)
                );
                return buttonObject;
            }
            if (AbUpdateUtils.isVirtualAbSau()) {
                if (OtaConnectHelper.callGetUpdateEngineState(OTAApplication.getAppContext()) == UpdateEngine.UpdateStatusConstants.FINALIZING) {
                    // Here the raw finalizing fraction is formatted directly, without the 90–100%
                    // mapping used for state 11; 0.5 shows as "50.0".
                    String finalizingProgress = formatProgress(DefaultPrefStore.getInstance().getFloat("ab_finalizing_progress_float"));
                    buttonObject = buildButtonJson(formatTitle(activity.getString(2131755250), finalizingProgress, false),
                            "",
                            String.valueOf(finalizingProgress),
                            "",
                            String.valueOf(2)
                    );
                    return buttonObject;
                }
            }
            buttonObject = buildButtonJson(
                    formatTitle(activity.getString(2131755081), percent, true),
                    "",
                    percent,
                    "",
                    String.valueOf(1)
            );
            return buttonObject;
        }
        Logger.d(TAG, "state: " + status + "is wrong, not change to has update view");
        return new JSONObject();
    }

    /**
     * Packs the five button fields, any of which may be an empty string. A JSONException is logged
     * and leaves the object partly filled.
     */
    private JSONObject buildButtonJson(String positiveButton, String negativeButton, String progress,
                                       String noticeContent, String positiveButtonState) {
        JSONObject buttonJson = new JSONObject();
        try {
            buttonJson.put("positiveButton", positiveButton);
            buttonJson.put("negativeButton", negativeButton);
            buttonJson.put("progress", progress);
            buttonJson.put("noticeContent", noticeContent);
            buttonJson.put("positiveButtonState", positiveButtonState);
        } catch (JSONException e) {
            Logger.error("FragmentBusy", " JSONException : " + e.getMessage());
        }
        // A non-empty notice is shown as a short toast on the UI thread once the page is visible.
        // Each build with a notice toasts again, including builds made for getOtaInfo and
        // getVersionInfo.
        if (isShowWebView && !TextUtils.isEmpty(noticeContent)) {
            entryActivity.runOnUiThread(() -> Toast.makeText(entryActivity, noticeContent, Toast.LENGTH_SHORT).show());
        }
        return buttonJson;
    }

}
