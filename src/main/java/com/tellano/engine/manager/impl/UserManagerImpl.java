/*
 * Adapts the shared user-manager flow to this engine's activities, user session and info cache,
 * all reached through the TellanoController singleton. The public login and switch-user requests
 * are dropped when a login activity is already running, so a second screen is not opened on top.
 * The protected do* overrides turn each flow into a call on the activity manager or session. Some
 * of them first record state in the user info cache.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.AbstractUserManager;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLoginHandler;

public class UserManagerImpl extends AbstractUserManager {

	@Override
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		// When the guard fails, nothing is called, including the handler, so the caller gets no
		// callback for this request.
		if(!TellanoController.getInstance().getActivityManager().isLoginActivityRunning()){
			super.requestLogin(activity, handler);
		}
	}
	
	@Override
	public void requestSwitchUser(Activity activity,
			SwitchUserHandler handler, boolean changeStage) {
		if(!TellanoController.getInstance().getActivityManager().isLoginActivityRunning()){
			super.requestSwitchUser(activity, handler, changeStage);
		}
	}

	@Override
	protected void doLogin() {
		TellanoController.getInstance().getActivityManager().requestLogin(getActivityContext());
	}

	@Override
	protected void doLogout() {
		TellanoController.getInstance().getUserSession().requestLogout();
	}

	@Override
	protected void doSwitchUser(boolean changeStage) {
		// The stage is written before the switch screen is requested, so that flow can already
		// read it from the cache.
		TellanoController.getInstance().getUserInfoCache().saveLastStage("playgame");
		TellanoController.getInstance().getActivityManager().requestSwitchUser(getActivityContext(),changeStage);
	}

	@Override
	protected void doLoginSwitchUser() {
		TellanoController.getInstance().getUserInfoCache().saveLastStage("playgame");
		TellanoController.getInstance().getActivityManager().requestLoginSwitchUser(getActivityContext());
	}

	@Override
	protected void doFastLogin() {
		// Recorded before the branch, so it is set whether or not a cached account exists.
		TellanoController.getInstance().getUserInfoCache().saveClickNoneLogin(true);
		String userType = TellanoController.getInstance().getUserInfoCache().getUsertype();
        // A non-empty cached user type means an earlier login was stored, so auto-login is tried.
        // An empty one, the cache default, starts the fast flow and sets the first-login mark.
        if(!TextUtils.isEmpty(userType)){
            requestAutoLogin();
        }else{
            TellanoController.getInstance().getUserInfoCache().saveMark(true);
            TellanoController.getInstance().getActivityManager().requestFast();
        }
	}
	
	@Override
	public boolean isTourist() {
		// The literal is the receiver of equals, so with the empty-string default from the cache,
		// a device with no stored type is not a tourist.
		return TellanoController.getInstance().getUserInfoCache().getUsertype().equals("rayjoy_guest");
	}
	
}
