/* Stand-in for Tencent's YSDK: a recharge's answer (ret 0 = answered; payState 0 paid, 1 cancelled; flag 3100 = login expired). */
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int payState;
	public int flag;
}
