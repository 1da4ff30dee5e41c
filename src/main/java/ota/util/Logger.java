/*
 * Wraps android.util.Log behind one global switch, debugEnabled, which starts from
 * persist.sys.assert.panic and is later changed by LogSwitchObserver once initLogSwitch has
 * registered it. Every line goes out under the single application TAG, with the caller's tag
 * folded into the message text. Most public methods are aliases of a few core writers, which
 * return without logging while the switch is off; force does not check the switch. logSanitized
 * also masks versions, mapped strings, the values set through setMaskedToken and setMaskedSecret,
 * and download URLs before writing.
 */
package ota.util;

import app.download.StringBuildHelper;

import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;

import app.ota.core.ServerConfig;

import app.sota.ShelfOtaUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.reflect.p_2;

import reporter.StatisticsReporter;

/**
 * Logger with log level management and debug switch support.
 */
public final class Logger {
  /**
   * Read once, when the class loads. logWithLevel prints only levels up to this value, so with the
   * default 0 a level-1 message is dropped.
   */
  public static final int logLevel = SystemProperties.getInt("debug.ota.log.level", 0);
  private static String TAG = OTAApplication.TAG;
  /**
   * Public and written by LogSwitchObserver whenever the setting changes.
   */
  public static boolean debugEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false);
  /**
   * Set through setOpenId and setDuid as well. It is volatile, so logging threads see the latest
   * value.
   */
  private static volatile String maskedToken;
  private static volatile String maskedSecret;

  static String getTag() {
    return TAG;
  }

  public static void logWithLevel(int level, String tag, String message) {
    if (debugEnabled && logLevel >= level) {
      Log.d(TAG, tag + ": " + message);
    }
  }

  public static void debug(String str) {
    if (debugEnabled) {
      Log.d(TAG, str);
    }
  }

  public static void debugWithTag(String str, String str2) {
    if (debugEnabled) {
      Log.d(TAG, str + ": " + str2);
    }
  }

  public static void error(String str) {
    if (debugEnabled) {
      Log.e(TAG, str);
    }
  }

  public static void errorWithTag(String str, String str2) {
    if (debugEnabled) {
      Log.e(TAG, str + ": " + str2);
    }
  }

  /**
   * Joins tag and message with ":" and no space, unlike the ": " used by debugWithTag.
   */
  public static void errorWithException(String tag, String message, Exception e) {
    if (debugEnabled) {
      Log.e(TAG, tag + ":" + message, e);
    }
  }

  public static void info(String str) {
    if (debugEnabled) {
      Log.i(TAG, str);
    }
  }

  public static void infoWithTag(String str, String str2) {
    if (debugEnabled) {
      Log.i(TAG, str + ": " + str2);
    }
  }

  public static void warnWithTag(String str, String str2) {
    if (debugEnabled) {
      Log.w(TAG, str + ": " + str2);
    }
  }

  public static void d(String tag, String message) {
    debugWithTag(tag, message);
  }

  public static void debug(String tag, String message) {
    debugWithTag(tag, message);
  }

  public static void log(String message) {
    debug(message);
  }

  public static void log(String tag, String message) {
    debugWithTag(tag, message);
  }

  public static void log(int level, String tag, String message) {
    logWithLevel(level, tag, message);
  }

  public static void record(String tag, String message) {
    debugWithTag(tag, message);
  }

  public static void trace(String tag, String message) {
    debugWithTag(tag, message);
  }

  public static void logFull(String tag, String message) {
    debugWithTag(tag, message);
  }

  public static void i(String tag, String message) {
    infoWithTag(tag, message);
  }

  public static void info(String tag, String message) {
    infoWithTag(tag, message);
  }

  public static void print(String message) {
    info(message);
  }

  public static void print(String tag, String message) {
    infoWithTag(tag, message);
  }

  public static void e(String tag, String message) {
    errorWithTag(tag, message);
  }

  public static void error(String tag, String message) {
    errorWithTag(tag, message);
  }

  public static void e(String tag, String message, Throwable e) {
    errorWithThrowable(tag, message, e);
  }

  public static void error(String tag, String message, Throwable e) {
    errorWithThrowable(tag, message, e);
  }

  public static void errorWithThrowable(String tag, String message, Throwable e) {
    if (debugEnabled) {
      Log.e(TAG, tag + ":" + message, e);
    }
  }

  public static void w(String tag, String message) {
    warnWithTag(tag, message);
  }

  public static void warn(String tag, String message) {
    warnWithTag(tag, message);
  }

  public static void warning(String tag, String message) {
    warnWithTag(tag, message);
  }

  public static void verbose(String message) {
    if (debugEnabled) {
      Log.v(TAG, message);
    }
  }

  public static void verbose(String tag, String message) {
    if (debugEnabled) {
      Log.v(TAG, tag + ": " + message);
    }
  }

  /**
   * Uses Log.i directly, so these lines appear even with debug off.
   */
  public static void force(String tag, String message) {
    Log.i(TAG, tag + ": " + message);
  }

  public static void important(String tag, String message) {
    force(tag, message);
  }

  public static void logSkipped() {
    logPushDialogShown();
  }

  public static void setOpenId(String openId) {
    setMaskedToken(openId);
  }

  public static void setDuid(String duid) {
    setMaskedSecret(duid);
  }

  /**
   * The forms below all log through logSanitized, masking with the given map (a copy of it).
   */
  public static void dj(String tag, String message, Map<String, String> colorMap) {
    logSanitized(tag, message, colorMap == null ? null : new HashMap<>(colorMap));
  }

  public static void dMasked(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void debugMasked(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void debugWithMap(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void logWithReplace(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void logDetail(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void logFull(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void verbose(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  public static void info(String tag, String message, Map<String, String> colorMap) {
    dj(tag, message, colorMap);
  }

  /**
   * Logs the starting switch, reports it when it is on, and registers the observer with
   * notifyForDescendants set to true. The observer fires only on later changes, so until one
   * happens the property value stays in force.
   */
  public static void initLogSwitch(OTAApplication application) {
    Log.i(TAG, "log switch=" + debugEnabled);
    if (debugEnabled) {
      debugWithTag("DcsUtil", "report Debug open");
      StatisticsReporter.reportDebug(true);
    }

    p_2.debugLogEnabled = debugEnabled;
    Uri uri = null;
    try {
      uri = Settings.System.getUriFor("log_switch_type");
    } catch (Exception e) {
      // When the URI cannot be obtained, the failure is logged and no observer is registered.
      StringBuildHelper.logException(e, new StringBuilder("can not get uri log_switch_type "), TAG);
    }
    if (uri != null) {
      application.getContentResolver().registerContentObserver(uri, true, new LogSwitchObserver(application));
    }
  }

  public static void logPushDialogShown() {
    if (debugEnabled) {
      Log.v(TAG, "EnterpriseOTADialogHelper: PushDialog isShow");
    }
  }

  public static void setMaskedToken(String token) {
    maskedToken = token;
  }

  public static void setMaskedSecret(String secret) {
      maskedSecret = secret;
  }

  /**
   * Logs the message after masking version strings, mapped values, the token, the secret and download URLs.
   */
  public static void logSanitized(String tag, String message, HashMap<String, String> colorMap) {
    // When debug is off it returns at once, so no hashing or regex work is done.
    if (!debugEnabled) {
      return;
    }
    try {
        // With ServerConfig.printLog false, each occurrence of the OTA version and of both SOTA
        // versions is replaced by its SHA-256 text (a current SOTA version of "new" is left as
        // is), and each map key is replaced by its value.
        if (!ServerConfig.printLog) {
            String version = DeviceInfo.getOtaVersion();
            String maskedVersion = OtaCommonUtil.getSha256OfString(version);
            message = message.replace(version, maskedVersion);

            String sotaVer = ShelfOtaUtils.getCurrentSotaVersion();
            if (!"new".equals(sotaVer)) {
                String maskedSotaVer = OtaCommonUtil.getSha256OfString(sotaVer);
                message = message.replace(sotaVer, maskedSotaVer);
            }
            String lastSotaVer = ShelfOtaUtils.getLastSotaVersion();
            String maskedLastSotaVer = OtaCommonUtil.getSha256OfString(lastSotaVer);
            message = message.replace(lastSotaVer, maskedLastSotaVer);
            if (colorMap != null && !colorMap.isEmpty()) {
                // Keys are applied in HashMap iteration order, which is unspecified, so
                // overlapping keys can mask differently from run to run.
                for (Object keyObj : colorMap.keySet()) {
                    String key = keyObj.toString();
                    if (!TextUtils.isEmpty(key)) {
                        message = message.replace(key, colorMap.get(key));
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(maskedToken)) {
            int length = maskedToken.length();
            // Keeps the first quarter and the text from index (length/4)*3 onward. Example: a
            // 16-character token keeps characters 0 to 3, then "******", then characters 12 to 15.
            // Below length 4, length/4 is 0 and the whole token follows the stars.
            String maskedTk = maskedToken.substring(0, length / 4) + "******" + maskedToken.substring((length / 4) * 3);
            message = message.replace(maskedToken, maskedTk);
        }
        if (!TextUtils.isEmpty(maskedSecret)) {
            int length = maskedSecret.length();
            String maskedSc = maskedSecret.substring(0, length / 4) + "******" + maskedSecret.substring((length / 4) * 3);
            message = message.replace(maskedSecret, maskedSc);
        }
        // The lazy pattern stops at the first ".zip" after "https:". The two calls remove the
        // first two such spans, and any third span stays in the message.
        message = message.replaceFirst("https:.*?\\.zip", "******");
        message = message.replaceFirst("https:.*?\\.zip", "******");
    } catch (Exception e) {
        errorWithTag(tag, e.toString());
    }
    Log.d(TAG, tag + ": " + message);
  }
}
