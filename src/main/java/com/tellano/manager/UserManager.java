package com.tellano.manager;

import android.app.Activity;

import com.tellano.event.handler.EventHandler;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLoginHandler;

/**
 * Login, fast login, logout and user switch of the platform account.
 */
public interface UserManager {

	/**
	 * Opens the login screens.
	 */
	public void requestLogin(Activity activity, UserLoginHandler handler);

	/**
	 * Logs in without screens: token login when cached, else a guest account.
	 */
	public void requestFast(Activity activity, UserLoginHandler handler);

	public void requestLogout(EventHandler handler);

	public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean changeStage);

	public boolean isTourist();
}
