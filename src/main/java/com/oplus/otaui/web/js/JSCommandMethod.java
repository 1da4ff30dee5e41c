/*
 * Static handlers for the page's bridge commands; each takes the wrapper, the JSON arguments and a
 * JSCallback. Most of them fetch the wrapper's NativeUICommandInterface and do nothing at all when
 * it is null, so the page's callback is then never completed. Otherwise they delegate to the
 * interface and report through JSCallback.complete, mostly with success and no data. Plain UI
 * actions complete on the calling thread. Lookups such as device info, OTA info, status bar
 * height, version code, feedback support, the upgrade invite message and package state start a new
 * Thread and complete from it.
 */
package com.oplus.otaui.web.js;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;


import com.coloros.operationmanual.sdk.ManualTask;
import com.oplus.common.OtaCommonUtil;
import com.oplus.otaui.web.WebViewWrapper;

import ota.dialog2.OtaDialogHelper;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class JSCommandMethod {
    private static final String TAG = "JSCommandMethod";

    private static JSONObject sClientContext = null;

    private static JSONObject sHeaderJson = null;

    // Entry point of the background task started by getStatusBarHeight.
    public static void sendStatusBarHeight(final NativeUICommandInterface commImpl,
                                           final JSCallback callback) {
        completeStatusBarHeight(commImpl, callback);
    }

    /**
     * The json argument is ignored; the interface is told first, then the page receives success
     * with no data.
     */
    public static void applySuccess(WebViewWrapper webView, JSONObject json,
                                    final JSCallback callback){
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.onApplySuccess();
            JSCallback.complete(callback, true, null);
        }
    }

    // Entry point of the background task started by getVersionCode.
    public static void sendVersionCode(final NativeUICommandInterface commImpl,
                                       final JSCallback callback) {
        completeVersionCode(commImpl, callback);
    }

    // Entry point of the background task started by isSupportFeedbackActivity.
    public static void sendSupportFeedback(final NativeUICommandInterface commImpl,
                                           final JSCallback callback) {
        completeSupportFeedback(commImpl, callback);
    }

    /**
     * json must not be null, because optString runs on it before the interface check. A missing
     * "page" is reported as an empty string together with the button name, before the download or
     * install starts.
     */
    public static void downloadOrInstall(WebViewWrapper webView, JSONObject json,
                                         final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        String page = json.optString("page");

        if (commImpl != null) {
            commImpl.reportPageButton(page, "upgradeInviteDownloadOrInstallButton");
            commImpl.startDownloadOrInstall();
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * A null content fails at once, even when there is no interface. Otherwise the reply is always
     * success, and its data is whatever encodeAes returns; the interface default returns null, so
     * the reply then has no data key.
     */
    public static void enCodeAES(WebViewWrapper webView, JSONObject content,
                                 final JSCallback callback) {
        if (content == null) {
            JSCallback.complete(callback, false, null);
            return;
        }

        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            JSCallback.complete(callback, true, commImpl.encodeAes(content));
        }

    }

    /**
     * Arguments are ignored; leaves full screen and acknowledges with success.
     */
    public static void exitFullScreen(WebViewWrapper webView, JSONObject json,
                                      final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.exitFullScreen2();
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * The whole argument object goes to the interface unchanged, and the reply is success no
     * matter what it holds.
     */
    public static void feedbackRecruitInfo(WebViewWrapper webView, JSONObject json,
                                           final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.setFeedbackRecruitInfo(json);
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * The device info is collected on a new thread. complete does not touch the WebView itself; it
     * queues the load through TaskExecutor, so calling it from this thread is fine.
     */
    public static void getDeviceInfo(WebViewWrapper webView, JSONObject data,
                                     final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject retData = commImpl.getDeviceInfo();
                    JSCallback.complete(callback, true, retData);
                }
            }).start();
        }
    }

    /**
     * Unlike getDeviceInfo, the network status is read on the calling thread before completing.
     */
    public static void getNetStatus(WebViewWrapper webView, JSONObject data,
                                    final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            JSONObject retData = commImpl.getNetStatus2();
            JSCallback.complete(callback, true, retData
            );
        }
    }

    /**
     * Same pattern as getDeviceInfo: the OTA info is read on a new thread and sent as data with
     * success.
     */
    public static void getOtaInfo(WebViewWrapper webView, JSONObject data,
                                  final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = commImpl.getOtaInfo();
                    JSCallback.complete(callback, true, jsonObject);
                }
            }).start();
        }
    }

    /**
     * Despite its name, callbackId is the JSCallback itself. The new thread calls
     * sendStatusBarHeight, which goes on to completeStatusBarHeight.
     */
    public static void getStatusBarHeight(WebViewWrapper webView, JSONObject o,
                                          final JSCallback callbackId) {
        NativeUICommandInterface commandInterface1;
        commandInterface1 = webView.getCommandInterface();
        if (commandInterface1 != null) {
            new Thread(() -> sendStatusBarHeight(commandInterface1, callbackId)).start();
        }
    }

    /**
     * The flag becomes the reply status and no data is sent. For example, true gives status code 0
     * with msg "SUCCESS", and false gives code 1.
     */
    public static void getUpdateFlag(WebViewWrapper webView, JSONObject data,
                                     final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            if (commImpl.getUpdateFlag()) {
                JSCallback.complete(callback, true, null);
            } else {
                JSCallback.complete(callback, false, null);
            }
        }
    }

    /**
     * The invite message is read on a new thread and sent as data; a null message gives success
     * with no data.
     */
    public static void getUpgradeInviteH5Message(WebViewWrapper webView, JSONObject data,
                                                 final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = commImpl.getUpgradeInviteH5Message();
                    JSCallback.complete(callback, true, jsonObject);
                }
            }).start();
        }
    }

    /**
     * The background work here is a ManualTask built from the interface and the callback, not a
     * lambda like in the neighbouring handlers.
     */
    public static void getVersionCode(WebViewWrapper webView, JSONObject o,
                                      final JSCallback callback) {
        NativeUICommandInterface commandImpl;
        commandImpl = webView.getCommandInterface();
        if (commandImpl != null) {
            new Thread(new ManualTask(1, commandImpl, callback)).start();
        }
    }

    /**
     * Network availability becomes the reply status: code 0 when a network is available, code 1
     * when it is not, with no data.
     */
    public static void hasAvailableNet(WebViewWrapper webView, JSONObject data,
                                       final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            if (commImpl.hasAvailableNet()) {
                JSCallback.complete(callback, true, null);
            } else {
                JSCallback.complete(callback, false, null);
            }
        }
    }

    /**
     * Applies the dark navigation bar style; showNavBar is the counterpart that applies the light
     * style.
     */
    public static void hideNavBar(WebViewWrapper webView, JSONObject o,
                                  final JSCallback callbackId) {
        final NativeUICommandInterface commandInterface1 = webView.getCommandInterface();
        if (commandInterface1 != null) {
            commandInterface1.applyDarkNavigationBar();
            JSCallback.complete(callbackId, true, null);
        }
    }

    /**
     * The reply is always success. Its data is an empty object when json is null or when put
     * throws; otherwise it has isInstalled. A missing packageName or packageVersionCode is passed
     * as an empty string.
     */
    public static void isPackageInstalled(WebViewWrapper webView, JSONObject json,
                                          final JSCallback callback) {
        final NativeUICommandInterface commandImpl = webView.getCommandInterface();
        if (commandImpl != null) {
            Thread thread = new Thread(() -> {
                Context context = webView.getHostContext();
                JSONObject jSONObject = new JSONObject();
                if (json != null) {
                    try {
                        jSONObject.put("isInstalled",
                                OtaCommonUtil.isPackageInstalled(context, json.optString("packageName"),
                                json.optString("packageVersionCode")));
                    } catch (JSONException e) {
                        Logger.d("NativeUICommandInterface", e.getMessage());
                    }
                }
                JSCallback.complete(callback, true, jSONObject);
            });
            thread.start();
        }
    }

    /**
     * Same thread pattern as getStatusBarHeight, through sendSupportFeedback to
     * completeSupportFeedback.
     */
    public static void isSupportFeedbackActivity(WebViewWrapper webView, JSONObject o,
                                                 final JSCallback callbackId) {
        NativeUICommandInterface commandInterface;
        commandInterface = webView.getCommandInterface();
        if (commandInterface != null) {
            new Thread(() -> sendSupportFeedback(commandInterface, callbackId)).start();
        }
    }

    /**
     * The argument object goes to the interface unchanged, and success is reported right after the
     * call.
     */
    public static void jumpToActivityByIntent(WebViewWrapper webView, JSONObject content,
                                              final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.jumpToActivityByIntent(content);
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * The reply is success even when content is null or the uri is empty; those cases are only
     * logged. needDialog true shows a dialog built from the whole content object; otherwise the
     * uri opens in the browser.
     */
    public static void jumpToActivityByUri(WebViewWrapper webView, JSONObject content,
                                           final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            final Context context = webView.getHostContext();
            if (content == null) {
                Logger.d("NativeUICommandInterface", "jsonObject is null");
            } else {
                String uri = content.optString("uri", "");
                if (TextUtils.isEmpty(uri)) {
                    Logger.d("NativeUICommandInterface", "uri is empty");
                } else {
                    boolean needDialog = content.optBoolean("needDialog", false);

                    LogMessageBuilder.logValue("jumpToActivityByUri, needDialog :", needDialog,
                            "NativeUICommandInterface");
                    if (needDialog) {
                        OtaDialogHelper.getInstance().showDialogBeforeJump(context, content);
                    } else {
                        OtaCommonUtil.openUrlInBrowser(context, uri);
                    }
                }
            }
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * Arguments are ignored; opens the feedback screen and acknowledges with success.
     */
    public static void jumpToFeedbackActivity(WebViewWrapper webView, JSONObject o,
                                              final JSCallback callbackId) {
        NativeUICommandInterface commandInterface1;
        commandInterface1 = webView.getCommandInterface();
        if (commandInterface1 != null) {
            commandInterface1.jumpToFeedbackActivity();
            JSCallback.complete(callbackId, true, null);
        }
    }

    /**
     * The page's JSON goes to the interface unchanged, then success is reported.
     */
    public static void jumpToInteract(WebViewWrapper webView, JSONObject json,
                                      final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.jumpToInteract(json);
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * Calls jumpToMainUi; the interface default for it forwards to jumpToMainUI, so an implementer
     * may override either one.
     */
    public static void jumpToMainUI(WebViewWrapper webView,
                                    JSONObject o, final JSCallback callbackId) {
        NativeUICommandInterface commandInterface1;
        commandInterface1 = webView.getCommandInterface();
        if (commandInterface1 != null) {
            commandInterface1.jumpToMainUi();
            JSCallback.complete(callbackId, true, null);
        }
    }

    /**
     * Arguments are ignored; opens the privacy policy and acknowledges with success.
     */
    public static void jumpToPrivacyPolicy(WebViewWrapper webView, JSONObject o,
                                           final JSCallback callbackId) {
        NativeUICommandInterface commandInterface;
        commandInterface = webView.getCommandInterface();
        if (commandInterface != null) {
            commandInterface.jumpToPrivacyPolicy();
            JSCallback.complete(callbackId, true, null);
        }
    }

    /**
     * Runs on the thread started by getStatusBarHeight. A null height, as the interface default
     * returns, still gives success with no data.
     */
    private static void completeStatusBarHeight(final NativeUICommandInterface commImpl,
                                                final JSCallback callback) {
        JSONObject jSONObject = commImpl.getStatusBarHeight();
        JSCallback.complete(callback, true, jSONObject);

    }

    /**
     * Runs on the background task started through getVersionCode; a null result still gives
     * success with no data.
     */
    private static void completeVersionCode(final NativeUICommandInterface commImpl,
                                            final JSCallback callback) {
        JSONObject jSONObject = commImpl.getVersionCode();
        JSCallback.complete(callback, true, jSONObject);
    }

    /**
     * Runs on the thread started by isSupportFeedbackActivity; the feedback info becomes the reply
     * data, and null means no data key.
     */
    private static void completeSupportFeedback(final NativeUICommandInterface commImpl,
                                                final JSCallback callback) {
        JSONObject jSONObject = commImpl.getSupportFeedbackInfo();
        JSCallback.complete(callback, true, jSONObject);
    }

    /**
     * The state JSON goes to the interface unchanged, then success is reported.
     */
    public static void notifyOTARecruitState(WebViewWrapper webView, JSONObject content,
                                             final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.notifyOtaRecruitState(content);
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * With the interface default, this reaches handleUpgradeAction with the same JSON.
     */
    public static void onClickButtonFromH5(WebViewWrapper webView, JSONObject content,
                                           final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.onClickButtonFromH5(content);
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * Takes a plain WebView and does not look up the interface, so it always reloads and always
     * reports success.
     */
    public static void refresh(WebView webView, JSONObject o, final JSCallback callbackId) {
        webView.reload();
        JSCallback.complete(callbackId, true, null);
    }

    /**
     * json must not be null. isNull is true both for a missing "title" and for a JSON null, and
     * either one fails without touching the interface.
     */
    public static void setClientTitle(WebViewWrapper webView, JSONObject json,
                                      final JSCallback callback) {
        if (json.isNull("title")) {
            JSCallback.complete(callback, false, null);
        } else {
            NativeUICommandInterface commImpl = webView.getCommandInterface();
            if (commImpl != null) {
                commImpl.setClientTitle(json.optString("title"));
                JSCallback.complete(callback, true, null);
            }
        }
    }

    /**
     * Arguments are ignored; enters full screen and acknowledges with success.
     */
    public static void setFullScreen(WebViewWrapper webView, JSONObject content,
                                     final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.setFullScreen2();
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * The detail state JSON goes to the interface unchanged, then success is reported.
     */
    public static void setVersionDetailState(WebViewWrapper webView, JSONObject content,
                                             final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();

        if (commImpl != null) {
            commImpl.setVersionDetailState(content);
            JSCallback.complete(callback, true, null);
        }

    }

    /**
     * A null json fails before the interface lookup. A missing title, content or confirmText is
     * passed as an empty string.
     */
    public static void showBottomDialog(WebViewWrapper webView,
                                        JSONObject json, final JSCallback callbackId) {
        if (json == null) {
            JSCallback.complete(callbackId, false, null);
            return;
        }
        NativeUICommandInterface commandImpl;
        commandImpl = webView.getCommandInterface();
        if (commandImpl != null) {
            commandImpl.showBottomDialog(json.optString("title"),
                    json.optString("content"),
                    json.optString("confirmText"));
            JSCallback.complete(callbackId, true, null);
        }
    }

    /**
     * content must not be null. The button press is reported first, and then the invite is
     * dismissed; with the interface default, dismissing closes the H5 page.
     */
    public static void showLater(WebViewWrapper webView, JSONObject content,
                                 final JSCallback callback) {
        String page = content.optString("page");
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.reportPageButton(page, "upgradeInviteShowLaterButton");
            commImpl.dismissUpgradeInvite();
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * content must not be null, and a missing or null "show" fails. For example, show=true only
     * calls showLoading(true); show=false with error=true calls showLoading(false) and then
     * showLoadingError; show=false with no error calls showLoading(false) and then hideLoading.
     */
    public static void showLoading(WebViewWrapper webView, JSONObject content,
                                   final JSCallback callback) {
        if (content.isNull("show")) {
            JSCallback.complete(callback, false, null);
        } else {
            NativeUICommandInterface commImpl = webView.getCommandInterface();
            if (commImpl != null) {
                Logger.d(TAG, "json data : " + content);
                boolean showLoading = content.optBoolean("show");
                boolean loadingError = content.optBoolean("error");
                int height = content.optInt("height");
                commImpl.showLoading(showLoading);
                if (!showLoading) {
                    if (loadingError) {
                        commImpl.showLoadingError();
                    } else {
                        commImpl.hideLoading();
                    }
                }
                JSCallback.complete(callback, true, null);
            }
        }
    }

    /**
     * Same checks as showBottomDialog, but it calls the interface's middle dialog.
     */
    public static void showMiddleDialog(WebViewWrapper webView, JSONObject json,
                                        final JSCallback callback) {
        if (json == null) {
            JSCallback.complete(callback, false, null);
            return;
        }
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.showMiddleDialog(json.optString("title"),
                    json.optString("content"),
                    json.optString("confirmText"));
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * Applies the light navigation bar style, the opposite of hideNavBar.
     */
    public static void showNavBar(WebViewWrapper webView, JSONObject o,
                                  final JSCallback callbackId) {
        final NativeUICommandInterface commandInterface1 = webView.getCommandInterface();
        if (commandInterface1 != null) {
            commandInterface1.applyLightNavigationBar();
            JSCallback.complete(callbackId, true, null);
        }
    }

    /**
     * json must not be null, and a missing or null "msg" fails. The "type" picks the action:
     * "applyCancel" clears the target with an empty string. Any other type, including a missing
     * one, does nothing, and the callback is never completed.
     */
    public static void showToast(WebViewWrapper webView, JSONObject json,
                                 final JSCallback callback) {
        if (json.isNull("msg")) {
            JSCallback.complete(callback, false, null);
        } else {
            NativeUICommandInterface commImpl = webView.getCommandInterface();
            if (commImpl != null) {
                if (json.optString("type").equals("toast")) {
                    commImpl.showToast(json.optString("msg"));
                    JSCallback.complete(callback, true, null);
                } else if (json.optString("type").equals("setTit")) {
                    commImpl.setClientTitle(json.optString("msg"));
                    JSCallback.complete(callback, true, null);
                } else if (json.optString("type").equals("applyTarget")) {
                    commImpl.setApplyTarget(json.optString("msg"));
                    JSCallback.complete(callback, true, null);
                } else if (json.optString("type").equals("applyCancel")) {
                    commImpl.setApplyTarget("");
                    JSCallback.complete(callback, true, null);
                } else if (json.optString("type").equals("showlog")) {
                    commImpl.showLog(json.optString("msg"));
                    JSCallback.complete(callback, true, null);
                }
            }
        }
    }

    /**
     * Nothing happens when json or the interface is null. An empty toast or a time of zero or less
     * fails; for example {"toast":"hi","time":0} gives code 1, and {"toast":"hi","time":3} shows
     * the toast.
     */
    public static void showWebToast(WebViewWrapper webView, JSONObject json, final JSCallback callback) {
        NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null && json != null) {
            Logger.d(TAG, "json data : " + json);
            String content = json.optString("toast");
            int time = json.optInt("time");
            if (TextUtils.isEmpty(content) || time <= 0) {
                JSCallback.complete(callback, false, null);
            } else {
                commImpl.showWebToast(time, content);
                JSCallback.complete(callback, true, null);
            }
        }
    }

    /**
     * The JSON goes to the interface unchanged, then success is reported.
     */
    public static void triggerRecruitCheck(WebViewWrapper webView, JSONObject json,
                                           final JSCallback callback) {
        final NativeUICommandInterface commImpl = webView.getCommandInterface();
        if (commImpl != null) {
            commImpl.triggerRecruitCheck(json);
            JSCallback.complete(callback, true, null);
        }
    }

    /**
     * Only acknowledges: it reports success whenever an interface exists, without calling into it.
     */
    public static void updateButton(WebViewWrapper webView, JSONObject o,
                                    final JSCallback callbackId) {
        NativeUICommandInterface commandInterface1;
        commandInterface1 = webView.getCommandInterface();
        if (commandInterface1 != null) {
            JSCallback.complete(callbackId, true, null);
        }
    }

    public static void showToast(WebView webview, JSONObject content, JSCallback callback) {
        if (content != null) {
            String message = content.optString("message");
            if (!TextUtils.isEmpty(message)) {

            }
        }

    }
}
