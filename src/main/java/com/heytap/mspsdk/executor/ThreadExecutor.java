/*
 * Runs submitted tasks on a bounded thread pool shared through a lazily created single instance.
 * Tasks go straight to the pool, whose threads come from the factory here, each wrapping its
 * worker loop so that throwables reach the handler set through setErrorHandler. When both the pool
 * and its queue are full, the rejection handler drops the oldest queued task, resubmits the new
 * one and then reports the rejection.
 */
package com.heytap.mspsdk.executor;

import com.heytap.mspsdk.log.MspLog;
import com.heytap.mspsdk.util.Consumer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread Pool Executor
 */
public class ThreadExecutor implements IExecutor {
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 15;
    private static final int KEEP_ALIVE_TIME = 60;
    private static final int QUEUE_SIZE = 30;
    /**
     * Holds at most 30 waiting tasks; the pool adds threads beyond the 3 core ones only when this
     * queue is full, so with 15 threads busy and 30 tasks queued, the 46th task is rejected.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(QUEUE_SIZE);
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private static ThreadExecutor sThreadExecutor = null;
    private final ThreadPoolExecutor mExecutor;

    private Consumer<Throwable> errorHandler;
    private final AtomicLong threadId = new AtomicLong(0);

    private ThreadExecutor() {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
                WORK_QUEUE, threadFactory(), rejectHandler());
        // Lets core threads also end after 60 idle seconds, so an idle pool keeps no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static IExecutor getInstance() {
        if (sThreadExecutor == null) {
            sThreadExecutor = new ThreadExecutor();
        }
        return sThreadExecutor;
    }

    /**
     * Drops the oldest waiting task to make room and resubmits the rejected one; once the pool is
     * shut down, nothing happens.
     */
    private void handleRejection(Runnable runnable, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            executor.getQueue().poll();
            executor.execute(runnable);
            if (errorHandler != null) {
                errorHandler.accept(new IllegalStateException("Task rejected"));
            } else {
                MspLog.v("ThreadExecutor", "Task rejected");
            }
        }
    }

    private void executeSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable throwable) {
            if (errorHandler != null) {
                errorHandler.accept(throwable);
            } else {
                throw throwable;
            }
        }
    }

    private Thread createThread(Runnable runnable) {
        // The lambda wraps the pool's worker loop, not a single task, so a task's throwable
        // reaches executeSafely only after that worker has stopped; each thread gets a new
        // numbered name.
        Thread thread = new Thread(() -> runWithErrorHandler(this, runnable), "MSPSDK-Pool-" + threadId.incrementAndGet());
        thread.setDaemon(false);
        return thread;
    }

    private static void runWithErrorHandler(ThreadExecutor threadExecutor, Runnable runnable) {
        threadExecutor.executeSafely(runnable);
    }

    private static Thread newThread(ThreadExecutor executor, Runnable runnable) {
        return executor.createThread(runnable);
    }

    private RejectedExecutionHandler rejectHandler() {
        return this::handleRejection;
    }

    private ThreadFactory threadFactory() {
        return (Runnable runnable) -> newThread(ThreadExecutor.this, runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        if (mExecutor != null) {
            mExecutor.execute(runnable);
        }
    }

    @Override
    public void setErrorHandler(Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
    }

    public Consumer<Throwable> getErrorHandler() {
        return errorHandler;
    }
}
