/*
 * Handles each reply while the payment confirmation is being polled. A status of "ok" reports
 * success and cancels the timer. Otherwise, once timerCount is 20 or more, it cancels the timer,
 * reports status 1, resets the count and posts TimerRetryRunnable. Below 20, a non-"ok" reply
 * changes nothing.
 */
package com.peltetra.framework;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

class TimerResponseListener implements SdkHttpListener {
	final TimerHandler handler;

	TimerResponseListener(TimerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onError() {
		System.out.println("-------------------error---------------------");
		IAPOnlineTencent.payResult(3, "send to server on error");
		
	}

	@Override
	public void onResponse(final String content) {
		IAPOnlineTencent.LogD("sent:" + content);
		final JSONObject responseObj;
		try {
			responseObj = new JSONObject(content);
			// optString returns an empty string for a missing key, so the comparison below cannot
			// throw.
			IAPOnlineTencent.serverStatus = responseObj.optString("status");
			if (IAPOnlineTencent.serverStatus.equals("ok")) {
				IAPOnlineTencent.payResult(0, "success");
				IAPOnlineTencent.timer.cancel();
				
			}else if(IAPOnlineTencent.timerCount>=20){
				
				IAPOnlineTencent.timer.cancel();
				IAPOnlineTencent.payResult(1, "PAYSTATE_PAYUNKOWN");
				IAPOnlineTencent.timerCount=0;
				PluginWrapper.runOnMainThread(new TimerRetryRunnable(this));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// an answer that is not JSON is no "ok" either, so it counts toward the cutoff
			onResponse("{}");
		}
		
	}
}
