/*
 * Process-wide holder of device data, kept in string-keyed maps and reached through one lazily
 * created instance. Most maps are handed out by reference, so callers fill and read them directly
 * and this class never copies them. clearAllDevice empties five of the seven maps. The heart map
 * and the current-device map keep their entries unless a caller replaces or clears them.
 */
package com.lorrono.operator.client.manager;

import com.lorrono.operator.client.bean.Attributes;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.bean.HeartBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceWarpManager {
    Map<String, DevicePositionBean.DataBean> positionMap =new HashMap<>();
    Map<String, DeviceMsg.DataBean> deviceMap = new HashMap<>();
    /**
     * Each key maps to a list of tree nodes, so one key can group several children.
     */
    Map<String, List<DeviceTreeBean.DataBean>> patent_device = new HashMap<>();
    Map<String, DeviceTreeBean.DataBean> mapDeviceTreeBean =new HashMap<>();
    Map <String,HeartBean.HeartsBean> headreMap =new HashMap<>();
    Map <String,DeviceMsg.DataBean> currentDeviceMap =new HashMap<>();
    Map<String,Attributes> attributesMap = new HashMap<>();

    public Map<String, HeartBean.HeartsBean> getHeadreMap() {
        return headreMap;
    }

    /**
     * Replaces the whole map reference, so maps fetched earlier through the getter no longer
     * reflect later changes.
     */
    public void setHeadreMap(Map<String, HeartBean.HeartsBean> headreMap) {
        this.headreMap = headreMap;
    }

    public Map<String, DeviceMsg.DataBean> getCurrentDeviceMap() {
        return currentDeviceMap;
    }

    public void setCurrentDeviceMap(Map<String, DeviceMsg.DataBean> currentDeviceMap) {
        this.currentDeviceMap = currentDeviceMap;
    }

    /**
     * Volatile, so a thread that sees the instance as non-null also sees it fully constructed
     * under double-checked locking.
     */
    public static volatile DeviceWarpManager deviceWarpManager;

    public Map<String, DevicePositionBean.DataBean> getPositionMap() {
        return positionMap;
    }

    public Map<String, DeviceMsg.DataBean> getDeviceMap() {
        return deviceMap;
    }

    public Map<String, List<DeviceTreeBean.DataBean>> getPatent_device() {
        return patent_device;
    }

    public Map<String, DeviceTreeBean.DataBean> getMapDeviceTreeBean() {
        return mapDeviceTreeBean;
    }

    /**
     * Checks once without a lock, then again inside the class lock, so at most one instance is
     * ever created, even when threads race.
     */
    public static DeviceWarpManager  getDeviceWarpManager(){

        if(deviceWarpManager==null){
            synchronized (DeviceWarpManager.class){
                if(deviceWarpManager==null){
                    deviceWarpManager = new DeviceWarpManager();
                }
            }
        }
        return deviceWarpManager;
    }



    /**
     * Leaves headreMap and currentDeviceMap untouched. Those two are only replaced wholesale
     * through their setters.
     */
    public void clearAllDevice(){
        positionMap.clear();
        deviceMap.clear();
        patent_device.clear();
        mapDeviceTreeBean.clear();
        attributesMap.clear();
    }

}
