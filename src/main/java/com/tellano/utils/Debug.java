/*
 * The forms without a tag log under TAG. Each method checks Constants.DEBUG itself, so nothing is
 * written when it is false.
 */
package com.tellano.utils;

import android.util.Log;

import com.tellano.engine.controller.Constants;

/**
 * Logging through android.util.Log, only while Constants.DEBUG is set.
 */
public class Debug {

	private static final String TAG = "Tellano";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Hands the throwable to Log.w with no message, so its stack trace is logged under TAG.
	 */
	public static void w(Throwable t) {
		if (Constants.DEBUG) {
			Log.w(TAG, t);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
