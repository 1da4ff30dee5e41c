/*
 * Declares three constants, ALL, REQUEST and RESPONSE, whose ordinals follow that order.
 */
package com.oplus.account.netrequest.intercepter;

public enum AcNetLoggingInterceptor$LevelBody {
    ALL,
    REQUEST,
    RESPONSE;

    private AcNetLoggingInterceptor$LevelBody() {
    }
}
