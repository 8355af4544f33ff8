// Stand-in for the learnhub backend (the app's own server, which cannot be had); used only by the tests and the start command.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnhubServer {

	/** The live data: the loaded stubs/learnhub-data.json, mutated by requests. */
	public final JSONObject db;

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int PAGE = 10;
	private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4nGP4DwQACfsD/fteaysAAAAASUVORK5CYII=");
	private static final List<String> NEED_SESSION = Arrays.asList(
			"message", "view", "send", "commentarticle", "likedticket", "updateuserphoto");

	private final HttpServer server;
	private final ExecutorService pool;
	private final long startMs = System.currentTimeMillis();
	private final Map<String, String> sessions = new HashMap<String, String>();

	private LearnhubServer(JSONObject db) throws IOException {
		this.db = db;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "learnhub-stub"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
	}

	public static LearnhubServer start() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("stubs/learnhub-data.json")), StandardCharsets.UTF_8);
		try {
			LearnhubServer s = new LearnhubServer(new JSONObject(text));
			s.server.start();
			return s;
		} catch (JSONException e) {
			throw new IOException("stubs/learnhub-data.json: " + e.getMessage());
		}
	}

	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The only way an order (lesson order or live order) becomes paid. */
	public void markPaid(String orderid) {
		synchronized (db) {
			try {
				JSONObject o = order(orderid);
				if (o == null) throw new IllegalArgumentException("no order " + orderid);
				o.put("state", "pay");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod())) {
				synchronized (db) {
					get(ex, path);
				}
				return;
			}
			if (!"/plugin.php".equals(path) && !"/api/api_app.php".equals(path)) { notFound(ex); return; }
			Map<String, String> p = new HashMap<String, String>();
			byte[] file = null;
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				for (Map.Entry<String, byte[]> e : multipart(body, ct).entrySet()) {
					if ("file".equals(e.getKey())) file = e.getValue();
					else p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
				}
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			JSONObject reply;
			synchronized (db) {
				try {
					reply = api(ex, path, p, sessions.get(cookie(ex, "sid")), file);
				} catch (Exception e) {
					reply = new JSONObject().put("error", "500").put("msg", "服务器内部错误：" + e);
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private void get(HttpExchange ex, String path) throws IOException {
		String[] seg = path.split("/", 3);
		String kind = seg.length > 1 ? seg[1] : "", id = seg.length > 2 ? seg[2] : "";
		if ("img".equals(kind)) {
			send(ex, 200, "image/png", BLANK_PNG);
		} else if ("photo".equals(kind)) {
			String b64 = db.optJSONObject("photos") == null ? "" : db.optJSONObject("photos").optString(id);
			if (b64.isEmpty()) send(ex, 200, "image/png", BLANK_PNG);
			else send(ex, 200, "image/jpeg", Base64.getDecoder().decode(b64));
		} else {
			JSONObject x = "pay".equals(kind) ? order(id) : "live".equals(kind) ? find("lives", "orderid", id)
					: "article".equals(kind) ? find("articles", "aid", id) : "lesson".equals(kind) ? find("lessons", "id", id) : null;
			if (x == null) { notFound(ex); return; }
			String title = ("pay".equals(kind) ? "支付订单 " : "live".equals(kind) ? "直播 " : "article".equals(kind) ? "文章 " : "课程 ")
					+ id + "：" + ("pay".equals(kind) ? orderTitle(x) : x.optString("title"));
			String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
			send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers == null) return null;
		for (String h : headers)
			for (String c : h.split("[;,]")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1].replace("\"", "");
			}
		return null;
	}

	/** Parts of a multipart/form-data body by field name (bytes kept exactly). */
	private static Map<String, byte[]> multipart(byte[] body, String ct) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!m.find()) return parts;
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + m.group(1);
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2, next = s.indexOf("\r\n" + delim, start);
			if (start < 2 || next < 0) break;
			String part = s.substring(start, next);
			int sep = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(sep < 0 ? "" : part.substring(0, sep));
			if (n.find()) parts.put(n.group(1), part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1));
			pos = next + 2;
		}
		return parts;
	}

	private JSONObject api(HttpExchange ex, String path, Map<String, String> p, String uid, byte[] file) throws Exception {
		if (!"android".equals(p.get("d"))) return fail("6", "参数错误");
		String func = s(p.get("func")), act = s(p.get("act"));
		String key = "/plugin.php".equals(path) ? s(p.get("id")) + " " + func : "api " + func;
		boolean noSession = uid == null || find("users", "id", uid) == null;
		if ("/plugin.php".equals(path) && NEED_SESSION.contains(func) && noSession) return fail("-100", "请先登录");
		JSONObject byEmail = userByEmail(p.get("useremail"));
		switch (key) {
		case "iphone:user login": {
			JSONObject u = userByEmail(p.get("username"));
			if (u == null) u = find("users", "name", s(p.get("username")));
			if (u == null) return fail("3", "用户不存在");
			if (!u.optString("password").equals(p.get("password"))) return fail("2", "密码错误");
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, u.optString("id"));
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
			return userJson(u);
		}
		case "iphone:user user_lostpasswd":
			if (userByEmail(p.get("email")) == null) return fail("3", "该邮箱未注册");
			return ok("msg", "密码重置邮件已发送到" + p.get("email"));
		case "iphone:user register": {
			String name = s(p.get("username")).trim(), pw = s(p.get("password")), mail = s(p.get("email")).trim();
			if (name.isEmpty() || pw.isEmpty() || mail.isEmpty()) return fail("6", "请填写完整的注册信息");
			if (find("users", "name", name) != null) return fail("4", "用户名已存在");
			if (userByEmail(mail) != null) return fail("5", "邮箱已被注册");
			JSONObject u = o("id", nextId("users", "id"), "name", name, "email", mail, "password", pw, "sex", "0",
					"birthday", "", "mobile", "", "score", "0", "money", "0", "msgcount", "0", "msgcountsystem", "0");
			db.getJSONArray("users").put(u);
			return userJson(u).put("msg", "注册成功");
		}
		case "iphone:user userdetail": {
			JSONObject u = find("users", "id", s(p.get("userid")));
			return u == null ? fail("3", "用户不存在") : userJson(u);
		}
		case "iphone:user updateuserdetail": {
			JSONObject u = find("users", "id", s(p.get("userid")));
			if (u == null) return fail("3", "用户不存在");
			String name = s(p.get("name")).trim();
			JSONObject other = find("users", "name", name);
			if (other != null && other != u) return fail("4", "用户名已存在");
			if (!name.isEmpty()) u.put("name", name);
			u.put("sex", s(p.get("sex"))).put("birthday", s(p.get("birthday"))).put("mobile", s(p.get("mobile")));
			return userJson(u).put("msg", "修改成功");
		}
		case "iphone:user updateuserphoto":
			if (file == null || file.length == 0) return fail("6", "请选择图片");
			if (db.optJSONObject("photos") == null) db.put("photos", new JSONObject());
			db.getJSONObject("photos").put(uid, Base64.getEncoder().encodeToString(file));
			return ok("msg", "上传成功", "image", url() + "photo/" + uid);
		case "iphone:user user_edit": {
			JSONObject u = userByEmail(p.get("email"));
			if (u == null) return fail("3", "用户不存在");
			if (!u.optString("password").equals(p.get("oldpassword"))) return fail("2", "原密码错误");
			if (s(p.get("newpassword")).isEmpty()) return fail("6", "新密码不能为空");
			u.put("password", p.get("newpassword"));
			return ok("msg", "密码修改成功");
		}
		case "iphone:news getnews": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject a : list("articles"))
				if (a.optString("catid").equals(p.get("catid"))) items.add(articleItem(a));
			return ok("data", page(items, "aid", p, null));
		}
		case "iphone:news article": {
			JSONObject a = find("articles", "aid", s(p.get("aid")));
			if (a == null) return fail("6", "文章不存在");
			JSONObject fav = favorite(byEmail, a.optString("aid"));
			return ok("aid", a.optString("aid"), "title", a.optString("title"), "comment", commentCount(a),
					"liked", fav != null, "likedid", fav == null ? "" : fav.optString("favid"),
					"content", a.optString("content"), "url", url() + "article/" + a.optString("aid"));
		}
		case "iphone:news commentarticle": {
			if (find("articles", "aid", s(p.get("aid"))) == null) return fail("6", "文章不存在");
			if (s(p.get("message")).trim().isEmpty()) return fail("6", "评论内容不能为空");
			String cid = nextId("comments", "cid");
			db.getJSONArray("comments").put(o("cid", cid, "aid", p.get("aid"), "uid", uid, "message", p.get("message"), "day", nowDay()));
			return ok("msg", "评论成功", "cid", cid);
		}
		case "iphone:news commentlist": {
			List<JSONObject> cs = new ArrayList<JSONObject>();
			for (JSONObject c : list("comments")) if (c.optString("aid").equals(p.get("aid"))) cs.add(c);
			Collections.sort(cs, (x, y) -> Double.compare(y.optDouble("day"), x.optDouble("day")));
			JSONArray data = new JSONArray();
			for (JSONObject c : cs) {
				JSONObject u = find("users", "id", c.optString("uid"));
				data.put(o("cid", c.optString("cid"), "id", c.optString("aid"), "uid", c.optString("uid"),
						"username", u == null ? "" : u.optString("name"), "userimg", photo(c.optString("uid")),
						"dateline", date(c.optDouble("day"), "yyyy-MM-dd HH:mm"), "message", c.optString("message")));
			}
			return ok("data", data);
		}
		case "iphone:news favorite": {
			if (byEmail == null) return fail("3", "用户不存在");
			JSONObject a = find("articles", "aid", s(p.get("aid")));
			if (a == null) return fail("6", "文章不存在");
			JSONObject fav = favorite(byEmail, a.optString("aid"));
			if (fav == null) {
				fav = o("favid", nextId("favorites", "favid"), "uid", byEmail.optString("id"), "aid", a.optString("aid"));
				db.getJSONArray("favorites").put(fav);
			}
			return ok("msg", "收藏成功", "likedid", fav.optString("favid"));
		}
		case "iphone:news dlfavorite": {
			JSONObject fav = find("favorites", "favid", s(p.get("favid")));
			if (byEmail == null) return fail("3", "用户不存在");
			if (fav == null || !fav.optString("uid").equals(byEmail.optString("id"))) return fail("6", "收藏不存在");
			remove("favorites", fav);
			return ok("msg", "取消收藏成功");
		}
		case "iphone:my likedticket": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject f : list("favorites")) {
				JSONObject a = find("articles", "aid", f.optString("aid"));
				if (f.optString("uid").equals(uid) && a != null) items.add(0, o("favid", f.optString("favid"), "forum", articleItem(a)));
			}
			return ok("data", page(items, "favid", p, null));
		}
		case "iphone:search best": {
			String q = s(p.get("srchtxt"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject a : list("articles"))
				if (a.optString("title").contains(q) || a.optString("summary").contains(q)) items.add(articleItem(a));
			return ok("data", page(items, "aid", p, "searchid"));
		}
		case "iphone:message message": {
			Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
			for (JSONObject m : messagesOf(uid, null)) {
				last.remove(other(m, uid));
				last.put(other(m, uid), m);
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONObject> e : last.entrySet()) {
				JSONObject m = e.getValue(), u = find("users", "id", e.getKey());
				items.add(0, o("plid", m.optString("plid"), "pmid", m.optString("pmid"), "touid", e.getKey(),
						"tousername", u == null ? "" : u.optString("name"), "image", photo(e.getKey()),
						"dateline", date(m.optDouble("day"), "yyyy-MM-dd HH:mm"), "lastsummary", m.optString("message"),
						"authorid", m.optString("from")));
			}
			return ok("message", page(items, "plid", p, null));
		}
		case "iphone:message view": {
			String to = s(p.get("touid"));
			if (find("users", "id", to) == null) return fail("3", "用户不存在");
			JSONArray out = new JSONArray();
			for (JSONObject m : messagesOf(uid, to))
				out.put(o("pmid", m.optString("pmid"), "plid", m.optString("plid"), "authorid", m.optString("from"),
						"touid", m.optString("to"), "message", m.optString("message"), "image", photo(m.optString("from")),
						"dateline", date(m.optDouble("day"), "yyyy-MM-dd HH:mm")));
			return ok("messages", out);
		}
		case "iphone:message send": {
			String to = s(p.get("topmuid")), text = s(p.get("messageappend"));
			if (find("users", "id", to) == null) return fail("3", "用户不存在");
			if (text.trim().isEmpty()) return fail("6", "消息内容不能为空");
			List<JSONObject> conv = messagesOf(uid, to);
			String plid = conv.isEmpty() ? nextId("messages", "plid") : conv.get(0).optString("plid");
			String pmid = nextId("messages", "pmid");
			db.getJSONArray("messages").put(o("pmid", pmid, "plid", plid, "from", uid, "to", to, "message", text, "day", nowDay()));
			return ok("msg", "发送成功", "pmid", pmid, "plid", plid);
		}
		case "api teamlist": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			if ("all".equals(act)) {
				String gid = s(p.get("gid")), q = s(p.get("searchName"));
				for (JSONObject l : list("lessons"))
					if ((gid.isEmpty() || "null".equals(gid) || gid.equals(l.optString("gid")))
							&& ("null".equals(q) || l.optString("title").contains(q))) items.add(lessonItem(l));
			} else if ("mycollect".equals(act)) {
				if (byEmail == null) return fail("3", "用户不存在");
				for (JSONObject like : list("lessonLikes")) {
					JSONObject l = find("lessons", "id", like.optString("teamid"));
					if (l != null && like.optString("uid").equals(byEmail.optString("id"))) items.add(0, lessonItem(l));
				}
			} else return fail("404", "未知的请求");
			return ok("data", page(items, "activityid", p, "lastid"));
		}
		case "api team": {
			JSONObject l = find("lessons", "id", s(p.get("teamid")));
			if (l == null) return fail("6", "课程不存在");
			String lid = l.optString("id");
			JSONObject like = null;
			for (JSONObject k : list("lessonLikes"))
				if (byEmail != null && k.optString("uid").equals(byEmail.optString("id")) && k.optString("teamid").equals(lid)) like = k;
			if ("collect".equals(act) || "delcollect".equals(act)) {
				if (byEmail == null) return fail("3", "用户不存在");
				if ("collect".equals(act) && like == null) db.getJSONArray("lessonLikes").put(o("uid", byEmail.optString("id"), "teamid", lid));
				if ("delcollect".equals(act) && like != null) remove("lessonLikes", like);
				return ok("msg", "collect".equals(act) ? "收藏成功" : "取消收藏成功");
			}
			JSONArray teachers = new JSONArray();
			for (JSONObject t : teachersOf(l)) teachers.put(o("title", t.optString("name"), "info", t.optString("info")));
			return ok("data", o("teamid", lid, "title", l.optString("title"), "market_price", l.optString("market_price"),
					"team_price", l.optString("team_price"), "kc_begin_time", secs(l.optDouble("begin")),
					"kc_end_time", secs(l.optDouble("end")), "partner", o("title", l.optString("partner")),
					"city", o("title", l.optString("city")), "teacher", teachers, "image", url() + l.optString("pic"),
					"liked", like != null, "detail", l.optString("detail"), "url", url() + "lesson/" + lid));
		}
		case "api category":
			return ok("data", db.getJSONArray("lessonCategories"));
		case "api teacherall": {
			List<JSONObject> ts = list("teachers");
			Collections.sort(ts, (x, y) -> x.optString("letter").compareTo(y.optString("letter")));
			JSONObject data = new JSONObject();
			for (JSONObject t : ts) {
				if (data.optJSONArray(t.optString("letter")) == null) data.put(t.optString("letter"), new JSONArray());
				data.getJSONArray(t.optString("letter")).put(o("teacherid", t.optString("teacherid"),
						"name", t.optString("name"), "image", url() + t.optString("pic")));
			}
			return ok("data", data);
		}
		case "api teacher": {
			JSONObject t = find("teachers", "teacherid", s(p.get("teacherid")));
			if (t == null) return fail("6", "讲师不存在");
			JSONArray lessons = new JSONArray();
			for (JSONObject l : list("lessons"))
				if (teachersOf(l).contains(t)) lessons.put(lessonItem(l));
			return ok("data", o("teamid", t.optString("teacherid"), "title", t.optString("name"), "info", t.optString("info"),
					"detail", t.optString("detail"), "image", url() + t.optString("pic"), "activity", lessons));
		}
		case "api myorder": {
			if (byEmail == null) return fail("3", "用户不存在");
			List<JSONObject> items = new ArrayList<JSONObject>();
			boolean video = "video".equals(act);
			for (JSONObject o : list(video ? "lives" : "orders")) {
				if (!o.optString("uid").equals(byEmail.optString("id"))) continue;
				String id = o.optString("orderid");
				JSONObject l = find("lessons", "id", o.optString("teamid"));
				items.add(0, video
						? o("orderid", id, "title", o.optString("title"), "image", url() + o.optString("pic"), "state", o.optString("state"),
								"videostate", o.optString("videostate"), "videourl", url() + "live/" + id)
						: o("orderid", id, "title", orderTitle(o), "summary", l == null ? "" : l.optString("summary"),
								"state", o.optString("state"), "numbers", o.optString("numbers"), "payammount", o.optString("payammount"),
								"image", l == null ? "" : url() + l.optString("pic"), "teamid", o.optString("teamid"),
								"payurl", url() + "pay/" + id));
			}
			return ok("data", page(items, "orderid", p, "lastid"));
		}
		case "api mycoupon": {
			if (byEmail == null) return fail("3", "用户不存在");
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : list("coupons")) {
				if (!c.optString("uid").equals(byEmail.optString("id"))) continue;
				double left = c.optDouble("expire") - nowDay();
				items.add(o("id", c.optString("id"), "coupon_name", c.optString("coupon_name"),
						"expire_time", date(c.optDouble("expire"), "yyyy.MM.dd"), "consume_time", date(c.optDouble("consume"), "yyyy.MM.dd"),
						"par_value", c.optString("par_value"), "willexpire", left >= 0 && left <= 7 ? "1" : "0"));
			}
			return ok("data", page(items, "id", p, null));
		}
		case "api createorder": {
			if (byEmail == null) return fail("3", "用户不存在");
			JSONObject l = find("lessons", "id", s(p.get("teamid")));
			if (l == null) return fail("6", "课程不存在");
			String id = nextId("orders", "orderid");
			while (order(id) != null) id = String.valueOf(Long.parseLong(id) + 1);
			db.getJSONArray("orders").put(o("orderid", id, "uid", byEmail.optString("id"), "teamid", l.optString("id"),
					"numbers", "1", "payammount", l.optString("market_price"), "state", "unpay"));
			return ok("msg", url() + "pay/" + id, "orderid", id);
		}
		default:
			return fail("404", "未知的请求");
		}
	}

	private static String s(String v) { return v == null ? "" : v; }

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) obj.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return obj;
	}

	private static JSONObject ok(Object... kv) throws JSONException { return o(kv).put("error", "0"); }

	private static JSONObject fail(String code, String msg) throws JSONException { return o("error", code, "msg", msg); }

	private List<JSONObject> list(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = db.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
		return out;
	}

	private JSONObject find(String key, String field, String value) {
		for (JSONObject x : list(key)) if (x.optString(field).equals(value)) return x;
		return null;
	}

	private void remove(String key, JSONObject item) throws JSONException {
		JSONArray kept = new JSONArray();
		for (JSONObject x : list(key)) if (x != item) kept.put(x);
		db.put(key, kept);
	}

	private String nextId(String key, String field) {
		long max = 0;
		for (JSONObject x : list(key)) if (x.optString(field).matches("\\d+")) max = Math.max(max, Long.parseLong(x.optString(field)));
		return String.valueOf(max + 1);
	}

	private JSONObject userByEmail(String email) {
		for (JSONObject u : list("users")) if (u.optString("email").equalsIgnoreCase(s(email).trim())) return u;
		return null;
	}

	private String photo(String uid) { return url() + "photo/" + uid; }

	private JSONObject userJson(JSONObject u) throws JSONException {
		String id = u.optString("id");
		JSONObject r = ok("id", id, "image", photo(id), "thumbnail", photo(id));
		for (String k : new String[] { "name", "email", "sex", "birthday", "mobile", "msgcount", "msgcountsystem", "score", "money" })
			r.put(k, u.optString(k));
		return r;
	}

	private String commentCount(JSONObject a) {
		int n = 0;
		for (JSONObject c : list("comments")) if (c.optString("aid").equals(a.optString("aid"))) n++;
		return String.valueOf(n);
	}

	private JSONObject articleItem(JSONObject a) throws JSONException {
		JSONObject cats = db.optJSONObject("articleCategories");
		return o("aid", a.optString("aid"), "title", a.optString("title"), "summary", a.optString("summary"),
				"username", a.optString("username"), "from", a.optString("from"),
				"catname", cats == null ? "" : cats.optString(a.optString("catid")), "pic", url() + a.optString("pic"),
				"comment", commentCount(a));
	}

	private JSONObject favorite(JSONObject user, String aid) {
		if (user == null) return null;
		for (JSONObject f : list("favorites"))
			if (f.optString("uid").equals(user.optString("id")) && f.optString("aid").equals(aid)) return f;
		return null;
	}

	private JSONObject lessonItem(JSONObject l) throws JSONException {
		return o("activityid", l.optString("id"), "title", l.optString("title"), "join", l.optString("join"),
				"price", l.optString("price"), "thumbnail", url() + l.optString("pic"), "url", url() + "lesson/" + l.optString("id"));
	}

	private List<JSONObject> teachersOf(JSONObject lesson) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray ids = lesson.optJSONArray("teachers");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject t = find("teachers", "teacherid", ids.optString(i));
			if (t != null) out.add(t);
		}
		return out;
	}

	private JSONObject order(String orderid) {
		JSONObject o = find("orders", "orderid", orderid);
		return o != null ? o : find("lives", "orderid", orderid);
	}

	private String orderTitle(JSONObject o) {
		JSONObject l = find("lessons", "id", o.optString("teamid"));
		return o.has("title") ? o.optString("title") : l == null ? "" : l.optString("title");
	}

	/** Messages between uid and other (or all of uid's when other is null), oldest first. */
	private List<JSONObject> messagesOf(String uid, String other) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : list("messages"))
			if ((m.optString("from").equals(uid) || m.optString("to").equals(uid)) && (other == null || other(m, uid).equals(other)))
				out.add(m);
		Collections.sort(out, (x, y) -> Double.compare(x.optDouble("day"), y.optDouble("day")));
		return out;
	}

	private static String other(JSONObject m, String uid) { return m.optString("from").equals(uid) ? m.optString("to") : m.optString("from"); }

	/** 10 items a page: after the item whose idKey equals p[lastKey] if given, else page p["page"] (1-based). */
	private static JSONArray page(List<JSONObject> items, String idKey, Map<String, String> p, String lastKey) {
		String last = lastKey == null ? "" : s(p.get(lastKey));
		int from;
		if (!last.isEmpty() && !"null".equals(last)) {
			from = items.size();
			for (int i = 0; i < items.size(); i++) if (items.get(i).optString(idKey).equals(last)) from = i + 1;
		} else {
			String page = s(p.get("page"));
			from = (page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) - 1 : 0) * PAGE;
		}
		JSONArray out = new JSONArray();
		for (int i = from; i < Math.min(items.size(), from + PAGE); i++) out.put(items.get(i));
		return out;
	}

	private double nowDay() { return (System.currentTimeMillis() - startMs) / (double) DAY; }

	private String date(double day, String format) { return new SimpleDateFormat(format).format(new Date(startMs + (long) (day * DAY))); }

	private String secs(double day) { return String.valueOf((startMs + (long) (day * DAY)) / 1000); }
}
