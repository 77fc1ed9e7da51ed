package com.tellano.event;

/**
 * Result of a share request: code 0 success, 1 failed, 2 platform disabled, 3 platform not supported, 4 cancelled.
 */
public class ShareEvent extends Event {

	private final int code;

	private final String message;

	public ShareEvent(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
