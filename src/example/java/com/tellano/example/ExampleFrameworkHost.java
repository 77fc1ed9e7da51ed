/*
 * Drives the plug-in framework end to end under Robolectric: it starts a shared server and builds
 * ExampleHostActivity. It initializes the TellanoWrapper helper and builds the user, IAP and
 * analytics plug-ins on that activity. The test then logs in through the sign-in popup, buys one
 * product and sends three analytics events. Next it cycles the activity while a TellanoPlatform
 * handler records events, and prints what was collected. Every wait goes through await, which
 * idles the main looper between checks, so work the plug-ins post to the main thread runs inside
 * those waits. Nothing is asserted beyond each wait finishing within 30 seconds.
 */
package com.tellano.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peltetra.framework.AnalyticsTellano;
import com.peltetra.framework.IAPOnlineTencent;
import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.TellanoWrapper;
import com.peltetra.framework.UserTencent;
import com.peltetra.framework.UserWrapper;
import com.peltetra.framework.Wrapper;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.Event;
import com.tellano.event.handler.EventHandler;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.GameServerEndpoints;
import stubserver.StubServer;

/**
 * An example framework host under Robolectric, against the stand-in server: it builds the plug-ins
 * with the game activity, calls them, and prints what the framework receives.
 * {@code mvn -B test -Dtest=ExampleFrameworkHost -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleFrameworkHost {

	@Test
	public void run() throws InterruptedException {
		// Started before the activity and plug-ins are built, so it is already running when their
		// first requests go out.
		StubServer.startShared();
		ActivityController<ExampleHostActivity> activity = Robolectric.buildActivity(ExampleHostActivity.class).setup();
		ExampleHostActivity game = activity.get();

		// The framework starts the Tellano helper (which registers its activity callback), then builds
		// each plug-in by its (Context) constructor.
		TellanoWrapper.getInstance().initSDK(game, Wrapper.getDeveloperInfo(), null, new ILoginCallback() {
			@Override
			public void onSuccessed(int code, String msg) {
				System.out.println("[host] Tellano helper init: " + code);
			}

			@Override
			public void onFailed(int code, String msg) {
				System.out.println("[host] Tellano helper init: " + code);
			}
		});
		final UserTencent user = new UserTencent(game);
		IAPOnlineTencent iap = new IAPOnlineTencent(game);
		AnalyticsTellano analytics = new AnalyticsTellano(game);
		// setup() resumed the activity before the plug-ins existed. This pause and resume forwards
		// onPause and onResume through ExampleHostActivity to any activity callbacks registered
		// since then.
		activity.pause().resume();

		user.login();
		// The player picks QQ in the sign-in popup.
		await(() -> popup() != null && popup().isShowing());
		((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
		await(() -> user.isLogined());
		System.out.println("[host] logged in: " + user.getUserIDWithPrefix());

		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", "gem60");
		product.put("Product_Name", "60 gems");
		product.put("Product_Price", "6");
		product.put("Product_Count", "1");
		product.put("Role_Id", "r1");
		product.put("Role_Name", "knight");
		product.put("Server_Id", "s1");
		product.put("Product_Type", "gem");
		product.put("Coin_Num", "6");
		// IAPWrapper.results is static and may already hold entries, so the wait counts from the
		// current size: with 2 entries present it waits for a third.
		final int payResults = IAPWrapper.results.size();
		iap.payForProduct(product);
		await(() -> IAPWrapper.results.size() > payResults);
		System.out.println("[host] order " + iap.getOrderId());

		Hashtable<String, String> event = new Hashtable<String, String>();
		event.put("game_user_id", "knight-1");
		event.put("game_user_name", "knight");
		event.put("server_id", "s1");
		event.put("platform_user_id", user.getUserID());
		event.put("channel", "tellano");
		event.put("num_items", "3");
		analytics.logEvent("completed_login", event);
		analytics.logEvent("tutorial_step", event);
		analytics.logEvent("heartbeat", event);
		// Waits for at least one request on each of the three statistics paths. Which logged event
		// reaches which path is decided inside AnalyticsTellano.
		await(() -> !GameServerEndpoints.received("/bi-agent/api/pingback/set_game_info").isEmpty()
				&& !GameServerEndpoints.received("/bi-agent/v1/user/tutorial").isEmpty()
				&& !GameServerEndpoints.received("/bi-agent/v1/user/heartbeat").isEmpty());

		// The host's stop and start reach every plug-in's callback: the platform hears them too.
		final List<String> heard = new CopyOnWriteArrayList<String>();
		// Registered only now, so the handler hears events dispatched from here on, including any
		// raised by the lifecycle steps below. The list is copy-on-write because entries are added
		// on whichever thread dispatches.
		TellanoPlatform.getInstance().registerEventHandler(new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				heard.add(event.getClass().getSimpleName());
			}
		});
		activity.pause().stop().start().resume();
		// Printed without waiting, so it shows only the events dispatched while the lifecycle
		// calls above ran.
		System.out.println("[host] the platform heard: " + heard);

		System.out.println("[host] user plug-in results (code=message): " + UserWrapper.results);
		System.out.println("[host] IAP plug-in results (code=message): " + IAPWrapper.results);
		System.out.println("[host] statistics received: game info "
				+ GameServerEndpoints.received("/bi-agent/api/pingback/set_game_info").size() + ", tutorial "
				+ GameServerEndpoints.received("/bi-agent/v1/user/tutorial").size() + ", heartbeat "
				+ GameServerEndpoints.received("/bi-agent/v1/user/heartbeat").size());
	}

	/**
	 * Robolectric's record of the most recently shown PopupWindow in the application. It is null
	 * until one has been shown, which is why the login wait checks for null first.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Runs the main thread until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// While the condition is false, it fails once 30 seconds have passed, and otherwise runs
		// all ready main-looper work and sleeps 20 ms before checking again. A condition that is
		// already true returns at once without idling.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the example host got no answer in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
