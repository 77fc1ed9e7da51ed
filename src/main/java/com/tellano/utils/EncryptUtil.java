/*
 * Loads the NativeEncrypt library when the class initializes, then exposes its native
 * string-encryption and AES entry points.
 */
package com.tellano.utils;

public class EncryptUtil implements NotProguard {

	static {
		System.loadLibrary("NativeEncrypt");
	}

	private static native String nativeEncrypt(String str);

	public native static byte[] nativeAES(String str);

	public static String encryptString(String str) {
		return nativeEncrypt(str);
	}
}
