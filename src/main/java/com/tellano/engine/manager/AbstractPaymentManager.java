package com.tellano.engine.manager;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.manager.PaymentManager;

/**
 * Keeps the paying activity, the last handler and the request, then hands the request to doPay.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

	protected EventHandler lastHandler;
	private PaymentRequest currentRequest;

	@Override
	public void requestPay(Activity activity, PaymentRequest request, EventHandler handler) {
		if (lastHandler != null) {
			TellanoController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
		}
		if (handler != null) {
			TellanoController.getInstance().getEventManager().registerEventHandler(handler);
			lastHandler = handler;
		}
		TellanoController.getInstance().getActivityManager().notifyActivityActive(activity);
		currentRequest = request;
		doPay(request);
	}

	protected abstract void doPay(PaymentManager.PaymentRequest request);

	/**
	 * The activity of the last pay request.
	 */
	protected Activity getActivityContext() {
		return TellanoController.getInstance().getActivityManager().getActiveActivity();
	}

	/**
	 * Dispatches PaymentEvent code 3 (failed) for the current request's product.
	 */
	protected void notifyPayFailed() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(3, null, currentRequest.getProductId()));
	}
}
