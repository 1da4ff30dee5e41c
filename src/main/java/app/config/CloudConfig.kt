/*
 * Returns the cloud configuration URL exactly as TestEnv supplies it.
 */
package app.config

import com.heytap.env.TestEnv

object CloudConfig {
    fun getCloudConfigUrl(): String {
        return TestEnv.cloudConfigUrl()
    }
}
