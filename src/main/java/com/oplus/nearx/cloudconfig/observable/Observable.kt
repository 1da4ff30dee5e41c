/*
 * Implements a small push-based stream: a subscriber registers a success handler and an optional
 * error handler, and each value pushed through emit reaches every registered observer. map,
 * observeOn and subscribeOn each return a new Observable whose source subscribes to this one, so a
 * chain is built by wrapping, and values flow from the upstream emit down through each wrapper.
 * Calling clear on a derived Observable also clears the one it wraps, through its dispose
 * callback.
 */
package com.oplus.nearx.cloudconfig.observable

import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

class Observable<T>(private val source: OnSubscribe<T>, private val onDispose: (() -> Unit)?) {

    /**
     * Copy-on-write, so emit can iterate over a snapshot while observers are added or cleared from
     * another thread.
     */
    private val observers: MutableList<Observer<T>> = CopyOnWriteArrayList()

    /**
     * Set at most once, by subscribeOn, and copied into streams derived by map and observeOn.
     */
    private var scheduler: Scheduler? = null

    /**
     * @Description: clear all observers and run the dispose callback
     */
    fun clear() {
        this.observers.clear()
        onDispose?.invoke()
    }

    @Suppress("UNCHECKED_CAST")
    fun emit(result: Any): Boolean {
        for (observer in observers) {
            observer?.invoke(result as T)
        }
        return observers.isNotEmpty()
    }

    fun <R> map(transformer: (T) -> R): Observable<R> {
        val source = object : OnSubscribe<R> {
            override fun call(subscriber: (R) -> Unit) {
                this@Observable.subscribe({
                    // A null transformer result is dropped rather than passed downstream.
                    val target = transformer.invoke(it)
                    if (target != null && subscriber != null) {
                        subscriber.invoke(target)
                    }
                }, {
                    // Errors reach the downstream subscriber only when it also implements
                    // ErrorObserver; otherwise they are dropped.
                    if (subscriber is ErrorObserver) {
                        subscriber.onError(it)
                    }
                })
            }
        }
        return Observable(source, { clear() }).also {
            // If this stream already has a scheduler, subscribeOn records it on the derived
            // stream.
            scheduler?.apply { it.subscribeOn(this) }
        }
    }


    fun observeOn(scheduler: Scheduler): Observable<T> {

        val source = object : OnSubscribe<T> {
            override fun call(subscriber: (T) -> Unit) {
                this@Observable.subscribe({ result: T ->
                    scheduler.getWorker().execute(Callable {
                        if (result != null && subscriber != null) {
                            subscriber(result)
                        }
                    })
                }, {
                    if (subscriber is ErrorObserver) {
                        subscriber.onError(it)
                    }
                })
            }
        }

        return Observable(source, { clear() }).also {
            this@Observable.scheduler?.apply { it.subscribeOn(this) }
        }
    }

    /**
     * Sends the error to all registered observers, not only the one whose subscription failed.
     */
    fun dispatchError(e: Throwable) {
        observers.forEach {
            it.onError(e)
        }
    }

    /**
     * @Description: subscribe with a success handler and an optional error handler
     * @Param: errorHandler: error handler
     */
    fun subscribe(success: (T) -> Unit, errorHandler: ((Throwable) -> Unit)?): Subscription {
        return ObserverWrapper(success, errorHandler).also {
            // An equal wrapper already in the list is not added again, but the source is still
            // invoked.
            if (!(observers.contains(it))) {
                observers.add(it)
            }
            // Subscribing runs the source at once; any exception it throws becomes onError for all
            // observers instead of reaching the caller.
            try {
                source.call(it)
            } catch (e: Exception) {
                this.dispatchError(e)
            }
        }.let {
            ObserverSubscription(this, this, it, false)
        }
    }

    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        // A second call throws IllegalArgumentException, so a stream can be given only one
        // subscribe scheduler.
        require(this.scheduler == null) { "you already had set target scheduler for subscriber!!" }


        this.scheduler = scheduler
        val source = object : OnSubscribe<T> {
            override fun call(subscriber: (T) -> Unit) {
                this@Observable.subscribe({
                    // The scheduler is read when each value arrives, not when subscribing.
                    this@Observable.scheduler?.getWorker()?.execute(Callable {
                        if (it != null && subscriber != null) {
                            subscriber(it)
                        }
                    })
                }, {
                    if (subscriber is ErrorObserver) {
                        subscriber.onError(it)
                    }
                })
            }
        }
        return Observable(source, { clear() })
    }


}
