// Stand-in for the Baidu panorama SDK: the manager's permission-state callback.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
