/*
 * Pairs a day-of-month number with its weekday text, both set once by the constructor.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class Day extends BaseInfo {
    /**
     * 几号
     */
    public int day;
    /**
     * 星期几
     */
    public String week;

    public Day(int day, String week) {
        this.day = day;
        this.week = week;
    }


}
