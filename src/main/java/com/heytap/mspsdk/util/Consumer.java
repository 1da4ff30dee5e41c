package com.heytap.mspsdk.util;

/**
 * Receives one value, e.g. the error handler of an executor receiving a task's failure.
 */
public interface Consumer<T> {
    /**
     * A single abstract method, so callers can pass a lambda.
     */
    void accept(T t);
}
