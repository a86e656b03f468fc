// Stand-in for the jzxiang picker's column set; only hour:minute is supported.
package com.jzxiang.pickerview.data;

public enum Type {
    HOURS_MINS
}
