/*
 * A Callable generic in V whose call returns Unit, so it yields no result.
 */
package com.oplus.nearx.cloudconfig

import java.util.concurrent.Callable

internal class ConfigCallable<V> : Callable<Unit> {

    override fun call() {
    }

}
