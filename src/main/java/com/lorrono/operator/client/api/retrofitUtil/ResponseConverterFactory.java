/*
 * Decides whether a JSON reply is a server error and converts the other replies with Gson.
 * serverError is shared with OkHttpHelper, so Retrofit and plain OkHttp calls treat a non-zero
 * code the same way.
 */
package com.lorrono.operator.client.api.retrofitUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class ResponseConverterFactory extends Converter.Factory {
    private static final Gson gson = new Gson();

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    /**
     * The server's msg when body is an envelope with a non-zero code, otherwise null.
     */
    public static String serverError(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // {"code":0,...} gives null, {"code":3,"msg":"no device"} gives no device, and
            // {"code":3} or a null msg gives "3". A body that is not a JSON object, or whose code
            // is not numeric, throws inside and also gives null.
            if (json.has("code") && json.get("code").getAsInt() != 0) {
                JsonElement msg = json.get("msg");
                return msg != null && !msg.isJsonNull() ? msg.getAsString() : json.get("code").getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /**
     * A non-zero code fails with "--" + msg, which ApiSubscriber toasts without the "--".
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returned for every type, so Retrofit never consults response converters registered after
        // this factory.
        return value -> {
            String body = value.string();
            String error = serverError(body);
            if (error != null) {
                throw new IOException("--" + error);
            }
            // The whole body, envelope included, is parsed into the declared return type.
            return gson.fromJson(body, type);
        };
    }
}
