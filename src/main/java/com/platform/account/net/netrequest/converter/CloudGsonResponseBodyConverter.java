/*
 * Reads a response body as a string and parses it into the target type with Gson.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import log.CloudLogger;

import okhttp3.ResponseBody;

import retrofit2.Converter;

@Keep
public class CloudGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "CloudGsonResponseBodyConverter";

    private Gson gson;
    private Type type;

    @Override
    public T convert(ResponseBody value) throws IOException {
        String response = value.string();

        // A parse failure is logged and returned as null rather than thrown, so callers must
        // handle a null result.
        try {
            return gson.fromJson(response, type);
        } catch (Exception e) {
            CloudLogger.log(TAG, "convert Exception " + e.getMessage());
            return null;
        } finally {
            // Runs after both a successful parse and a failure, so the body is closed either way.
            value.close();
        }
    }

    public CloudGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }
}
