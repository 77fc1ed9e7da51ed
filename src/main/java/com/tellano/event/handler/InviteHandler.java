package com.tellano.event.handler;

/**
 * Handler passed to the invite request; the game overrides handleEvent.
 */
public abstract class InviteHandler extends EventHandler {
}
