/*
 * Singleton front for a network module. init stores the context and AppConfig in the static
 * NetConfigStore and fills DeviceInfo2 once per process with ROM, brand, app version and region
 * data. It also sets CloudLogger's level and assert-panic flag, then restores cached dynamic host
 * configs from the "net_request" preferences. The host lookup methods go through
 * NetConfigStore.getHostConfig and return null when no config exists for a base URL, so init must
 * run before them.
 */
package com.platform.account.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.platform.account.net.app.AppConfig;
import com.platform.account.net.log.CloudLogLevel;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.utils.DeviceInfo2;
import com.platform.account.net.utils.DefaultRegion;
import com.platform.account.net.utils.SystemUtil;

import netcore.HostConfigParser;
import netcore.ManagerInitializer;
import netcore.NetConfigStore;
import netcore.NetRequestManagerHolder;

import hostconfig.HostConfig;

import cloudlog.CloudLogger;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * NetRequestManager
 * <p>
 * 注意：不允许混淆，修改类名或者类路径.
 */
@Keep
public class NetRequestManager {

    private static final String TAG = "NetRequestManager";

    /**
     * The initializer argument is ignored; construction delegates to the private no-argument
     * constructor.
     */
    public NetRequestManager(ManagerInitializer initializer) {
        this();
    }

    private NetRequestManager() {}

    /**
     * Returns the instance held in NetRequestManagerHolder.INSTANCE rather than creating one.
     */
    public static NetRequestManager getInstance() {
        return NetRequestManagerHolder.INSTANCE;
    }

