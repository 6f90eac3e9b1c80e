/*
 * Exercises the Classes tab and the screens it opens: the day pager and its day cells, the branch
 * and month pickers, class detail, teacher and student attendance, and card reservations. Helpers
 * find views by starting from the parent of the day strip, wait until a day page has finished
 * loading, and call settle() so delayed main-looper steps finish before texts are read. Tests edit
 * server.classes and server.data mid-run to force failures, missing rights and time limits. They
 * then read the same data back to check what the app sent.
 */
package com.lornedor.erp.activity.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.R;
import com.lornedor.erp.server.ClassesApi;
import com.lornedor.erp.view.MyViewPager;
import com.lornedor.erp.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The Classes tab: schedule, class detail, attendance and reservations, against the server replacement. */
public class ClassesTest extends AppTestSupport {

	/**
	 * Today's day of month doubles as the pager day number. Its page sits at item TODAY - 1.
	 */
	static final int TODAY = LocalDate.now().getDayOfMonth();

	/** Runs the main looper with the clock moving, for the screens' delayed steps. */
	static void settle() {
		// Eight steps of 100 ms advance the clock by 800 ms in total, running every posted
		// callback that falls due in that span.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static View tab(Activity main) {
		// The tab's root is the parent of the horizontal day strip. Lookups from it stay inside
		// the Classes tab even where other tabs use the same ids.
		return (View) main.findViewById(R.id.h_scrollview).getParent();
	}

	static CourseListView page(Activity main, int day) {
		// Pager items are zero-based while day is a day of month, so day 1 is item 0.
		// findViewFromObject gives null until that page has been built.
		return (CourseListView) ((MyViewPager) tab(main).findViewById(R.id.pager)).findViewFromObject(day - 1);
	}

	/** The texts a day page shows once it has loaded. */
	static List<String> day(Activity main, int day) {
		// A page counts as loaded once its spinner is gone and it shows rows, the no-data view or
		// the retry view. The null check comes first because the page may not exist yet.
		waitFor(() -> page(main, day) != null && page(main, day).findViewById(R.id.loading).getVisibility() == View.GONE
				&& (((ListView) page(main, day).findViewById(R.id.list)).getCount() > 0
						|| page(main, day).findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE
						|| page(main, day).findViewById(R.id.load_failed).getVisibility() == View.VISIBLE));
		settle();
		return texts(page(main, day));
	}

	static View dayCell(Activity main, int day) {
		// The strip's row has two leading children before day 1, so day d is child d + 1.
		return ((ViewGroup) ((ViewGroup) tab(main).findViewById(R.id.h_scrollview)).getChildAt(0)).getChildAt(day + 1);
	}

	static String date(int day) {
		// BASIC_ISO_DATE gives yyyyMMdd, the form lesson records keep in their date field.
		// withDayOfMonth throws for a day past the end of this month.
		return LocalDate.now().withDayOfMonth(day).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test if the newest dialog has already closed, so callers only ever read a
		// dialog that is up.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static String prompt() {
		return ((TextView) dialog().findViewById(R.id.prompt)).getText().toString();
	}

	/** Opens a class of today's list (by its row) from the Classes tab. */
	static ClassesDetailActivity open(Activity main, int row) {
		day(main, TODAY);
		ListView list = (ListView) page(main, TODAY).findViewById(R.id.list);
		// Position and id are both passed as row. The view comes from getChildAt, so the row must
		// be laid out on screen.
		list.performItemClick(list.getChildAt(row), row, row);
		ClassesDetailActivity detail = next(main, ClassesDetailActivity.class);
		// member_desc fills once the members reply arrives, and only then is it worth waiting for
		// the lesson reply.
		waitFor(() -> text(detail, R.id.member_desc).length() > 0);
		// The lesson detail, with the rights, comes in beside the members and replaces the list's copy.
		awaitNewCourse(detail, detail.getIntent().getSerializableExtra("data"));
		return detail;
	}

	/** Waits until the screen holds another lesson than the one it had. */
	static void awaitNewCourse(ClassesDetailActivity detail, Object old) {
		// Compares by identity, because the reply replaces the course object rather than editing
		// it in place.
		waitFor(() -> course(detail) != old);
	}

