/*
 * Three constants naming which traffic body logging covers.
 */
package com.platform.account.net.netrequest.interceptor;

public enum CloudLoggingInterceptor$LevelBody {
	ALL,
	REQUEST,
	RESPONSE
}
