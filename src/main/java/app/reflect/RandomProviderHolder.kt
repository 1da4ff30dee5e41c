/*
 * Holds one shared RandomProvider, created the first time this object is used.
 */
package app.reflect

import app.random.RandomProvider

internal object RandomProviderHolder {
    val instance = RandomProvider()
}
