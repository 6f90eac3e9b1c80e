// Part of the ERP back-end replacement: tickets and the signed-in user.
package com.lornedor.erp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ShellApi {

	private final ErpServer server;
	/** ticket -> account of the user bound to it, or "" when none is. */
	public final Map<String, String> tickets = new HashMap<String, String>();

	ShellApi(ErpServer server) {
		this.server = server;
		server.route("/global/authorize", this::authorize);
		server.route("/user/erplogin", this::login);
		server.route("/user/geterpuser", this::getUser);
		server.route("/user/erplogout", this::logout);
	}

	void reset() {
		tickets.clear();
	}

	/** The stored user record of an account: {account, password, profile}, or null. */
	public JsonObject user(String account) {
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("account").getAsString().equals(account)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user bound to the request's ticket, or null. */
	public JsonObject userOf(ErpServer.Request request) {
		String account = request.ticket == null ? null : tickets.get(request.ticket);
		return account == null || account.isEmpty() ? null : user(account);
	}

	private Object authorize(ErpServer.Request request) {
		String ticket = request.ticket;
		if (ticket == null || !tickets.containsKey(ticket)) {
			ticket = UUID.randomUUID().toString();
			tickets.put(ticket, "");
		}
		JsonObject user = user(tickets.get(ticket));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("change", 0);
		reply.put("ticket", ticket);
		reply.put("user_id", "");
		reply.put("worker_id", "");
		if (user != null) {
			JsonObject profile = user.getAsJsonObject("profile");
			boolean student = "student".equals(profile.get("user_type_flag").getAsString());
			reply.put("user_id", profile.get(student ? "id" : "worker_user_id").getAsString());
			reply.put("worker_id", student ? "" : profile.get("worker_id").getAsString());
		}
		return reply;
	}

	private Object login(ErpServer.Request request) {
		if (request.ticket == null || !tickets.containsKey(request.ticket)) {
			return ErpServer.fail(1001, "请先授权");
		}
		JsonObject user = user(request.param("username"));
		if (user == null) {
			return ErpServer.fail(1002, "账号不存在");
		}
		if (!user.get("password").getAsString().equals(request.param("password"))) {
			return ErpServer.fail(1003, "密码错误");
		}
		tickets.put(request.ticket, request.param("username"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("id", request.ticket);
		return ErpServer.ok(data);
	}

	private Object getUser(ErpServer.Request request) {
		JsonObject user = userOf(request);
		return user == null ? ErpServer.fail(1004, "请先登录") : ErpServer.ok(user.get("profile"));
	}

	private Object logout(ErpServer.Request request) {
		if (userOf(request) == null) {
			return ErpServer.fail(1004, "请先登录");
		}
		tickets.put(request.ticket, "");
		return ErpServer.ok(new LinkedHashMap<String, Object>());
	}
}
