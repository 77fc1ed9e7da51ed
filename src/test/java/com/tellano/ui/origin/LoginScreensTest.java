/*
 * Walks the login activity's stages as a player would: fast login with a server-made guest,
 * tourist login with saved accounts and a drop-down, account login, direct stage requests and
 * registration. Which stage opens first follows from the cached user type: with none it is
 * FastLoginStage, and with "rayjoy" it is TouristLoginStage. Recorder receives what the SDK
 * reports to the game. advance() runs the main looper so that stage transitions and delayed posts
 * happen. Several helpers are static because LoginRulesTest imports them.
 */
package com.tellano.ui.origin;

import static com.tellano.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.network.RegisterRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServerEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	/** Records what reaches the game. */
	static class Recorder extends UserLoginHandler {
		/**
		 * Volatile because login callbacks arrive from other threads while await polls from the
		 * test thread.
		 */
		volatile User user;
		/**
		 * Counts onUserCancel calls.
		 */
		volatile int cancels;

		@Override
		protected void onLoginSuccess(User u) {
			user = u;
		}

		@Override
		protected void onLoginFailed() {
		}

		@Override
		protected void onUserCancel() {
			cancels++;
		}
	}

	@After
	public void tearDown() {
		TestSupport.release();
	}

	static Activity startPlatform() {
		Activity game = TestSupport.startGame();
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(game));
		return game;
	}

	/** requestLogin as the game calls it, then the activity it starts. */
	static OriginalLoginActivity open(Activity game, UserLoginHandler handler) {
		// Calls requestLogin, then pops the intent it started and builds that activity set up.
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, handler);
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
	}

	static View view(Activity a, String name) {
		View v = a.findViewById(ResourcesUtil.getId(a, name));
		// The view's name is used as the failure message, so a missing id names itself.
		assertTrue(name, v != null);
		return v;
	}

	static String text(Activity a, String name) {
		return ((EditText) view(a, name)).getText().toString();
	}

	/** Registers name on the stand-in server and returns its user id. */
	static String register(String name, String password) {
		// A one-slot array lets the callbacks, which run on a request thread, hand back a result.
		// A failure stores "failed <code>", so the await ends either way and the assertion shows
		// the code.
		final String[] id = new String[1];
		new RegisterRequest(name, password, null) {
			@Override
			protected void onRegisterSuccess(String username, String pw, String userId, String nickname) {
				id[0] = userId;
			}

			@Override
			protected void onRegisterFailed(int code, String message) {
				id[0] = "failed " + code;
			}
		}.connect();
		await("register " + name, () -> id[0] != null);
		assertTrue(id[0], !id[0].startsWith("failed"));
		return id[0];
	}

	/** Lets the main looper's clock run (delayed posts, stage animations). */
	static void advance(long millis) {
		// The main looper's clock moves forward by millis, running everything due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Fragment stage(OriginalLoginActivity a) {
		// The stage shown is whatever fragment the container holds.
		return a.getSupportFragmentManager().findFragmentById(ResourcesUtil.getId(a, "sevenga_fragment_container"));
	}

	@Test
	public void firstLoginOpensFastLoginWithServerGuest() {
		Activity game = startPlatform();
		final Recorder handler = new Recorder();
		final OriginalLoginActivity first = open(game, handler);
		assertTrue(stage(first) instanceof FastLoginStage);
		// The server's guest arrives asynchronously; a filled password field marks that it has
		// arrived.
		await("guest account", () -> text(first, "fast_login_password_edittext").length() > 0);
		String guest = text(first, "fast_login_username_edittext");
		view(first, "fast_login_stage_close_btn").performClick();
		// Closing fast login counts as one cancel for the handler.
		await("cancel", () -> handler.cancels == 1);
		assertTrue(first.isFinishing());

		// opened again: the cached guest is filled in and its login button logs it in
		final OriginalLoginActivity login = open(game, handler);
		assertEquals(guest, text(login, "fast_login_username_edittext"));
		view(login, "fast_login_login_btn").performClick();
		await("login", () -> handler.user != null);
		assertEquals(guest, handler.user.getDisplayName());
		assertTrue(GameServerEndpoints.checkLoginToken(handler.user.getUserId(), handler.user.getToken()));
		await("closed", login::isFinishing);
	}

	@Test
	public void cachedUserTypeOpensTouristLoginWithSavedAccounts() {
		Activity game = startPlatform();
		// nanoTime makes the three names unique for each run; d is saved but never registered.
		String a = "ta" + System.nanoTime(), b = "tb" + System.nanoTime(), d = "td" + System.nanoTime();
		String idA = register(a, "pass1"), idB = register(b, "pass2");
		DBHelper db = TellanoController.getInstance().getDBHelper();
		// Three saved rows: a with its real password, d with user id "1", and b with a wrong
		// password.
		db.insertOrUpdate(a, "pass1", idA, a, "", "rayjoy", 1000, 1);
		db.insertOrUpdate(d, "pass4", "1", d, "", "rayjoy", 2000, 1);
		db.insertOrUpdate(b, "wrong", idB, b, "", "rayjoy", 3000, 1);
		// A cached user type makes the screen open on TouristLoginStage, filled in with b.
		TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy");
		final Recorder handler = new Recorder();
		final OriginalLoginActivity login = open(game, handler);
		assertTrue(stage(login) instanceof TouristLoginStage);
		assertEquals(b, text(login, "touris_login_username_edittext"));

		// b's stored password is wrong: the message, then account login
		view(login, "sevenga_fragment_tourist_login").performClick();
		// Tapping tourist login with b's wrong password toasts the error, and the transition then
		// moves to LoginStage.
		await("message", () -> SevengaString.network_login_password_incorrect.equals(ShadowToast.getTextOfLatestToast()));
		advance(2000);
		assertTrue(String.valueOf(stage(login)), stage(login) instanceof LoginStage);
		// Back returns from LoginStage to the tourist stage.
		login.onBackPressed();
		advance(2000);
		assertTrue(stage(login) instanceof TouristLoginStage);

		// the drop-down: the other saved accounts; delete d, pick a, whose stored password logs in
		view(login, "tourist_login_username_clear").performClick();
		// The drop-down lists only the saved accounts other than the one shown.
		assertEquals(Arrays.asList(a, d), rows());
		rowOf(d).findViewById(ResourcesUtil.getId(login, "dropdown_delete")).performClick();
		assertEquals(Arrays.asList(a), rows());
		// Deleting d from the drop-down also removes its saved row.
		assertEquals(Arrays.asList(a, b), Arrays.asList(db.queryAllUserName()));
		rowOf(a).performClick();
		assertEquals(a, text(login, "touris_login_username_edittext"));
		view(login, "sevenga_fragment_tourist_login").performClick();
		await("login", () -> handler.user != null);
		assertEquals(idA, handler.user.getUserId());
		await("closed", login::isFinishing);
	}

	@Test
	public void loginStageAskedFirstOpensWithItsCloseButton() {
		startPlatform();
		// Asking for LOGIN_STAGE directly through the intent extra shows LoginTwoStage.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class)
				.putExtra(OriginalLoginActivity.IK_REQUEST_STAGE, OriginalLoginActivity.LOGIN_STAGE);
		OriginalLoginActivity login = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
		advance(2000);
		assertTrue(stage(login) instanceof LoginTwoStage);
		view(login, "login_stage_close_btn").performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void accountLoginValidatesThenLogsInRegisteredUser() {
		Activity game = startPlatform();
		String name = "acc" + System.nanoTime();
		String userId = register(name, "secret1");
		TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy");
		Recorder handler = new Recorder();
		OriginalLoginActivity login = open(game, handler);
		view(login, "touristlogin_sevenga_login").performClick();
		advance(2000);
		assertTrue(stage(login) instanceof LoginStage);

		View button = view(login, "login_login_btn");
		// With the form empty, the username is refused first.
		button.performClick();
		assertRefused(login, "login_username_alert", SevengaString.username_blank);
		type(login, "login_username_edittext", name);
		// A space in the password breaks the password format.
		type(login, "login_password_edittext", "se cret");
		button.performClick();
		assertRefused(login, "login_password_alert", SevengaString.password_format_incorrect);
		type(login, "login_password_edittext", "secret1");
		button.performClick();
		await("login", () -> handler.user != null);
		assertEquals(userId, handler.user.getUserId());
		await("closed", login::isFinishing);
	}

	@Test
	public void registerChecksFormThenRegistersAndLogsIn() {
		Activity game = startPlatform();
		String existing = "ex" + System.nanoTime(), name = "new" + System.nanoTime();
		register(existing, "pass1");
		Recorder handler = new Recorder();
		OriginalLoginActivity login = open(game, handler);
		view(login, "fast_login_to_register_btn").performClick();
		advance(2000);
		assertTrue(stage(login) instanceof RegisterStage);

		View button = view(login, "register_register_btn");
		type(login, "register_username_edittext", existing);
		type(login, "register_password_edittext", "pass1");
		type(login, "register_confirm_password_edittext", "pass2");
		button.performClick();
		// The confirm mismatch is checked on the device.
		assertMessage(SevengaString.password_confirm_incorrect);
		type(login, "register_confirm_password_edittext", "pass1");
		// the rules box starts accepted; cleared, it stops the form
		View rules = view(login, "guest_register_rules_layout");
		assertTrue(ticked(login, "guest_register_rules_checkbox"));
		rules.performClick();
		assertFalse(ticked(login, "guest_register_rules_checkbox"));
		button.performClick();
		assertMessage(SevengaString.please_accept_agreement);
		rules.performClick();
		button.performClick();
		// The clash with an existing name comes from the server, and the form stays.
		assertMessage(SevengaString.network_register_username_exists);
		assertTrue(stage(login) instanceof RegisterStage);

		type(login, "register_username_edittext", name);
		button.performClick();
		await("success stage", () -> stage(login) instanceof RegisterSuccessStage);
		advance(2000);
		String message = ((TextView) view(login, "registersuccess_message")).getText().toString();
		// The success message repeats the new name and its password.
		assertTrue(message, message.contains(name) && message.contains("pass1"));
		view(login, "registersuccess_loginnow_btn").performClick();
		await("login", () -> handler.user != null);
		assertEquals(name, handler.user.getDisplayName());
		assertTrue(GameServerEndpoints.checkLoginToken(handler.user.getUserId(), handler.user.getToken()));
		await("closed", login::isFinishing);
	}

	/** True if the check box shows the checked image. */
	static boolean ticked(Activity a, String box) {
		// Compares the resource id the image's drawable was created from with the checked image's
		// id.
		return shadowOf(((ImageView) view(a, box)).getDrawable()).getCreatedFromResId()
				== ResourcesUtil.getDrawableId(a, "sevenga_checkbox_checked");
	}

	static void assertMessage(String message) {
		await(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	/** The field's alert shows, the message is toasted, and the screen stays. */
	static void assertRefused(Activity a, String alert, String message) {
		// The first 100 ms shows the alert; the final 3 s let the refusal's delayed work finish
		// before the next input.
		advance(100);
		assertEquals(View.VISIBLE, view(a, alert).getVisibility());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		advance(3000);
	}

	private static ListView list() {
		// After 100 ms of looper time, the application's latest popup window is taken as the
		// drop-down and must be showing.
		advance(100);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView();
	}

	private static List<String> rows() {
		List<String> names = new ArrayList<String>();
		ListView list = list();
		// Reads the row views the ListView holds as children and collects their text.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(ResourcesUtil.getId(list.getContext(), "dropdown_textview"))).getText().toString());
		}
		return names;
	}

	private static View rowOf(String name) {
		// Takes the row at the name's position in rows(), which reopens and rereads the list each
		// time.
		return list().getChildAt(rows().indexOf(name));
	}
}
