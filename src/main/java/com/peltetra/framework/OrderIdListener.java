/*
 * Handles the reply to the order-id request. A transport error reports status 3. A reply is parsed
 * by IAPWrapper, and any exception during that is reported as status 1 with its message.
 */
package com.peltetra.framework;

import com.peltetra.Util.SdkHttpListener;

class OrderIdListener implements SdkHttpListener {

	@Override
	public void onError() {
		IAPOnlineTencent.payResult(3,
				"get rsdk order id on error");

	}

	@Override
	public void onResponse(String content) {
		IAPOnlineTencent.LogD("getOrderId:" + content);
		try {
			GetOrderIdCallbackDataInfo orderIdInfo = IAPWrapper
					.handlerGetOrderIdDataFromServer(content, new OrderCallback(this));
			// The order id is stored before the balance query starts, so the later payment post
			// carries this id.
			IAPOnlineTencent.mOrderId = orderIdInfo.orderId;
			IAPOnlineTencent.getTencentBalance();
		} catch (Exception e) {
			e.printStackTrace();
			IAPOnlineTencent.payResult(1, e.getMessage());
		}
	}
}
