package com.tellano.engine.controller;

import com.tellano.event.Event;
import com.tellano.event.handler.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every dispatched event to the registered handlers.
 */
public class EventManager {

	private final List<EventHandler> handlers = new ArrayList<EventHandler>();

	/**
	 * Runs on the caller's thread; a handler may unregister itself while handling.
	 */
	public void dispatchEvent(Event event) {
		List<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.handleEvent(event);
		}
	}

	public void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public void unRegisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}
}
