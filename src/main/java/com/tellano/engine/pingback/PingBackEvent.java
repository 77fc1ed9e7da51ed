package com.tellano.engine.pingback;

/**
 * A statistics post waiting to be sent: the address and the encrypted form data.
 */
public class PingBackEvent {

	private final String address;

	private final String data;

	public PingBackEvent(String address, String data) {
		this.address = address;
		this.data = data;
	}

	public String getAddress() {
		return address;
	}

	public String getData() {
		return data;
	}
}
