/*
 * Fault-scan implementation of BaseDiagnosis, kept as a lazily created singleton. Support is asked
 * from the provider through ThirdkitSDK.executeBundle with "updateData" true. The answer is read
 * from the reply under the same key as the method name. Repair opens an activity by action string
 * with "updateData" false and reports SUCCESS unless no activity handles it. The DiagnosisResult
 * detect does nothing. The Binder overload, for "020205", passes the binder to the provider under
 * "callback", so results travel through it rather than through a DiagnosisResult.
 */
package com.oplus.thirdkit.sdk.diagnosis.faultscan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.oplus.thirdkit.sdk.ThirdkitSDK;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.List;

/**
 * 故障扫描的诊断实现
 */
public class FaultScanDiagnosis implements BaseDiagnosis {
    private static final String TAG = "FaultScanDiagnosis";
    private static final String CALL_METHOD_SUPPORT = "isFaultScanSupport";
    private static final String BUNDLE_KEY_UPDATE_DATA = "updateData";
    private static final String CALL_METHOD_GET_FAULT_DATA_TO_POSTMAN
            = "getFaultDataToPostman";
    private static final String BUNDLE_KEY_CALLBACK = "callback";
    /**
     * Assigned only inside the synchronized getInstance, so all callers share one instance once
     * created.
     */
    private static FaultScanDiagnosis mFaultScanDiagnosis;

    public static synchronized FaultScanDiagnosis getInstance() {
        if (mFaultScanDiagnosis == null) {
            mFaultScanDiagnosis = new FaultScanDiagnosis();
        }
        return mFaultScanDiagnosis;
    }

    @Override
    public void init(Context context) {
        OplusTrackHelper.getInstance().init(context);
    }

    @Override
    public void detect(Context context, String index, DiagnosisResult detectionResult) {
    }

    @Override
    public boolean isItemSupport(Context context, String item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_UPDATE_DATA, true);
        Bundle outBundle = ThirdkitSDK.executeBundle(context, CALL_METHOD_SUPPORT, bundle);
        if (outBundle == null) {
            LogUtil.i(TAG, "isItemSupport: bundle null");
            return false;
        }
        // The reply carries the flag under "isFaultScanSupport", the same string as the call
        // method; a missing key counts as unsupported.
        boolean isSupport = outBundle.getBoolean(CALL_METHOD_SUPPORT, false);
        if (!isSupport) {
            LogUtil.i(TAG, "isItemSupport: result false");
            return false;
        }
        return true;
    }

    @Override
    public void repair(Context context, String index, List<RepairResult> repairResultList) {
        // Starts as SUCCESS, so success means only that startActivity did not throw
        // ActivityNotFoundException; other exceptions from the launch propagate to the caller.
        RepairResult repairResult = new RepairResult(index, "SUCCESS");
        Intent intent = new Intent("com.oplus.thirdkit.FAULT_SCAN_ACTIVITY");
        // NEW_TASK lets the launch work from a context that is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BUNDLE_KEY_UPDATE_DATA, false);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "repair: ActivityNotFoundException " + e.getMessage());
            repairResult.setResult("FAILED");
        }
        // The repair event is uploaded whether the launch succeeded or failed.
        OplusTrackHelper
                .getInstance()
                .doUploadRepair(index, null);
        repairResultList.add(repairResult);
    }

    public void detect(Context context, String item, Binder binder) {
        // "1710" also maps to this class in DiagnosisManager but is ignored by this overload, so
        // nothing is sent for it.
        if ("020205".equals(item)) {
            Bundle bundle = new Bundle();
            bundle.putBinder(BUNDLE_KEY_CALLBACK, binder);
            // The 0/1 status from execute is not checked, so the detect event below is uploaded
            // even if the provider call failed.
            ThirdkitSDK.execute(context, CALL_METHOD_GET_FAULT_DATA_TO_POSTMAN, bundle);
            OplusTrackHelper.getInstance().doUploadDetect(item, null);
        }
    }
}
