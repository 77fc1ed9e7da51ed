package com.tellano.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Facts about this device.
 */
public class SystemInfo {

	private static final String SP_KEY = "TELLANO_SYSTEM_INFO";
	private static final String UDID_KEY = "UDID";

	/**
	 * Device id: a random UUID made on the first run and kept in SharedPreferences.
	 */
	public String udid;

	public SystemInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
		udid = sp.getString(UDID_KEY, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			sp.edit().putString(UDID_KEY, udid).commit();
		}
	}
}
