/*
 * Callback interface with one no-argument, no-result method for reporting a sent order.
 */
package com.lorrono.operator.client.order;

public interface ISendOrder {
    public void onSendOrderScussful();
}
