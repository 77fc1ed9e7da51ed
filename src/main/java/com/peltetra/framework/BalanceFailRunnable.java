/*
 * Shows a short toast on the IAPOnlineTencent activity after a failed balance query;
 * BalanceResponseListener posts it to the UI thread.
 */
package com.peltetra.framework;

import android.widget.Toast;

class BalanceFailRunnable implements Runnable {
	final BalanceResponseListener responseListener;

	BalanceFailRunnable(BalanceResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	@Override
	public void run() {
		Toast.makeText(IAPOnlineTencent.mContext, "查询余额信息失败，请稍后重试",
				Toast.LENGTH_SHORT).show();
	}
}
