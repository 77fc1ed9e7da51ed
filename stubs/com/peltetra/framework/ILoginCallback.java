/* Stand-in for the engine's plug-in framework (the plug-ins' host): a plug-in's result callback. */
package com.peltetra.framework;

public interface ILoginCallback {
	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
