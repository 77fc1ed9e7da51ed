package com.peltetra.framework;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notify server's answer to a payment: status "ok" reports success, anything else starts
 * polling the server.
 */
class PaymentResultListener implements SdkHttpListener {

	@Override
	public void onError() {
		IAPOnlineTencent.payResult(3, "send payment to server on error");
	}

	@Override
	public void onResponse(String content) {
		IAPOnlineTencent.LogD("payment sent:" + content);
		try {
			if ("ok".equals(new JSONObject(content).optString("status"))) {
				IAPOnlineTencent.payResult(0, "success");
				return;
			}
		} catch (JSONException e) {
			IAPOnlineTencent.LogE("payment answer", e);
		}
		TimerHandler.startPolling();
	}
}
