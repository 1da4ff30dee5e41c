/*
 * Checks and repairs a per-package access mode on apps that already have a clone, read and written
 * through reflection on the multi-app manager. It inherits the static lists of MultiAppDiagnosis:
 * mAppsList, filled by init with the cloned packages, is the set checked here, and mUsageSortList
 * orders the names reported. detect reports each clone whose mode is not 0, and repair sets such
 * modes to 0 and reads them back to judge success. init must run first, because an empty mAppsList
 * makes isItemSupport false and leaves repair with nothing to do.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class MultiAppAccessDiagnosis extends MultiAppDiagnosis {
    private static final String TAG = "MultiAppAccessDiagnosis";

    private static final String SUGGEST = "t17060201";

    private static MultiAppAccessDiagnosis mMultiAppAccessDiagnosis;

    /**
     * Creates one shared instance on first use. The first call runs the MultiAppDiagnosis
     * constructor, which refreshes the usage ranking shared by both classes, and later calls
     * ignore their context.
     */
    public static synchronized MultiAppAccessDiagnosis getInstance(Context context) {
        MultiAppAccessDiagnosis multiAppAccessDiagnosis;
        synchronized (MultiAppAccessDiagnosis.class) {
            if (mMultiAppAccessDiagnosis == null) {
                mMultiAppAccessDiagnosis = new MultiAppAccessDiagnosis(context);
            }
            multiAppAccessDiagnosis = mMultiAppAccessDiagnosis;
        }
        return multiAppAccessDiagnosis;
    }

    /**
     * Calls the manager's getMultiAppAccessMode through reflection. If the method is missing or
     * the call fails, it logs and returns 0, so that package is treated as needing no repair.
     */
    private int getMultiAppAccessSwitch(String packageName) {
        int mode = 0;
        try {
            Class<?> clazz = OplusMultiAppManager.getInstance().getClass();
            Method method = clazz.getDeclaredMethod("getMultiAppAccessMode", new Class[]{String.class});

            // invoke returns an Object, and the cast unboxes it to int; a null result throws here
            // and the catch returns 0.
            mode = (int) method.invoke(OplusMultiAppManager.getInstance(), new Object[]{packageName});
            return mode;
        } catch (Exception e) {
            LogUtil.e(TAG, "getMultiAppSwitch: " + e.getMessage());
            return mode;
        }
    }

    /**
     * Writes mode 0 through the manager's setMultiAppAccessMode found by reflection. Failures are
     * only logged, so callers must read the mode back to learn whether it changed.
     */
    private void setMultiAppAccessSwitch(String packageName) {
        Class<?> clazz = OplusMultiAppManager.getInstance().getClass();
        try {
            Method method = clazz.getDeclaredMethod("setMultiAppAccessMode", new Class[]{String.class, int.class});
            method.invoke(OplusMultiAppManager.getInstance(), new Object[]{packageName, 0});
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtil.e(TAG, "setMultiAppSwitch: " + e.getMessage());
        }
    }

    /**
     * Builds one ErrorData whose code records how far the check got: "t2" when unsupported, then
     * "t8" and "t7" as the checks pass. If any clone has a non-zero mode, the code becomes the
     * suggestion code, repair id "1708" is attached, and the only param is those apps' labels
     * joined by "、" in usage order. The result is uploaded for tracking and then set as the only
     * error.
     */
    @Override
    public void detect(Context context, String packageName, DiagnosisResult diagnosisResult) {
        ErrorData errorData = new ErrorData("t2");
        if (isItemSupport(context, packageName)) {
            errorData.setErrorNo("t8");
            List<String> list = mAppsList;
            if (!list.isEmpty()) {
                // Sorts the shared mAppsList itself, so the inherited list stays in usage order
                // for later callers too.
                DiagnosisUtil.sortListByOrderList(list, mUsageSortList);
                boolean isAnyClosed = false;
                boolean isNeedSplit = false;
                StringBuilder sb = new StringBuilder();
                errorData.setErrorNo("t7");
                // isNeedSplit puts the separator only between names, so three flagged apps give
                // "A、B、C" with nothing before or after.
                for (String pkg : list) {
                    int multiAppAccessSwitch = getMultiAppAccessSwitch(pkg);
                    if (multiAppAccessSwitch != 0) {
                        if (isNeedSplit) {
                            sb.append("、");
                        }
                        sb.append(DiagnosisUtil.loadLabel(context, pkg));
                        isNeedSplit = true;
                        isAnyClosed = true;
                    }
                    LogUtil.d(TAG, "detect: " + pkg + " ,mode = " + multiAppAccessSwitch);
                }
                if (isAnyClosed) {
                    errorData.setRepairList("1708");
                    errorData.setErrorNo("t17060201");
                    errorData.setParams(new String[]{sb.toString()});
                }
            }
        }
        OplusTrackHelper.getInstance().doUploadDetect(packageName, errorData);
        diagnosisResult.setErrors(Collections.singletonList(errorData));
    }

    public MultiAppAccessDiagnosis(Context context) {
        super(context);
    }

    /**
     * Supported only when the multi-app manager class can be loaded and mAppsList, as left by the
     * last init, is not empty.
     */
    @Override
    public boolean isItemSupport(Context context, String packageName) {
        try {
            Class.forName("com.oplus.multiapp.OplusMultiAppManager");
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "isItemSupport: " + e.getMessage());
            return false;
        }
        return !mAppsList.isEmpty();
    }

    /**
     * Starts from SUCCESS and, for each package in mAppsList, resets a non-zero mode to 0 and
     * reads it again. Any package that is still non-zero marks the whole result FAILED. Unlike
     * detect, it does not call isItemSupport, and an empty list reports SUCCESS. The result is
     * uploaded for tracking and appended to repairList.
     */
    @Override
    public void repair(Context context, String packageName, List<RepairResult> repairList) {
        RepairResult repairResult = new RepairResult(packageName, "SUCCESS");

        List<String> list = mAppsList;
        if (!list.isEmpty()) {
            boolean isAnyClosed = false;
            for (String pkg : list) {
                int multiAppAccessSwitch = getMultiAppAccessSwitch(pkg);
                if (multiAppAccessSwitch != 0) {
                    setMultiAppAccessSwitch(pkg);
                }
                // Reads the mode back after the write, so a mode the manager left unchanged is
                // counted as a failure.
                int repairedMultiAppAccessSwitch = getMultiAppAccessSwitch(pkg);
                if (repairedMultiAppAccessSwitch != 0) {
                    isAnyClosed = true;
                }
                LogUtil.d(TAG, "repair: " + pkg + " ,mode = " + multiAppAccessSwitch + " ,repairedMode = " + repairedMultiAppAccessSwitch);
            }
            if (isAnyClosed) {
                repairResult.setResult("FAILED");
            }
        }

        OplusTrackHelper.getInstance().doUploadRepair(packageName, repairResult);
        repairList.add(repairResult);
    }
}