	static Object course(ClassesDetailActivity detail) {
		try {
			// Reads the activity's private course field by reflection. A rename of that field
			// turns every caller's wait into an AssertionError.
			Field course = ClassesDetailActivity.class.getDeclaredField("course");
			course.setAccessible(true);
			return course.get(detail);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static AttendanceActivity members(ClassesDetailActivity detail) {
		detail.findViewById(R.id.member_container).performClick();
		AttendanceActivity members = next(detail, AttendanceActivity.class);
		// Uses child count rather than adapter count, so the rows are laid out before callers
		// reach them with getChildAt.
		waitFor(() -> ((ListView) members.findViewById(R.id.list)).getChildCount() > 0);
		return members;
	}

	static View row(Activity activity, int id, int row) {
		// Settling first lets the list lay itself out again after a data change, before its
		// children are read.
		settle();
		return ((ListView) activity.findViewById(id)).getChildAt(row);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a view and returns the toast that follows. */
	static String toastAfter(View view) {
		// Counting toasts before the click separates a new toast from an older one with the same
		// text.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private int status(String itemId, String userId) {
		// The student's service_type inside the lesson is the attendance status the app last sent
		// for them: 11 for a check-in, 13 for leave, 14 for late.
		return ClassesApi.student(server.classes.lesson(itemId), "crm_user_id", userId).get("service_type").getAsInt();
	}

	private JsonObject card(String id) {
		return server.classes.card(id);
	}

	@Test
	public void classesTabShowsTodaysClassesOfTheFirstBranch() {
		Activity main = login(ADMIN, ADMIN_PWD);
		assertEquals(Arrays.asList("街舞B班", "时间：10:00 - 11:00", "课程：街舞入门", "芭蕾A班", "时间：18:00 - 19:30",
				"课程：芭蕾基础", "爵士D班", "时间：20:00 - 21:00", "课程：爵士入门"), day(main, TODAY));
		assertEquals("南山总店", text(main, R.id.branch_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.branch_arrow).getVisibility());
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM")), text(main, R.id.year_month));
		assertTrue(dayCell(main, TODAY).isSelected());
		assertEquals(View.GONE, main.findViewById(R.id.reserve).getVisibility());
	}

	@Test
	public void dayBranchAndMonthChangesReloadTheList() {
		Activity main = login(ADMIN, ADMIN_PWD);
		day(main, TODAY);
		// Picks another day in the same month: yesterday, or the 2nd when today is the 1st. Lesson
		// 1003 is moved to that day, so only that one class shows there.
		int other = TODAY == 1 ? 2 : TODAY - 1;
		server.classes.lesson("1003").addProperty("date", date(other));
		// A failed load (the session is gone) shows the retry view; refresh loads again.
		Map.Entry<String, String> session = server.shell.tickets.entrySet().stream()
				.filter(e -> e.getValue().equals(ADMIN)).findFirst().get();
		// Emptying the admin's session value on the server makes the next request fail. The app
		// then shows the login toast and the retry view, until the value is put back and refresh
		// is tapped.
		session.setValue("");
		assertEquals("请先登录", toastAfter(dayCell(main, other)));
		assertTrue(day(main, other).contains("重新加载"));
		session.setValue(ADMIN);
		page(main, other).findViewById(R.id.refresh).performClick();
		assertEquals(Arrays.asList("芭蕾A班", "时间：18:00 - 19:30", "课程：芭蕾基础"), day(main, other));
		assertTrue(dayCell(main, other).isSelected());

		((MyViewPager) tab(main).findViewById(R.id.pager)).setCurrentItem(TODAY - 1);
		assertEquals("街舞B班", day(main, TODAY).get(0));

		tab(main).findViewById(R.id.select_branch).performClick();
		PopupWindow branches = popup();
		ListView list = (ListView) branches.getContentView().findViewById(R.id.list);
		settle();
		// Row 1 is the second branch. Picking it closes the popup and reloads today's list for
		// that branch.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(branches.isShowing());
		assertEquals("福田分店", text(main, R.id.branch_name));
		assertEquals("拉丁C班", day(main, TODAY).get(0));

		tab(main).findViewById(R.id.year_month).performClick();
		Dialog picker = dialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(0);
		assertEquals(View.GONE, picker.findViewById(R.id.day).getVisibility());
		picker.findViewById(R.id.selected).performClick();
		assertEquals("2015/01", text(main, R.id.year_month));
		settle();
		// That month has no lessons, so day 1 shows only the empty message.
		assertEquals(Arrays.asList("当天没有课程"), day(main, 1));
	}

	@Test
	public void datePickerWithDaysStartsOnToday() {
		SelectDateDialog picker = new SelectDateDialog(Robolectric.buildActivity(Activity.class).setup().get());
		List<Integer> picked = new ArrayList<Integer>();
		picker.setDatePickerListener((year, month, day) -> picked.addAll(Arrays.asList(year, month, day)));
		picker.setShowDay(true);
		picker.show();
		// Wheel items are zero-based, so today is item TODAY - 1. The listener reports a one-based
		// month, compared here with getMonthValue.
		assertEquals(TODAY - 1, ((WheelView) picker.findViewById(R.id.day)).getCurrentItem());
		picker.findViewById(R.id.selected).performClick();
		assertEquals(Arrays.asList(LocalDate.now().getYear(), LocalDate.now().getMonthValue(), TODAY), picked);
	}

	@Test
	public void classDetailShowsTheLessonAndItsMembers() {
		ClassesDetailActivity detail = open(login(ADMIN, ADMIN_PWD), 1);
		assertEquals("芭蕾A班", text(detail, R.id.classes_name));
		assertEquals("芭蕾基础", text(detail, R.id.course_name));
		assertEquals("18:00 - 19:30", text(detail, R.id.time));
		assertEquals("2号教室", text(detail, R.id.classroom));
		assertEquals("王老师", text(detail, R.id.teacher));
		// The admin's line includes the attended count, while a student sees only the total (see
		// studentChecksInOnce).
		assertEquals("共3名学员，已考勤0名", text(detail, R.id.member_desc));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.member_container)).getChildCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.teacher_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.student_layout).getVisibility());
		assertEquals("考勤", text(detail, R.id.attendance_tea));
	}

	@Test
	public void teacherAttendanceSetsEachStatus() {
		ClassesDetailActivity detail = open(login(TEACHER, TEACHER_PWD), 1);
		String[] labels = { "正常", "旷课", "请假", "迟到", "调课" };
		int[] options = { R.id.normal, R.id.cut, R.id.leave, R.id.late, R.id.change };
		// Option i writes teacher_status 11 + i on lesson 1001, in the order normal, cut, leave,
		// late, change. The label check waits for the reply before the server data is read.
		for (int i = 0; i < 5; i++) {
			detail.findViewById(R.id.attendance_tea).performClick();
			dialog().findViewById(options[i]).performClick();
			String label = labels[i];
			waitFor(() -> text(detail, R.id.attendance_tea).equals(label));
			assertEquals(11 + i, server.classes.lesson("1001").get("teacher_status").getAsInt());
		}
	}

	@Test
	public void withoutTheRightAttendanceShowsNoAuthority() {
		Activity main = login(TEACHER, TEACHER_PWD);
		ClassesDetailActivity detail = open(main, 0);
		// Row 0 is a lesson taught by someone else, so this teacher lacks the rights on it.
		assertEquals("林校长", text(detail, R.id.teacher));
		detail.findViewById(R.id.attendance_tea).performClick();
		assertEquals("您没有查看权限", prompt());
		dialog().findViewById(R.id.close).performClick();
		AttendanceActivity members = members(detail);
		members.findViewById(R.id.batch_attendance).performClick();
		assertEquals("您没有查看权限", prompt());
		row(members, R.id.list, 0).findViewById(R.id.oper_btn).performClick();
		assertEquals("您没有查看权限", prompt());
		// The status is unchanged because none of the three refused taps sent anything.
		assertEquals(11, server.classes.lesson("1002").get("teacher_status").getAsInt());
	}

	@Test
	public void studentChecksInOnce() {
		Activity main = login(STUDENT, STUDENT_PWD);
		assertEquals(Arrays.asList("芭蕾A班", "时间：18:00 - 19:30", "课程：芭蕾基础"), day(main, TODAY));
		ClassesDetailActivity detail = open(main, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.student_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.teacher_layout).getVisibility());
		assertEquals("共3名学员", text(detail, R.id.member_desc));
		assertEquals("考勤", text(detail, R.id.attendance_stu));
		assertEquals("考勤成功", toastAfter(detail.findViewById(R.id.attendance_stu)));
		assertEquals("已考勤", text(detail, R.id.attendance_stu));
		// Student u501's status in lesson 1001 is now the check-in value 11.
		assertEquals(11, status("1001", "u501"));
		// Status 11 no longer allows a check-in: the tap sends nothing.
		int toasts = ShadowToast.shownToastCount();
		detail.findViewById(R.id.attendance_stu).performClick();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void teacherMarksOneStudentThenSeveral() {
		AttendanceActivity members = members(open(login(TEACHER, TEACHER_PWD), 1));
		assertEquals(Arrays.asList("小明", "考勤"), texts(row(members, R.id.list, 0)));
		row(members, R.id.list, 1).findViewById(R.id.oper_btn).performClick();
		Dialog choice = dialog();
		// The per-member choice dialog hides change_layout, so that option cannot be picked here.
		assertEquals(View.GONE, choice.findViewById(R.id.change_layout).getVisibility());
		choice.findViewById(R.id.late).performClick();
		waitFor(() -> texts(row(members, R.id.list, 1)).equals(Arrays.asList("小红", "迟到")));
		assertEquals(14, status("1001", "u502"));

		members.findViewById(R.id.batch_attendance).performClick();
		assertEquals("批量考勤", text(members, R.id.title));
		assertEquals("取消", text(members, R.id.batch_attendance));
		// In batch mode with nothing ticked, the normal button only toasts and sends nothing.
		assertEquals("请先勾选成员", toastAfter(members.findViewById(R.id.normal)));
		row(members, R.id.list, 0).performClick();
		row(members, R.id.list, 2).performClick();
		assertEquals("已选择2人", text(members, R.id.batch_select_count));
		members.findViewById(R.id.leave).performClick();
		waitFor(() -> text(members, R.id.batch_select_count).equals("已选择0人"));
		// Only the ticked rows 0 and 2 move to leave (13). Row 1 keeps the late (14) it was given
		// earlier. After sending, the selection count resets and the batch button text changes.
		assertEquals(Arrays.asList(13, 14, 13), Arrays.asList(status("1001", "u501"), status("1001", "u502"),
				status("1001", "u503")));
		assertEquals(Arrays.asList("小明", "请假"), texts(row(members, R.id.list, 0)));
		assertEquals("确定", text(members, R.id.batch_attendance));
	}

	@Test
	public void outOfTimeAttendanceShowsTheTimeLimit() {
		Activity main = login(ADMIN, ADMIN_PWD);
		ClassesDetailActivity detail = open(main, 1);
		// The marking time is over when the user comes back to the class.
		server.classes.lesson("1001").addProperty("date",
				LocalDate.now().minusDays(ClassesApi.MARK_DAYS + 1).format(DateTimeFormatter.BASIC_ISO_DATE));
		Object shown = course(detail);
		new Instrumentation().callActivityOnPause(detail);
		new Instrumentation().callActivityOnResume(detail);
		awaitNewCourse(detail, shown);
		AttendanceActivity members = members(detail);
		members.findViewById(R.id.batch_attendance).performClick();
		assertEquals("已超出考勤时间，不能再考勤", prompt());
		assertEquals(View.GONE, members.findViewById(R.id.batch_oper).getVisibility());
	}

	static List<String> reserveRow(ReserveActivity reserve, int row) {
		// Child 0 of the list is a header, so lesson row r is child r + 1.
		return texts(row(reserve, android.R.id.list, row + 1));
	}

	@Test
	public void studentReservesAndCancelsWithACard() {
		Activity main = login(STUDENT, STUDENT_PWD);
		day(main, TODAY);
		tab(main).findViewById(R.id.reserve).performClick();
		ReserveActivity reserve = next(main, ReserveActivity.class);
		ListView list = (ListView) reserve.findViewById(android.R.id.list);
		// The first branch offers five reservable lessons before any pull.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("预约班级", text(reserve, R.id.title_text));
		assertEquals(Arrays.asList("爵士D班", "预约", "课程：", "爵士入门", "时间：", LocalDate.now()
				+ " 20:00-21:00", "教室：", "4号教室", "老师：", "王老师", "机构：", "南山总店"), reserveRow(reserve, 0));
		assertEquals(Arrays.asList("芭蕾A班", "取消预约"), reserveRow(reserve, 1).subList(0, 2));
		assertTrue(reserveRow(reserve, 1).contains("十次卡\n------\n6/10次"));
		// A pull with false brings the list to six rows, and a pull with true brings it back to
		// five.
		pull(reserve.findViewById(R.id.reserve_listview), false);
		waitFor(() -> list.getAdapter().getCount() == 6);
		pull(reserve.findViewById(R.id.reserve_listview), true);
		waitFor(() -> list.getAdapter().getCount() == 5);

		// Child 1 is the first lesson. Its button opens the card popup, and card child 1 is the
		// stored-value card. Reserving with it lowers usetime from 500 to 420, and the lesson then
		// appears on today's Classes page.
		row(reserve, android.R.id.list, 1).findViewById(R.id.reserve_btn).performClick();
		View cards = popup().getContentView();
		ViewGroup cardList = (ViewGroup) cards.findViewById(R.id.card_list);
		assertEquals("储值卡", ((TextView) cardList.getChildAt(1).findViewById(R.id.card_name)).getText().toString());
		assertEquals("预约成功", toastAfter(cardList.getChildAt(1)));
		assertEquals("420", card("k2").get("usetime").getAsString());
		assertTrue(reserveRow(reserve, 0).contains("取消预约"));
		assertTrue(reserveRow(reserve, 0).contains("储值卡\n------\n余额：420元\n"));
		waitFor(() -> texts(page(main, TODAY)).contains("爵士D班"));

		// Tapping the same button again now asks for confirmation and cancels. The card returns to
		// 500, only the reservation that existed before the test remains, and the lesson leaves
		// today's page.
		row(reserve, android.R.id.list, 1).findViewById(R.id.reserve_btn).performClick();
		assertEquals("已经取消了预约", toastAfter(dialog().findViewById(R.id.ok)));
		assertEquals("500", card("k2").get("usetime").getAsString());
		assertTrue(reserveRow(reserve, 0).contains("预约"));
		assertEquals(1, server.data.getAsJsonArray("reservations").size());
		waitFor(() -> !texts(page(main, TODAY)).contains("爵士D班"));

		// A branch pick lists that branch's lessons only.
		reserve.findViewById(R.id.branch_name).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("南山总店", text(reserve, R.id.branch_name));
		ListView branches = (ListView) popup().getContentView().findViewById(R.id.list);
		settle();
		branches.performItemClick(branches.getChildAt(1), 1, 1);
		assertEquals("福田分店", text(reserve, R.id.branch_name));
		assertFalse(popup().isShowing());
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("拉丁C班", reserveRow(reserve, 0).get(0));

		// A failed load ends its pull, so the next pull reloads; this one finds nothing left and clears the rows.
		JsonObject profile = server.shell.user(STUDENT).getAsJsonObject("profile");
		// With the worker type, the server refuses the list with a toast. Restoring student and
		// removing reservable from every lesson leaves nothing to list, so the rows clear, the
		// no-data view shows and one child stays laid out.
		profile.addProperty("user_type_flag", "worker");
		pull(reserve.findViewById(R.id.reserve_listview), true);
		waitFor(() -> "仅学员可以预约".equals(ShadowToast.getTextOfLatestToast()));
		profile.addProperty("user_type_flag", "student");
		server.data.getAsJsonArray("lessons").forEach(l -> l.getAsJsonObject().remove("reservable"));
		pull(reserve.findViewById(R.id.reserve_listview), true);
		waitFor(() -> reserve.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		settle();
		assertEquals(1, list.getChildCount());
	}
}
