/*
 * Supplies hardcoded configuration bytes by reading a whole named asset from the app's assets into
 * memory, closing the stream after reading.
 */
package com.heytap.nearx.tangramconfig

import android.content.Context
import com.heytap.nearx.tangramconfig.api.IHardcodeSources

internal class AssetHardcodeSources(
      private val context: Context,
      private val asset: String
) : IHardcodeSources {
      override fun sourceBytes(): ByteArray {
            return context.assets.open(asset).run {
                  readBytes().also {
                        close()
                  }
            }
      }

}
