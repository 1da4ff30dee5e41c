/*
 * Shared string and integer constants for the SDK: content provider authority URIs, error and
 * result codes, settings table selectors, and paired detection and repair identifiers for each
 * switch.
 */
package com.oplus.thirdkit.sdk.util;

import android.net.Uri;

public class Constants {
    public static final String AUTHORITY = "com.oplus.thirdkit";
    /**
     * Both URIs repeat the AUTHORITY string in literal form, so a change to AUTHORITY must be
     * copied into them by hand.
     */
    public static final Uri AUTHORITY_EXTRA_URI = Uri.parse("content://com.oplus.thirdkit/extra");
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.oplus.thirdkit");
    /**
     * Error codes are short strings, not integers, so they are compared with equals rather than
     * ==.
     */
    public static final String ERROR_NO_SWITCH_CLOSE = "t8";
    public static final String ERROR_NO_SWITCH_OPEN = "t7";
    public static final String ERROR_NO_UNSUPPORTED = "t2";
    /**
     * Detection and repair identifiers come in pairs named by the same suffix; this pair covers
     * the fault scan.
     */
    public static final String FAULT_SCAN_DETECTION = "020205";
    public static final String FAULT_SCAN_REPAIR = "1710";
    public static final int MAI_DEFAULT_ACCESS = 0;
    /**
     * Repair outcomes are upper-case strings, so comparisons against them are case sensitive.
     */
    public static final String REPAIR_RESULT_FAILED = "FAILED";
    public static final String REPAIR_RESULT_SUCCESS = "SUCCESS";
    /**
     * Three distinct integers select the SYSTEM, SECURE or GLOBAL settings table.
     */
    public static final int SETTINGS_DB_GLOBAL = 2;
    public static final int SETTINGS_DB_SECURE = 1;
    public static final int SETTINGS_DB_SYSTEM = 0;
    /**
     * Each SWITCH_DETECTION_ value has a SWITCH_REPAIR_ counterpart with the same suffix; adding a
     * switch means adding both.
     */
    public static final String SWITCH_DETECTION_DEEP_SLEEP_OPTIMIZE = "170107";
    public static final String SWITCH_DETECTION_MULTI_APP = "170601";
    public static final String SWITCH_DETECTION_MULTI_APP_ACCESS = "170602";
    public static final String SWITCH_DETECTION_NOTIFICATION_APP = "170101";
    public static final String SWITCH_DETECTION_NOTIFICATION_BADGE = "170108";
    public static final String SWITCH_DETECTION_NOTIFICATION_FEEDBACK = "170106";
    public static final String SWITCH_DETECTION_NOTIFICATION_WAKELOCK = "170105";
    public static final String SWITCH_DETECTION_VIDEO_BEAUTY = "170603";
    public static final String SWITCH_DETECTION_ZEN_MODE = "170502";
    public static final String SWITCH_DIAG_RESULT = "5";
    public static final String SWITCH_REPAIR_DEEP_SLEEP_OPTIMIZE = "1704";
    public static final String SWITCH_REPAIR_MULTI_APP = "1707";
    public static final String SWITCH_REPAIR_MULTI_APP_ACCESS = "1708";
    public static final String SWITCH_REPAIR_NOTIFICATION_APP = "1701";
    public static final String SWITCH_REPAIR_NOTIFICATION_BADGE = "1705";
    public static final String SWITCH_REPAIR_NOTIFICATION_FEEDBACK = "1703";
    public static final String SWITCH_REPAIR_NOTIFICATION_WAKELOCK = "1702";
    public static final String SWITCH_REPAIR_VIDEO_BEAUTY = "1709";
    public static final String SWITCH_REPAIR_ZEN_MODE = "1706";
}