    /**
     * 初始化网络请求模块。
     */
    public void init(Context context, AppConfig appConfig) {
        // With null input nothing is stored and no host configs are loaded, so later lookups
        // return null.
        if (context == null || appConfig == null) {
            Log.e(TAG, "context or appConfig is null");
            return;
        }
        //初始化全局context
        NetConfigStore.context = context;

        // 初始化app配置
        NetConfigStore.appConfig = appConfig;

        // Init DeviceInfo
        if (!DeviceInfo2.initialized) {
            // The flag is set before any other step, so this block runs at most once per process,
            // even if a later step throws.
            DeviceInfo2.initialized = true;
            DeviceInfo2.romVersion = SystemUtil.getRomVersion();
            String brand = SystemUtil.resolveString("");
            // The resolved brand string is compared case-insensitively with both Build.BRAND and
            // the ro.product.brand.sub property.
            DeviceInfo2.isBrandMatched = brand.equalsIgnoreCase(Build.BRAND)
                    || brand.equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand.sub", SystemUtil.resolveString("")));
            DeviceInfo2.appVersion = SystemUtil.getAppVersion(context);
            DeviceInfo2.regionMark = SystemUtil.getRegionMark();
            boolean isOverseasRegion = "OverSeas"
                    .equalsIgnoreCase(DeviceInfo2.getSystemProperty("persist.sys.oem.region", ""));
            int romVersion = DeviceInfo2.romVersion;
            boolean regionMarked;
            int overseasFlag;
            // The overseas decision branches on ROM version. Above 18 it uses the region mark;
            // from 10 to 18 it uses a system feature check; at 9 or below it uses a system
            // property check. Every branch is also OR-ed with persist.sys.oem.region equal to
            // "OverSeas". Example: ROM 12 with the feature present gives overseasFlag 1, so
            // isOverseas becomes true.
            if (romVersion > 18) {
                regionMarked = !"".equalsIgnoreCase(DeviceInfo2.regionMark);
                overseasFlag = 0;
            } else {
                if (romVersion > 9) {
                    PackageManager packageManager = context.getPackageManager();
                    String defaultRegion = DefaultRegion.value;
                    if (packageManager.hasSystemFeature(SystemUtil.resolveString("")) || isOverseasRegion) {
                        overseasFlag = 1;
                    } else {
                        overseasFlag = 0;
                    }
                } else {
                    String defaultRegion = DefaultRegion.value;
                    if ("".equalsIgnoreCase(DeviceInfo2.getSystemProperty(SystemUtil.resolveString(""), ""))
                            || isOverseasRegion) {
                        overseasFlag = 1;
                    } else {
                        overseasFlag = 0;
                    }
                }
                regionMarked = false;
            }
            DeviceInfo2.isOverseas = isOverseasRegion || overseasFlag != 0 || regionMarked;
        }

        //日志模块初始化
        CloudLogLevel logLevel = appConfig.getLogLevel();
        appConfig.getLogProvider();
        CloudLogger.logLevel = logLevel;
        Boolean assertPanic;
        if (TextUtils.isEmpty("persist.sys.assert.panic")) {
            Log.e("CloudSysPropertiesUtil", "getBoolean failed. param exception. return default = false");
            assertPanic = Boolean.FALSE;
        } else {
            // Calls SystemProperties.getBoolean(key, false) through reflection. Because the method
            // is static, the class object passed as the receiver is ignored. Any failure during
            // loading, lookup or invoke yields false.
            Class<?>[] parameterTypes = {String.class, boolean.class};
            Object[] args = {"persist.sys.assert.panic", Boolean.FALSE};
            boolean booleanValue;
            if (!TextUtils.isEmpty("android.os.SystemProperties") && !TextUtils.isEmpty("getBoolean")) {
                ClassLoader classLoader = context.getClassLoader();
                try {
                    // 通过反射读取系统属性
                    Class<?> propertiesClass = classLoader.loadClass("android.os.SystemProperties");
                    Method declaredMethod = propertiesClass.getDeclaredMethod("getBoolean", parameterTypes);
                    declaredMethod.setAccessible(true);
                    booleanValue = (Boolean) declaredMethod.invoke(propertiesClass, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CloudSysPropertiesUtil", "getBooleanInvokeMethod");
                    booleanValue = false;
                }
            } else {
                Log.e("CloudSysPropertiesUtil",
                        "getBooleanInvokeMethod failed. param exception. return default = false");
                booleanValue = false;
            }
            assertPanic = booleanValue;
        }
        CloudLogger.assertPanic = assertPanic;

        //解析保存的配置
        Map<String, ?> all = NetConfigStore.context.getSharedPreferences("net_request", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey() != null && entry.getKey().startsWith("key_host_config_")) {
                // The prefix is 16 characters long, so a key of "key_host_config_api" yields the
                // base URL "api".
                String baseUrl = entry.getKey().substring(16);
                // The stored value is expected to be a String.
                String hostConfigContent = (String) entry.getValue();
                if (TextUtils.isEmpty(hostConfigContent)) {
                    CloudLogger.debug("HostConfigManager", "init, hostConfigContent is null or empty");
                    continue;
                }
                //parse dynamicHost
                Gson gson = new Gson();
                Type type = new TypeTokenHolder().type;

                DynamicHostResponse dynamicHost = null;
                // Malformed JSON is logged and leaves dynamicHost null, so the entry is skipped
                // below.
                try {
                    dynamicHost = gson.fromJson(hostConfigContent, type);
                } catch (Exception e) {
                    CloudLogger.debug("HostConfigManager", "init, exception = " + e.getMessage());
                }

                if (dynamicHost == null) {
                    CloudLogger.debug("HostConfigManager", "init, dynamicHost is null");
                    continue;
                }

                //判断动态域名是否过期
                long preSuccessTimeMillis = NetConfigStore.context.getSharedPreferences("net_request", Context.MODE_PRIVATE).getLong("key_pre_success_time_" + baseUrl, 0L);
                // The last success time defaults to 0 when missing, which produces a huge interval
                // and marks the entry expired. The refresh interval is in minutes. Example: an
                // interval of 30 allows 1800 seconds, so a success 1000 seconds ago is kept and
                // one 2000 seconds ago is skipped. A clock set back gives a negative interval,
                // which counts as not expired.
                long intervalInSecond = (System.currentTimeMillis() - preSuccessTimeMillis) / 1000;
                CloudLogger.debug("HostConfigManager", "init, currentTimeMillis is: " + System.currentTimeMillis());
                CloudLogger.debug("HostConfigManager", "init, preSuccessTimeMillis is: " + preSuccessTimeMillis);
                CloudLogger.debug("HostConfigManager", "init, intervalInSecond is: " + intervalInSecond);
                if (intervalInSecond <= dynamicHost.getRefreshInterval() * 60L) {
                    CloudLogger.debug("HostConfigManager", "init, dynamic host is not expired");
                } else {
                    CloudLogger.debug("HostConfigManager", "init, dynamic host is expired");
                    continue;
                }

                // Entries without a country-domain mapping are not parsed.
                if (TextUtils.isEmpty(dynamicHost.getCountryDomainMapping())) {
                    CloudLogger.debug("HostConfigManager", "init, dynamicHost.getCountryDomainMapping() is null or empty");
                    continue;
                }

                // The parser receives the last success time along with the response. A null result
                // is dropped without logging.
                HostConfig hostConfig = HostConfigParser.parse(dynamicHost, preSuccessTimeMillis);
                if (hostConfig != null) {
                    if (baseUrl != null) {
                        NetConfigStore.hostConfigs.put(baseUrl, hostConfig);
                    } else {
                        CloudLogger.error("AppContext", "baseUrl or hostConfig is null");
                    }
                }
            }
        }
    }

