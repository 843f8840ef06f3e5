/*
 * Twitter stand-in of the stub server standing in for the app's real server (not the real Twitter
 * API): the OAuth 1.0a token exchange under /twitter/oauth/ and the REST 1.1 calls the app makes
 * (verify_credentials, users/show, statuses/update) under /twitter/1.1/. Signatures are not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class TwitterStub implements HttpHandler {

	/** The single account: id, name, screen_name. */
	private final JSONObject mAccount;
	private final List<String> mStatuses = Collections.synchronizedList(new ArrayList<String>());
	/** Request token -> callback given when it was asked for. */
	private final Map<String, String> mCallbacks = new HashMap<String, String>();
	private final Date mCreated = new Date();
	/** The server's failNext list. */
	private final List<String> mFailNext;
	private int mCount;

	TwitterStub(JSONObject account, List<String> failNext) {
		mAccount = account;
		mFailNext = failNext;
	}

	List<String> getStatuses() {
		return mStatuses;
	}

	private static String date(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	private JSONObject user() throws JSONException {
		long id = mAccount.getLong("id");
		// Followers, friends, location and description are always empty or zero and lang is always
		// "es", whereas real Twitter returns the account's actual profile and counts.
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", mAccount.getString("name"))
				.put("screen_name", mAccount.getString("screen_name")).put("location", "").put("description", "")
				.put("protected", false).put("verified", false).put("followers_count", 0).put("friends_count", 0)
				.put("statuses_count", mStatuses.size()).put("created_at", date(mCreated)).put("lang", "es")
				.put("profile_image_url", "").put("profile_image_url_https", "");
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/twitter/".length());
		Map<String, String> p = StubServer.params(ex);
		// OAuth parameters of the Authorization header: OAuth oauth_token="...", oauth_verifier="..."
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String pair : auth.substring(6).split(",")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2) {
					p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
				}
			}
		}
		String token = p.get("oauth_token");
		if (mFailNext.remove("twitter/" + path)) {
			send(ex, 500, "Server error");
			return;
		}
		try {
			synchronized (this) {
				if (path.equals("oauth/request_token")) {
					token = "request-" + (++mCount);
					mCallbacks.put(token, p.containsKey("oauth_callback") ? p.get("oauth_callback") : "oob");
					send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true");
				} else if (path.equals("oauth/authorize") || path.equals("oauth/authenticate")) {
					String callback = mCallbacks.get(token);
					if (callback == null) {
						send(ex, 401, "Unknown request token");
						return;
					}
					String back = callback + (callback.contains("?") ? "&" : "?");
					StubServer.html(ex, "Autorizar aplicación", "<p>@" + StubServer.esc(mAccount.getString("screen_name")) + "</p>"
							+ "<p><a id=\"allow\" href=\"" + StubServer.esc(back + "oauth_token=" + URLEncoder.encode(token, "UTF-8") + "&oauth_verifier=verifier-" + token)
							+ "\">Autorizar</a></p><p><a id=\"deny\" href=\"" + StubServer.esc(back + "denied=" + URLEncoder.encode(token, "UTF-8")) + "\">Cancelar</a></p>");
				} else if (path.equals("oauth/access_token")) {
					if (!mCallbacks.containsKey(token) || !("verifier-" + token).equals(p.get("oauth_verifier"))) {
						send(ex, 401, "Invalid request token or verifier");
						return;
					}
					mCallbacks.remove(token);
					send(ex, 200, "oauth_token=" + mAccount.getLong("id") + "-access-" + (++mCount) + "&oauth_token_secret=access-secret-" + mCount
							+ "&user_id=" + mAccount.getLong("id") + "&screen_name=" + mAccount.getString("screen_name"));
				} else if (token == null || !path.startsWith("1.1/")) {
					send(ex, token == null ? 401 : 404, "{\"errors\":[{\"code\":" + (token == null ? 215 : 34) + ",\"message\":\"Sorry\"}]}");
				} else if (path.equals("1.1/account/verify_credentials.json")) {
					send(ex, 200, user().toString());
				} else if (path.equals("1.1/users/show.json")) {
					// Only the one stub account is ever found; any other screen_name or user_id
					// gets 404 code 50, where real Twitter would return that user.
					boolean me = mAccount.getString("screen_name").equalsIgnoreCase(p.get("screen_name")) || String.valueOf(mAccount.getLong("id")).equals(p.get("user_id"));
					send(ex, me ? 200 : 404, me ? user().toString() : "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
				} else if (path.equals("1.1/statuses/update.json") && p.get("status") != null) {
					// Repeated identical statuses are all accepted here, while real Twitter
					// rejects a duplicate status with error 187.
					mStatuses.add(p.get("status"));
					// Ids count up from 1000001 rather than being Twitter's large time-based ids.
					long id = 1000000L + mStatuses.size();
					send(ex, 200, new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", p.get("status"))
							.put("created_at", date(new Date())).put("source", "stub").put("truncated", false)
							.put("favorited", false).put("retweeted", false).put("retweet_count", 0).put("user", user()).toString());
				} else {
					send(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
				}
			}
		} catch (JSONException e) {
			send(ex, 500, e.toString());
		}
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		StubServer.send(ex, status, body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", body, null);
	}
}
