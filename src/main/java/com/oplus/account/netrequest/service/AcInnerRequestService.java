/*
 * Declares one method with no parameters, for the path "/config-web/domain-config", which returns
 * c<a_2>. It is annotated with AcIgnoreIntercept listing b_2 and with AcNeedEncrypt version "v1".
 */
package com.oplus.account.netrequest.service;

import androidx.annotation.Keep;

import b5.a_2;

import com.oplus.account.netrequest.annotation.AcIgnoreIntercept;
import com.oplus.account.netrequest.annotation.AcNeedEncrypt;
import com.oplus.account.netrequest.intercepter.b_2;

import retrofit2.c;

import yb.o_2;

@Keep
public interface AcInnerRequestService {
    @AcIgnoreIntercept(b_2.class)
    @AcNeedEncrypt(version = "v1")
    @o_2("/config-web/domain-config")
    c<a_2> requestInitHostConfig();
}
