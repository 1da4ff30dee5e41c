/*
 * Function object over a ConfigItem list and a no-argument callback, returning Unit; it keeps the
 * ConfigCallable passed at construction.
 */
package com.oplus.nearx.cloudconfig

import com.oplus.nearx.cloudconfig.bean.ConfigItem

internal class InitStateListener(private val configCallable: ConfigCallable<*>) :
        (List<ConfigItem>, () -> Unit) -> Unit {

    override fun invoke(configItems: List<ConfigItem>, stateListener: () -> Unit) {
    }

}
