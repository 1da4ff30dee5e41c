/*
 * Request body for the dynamic host configuration call. The constructor passes each new instance
 * to the inherited sign method, and toString prints the bizk, timestamp and sign values.
 */
package com.platform.account.net.netrequest.bean;

import androidx.annotation.Keep;

import request.SignedRequest;

@Keep
public class DynamicHostRequest extends SignedRequest {

    public DynamicHostRequest() {
        super.sign(this);
    }

    @Override
    public String toString() {
        return "DynamicHostRequest{" +
                "bizk='" + getBizk() + '\'' +
                ", timestamp=" + getTimestamp() +
                ", sign='" + getSign() + '\'' +
                '}';
    }
}
