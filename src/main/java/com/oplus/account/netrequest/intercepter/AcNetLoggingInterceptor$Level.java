/*
 * Declares four constants, NONE, BASIC, HEADERS and BODY, whose ordinals follow that order.
 */
package com.oplus.account.netrequest.intercepter;

public enum AcNetLoggingInterceptor$Level {
    NONE,
    BASIC,
    HEADERS,
    BODY;

    private AcNetLoggingInterceptor$Level() {
    }
}
