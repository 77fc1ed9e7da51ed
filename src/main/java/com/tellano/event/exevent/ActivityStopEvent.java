package com.tellano.event.exevent;

import com.tellano.event.Event;

/**
 * Dispatched when the game's activity reports onStop.
 */
public class ActivityStopEvent extends Event {

	public ActivityStopEvent() {
	}
}
