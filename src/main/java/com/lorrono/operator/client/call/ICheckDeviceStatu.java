package com.lorrono.operator.client.call;

/**
 * Receives a car state string and a rotate value.
 */
public interface ICheckDeviceStatu {
    //car state check
    void check(String carState, int rotate);

}
