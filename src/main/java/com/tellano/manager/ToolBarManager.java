package com.tellano.manager;

/**
 * The floating toolbar shown over the game.
 */
public interface ToolBarManager {

	public void show();

	public void hide();

	public void release();
}
