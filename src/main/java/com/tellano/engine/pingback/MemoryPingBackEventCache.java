package com.tellano.engine.pingback;

import android.content.Context;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * PingBackEventCache kept in memory (thread-safe). pollEvent returns the oldest event without taking it
 * out: an event stays until removeEvent, i.e. until it has been sent.
 */
public class MemoryPingBackEventCache implements PingBackEventCache {

	private final ConcurrentLinkedQueue<PingBackEvent> queue = new ConcurrentLinkedQueue<PingBackEvent>();

	@Override
	public void init(Context ctx) {
	}

	@Override
	public void release() {
		queue.clear();
	}

	@Override
	public void clearEvent() {
		queue.clear();
	}

	@Override
	public PingBackEvent pollEvent() {
		return queue.peek();
	}

	@Override
	public void offerEvent(PingBackEvent event) {
		queue.offer(event);
	}

	@Override
	public void removeEvent(PingBackEvent event) {
		queue.remove(event);
	}
}
