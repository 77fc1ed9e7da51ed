/* Stand-in for Tencent's YSDK: a login record (flag 0 = logged in). */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int flag;
	public int platform;
	public String open_id;
	public String pf;
	public String pf_key;
	public String accessToken;
	public String payToken;
	public String refreshToken;

	public UserLoginRet() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getPayToken() {
		return payToken;
	}
}
