/*
 * Reads device and build facts, mostly from SystemProperties with "" or another default when a
 * property is unset, plus Oplus feature flags, global settings and the system configuration. A few
 * values are derived: getOtaBrand prefers the server-supplied brand and otherwise maps the product
 * brand, getDeviceType ranks feature flags, and getVersionWithPatch cuts a version out of the
 * display id. Most of the remaining methods forward to one of these getters, so changing a base
 * getter changes every alias with it. The only writes go to the
 * persist.sys.oplusupgrade.version_type property.
 */
package ota.util;

import app.download.StringBuildHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import app.ota.core.DeviceIdHelper;
import app.ota.core.ServerConfig;

import com.oplus.common.OtaCommonUtil;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.os.OplusBuild;

import java.text.NumberFormat;

/**
 * Utility class for retrieving various device information from system properties and configurations.
 */
public final class DeviceInfo {
  /**
   * True when the stock image type does not contain "domestic", which includes the unset case that
   * reads as "".
   */
  public static boolean isDomesticImage() {
    String imageType = SystemProperties.get("ro.oplus.image.my_stock.type", "");
    return !imageType.contains("domestic");
  }

  public static boolean isFoldRemapDisplayDisabled() {
    return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled");
  }

  /**
   * The defaults differ: -1 here and 0 in isSystemFoldingOn. When the setting is absent both
   * methods return false; only 0 means off and only 1 means on.
   */
  public static boolean isSystemFoldingOff(Context context) {
    return Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", -1) == 0;
  }

  public static boolean isSystemFoldingOn(Context context) {
    return Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", 0) == 1;
  }

  /**
   * Goes through getOtaBrand, so it reads system properties whenever ServerConfig.brand is empty.
   */
  public static boolean isNotExpVersion() {
    return !getOtaBrand().equals("oneplus-exp");
  }

  public static boolean isTablet() {
    return OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet");
  }

  public static void setUpgradeVersionType(String value) {
    SystemProperties.set("persist.sys.oplusupgrade.version_type", value);
  }

  public static String getAndroidVersion() {
    return StringBuildHelper.appendString("Android ", Build.VERSION.RELEASE);
  }

  public static String getOtaVersionBefore() {
    return SystemProperties.get("persist.sys.oplus.otaversion.before", "");
  }

  public static String getOtaBrand() {
    // A non-empty ServerConfig.brand is returned as is; only when it is empty is the brand derived
    // from ro.product.brand.
    String otaBrand = ServerConfig.brand;
    if (TextUtils.isEmpty(otaBrand)) {
      String brand = SystemProperties.get("ro.product.brand");
      Logger.debugWithTag("DeviceProperty", "ota brand feature is null, device brand = " + brand);
      // Example: brand "OnePlus" on an image whose stock type lacks "domestic" gives
      // "oneplus-exp". Any brand other than the three listed falls back to "oppo".
      switch (brand) {
        case "OnePlus":
          boolean isExpVersion = isDomesticImage();
          LogMessageBuilder.logBoolean("isExpVersion = ", isExpVersion, "DeviceProperty");
          otaBrand = isExpVersion ? "oneplus-exp" : "oneplus";
          break;
        case "OPPO":
          otaBrand = "oppo";
          break;
        case "realme":
          otaBrand = "realme";
          break;
        default:
          otaBrand = "oppo";
          break;
      }
    }
    return otaBrand;
  }

  public static String getCompanyId() {
    return SystemProperties.get("ro.oplus.company_id", "");
  }

  public static String getComponentsList() {
    return SystemProperties.get("ro.oplus.components.list");
  }

  public static String getBrand() {
    return SystemProperties.get("ro.product.brand", "");
  }

  public static String getImageStockType() {
    return SystemProperties.get("ro.oplus.image.my_stock.type", "");
  }

