/*
 * Turns cloud-config service interfaces into working objects and resolves the config key for each
 * service class. create checks the interface, then returns either the shared FileServiceImpl or a
 * dynamic proxy whose handler holds this manager, so calls on the proxy can reach
 * getServiceMethod, which builds a ServiceMethod once per reflected Method and caches it.
 * getConfigKey looks in configCache first, then asks a provider added through registerProviders,
 * or the default provider, and stores the result. Its maps and the factory list are concurrent
 * collections because several threads may use the manager at once.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.ConfigProvider
import com.oplus.nearx.cloudconfig.api.FileServiceApi
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import u3.CloudLogger
import w3.ParamHandlerFactory
import java.lang.annotation.Annotation
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @Description: 记录和管理外部接口配置
 */
internal class ProxyManager(private val cloudConfigCtrl: CloudConfigCtrl) : ConfigProvider {

    /**
     * Keyed by the reflected Method, so each interface method needs ServiceMethod.create only once
     * per manager.
     */
    private val methodCache =
        ConcurrentHashMap<Method, ServiceMethod<Any>>()

    /**
     * Built on first access, then returned by every create call for FileServiceApi.
     */
    val fileService: FileServiceImpl by lazy { FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.fileServiceDependency()) }

    /**
     * Searched in list order by createParamHandler, so the first factory whose matches accepts the
     * annotation wins.
     */
    private val paramHandlerFactories =
        CopyOnWriteArrayList<ParamHandlerFactory>()

    private val configProviders = ConcurrentHashMap<Class<*>, ConfigProvider>()

    /**
     * Once a class's key is cached, a provider registered for that class afterwards no longer
     * changes the key returned.
     */
    private val configCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    @Suppress("UNCHECKED_CAST")
    fun getServiceMethod(method: Method): ServiceMethod<Any> {
        // Locking the manager makes the lookup and insert one step, so two threads calling first
        // for the same method still produce a single cached ServiceMethod.
        synchronized(this@ProxyManager) {
            var serviceMethod = methodCache[method]
            if (serviceMethod == null) {
                serviceMethod = ServiceMethod.create(cloudConfigCtrl, method)
                methodCache[method] = serviceMethod
            }
            return serviceMethod
        }

    }

    fun create(
        service: Class<*>, configCode: String, min: Int, max: Int
    ): Any {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        if (service.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }

        // The check above rejects any interface that extends another, so only FileServiceApi
        // itself reaches this branch, not a subinterface of it.
        return if (FileServiceApi::class.java.isAssignableFrom(service)) {
            fileService
        } else {
            Proxy.newProxyInstance(
                service.classLoader,
                arrayOf(service),
                ServiceInvocationHandler(this)
            )
        }

    }

    override fun getConfigKey(service: Class<*>): Pair<String, Int> {
        return (if (configCache.containsKey(service)) {
            configCache[service]
        } else {
            (configProviders[service] ?: ConfigProvider.defaultProvider()).getConfigKey(service).apply {
                configCache[service] = this
            }
        }) as Pair<String, Int>
    }

    fun <H> createParamHandler(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<out Annotation>,
        annotation: Annotation
    ): com.oplus.nearx.cloudconfig.proxy.ParamHandler<H>? {
        // Null means no factory matched the annotation.
        val paramHandlerFactory =
            paramHandlerFactories
                .firstOrNull {
                    it.matches(annotation)
                } ?: return null

        @Suppress("UNCHECKED_CAST")
        return paramHandlerFactory.create<H>(
            cloudConfigCtrl,
            method,
            index,
            type,
            annotations,
            annotation
        )
    }

    fun registerProviders(
        provider: ConfigProvider,
        env: Env,
        logger: CloudLogger,
        vararg clazz: Class<*>
    ) {
        // All classes are checked before any is registered: an empty code throws in TEST, is
        // logged in RELEASE and is ignored in other envs, and outside TEST the class is still
        // registered below.
        clazz.forEach {
            val configCode = provider.getConfigKey(it).first
            if (configCode.isNullOrEmpty()) {
                val msg = "custom configParser ${it.name} configCode must not be null or empty !!!"
                if (env == Env.TEST) {
                    throw IllegalArgumentException(msg)
                } else if (env == Env.RELEASE) {
                    logger.log("ConfigError", msg, null)
                }
            }
        }

        // The first provider registered for a class is kept, and later registrations for it are
        // skipped.
        clazz.filterNot { configProviders.containsKey(it) }.forEach {
            configProviders[it] = provider
        }
    }

}
