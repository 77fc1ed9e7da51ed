/*
 * Turns a ysdk payment notification into a result for the game. When ret.ret is 0, it branches on
 * payState; otherwise it branches on the flag.
 */
package com.peltetra.framework;

import android.util.Log;

import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

class PayNotifyListener implements PayListener {
	final PayRunnable payRunnable;

	PayNotifyListener(PayRunnable payRunnable) {
		this.payRunnable = payRunnable;
	}

	@Override
	public void OnPayNotify(PayRet ret) {
		if (ret.ret == 0) {

			// A payState other than the four listed values reports nothing.
			switch (ret.payState) {
			case 0: // 支付成功

				
				// Success is not reported here; the result comes back once the payment has been
				// posted to the server.
				IAPOnlineTencent.sendPaymentResult();
				break;
			case 1:
				IAPOnlineTencent.payResult(2, "PAYSTATE_PAYCANCEL");
				break;
			case 2: // 支付失败
				IAPOnlineTencent.payResult(1, "PAYSTATE_PAYERROR");
				// 通知业务支付结果
				break;
			case -1:
				IAPOnlineTencent.payResult(1, "PAYSTATE_PAYUNKOWN");
				break;
			}
		} else {
			switch (ret.flag) {
			// 登陆态过期，重新拉起
			case 3100:
				
				// An expired login clears the login flag, runs LoginExpiredRunnable on the UI
				// thread and reports 15 through UserTencent, without any pay result.
				TencentWrapper.setIsLogined(false);
				IAPOnlineTencent.mContext.runOnUiThread(new LoginExpiredRunnable(this));
				UserTencent.actionResult(15,"User_LocalTokenInvalid");
				break;

			case 4001:
				IAPOnlineTencent.payResult(2, "Pay_User_Cancle");
				break;
			case 4002:
				Log.e("IAPOnlineTencent", "Pay_Param_Error");
				IAPOnlineTencent.payResult(1,
						"Pay_Param_Error");
				break;
			// Any other flag is reported as status 1.
			default:
				IAPOnlineTencent.payResult(1,
						"eFlag.Error");
				break;
			}
		}
	}
}
