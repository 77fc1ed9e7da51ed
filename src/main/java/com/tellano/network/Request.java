/*
 * Base request holding the target address, a parameter map, the HTTP method (POST unless set) and
 * the Response to call. It also keeps volatile state flags that other threads can read or set.
 * Setters return this for chaining, and connect hands the request to the controller's client.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;

import java.util.HashMap;
import java.util.Map;

public class Request {

	/**
	 * interrupt only sets this flag; the client checks it between steps and then drops the result.
	 */
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;
	protected volatile boolean processing = false;

	protected String requestAddress;
	/**
	 * A HashMap, so parameters reach the body in no fixed order, and adding a key again replaces
	 * its value.
	 */
	protected Map<String, String> paramMap = new HashMap<String, String>();
	protected Response response;

	protected String requestMethod = RequestMethod.POST;

	public void connect() {
		TellanoController.getInstance().getClient().connect(this);
	}

	public Request setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
		return this;
	}

	public Request addParam(String key, String value) {
		paramMap.put(key, value);
		return this;
	}

	public Request addParamAll(Map<String, String> params) {
		paramMap.putAll(params);
		return this;
	}

	public Request setResponse(Response response) {
		this.response = response;
		return this;
	}
	public Request setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}
	public boolean isInterrupted() {
		return interrupted;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isProcessing() {
		return processing;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public Response getResponse() {
		return response;
	}

	/**
	 * Clears all three flags so the same object can be connected again.
	 */
	public void reset() {
		interrupted = false;
		finished = false;
		processing = false;
	}

	public void interrupt() {
		interrupted = true;
	}

	protected void onConnectStart() {
		processing = true;
	}

	protected void onConnectStop() {
		processing = false;
		finished = true;
	}

}
