/*
 * Serializable bean for one repair outcome, serialized by Gson as repair_item and result.
 * FaultScanDiagnosis creates it with "SUCCESS" and changes it to "FAILED" when the activity launch
 * finds no handler.
 */
package com.oplus.thirdkit.sdk.diagnosis.resultBean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * 修复结果
 */
public class RepairResult implements Serializable {

    /**
     * itemNo is stored as repairId, so the JSON key repair_item carries the requested item code.
     */
    public RepairResult(String itemNo, String result) {
        this.repairId = itemNo;
        this.result = result;
    }

    /**
     * 修复项编号
     */
    @SerializedName("repair_item")
    private String repairId;

    /**
     * 修复结果：成功：SUCCESS；错误：FAILED
     */
    @SerializedName("result")
    private String result;

    public String getRepairId() {
        return repairId;
    }

    public String getResult() {
        return result;
    }

    public void setRepairId(String repairId) {
        this.repairId = repairId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "RepairResult{" +
                "repairId='" + repairId + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
