/*
 * Method names accepted by Request.setRequestMethod.
 */
package com.tellano.network;

public interface RequestMethod {

	String POST = "POST";
	String GET = "GET";
}
