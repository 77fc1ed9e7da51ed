package com.tellano.event;

/**
 * Result of an invite request: code 0 success, 2 failed.
 */
public class InviteEvent extends Event {

	private final int code;

	private final String message;

	public InviteEvent(int code, String message) {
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
