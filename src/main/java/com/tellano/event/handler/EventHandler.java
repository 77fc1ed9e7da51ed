package com.tellano.event.handler;

import com.tellano.event.Event;

/**
 * Receives every event the event manager dispatches while it is registered.
 */
public abstract class EventHandler {

	public abstract void handleEvent(Event event);
}
