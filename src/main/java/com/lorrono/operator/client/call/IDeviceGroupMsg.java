/*
 * Callback set for loading a device list: loading start, the grouped result, failure, shared-user
 * info and new device positions.
 */
package com.lorrono.operator.client.call;

import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.ShareUserBean;
import com.lorrono.operator.client.bean.WarpListBean;

public interface IDeviceGroupMsg {
    //设备列表加载中
    void onStartload();
    //返回设备列表
    void onResultDeviceMsg(WarpListBean data);
    //加载失败
    void onFail();
    //获取授权用户信息
    void onShareUser(ShareUserBean shareUserBean);
    //新设备状态回调
    void onResultPosition(DevicePositionBean devicePositionBean);
}
