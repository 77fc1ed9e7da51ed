package com.peltetra.framework.ysdkCallback;

import android.app.Activity;

import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.TencentWrapper;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * YSDK's login answer. On success the token fields are filled as TencentWrapper.userLogin does for
 * a stored record and the game login follows; a failure goes to the callback.
 */
public class YSDKLoginCallback implements UserListener {
	final Activity activity;
	final ILoginCallback callback;

	public YSDKLoginCallback(Activity activity, ILoginCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		if (ret.flag != 0) {
			callback.onFailed(ret.flag, "ysdk login failed");
			return;
		}
		TencentWrapper.r_pid = ret.open_id;
		TencentWrapper.r_token = ret.getAccessToken();
		TencentWrapper.r_refresh_token = ret.getRefreshToken();
		TencentWrapper._tencentPlatform = ret.platform;
		switch (ret.platform) {
		case 1:
			TencentWrapper.mPayToken = ret.getPayToken();
			break;
		case 2:
			TencentWrapper.mPayToken = ret.getAccessToken();
			break;
		default:
			break;
		}
		TencentWrapper.mPf = ret.pf;
		TencentWrapper.mPfKey = ret.pf_key;
		TencentWrapper.loginToGame(activity, callback);
	}
}
