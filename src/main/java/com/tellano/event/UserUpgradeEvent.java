package com.tellano.event;

import com.tellano.entity.User;

/**
 * Result of a guest upgrade: code 0 success, 1 cancelled by the user.
 */
public class UserUpgradeEvent extends Event {

	private final int code;

	private final User user;

	public UserUpgradeEvent(int code, User user) {
		this.code = code;
		this.user = user;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The user concerned, or null when the request did not succeed.
	 */
	public User getUser() {
		return user;
	}
}
