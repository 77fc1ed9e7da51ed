package com.peltetra.framework;

import android.widget.Toast;

/**
 * Must run on the UI thread. Tells the player the login expired ("Login expired, please log in
 * again") and starts the login again.
 */
class LoginExpiredRunnable implements Runnable {
	final PayNotifyListener notifyListener;

	LoginExpiredRunnable(PayNotifyListener notifyListener) {
		this.notifyListener = notifyListener;
	}

	@Override
	public void run() {
		Toast.makeText(IAPOnlineTencent.mContext, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
		TencentWrapper.userLogin(IAPOnlineTencent.mContext);
	}
}
