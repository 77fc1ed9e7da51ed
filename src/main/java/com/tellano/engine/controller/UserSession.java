package com.tellano.engine.controller;

import com.tellano.engine.manager.UserInfoCache;
import com.tellano.entity.User;

/**
 * The user logged in now.
 */
public class UserSession {

	private final UserInfoCache userInfoCache;
	private volatile User activeUser;

	public UserSession(UserInfoCache userInfoCache) {
		this.userInfoCache = userInfoCache;
	}

	/**
	 * The logged-in user, null when nobody is logged in.
	 */
	public User getActiveUser() {
		return activeUser;
	}

	public void setActiveUser(User user) {
		activeUser = user;
	}

	/**
	 * Forgets the active user and the cached user id and login token (name and password stay).
	 */
	public void requestLogout() {
		activeUser = null;
		userInfoCache.saveLoginInfo("", "", "");
	}
}
