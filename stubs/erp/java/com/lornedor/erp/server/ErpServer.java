// Replacement for the ERP back end that the app talks to (the erpapi, api2, api3 and upload hosts).
// A small JDK HttpServer on port 80, and HttpsServer on 443, of the address the host names resolve to (stubs/hosts), serving
// the paths of each area class from an in-memory store seeded from erp-seed.json.
package com.lornedor.erp.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class ErpServer {

	public static final String HOST = "erpapi.service.example";

	public interface Handler {
		/** Returns the reply: byte[] is sent as a file, a String as an HTML page, anything else as JSON. */
		Object handle(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String path;
		/** The WDCLI header: the ticket the app holds. */
		public String ticket;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (Exception e) {
				return def;
			}
		}
	}

	private static ErpServer instance;

	public static final Gson GSON = new Gson();

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** The store: the seed data, changed by the requests. */
	public JsonObject data;

	public final ShellApi shell = new ShellApi(this);
	public final ClassesApi classes = new ClassesApi(this);
	public final RecruitApi recruit = new RecruitApi(this);
	public final ReportApi report = new ReportApi(this);

	public static synchronized ErpServer start() {
		if (instance == null) {
			try {
				instance = new ErpServer();
				instance.reset();
				HttpServer http = HttpServer.create(
						new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
				// The same routes over TLS on 443, with the test key store the build makes (javax.net.ssl.*).
				HttpsServer https = HttpsServer.create(
						new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
				for (HttpServer server : new HttpServer[] { http, https }) {
					server.createContext("/", instance::serve);
					server.setExecutor(Executors.newCachedThreadPool());
					server.start();
				}
			} catch (IOException | GeneralSecurityException e) {
				instance = null;
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** Puts the store back to the seed data. */
	public synchronized void reset() {
		InputStream in = ErpServer.class.getResourceAsStream("/erp-seed.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		shell.reset();
		classes.reset();
		recruit.reset();
		report.reset();
	}

	/** The first stored record of a list whose field has this value, or null. */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : data.getAsJsonArray(key)) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("errno", 0);
		reply.put("error", "");
		reply.put("data", data);
		return reply;
	}

	public static Map<String, Object> fail(int errno, String error) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("errno", errno);
		reply.put("error", error);
		reply.put("data", "");
		return reply;
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Request request = read(exchange);
			// a path without a route of its own goes to its folder's route, e.g. /avatar/102.png to /avatar/
			Handler handler = routes.getOrDefault(request.path,
					routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1)));
			Object reply;
			if (handler == null) {
				status = 404;
				reply = fail(404, "not found");
			} else {
				synchronized (this) {
					reply = handler.handle(request);
				}
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = "application/octet-stream";
			} else if (reply instanceof String) {
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				body = (reply instanceof JsonElement ? reply.toString() : GSON.toJson(reply))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.ticket = exchange.getRequestHeaders().getFirst("WDCLI");
		parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	/** Parses k=v&k2=v2; a repeated key keeps its first value. */
	private static void parseQuery(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(key)) {
				params.put(key, value);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				request.files.put(name, content);
				request.fileNames.put(name, fileName);
			} else if (name != null) {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
