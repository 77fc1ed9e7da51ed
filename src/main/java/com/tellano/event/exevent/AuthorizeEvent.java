package com.tellano.event.exevent;

import java.util.Map;

import com.tellano.event.Event;

/**
 * Result of a third-platform authorization: code 0 success (with the access token), 1 error,
 * 2 cancelled.
 */
public class AuthorizeEvent extends Event {

	private final int code;

	private final String platformName;

	private final String accessToken;

	public AuthorizeEvent(int code, String platformName, String accessToken, Map<String, String> extra) {
		this.code = code;
		this.platformName = platformName;
		this.accessToken = accessToken;
	}

	public int getCode() {
		return code;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
