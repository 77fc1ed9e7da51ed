/*
 * Immutable payment outcome that handlers receive through the event manager; its three values are
 * all fixed at construction.
 */
package com.tellano.event;

/**
 * Result of a payment: code 0 success, 1 cancelled, 3 failed.
 */
public class PaymentEvent extends Event {

	private final int code;

	/**
	 * Null on the failure event from notifyPayFailed, which supplies only the product id.
	 */
	private final String orderId;

	private final String productId;

	public PaymentEvent(int code, String orderId, String productId) {
		this.code = code;
		this.orderId = orderId;
		this.productId = productId;
	}

	public int getCode() {
		return code;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}
}
