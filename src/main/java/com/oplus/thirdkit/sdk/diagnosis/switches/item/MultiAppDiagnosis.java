/*
 * Detects apps from the multi_app_list resource that are installed but have no clone, and repairs
 * by turning cloning on for each one. Two static lists are shared with the MultiAppAccessDiagnosis
 * subclass: mUsageSortList is refilled by every constructor with the DiagnosisUtil usage ranking,
 * and mAppsList is refilled by init with the already cloned packages. getMultiAppClosedList
 * combines them into the installed listed packages missing from mAppsList, in usage order, and
 * both detect and repair work from that list. init should run before detect or repair, since an
 * empty mAppsList makes every installed listed app count as lacking a clone.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MultiAppDiagnosis implements BaseDiagnosis {
    private static final String TAG = "MultiAppDiagnosis";

    private static final String SUGGEST = "t17060101";

    private static MultiAppDiagnosis mMultiAppDiagnosis;

    /**
     * Packages that already have a clone, as of the last init. It is static, so every instance of
     * this class and of its subclass reads and rewrites the same list.
     */
    protected static final List<String> mAppsList = new LinkedList();

    /**
     * Usage ranking from DiagnosisUtil.getAppsSortByUsage, used as the order list for sorting. It
     * is refilled whenever a constructor runs with a non-null context.
     */
    protected static final List<String> mUsageSortList = new LinkedList();

    private int SWITCH_OPEN = 1;

    /**
     * A null context skips the refresh and keeps whatever ranking an earlier constructor left.
     */
    public MultiAppDiagnosis(Context context) {
        if (context != null) {
            mUsageSortList.clear();
            mUsageSortList.addAll(DiagnosisUtil.getAppsSortByUsage(context));
        }
    }

    public static synchronized MultiAppDiagnosis getInstance(Context context) {
        MultiAppDiagnosis multiAppDiagnosis;
        synchronized (MultiAppDiagnosis.class) {
            if (mMultiAppDiagnosis == null) {
                mMultiAppDiagnosis = new MultiAppDiagnosis(context);
            }
            multiAppDiagnosis = mMultiAppDiagnosis;
        }
        return multiAppDiagnosis;
    }

    /**
     * Returns each package from multi_app_list that is installed and absent from mAppsList. They
     * are ordered with the most launched apps first and packages without usage data last.
     */
    private List<String> getMultiAppClosedList(Context context) {
        LinkedList<String> arrayList = new LinkedList();
        for (String pkg : context.getResources().getStringArray(R.array.multi_app_list)) {
            if (DiagnosisUtil.getPackageInfo(context, pkg) != null && !mAppsList.contains(pkg)) {
                arrayList.add(pkg);
                LogUtil.d(TAG, "getMultiAppClosedList add pkg = " + pkg);
            }
        }
        DiagnosisUtil.sortListByOrderList(arrayList, mUsageSortList);
        return arrayList;
    }

    private void setMultiAppStatus(String packageName) {
        OplusMultiAppManager.getInstance().setMultiAppStatus(packageName, this.SWITCH_OPEN);
    }

    /**
     * Produces one ErrorData: "t2" when unsupported, or "t7" when every installed listed app
     * already has a clone. Otherwise it carries the suggestion code, repair id "1707", and one
     * param holding the missing apps' labels joined by "、" in usage order. It is uploaded for
     * tracking and then set as the only error.
     */
    @Override
    public void detect(Context context, String packageName, DiagnosisResult diagnosisResult) {
        ErrorData errorData = new ErrorData("t2");
        if (isItemSupport(context, packageName)) {
            List<String> multiAppClosedList = getMultiAppClosedList(context);
            errorData.setErrorNo("t7");
            if (!multiAppClosedList.isEmpty()) {
                boolean isNeedSplit = false;
                StringBuilder stringBuilder = new StringBuilder();
                for (String pkg : multiAppClosedList) {
                    if (isNeedSplit) {
                        stringBuilder.append("、");
                    }
                    stringBuilder.append(DiagnosisUtil.loadLabel(context, pkg));
                    LogUtil.d(TAG, "detect: " + pkg);
                    isNeedSplit = true;
                }
                errorData.setErrorNo("t17060101");
                errorData.setParams(new String[]{stringBuilder.toString()});
                errorData.setRepairList("1707");
            }
        }
        OplusTrackHelper.getInstance().doUploadDetect(packageName, errorData);
        diagnosisResult.setErrors(Collections.singletonList(errorData));
    }

    /**
     * Reads the current clone list from the manager with argument 0. repair calls this again after
     * each change to confirm it.
     */
    protected List<String> getCreatedMultiApp(Context context) {
        return OplusMultiAppManager.getInstance().getMultiAppList(0);
    }

    /**
     * Replaces mAppsList with the current clone list; a null context leaves the old contents in
     * place.
     */
    @Override
    public void init(Context context) {
        if (context != null) {
            mAppsList.clear();
            mAppsList.addAll(getCreatedMultiApp(context));
        }
    }

    /**
     * Supported when the manager class can be loaded and at least one package from multi_app_list
     * is installed. It returns at the first installed one it finds.
     */
    @Override
    public boolean isItemSupport(Context context, String packageName) {
        try {
            Class.forName("com.oplus.multiapp.OplusMultiAppManager");
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "isItemSupport: " + e.getMessage());
            return false;
        }

        for (String pkg : context.getResources().getStringArray(R.array.multi_app_list)) {
            if (DiagnosisUtil.getPackageInfo(context, pkg) != null) {

                LogUtil.i(TAG, "isItemSupport: pkg exist");
                return true;
            }
        }
        return false;
    }

    /**
     * Turns on cloning for each package in the closed list and confirms each one by re-reading the
     * clone list. Any package still missing marks the result FAILED, and an empty closed list
     * reports SUCCESS. mAppsList is not refreshed here, so it keeps its contents from the last
     * init.
     */
    @Override
    public void repair(Context context, String packageName, List<RepairResult> repairResultList) {
        RepairResult repairResult = new RepairResult(packageName, "SUCCESS");
        List<String> closedList = getMultiAppClosedList(context);
        if (!closedList.isEmpty()) {
            boolean isAnyFailed = false;
            for (String pkg : closedList) {
                setMultiAppStatus(pkg);
                if (!getCreatedMultiApp(context).contains(pkg)) {
                    isAnyFailed = true;
                }
                LogUtil.d(TAG, "repair: " + pkg);
            }
            if (isAnyFailed) {
                repairResult.setResult("FAILED");
            }
        }
        OplusTrackHelper.getInstance().doUploadRepair(packageName, repairResult);
        repairResultList.add(repairResult);
    }
}
