/*
 * Chooses the host that configuration updates are fetched from, based on the country or region
 * code. getConfigUpdateUrl reads the region from the attached controller, or detects it from the
 * device. When networking is allowed and the code changed, the cached host is malformed, or the
 * last lookup failed, it rebuilds the host through getCDNHost and checkHostConfig. Those derive a
 * region-specific name and check it with a DNS lookup, falling back to a fixed CN or SEA host if
 * it does not resolve. onAttach must run first, since it stores the controller getConfigUpdateUrl
 * depends on and registers bundled hardcode bytes; debuggable builds end up with the test URL.
 */
package com.heytap.nearx.tangramconfig

import android.net.Uri
import ota.util.Logger
import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.DynamicAreaHost.Companion.TAG
import com.heytap.nearx.tangramconfig.api.AreaCode
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.env.AreaEnv
import com.heytap.nearx.tangramconfig.impl.CountryCodeHandler
import com.heytap.nearx.tangramconfig.stat.Const
import com.heytap.nearx.tangramconfig.util.LogUtils
import com.heytap.nearx.tangramconfig.util.isConnectNet
import com.heytap.nearx.tangramconfig.util.printHostDesensitize
import java.io.InputStream
import java.net.InetAddress
import java.util.Locale

internal class CloudConfigInnerHost : AreaHost {
    companion object {
        private const val HARDCODE_ = "hardcode_"
        /**
         * Fallback entities; their hosts are returned without an https prefix when the
         * region-specific host cannot be resolved.
         */
        private val DEFAULT_ENTITY_CN = AreaHostEntity("CN", AreaCode.CN.host())

        private val DEFAULT_ENTITY_SEA = AreaHostEntity("SEA", AreaCode.SEA.host())

        /**
         * Host part of the general config URL, or empty if it cannot be parsed; it becomes
         * configId and names the hardcode resource, so an empty value makes getCDNHost return an
         * empty host for non-CN regions.
         */
        private val CONFIG_HOST: String = Uri.parse(AreaEnv.configUrl("")).host ?: ""
        /**
         * Host used for CN and OC; falls back to the default CN host when the URL has no host
         * part.
         */
        private val CONFIG_GN_HOST: String = Uri.parse(AreaEnv.cnUrl()).host ?: DEFAULT_ENTITY_CN.host
    }

    @JvmField
    val configId: String = CONFIG_HOST

    /**
     * 获取当前配置更新的host地址，规则逻辑如下：
     * 获取国家码信息，根据国家信息拼接对应接口网址；
     * 判断该网址是否可用，不可用时采用默认的固定CDN；
     * 测试环境下使用测试地址。
     */
    /*当前国家码*/
    @Volatile
    private var currentCountryCode: String = ""

    /*域名*/
    @Volatile
    private var currentHost: String = ""

    /*CDN 域名是否不可用*/
    @Volatile
    private var isHostAvailableFlag = false

    /**
     * Returns the cached currentHost, which stays empty until onAttach has stored a controller and
     * a rebuild has run; a rebuild does a blocking DNS resolution, so calls can wait on the
     * network.
     */
    override fun getConfigUpdateUrl(): String {
        cloudConfigCtrl?.also {
            var regionCode: String? = it.regionCode()

            // A stored region code wins; only when it is null or empty is the code detected from
            // the device.
            val newCountryCode =
                if (regionCode.isNullOrEmpty()) CountryCodeHandler.getCountryCode(it.context, it.logger) else regionCode

            val isConnected = isConnectNet(it.context)
            // Skipped when networking is off or there is no connection, so the previous host,
            // possibly empty, is returned unchanged.
            if (it.isNetworkAvailable
                && isConnected
                && (newCountryCode != currentCountryCode
                        || !Const.URL_REGEX.matches(currentHost) || isHostAvailableFlag)
            ) {
                // 国家码变化、当前host无效或不可用时重新获取CDN域名
                currentCountryCode = newCountryCode
                currentHost = getCDNHost(newCountryCode, it)
            }

            // Saves the detected code as the controller's region so later calls reuse it instead
            // of detecting again.
            if (regionCode.isNullOrEmpty()) {
                it.updateRegionCode(newCountryCode)
                regionCode = it.regionCode()
                cloudConfigCtrl?.logger?.d(
                    TAG, "获取当前CDN域名为${currentHost.printHostDesensitize()} "
                            + " 更新请求配置地区参数${regionCode} "
                )
            }
            cloudConfigCtrl?.logger?.d(
                TAG, " 获取当前CDN域名为${currentHost.printHostDesensitize()} "
                        + " 当前国家或地区为$newCountryCode "
                        + "   联网开关为" + "${it.isNetworkAvailable} " + " 网络状况为 " + "$isConnected"
            )
            // The test override runs after resolution and replaces currentHost on every call in
            // debuggable mode.
            if (it.debuggable()) {
                currentHost = TestEnv.cloudConfigUrl()
                cloudConfigCtrl?.logger?.i(
                    TAG, "由于是测试环境最终还是使用host :  "
                            + "${currentHost.printHostDesensitize()}   "
                )
            }
        }
        return currentHost
    }

    private var cloudConfigCtrl: TangramConfigCtrl? = null

