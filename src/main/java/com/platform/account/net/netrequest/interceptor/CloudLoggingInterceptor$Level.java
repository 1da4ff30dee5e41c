/*
 * Detail levels for request logging, listed from NONE up to BODY.
 */
package com.platform.account.net.netrequest.interceptor;

/**
 * Log级别
 */
public enum CloudLoggingInterceptor$Level {
	NONE,
	BASIC,
	HEADERS,
	BODY
}
