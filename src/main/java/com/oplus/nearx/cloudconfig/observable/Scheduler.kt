/*
 * Decides where stream callbacks run: a scheduler either runs work on the Android main thread or
 * hands it to ThreadTaskManager's pool. Observable gets a TaskRunner from getWorker and passes
 * each delivery to execute as a Callable.
 */
package com.oplus.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import com.oplus.threadtask.ThreadTaskManager
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class Scheduler private constructor(private val mainThread: Boolean) {

    companion object {
        /**
         * The constructor is private, so these two instances are the only schedulers.
         */
        private val mainInstance = Scheduler(true)
        private val assistantInstance = Scheduler(false)

        fun getAssistant() = assistantInstance


        /**
         * Every pool-run task goes through here, with SchedulerTaskCallback as its callback.
         */
        fun runTask(task: Callable<Unit>) {
            ThreadTaskManager.getInstance().execute(
                task,
                SchedulerTaskCallback.INSTANCE,
                false,
                30L,
                TimeUnit.SECONDS
            )
        }
    }

    interface TaskRunner {
        fun execute(action: Callable<Unit>)
    }

    /**
     * Built once per Scheduler on first request, so the main-thread Handler is created lazily and
     * reused.
     */
    private val mainWorker = lazy {
        MainThreadRunner()
    }

    class ThreadPoolRunner : TaskRunner {
        override fun execute(action: Callable<Unit>) {
            runTask(action)
        }
    }

    class MainThreadRunner : TaskRunner {

        private val handler = Handler(Looper.getMainLooper())
        override fun execute(action: Callable<Unit>) {
            // Runs inline when already on the main looper, avoiding a post; from any other thread
            // the action is queued to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) action.call() else handler.post { action.call() }
        }

    }

    fun getWorker(): TaskRunner {
        return if (mainThread) {
            mainWorker.value
        } else {
            // A new runner for each call; it holds no state and only forwards to runTask.
            ThreadPoolRunner()
        }
    }
}
