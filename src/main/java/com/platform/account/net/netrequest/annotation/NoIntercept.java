/*
 * Marks a service method with the Interceptor classes listed in value; RUNTIME retention keeps the
 * mark readable by reflection at run time.
 */
package com.platform.account.net.netrequest.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.Interceptor;

/**
 * 禁止拦截器对指定网络请求进行拦截
 */
@Keep
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NoIntercept {
    Class<? extends Interceptor>[] value() default {};
}
