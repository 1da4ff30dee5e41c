/*
 * Function object taking one Int and returning Unit; it keeps a ConfigApi, an optional
 * DownloadTaskListener, a CloudConfigCtrl, an Int type and a module id as private constructor
 * fields.
 */
package com.oplus.nearx.cloudconfig

import com.oplus.nearx.cloudconfig.api.ConfigApi
import com.oplus.nearx.cloudconfig.bean.DownloadTaskListener

internal class NewEntityProviderLambda(private val thisApply: ConfigApi<*>,
                                       private val configTrace: DownloadTaskListener?,
                                       private val cloudConfigCtrl: CloudConfigCtrl,
                                       private val type: Int,
                                       private val moduleId: String) : (Int) -> Unit {

    override fun invoke(value: Int) {
    }
}
