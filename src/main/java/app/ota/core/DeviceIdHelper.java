/*
 * Loads the device ID (duid) and caches it in a static field for later reads. loadIds checks which
 * ID service package is installed, records the result in flags on kotlin.reflect.p_2, fetches the
 * duid through that class, and falls back to a fixed 64-character string of '0' characters when
 * the result is empty or the fetch throws. It then caches the value, hands it to Logger, and
 * unbinds the chosen service if it is bound. getOpenId is separate: it reads the GUID open ID on
 * each call and caches nothing.
 */
package app.ota.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;


import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import com.android.id.impl.IdProviderImpl;
import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;
import openid.OpenIdHelper;
import util.StringUtil;
import stdid.StdIdHelper;

/**
 * 描述：设备id（duid）的获取与缓存
 */
public final class DeviceIdHelper {

    /**
     * Empty until loadIds has stored a real or fallback ID. While it is empty, getDeviceId
     * starts a load.
     */
    private static String cachedDeviceId = "";

    public static final int DEFAULT_FLAG = 0;

    /**
     * Loads synchronously on the calling thread, unlike initAsync, so a caller on the main thread
     * blocks for the whole load.
     */
    public static void init(Context context) {
        loadIds(context);
    }

    /**
     * Returns the cache straight away; when it is empty and this runs on the main thread, the load
     * goes to a new thread, so this call still returns "" and only a later call sees the ID. A
     * null context skips the load.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(cachedDeviceId) && context != null) {
            initAsync(context);
        }
        return cachedDeviceId;
    }

    /**
     * For a non-empty ID it stores the last two characters under openid_guid and logs only the
     * outer quarters plus a digest; for example, a 16-character ID logs characters 0–3, then
     * ******, then characters 12–15. An empty ID or a provider exception yields the fixed
     * 64-character '0' string instead.
     */
    public static String getOpenId(final Context context) {
        String openId = "";
        String ret = "";
        SharedPrefsStore sharedPref = new PrefManager(context, 0);
        try {
            openId = new IdProviderImpl().getOpenid(context, "GUID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(openId)) {
            if (openId.length() >= 2) {
                sharedPref.writeValue("openid_guid", openId.substring(openId.length() - 2));
            }
            int lastThreeQuartersIndex = openId.length() / 4 * 3;
            Logger.debug("",
                    "the device is " + openId.substring(0, openId.length() / 4) + "******" + openId.substring(lastThreeQuartersIndex) + " ,the md5 device is " + OtaCommonUtil.getDigestOfString(openId));
            ret = openId;
        } else {
            Logger.warn("", "guid is null, use default");
            ret = new String(new char[64]).replace("\0", "0");
        }
        Logger.setOpenId(ret);
        return ret;
    }

    public static void initAsync(Context context) {
        // 主线程中异步执行，其他线程直接同步调用
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> loadIds(context)).start();
        } else {
            loadIds(context);
        }
    }

    private static void loadIds(Context context) {
        // 先检查 OpenID 服务是否可用，不可用时再检查 StdID 服务
        OpenIdHelper openIdHelper = OpenIdHelper.Holder.INSTANCE;
        Context appContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        StringUtil.decode("Y29tLmhleXRhcC5vcGVuaWQ=");
        boolean openIdSupported;
        try {
            // The OpenID service counts as present only if the package named by the decoded string
            // is installed with versionCode at least 1; a missing package sets it false.
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(StringUtil.decode("Y29tLmhleXRhcC5vcGVuaWQ="), 0);
            openIdSupported = packageInfo != null && packageInfo.versionCode >= 1;
        } catch (PackageManager.NameNotFoundException e) {
            openIdSupported = false;
        }
        kotlin.reflect.p_2.openIdSupported = openIdSupported;
        kotlin.reflect.p_2.openIdChecked = true;
        // When OpenID is present the StdID check is skipped and useStdId is cleared; otherwise
        // useStdId is set only if com.oplus.stdid is installed, so with neither package it keeps
        // its earlier value.
        if (openIdSupported) {
            kotlin.reflect.p_2.useStdId = false;
        } else {
            StdIdHelper stdIdHelper = StdIdHelper.Instance.INSTANCE;
            Context stdContext = context != null && context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            boolean stdIdSupported;
            try {
                PackageInfo packageInfo = stdContext.getPackageManager().getPackageInfo("com.oplus.stdid", 0);
                stdIdSupported = packageInfo != null && packageInfo.versionCode >= 1;
            } catch (PackageManager.NameNotFoundException e) {
                stdIdSupported = false;
            }
            kotlin.reflect.p_2.stdIdSupported = stdIdSupported;
            kotlin.reflect.p_2.stdIdChecked = true;
            if (stdIdSupported) {
                kotlin.reflect.p_2.useStdId = true;
            }
        }

        String oplusDeviceId = null;
        try {
            // Any exception from the fetch or its logging falls back to the same fixed string, so
            // a completed load always leaves a non-empty cache.
            oplusDeviceId = kotlin.reflect.p_2.getDuid(context);
            if (TextUtils.isEmpty(oplusDeviceId)) {
                Logger.warn("", "duid is null, use default");
                oplusDeviceId = new String(new char[64]).replace("\0", "0");
            }
            int length = oplusDeviceId.length();
            // Only the first and last quarters are logged; for the 64-character fallback these are
            // characters 0–15 and 48–63.
            Logger.debug("",
                    "the duid is " + oplusDeviceId.substring(0, length / 4) + "******"
                            + oplusDeviceId.substring(length / 4 * 3) + " ,the md5 duid is " + OtaCommonUtil.getDigestOfString(oplusDeviceId));
        } catch (Exception e) {
            e.printStackTrace();
            oplusDeviceId = new String(new char[64]).replace("\0", "0");
        }

        Logger.setDuid(oplusDeviceId);
        DeviceIdHelper.cachedDeviceId = oplusDeviceId;

        // 释放已绑定的 ID 服务
        if (kotlin.reflect.p_2.useStdId) {
            context.getPackageName();
            if (kotlin.reflect.p_2.isStdIdSupported()) {
                StdIdHelper stdIdHelper = StdIdHelper.Instance.INSTANCE;
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                // Unbinding happens under the helper's lock and only while its service field is
                // set; clearing that field makes a second pass skip the unbind, and unbind errors
                // are only logged. The OpenID branch below does the same.
                synchronized (stdIdHelper) {
                    try {
                        if (stdIdHelper.service != null) {
                            context.unbindService(stdIdHelper.connection);
                            stdIdHelper.service = null;
                        }
                    } catch (Exception e) {
                        Log.e("StdIDHelper", "1010");
                    }
                }
            }
        } else {
            context.getPackageName();
            if (kotlin.reflect.p_2.isOpenIdSupported()) {
                OpenIdHelper helper = OpenIdHelper.Holder.INSTANCE;
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                synchronized (helper) {
                    try {
                        if (helper.service != null) {
                            context.unbindService(helper.connection);
                            helper.service = null;
                        }
                    } catch (Exception e) {
                        Log.e("IDHelper", "1010");
                    }
                }
            }
        }
    }
}
