/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone. Reduces a duration
 * to a parking label in days, hours or minutes, choosing the largest non-zero unit.
 */
package com.lorrono.operator.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFromUtils {
    public static String ISRUNNING = "isRun";

    /**
     * 通过时间毫秒获得时间
     *
     * @param dataStr long格式的日期时间格式， 毫秒级
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getDateStr(long dataStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new java.sql.Date(dataStr);
        String sDateTime = sdf.format(dt);
        return sDateTime;
    }

    /**
     * 通过时间毫秒获得时间段
     *
     * @param duration 时间间隔
     * @return 停车时长描述，不超过5分钟时返回 ISRUNNING
     */
    public static String getTimeValue(long duration) {
        long day;
        day = duration / (24 * 60 * 60 * 1000);
        long hour = (duration / (60 * 60 * 1000) - day * 24); //剩余不足一天的小时数
        long min = ((duration / (60 * 1000)) - day * 24 * 60 - hour * 60);//剩余小时后不足分钟；

        String s;
        // For 7,200,000 ms, day is 0 and hour is 2, giving "停车(2时)". At most 5 minutes with no
        // whole hour, such as 299,999 ms, yields ISRUNNING.
        if (day > 0) {
            String dayStr = day + "天";
            s = "停车(" + dayStr + ")";
        } else if (hour > 0) {
            s = "停车(" + hour + "时)";
        } else if (min > 5)
            s = "停车(" + min + "分)";
        else s = ISRUNNING;

        return s;
    }
}
