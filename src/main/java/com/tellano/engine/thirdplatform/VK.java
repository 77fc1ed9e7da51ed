package com.tellano.engine.thirdplatform;

import java.util.Map;

/**
 * The "VK" platform named in the config: Facebook's OAuth login and bind, share and invite, with
 * its own name, icon and params.
 */
public class VK extends Facebook {

	public VK(Map<String, String> paramMap) {
		super(paramMap);
	}

	@Override
	public String getName() {
		return "VK";
	}

}
