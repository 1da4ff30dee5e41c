/*
 * Holds one lazily built SecureRandom shared through the companion object.
 */
package com.oplus.nearx.cloudconfig.stat

import java.security.SecureRandom

class TaskStat {
    companion object {
        private val sampleRandom by lazy { SecureRandom() }
    }
}
