package com.tellano.event.exevent;

import com.tellano.event.Event;

/**
 * Dispatched when the game's activity reports onStart.
 */
public class ActivityStartEvent extends Event {

	public ActivityStartEvent() {
	}
}
