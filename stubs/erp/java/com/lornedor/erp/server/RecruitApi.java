// Part of the ERP back-end replacement: jobs, résumés, job posting and uploads.
package com.lornedor.erp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecruitApi {

	/** Résumés per page of /contentjob/jobuserlist. */
	public static final int PER_PAGE = 5;
	/** Fields savejob needs, in the order they are checked. */
	private static final String[] REQUIRED = { "useto", "column", "subject", "trade", "category", "positiontype",
			"jobnum", "region", "compensation", "validtime", "education", "experiencejob", "content" };
	/** Option lists that savejob's picked values must come from (radio values only when sent). */
	private static final String[] OPTIONS = { "positiontype", "compensation", "validtime", "education",
			"experiencejob", "positionnature", "workandrest", "insurance", "genderjob" };

	private final ErpServer server;
	/** Uploaded file contents by upload id. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	RecruitApi(ErpServer server) {
		this.server = server;
		server.route("/contentjob/listjob", this::listJob);
		server.route("/contentjob/jobuserlist", this::jobUserList);
		server.route("/contentjob/column", this::column);
		server.route("/contentjob/joboption", this::jobOption);
		server.route("/data/getregion", this::getRegion);
		server.route("/contentjob/savejob", this::saveJob);
		server.route("/contentjob/deletejob", this::deleteJob);
		server.route("/uploadapi/appupload.php", this::upload);
		server.route("/contentjob/jobdetail", request -> page(job(String.valueOf(request.param("datas_id"))), "subject"));
		server.route("/contentjob/resume", request -> page(server.find("resumes", "id",
				String.valueOf(request.param("id"))), "name"));
	}

	void reset() {
		files.clear();
	}

	/** The stored job with this id, or null. */
	public JsonObject job(String id) {
		return server.find("jobs", "datas_id", id);
	}

	/** Null when the request's user holds the job right ("R" read, "C" create), else the failure reply. */
	private Object denied(ErpServer.Request request, String right) {
		JsonObject user = server.shell.userOf(request);
		if (user == null) {
			return ErpServer.fail(1004, "请先登录");
		}
		JsonObject profile = user.getAsJsonObject("profile");
		if ("student".equals(profile.get("user_type_flag").getAsString())) {
			return ErpServer.fail(1005, "没有权限");
		}
		if (profile.get("worker_admin").getAsInt() != 0) {
			return null;
		}
		JsonObject perm = profile.getAsJsonObject("perm");
		String job = perm == null || !perm.has("job") ? "" : perm.get("job").getAsString();
		return job.contains("A") || job.contains(right) ? null : ErpServer.fail(1005, "没有权限");
	}

	private static String url(String path) {
		return "http://" + ErpServer.HOST + path;
	}

	/** A plain HTML page of a stored job or résumé: its title field as heading, then every field as stored. */
	private static Object page(JsonObject record, String title) {
		if (record == null) {
			return ErpServer.fail(404, "not found");
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
				.append(escape(record.get(title).getAsString())).append("</h1><table>");
		for (Map.Entry<String, JsonElement> field : record.entrySet()) {
			JsonElement value = field.getValue();
			html.append("<tr><th>").append(escape(field.getKey())).append("</th><td>")
					.append(escape(value.isJsonPrimitive() ? value.getAsString() : value.toString())).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Published jobs, newest first. */
	private Object listJob(ErpServer.Request request) {
		Object denied = denied(request, "R");
		if (denied != null) {
			return denied;
		}
		JsonArray jobs = server.data.getAsJsonArray("jobs");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = jobs.size() - 1; i >= 0; i--) {
			JsonObject job = jobs.get(i).getAsJsonObject();
			if (job.get("publish_status").getAsInt() != 1) {
				continue;
			}
			JsonObject branch = server.find("branches", "id", job.get("useto").getAsString());
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("datas_id", job.get("datas_id").getAsString());
			row.put("subject", job.get("subject").getAsString());
			row.put("branch_name", branch == null ? "" : branch.get("name").getAsString());
			row.put("job_url", url("/contentjob/jobdetail?datas_id=" + job.get("datas_id").getAsString()));
			list.add(row);
		}
		return ErpServer.ok(list);
	}

	/** One page of the résumés sent to a job. */
	private Object jobUserList(ErpServer.Request request) {
		Object denied = denied(request, "R");
		if (denied != null) {
			return denied;
		}
		String id = request.param("datas_id");
		if (id == null || job(id) == null) {
			return ErpServer.fail(2002, "职位不存在");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonArray("resumes")) {
			if (e.getAsJsonObject().get("job").getAsString().equals(id)) {
				all.add(e.getAsJsonObject());
			}
		}
		int page = Math.max(1, request.intParam("page", 1));
		int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) {
			JsonObject row = all.get(i).deepCopy();
			row.remove("job");
			row.addProperty("resume_url", url("/contentjob/resume?id=" + row.remove("id").getAsString()));
			list.add(row);
		}
		Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
		pageInfo.put("page", page);
		pageInfo.put("pages", pages);
		pageInfo.put("perpage", PER_PAGE);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", list);
		data.put("pages", pageInfo);
		return ErpServer.ok(data);
	}

	/** Branches and columns a job can be posted under. */
	private Object column(ErpServer.Request request) {
		Object denied = denied(request, "C");
		if (denied != null) {
			return denied;
		}
		JsonArray branches = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("branches")) {
			JsonObject branch = new JsonObject();
			branch.add("id", e.getAsJsonObject().get("id"));
			branch.add("name", e.getAsJsonObject().get("name"));
			branches.add(branch);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("branches", branches);
		data.put("columns", server.data.get("job_columns"));
		return ErpServer.ok(data);
	}

	private Object jobOption(ErpServer.Request request) {
		Object denied = denied(request, "C");
		return denied != null ? denied : ErpServer.ok(server.data.get("job_options"));
	}

	/** The regions under areacode (the top level without it), each with its names down from the top. */
	private Object getRegion(ErpServer.Request request) {
		String parent = request.param("areacode") == null ? "" : request.param("areacode");
		if (!parent.isEmpty() && server.find("regions", "id", parent) == null) {
			return ErpServer.fail(3001, "地区不存在");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JsonElement e : server.data.getAsJsonArray("regions")) {
			JsonObject region = e.getAsJsonObject();
			if (!region.get("parent").getAsString().equals(parent)) {
				continue;
			}
			List<String> names = new ArrayList<String>();
			for (JsonObject r = region; r != null; r = server.find("regions", "id", r.get("parent").getAsString())) {
				names.add(0, r.get("name").getAsString());
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", region.get("id").getAsString());
			row.put("name", region.get("name").getAsString());
			row.put("parent", parent);
			for (int i = 0; i < 3; i++) {
				row.put("s" + (i + 1), i < names.size() ? names.get(i) : "");
			}
			row.put("haschild", server.find("regions", "parent", region.get("id").getAsString()) != null);
			row.put("py", "");
			row.put("fpy", "");
			list.add(row);
		}
		return ErpServer.ok(list);
	}

	/** Whether value is the value of one of the entries of an option list. */
	private static boolean hasValue(JsonArray options, String value) {
		for (JsonElement e : options) {
			if (e.getAsJsonObject().get("value").getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The JSON array text of a param, or null when it is no array. */
	private static JsonArray array(String text) {
		try {
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonArray() ? e.getAsJsonArray() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The uploads named by a param (a JSON array of upload data maps), or null if one is unknown. */
	private JsonArray uploads(String text, String type) {
		JsonArray list = text == null || text.isEmpty() ? new JsonArray() : array(text);
		if (list == null) {
			return null;
		}
		for (JsonElement e : list) {
			JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("id") : null;
			JsonObject upload = id == null ? null : server.find("uploads", "id", id.getAsString());
			if (upload == null || !upload.get("type").getAsString().equals(type)) {
				return null;
			}
		}
		return list;
	}

	/** Creates a job, or updates the draft named by datasId; publish_status 1 publishes it. */
	private Object saveJob(ErpServer.Request request) {
		Object denied = denied(request, "C");
		if (denied != null) {
			return denied;
		}
		for (String name : REQUIRED) {
			String value = request.param(name);
			if (value == null || value.trim().isEmpty()) {
				return ErpServer.fail(2001, "缺少参数：" + name);
			}
		}
		JsonObject options = server.data.getAsJsonObject("job_options");
		JsonObject trade = null;
		for (JsonElement e : options.getAsJsonArray("trade")) {
			if (e.getAsJsonObject().get("value").getAsString().equals(request.param("trade"))) {
				trade = e.getAsJsonObject();
			}
		}
		JsonArray category = array(request.param("category"));
		boolean categoryOk = trade != null && category != null && category.size() > 0;
		for (int i = 0; categoryOk && i < category.size(); i++) {
			categoryOk = hasValue(trade.getAsJsonArray("catalogs"), category.get(i).getAsString());
		}
		JsonObject region = server.find("regions", "id", request.param("region"));
		if (server.find("branches", "id", request.param("useto")) == null
				|| server.find("job_columns", "datas_id", request.param("column")) == null || !categoryOk
				|| region == null || server.find("regions", "parent", request.param("region")) != null
				|| !request.param("jobnum").matches("[1-9][0-9]*")) {
			return ErpServer.fail(2003, "职位信息有误");
		}
		for (String name : OPTIONS) {
			String value = request.param(name);
			if (value != null && !hasValue(options.getAsJsonArray(name), value)) {
				return ErpServer.fail(2003, "职位信息有误");
			}
		}
		JsonArray images = uploads(request.param("uploadimage"), "image");
		JsonArray videos = uploads(request.param("uploadvideo"), "video");
		if (images == null || videos == null) {
			return ErpServer.fail(2004, "上传的文件不存在");
		}
		int status = request.intParam("publish_status", 0) == 1 ? 1 : 0;
		JsonObject job;
		String id = request.param("datasId");
		if (id != null && !id.isEmpty()) {
			job = job(id);
			if (job == null || job.get("publish_status").getAsInt() != 0) {
				return ErpServer.fail(2002, "职位不存在");
			}
		} else {
			int max = 0;
			for (JsonElement e : server.data.getAsJsonArray("jobs")) {
				max = Math.max(max, e.getAsJsonObject().get("datas_id").getAsInt());
			}
			job = new JsonObject();
			job.addProperty("datas_id", String.valueOf(max + 1));
			server.data.getAsJsonArray("jobs").add(job);
		}
		for (String name : REQUIRED) {
			job.addProperty(name, request.param(name));
		}
		for (String name : OPTIONS) {
			job.addProperty(name, request.param(name));
		}
		job.add("category", category);
		job.add("uploadimage", images);
		job.add("uploadvideo", videos);
		job.addProperty("publish_status", status);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("jobUrl", url("/contentjob/jobdetail?datas_id=" + job.get("datas_id").getAsString()));
		data.put("datasId", job.get("datas_id").getAsString());
		return ErpServer.ok(data);
	}

	/** Removes a draft (an unpublished job). */
	private Object deleteJob(ErpServer.Request request) {
		Object denied = denied(request, "C");
		if (denied != null) {
			return denied;
		}
		JsonObject job = job(String.valueOf(request.param("datasId")));
		if (job == null || job.get("publish_status").getAsInt() != 0) {
			return ErpServer.fail(2002, "职位不存在");
		}
		server.data.getAsJsonArray("jobs").remove(job);
		return ErpServer.ok(new LinkedHashMap<String, Object>());
	}

	/** Stores an uploaded image or video and answers its data map. */
	private Object upload(ErpServer.Request request) {
		String type = request.param("field-type");
		byte[] content = request.files.get("file");
		if (!"image".equals(type) && !"video".equals(type)) {
			return ErpServer.fail(4001, "文件类型有误");
		}
		if (content == null || content.length == 0) {
			return ErpServer.fail(4002, "没有文件");
		}
		String id = "u" + (server.data.getAsJsonArray("uploads").size() + 1);
		JsonObject upload = new JsonObject();
		upload.addProperty("id", id);
		upload.addProperty("type", type);
		upload.addProperty("name", request.fileNames.get("file"));
		upload.addProperty("size", String.valueOf(content.length));
		server.data.getAsJsonArray("uploads").add(upload);
		files.put(id, content);
		return ErpServer.ok(upload);
	}
}
