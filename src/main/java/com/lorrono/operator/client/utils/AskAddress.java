/*
 * Turns a position string into a readable address through Baidu's geocoder web service. The
 * request is asynchronous, and the formatted address plus the semantic description are passed to
 * the registered IAddres listener.
 */
package com.lorrono.operator.client.utils;

import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.AdressBean;

import okhttp3.Request;

/**
 * 根据经纬度获得位置信息
 */

public class AskAddress {
    public IAddres iAdress;

    public AskAddress() {
    }

    public void setIAddresslisten(IAddres li) {
        this.iAdress = li;
    }

    public void getAddress(String position) {
        // The position string is inserted unchanged into the location parameter, and the JSON
        // reply is parsed into AdressBean.
        final String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location=" + position + "&output=json";
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<AdressBean>() {
            // Failures are dropped, so the listener is not called at all.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(AdressBean response) {
                if (response != null) {
                    AdressBean.ResultBean result = response.getResult();
                    if (result != null) {
                        // The two parts are joined with no separator. The listener is read when
                        // the response arrives, so it can be set after the call but before the
                        // reply.
                        String str = result.getFormatted_address() + result.getSematic_description();
                        if (iAdress != null) {
                            iAdress.onSuccess(str);
                        }
                    }
                }
            }
        });
    }

    public interface IAddres {
        void onSuccess(String str);
    }
}
