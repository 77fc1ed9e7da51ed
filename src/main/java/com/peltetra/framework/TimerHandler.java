package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each message sends the payment to the notify server again and counts the poll; the answer goes to
 * TimerResponseListener.
 */
class TimerHandler extends Handler {
	static final long POLL_INTERVAL_MS = 3000;

	TimerHandler() {
		super(Looper.getMainLooper());
	}

	/** Replaces any running polling with a new one: a message to timerHandler every POLL_INTERVAL_MS. */
	static void startPolling() {
		if (IAPOnlineTencent.timer != null) {
			IAPOnlineTencent.timer.cancel();
		}
		IAPOnlineTencent.timerCount = 0;
		IAPOnlineTencent.timer = new Timer(true);
		IAPOnlineTencent.timerTask = new TimerTask() {
			@Override
			public void run() {
				IAPOnlineTencent.timerHandler.sendEmptyMessage(0);
			}
		};
		IAPOnlineTencent.timer.schedule(IAPOnlineTencent.timerTask, POLL_INTERVAL_MS, POLL_INTERVAL_MS);
	}

	@Override
	public void handleMessage(Message msg) {
		IAPOnlineTencent.timerCount++;
		IAPWrapper.sendPaymentToServer(IAPOnlineTencent.mContext, IAPOnlineTencent.getPaymentInfoToRSDKServer(),
				true, new TimerResponseListener(this));
	}
}
