/*
 * Turns a config query into an Observable that re-runs the query when the config's trace reaches
 * certain states. queryEntities registers this executor with the trace and returns a mapped
 * observable, cast to R. For each emitted config id, that observable runs queryConfig on the main
 * scheduler and routes a null or failed result to onError. The trace calls invoke with each new
 * state, which decides whether to emit. Subscribing also emits at once when the current state
 * already allows it. fired records that an emission happened, which stops later first-time
 * emissions; disposing removes the executor from the trace.
 */
package com.oplus.nearx.cloudconfig.impl

import androidx.core.util.b_2
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.ConfigQueryParams
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.ObservableQuery
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.observable.SubscribeSource
import com.oplus.nearx.cloudconfig.util.ConfigCodeException
import java.util.concurrent.atomic.AtomicBoolean

internal class ObservableQueryExecutor<T>(
    private val cloudConfig: CloudConfigCtrl,
    configCode: String
) : BaseQueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, ObservableQuery {
    private val fired = AtomicBoolean(false)
    private val configTrace: ConfigTrace = cloudConfig.traceOf(configCode)
    /**
     * On subscribe, an initialized controller emits for states passing b_2.k or b_2.l, an
     * uninitialized one for b_2.m or b_2.l; otherwise emission waits for invoke.
     */
    private val observable = Observable(object : SubscribeSource<String>() {
        override fun subscribe(subscriber: (String) -> Unit) {
            val state = configTrace.state
            if (cloudConfig.isInitialized()) {
                if (b_2.k(state) || b_2.l(state)) {
                    fireEvent("onConfigSubscribed, fireEvent user localResult ${configTrace.stateDescription()}")
                }
            } else if (b_2.m(state) || b_2.l(state)) {
                fireEvent("onConfigSubscribed, fireEvent with netResult $state")
            } else {
                cloudConfig.logger.debug(logTag(), "onConfigSubscribed, wait for Init ...")
            }
        }
    }, {
        // Dispose callback: the trace stops calling invoke on this executor.
        configTrace.removeObserver(this)
        cloudConfig.logger.debug(logTag(), "onDisposed, unregister current observable ... ")
    })

    private fun fireEvent(message: String) {
        observable.emit(configId())
        fired.set(true)
        cloudConfig.logger.debug(logTag(), message)
    }

    override fun <R> queryEntities(queryParams: ConfigQueryParams, adapter: QueryAdapter): R? {
        configTrace.addObserver(this)
        return observable.observeOn(
            Scheduler.main
        ).map {
            // A non-null result is still discarded when the trace's state counts as failed.
            queryConfig(queryParams, adapter)?.takeIf {
                !configTrace.isFailed(configTrace.state)
            } ?: run {
                onError(
                    ConfigCodeException(
                        configTrace.stateDescription(),
                        configTrace.errorCode
                    )
                )
                null
            }
        } as R
    }

    /**
     * Checks run in order: b_2.m or failed states always emit, even after an earlier emission.
     * Otherwise nothing is emitted before initialization or after the first emission. b_2.k emits
     * only while the controller is not updating, and b_2.l always emits.
     */
    override fun invoke(state: Int) {
        if (b_2.m(state) || configTrace.isFailed(state)) {
            fireEvent("onConfigChanged, fireEvent with state: ${configTrace.stateDescription()}...")
        } else if (!cloudConfig.isInitialized() || fired.get()) {
            cloudConfig.logger.debug(logTag(), "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.stateDescription()}")
        } else if (b_2.k(state) && !cloudConfig.isUpdating()) {
            fireEvent("onConfigLoaded, fireEvent for first time, state: ${configTrace.stateDescription()}")
        } else if (b_2.l(state)) {
            fireEvent("onConfigFailed, fireEvent for first time, state: ${configTrace.stateDescription(true)}")
        } else {
            cloudConfig.logger.debug(
                logTag(),
                "onConfigStateChanged,  need not fireEvent, state: ${configTrace.stateDescription()}"
            )
        }
    }
    override fun onError(e: Throwable) {
        observable.dispatchError(e)
    }
}
