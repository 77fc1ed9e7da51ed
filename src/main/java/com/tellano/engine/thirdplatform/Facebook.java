package com.tellano.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Event;
import com.tellano.event.InviteEvent;
import com.tellano.event.ShareEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;
import com.tellano.network.TPLoginRequest;
import com.tellano.ui.share.ShareActivity;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The "Facebook" platform named in the config (VK is the same under its own name). Params: app_id,
 * authorize_url (OAuth dialog, answers with a redirect to fbconnect://success#access_token=...) and
 * graph_url (base of /feed and /apprequests).
 * <p>
 * Login and bind: AuthorizeActivity gets the access token, TPLoginRequest turns it into a game login.
 * Share: with ShareRequest.Holder.sRequest set, ShareActivity opens to compose; its share button
 * calls requestShare again (holder cleared) and the message is posted to the feed, with the picture
 * as Base64 PNG. Invite posts an app request. Share and invite need the access token of an earlier
 * login or bind; a user logout drops it.
 */
public class Facebook extends BaseThirdPlatform {

	private static final String NAME = "Facebook";

	private static final String REDIRECT_URI = "fbconnect://success";

	/** The OAuth access token of the last login or bind, null when logged out. */
	private volatile String accessToken;

	private EventHandler authorizeHandler;

	public Facebook(Map<String, String> paramMap) {
		super(paramMap);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isSupportGoogle() {
		return false;
	}

	@Override
	public int getIconResource() {
		return ResourcesUtil.getDrawableId(TellanoController.getInstance().getContext(), "sevenga_icon_" + getName().toLowerCase(Locale.US));
	}

	@Override
	public void requestLogin(LoginCallback callback) {
		authorize(false, callback);
	}

	@Override
	public void requestBind() {
		authorize(true, null);
	}

	@Override
	public void requestLogout() {
		accessToken = null;
	}

	@Override
	public void requestShare(final ShareManager.ShareRequest req) {
		if (ShareManager.ShareRequest.Holder.sRequest != null) {
			// first call (from ShareManagerImpl): let the user compose the message
			Context context = TellanoController.getInstance().getActiveContext();
			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("platform_name", getName());
			context.startActivity(intent);
			return;
		}
		String body = form("access_token", accessToken, "message", req.getMessage(), "name", req.getAppName(),
				"caption", req.getCaption(), "description", req.getDescription(), "picture", png(req.getPictureSource()));
		post(getParam("graph_url") + "/feed", body, new PostCallback() {
			@Override
			public void onPosted(String id) {
				// ShareManagerImpl.notifyShareSuccess/notifyShareFailed are protected: dispatch the same events
				dispatch(new ShareEvent(0, id));
			}

			@Override
			public void onFailed() {
				dispatch(new ShareEvent(1, null));
			}
		});
	}

	@Override
	public void requestInvite(InviteManager.InviteRequest req) {
		String body = form("access_token", accessToken, "title", req.getTitle(), "message", req.getMessage());
		post(getParam("graph_url") + "/apprequests", body, new PostCallback() {
			@Override
			public void onPosted(String id) {
				// the same events as InviteManagerImpl's (protected) notify methods
				dispatch(new InviteEvent(0, id));
			}

			@Override
			public void onFailed() {
				dispatch(new InviteEvent(2, null));
			}
		});
	}

	/**
	 * Opens the OAuth dialog; its AuthorizeEvent leads to a third-party login (or a bind of the
	 * current user when bind is true).
	 */
	private void authorize(final boolean bind, final LoginCallback callback) {
		if (authorizeHandler != null) {
			TellanoController.getInstance().getEventManager().unRegisterEventHandler(authorizeHandler);
		}
		authorizeHandler = new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				if (!(event instanceof AuthorizeEvent) || !getName().equals(((AuthorizeEvent) event).getPlatformName())) {
					return;
				}
				TellanoController.getInstance().getEventManager().unRegisterEventHandler(this);
				authorizeHandler = null;
				AuthorizeEvent authorizeEvent = (AuthorizeEvent) event;
				if (authorizeEvent.getCode() != 0) {
					if (callback != null) {
						callback.onLoginFailed();
					}
					return;
				}
				accessToken = authorizeEvent.getAccessToken();
				tpLogin(accessToken, bind, callback);
			}
		};
		TellanoController.getInstance().getEventManager().registerEventHandler(authorizeHandler);
		TellanoController.getInstance().getActivityManager().requestAuthorize(getName(), getParam("authorize_url")
				+ "?client_id=" + getParam("app_id") + "&redirect_uri=" + REDIRECT_URI + "&response_type=token");
	}

	private void tpLogin(String token, final boolean bind, final LoginCallback callback) {
		new TPLoginRequest(getName(), token, null, bind) {
			@Override
			protected void onLoginSuccess(final String userId, final String displayName, final String loginToken,
					String tpName, String tpUserId) {
				final TellanoController controller = TellanoController.getInstance();
				if (bind) {
					// as GuestUpgradeStage does after an upgrade; the guest's cached name and password stay valid
					controller.post2MainThread(new Runnable() {
						@Override
						public void run() {
							controller.notifyGuestUpgradeSuccessInformation(userId, loginToken);
							controller.sendMarkToSP(false);
							controller.notifyGuestUpgradeSuccess(controller.getUserInfoCache().getUsername(),
									controller.getUserInfoCache().getPassword(), userId, displayName, loginToken, getName());
							controller.getEventManager().dispatchEvent(new UserUpgradeEvent(0, controller.getUserSession().getActiveUser()));
							finishLoginActivity();
						}
					});
				} else {
					// as the login stages do after a LoginRequest
					controller.notifyNormalLoginSuccess(null, null, userId, displayName, loginToken, getName());
					controller.notifyGuestUpgradeSuccessInformation(userId, loginToken);
					controller.sendMarkToSP(false);
					controller.post2MainThread(new Runnable() {
						@Override
						public void run() {
							finishLoginActivity();
						}
					});
				}
				if (callback != null) {
					callback.onLoginSuccess();
				}
			}

			@Override
			protected void onLoginFailed(int errorCode, String errorMessage) {
				TellanoController.getInstance().showToast(errorMessage);
				if (callback != null) {
					callback.onLoginFailed();
				}
			}
		}.connect();
	}

	/** Closes the login screen the login or bind was started from, as Stage.requestExit(false) does. */
	private static void finishLoginActivity() {
		TellanoController.getInstance().closeProgressDialog();
		Activity loginActivity = TellanoController.getInstance().getActivityManager().getLoginActivity();
		if (loginActivity != null) {
			loginActivity.finish();
		}
	}

	private static void dispatch(final Event event) {
		TellanoController.getInstance().post2MainThread(new Runnable() {
			@Override
			public void run() {
				TellanoController.getInstance().getEventManager().dispatchEvent(event);
			}
		});
	}

	/** The picture as Base64 of its PNG bytes, null for none. */
	private static String png(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** A urlencoded form of the given name/value pairs; pairs with a null value are left out. */
	private static String form(String... pairs) {
		StringBuilder builder = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] == null) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return builder.toString();
	}

	private interface PostCallback {
		void onPosted(String id);

		void onFailed();
	}

	/**
	 * Posts the form on a background thread; the graph answers JSON with the new object's "id", or
	 * an "error" object.
	 */
	private static void post(final String address, final String body, final PostCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							bytes.write(buffer, 0, len);
						}
						in.close();
						id = new JSONObject(bytes.toString("UTF-8")).optString("id", null);
					}
					connection.disconnect();
				} catch (Exception e) {
					Debug.w(e);
				}
				if (id != null) {
					callback.onPosted(id);
				} else {
					callback.onFailed();
				}
			}
		}).start();
	}

}
