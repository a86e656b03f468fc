/*
 * Maps any failure thrown during a network request to an ApiException with a code from ERROR and a
 * short message. The checks run in a fixed order and the first matching type wins. A
 * ServerException keeps its own code and message. Retrofit HTTP errors, parse errors, refused
 * connections and socket timeouts each get a fixed code. Anything else becomes UNKNOWN.
 */
package com.lorrono.operator.client.error;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

public class HttpError {


    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;


    /**
     * Never returns null. A null argument fails every instanceof test, so it falls through to
     * UNKNOWN with a null cause.
     */
    public static ApiException handleException(Throwable e) {
        ApiException ex ;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ApiException(e, ERROR.HTTP_ERROR);
            httpException.code();
            ex.message = "网络错误";
            return ex;
        }else if(e instanceof ServerException){

            ServerException resultException = (ServerException) e;
            // The server's own code is passed through unchanged, so the result can hold values
            // outside the ERROR constants.
            ex = new ApiException(resultException , resultException.code);
            ex.message = resultException.message;
            return ex;
        } else if(e instanceof JsonParseException
                    ||e instanceof JSONException
                    || e instanceof ParseException){

            ex = new ApiException(e, ERROR.PARSE_ERROR);
            ex.message = "解析错误";
            return ex;
        }  else if(e instanceof ConnectException){

            ex = new ApiException(e, ERROR.NETWORD_ERROR);
            ex.message = "网络错误";
            return ex;
        } else if(e instanceof SocketTimeoutException ){
            ex = new ApiException(e, ERROR.NET_CONNECT_ERROR);
            ex.message = "连接超时";
            return ex;
        } else {

            ex = new ApiException(e, ERROR.UNKNOWN);
            ex.message = "未知错误";
            return ex;
        }

    }


}
