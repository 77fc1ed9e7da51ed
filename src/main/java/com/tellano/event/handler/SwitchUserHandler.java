package com.tellano.event.handler;

/**
 * Handler passed to the switch-user request; the game overrides handleEvent.
 */
public abstract class SwitchUserHandler extends EventHandler {
}
