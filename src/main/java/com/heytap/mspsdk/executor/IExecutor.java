package com.heytap.mspsdk.executor;

import com.heytap.mspsdk.util.Consumer;

/**
 * Implementations may route task failures to a handler set here instead of letting them escape the
 * worker thread.
 */
public interface IExecutor {

    /**
     * execute a runnable task on default thread
     *
     * @param runnable
     */
    void execute(Runnable runnable);

    /**
     * set prefer handler to deal with some exceptions when submit a task with catch-able.
     *
     * @param errorHandler
     */
    void setErrorHandler(Consumer<Throwable> errorHandler);
}
