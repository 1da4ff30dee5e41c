/*
 * Adds client identity headers to each outgoing request before passing it on. intercept copies the
 * chain's request into a builder, adds the package name, its version name and two fixed SDK
 * headers, then proceeds with the rebuilt request. AcIdSdkNetManager installs one instance in the
 * shared client's interceptor list.
 */
package com.platform.usercenter.common.net.newnet.interceptor;

import chain.InterceptorChain;

import android.content.Context;

import androidx.annotation.Keep;

import com.oplus.account.netrequest.intercepter.BaseInterceptor;
import com.platform.usercenter.common.util.AcApkInfoHelper;
import com.platform.usercenter.common.util.AcLogUtil;

import ota.query.RequestBuilder;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 统一接入的拦截器
 *
 */
@Keep
public class AcIdSdkPreHeaderInterceptor extends BaseInterceptor {

    private static final String TAG = "AcIntercept._AcIdSdkPreHeaderInterceptor";

    //抽离公共请求参数(应用包名)
    private static final String HEADER_BIZ_PACKAGE = "X-Biz-Package";
    //抽离公共请求参数(应用版本)
    private static final String HEADER_BIZ_VERSION = "X-Biz-Version";
    //抽离公共请求参数(应用APPID)
    public static final String HEADER_BIZ_APPID = "";
    //抽离公共请求参数(应用APPKEY)
    public static final String HEADER_BIZ_APPKEY = "X-Biz-AppKey";

    private Context mContext;

    public AcIdSdkPreHeaderInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        // The cast requires an InterceptorChain; any other chain type throws ClassCastException
        // here.
        InterceptorChain chainEnd = (InterceptorChain) chain;
        RequestBuilder builder = chainEnd.request.newBuilder();
        // Headers are added in order, so if the version lookup throws, the package header stays
        // set and the request still proceeds without the rest.
        try {
            //x-biz-package
            builder.addHeader(HEADER_BIZ_PACKAGE, "" + mContext.getPackageName());
            //x-biz-version
            builder.addHeader(HEADER_BIZ_VERSION, "" + AcApkInfoHelper.getVersionName(mContext, mContext.getPackageName()));
            builder.addHeader("X-SDK-VERSION", "1.4.1");
            builder.addHeader("X-SDK-TYPE", "ID_SDK");
        } catch (Exception e) {
            AcLogUtil.e(TAG, "intercept exception e = " + e);
        }

        return chainEnd.proceed(builder.build());

    }


}
