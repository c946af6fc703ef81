// Stand-in for the app's content server, which can't be had here: a small HTTP server on the
// JDK's own com.sun.net.httpserver serving the calls the app makes. The app keeps the addresses
// it names; the JVM's HTTP proxy setting (http.proxyHost, http.proxyPort), which start() points
// at this server, brings them here. Users, areas, channels, collections, ads and the version come
// from contentserver/data.json on the class path; what the app sends is kept in memory and its
// files under a temporary folder.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final JsonObject data;
	private final Map<String, JsonObject> sessions = new ConcurrentHashMap<String, JsonObject>();
	/** What the app sent, by action: member infos, replies, new posts, articles. */
	public final Map<String, List<Map<String, List<String>>>> received = new ConcurrentHashMap<String, List<Map<String, List<String>>>>();
	private final Path uploads;

	private ContentServer() throws IOException {
		InputStream in = ContentServer.class.getResourceAsStream("/contentserver/data.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		uploads = Files.createTempDirectory("contentserver");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
	public static ContentServer start() throws IOException {
		ContentServer s = new ContentServer();
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public JsonObject user(String sysName) {
		for (JsonElement u : data.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("sys_name").getAsString().equals(sysName)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> fields = fields(ex);
		JsonObject user = sessions.get(cookie(ex));
		if (path.startsWith("/zshy/site/")) {
			String html = "<html><head><title>" + path + "</title></head><body>" + path + "</body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("/zshy/ad/") || path.startsWith("/zshy/apk/")) {
			InputStream in = ContentServer.class.getResourceAsStream("/contentserver" + path.substring(5));
			if (in == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/octet-stream", in.readAllBytes());
				in.close();
			}
			return;
		}
		if (path.startsWith("/zshy/upload/")) {
			Path file = uploads.resolve(path.substring("/zshy/upload/".length()));
			if (Files.isRegularFile(file)) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
			return;
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		switch (action) {
		case "login.action":
			login(ex, fields);
			return;
		case "getAllArea.action":
			json(ex, 200, data.get("areas"));
			return;
		case "getAllMessageType.action":
			json(ex, 200, data.get("channels"));
			return;
		case "isUpdate.action":
			json(ex, 200, data.get("ads"));
			return;
		case "getNewVersion.action":
			json(ex, 200, data.get("version"));
			return;
		case "logout.action":
			sessions.remove(cookie(ex));
			json(ex, 200, status("ok"));
			return;
		}
		if (user == null) {
			json(ex, 401, status("no session"));
			return;
		}
		switch (action) {
		case "MemberInfo.action":
			if (store(ex, action, fields, "shang_name", "areaId", "shang_address", "shang_username", "shang_phone")) {
				user.addProperty("userTypeId", 4);
			}
			return;
		case "bbsReply.action":
			store(ex, action, fields, "info", "content");
			return;
		case "newBBS.action":
			store(ex, action, fields, "title", "content");
			return;
		case "touGao.action":
			store(ex, action, fields, "title", "content", "typeId", "areaId", "jianjie", "shangpu_name", "longitude",
					"latitude", "logo", "lunbo");
			return;
		case "getMyCollectNumber.action":
			int number = 0;
			for (JsonElement c : data.getAsJsonArray("collections")) {
				if (c.getAsJsonObject().get("user_id").equals(user.get("user_id"))) {
					number++;
				}
			}
			JsonObject count = new JsonObject();
			count.addProperty("number", number);
			json(ex, 200, count);
			return;
		case "updatePerson.action":
			if (fields.containsKey("nick")) {
				user.addProperty("user_nick", first(fields, "nick"));
				user.addProperty("remark", fields.containsKey("remark") ? first(fields, "remark") : "");
				if (fields.containsKey("icon")) {
					user.addProperty("image_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/zshy/upload/"
							+ first(fields, "icon"));
				}
				json(ex, 200, user);
			} else {
				json(ex, 400, status("nick missing"));
			}
			return;
		default:
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void login(HttpExchange ex, Map<String, List<String>> fields) throws IOException {
		String name = first(fields, "username");
		String pwd = first(fields, "pwd");
		if (name == null || pwd == null) {
			json(ex, 400, status("user name or password missing"));
			return;
		}
		JsonObject user = user(name);
		if (user == null && "1".equals(first(fields, "flag"))) {
			JsonArray users = data.getAsJsonArray("users");
			user = new JsonObject();
			user.addProperty("user_id", users.size() + 1);
			user.addProperty("sys_name", name);
			user.addProperty("sys_pwd", pwd);
			user.addProperty("user_nick", first(fields, "nick"));
			user.addProperty("userTypeId", 1);
			user.addProperty("leve_id", 1);
			user.addProperty("leve_name", "新手");
			user.addProperty("user_score", 0);
			user.addProperty("remark", "");
			user.addProperty("image_url", first(fields, "iconUrl"));
			users.add(user);
		}
		if (user == null || !user.get("sys_pwd").getAsString().equals(pwd)) {
			json(ex, 403, status("wrong user name or password"));
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/zshy");
		json(ex, 200, user);
	}

	/** Keeps what the app sent when every required field is there, and answers so. */
	private boolean store(HttpExchange ex, String action, Map<String, List<String>> fields, String... required)
			throws IOException {
		for (String name : required) {
			if (first(fields, name) == null || first(fields, name).isEmpty()) {
				json(ex, 400, status(name + " missing"));
				return false;
			}
		}
		received.computeIfAbsent(action, k -> new ArrayList<Map<String, List<String>>>()).add(fields);
		json(ex, 200, status("ok"));
		return true;
	}

	/** The query's and the form's fields; a file part's value is the name it is stored under. */
	private Map<String, List<String>> fields(HttpExchange ex) throws IOException {
		Map<String, List<String>> fields = new HashMap<String, List<String>>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				add(fields, URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || !type.startsWith("multipart/form-data")) {
			return fields;
		}
		String form = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : form.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = NAME.matcher(head);
			Matcher filename = FILENAME.matcher(head);
			name.find();
			if (filename.find()) {
				String stored = UUID.randomUUID() + "-" + filename.group(1);
				Files.write(uploads.resolve(stored), content);
				add(fields, name.group(1), stored);
			} else {
				add(fields, name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void add(Map<String, List<String>> fields, String name, String value) {
		fields.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
	}

	private static String first(Map<String, List<String>> fields, String name) {
		return fields.containsKey(name) ? fields.get(name).get(0) : null;
	}

	private static String cookie(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) {
					return c.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return "";
	}

	private static JsonObject status(String status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
