/*
 * Stands in for the app's API server (ApiUrls' production base URL) and for the OSS bucket the
 * uploads go to: the JDK's own HTTP server on 127.0.0.1, answering every path the app calls with
 * the {code, msg, data} envelope, on the state kept by Store. Tests start it in-process with
 * ApiServer.start(port, seedPath); a run starts it with: java apiserver.ApiServer <port> [seed.json]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer implements HttpHandler {

	private HttpServer http;

	private final int port;

	/** Everything the server holds; tests may read it to check what a screen changed. */
	public final Store store;

	private final SecureRandom random = new SecureRandom();

	private final byte[] secret = new byte[20];

	/** The last route match; routing runs under the store's lock, one request at a time. */
	private Matcher match;

	/** Starts the server on 127.0.0.1 (port 0 = a free port) with the given seed file, or the bundled seed.json for null. */
	public static ApiServer start(int port, String seedPath) throws IOException {
		return new ApiServer(port, seedPath);
	}

	private ApiServer(int port, String seedPath) throws IOException {
		listen(port);
		this.port = http.getAddress().getPort();
		String seed;
		if (seedPath == null) {
			try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
				seed = new String(in.readAllBytes(), UTF_8);
			}
		} else {
			seed = Files.readString(Paths.get(seedPath));
		}
		try {
			store = new Store(seed, baseUrl());
		} catch (JSONException e) {
			throw new IOException("bad seed: " + e.getMessage(), e);
		}
		random.nextBytes(secret);
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		// requests are read on their own threads, so a client that stalls mid-request holds up no other
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "apiserver");
			thread.setDaemon(true);
			return thread;
		}));
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port;
	}

	/** Stops listening: requests fail as they do with no network, until listen() is called. */
	public void stop() {
		http.stop(0);
	}

	/** Listens again on the same port, with the state it had. */
	public void listen() throws IOException {
		listen(port);
	}

	/** The last SMS code issued for the phone (the SMS itself would go to the device), or null. */
	public String smsCode(String phone) {
		return store.codes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("apiserver: listening on " + server.baseUrl());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			JSONObject response;
			synchronized (store) {
				response = route(ex, ex.getRequestMethod(), path);
			}
			if (response != null) {
				// the bank bind ignores the body and takes any 2xx as success, so its failures go out as 400
				boolean failed = response.optInt("code") != 0 && path.endsWith("/bind_bank_account");
				send(ex, failed ? 400 : 200, "application/json; charset=utf-8", response.toString().getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject route(HttpExchange ex, String verb, String path) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String bucket = store.seed.getString("bucket");
		if (path.startsWith("/" + bucket + "/")) {
			// the object store: keeps what is PUT and serves it back at the same path
			String key = path.substring(bucket.length() + 2);
			if (verb.equals("PUT")) {
				store.objects.put(key, body);
				store.objectTypes.put(key, ex.getRequestHeaders().getFirst("Content-Type"));
				send(ex, 200, "text/plain", new byte[0]);
			} else {
				// Every verb but PUT is read as a GET here, so a DELETE returns the object and
				// leaves it in place, where OSS would remove it. A missing key gets a 404 with no
				// body, where OSS answers with an XML NoSuchKey error.
				byte[] stored = store.objects.get(key);
				send(ex, stored == null ? 404 : 200, store.objectTypes.get(key), stored == null ? new byte[0] : stored);
			}
			return null;
		}
		if (at(path, "/common/others/(\\w+)")) {
			String html = store.seed.getJSONObject("pages").optString(match.group(1), null);
			send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes(UTF_8));
			return null;
		}

		// parameters come from the query string and the form body, whatever the verb
		List<String[]> pairs = new ArrayList<>();
		params(ex.getRequestURI().getRawQuery(), pairs);
		params(new String(body, UTF_8), pairs);
		Map<String, String> form = new HashMap<>();
		for (String[] kv : pairs) {
			form.put(kv[0], kv[1]);
		}
		String phone = form.getOrDefault("phone", "");
		String uid = store.sessions.get(cookie(ex));

		switch (path) {
			case "/common/v2/cities":
				return ok(store.seed.getJSONArray("cities"));
			case "/common/schools":
				return ok(store.seed.getJSONArray("schools"));
			case "/common/subjects":
				return ok(store.seed.getJSONArray("subjects"));
			case "/common/config/banks":
				return ok(store.seed.getJSONArray("banks"));
			case "/common/v2/users/videos/types":
				return ok(store.seed.getJSONArray("video_types"));
			case "/common/banners":
				JSONArray banners = new JSONArray();
				for (JSONObject banner : Store.each(store.seed.getJSONArray("banners"))) {
					if (banner.optString("type").equals(form.getOrDefault("type", banner.optString("type")))) {
						banners.put(banner);
					}
				}
				return ok(banners);
			case "/common/v2/comments":
			case "/common/v2/expert_comments":
				JSONObject rated = store.teacher(form.get("teacher_id"));
				return ok(rated == null ? new JSONArray()
						: store.list(path.endsWith("expert_comments") ? "expert_comments" : "comments", rated.getString("user_id"), null, form));
			case "/common/oss/time":
				return ok(new JSONObject().put("time", Store.now() / 1000));
			case "/common/sms/send_sm":
				if (!phone.matches("1\\d{10}")) {
					return env(400, "请检查手机号码", "");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				store.codes.put(phone, code);
				System.out.println("apiserver: SMS code for " + phone + ": " + code);
				return ok("");
			case "/common/sms/check_sm":
				if (!form.getOrDefault("code", "").equals(store.codes.get(phone))) {
					return env(400, "验证码错误", "");
				}
				store.verified.add(phone);
				return ok("");
			case "/app/v1/users":
				if (store.teacher(phone) != null) {
					return env(409, "该手机号已注册", "");
				}
				if (form.getOrDefault("password", "").isEmpty() || !store.verified.remove(phone)) {
					return env(400, "请先验证手机号", "");
				}
				store.codes.remove(phone);
				return session(ex, store.register(phone, form.get("password")));
			case "/app/v1/users/login":
				JSONObject user = store.teacher(phone);
				if (user == null || !store.passwords.get(user.getString("user_id")).equals(form.get("password"))) {
					return env(401, "手机号或密码错误", "");
				}
				return session(ex, user.getString("user_id"));
			case "/common/v2/users/reset_password_by_phone":
				JSONObject resetting = store.teacher(phone);
				if (resetting == null) {
					return env(404, "该手机号未注册", "");
				}
				if (!form.getOrDefault("code", "").equals(store.codes.get(phone)) || form.getOrDefault("password", "").isEmpty()) {
					return env(400, "验证码错误", "");
				}
				store.codes.remove(phone);
				store.passwords.put(resetting.getString("user_id"), form.get("password"));
				return ok("");
		}
		// ratings are public; everything else below is about the logged-in teacher
		if (uid == null && !path.endsWith("/average_comment")) {
			return env(5024, "请重新登录", "");
		}
		switch (path) {
			case "/common/messages":
				JSONObject reader = store.teacher(form.get("user_id"));
				return ok(reader == null ? new JSONArray() : store.list("messages", reader.getString("user_id"), null, form));
			case "/common/feedbacks":
				if (form.getOrDefault("msg", "").trim().isEmpty()) {
					return env(400, "请填写反馈内容", "");
				}
				store.feedbacks.put(new JSONObject().put("user_id", form.getOrDefault("user_id", uid)).put("msg", form.get("msg")).put("ctime", Store.now()));
				return ok("");
			case "/common/oss/sign":
				String key = form.getOrDefault("type", "image") + "/" + uid + "/" + UUID.randomUUID() + form.getOrDefault("ext", ".jpg");
				String toSign = form.getOrDefault("method", "PUT") + "\n\n" + form.getOrDefault("file_type", "") + "\n\n/" + bucket + "/" + key;
				return ok(new JSONObject().put("resource", key).put("bucket", bucket).put("sign", sign(toSign))
						.put("access_url", baseUrl() + "/" + bucket));
			case "/common/oss/sign_only":
				return ok(new JSONObject().put("sign", sign(form.getOrDefault("content", ""))));
		}

		// paths whose users/<…> slot carries an order id
		if (at(path, "/common/v2/users/([^/]*)/(teacher_refund_class|ordersClass)") || at(path, "/common/users/([^/]*)/(orders)")) {
			JSONObject order = store.order(match.group(1));
			if (order == null) {
				return env(404, "订单不存在", "1");
			}
			String what = match.group(2);
			int result = what.equals("ordersClass") ? store.confirmLesson(order, form.get("no"), form.get("status"))
					: what.equals("orders") ? store.classHeld(order, form.get("status")) : store.refund(order);
			return env(result, result == 0 ? "ok" : "订单状态不允许该操作", "" + result);
		}
		if (at(path, "/common/v2/([^/]*)/videos/([^/]*)")) {
			JSONObject video = store.video(match.group(1), match.group(2));
			if (video == null || !verb.equals("DELETE")) {
				return env(404, "视频不存在", "");
			}
			Store.remove(store.records.get("videos"), video);
			return ok("OK");
		}
		if (!at(path, "/common/(?:v2/)?users/(?:teacher/)?([^/]*)(?:/(\\w+)(?:/([^/]*))?)?")) {
			return env(404, "没有这个接口", "");
		}
		// paths whose users/<…> slot carries the teacher's user id (or, for the bank bind, phone)
		JSONObject teacher = store.teacher(match.group(1));
		if (teacher == null) {
			return env(404, "用户不存在", "");
		}
		String id = teacher.getString("user_id");
		String item = match.group(3);
		switch (match.group(2) == null ? "" : match.group(2)) {
			case "":
				// on the wire the app reads with GET (its postForm) and writes with POST or PUT
				if (!verb.equals("GET")) {
					store.writeProfile(teacher, pairs);
				}
				return ok(store.view(teacher));
			case "get_classes":
				return ok(teacher.getJSONArray("classes"));
			case "class_package":
				if (item == null) {
					return verb.equals("POST") ? ok(store.createPackage(id, pairs)) : ok(store.packages(id));
				}
				JSONObject pkg = store.findPackage(id, item);
				if (pkg == null) {
					return env(404, "课包不存在", "");
				}
				if (verb.equals("DELETE")) {
					Store.remove(store.packages, pkg);
				} else {
					store.fillPackage(pkg, pairs);
				}
				return ok("");
			case "orders":
				if (item == null) {
					return ok(store.list("orders", id, form.get("status"), form));
				}
				JSONObject order = store.order(item);
				return ok(order == null || !order.optString("teacher_id").equals(id) ? new JSONArray() : new JSONArray().put(order));
			case "videos":
				if (item != null && verb.equals("POST")) {
					// an uploaded video is registered at .../videos/; its id is its creation time in ms, as the app shows it
					long now = Store.now();
					store.records.get("videos").put(new JSONObject().put("id", "" + now).put("ctime", now).put("teacher_id", id).put("title", form.get("title"))
							.put("url", form.get("url")).put("type", form.get("type")).put("preview", form.get("preview")));
					return ok("" + now);
				}
				return ok(store.list("videos", id, null, form));
			case "average_comment":
				return ok(store.averageComment(id));
			case "bind_bank_account":
				if (form.getOrDefault("bank_name", "").isEmpty() || form.getOrDefault("bank_account", "").isEmpty()) {
					return env(400, "请填写银行卡信息", "");
				}
				teacher.put("bank_name", form.get("bank_name")).put("bank_account", form.get("bank_account")).put("account_host", form.getOrDefault("account_host", ""));
				return ok("");
			case "get_bank_account":
				if (teacher.optString("bank_account").isEmpty()) {
					return ok("");
				}
				return ok(new JSONObject().put("icon", store.bankIcon(teacher.getString("bank_name"))).put("bank_name", teacher.getString("bank_name"))
						.put("bank_account", teacher.getString("bank_account")).put("account_host", teacher.optString("account_host")));
		}
		return env(404, "没有这个接口", "");
	}

	private boolean at(String path, String regex) {
		match = Pattern.compile(regex).matcher(path);
		return match.matches();
	}

	private static void params(String encoded, List<String[]> out) {
		if (encoded == null) {
			return;
		}
		for (String part : encoded.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				out.add(new String[] { URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8) });
			}
		}
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith("sid=")) {
					return c.trim().substring(4);
				}
			}
		}
		return "";
	}

	private JSONObject session(HttpExchange ex, String userId) throws JSONException {
		String token = UUID.randomUUID().toString();
		store.sessions.put(token, userId);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + token + "; Path=/");
		return ok(new JSONObject().put("user_id", userId));
	}

	/** OSS style signature of the content with this server's secret. */
	private String sign(String content) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		return "OSS apiserver:" + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(UTF_8)));
	}

	private static JSONObject ok(Object data) throws JSONException {
		return env(0, "ok", data);
	}

	private static JSONObject env(int code, String msg, Object data) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}
}
