/* Stand-in for the engine's plug-in framework (the plug-ins' host): the engine-side payment bridge. */
package com.peltetra.framework.java;

import android.util.Log;

public class RSDKIAP {
	private static final RSDKIAP INSTANCE = new RSDKIAP();

	public static RSDKIAP getInstance() {
		return INSTANCE;
	}

	/** The engine forgets the purchase it last started; this stand-in keeps no pay state, so it only logs. */
	public void resetPayState() {
		Log.d("RSDKIAP", "resetPayState");
	}
}