  /**
   * The first matching feature decides: a device reporting both the fold-remap-disabled flag and
   * the tablet flag is "flip", and a device with none of the flags is "phone".
   */
  public static String getDeviceType() {
    if (isFoldRemapDisplayDisabled()) {
      return "flip";
    } else if (isTablet()) {
      return "tablet";
    } else if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold")) {
      return "nonFlipFold";
    } else {
      return "phone";
    }
  }

  public static String getOplusRomDisplay() {
    return SystemProperties.get("ro.build.version.oplusrom.display", "");
  }

  public static String getPackageChannel(Context context) {
    return DeviceIdHelper.getOpenId(context);
  }

  public static String getSecurityPatch() {
    return SystemProperties.get("ro.build.version.security_patch", "");
  }

  public static String getMarketName() {
    return SystemProperties.get("ro.vendor.oplus.market.name", "");
  }

  public static String getNvId() {
    return SystemProperties.get("ro.build.oplus_nv_id", "");
  }

  public static String getOplusRomVersion() {
    return SystemProperties.get("ro.build.version.oplusrom", "");
  }

  /**
   * Falls through from persist.sys.channel.info to ro.oplus.pipeline.carrier, and then to the
   * literal "default" when both are empty.
   */
  public static String getChannelInfo() {
    String channelInfo = SystemProperties.get("persist.sys.channel.info", "");
    if (!TextUtils.isEmpty(channelInfo)) {
      return channelInfo;
    }
    String pipelineCarrier = SystemProperties.get("ro.oplus.pipeline.carrier", "");
    if (!TextUtils.isEmpty(pipelineCarrier)) {
      return pipelineCarrier;
    }
    return "default";
  }

  public static boolean isAlphaVersion() {
    return SystemProperties.getBoolean("ro.oplusupgrade.alpha.version", false);
  }

  public static int getPersistUpgradeUserType() {
    return SystemProperties.getInt("persist.sys.oplusupgrade.user.type", 0);
  }

  public static int getUpgradeUserType() {
    return SystemProperties.getInt("ro.oplusupgrade.user.type", 0);
  }

  /**
   * Takes the display id text after the first underscore, cuts it at the first parenthesis, and
   * adds a two-digit patch suffix when a patch number is given.
   */
  public static String getVersionWithPatch(int patchNumber) {
    String displayId = getDisplayId();
    int parenIndex;
    String version = "";
    if (!TextUtils.isEmpty(displayId)) {
      // 95 and 40 are the char codes of '_' and '('. With no underscore the version stays "", so
      // the result is "" or the patch suffix alone.
      int underscoreIndex = displayId.indexOf(95);
      if (underscoreIndex >= 0) {
        version = displayId.substring(underscoreIndex + 1);
      }
    }

    if (!TextUtils.isEmpty(version)) {
      // Example: display id "X_11.A.12(EX01)" gives "11.A.12" at this point.
      parenIndex = version.indexOf(40);
      if (parenIndex >= 0) {
        version = version.substring(0, parenIndex);
      }
    }

    // Zero or negative patch numbers return the bare version. %02d pads 3 to "03" but leaves 123
    // as "123", so for patch 3 concatStrings receives the version and "Patch03".
    if (patchNumber > 0) {
      String patchString = StringBuildHelper.concatStrings(version, "Patch" + String.format("%02d", Integer.valueOf(patchNumber)));
      return patchString;
    } else {
      return version;
    }
  }

  public static String getOtaVersion() {
    return SystemProperties.get("ro.build.version.ota", "");
  }

  public static String getPipelineKey() {
    return SystemProperties.get("ro.oplus.pipeline_key", "");
  }

  public static String getProductName() {
    return SystemProperties.get("ro.product.name", "");
  }

  public static String getSeparateSoft() {
    return SystemProperties.get("ro.separate.soft", "UNKNOWN");
  }

  public static String getOplusVersionRelease() {
    return OplusBuild.VERSION.RELEASE;
  }

  public static String getRegionMark() {
    return SystemProperties.get("ro.vendor.oplus.regionmark", "");
  }

  public static String getDisplayId() {
    return SystemProperties.get("ro.build.display.id", "");
  }

  /**
   * Falls back to the display id when the .show property is unset.
   */
  public static String getDisplayIdShow() {
    return SystemProperties.get("ro.build.display.id.show", getDisplayId());
  }

  public static String getVendorSecurityPatch() {
    return SystemProperties.get("ro.vendor.build.security_patch", "");
  }

  /**
   * An unset property reads as the default "-1", and an empty value is also mapped to "-1", so
   * callers never receive "".
   */
  public static String getFrameworkVersion() {
    String frameworkVer = SystemProperties.get("persist.sys.sota_fwk.version", "-1");
    Logger.debugWithTag("DeviceProperty", "frameworkVer = " + frameworkVer);
    return TextUtils.isEmpty(frameworkVer) ? "-1" : frameworkVer;
  }

  public static boolean isExpVersion() {
    return isDomesticImage();
  }

  public static boolean isModuleHashEnabled() {
    return isNotExpVersion();
  }

  public static boolean isFlip() {
    return isFoldRemapDisplayDisabled();
  }

  public static boolean isFlipDevice() {
    return isFoldRemapDisplayDisabled();
  }

  public static boolean isTabletDevice() {
    return isTablet();
  }

  public static boolean isRotationAllowed() {
    return isTablet();
  }

  public static boolean isFolded(Context context) {
    return isSystemFoldingOff(context);
  }

  public static boolean isFoldingModeClose(Context context) {
    return isSystemFoldingOff(context);
  }

  public static boolean isTaskbarHidden(Context context) {
    return isSystemFoldingOff(context);
  }

  /**
   * Uses getDeviceType's ranking, so a device that also has the flip or tablet flag does not count
   * as a fold.
   */
  public static boolean isFoldDevice(Context context) {
    return "nonFlipFold".equals(getDeviceType());
  }

  public static boolean isLocalRomVersion() {
    return isAlphaVersion();
  }

  public static int getPersistLogType() {
    return getPersistUpgradeUserType();
  }

  public static int getRoLogType() {
    return getUpgradeUserType();
  }

  public static String getBrandRegion() {
    return getOtaBrand();
  }

  public static String getBrandSota() {
    return getOtaBrand();
  }

  public static String getBrandType() {
    return getOtaBrand();
  }

  public static String getOsVersion() {
    return getAndroidVersion();
  }

  public static String getLocalAndroidVersion() {
    return getAndroidVersion();
  }

  public static String getPreviousOtaVersion() {
    return getOtaVersionBefore();
  }

  public static String getComponentList() {
    return getComponentsList();
  }

  public static String getComponentNames() {
    return getComponentsList();
  }

  public static String getManifestComponents() {
    return getComponentsList();
  }

  public static String getOsType() {
    return getImageStockType();
  }

  public static String getRealOsVersion() {
    return getOplusRomDisplay();
  }

  public static String getDeviceId(Context context) {
    return getPackageChannel(context);
  }

  public static String getRawDeviceId(Context context) {
    return getPackageChannel(context);
  }

  public static String getOpenId(Context context) {
    return getPackageChannel(context);
  }

  public static String getSecurityPatchVendor() {
    return getVendorSecurityPatch();
  }

  public static String getDeviceName() {
    return getMarketName();
  }

  public static String getDeviceTag() {
    return getProductName();
  }

  public static String getNvCarrier() {
    return getNvId();
  }

  public static String getColorOsVersion() {
    return getOplusRomVersion();
  }

  public static String getOperator() {
    return getChannelInfo();
  }

  public static String getPrjNum() {
    return getSeparateSoft();
  }

  public static String getProjectNum() {
    return getSeparateSoft();
  }

  public static String getProjectNumber() {
    return getSeparateSoft();
  }

  public static String getFullOtaVersion() {
    return getOtaVersion();
  }

  public static String getOtaVersionRaw() {
    return getOtaVersion();
  }

  public static String getVersion() {
    return getOtaVersion();
  }

  public static String getReleaseVersion() {
    return getOtaVersion();
  }

  public static String getRomVersion() {
    return getDisplayId();
  }

  public static String getRomVersionRaw() {
    return getDisplayId();
  }

  public static String getRawVersion() {
    return getDisplayIdShow();
  }

  public static String getCountryCode() {
    return getRegionMark();
  }

  public static String getRegion() {
    return getRegionMark();
  }

  public static String getDisplayVersion() {
    return OtaCommonUtil.getDisplayVersion();
  }

  /**
   * getVersionType reads back the same persist property, and onFeedbackClosed clears it by writing
   * "".
   */
  public static void setRecruitType(String value) {
    setUpgradeVersionType(value);
  }

  /**
   * The version type set by setUpgradeVersionType, "" when unset.
   */
  public static String getVersionType() {
    return SystemProperties.get("persist.sys.oplusupgrade.version_type", "");
  }

  /**
   * With feedback closed the device leaves its recruit version type.
   */
  public static void onFeedbackClosed() {
    setUpgradeVersionType("");
  }

  public static String getModel() {
    return SystemProperties.get("ro.product.model", "");
  }

  /**
   * Night mode of the system configuration: the screens then have a dark background and use light
   * text.
   */
  public static boolean isDarkBackground() {
    // Uses Resources.getSystem(), the system configuration rather than an activity's. The mask
    // isolates the night bits, so UI_MODE_NIGHT_NO or UNDEFINED gives false.
    return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
        == Configuration.UI_MODE_NIGHT_YES;
  }

  public static boolean useLightText() {
    return isDarkBackground();
  }

  public static boolean useLightVersionText() {
    return isDarkBackground();
  }

  /**
   * The number in the digits of the current locale.
   */
  public static String formatNumber(int number) {
    // Applies the default locale's grouping as well, for example 12345 becomes "12,345" under a US
    // English locale.
    return NumberFormat.getInstance().format(number);
  }
}
