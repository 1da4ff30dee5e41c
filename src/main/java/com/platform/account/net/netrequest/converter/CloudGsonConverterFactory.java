/*
 * Retrofit converter factory that turns request objects into JSON bodies and response bodies back
 * into objects, using one Gson instance for both. For requests it looks up a Gson TypeAdapter for
 * the declared type, once for each converter; for responses it gives Gson the raw type.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import reflect.TypeToken;

@Keep
public class CloudGsonConverterFactory extends Converter.Factory {
    private Gson gson;

    /**
     * Uses a Gson with default settings when the caller supplies none.
     */
    public static CloudGsonConverterFactory create() {
        return create(new GsonBuilder().create());
    }

    public static CloudGsonConverterFactory create(Gson gson) {
        return new CloudGsonConverterFactory(gson);
    }

    private CloudGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up here, when Retrofit asks for a converter, so each request that
        // is converted reuses it.
        TypeAdapter<?> adapter = gson.getAdapter(new TypeToken<>(type));
        return new CloudGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CloudGsonResponseBodyConverter<>(gson, type);
    }
}
