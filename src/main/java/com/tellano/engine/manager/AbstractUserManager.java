package com.tellano.engine.manager;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.event.handler.EventHandler;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.manager.UserManager;
import com.tellano.network.TokenLoginRequest;

/**
 * Keeps the calling activity and the last handler, then hands each request to its do* hook. A
 * logout also logs out each enabled third platform.
 */
public abstract class AbstractUserManager implements UserManager {

	protected EventHandler lastHandler;

	@Override
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		prepare(activity, handler);
		doLogin();
	}

	@Override
	public void requestFast(Activity activity, UserLoginHandler handler) {
		prepare(activity, handler);
		doFastLogin();
	}

	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean changeStage) {
		prepare(activity, handler);
		doSwitchUser(changeStage);
	}

	@Override
	public void requestLogout(EventHandler handler) {
		setHandler(handler);
		ThirdPlatformManager platforms = TellanoController.getInstance().getThirdPlatformManager();
		for (String name : platforms.getEnabledThirdPlatformNames()) {
			platforms.getThirdPlatformByName(name).requestLogout();
		}
		doLogout();
	}

	private void prepare(Activity activity, EventHandler handler) {
		setHandler(handler);
		TellanoController.getInstance().getActivityManager().notifyActivityActive(activity);
	}

	private void setHandler(EventHandler handler) {
		if (lastHandler != null) {
			TellanoController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
		}
		if (handler != null) {
			TellanoController.getInstance().getEventManager().registerEventHandler(handler);
			lastHandler = handler;
		}
	}

	/**
	 * The activity of the last request.
	 */
	protected Activity getActivityContext() {
		return TellanoController.getInstance().getActivityManager().getActiveActivity();
	}

	/**
	 * Logs in with the cached user id and login token. A token the server rejects falls back to the
	 * guest path (cached account or a new guest); a network failure shows its message.
	 */
	protected void requestAutoLogin() {
		final TellanoController controller = TellanoController.getInstance();
		new TokenLoginRequest(controller.getUserInfoCache().getUserId(), controller.getUserInfoCache().getLoginToken()) {
			@Override
			protected void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpUserId, String userType) {
				controller.notifyNormalLoginSuccess(controller.getUserInfoCache().getUsername(), controller.getUserInfoCache().getPassword(), userId, displayName, loginToken, userType);
				controller.notifyGuestUpgradeSuccessInformation(userId, loginToken);
				controller.sendMarkToSP(false);
			}

			@Override
			protected void onLoginFailed(int code, String message) {
				if (code < 0) {
					controller.getActivityManager().requestFast();
				} else {
					controller.showToast(message);
				}
			}
		}.connect();
	}

	protected abstract void doLogin();

	protected abstract void doLogout();

	protected abstract void doSwitchUser(boolean changeStage);

	protected abstract void doLoginSwitchUser();

	protected abstract void doFastLogin();
}
