/*
 * Groups DeviceTreeBean.DataBean entries into two lists, unGroup and parent, and a map from string
 * keys to lists.
 */
package com.lorrono.operator.client.bean;

import java.util.List;
import java.util.Map;

public class WarpListBean {

    List<DeviceTreeBean.DataBean> unGroup;
    List<DeviceTreeBean.DataBean> parent;
    /**
     * All three fields stay null until set, and the getters return the stored references
     * themselves.
     */
    Map<String,List<DeviceTreeBean.DataBean>> datas;

    public List<DeviceTreeBean.DataBean> getUnGroup() {
        return unGroup;
    }

    public void setUnGroup(List<DeviceTreeBean.DataBean> unGroup) {
        this.unGroup = unGroup;
    }

    public List<DeviceTreeBean.DataBean> getParent() {
        return parent;
    }

    public void setParent(List<DeviceTreeBean.DataBean> parent) {
        this.parent = parent;
    }

    public Map<String,List<DeviceTreeBean.DataBean>> getDatas() {
        return datas;
    }

    public void setDatas(Map<String,List<DeviceTreeBean.DataBean>> datas) {
        this.datas = datas;
    }


}
