/*
 * Retrofit service that declares the POST call fetching the dynamic host configuration, with the
 * result wrapped in CoreResponse.
 */
package com.platform.account.net.netrequest.service;

import androidx.annotation.Keep;

import com.platform.account.net.netrequest.annotation.NoDynamicHost;
import com.platform.account.net.netrequest.annotation.NoIntercept;
import com.platform.account.net.netrequest.bean.DynamicHostRequest;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.netrequest.uc.CoreResponse;

import interceptor.CloudInterceptor;

import retrofit2.Call;

import http.Body;
import http.POST;

/**
 * The call's body is a DynamicHostRequest, which signs itself when constructed; NoIntercept lists
 * CloudInterceptor as the interceptor this request opts out of.
 */
@Keep
public interface CloudInnerService {
    /**
     * 获取动态域名配置
     */
    @NoDynamicHost
    @NoIntercept({CloudInterceptor.class, CloudInterceptor.class})
    @POST("/api/config/domain-config")
    Call<CoreResponse<DynamicHostResponse>> getDynamicHostConfig(@Body DynamicHostRequest dynamicHostRequest);
}
