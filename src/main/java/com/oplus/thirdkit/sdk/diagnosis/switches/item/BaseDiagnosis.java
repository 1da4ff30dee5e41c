/*
 * Contract for one diagnosis item: init prepares state, isItemSupport gates the item, detect fills
 * a DiagnosisResult, and repair appends RepairResults to the list.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;

import java.util.List;

public interface BaseDiagnosis {
    void detect(Context context, String str, DiagnosisResult diagnosisResult);

    void repair(Context context, String str, List<RepairResult> list);

    void init(Context context);

    boolean isItemSupport(Context context, String str);
}
