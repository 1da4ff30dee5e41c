/*
 * A callback that ignores its state argument and tells the provider the trace's config id, version
 * and path only when isExist or isSuccess holds for the trace's own state.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isSuccess

internal class ConfigChangeNotifier(
      private val configTrace: ConfigTrace,
      private val provider: EntityProvider<*>
) : (Int) -> Unit {
      override fun invoke(state: Int) {
            if (((configTrace.state.isExist() || configTrace.state.isSuccess()))) {
                  provider.onConfigChanged(
                        configTrace.configId, configTrace.configVersion, configTrace.configPath
                  )
            }
      }

}
