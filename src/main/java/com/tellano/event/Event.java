package com.tellano.event;

/**
 * Base type of every event dispatched through the event manager.
 */
public abstract class Event {
}
