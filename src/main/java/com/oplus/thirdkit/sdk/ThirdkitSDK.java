/*
 * Wraps ContentResolver.call so callers can invoke a named method on the content provider at
 * Constants.AUTHORITY_URI with a Bundle. The int-returning methods give 0 when the call returns
 * without throwing. They give 1 for a null context or bundle, or for any exception, and they drop
 * the provider's reply. executeBundle returns the reply and, if the call throws, retries once
 * against Constants.AUTHORITY_EXTRA_URI through the private helper. executeWithSort first adds the
 * app usage order from Utils.getAppSortByUsage to the caller's bundle.
 */
package com.oplus.thirdkit.sdk;

import android.content.Context;
import android.os.Bundle;

import com.oplus.thirdkit.sdk.util.Constants;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.Utils;

/**
 * 与上层应用交互的sdk
 */
public class ThirdkitSDK {
    private static final String TAG = "ThirdkitSDK";

    /**
     * Fallback used only by executeBundle after the primary authority throws. It swallows any
     * exception and returns null, so a failure on both authorities reaches the caller as null.
     */
    private static Bundle call(Context context, String method, Bundle bundle) {
        try {
            return context.getContentResolver().call(Constants.AUTHORITY_EXTRA_URI, method,
                    "", bundle);
        } catch (Exception e) {
            LogUtil.e(TAG, "callExtra has error = " + e);
            return null;
        }
    }

    /**
     * 执行方法
     *
     * @param context 上下文对象
     * @param method  执行方法
     * @param bundle  传入参数
     * @return 0 调用成功 1 调用异常
     */
    public static int execute(Context context, String method, Bundle bundle) {
        // A null method is not checked here and reaches ContentResolver.call.
        if (context == null || bundle == null) {
            LogUtil.e(TAG, " execute has error!");
            return 1;
        }
        try {
            // Success here only means no exception was thrown; whatever the provider method
            // reports in its reply is discarded.
            context.getContentResolver().call(Constants.AUTHORITY_URI, method, "", bundle);
            return 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "execute has error = " + e.getMessage());
            return 1;
        }
    }

    /**
     * 带有返回值的方法
     *
     * @param context 上下文对象
     * @param method  执行的方法
     * @param inBundle 输入的bundle
     * @return 执行结果的bundle
     */
    public static Bundle executeBundle(Context context, String method, Bundle inBundle) {
        // Null is the failure signal for this method; a null reply from the provider is also
        // returned as is, so callers cannot tell the two apart.
        if (context == null || inBundle == null) {
            LogUtil.e(TAG, " call has error!");
            return null;
        }
        try {
            return context.getContentResolver().call(Constants.AUTHORITY_URI, method, "",
                    inBundle);
        } catch (Exception e) {
            LogUtil.e(TAG, "call has error = " + e.getMessage());
            // A second attempt on the extra authority with the same method and bundle; its result,
            // or null if it also throws, becomes the return value.
            return call(context, method, inBundle);
        }
    }

    /**
     * 执行方法
     *
     * @param context 上下文对象
     * @param method  执行方法
     * @param bundle  传入参数
     * @return 0 调用成功 1 调用异常
     */
    public static int executeWithSort(Context context, String method, Bundle bundle) {
        if (context == null || bundle == null) {
            LogUtil.e(TAG, " executeWithSort has error!");
            return 1;
        }
        // Mutates the caller's bundle before the null-safe call, so the "usageList" entry stays in
        // it after return and replaces any value already under that key.
        bundle.putStringArrayList("usageList", Utils.getAppSortByUsage(context));
        try {
            context.getContentResolver().call(Constants.AUTHORITY_URI, method, "", bundle);
            return 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "execute has error = " + e.getMessage());
            return 1;
        }
    }
}
