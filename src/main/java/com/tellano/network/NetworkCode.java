/*
 * Integer result codes shared by the network layer. Small positive values are set by the client
 * when a request cannot complete or its reply cannot be parsed. NO_ERROR (0) marks success, and
 * negative values arrive from the server in the reply's ret field. Request subclasses compare
 * results against these codes to pick a callback and a message.
 */
package com.tellano.network;

import com.tellano.utils.NotProguard;

public class NetworkCode implements NotProguard {

	public final static int NO_ERROR = 0;

	public final static int TOKEN_INVALID = -16;
	public final static int PAY_ORDERID_NOT_EXISTS = -19032;
	public final static int PAY_VERIFY_ORDER_FAILED = -19033;
	public final static int PAY_VERIFY_ORDER_TIMED_OUT = -19034;
	public final static int EMAIL_HAS_BEEN_BOUND = -117;

	public final static int BOUND_EMAIL_ALREADY = -120;
	public final static int EMAIL_NOT_REGISTERED = -118;

	public final static int EMAIL_FORMAT_INCORRECT = -116;

	public final static int TP_TOKEN_INVALID = -28001;

	public final static int TP_NUMBER_ALREADY_BIND = -28003;

	// Error on clients
	public final static int CLIENT_ERROR = -10;
	public final static int UNKNOWN_HOST_ERROR = 5;
	public final static int NETWORK_NOT_AVAILABLE = 1;
	public final static int NETWORK_TIMED_OUT = 2;
	public final static int NETWORK_INTERRUPTED = 3;
	public final static int PARSE_JSON_ERROR = 6;

	// Error on server
	public final static int SERVER_ERROR = -10;
	public final static int UNKNOWN_SERVER_ERROR = 4;

	// Error requesting parameters or appid
	public final static int CLIENT_REQUEST_APPID_ERROR = -6;

	/**
	 * PARAMS_ERROR and REQUEST_PARAMETER_ERROR both equal -5, and CLIENT_ERROR and SERVER_ERROR
	 * both equal -10. A switch can therefore list only one name from each pair, and a received
	 * code cannot tell the two apart.
	 */
	public final static int PARAMS_ERROR = -5;

	public final static int REQUEST_PARAMETER_ERROR = -5;
	
	public final static int USERNAME_PASSWORD_ERROR = -104;
	
	public final static int USERNAME_EXISTS = -107;
	
	// verify data error
	public static final int SEVENGA_ERROR_PASSWORD_INVALID = -101;
	public static final int SEVENGA_ERROR_ACCOUNT_INVALID = -100;

	public static final int SEVENGA_ERROR_ALREADY_IS_FORMAL_USER = -8001;

}
