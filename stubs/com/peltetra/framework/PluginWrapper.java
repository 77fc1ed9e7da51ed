/* Stand-in for the engine's plug-in framework (the plug-ins' host): main-thread posting and the activity callback. */
package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static IActivityCallback sActivityCallback;

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Keeps the callback; a later call replaces it. */
	public static void setActivityCallback(IActivityCallback cb) {
		sActivityCallback = cb;
	}

	/** The callback the host activity forwards its lifecycle to; null before any plug-in set one. */
	public static IActivityCallback getActivityCallback() {
		return sActivityCallback;
	}
}
