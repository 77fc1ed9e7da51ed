package com.peltetra.framework;

/**
 * The framework's report while it reads the order server's answer: the order id is logged, a
 * failure is reported as status 1.
 */
class OrderCallback implements ILoginCallback {
	final OrderIdListener orderIdListener;

	OrderCallback(OrderIdListener orderIdListener) {
		this.orderIdListener = orderIdListener;
	}

	@Override
	public void onSuccessed(int code, String msg) {
		IAPOnlineTencent.LogD("order id:" + msg);
	}

	@Override
	public void onFailed(int code, String msg) {
		IAPOnlineTencent.payResult(1, msg);
	}
}
