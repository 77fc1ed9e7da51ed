// Stands in for the third platforms' ("Facebook" and "VK" in the config) OAuth and graph endpoints:
// the OAuth dialog that issues access tokens to third-party users, and the feed and app-request posts
// that need such a token.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class ThirdPlatformEndpoints {

	/** Feed posts received, oldest first: id, user, message, name, caption, description, picture. */
	public static final List<JSONObject> FEED = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** App requests (invites) received, oldest first: id, user, title, message. */
	public static final List<JSONObject> APP_REQUESTS = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** access token → third-party user id */
	private static final Map<String, String> TOKENS = Collections.synchronizedMap(new HashMap<String, String>());

	private static final AtomicInteger USER_SEQ = new AtomicInteger(1000);
	private static final AtomicInteger OBJECT_SEQ = new AtomicInteger(1);

	private ThirdPlatformEndpoints() {
	}

	static void register(StubServer server) {
		for (String platform : new String[] { "/tp/facebook", "/tp/vk" }) {
			server.route(platform + "/oauth", ThirdPlatformEndpoints::oauth);
			server.route(platform + "/feed", ThirdPlatformEndpoints::feed);
			server.route(platform + "/apprequests", ThirdPlatformEndpoints::appRequests);
		}
	}

	/** The third-party user id the access token was issued for, null if none. */
	public static String userOfToken(String accessToken) {
		return accessToken == null ? null : TOKENS.get(accessToken);
	}

	/**
	 * The OAuth dialog, taken as accepted at once: issues a token for the user named by login_hint,
	 * or for a new user, and redirects to redirect_uri (default fbconnect://success) with it.
	 */
	private static void oauth(StubServer.Call call) throws Exception {
		String user = call.param("login_hint");
		if (user == null || user.isEmpty()) {
			user = "tp" + USER_SEQ.incrementAndGet();
		}
		String token = StubServer.newToken();
		TOKENS.put(token, user);
		String redirect = call.param("redirect_uri");
		if (redirect == null || redirect.isEmpty()) {
			redirect = "fbconnect://success";
		}
		call.redirect(redirect + "#access_token=" + token + "&expires_in=3600");
	}

	private static void feed(StubServer.Call call) throws Exception {
		post(call, FEED, "message", "name", "caption", "description", "picture");
	}

	private static void appRequests(StubServer.Call call) throws Exception {
		post(call, APP_REQUESTS, "title", "message");
	}

	/** Records the post of the token's user and answers {"id"}, or a graph error for a bad token. */
	private static void post(StubServer.Call call, List<JSONObject> into, String... fields) throws Exception {
		String user = userOfToken(call.param("access_token"));
		if (user == null) {
			call.replyJson(new JSONObject().put("error", new JSONObject()
					.put("message", "Invalid OAuth access token.")
					.put("type", "OAuthException")
					.put("code", 190)));
			return;
		}
		String id = user + "_" + OBJECT_SEQ.getAndIncrement();
		JSONObject record = new JSONObject().put("id", id).put("user", user);
		for (String field : fields) {
			record.put(field, call.param(field));
		}
		into.add(record);
		call.replyJson(new JSONObject().put("id", id));
	}

}
