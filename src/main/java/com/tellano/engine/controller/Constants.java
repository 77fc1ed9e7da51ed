/*
 * Holds a mutable host and debug flag plus fixed service path prefixes as static fields.
 */
package com.tellano.engine.controller;

public class Constants {

	public static String HOST_ADDRESS = "platform.example";
	
	public static final String BASE_SERVICE = "/gamesdk-server";
	
	public static final String BI_SERVICE = "/bi-agent";
	
	public static boolean DEBUG = true;
}
