/*
 * Covers fast login through the user manager and the C++ bridge. A first login creates a guest and
 * caches it, and a later fast login reuses the guest's token. A token rejected after logout falls
 * back to exactly one password login for the same user. Repeated error answers from the user
 * server must not block a later login. The last test checks the issaved column that
 * DBHelper.insertOrUpdate writes. Logins records each user passed to the game's success callback.
 */
package com.tellano.engine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.CppSupport;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.network.NetworkCode;
import com.tellano.network.NetworkUtil;
import com.tellano.network.Request;
import com.tellano.network.Response;
import com.tellano.utils.DBHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServerEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {

	/** The users the game's login handler got. */
	static class Logins extends UserLoginHandler {
		/**
		 * CopyOnWriteArrayList lets the await conditions read the list while callbacks add to it.
		 */
		final List<User> users = new CopyOnWriteArrayList<User>();

		@Override
		protected void onLoginSuccess(User user) {
			users.add(user);
		}

		@Override
		protected void onLoginFailed() {
		}

		@Override
		protected void onUserCancel() {
		}
	}

	@After
	public void tearDown() {
		TestSupport.release();
	}

	@Test
	public void firstFastLoginMakesAGuestThenTheCachedAccountLogsInByToken() {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		new CppSupport().requestLogin(game);
		// the guest's row is saved last
		TestSupport.await("guest saved", () -> TellanoController.getInstance().getDBHelper().queryAllUserName().length == 1);
		// The active session user is the guest, and GameServerEndpoints.checkLoginToken confirms
		// that the server issued that token for that id.
		User guest = TellanoController.getInstance().getUserSession().getActiveUser();
		assertEquals("rayjoy_guest", guest.getUserType());
		assertTrue(GameServerEndpoints.checkLoginToken(guest.getUserId(), guest.getToken()));

		Logins logins = new Logins();
		// The cached account is expected to log in by token without starting any login screen,
		// which the null next-activity check confirms.
		TellanoPlatform.getInstance().getUserManager().requestFast(game, logins);
		TestSupport.await("token login", () -> !logins.users.isEmpty());
		// A password login would have been given a new token.
		assertEquals(guest.getUserId(), logins.users.get(0).getUserId());
		assertEquals(guest.getToken(), logins.users.get(0).getToken());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void afterLogoutTheRejectedTokenFallsBackToOnePasswordLogin() throws InterruptedException {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		new CppSupport().requestLogin(game);
		// the guest's row is saved last
		TestSupport.await("guest saved", () -> TellanoController.getInstance().getDBHelper().queryAllUserName().length == 1);
		User guest = TellanoController.getInstance().getUserSession().getActiveUser();
		// Logout forgets the user id and token; the name, password and user type stay cached.
		new CppSupport().requestLogout();
		Logins logins = new Logins();
		TellanoPlatform.getInstance().getUserManager().requestFast(game, logins);
		TestSupport.await("password login", () -> !logins.users.isEmpty());
		// The extra sleep and idle give a second success callback time to arrive, so a size of 1
		// shows that the fallback logged in only once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logins.users.size());
		assertEquals(guest.getUserId(), logins.users.get(0).getUserId());
		// The same user id with a different token shows that a password login issued a new token.
		assertNotEquals(guest.getToken(), logins.users.get(0).getToken());
	}

	@Test
	public void answersWithAnErrorStatusLeaveTheLoginWorking() {
		Activity game = TestSupport.startGame();
		TestSupport.initPlatform(game);
		// more error answers than the client keeps connections to one server
		for (int i = 0; i < 3; i++) {
			final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
			// Each request goes to an unknown path on the user server, and the answer must be
			// mapped to UNKNOWN_SERVER_ERROR.
			new Request().setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/none").setResponse(new Response() {
				@Override
				public void onResponse(Result result) {
					codes.add(result.getCode());
				}
			}).connect();
			TestSupport.await("error answer", () -> !codes.isEmpty());
			assertEquals(NetworkCode.UNKNOWN_SERVER_ERROR, (int) codes.get(0));
		}
		Logins logins = new Logins();
		TellanoPlatform.getInstance().getUserManager().requestFast(game, logins);
		// A guest login after the loop shows that the three error answers did not use up the
		// client's connections.
		TestSupport.await("guest login", () -> !logins.users.isEmpty());
	}

	@Test
	public void rememberFlagIsWrittenOnAFreshInstallAndWhenAnAccountLogsInAgain() {
		TestSupport.initPlatform(TestSupport.startGame());
		UserInfoCache cache = TellanoController.getInstance().getUserInfoCache();
		cache.updateSaved(false);
		assertFalse(cache.checkSaved());

		DBHelper db = TellanoController.getInstance().getDBHelper();
		// The same username is written twice, with the last two arguments 1,1 and then 2,0; the
		// row must then hold 0, so a second write overwrites issaved.
		db.insertOrUpdate("u1", "p1", "1", "u1", "t1", "rayjoy", 1, 1);
		db.insertOrUpdate("u1", "p1", "1", "u1", "t2", "rayjoy", 2, 0);
		// establishDb exposes the database so the column can be read directly; the cursor is
		// closed once read.
		Cursor row = TellanoController.getInstance().establishDb().rawQuery(
				"select issaved from " + DBHelper.USER_TABLE_NAME + " where username = ?", new String[] { "u1" });
		assertTrue(row.moveToFirst());
		assertEquals(0, row.getInt(0));
		row.close();
	}
}
