/*
 * Public entry points that forward to DiagnosisManager and turn the collected result beans into
 * JSON strings with Gson. The single-String overloads put one code in a one-element list and reuse
 * the list versions, so one code yields a JSON array with one element for detection. The Binder
 * overload returns nothing; its data is handed to the provider together with the binder.
 */
package com.oplus.thirdkit.sdk.diagnosis;

import android.content.Context;
import android.os.Binder;

import com.google.gson.Gson;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 三方诊断的sdk,上层调用入口
 */

public class ThirdkitDiagnosis {

    /**
     * 判断指定的item是否支持
     */
    public static boolean isItemSupport(Context context, String item) {
        return DiagnosisManager.isItemSupport(context, item);
    }

    /**
     * 获取全部支持的检测项
     */
    public static List<String> getAllSupportItem(Context context) {
        return DiagnosisManager.getAllSupportItem(context);
    }


    /**
     * 检测指定的检测项，返回json格式的DiagnosisResult列表
     */
    public static String diagnosis(Context context, List<String> items) {
        // A null items list throws from the loop. With a null context DiagnosisManager.detect adds
        // nothing, so the result is "[]".
        List<DiagnosisResult> detectionResultList = new ArrayList<>();
        for (String item : items) {
            DiagnosisManager.detect(context, detectionResultList, item);
        }
        // Serialized with Gson, under the field names that the beans' SerializedName annotations give.
        return new Gson().toJson(detectionResultList);
    }

    /**
     * The string is taken as a single code and not split. "1701,1702" would be looked up as one
     * unknown code and produce one entry with no diag_result.
     */
    public static String diagnosis(Context context, String items) {
        List<String> list = new ArrayList<>();
        list.add(items);
        return diagnosis(context, list);
    }

    public static void diagnosis(Context context, String item, Binder binder) {
        DiagnosisManager.detectByCallback(context, item, binder);
    }


    /**
     * 修复指定的检测项，返回json格式的RepairResult列表
     */
    public static String repair(Context context, List<String> items) {
        // Codes without an implementation contribute nothing, so the JSON array may have fewer
        // elements than items; a null context gives "[]".
        List<RepairResult> repairResultList = new ArrayList<>();
        for (String item : items) {
            DiagnosisManager.repair(context, repairResultList, item);
        }
        return new Gson().toJson(repairResultList);
    }

    public static String repair(Context context, String items) {
        List<String> list = new ArrayList<>();
        list.add(items);
        return repair(context, list);
    }
}
