/*
 * Removes the observable registered for one config id from a FileServiceImpl when invoked.
 */
package com.oplus.nearx.cloudconfig.impl

internal class ObserverRemoval(
    private val owner: FileServiceImpl,
    private val configId: String
) :
    () -> Unit {
    override fun invoke() {
        owner.observers.remove(configId)
    }
}
