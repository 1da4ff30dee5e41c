/*
 * Holds a request outcome as a code, a message and a map of string data, each set and read through
 * plain accessors.
 */
package com.heytap.mspsdk.listener;

import java.util.HashMap;

/**
 * Get result data
 */
public class Result {
    /**
     * request result code
     */
    private int code;
    /**
     * request result msg
     */
    private String message;
    /**
     * request result data
     */
    private HashMap<String, String> item;

    public Result() {
    }


    @Override
    public String toString() {
        // Prints the map's own text when present and null otherwise; every field is wrapped in
        // single quotes, including the numeric code.
        return "Result{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", item='" + (item != null ? item.toString() : null) + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public HashMap<String, String> getItem() {
        return item;
    }

    public void setItem(HashMap<String, String> item) {
        this.item = item;
    }
}
