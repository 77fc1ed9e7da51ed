/*
 * Checks that statistics reach the StubServer's endpoints. Action info must carry the app id and
 * the device udid. Install referrers are sent at once, or saved while the platform is down and
 * sent once at the next init. Analytics calls must produce pingback and BI requests, and a
 * pingback whose send fails stays queued and is sent later. Each test starts from a successfully
 * initialised platform and releases it afterwards. The server's received log outlives single
 * tests, so each test instance tags its requests with a marker and matches only params carrying
 * it.
 */
package com.tellano.engine.controller;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.pingback.PingBackEvent;
import com.tellano.engine.pingback.PingBackEventCache;
import com.tellano.manager.AnalyticsManager;
import com.tellano.receiver.SevengaReferrerReceiver;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameServerEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private static final String ACTION = "/bi-agent/api/pingback/action";

	/**
	 * nanoTime gives each test instance its own marker, so matches cannot pick up requests left by
	 * earlier tests.
	 */
	private final String marker = "m" + System.nanoTime();

	@Before
	public void setUp() {
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(TestSupport.startGame()));
	}

	@After
	public void tearDown() {
		TestSupport.release();
	}

	/** The params the stand-in received at path whose field key equals value, waiting until one came. */
	private static JSONObject awaitReceived(final String path, final String key, final String value) {
		// Each poll rescans the whole received list and keeps the last matching entry; if none
		// ever matches, TestSupport.await fails the test after its timeout.
		final JSONObject[] found = new JSONObject[1];
		TestSupport.await(path, () -> {
			for (JSONObject params : GameServerEndpoints.received(path)) {
				if (value.equals(params.optString(key))) {
					found[0] = params;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void sendActionInfoReachesStatisticsEndpoint() throws Exception {
		TellanoPlatform.getInstance().sendActionInfo("lobby", marker, Collections.singletonMap("level", "3"));
		JSONObject params = awaitReceived(ACTION, "name", marker);
		assertEquals("lobby", params.getString("position"));
		assertEquals("10001", params.getString("app_id"));
		assertEquals(TellanoController.getInstance().getSystemInfo().udid, params.getString("udid"));
		// event_detail arrives as a JSON string inside the params, so it is parsed a second time
		// to read level.
		assertEquals("3", new JSONObject(params.getString("event_detail")).getString("level"));
	}

	@Test
	public void installReferrerIsSentOrSavedWhenThePlatformIsDownThenSentAtInit() {
		Application app = RuntimeEnvironment.getApplication();
		// The referrer extra is URL-encoded and is expected to arrive decoded: utm_source%3Dm123
		// becomes utm_source=m123.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3D" + marker));
		JSONObject params = awaitReceived(ACTION, "referrer", "utm_source=" + marker);
		assertEquals("install_referrer", params.optString("name"));

		// With the platform released, the receiver cannot send the referrer and is expected to
		// store it in shared preferences under REFERRER_KEY.
		TellanoPlatform.release();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dlater" + marker));
		TestSupport.await("saved referrer", () -> app.getSharedPreferences(SevengaReferrerReceiver.SP_KEY, Context.MODE_PRIVATE)
				.getString(SevengaReferrerReceiver.REFERRER_KEY, null) != null);

		// the next init sends it, once
		TestSupport.initPlatform(TestSupport.startGame());
		assertEquals("install_referrer", awaitReceived(ACTION, "referrer", "utm_source=later" + marker).optString("name"));
		TellanoPlatform.release();
		TestSupport.initPlatform(TestSupport.startGame());
		// Waiting for a marked action after the second init gives that init time to send anything
		// it would send, before the referrer requests are counted.
		TellanoPlatform.getInstance().sendActionInfo("p", marker, Collections.<String, String>emptyMap());
		awaitReceived(ACTION, "name", marker);
		// Exactly one request carries the later referrer across both inits, so the saved value is
		// sent once and then dropped.
		assertEquals(1, GameServerEndpoints.received(ACTION).stream()
				.filter(p -> ("utm_source=later" + marker).equals(p.optString("referrer"))).count());
	}

	@Test
	public void analyticsSendsPingbackAndBiEvents() throws Exception {
		AnalyticsManager.GameUserInfo info = new AnalyticsManager.GameUserInfo();
		info.userId = "100001";
		info.gameUserId = marker;
		info.serverId = "s1";
		info.registTime = "1700000000";
		info.channelId = "tellano";
		info.firstexperienceStep = "4";
		AnalyticsManager analytics = TellanoPlatform.getInstance().getAnalyticsManager();

		// Type 0 sends the game info; the set_game_info request carries the game user id and the
		// server id as game_server_id.
		analytics.analyticsUser(0, info);
		JSONObject game = awaitReceived("/bi-agent/api/pingback/set_game_info", "game_user_id", marker);
		assertEquals("s1", game.getString("game_server_id"));
		PingBackEventCache cache = TellanoController.getInstance().getStatisticManager().getPingBackCache();
		// Waits until the pingback cache has nothing left to poll, meaning the queued pingback was
		// sent.
		TestSupport.await("pingback sent", () -> cache.pollEvent() == null);

		// BI type 11 posts the tutorial step from firstexperienceStep, and type 12 posts a
		// heartbeat whose zid is the server id.
		analytics.analyticsBI(11, info);
		assertEquals("4", awaitReceived("/bi-agent/v1/user/tutorial", "user_id", marker).getString("step"));
		analytics.analyticsBI(12, info);
		assertEquals("s1", awaitReceived("/bi-agent/v1/user/heartbeat", "user_id", marker).getString("zid"));
	}

	@Test
	public void pingbackStaysQueuedWhileTheServerFails() {
		// A statistics path that fails once, then answers 0.
		String path = "/bi-agent/test/" + marker;
		final AtomicInteger calls = new AtomicInteger();
		// The route replies -1 on its first call and 0 after that, so the first attempt to send
		// the queued event fails.
		StubServer.startShared().route(path, call -> call.reply(calls.incrementAndGet() == 1 ? -1 : 0, new JSONObject()));
		StatisticManager statistics = TellanoController.getInstance().getStatisticManager();
		final PingBackEventCache cache = statistics.getPingBackCache();
		// The event is queued directly, so the next send pass carries it to the failing route.
		cache.offerEvent(new PingBackEvent("http://127.0.0.1:" + StubServer.PORT + path, "x"));

		// A marked action starts a send pass that also tries the queued pingback, which gets the
		// failing first answer.
		TellanoPlatform.getInstance().sendActionInfo("p", marker, Collections.<String, String>emptyMap());
		TestSupport.await("first attempt", () -> calls.get() == 1);
		// notifySendAction starts another pass; the event left queued after the failure is sent
		// again and this time succeeds.
		statistics.notifySendAction();
		awaitReceived(ACTION, "name", marker);
		TestSupport.await("queue emptied", () -> cache.pollEvent() == null);
		// Two calls in total: the failed attempt and one retry, with no further send once it
		// succeeded.
		assertEquals(2, calls.get());
	}
}
