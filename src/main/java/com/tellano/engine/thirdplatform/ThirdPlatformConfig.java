package com.tellano.engine.thirdplatform;

import java.util.Map;

/**
 * A third platform named in the config, with its params.
 */
public class ThirdPlatformConfig {

	private final String name;

	private final Map<String, String> paramMap;

	public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
		this.name = name;
		this.paramMap = paramMap;
	}

	/**
	 * Simple class name of the ThirdPlatform implementation.
	 */
	public String getName() {
		return name;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}
}
