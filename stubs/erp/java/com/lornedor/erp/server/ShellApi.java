// Part of the ERP back-end replacement: tickets and the signed-in user, password reset by
// verification code, and the app version with its package file.
package com.lornedor.erp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ShellApi {

	private final ErpServer server;
	/** ticket -> account of the user bound to it, or "" when none is. */
	public final Map<String, String> tickets = new HashMap<String, String>();
	/** account (phone) -> the verification code last issued to it. */
	public final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	ShellApi(ErpServer server) {
		this.server = server;
		server.route("/global/authorize", this::authorize);
		server.route("/user/erplogin", this::login);
		server.route("/user/geterpuser", this::getUser);
		server.route("/user/erplogout", this::logout);
		server.route("/user/geterpcode", this::getCode);
		server.route("/user/checkerpcode", this::checkCode);
		server.route("/user/reseterppwd", this::resetPassword);
		server.route("/app/version", this::version);
		server.route("/avatar/", this::avatar);
	}

	void reset() {
		tickets.clear();
		codes.clear();
		for (JsonElement e : server.data.getAsJsonArray("app_versions")) {
			server.route(URI.create(e.getAsJsonObject().get("download").getAsString()).getPath(), this::apk);
		}
	}

	/** The avatar URL of a user record: "logo" of a worker, "avatar" of a student. */
	private static String picture(JsonObject user) {
		JsonObject profile = user.getAsJsonObject("profile");
		JsonElement url = profile.has("logo") ? profile.get("logo") : profile.get("avatar");
		return url == null ? "" : url.getAsString();
	}

	/** An avatar image: a PNG in a colour of the account's own. */
	private Object avatar(ErpServer.Request request) throws IOException {
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			String picture = picture(e.getAsJsonObject());
			if (!picture.isEmpty() && URI.create(picture).getPath().equals(request.path)) {
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				int rgb = e.getAsJsonObject().get("account").getAsString().hashCode() & 0xFFFFFF;
				for (int y = 0; y < 64; y++) {
					for (int x = 0; x < 64; x++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageIO.write(image, "png", bytes);
				return bytes.toByteArray();
			}
		}
		return ErpServer.fail(404, "not found");
	}

	/** The stored user record of an account: {account, password, profile}, or null. */
	public JsonObject user(String account) {
		return server.find("users", "account", account);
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

	private Object getCode(ErpServer.Request request) {
		String account = request.param("username");
		if (account == null || user(account) == null) {
			return ErpServer.fail(1002, "账号不存在");
		}
		codes.put(account, String.format("%06d", random.nextInt(1000000)));
		return ErpServer.ok(new LinkedHashMap<String, Object>());
	}

	private boolean codeMatches(ErpServer.Request request) {
		String code = codes.get(request.param("username"));
		return code != null && code.equals(request.param("code"));
	}

	private Object checkCode(ErpServer.Request request) {
		return codeMatches(request) ? ErpServer.ok(new LinkedHashMap<String, Object>())
				: ErpServer.fail(1005, "验证码错误");
	}

	/** Sets the account's new password when the code issued to it matches; the code is used up. */
	private Object resetPassword(ErpServer.Request request) {
		String password = request.param("password");
		if (!codeMatches(request)) {
			return ErpServer.fail(1005, "验证码错误");
		}
		if (password == null || password.isEmpty()) {
			return ErpServer.fail(1006, "密码不能为空");
		}
		user(request.param("username")).addProperty("password", password);
		codes.remove(request.param("username"));
		return ErpServer.ok(new LinkedHashMap<String, Object>());
	}

	/** The newest version of the app named by the "app" param: no envelope; {} when none. */
	private Object version(ErpServer.Request request) {
		JsonObject version = server.find("app_versions", "app", request.param("app"));
		return version == null ? new JsonObject() : version;
	}

	private Object apk(ErpServer.Request request) throws IOException {
		for (JsonElement e : server.data.getAsJsonArray("app_versions")) {
			if (URI.create(e.getAsJsonObject().get("download").getAsString()).getPath().equals(request.path)) {
				return apkOf(e.getAsJsonObject());
			}
		}
		return ErpServer.fail(404, "not found");
	}

	/** The package file of a version: a zip archive holding a manifest that names it. */
	public byte[] apkOf(JsonObject version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry manifest = new ZipEntry("META-INF/MANIFEST.MF");
		manifest.setTimeLocal(LocalDate.parse(version.get("publish").getAsString()).atStartOfDay());
		zip.putNextEntry(manifest);
		zip.write(("Manifest-Version: 1.0\r\nPackage: " + version.get("app").getAsString()
				+ "\r\nVersion: " + version.get("version").getAsString() + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}
}
