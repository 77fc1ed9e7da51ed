package com.tellano.event.handler;

import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.UserLoginEvent;

/**
 * Maps a UserLoginEvent to the three login callbacks: code 0 success, 1 cancelled by the user,
 * other codes failed. Other events are ignored.
 */
public abstract class UserLoginHandler extends EventHandler {

	@Override
	public void handleEvent(Event event) {
		if (event instanceof UserLoginEvent) {
			UserLoginEvent loginEvent = (UserLoginEvent) event;
			if (loginEvent.getCode() == 0) {
				onLoginSuccess(loginEvent.getUser());
			} else if (loginEvent.getCode() == 1) {
				onUserCancel();
			} else {
				onLoginFailed();
			}
		}
	}

	protected abstract void onLoginSuccess(User user);

	protected abstract void onLoginFailed();

	protected abstract void onUserCancel();
}
