/*
 * Carries the three onActivityResult arguments unchanged, so handlers registered with the event
 * manager can match a request code and read its result.
 */
package com.tellano.event.exevent;

import android.content.Intent;

import com.tellano.event.Event;

/**
 * Dispatched when the game's activity reports onActivityResult.
 */
public class ActivityResultEvent extends Event {

	private final int requestCode;

	private final int resultCode;

	/**
	 * May be null, since Android can deliver a result with no intent.
	 */
	private final Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
