/*
 * Asks the device list fragment tagged "left" inside MainActivity to refresh; it needs
 * MainActivity held by AppManager and that fragment attached.
 */
package com.lorrono.operator.client.utils;

import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;

public class InitAllDeviceUtils {
    public static void initDevice() {
        MainActivity mainActivity = (MainActivity) AppManager.getInstance().getActivity(MainActivity.class);
        DeviceListFragment deviceListFragment = (DeviceListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("left");
        deviceListFragment.notifyData();


    }
}
