/*
 * Generic response envelope holding a success flag, code, message, a typed result and a typed
 * error block, with public fields that Gson fills from JSON. Besides parsing, error() builds an
 * instance locally from a code, message and error payload. That payload is kept in a separate
 * private errorData field, apart from error.errorData, which comes from the parsed error block.
 * logControl and traceControl base their choices only on success.
 */
package com.platform.account.net.netrequest.uc;

import androidx.annotation.Keep;

import com.platform.account.net.trace.LogScope;

import java.util.Map;

import annotations.SerializedName;

@Keep
public class CoreResponseAndError<Result, ErrorData> {
    /**
     * Instances built here keep success at its default false, so logControl returns LOG_ALL for
     * them and traceControl returns true.
     */
    public static <Result, ErrorData> CoreResponseAndError<Result, ErrorData> error(int responseCode, String responseMessage, ErrorData errorData) {
        return new CoreResponseAndError<>(responseCode, responseMessage, errorData);
    }

    public boolean success;

    public int code;
    /**
     * Accepts either a message key or a msg key; if both are present, Gson keeps whichever it
     * reads last.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    public String message;

    public Result data;
    public ErrorResp<ErrorData> error;

    /**
     * Set only through error(); parsed JSON puts its error payload into error.errorData instead.
     */
    private ErrorData errorData;

    private CoreResponseAndError(int responseCode, String responseMessage, ErrorData errorData) {
        code = responseCode;
        message = responseMessage;
        this.errorData = errorData;
    }

    public int getCode() {
        return code;
    }

    public Result getData() {
        return data;
    }

    public ErrorResp<ErrorData> getError() {
        return error;
    }

    public ErrorData getErrorData() {
        return errorData;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public LogScope logControl() {
        if (success) {
            return LogScope.LOG_CLEARTEXT_PART;
        } else {
            return LogScope.LOG_ALL;
        }

    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Result data) {
        this.data = data;
    }

    public void setError(ErrorResp<ErrorData> error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Depends only on success: it returns true for any failed response, whatever headers are
     * passed.
     */
    public boolean traceControl(Map<String, String> headerMap) {
        return !success;
    }

    @Keep
    public static class ErrorResp<ErrorData> {
        public int code;
        @SerializedName(value = "message", alternate = {"msg"})
        public String message;
        public ErrorData errorData;
    }
}
