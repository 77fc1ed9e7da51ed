/* Stand-in for Tencent's YSDK: the listener YSDK answers a login through. */
package com.tencent.ysdk.module.user;

public interface UserListener {
	void OnLoginNotify(UserLoginRet ret);
}
