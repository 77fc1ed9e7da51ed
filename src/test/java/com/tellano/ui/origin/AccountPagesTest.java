/*
 * Exercises OriginalLoginActivity's account stages through the SDK's public requests: binding an
 * email and restoring a password with it, upgrading a guest after reading the policy page in two
 * languages, keeping the bind-email page's input across a pause, and switching account and logging
 * out. Static helpers open the screen the game just started, run the main looper until a stage of
 * a given type is resumed, and find or click views by resource name. Recorder keeps the events a
 * handler receives so a test can filter them by type. The tests share no state.
 */
package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.network.RegisterRequest;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The account pages: restore password and bind email, guest upgrade, switch account and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

	/** A game's handler that records the events it gets. */
	static class Recorder extends SwitchUserHandler {
		/**
		 * Written from request threads and read from the test thread, hence the copy-on-write
		 * list.
		 */
		final List<Event> events = new CopyOnWriteArrayList<Event>();

		@Override
		public void handleEvent(Event event) {
			events.add(event);
		}

		<T extends Event> List<T> of(Class<T> type) {
			// Returns a new list of the matching events in arrival order, so callers can count or
			// index it while events keeps growing.
			List<T> found = new ArrayList<T>();
			for (Event event : events) {
				if (type.isInstance(event)) {
					found.add(type.cast(event));
				}
			}
			return found;
		}
	}

	@After
	public void tearDown() {
		TestSupport.release();
	}

	/** The login screen the game was just asked to start. */
	static OriginalLoginActivity open(Activity game) {
		// Pops the game's next started intent, so each call consumes one activity start.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(OriginalLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
	}

	/** Plays the stage transitions until a stage of that type is shown. */
	static void await(final OriginalLoginActivity screen, final Class<? extends Stage> type) {
		// Each poll idles the looper 100 ms, then requires the container's fragment to be of the
		// type and resumed. Waiting until it is resumed lets the transition finish before the test
		// touches the stage's views.
		TestSupport.await(type.getSimpleName(), () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Fragment shown = screen.getSupportFragmentManager().findFragmentById(ResourcesUtil.getId(screen, "sevenga_fragment_container"));
			return type.isInstance(shown) && shown.isResumed();
		});
	}

	static TextView view(Activity screen, String id) {
		return (TextView) screen.findViewById(ResourcesUtil.getId(screen, id));
	}

	static void click(Activity screen, String id) {
		// performClick returns true only when a click listener ran, so the assertion also proves
		// the view is wired.
		assertTrue(id, screen.findViewById(ResourcesUtil.getId(screen, id)).performClick());
	}

	static void awaitToast(final String text) {
		// Compares only against the latest toast.
		TestSupport.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindEmailThenRestorePasswordWithIt() {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		final String name = "b" + System.nanoTime();
		final String email = name + "@example.com";
		final boolean[] registered = new boolean[1];
		// Registers the account directly, without a screen, so the bind-email page has an existing
		// name and password to work with.
		new RegisterRequest(name, "secret1", null) {
			@Override
			protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
				registered[0] = true;
			}

			@Override
			protected void onRegisterFailed(int code, String error) {
			}
		}.connect();
		TestSupport.await("register", () -> registered[0]);

		Recorder switched = new Recorder();
		// Passing true opens the switch screen on LoginStage; the other test shows that false
		// opens TouristLoginStage.
		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(game, switched, true);
		OriginalLoginActivity screen = open(game);
		await(screen, LoginStage.class);
		click(screen, "login_to_bindemail_btn");
		await(screen, BindTwoEmailStage.class);
		view(screen, "bindemail_username_edittext").setText(name);
		view(screen, "bindemail_password_edittext").setText("secret1");
		view(screen, "bindemail_email_edittext").setText(email);
		click(screen, "bindemail_sure_btn");
		await(screen, BindEmailSuccessStage.class);
		assertEquals(email, view(screen, "bindemailsuccess_message").getText().toString());
		click(screen, "bindemailsuccess_sure_btn");
		// Confirming the success stage closes the screen.
		assertTrue(screen.isFinishing());
		// The switch ends with exactly one UserLoginEvent, and its code is 1.
		assertEquals(1, switched.of(UserLoginEvent.class).size());
		assertEquals(1, switched.of(UserLoginEvent.class).get(0).getCode());

		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(game, null, true);
		screen = open(game);
		await(screen, LoginStage.class);
		click(screen, "login_to_restorepassword_btn");
		await(screen, RestorePasswordStage.class);
		// Prefixing "x" gives an address that was never bound, so the server answers that the
		// email does not exist.
		view(screen, "restorepassword_username_edittext").setText("x" + email);
		click(screen, "restorepassword_sure_btn");
		awaitToast(SevengaString.network_email_not_exists);
		// let the error's shake (played 500 ms after the request thread posts it) finish before the next page turn starts
		TestSupport.awaitRequestThreads();
		// Two seconds of looper time cover the delayed shake posted after the error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view(screen, "restorepassword_username_edittext").setText(email);
		click(screen, "restorepassword_sure_btn");
		await(screen, RestorePasswordSuccessStage.class);
		assertEquals(email, view(screen, "restorepasswordsuccess_message").getText().toString());
	}

	@Test
	public void guestUpgradesAfterReadingThePolicy() throws Exception {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		final Recorder handler = new Recorder();
		TellanoPlatform.getInstance().registerEventHandler(handler);
		// The null handler means events are seen only through the registered Recorder.
		TellanoPlatform.getInstance().getUserManager().requestFast(game, null);
		// the guest's row is saved last
		TestSupport.await("guest saved", () -> TellanoController.getInstance().getDBHelper().queryAllUserName().length == 1);
		User guest = TellanoController.getInstance().getUserSession().getActiveUser();
		// The fast login created a guest, and the upgrade below must keep its id.
		assertEquals("rayjoy_guest", guest.getUserType());

		TellanoController.getInstance().getActivityManager().requestUpgrade(game);
		OriginalLoginActivity screen = open(game);
		await(screen, ChooseUpgradeStage.class);
		click(screen, "sevenga_bind_sevenga");
		await(screen, GuestUpgradeStage.class);
		click(screen, "guest_upgrade_rules_tv");
		await(screen, PopupwindowStage.class);
		WebView page = (WebView) screen.findViewById(ResourcesUtil.getId(screen, "popupwindow_webView"));
		// The policy page's language parameter first comes out as cn.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/user/policy?lang=cn"));
		click(screen, "popwindow_close_btn");
		await(screen, GuestUpgradeStage.class);
		// a Russian game gets the Russian page
		Field config = TellanoController.class.getDeclaredField("config");
		Field language = TellanoRunConfig.class.getDeclaredField("language");
		config.setAccessible(true);
		language.setAccessible(true);
		language.set(config.get(TellanoController.getInstance()), new String("ru"));
		click(screen, "guest_upgrade_rules_tv");
		await(screen, PopupwindowStage.class);
		page = (WebView) screen.findViewById(ResourcesUtil.getId(screen, "popupwindow_webView"));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/user/policy?lang=ru"));
		click(screen, "popwindow_close_btn");
		await(screen, GuestUpgradeStage.class);
		String name = "g" + System.nanoTime();
		view(screen, "guest_upgrade_username_edittext").setText(name);
		view(screen, "guest_upgrade_password_edittext").setText("secret2");
		// the rules box starts ticked; cleared, it stops the upgrade
		click(screen, "guest_upgrade_rules_layout");
		// With the rules box cleared by the click above, the upgrade is refused with the agreement
		// toast.
		click(screen, "guest_upgrade_upgrade_btn");
		awaitToast(SevengaString.please_accept_agreement);
		// Running the looper for two seconds lets the refusal's delayed work finish before the box
		// is ticked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(screen, "guest_upgrade_rules_layout");
		click(screen, "guest_upgrade_upgrade_btn");
		TestSupport.await("upgrade event", () -> !handler.of(UserUpgradeEvent.class).isEmpty());
		UserUpgradeEvent upgrade = handler.of(UserUpgradeEvent.class).get(0);
		assertEquals(0, upgrade.getCode());
		assertEquals(guest.getUserId(), upgrade.getUser().getUserId());
		assertTrue(screen.isFinishing());
		// The server's answer: the same account, now a normal user under the new name.
		User upgraded = TellanoController.getInstance().getUserSession().getActiveUser();
		assertEquals(guest.getUserId(), upgraded.getUserId());
		assertEquals("rayjoy", upgraded.getUserType());
		assertEquals(name, upgraded.getDisplayName());
	}

	@Test
	public void bindEmailPageShowsThePasswordAsTextAndKeepsWhatWasTypedOverAPause() {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(game, null, true);
		ActivityController<OriginalLoginActivity> controller = Robolectric.buildActivity(OriginalLoginActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		OriginalLoginActivity screen = controller.get();
		await(screen, LoginStage.class);
		// toBindEmail opens BindEmailStage, while the button in the first test leads to
		// BindTwoEmailStage.
		screen.toBindEmail();
		await(screen, BindEmailStage.class);
		TextView password = view(screen, "bindemail_password_edittext");
		click(screen, "bindemail_show_password_layout");
		// Masking with TYPE_MASK_CLASS compares only the class, so variation flags do not affect
		// the check.
		assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
		view(screen, "bindemail_username_edittext").setText("typed1");
		password.setText("typed2");
		// A full pause, stop, restart and resume on the same activity; the fields are then read
		// again to show the typed text survived.
		controller.pause().stop().restart().start().resume();
		assertEquals("typed1", view(screen, "bindemail_username_edittext").getText().toString());
		assertEquals("typed2", password.getText().toString());
	}

	@Test
	public void switchOpensTheAskedLoginAndLogoutClearsTheSession() {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		TellanoPlatform.getInstance().getUserManager().requestFast(game, null);
		// the guest's row is saved last
		TestSupport.await("guest saved", () -> TellanoController.getInstance().getDBHelper().queryAllUserName().length == 1);
		String guestName = TellanoController.getInstance().getUserInfoCache().getUsername();

		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(game, null, true);
		OriginalLoginActivity screen = open(game);
		await(screen, LoginStage.class);
		// The close button on the switch screen finishes it.
		click(screen, "login_stage_close_btn");
		assertTrue(screen.isFinishing());
		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(game, null, false);
		screen = open(game);
		await(screen, TouristLoginStage.class);
		// With false the tourist stage opens, filled in with the cached guest name.
		assertEquals(guestName, view(screen, "touris_login_username_edittext").getText().toString());

		TellanoPlatform.getInstance().getUserManager().requestLogout(null);
		assertNull(TellanoController.getInstance().getUserSession().getActiveUser());
		// Logout leaves no active user and an empty cached login token.
		assertEquals("", TellanoController.getInstance().getUserInfoCache().getLoginToken());
	}
}
