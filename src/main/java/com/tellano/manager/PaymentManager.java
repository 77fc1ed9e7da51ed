/*
 * Declares how a game starts a payment and looks up prices. A PaymentRequest carries four strings
 * that CreateOrderRequest copies unchanged into its product_id, product_name, price and extra
 * params.
 */
package com.tellano.manager;

import android.app.Activity;

import com.tellano.event.handler.EventHandler;

import java.util.ArrayList;

/**
 * Pays for a product; the result comes as a PaymentEvent.
 */
public interface PaymentManager {

	public void requestPay(Activity activity, PaymentRequest request, EventHandler handler);

	public ArrayList<String> getPriceByProductId(ArrayList<String> productIds);

	/**
	 * The product to pay for.
	 */
	public static class PaymentRequest {

		private final String productId;

		private final String productName;

		/**
		 * Kept as a string and posted exactly as given, with no parsing or formatting.
		 */
		private final String price;

		/**
		 * Sent to create_order as the "extra" param next to the product fields.
		 */
		private final String extra;

		public PaymentRequest(String productId, String productName, String price, String extra) {
			this.productId = productId;
			this.productName = productName;
			this.price = price;
			this.extra = extra;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getPrice() {
			return price;
		}

		public String getExtra() {
			return extra;
		}
	}
}