    /**
     * AppConfig 设置后可以在其他地方获取。
     */
    public void setAppConfig(AppConfig appConfig) {

        // A null argument is ignored and the previous config stays in place.
        if (appConfig != null) {
            NetConfigStore.appConfig = appConfig;
        }
    }

    public AppConfig getAppConfig() {
        return NetConfigStore.appConfig;
    }

    /**
     * 返回当前baseUrl对应 默认国家 主机
     */
    public String getDefaultHost(String baseUrl) {
        // Reads the "default" entry of the config's hostMap.
        if (NetConfigStore.getHostConfig(baseUrl) == null) {
            return null;
        }

        return (String) NetConfigStore.getHostConfig(baseUrl).hostMap.get("default");
    }

    /**
     * 通过区域返回主机 默认主机
     */
    public String getHostByRegion(String baseUrl, String region) {
        if (NetConfigStore.getHostConfig(baseUrl) == null) {
            return null;
        }

        // An empty region falls back to the default host. Otherwise the literal "default" is
        // passed as getHost's second argument, where the three-argument overload passes
        // defaultCountry.
        if (TextUtils.isEmpty(region)) {
            return getDefaultHost(baseUrl);
        }
        return NetConfigStore.getHostConfig(baseUrl).getHost(region, "default");
    }

    /**
     * 通过区域返回主机
     *
     * @param baseUrl        BaseUrl
     * @param region         国家或地区
     * @param defaultCountry 默认国家主机
     */
    public String getHostByRegion(String baseUrl, String region, String defaultCountry) {
        if (NetConfigStore.getHostConfig(baseUrl) == null) {
            return null;
        }

        if (TextUtils.isEmpty(region)) {
            return getDefaultHost(baseUrl);
        }
        return NetConfigStore.getHostConfig(baseUrl).getHost(region, defaultCountry);
    }

    public String getHostByCurrentRegion(String baseUrl) {
        // The region comes from the stored AppConfig when it is present and non-empty; otherwise
        // the default host is returned.
        if (NetConfigStore.appConfig != null && !TextUtils.isEmpty(NetConfigStore.appConfig.getRegion())) {
            return getHostByRegion(baseUrl, NetConfigStore.appConfig.getRegion());
        }

        return getDefaultHost(baseUrl);
    }
}
