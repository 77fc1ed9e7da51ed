package com.tellano.entity;

/**
 * A logged-in user of the platform.
 */
public class User {

	private final String userId;

	private final String displayName;

	private final String token;

	private final String userType;

	public User(String userId, String displayName, String token, String userType) {
		this.userId = userId;
		this.displayName = displayName;
		this.token = token;
		this.userType = userType;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The login token issued by the server.
	 */
	public String getToken() {
		return token;
	}

	public String getUserType() {
		return userType;
	}
}
