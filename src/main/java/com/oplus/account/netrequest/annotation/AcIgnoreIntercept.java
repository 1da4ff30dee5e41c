/*
 * Runtime-retained annotation for methods that lists z_2 subclasses as class objects and defaults
 * to an empty array.
 */
package com.oplus.account.netrequest.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.z_2;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface AcIgnoreIntercept {
    Class<? extends z_2>[] value() default {};
}
