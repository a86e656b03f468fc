package com.lorrono.operator.client.call;

/**
 * Receives the token to show the devices of, and 1 for the user's own token or 0 for a shared one.
 */
public interface ICheckDeviceStatu {
    void check(String token, int mode);

}
