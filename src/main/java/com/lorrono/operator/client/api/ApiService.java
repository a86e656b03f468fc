/*
 * Declares the Retrofit endpoints the client calls, each returning an RxJava Observable that runs
 * the request when subscribed. Relative paths resolve against the base URL set in HttpManager, and
 * the two share endpoints give absolute URLs, which Retrofit uses as they are.
 */
package com.lorrono.operator.client.api;

import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.bean.LoginBean;
import com.lorrono.operator.client.bean.ShareByMe;
import com.lorrono.operator.client.bean.ShareUserBean;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Description: 接口文档
 */

public interface ApiService {
    /**
     * The map is serialized as the request body by the first converter factory that accepts it.
     */
    @POST("users/login")
    Observable<LoginBean> login(@Body HashMap<String, Object> params);

    //获取设备列表
    @GET("devices")
    Observable<DeviceMsg> deviceMsgBean();

    //获取分组树
    @GET("devices/tree")
    Observable<DeviceTreeBean> deviceTreeBean();

    //获取所有设备的位置信息
    @GET("positions")
    Observable<DevicePositionBean> devicePositionBean();

    //共享给我的设备
    @GET("http://tracker.example:8038/usershares")
    Observable<ShareByMe> getShareOtherUser();

    //谁共享给其他用户
    @GET("http://tracker.example:8038/usershares/users")
    Observable<ShareUserBean> getShareUserBean();
}
