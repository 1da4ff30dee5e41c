/*
 * Its companion keeps an INITIAL_STATE constant of 0, a lazily created concurrent map holding weak
 * CloudConfigCtrl references, and an initialized flag that starts false.
 */
package com.oplus.nearx.cloudconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class CloudConfigCtrl constructor() {

    companion object {

        const val INITIAL_STATE = 0

        private val ccMap by lazy { ConcurrentHashMap<Any, WeakReference<CloudConfigCtrl>>() }

        private val initialized = AtomicBoolean(false)

    }
}
