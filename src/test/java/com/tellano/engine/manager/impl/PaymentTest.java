/*
 * Drives payment for a logged-in guest. requestPay creates an order on the server and opens
 * PaymentActivity, whose WebView loads the order's select page. The page's custom-scheme answers
 * finish it and deliver a PaymentEvent to the handler. The codes checked are 3 for pay_fail and
 * for a request after logout, 1 for back_to_app, and 0 for pay_success carrying the order and
 * product id. Each page is rebuilt from its intent alone with requestHolder cleared.
 */
package com.tellano.engine.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.PaymentEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.manager.PaymentManager;
import com.tellano.ui.payment.PaymentActivity;
import com.tellano.utils.ResourcesUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServerEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private final List<PaymentEvent> events = new CopyOnWriteArrayList<PaymentEvent>();

	private final EventHandler handler = new EventHandler() {
		@Override
		public void handleEvent(Event event) {
			if (event instanceof PaymentEvent) {
				events.add((PaymentEvent) event);
			}
		}
	};

	/**
	 * Set by loggedInGame; pay uses it as the activity that starts the payment page.
	 */
	private Activity game;

	@After
	public void tearDown() {
		TestSupport.release();
	}

	/** Starts the game, logs in a guest without screens and returns its user id. */
	private String loggedInGame() {
		game = TestSupport.startGame();
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(game));
		final User[] user = new User[1];
		TellanoPlatform.getInstance().getUserManager().requestFast(game, new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User u) {
				user[0] = u;
			}

			@Override
			protected void onLoginFailed() {
			}

			@Override
			protected void onUserCancel() {
			}
		});
		TestSupport.await("guest login", () -> user[0] != null);
		return user[0].getUserId();
	}

	/** Pays for the product and returns the payment page the SDK opened; its WebView is page[1]. */
	private PaymentActivity pay(String productId) {
		TellanoPlatform.getInstance().getPaymentManager().requestPay(game,
				new PaymentManager.PaymentRequest(productId, "Gems", "0.99", "slot=1"), handler);
		// peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
		// takes it.
		TestSupport.await("payment page", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
		// as after the process was recreated: the page has only its intent
		PaymentActivity.requestHolder = null;
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	private static void answer(PaymentActivity page, String url) {
		WebView web = (WebView) page.findViewById(ResourcesUtil.getId(page, "sevenga_payment_webview"));
		// True means the page's client handled the custom-scheme URL itself rather than loading
		// it, and the next check shows it finished the page.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, url));
		assertTrue(page.isFinishing());
	}

	@Test
	public void payMakesOrderOpensItsPageAndUnpaidAnswerFails() throws Exception {
		String userId = loggedInGame();
		PaymentActivity page = pay("gem100");
		String orderId = page.getIntent().getStringExtra("order_id");
		assertEquals(userId, GameServerEndpoints.order(orderId).getString("user_id"));
		assertEquals("gem100", GameServerEndpoints.order(orderId).getString("product_id"));
		WebView web = (WebView) page.findViewById(ResourcesUtil.getId(page, "sevenga_payment_webview"));
		// The WebView must have loaded the select page with the order id as sid.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobile/pay/select?sid=" + orderId));

		answer(page, "sevengasdk://pay_fail");
		// Events are counted right after answer with no waiting, so the event is expected to be
		// delivered synchronously from the URL handling.
		assertEquals(1, events.size());
		assertEquals(3, events.get(0).getCode());
	}

	@Test
	public void pageAnswersAndFailedOrderEndInTheirEvents() throws Exception {
		loggedInGame();
		answer(pay("gem1"), "sevengasdk://back_to_app");
		assertEquals(1, events.get(0).getCode());

		PaymentActivity page = pay("gem2");
		answer(page, "sevengasdk://pay_success");
		assertEquals(0, events.get(1).getCode());
		assertEquals(page.getIntent().getStringExtra("order_id"), events.get(1).getOrderId());
		assertEquals("gem2", events.get(1).getProductId());

		// After logout, a pay request is expected to create no order: it ends in code 3 with the
		// product id, and no page is started.
		TellanoPlatform.getInstance().getUserManager().requestLogout(null);
		TellanoPlatform.getInstance().getPaymentManager().requestPay(game,
				new PaymentManager.PaymentRequest("gem3", "Gems", "0.99", null), handler);
		TestSupport.await("failure event", () -> events.size() == 3);
		assertEquals(3, events.get(2).getCode());
		assertEquals("gem3", events.get(2).getProductId());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
