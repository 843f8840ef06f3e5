/*
 * Stub server standing in for the app's real server (a small test replacement, not the real one).
 * It serves the JSON services, the WebView pages, the route files under /files/ and a Twitter
 * stand-in under /twitter/, all computed from a JSON data file and kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	/** Fields each service signs, in order, exactly as the request classes build the data string. */
	private static final Map<String, String[]> SIGNED = new HashMap<String, String[]>();
	static {
		String[] s = { "init", "openUDID user_id tapjoy_points lang date", "login", "openUDID login password lang date",
				"changeDevice", "openUDID user_id lang date", "searchRoutes", "search_type openUDID lang date",
				"searchRoutesLT", "search_type openUDID lang date", "routeDetail", "openUDID user_id route_id lang date",
				"buyRoute", "openUDID user_id route_id tapjoy_points lang date",
				"downloadRoute", "openUDID user_id route_id lang date", "addPoints", "openUDID points tapjoy_points lang date",
				"promotionCode", "openUDID code lang date", "proRegistration", "openUDID user_id lang date",
				"disclaimer", "openUDID lang date", "new", "openUDID confirm lang date",
				"edite", "openUDID user_id confirm lang date", "delete", "openUDID user_id confirm lang date",
				"password", "user_id lang date", "text_help", "openUDID user_id text lang date" };
		for (int i = 0; i < s.length; i += 2) {
			SIGNED.put(s[i], s[i + 1].split(" "));
		}
	}
	private static final List<String> PAGES = Arrays.asList("new", "edite", "delete", "password", "text_help");

	/** A device (by openUDID) or a registered user: both can own routes, points and PRO. */
	static class Account {
		long id;
		String name, email, password, device, master;
		boolean pro;
		int points;
		Set<Long> routes = new LinkedHashSet<Long>();
	}

	/** A failure answer with one of the server's error codes. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer mServer;
	private final JSONObject mData;
	private final File mFiles;
	private final TwitterStub mTwitter;
	private final Map<String, Account> mDevices = new HashMap<String, Account>();
	private final Map<Long, Account> mUsers = new LinkedHashMap<Long, Account>();
	private final Set<String> mUsedCoupons = new HashSet<String>();
	private final Map<String, String> mMails = new HashMap<String, String>();
	private final List<String> mFailNext = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Integer> mCalls = new HashMap<String, Integer>();

	private StubServer(int port, File dataFile) throws IOException, JSONException {
		mData = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		mFiles = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		JSONArray users = mData.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			Account a = new Account();
			a.id = u.getLong("id");
			a.name = u.getString("name");
			a.email = u.getString("email");
			a.password = u.getString("password");
			a.device = u.optString("device");
			a.pro = u.optBoolean("pro");
			a.points = u.optInt("points");
			JSONArray routes = u.optJSONArray("routes");
			for (int j = 0; routes != null && j < routes.length(); j++) {
				a.routes.add(routes.getLong(j));
			}
			mUsers.put(a.id, a);
		}
		mTwitter = new TwitterStub(mData.getJSONObject("twitter"), mFailNext);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.createContext("/twitter/", mTwitter);
	}

	public static StubServer start(int port, File dataFile) throws IOException {
		try {
			StubServer server = new StubServer(port, dataFile);
			server.mServer.start();
			return server;
		} catch (JSONException e) {
			throw new IOException("Bad data file " + dataFile + ": " + e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data/naturapps.json");
		StubServer server = start(port, data);
		System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + "/ with " + data);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Statuses posted to the Twitter stand-in. */
	public List<String> getStatuses() {
		return mTwitter.getStatuses();
	}

	/** Last mail "sent" to the address (the restore password page sends the new password). */
	public String getMail(String email) {
		return mMails.get(email);
	}

	/**
	 * Test hook: the next call of this JSON service, or of this Twitter stand-in path (such as
	 * twitter/oauth/request_token), fails with a server error (500).
	 */
	public void failNext(String api) {
		mFailNext.add(api);
	}

	/** Points the server keeps for a device (by openUDID) or a user (by id). */
	public int getPoints(String account) {
		return mDevices.containsKey(account) ? mDevices.get(account).points : mUsers.get(Long.valueOf(account)).points;
	}

	public boolean isPro(String account) {
		return mDevices.containsKey(account) ? mDevices.get(account).pro : mUsers.get(Long.valueOf(account)).pro;
	}

	/** How many times a JSON service has answered. */
	public synchronized int getCalls(String api) {
		return mCalls.containsKey(api) ? mCalls.get(api) : 0;
	}

	//+---------------------------------------------------------------+
	//|                            HTTP                               |
	//+---------------------------------------------------------------+

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> p = params(ex);
		try {
			if (path.startsWith("files/")) {
				File f = new File(mFiles, path.substring(6));
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "Not found", null);
				} else {
					String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg"
							: path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
					send(ex, 200, type, Files.readAllBytes(f.toPath()), null);
				}
			} else if (PAGES.contains(path)) {
				page(ex, path, p);
			} else if (path.equals("done")) {
				String lang = p.get("lang");
				html(ex, "password".equals(p.get("what")) ? t(lang, "Te hemos enviado un correo con tu nueva contraseña", "We have mailed you a new password")
						: t(lang, "Cuenta creada, ya puedes iniciar sesión", "Account created, you can log in now"), "");
			} else if (SIGNED.containsKey(path)) {
				JSONObject answer;
				try {
					answer = new JSONObject().put("success", 1).put("data", service(path, p));
				} catch (Fail e) {
					answer = new JSONObject().put("success", 0).put("code", e.code).put("message", e.getMessage());
				}
				synchronized (this) {
					mCalls.put(path, getCalls(path) + 1);
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString(), null);
			} else {
				send(ex, 404, "text/plain", "Not found", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"success\":0,\"code\":500,\"message\":\"" + e.toString().replace('"', '\'') + "\"}", null);
		}
	}

	/** Query and urlencoded body fields. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static void send(HttpExchange ex, int status, String type, Object body, String location) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		if (location != null) {
			ex.getResponseHeaders().set("Location", location);
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void html(HttpExchange ex, String title, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>", null);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Security code of the fields the service signs. */
	static String code(String api, Map<String, String> p) {
		StringBuilder data = new StringBuilder();
		for (String field : SIGNED.get(api)) {
			data.append(p.get(field) == null ? "" : p.get(field));
		}
		return sha1(data.toString());
	}

	private static String t(String lang, String es, String en) {
		return "en".equals(lang) ? en : es;
	}

	private static String text(JSONObject texts, String lang) {
		return texts.optString(lang, texts.optString("es"));
	}

	private String url(String file) {
		return file.isEmpty() || file.contains("://") ? file : "http://127.0.0.1:" + getPort() + "/files/" + file;
	}

	//+---------------------------------------------------------------+
	//|                        JSON SERVICES                          |
	//+---------------------------------------------------------------+

	private JSONObject service(String api, Map<String, String> p) throws JSONException {
		if (mFailNext.remove(api)) {
			throw new Fail(500, "Server error");
		}
		if (!code(api, p).equals(p.get("security_code"))) {
			throw new Fail(100, "Wrong security code");
		}
		String udid = p.get("openUDID"), lang = p.get("lang");
		if (udid == null || udid.isEmpty()) {
			throw new Fail(101, "Wrong openUDID");
		}
		Account device = mDevices.get(udid);
		if (device == null) {
			device = new Account();
			device.device = udid;
			device.master = sha1("master" + udid).substring(0, 16);
			mDevices.put(udid, device);
		}
		Account user = null;
		String userID = p.get("user_id");
		if (userID != null && !userID.isEmpty()) {
			user = mUsers.get(Long.parseLong(userID));
			if (user == null) {
				throw new Fail(102, "Wrong user");
			}
			if (!api.equals("changeDevice") && !udid.equals(user.device)) {
				throw new Fail(113, "The device does not belong to the user");
			}
		}
		Account account = user != null ? user : device;
		boolean pro = device.pro || (user != null && user.pro);
		JSONObject d = new JSONObject();
		switch (api) {
		case "init":
			JSONArray owned = new JSONArray();
			for (long id : account.routes) {
				owned.put(new JSONObject().put("id", id).put("timestamp", route(String.valueOf(id), 109).getLong("timestamp")));
			}
			d.put("master_id", device.master).put("is_pro", pro ? 1 : 0).put("routes", owned);
			break;
		case "login":
			Account login = byEmail(p.get("login"));
			if (login == null) {
				throw new Fail(106, "Wrong user name");
			}
			if (!login.password.equalsIgnoreCase(p.get("password"))) {
				throw new Fail(107, "Wrong password");
			}
			d.put("master_id", device.master).put("user_id", login.id).put("user_name", login.name);
			if (login.device != null && !login.device.isEmpty() && !login.device.equals(udid)) {
				d.put("changeDevice", 1);
			} else {
				login.device = udid;
				d.put("changeDevice", 0).put("is_pro", login.pro || device.pro ? 1 : 0).put("routes", new JSONArray(login.routes));
			}
			break;
		case "changeDevice":
			if (user != null) {
				user.device = udid;
			}
			break;
		case "searchRoutes":
		case "searchRoutesLT":
			JSONArray found = new JSONArray();
			for (JSONObject r : search(p)) {
				found.put(routeJson(r, lang, api.equals("searchRoutesLT") ? 0 : 1));
			}
			d.put("routes", found);
			break;
		case "routeDetail":
			d.put("route", routeJson(route(p.get("route_id"), 122), lang, 1));
			break;
		case "buyRoute":
		case "downloadRoute":
			JSONObject r = route(p.get("route_id"), 109);
			long id = r.getLong("id");
			if (!account.routes.contains(id)) {
				if (api.equals("downloadRoute")) {
					throw new Fail(109, "Route not bought");
				}
				if (!pro && Integer.parseInt(p.get("tapjoy_points")) < r.optInt("price")) {
					throw new Fail(109, "Not enough points");
				}
				account.routes.add(id);
				account.points = Integer.parseInt(p.get("tapjoy_points")) - (pro ? 0 : r.optInt("price"));
			}
			d.put("route", routeJson(r, lang, 2));
			break;
		case "addPoints":
			// The app reports its new total after an award (a coupon's points are already counted)
			account.points = Integer.parseInt(p.get("tapjoy_points"));
			d.put("points", account.points);
			break;
		case "promotionCode":
			int points = -1;
			JSONArray coupons = mData.getJSONArray("coupons");
			for (int i = 0; i < coupons.length(); i++) {
				if (coupons.getJSONObject(i).getString("code").equals(p.get("code"))) {
					points = coupons.getJSONObject(i).getInt("points");
				}
			}
			if (points < 0 || !mUsedCoupons.add(p.get("code"))) {
				throw new Fail(111, "Code not available");
			}
			account.points += points;
			d.put("points", points);
			break;
		case "proRegistration":
			account.pro = true;
			d.put("is_pro", 1);
			break;
		case "disclaimer":
			d.put("disclaimer", text(mData.getJSONObject("disclaimer"), lang));
			break;
		}
		return d;
	}

	private JSONObject route(String id, int failCode) throws JSONException {
		JSONArray routes = mData.getJSONArray("routes");
		for (int i = 0; i < routes.length(); i++) {
			if (String.valueOf(routes.getJSONObject(i).getLong("id")).equals(id)) {
				return routes.getJSONObject(i);
			}
		}
		throw new Fail(failCode, "Wrong route " + id);
	}

	private static double number(String value) {
		try {
			// The app sends Double.MIN_NORMAL (or nothing) when it has no location
			double v = value == null || value.isEmpty() ? Double.NaN : Double.parseDouble(value);
			return Math.abs(v) <= Double.MIN_NORMAL ? Double.NaN : v;
		} catch (NumberFormatException e) {
			throw new Fail(117, "Wrong geolocation");
		}
	}

	private static double km(JSONObject point, double lat, double lon) throws JSONException {
		double dLat = Math.toRadians(point.getDouble("lat") - lat), dLon = Math.toRadians(point.getDouble("long") - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(point.getDouble("lat"))) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** Comma list filter ("" = any), checked against the allowed pattern. */
	private static boolean in(String list, String allowed, int code, int value) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		if (!list.matches(allowed + "(," + allowed + ")*")) {
			throw new Fail(code, "Wrong filter " + list);
		}
		return Arrays.asList(list.split(",")).contains(String.valueOf(value));
	}

	/** Routes for search_type 1 (keys), 2 (within 100 km of the point, or all) and 3 (advanced filters). */
	private List<JSONObject> search(Map<String, String> p) throws JSONException {
		String type = p.get("search_type"), keys = p.get("keys") == null ? "" : plain(p.get("keys")).trim();
		final double lat = number(p.get("latitude")), lon = number(p.get("longitude"));
		if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
			throw new Fail(115, "Wrong search type");
		}
		if (type.equals("1") && keys.isEmpty()) {
			throw new Fail(116, "Wrong search text");
		}
		for (String flag : new String[] { "affinityFamily", "affinityCycletourist" }) {
			if (p.get(flag) != null && !p.get(flag).matches("1?")) {
				throw new Fail(121, "Wrong affinity");
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray routes = mData.getJSONArray("routes");
		for (int i = 0; i < routes.length(); i++) {
			JSONObject r = routes.getJSONObject(i);
			boolean ok = true;
			if (type.equals("1")) {
				StringBuilder all = new StringBuilder();
				for (Iterator<String> it = r.getJSONObject("lang").keys(); it.hasNext();) {
					JSONObject info = r.getJSONObject("lang").getJSONObject(it.next());
					for (String key : new String[] { "name", "description", "province", "municipality" }) {
						all.append(' ').append(info.optString(key));
					}
				}
				for (String word : keys.split("\\s+")) {
					ok &= plain(all.toString()).contains(word);
				}
			} else if (type.equals("2")) {
				ok = Double.isNaN(lat) || Double.isNaN(lon) || km(r.getJSONObject("start_point"), lat, lon) <= 100;
			} else {
				double distance = Double.parseDouble(r.getString("distance"));
				JSONObject affinity = r.getJSONObject("affinity");
				ok = in(p.get("difficulty"), "[1-4]", 118, r.getInt("difficulty"))
						& in(p.get("proximity"), "[1-3]", 119, distance < 5 ? 1 : distance <= 15 ? 2 : 3)
						& in(p.get("type"), "[1-3]", 120, r.getInt("type"))
						& (!"1".equals(p.get("affinityFamily")) || affinity.getInt("affinityFamily") == 1)
						& (!"1".equals(p.get("affinityCycletourist")) || affinity.getInt("affinityCycletourist") == 1);
			}
			if (ok) {
				found.add(r);
			}
		}
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					try {
						return Double.compare(km(a.getJSONObject("start_point"), lat, lon), km(b.getJSONObject("start_point"), lat, lon));
					} catch (JSONException e) {
						return 0;
					}
				}
			});
		}
		return found;
	}

	private static JSONObject information(JSONObject langs, String lang) throws JSONException {
		JSONObject texts = langs.optJSONObject(lang);
		return new JSONObject().put("id", lang).put("information", texts != null ? texts : langs.getJSONObject("es"));
	}

	private JSONObject image(JSONObject image) throws JSONException {
		return new JSONObject().put("url", url(image.getString("url"))).put("author", image.getString("author"));
	}

	/** Route answer: mode 0 searchRoutesLT (one image object), 1 searchRoutes/routeDetail, 2 buy/download (all languages, POIs, map). */
	private JSONObject routeJson(JSONObject r, String lang, int mode) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "id", "timestamp", "price", "type", "difficulty", "duration", "rise_rate", "drop_rate",
				"likes", "affinity", "start_point", "end_point" }) {
			o.put(key, r.get(key));
		}
		o.put("distance", r.getString("distance")).put("geoposition", r.get("start_point")).put("profile", url(r.getString("profile")));
		if (r.has("promoted")) {
			JSONObject promoted = r.getJSONObject("promoted");
			o.put("promoted", new JSONObject().put("image", url(promoted.getString("image"))).put("link", promoted.getString("link")));
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < r.getJSONArray("images").length(); i++) {
			images.put(image(r.getJSONArray("images").getJSONObject(i)));
		}
		o.put("images", mode == 0 ? images.getJSONObject(0) : images);
		JSONObject langs = r.getJSONObject("lang");
		if (mode < 2) {
			return o.put("lang", information(langs, lang));
		}
		JSONArray all = new JSONArray();
		for (Iterator<String> it = langs.keys(); it.hasNext();) {
			all.put(information(langs, it.next()));
		}
		if (!langs.has(lang)) {
			all.put(information(langs, lang));
		}
		JSONArray pois = new JSONArray();
		for (int i = 0; i < r.getJSONArray("pois").length(); i++) {
			JSONObject poi = r.getJSONArray("pois").getJSONObject(i), poiLangs = poi.getJSONObject("lang");
			JSONArray texts = new JSONArray();
			for (Iterator<String> it = poiLangs.keys(); it.hasNext();) {
				String id = it.next();
				JSONObject l = poiLangs.getJSONObject(id);
				texts.put(new JSONObject().put("id", id).put("name", l.getString("name")).put("description", l.getString("description"))
						.put("audio", url(l.optString("audio"))).put("video", url(l.optString("video"))));
			}
			pois.put(new JSONObject().put("id", poi.getLong("id")).put("lang", texts).put("geoposition", poi.get("geoposition"))
					.put("image", image(poi.getJSONObject("image"))));
		}
		return o.put("lang", all).put("pois", pois).put("map", url(r.getString("map")));
	}

	//+---------------------------------------------------------------+
	//|                            PAGES                              |
	//+---------------------------------------------------------------+

	/** Form posting back to the same page with confirm set, signed like the app signs the page. */
	private static String form(String api, Map<String, String> p, String confirm, String fields, String button) {
		Map<String, String> hidden = new LinkedHashMap<String, String>();
		for (String key : new String[] { "openUDID", "master_id", "user_id", "lang", "date" }) {
			if (p.get(key) != null) {
				hidden.put(key, p.get(key));
			}
		}
		hidden.put("confirm", confirm);
		hidden.put("security_code", code(api, hidden));
		StringBuilder s = new StringBuilder("<form method=\"post\" action=\"" + api + "\">");
		for (Map.Entry<String, String> e : hidden.entrySet()) {
			s.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(esc(e.getValue())).append("\">");
		}
		return s + fields + "<input type=\"submit\" value=\"" + esc(button) + "\"></form>";
	}

	private static String input(String name, String label, String type, String value) {
		return "<p>" + esc(label) + "<br><input type=\"" + type + "\" name=\"" + name + "\" value=\"" + esc(value) + "\"></p>";
	}

	private Account byEmail(String email) {
		for (Account a : mUsers.values()) {
			if (a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	private void page(HttpExchange ex, String api, Map<String, String> p) throws IOException, JSONException {
		String lang = p.get("lang"), name = p.get("name"), email = p.get("email"), password = p.get("password");
		if (!code(api, p).equals(p.get("security_code"))) {
			html(ex, "Error 100", t(lang, "Código de seguridad incorrecto", "Wrong security code"));
			return;
		}
		boolean confirmed = "1".equals(p.get("confirm"));
		String userID = p.get("user_id");
		Account user = userID == null || userID.isEmpty() ? null : mUsers.get(Long.parseLong(userID));
		String error = "";
		if (api.equals("text_help")) {
			JSONObject texts = mData.getJSONObject("texts").optJSONObject(p.get("text"));
			String[] titles = { t(lang, "Aviso legal", "Legal notice"), t(lang, "Ayuda", "Help"), t(lang, "Ventajas del registro", "Why register") };
			if (texts == null) {
				html(ex, "Error", t(lang, "Texto no encontrado", "Text not found"));
			} else {
				html(ex, titles[Integer.parseInt(p.get("text")) - 1], "<p>" + esc(text(texts, lang)) + "</p>");
			}
		} else if (api.equals("delete")) {
			if (user == null || "2".equals(p.get("confirm"))) {
				send(ex, 302, "text/plain", "", "naturapps://unregister/no");
			} else if (confirmed) {
				mUsers.remove(user.id);
				send(ex, 302, "text/plain", "", "naturapps://unregister/yes");
			} else {
				html(ex, t(lang, "Borrar cuenta", "Delete account"), "<p>" + esc(t(lang, "¿Seguro que quieres borrar la cuenta de ", "Do you really want to delete the account of ") + user.email) + "?</p>"
						+ form(api, p, "1", "", t(lang, "Sí, borrar", "Yes, delete")) + form(api, p, "2", "", t(lang, "No", "No")));
			}
		} else if (api.equals("password")) {
			Account found = byEmail(email);
			if (confirmed && found != null) {
				String fresh = String.valueOf(100000 + new Random().nextInt(900000));
				found.password = sha1(fresh);
				mMails.put(found.email, fresh);
				send(ex, 302, "text/plain", "", "done?what=password&lang=" + lang);
				return;
			}
			html(ex, t(lang, "Recuperar contraseña", "Restore password"), (confirmed ? "<p>" + t(lang, "No hay ninguna cuenta con ese email", "There is no account with that email") + "</p>" : "")
					+ form(api, p, "1", input("email", "Email", "email", email), t(lang, "Enviar", "Send")));
		} else {
			// new and edite: name, email and password; edite keeps the password when it is left empty
			Account other = byEmail(email);
			if (confirmed) {
				if (api.equals("edite") && user == null) {
					error = t(lang, "Usuario incorrecto", "Wrong user");
				} else if (name == null || name.trim().isEmpty() || email == null || !email.contains("@")
						|| (api.equals("new") && (password == null || password.isEmpty()))) {
					error = t(lang, "Rellena todos los campos", "Fill in all the fields");
				} else if (other != null && other != user) {
					error = t(lang, "Ese email ya está registrado", "That email is already registered");
				} else {
					if (api.equals("new")) {
						user = new Account();
						user.id = mUsers.isEmpty() ? 1 : Collections.max(mUsers.keySet()) + 1;
						user.device = p.get("openUDID");
						mUsers.put(user.id, user);
					}
					user.name = name.trim();
					user.email = email.trim();
					if (password != null && !password.isEmpty()) {
						user.password = sha1(password);
					}
					send(ex, 302, "text/plain", "", api.equals("new") ? "done?what=new&lang=" + lang : "naturapps://modifyusername/");
					return;
				}
			}
			if (!confirmed && user != null) {
				name = user.name;
				email = user.email;
			}
			html(ex, api.equals("new") ? t(lang, "Crear cuenta", "Create account") : t(lang, "Editar datos", "Edit your data"),
					(error.isEmpty() ? "" : "<p>" + esc(error) + "</p>") + form(api, p, "1", input("name", t(lang, "Nombre", "Name"), "text", name)
							+ input("email", "Email", "email", email) + input("password", t(lang, "Contraseña", "Password"), "password", ""),
							t(lang, "Guardar", "Save")));
		}
	}
}
