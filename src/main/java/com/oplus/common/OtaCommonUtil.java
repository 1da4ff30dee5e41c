/*
 * Static helpers for a system update client that keep update state in preference stores and system
 * settings, format versions, sizes and dates, lay out the entry screen's cards for each screen
 * type, check package signatures and clear update data. Many decisions start from the integer
 * stored under "update_state" in DefaultPrefStore and test it against the state sets in
 * AppConstants. The layout helpers all use ScreenUtil.getScreenType, getCardViewHeight,
 * getCardViewWidth, getCardViewMarginLeft and dpToPx, so every view gets the same card geometry.
 * Clearing runs deleteAllOtaData, then deleteAllSharedData, then setDownloadFlag and
 * setOtaDetectedStatus. Corner-mark resets run resetCornerMarksAndCard, then updateVersionInfo.
 * The only static state is the sprc path built once at class load, the last network-type name and
 * three public int fields; the short methods at the end are aliases that delegate to the main
 * implementations.
 */
package com.oplus.common;

import ota.AbUpdateUtils;
import ota.util.AppConstants;
import ota.util.ConditionChecker;
import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import card.SettingCardHelper;
import card.SettingCardSender;
import compatibility.CompatibilityKeys;
import compatibility.CompatibilityUtil;
import app.ota.core.FileManager;
import app.ota.core.NoticeDialogManager;
import app.ota.core.NotificationHelper;
import app.ota.core.ServerConfig;
import app.upgrade.dialog.UpdateDialogHandler;
import digest.DigestUtil;
import app.download.OtaDownloadManager;
import app.download.StringBuildHelper;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.RecruitPrefStore;
import app.prefs.SharedPrefsStore;
import ota.report.OtaReporter;
import app.sota.ShelfOtaUtils;
import reporter.StatisticsReporter;
import ota.strategy.OtaStrategy;
import app.settings.SettingsHelper;
import upgrade.CrossUpgradeChecker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.OplusActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.coloros.operationmanual.sdk.OperationManualHelper;
import com.garberex.appcompat.cardview.COUICardView;
import com.garberex.appcompat.progressbar.COUICompProgressIndicator;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.db.OTAExportUiProvider;
import com.oplus.ota.downloader.util.DownloadUtil;
import com.oplus.ota.service.OTAService;
import com.oplus.otaui.activity.AppointmentActivity;
import com.oplus.otaui.activity.EntryActivity;
import com.oplus.thirdkit.sdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class name and share one copy of its fields.
 */
public final class OtaCommonUtil {
  /**
   * Overwritten by each getNetworkTypeName call and returned from it, so it holds whichever
   * network name was computed last.
   */
  private static String networkTypeName;
  /**
   * Assigned 0 in the static initializer below.
   */
  public static final int DEFAULT_VALUE;
  /**
   * Path of a one-line flag file read by isUpdateBlockedFlagSet; it is computed once when the
   * class loads.
   */
  private static final String sprcDirPath;

  static {
    DEFAULT_VALUE = 0;
    // The builder helpers join the platform separator and the segments data, system and sprc in
    // that order to form the flag file path.
    StringBuilder builder = new StringBuilder();
    String separator = File.separator;
    LogMessageBuilder.appendAll(builder, separator, "data", separator, "system");
    sprcDirPath = StringBuildHelper.appendTwoStrings(builder, separator, "sprc");
  }

  /**
   * The check uses checkCallingOrSelfPermission, so it passes when either the binder caller or
   * this process holds the permission. A null context skips the check, so nothing is thrown. The
   * package name appears only in the exception message.
   */
  public static void enforceComponentSafePermission(Context context, String packageName) {
    if (context != null
        && context.checkCallingOrSelfPermission("oplus.permission.OPLUS_COMPONENT_SAFE")
            != PackageManager.PERMISSION_GRANTED) {
      throw new SecurityException(
          StringBuildHelper.concat(
              "Permission denial: romupdate provider requires:oplus.permission.OPLUS_COMPONENT_SAFE from package: ",
              packageName));
    }
  }

  /**
   * Fills in the stored version label, the timestamp and the settings text when any of them is
   * missing, then resets the corner marks off the caller's thread when the stored state is 13 or
   * 17.
   */
  public static void initVersionSettings(Context context) {
    if (context == null) {
      return;
    }
    Logger.debug("CommonUtil", "initStmapAndVersionType");
    String newTimestamp = DefaultPrefStore.getInstance().getString("new_timestamp_h5");
    String newVersionType = DefaultPrefStore.getInstance().getString("new_version_type");
    // An empty value in either key regenerates both, because saveNewVersionType writes the label
    // and the timestamp together.
    if (newTimestamp.isEmpty() || newVersionType.isEmpty()) {
      saveNewVersionType(context);
    }
    Logger.debug("CommonUtil", "initSettingInfo");
    String settingNotify;
    try {
      // Reading this system setting can throw on some builds. The catch treats that the same as an
      // absent value, so the default text is written below.
      settingNotify =
          Settings.System.getString(context.getContentResolver(), "oplus_custom_ota_version_info");
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get oplus_custom_ota_version_info "), "CommonUtil");
      settingNotify = null;
    }
    if (settingNotify == null || settingNotify.isEmpty()) {
      // Passing false writes only the version label, without the " | size" suffix that
      // updateVersionInfo adds for downloaded packages.
      updateVersionInfo(context, false);
    }
    // A missing state reads as -1, which matches neither value, so no reset thread starts.
    int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    if (state == 13 || state == 17) {
      // The reset writes two system settings, deletes the settings card and rewrites the version
      // text. It runs on a new thread so that work stays off the calling thread, and the caller
      // does not wait for it.
      new Thread(() -> resetCornerMarksAndCard(context)).start();
    }
  }

