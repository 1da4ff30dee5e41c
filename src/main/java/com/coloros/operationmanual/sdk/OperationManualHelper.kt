/*
 * Sends tag and event messages to a remote service through a Messenger, binding on demand and
 * unbinding after a quiet period. Callers' work runs on a single scheduled thread, which stores
 * the application context, builds a Message carrying a Bundle and calls sendMsg. sendMsg binds if
 * no Messenger is held, waiting on locker until the ServiceConnection callback stores one or the
 * wait times out, then sends and reschedules the delayed unbind. serviceMessenger is written under
 * locker, while appContext and scheduledFuture are written without it.
 */
package com.coloros.operationmanual.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object OperationManualHelper {
    
    private val TAG = "OperationManualHelper"

    private val SERVICE_PACKAGE = "com.coloros.operationManual"
    private val SERVICE_ACTION = "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService"

    // 消息
    private val CODE_SEND_TAG = 100
    private val CODE_SEND_EVENT = 101
    private val KEY_REQUEST_TAG = "tag"
    private val KEY_REQUEST_ID = "id"
    private val KEY_REQUEST_TYPE = "type"

    // 线程同步锁
    private val locker = Object()

    // 超时取消绑定
    private val DELAY = (60 * 1000).toLong()
    /**
     * One instance is scheduled for every delayed unbind, so rescheduling never creates a new task
     * object.
     */
    private val unbindRunnable: Runnable = OperationTask(0)

    @JvmStatic
    fun runUnbind() {
        // The future is cleared so the next delayToUnbindService has nothing to cancel.
        unbindService()
        scheduledFuture = null
    }

    // 远端服务IBinder对象
    private var serviceMessenger: Messenger? = null

    private var appContext: Context? = null

    /**
     * Work submitted through sendTag and sendEvent and the scheduled unbind all run on this one
     * thread, one at a time.
     */
    private val singleThreadPool: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }

    private var scheduledFuture: ScheduledFuture<*>? = null

    private fun sendMsg(msg: Message) {
        try {
            // Binding can block for up to DELAY. If it times out, the message is only logged and
            // dropped, not queued.
            lockToBindService()
            if (serviceMessenger != null) {
                serviceMessenger!!.send(msg)
            } else {
                Log.d(TAG, "serviceMessenger is null")
            }
            // Every call pushes the unbind back a full DELAY, even when nothing was sent.
            delayToUnbindService()

            Log.d(TAG, "processSmsMessage end")
        } catch (throwable: Throwable) {
            Log.d(TAG, "processSmsMessage fail: $throwable")
        }
    }

    // 绑定远端服务
    @Throws(InterruptedException::class)
    private fun lockToBindService() {
        if (serviceMessenger == null) {
            synchronized(locker) {
                // Checked again under the lock, since another thread may have connected while this
                // one waited to enter.
                if (serviceMessenger != null && serviceMessenger!!.binder.isBinderAlive) {
                    Log.d(TAG, "numberService proxy object != null 2")
                    return
                }

                val intent = Intent(SERVICE_ACTION).apply {
                    setPackage(SERVICE_PACKAGE)
                }
                // A missing context or a false return from bindService leaves serviceMessenger
                // null and skips the wait.
                if (appContext == null || !appContext!!.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    Log.d(TAG, "synchronizedLock bindService failed!")
                } else {
                    Log.d(TAG, "synchronizedLock mLock.wait : " + Thread.currentThread())
                    // wait() releases locker so onServiceConnected can take it and call notifyAll.
                    // It wakes on connect, disconnect or after DELAY, so serviceMessenger may still
                    // be null afterwards.
                    locker.wait(DELAY)
                    if (serviceMessenger != null) {
                        Log.d(TAG, "synchronizedLock mLock.notify, proxy!=null thread:" + Thread.currentThread())
                    } else {
                        Log.d(TAG, "synchronizedLock mLock.notify, proxy=null thread:" + Thread.currentThread())
                    }
                }
            }
        } else {
            Log.d(TAG, "numberService proxy object != null 1")
        }
    }

    // 解绑远端服务
    private fun delayToUnbindService() {
        // 60s后执行解绑
        Log.d(TAG, "unBindService delay $DELAY ms")
        // Only one unbind stays pending. For example, sends at 0 s and 30 s leave a single unbind
        // at 90 s. cancel(true) may interrupt an unbind already running.
        scheduledFuture?.cancel(true)
        scheduledFuture = singleThreadPool.schedule(unbindRunnable, DELAY, TimeUnit.MILLISECONDS)
    }

    // 解绑远端服务
    private fun unbindService() {
        Log.d(TAG, "unbindService...")
        // The unbind happens only while a Messenger is held.
        if (serviceMessenger != null) {
            clearProxyObject()
            appContext?.unbindService(connection)
        }
    }

    // 清空远端服务IBinder对象
    private fun clearProxyObject() {
        if (serviceMessenger != null) {
            synchronized(locker) {
                // Checked again under the lock so a concurrent callback's write is not raced.
                if (serviceMessenger != null) {
                    serviceMessenger = null
                }
            }
        }
    }

    // 远端服务连接监听
    private val connection = object : ServiceConnection {

        // 绑定远端服务成功
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            synchronized(locker) {
                Log.d(TAG, "onServiceConnected...")
                // Wraps the binder so sendMsg can post Messages to the service.
                serviceMessenger = Messenger(service)
                locker.notifyAll() // 唤醒所有线程
            }
        }

        // 远端服务断开连接
        override fun onServiceDisconnected(arg0: ComponentName) {
            synchronized(locker) {
                Log.d(TAG, "onServiceDisconnected...")
                // Waking waiters lets a blocked bind return early with serviceMessenger still
                // null.
                serviceMessenger = null
                locker.notifyAll() // 唤醒所有线程
            }
        }
    }

    /**
     * A null context or tag is logged and dropped. Otherwise the work runs on the executor, so the
     * caller never blocks on binding.
     */
    fun sendTag(context: Context?, tag: String?) {
        if (context != null && tag != null) {
            singleThreadPool.execute(ManualTask(0, context, tag))
        } else {
            Log.i(TAG, "context or tag is empty")
        }
    }

    @JvmStatic
    fun dispatchTag(context: Context, tag: String) {
                // Runs on the calling thread and may block up to DELAY while binding. The stored
                // application context is what bindService and unbindService later use.
                appContext = context.applicationContext
                val msg = Message.obtain()
                msg.what = CODE_SEND_TAG
                val bundle = Bundle()
                bundle.putString(KEY_REQUEST_TAG, tag)
                msg.data = bundle
                Log.d(TAG, "sendTag start: $tag")
                sendMsg(msg)
    }

    /**
     * Follows the same flow as dispatchTag, putting the integer type under the type key. The
     * null-argument log text is shared with sendTag.
     */
    fun sendEvent(context: Context?, type: Int?) {
        if (context != null && type != null) {
            singleThreadPool.execute {
                appContext = context.applicationContext
                val msg = Message.obtain()
                msg.what = CODE_SEND_EVENT
                val bundle = Bundle()
                bundle.putInt(KEY_REQUEST_TYPE, type)
                msg.data = bundle
                Log.d(TAG, "sendEvent start type: $type")
                sendMsg(msg)
            }
        } else {
            Log.i(TAG, "context or tag is empty")
        }
    }
}
