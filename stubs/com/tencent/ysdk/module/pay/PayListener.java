/* Stand-in for Tencent's YSDK: the listener YSDK answers a recharge through. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
