/*
 * Parses the reply to the balance query. When status is "ok", it reads data.balance as an int and
 * posts a BalanceUpdateRunnable with it to the main thread. Any other status reports a failed
 * payment and shows the failure toast.
 */
package com.peltetra.framework;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

class BalanceResponseListener implements SdkHttpListener{
	final BalanceRunnable balanceRunnable;

	BalanceResponseListener(BalanceRunnable balanceRunnable) {
		this.balanceRunnable = balanceRunnable;
	}

	@Override
	public void onError() {
		// Only prints, so a transport error reports no pay result at all.
		System.out.println("-------------------error---------------------");

	}

	@Override
	public void onResponse(final String content) {
		System.out.println("checkBanlanceResponse==>" + content);

		final JSONObject tencentBalanceObj;
		try {
			tencentBalanceObj = new JSONObject(content);
			// A missing "status" or "balance" key throws JSONException. That path still reports
			// status 1 but shows no toast.
			if (tencentBalanceObj.getString("status").equals("ok")) {
				JSONObject retObj = tencentBalanceObj.getJSONObject("data");
				int tencentBalance = retObj.getInt("balance");

				PluginWrapper.runOnMainThread(new BalanceUpdateRunnable(this, tencentBalance));
			} else {
				IAPOnlineTencent.payResult(
						1, "getbalance fail");
				IAPOnlineTencent.mContext.runOnUiThread(new BalanceFailRunnable(this));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			IAPOnlineTencent.payResult(
					1, "getbalance fail");
		}
	}
}
