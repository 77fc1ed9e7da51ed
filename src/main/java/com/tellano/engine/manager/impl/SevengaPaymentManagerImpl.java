/*
 * Pays by first creating a server order tagged "sdkpay" for the request, then opening
 * PaymentActivity for that order. If the order cannot be created, a pay failure is reported
 * instead.
 */
package com.tellano.engine.manager.impl;

import android.content.Intent;

import com.tellano.engine.manager.AbstractPaymentManager;
import com.tellano.manager.PaymentManager;
import com.tellano.network.CreateOrderRequest;
import com.tellano.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class SevengaPaymentManagerImpl extends AbstractPaymentManager {

	@Override
	protected void doPay(final PaymentManager.PaymentRequest request) {
		
		new CreateOrderRequest("sdkpay", request){
			@Override
			protected void onCreateOrderSuccess(String orderID, JSONObject extra) {
				// The full request is set on a static field before the launch, because the intent
				// extras carry only the order and product ids.
				PaymentActivity.requestHolder = request;
				Intent intent = new Intent(SevengaPaymentManagerImpl.this.getActivityContext(), PaymentActivity.class);
				intent.putExtra("order_id", orderID);
				intent.putExtra("product_id", request.getProductId());
				SevengaPaymentManagerImpl.this.getActivityContext().startActivity(intent);
			}

			@Override
			protected void onCreateOrderFailed(int errorCode, String msg) {
				SevengaPaymentManagerImpl.this.notifyPayFailed();
			}
		}.connect();
	}
	
	@Override
	public ArrayList<String> getPriceByProductId(ArrayList<String> productIds) {
		return null;
	}

}
