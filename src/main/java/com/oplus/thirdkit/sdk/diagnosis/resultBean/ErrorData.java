/*
 * Serializable bean for one error in DiagnosisResult.errors, with JSON names error_no, params,
 * error_type and repair_list. One constructor takes no arguments and the other sets only the error
 * number; every other field stays null until its setter runs. toString prints the params elements
 * through Arrays.toString rather than the array reference.
 */
package com.oplus.thirdkit.sdk.diagnosis.resultBean;

import java.io.Serializable;
import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class ErrorData implements Serializable {
    /**
     * 错误号
     */
    @SerializedName("error_no")
    private String mErrorNo;

    /**
     * The array is stored and returned by reference, so changes a caller makes to it after
     * setParams are visible here and in the JSON.
     */
    @SerializedName("params")
    private String[] mParams;

    /**
     * 错误类型
     */
    @SerializedName("error_type")
    private String mErrorType;

    @SerializedName("repair_list")
    private String mRepairList;

    public ErrorData() {
    }

    public String getErrorNo() {
        return mErrorNo;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String[] getParams() {
        return mParams;
    }

    public String getRepairList() {
        return mRepairList;
    }

    public void setErrorNo(String errorNo) {
        mErrorNo = errorNo;
    }

    public void setErrorType(String errorType) {
        mErrorType = errorType;
    }

    public void setParams(String[] params) {
        mParams = params;
    }

    public void setRepairList(String repairList) {
        mRepairList = repairList;
    }

    public ErrorData(String errorNo) {
        this.mErrorNo = errorNo;
    }

    @Override
    public String toString() {
        return "ErrorData{" +
                "mErrorNo='" + mErrorNo + '\'' +
                ", mParams=" + Arrays.toString(mParams) +
                ", mErrorType='" + mErrorType + '\'' +
                ", mRepairList='" + mRepairList + '\'' +
                '}';
    }
}
