package com.peltetra.framework;

/**
 * After a polling round ended unknown, polls the notify server again.
 */
class TimerRetryRunnable implements Runnable {
	final TimerResponseListener responseListener;

	TimerRetryRunnable(TimerResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	@Override
	public void run() {
		TimerHandler.startPolling();
	}
}