    override fun onAttach(cloudConfig: TangramConfigCtrl) {
        val logger = cloudConfig.logger

        // Must be set before getConfigUpdateUrl can resolve anything.
        cloudConfigCtrl = cloudConfig

        val currentCountryCode = cloudConfig.regionCode()

        // The stream is read fully once and then closed; the registered source hands back the same
        // byte array on every call.
        getHardcodeResource(cloudConfig.debuggable(), logger)?.also {
            val byteArray = it.readBytes()
            cloudConfig.appendHardcodeSource(object : IHardcodeSources {
                override fun sourceBytes(): ByteArray {
                    logger.d(TAG, ">>>>> 复制内置域名服务[${configId}] <<<<<<")
                    return byteArray
                }
            })
            it.close()
        }

        logger.d(TAG, ">>>>> 初始化域名服务，默认国家或地区码为： $currentCountryCode<")
    }

    /**
     * Looks up a resource named hardcode_ plus configId: from the class loader in release mode,
     * where a missing resource gives null, or from TestEnv in debuggable mode, where any exception
     * is logged and turned into null.
     */
    private fun getHardcodeResource(debuggable: Boolean, logger: Logger): InputStream? {
        val resFileName = HARDCODE_ + configId
        return if (!debuggable) DynamicAreaHost::class.java.classLoader?.getResourceAsStream(
            resFileName
        )
        else {
            try {
                return TestEnv.cloudConfigResource(resFileName)
            } catch (e: Exception) {
                logger.v(TAG, "无可用hardcode 配置:$resFileName, $e")
                null
            }
        }
    }

    /**
     * 基于国家码根据规则判别规则，拼接所需要的CDN域名
     */
    private fun getCDNHost(countryCode: String, ctrl: TangramConfigCtrl): String {
        //这里应该不存在为空的情况
        var innerHost: String = when {
            // CN must match exactly, while OC is compared after upper-casing, so a lower-case oc
            // also maps to CONFIG_GN_HOST.
            countryCode == DEFAULT_ENTITY_CN.countryCode -> CONFIG_GN_HOST
            countryCode.uppercase(Locale.getDefault()) == "OC" -> CONFIG_GN_HOST
            else -> configId
        }

        // An empty configId or country code yields an empty host without any network check.
        if (innerHost.isEmpty() || countryCode.isEmpty()) {
            return ""
        }

        var host: String = checkHostConfig(innerHost, countryCode, ctrl)

        ctrl.logger.d(TAG, "域名连通性判断完成，最终使用域名为  ${host.printHostDesensitize()}")
        return host
    }

    /**
     * 主要检测是否可以连通，若不能连通重新更新sea cdn
     */
    private fun checkHostConfig(
        host: String, countryCode: String, ctrl: TangramConfigCtrl
    ): String {
        val hostNew: String
        try {
            //获取到具体host后，获取前缀并判断是本地语言环境还是海外环境
            val headerHost = host.split('.')[0]
            hostNew = if (ctrl.debuggable()) {
                TestEnv.cloudConfigUrl()
            } else if (headerHost.contains("CN".lowercase(Locale.getDefault()))) host else {
                val region = countryCode.lowercase(Locale.getDefault()).let {
                    if (it.isNotEmpty() && it.contains("euex")) "eu" else it
                }
                host.replace(headerHost, "${headerHost}-${region}")
            }
        } catch (e: Exception) {
            ctrl.logger.e(TAG, "获取CDN域名出现错误  ${e.message}")
            return ""
        }

        try {
            ctrl.logger.d(TAG, "根据国家或地区，当前使用的域名是  ${hostNew.printHostDesensitize()}   ")
            //若不可用切换到SEA域名
            val connectivity: Boolean = !isHostAvailable(hostNew)
            isHostAvailableFlag = connectivity
            return when {
                // Unresolvable host: CN and OC fall back to the default CN host, or the test URL
                // when debuggable, and every other region falls back to the SEA host.
                connectivity -> {
                    when {
                        countryCode == DEFAULT_ENTITY_CN.countryCode
                                || countryCode.uppercase(Locale.getDefault()) == "OC" -> {
                            if (ctrl.debuggable())
                                TestEnv.cloudConfigUrl()
                            else
                                DEFAULT_ENTITY_CN.host
                        }
                        else -> DEFAULT_ENTITY_SEA.host
                    }
                }
                else -> {
                    // A resolvable host gets an https scheme added.
                    hostNew.httpsUri()
                }
            }
        } catch (e: Exception) {
            ctrl.logger.e(TAG, "获取CDN域名出现错误  ${e.message}")
            // A failure in this block returns the derived host without the https prefix.
            return hostNew
        }
    }

    /**
     * 若前缀不带http 则补齐https
     */
    private fun String.httpsUri(): String {
        // Any string starting with http, including https, is left as is.
        return if (!startsWith("http")) "https://$this" else this
    }

    /**
     * Treats a host as available when DNS returns at least one address; any exception counts as
     * unavailable, and the call blocks the thread until the lookup ends.
     */
    private fun isHostAvailable(host: String): Boolean {
        LogUtils.i(
            TAG, " 当前正在检查的host is  " +
                    "${host.printHostDesensitize()} "
        )
        return try {
            //说明连通了
            InetAddress.getAllByName(host)
        } catch (e: Exception) {
            arrayOf()
        }.isNotEmpty()
    }
}
