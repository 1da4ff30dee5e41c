/*
 * Native side of the bridge that JSCommandMethod calls into. Every method has a default: actions
 * do nothing, lookups return null and checks return false, so an implementer overrides only what
 * its page needs. Some defaults forward to another method, such as showLog to show and
 * dismissUpgradeInvite to closeH5Page, so overriding the outer method bypasses the inner one.
 */
package com.oplus.otaui.web.js;

import org.json.JSONObject;

public interface NativeUICommandInterface {
    /**
     * A null result makes enCodeAES report success with no data.
     */
    default JSONObject encodeAes(JSONObject content) {
        return null;
    }

    default void jumpToPrivacyPolicy() {
    }

    default JSONObject getSupportFeedbackInfo() {
        return null;
    }

    default JSONObject getStatusBarHeight() {
        return null;
    }

    default void onApplySuccess() {
    }

    default void setFullScreen2() {
    }

    default void applyDarkNavigationBar() {
    }

    /**
     * JSCommandMethod.showToast calls this for the "showlog" type.
     */
    default void showLog(String content) {
        show(content);
    }

    /** A log line from the page. */
    default void show(String content) {
    }

    default void setApplyTarget(String status) {
    }

    default void reportPageButton(String page, String buttonName) {
    }

    default void showToast(String content) {
    }

    default void jumpToFeedbackActivity() {
    }

    default void jumpToMainUi() {
        // jumpToMainUI in JSCommandMethod calls this method, not jumpToMainUI.
        jumpToMainUI();
    }

    default void jumpToMainUI() {
    }

    default JSONObject getDeviceInfo() {
        return null;
    }

    default void applyLightNavigationBar() {
    }

    default void jumpToInteract(JSONObject data) {
    }

    default JSONObject getUpgradeInviteH5Message() {
        return null;
    }

    default void setFeedbackRecruitInfo(JSONObject json) {
    }

    default void dismissUpgradeInvite() {
        closeH5Page();
    }

    default void closeH5Page() {
    }

    default void setClientTitle(String title) {
        // Used both by setClientTitle and by showToast with type "setTit".
        setToolbarTitle(title);
    }

    default void setToolbarTitle(String title) {
    }

    default void jumpToActivityByIntent(JSONObject json) {
    }

    default void onClickButtonFromH5(JSONObject json) {
        // Overriding this method bypasses handleUpgradeAction.
        handleUpgradeAction(json);
    }

    /** A button of the page asks for an upgrade action ("type"). */
    default void handleUpgradeAction(JSONObject json) {
    }

    default void showWebToast(int time, String message) {
    }

    default JSONObject getNetStatus2() {
        return null;
    }

    default void showLoadingError() {
    }

    default void hideLoading() {
    }

    /**
     * With false, getUpdateFlag replies with status code 1; with true, it replies with code 0.
     */
    default boolean getUpdateFlag() {
        return false;
    }

    default void showBottomDialog(String title, String content, String confirmText) {
    }

    default void showMiddleDialog(String title, String content, String confirmText) {
    }

    /**
     * With false, hasAvailableNet replies with status code 1.
     */
    default boolean hasAvailableNet() {
        return false;
    }

    default void exitFullScreen2() {
    }

    default JSONObject getOtaInfo() {
        return null;
    }

    default void triggerRecruitCheck(JSONObject json) {
    }

    default JSONObject getVersionCode() {
        return null;
    }

    default void notifyOtaRecruitState(JSONObject data) {
    }

    default void startDownloadOrInstall() {
    }

    default void showLoading(boolean show) {
    }

    default void setVersionDetailState(JSONObject jsonObject) {
    }
}
