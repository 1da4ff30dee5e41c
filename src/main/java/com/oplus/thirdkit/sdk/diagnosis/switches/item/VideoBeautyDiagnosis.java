/*
 * Checks and enables a per-app video beauty switch kept by a system settings content provider,
 * reached through ContentResolver.call with the package name in a Bundle. init loads the target
 * package into mApp. isItemSupport requires that package to be installed and the provider's reply
 * to contain "isOpen". detect maps the value 0 to a repair suggestion, 1 to "t7" and anything else
 * to "t2", and repair writes "1" only when the current value is 0. init must run first, since
 * every other method passes mApp.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Collections;
import java.util.List;

public class VideoBeautyDiagnosis implements BaseDiagnosis {

    private static final String AUTHORITY = "oplus.provider.settings.AppStateConfigProvider";
    private static final int BUNDLE_KEY_DEFAULT_VALUE = -1;
    private static final String BUNDLE_KEY_IS_OPEN = "isOpen";
    private static final String BUNDLE_KEY_PACKAGENAME = "packageName";
    private static final String EXTRA_RESULT = "result";
    private static final String KEY_IS_OPEN_DEFAULT = "-1";
    private static final String METHOD_GET_VIDEO_BEAUTY_STATUS = "get_video_beauty_config";
    private static final String METHOD_UPDATE_VIDEO_BEAUTY_STATUS = "update_video_beauty_config";
    private static final String SUGGEST = "t17060301";
    private static final String SWITCH_OPEN = "1";
    private static final String TAG = "VideoBeautyDiagnosis";

    private static final Uri VIDEO_BEAUTY_URI = Uri.parse("content://" + AUTHORITY);
    private static VideoBeautyDiagnosis mVideoBeautyDiagnosis;
    /**
     * Package name read from R.string.video_beauty_list; it stays null until init gets a non-null
     * context.
     */
    private String mApp;

    public static synchronized VideoBeautyDiagnosis getInstance() {
        if (mVideoBeautyDiagnosis == null) {
            mVideoBeautyDiagnosis = new VideoBeautyDiagnosis();
        }
        return mVideoBeautyDiagnosis;
    }

    /**
     * Returns "isOpen" parsed as an int. When the call throws IllegalArgumentException, returns no
     * Bundle, or lacks the key, the result is -1, the last through the "-1" default string.
     */
    private int getVideoBeautyConfig(Context context, String packageName) {
        Bundle extras = new Bundle();
        extras.putString(BUNDLE_KEY_PACKAGENAME, packageName);

        Bundle responseBundle = null;
        try {
            responseBundle = context.getContentResolver().call(VIDEO_BEAUTY_URI,
                    METHOD_GET_VIDEO_BEAUTY_STATUS, "", extras);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "getVideoBeautyConfig: " + e.getMessage());
        }
        return responseBundle == null ? BUNDLE_KEY_DEFAULT_VALUE
                : Integer.parseInt(responseBundle.getString(BUNDLE_KEY_IS_OPEN,
                        KEY_IS_OPEN_DEFAULT));
    }

    /**
     * Asks the provider to set "isOpen" to "1" for the package and returns its integer "result",
     * or -1 when there is no reply or no such key.
     */
    private int setVideoBeautyConfig(Context context, String packageName) {
        Bundle extras = new Bundle();
        extras.putString(BUNDLE_KEY_PACKAGENAME, packageName);
        extras.putString(BUNDLE_KEY_IS_OPEN, SWITCH_OPEN);

        Bundle responseBundle = null;
        try {
            responseBundle = context.getContentResolver().call(VIDEO_BEAUTY_URI,
                    METHOD_UPDATE_VIDEO_BEAUTY_STATUS, "", extras);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "setVideoBeautyConfig: " + e.getMessage());
        }

        return responseBundle != null ? responseBundle.getInt(EXTRA_RESULT, -1) : -1;
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult dr) {
        // Stays "t2" when the item is unsupported.
        ErrorData errorData = new ErrorData("t2");

        if (isItemSupport(context, itemId)) {
            int result = getVideoBeautyConfig(context, mApp);
            // 0 means off and gets the suggestion with repair id "1709"; 1 means on; -1 or any
            // other value falls back to "t2".
            if (result == 0) {
                errorData.setErrorNo(SUGGEST);
                errorData.setRepairList("1709");
            } else if (result == 1) {
                errorData.setErrorNo("t7");
            } else {
                errorData.setErrorNo("t2");
            }
            LogUtil.i(TAG, "detect: result = " + result);
        }

        OplusTrackHelper.getInstance().doUploadDetect(itemId, errorData);
        dr.setErrors(Collections.singletonList(errorData));
    }

    @Override
    public void init(Context context) {
        if (context != null) {
            mApp = context.getResources().getString(R.string.video_beauty_list);
        }
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        // A null from DiagnosisUtil.getPackageInfo is treated as the package not being installed.
        PackageInfo packageInfo = DiagnosisUtil.getPackageInfo(context, mApp);
        if (packageInfo == null) {
            LogUtil.i(TAG, "package not found");
            return false;
        }

        boolean isSupport = false;
        Bundle extras = new Bundle();
        extras.putString(BUNDLE_KEY_PACKAGENAME, mApp);

        Bundle responseBundle = null;
        try {
            responseBundle = context.getContentResolver().call(VIDEO_BEAUTY_URI,
                    METHOD_GET_VIDEO_BEAUTY_STATUS, "", extras);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "isItemSupport: " + e.getMessage());
        }

        // Only the key's presence matters, not its value, so a reply without "isOpen" makes the
        // item unsupported.
        if (responseBundle != null && responseBundle.containsKey(BUNDLE_KEY_IS_OPEN)) {
            isSupport = true;
        }
        return isSupport;
    }

    @Override
    public void repair(Context context, String itemId, List<RepairResult> list) {
        RepairResult repairResult = new RepairResult(itemId, "SUCCESS");

        // repair does not check support. A current value other than 0, including an unreadable -1,
        // writes nothing and leaves SUCCESS; with 0, a provider result of 1 gives SUCCESS and -1
        // gives FAILED.
        if (getVideoBeautyConfig(context, mApp) == 0) {
            int result = setVideoBeautyConfig(context, mApp);
            if (result != 1) {
                repairResult.setResult("FAILED");
            }
            LogUtil.i(TAG, "repair: result = " + result);
        }

        OplusTrackHelper.getInstance().doUploadRepair(itemId, repairResult);
        list.add(repairResult);
    }
}
