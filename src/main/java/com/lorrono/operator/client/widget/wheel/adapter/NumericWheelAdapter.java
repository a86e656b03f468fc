/*
 * Turns a wheel index into the text of an inclusive number range: index i stands for minValue + i,
 * formatted and then followed by the label.
 */
package com.lorrono.operator.client.widget.wheel.adapter;

import android.content.Context;

/**
 * Wheel items for the numbers min..max: item i shows min + i in the given format, then the label.
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        // Both ends count, so 0..59 gives 60 items.
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        int value = minValue + index;
        // With a format such as "%02d" the value 5 shows as "05"; without one it is plain decimal,
        // and the label is appended either way.
        return (format == null ? Integer.toString(value) : String.format(format, value)) + label;
    }
}
