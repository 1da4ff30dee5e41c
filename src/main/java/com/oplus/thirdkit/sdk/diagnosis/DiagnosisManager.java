/*
 * Maps diagnosis item codes to BaseDiagnosis implementations and runs support checks, detection
 * and repair on them. getItem is the shared dispatch: it starts OplusTrackHelper, picks an
 * implementation through a string switch in which several codes share one implementation, and
 * calls init on it before returning. Unknown codes give null. Each public method returns early on
 * a null context. detect wraps the code in a DiagnosisResult, repair lets the implementation
 * append to the caller's list, and getAllSupportItem filters the codes in the
 * switch_diagnosis_list resource through isItemSupport. detectByCallback skips getItem and goes
 * straight to FaultScanDiagnosis.
 */
package com.oplus.thirdkit.sdk.diagnosis;

import android.content.Context;
import android.os.Binder;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.faultscan.FaultScanDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.MultiAppAccessDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.MultiAppDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.NotificationEnableDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.SettingSwitchDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.VideoBeautyDiagnosis;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 诊断管理类
 */
public class DiagnosisManager {
    private static final String TAG = "DetectionSwitch";

    /**
     * Returns whether an implementation exists for the code; when one does, its detect fills
     * result in place.
     */
    private static boolean getDetectionResult(Context context, String itemIndex,
            DiagnosisResult result) {
        BaseDiagnosis baseDiagnosis = getItem(context, itemIndex);
        if (baseDiagnosis != null) {
            baseDiagnosis.detect(context, itemIndex, result);
            return true;
        }
        return false;
    }


    private static BaseDiagnosis getItem(Context context, String itemIndex) {
        // Runs on every lookup, so tracking setup repeats for each detect, support check and
        // repair.
        OplusTrackHelper.getInstance().init(context);
        BaseDiagnosis baseDiagnosis;
        // A null itemIndex throws NullPointerException from the string switch, because only the
        // context is null-checked by the callers.
        switch (itemIndex) {
            case "1701":
            case "170101":
                baseDiagnosis = NotificationEnableDiagnosis.getInstance(context);
                break;

            case "1702":
            case "1703":
            case "1704":
            case "1705":
            case "1706":
            case "170105":
            case "170106":
            case "170107":
            case "170108":
            case "170502":
                // For example "1703" and "170106" both resolve to the same SettingSwitchDiagnosis;
                // the code is passed on to detect and repair as the index, which is how the
                // implementation tells them apart.
                baseDiagnosis = SettingSwitchDiagnosis.getInstance();
                break;

            case "1707":
            case "170601":
                baseDiagnosis = MultiAppDiagnosis.getInstance(context);
                break;

            case "1708":
            case "170602":
                baseDiagnosis = MultiAppAccessDiagnosis.getInstance(context);
                break;

            case "1709":
            case "170603":
                baseDiagnosis = VideoBeautyDiagnosis.getInstance();
                break;

            case "1710":
            case "020205":
                baseDiagnosis = FaultScanDiagnosis.getInstance();
                break;
            default:
                LogUtil.i(TAG, "getDiagnosisItem: error eventId " + itemIndex);
                baseDiagnosis = null;
                break;
        }
        // init is called on every lookup, including for a singleton that earlier lookups already
        // returned.
        if (baseDiagnosis != null) {
            LogUtil.i(TAG, "init item" + baseDiagnosis.getClass().getSimpleName());
            baseDiagnosis.init(context);
        }
        return baseDiagnosis;
    }

    /**
     * 检测指定的检测项
     */
    public static void detect(Context context, List<DiagnosisResult> detectionResultList, String itemIndex) {
        if (context == null) {
            LogUtil.i(TAG, "detect context null");
            return;
        }
        DiagnosisResult result = new DiagnosisResult(itemIndex);
        // For a known code, detect runs and diag_result is then set to "5", replacing any value
        // detect wrote. For an unknown code the result keeps a null diag_result.
        if (getDetectionResult(context, itemIndex, result)) {
            result.setDiagResult("5");
        }
        // Each call with a non-null context appends exactly one entry, whether or not the code is
        // known; a null list throws here.
        detectionResultList.add(result);
    }

    public static void detectByCallback(Context context, String itemIndex, Binder binder) {
        if (context == null) {
            LogUtil.e(TAG, "detectByCallback: context null error");
            return;
        }
        // Used for any itemIndex and without init. FaultScanDiagnosis.detect with a binder ignores
        // codes other than "020205".
        FaultScanDiagnosis faultScanDiagnosis = FaultScanDiagnosis.getInstance();
        if (faultScanDiagnosis != null) {
            faultScanDiagnosis.detect(context, itemIndex, binder);
        }
    }

    public static List<String> getAllSupportItem(Context context) {
        if (context == null) {
            LogUtil.i(TAG, "getAllSupportItem: context null");
            return Collections.emptyList();
        }
        List<String> allItemList = new ArrayList<>();
        // Each listed code goes through getItem and the implementation's support check. For fault
        // scan that means a provider call per listing, so the cost grows with the resource array.
        String[] items = context.getResources().getStringArray(R.array.switch_diagnosis_list);
        if (items != null && items.length > 0) {
            for (String item : items) {
                if (isItemSupport(context, item)) {
                    allItemList.add(item);
                }
            }
        }
        return allItemList;

    }

    public static boolean isItemSupport(Context context, String item) {
        if (context == null) {
            LogUtil.i(TAG, "isItemSupport context null");
            return false;
        }
        // A code with no implementation counts as unsupported.
        BaseDiagnosis baseDiagnosis = getItem(context, item);
        if (baseDiagnosis != null) {
            return baseDiagnosis.isItemSupport(context, item);
        } else {
            return false;
        }
    }

    /**
     * 修复指定的检测项
     */
    public static void repair(Context context, List<RepairResult> repairResultList, String itemIndex) {
        if (context == null) {
            LogUtil.i(TAG, "repair context null");
            return;
        }
        // Unknown codes add nothing to repairResultList, so the repair output can be shorter than
        // the list of requested items.
        BaseDiagnosis baseDiagnosis = getItem(context, itemIndex);
        if (baseDiagnosis != null) {
            baseDiagnosis.repair(context, itemIndex, repairResultList);
        }
    }

}
