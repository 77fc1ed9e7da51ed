/*
 * Drives the SDK's third-party flows from end to end under Robolectric: login, binding a guest,
 * share and invite. start() brings up the game activity and the platform and records every
 * dispatched event. Helpers then take the activities the SDK starts, click through the login
 * stages and hand the OAuth redirect to the authorize page's WebViewClient. Outcomes are checked
 * through the handler callbacks, the recorded events, the session's active user and what the test
 * server endpoints stored. The helpers read game, so a test calls start(), directly or through
 * guestGame(), before the others.
 */
package com.tellano.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.InviteEvent;
import com.tellano.event.ShareEvent;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.event.handler.InviteHandler;
import com.tellano.event.handler.ShareHandler;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;
import com.tellano.manager.UserManager;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.ui.origin.ChooseUpgradeStage;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.origin.SwichtRemindingStage;
import com.tellano.ui.origin.TouristLoginStage;
import com.tellano.ui.origin.UpgradeRemindingStage;
import com.tellano.ui.share.ShareActivity;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServerEndpoints;
import stubserver.ThirdPlatformEndpoints;

/** Third-party login and bind from the login screens, share and invite, through the "Facebook" and "VK" platforms. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Holds the users passed to loginHandler's success callback, in arrival order; it is
	 * copy-on-write because request threads add to it while the test thread polls its size.
	 */
	private final List<User> logins = new CopyOnWriteArrayList<User>();

	/**
	 * Handler passed to requestFast and requestLogin. Only success is recorded, so a failed login
	 * shows up as an await that never completes rather than as an entry.
	 */
	private final UserLoginHandler loginHandler = new UserLoginHandler() {
		@Override
		protected void onLoginSuccess(User user) {
			logins.add(user);
		}

		@Override
		protected void onLoginFailed() {
		}

		@Override
		protected void onUserCancel() {
		}
	};

	/** Every event dispatched, in order. */
	private final List<Event> events = new CopyOnWriteArrayList<Event>();

	/**
	 * Counts onLoginFailed calls through callback; the authorize-error test expects it to go to 1
	 * and then 2.
	 */
	private final AtomicInteger failed = new AtomicInteger();

	/**
	 * Passed to requestLogin in the failure tests. Its success method records nothing, because
	 * those tests only check failures.
	 */
	private final ThirdPlatform.LoginCallback callback = new ThirdPlatform.LoginCallback() {
		@Override
		public void onLoginSuccess() {
		}

		@Override
		public void onLoginFailed() {
			failed.incrementAndGet();
		}
	};

	/**
	 * Set by start(). started() and share() read its shadow for the next started intent, so they
	 * only work after start().
	 */
	private Activity game;

	@After
	public void tearDown() {
		// Runs after every test, so no session or registered handler carries over into the next
		// test.
		TestSupport.release();
	}

	/**
	 * The recording handler is registered only after init has succeeded, so events holds only what
	 * the test's own actions dispatch.
	 */
	private ThirdPlatform start() {
		game = TestSupport.startGame();
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(game));
		TellanoPlatform.getInstance().registerEventHandler(new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				events.add(event);
			}
		});
		return TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("Facebook");
	}

	/** Logs in a guest without screens, as a returning player has. */
	private User guestGame() {
		start();
		// The guest logs in without any screen; the await then requires exactly one login.
		TellanoPlatform.getInstance().getUserManager().requestFast(game, loginHandler);
		TestSupport.await("guest login", () -> logins.size() == 1);
		return logins.get(0);
	}

	/** Logs in with the platform as the third-party user hint (a new one if null). */
	private User facebookLogin(ThirdPlatform facebook, String hint) throws Exception {
		// With a null callback, completion is seen only through the UserLoginEvent recorded in
		// events.
		facebook.requestLogin(null);
		authorize(hint, null);
		// Any UserLoginEvent ends this wait, which is why the second login in
		// serverRejectsUnknownTokenAndAlreadyBoundUser clears events first.
		TestSupport.await("facebook login", () -> last(UserLoginEvent.class) != null);
		return TellanoController.getInstance().getUserSession().getActiveUser();
	}

	/**
	 * Walks the whole list and keeps the latest match, so it returns the most recent event of the
	 * type, or null if none was dispatched.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Event> T last(Class<T> type) {
		T found = null;
		for (Event event : events) {
			found = type.isInstance(event) ? (T) event : found;
		}
		return found;
	}

	/**
	 * Waits until the game has queued an activity start, then pops the intent, checks its class
	 * and builds that activity fully set up. Popping consumes the intent, so successive calls take
	 * successive starts.
	 */
	private <T extends Activity> T started(Class<T> type) {
		TestSupport.await(type.getSimpleName(), () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the stage change's animations until the stage shows, and returns the named view in it. */
	private static View stageView(OriginalLoginActivity screen, Class<?> stage, String viewName) {
		// Polls at most 50 times, idling the main looper 100 ms each time, which gives the stage
		// up to 5 s of looper time to appear before the assertion fails.
		Fragment shown = null;
		for (int i = 0; i < 50 && !stage.isInstance(shown); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shown = screen.getSupportFragmentManager().findFragmentById(ResourcesUtil.getId(screen, "sevenga_fragment_container"));
		}
		assertTrue(stage.getSimpleName() + " shown", stage.isInstance(shown));
		return shown.getView().findViewById(ResourcesUtil.getId(screen, viewName));
	}

	/**
	 * Plays the OAuth page in the AuthorizeActivity the SDK opened: hands the stand-in's redirect
	 * (for the user hint, a new user if null), or the given one, to its WebViewClient.
	 */
	private AuthorizeActivity authorize(String hint, String redirect) throws Exception {
		AuthorizeActivity page = started(AuthorizeActivity.class);
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// The WebView is taken as the first child of the content view's first child, so this
		// depends on how the page nests its views.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		if (redirect == null) {
			// Without a given redirect, the test requests the page URL itself, adding login_hint
			// when a hint is given. Redirects are not followed so the 302's Location header can be
			// read as the redirect.
			String url = shadowOf(web).getLastLoadedUrl() + (hint == null ? "" : "&login_hint=" + hint);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			assertEquals(302, connection.getResponseCode());
			redirect = connection.getHeaderField("Location");
		}
		// The client must claim the redirect and return true; that is what lets the page finish
		// and the SDK go on with the token or the error.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		return page;
	}

	@Test
	public void facebookIconOnLoginScreenLogsIn() throws Exception {
		// The guest logs in first, so the Facebook login must replace it with a different account.
		User guest = guestGame();
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, loginHandler);
		OriginalLoginActivity screen = started(OriginalLoginActivity.class);
		((ViewGroup) stageView(screen, TouristLoginStage.class, "touristlogin_tplogin_layout")).getChildAt(0).performClick();
		// Clicking the first child of the tourist stage's third-party layout brings up the switch
		// reminder, and its confirm button opens the authorize page. That page is already
		// finishing once the redirect is handled.
		stageView(screen, SwichtRemindingStage.class, "swicht_sure_btn").performClick();
		assertTrue(authorize(null, null).isFinishing());

		// Login number two is the Facebook user: its id differs from the guest's, the server
		// accepts its token, and it is the session's active user.
		TestSupport.await("facebook login", () -> logins.size() == 2);
		User user = logins.get(1);
		assertFalse(guest.getUserId().equals(user.getUserId()));
		assertTrue(GameServerEndpoints.checkLoginToken(user.getUserId(), user.getToken()));
		assertEquals(user, TellanoController.getInstance().getUserSession().getActiveUser());
		TestSupport.await("login screen closed", screen::isFinishing);
	}

	/** Binds a guest to the platform's user (hint) from the upgrade screen's button, and returns the guest. */
	private User bindFromUpgradeScreen(String button, String hint) throws Exception {
		User guest = guestGame();
		// The upgrade screen opens on ChooseUpgradeStage, where button picks the platform to bind.
		TellanoController.getInstance().getActivityManager().requestUpgrade(game);
		OriginalLoginActivity screen = started(OriginalLoginActivity.class);
		stageView(screen, ChooseUpgradeStage.class, button).performClick();
		stageView(screen, UpgradeRemindingStage.class, "upgrade_sure_btn").performClick();
		authorize(hint, null);

		TestSupport.await("upgrade event", () -> last(UserUpgradeEvent.class) != null);
		// Code 0 with the guest's own user id shows that the bind kept the guest account rather
		// than switching to another one.
		assertEquals(0, last(UserUpgradeEvent.class).getCode());
		assertEquals(guest.getUserId(), last(UserUpgradeEvent.class).getUser().getUserId());
		TestSupport.await("upgrade screen closed", screen::isFinishing);
		return guest;
	}

	@Test
	public void facebookOnUpgradeScreenBindsTheGuestForGood() throws Exception {
		User guest = bindFromUpgradeScreen("sevenga_bind_facebook", null);
		UserManager users = TellanoPlatform.getInstance().getUserManager();
		// Logging out and then logging in fast must bring back the same id, now no longer a
		// tourist, which shows that the bind lasted.
		users.requestLogout(null);
		users.requestFast(game, loginHandler);
		TestSupport.await("fast login after logout", () -> logins.size() == 2);
		assertEquals(guest.getUserId(), logins.get(1).getUserId());
		assertFalse(users.isTourist());
	}

	@Test
	public void vkOnUpgradeScreenBindsTheGuest() throws Exception {
		// nanoTime gives each run a fresh VK user that the server has never bound.
		String vkUser = "vk" + System.nanoTime();
		User guest = bindFromUpgradeScreen("sevenga_bind_vk", vkUser);
		assertEquals(guest.getUserId(), GameServerEndpoints.boundUser("VK", vkUser));
	}

	@Test
	public void shareComposesEditsAndPosts() throws Exception {
		facebookLogin(start(), null);
		final List<ShareEvent> shared = new CopyOnWriteArrayList<ShareEvent>();
		ShareHandler handler = new ShareHandler() {
			@Override
			public void handleEvent(Event event) {
				if (event instanceof ShareEvent) {
					shared.add((ShareEvent) event);
				}
			}
		};
		// An 8×8 bitmap is enough for the post to carry an encoded picture.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ShareManager.ShareRequest request = new ShareManager.ShareRequest("Level 3!", "Tellano Game", "A puzzle", "Play now", picture);
		EditText message = share(request, handler);
		// The compose box starts with the request's first text, which the test then edits before
		// posting.
		assertEquals("Level 3!", message.getText().toString());
		message.setText("Level 3 in 2 minutes!");
		message.getRootView().findViewById(ResourcesUtil.getId(game, "sevenga_share_sharebtn")).performClick();

		TestSupport.await("share event", () -> shared.size() == 1);
		assertEquals(0, shared.get(0).getCode());
		// The latest feed post must carry the id reported in the share event's message, the edited
		// text and the caption.
		JSONObject post = ThirdPlatformEndpoints.FEED.get(ThirdPlatformEndpoints.FEED.size() - 1);
		assertEquals(shared.get(0).getMessage(), post.getString("id"));
		assertEquals("Level 3 in 2 minutes!", post.getString("message"));
		assertEquals("Play now", post.getString("caption"));
		byte[] png = Base64.getDecoder().decode(post.getString("picture"));
		// Bytes 1 to 3 of every PNG file spell "PNG", so this checks that the picture was encoded
		// as PNG.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

		// The event for an unknown platform name is read back straight after the call, so it must
		// be dispatched synchronously, with code 2.
		TellanoPlatform.getInstance().getShareManager().requestShare(game, "GoogleGame", request, handler);
		assertEquals(2, shared.get(1).getCode());

		// After logout the compose screen still opens, but posting ends with code 1.
		TellanoPlatform.getInstance().getUserManager().requestLogout(null);
		share(request, handler).getRootView().findViewById(ResourcesUtil.getId(game, "sevenga_share_sharebtn")).performClick();
		TestSupport.await("share after logout", () -> shared.size() == 3);
		assertEquals(1, shared.get(2).getCode());
	}

	/** Shares through the platform as the game does, and returns the compose screen's message box. */
	private EditText share(ShareManager.ShareRequest request, ShareHandler handler) {
		// The caller's handler is passed on, so events reach it and not the recorder registered in
		// start().
		TellanoPlatform.getInstance().getShareManager().requestShare(game, "Facebook", request, handler);
		TestSupport.await("share screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		// turning to the game's orientation makes the compose screen again
		ShareActivity compose = Robolectric.buildActivity(ShareActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().recreate().get();
		// The box is looked up after recreate, on the recreated activity's views.
		return (EditText) compose.findViewById(ResourcesUtil.getId(compose, "sevenga_share_edittext"));
	}

	@Test
	public void invitePostsAnAppRequest() throws Exception {
		// The invite is sent with no screen; it needs the logged-in Facebook user.
		facebookLogin(start(), null);
		final List<InviteEvent> invited = new CopyOnWriteArrayList<InviteEvent>();
		TellanoPlatform.getInstance().getInviteManager().requestInvite(game, "Facebook",
				new InviteManager.InviteRequest("Join me", "Come and play"), new InviteHandler() {
					@Override
					public void handleEvent(Event event) {
						if (event instanceof InviteEvent) {
							invited.add((InviteEvent) event);
						}
					}
				});

		TestSupport.await("invite event", () -> invited.size() == 1);
		assertEquals(0, invited.get(0).getCode());
		// The latest app request must have the id reported in the event's message and the
		// request's title.
		JSONObject invite = ThirdPlatformEndpoints.APP_REQUESTS.get(ThirdPlatformEndpoints.APP_REQUESTS.size() - 1);
		assertEquals(invited.get(0).getMessage(), invite.getString("id"));
		assertEquals("Join me", invite.getString("title"));
	}

	@Test
	public void authorizePageErrorsAndBackFailTheLogin() throws Exception {
		ThirdPlatform facebook = start();
		// First path: the page's redirect reports an error; the page finishes, the AuthorizeEvent
		// has code 1 and the callback fails once.
		facebook.requestLogin(callback);
		assertTrue(authorize(null, "fbconnect://success#error=access_denied").isFinishing());
		assertEquals(1, last(AuthorizeEvent.class).getCode());
		assertEquals(1, failed.get());

		facebook.requestLogin(callback);
		// Second path: back is pressed on the page; the AuthorizeEvent has code 2 and the callback
		// fails again.
		AuthorizeActivity page = started(AuthorizeActivity.class);
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(2, last(AuthorizeEvent.class).getCode());
		assertEquals(2, failed.get());
		// Neither path may produce a login event.
		assertFalse(events.stream().anyMatch(e -> e instanceof UserLoginEvent));
	}

	@Test
	public void serverRejectsUnknownTokenAndAlreadyBoundUser() throws Exception {
		ThirdPlatform facebook = start();
		facebook.requestLogin(callback);
		// A token the server does not know reaches the server and is rejected there.
		authorize(null, "fbconnect://success#access_token=forged&expires_in=3600");
		TestSupport.await("failure", () -> failed.get() == 1);
		// The toast is posted to the main looper, so idling it shows the toast before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SevengaString.network_invalid_relogin, ShadowToast.getTextOfLatestToast());

		// A unique user on the platform, logged in first so that it is already bound to an
		// account.
		String bound = "fb" + System.nanoTime();
		User first = facebookLogin(facebook, bound);
		// Clearing events makes the next await wait for the second login's event, and lets the
		// final check see only events from after this point.
		events.clear();
		User second = facebookLogin(facebook, null);
		assertFalse(first.getUserId().equals(second.getUserId()));
		// Binds the active, second, user to the platform user already bound to the first; the
		// server refuses with a toast, and no upgrade event is dispatched.
		facebook.requestBind();
		authorize(bound, null);
		TestSupport.await("bind refused", () -> SevengaString.bound_account_already.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, last(UserUpgradeEvent.class));
	}
}
