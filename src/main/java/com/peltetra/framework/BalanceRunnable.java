package com.peltetra.framework;

/**
 * Asks the balance server for the player's game-coin balance; the answer goes to
 * BalanceResponseListener.
 */
class BalanceRunnable implements Runnable {

	@Override
	public void run() {
		IAPWrapper.sendPaymentToServer(IAPOnlineTencent.mContext, IAPOnlineTencent.getBalanceInfoToRSDKServer(),
				true, new BalanceResponseListener(this));
	}
}
