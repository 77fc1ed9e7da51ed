package com.peltetra.framework;

/**
 * With enough balance for the purchase's coins the payment is sent to the notify server; otherwise
 * the missing coins are topped up through YSDK.
 */
class BalanceUpdateRunnable implements Runnable {
	final BalanceResponseListener responseListener;
	final int balance;

	BalanceUpdateRunnable(BalanceResponseListener responseListener, int balance) {
		this.responseListener = responseListener;
		this.balance = balance;
	}

	@Override
	public void run() {
		int needed = Integer.parseInt(IAPOnlineTencent.mGameCoinNum);
		if (balance >= needed) {
			IAPOnlineTencent.sendPaymentResult();
		} else {
			IAPOnlineTencent.addPayment(IAPOnlineTencent.mZoneId, String.valueOf(needed - balance),
					"test".equals(TencentWrapper.mTcEnvironment));
		}
	}
}
