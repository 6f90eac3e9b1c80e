// Part of the ERP back-end replacement: the report screens' data, computed from the stored records.
package com.lornedor.erp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ReportApi {

	/** Records dated by "month", an offset in months from today. */
	private static final String[] RECORDS = { "consults", "deals", "orders", "customers", "accounts" };
	/** Attendance codes as the Classes tab writes them; 0 and 21 are "not yet marked". */
	private static final int[] STATUS = { 11, 12, 13, 14, 15, 0 };
	private static final String[] STATUS_NAMES = { "正常", "旷课", "请假", "迟到", "调课", "未考勤" };
	private static final int[][] STATUS_COLORS = { { 61, 179, 107 }, { 229, 72, 77 }, { 242, 176, 30 },
			{ 142, 91, 214 }, { 74, 144, 226 }, { 181, 181, 181 } };
	private static final String[] ORDER_KINDS = { "classes", "card", "personal", "room" };
	private static final String[] ORDER_TITLES = { "班级课", "会员卡", "私教课", "场地" };
	private static final int[][] ORDER_COLORS = { { 228, 57, 125 }, { 74, 144, 226 }, { 61, 179, 107 },
			{ 142, 91, 214 } };

	private final ErpServer server;

	ReportApi(ErpServer server) {
		this.server = server;
		server.route("/report/data", this::report);
	}

	void reset() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		for (String key : RECORDS) {
			for (JsonElement e : server.data.getAsJsonArray(key)) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.MONTH, e.getAsJsonObject().get("month").getAsInt());
				e.getAsJsonObject().addProperty("date", format.format(day.getTime()));
			}
		}
	}

	/** Permission letters allow reading when they hold A or R. */
	private static boolean readable(JsonObject perm, String key) {
		String value = perm != null && perm.has(key) ? perm.get(key).getAsString() : "";
		return value.contains("A") || value.contains("R");
	}

	/** Staff other than worker_admin 0 see every report; the others need perm.report and, if given, the report's detail. */
	private static boolean canRead(JsonObject profile, String key) {
		if (!profile.has("worker_admin")) {
			return false;
		}
		if (profile.get("worker_admin").getAsInt() != 0) {
			return true;
		}
		JsonObject perm = profile.getAsJsonObject("perm");
		if (!readable(perm, "report")) {
			return false;
		}
		return !perm.has("report_detail") || readable(perm.getAsJsonObject("report_detail"), key);
	}

	private Object report(ErpServer.Request request) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return ErpServer.fail(1004, "请先登录");
		}
		String type = String.valueOf(request.param("type"));
		String key = "financialflow".equals(type) ? request.param("subtype") : type;
		if (!canRead(user.getAsJsonObject("profile"), key)) {
			return ErpServer.fail(1005, "没有查看该报表的权限");
		}
		String branch = request.param("branch");
		if (branchName(branch) == null) {
			return ErpServer.fail(1006, "分店不存在");
		}
		// year is "yyyy", "yyyyMM" or "yyyyMMdd": records match by date prefix
		String date = String.valueOf(request.param("year"));
		switch (type) {
		case "organmessage":
			return monthly(records("consults", branch, date), "咨询数", 228, 57, 125, null, null);
		case "customerdeal":
			return monthly(records("deals", branch, date), "成交金额", 74, 144, 226, "amount", null);
		case "customerdealnum":
			return monthly(records("deals", branch, date), "成交客户数", 61, 179, 107, null, "crm_truename");
		case "organorder":
			return orders(records("orders", branch, date));
		case "financialflow":
			return flow(records("accounts", branch, date));
		case "customertype":
			return customerTypes(records("customers", branch, date));
		case "customerorderdeal":
			return serviceOrders(records("deals", branch, date), branch);
		case "studentattendance":
			return studentAttendance(records("lessons", branch, date));
		case "teacherattendance":
			return teacherAttendance(records("lessons", branch, date));
		default:
			return ErpServer.fail(1007, "未知的报表类型");
		}
	}

	private String branchName(String id) {
		JsonObject branch = server.find("branches", "id", id);
		return branch == null ? null : branch.get("name").getAsString();
	}

	private List<JsonObject> records(String key, String branch, String datePrefix) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonArray(key)) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("branch").getAsString().equals(branch) && r.get("date").getAsString().startsWith(datePrefix)) {
				list.add(r);
			}
		}
		return list;
	}

	private static int month(JsonObject record) {
		return Integer.parseInt(record.get("date").getAsString().substring(4, 6)) - 1;
	}

	private static List<String> monthLabels() {
		List<String> label = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			label.add(m + "月");
		}
		return label;
	}

	private static Map<String, Object> rgb(int r, int g, int b) {
		Map<String, Object> color = new LinkedHashMap<String, Object>();
		color.put("R", r);
		color.put("G", g);
		color.put("B", b);
		return color;
	}

	private static Map<String, Object> series(String title, Object value, int r, int g, int b) {
		Map<String, Object> series = new LinkedHashMap<String, Object>();
		series.put("title", title);
		series.put("value", value);
		series.put("color", rgb(r, g, b));
		return series;
	}

	/** Labels only when the year has records: the screens show no data for a missing label. */
	private static Object chart(List<JsonObject> records, Object data) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (!records.isEmpty()) {
			result.put("label", monthLabels());
		}
		result.put("data", data);
		return ErpServer.ok(result);
	}

	/** One value per month: the sum of sumField, the number of distinct distinctField, or the count. */
	private static Object monthly(List<JsonObject> records, String title, int r, int g, int b, String sumField,
			String distinctField) {
		int[] value = new int[12];
		List<Set<String>> seen = new ArrayList<Set<String>>();
		for (int m = 0; m < 12; m++) {
			seen.add(new HashSet<String>());
		}
		for (JsonObject record : records) {
			int m = month(record);
			if (sumField != null) {
				value[m] += record.get(sumField).getAsInt();
			} else if (distinctField == null || seen.get(m).add(record.get(distinctField).getAsString())) {
				value[m]++;
			}
		}
		return chart(records, series(title, value, r, g, b));
	}

	/** One series per kind that has orders in the year; a kind without orders is left out. */
	private static Object orders(List<JsonObject> records) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int k = 0; k < ORDER_KINDS.length; k++) {
			int[] value = new int[12];
			boolean sold = false;
			for (JsonObject record : records) {
				if (ORDER_KINDS[k].equals(record.get("category").getAsString())) {
					value[month(record)]++;
					sold = true;
				}
			}
			if (sold) {
				data.put(ORDER_KINDS[k], series(ORDER_TITLES[k], value, ORDER_COLORS[k][0], ORDER_COLORS[k][1],
						ORDER_COLORS[k][2]));
			}
		}
		return chart(records, data);
	}

	private static Object flow(List<JsonObject> records) {
		double[] in = new double[12], out = new double[12];
		for (JsonObject record : records) {
			double[] sums = "in".equals(record.get("kind").getAsString()) ? in : out;
			sums[month(record)] += record.get("amount").getAsDouble();
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("in", series("收入", in, 61, 179, 107));
		data.put("out", series("支出", out, 229, 72, 77));
		return chart(records, data);
	}

	/** Parallel label/value/color lists, one entry per category that has records. */
	private static Object pie(List<String> names, List<Integer> counts, List<int[]> colors) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		List<String> label = new ArrayList<String>();
		List<Integer> value = new ArrayList<Integer>();
		List<Object> color = new ArrayList<Object>();
		for (int i = 0; i < names.size(); i++) {
			if (counts.get(i) > 0) {
				label.add(names.get(i));
				value.add(counts.get(i));
				color.add(rgb(colors.get(i)[0], colors.get(i)[1], colors.get(i)[2]));
			}
		}
		data.put("label", label);
		data.put("value", value);
		data.put("color", color);
		return ErpServer.ok(data);
	}

	private Object customerTypes(List<JsonObject> customers) {
		List<String> names = new ArrayList<String>();
		List<Integer> counts = new ArrayList<Integer>();
		List<int[]> colors = new ArrayList<int[]>();
		for (JsonElement e : server.data.getAsJsonArray("customer_types")) {
			JsonObject type = e.getAsJsonObject();
			int count = 0;
			for (JsonObject customer : customers) {
				count += customer.get("type").getAsString().equals(type.get("id").getAsString()) ? 1 : 0;
			}
			JsonObject c = type.getAsJsonObject("color");
			names.add(type.get("name").getAsString());
			counts.add(count);
			colors.add(new int[] { c.get("R").getAsInt(), c.get("G").getAsInt(), c.get("B").getAsInt() });
		}
		return pie(names, counts, colors);
	}

	private static int statusIndex(int code) {
		for (int i = 0; i < STATUS.length - 1; i++) {
			if (STATUS[i] == code) {
				return i;
			}
		}
		return STATUS.length - 1;
	}

	private static Object studentAttendance(List<JsonObject> lessons) {
		List<Integer> counts = new ArrayList<Integer>();
		List<int[]> colors = new ArrayList<int[]>();
		for (int i = 0; i < STATUS.length; i++) {
			counts.add(0);
			colors.add(STATUS_COLORS[i]);
		}
		for (JsonObject lesson : lessons) {
			for (JsonElement s : lesson.getAsJsonArray("students")) {
				int i = statusIndex(s.getAsJsonObject().get("service_type").getAsInt());
				counts.set(i, counts.get(i) + 1);
			}
		}
		return pie(java.util.Arrays.asList(STATUS_NAMES), counts, colors);
	}

	/** One row per teacher of the month's lessons: how many lessons had each status 11..15. */
	private static Object teacherAttendance(List<JsonObject> lessons) {
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (JsonObject lesson : lessons) {
			JsonObject teacher = lesson.getAsJsonObject("teacher");
			String id = teacher.get("teacher_id").getAsString();
			names.put(id, teacher.get("teacher_name").getAsString());
			if (!counts.containsKey(id)) {
				counts.put(id, new int[5]);
			}
			int status = lesson.get("teacher_status").getAsInt();
			if (status >= 11 && status <= 15) {
				counts.get(id)[status - 11]++;
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (String id : counts.keySet()) {
			Map<String, Object> attendance = new LinkedHashMap<String, Object>();
			for (int i = 0; i < 5; i++) {
				attendance.put("service_type_" + (11 + i), String.valueOf(counts.get(id)[i]));
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("subject", names.get(id));
			row.put("service_teacher_id", id);
			row.put("attendance", attendance);
			rows.add(row);
		}
		return ErpServer.ok(rows);
	}

	/** Per customer-service worker: the number of deals and their total amount. */
	private Object serviceOrders(List<JsonObject> deals, String branch) {
		List<Object> rows = new ArrayList<Object>();
		for (JsonElement e : server.data.getAsJsonArray("service_workers")) {
			JsonObject worker = e.getAsJsonObject();
			int count = 0, sum = 0;
			for (JsonObject deal : deals) {
				if (deal.get("worker_id").getAsString().equals(worker.get("worker_id").getAsString())) {
					count++;
					sum += deal.get("amount").getAsInt();
				}
			}
			if (count > 0) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("branchname", branchName(branch));
				row.put("worker_id", worker.get("worker_id").getAsString());
				row.put("worker_truename", worker.get("worker_truename").getAsString());
				row.put("COUNT", String.valueOf(count));
				row.put("SUM", String.valueOf(sum));
				rows.add(row);
			}
		}
		return ErpServer.ok(rows);
	}
}
