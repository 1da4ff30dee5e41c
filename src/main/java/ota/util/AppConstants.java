/*
 * Holds shared reference data as static mutable lists: font names, string keys for manual-download
 * and install entry points, beta and alpha version-type names, and several sets of integer state
 * codes. The alias fields further down point at the same list objects as the earlier fields, so a
 * change made through either name is seen through both. Callers use the lists for membership
 * checks; final fixes only the references, so the lists themselves can still be changed.
 */
package ota.util;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants and reference data for the OTA system.
 */
public final class AppConstants {
  /**
   * Built once, when the class is initialized, from a fixed system font path.
   */
  public static final Typeface defaultTypeface = new Typeface.Builder("/system/fonts/Roboto-Regular.ttf").build();

  public static final ArrayList<String> preferredFontNames = new ArrayList<>(Arrays.asList(new String[]{"OPPO Sans", "One Sans"}));

  public static final ArrayList<String> manualInstallKeys = new ArrayList<>();

  public static final ArrayList<String> installNotificationKeys = new ArrayList<>();

  public static final ArrayList<String> downloadDialogKeys = new ArrayList<>();

  static {
    manualInstallKeys.add("notifyManualDownloadInstall");
    manualInstallKeys.add("dialogManualDownloadInstall");
    manualInstallKeys.add("upgradeInviteManualDownloadInstall");
    manualInstallKeys.add("UIManualDownloadInstall");
    installNotificationKeys.add("notification_install_tonight");
    installNotificationKeys.add("notification_install");
    installNotificationKeys.add("global_dialog_install");
    installNotificationKeys.add("global_dialog_install_delay");
    installNotificationKeys.add("ui_install");
    installNotificationKeys.add("upgrade_invite_install");
    downloadDialogKeys.add("compatibilityDialogDownload");
    downloadDialogKeys.add("passwordPageDownload");
  }

  public static final ArrayList<String> betaVersionTypes = new ArrayList<>(Arrays.asList(new String[]{"update_beta", "dev_beta", "beta"}));

  public static final ArrayList<String> alphaVersionTypes = new ArrayList<>(Arrays.asList(new String[]{"update_alpha", "internal_alpha", "dev_alpha", "alpha"}));

  /**
   * Fourteen codes in insertion order, with 34 placed between 10 and 11; contains() compares boxed
   * values with equals, so any Integer of the same value matches.
   */
  public static final ArrayList<Integer> allTypeCodes = new ArrayList<>();

  static {
    allTypeCodes.add(1);
    allTypeCodes.add(2);
    allTypeCodes.add(3);
    allTypeCodes.add(4);
    allTypeCodes.add(5);
    allTypeCodes.add(6);
    allTypeCodes.add(7);
    allTypeCodes.add(8);
    allTypeCodes.add(9);
    allTypeCodes.add(10);
    allTypeCodes.add(34);
    allTypeCodes.add(11);
    allTypeCodes.add(12);
    allTypeCodes.add(13);
    ArrayList<Integer> resumeTypeCodes = new ArrayList<>();
    resumeTypeCodes.add(2);
    resumeTypeCodes.add(4);
    resumeTypeCodes.add(5);
  }

  /**
   * Codes 7 and 30 are also in primaryTypeCodes, and 30 is not in allTypeCodes, so one code can
   * pass several of these checks.
   */
  public static final ArrayList<Integer> secondaryTypeCodes = new ArrayList<>();

  static {
    secondaryTypeCodes.add(6);
    secondaryTypeCodes.add(12);
    secondaryTypeCodes.add(7);
    secondaryTypeCodes.add(30);
  }

  public static final ArrayList<Integer> primaryTypeCodes = new ArrayList<>();

  static {
    primaryTypeCodes.add(1);
    primaryTypeCodes.add(4);
    primaryTypeCodes.add(5);
    primaryTypeCodes.add(7);
    primaryTypeCodes.add(30);
  }

  /**
   * Codes 4 and 5 are also in primaryTypeCodes, and -3 appears in no other list.
   */
  public static final ArrayList<Integer> negativeTypeCodes = new ArrayList<>();

  static {
    negativeTypeCodes.add(-3);
    negativeTypeCodes.add(5);
    negativeTypeCodes.add(4);
  }

  /** These share the lists above, so they must stay after those declarations. */
  public static final ArrayList<String> fontWhitelist = preferredFontNames;

  public static final ArrayList<String> manualInstallTypes = installNotificationKeys;

  public static final ArrayList<String> manualDownloadTypes = manualInstallKeys;

  public static final ArrayList<String> publicBetaTypes = betaVersionTypes;

  public static final ArrayList<String> closedBetaTypes = alphaVersionTypes;

  public static final ArrayList<Integer> newVersionStates = allTypeCodes;

  public static final ArrayList<Integer> ACTIVE_UPDATE_STATES = allTypeCodes;

  public static final ArrayList<Integer> downloadedStates = secondaryTypeCodes;

  public static final ArrayList<Integer> updatingStates = primaryTypeCodes;

  public static final ArrayList<Integer> recruitCardStates = negativeTypeCodes;

  public static final class ErrorCodes {
    /**
     * Arrays.asList gives a fixed-size list: elements may be replaced, but add or remove throws
     * UnsupportedOperationException. It holds seventeen negative codes, not in sorted order.
     */
    public static final List<Integer> ErrorCodeList = Arrays.asList(new Integer[]{-11, -12, -13, -20, -21, -22, -23, -24, -25, -26, -27, -28, -37, -34, -35, -36, -7});
  }
}
