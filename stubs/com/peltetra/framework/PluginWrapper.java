/* Stand-in for the engine's plug-in framework (the plug-ins' host): main-thread posting and the activity callbacks. */
package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginWrapper {
	/** One callback per plug-in (the callback's class), in the order they were set. */
	private static final Map<Class<?>, IActivityCallback> sActivityCallbacks = new LinkedHashMap<Class<?>, IActivityCallback>();

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Keeps each plug-in's callback; a later call from the same plug-in replaces its own. */
	public static synchronized void setActivityCallback(IActivityCallback cb) {
		sActivityCallbacks.remove(cb.getClass());
		sActivityCallbacks.put(cb.getClass(), cb);
	}

	/** The callbacks the host activity forwards its lifecycle to, in the order they were set. */
	public static synchronized Collection<IActivityCallback> getActivityCallbacks() {
		return new ArrayList<IActivityCallback>(sActivityCallbacks.values());
	}
}
