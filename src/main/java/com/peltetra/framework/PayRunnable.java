package com.peltetra.framework;

import com.tencent.ysdk.api.YSDKApi;

/**
 * Starts the YSDK top-up of saveValue game coins in zoneId; YSDK answers PayNotifyListener.
 */
class PayRunnable implements Runnable {
	final String zoneId;
	final String saveValue;

	PayRunnable(String zoneId, String saveValue) {
		this.zoneId = zoneId;
		this.saveValue = saveValue;
	}

	@Override
	public void run() {
		YSDKApi.recharge(zoneId, saveValue, false, null, IAPOnlineTencent.mOrderId, new PayNotifyListener(this));
	}
}
