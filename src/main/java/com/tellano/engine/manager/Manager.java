package com.tellano.engine.manager;

import com.tellano.engine.TellanoRunConfig;

/**
 * A part of the SDK set up from the run config and released with the platform.
 */
public interface Manager {

	public void init(TellanoRunConfig config);

	public void release();
}
