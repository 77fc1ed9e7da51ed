/*
 * Stand-in for the engine plug-in framework's servers (/framework): the login server that turns a
 * platform login into the framework's pid and access token, and the Tencent order, payment-notice
 * and game-coin balance servers. State lives in memory; answers are {"status":"ok","data":{...}} or
 * {"status":"fail","msg":...}, as the plug-ins read them.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FrameworkEndpoints {

	static final String BASE = "/framework";

	/** "sdkserver_name/platform uid" -> the framework's pid. */
	private static final Map<String, String> pids = new HashMap<String, String>();
	/** Tencent open id -> game coins. */
	private static final Map<String, Integer> balances = new HashMap<String, Integer>();
	private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private static final Map<String, JSONObject> notices = new HashMap<String, JSONObject>();
	private static int lastPid = 500000;
	private static int lastOrderId = 70000000;

	private FrameworkEndpoints() {
	}

	static void register(StubServer server) {
		server.route(BASE + "/login", FrameworkEndpoints::login);
		server.route(BASE + "/tencent/order", FrameworkEndpoints::order);
		server.route(BASE + "/tencent/notify", FrameworkEndpoints::notify);
		server.route(BASE + "/tencent/balance", FrameworkEndpoints::balance);
	}

	/** Test code: adds coins to the game-coin balance of a Tencent open id. */
	public static synchronized void topUp(String openId, int coins) {
		balances.put(openId, balanceOf(openId) + coins);
	}

	/** The payment notice received for orderId (the params as sent), null if none. */
	public static synchronized JSONObject notice(String orderId) throws JSONException {
		JSONObject notice = notices.get(orderId);
		return notice == null ? null : new JSONObject(notice.toString());
	}

	private static int balanceOf(String openId) {
		Integer coins = balances.get(openId);
		return coins == null ? 0 : coins;
	}

	private static boolean tencentLoggedIn(String openId) {
		return pids.containsKey("tencent/" + openId);
	}

	private static void ok(StubServer.Call call, JSONObject data) throws Exception {
		call.replyJson(new JSONObject().put("status", "ok").put("data", data));
	}

	private static void fail(StubServer.Call call, String msg) throws Exception {
		call.replyJson(new JSONObject().put("status", "fail").put("msg", msg));
	}

	/**
	 * Form fields (or their JSON in rsdk_param): sdkserver_name, pid (the platform's user id), token,
	 * user_type. A "tellano" login must hold that SDK user's login token; a "tencent" one needs a non-empty
	 * open id and token. Answers the framework's pid (one per platform user), pid_prefix, user_type
	 * and a fresh access token.
	 */
	private static synchronized void login(StubServer.Call call) throws Exception {
		String raw = call.param("rsdk_param");
		JSONObject p = raw != null ? new JSONObject(raw) : new JSONObject(call.params());
		String server = p.optString("sdkserver_name");
		String uid = p.optString("pid");
		String token = p.optString("token");
		boolean valid = "tellano".equals(server) ? GameServerEndpoints.checkLoginToken(uid, token)
				: "tencent".equals(server) && !uid.isEmpty() && !token.isEmpty();
		if (!valid) {
			fail(call, "login check failed");
			return;
		}
		String pid = pids.get(server + "/" + uid);
		if (pid == null) {
			pid = String.valueOf(++lastPid);
			pids.put(server + "/" + uid, pid);
		}
		ok(call, new JSONObject().put("pid", pid).put("pid_prefix", server + "_")
				.put("user_type", p.optString("user_type")).put("access_token", StubServer.newToken()));
	}

	/** uid (a logged-in open id), product_id, ...: answers a new numbered order_id. */
	private static synchronized void order(StubServer.Call call) throws Exception {
		String uid = call.param("uid");
		String productId = call.param("product_id");
		if (!tencentLoggedIn(uid) || productId == null || productId.isEmpty()) {
			fail(call, "no order for this user or product");
			return;
		}
		String orderId = String.valueOf(++lastOrderId);
		orders.put(orderId, new JSONObject(call.params()));
		ok(call, new JSONObject().put("order_id", orderId));
	}

	/** rayorderid, openid, gamecoin_num, ...: records the notice of a known order of that open id. */
	private static synchronized void notify(StubServer.Call call) throws Exception {
		String orderId = call.param("rayorderid");
		JSONObject order = orderId == null ? null : orders.get(orderId);
		if (order == null || !order.optString("uid").equals(call.param("openid"))) {
			fail(call, "unknown order");
			return;
		}
		notices.put(orderId, new JSONObject(call.params()));
		ok(call, new JSONObject().put("order_id", orderId));
	}

	/** openid (logged in): answers its game-coin balance, 0 unless test code topped it up. */
	private static synchronized void balance(StubServer.Call call) throws Exception {
		String openId = call.param("openid");
		if (!tencentLoggedIn(openId)) {
			fail(call, "unknown openid");
			return;
		}
		ok(call, new JSONObject().put("balance", balanceOf(openId)));
	}
}
