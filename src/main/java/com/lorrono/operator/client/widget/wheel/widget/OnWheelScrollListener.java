/*
 * Callbacks a WheelView makes when a drag starts scrolling and when the settle afterwards ends.
 */
package com.lorrono.operator.client.widget.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
