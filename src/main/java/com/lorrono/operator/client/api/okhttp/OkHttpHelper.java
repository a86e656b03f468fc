/*
 * Wraps one shared OkHttpClient in static helpers for asynchronous GET, POST, PUT and DELETE calls
 * and file downloads, and delivers results to a ResultCallback on the main thread. Every request
 * passes an interceptor that adds the token header. enqueue reads the whole body, checks it with
 * ResponseConverterFactory.serverError and the HTTP status, then converts it to the callback's
 * type argument. DownloadDelegate streams the body to a file instead and posts progress as it
 * goes. ResultCallback captures its type argument at construction, so callers subclass it with a
 * concrete type.
 */
package com.lorrono.operator.client.api.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.retrofitUtil.ResponseConverterFactory;
import com.lorrono.operator.client.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpHelper {
    /**
     * Media type for every JSON body built in this class.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * Bound to the main looper; all result, error and progress callbacks are posted through it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Adds the token header by the same rule as HttpManager's interceptor.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                Request request = chain.request();
                // A non-empty shareToken is used for every URL except those containing
                // /usershares, which get the saved login token; with neither token, the header
                // carries an empty string.
                String token = !TextUtils.isEmpty(HttpManager.shareToken) && !request.url().toString().contains("/usershares")
                        ? HttpManager.shareToken : SPUtil.get("token", "").toString();
                return chain.proceed(request.newBuilder().addHeader("token", token).build());
            })
            .build();

    public static void getAsyn(String url, ResultCallback<?> callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public static void postAsyn(String url, String json, ResultCallback<?> callback) {
        postAsyn(url, json, callback, null);
    }

    public static void postAsyn(String url, String json, ResultCallback<?> callback, Object tag) {
        // The tag rides on the Request that onBefore and onError receive.
        enqueue(new Request.Builder().url(url).tag(tag).post(RequestBody.create(JSON, json)).build(), callback);
    }

    public static void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback, Object tag) {
        // The map becomes a JSON object body, not form fields: {id=3} is sent as {"id":"3"}.
        postAsyn(url, gson.toJson(params), callback, tag);
    }

    public static void putAsyn(String url, String json, ResultCallback<?> callback) {
        enqueue(new Request.Builder().url(url).put(RequestBody.create(JSON, json)).build(), callback);
    }

    public static void deleteAsyn(String url, Map<String, String> params, ResultCallback<?> callback) {
        // DELETE also carries the params as a JSON body.
        enqueue(new Request.Builder().url(url).delete(RequestBody.create(JSON, gson.toJson(params))).build(), callback);
    }

    public static DownloadDelegate getDownloadDelegate() {
        // Returns a fresh delegate each call; it keeps no state and uses the shared client.
        return new DownloadDelegate();
    }

    /**
     * onBefore runs on the calling thread; onResponse or onError, then onAfter, run on the main
     * thread. A non-2xx status or an envelope with a non-zero code goes to onError with the
     * server's msg.
     */
    @SuppressWarnings("unchecked")
    private static <T> void enqueue(final Request request, final ResultCallback<T> callback) {
        callback.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes it, so the body is not touched
                    // again.
                    String body = response.body().string();
                    // The envelope check wins over the HTTP status. A 500 whose body is
                    // {"code":5,"msg":"busy"} reports busy, while a 404 without an envelope
                    // reports HTTP 404.
                    String error = ResponseConverterFactory.serverError(body);
                    if (error == null && !response.isSuccessful()) {
                        error = "HTTP " + response.code();
                    }
                    if (error != null) {
                        // Throwing lands in the catch below, so envelope errors, status errors and
                        // Gson parse failures all reach sendFailure the same way.
                        throw new IOException(error);
                    }
                    // Parsing runs on OkHttp's thread; only delivery is posted to the main thread.
                    T result = callback.type == String.class ? (T) body : gson.fromJson(body, callback.type);
                    handler.post(() -> {
                        callback.onResponse(result);
                        callback.onAfter();
                    });
                } catch (Exception e) {
                    sendFailure(request, e, callback);
                }
            }
        });
    }

    private static void sendFailure(Request request, Exception e, ResultCallback<?> callback) {
        // onAfter runs in the same main-thread task right after onError, matching the success
        // path.
        handler.post(() -> {
            callback.onError(request, e);
            callback.onAfter();
        });
    }

    public static class DownloadDelegate {
        /**
         * Saves the body to destPath, reporting (bytes so far, total bytes, done), then hands the
         * absolute path to onResponse.
         */
        public void downloadAsyn(String url, String destPath, final ResultCallback<String> callback) {
            final Request request = new Request.Builder().url(url).build();
            callback.onBefore(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendFailure(request, e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Declared outside the try so the success task can report its absolute path.
                    File file = new File(destPath);
                    // Closing the body here releases it on both success and failure.
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // contentLength is -1 when the server sends no length, and then done is
                        // never true. For a 20000-byte body read in chunks of 8192, 8192 and 3616
                        // bytes, progress reports 8192, 16384, then 20000 with done true.
                        long total = body.contentLength();
                        long sum = 0;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            for (int length; (length = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, length);
                                // Copied into an effectively final local so each posted lambda
                                // reports its own count, not a later one.
                                long current = sum += length;
                                handler.post(() -> callback.onProgressUpdate(current, total, current == total));
                            }
                        }
                    } catch (Exception e) {
                        sendFailure(request, e, callback);
                        // Returning keeps onResponse from being posted after onError.
                        return;
                    }
                    // Posted after every progress task on the same looper, so it arrives after
                    // them.
                    handler.post(() -> {
                        callback.onResponse(file.getAbsolutePath());
                        callback.onAfter();
                    });
                }
            });
        }
    }

    public static abstract class ResultCallback<T> {
        /**
         * Read by enqueue to choose between the raw string and Gson parsing.
         */
        private final Type type;

        /**
         * The type argument of the anonymous subclass: String gets the raw body, any other type
         * the Gson bean.
         */
        public ResultCallback() {
            // For new ResultCallback<DeviceMsg>() {} this yields DeviceMsg. For
            // ResultCallback<List<DeviceMsg>> it yields the full parameterized type, which Gson
            // parses into a list. When the direct superclass carries no type argument, String is
            // used.
            Type superclass = getClass().getGenericSuperclass();
            type = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        }

        public void onBefore(Request request) {
        }

        public void onAfter() {
        }

        /**
         * Called only by DownloadDelegate, once per chunk read.
         */
        public void onProgressUpdate(long current, long total, boolean done) {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
