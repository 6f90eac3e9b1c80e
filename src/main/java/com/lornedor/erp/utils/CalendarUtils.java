/*
 * Builds per-month day lists and day counts with java.util.Calendar. Each method turns the 1-12
 * month into Calendar's 0-based month before setting it.
 */
package com.lornedor.erp.utils;

import com.lornedor.erp.model.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历工具，月份取1-12
 */
public class CalendarUtils {

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 获取某月每一天及其星期
	 */
	public static List<Day> getDaysByMonth(int year, int month) {
		List<Day> list = new ArrayList<Day>();
		Calendar ca = Calendar.getInstance();
		// clear() drops the current time fields, so only the given date is set.
		ca.clear();
		ca.set(year, month - 1, 1);
		int days = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= days; i++) {
			ca.set(Calendar.DAY_OF_MONTH, i);
			// DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so subtracting 1 indexes WEEKS:
			// Sunday selects WEEKS[0] and Saturday selects WEEKS[6].
			list.add(new Day(i, WEEKS[ca.get(Calendar.DAY_OF_WEEK) - 1]));
		}
		return list;
	}

	/**
	 * 获取某月的天数
	 */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar ca = Calendar.getInstance();
		ca.clear();
		ca.set(year, month - 1, 1);
		return ca.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
