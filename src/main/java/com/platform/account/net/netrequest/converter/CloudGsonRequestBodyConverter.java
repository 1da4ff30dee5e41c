/*
 * Serializes a value into a UTF-8 JSON request body through the TypeAdapter chosen by the factory,
 * writing into an in-memory Okio buffer and then copying those bytes into the body.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

import stream.JsonWriter;

@Keep
public class CloudGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Content type set on every converted body; its charset matches the sUTF_8 writer below.
     */
    private static final MediaType sMEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset sUTF_8 = Charset.forName("UTF-8");
    private Gson gson;
    private TypeAdapter adapter;

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), sUTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also closes and flushes the OutputStreamWriter into the buffer;
        // reading the bytes before this would miss output still held in the writer.
        jsonWriter.close();
        return RequestBody.create(sMEDIA_TYPE, buffer.readByteArray());
    }

    public CloudGsonRequestBodyConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }
}