  /**
   * Moves the version area beside the card on LARGE screens and below it on every other type.
   * Rules left by the other branch are removed first, because the same layout params object is
   * reused on each call.
   */
  public static void relayoutVersionArea(Activity context, View rootView) {
    LinearLayout versionArea = (LinearLayout) rootView.findViewById(2131296685);
    // The screen type is read before the null check, so it is computed even when the view is
    // missing.
    ScreenUtil.ScreenType screenType = ScreenUtil.getScreenType(context);
    if (versionArea == null) {
      return;
    }
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) versionArea.getLayoutParams();
    if (screenType == ScreenUtil.ScreenType.LARGE) {
      // BELOW from an earlier small-screen layout would conflict with ALIGN_TOP, so it is removed
      // before the side-by-side rules are added.
      layoutParams.removeRule(RelativeLayout.BELOW);
      layoutParams.addRule(RelativeLayout.ALIGN_TOP, 2131296688);
      layoutParams.topMargin = dpToPx(11, context);
      if (isRtlLayout(context)) {
        // 1 and 0 are View.LAYOUT_DIRECTION_RTL and LAYOUT_DIRECTION_LTR. In RTL the area sits
        // left of the anchor with a right margin, and in LTR it sits right of it with a left
        // margin.
        versionArea.setLayoutDirection(1);
        layoutParams.addRule(RelativeLayout.LEFT_OF, 2131296688);
        layoutParams.rightMargin = dpToPx(90, context);
      } else {
        versionArea.setLayoutDirection(0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 2131296688);
        layoutParams.leftMargin = dpToPx(90, context);
      }
    } else {
      // The value is in dp and is converted below. For a SMALL screen getCardViewMarginLeft
      // returns 24, so the margin is 40 dp, inset 16 dp inside the card edge.
      int widthMargin = getCardViewMarginLeft(context, screenType) + 16;
      // ALIGN_TOP, LEFT_OF and RIGHT_OF may be left from a LARGE layout before a resize, and they
      // would pull the area beside the anchor again.
      layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
      layoutParams.removeRule(RelativeLayout.LEFT_OF);
      layoutParams.removeRule(RelativeLayout.RIGHT_OF);
      layoutParams.addRule(RelativeLayout.BELOW, 2131296688);
      layoutParams.topMargin = dpToPx(23, context);
      if (isRtlLayout(context)) {
        versionArea.setLayoutDirection(1);
        layoutParams.rightMargin = dpToPx(widthMargin, context);
      } else {
        versionArea.setLayoutDirection(0);
        layoutParams.leftMargin = dpToPx(widthMargin, context);
      }
      Logger.debug(
          "CommonUtil",
          "relayoutVersionArea screenType:" + screenType + " cardViewMarginLeft:" + widthMargin);
    }
    versionArea.setLayoutParams(layoutParams);
  }

  /**
   * Uses binary units with two decimals above one KiB. For example 1536 gives "1.50KB" and
   * 3,221,225,472 gives "3.00GB". Values under 1024, including negatives, come back as a bare byte
   * count such as "512B". Formatter uses the default locale, so the decimal mark may be a comma.
   */
  public static String formatFileSize(long bytes) {
    final long KEY_1024 = 1024;
    StringBuilder localStringBuilder = new StringBuilder(32);
    // The Formatter writes into localStringBuilder, which is why each branch returns that
    // builder's text after format.
    Formatter localFormatter = new Formatter(localStringBuilder);
    localStringBuilder.setLength(0);

    if (bytes < KEY_1024) {
      return bytes + "B";
    } else if (bytes < KEY_1024 * KEY_1024) {
      localFormatter.format("%.2fKB", bytes / 1024D);
      return localStringBuilder.toString();
    } else if (bytes < KEY_1024 * KEY_1024 * KEY_1024) {
      localFormatter.format("%.2fMB", bytes / (1024d * 1024d));
      return localStringBuilder.toString();
    } else {
      localFormatter.format("%.2fGB", bytes / (1024d * 1024d * 1024d));
      return localStringBuilder.toString();
    }
  }

  /**
   * Only an AppCompatActivity gets the toolbar installed as its action bar, with a back listener,
   * no home-as-up arrow and the given title. Title centering on the last line runs for any
   * activity, so view must be non-null and must contain the toolbar.
   */
  public static void setupToolbar(FragmentActivity activity, View view, String title) {
    if (activity instanceof AppCompatActivity) {
      AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
      if (appCompatActivity != null
          && view != null
          && (COUIToolbar) view.findViewById(2131297102) != null) {
        COUIToolbar toolbar = (COUIToolbar) view.findViewById(2131297102);
        if (toolbar != null) {
          appCompatActivity.setSupportActionBar(toolbar);
          toolbar.setNavigationOnClickListener(new ToolbarBackListener(appCompatActivity));
          ActionBar actionBar = appCompatActivity.getSupportActionBar();
          if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
          }
        }
      }
    }
    ((COUIToolbar) view.findViewById(2131297102)).setIsTitleCenterStyle(true);
  }

  /**
   * Save reset the starting line time when new version is detected
   *
   * @param context context
   * @param time time
   */
  public static void saveStartingLineTime(Context context, long time) {
    // Callers pass the current time. setOtaDetectedStatus and setOtaDownloadedStatus both record
    // it here when a version is detected or downloaded.
    Logger.debug("CommonUtil", "resetStartingLineTime ,time = " + time);
    Settings.Secure.putLong(context.getContentResolver(), "com.oplus.ota.starting_line", time);
  }

  /**
   * Pads a version with the fixed OS prefix to three numeric parts, keeping an alpha or beta tail.
   * Only strings that start with the lowercase prefix change; anything else is returned as given,
   * so callers lowercase first.
   */
  public static String normalizeVersion(String version) {
    // For example: coloros13.0 -> coloros13.0.0
    if (version.startsWith("coloros")
        && version.contains(".")
        && version.indexOf(".") == version.lastIndexOf(".")) {
      // replace swaps every "alpha" in the string. With the prefix, "13.1alpha" becomes
      // "13.1.0alpha" and a plain "13.1" becomes "13.1.0".
      if (version.endsWith("alpha")) {
        version = version.replace("alpha", ".0alpha");
      } else if (version.endsWith("beta")) {
        version = version.replace("beta", ".0beta");
      } else {
        version = version.concat(".0");
      }
      // For example: coloros13 -> coloros13.0.0
    } else if (version.startsWith("coloros") && !version.contains(".")) {
      if (version.endsWith("alpha")) {
        version = version.replace("alpha", ".0.0alpha");
      } else if (version.endsWith("beta")) {
        version = version.replace("beta", ".0.0beta");
      } else {
        version = version.concat(".0.0");
      }
    }
    return version;
  }

  /**
   * 接口数据本地库中安卓版本同系统当前安卓不一致时，返回true
   *
   * @return true if new androidVersion is different
   */
  public static boolean isBigVersionUpdate(Context context) {
    if (context == null) {
      return false;
    }
    String dbNewAndroid = DefaultPrefStore.getInstance().getString("realAndroidVersion");
    String localAndroid = DeviceInfo.getAndroidVersion();
    if (TextUtils.isEmpty(dbNewAndroid) || TextUtils.isEmpty(localAndroid)) {
      return false;
    }
    return !dbNewAndroid.replace(" ", "").equalsIgnoreCase(localAndroid.replace(" ", ""));
  }

  /**
   * Any exception from the helper is logged and not rethrown, so callers can fire events without a
   * try block.
   */
  public static void sendUpgradeCardEvent(int eventId, Context context) {
    try {
      OperationManualHelper.INSTANCE.sendEvent(context, eventId);
    } catch (Exception e) {
      Logger.error("CommonUtil", "sendUpgradeCardEvent Exception: " + e);
    }
  }

  /**
   * Only '.' and '/' have their own patterns; any other character gives dashes. For example '.'
   * formats as four-digit year, two-digit month and day joined by dots. Locale.ENGLISH keeps the
   * digits Latin whatever the user locale is.
   */
  public static String formatDate(char splitMark, Calendar calendar) {
    SimpleDateFormat formatter = new SimpleDateFormat("", Locale.ENGLISH);
    if (splitMark == '.') {
      formatter.applyPattern("yyyy.MM.dd");
    } else if (splitMark == '/') {
      formatter.applyPattern("yyyy/MM/dd");
    } else {
      formatter.applyPattern("yyyy-MM-dd");
    }
    return formatter.format(calendar.getTime());
  }

  /**
   * 查询到的版本同系统当前版本不一致时，返回true
   *
   * @param queryLocalVersion 查询到的版本
   * @return true if new version is different
   */
  public static boolean isDetectedVersionDifferent(Context context, String queryLocalVersion) {
    if (context == null) {
      return false;
    }
    String mCurAndroidVersion = DeviceInfo.getAndroidVersion();
    if (TextUtils.isEmpty(queryLocalVersion) || TextUtils.isEmpty(mCurAndroidVersion)) {
      return false;
    }
    return !queryLocalVersion.replace(" ", "").equalsIgnoreCase(mCurAndroidVersion.replace(" ", ""));
  }

  /**
   * when switch change , update alarm is required
   *
   * @param correctValues correct value
   */
  public static void updateAutoDownloadAlarm(int correctValues, Context context) {
    int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    Logger.debug("CommonUtil", "Download States :" + correctValues + " status = " + state);
    if (!OTAExportUiProvider.supportedTypes.contains(state)) {
      return;
    }
    Logger.debug("CommonUtil", "OTA_AUTO_DOWNLOAD_STATUS should check the alarm now");
    // The switch below crosses the new switch value with this condition. From the log texts,
    // switch value 1 means WLAN only, 2 means data only and 3 means no auto download.
    int autoDownload = ConditionChecker.getAutoDownloadCondition(context);
    switch (correctValues) {
      case 0:
        if ((autoDownload == 2) || (autoDownload == 1)) {
          Logger.debug("CommonUtil", "User change switch to Wlan&Data, so set alarm");
          OtaStrategy.scheduleRandomAutoDownloadAlarm(context, System.currentTimeMillis());
        }
        break;
      case 1:
        // With the switch at 1, condition 2 schedules a random alarm and condition 1 cancels it.
        // Case 2 below does the opposite.
        if (autoDownload == 2) {
          Logger.debug("CommonUtil", "User change switch to Wlan, so set alarm");
          OtaStrategy.scheduleRandomAutoDownloadAlarm(context, System.currentTimeMillis());
        }
        if (autoDownload == 1) {
          Logger.debug("CommonUtil", "User change switch to Wlan, so cancel alarm");
          OtaStrategy.cancelAutoDownloadAlarm(context);
        }
        break;
      case 2:
        if (autoDownload == 1) {
          Logger.debug("CommonUtil", "User change switch to Data, so set alarm");
          OtaStrategy.scheduleRandomAutoDownloadAlarm(context, System.currentTimeMillis());
        }
        if (autoDownload == 2) {
          Logger.debug("CommonUtil", "User change switch to Data, so cancel alarm");
          OtaStrategy.cancelAutoDownloadAlarm(context);
        }
        break;
      // Value 3 always cancels the alarm, whatever the condition. Values outside 0 to 3 change
      // nothing.
      case 3:
        Logger.debug("CommonUtil", "User change switch to No_auto_download, so cancel alarm");
        OtaStrategy.cancelAutoDownloadAlarm(context);
        break;
      default:
        break;
    }
  }

  /**
   * Skips String.format when no arguments are passed. A message with a literal percent sign, such
   * as "50%", would otherwise throw a format exception.
   */
  public static String formatIfArgs(String format, Object... args) {
    return args.length > 0 ? String.format(format, args) : format;
  }

  /**
   * Takes the first run of digits and compares it as text with Build.VERSION.RELEASE. "Android 14"
   * gives "14", which matches a release of "14" and returns false. A version with no digits gives
   * "", which never matches, so it returns true.
   */
  public static boolean isSystemVersionMismatch(String version) {
    Matcher m = Pattern.compile("\\d+").matcher(version);
    String number = (m.find() ? m.group() : "");
    return (!TextUtils.equals(Build.VERSION.RELEASE, number));
  }

  /**
   * Writes the settings-page update mark. A request to show it (1) becomes 0 when the low-storage
   * strategy applies, and that case is reported as 1 for states 1 to 5 and 6 for states 6 and up.
   * States below 1 are not reported.
   */
  public static void setCustomizeOtaPatch(int cornermark, Context context) {
    if (context == null) {
      return;
    }
    if (cornermark == 1 && OtaStrategy.isLowStorageStrategyAllowed(context)) {
      Logger.debug(
          "CommonUtil", "setCornerMark not show, big version upgrade and not has enough space");
      int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
      if (state >= 1 && state < 6) {
        OtaReporter.reportLowStorageStrategy(1, context);
      } else if (state >= 6) {
        OtaReporter.reportLowStorageStrategy(6, context);
      }
      cornermark = 0;
    }
    LogMessageBuilder.logInt("cornermark: ", cornermark, "CommonUtil");
    try {
      // A failed write is only logged, so the mark keeps its earlier value.
      Settings.System.putInt(context.getContentResolver(), "oplus_customize_ota_patch", cornermark);
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get oplus_customize_ota_patch "), "CommonUtil");
    }
  }

  /**
   * Returns a copy of the intent with its component set only when exactly one activity resolves
   * it. Zero matches and several matches both return null, so callers must handle null.
   */
  public static Intent getExplicitActivityIntent(final Context context, Intent implicitIntent) {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resolveInfo = pm.queryIntentActivities(implicitIntent, 0);
    if (resolveInfo == null || 1 != resolveInfo.size()) {
      Logger.warning(
          "CommonUtil",
          "getExplicitIntent, resolveInfo == null or more than one service have same "
              + "intent action, return null");
      return null;
    }
    ActivityInfo activityInfo = resolveInfo.get(0).activityInfo;
    String packageName = activityInfo.packageName;
    String className = activityInfo.name;
    ComponentName component = new ComponentName(packageName, className);
    Intent explicitIntent = new Intent(implicitIntent);
    explicitIntent.setComponent(component);
    return explicitIntent;
  }

  /**
   * check if specific app is installed and enabled
   *
   * @param packageName packageName
   * @return true means installed and enabled
   */
  public static boolean isAppInstalledAndEnabled(Context context, String packageName) {
    if (context == null) {
      return false;
    }
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo pi = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if (pi != null && pi.enabled) {
        Logger.debug("CommonUtil", packageName + " is installed, versionCode:" + pi.versionCode);
        return true;
      }
    } catch (Exception localException) {
      Logger.info("CommonUtil", "isAppEnabled exception: " + localException.getMessage());
    }
    Logger.debug("CommonUtil", packageName.concat(" is not enabled or installed"));
    return false;
  }

  /**
   * Builds a context whose density scales with the real screen height, so layouts look the same at
   * any resolution. A 2412-pixel-high screen keeps 480 dpi. A 3200-pixel screen gets p ≈ 1.327 and
   * 636 dpi. The font scale is fixed at 1, so the user's font size setting is ignored. A null
   * context is returned unchanged.
   */
  public static Context createZoomedContext(Context context) {
    if (context == null) {
      return context;
    }
    Configuration configuration = context.getResources().getConfiguration();
    WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // 1、get real screen DPI
    mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    LogMessageBuilder.logInt("height = ", height, "CommonUtil");
    // 2、calculate the reference value of cropping proportion
    double p = height / 2412.0;
    // 3、calculate DPI
    configuration.densityDpi = (int) (480.0 * p);
    configuration.fontScale = 1.0F;
    Logger.debug("CommonUtil", "zoomFactor = " + p + ", densityDpi = " + configuration.densityDpi);
    // 4、create new context
    return context.createConfigurationContext(configuration);
  }

  /**
   * 获取Alpha版本号
   *
   * @return Alpha版本号
   */
  public static String getAlphaVersion() {
    // The default "unknow" is the same value clearAlphaVersion writes, so a cleared property reads
    // the same as an absent one.
    return SystemProperties.get("persist.sys.feedback.alphaVersion", "unknow");
  }

  /**
   * 每日必升功能
   *
   * @return true表示支持
   */
  public static boolean isDailyOtaEnabled() {
    return SystemProperties.getBoolean("ro.oplus.dailyota", false);
  }

  /**
   * Stores the flag first, then mirrors it into the downloaded-status setting. isDownloaded must
   * be non-null, because it is unboxed in both the test and the status call.
   */
  public static void setDownloadFlag(Boolean isDownloaded, Context context) {
    Logger.debug("CommonUtil", "set Download flag : " + isDownloaded);
    boolean upgradeTestingNotifyFlag =
        new PrefManager(context, 0).getBooleanOrDefault("upgrade_testing_notify_flag", false);
    DefaultPrefStore.getInstance().putBoolean2("download_flag", isDownloaded);
    // 下载完不需要重置flag，用于内测升级完显示角标
    if (!isDownloaded && upgradeTestingNotifyFlag) {
      return;
    }
    // Setting true also records the install-dialog time and the starting-line time through
    // setOtaDownloadedStatus.
    setOtaDownloadedStatus(isDownloaded.booleanValue() ? 1 : 0, context);
  }

  /**
   * Local-package updates never auto-install. Otherwise bit 0 of param_flag decides: 3 gives 1 and
   * 2 gives 0. A missing flag reads as -1, whose bits are all set, so it gives 1.
   */
  public static int getAutoInstallFlag() {
    SharedPrefsStore prefStore = DefaultPrefStore.getInstance();
    if (prefStore.getBooleanOrDefault("is_local_update", false)) {
      Logger.debug("CommonUtil", "Local update do not allow auto install");
      return 0;
    }
    final int autoInstallValue = 1;
    int paramFlag = DefaultPrefStore.getInstance().getIntOrDefault(-1, "param_flag");
    return (((paramFlag & autoInstallValue) == autoInstallValue) ? 1 : 0);
  }

  /**
   * Masks uiMode with UI_MODE_NIGHT_MASK, so other uiMode bits such as the device type do not
   * affect the result. A null context returns false.
   */
  public static boolean isNightMode(Context context) {
    if (context == null) {
      return false;
    }
    final int mode = Configuration.UI_MODE_NIGHT_YES;
    final int nightModeFlags = context.getResources().getConfiguration().uiMode;
    return (mode == (Configuration.UI_MODE_NIGHT_MASK & nightModeFlags));
  }

  /**
   * Type 3, which updateAutoDownloadAlarm treats as no auto download, turns the global switch off.
   * Every other type turns it on.
   */
  public static void setEnhancedAutoDownloadSwitch(int type, Context context) {
    final int switchValue = 1;
    final int switchClose = 0;
    if (3 != type) {
      SettingsHelper.GlobalSettingsWriter.writeInt(
          context.getContentResolver(), "enhanced_auto_download_switch", switchValue);
    } else {
      SettingsHelper.GlobalSettingsWriter.writeInt(
          context.getContentResolver(), "enhanced_auto_download_switch", switchClose);
    }
  }

  /**
   * Parses the strategy's "start#end" range in minutes after midnight. An end at or before the
   * start is moved to the next day: "1380#120" gives 1380 and 1560, which is 23:00 to 02:00. A
   * negative value, a value of 1440 or more, a missing part or a non-number falls back to 120 and
   * 300.
   */
  public static int[] getAutoInstallTimeRange(Context context) {
    String CurRange = OtaStrategy.getAutoInstallTimeRange(context);
    String strSplit = "#";
    int[] Range = new int[2];
    int lastRangePos = 0;
    int nextRangePos = 1;
    int minsPerDay = 24 * 60;

    String[] pair = CurRange.split(strSplit);
    try {
      Range[lastRangePos] = Integer.parseInt(pair[lastRangePos]);
      Range[nextRangePos] = Integer.parseInt(pair[nextRangePos]);
      if ((Range[lastRangePos] < 0)
          || (Range[nextRangePos] < 0)
          || (Range[lastRangePos] >= minsPerDay)
          || (Range[nextRangePos] >= minsPerDay)) {
        // Throwing here sends range errors to the same catch block as parse errors, so both use
        // the default window.
        throw (new Exception("number error!!"));
      } else if (Range[lastRangePos] >= Range[nextRangePos]) {
        Range[nextRangePos] += minsPerDay;
      }
    } catch (Exception e) {
      Logger.debug("CommonUtil", "Exception " + e.toString());
      // the default time range is from 02:00 to 05:00
      Range[lastRangePos] = 120;
      Range[nextRangePos] = 300;
    }
    Logger.info(
        "CommonUtil",
        "auto install range BeginTime = " + Range[lastRangePos] + " EndTime = " + Range[nextRangePos]);
    return Range;
  }

  /**
   * A missing property defaults to "locked", so the method also returns true when the device does
   * not report a state.
   */
  public static boolean isBootloaderLocked() {
    String bootloaderStatus = "locked";
    String blStatus = SystemProperties.get("ro.boot.vbmeta.device_state", bootloaderStatus);
    return blStatus.equals(bootloaderStatus);
  }

  /**
   * Picks the typeface and weights for the four header texts. Whitelisted or unset fonts get the
   * default typeface, and Chinese locales keep the content and size texts as they are. Any other
   * font is replaced by the platform default, except that a ROM version containing "14" returns at
   * once and leaves typefaces and weights unchanged. The view must contain all four text views.
   */
  public static void applyTypeface(Context context, View view) {
    final String mTypefaceName =
        Settings.System.getString(context.getContentResolver(), "current_typeface_name");
    Logger.info("CommonUtil", "mTypefaceName" + mTypefaceName);
    TextView entryState = (TextView) view.findViewById(2131296397);
    TextView newVersionLabel = (TextView) view.findViewById(2131297142);
    TextView newVersionContent = (TextView) view.findViewById(2131297143);
    TextView newVersionSize = (TextView) view.findViewById(R.id.loading_text);
    if (AppConstants.fontWhitelist.contains(mTypefaceName) || mTypefaceName == null) {
      entryState.setTypeface(AppConstants.defaultTypeface);
      newVersionLabel.setTypeface(AppConstants.defaultTypeface);
      // The language tag comes from getLanguageTag, so a mapped tag from the system resource is
      // checked here instead of the raw locale.
      if (!getLanguageTag(context).contains("zh-")) {
        newVersionContent.setTypeface(AppConstants.defaultTypeface);
        newVersionSize.setTypeface(AppConstants.defaultTypeface);
      }
    } else {
      if (getRomVersion().contains("14")) {
        return;
      }
      entryState.setTypeface(Typeface.DEFAULT);
      newVersionLabel.setTypeface(Typeface.DEFAULT);
      newVersionContent.setTypeface(Typeface.DEFAULT);
      newVersionSize.setTypeface(Typeface.DEFAULT);
    }
    // Weights are set after the typeface on every path that does not return early. They override
    // any weight coming from the typeface.
    entryState.setFontVariationSettings("'wght' 600");
    newVersionLabel.setFontVariationSettings("'wght' 500");
    newVersionContent.setFontVariationSettings("'wght' 500");
    newVersionSize.setFontVariationSettings("'wght' 400");
  }

  /**
   * Free bytes for the app come from available blocks times block size, using the long getters so
   * large volumes do not overflow.
   */
  public static long getAvailableStorage(String path) {
    StatFs statFs = new StatFs(path);
    long blockSize = statFs.getBlockSizeLong();
    long availableBlocks = statFs.getAvailableBlocksLong();
    return availableBlocks * blockSize;
  }

  public static boolean isMajorVuDisabled() {
    return SystemProperties.getBoolean("ro.oplus.disable_majorvu", false);
  }

  /**
   * Applies the same low-storage override as setCustomizeOtaPatch, writes the launcher dot
   * setting, then broadcasts to the settings package. The broadcast goes out even when the write
   * fails, so a receiver may read the old value. Receivers must hold the named permission.
   */
  public static void setLauncherCornerMark(int cornerMark, Context context) {
    if (context == null) {
      return;
    }
    if (cornerMark == 1 && OtaStrategy.isLowStorageStrategyAllowed(context)) {
      Logger.debug(
          "CommonUtil", "setCornerMark not show, big version upgrade and not has enough space");
      int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
      if (state >= 1 && state < 6) {
        OtaReporter.reportLowStorageStrategy(1, context);
      } else if (state >= 6) {
        OtaReporter.reportLowStorageStrategy(6, context);
      }
      cornerMark = 0;
    }
    Logger.debug("CommonUtil", "LauncherCornerMark: " + cornerMark);
    // 发送广播
    Intent intent = new Intent("oplus.intent.action.settings.OTA_CORNER_MARK_CHANGED");
    intent.setPackage("com.android.settings");
    Logger.debug("CommonUtil", "send broadcast to settings to change launcher cornermark");
    try {
      Settings.System.putInt(
          context.getContentResolver(), "oplus_custom_ota_dot_on_launcher", cornerMark);
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get oplus_custom_ota_dot_on_launcher"), "CommonUtil");
    }
    context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
  }

  /**
   * 获取CDN供应商方法
   *
   * @param location 下载包的链接地址
   * @return String
   */
  public static String getCdnVendor(String location) {
    String thirdPartCDN = "";
    if (TextUtils.isEmpty(location)) {
      return "";
    }
    try {
      URL url = new URL(location);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        thirdPartCDN = conn.getHeaderField("X-IP-Source");
        DefaultPrefStore.getInstance().writeValue("cdn_header_field", thirdPartCDN);
        Logger.debug("CommonUtil", "getCDNVender_headerField:" + thirdPartCDN);
      }
    } catch (Exception e) {
      StringBuildHelper.logException(e, new StringBuilder("getCDNVender"), "CommonUtil");
    }
    return thirdPartCDN;
  }

  /**
   * 判断verify状态
   *
   * @return true if verify status is good.
   */
  public static boolean isVerityNotEnforced() {
    final String VERITY_ENFORCING = "enforcing";
    final String VERITY_STATE = "ro.boot.veritymode";
    final String VERITY_DEVICE_STATE = "ro.boot.vbmeta.device_state";
    final String DEFAULT = "";
    final String VERITY_EIO = "eio";
    final String VERITY_LOCKED = "locked";
    String verityMode = SystemProperties.get(VERITY_STATE, DEFAULT);
    String deviceState = SystemProperties.get(VERITY_DEVICE_STATE, DEFAULT);
    Logger.debug("CommonUtil", "verity state=" + verityMode + " device state=" + deviceState);
    return !VERITY_ENFORCING.equals(verityMode)
        && !(VERITY_EIO.equals(verityMode) && VERITY_LOCKED.equals(deviceState));
  }

  /* 判断是否到达指定的夜间安装时间,到达后设置闹钟,安装更新  */
  public static void setNightInstallAlarm(Context context) {
    int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    LogMessageBuilder.logInt("current state = ", state, "CommonUtil");
    if (!AppConstants.downloadedStates.contains(state)) {
      Logger.verbose(
          "The new version has not been downloaded successfully, no need to set night install alarm!");
      return;
    }
    // The condition works out to "no SIM PIN, or the notice flag is set". A PIN without the flag
    // falls through to the ordinary night-install check.
    if (isMaintenanceSpace()) {
      if (!OtaStrategy.hasSimPin(context)
          || (OtaStrategy.hasSimPin(context) && OtaStrategy.isNoticeFlagSet())) {
        DefaultPrefStore.getInstance().writeValue("install_entry", "silence_update");
        Logger.debug("CommonUtil", "silence update, set alarm");
        OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "data_network_auto_install_entry");
        return;
      }
      Logger.debug("CommonUtil", "silence update ,can not update under pinLock!");
    }
    if (OtaStrategy.isAtNightUpdateAllowed(context)) {
      OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "at_night_install_entry");
    }
  }

  /**
   * Returns the card height in dp. For the five-card layout, SMALL and non-tablet MEDIUM screens
   * get 343 and everything else gets 503. Otherwise the height is whatever the window leaves after
   * the header and the bottom bar, capped at 503.
   */
  public static int getCardViewHeight(
      Activity context, ScreenUtil.ScreenType screenType, boolean is5Card) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int height = pxToDp(wm.getCurrentWindowMetrics().getBounds().height(), context);
    int cardHeight = 503;
    if (is5Card) {
      switch (screenType) {
        case MEDIUM:
          if (DeviceInfo.isTabletDevice()) {
            break;
          }
          cardHeight = 343;
          break;
        case SMALL:
          cardHeight = 343;
          break;
        default:
          break;
      }
    } else {
      int taskbar =
          Settings.System.getInt(context.getContentResolver(), "enable_launcher_taskbar", -1);
      int navigationHeight = getNavigationBarHeightDp(context);
      // With the launcher taskbar on and the device not folded shut, 262 dp is reserved. Otherwise
      // 218 dp plus the navigation bar is reserved. An 800 dp window with a 24 dp bar leaves 558,
      // capped to 503. A 700 dp window leaves 458.
      if (taskbar == 1 && !DeviceInfo.isFoldingModeClose(context)) {
        height -= 262;
      } else {
        height -= 218;
        height -= navigationHeight;
      }
      // A very short window can make this negative, and that value is returned as it is.
      if (height <= 503) {
        cardHeight = height;
      }
    }
    LogMessageBuilder.logInt("getCardViewHeight ", cardHeight, "CommonUtil");
    return cardHeight;
  }

  /**
   * get the switch value for the gota function
   *
   * @return the switch value(true or false)
   */
  public static boolean isGotaSwitchOn() {
    boolean value = SystemProperties.getBoolean("ro.oplus.gota.switch", false);
    LogMessageBuilder.logBoolean("the gota switch value is : ", value, "CommonUtil");
    return value || ServerConfig.useGota;
  }

  /**
   * For one brand value in country CN, stores "last__target__realTarget__millis" with spaces
   * removed in a global setting when the leading version part changes. For example 13.1 moving to
   * 14.0 at time 123 gives "13.1__14.0__14.0__123".
   */
  public static void saveOsUpgradeRecord(Context context) {
    if (!"oppo".equalsIgnoreCase(DeviceInfo.getBrand())) {
      return;
    }
    if (!"CN".equals(DeviceInfo.getCountryCode())) {
      return;
    }
    String lastOSVersion =
        DefaultPrefStore.getInstance().readValue("old_colorosVersion", getRomVersion());
    String currentOSVersion =
        DefaultPrefStore.getInstance().readValue("new_colorosVersion", lastOSVersion);
    String currentRealOSVersion =
        DefaultPrefStore.getInstance().readValue("realOsVersion", lastOSVersion);
    Logger.debug(
        "CommonUtil",
        "lastOSVersion: "
            + lastOSVersion
            + " currentOSVersion: "
            + currentOSVersion
            + "currentRealOSVersion :"
            + currentRealOSVersion);
    if (!isMajorVersionChanged(currentRealOSVersion, lastOSVersion)) {
      Logger.debug("CommonUtil", "It's not os version cross update, no need to set record.");
      return;
    }
    long time = System.currentTimeMillis();
    ArrayList<String> list = new ArrayList<>();
    list.add(lastOSVersion);
    list.add(currentOSVersion);
    list.add(currentRealOSVersion);
    list.add(String.valueOf(time));
    String record = String.join("__", list).replace(" ", "");
    Logger.debug("CommonUtil", "setOSUpgradeInfoToOperationManual osUpgradeRecord: " + record);
    Settings.Global.putString(context.getContentResolver(), "os_upgrade_record", record);
  }

  /**
   * Left margin in dp that centers the card. With an 840 dp window and a 600 dp content width,
   * MEDIUM gives ceil(120) = 120 and LARGE adds 60 for 180. Every other type uses a fixed 24.
   */
  public static int getCardViewMarginLeft(Activity context, ScreenUtil.ScreenType screenType) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int width = pxToDp(wm.getCurrentWindowMetrics().getBounds().width(), context);
    int cardWidthDp = ScreenUtil.getContentWidth(context);
    int marginLeftDp;
    switch (screenType) {
      case LARGE:
        marginLeftDp = (int) Math.ceil((width - cardWidthDp) / 2.0 + 60);
        break;
      case MEDIUM:
        marginLeftDp = (int) Math.ceil((width - cardWidthDp) / 2.0);
        break;
      default:
        marginLeftDp = 24;
        break;
    }
    LogMessageBuilder.logInt("getCardViewMarginLeft ", marginLeftDp, "CommonUtil");
    return marginLeftDp;
  }

  public static boolean supportsLolGame() {
    return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.game.lol_support");
  }

  /**
   * checkMode有概率改变了persist.sys.ota.checkmode,做下纠正
   *
   * @param context context
   */
  public static void resetOtaCheckMode(Context context) {
    int checkMode =
        Settings.Global.getInt(context.getContentResolver(), "persist.sys.ota.checkmode", 0);
    LogMessageBuilder.logInt("getOtaCheckMode checkMode: ", checkMode, "CommonUtil");
    if (checkMode == 2 || checkMode == 1) {
      Logger.debug("CommonUtil", "set checkMode from " + checkMode + " to 0");
      Settings.Global.putInt(context.getContentResolver(), "persist.sys.ota.checkmode", 0);
    }
  }

  /**
   * Card width in dp. LARGE uses a fixed 312, MEDIUM the content width, and anything else the
   * window minus 48. A 360 dp phone gets 312, which leaves the 24 dp margin getCardViewMarginLeft
   * gives on each side.
   */
  public static int getCardViewWidth(Activity context, ScreenUtil.ScreenType screenType) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int widthDp = pxToDp(wm.getCurrentWindowMetrics().getBounds().width(), context);
    int width;
    switch (screenType) {
      case LARGE:
        width = 312;
        break;
      case MEDIUM:
        width = ScreenUtil.getContentWidth(context);
        break;
      default:
        width = widthDp - 48;
        break;
    }
    Logger.debug(
        "CommonUtil",
        "getCardViewWidth screenType:" + screenType + " cardViewWidth:" + width + " widthDp:" + widthDp);
    return width;
  }

  /**
   * Compares the patch strings as text, which matches date order only for fixed-width strings such
   * as four-digit year, month and day. An empty value on either side is accepted.
   */
  public static boolean isSecurityPatchAcceptable(String detectedPatch, String currentPatch) {
    if (!TextUtils.isEmpty(detectedPatch)
        && !TextUtils.isEmpty(currentPatch)
        && detectedPatch.compareTo(currentPatch) < 0) {
      Logger.debug(
          "CommonUtil",
          "A version with a lower Security patch is detected. detectedSecurityVersion = "
              + detectedPatch
              + ", currentSecurityPatchVersion ="
              + currentPatch);
      return false;
    }
    return true;
  }

  /**
   * Writes 1 or 0 to the detected-status setting. Only a detection also stamps the download-notify
   * time and the starting-line time. Clearing leaves both timestamps as they were.
   */
  public static void setOtaDetectedStatus(Context context, boolean isDetected) {
    Logger.debug("CommonUtil", "setOtaDetectedStatus = " + isDetected);
    Settings.Secure.putInt(
        context.getContentResolver(), "com.oplus.ota.detected_status", isDetected ? 1 : 0);
    if (isDetected) {
      long startTime = System.currentTimeMillis();
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Logger.debug(
          "CommonUtil", "setOtaDetectedStatus ,startTime = " + formatter.format(startTime));
      DefaultPrefStore.getInstance().putLong2("key_last_show_download_notify_time", startTime);
      saveStartingLineTime(context, startTime);
    }
  }

  // 获取组件的名称及对应版本号
  public static String getComponentVersionsJson() {
    String[] componentNames = DeviceInfo.getComponentNames().split(",");
    int compSize = componentNames.length;
    Logger.debug("CommonUtil", "components num: " + compSize);
    JSONArray componentVersions = new JSONArray();
    for (int i = 0; i < compSize; i++) {
      JSONObject component = new JSONObject();
      String componentName = componentNames[i];
      if (!TextUtils.isEmpty(componentName)) {
        Logger.debug("CommonUtil", "componentName: " + componentName);
        // The image version property is tried first. When it is empty, the manifest property is
        // used; that may also be empty, and the entry is still added.
        String componentVersion =
            SystemProperties.get("ro.oplus.image." + componentName + ".version");
        if (ServerConfig.printLog) {
          StringBuildHelper.logDebugTwoStrings("componentVersion: ", componentVersion, "CommonUtil");
        }
        if (TextUtils.isEmpty(componentVersion)) {
          componentVersion = SystemProperties.get("ro.oplus.version." + componentName);
          StringBuildHelper.logDebugTwoStrings(
              "have no image version, manifest componentVersion: ", componentVersion, "CommonUtil");
        }
        // Only the name is changed; the version was already read under the original name "base".
        if (componentName.equalsIgnoreCase("base")) {
          componentName = "system_vendor";
        }
        try {
          component.put("componentName", componentName);
          component.put("componentVersion", componentVersion);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        componentVersions.put(component);
      }
    }
    if (componentVersions.length() > 0) {
      return componentVersions.toString();
    }
    return "";
  }

  /**
   * Compares the target and current OS versions up to one character after the first dot. "V13.1.0"
   * becomes "V13.1", so 13.0 and 13.1 differ, while 13.1.0 and 13.1.2 do not. A string ending in
   * its first dot, such as "13.", is compared whole. 46 is the character code of '.'.
   */
  public static boolean isColorOsCrossUpdate(Context context) {
    if (context == null) {
      return false;
    }
    String dbNewColorOS = DefaultPrefStore.getInstance().getString("realOsVersion");
    String localOS =
        DefaultPrefStore.getInstance().readValue("old_colorosVersion", getRomVersion());
    Logger.debug("CommonUtil", "dbNewOS = " + dbNewColorOS + " localOS = " + localOS);
    if (TextUtils.isEmpty(dbNewColorOS) || TextUtils.isEmpty(localOS)) {
      // 如果新版本或当前版本信息为空则不存在跨大版本升级情况
      return false;
    }
    dbNewColorOS = dbNewColorOS.replace(" ", "");
    String dbNewMajorColorOS =
        dbNewColorOS.contains(".") && ((dbNewColorOS.indexOf(46) + 2) < (dbNewColorOS.length() + 1))
            ? dbNewColorOS.substring(0, (dbNewColorOS.indexOf(46) + 2))
            : dbNewColorOS;
    localOS = localOS.replace(" ", "");
    String localMajorOS =
        localOS.contains(".") && ((localOS.indexOf(46) + 2) < (localOS.length() + 1))
            ? localOS.substring(0, (localOS.indexOf(46) + 2))
            : localOS;
    return !dbNewMajorColorOS.equalsIgnoreCase(localMajorOS);
  }

  /**
   * Joins the display version with the current sota version and stores the result in a persist
   * property. Property writes need system privileges, and a failed write is only logged.
   */
  public static void updateOtaDisplayVersion() {
    Logger.debug("CommonUtil", "setOtaDisplayVersion");
    try {
      String ota_ver_curr = SystemProperties.get("persist.sys.oplus.sota_ver_curr", "");
      SystemProperties.set(
          "persist.sys.oplus.ota_ver_display",
          ShelfOtaUtils.combineOtaVersion(getDisplayVersion(), ota_ver_curr));
    } catch (Exception e) {
      Logger.errorWithThrowable("CommonUtil", "set prop failed: " + e.getMessage(), e);
    }
  }

  /**
   * Maps the server's region mark to a fixed code. A null mark and any code not listed give -1.
   */
  public static int getRegionCode() {
    if (ServerConfig.feedbackActivityRegionMark == null) {
      return -1;
    }
    switch (ServerConfig.feedbackActivityRegionMark) {
      case "CN":
        return 0;
      case "FR":
        return 4;
      case "IN":
        return 1;
      case "SG":
        return 3;
      case "VN":
        return 2;
      default:
        return -1;
    }
  }

  /**
   * Unlike isGotaSwitchOn, this reads only the server setting and ignores the device property.
   */
  public static boolean isOtaFeatureEnabled() {
    return ServerConfig.useGota;
  }

  /**
   * Writes the downloaded-status setting. For state 1 it also stamps the install-dialog time and
   * the starting-line time. Any other state leaves the timestamps unchanged.
   */
  public static void setOtaDownloadedStatus(int state, Context context) {
    Logger.debug("CommonUtil", "setOtaDownloadedStatus = " + state);
    ContentResolver resolver = context.getContentResolver();
    try {
      Settings.System.putInt(resolver, "com.oplus.ota.downloaded_status", state);
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get SETTINGS_OTA_DOWNLOADED_STATUS "), "CommonUtil");
    }
    if (state == 1) {
      long startTime = System.currentTimeMillis();
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Logger.debug(
          "CommonUtil", "setOtaDownloadedStatus ,startTime = " + formatter.format(startTime));
      DefaultPrefStore.getInstance().putLong2("key_last_show_install_dialog_time", startTime);
      saveStartingLineTime(context, startTime);
    }
  }

  /**
   * Formats a size for display, with one space before the unit in LTR layouts and none in RTL.
   * Values of 1000 or more of a unit but below the next unit are shown in that next unit. For
   * example 1,040,000 bytes gives "1 MB", 1,060,000,000 gives "0.98 GB" and 1,500,000 gives "1.43
   * MB". KB values have no decimals.
   */
  public static String formatSize(Context context, long size) {
    boolean isNotRtl = !isRtlLayout(context);
    try {
      new DecimalFormat("0.00");
      DecimalFormat df;
      String sizeStr;
      if (size >= 1073741824L) {
        if (size >= 1073741824000L && size < 1099511627776L) {
          sizeStr = "0.98" + (isNotRtl ? " " : "") + "TB";
        } else {
          df = new DecimalFormat("0.00");
          // Float division keeps about seven significant digits, which is enough for two decimals
          // on update sizes. The number format follows the default locale, so the decimal mark may
          // be a comma.
          sizeStr = df.format(size / 1.0737418E09F) + (isNotRtl ? " " : "") + "GB";
        }
      } else if (size >= 1048576L) {
        if (size >= 1048576000L && size < 1073741824L) {
          sizeStr = "0.98" + (isNotRtl ? " " : "") + "GB";
        } else {
          df = new DecimalFormat("0.00");
          sizeStr = df.format(size / 1.048576E06F) + (isNotRtl ? " " : "") + "MB";
        }
      } else if (size >= 1024L) {
        if (size >= 1024000L && size < 1048576L) {
          sizeStr = "1" + (isNotRtl ? " " : "") + "MB";
        } else {
          df = new DecimalFormat("0");
          sizeStr = df.format(size / 1024.0F) + (isNotRtl ? " " : "") + "KB";
        }
      } else {
        if (size >= 1000L && size < 1024L) {
          sizeStr = "1" + (isNotRtl ? " " : "") + "KB";
        } else {
          sizeStr = size + (isNotRtl ? " " : "") + "B";
        }
      }
      return sizeStr;
    } catch (Exception localException) {
      // Any formatting failure shows a zero size, still honoring the RTL spacing rule.
      return StringBuildHelper.appendTwoStrings(
          new StringBuilder("0"), isNotRtl ? " " : "", "B");
    }
  }

  /**
   * 获取当前用户ID判断处于维保空间
   *
   * @return true:maintenance_space, false: !maintenance_space
   */
  public static boolean isMaintenanceSpace() {
    // The maintenance space is recognized only by the current foreground user id being equal to
    // the fixed id tested here.
    final boolean isMS = ActivityManager.getCurrentUser() == 888;
    LogMessageBuilder.logBoolean("isMaintenanceSpace: ", isMS, "CommonUtil");
    return isMS;
  }

  /**
   * Stores "version:type" only when the type parses as an integer from 1 to 19. Non-numeric text
   * throws NumberFormatException, which the RuntimeException catch logs. An empty argument returns
   * before parsing.
   */
  public static void setRecruitVersionType(String newVersion, String recruitType) {
    Logger.debug("CommonUtil", "setRecruitVersionType recruitType = " + recruitType);
    if (recruitType.isEmpty() || newVersion.isEmpty()) {
      Logger.debug("CommonUtil", "setRecruitVersionType param is null, so do nothing");
      return;
    }
    try {
      int type = Integer.parseInt(recruitType);
      if (type > 0 && type < 20) {
        DeviceInfo.setRecruitType(newVersion + ":" + recruitType);
      } else {
        Logger.warning("CommonUtil", "recruitType is illegal!!!");
      }
    } catch (RuntimeException e) {
      Logger.error("CommonUtil", "setRecruitVersionType RuntimeException error = " + e);
    }
  }

  /**
   * 通过一个Uri得到请求的文件名
   *
   * @param context 上下文
   * @param uri uri
   * @return 文件名
   */
  public static String getFileNameFromUri(Context context, Uri uri) {
    String realFileName = "";
    if (context == null || uri == null) {
      return realFileName;
    }
    Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
    if (returnCursor != null) {
      try {
        if (returnCursor.moveToFirst()) {
          int nameIndex = returnCursor.getColumnIndex("_display_name");
          if (nameIndex >= 0) {
            realFileName = returnCursor.getString(nameIndex);
          }
          Logger.debug("CommonUtil", "realFileName = " + realFileName);
        }
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        Logger.debug("CommonUtil", "get file name from uri failed!");
      } finally {
        returnCursor.close();
      }
    }
    return realFileName;
  }

  /**
   * An empty entry returns false before the set is queried.
   */
  public static boolean isManualDownloadType(String updateEntry) {
    if (TextUtils.isEmpty(updateEntry)) {
      return false;
    }
    boolean isDownloadType = AppConstants.manualDownloadTypes.contains(updateEntry);
    LogMessageBuilder.logBoolean("isManualDownloadType = ", isDownloadType, "CommonUtil");
    return isDownloadType;
  }

  /**
   * Publishes the settings-page card. Two brand values select the second title string and a
   * different tag, and every other brand gets the first. Send failures are logged, not thrown.
   */
  public static void setSettingCard(Context context) {
    if (context == null) {
      return;
    }
    String brand = DeviceInfo.getBrand();
    Logger.debug("CommonUtil", "setSettingCard: brand is " + brand);
    int cardType;
    // The brand test ignores case, so any capitalization of either brand value selects card type
    // 1.
    if (!"oppo".equalsIgnoreCase(brand) && !"oneplus".equalsIgnoreCase(brand)) {
      cardType = 0;
    } else {
      cardType = 1;
    }
    SettingCardHelper.Builder cardBuilder = new SettingCardHelper.Builder();
    cardBuilder.setTitle(
        context.getResources().getString(cardType != 0 ? 2131755101 : 2131755100));
    cardBuilder.setTag(cardType != 0 ? "card_title_coloros" : "card_title");
    cardBuilder.setAppName(context.getResources().getString(R.string.app_name));
    cardBuilder.setVisible();
    cardBuilder.setClickable();
    cardBuilder.setDismissible();
    cardBuilder.setPersistent();
    cardBuilder.setHighlighted();
    try {
      SettingCardSender.sendCard(context, cardBuilder.build());
      Logger.debug("CommonUtil", "setSettingCard success");
    } catch (Exception e) {
      Logger.debug("CommonUtil", "sendMessage Exception " + e.toString());
    }
  }

  public static String getHealthCheckUrl() {
    return StringBuildHelper.appendTwoStrings(
        new StringBuilder(), ServerConfig.baseUrl, "/health/check");
  }

  /**
   * decide to use which way to update the new version
   *
   * @param downloadScene downloadScene
   * @return true is this ways of downloading should use manual update
   */
  public static boolean isManualInstallType(String downloadScene) {
    if (TextUtils.isEmpty(downloadScene)) {
      return false;
    }
    boolean isUpdateType = AppConstants.manualInstallTypes.contains(downloadScene);
    LogMessageBuilder.logBoolean("isManualInstallType = ", isUpdateType, "CommonUtil");
    return isUpdateType;
  }

  /**
   * Writes the version text shown on the settings page: the stored label, plus " | size" when the
   * package is downloaded, for example "label | 1.43 GB". The size comes from the database total,
   * formatted by formatSize.
   */
  public static void updateVersionInfo(Context context, boolean isDownloaded) {
    if (context == null) {
      return;
    }
    String versionInfo = DefaultPrefStore.getInstance().getString("new_version_type");
    // An empty label is rebuilt once and read again, so the text is never written from an empty
    // store value that saveNewVersionType could supply.
    if (versionInfo.isEmpty()) {
      saveNewVersionType(context);
      versionInfo = DefaultPrefStore.getInstance().getString("new_version_type");
    }
    if (isDownloaded) {
      versionInfo =
          versionInfo + " | " + formatSize(context, DbHelper.getInstance().getTotalSize());
    }
    StringBuildHelper.logDebugTwoStrings("versionInfo\uff1a ", versionInfo, "CommonUtil");
    try {
      Settings.System.putString(
          context.getContentResolver(), "oplus_custom_ota_version_info", versionInfo);
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get oplus_custom_ota_version_info"), "CommonUtil");
    }
  }

  /**
   * Starts from the default locale tag and replaces it with the system's mapped-language string
   * when that resource exists. A null context or a lookup failure keeps the locale tag.
   */
  public static String getLanguageTag(Context context) {
    String tag = getSystemLanguageTag();
    if (context == null) {
      StringBuildHelper.logDebugTwoStrings("context is null, get language tag: ", tag, "CommonUtil");
      return tag;
    }
    try {
      int mappingRes =
          context.getResources().getIdentifier("language_values_exam", "string", "oplus");
      // getIdentifier returns 0 when the resource is absent, so the mapping is used only when a
      // real id is found.
      if (mappingRes != -1 && mappingRes != 0) {
        // support language map feature so get mapping language.
        tag = context.getResources().getString(mappingRes);
      } else {
        Logger.error("CommonUtil", "Do not support mapping-language interface");
      }
    } catch (Exception e) {
      Logger.error("CommonUtil", "get language tag: exception: " + e.toString());
    }
    StringBuildHelper.logDebugTwoStrings("get language tag: ", tag, "CommonUtil");
    return tag;
  }

  /**
   * Only the two named delay entries match. A null entry returns false.
   */
  public static boolean isDelayInstallType(String updateEntry) {
    if (updateEntry == null) {
      return false;
    }
    return (updateEntry.equals("global_dialog_install_delay")
        || updateEntry.equals("notification_install_tonight"));
  }

  /**
   * Each call adds another global layout listener, so the progress indicator is sized again on
   * every layout pass. Nothing is added when either view is missing.
   */
  public static void setupProgressLayoutListener(EntryActivity activity, View view) {
    TextView textIndicator = (TextView) view.findViewById(R.id.loading_text);
    COUICompProgressIndicator progressIndicator =
        (COUICompProgressIndicator) view.findViewById(R.id.loading_text_progress);
    if (progressIndicator != null && textIndicator != null) {
      IndicatorLayoutListener layoutListener =
          new IndicatorLayoutListener(progressIndicator, activity, textIndicator);
      textIndicator.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
  }

  public static boolean getManualDownloadFlag() {
    boolean isManual =
        DefaultPrefStore.getInstance().getBooleanOrDefault("isManualDownload", false);
    LogMessageBuilder.logBoolean("getManualDownloadFlag = ", isManual, "CommonUtil");
    return isManual;
  }

  /**
   * 判断是否为漫游网络
   *
   * @return true 表示是漫游网络
   */
  public static boolean isRoamingNetwork(Context context) {
    if (context == null) {
      return false;
    }
    if (!ServerConfig.allowDownloadUnderRoaming) {
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager.isNetworkRoaming();
    }
    return false;
  }

  /** invoke com.oplus.ota upgrade code 10, 11 or 12 */
  public static void checkOtaRecommend(Context context, int type, boolean hasUpdate) {
    new Thread(
            () -> {
              ApplicationInfo applicationInfo;
              // judge whether operationmanual has added e-manual apk
              try {
                applicationInfo =
                    context
                        .getPackageManager()
                        .getApplicationInfo(
                            "com.coloros.operationManual", PackageManager.GET_META_DATA);
              } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                Logger.debug(
                    "CommonUtil", "MetaData  Package not found: com.coloros.operationManual");
                return;
              }
              if (applicationInfo == null) {
                Logger.debug("CommonUtil", "otaType" + type + "applicationinfo is null , return");
                return;
              }
              Bundle metaData = applicationInfo.metaData;
              if (metaData == null) {
                Logger.debug("CommonUtil", "otaType" + type + " metaData is null , return");
                return;
              }
              boolean supportOtaRecommend = metaData.getBoolean("support_ota_recommend", false);
              Logger.debug("CommonUtil", "support_ota_recommend : " + supportOtaRecommend);
              if (!supportOtaRecommend) {
                return;
              }
              // judge whether fota or sota
              if (type == 0) {
                if (hasUpdate) {
                  Logger.debug("CommonUtil", "Ota Recommend in fota 12");
                  sendUpgradeCardEvent(12, context);
                  return;
                }
                Logger.debug("CommonUtil", "Ota Recommend in fota 10");
                sendUpgradeCardEvent(10, context);
              } else if (type == 1) {
                Logger.debug("CommonUtil", "Ota Recommend in sota 11");
                sendUpgradeCardEvent(11, context);
              }
            })
        .start();
  }

  /**
   * 获取任务栏实时高度，任务栏开启且非折叠合态时返回任务栏高度，否则返回navigation bar的高度
   *
   * @param activity 上下文对象
   * @return 任务栏高度
   */
  public static int getTaskbarHeight(Context activity) {
    int taskbarOnOff =
        Settings.System.getInt(activity.getContentResolver(), "enable_launcher_taskbar", -1);
    int navigationHeight = getNavigationBarHeightDp(activity);
    Logger.debug(
        "CommonUtil",
        "isFoldingModeClose = "
            + DeviceInfo.isFoldingModeClose(activity)
            + " ,taskbar="
            + taskbarOnOff);
    if (taskbarOnOff == 1 && !DeviceInfo.isFoldingModeClose(activity)) {
      return 44;
    }
    return navigationHeight;
  }

  /**
   * Unlike isColorOsCrossUpdate, this compares only the text before the first dot, so 13.0 to 13.1
   * does not count as a cross update.
   */
  public static boolean isOsVersionCrossUpdate(Context context) {
    if (context == null) {
      return false;
    }
    return isMajorVersionChanged(
        DefaultPrefStore.getInstance().getString("realOsVersion"), getRomVersion());
  }

  /**
   * send upgrade card id to demo app
   *
   * @param packageName packageName
   * @param cardId cardId
   * @param upgradeCardType upgradeCardType
   */
  public static void reportUpgradeCardData(
      Context context, String packageName, int upgradeCardType, int cardId) {
    if (!CrossUpgradeChecker.isCrossUpgradeEnabled()) {
      Logger.debug("CommonUtil", "The conditions for triggering Upgrade Card are not met.");
      return;
    }
    Logger.debug(
        "CommonUtil",
        StringBuildHelper.buildWithInts(
                "setUpgradeCardData cardID = ", cardId, " ,cardType = ", upgradeCardType, " ,cardTag = ")
            .append(packageName)
            .toString());
    if (upgradeCardType == 0) {
      sendUpgradeCardEvent(cardId, context);
    } else if (1 == upgradeCardType) {
      try {
        OperationManualHelper.INSTANCE.sendTag(context, packageName);
      } catch (Exception e) {
        Logger.error("CommonUtil", "sendUpgradeCardEvent Exception: " + e);
      }
    }
    ArrayMap<String, String> infoMap = new ArrayMap<>();
    infoMap.put("card_id", String.valueOf(cardId));
    infoMap.put("card_type", String.valueOf(upgradeCardType));
    StringBuildHelper.logArrayMap(
        infoMap, new StringBuilder("report sendUpgradeCardInfoFeedback: "), "DcsUtil");
    StatisticsReporter.report(context, "ota_report", "upgrade_card_msg", infoMap);
  }

  /**
   * Bottom inset in dp: 44 for an unfolded taskbar. 0 when navigation_mode is 2 and the hide-bar
   * prevention setting is on, so nothing is reserved for the hidden bar. Otherwise the navigation
   * bar height.
   */
  public static int getBottomSpace(Activity context) {
    if (Settings.System.getInt(context.getContentResolver(), "enable_launcher_taskbar", -1) == 1
        && !DeviceInfo.isFoldingModeClose(context)) {
      return 44;
    }
    int navigationMode =
        Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", -1);
    int gestureMode =
        Settings.Secure.getInt(
            context.getContentResolver(), "gesture_side_hide_bar_prevention_enable", -1);
    if (navigationMode == 2 && gestureMode == 1) {
      return 0;
    }
    return getNavigationBarHeightDp(context);
  }

  /**
   * Compares only the text before the first dot, after removing spaces and ignoring case. "V13.1"
   * and "V14.0" give "V13" and "V14", so it returns true. "13" and "13.0" both give "13", so it
   * returns false. An empty value on either side returns false.
   */
  public static boolean isMajorVersionChanged(String detectVersion, String currentVersion) {
    if (TextUtils.isEmpty(detectVersion) || TextUtils.isEmpty(currentVersion)) {
      return false;
    }
    detectVersion = detectVersion.replace(" ", "");
    String detectMajorDisplayVersion =
        detectVersion.contains(".")
            ? detectVersion.substring(0, detectVersion.indexOf(46))
            : detectVersion;
    currentVersion = currentVersion.replace(" ", "");
    String currentMajorDisplayVersion =
        currentVersion.contains(".")
            ? currentVersion.substring(0, currentVersion.indexOf(46))
            : currentVersion;
    return !detectMajorDisplayVersion.equalsIgnoreCase(currentMajorDisplayVersion);
  }

  /**
   * send Broadcast to GMS
   *
   * @param context context
   */
  public static void sendGoogleUpgradeInvite(Context context) {
    Logger.error("CommonUtil", "showUpgradeInviteNotification");
    NotificationHelper.getInstance(context).notifyInstallForUpgradeInvite();
    String currentCountryCode = DeviceInfo.getCountryCode();
    if (TextUtils.isEmpty(currentCountryCode) || "CN".equals(currentCountryCode)) {
      return;
    }
    if (!isBigVersionUpdate(context)) {
      Logger.error(
          "CommonUtil", "It is not android version cross update, no need to sendBroadcast");
      return;
    }
    String realAndroidVersion = DefaultPrefStore.getInstance().getString("realAndroidVersion");
    if (TextUtils.isEmpty(realAndroidVersion)) {
      return;
    }
    Matcher m = Pattern.compile("\\d+").matcher(realAndroidVersion);
    if (!m.find()) {
      Logger.error(
          "CommonUtil",
          "targetAndroidVersionValue matcher error, no need to sendBroadcast. matcher: " + m);
      return;
    }
    String targetAndroidVersionValue = m.group();
    if (TextUtils.isEmpty(targetAndroidVersionValue)) {
      return;
    }
    try {
      int targetAndroidVersion = Integer.parseInt(targetAndroidVersionValue);
      Logger.error(
          "CommonUtil", "sendBroadcastToGoogleUpgradeInvite, targetAndroidVersion" + targetAndroidVersion);
      Intent intent =
          new Intent("com.google.android.gms.growth.upgradeparty.upgradeinvite.ACTION_SYSTEM_UPDATE");
      intent.setPackage("com.google.android.gms");
      intent.putExtra(
          "com.google.android.gms.growth.upgradeparty.upgradeinvite.EXTRA_PENDING_ANDROID_OS_VERSION_NUMBER",
          targetAndroidVersion);
      // Only receivers holding the RECOVERY permission get this broadcast.
      context.sendBroadcast(intent, "android.permission.RECOVERY");
    } catch (NumberFormatException error) {
      Logger.error("CommonUtil", "targetAndroidVersionValue parse error" + error.toString());
    }
  }

  /** Navigation bar height in dp. */
  public static int getNavigationBarHeightDp(Context context) {
    int resourceId =
        context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    return pxToDp(
        resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0, context);
  }

  /**
   * 比较两个版本号
   *
   * @param versionNew 版本号1
   * @param version 版本号2
   * @return 任一为空返回-1; 相同返回1; 第一段不同返回4; 第二段不同返回3; 第三段不同返回2; 其余返回1
   */
  public static int compareVersion(final String versionNew, final String version) {
    String[] verStrGap = new String[] {"0", "0", "0"};
    String[] verStrGapOld = new String[] {"0", "0", "0"};

    if (TextUtils.isEmpty(versionNew) || TextUtils.isEmpty(version)) {
      return -1;
    }

    String versionNewTemp = versionNew.replace(" ", "");
    String[] verStrNew = versionNewTemp.split("\\.");

    String versionTemp = version.replace(" ", "");
    String[] verStr = versionTemp.split("\\.");

    // Equal strings after removing spaces and ignoring case return 1 early, before the parts are
    // split and padded.
    if (versionNewTemp.equalsIgnoreCase(versionTemp)) {
      return 1;
    }

    int i;
    for (i = 0; i < verStrNew.length && i < verStrGap.length; i++) {
      verStrGap[i] = verStrNew[i];
    }
    for (i = 0; i < verStr.length && i < verStrGapOld.length; i++) {
      verStrGapOld[i] = verStr[i];
    }
    if (!(verStrGap[0]).equals(verStrGapOld[0])) {
      return 4;
    } else if (!(verStrGap[1]).equals(verStrGapOld[1])) {
      return 3;
    } else if (!(verStrGap[2]).equals(verStrGapOld[2])) {
      return 2;
    }
    return 1;
  }

  /**
   * Waits 200 ms. An interrupt ends the wait early and is logged.
   */
  public static void sleepBriefly() {
    try {
      Thread.sleep(200L);
    } catch (Exception e) {
      StringBuildHelper.logException(e, new StringBuilder("Exception: "), "CommonUtil");
    }
  }

  /**
   * Returns the server's Date header in epoch milliseconds with a 2-second connect timeout.
   * URLConnection.getDate returns 0 when the header is missing, which is the same value returned
   * on any failure. This blocks on the network.
   */
  public static long getNetTime(String str) {
    final int netTimeoutVal = 2000;
    try {
      URL url = new URL(str);
      URLConnection uc = url.openConnection();
      uc.setConnectTimeout(netTimeoutVal);
      uc.connect();
      long netTime = uc.getDate();
      Logger.debug("CommonUtil", "netTime :" + netTime);
      return netTime;
    } catch (Exception e) {
      Logger.debug("CommonUtil", "getNetTime exception:" + (e.getMessage()));
    }
    Logger.debug("CommonUtil", "netTime==0");
    return 0;
  }

  /**
   * The top activity's package is compared with the update app's own package. A lookup failure or
   * a null component gives "", which returns false.
   */
  public static boolean isOtaAppOnTop() {
    OplusActivityManager oplusACManager = new OplusActivityManager();
    ComponentName displayComponent = null;
    try {
      displayComponent = oplusACManager.getTopActivityComponentName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    String topPackageName = displayComponent != null ? displayComponent.getPackageName() : "";
    return "com.oplus.ota".equals(topPackageName != null ? topPackageName : "");
  }

  /**
   * Copies the stream into the file in 1 KB chunks until end of stream, truncating the file first.
   * The output stream is closed; the input stream is left open for the caller. An IOException is
   * logged, and the part already written stays on disk.
   */
  public static void streamToFile(File destFile, InputStream inputStream) {
    if (inputStream == null) {
      Logger.error("CommonUtil", "InputStream is null.");
      return;
    }
    byte[] buffer = new byte[1024];
    int bytesRead;
    try (FileOutputStream fos = new FileOutputStream(destFile)) {
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        fos.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      Logger.error("CommonUtil", "streamToFile IOException" + e);
    }
  }

  /**
   * Maps ConnectivityManager types: MOBILE (0) and the mobile subtypes 2 to 5 give 2, WIFI (1)
   * gives 1, WIMAX (6) gives 4, BLUETOOTH (7) gives 6, and any other type, such as ETHERNET, gives
   * 5. No network, or an unavailable one, gives 0.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null || !networkInfo.isAvailable()) {
      return 0;
    }
    switch (networkInfo.getType()) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
        return 2;
      case 1:
        return 1;
      case 6:
        return 4;
      case 7:
        return 6;
      default:
        return 5;
    }
  }

  public static boolean supportsPelGame() {
    return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.game.pel_support");
  }

  public static void clearAlphaVersion() {
    SystemProperties.set("persist.sys.feedback.alphaVersion", "unknow");
  }

  /**
   * Shows the raw build version, or "V1.0.0" when it is missing, with newlines turned into spaces
   * and the prefix chosen by getVersionWithPrefix. Local ROM builds get "_LOG" when the persist
   * log type is 5, or when it is 0 and the read-only log type is 5.
   */
  public static String getDisplayVersion() {
    String version = DeviceInfo.getRawVersion();
    String otaVersion =
        getVersionWithPrefix(
            (version == null || version.length() == 0 ? "V1.0.0" : version).replace("\n", " "));
    if (DeviceInfo.isLocalRomVersion()) {
      int persistLogType = DeviceInfo.getPersistLogType();
      if (persistLogType != 0) {
        if (persistLogType == 5) {
          Logger.debug("CommonUtil", "persist prop match add Log Suffix For local rom Version");
          otaVersion = otaVersion.concat("_LOG");
        }
      } else if (DeviceInfo.getRoLogType() == 5) {
        Logger.debug("CommonUtil", "ro prop match add Log Suffix For local rom Version");
        otaVersion = otaVersion.concat("_LOG");
      }
    }
    return otaVersion;
  }

  /**
   * Returns a BCP 47 tag such as "en-US", which getLanguageTag may later replace with the mapped
   * system value.
   */
  public static String getSystemLanguageTag() {
    return Locale.getDefault().toLanguageTag();
  }

  /**
   * 查询是否存在响应CLEAR_MAIN_ACTIVITY的Activity
   *
   * @param context 上下文
   * @return false:查询为空,true:已定义
   */
  public static boolean isClearMainActivityAvailable(Context context) {
    if (context == null) {
      return false;
    }
    Intent pkgIntent = new Intent();
    pkgIntent.setPackage(context.getString(2131755048));
    pkgIntent.setAction("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
    return context.getPackageManager().resolveActivity(pkgIntent, 0) != null;
  }

  /**
   * Produces the slash date from formatDate followed by a space and a 24-hour HH:mm:ss time, all
   * in the default time zone with English digits.
   */
  public static String formatDateTime(long millisecondTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millisecondTime);
    String versionDate = formatDate('/', cal);
    DateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    return StringBuildHelper.newBuilder(versionDate, " ")
        .append(sdf.format(cal.getTime()))
        .toString();
  }

  /**
   * Stores the boxed types listed in order. null becomes a null String entry. Any other type,
   * including Short and arrays, throws IllegalArgumentException, so callers must pass only these
   * types.
   */
  public static void putObjectToBundle(Bundle out, String key, Object value) {
    if (value == null) {
      out.putString(key, null);
    } else if (value instanceof Boolean) {
      out.putBoolean(key, (Boolean) value);
    } else if (value instanceof Integer) {
      out.putInt(key, (Integer) value);
    } else if (value instanceof Float) {
      out.putFloat(key, (Float) value);
    } else if (value instanceof Long) {
      out.putLong(key, (Long) value);
    } else if (value instanceof Double) {
      out.putDouble(key, (Double) value);
    } else if (value instanceof String) {
      out.putString(key, (String) value);
    } else {
      throw new IllegalArgumentException("Unsupported type " + String.valueOf(value.getClass()));
    }
  }

  /**
   * Lowercases, then removes the fixed OS prefix and all spaces, so a prefixed "13.1" becomes
   * "13.1". When the server hides subversions only the major part is kept, "13". Empty or null
   * input returns "".
   */
  public static String stripOsPrefix(String version) {
    if (TextUtils.isEmpty(version)) {
      return "";
    }
    String strippedVer = version.toLowerCase().replace("coloros", "").replace(" ", "");
    if (strippedVer.contains(".")) {
      String[] verSwapArr = strippedVer.split("\\.");
      if (verSwapArr != null && verSwapArr.length >= 2 && ServerConfig.hideSubversion) {
        strippedVer = verSwapArr[0];
      }
    }
    return strippedVer;
  }

  /**
   * Returns false when the package is missing or disabled. Otherwise it checks the long version
   * code against the expected code; for example a current 1050 beats an expected 999 because it
   * has more digits.
   */
  public static boolean isPackageVersionAtLeast(
      Context context, String packageName, String expectedVersionCode) {
    if (TextUtils.isEmpty(packageName) || context == null) {
      return false;
    }
    PackageManager manager = context.getPackageManager();
    try {
      PackageInfo info = manager.getPackageInfo(packageName, 0);
      ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);
      if (applicationInfo == null || !applicationInfo.enabled) {
        return false;
      }
      if (TextUtils.isEmpty(expectedVersionCode)) {
        return true;
      }
      String curVersionCode = String.valueOf(info.getLongVersionCode());
      Logger.error(
          "CommonUtil",
          "App curVersionCode: " + curVersionCode + "expectedVersionCode: " + expectedVersionCode);
      // The version codes are compared by digit count first, then as text, so the order is
      // numeric. An empty expected code accepts any enabled install.
      if (curVersionCode.length() != expectedVersionCode.length()) {
        return curVersionCode.length() > expectedVersionCode.length();
      }
      return curVersionCode.compareTo(expectedVersionCode) >= 0;
    } catch (final PackageManager.NameNotFoundException exception) {
      Logger.errorWithThrowable("CommonUtil", "App not installed: " + packageName, exception);
      return false;
    }
  }

  /**
   * Copies the activity id and title and sets the state to 5, the value saveRecruitStateFromStatus
   * uses for "in_trial". Missing keys become "" through optString. Text that is not valid JSON is
   * logged, and the empty object is returned.
   */
  public static JSONObject updateRecruitStateJson(String recruitInfo) {
    JSONObject recruitInfoState = new JSONObject();
    if (recruitInfo == null || recruitInfo.isEmpty()) {
      Logger.error("CommonUtil", "updateRecruitState recruitInfo is null!");
      return recruitInfoState;
    }
    try {
      JSONObject recruitInfoJson = new JSONObject(recruitInfo);
      recruitInfoState.put("recruitActivityID", recruitInfoJson.optString("recruitActivityID"));
      recruitInfoState.put("recruitTitle", recruitInfoJson.optString("recruitTitle"));
      recruitInfoState.put("recruitState", 5);
    } catch (JSONException e) {
      Logger.error("CommonUtil", "updateRecruitState JSONException : " + e.getMessage());
    } catch (NullPointerException e) {
      Logger.error("CommonUtil", "updateRecruitState NullPointerException : " + e.getMessage());
    }
    return recruitInfoState;
  }

  /**
   * Returns the MD5 hex of the UTF-8 bytes. UTF-8 support is guaranteed on every Java platform, so
   * the catch returning null is not reached in practice.
   */
  public static String getDigestOfString(final String source) {
    try {
      return DigestUtil.md5Hex(source.getBytes("utf-8"));
    } catch (UnsupportedEncodingException e) {
      Logger.error("CommonUtil", "encoding wong in calBufMd5");
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Builds the fixed OS name plus the text between the first 'V' and the first '_', then adds an
   * alpha or beta suffix when the raw version ends with one. "V13.1_abc" gives the OS name
   * followed by "13.1". With no 'V', indexOf gives -1 and the start is 0.
   */
  public static String getRomVersion() {
    String version = DeviceInfo.getColorOsVersion();
    version = (version == null || version.length() == 0) ? "V1.0.0" : version;
    // 获取属性后缀
    String versionTemp = version.toLowerCase(Locale.getDefault());
    String suffix = "alpha";
    if (!versionTemp.endsWith("alpha")) {
      suffix = "beta";
      if (!versionTemp.endsWith("beta")) {
        suffix = "";
      }
    }
    int beginIndex = version.indexOf("V") + 1;
    beginIndex = (-1 == beginIndex) ? 0 : beginIndex;
    int endIndex = version.indexOf("_");
    String romVersion =
        StringBuildHelper.concatThree(
            "ColorOS",
            version
                .substring(beginIndex, (-1 == endIndex ? version.length() : endIndex))
                .replaceAll("\n", " "),
            suffix);
    StringBuildHelper.logDebugTwoStrings("ROMVERSION = ", romVersion, "CommonUtil");
    return romVersion;
  }

  /**
   * A null context returns false, so layout code falls back to the LTR branches.
   */
  public static boolean isRtlLayout(Context context) {
    if (context == null) {
      return false;
    }
    boolean isRTL =
        context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    LogMessageBuilder.logBoolean("isRTL: ", isRTL, "CommonUtil");
    return isRTL;
  }

  /**
   * Writes one JSON object with the activity id, title and state into the secure setting named by
   * identity. A JSON failure is logged, and the partly filled object is still written.
   */
  private static void saveRecruitStateInfo(
      int recruitState,
      Context context,
      String recruitActivityID,
      String recruitTitle,
      String identity) {
    if (context == null) {
      Logger.error("CommonUtil", "updateRecruitStateInfo context is null");
      return;
    }
    JSONObject recruitInfoState = new JSONObject();
    try {
      recruitInfoState.put("recruitActivityID", recruitActivityID);
      recruitInfoState.put("recruitTitle", recruitTitle);
      recruitInfoState.put("recruitState", recruitState);
    } catch (JSONException e) {
      Logger.error("CommonUtil", "updateRecruitStateInfo JSONException : " + e.getMessage());
    }
    Logger.debug(
        "CommonUtil", "updateRecruitStateInfo : " + recruitInfoState + " type " + identity);
    Settings.Secure.putString(context.getContentResolver(), identity, recruitInfoState.toString());
  }

  /**
   * Proceeds only when a recruit id is recorded or the state is in recruitCardStates. It stores
   * the state as the last card state, then hands snapshots of the version, recruit id and recruit
   * flag to a listener on a new thread, so later store changes do not affect that run.
   */
  public static void updateOtaCard(int cardStates, Context context) {
    if (context == null) {
      return;
    }
    Logger.debug("CommonUtil", "call OtaCard Update, otaCardStates :" + cardStates);
    String colorOsVersion = DefaultPrefStore.getInstance().getString("new_colorosVersion");
    String recruitId = PersistentPrefStore.getInstance().getString("record_recruitId");
    boolean isRecruit = DefaultPrefStore.getInstance().getBooleanOrDefault("is_recruit", false);
    if (TextUtils.isEmpty(recruitId) && !AppConstants.recruitCardStates.contains(cardStates)) {
      Logger.debug("CommonUtil", "Ota is not in recruit , can't call OtaCard Update");
      return;
    }
    RecruitPrefStore.getInstance().putInt2(cardStates, "last_otacard_states");
    new Thread(new DownloadTaskListener(context, cardStates, isRecruit, recruitId, colorOsVersion))
        .start();
  }

  /**
   * An empty or null version becomes "V12". The text is uppercased and every 'V' is removed, so
   * "v13.1" becomes the OS name followed by "13.1".
   */
  public static String buildOsVersionName(String version) {
    version = (version == null || version.length() == 0) ? "V12" : version;
    String osVersion = "ColorOS" + version.toUpperCase().replaceAll("V", "");
    StringBuildHelper.logDebugTwoStrings("osVersion = ", osVersion, "CommonUtil");
    return osVersion;
  }

  /**
   * The end time defaults to 0 when it was never stored, so a missing promotion is always
   * inactive.
   */
  public static boolean isRecruitPromoteActive() {
    long recruitEndTime =
        RecruitPrefStore.getInstance().getLongOrDefault("recruit_promote_recruitendtime", 0L);
    long curTime = System.currentTimeMillis();
    Logger.debug(
        "CommonUtil",
        LogMessageBuilder.buildWithLong("curTime = ", curTime, " recruitEndTime = ")
            .append(recruitEndTime)
            .toString());
    return curTime <= recruitEndTime;
  }

  /**
   * Maps the server's status text to a stored state: cancel and not_appointment give 1, reviewing
   * 2, pass 3, reject 4, in_trial 5, and anything else 0. The status must be non-null, because a
   * switch on a null String throws NullPointerException.
   */
  private static void saveRecruitStateFromStatus(
      Context context,
      String recruitActivityID,
      String recruitTitle,
      String recruitStatus,
      String identity) {
    int recruitState;
    switch (recruitStatus) {
      case "cancel":
      case "not_appointment":
        recruitState = 1;
        break;
      case "reject":
        recruitState = 4;
        break;
      case "in_trial":
        recruitState = 5;
        break;
      case "pass":
        recruitState = 3;
        break;
      case "reviewing":
        recruitState = 2;
        break;
      default:
        recruitState = 0;
        break;
    }
    saveRecruitStateInfo(recruitState, context, recruitActivityID, recruitTitle, identity);
  }

  /**
   * Only for an OS cross update, calls the upgrade guide provider's "callWhatSNewUpdate" method.
   * An unstable client is used so a provider crash does not kill this process, and it is closed in
   * finally. Acquire and call failures are both logged.
   */
  public static void callWhatsNewUpdate(Context context) {
    if (context == null) {
      return;
    }
    if (!isColorOsCrossUpdate(context)) {
      Logger.debug(
          "CommonUtil",
          "It is not ColorOS Version Cross Update, don't need to call What'S New Update");
      return;
    }
    Logger.debug("CommonUtil", "It is ColorOS Version Cross Update, need to call What'S New Update");
    try {
      ContentProviderClient upgradeGuideClient =
          context
              .getContentResolver()
              .acquireUnstableContentProviderClient(Uri.parse("content://com.oplus.upgradeguide/"));
      if (upgradeGuideClient != null) {
        try {
          upgradeGuideClient.call("callWhatSNewUpdate", "", new Bundle());
        } catch (Exception e) {
          Logger.error("CommonUtil", e.getMessage());
        } finally {
          upgradeGuideClient.close();
        }
      }
    } catch (Exception e) {
      Logger.error("CommonUtil", e.getMessage());
    }
  }

  /**
   * Takes the text between the first 'V' and the first '_' of the raw OTA version, so
   * "V15.0.1_abc" gives "15.0.1". When subversions are hidden it gives "15". An empty raw version
   * gives "".
   */
  public static String getOtaVersionNumber() {
    String version = DeviceInfo.getOtaVersionRaw();
    version = (version == null || version.length() == 0) ? "" : version;
    int beginIndex = version.indexOf("V") + 1;
    beginIndex = (-1 == beginIndex) ? 0 : beginIndex;
    int endIndex = version.indexOf("_");
    version = version.substring(beginIndex, (-1 == endIndex ? version.length() : endIndex));
    Logger.debug("CommonUtil", version);
    if (version.contains(".")) {
      String[] verSwapArr = version.split("\\.");
      if (verSwapArr != null && verSwapArr.length >= 2 && ServerConfig.hideSubversion) {
        version = verSwapArr[0];
      }
    }
    return version;
  }

  /**
   * A recorded recruit id marks the device as enrolled; updateOtaCard uses the same key to decide
   * whether to proceed.
   */
  public static boolean hasRecruitId() {
    return !TextUtils.isEmpty(PersistentPrefStore.getInstance().getString("record_recruitId"));
  }

  /**
   * Returns and saves 1 when the stored target version equals the newest beta version, 5 when the
   * running build equals the current beta version, and 0 otherwise. Each result is written to the
   * "newVersionTaste" secure setting, so calling this also updates that setting.
   */
  public static int updateTasteVersionState(Context context) {
    if (isTasteVersionMatch(true)) {
      saveRecruitStateInfo(
          1,
          context,
          PersistentPrefStore.getInstance().getString("newTasteOtaVersion"),
          "",
          "newVersionTaste");
      return 1;
    }
    if (isTasteVersionMatch(false)) {
      saveRecruitStateInfo(
          5,
          context,
          PersistentPrefStore.getInstance().getString("curTasteOtaVersion"),
          "",
          "newVersionTaste");
      return 5;
    }
    saveRecruitStateInfo(0, context, "", "", "newVersionTaste");
    return 0;
  }

  /**
   * The date flag wins: true returns false at once. While the update is in progress the invite
   * depends on isUpgradeInviteAvailable. Otherwise a matching version setting shows it, and
   * failing that the cross-upgrade checker decides.
   */
  public static boolean shouldShowUpdateInvite(Activity context, boolean isHaveDate) {
    int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    if (isHaveDate) {
      return false;
    }
    if (AppConstants.updatingStates.contains(state)) {
      return isUpgradeInviteAvailable(context);
    }
    if (isWsnVersionMatch(context)) {
      return true;
    }
    return CrossUpgradeChecker.isUpgradeInviteNeeded(context);
  }

  /**
   * 统一机型的下载状态
   * 无新版本：0
   * 检测到新版本：1，准备中： 2，待安装：3
   */
  public static int getUpdateStateCode() {
    int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    if (AppConstants.downloadedStates.contains(Integer.valueOf(state))) {
      return 3;
    } else if (state == 1) {
      return 1;
    } else if (AppConstants.updatingStates.contains(Integer.valueOf(state))) {
      return 2;
    }
    return 0;
  }

  /**
   * flag if system update is blocked
   *
   * @return true to block system update
   */
  public static boolean isUpdateBlockedFlagSet() {
    File sprcFile = new File(sprcDirPath);
    BufferedReader reader = null;
    String docContent = null;
    try {
      if (sprcFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(sprcFile), "utf-8"));
        docContent = reader.readLine();
      }
    } catch (UnsupportedEncodingException e) {
      Logger.debug("CommonUtil", e.getMessage());
    } catch (FileNotFoundException e) {
      Logger.debug("CommonUtil", e.getMessage());
    } catch (Exception e) {
      Logger.debug("CommonUtil", e.getMessage());
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        Logger.debug("CommonUtil", e.getMessage());
      }
    }
    if (docContent != null) {
      return docContent.trim().equals("-1");
    }
    return false;
  }

  /**
   * Chooses the version label from markers in the OTA version: "ROM_" with ".Y." picks one string,
   * any other "ROM_" picks another, "PRE_" picks a third, and everything else the default. It also
   * stores the timestamp shown on the web page.
   */
  public static void saveNewVersionType(Context context) {
    if (context == null) {
      return;
    }
    String mVersion = getOtaVersionString(context);
    String newVersionType = context.getString(2131755272);
    if (mVersion != null) {
      try {
        if (mVersion.contains("ROM_")) {
          if (mVersion.contains(".Y.")) {
            newVersionType = context.getString(2131755275);
          } else if (mVersion.contains(".W.")) {
            newVersionType = context.getString(2131755274);
          } else {
            newVersionType = context.getString(2131755274);
          }
        } else if (mVersion.contains("PRE_")) {
          newVersionType = context.getString(2131755273);
        } else {
          newVersionType = context.getString(2131755272);
        }
      } catch (Exception e) {
        e.printStackTrace();
        Logger.error("CommonUtil", e.getMessage());
      }
    }
    DefaultPrefStore.getInstance().writeValue("new_version_type", newVersionType);

    try {
      if ((mVersion != null) && mVersion.contains("_")) {
        String[] otaVersionTypes = mVersion.split("_");
        // With four parts and a fourth part of at least eight characters, the first eight are
        // split as four, two and two digits: "12345678..." is stored as "1234.56.78". Four parts
        // with a shorter fourth part store nothing.
        if (otaVersionTypes.length == 4) {
          if (otaVersionTypes[3].length() >= 8) {
            String timeStampStr = otaVersionTypes[3].substring(0, 8);
            timeStampStr =
                timeStampStr.substring(0, 4)
                    + "."
                    + timeStampStr.substring(4, 6)
                    + "."
                    + timeStampStr.substring(6);
            DefaultPrefStore.getInstance().writeValue("new_timestamp_h5", timeStampStr);
          }
        } else {
          // With any other part count, or no underscore at all (which includes the "" returned for
          // a bad version), today's date with dots is stored.
          DefaultPrefStore.getInstance()
              .writeValue("new_timestamp_h5", formatDate('.', Calendar.getInstance()));
        }
      } else {
        DefaultPrefStore.getInstance()
            .writeValue("new_timestamp_h5", formatDate('.', Calendar.getInstance()));
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error("CommonUtil", e.getMessage());
    }
  }

  /**
   * Reads the "target#android" setting and returns true only when both parts match the device. The
   * OS parts are normalized and lowercased first, so "13" and "13.0.0" with the prefix compare as
   * equal. An empty setting or one with no '#' returns false.
   */
  public static boolean isWsnVersionMatch(Context context) {
    if (context == null) {
      return false;
    }
    String wsnMatchInfo =
        Settings.System.getString(context.getContentResolver(), "oplus_wsn_show");
    if (TextUtils.isEmpty(wsnMatchInfo)) {
      return false;
    }
    String[] matchInfos = wsnMatchInfo.split("#");
    if (matchInfos.length < 2) {
      return false;
    }
    String targetColorOSVersion = matchInfos[0];
    String localOsVersion = getRomVersion();
    targetColorOSVersion = normalizeVersion(targetColorOSVersion.replace(" ", "").toLowerCase());
    localOsVersion = normalizeVersion(localOsVersion.replace(" ", "").toLowerCase());
    String maybeTargetVersion = matchInfos[1];
    String localAndroid = DeviceInfo.getAndroidVersion().replace(" ", "").toLowerCase();
    maybeTargetVersion = maybeTargetVersion.replace(" ", "").toLowerCase();

    Logger.debug(
        "CommonUtil",
        "targetAndroidVersion is "
            + maybeTargetVersion
            + ", targetColorOSVersion is "
            + targetColorOSVersion
            + " localAndroid is "
            + localAndroid
            + " localOsVersion is "
            + localOsVersion);
    return localAndroid.equalsIgnoreCase(maybeTargetVersion)
        && localOsVersion.equalsIgnoreCase(targetColorOSVersion);
  }

  /**
   * 获取OTA的包名版本接口
   *
   * @param context context
   * @return String
   */
  public static String getOtaVersionString(Context context) {
    String mFullOtaVersion = DeviceInfo.getFullOtaVersion();
    // On debug-root builds a "PDTTest" marker is removed before the version is split, so the
    // marker does not end up inside a part.
    if (SystemProperties.getInt("oplus.ota.debug.root", 0) == 1
        && mFullOtaVersion.contains("PDTTest")) {
      Logger.debug("CommonUtil", "debug for root test!");
      mFullOtaVersion = mFullOtaVersion.replace("PDTTest", "");
    }
    if (TextUtils.isEmpty(mFullOtaVersion)) {
      Logger.debug("CommonUtil", "oh, the ota version is error!");
      return "";
    }
    String[] mOtaVersions = mFullOtaVersion.split("_");
    if (ServerConfig.showConfidentialVersion) {
      int checkMode =
          Settings.Global.getInt(context.getContentResolver(), "persist.sys.ota.checkmode", 0);
      LogMessageBuilder.logInt("getOtaCheckMode checkMode: ", checkMode, "CommonUtil");
      if (checkMode == 1) {
        String first = mOtaVersions[0];
        if (!first.contains("DEV")) {
          mOtaVersions[0] = first.concat("DEV");
        }
        mOtaVersions[2] = "0001";
      } else if (checkMode == 2) {
        String first = mOtaVersions[0];
        if (first.contains("DEV")) {
          mOtaVersions[0] = first.replace("DEV", "");
        }
        mOtaVersions[2] = "0001";
      }
    }
    return mOtaVersions[0]
        + "_"
        + mOtaVersions[1]
        + "_"
        + mOtaVersions[2]
        + "_"
        + mOtaVersions[3];
  }

  /**
   * Parses the third underscore part and returns true when its last digit is not zero: "0005"
   * gives true and "0010" gives false. Fewer than three parts or non-digit text returns false.
   */
  public static boolean isPatchNumberNonZero(Context context) {
    String[] mOtaVersionArray = getOtaVersionString(context).split("_");
    final int minVerLen = 3;
    boolean nonZero = false;
    if (mOtaVersionArray.length >= minVerLen) {
      try {
        if (Integer.parseInt(mOtaVersionArray[2]) % 10 != 0) {
          nonZero = true;
        }
      } catch (Exception e) {
        Logger.error("CommonUtil", e.getMessage());
      }
    }
    return nonZero;
  }

  /**
   * 通知电池服务开始或停止指定任务的深度睡眠特殊流量请求
   *
   * @param context context
   * @param isEnterStartMode true为开始，false为停止
   * @param jodName 任务名
   */
  public static void sendDeepSleepRequest(
      Context context, boolean isEnterStartMode, String jodName) {
    SharedPrefsStore prefs = new PrefManager(context, 1);
    Intent intent = new Intent("oplus.intent.action.DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ");
    intent.setPackage("com.oplus.battery");
    if (isEnterStartMode) {
      intent.putExtra("req", "start");
      prefs.putBoolean2("ota_deep_sleep_mode_open", true);
    } else {
      intent.putExtra("req", "stop");
      prefs.putBoolean2("ota_deep_sleep_mode_open", false);
    }
    intent.putExtra("job", jodName);
    intent.putExtra("pkg", "com.oplus.ota");
    context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
  }

  /**
   * Cancels the auto-download alarm, the delayed auto-install alarm, the questionnaire job and the
   * delayed reboot-notice alarm.
   */
  public static void cancelDelayNotifyReboot(Context context) {
    OtaStrategy.cancelAutoDownloadAlarm(context);
    OtaStrategy.cancelDelayAutoInstallAlarm(context);
    OtaStrategy.cancelQuestionnaireJob(context);
    Intent intent = new Intent("oplus.intent.action.OTA_DELAY_NOTIFY_REBOOT");
    intent.setPackage(context.getPackageName());
    // The PendingIntent must match the one used when the alarm was set, with the same action,
    // package and request code 0, for AlarmManager.cancel to find it. FLAG_CANCEL_CURRENT also
    // cancels any existing instance.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    Logger.debug("OTAStrategy", "cancelDelayNotifyRebootAlarm");
  }

  /**
   * Returns the version saved by saveLastOtaVersion when present. Otherwise it derives a value
   * from the running full version; with four parts, a 12-character fourth part and a 4-character
   * third part, the last digit of the third part is set to '0'. For example
   * "A_B_0012_123456789012" becomes "A_B_0010_123456789012".
   */
  public static String getLastOtaVersion(Context context) {
    String lastOtaVersion;
    try {
      lastOtaVersion =
          Settings.System.getString(context.getContentResolver(), "com.oplus.ota.last_ota_version");
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get SETTINGS_LAST_OTA_VERSION "), "CommonUtil");
      lastOtaVersion = "";
    }
    if (!TextUtils.isEmpty(lastOtaVersion)) {
      return lastOtaVersion;
    }
    lastOtaVersion = DeviceInfo.getFullOtaVersion();
    if (lastOtaVersion == null) {
      return "";
    }
    final int strCount = 4;
    final int strCountTime = 12;
    final int strOffset = 14;
    String[] vArrays = lastOtaVersion.replace("_INT", "").split("_");
    char[] vChar = lastOtaVersion.toCharArray();
    if (vArrays.length == strCount
        && vArrays[3].length() == strCountTime
        && vArrays[2].length() == strCount) {
      vChar[lastOtaVersion.length() - strOffset] = '0';
      lastOtaVersion = String.valueOf(vChar);
    }
    return lastOtaVersion;
  }

  public static boolean isSellModeFeature() {
    return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pms_sellmode");
  }

  /**
   * Returns -38 when the package file is missing. Returns 1 without checking when the device cert
   * bundle is absent. Otherwise it returns verifyOtaPackage's result.
   */
  public static int verifyLocalPackageCert(final File file) {
    Logger.debug("CommonUtil", "verifyLocalPackageCert!");
    if (!file.exists()) {
      Logger.warning("CommonUtil", "verifyLocalPackageCert fail for non-exist file " + file);
      return -38;
    }
    File dir = new File("/system/etc/security/otacerts.zip");
    if (!dir.exists()) {
      Logger.debug("CommonUtil", "cert verify file not exist!");
      return 1;
    }
    return verifyOtaPackage(file, dir);
  }

  /**
   * Sets the file's group to "cache"; the owner is never changed because its name is empty. A
   * missing path, a missing group or any other failure returns false. Changing the group needs
   * system privileges.
   */
  public static boolean setFileGroupCache(String pathStr) {
    final String fileGroup = "cache";
    final String fileOwner = "";
    if (TextUtils.isEmpty(pathStr)) {
      Logger.debug("CommonUtil", "pathStr is empty!");
      return false;
    }
    if (!new File(pathStr).exists()) {
      Logger.debug("CommonUtil", "file " + pathStr + " not exists");
      return false;
    }
    FileSystem fileSystem = null;
    try {
      Path path = Paths.get(pathStr);
      fileSystem = FileSystems.getDefault();
      if (fileSystem != null) {
        UserPrincipalLookupService lookupService = fileSystem.getUserPrincipalLookupService();
        PosixFileAttributeView view =
            Files.getFileAttributeView(path, PosixFileAttributeView.class);
        if (!TextUtils.isEmpty(fileGroup)) {
          view.setGroup(lookupService.lookupPrincipalByGroupName(fileGroup));
        }
        if (!TextUtils.isEmpty(fileOwner)) {
          view.setOwner(lookupService.lookupPrincipalByName(fileOwner));
        }
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      if (e instanceof UserPrincipalNotFoundException) {
        Logger.debug("CommonUtil", "group cacheor owner not exists!");
      } else {
        Logger.debug(
            "CommonUtil", "change owner and group failed ,exception is " + e.getMessage());
      }
      return false;
    } finally {
      if (fileSystem != null) {
        try {
          fileSystem.close();
        } catch (Exception e) {
          Logger.warning("CommonUtil", "FileSystem close Exception: " + e.getMessage());
        }
      }
    }
  }

  /**
   * Returns the Arabic percent sign when the language tag's primary subtag is "ar", such as "ar"
   * or "ar-EG". Every other language, and a null context, gets "%".
   */
  public static String getPercentSymbol(Context context) {
    if (context == null) {
      return "%";
    }
    String languageTag = getLanguageTag(context);
    if (languageTag == null) {
      return "%";
    }
    if (languageTag.contains("-")) {
      if (languageTag.split("-")[0].equals("ar")) {
        return "\u066a"; // 阿拉伯语百分号 U+066A
      }
    } else if (languageTag.equals("ar")) {
      return "\u066a"; // 阿拉伯语百分号 U+066A
    }
    return "%";
  }

  /**
   * The invite needs an Android version change plus both a stored web page URL and a message; any
   * empty value returns false.
   */
  public static boolean isUpgradeInviteAvailable(Context context) {
    if (context == null) {
      return false;
    }
    String h5Url = DefaultPrefStore.getInstance().getString("upgrade_invite_h5_url");
    String h5Message = DefaultPrefStore.getInstance().getString("upgrade_invite_h5_message");
    return isBigVersionUpdate(context)
        && !TextUtils.isEmpty(h5Url)
        && !TextUtils.isEmpty(h5Message);
  }

  /**
   * RecoverySystem.verifyPackage checks the package signature against the certs in the given zip.
   * Success gives 1, an IOException -39 and a GeneralSecurityException -40. On a signature failure
   * the file's MD5 is logged to help match the package.
   */
  private static int verifyOtaPackage(File file, File certFile) {
    try {
      RecoverySystem.verifyPackage(file, null, certFile);
      Logger.warning("CommonUtil", "verifyPackage true");
      return 1;
    } catch (IOException e) {
      Logger.warning("CommonUtil", "verifyPackage IOException :" + e.toString());
      e.printStackTrace();
      return -39;
    } catch (GeneralSecurityException e) {
      Logger.debug("CommonUtil", "otaPackage MD5:" + DownloadUtil.calculateMd5(file));
      Logger.warning("CommonUtil", "verifyPackage GeneralSecurityException " + e.toString());
      e.printStackTrace();
      return -40;
    }
  }

  /**
   * Replaces all of the path's permission bits with the given set, so any permission not listed is
   * cleared. An empty path or a missing file returns false before anything changes.
   */
  public static boolean setFilePermissions(String dirPath, PosixFilePermission[] permissionsSet) {
    if (TextUtils.isEmpty(dirPath)) {
      Logger.debug("CommonUtil", "dir is empty!");
      return false;
    }
    if (!new File(dirPath).exists()) {
      Logger.debug("CommonUtil", "file " + dirPath + " not exists");
      return false;
    }
    try {
      HashSet<PosixFilePermission> perms = new HashSet<>();
      Path path = Paths.get(dirPath);
      Collections.addAll(perms, permissionsSet);
      Files.setPosixFilePermissions(path, perms);
      Logger.debug("CommonUtil", "change permission success :" + dirPath);
      return true;
    } catch (IOException exception) {
      Logger.debug("CommonUtil", "change permission failed !" + exception);
      return false;
    }
  }

  /**
   * Width in dp left beside the card on wide layouts: the content width minus 522. A 1200 dp
   * content width gives 678. A narrow content width gives a negative result.
   */
  public static int getRightLoadAreaWidth(Activity context) {
    int loadAreaWidthDp = ScreenUtil.getContentWidth(context) - 522;
    LogMessageBuilder.logInt("getRightLoadAreaWidth ", loadAreaWidthDp, "CommonUtil");
    return loadAreaWidthDp;
  }

  /**
   * Calls updateTasteVersionState, which also writes the beta-state secure setting, so checking
   * this has that side effect. It is true only for the current beta build with the interaction
   * switch on.
   */
  public static boolean isTasteInteractOpen(AppointmentActivity activity) {
    if (activity == null) {
      Logger.warning("CommonUtil", "isTasteInteractOpen context is null");
      return false;
    }
    boolean serviceSwitch =
        DefaultPrefStore.getInstance().getBooleanOrDefault("betaTasteInteract", false);
    return updateTasteVersionState(activity) == 5 && serviceSwitch;
  }

  /**
   * Uses the special certs bundle, or the OTA certs bundle on virtual A/B devices. Return codes
   * are the same as in verifyLocalPackageCert.
   */
  public static int verifyZipPackageCert(final File file) {
    Logger.debug("CommonUtil", "verifyZipPackageCert!");
    if (!file.exists()) {
      Logger.warning("CommonUtil", "verifyZipPackageCert fail for non-exist file " + file);
      return -38;
    }
    File dir = new File("/system_ext/etc/security/specialcerts.zip");
    if (AbUpdateUtils.isVirtualAbEnabled()) {
      dir = new File("/system/etc/security/otacerts.zip");
    }
    if (!dir.exists()) {
      Logger.debug("CommonUtil", "cert verify file not exist!");
      return 1;
    }
    return verifyOtaPackage(file, dir);
  }

  /**
   * Replaces the text before the first '_' with the chosen prefix, so "A_B" becomes "P_B". Version
   * type 2 takes the prefix from the exp version property, for example "C_D" gives "C". An empty
   * prefix falls back to the version's own. A version with no '_' is returned unchanged.
   */
  public static String getVersionWithPrefix(String showVersion) {
    // 根据软件版本号和发布版本号得到需要显示的版本号
    int index = showVersion.indexOf('_');
    String showVersionWithPrefix = "";
    if (index >= 0) {
      StringBuilder builder = new StringBuilder();
      String defaultPrefixVersion =
          showVersion.indexOf('_') >= 0 ? showVersion.substring(0, showVersion.indexOf('_')) : "";
      String prefix = "";
      if (ServerConfig.showVersionType != 2) {
        prefix = defaultPrefixVersion;
      } else {
        String expVersion = SystemProperties.get("ro.vendor.oplus.exp.version", "");
        if (!TextUtils.isEmpty(expVersion) && expVersion.indexOf('_') >= 0) {
          prefix = expVersion.substring(0, expVersion.indexOf('_'));
        }
      }
      if (prefix.isEmpty()) {
        Logger.debug("CommonUtil", "prefix is empty ,set  prefix = defaultPrefix");
        prefix = defaultPrefixVersion;
      }
      Logger.debug("CommonUtil", "getPrefix: " + prefix);
      showVersionWithPrefix =
          builder.append(prefix).append(showVersion.substring(showVersion.indexOf('_'))).toString();
    }
    if (!showVersionWithPrefix.isEmpty()) {
      showVersion = showVersionWithPrefix;
    }
    Logger.debug("CommonUtil", "getShowVersion: ".concat(showVersion));
    return showVersion;
  }

  /**
   * Same rule as getExplicitActivityIntent, but for services: exactly one match gets a component,
   * and zero or several matches return null.
   */
  public static Intent getExplicitServiceIntent(Context context, Intent implicitIntent) {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> infoList = pm.queryIntentServices(implicitIntent, 0);
    final int singleTaskSize = 1;
    if (infoList == null || singleTaskSize != infoList.size()) {
      Logger.warning(
          "CommonUtil",
          "getExplicitIntent, resolveInfo == null or more than one service have same"
              + " intent action, return null");
      return null;
    }
    ServiceInfo serviceInfo = infoList.get(0).serviceInfo;
    String packageName = serviceInfo.packageName;
    String className = serviceInfo.name;
    ComponentName component = new ComponentName(packageName, className);
    Intent explicitIntent = new Intent(implicitIntent);
    explicitIntent.setComponent(component);
    return explicitIntent;
  }

  /**
   * Runs only on the newest beta build. There an empty package version counts as a mismatch, and
   * otherwise the third underscore parts are compared as text; package "0003" against device
   * "0005" is a mismatch. Off the beta build it always returns false.
   */
  public static boolean isNumberVersionMismatch(String queryLocalVersion) {
    boolean mismatch = false;
    if (isTasteVersionMatch(true)) {
      if (queryLocalVersion.isEmpty() || queryLocalVersion.equals("")) {
        Logger.warning(
            "CommonUtil",
            "number version not match,taste ver is latest, newRealOtaVersion is null!");
        return true;
      }
      String packageNumberVersion = "";
      if (queryLocalVersion.contains("_")) {
        String[] versionTypes = queryLocalVersion.split("_");
        if (versionTypes.length == 4) {
          packageNumberVersion = versionTypes[2];
        }
      }
      String deviceNumberVersion = "";
      String dbVersion = PersistentPrefStore.getInstance().getString("newTasteOtaVersion");
      if (dbVersion.contains("_")) {
        String[] versionTypes = dbVersion.split("_");
        if (versionTypes.length == 4) {
          deviceNumberVersion = versionTypes[2];
        }
      }
      mismatch = (packageNumberVersion.compareTo(deviceNumberVersion) < 0);
      if (mismatch) {
        Logger.error(
            "CommonUtil",
            "number version not match deviceNumberVersion = "
                + deviceNumberVersion
                + " ,packageNumberVersion = "
                + packageNumberVersion);
      }
    }
    return mismatch;
  }

  /**
   * Saves the current version so getLastOtaVersion can return it later without deriving a value. A
   * failed write is only logged.
   */
  public static void saveLastOtaVersion(Context context) {
    try {
      Settings.System.putString(
          context.getContentResolver(), "com.oplus.ota.last_ota_version", getOtaVersionString(context));
    } catch (Exception e) {
      StringBuildHelper.logException(
          e, new StringBuilder("can not get SETTINGS_LAST_OTA_VERSION "), "CommonUtil");
    }
  }

  /**
   * Compares the version ids that OtaStrategy.getVersionNumber extracts from the stored old
   * version and the running one. An empty stored version returns false. The log carries the old
   * version's SHA-256 next to the text.
   */
  public static boolean isVersionUpdated() {
    String fromVersionStr = DefaultPrefStore.getInstance().getString("old_otaVersion");
    if (TextUtils.isEmpty(fromVersionStr)) {
      return false;
    }
    String curVersionStr = DeviceInfo.getFullOtaVersion();
    HashMap<String, String> map = new HashMap<>();
    map.put(fromVersionStr, getSha256OfString(fromVersionStr));
    Logger.debugWithMap(
        "CommonUtil",
        "fromVersionStr is: " + fromVersionStr + " curVersionStr is: " + curVersionStr,
        map);
    int fromVersionID = OtaStrategy.getVersionNumber(fromVersionStr);
    int toVersionID = OtaStrategy.getVersionNumber(curVersionStr);
    Logger.debug(
        "CommonUtil",
        "show check version diff, fromVersionID: "
            + fromVersionID
            + " and curVersionID is: "
            + toVersionID);
    if (fromVersionID != toVersionID) {
      Logger.debug(
          "CommonUtil", "from version is different from current version, the system has updated!");
      return true;
    }
    return false;
  }

  /**
   * Empty or null input returns null instead of a digest. getBytes uses the platform default
   * charset, which is UTF-8 on Android.
   */
  public static String getSha256OfString(String content) {
    if (TextUtils.isEmpty(content)) {
      Logger.debug("CommonUtil", "sha256 content is empty ,return null");
      return null;
    }
    return sha256Hex(content.getBytes());
  }

  /**
   * With isRecruit, compares the stored target version with the newest beta version and returns
   * false when no target is stored. Without it, compares the running build with the current beta
   * version. Both ignore case.
   */
  public static boolean isTasteVersionMatch(boolean isRecruit) {
    if (isRecruit) {
      String newVersion = PersistentPrefStore.getInstance().getString("newTasteOtaVersion");
      String currentVersion = DefaultPrefStore.getInstance().getString("realOtaVersion");
      if (!(TextUtils.isEmpty(currentVersion) || "".equals(currentVersion))) {
        return currentVersion.equalsIgnoreCase(newVersion);
      }
      return false;
    }
    String currentVersion = PersistentPrefStore.getInstance().getString("curTasteOtaVersion");
    return DeviceInfo.getFullOtaVersion().equalsIgnoreCase(currentVersion);
  }

  /**
   * Records the check time, then starts the update service explicitly. setComponent names the
   * service class, so the package set just before is only a consistency check.
   */
  public static void startRecruitPromoteCheck(Context context) {
    Logger.debug("CommonUtil", "start checkRecruitPromote");
    long CurrentTimeStamp = System.currentTimeMillis();
    RecruitPrefStore.getInstance().putLong2("last_check_recruit_promote_time", CurrentTimeStamp);
    Intent intent = new Intent("oplus.intent.action.START_CHECK_RECRUIT_PROMOTE");
    intent.setPackage(context.getPackageName());
    intent.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
    context.startService(intent);
  }

  /**
   * Digests the bytes and writes each byte as two uppercase hex digits, zero-padded, so 0x0A gives
   * "0A" and the result always has an even length. Any failure returns null.
   */
  public static String sha256Hex(final byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA256");
      byte[] digest = md.digest(data);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < digest.length; i++) {
        String tmp = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
        if (tmp.length() == 1) {
          sb.append("0");
        }
        sb.append(tmp);
      }
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Opens the URL in a new, cleared task, so the browser does not sit on top of this app's back
   * stack. An empty URL or null context does nothing, and a missing handler is logged.
   */
  @SuppressLint("UnsafeImplicitIntentLaunch")
  public static void openUrlInBrowser(Context context, String url) {
    if (TextUtils.isEmpty(url) || context == null) {
      return;
    }
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException ee) {
      Logger.error("CommonUtil", "Activity Not Found");
    }
  }

  /**
   * Grants read, write and execute to owner and group only (octal 770), and removes all access for
   * others. A missing file returns false.
   */
  public static boolean makeFileReadWriteable(File file) {
    PosixFilePermission[] permissions =
        new PosixFilePermission[] {
          PosixFilePermission.OWNER_READ,
          PosixFilePermission.OWNER_WRITE,
          PosixFilePermission.OWNER_EXECUTE,
          PosixFilePermission.GROUP_READ,
          PosixFilePermission.GROUP_WRITE,
          PosixFilePermission.GROUP_EXECUTE
        };
    if (!file.exists()) {
      Logger.debug("CommonUtil", "install record file " + file.getName() + " not exist");
      return false;
    }
    return setFilePermissions(file.getAbsolutePath(), permissions);
  }

  /**
   * Replaces each entry's moduleName with its SHA-256. The JSON objects are changed in place and
   * collected into a new array. A null array returns an empty one. When hashing is disabled the
   * same array is returned. An entry without a name gets null, and org.json's put with null
   * removes the key.
   */
  public static JSONArray hashModuleNames(JSONArray componentArray) {
    Logger.debug("CommonUtil", "getSha256ForJsonArray");
    JSONArray result = new JSONArray();
    if (componentArray == null) {
      return result;
    }
    if (!DeviceInfo.isModuleHashEnabled()) {
      return componentArray;
    }
    for (int i = 0; i < componentArray.length(); i++) {
      JSONObject componentInfo = componentArray.optJSONObject(i);
      try {
        componentInfo.put("moduleName", getSha256OfString(componentInfo.optString("moduleName")));
        result.put(componentInfo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Compares only the text before the first '_' of both versions, ignoring case. Any exception,
   * such as a null argument, returns false.
   */
  public static boolean matchVersionPrefix(String version) {
    try {
      String[] sArray = version.split("_");
      String[] osArray = DeviceInfo.getFullOtaVersion().split("_");
      return sArray[0].equalsIgnoreCase(osArray[0]);
    } catch (Exception e) {
      StringBuildHelper.logException(e, new StringBuilder("matchPrefix Exception: "), "CommonUtil");
      return false;
    }
  }

  /**
   * The threshold is just under 100, so 99.95 counts as complete and 99.9 does not, which allows
   * for float rounding in progress values.
   */
  public static boolean isProgressComplete(float current) {
    return current > 99.9f;
  }

  /**
   * In confidential mode the label uses the product property instead of the release string; an
   * empty property gives just "Android ".
   */
  public static String getAndroidVersionLabel() {
    return StringBuildHelper.concat(
        "Android ",
        ServerConfig.showConfidentialVersion
            ? SystemProperties.get("ro.product.androidver", "")
            : Build.VERSION.RELEASE);
  }

  /**
   * Returns true only when the Android version changes, a secure lock screen is set, the remote
   * flag does not disable the check, the feature is on and the device is not on the newest beta
   * build.
   */
  public static boolean needJumpToOtaCheckPage(Context context) {
    if (context == null) {
      return false;
    }
    boolean isBigVersionUpdate = isBigVersionUpdate(context);
    KeyguardManager keyguardManager =
        (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    boolean isKeyguardSecure;
    if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
      Logger.debug("LockScreenUtil", "keyguard secure");
      isKeyguardSecure = true;
    } else {
      isKeyguardSecure = false;
    }
    int disableOtaInstallCheck =
        new PrefManager(context, 0).getIntOrDefault(0, "key_disable_ota_install_check");
    LogMessageBuilder.logInt("disableOtaInstallCheck=", disableOtaInstallCheck, "CommonUtil");
    boolean isAllowedByRus = disableOtaInstallCheck == 0;
    boolean isFeatureSupport = ServerConfig.installCheckSupport;
    boolean isTasteVersion = isTasteVersionMatch(true);
    Logger.debug(
        "CommonUtil",
        "needJumpToOtaCheckPage-->isBigVersionUpdate:"
            + isBigVersionUpdate
            + "  isKeyguardSecure:"
            + isKeyguardSecure
            + "  isAllowedByRUS:"
            + isAllowedByRus
            + "  isFeatureSupport:"
            + isFeatureSupport
            + "   isTasteVersion\uff1a"
            + isTasteVersion);
    return isBigVersionUpdate
        && isKeyguardSecure
        && isAllowedByRus
        && isFeatureSupport
        && !isTasteVersion;
  }

  /**
   * Returns true when the action may proceed now. Types that are neither manual download nor
   * manual install pass at once. Otherwise a compatibility dialog or the install-check page may
   * open, and false tells the caller to wait.
   */
  public static boolean confirmToInstallOrDownloadImmediately(Context context, String type) {
    boolean isManualDownload = isManualDownloadType(type);
    boolean confirmed = true;
    if (isManualDownload || isManualInstallType(type)) {
      // A manual-install type after a manual download skips both the dialog and the check page.
      if (getManualDownloadFlag() && isManualInstallType(type)) {
        StringBuildHelper.logDebugTwoStrings(
            "confirmToInstallOrDownloadImmediately :true type :", type, "CommonUtil");
        return true;
      }
      boolean dialogShown = false;
      if (context != null) {
        // Without overlay permission the dialog cannot be drawn, so the code goes straight to the
        // check-page decision.
        if (Settings.canDrawOverlays(context)) {
          boolean isAllowedByRus =
              new PrefManager(context, 0).getIntOrDefault(0, "key_disable_compability_dialog") == 0;
          if (isAllowedByRus) {
            ArrayList records = CompatibilityUtil.getIncompatibleApps();
            List<String> fieldOrder = CompatibilityKeys.resultKeys;
            int packageIndex = fieldOrder.indexOf("packageName");
            int versionIndex = fieldOrder.indexOf("versionCode");
            Iterator iterator = records.iterator();
            boolean hasCompatibilityList = false;
            while (iterator.hasNext()) {
              try {
                // Each record is one stored line split on the separator token. Its field count
                // must equal the result keys, or it is skipped. A record counts only when that
                // package is installed now at exactly the recorded version code.
                String[] fields =
                    ((String) iterator.next()).split("%compabilitySharedprefSeparator%");
                if (fields.length != CompatibilityKeys.resultKeys.size()) {
                  Logger.warning(
                      "CompatibilityUtil", "compability_result_sharedpref_order size error");
                  continue;
                }
                CompatibilityUtil.VersionInfo installed =
                    CompatibilityUtil.getAppVersionInfo(context, fields[packageIndex]);
                if (installed != null && fields[versionIndex].equals(installed.versionCode)) {
                  hasCompatibilityList = true;
                  break;
                }
              } catch (Exception e) {
                Logger.warning("CompatibilityUtil", "hasCompabilityList error" + e.getMessage());
              }
            }
            boolean isBigVersionUpdate = isBigVersionUpdate(context);
            boolean isFeatureSupport = ServerConfig.compabilitySupport;
            Logger.debug(
                "CommonUtil",
                "needShowCompatibilityDialog-->hasCompabilityList:"
                    + hasCompatibilityList
                    + "  isBigVersionUpdate:"
                    + isBigVersionUpdate
                    + "  isFeatureSupport:"
                    + isFeatureSupport);
            // The dialog needs all three conditions. Otherwise the flow continues to the
            // check-page decision below.
            if (hasCompatibilityList && isBigVersionUpdate && isFeatureSupport) {
              Logger.debug("CommonUtil", "show compatibility dialog!");
              NoticeDialogManager.getInstance().startCompatibilityCheck(context, type);
              dialogShown = true;
            }
          } else {
            LogMessageBuilder.logBoolean(
                "needShowCompatibilityDialog isAllowedByRus:", isAllowedByRus, "CommonUtil");
          }
        } else {
          Logger.debug(
              "CommonUtil",
              "There are no overlays right to showCompatibilityDialog, so return false");
        }
      }
      if (dialogShown) {
        confirmed = false;
      } else if (needJumpToOtaCheckPage(context)) {
        OtaStrategy.startInstallCheckActivity(context, type);
        confirmed = false;
      }
    }
    Logger.debug(
        "CommonUtil", "confirmToInstallOrDownloadImmediately :" + confirmed + " type :" + type);
    return confirmed;
  }

  /**
   * Uses the platform status_bar_height dimension, with an app dimension as the fallback when it
   * is absent, and converts the result to dp.
   */
  public static int getStatusBarHeightDp(Context context) {
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return pxToDp(
        resourceId > 0
            ? context.getResources().getDimensionPixelSize(resourceId)
            : (int) context.getResources().getDimension(2131167023),
        context);
  }

  /**
   * A manual download gets the auto-install notification, otherwise the install-new-version
   * notification. Both are followed by the invite attempt in sendGoogleUpgradeInvite.
   */
  public static void refreshSettingAndInviteCards(Context context) {
    if (getManualDownloadFlag()) {
      NotificationHelper.getInstance(context).notifyForAutoInstall();
    } else {
      NotificationHelper.getInstance(context).notifyInstallNewVersion();
    }
    sendGoogleUpgradeInvite(context);
  }

  /**
   * Parses a 14-digit yyyyMMddHHmmss string in the default time zone. An empty string or parse
   * failure returns 0. The format is lenient, so an out-of-range field such as minute 75 rolls
   * over.
   */
  public static long parseTimeToMillis(String timeStr) {
    if (TextUtils.isEmpty(timeStr)) {
      return 0;
    }
    DateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
    long datetime = 0;
    try {
      datetime = f.parse(timeStr).getTime();
    } catch (ParseException e) {
      Logger.debug("CommonUtil", "fail to convert str to time, exception:" + e.getMessage());
    }
    return datetime;
  }

  /**
   * Unlike getStatusBarHeightDp, the height stays in pixels because it goes straight into layout
   * params.
   */
  public static ImageView createStatusBarImageView(Context activity) {
    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    int statusBarHeight =
        resourceId > 0
            ? activity.getResources().getDimensionPixelSize(resourceId)
            : (int) activity.getResources().getDimension(2131167023);
    ImageView statusBarView = new ImageView(activity);
    statusBarView.setScaleType(ImageView.ScaleType.FIT_XY);
    statusBarView.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
    return statusBarView;
  }

  /**
   * Wraps the context in the given style. When the resource flag is true, the library's theme step
   * is applied to the wrapper before it is returned.
   */
  public static ContextThemeWrapper createThemedContext(int styleId, Context context) {
    ContextThemeWrapper ctxWrap = new ContextThemeWrapper(context, styleId);
    if (ctxWrap.getResources().getBoolean(2131034131)) {
      com.garberex.appcompat.theme.a_2.c().a(ctxWrap);
    }
    return ctxWrap;
  }

  /**
   * Copies a file, or a folder recursively. A folder returns true once its listing succeeds, even
   * if some children fail. A single file is copied through FileChannel.transferFrom and returns
   * false on IOException.
   */
  public static boolean copyFileOrFolder(File sourceFile, File destFile) {
    if (!sourceFile.exists()) {
      Logger.error("CommonUtil", "sourceFile path is not exists.");
      return false;
    }
    if (sourceFile.isDirectory()) {
      if (!destFile.exists() && !destFile.mkdirs()) {
        Logger.error("CommonUtil", "copyFolder mkdirs failed!");
        return false;
      }
      String[] sourceFileList = sourceFile.list();
      if (sourceFileList == null) {
        return false;
      }
      int sourceFileSize = sourceFileList.length;
      for (int t = 0; t < sourceFileSize; t++) {
        String sonFile = sourceFileList[t];
        copyFileOrFolder(new File(sourceFile, sonFile), new File(destFile, sonFile));
      }
      return true;
    }
    try (FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(destFile);
        FileChannel fileInput = fis.getChannel();
        FileChannel fileOutput = fos.getChannel()) {
      fileOutput.transferFrom(fileInput, 0, fileInput.size());
      return true;
    } catch (IOException e) {
      Logger.error("CommonUtil", "copyFolder IOException" + e);
      return false;
    }
  }

  /**
   * Maps DownloadUtil's type code 1, 2 or 6 to a name and everything else to "OTHER", storing the
   * result in the shared static field before returning it.
   */
  public static String getNetworkTypeName(Context context) {
    int type = DownloadUtil.getNetworkType(context);
    if (type == 1) {
      networkTypeName = "WIFI";
    } else if (type == 2) {
      networkTypeName = "MOBILE";
    } else if (type == 6) {
      networkTypeName = "BLUETOOTH";
    } else {
      networkTypeName = "OTHER";
    }
    return networkTypeName;
  }

  /** 根据不同的type保存不同的招募状态 */
  public static void saveRecruitStatesByType(
      String recruitType,
      Context context,
      String publicBetaRecruitId,
      String publicBetaTitle,
      String publicBetaRecruitState,
      String restrictedBetaRecruitId,
      String restrictedBetaTitle,
      String restrictedBetaRecruitState) {
    int recruitTypeCode = getRecruitTypeCode(recruitType);
    if (recruitTypeCode == 0) {
      saveRecruitStateFromStatus(
          context, publicBetaRecruitId, publicBetaTitle, publicBetaRecruitState, "publicBeta");
      saveRecruitStateFromStatus(
          context,
          restrictedBetaRecruitId,
          restrictedBetaTitle,
          restrictedBetaRecruitState,
          "closedBeta");
    } else if (recruitTypeCode == 2) {
      saveRecruitStateFromStatus(
          context,
          restrictedBetaRecruitId,
          restrictedBetaTitle,
          restrictedBetaRecruitState,
          "closedBeta");
    } else if (recruitTypeCode == 3) {
      saveRecruitStateFromStatus(
          context, publicBetaRecruitId, publicBetaTitle, publicBetaRecruitState, "publicBeta");
    }
  }

  /**
   * Obtains the message from the handler's pool and stores the mode under "query_update_mode". The
   * caller must send it.
   */
  public static Message obtainQueryMessage(Handler handler, int msgId, String valueMode) {
    Bundle b = new Bundle();
    b.putString("query_update_mode", valueMode);
    Message msg = handler.obtainMessage(msgId);
    msg.setData(b);
    return msg;
  }

  /**
   * Only the exact value "1" enables test mode; any other text, including "true", gives 0.
   */
  public static int getOtaTestFlag() {
    String otaTestStr = SystemProperties.get("sys.ota.test", "0");
    if (otaTestStr != null && !otaTestStr.equals("") && otaTestStr.equals("1")) {
      return 1;
    }
    return 0;
  }

  /**
   * Clears leftover update data when no update is allowed. States in OTAService.failedStates are
   * left alone. State 1 and above cancels alarms, deletes files and stored data, and clears the
   * marks and notification.
   */
  public static void clearStaleOtaState(Context context) {
    if (context == null) {
      return;
    }
    int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    if (OTAService.failedStates.contains(state)) {
      // 如果处于本地刷机的状态，不能简单的清除版本状态
      Logger.debug("CommonUtil", "Running local update , do not allow change ota state");
      return;
    }
    if (state >= 1) {
      Logger.debug(
          "CommonUtil", "black limit no update, but has data in local, so clear the data!!!");
      cancelDelayNotifyReboot(context);
      // Passing true asks AbUpdateUtils.clearInstallRecord to keep the install record.
      deleteAllOtaData(context, true);
      refreshCardAndSettings(context);
    }
  }

  /**
   * The download is cancelled before the folders are deleted, so no new bytes land in them
   * afterwards. The stored data is cleared last.
   */
  public static void deleteAllOtaData(Context context, boolean deleteShared) {
    Logger.info("CommonUtil", "deleteAllData...");
    OtaDownloadManager.getInstance(context).cancelDownload();
    Logger.warning("FileManager", "deleteOTAFile!");
    FileManager.deleteRecursively(new File(FileManager.getOtaDir()));
    Logger.warning("FileManager", "deleteOTAFile!");
    FileManager.deleteRecursively(FileManager.getSotaDir());
    Logger.warning("FileManager", "deleteLocalFile");
    FileManager.deleteRecursively(FileManager.getLocalUpdateDir());
    deleteAllSharedData(context, deleteShared);
  }

  /**
   * Returns the next time at the given seconds after midnight. Calendar rolls large values over,
   * so 7200 means 02:00. A time earlier than curTime moves to tomorrow; an equal time stays today.
   */
  public static long getNextTimeOfDay(int seconds, final long curTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(curTime);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, seconds);
    cal.set(Calendar.MILLISECOND, 0);
    long timeOfDay = cal.getTimeInMillis();
    if (timeOfDay < curTime) {
      cal.add(Calendar.DATE, 1);
      timeOfDay = cal.getTimeInMillis();
    }
    return timeOfDay;
  }

  /**
   * Schedules the power-on auto-install alarm with the given entry, then shows a short toast. A
   * null context does nothing.
   */
  public static void startAutoInstallAndToast(final Context context, final String before) {
    if (context == null) {
      Logger.debug("CommonUtil", "context null");
      return;
    }
    OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, before);
    Toast.makeText(context, 2131755555, Toast.LENGTH_SHORT).show();
  }

  /**
   * Empties the database and the stores, removes two single keys, resets the download flag and the
   * detected status, then clears the install record. The boolean is passed through to
   * clearInstallRecord.
   */
  public static void deleteAllSharedData(Context context, boolean isNeedKeepInstallRecord) {
    Logger.info("CommonUtil", "deleteData...");
    // 删除数据库
    DbHelper.getInstance().cleanDatabase();
    Logger.debug("CommonUtil", "removeSharePreData");
    SharedPrefsStore prefs = new PrefManager(context, 1);
    new PrefManager(context, 0);
    prefs.removeKey("ota_update_type");
    PersistentPrefStore.getInstance().removeKey("push_clear_data");
    DefaultPrefStore.getInstance().clearAll();
    RecruitPrefStore.getInstance().clearAll();
    // Runs after the stores are cleared, so the status settings match the now empty stores.
    setDownloadFlag(Boolean.FALSE, context);
    setOtaDetectedStatus(context, false);
    AbUpdateUtils.clearInstallRecord(context, isNeedKeepInstallRecord);
  }

  /**
   * Reads one field of one entry from the stored invite message array. The index wraps, so index 5
   * with three entries reads entry 2. A negative index, a missing key or bad JSON is logged and
   * returns "".
   */
  public static String getUpgradeInviteMessage(int index, String key) {
    String h5Message = DefaultPrefStore.getInstance().getString("upgrade_invite_h5_message");
    String message = "";
    try {
      JSONArray array = new JSONArray(h5Message);
      if (array.length() == 0) {
        return "";
      }
      JSONObject node = array.getJSONObject(index % array.length());
      if (node != null) {
        message = node.getString(key);
      }
    } catch (Exception e) {
      StringBuildHelper.logException(e, new StringBuilder("Exception: "), "CommonUtil");
    }
    return message;
  }

  /**
   * @param context 上下文
   * @param UpdateEntry Entry
   */
  public static void launchOtaInstallPage(final Context context, final String UpdateEntry) {
    DefaultPrefStore.getInstance().writeValue("install_entry", UpdateEntry);
    Intent intent = new Intent("com.oplus.ota.MAIN");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setPackage("com.oplus.ota");
    intent.putExtra("button_click", "install_from_dialog");
    context.startActivity(intent);
  }

  /**
   * Removes the stored target version keys for the kind of package being installed. The package
   * folders are renamed, not deleted, and deleteRenamedFileDelayed removes them later. All shared
   * data is then cleared without keeping the install record.
   */
  public static void deleteDataAndRenamePkg(Context context) {
    Logger.info("CommonUtil", "deleteDataAndRenamePkg...");
    if (ShelfOtaUtils.hasInstallingPackages()) {
      PersistentPrefStore.getInstance().removeKey("pre_new_sota_version");
      PersistentPrefStore.getInstance().removeKey("check_New_Sota_Version_Time");
    } else {
      PersistentPrefStore.getInstance().removeKey("pre_new_ota_version_id");
      PersistentPrefStore.getInstance().removeKey("pre_new_ota_version");
      PersistentPrefStore.getInstance().removeKey("check_new_ota_version_time");
    }
    FileManager.renameOldFiles(".otaPackage");
    FileManager.renameOldFiles(".localUpdatePackage");
    FileManager.renameOldFiles(".app");
    deleteAllSharedData(context, false);
  }

  /**
   * Closed beta is tested first, so a type in both sets gives 2. Unknown or empty types give 0.
   * The type must be non-null.
   */
  public static int getRecruitTypeCode(String recruitType) {
    if (!recruitType.isEmpty() && !"".equals(recruitType)) {
      if (AppConstants.closedBetaTypes.contains(recruitType)) {
        return 2;
      }
      if (AppConstants.publicBetaTypes.contains(recruitType)) {
        return 3;
      }
    }
    return 0;
  }

  /**
   * Adds 0.5 before truncating, so the result rounds to the nearest dp: 100 px at density 2.75
   * gives 36.
   */
  public static int pxToDp(int px, Context context) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (px / scale + 0.5f);
  }

  /**
   * 延迟删除修改过名字的文件
   *
   * @param context 上下文
   */
  public static void deleteRenamedFileDelayed(final Context context) {
    Logger.info("CommonUtil", "deleteRenamedFileDelay...");
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                Logger.warning("CommonUtil", "deleteRenamedFileDelay dealy");
                FileManager.deleteRenamedFiles(".otaPackage");
                FileManager.deleteRenamedFiles(".localUpdatePackage");
                FileManager.deleteRenamedFiles(".app");
              }
            },
            30000L);
  }

  /**
   * Wi-Fi and Bluetooth give 0. Mobile gives 0 when support_mobile is 0 and 1 otherwise. Other or
   * no network gives 2 when it is 0 and 1 otherwise. A missing value, -1, counts as non-zero.
   */
  public static int getSupportMobileMode(Context context) {
    int supportMobile = DefaultPrefStore.getInstance().getIntOrDefault(-1, "support_mobile");
    int mode = getNetworkType(context);
    if (mode == 1 || mode == 6) {
      return 0;
    }
    if (mode == 2) {
      return (supportMobile == 0) ? 0 : 1;
    }
    return (supportMobile == 0) ? 2 : 1;
  }

  /**
   * Sizes and places the main card, its background, the bottom row, the logo, the notice text and
   * the custom logo for the current screen type, and does nothing when either argument is null.
   * All sizes come from the shared card helpers.
   */
  public static void relayoutMainLayout(Activity context, View rootView, boolean is5Card) {
    if ((context == null) || (rootView == null)) {
      Logger.debug("CommonUtil", "relayoutLogo: context or mRootView is null.");
      return;
    }
    ScreenUtil.ScreenType screenType = ScreenUtil.getScreenType(context);
    int cardViewHeight = getCardViewHeight(context, screenType, is5Card);
    int cardViewWidth = getCardViewWidth(context, screenType);

    // 拉伸背景图
    ImageView bgImageView = (ImageView) rootView.findViewById(2131296395);
    if (bgImageView != null) {
      // Force-dark is turned off so the system does not invert the artwork in night mode.
      bgImageView.setForceDarkAllowed(false);
      if (is5Card) {
        ViewGroup.LayoutParams bgLP = bgImageView.getLayoutParams();
        if (bgLP != null) {
          bgLP.width = dpToPx(cardViewWidth, context);
          bgLP.height = dpToPx(cardViewHeight, context);
          bgImageView.setLayoutParams(bgLP);
        }
      }
      boolean isNightMode = isNightMode(context);
      // 设置背景Drawable
      String mBrand = DeviceInfo.getBrand().toLowerCase();
      int mResId = 2131231295;
      if (mBrand.equals("oneplus-exp")) {
        if (!is5Card) {
          mResId = isNightMode ? 2131231292 : 2131231291;
        } else if (isNightMode) {
          mResId = 2131231296;
        }
      } else if (mBrand.equals("realme")) {
        if (!is5Card) {
          mResId = 2131231293;
        } else if (isNightMode) {
          mResId = 2131231296;
        }
      } else {
        if (!is5Card) {
          mResId = 2131231603;
        } else if (isNightMode) {
          mResId = 2131231296;
        }
      }
      Drawable bgDrawable = ContextCompat.getDrawable(context, mResId);
      // For the five-card layout the image is cropped to the card, assuming the artwork is drawn
      // at three pixels per dp. A 312 by 503 dp card needs 936 by 1509 pixels. On a
      // 1080-pixel-wide image startX is 143, so the crop takes the right side.
      if (is5Card) {
        InputStream inputStream = null;
        try {
          inputStream = context.getResources().openRawResource(mResId);
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
          int width = (int) (cardViewWidth * 3 + 0.5F);
          int height = (int) (cardViewHeight * 3 + 0.5F);
          // 从右侧裁剪，且不超过图片宽度
          int startX = bitmap.getWidth() - width - 1;
          // Both sizes are clamped to one pixel less than the image. A crop as large as the image,
          // or larger, stays within bounds.
          startX = startX < 0 ? 0 : startX;
          Bitmap croppedBitmap =
              Bitmap.createBitmap(
                  bitmap,
                  startX,
                  0,
                  (startX + width >= bitmap.getWidth()) ? (bitmap.getWidth() - startX - 1) : width,
                  (height >= bitmap.getHeight()) ? (bitmap.getHeight() - 1) : height,
                  null,
                  false);
          // If decoding or cropping fails, the catch keeps the uncropped drawable, which is set
          // below.
          bgDrawable = new BitmapDrawable(context.getResources(), croppedBitmap);
        } catch (Exception e) {
          Logger.error("CommonUtil", "getBgDrawable err" + e.getMessage());
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              Logger.error("CommonUtil", "IOException err" + e.getMessage());
            }
          }
        }
      }
      bgImageView.setImageDrawable(bgDrawable);
    }

    // 设置CardView，位置信息以及高度/宽度信息
    COUICardView cardView = (COUICardView) rootView.findViewById(2131296684);
    if (cardView != null) {
      ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
      if ((layoutParams != null) && (layoutParams instanceof ViewGroup.MarginLayoutParams)) {
        ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        int cardViewMarginLeft = getCardViewMarginLeft(context, screenType);
        cardLayoutParams.topMargin = dpToPx(12, context);
        cardLayoutParams.height = dpToPx(cardViewHeight, context);
        cardLayoutParams.width = dpToPx(cardViewWidth, context);
        // Only the start-side margin is set, so the card sits at the computed offset from the
        // leading edge in either layout direction.
        if (isRtlLayout(context)) {
          cardLayoutParams.rightMargin = dpToPx(cardViewMarginLeft, context);
        } else {
          cardLayoutParams.leftMargin = dpToPx(cardViewMarginLeft, context);
        }
        cardView.setLayoutParams(cardLayoutParams);
        StringBuilder builder1 = new StringBuilder("relayoutCardView screenType:");
        builder1.append(screenType);
        builder1.append(" cardViewWidth:");
        StringBuildHelper.appendInts(
            builder1, cardViewWidth, " cardViewHeight:", cardViewHeight, " cardViewMarginLeft:");
        Logger.debug("CommonUtil", builder1.append(cardViewMarginLeft).toString());
      }
    }

    // 设置底部布局距离底部边距以及左边距
    LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(2131296720);
    if (bottomLayout != null) {
      ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
      if ((layoutParams != null) && (layoutParams instanceof ViewGroup.MarginLayoutParams)) {
        ViewGroup.MarginLayoutParams bottomLayoutParams =
            (ViewGroup.MarginLayoutParams) layoutParams;
        bottomLayoutParams.bottomMargin = dpToPx(30, context);
        bottomLayoutParams.leftMargin = dpToPx(30, context);
        bottomLayout.setLayoutParams(bottomLayoutParams);
      }
    }

    // 设置genuineNotice图标位置以及宽度
    ImageView logoView = (ImageView) rootView.findViewById(2131296396);
    if (logoView != null) {
      ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
      if ((layoutParams != null) && (layoutParams instanceof ViewGroup.MarginLayoutParams)) {
        ViewGroup.MarginLayoutParams logoLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        logoLayoutParams.bottomMargin = dpToPx(4, context);
        logoLayoutParams.leftMargin = dpToPx(30, context);
        String mBrand = DeviceInfo.getBrand().toLowerCase();
        // Brand values choose the logo width: 142 dp for one, 147 for another and 126 for the
        // rest.
        logoLayoutParams.width =
            dpToPx(
                !mBrand.equals("oneplus-exp") ? (!mBrand.equals("realme") ? 126 : 147) : 142,
                context);
        logoView.setLayoutParams(logoLayoutParams);
      }
    }

    // 设置genuineNotice文本位置
    TextView genuineText = (TextView) rootView.findViewById(2131296398);
    if (genuineText != null) {
      ViewGroup.LayoutParams layoutParams = genuineText.getLayoutParams();
      if ((layoutParams != null) && (layoutParams instanceof ViewGroup.MarginLayoutParams)) {
        ViewGroup.MarginLayoutParams textLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        textLayoutParams.bottomMargin = dpToPx(27, context);
        textLayoutParams.leftMargin = dpToPx(30, context);
        genuineText.setLayoutParams(textLayoutParams);
      }
    }

    // 设置热区的scaletype
    ImageView customLogoView = (ImageView) rootView.findViewById(2131296670);
    if (customLogoView != null) {
      // The custom logo is anchored to the start edge in either layout direction.
      if (isRtlLayout(context)) {
        customLogoView.setScaleType(ImageView.ScaleType.FIT_END);
      } else {
        customLogoView.setScaleType(ImageView.ScaleType.FIT_START);
      }
    }
  }

  /**
   * Clears both update marks, the settings card and the version size text, then cancels the
   * notification.
   */
  public static void refreshCardAndSettings(Context context) {
    resetCornerMarksAndCard(context);
    NotificationHelper.getInstance(context).cancelNotification();
  }

  /**
   * The window height in dp after the header and bottom bar: 136 dp for an unfolded taskbar,
   * otherwise 92 plus the navigation bar.
   */
  public static int getAvailableHeightDp(Activity context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int height = pxToDp(wm.getCurrentWindowMetrics().getBounds().height(), context);
    int taskbar =
        Settings.System.getInt(context.getContentResolver(), "enable_launcher_taskbar", -1);
    int navigationHeight = getNavigationBarHeightDp(context);
    if (taskbar == 1 && !DeviceInfo.isFoldingModeClose(context)) {
      height -= 136;
    } else {
      height -= 92;
      height -= navigationHeight;
    }
    return height;
  }

  /**
   * 更新插图自适应
   *
   * @param context 调用的Activity
   * @param rootView 根布局
   */
  public static void relayoutIllustration(EntryActivity context, View rootView) {
    ImageView illustImageView = (ImageView) rootView.findViewById(2131296713);
    ViewGroup.LayoutParams illyLayoutParams = illustImageView.getLayoutParams();
    ScreenUtil.ScreenType screenType = ScreenUtil.getScreenType(context);
    if (ScreenUtil.ScreenType.SMALL != screenType && ScreenUtil.ScreenType.MEDIUM != screenType) {
      illustImageView.setVisibility(View.VISIBLE);
      getCardViewHeight(context, screenType, false);
      getCardViewWidth(context, screenType);
      illyLayoutParams.width = dpToPx(getRightLoadAreaWidth(context), context);
      if (illyLayoutParams instanceof ViewGroup.MarginLayoutParams) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
            (ViewGroup.MarginLayoutParams) illyLayoutParams;
        int cardViewMarginLeft = getCardViewMarginLeft(context, screenType);
        if (isRtlLayout(context)) {
          marginLayoutParams.leftMargin = dpToPx(cardViewMarginLeft, context);
        } else {
          marginLayoutParams.rightMargin = dpToPx(cardViewMarginLeft, context);
        }
        illustImageView.setLayoutParams(marginLayoutParams);
      }
      return;
    }
    illustImageView.setVisibility(View.GONE);
  }

  /**
   * Calling the setters with 0 never triggers the low-storage branch. After the settings card is
   * deleted, the version text is rewritten without a size. A null context makes every step return
   * or skip, apart from the setting writes, which return at their own null checks.
   */
  public static void resetCornerMarksAndCard(Context context) {
    setCustomizeOtaPatch(0, context);
    setLauncherCornerMark(0, context);
    if (context != null) {
      try {
        SettingCardSender.deleteCard(context);
        Logger.debug("CommonUtil", "deleteSettingCard success");
      } catch (Exception e) {
        Logger.debug("CommonUtil", "deleteMessage Exception " + e.toString());
      }
    }
    updateVersionInfo(context, false);
  }

  /**
   * Only 0 to 1 schedules the night install, and only 1 to 0 cancels the delayed alarm. No change,
   * other values, or a manual download does nothing.
   */
  public static void handleAutoInstallSwitchChange(Context context, int oldValue, int newValue) {
    if (getManualDownloadFlag()) {
      Logger.debug(
          "CommonUtil", "The user downloads manually, no need to judge the change of the switch");
      return;
    }
    if (oldValue == 0 && newValue == 1) {
      setNightInstallAlarm(context);
    } else if (oldValue == 1 && newValue == 0) {
      OtaStrategy.cancelDelayAutoInstallAlarm(context);
    } else {
      Logger.debug(
          "CommonUtil", "There is no change in the switch state and no processing is required");
    }
  }

  /**
   * 入口页屏幕适配接口
   *
   * @param context 调用的Activity
   * @param rootView 根布局
   */
  public static void relayoutEntryLayout(EntryActivity context, View rootView) {
    ScrollView entryScrollView = (ScrollView) rootView.findViewById(2131296529);
    LinearLayout entryParentLayout = (LinearLayout) rootView.findViewById(2131296530);
    LinearLayout entryLayoutBottom = (LinearLayout) rootView.findViewById(2131296548);
    LinearLayout entryButtonLayout = (LinearLayout) rootView.findViewById(2131296839);
    COUIInstallLoadProgress mProgressBar =
        (COUIInstallLoadProgress) rootView.findViewById(2131296547);

    ScreenUtil.ScreenType screenType = ScreenUtil.getScreenType(context);
    getCardViewHeight(context, screenType, true);
    int cardViewWidth = getCardViewWidth(context, screenType);

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    wm.getCurrentWindowMetrics().getBounds().width();
    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    int cardViewMarginLeft = getCardViewMarginLeft(context, screenType);

    RelativeLayout.LayoutParams entryScrollViewLayoutParams =
        (RelativeLayout.LayoutParams) entryScrollView.getLayoutParams();
    FrameLayout.LayoutParams entryParentLayoutParams =
        (FrameLayout.LayoutParams) entryParentLayout.getLayoutParams();
    RelativeLayout.LayoutParams entryLayoutBottomParams =
        (RelativeLayout.LayoutParams) entryLayoutBottom.getLayoutParams();
    RelativeLayout.LayoutParams buttonLayoutParams =
        (RelativeLayout.LayoutParams) entryButtonLayout.getLayoutParams();
    LinearLayout.LayoutParams progressBarLayoutParams =
        (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
    // The wide branch lines the bottom row up with the card: the same width and start margin, 36
    // dp below the anchor.
    if (ScreenUtil.ScreenType.SMALL != screenType && ScreenUtil.ScreenType.MEDIUM != screenType) {
      entryLayoutBottomParams.width = dpToPx(cardViewWidth, context);
      mProgressBar.setTouchModeWidth(dpToPx(cardViewWidth, context));
      if (isRtlLayout(context)) {
        entryLayoutBottomParams.rightMargin = dpToPx(cardViewMarginLeft, context);
      } else {
        entryLayoutBottomParams.leftMargin = dpToPx(cardViewMarginLeft, context);
      }
      entryLayoutBottomParams.topMargin = dpToPx(36, context);
      entryLayoutBottomParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      entryLayoutBottomParams.addRule(RelativeLayout.BELOW, 2131296687);
      entryScrollViewLayoutParams.removeRule(RelativeLayout.BELOW);
      entryScrollViewLayoutParams.removeRule(RelativeLayout.ABOVE);
      entryScrollViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
      entryScrollViewLayoutParams.width = dpToPx(getRightLoadAreaWidth(context), context);
      entryScrollViewLayoutParams.topMargin = dpToPx(12, context);
      if (isRtlLayout(context)) {
        entryScrollViewLayoutParams.leftMargin = dpToPx(cardViewMarginLeft, context);
        entryScrollViewLayoutParams.rightMargin = dpToPx(cardViewMarginLeft, context);
      } else {
        entryScrollViewLayoutParams.rightMargin = dpToPx(cardViewMarginLeft, context);
        entryScrollViewLayoutParams.leftMargin = dpToPx(cardViewMarginLeft, context);
      }
      entryParentLayoutParams.width = dpToPx(getRightLoadAreaWidth(context) + 150, context);
      entryParentLayoutParams.leftMargin = dpToPx(0, context);
      entryParentLayoutParams.rightMargin = dpToPx(0, context);
    } else {
      entryLayoutBottomParams.removeRule(RelativeLayout.BELOW);
      entryLayoutBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      if (ScreenUtil.ScreenType.SMALL == screenType) {
        mProgressBar.setTouchModeWidth(dpToPx(296, context));
      } else {
        mProgressBar.setTouchModeWidth(dpToPx(280, context));
      }
      entryLayoutBottomParams.rightMargin = 0;
      entryLayoutBottomParams.leftMargin = 0;
      entryLayoutBottomParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
      // The progress bar clears the taskbar or navigation bar with 24 dp to spare.
      progressBarLayoutParams.bottomMargin = dpToPx(getTaskbarHeight(context) + 24, context);
      pxToDp(wm.getCurrentWindowMetrics().getBounds().height(), context);
      entryScrollViewLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
      entryScrollViewLayoutParams.addRule(RelativeLayout.BELOW, 2131296687);
      entryScrollViewLayoutParams.addRule(RelativeLayout.ABOVE, 2131296548);
      entryScrollViewLayoutParams.width = screenWidth;
      entryScrollViewLayoutParams.topMargin = dpToPx(24, context);
      entryScrollViewLayoutParams.bottomMargin = dpToPx(1, context);
      entryScrollViewLayoutParams.rightMargin = dpToPx(0, context);
      entryScrollViewLayoutParams.leftMargin = dpToPx(0, context);
      // The content is inset 16 dp inside the card on each side. On a 360 dp SMALL phone the width
      // drops from 312 to 280 and the margin grows from 24 to 40.
      cardViewWidth -= 32;
      entryParentLayoutParams.width = dpToPx(cardViewWidth, context);
      cardViewMarginLeft += 16;
      if (isRtlLayout(context)) {
        buttonLayoutParams.rightMargin = dpToPx(cardViewMarginLeft, context);
        entryParentLayoutParams.rightMargin = dpToPx(cardViewMarginLeft, context);
      } else {
        buttonLayoutParams.leftMargin = dpToPx(cardViewMarginLeft, context);
        entryParentLayoutParams.leftMargin = dpToPx(cardViewMarginLeft, context);
      }
      buttonLayoutParams.width = dpToPx(cardViewWidth, context);
    }
    mProgressBar.setLayoutParams(progressBarLayoutParams);
    entryLayoutBottom.setLayoutParams(entryLayoutBottomParams);
    entryParentLayout.setLayoutParams(entryParentLayoutParams);
    entryScrollView.setLayoutParams(entryScrollViewLayoutParams);
    entryButtonLayout.setLayoutParams(buttonLayoutParams);
  }

  /**
   * Rounds to the nearest pixel: 16 dp at density 2.75 gives 44.5, truncated to 44.
   */
  public static int dpToPx(int dp, Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  /**
   * Sets the card logo and the custom logo for the brand and night mode. The view must contain all
   * three image views.
   */
  public static void setupCardLogos(Activity activity, View view, boolean is5Card) {
    ImageView bgImageView = (ImageView) view.findViewById(2131296395);
    bgImageView.setForceDarkAllowed(false);
    ImageView logoView = (ImageView) view.findViewById(2131296396);
    logoView.setForceDarkAllowed(false);
    String brand = DeviceInfo.getBrand().toLowerCase();
    boolean isNightMode = isNightMode(activity);
    int logoResId;
    if (brand.equals("oneplus-exp")) {
      logoResId = isNightMode ? 2131231614 : 2131231613;
    } else if (brand.equals("realme")) {
      logoResId = 2131231616;
      if (is5Card && !isNightMode) {
        logoResId = 2131231615;
      }
    } else {
      logoResId = 2131231606;
      if (is5Card && !isNightMode) {
        logoResId = 2131231605;
      }
    }
    logoView.setImageDrawable(ContextCompat.getDrawable(activity, logoResId));

    ImageView customLogoView = (ImageView) view.findViewById(2131296670);
    customLogoView.setForceDarkAllowed(false);
    String customBrand = DeviceInfo.getBrand().toLowerCase();
    boolean isNight = isNightMode(activity);
    int customLogoResId;
    switch (customBrand) {
      case "realme":
        // "15" is tested before "14", so a version containing both picks the 15 logo. Versions
        // with neither get -1 and keep whatever image the view already has.
        if (getOtaVersionNumber().contains("15")) {
          customLogoResId = 2131231618;
        } else if (getOtaVersionNumber().contains("14")) {
          customLogoResId = 2131231617;
        } else {
          customLogoResId = -1;
        }
        break;
      case "oneplus-exp":
        if (getOtaVersionNumber().contains("15")) {
          customLogoResId = isNight ? 2131231611 : 2131231610;
        } else if (getOtaVersionNumber().contains("14")) {
          customLogoResId = isNight ? 2131231609 : 2131231608;
        } else {
          customLogoResId = -1;
        }
        break;
      default:
        if (getOtaVersionNumber().contains("15")) {
          customLogoResId = 2131231602;
        } else if (getOtaVersionNumber().contains("14")) {
          customLogoResId = 2131231612;
        } else {
          customLogoResId = -1;
        }
        break;
    }
    Drawable drawable =
        -1 == customLogoResId ? null : ContextCompat.getDrawable(activity, customLogoResId);
    if (drawable != null) {
      customLogoView.setImageDrawable(drawable);
    }
  }

  /**
   * On wide screens, puts the loading info at the end beside the card, with the card's height and
   * a 90 dp start gap. On SMALL and MEDIUM it goes under the anchor at the card's width and 114 dp
   * high.
   */
  public static void relayoutLoadingInfo(Activity activity, View rootView) {
    RelativeLayout rl = (RelativeLayout) rootView.findViewById(2131296689);
    if (rl == null) {
      return;
    }
    ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
    if (layoutParams == null) {
      return;
    }
    ScreenUtil.ScreenType screenType = ScreenUtil.getScreenType(activity);
    int cardViewHeight = getCardViewHeight(activity, screenType, false);
    int cardViewWidth = getCardViewWidth(activity, screenType);
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      int cardViewMarginLeft = getCardViewMarginLeft(activity, screenType);
      Logger.debug(
          "CommonUtil",
          "getLoadingInfo screenType:"
              + screenType
              + " cardViewWidth:"
              + cardViewWidth
              + " cardViewMarginLeft:"
              + cardViewMarginLeft);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
      if (ScreenUtil.ScreenType.SMALL != screenType && ScreenUtil.ScreenType.MEDIUM != screenType) {
        lp.removeRule(RelativeLayout.BELOW);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.width = dpToPx(getRightLoadAreaWidth(activity), activity);
        lp.height = dpToPx(cardViewHeight, activity);
        lp.topMargin = dpToPx(12, activity);
        lp.rightMargin = dpToPx(cardViewMarginLeft, activity);
        lp.leftMargin = dpToPx(90, activity);
      } else {
        // small screen type, layout info to bottom
        lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.BELOW, 2131296688);
        lp.width = dpToPx(cardViewWidth, activity);
        lp.height = dpToPx(114, activity);
        if (isRtlLayout(activity)) {
          lp.rightMargin = dpToPx(cardViewMarginLeft, activity);
        } else {
          lp.leftMargin = dpToPx(cardViewMarginLeft, activity);
        }
      }
      rl.setLayoutParams(lp);
    }
  }

  /** Channel of the running build (0: the default channel); read when the main menu is built. */
  public static int channelType;

  /** Flag read before a recruit promotion notice is shown. */
  public static int commonFlag;

  /** State read before a recruit promotion response is stored. */
  public static int sState;

  /**
   * Like the three methods below, this only cancels pending alarms and jobs through
   * cancelDelayNotifyReboot; stored data and files stay.
   */
  public static void clearUpdateInfo(Context context) {
    cancelDelayNotifyReboot(context);
  }

  public static void clearNewVersionInfo(Context context) {
    cancelDelayNotifyReboot(context);
  }

  public static void clearDownloadInfo(Context context) {
    cancelDelayNotifyReboot(context);
  }

  public static void clearDownloadData(Context context) {
    cancelDelayNotifyReboot(context);
  }

  /**
   * This and the next two methods delete the package folders and the stored data through
   * deleteAllOtaData. The flag is passed on as the keep-install-record choice.
   */
  public static void clearDownloadFiles(Context context, boolean deleteShared) {
    deleteAllOtaData(context, deleteShared);
  }

  public static void deleteDownloadedPackage(Context context, boolean deleteShared) {
    deleteAllOtaData(context, deleteShared);
  }

  public static void resetUpdateState(Context context, boolean deleteShared) {
    deleteAllOtaData(context, deleteShared);
  }

  public static void clearUpdateData(Context context) {
    deleteAllOtaData(context, true);
  }

  /**
   * This and the next two methods clear the marks, the settings card and the notification through
   * refreshCardAndSettings.
   */
  public static void clearUpdateAlarms(Context context) {
    refreshCardAndSettings(context);
  }

  public static void clearUpdateNotification(Context context) {
    refreshCardAndSettings(context);
  }

  public static void clearUpdateStatus(Context context) {
    refreshCardAndSettings(context);
  }

  public static void handleBlackLimit(Context context) {
    clearStaleOtaState(context);
  }

  public static void resetVersionCards(Context context) {
    resetCornerMarksAndCard(context);
  }

  public static boolean confirmInstallOrDownload(Context context, String type) {
    return confirmToInstallOrDownloadImmediately(context, type);
  }

  public static boolean checkEntryAllowed(Activity activity, String type) {
    return confirmToInstallOrDownloadImmediately(activity, type);
  }

  public static boolean checkInstallCondition(Context context, String type) {
    return confirmToInstallOrDownloadImmediately(context, type);
  }

  public static boolean canInstallAtNight(Context context, String type) {
    return confirmToInstallOrDownloadImmediately(context, type);
  }

  /** A retried download goes ahead without the confirm step after a manual download. */
  public static boolean skipDownloadConfirm() {
    return getManualDownloadFlag();
  }

  public static boolean isManualDownload() {
    return getManualDownloadFlag();
  }

  public static int getUpdateStates() {
    return getUpdateStateCode();
  }

  public static int getUpdateFlags() {
    return getAutoInstallFlag();
  }

  public static int getTestMode() {
    return getOtaTestFlag();
  }

  /**
   * Returns the provider's display name, the same value getFilePathFromUri returns, and not a
   * filesystem path.
   */
  public static String getFileName(Context context, Uri uri) {
    return getFileNameFromUri(context, uri);
  }

  public static String getFilePathFromUri(Context context, Uri uri) {
    return getFileNameFromUri(context, uri);
  }

  public static String getNetworkCheckUrl() {
    return getHealthCheckUrl();
  }

  public static String getAndroidVersionString() {
    return getAndroidVersionLabel();
  }

  public static String getDefaultOtaVersion() {
    return getDisplayVersion();
  }

  public static String getColorOsVersion() {
    return getRomVersion();
  }

  public static String getCurrentOtaVersion(Context context) {
    return getOtaVersionString(context);
  }

  public static String getOtaVersion(Context context) {
    return getOtaVersionString(context);
  }

  public static String getDailyOtaVersion() {
    return getAlphaVersion();
  }

  public static boolean isDailyOtaVersion() {
    return isDailyOtaEnabled();
  }

  public static String formatOsVersion(String version) {
    return buildOsVersionName(version);
  }

  public static String formatRomVersion(String version) {
    return normalizeVersion(version);
  }

  public static boolean isUpdateBlocked() {
    return isUpdateBlockedFlagSet();
  }

  public static boolean isComplete(float current) {
    return isProgressComplete(current);
  }

  public static int getBottomMarginDp(Activity context) {
    return getBottomSpace(context);
  }

  public static int getCardHeight(Activity context, ScreenUtil.ScreenType screenType, boolean is5Card) {
    return getCardViewHeight(context, screenType, is5Card);
  }

  public static void setupLogoImages(Activity activity, View view, boolean is5Card) {
    setupCardLogos(activity, view, is5Card);
  }

  public static void setupBusyView(EntryActivity activity, View rootView, boolean is5Card) {
    relayoutMainLayout(activity, rootView, is5Card);
  }

  public static void updateBusyViewLayout(EntryActivity activity, View rootView, boolean is5Card) {
    setupCardLogos(activity, rootView, is5Card);
  }

  public static void updateBusyViewMargins(EntryActivity activity, View rootView) {
    relayoutEntryLayout(activity, rootView);
  }

  public static void updateBusyViewTitle(EntryActivity activity, View rootView) {
    relayoutVersionArea(activity, rootView);
  }

  public static void updateBusyViewPadding(EntryActivity activity, View rootView) {
    relayoutIllustration(activity, rootView);
  }

  public static void refreshViewStyle(Context context, View view) {
    applyTypeface(context, view);
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    return isAppInstalledAndEnabled(context, packageName);
  }

  public static boolean isPackageEnabled(Context context, String packageName) {
    return isAppInstalledAndEnabled(context, packageName);
  }

  public static boolean isPackageInstalled(Context context, String packageName, String versionCode) {
    return isPackageVersionAtLeast(context, packageName, versionCode);
  }

  public static Intent resolveActivityIntent(Context context, Intent implicitIntent) {
    return getExplicitActivityIntent(context, implicitIntent);
  }

  public static Intent toExplicitIntent(Context context, Intent implicitIntent) {
    return getExplicitServiceIntent(context, implicitIntent);
  }

  public static boolean isPatchNotOlder(String detectedPatch, String currentPatch) {
    return isSecurityPatchAcceptable(detectedPatch, currentPatch);
  }

  /**
   * Both this and maskForLog return an uppercase SHA-256 hex string, or null for empty input.
   */
  public static String maskString(String content) {
    return getSha256OfString(content);
  }

  public static String maskForLog(String content) {
    return getSha256OfString(content);
  }

  /** The version string with its NV id part ("_NVxxxx") taken out, for logs. */
  public static String removeNvId(String version) {
    // For example "A_NV1a2B_B" becomes "A_B". Empty or null input gives "".
    return TextUtils.isEmpty(version) ? "" : version.replaceAll("_NV[0-9A-Za-z]+", "");
  }

  /** A new Android version is accepted unless major version updates are disabled on the device. */
  public static boolean isAndroidVersionSupported(String newAndroidVersion) {
    // The version is accepted when its leading number matches the running release, or when the
    // disable property is false. It is refused only when both a mismatch and the disable property
    // are present.
    return !isSystemVersionMismatch(newAndroidVersion) || !isMajorVuDisabled();
  }

  /** The version checks are skipped on test builds (OTA test flag 1). */
  public static boolean isUpgradeCheckBypassed() {
    return getOtaTestFlag() == 1;
  }

  /** A version prefix listed in the "ota_version_whitelist" setting (comma separated) passes the checks. */
  public static boolean isWhitelistedVersion(String version) {
    // Each comma-separated entry is trimmed and blank entries are skipped. "A, B" accepts versions
    // starting with "A" or "B".
    String list = DefaultPrefStore.getInstance().getString("ota_version_whitelist");
    if (TextUtils.isEmpty(list) || TextUtils.isEmpty(version)) {
      return false;
    }
    for (String prefix : list.split(",")) {
      if (!prefix.trim().isEmpty() && version.startsWith(prefix.trim())) {
        return true;
      }
    }
    return false;
  }

  /** A COTA package can only come with an update that keeps the Android version. */
  public static boolean isCotaSupported(Context context, String newAndroidVersion) {
    return !isDetectedVersionDifferent(context, newAndroidVersion);
  }

  /** The user chose to skip this version ("skip_ota_version"). */
  public static boolean isSkippedVersion(String version) {
    // An exact, case-sensitive match with the stored skipped version. An empty version never
    // matches.
    String skipped = DefaultPrefStore.getInstance().getString("skip_ota_version");
    return !TextUtils.isEmpty(version) && version.equals(skipped);
  }

  /** Bit 1 of param_flag: the update is silent, so no download reminder is shown. */
  public static boolean isSilenceMode() {
    // param_flag 3 or 2 gives true and 1 gives false. A missing value defaults to 0 here, unlike
    // the -1 default in getAutoInstallFlag, so it returns false.
    return (DefaultPrefStore.getInstance().getIntOrDefault(0, "param_flag") & 2) == 2;
  }

  public static boolean isSilenceUpdate() {
    return isSilenceMode();
  }

  public static boolean isSilentGameUpdate() {
    return supportsLolGame();
  }

  public static boolean isGamePhoneUpdate() {
    return supportsPelGame();
  }

  public static boolean isUpdatedWithoutClearingData() {
    return isVersionUpdated();
  }

  public static void setInstallDialogFlag(Boolean show, Context context) {
    DefaultPrefStore.getInstance().putBoolean2("install_dialog_flag", show);
  }

  public static void setDownloadRemindState(int state, Context context) {
    DefaultPrefStore.getInstance().putInt2(state, "download_remind_state");
  }

  /**
   * Shows the mark as 1 and hides it as 0. The low-storage override in setLauncherCornerMark can
   * still turn a 1 into 0.
   */
  public static void setShowRedDot(Context context, boolean show) {
    setLauncherCornerMark(show ? 1 : 0, context);
  }

  public static void setUpdateAvailable(Context context, boolean available) {
    setOtaDetectedStatus(context, available);
  }

  public static void showInstallNotification(Context context) {
    refreshSettingAndInviteCards(context);
  }

  public static void refreshDescription(Context context, boolean isDownloaded) {
    updateVersionInfo(context, isDownloaded);
  }

  public static void refreshLocaleText(Context context) {
    initVersionSettings(context);
  }

  public static void syncLocaleConfig(Context context) {
    initVersionSettings(context);
  }

  public static void updateBootState(Context context) {
    saveLastOtaVersion(context);
  }

  public static void saveLastInstallRemindTime(Context context, long time) {
    saveStartingLineTime(context, time);
  }

  public static void saveAutoDownloadNetworkType(int type, Context context) {
    updateAutoDownloadAlarm(type, context);
  }

  public static void syncAutoDownloadNetworkType(int type, Context context) {
    setEnhancedAutoDownloadSwitch(type, context);
  }

  public static void saveRecruitType(String newVersion, String recruitType) {
    setRecruitVersionType(newVersion, recruitType);
  }

  public static void updateRecruitInfo(String recruitType, Context context, String publicBetaRecruitId,
      String publicBetaTitle, String publicBetaRecruitState, String restrictedBetaRecruitId,
      String restrictedBetaTitle, String restrictedBetaRecruitState) {
    saveRecruitStatesByType(recruitType, context, publicBetaRecruitId, publicBetaTitle,
        publicBetaRecruitState, restrictedBetaRecruitId, restrictedBetaTitle, restrictedBetaRecruitState);
  }

  public static void updateRecruitState(int state, Context context) {
    saveRecruitStateInfo(state, context, "", "", "");
  }

  public static void prepareSwitchSettings() {
    resetOtaCheckMode(OTAApplication.getAppContext());
  }

  public static void handleInstallPostponed(Context context) {
    setNightInstallAlarm(context);
  }

  /** Same version as before: the auto-install alarm follows the new flags when they changed. */
  public static void handleUnchangedVersion(Context context, int oldFlags, int newFlags) {
    // Only bit 0, the auto-install bit, is compared. Flags 1 and 3 share it, so nothing is
    // scheduled.
    if ((oldFlags & 1) != (newFlags & 1)) {
      setNightInstallAlarm(context);
    }
  }

  /** The busy page highlights the upgrade invite/guide entry when it should be offered. */
  public static boolean isHighLightEnabled(Activity context, boolean isTasteVersion) {
    // isTasteVersion fills the isHaveDate parameter, so true always returns false.
    return shouldShowUpdateInvite(context, isTasteVersion);
  }

  public static String getBetaVersionType() {
    return "beta";
  }

  public static boolean isBetaVersion() {
    // Tests the device's own version type against the beta set, while the overload below tests a
    // given type.
    return AppConstants.betaVersionTypes.contains(DeviceInfo.getVersionType());
  }

  public static boolean isBetaVersion(String versionTypeId) {
    return AppConstants.betaVersionTypes.contains(versionTypeId);
  }
}
