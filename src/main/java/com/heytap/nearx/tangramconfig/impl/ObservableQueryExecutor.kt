/*
 * Turns a config query into an observable that runs the query again whenever the config's trace
 * reports a usable state. queryEntities registers this object as a state observer on the trace. It
 * then returns the observable, mapped on the io scheduler to realQuery. Events come from two
 * paths: the subscribe callback checks the current trace state once, and invoke reacts to later
 * state changes. Both paths go through invokeAndSet, which pushes configCode into the observable
 * and sets firedEvent. Disposal unregisters the observer, and empty query results go to the
 * observable's error path.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isFailed
import com.heytap.nearx.tangramconfig.bean.isSuccess
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnErrorSubscriber
import com.heytap.nearx.tangramconfig.observable.OnSubscribe
import com.heytap.nearx.tangramconfig.observable.Scheduler

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Desc Observable查询引擎
 */
internal class ObservableQueryExecutor<T>(
        private val cloudConfig: TangramConfigCtrl, configCode: String) :
        QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, OnErrorSubscriber {

    // 是否已经触发了事件
    private val firedEvent = AtomicBoolean(false)

    /**
     * Trace for this configCode. Its state decides when events fire, and it is the object this
     * executor registers with and unregisters from.
     */
    private val trace: ConfigTrace = cloudConfig.trace(configCode)

    /**
     * On subscribe, fires at once only if the trace already holds a final state. After init that
     * means an existing or failed state; before init, a success or failed state. Otherwise nothing
     * fires here, and invoke must deliver the first event.
     */
    private val observable = Observable.create(object : OnSubscribe<String> {
        override fun call(subscriber: (String) -> Unit) {
            val state = trace.state
            when {
                // 已经初始化完成
                cloudConfig.isInitialized() -> {
                    // 只处理已经成功和失败的情况
                    if (state.isExist() || state.isFailed()) {
                        invokeAndSet("onConfigSubscribed, fireEvent user localResult ${trace.errorInfo()}")
                    }
                }
                // 未初始化结束, 只处理完成态和失败
                state.isSuccess() || state.isFailed() -> {
                    // FIXME 是否应该等到初始化完成之后再触发？
                    invokeAndSet("onConfigSubscribed, fireEvent with netResult $state");
                }
                else -> {
                    cloudConfig.logger.v(TAG, "onConfigSubscribed, wait for Init ...")
                }
            }
        }
    }, onDisposed = {
        trace.unregisterObserver(this@ObservableQueryExecutor)
        cloudConfig.logger.v(TAG, "onDisposed, unregister current observable ... ")
    })

    /**
     * State callback from the trace. Success or an exception state always fires. After init, the
     * first event may also fire on an existing local file (unless fireUntilFetched is set) or on
     * failure. Once firedEvent is set, those two cases no longer fire.
     */
    override fun invoke(state: Int) {
        when {
            state.isSuccess() || trace.isException(state) -> {
                invokeAndSet("onConfigChanged, fireEvent with state: ${trace.errorInfo()}...")
            }
            // 初始化结束, 并且首次回调
            cloudConfig.isInitialized() && !firedEvent.get() -> {
                when {
                    // 本地文件可用且不会继续走网络获取配置
                    state.isExist() && !cloudConfig.fireUntilFetched -> {
                        invokeAndSet("onConfigLoaded, fireEvent for first time, state: ${trace.errorInfo()}");
                    }
                    // 只处理网络结果为失败的回调
                    state.isFailed() -> {
                        invokeAndSet("onConfigFailed, fireEvent for first time, state: ${trace.errorInfo(true)}");
                    }
                    else -> {
                        cloudConfig.logger.v(TAG, "onConfigStateChanged,  need not fireEvent, state: ${trace.errorInfo()}");
                    }
                }
            }
            else -> {
                cloudConfig.logger.v(TAG, "onConfigStateChanged,  needn't fireEvent, state: ${trace.errorInfo()}");
            }
        }
    }

    /**
     * Emits before setting the flag, so firedEvent turns true only after observable.invoke has
     * returned.
     */
    private fun invokeAndSet(msg: String) {
        observable.invoke(configCode)
        firedEvent.set(true)
        cloudConfig.logger.v(TAG, msg)
    }

    override fun onError(e: Throwable) {
        observable.onError(e)
    }

    /**
     * Registers before building the chain so that state changes reach invoke. Each emission runs
     * realQuery again; a null result or a File with an empty name is reported through onError and
     * mapped to null.
     */
    override fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R {
        trace.registerObserver(this)
        return observable.observeOn(Scheduler.io()).map {
            val result = realQuery<Any?>(queryParams, adapter)
            // 无结果或文件名为空时上报错误
            if (result == null) {
                onError(IllegalStateException("未匹配到符合条件的数据"));
                null
            } else if (result is File && result.name.isNullOrEmpty()) {
                onError(IllegalStateException("未匹配到符合条件的文件"))
                null
            } else {
                result;
            }
        } as R
    }

}
