/*
 * Stand-in for the platform's game SDK server (/gamesdk-server: user center, orders, version check,
 * update download) and its statistics and BI agent (/bi-agent). Accounts, tokens and orders live in
 * memory and every answer is computed from them.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServerEndpoints {

	/** Tests raise it to make the version check answer a newer version. */
	public static volatile int latestVersionCode = 1;

	/** The config's bi_secret (src/main/assets/tellano_config.xml). */
	static final String BI_SECRET = "5dfb118f581abbe8";

	static final String SDK = "/gamesdk-server";

	static final String BI = "/bi-agent";

	static final String DOWNLOAD_PATH = SDK + "/download/update.apk";

	private static final String NORMAL = "rayjoy";

	private static final String GUEST = "rayjoy_guest";

	private static final String TP_USER = "rayjoy_tp";

	private static final class Account {
		final String userId;
		String username;
		String password;
		String displayName;
		String userType;
		String email;
		/** Set when the account was created by a third-party login. */
		String tpName;
		String tpUid;
		final Set<String> tokens = new HashSet<String>();
		final Map<String, String> bindings = new LinkedHashMap<String, String>();

		Account(String userId) {
			this.userId = userId;
		}
	}

	private static final Map<String, Account> accountsById = new HashMap<String, Account>();
	private static final Map<String, Account> accountsByName = new HashMap<String, Account>();
	/** "tpName/tpUid" -> game account. */
	private static final Map<String, Account> accountsByTpUser = new HashMap<String, Account>();
	private static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private static final List<JSONObject> received = new ArrayList<JSONObject>();
	private static int lastUserId = 100000;
	private static int lastOrderId = 20000000;

	private GameServerEndpoints() {
	}

	static void register(StubServer server) {
		server.route(SDK + "/api/usercenter/login", call -> login(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/register", call -> register(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/password_reset", call -> passwordReset(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/login_with_token", call -> loginWithToken(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/logintp", call -> loginTp(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/fastlogin", call -> fastLogin(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/guest_upgrade", call -> guestUpgrade(call, call.sdkParams()));
		server.route(SDK + "/api/usercenter/bind_email", call -> bindEmail(call, call.sdkParams()));
		server.route(SDK + "/api/pay/create_order", call -> createOrder(call, call.sdkParams()));
		server.route(SDK + "/api/pay/update_order", call -> updateOrder(call, call.sdkParams()));
		server.route(SDK + "/api/app/check_version", call -> checkVersion(call, call.sdkParams()));
		server.route(DOWNLOAD_PATH, call -> call.replyBytes("application/vnd.android.package-archive", updatePackage()));
		for (String path : new String[] { BI + "/api/pingback/set_game_info", BI + "/api/pingback/action" }) {
			server.route(path, call -> {
				record(call.path(), call.sdkParams());
				call.reply(0, new JSONObject());
			});
		}
		for (String path : new String[] { BI + "/v1/user/tutorial", BI + "/v1/user/heartbeat" }) {
			server.route(path, GameServerEndpoints::bi);
		}
	}

	/** True if that game user holds that login token. */
	public static synchronized boolean checkLoginToken(String userId, String token) {
		Account account = userId == null ? null : accountsById.get(userId);
		return account != null && token != null && account.tokens.contains(token);
	}

	/** The game user bound to that third-party user, null if none. */
	public static synchronized String boundUser(String tpName, String tpUid) {
		Account account = accountsByTpUser.get(tpName + "/" + tpUid);
		return account == null ? null : account.userId;
	}

	/** The params the statistics paths (pingback, BI agent) received at path, oldest first. */
	public static synchronized List<JSONObject> received(String path) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject record : received) {
			if (record.optString("path").equals(path)) {
				list.add(record.optJSONObject("params"));
			}
		}
		return list;
	}

	/** The order as stored (order_id, user_id, product_id, ..., status), null if unknown. */
	public static synchronized JSONObject order(String orderId) throws JSONException {
		JSONObject order = orders.get(orderId);
		return order == null ? null : new JSONObject(order.toString());
	}

	/** The bytes served at DOWNLOAD_PATH. */
	public static byte[] updatePackage() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 256; i++) {
			sb.append("update package line ").append(i).append('\n');
		}
		// The update download is 256 generated text lines served under the APK content type, not
		// an installable package as a real update would be.
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static synchronized void record(String path, JSONObject params) throws JSONException {
		received.add(new JSONObject().put("path", path).put("params", params));
	}

	/** A param, or null when absent or JSON null. */
	private static String str(JSONObject params, String name) {
		return params.isNull(name) ? null : params.optString(name);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Account newAccount(String type) {
		Account account = new Account(String.valueOf(++lastUserId));
		account.userType = type;
		accountsById.put(account.userId, account);
		return account;
	}

	/** The login answer: user_id, display_name, login_token, user_type, binding_arr, extra_data. */
	private static JSONObject userData(Account account, String token) throws JSONException {
		JSONArray bindings = new JSONArray();
		for (Map.Entry<String, String> binding : account.bindings.entrySet()) {
			bindings.put(new JSONObject().put("tp_name", binding.getKey()).put("tp_uid", binding.getValue()));
		}
		JSONObject data = new JSONObject()
				.put("user_id", account.userId)
				.put("display_name", account.displayName)
				.put("login_token", token)
				.put("user_type", account.userType)
				.put("binding_arr", bindings);
		if (account.tpName != null) {
			data.put("extra_data", new JSONObject().put("tp_name", account.tpName).put("tp_uid", account.tpUid));
		}
		return data;
	}

	private static String issueToken(Account account) {
		String token = StubServer.newToken();
		account.tokens.add(token);
		return token;
	}

	private static Account accountOfEmail(String email) {
		for (Account account : accountsById.values()) {
			if (email.equalsIgnoreCase(account.email)) {
				return account;
			}
		}
		return null;
	}

	/** username, password (md5). */
	private static synchronized void login(StubServer.Call call, JSONObject p) throws Exception {
		Account account = accountsByName.get(str(p, "username"));
		if (account == null || !account.password.equals(str(p, "password"))) {
			call.reply(-104, null);
			return;
		}
		call.reply(0, userData(account, issueToken(account)));
	}

	/** username, password (plain), email (optional). */
	private static synchronized void register(StubServer.Call call, JSONObject p) throws Exception {
		String username = str(p, "username");
		String password = str(p, "password");
		String email = str(p, "email");
		if (empty(username) || empty(password)) {
			call.reply(-5, null);
			return;
		}
		if (accountsByName.containsKey(username)) {
			call.reply(-107, null);
			return;
		}
		if (!empty(email) && accountOfEmail(email) != null) {
			call.reply(-117, null);
			return;
		}
		Account account = newAccount(NORMAL);
		account.username = username;
		account.password = StubServer.md5(password);
		account.displayName = username;
		account.email = empty(email) ? null : email;
		accountsByName.put(username, account);
		call.reply(0, new JSONObject().put("user_id", account.userId).put("username", username));
	}

	/** email: the reset mail goes to the account registered with it. */
	private static synchronized void passwordReset(StubServer.Call call, JSONObject p) throws Exception {
		String email = str(p, "email");
		if (empty(email) || accountOfEmail(email) == null) {
			call.reply(-118, null);
			return;
		}
		// No reset mail is sent by this stub; it only checks that an account has the address and
		// echoes it back.
		call.reply(0, new JSONObject().put("email", email));
	}

	/** user_id, login_token. */
	private static synchronized void loginWithToken(StubServer.Call call, JSONObject p) throws Exception {
		String userId = str(p, "user_id");
		String token = str(p, "login_token");
		if (!checkLoginToken(userId, token)) {
			call.reply(-16, null);
			return;
		}
		call.reply(0, userData(accountsById.get(userId), token));
	}

	/**
	 * tp_name, access_token, extra_data; with user_id and login_token: bind the third-party user to
	 * that game user (a guest becomes a third-party account), else log in the game user bound to it (created on first login).
	 */
	private static synchronized void loginTp(StubServer.Call call, JSONObject p) throws Exception {
		String tpName = str(p, "tp_name");
		String tpUid = ThirdPlatformEndpoints.userOfToken(str(p, "access_token"));
		if (empty(tpName) || tpUid == null) {
			call.reply(-28001, null);
			return;
		}
		String key = tpName + "/" + tpUid;
		Account bound = accountsByTpUser.get(key);
		String userId = str(p, "user_id");
		Account account;
		String token;
		if (p.has("user_id") || p.has("login_token")) {
			token = str(p, "login_token");
			if (!checkLoginToken(userId, token)) {
				call.reply(-16, null);
				return;
			}
			account = accountsById.get(userId);
			if (bound != null && bound != account) {
				call.reply(-28003, null);
				return;
			}
			if (GUEST.equals(account.userType)) {
				account.userType = TP_USER;
			}
		} else if (bound != null) {
			account = bound;
			token = issueToken(account);
		} else {
			account = newAccount(TP_USER);
			account.displayName = tpName + "_" + tpUid;
			account.tpName = tpName;
			account.tpUid = tpUid;
			token = issueToken(account);
		}
		String oldUid = account.bindings.put(tpName, tpUid);
		if (oldUid != null) {
			accountsByTpUser.remove(tpName + "/" + oldUid);
		}
		accountsByTpUser.put(key, account);
		JSONObject data = userData(account, token);
		data.put("extra_data", new JSONObject().put("tp_name", tpName).put("tp_uid", tpUid));
		call.reply(0, data);
	}

	/** A fresh guest account: username, password, user_id, display_name, login_token, user_type. */
	private static synchronized void fastLogin(StubServer.Call call, JSONObject p) throws Exception {
		Account account = newAccount(GUEST);
		account.username = "guest" + account.userId;
		String password = StubServer.newToken().substring(0, 8);
		account.password = StubServer.md5(password);
		account.displayName = account.username;
		accountsByName.put(account.username, account);
		JSONObject data = userData(account, issueToken(account));
		data.put("username", account.username).put("password", password);
		call.reply(0, data);
	}

	/** username, password (plain), email (optional), user_id, login_token of the guest. */
	private static synchronized void guestUpgrade(StubServer.Call call, JSONObject p) throws Exception {
		String userId = str(p, "user_id");
		String token = str(p, "login_token");
		String username = str(p, "username");
		String password = str(p, "password");
		String email = str(p, "email");
		if (!checkLoginToken(userId, token)) {
			call.reply(-16, null);
			return;
		}
		Account account = accountsById.get(userId);
		if (!GUEST.equals(account.userType)) {
			call.reply(-8001, null);
			return;
		}
		if (empty(username) || empty(password)) {
			call.reply(-5, null);
			return;
		}
		Account named = accountsByName.get(username);
		if (named != null && named != account) {
			call.reply(-107, null);
			return;
		}
		if (!empty(email) && accountOfEmail(email) != null) {
			call.reply(-117, null);
			return;
		}
		accountsByName.remove(account.username);
		account.username = username;
		account.password = StubServer.md5(password);
		account.displayName = username;
		account.userType = NORMAL;
		if (!empty(email)) {
			account.email = email;
		}
		accountsByName.put(username, account);
		call.reply(0, userData(account, token));
	}

	/** username, password (md5), email. */
	private static synchronized void bindEmail(StubServer.Call call, JSONObject p) throws Exception {
		Account account = accountsByName.get(str(p, "username"));
		String email = str(p, "email");
		if (account == null || !account.password.equals(str(p, "password"))) {
			call.reply(-104, null);
			return;
		}
		if (empty(email)) {
			call.reply(-5, null);
			return;
		}
		if (account.email != null) {
			call.reply(-120, null);
			return;
		}
		if (accountOfEmail(email) != null) {
			call.reply(-117, null);
			return;
		}
		account.email = email;
		call.reply(0, new JSONObject().put("email", email));
	}

	/** product_id, product_name, price, extra, pay_type, user_id, login_token. */
	private static synchronized void createOrder(StubServer.Call call, JSONObject p) throws Exception {
		String userId = str(p, "user_id");
		if (!checkLoginToken(userId, str(p, "login_token"))) {
			call.reply(-16, null);
			return;
		}
		if (empty(str(p, "product_id"))) {
			call.reply(-5, null);
			return;
		}
		String orderId = String.valueOf(++lastOrderId);
		JSONObject order = new JSONObject()
				.put("order_id", orderId)
				.put("user_id", userId)
				.put("product_id", str(p, "product_id"))
				.put("product_name", str(p, "product_name"))
				.put("price", str(p, "price"))
				.put("extra", str(p, "extra"))
				.put("pay_type", str(p, "pay_type"))
				.put("status", 0);
		orders.put(orderId, order);
		call.reply(0, new JSONObject(order.toString()));
	}

	/** sevenga_order_id, status (1 failed, 2 cancelled, 3 success). */
	private static synchronized void updateOrder(StubServer.Call call, JSONObject p) throws Exception {
		JSONObject order = orders.get(str(p, "sevenga_order_id"));
		if (order == null) {
			call.reply(-19032, null);
			return;
		}
		order.put("status", Integer.parseInt(str(p, "status")));
		call.reply(0, new JSONObject().put("order_id", order.getString("order_id")).put("status", order.getInt("status")));
	}

	/** version_code: a newer latestVersionCode answers its download. */
	private static void checkVersion(StubServer.Call call, JSONObject p) throws Exception {
		int clientVersion = Integer.parseInt(str(p, "version_code"));
		int latest = latestVersionCode;
		JSONObject data = new JSONObject().put("new_version", clientVersion < latest);
		if (clientVersion < latest) {
			data.put("download_url", call.baseUrl() + DOWNLOAD_PATH)
					.put("size", String.valueOf(updatePackage().length))
					.put("version_name", "1." + latest)
					.put("version_code", String.valueOf(latest))
					.put("description", "Version 1." + latest);
		}
		call.reply(0, data);
	}

	/** BI agent: plain form params signed with BI_SECRET; answers plain JSON. */
	private static void bi(StubServer.Call call) throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>(call.params());
		String sign = params.remove("sign");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (signed.length() > 0) {
				signed.append('&');
			}
			signed.append(entry.getKey()).append('=').append(entry.getValue());
		}
		if (!StubServer.md5(signed + BI_SECRET).equals(sign)) {
			call.replyJson(new JSONObject().put("status", -5).put("msg", "sign error"));
			return;
		}
		record(call.path(), new JSONObject(params));
		call.replyJson(new JSONObject().put("status", 0).put("msg", "ok"));
	}
}
