/*
 * Declares two methods on the same path, "api/profile/v8.0/sdk/basic-info", each passing an
 * AccountBasicParam marked @yb.a_2. They differ only in return type: retrofit2.c of
 * CoreResponse<BasicUserInfo>, or g0_2.
 */
package com.heytap.usercenter.accountsdk.http;

import androidx.lifecycle.g0_2;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

import yb.o_2;

public interface UCServiceApi {

    /**
     * 用户账号服务：查询用户基础信息
     *
     * @param param AccountBasicParam
     * @return BasicUserInfo
     */
    @o_2("api/profile/v8.0/sdk/basic-info")
    retrofit2.c<CoreResponse<BasicUserInfo>> reqSignInAccount(@yb.a_2 AccountBasicParam param);

    /**
     * 用户账号服务：查询用户基础信息
     *
     * @param param AccountBasicParam
     * @return BasicUserInfo
     */
    @o_2("api/profile/v8.0/sdk/basic-info")
    g0_2 queryUserBasicInfo(@yb.a_2 AccountBasicParam param);

}
