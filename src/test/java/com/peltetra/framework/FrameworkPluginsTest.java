/*
 * Runs the framework's plug-ins under Robolectric against stub servers and checks the codes and
 * requests they produce. The cases cover wrapper init and login through the login screen, the
 * analytics plug-in's three BI events, YSDK login through a popup, and online purchases with their
 * pay notices and polling. setUp saves every non-final static field of the classes in STATEFUL and
 * clears the UserWrapper and IAPWrapper result lists before starting the game. tearDown cancels
 * any polling timer, resets the recharge flag, writes the saved statics back and releases
 * TestSupport, so each test starts from the same static state.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.Event;
import com.tellano.event.exevent.ActivityStartEvent;
import com.tellano.event.exevent.ActivityStopEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.example.ExampleHostActivity;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.utils.ResourcesUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.FrameworkEndpoints;
import stubserver.GameServerEndpoints;

/** The plug-ins as the framework host runs them (plug-ins built by their (Context) constructor), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPluginsTest {

	/** The plug-ins' and stand-ins' static state, restored after each test. */
	private static final Class<?>[] STATEFUL = { TellanoWrapper.class, TencentWrapper.class, UserTencent.class,
			IAPOnlineTencent.class, YSDKApi.class, PluginWrapper.class };

	/**
	 * Maps each saved static field to its value at setUp; tearDown sets every one back.
	 */
	private final Map<Field, Object> saved = new HashMap<Field, Object>();

	private Activity game;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : STATEFUL) {
			for (Field f : c.getDeclaredFields()) {
				// Only non-final statics are saved, since reflection cannot set a static final
				// field back. setAccessible allows private ones to be read now and written in
				// tearDown.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					saved.put(f, f.get(null));
				}
			}
		}
		UserWrapper.results.clear();
		IAPWrapper.results.clear();
		// The game starts after the statics are saved, so any static state it changes is undone
		// too.
		game = TestSupport.startGame();
	}

	@After
	public void tearDown() throws Exception {
		// A pay test can leave the polling timer running; cancelling it first stops further ticks
		// after the test ends.
		if (IAPOnlineTencent.timer != null) {
			IAPOnlineTencent.timer.cancel();
		}
		// Undoes setRechargePaid(true), which one pay test uses to make top-ups count as paid.
		YSDKApi.setRechargePaid(false);
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		UserWrapper.results.clear();
		IAPWrapper.results.clear();
		TestSupport.release();
	}

	/**
	 * Records the code of every callback, success or failure, in arrival order.
	 * CopyOnWriteArrayList lets await read the list while callbacks add to it.
	 */
	static final class Recorder implements ILoginCallback {
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

		@Override
		public void onSuccessed(int code, String msg) {
			codes.add(code);
		}

		@Override
		public void onFailed(int code, String msg) {
			codes.add(code);
		}
	}

	/**
	 * Keeps only the codes of the recorded results; for example, entries (0, "") and (2, "") give
	 * [0, 2].
	 */
	static List<Integer> codes(List<Map.Entry<Integer, String>> results) {
		List<Integer> codes = new ArrayList<Integer>();
		for (Map.Entry<Integer, String> e : results) {
			codes.add(e.getKey());
		}
		return codes;
	}

	/**
	 * Returns the last popup window shown in the application, or null before any was shown.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static PopupWindow shownPopup() {
		// Waits until a popup exists and is showing, so a click always lands on a visible one.
		TestSupport.await("login popup", () -> latestPopup() != null && latestPopup().isShowing());
		return latestPopup();
	}

	/**
	 * Clicks the child at index button in the popup's content view. The tests use 0 for QQ and 1
	 * for WeChat.
	 */
	static void choose(PopupWindow popup, int button) {
		((ViewGroup) popup.getContentView()).getChildAt(button).performClick();
	}

	/** Logs in through the user plug-in's popup with QQ. */
	static void loginWithQQ(UserTencent user) {
		user.login();
		choose(shownPopup(), 0);
		TestSupport.await("login", () -> user.isLogined());
	}

	private OriginalLoginActivity openLoginScreen() {
		// Builds the login activity from the intent the game last started, so the screen receives
		// the extras that intent carries. setup runs it through create, start and resume.
		return Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void tellanoWrapperHearsTheHostBesideTheUserPluginAndLogsInThroughLoginScreenAndFrameworkServer() {
		// Replaces the game from setUp with the example host, so the test controls the lifecycle
		// it reports.
		ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
		game = host.get();
		TellanoWrapper wrapper = TellanoWrapper.getInstance();
		Recorder listener = new Recorder();
		wrapper.initSDK(game, Wrapper.getDeveloperInfo(), null, listener);
		// Code 0 is init success.
		TestSupport.await("init", () -> listener.codes.contains(0));
		new UserTencent(game);
		TestSupport.await("user plug-in init", () -> codes(UserWrapper.results).contains(0));
		List<Event> heard = new CopyOnWriteArrayList<Event>();
		TellanoPlatform.getInstance().registerEventHandler(new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				heard.add(event);
			}
		});
		// Pausing, stopping and starting the host must reach the registered handler as a stop
		// event followed by a start event.
		host.pause().stop().start();
		assertTrue(heard.get(0) instanceof ActivityStopEvent);
		assertTrue(heard.get(1) instanceof ActivityStartEvent);

		wrapper.userLogin(listener);
		OriginalLoginActivity screen = openLoginScreen();
		// Closing the fast login stage reports code 6, and the wrapper stays logged out.
		screen.findViewById(ResourcesUtil.getId(screen, "fast_login_stage_close_btn")).performClick();
		TestSupport.await("cancel", () -> listener.codes.contains(6));
		assertFalse(wrapper.isLogined());

		wrapper.userLogin(listener);
		OriginalLoginActivity login = openLoginScreen();
		EditText username = login.findViewById(ResourcesUtil.getId(login, "fast_login_username_edittext"));
		// The username field fills only once the guest account comes back from the server, so the
		// login button is pressed after that.
		TestSupport.await("guest account", () -> username.length() > 0);
		login.findViewById(ResourcesUtil.getId(login, "fast_login_login_btn")).performClick();
		// Code 2 is login success, and the user id then carries the tellano_ prefix.
		TestSupport.await("access token", () -> listener.codes.contains(2));
		assertTrue(wrapper.isLogined());
		assertTrue(wrapper.getUserIDWithPrefix().startsWith("tellano_"));
	}

	@Test
	public void analyticsTellanoInitsPlatformAndSendsTheThreeEvents() {
		AnalyticsTellano analytics = new AnalyticsTellano(game);
		TestSupport.await("platform init", () -> TellanoWrapper.getInstance().isInited());

		// A fresh id per run lets sent pick this run's params out of everything the stub server
		// has received.
		String id = "g" + System.nanoTime();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("game_user_id", id);
		params.put("game_user_name", "knight");
		params.put("server_id", "s1");
		params.put("platform_user_id", "100001");
		params.put("channel", "ch1");
		params.put("num_items", "3");
		analytics.logEvent("completed_login", params);
		analytics.logEvent("tutorial_step", params);
		analytics.logEvent("heartbeat", params);

		// completed_login goes to set_game_info, keyed by game_user_id. tutorial_step and
		// heartbeat are keyed by user_id.
		TestSupport.await("game info", () -> sent("/bi-agent/api/pingback/set_game_info", "game_user_id", id) != null);
		TestSupport.await("tutorial", () -> sent("/bi-agent/v1/user/tutorial", "user_id", id) != null);
		TestSupport.await("heartbeat", () -> sent("/bi-agent/v1/user/heartbeat", "user_id", id) != null);
		// num_items is posted as the tutorial step, and server_id as game_server_id.
		assertEquals("3", sent("/bi-agent/v1/user/tutorial", "user_id", id).optString("step"));
		assertEquals("s1", sent("/bi-agent/api/pingback/set_game_info", "game_user_id", id).optString("game_server_id"));
	}

	/**
	 * Returns the first params posted to path whose key equals value, or null when there are none.
	 */
	private static JSONObject sent(String path, String key, String value) {
		for (JSONObject params : GameServerEndpoints.received(path)) {
			if (value.equals(params.optString(key))) {
				return params;
			}
		}
		return null;
	}

	@Test
	public void userTencentLogsInThroughYsdkPopupAndRecordAndLogsOut() {
		UserTencent user = new UserTencent(game);
		TestSupport.await("init", () -> codes(UserWrapper.results).contains(0));

		user.login();
		PopupWindow popup = shownPopup();
		choose(popup, 0);
		// Choosing QQ reports code 2 and gives a user id with the tencent_ prefix.
		TestSupport.await("QQ login", () -> codes(UserWrapper.results).contains(2));
		assertTrue(user.isLogined());
		assertTrue(user.getUserIDWithPrefix().startsWith("tencent_"));

		// the stored record logs in again without the popup
		UserWrapper.results.clear();
		// With a stored record the login succeeds again without a new popup, which assertSame
		// checks.
		user.login();
		TestSupport.await("record login", () -> codes(UserWrapper.results).contains(2));
		assertSame(popup, latestPopup());

		// Logging out clears the stored record, so getLoginRecord answers 0.
		user.logout();
		TestSupport.await("logout", () -> !user.isLogined());
		assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
		user.login();
		// Dismissing the popup without a choice reports code 6.
		shownPopup().dismiss();
		TestSupport.await("cancel", () -> codes(UserWrapper.results).contains(6));
		assertFalse(user.isLogined());

		UserWrapper.results.clear();
		user.login();
		choose(shownPopup(), 1);
		TestSupport.await("WeChat login", () -> codes(UserWrapper.results).contains(2));
		// A WeChat login sets _Platform to YSDK_WX. An account switch then logs out and clears the
		// record.
		assertEquals("YSDK_WX", TencentWrapper._Platform);
		user.accountSwitch();
		TestSupport.await("switch", () -> !user.isLogined());
		assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
	}

	/**
	 * The fields a pay call needs. One test removes Coin_Num to make the order incomplete.
	 */
	static Hashtable<String, String> product() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", "gem60");
		info.put("Product_Name", "60 gems");
		info.put("Product_Price", "6");
		info.put("Product_Count", "1");
		info.put("Role_Id", "r1");
		info.put("Role_Name", "knight");
		info.put("Server_Id", "s1");
		info.put("Product_Type", "gem");
		info.put("Coin_Num", "6");
		return info;
	}

	@Test
	public void iapOnlineTencentLogsInFirstThenOrdersTopsUpAndNotifies() throws Exception {
		UserTencent user = new UserTencent(game);
		IAPOnlineTencent iap = new IAPOnlineTencent(game);
		// Creating the IAP plug-in first reports code 5.
		assertEquals(5, (int) codes(IAPWrapper.results).get(0));
		loginWithQQ(user);
		user.logout();
		TestSupport.await("logout", () -> !user.isLogined());

		// not logged in: the pay call logs in first and orders nothing
		iap.payForProduct(product());
		choose(shownPopup(), 0);
		TestSupport.await("login", () -> user.isLogined());
		// Only the init result is present, so the pay call made while logged out added no result.
		assertEquals(1, IAPWrapper.results.size());

		Hashtable<String, String> incomplete = product();
		incomplete.remove("Coin_Num");
		iap.payForProduct(incomplete);
		TestSupport.await("incomplete", () -> IAPWrapper.results.size() == 2);
		// A product without Coin_Num reports code 4.
		assertEquals(4, (int) codes(IAPWrapper.results).get(1));

		iap.payForProduct(product());
		TestSupport.await("unpaid", () -> IAPWrapper.results.size() == 3);
		// An unpaid top-up reports code 2; the order exists, but no notice was sent for it.
		assertEquals(2, (int) codes(IAPWrapper.results).get(2));
		String unpaidOrder = iap.getOrderId();
		assertNotNull(unpaidOrder);
		assertNull(FrameworkEndpoints.notice(unpaidOrder));

		// From here the stub treats top-ups as paid.
		YSDKApi.setRechargePaid(true);
		iap.payForProduct(product());
		TestSupport.await("paid", () -> IAPWrapper.results.size() == 4);
		assertEquals(0, (int) codes(IAPWrapper.results).get(3));
		// Each pay call creates a new order id. The notice for the paid one carries gamecoin_num
		// 60 and the openid TencentWrapper.r_pid.
		assertFalse(unpaidOrder.equals(iap.getOrderId()));
		JSONObject notice = FrameworkEndpoints.notice(iap.getOrderId());
		assertEquals("60", notice.getString("gamecoin_num"));
		assertEquals(TencentWrapper.r_pid, notice.getString("openid"));
	}

	@Test
	public void balanceCoveringTheCoinsSendsThePaymentWithoutTopUp() throws Exception {
		UserTencent user = new UserTencent(game);
		IAPOnlineTencent iap = new IAPOnlineTencent(game);
		loginWithQQ(user);
		// With 60 on the balance, the pay call reports code 0 and sends the notice without a
		// top-up.
		FrameworkEndpoints.topUp(TencentWrapper.r_pid, 60);
		iap.payForProduct(product());
		TestSupport.await("paid from balance", () -> IAPWrapper.results.size() == 2);
		assertEquals(0, (int) codes(IAPWrapper.results).get(1));
		assertNotNull(FrameworkEndpoints.notice(iap.getOrderId()));
	}

	/**
	 * Builds a PayRet with the given ret, payState and flag.
	 */
	static PayRet payRet(int ret, int payState, int flag) {
		PayRet r = new PayRet();
		r.ret = ret;
		r.payState = payState;
		r.flag = flag;
		return r;
	}

	@Test
	public void payNotifyMapsYsdkAnswersAndExpiredLoginLogsInAgain() {
		new IAPOnlineTencent(game);
		TencentWrapper.setIsLogined(true);
		PayNotifyListener notify = new PayNotifyListener(null);
		// ret 1 with flag 3100 reports user code 15, marks the user logged out, shows the toast
		// checked here and opens the login popup again.
		notify.OnPayNotify(payRet(1, 0, 3100));
		assertEquals(Arrays.asList(15), codes(UserWrapper.results));
		assertFalse(TencentWrapper.isLogined());
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		shownPopup();

		// Flags 4001 and 4002 report IAP codes 2 and 1, and ret 0 with payState 2 reports 1, after
		// the 5 from init.
		notify.OnPayNotify(payRet(1, 0, 4001));
		notify.OnPayNotify(payRet(1, 0, 4002));
		notify.OnPayNotify(payRet(0, 2, 0));
		assertEquals(Arrays.asList(5, 2, 1, 1), codes(IAPWrapper.results));
	}

	@Test
	public void refusedPaymentNoticeIsPolledAndReportedUnknownAfterTwentyTries() {
		UserTencent user = new UserTencent(game);
		IAPOnlineTencent iap = new IAPOnlineTencent(game);
		loginWithQQ(user);
		iap.payForProduct(product());
		TestSupport.await("unpaid", () -> IAPWrapper.results.size() == 2);
		IAPOnlineTencent.mOrderId = "0"; // an order the notify server does not know
		// A fail status starts the polling timer that the test then cancels.
		new PaymentResultListener().onResponse("{\"status\":\"fail\"}");
		Timer polling = IAPOnlineTencent.timer;
		polling.cancel(); // the test sends the ticks itself
		// Sends 19 ticks by hand. Each one clears serverStatus and waits until the answer sets it
		// again, so the ticks do not overlap.
		for (int i = 1; i < 20; i++) {
			IAPOnlineTencent.serverStatus = null;
			IAPOnlineTencent.timerHandler.sendEmptyMessage(0);
			TestSupport.await("poll " + i, () -> IAPOnlineTencent.serverStatus != null);
		}
		// No result is reported before the cutoff.
		assertEquals(2, IAPWrapper.results.size());
		// The 20th tick reports code 1, starts a new timer and resets timerCount to 0.
		IAPOnlineTencent.timerHandler.sendEmptyMessage(0);
		TestSupport.await("polling restarted", () -> IAPOnlineTencent.timer != polling);
		assertEquals(Arrays.asList(5, 2, 1), codes(IAPWrapper.results));
		assertEquals(0, IAPOnlineTencent.timerCount);

		// an answer that is not JSON counts toward the cutoff too
		IAPOnlineTencent.timer.cancel();
		// With timerCount already at 20, a non-JSON answer reports code 1 as well.
		IAPOnlineTencent.timerCount = 20;
		new TimerResponseListener((TimerHandler) IAPOnlineTencent.timerHandler).onResponse("<html>busy</html>");
		assertEquals(Arrays.asList(5, 2, 1, 1), codes(IAPWrapper.results));
	}
}
