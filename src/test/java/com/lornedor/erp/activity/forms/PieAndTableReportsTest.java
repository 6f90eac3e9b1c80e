/*
 * Tests that the report screens reached from the Forms tab draw pie rings and tables from the
 * seeded server data, and redraw when the branch or date changes. Each test logs in with forms,
 * opens one report with open, and then reads the legend or table cells through texts. It then uses
 * pickBranch or pickDate to trigger a reload and checks the new state. assertRing bundles the
 * three checks that every pie screen needs. One test swaps the default locale and restores it in a
 * finally block, so the tests after it are not affected.
 */
package com.lornedor.erp.activity.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.lornedor.erp.R;
import com.lornedor.erp.view.pieview.Pie3DView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class PieAndTableReportsTest extends ReportTestSupport {

	/**
	 * Passes only when the no-data view is hidden and the first child of the image layout is a
	 * Pie3DView. The legend must hold label and percentage pairs in slice order, so three slices
	 * give six strings.
	 */
	private static void assertRing(Activity screen, String... legend) {
		assertFalse(shown(screen, R.id.nodata));
		assertTrue(((ViewGroup) screen.findViewById(R.id.image_linearlayout)).getChildAt(0) instanceof Pie3DView);
		assertEquals(Arrays.asList(legend), texts(screen.findViewById(R.id.content_linearlayout)));
	}

	@Test
	public void customerTypesShareTheRing() {
		RatioTypeActivity ratio = open(forms(ADMIN, ADMIN_PWD), R.id.tab_marketing, R.id.type_ratio,
				RatioTypeActivity.class);
		assertEquals("客户类型占比", text(ratio, R.id.titlename));
		assertEquals(Arrays.asList("新客户", "老客户", "转介绍"), texts(ratio.findViewById(R.id.top_linearlayout)));
		assertRing(ratio, "新客户", "50.0%", "老客户", "25.0%", "转介绍", "25.0%");
		// The branch at list position 1 has no customer-type data, so the no-data view replaces
		// the ring.
		pickBranch(ratio, 1);
		assertTrue(shown(ratio, R.id.nodata));
	}

	@Test
	public void studentAttendanceCountsTheDayShown() {
		StudentCheckingInActivity students = open(forms(ADMIN, ADMIN_PWD), R.id.tab_education,
				R.id.stu_attendance, StudentCheckingInActivity.class);
		Calendar day = Calendar.getInstance();
		// The %< flags reuse the same Calendar argument, giving zero-padded year/month/day.
		// Locale.US keeps the digits and separators fixed whatever the default locale is.
		assertEquals(String.format(Locale.US, "%tY/%<tm/%<td", day), text(students, R.id.year_month));
		// today's lessons: one normal, one late, four not yet marked
		assertRing(students, "正常", "16.67%", "迟到", "16.67%", "未考勤", "66.67%");

		// The day before has three lessons, one per status, so each share is 1/3, rounded to
		// 33.33%. Calendar.MONTH is zero-based, while pickDate takes months 1-12, hence the +1.
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(students, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertRing(students, "正常", "33.33%", "旷课", "33.33%", "请假", "33.33%");

		// Two days back has no lessons at all, which must show the no-data view rather than an
		// empty ring.
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(students, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertTrue(shown(students, R.id.nodata));
	}

	@Test
	public void percentagesHoldUnderACommaDecimalLocale() {
		// The old default is kept so that finally can restore it; without that, every later test
		// would run in German.
		Locale locale = Locale.getDefault();
		// German formatting uses a comma as the decimal separator, so the same dotted strings
		// still matching shows that the percentages ignore the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity main = forms(ADMIN, ADMIN_PWD);
			assertRing(open(main, R.id.tab_marketing, R.id.type_ratio, RatioTypeActivity.class),
					"新客户", "50.0%", "老客户", "25.0%", "转介绍", "25.0%");
			assertRing(open(main, R.id.tab_education, R.id.stu_attendance, StudentCheckingInActivity.class),
					"正常", "16.67%", "迟到", "16.67%", "未考勤", "66.67%");
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void serviceOrdersTableClearsForAnEmptyBranchAndComesBack() {
		ServiceOrderActivity orders = open(forms(TEACHER, TEACHER_PWD), R.id.tab_service, R.id.service_order,
				ServiceOrderActivity.class);
		assertEquals("客服订单金额", text(orders, R.id.title_text));
		// Cells are read row by row: name, order count, amount.
		assertEquals(Arrays.asList("李客服", "2", "4500", "赵客服", "1", "2000"),
				texts(orders.findViewById(R.id.table_container)));
		assertFalse(shown(orders, R.id.nodata));

		pickBranch(orders, 1);
		assertTrue(shown(orders, R.id.nodata));
		// The table is emptied, not just hidden, so the child count drops to zero.
		assertEquals(0, ((ViewGroup) orders.findViewById(R.id.table_container)).getChildCount());

		pickBranch(orders, 0);
		assertFalse(shown(orders, R.id.nodata));
		// Going back to branch 0 rebuilds all six cells, so clearing the table does not stick.
		assertEquals(6, texts(orders.findViewById(R.id.table_container)).size());
	}

	@Test
	public void teacherAttendanceColumnsFollowTheStatusCodes() {
		// statuses as the Classes tab writes them: 14 late, 15 change, 12 cut
		String[] status = { "1001", "15", "1002", "14", "1003", "0", "1004", "12" };
		// This rewrites teacher_status on the seeded lessons before the screen loads, so the table
		// is built from these codes. The array holds item_id and code pairs, which is why the loop
		// steps by two.
		for (JsonElement lesson : server.data.getAsJsonArray("lessons")) {
			for (int i = 0; i < status.length; i += 2) {
				if (status[i].equals(lesson.getAsJsonObject().get("item_id").getAsString())) {
					lesson.getAsJsonObject().addProperty("teacher_status", Integer.parseInt(status[i + 1]));
				}
			}
		}
		TeacherCheckingInActivity teachers = open(forms(TEACHER, TEACHER_PWD), R.id.tab_education,
				R.id.tea_attendance, TeacherCheckingInActivity.class);
		assertEquals("教师考勤统计", text(teachers, R.id.title_text));
		assertEquals(String.format(Locale.US, "%tY/%<tm", Calendar.getInstance()), text(teachers, R.id.year_month));
		// columns: normal, late, leave, change, cut
		assertEquals(Arrays.asList("王老师", "0", "0", "0", "1", "0", "林校长", "0", "1", "0", "0", "0"),
				texts(teachers.findViewById(R.id.table_container)));

		pickBranch(teachers, 1);
		// Branch 1 keeps only one teacher, with the single lesson counted in the last column.
		assertEquals(Arrays.asList("王老师", "0", "0", "0", "0", "1"),
				texts(teachers.findViewById(R.id.table_container)));
	}
}
