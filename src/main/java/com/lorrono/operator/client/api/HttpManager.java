/*
 * Lazily builds a single Retrofit-backed ApiService whose OkHttp client adds a token header to
 * every request. The header value comes from shareToken when one is set, except on share
 * endpoints; otherwise it comes from the token stored through SPUtil.
 */
package com.lorrono.operator.client.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrono.operator.client.api.retrofitUtil.ResponseConverterFactory;
import com.lorrono.operator.client.utils.SPUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static HttpManager INSTANCE;
    String baseUrl;
    public static ApiService apiService;
    private final Retrofit retrofit;
    static Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request;
            String url = chain.request().url().toString();
            // With shareToken set, a request to "devices" carries shareToken, while any URL
            // containing "/usershares" carries the stored token. When shareToken is null or empty,
            // every request carries the stored token, or an empty value if none is stored.
            if (!TextUtils.isEmpty(shareToken) && !url.contains("/usershares"))
                request = chain.request().newBuilder().addHeader("token"
                        , shareToken).build();
            else
                request = chain.request().newBuilder().addHeader("token"
                        , SPUtil.get("token", "").toString()).build();
            return chain.proceed(request);
        }
    };


    public static String shareToken;

    /**
     * Writes the static field the interceptor reads on each request, so the change applies to the
     * next call without rebuilding the client.
     */
    public void setShareToken(String shareToken) {
        HttpManager.shareToken = shareToken;
    }

    private HttpManager() {
        baseUrl = NetUrl.HOST;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        ScalarsConverterFactory scalarsConverterFactory = ScalarsConverterFactory.create();
        // Retrofit asks converter factories in the order they were added, so
        // ResponseConverterFactory gets the first chance at each type, then Gson, then scalars.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ResponseConverterFactory.create())
                // Use the GsonConverterFactory class for generating Gson
                // object when using GSON serialization.
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addConverterFactory(scalarsConverterFactory)
                // We use rxjava for giving us Observable objects to work with.
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .baseUrl(baseUrl)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public static ApiService getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        // Returns the shared ApiService, not the HttpManager; the first call builds it.
        return apiService;
    }
}
