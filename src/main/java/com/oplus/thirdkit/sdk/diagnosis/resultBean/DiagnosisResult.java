/*
 * Serializable bean for one detection outcome, written to JSON by Gson under item_no, diag_result
 * and errors. The constructor sets only the item code; diagResult and errors stay null until set.
 * DiagnosisManager sets diag_result to "5" when the code has an implementation.
 */
package com.oplus.thirdkit.sdk.diagnosis.resultBean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 诊断结果的对象实体
 */
public class DiagnosisResult implements Serializable {

    public DiagnosisResult(String itemNo) {
        this.itemNo = itemNo;
    }

    /**
     * 检测项的编号
     */
    @SerializedName("item_no")
    private String itemNo;

    /**
     * 诊断结果
     */
    @SerializedName("diag_result")
    private String diagResult;

    /**
     * 异常信息
     */
    @SerializedName("errors")
    private List<ErrorData> errors;

    public String getDiagResult() {
        return diagResult;
    }

    public List<ErrorData> getErrors() {
        return errors;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setDiagResult(String diagResult) {
        this.diagResult = diagResult;
    }

    public void setErrors(List<ErrorData> errors) {
        this.errors = errors;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    @Override
    public String toString() {
        return "DiagnosisResult{" +
                "diagResult='" + diagResult + '\'' +
                ", itemNo='" + itemNo + '\'' +
                ", errors=" + errors +
                '}';
    }
}
