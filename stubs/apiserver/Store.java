/*
 * The state behind the stand-in API server (ApiServer): accounts, sessions and SMS codes, the
 * teachers and their class packages and feedback, the records other parties create (orders with
 * their lessons, student and expert comments, messages, videos), the catalogue and the uploaded
 * objects. Loaded from seed.json: its records are the seeded teacher's; a teacher who registers
 * later starts with none.
 */
package apiserver;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Store {

	static final String[] RECORDS = { "orders", "comments", "expert_comments", "messages", "videos" };

	/** The profile fields a teacher may write (the union of the app's profile writes). */
	static final List<String> PROFILE = Arrays.asList(("gender address real_name is_listening id_no summary area_range location head_img"
			+ " teach_ages graduated profession experiences learn_desc show_desc feature_desc case_desc id_card certificate classes photos").split(" "));

	/** Written values that are not strings. */
	static final List<String> TYPED = Arrays.asList("is_listening is_all teach_ages lat lon price subject quantity discount".split(" "));

	public final JSONObject seed;
	/** user id -> teacher as the app reads it (plus user_id and phone) */
	public final Map<String, JSONObject> teachers = new LinkedHashMap<>();
	/** user id -> password */
	public final Map<String, String> passwords = new HashMap<>();
	/** phone -> last SMS code sent */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	/** phones whose code was checked, waiting for registration */
	final Set<String> verified = new HashSet<>();
	/** session cookie -> user id */
	public final Map<String, String> sessions = new HashMap<>();
	/** record kind (RECORDS) -> records, each with the teacher_id it belongs to */
	public final Map<String, JSONArray> records = new HashMap<>();
	public final JSONArray packages = new JSONArray();
	public final JSONArray feedbacks = new JSONArray();
	final Map<String, byte[]> objects = new HashMap<>();
	final Map<String, String> objectTypes = new HashMap<>();

	Store(String seedText, String baseUrl) throws JSONException {
		seed = new JSONObject(seedText.replace("{base}", baseUrl));
		for (String kind : RECORDS) {
			records.put(kind, new JSONArray());
		}
		for (JSONObject t : each(seed.getJSONArray("teachers"))) {
			t = new JSONObject(t.toString());
			String id = t.getString("user_id");
			passwords.put(id, (String) t.remove("password"));
			JSONArray own = (JSONArray) t.remove("class_packages");
			for (JSONObject pkg : each(own == null ? new JSONArray() : own)) {
				packages.put(pkg.put("user_id", id));
			}
			add(t);
			for (String kind : RECORDS) {
				for (JSONObject r : each(seed.getJSONArray(kind))) {
					records.get(kind).put(new JSONObject(r.toString()).put("teacher_id", id));
				}
			}
		}
		JSONObject files = seed.optJSONObject("objects");
		for (String key : keys(files == null ? new JSONObject() : files)) {
			objects.put(key, Base64.getDecoder().decode(files.getString(key)));
			objectTypes.put(key, key.endsWith(".png") ? "image/png" : "application/octet-stream");
		}
	}

	private void add(JSONObject teacher) throws JSONException {
		teachers.put(teacher.getString("user_id"), teacher.put("status", teacher.optInt("status", 2)));
	}

	String register(String phone, String password) throws JSONException {
		String id = UUID.randomUUID().toString();
		JSONObject teacher = new JSONObject().put("user_id", id).put("phone", phone).put("status", 2).put("classes", new JSONArray())
				.put("experiences", new JSONArray()).put("photos", new JSONArray()).put("area_range", new JSONArray());
		passwords.put(id, password);
		add(teacher);
		return id;
	}

	/** The teacher with this user id or phone, or null. */
	public JSONObject teacher(String idOrPhone) {
		if (teachers.containsKey(idOrPhone)) {
			return teachers.get(idOrPhone);
		}
		for (JSONObject t : teachers.values()) {
			if (t.optString("phone").equals(idOrPhone)) {
				return t;
			}
		}
		return null;
	}

	/** The teacher as read back, with the counts worked out from the orders. */
	JSONObject view(JSONObject teacher) throws JSONException {
		JSONObject copy = new JSONObject(teacher.toString());
		int count = 0;
		long money = 0;
		for (JSONObject o : each(records.get("orders"))) {
			if (o.optString("teacher_id").equals(teacher.getString("user_id"))) {
				count++;
				money += o.optInt("status") == 9 ? o.optLong("pay_amount") : 0;
			}
		}
		return copy.put("order_count", count).put("total_money", money);
	}

	/** Merges a profile write (loopj's nested keys) into the teacher. */
	void writeProfile(JSONObject teacher, List<String[]> pairs) throws JSONException {
		JSONObject in = nest(pairs);
		for (String key : PROFILE) {
			if (in.has(key)) {
				Object value = in.get(key);
				teacher.put(key, "empty".equals(value) ? new JSONArray() : value);
			}
		}
		for (JSONObject e : each(teacher.optJSONArray("experiences"))) {
			if (e.optJSONArray("teachers") == null) {
				e.put("teachers", new JSONArray());
			}
		}
		JSONArray classes = teacher.optJSONArray("classes");
		if (!in.has("classes") || classes == null) {
			return;
		}
		for (JSONObject c : each(classes)) {
			if (c.optString("id").isEmpty()) {
				c.put("id", UUID.randomUUID().toString().substring(0, 8));
			}
			JSONArray types = c.optJSONArray("type");
			if (types == null) {
				c.put("type", types = new JSONArray());
			}
			c.put("price", types.length() > 0 ? types.getJSONObject(0).optLong("price") : 0);
			JSONArray subject = c.optJSONArray("subject");
			if (subject == null) {
				c.put("subject", subject = new JSONArray().put(0).put(0));
			}
			c.put("subject_name", subjectName(subject.optInt(0), subject.optInt(1)));
		}
		// submitting classes sends a new or rejected application for review
		int status = teacher.optInt("status", 2);
		if (classes.length() > 0 && (status == 2 || status == -1)) {
			teacher.put("status", 0).put("reason", "");
		}
	}

	private String subjectName(int category, int subject) {
		String any = "";
		for (JSONObject c : each(seed.optJSONArray("subjects"))) {
			for (JSONObject s : each(c.optJSONArray("subjects"))) {
				if (s.optInt("id") == subject) {
					if (c.optInt("id") == category) {
						return s.optString("name");
					}
					any = s.optString("name");
				}
			}
		}
		return any;
	}

	/** Builds a tree from keys like classes[0][type][1][price] or photos[]; objects with index keys become arrays. */
	static JSONObject nest(List<String[]> pairs) throws JSONException {
		JSONObject root = new JSONObject();
		for (String[] kv : pairs) {
			String key = kv[0];
			int bracket = key.indexOf('[');
			List<String> path = new ArrayList<>();
			path.add(bracket < 0 ? key : key.substring(0, bracket));
			if (bracket >= 0 && key.endsWith("]")) {
				path.addAll(Arrays.asList(key.substring(bracket + 1, key.length() - 1).split("\\]\\[", -1)));
			}
			JSONObject node = root;
			for (int i = 0; i < path.size(); i++) {
				String seg = path.get(i).isEmpty() ? String.valueOf(node.length()) : path.get(i);
				if (i == path.size() - 1) {
					// a nested value wins over a plain one such as area_range=empty
					if (!(node.opt(seg) instanceof JSONObject)) {
						node.put(seg, kv[1]);
					}
				} else {
					if (!(node.opt(seg) instanceof JSONObject)) {
						node.put(seg, new JSONObject());
					}
					node = node.getJSONObject(seg);
				}
			}
		}
		return (JSONObject) typed(root, "");
	}

	private static Object typed(Object value, String key) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			TreeMap<Integer, Object> indexed = new TreeMap<>();
			for (String k : keys(o)) {
				boolean index = k.matches("\\d{1,9}");
				o.put(k, typed(o.get(k), index ? key : k));
				if (index) {
					indexed.put(Integer.parseInt(k), o.get(k));
				}
			}
			return indexed.isEmpty() || indexed.size() < o.length() ? o : new JSONArray(indexed.values());
		}
		if (TYPED.contains(key)) {
			try {
				Object v = new JSONTokener((String) value).nextValue();
				if (v instanceof Boolean || v instanceof Number && Double.isFinite(((Number) v).doubleValue())) {
					return v;
				}
			} catch (JSONException e) {
				// not a number: kept as sent
			}
		}
		return value;
	}

	/** The teacher's records of a kind, newest first, filtered by status ("ALL" or absent = all), paged by from and size. */
	JSONArray list(String kind, String teacherId, String status, Map<String, String> paging) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : each(records.get(kind))) {
			if (r.optString("teacher_id").equals(teacherId) && (status == null || status.equals("ALL") || status.equals(r.optString("status")))) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("ctime")).reversed());
		int from = number(paging.get("from"), 0);
		int size = number(paging.get("size"), found.size());
		return new JSONArray(found.subList(Math.min(from, found.size()), Math.min(found.size(), from + size)));
	}

	JSONObject order(String orderId) {
		for (JSONObject o : each(records.get("orders"))) {
			if (o.optString("order_id").equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** The teacher refunds an order in progress: the order and its lessons still to be held become refunded. */
	int refund(JSONObject order) throws JSONException {
		int status = order.optInt("status");
		if (status != 2 && status != 3) {
			return 1;
		}
		order.put("status", 7);
		for (JSONObject lesson : lessons(order)) {
			if (lesson.optString("status").equals("1")) {
				lesson.put("status", "7").put("refunded_time", time());
			}
		}
		return 0;
	}

	/** The teacher confirms that lesson no was given (status 2, waiting for the student). */
	int confirmLesson(JSONObject order, String no, String status) throws JSONException {
		for (JSONObject lesson : lessons(order)) {
			if (lesson.optString("no").equals(no) && lesson.optString("status").equals("1") && status != null) {
				lesson.put("status", status).put("consumed_time", time());
				return 0;
			}
		}
		return 1;
	}

	/** An order in progress marked as class held (status 3). */
	int classHeld(JSONObject order, String status) throws JSONException {
		if (order.optInt("status") != 2 || status == null) {
			return 1;
		}
		order.put("status", number(status, 3));
		return 0;
	}

	private static List<JSONObject> lessons(JSONObject order) {
		List<JSONObject> lessons = new ArrayList<>();
		JSONObject detail = order.optJSONObject("class_detail");
		for (int i = 0; detail != null && detail.optJSONObject("no_" + i) != null; i++) {
			lessons.add(detail.optJSONObject("no_" + i));
		}
		return lessons;
	}

	JSONObject video(String teacherId, String videoId) {
		for (JSONObject v : each(records.get("videos"))) {
			if (v.optString("teacher_id").equals(teacherId) && v.optString("id").equals(videoId)) {
				return v;
			}
		}
		return null;
	}

	/** Averages of the scores of the teacher's student comments. */
	JSONObject averageComment(String teacherId) throws JSONException {
		String[] scores = { "demo_score", "method_score", "attitude_score" };
		int[] sums = new int[3];
		int count = 0;
		for (JSONObject c : each(records.get("comments"))) {
			if (c.optString("teacher_id").equals(teacherId)) {
				count++;
				for (int i = 0; i < 3; i++) {
					sums[i] += c.optInt(scores[i]);
				}
			}
		}
		JSONObject avg = new JSONObject().put("count", count);
		for (int i = 0; i < 3; i++) {
			avg.put(scores[i], count == 0 ? 0 : Math.round(sums[i] / (float) count));
		}
		return avg;
	}

	JSONArray packages(String userId) {
		JSONArray own = new JSONArray();
		for (JSONObject pkg : each(packages)) {
			if (pkg.optString("user_id").equals(userId)) {
				own.put(pkg);
			}
		}
		return own;
	}

	JSONObject findPackage(String userId, String packageId) {
		for (JSONObject pkg : each(packages(userId))) {
			if (pkg.optString("id").equals(packageId)) {
				return pkg;
			}
		}
		return null;
	}

	/** Returns the new package's id under "id". */
	JSONObject createPackage(String userId, List<String[]> pairs) throws JSONException {
		String id = "k" + UUID.randomUUID().toString().substring(0, 8);
		JSONObject pkg = new JSONObject().put("id", id).put("user_id", userId);
		fillPackage(pkg, pairs);
		packages.put(pkg);
		return new JSONObject().put("id", id);
	}

	void fillPackage(JSONObject pkg, List<String[]> pairs) throws JSONException {
		JSONObject in = nest(pairs);
		Object ids = in.opt("class_ids");
		pkg.put("name", in.optString("name")).put("quantity", in.optInt("quantity")).put("discount", in.optInt("discount", 100))
				.put("class_ids", ids instanceof JSONArray ? ids : new JSONArray());
	}

	String bankIcon(String bankName) {
		for (JSONObject bank : each(seed.optJSONArray("banks"))) {
			if (bank.optString("name").equals(bankName)) {
				return bank.optString("icon");
			}
		}
		return "";
	}

	static void remove(JSONArray array, Object item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item) {
				array.remove(i);
				return;
			}
		}
	}

	static List<JSONObject> each(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The real time (not a test's fake clock). */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	private static String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
	}
}
