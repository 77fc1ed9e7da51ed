/* Stand-in for the engine's plug-in framework (the plug-ins' host): the answer of a framework HTTP post. */
package com.peltetra.Util;

public interface SdkHttpListener {
	void onResponse(String response);

	void onError();
}
