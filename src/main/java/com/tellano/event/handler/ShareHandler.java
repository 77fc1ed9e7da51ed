package com.tellano.event.handler;

/**
 * Handler passed to the share request; the game overrides handleEvent.
 */
public abstract class ShareHandler extends EventHandler {
}
