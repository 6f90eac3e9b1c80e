// Part of the ERP back-end replacement: classes, attendance and reservations.
package com.lornedor.erp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassesApi {

	/** Rows per page of the reservation list. */
	public static final int PER_PAGE = 4;
	/** Students' attendance can be marked on the lesson's day and this many days after. */
	public static final int MARK_DAYS = 2;

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final String[] WEEKS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private final ErpServer server;

	ClassesApi(ErpServer server) {
		this.server = server;
		server.route("/appapi/branch", this::branches);
		server.route("/trainattendance/classlist", this::classList);
		server.route("/trainattendance/lessondetail", this::lessonDetail);
		server.route("/trainattendance/classstudent", this::classStudents);
		server.route("/trainattendance/chgteacherstatus", this::changeTeacherStatus);
		server.route("/trainattendance/chgstustatus", this::changeStudentStatus);
		server.route("/trainattendance/studentDoAttendance", this::studentAttendance);
		server.route("/trainattendance/reservationlesson", this::reservations);
		server.route("/trainattendance/studentReserve", this::reserve);
	}

	/** Gives each seeded lesson its date ("yyyyMMdd"), counted in days from today. */
	void reset() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		for (JsonElement e : server.data.getAsJsonArray("lessons")) {
			JsonObject lesson = e.getAsJsonObject();
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, lesson.get("day").getAsInt());
			lesson.addProperty("date", format.format(day.getTime()));
		}
	}

	public JsonObject lesson(String itemId) {
		return server.find("lessons", "item_id", itemId);
	}

	/** The lesson's entry for a student, by crm_user_id or by service_id. */
	public static JsonObject student(JsonObject lesson, String key, String value) {
		for (JsonElement e : lesson.getAsJsonArray("students")) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject card(String cardId) {
		return server.find("cards", "card_id", cardId);
	}

	private static boolean isStudent(JsonObject user) {
		return "student".equals(profile(user).get("user_type_flag").getAsString());
	}

	private static JsonObject profile(JsonObject user) {
		return user.getAsJsonObject("profile");
	}

	/** A student's id in the lessons and cards. */
	private static String crmUserId(JsonObject user) {
		return "u" + profile(user).get("id").getAsString();
	}

	/** Admins mark every lesson; other workers only the lessons they teach. */
	private static boolean mayMark(JsonObject user, JsonObject lesson) {
		if (isStudent(user)) {
			return false;
		}
		JsonObject profile = profile(user);
		return profile.get("worker_admin").getAsInt() == 1 || profile.get("worker_id").getAsString()
				.equals(lesson.getAsJsonObject("teacher").get("teacher_id").getAsString());
	}

	private static boolean inMarkTime(JsonObject lesson) {
		long days = ChronoUnit.DAYS.between(LocalDate.parse(lesson.get("date").getAsString(), DAY), LocalDate.now());
		return days >= 0 && days <= MARK_DAYS;
	}

	/** The attendance record the user acts on: the teacher's, or the student's own. */
	private static String serviceId(JsonObject user, JsonObject lesson) {
		if (isStudent(user)) {
			JsonObject own = student(lesson, "crm_user_id", crmUserId(user));
			return own == null ? "" : own.get("service_id").getAsString();
		}
		return lesson.get("service_id").getAsString();
	}

	private static boolean validStatus(int type, int max) {
		return type >= 11 && type <= max;
	}

	private static Map<String, Object> notLoggedIn() {
		return ErpServer.fail(1004, "请先登录");
	}

	private Object branches(ErpServer.Request request) {
		if (server.shell.userOf(request) == null) {
			return notLoggedIn();
		}
		JsonArray list = new JsonArray();
		int year = LocalDate.now().getYear();
		for (JsonElement e : server.data.getAsJsonArray("branches")) {
			JsonObject branch = e.getAsJsonObject().deepCopy();
			branch.addProperty("curr_year", year);
			list.add(branch);
		}
		return ErpServer.ok(list);
	}

	private JsonObject course(JsonObject user, JsonObject lesson) {
		JsonObject course = new JsonObject();
		for (String key : new String[] { "item_id", "class_id", "class_name", "begin_time", "end_time", "tolesson" }) {
			course.add(key, lesson.get(key));
		}
		course.addProperty("service_id", serviceId(user, lesson));
		course.add("classroom", lesson.get("classroom").deepCopy());
		course.add("teacher", lesson.get("teacher").deepCopy());
		return course;
	}

	/** A branch's lessons on one day; students see only the lessons they belong to. */
	private Object classList(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonArray("lessons")) {
			JsonObject lesson = e.getAsJsonObject();
			if (lesson.get("branch").getAsString().equals(request.param("branch"))
					&& lesson.get("date").getAsString().equals(request.param("date"))
					&& (!isStudent(user) || student(lesson, "crm_user_id", crmUserId(user)) != null)) {
				lessons.add(lesson);
			}
		}
		lessons.sort(Comparator.comparing(l -> l.get("begin_time").getAsString()));
		JsonArray list = new JsonArray();
		for (JsonObject lesson : lessons) {
			list.add(course(user, lesson));
		}
		return ErpServer.ok(list);
	}

	private Object lessonDetail(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		JsonObject lesson = lesson(request.param("item_id"));
		if (lesson == null) {
			return ErpServer.fail(2001, "课程不存在");
		}
		JsonObject course = course(user, lesson);
		JsonObject teacher = new JsonObject();
		teacher.add("service_type", lesson.get("teacher_status"));
		course.add("teacher_attendance_info", teacher);
		JsonObject own = isStudent(user) ? student(lesson, "crm_user_id", crmUserId(user)) : null;
		JsonObject student = new JsonObject();
		student.addProperty("service_type", own == null ? 0 : own.get("service_type").getAsInt());
		course.add("student_attendance_info", student);
		JsonObject perm = new JsonObject();
		perm.addProperty("teacher_attendance", mayMark(user, lesson));
		perm.addProperty("student_attendance", mayMark(user, lesson));
		perm.addProperty("student_attendance_available", inMarkTime(lesson));
		course.add("perm", perm);
		return ErpServer.ok(course);
	}

	private Object classStudents(ErpServer.Request request) {
		if (server.shell.userOf(request) == null) {
			return notLoggedIn();
		}
		JsonObject lesson = lesson(request.param("itemId"));
		if (lesson == null) {
			return ErpServer.fail(2001, "课程不存在");
		}
		JsonArray students = lesson.getAsJsonArray("students");
		int marked = 0;
		for (JsonElement e : students) {
			if (validStatus(e.getAsJsonObject().get("service_type").getAsInt(), 15)) {
				marked++;
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("studentNum", students.size());
		data.put("attendanceMarkNum", marked);
		data.put("students", students);
		return ErpServer.ok(data);
	}

	private Object changeTeacherStatus(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		JsonObject lesson = server.find("lessons", "service_id", request.param("service_id"));
		if (lesson == null) {
			return ErpServer.fail(2001, "课程不存在");
		}
		if (!mayMark(user, lesson)) {
			return ErpServer.fail(2003, "没有考勤权限");
		}
		int type = request.intParam("service_type", 0);
		if (!validStatus(type, 15)) {
			return ErpServer.fail(2002, "考勤状态无效");
		}
		lesson.addProperty("teacher_status", type);
		return ErpServer.ok("");
	}

	/** Sets one status for the students named by service_id (several joined by ","), all or none. */
	private Object changeStudentStatus(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		JsonObject lesson = lesson(request.param("service_item_id"));
		if (lesson == null) {
			return ErpServer.fail(2001, "课程不存在");
		}
		if (!mayMark(user, lesson)) {
			return ErpServer.fail(2003, "没有考勤权限");
		}
		if (!inMarkTime(lesson)) {
			return ErpServer.fail(2006, "不在考勤时间内");
		}
		int type = request.intParam("service_type", 0);
		if (!validStatus(type, 14)) {
			return ErpServer.fail(2002, "考勤状态无效");
		}
		List<JsonObject> students = new ArrayList<JsonObject>();
		for (String id : request.param("service_id").split(",")) {
			JsonObject student = student(lesson, "service_id", id);
			if (student == null) {
				return ErpServer.fail(2004, "学员不在本班");
			}
			students.add(student);
		}
		for (JsonObject student : students) {
			student.addProperty("service_type", type);
		}
		return ErpServer.ok("");
	}

	/** A student checks in, which only status 21 allows. */
	private Object studentAttendance(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		for (JsonElement e : server.data.getAsJsonArray("lessons")) {
			JsonObject own = student(e.getAsJsonObject(), "service_id", request.param("service_id"));
			if (own != null && isStudent(user) && own.get("crm_user_id").getAsString().equals(crmUserId(user))) {
				if (own.get("service_type").getAsInt() != 21) {
					return ErpServer.fail(2005, "当前不能考勤");
				}
				own.addProperty("service_type", 11);
				return ErpServer.ok("");
			}
		}
		return ErpServer.fail(2001, "课程不存在");
	}

	private JsonArray cardsOf(String crmUserId) {
		JsonArray cards = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("cards")) {
			if (e.getAsJsonObject().get("crm_user_id").getAsString().equals(crmUserId)) {
				JsonObject card = e.getAsJsonObject().deepCopy();
				card.remove("crm_user_id");
				cards.add(card);
			}
		}
		return cards;
	}

	private JsonObject reservation(String key, String value, String crmUserId) {
		for (JsonElement e : server.data.getAsJsonArray("reservations")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get(key).getAsString().equals(value) && r.get("crm_user_id").getAsString().equals(crmUserId)) {
				return r;
			}
		}
		return null;
	}

	private String branchName(String id) {
		JsonObject branch = server.find("branches", "id", id);
		return branch == null ? "" : branch.get("name").getAsString();
	}

	/** The student's reservable lessons from today on, by date and time, one page at a time. */
	private Object reservations(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		if (!isStudent(user)) {
			return ErpServer.fail(2007, "仅学员可以预约");
		}
		String today = LocalDate.now().format(DAY);
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonArray("lessons")) {
			JsonObject lesson = e.getAsJsonObject();
			if (lesson.has("reservable") && lesson.get("reservable").getAsBoolean()
					&& lesson.get("date").getAsString().compareTo(today) >= 0
					&& (request.param("branch") == null || lesson.get("branch").getAsString().equals(request.param("branch")))) {
				lessons.add(lesson);
			}
		}
		lessons.sort(Comparator.comparing((JsonObject l) -> l.get("date").getAsString())
				.thenComparing(l -> l.get("begin_time").getAsString()));
		int pages = Math.max(1, (lessons.size() + PER_PAGE - 1) / PER_PAGE);
		int page = Math.min(Math.max(1, request.intParam("page", 1)), pages);
		String crmUserId = crmUserId(user);
		JsonArray cards = cardsOf(crmUserId);
		JsonArray list = new JsonArray();
		for (JsonObject lesson : lessons.subList((page - 1) * PER_PAGE, Math.min(lessons.size(), page * PER_PAGE))) {
			LocalDate date = LocalDate.parse(lesson.get("date").getAsString(), DAY);
			JsonObject reserved = reservation("item_id", lesson.get("item_id").getAsString(), crmUserId);
			JsonObject card = reserved == null ? null : card(reserved.get("card_id").getAsString());
			JsonObject row = new JsonObject();
			row.add("item_id", lesson.get("item_id"));
			row.addProperty("service_id", reserved == null ? "" : reserved.get("service_id").getAsString());
			row.addProperty("card_id", reserved == null ? "" : reserved.get("card_id").getAsString());
			row.addProperty("cardname", card == null ? "" : card.get("subject").getAsString());
			row.add("subject", lesson.get("class_name"));
			row.add("tolesson", lesson.get("tolesson"));
			row.addProperty("item_date", date.toString());
			row.addProperty("week", WEEKS[date.getDayOfWeek().getValue() - 1]);
			row.add("item_begine", lesson.get("begin_time"));
			row.add("item_finish", lesson.get("end_time"));
			row.add("classroom", lesson.getAsJsonObject("classroom").get("subject"));
			row.add("teacher", lesson.getAsJsonObject("teacher").get("teacher_name"));
			row.add("branch_id", lesson.get("branch"));
			row.addProperty("useto", branchName(lesson.get("branch").getAsString()));
			row.addProperty("site", "");
			row.addProperty("organ_name", "");
			row.add("cards", cards.deepCopy());
			list.add(row);
		}
		Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
		pageInfo.put("page", page);
		pageInfo.put("pages", pages);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", list);
		data.put("pages", pageInfo);
		return ErpServer.ok(data);
	}

	/** Reserves a lesson with one of the student's cards, or cancels a reservation; the card pays or is refunded. */
	private Object reserve(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return notLoggedIn();
		}
		if (!isStudent(user)) {
			return ErpServer.fail(2007, "仅学员可以预约");
		}
		String crmUserId = crmUserId(user);
		JsonObject card = card(request.param("card_id"));
		if (card == null || !card.get("crm_user_id").getAsString().equals(crmUserId)
				|| !card.get("crm_id").getAsString().equals(request.param("crm_id"))) {
			return ErpServer.fail(2008, "无效的会员卡");
		}
		JsonObject lesson = lesson(request.param("item_id"));
		if (lesson == null || !lesson.has("reservable") || !lesson.get("reservable").getAsBoolean()) {
			return ErpServer.fail(2001, "课程不存在");
		}
		String itemId = lesson.get("item_id").getAsString();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("item_id", itemId);
		if ("unreserve".equals(request.param("type"))) {
			JsonObject reserved = request.param("service_id") == null ? null
					: reservation("service_id", request.param("service_id"), crmUserId);
			if (reserved == null || !reserved.get("item_id").getAsString().equals(itemId)) {
				return ErpServer.fail(2009, "没有找到该预约");
			}
			JsonObject paid = card(reserved.get("card_id").getAsString());
			pay(paid, lesson, -1);
			server.data.getAsJsonArray("reservations").remove(reserved);
			lesson.getAsJsonArray("students").remove(student(lesson, "crm_user_id", crmUserId));
			data.put("service_id", "");
		} else if ("reserve".equals(request.param("type"))) {
			if (reservation("item_id", itemId, crmUserId) != null) {
				return ErpServer.fail(2010, "已经预约过该课程");
			}
			String error = pay(card, lesson, 1);
			if (error != null) {
				return ErpServer.fail(2011, error);
			}
			String serviceId = "s" + itemId + "-" + crmUserId;
			JsonObject reserved = new JsonObject();
			reserved.addProperty("service_id", serviceId);
			reserved.addProperty("item_id", itemId);
			reserved.addProperty("crm_user_id", crmUserId);
			reserved.addProperty("card_id", card.get("card_id").getAsString());
			server.data.getAsJsonArray("reservations").add(reserved);
			JsonObject student = new JsonObject();
			student.addProperty("crm_user_id", crmUserId);
			student.add("crm_id", card.get("crm_id"));
			student.addProperty("service_id", serviceId);
			student.add("crm_truename", profile(user).get("username"));
			student.add("avatar", profile(user).get("avatar"));
			student.add("crm_mobile", profile(user).get("mobile"));
			student.addProperty("service_type", 0);
			lesson.getAsJsonArray("students").add(student);
			data.put("service_id", serviceId);
		} else {
			return ErpServer.fail(2012, "操作无效");
		}
		data.put("cards", cardsOf(crmUserId));
		return ErpServer.ok(data);
	}

	/**
	 * Charges a card for one lesson (times 1) or refunds it (times -1): a count card by one
	 * lesson, a stored-value card by the lesson's price; a period card must not have expired.
	 * Returns the reason when the card cannot pay.
	 */
	private static String pay(JsonObject card, JsonObject lesson, int times) {
		String type = card.get("cardtype").getAsString();
		if ("计时卡".equals(type)) {
			String end = card.get("enddate").getAsString().replace("-", "");
			return times > 0 && lesson.get("date").getAsString().compareTo(end) > 0 ? "会员卡已过期" : null;
		}
		int cost = "充值卡".equals(type) ? lesson.get("price").getAsInt() : 1;
		int left = Integer.parseInt(card.get("usetime").getAsString());
		if (times > 0 && left < cost) {
			return "计次卡".equals(type) ? "会员卡次数不足" : "会员卡余额不足";
		}
		card.addProperty("usetime", String.valueOf(left - times * cost));
		return null;
	}
}
